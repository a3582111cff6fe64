/*
 * Drives the personal-centre screens (my doctors, message centre, favourites and reports) against
 * a StubServer that is started fresh, with a saved login, before each test. Their lists are
 * PullToRefreshListViews whose inner ListView has a header at child 0, so data row n is child n,
 * and list() waits until the count equals rows plus one. Tests move between screens by taking the
 * intent the previous screen started and building that activity. They trigger reloads by
 * delivering results or pressing the back text, and read server.state() to see what the requests
 * changed. The paging tests seed enough extra rows that a first page of ten is followed by a
 * second.
 */
package fenlavo.stormcancer.view.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.TestSupport;
import fenlavo.stormcancer.view.ArticleDetialActivity;
import fenlavo.stormcancer.view.MainActivity;
import fenlavo.stormcancer.view.chat.ChatActivity;
import fenlavo.stormcancer.view.followup.FollowUpRecordDetialActivity;
import stubserver.StubServer;

/** My doctors, message centre, favourites and reports, driven through their screens. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterListsTest {

    private static final int NAME = R.id.tv_doctorName_doctorFamilyDoctorFragment;
    /**
     * The unread marker shown on a message row.
     */
    private static final int DOT = R.id.img_new_no_read;
    private static final int TITLE = R.id.tv_title_articlesItem_articlelistfragment;
    private StubServer server;
    /**
     * Set only by tests that build MainActivity, so tearDown can destroy it.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.saveLogin();
    }

    @After
    public void tearDown() {
        if (home != null) {
            // its chat page leaves a listener with the chat stand-in, a JVM singleton, until destroyed
            home.destroy();
        }
        server.stop();
    }

    @Test
    public void homeTileOpensMyDoctorsToCallAndChat() {
        // Keeps the controller in home so tearDown can destroy it, and uses the activity.
        MainActivity main = (home = Robolectric.buildActivity(MainActivity.class).setup()).get();
        main.findViewById(R.id.rela_consult_mainIndexFragment).performClick();
        Activity doctors = started(main, MyDoctorActivity.class);
        TabLayout tabs = (TabLayout) doctors.findViewById(R.id.tabLayout_MyDoctorActivity);
        String[] names = {"健康管理师", "全科医师", "专科医师"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText());
        }
        // The doctors screen opens on the second tab, position 1, not the first.
        assertEquals(1, tabs.getSelectedTabPosition());
        // Two doctors, so children 1 and 2 are the rows and child 0 is the header.
        ListView list = list(doctors, R.id.lv_doctors_MyDoctorGeneralPractitionerFragment, 2);
        View row = list.getChildAt(1);
        assertEquals("陈明", text(row, NAME));
        assertEquals("副主任医师", text(row, R.id.tv_doctorPost_doctorFamilyDoctorFragment));
        assertEquals("全科医生，擅长肿瘤患者的随访管理。", text(row, R.id.tv_introduce_doctorFamilyDoctorFragment));
        assertEquals("刘芳", text(list.getChildAt(2), NAME));

        // The phone icon starts ACTION_CALL with a tel URI built from the doctor's phone.
        row.findViewById(R.id.iv_phone_doctorFamilyDoctorFragment).performClick();
        Intent call = shadowOf(doctors).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000003", call.getDataString());
        row.findViewById(R.id.iv_chat_doctorFamilyDoctorFragment).performClick();
        Intent chat = shadowOf(doctors).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("d3", chat.getStringExtra("doctorId"));
        assertEquals("陈明", chat.getStringExtra("doctorName"));
        // Tapping the whole row also starts the chat, here with the second doctor's id.
        list.performItemClick(list.getChildAt(2), 2, 0);
        chat = shadowOf(doctors).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("d4", chat.getStringExtra("doctorId"));

        // the other tabs list their own kind; specialists can be neither called nor chatted with
        tabs.getTabAt(0).select();
        // Each tab has its own list id, and each is waited on separately after the tab is
        // selected.
        row = list(doctors, R.id.lv_doctors_MyDoctorFamilyDoctorFragment, 2).getChildAt(1);
        assertEquals("王建国", text(row, NAME));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_phone_doctorFamilyDoctorFragment).getVisibility());
        tabs.getTabAt(2).select();
        row = list(doctors, R.id.lv_doctors_MyDoctorSpecialistFragment, 2).getChildAt(1);
        assertEquals("赵志强", text(row, NAME));
        // Specialist rows hide both the call and the chat icons.
        assertEquals(View.GONE, row.findViewById(R.id.iv_phone_doctorFamilyDoctorFragment).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_chat_doctorFamilyDoctorFragment).getVisibility());
    }

    @Test
    public void messagesReadAndDeletedThenHomeBadgeReloads() {
        MainActivity main = (home = Robolectric.buildActivity(MainActivity.class).setup()).get();
        final TextView badge = (TextView) main.findViewById(R.id.tv_index_new_noread);
        // The home badge shows the unread count, two, once the home screen has loaded.
        TestSupport.idleUntil(() -> "2".equals(badge.getText().toString()));
        main.findViewById(R.id.iv_newsCenter_indexFragment).performClick();
        Activity centre = started(main, NewsCenterActivity.class);
        // Row 1 is unread and shows the dot, while row 3 is read and its dot is gone.
        final ListView list = list(centre, R.id.lv_news_NewsCenterActivity, 3);
        assertEquals("2026-12-15 08:15", text(list.getChildAt(1), R.id.tv_time_newsItem_NewsCenterActivity));
        assertEquals("您的随访预约已确认，请按时等候医生联系。", text(list.getChildAt(1), R.id.tv_content_newsItem_NewsCenterActivity));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(DOT).getVisibility());
        assertEquals(View.GONE, list.getChildAt(3).findViewById(DOT).getVisibility());

        list.performItemClick(list.getChildAt(1), 1, 0);
        Activity detail = started(centre, NewsDetialActivity.class);
        final View page = detail.getWindow().getDecorView();
        TestSupport.idleUntil(() -> text(page, R.id.tv_content_newsItem_NewsDetialActivity).equals("您的随访预约已确认，请按时等候医生联系。"));
        assertEquals("2026-12-15 08:15", text(page, R.id.tv_time_newsItem_NewsDetialActivity));
        JsonArray messages = server.state().getAsJsonArray("messages");
        // Row 1 maps to the third stored message, and opening it marks that message read on the
        // server.
        assertEquals("1", messages.get(2).getAsJsonObject().get("isRead").getAsString());
        back(detail);
        // Going back makes the centre reload, which clears row 1's dot.
        TestSupport.idleUntil(() -> list.getChildAt(1).findViewById(DOT).getVisibility() == View.GONE);

        list.getChildAt(2).performLongClick();
        // Deleting row 2 leaves two rows, so the list has three children counting the header.
        confirm("删除消息");
        TestSupport.idleUntil(() -> list.getChildCount() == 3);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, messages.size());
        // Removing the second row's message leaves two stored messages, with m3 now at index 1.
        assertEquals("m3", messages.get(1).getAsJsonObject().get("id").getAsString());
        back(centre);
        // Of the two unread messages, one was read and the other deleted, so the unread count is
        // zero and the badge hides after the reload.
        TestSupport.idleUntil(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void aMessageGoneFromTheServerFailsToOpenAndToDelete() {
        Activity centre = Robolectric.buildActivity(NewsCenterActivity.class).setup().get();
        ListView list = list(centre, R.id.lv_news_NewsCenterActivity, 3);
        // The list was already loaded, so it still shows the removed message in row 2.
        server.state().getAsJsonArray("messages").remove(1); // m2, the second row
        list.performItemClick(list.getChildAt(2), 2, 0);
        Activity detail = started(centre, NewsDetialActivity.class);
        TestSupport.idleUntil(() -> "获取信息失败".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the detail screen leaves the content empty.
        assertEquals("", text(detail.getWindow().getDecorView(), R.id.tv_content_newsItem_NewsDetialActivity));

        // Clears the earlier toast so the next wait cannot pass on it.
        ShadowToast.reset();
        list.getChildAt(2).performLongClick();
        confirm("删除消息");
        TestSupport.idleUntil(() -> "获取信息失败".equals(ShadowToast.getTextOfLatestToast()));
        // Four children, the header plus three rows: a failed delete leaves the list unchanged.
        assertEquals(4, list.getChildCount());
    }

    @Test
    public void favouriteOpenedAndUncollectedLeavesTheListAndLongPressRemovesTheOther() {
        Activity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        final ListView list = list(collect, R.id.lv_articles_MyCollectActivity, 2);
        assertEquals("结直肠癌筛查指南", text(list.getChildAt(1), TITLE));
        assertEquals("哪些人需要做肺癌筛查", text(list.getChildAt(2), TITLE));

        list.performItemClick(list.getChildAt(1), 1, 0);
        // Opened for a result, carrying the first favourite's article id.
        ShadowActivity.IntentForResult open = shadowOf(collect).getNextStartedActivityForResult();
        assertEquals("a13", open.intent.getStringExtra("articleId"));
        Activity article = Robolectric.buildActivity(ArticleDetialActivity.class, open.intent).setup().get();
        final WebView web = (WebView) article.findViewById(R.id.wb_content_articleDetailActivity);
        // Waits until the article page has loaded a URL before the collect icon is pressed.
        TestSupport.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        article.findViewById(R.id.iv_collect_articleDetailActivity).performClick();
        TestSupport.idleUntil(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        back(article);
        // The article's result code is handed back to the favourites screen, which reloads and
        // drops to a single row.
        shadowOf(collect).receiveResult(open.intent, shadowOf(article).getResultCode(), null);
        TestSupport.idleUntil(() -> list.getChildCount() == 2);
        assertEquals("哪些人需要做肺癌筛查", text(list.getChildAt(1), TITLE));

        ShadowToast.reset();
        list.getChildAt(1).performLongClick();
        confirm("取消收藏");
        TestSupport.idleUntil(() -> list.getChildCount() == 1);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        // The first favourite went through the article and the second through the long press, so
        // the server holds none.
        assertEquals(0, server.state().getAsJsonArray("collects").size());
    }

    @Test
    public void followUpReportOpensTheRecordsPlanAndOtherTabsArePlaceholders() {
        Activity report = Robolectric.buildActivity(MyReportActivity.class).setup().get();
        TabLayout tabs = (TabLayout) report.findViewById(R.id.tabLayout_myReportActivity);
        String[] names = {"随访", "门诊", "住院"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText());
        }
        // One record, shown as child 1 below the header.
        ListView list = list(report, R.id.lv_followupPlans_FollowUpReportFragment, 1);
        View row = list.getChildAt(1);
        assertEquals("2026-11-20 09:00", text(row, R.id.tv_projectBeginDate_followupPlanItem_followupAppointFragment));
        assertEquals("姓名：张三", text(row, R.id.tv_name_followupPlanItem_followupAppointFragment));
        assertEquals("联系方式：13800000000", text(row, R.id.tv_phone_followupPlanItem_followupAppointFragment));
        assertEquals("详细地址：北京市朝阳区幸福路1号", text(row, R.id.tv_address_followupPlanItem_followupAppointFragment));

        list.performItemClick(row, 1, 0);
        final View plan = started(report, FollowUpRecordDetialActivity.class).getWindow().getDecorView();
        TestSupport.idleUntil(() -> text(plan, R.id.tv_state_FollowUpPlanDetialActivity).equals(" 已完成 "));
        assertEquals("2026-11-20 09:00", text(plan, R.id.tv_projectBeginDate_FollowUpPlanDetialActivity));
        assertEquals("术后复查", text(plan, R.id.tv_reason_FollowUpPlanDetialActivity));
        assertNotNull(find(plan, "阿司匹林"));

        View screen = report.getWindow().getDecorView();
        // The outpatient and inpatient tabs show only a placeholder text each.
        tabs.getTabAt(1).select();
        TestSupport.idleUntil(() -> find(screen, "门诊报告") != null);
        tabs.getTabAt(2).select();
        TestSupport.idleUntil(() -> find(screen, "住院报告") != null);
    }

    @Test
    public void everyListPullsUpItsNextPageAndPullsDownItsFirstAgain() {
        JsonObject state = server.state();
        String[] kinds = {"familyDoctor", "generalPractitioner", "specialist"};
        // Thirty-three doctors cycle through the three kinds, giving eleven more per kind, and
        // each is linked to the first patient. With two already per tab, each doctor list totals
        // thirteen.
        for (int i = 0; i < 33; i++) {
            JsonObject doctor = new JsonObject();
            doctor.addProperty("id", "x" + i);
            doctor.addProperty("kind", kinds[i % 3]);
            state.getAsJsonArray("doctors").add(doctor);
            state.getAsJsonArray("patients").get(0).getAsJsonObject().getAsJsonArray("doctorIds").add("x" + i);
        }
        JsonArray messages = state.getAsJsonArray("messages");
        // Ten copies of the first message, ten favourites of articles a3 to a12 and ten records
        // for plan f2. Together with the existing three, two and one, that makes thirteen, twelve
        // and eleven.
        for (int i = 0; i < 10; i++) {
            JsonObject message = messages.get(0).getAsJsonObject().deepCopy();
            message.addProperty("id", "x" + i);
            messages.add(message);
            JsonObject collect = new JsonObject();
            collect.addProperty("patientId", "p1");
            collect.addProperty("articleId", "a" + (i + 3));
            state.getAsJsonArray("collects").add(collect);
            JsonObject record = new JsonObject();
            record.addProperty("id", "x" + i);
            record.addProperty("followUpPlanId", "f2");
            state.getAsJsonArray("records").add(record);
        }

        Activity doctors = Robolectric.buildActivity(MyDoctorActivity.class).setup().get();
        int[] lists = {R.id.lv_doctors_MyDoctorFamilyDoctorFragment, R.id.lv_doctors_MyDoctorGeneralPractitionerFragment,
                R.id.lv_doctors_MyDoctorSpecialistFragment};
        for (int tab = 0; tab < 3; tab++) {
            ((TabLayout) doctors.findViewById(R.id.tabLayout_MyDoctorActivity)).getTabAt(tab).select();
            // The tab must be selected first so its list is created and loaded before pages waits
            // on it.
            pages(doctors, lists[tab], 13);
        }
        pages(Robolectric.buildActivity(NewsCenterActivity.class).setup().get(), R.id.lv_news_NewsCenterActivity, 13);
        pages(Robolectric.buildActivity(MyCollectActivity.class).setup().get(), R.id.lv_articles_MyCollectActivity, 12);
        pages(Robolectric.buildActivity(MyReportActivity.class).setup().get(), R.id.lv_followupPlans_FollowUpReportFragment, 11);
    }

    @Test
    public void aFailedPullStopsItsIndicatorAndADeleteReloadsTheFirstPage() {
        // The same message and favourite seeding as the paging test, giving thirteen messages and
        // twelve favourites.
        JsonObject state = server.state();
        for (int i = 0; i < 10; i++) {
            JsonObject message = state.getAsJsonArray("messages").get(0).getAsJsonObject().deepCopy();
            message.addProperty("id", "x" + i);
            state.getAsJsonArray("messages").add(message);
            JsonObject collect = new JsonObject();
            collect.addProperty("patientId", "p1");
            collect.addProperty("articleId", "a" + (i + 3));
            state.getAsJsonArray("collects").add(collect);
        }
        failThenDelete(Robolectric.buildActivity(NewsCenterActivity.class).setup().get(), R.id.lv_news_NewsCenterActivity, 13, "删除消息");
        failThenDelete(Robolectric.buildActivity(MyCollectActivity.class).setup().get(), R.id.lv_articles_MyCollectActivity, 12, "取消收藏");
    }

    // pulls with the server unreachable end their indicator and the page asked for next is still page 2;
    // deleting a row after that shows page 1 again
    private void failThenDelete(Activity activity, int id, int all, String question) {
        ListView list = list(activity, id, 10);
        TestSupport.failedPulls(list, server);
        TestSupport.pull(list, 1);
        // The count reaching all plus one shows that, after the failures, the second page still
        // arrives on the next pull.
        TestSupport.idleUntil(() -> list.getCount() == all + 1);
        list.getChildAt(1).performLongClick();
        confirm(question);
        // Ten plus one, not all: the delete reloads only the first page even though more rows
        // exist on the server.
        TestSupport.idleUntil(() -> list.getCount() == 10 + 1);
    }

    // the activity FROM started last, which must be a TYPE, set up
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each started activity is built
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // the list shows 10 rows, ALL after a pull up at its bottom, 10 again after a pull down at its top
    private static void pages(Activity activity, int id, int all) {
        ListView list = list(activity, id, 10);
        // A pull of 1 is an upward pull at the bottom, and -1 a downward pull at the top.
        TestSupport.pull(list, 1);
        TestSupport.idleUntil(() -> list.getCount() == all + 1);
        TestSupport.pull(list, -1);
        TestSupport.idleUntil(() -> list.getCount() == 10 + 1);
    }

    // the ListView of the PullToRefreshListView ID once it shows ROWS rows (its child 0 is the header)
    private static ListView list(Activity activity, int id, int rows) {
        ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
        TestSupport.idleUntil(() -> list.getCount() == rows + 1);
        return list;
    }

    private static void confirm(String question) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the question first so that the test fails when an unexpected dialog is showing.
        assertEquals(question, shadowOf(dialog).getMessage());
        // These dialogs carry their go-ahead action on the negative button, as the server changes
        // that follow each confirm show.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    private static void back(Activity activity) {
        // Clicks the first TextView showing the back label. The call fails if the screen has none.
        find(activity.getWindow().getDecorView(), "返回").performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search in child order that returns the first view whose whole text matches, or
     * null when none does.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

}
