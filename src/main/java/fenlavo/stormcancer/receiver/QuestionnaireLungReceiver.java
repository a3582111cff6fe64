/*
 * Shared singleton that collects questionnaire activities via addActivity and, on any broadcast it
 * receives, finishes them in the order they were added; only the getInstance() object holds that
 * list.
 */
package fenlavo.stormcancer.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 肺癌问卷提交后（LUNGINFOPAGE17_SUBMIT_LUNGINFOALLPAGE）关闭所有问卷页面
 */
public class QuestionnaireLungReceiver extends BroadcastReceiver {

    private static QuestionnaireLungReceiver instance = new QuestionnaireLungReceiver();
    private List<Activity> activityList = new ArrayList<>();

    public static QuestionnaireLungReceiver getInstance() {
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
        // Emptied so that later broadcasts do not finish the same activities again.
        activityList.clear();
    }
}
