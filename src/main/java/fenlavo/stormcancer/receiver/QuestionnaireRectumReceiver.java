/*
 * Singleton receiver holding every activity passed to addActivity; any received broadcast,
 * whatever its intent, finishes each one in insertion order, and a duplicate entry gets finish()
 * twice.
 */
package fenlavo.stormcancer.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 直肠癌问卷提交后（RECTUMINFOPAGE16_SUBMIT_RECTUMINFOALLPAGE）关闭所有问卷页面
 */
public class QuestionnaireRectumReceiver extends BroadcastReceiver {

    private static QuestionnaireRectumReceiver instance = new QuestionnaireRectumReceiver();
    private List<Activity> activityList = new ArrayList<>();

    public static QuestionnaireRectumReceiver getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Reset after each broadcast so the next questionnaire run starts with no activities to
        // close.
        activityList.clear();
    }
}
