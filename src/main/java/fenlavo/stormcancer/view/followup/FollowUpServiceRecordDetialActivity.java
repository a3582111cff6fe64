package fenlavo.stormcancer.view.followup;

/**
 * 已完成随访的服务记录：即该随访预约的详情
 */
public class FollowUpServiceRecordDetialActivity extends FollowUpPlanDetialActivity {
}
