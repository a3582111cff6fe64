/*
 * Shows a month calendar that highlights the logged-in patient's task days and reports whether a
 * task falls on today or on a day the user taps. onCreate wires the views, a year-month-day picker
 * that jumps the calendar to a chosen month, and the calendar's click and month-change listeners.
 * getData posts the stored patientId with a token and, on success, replaces taskTimes with the
 * parsed list and marks each task day. The click listener reads taskTimes, so until the response
 * arrives a tapped day only gets the selection background.
 */
package fenlavo.stormcancer.view.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.zl.pickdatalibrary.pickdata.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.entity.TaskTime;
import fenlavo.stormcancer.util.DateUtils;
import fenlavo.stormcancer.util.GsonUtils;
import fenlavo.stormcancer.util.MD5Utils;
import fenlavo.stormcancer.util.OkHttpClientManager;
import fenlavo.stormcancer.util.SharedPreferencesUtils;
import fenlavo.stormcancer.util.ToastUtils;
import fenlavo.stormcancer.widget.CommonListView;
import fenlavo.stormcancer.widget.KCalendar;

public class ShowCalendarActivity extends Activity {

    TextView popupwindow_calendar_month;
    TextView popupwindow_today;
    Button popupwindow_calendar_bt_enter;
    KCalendar calendar;
    /**
     * Tapped day in yyyy-MM-dd form, stored only when it matched no task; it starts null, and
     * onCreate skips reopening its month while it is null or empty.
     */
    String date = null;
    /**
     * Year and month parsed out of date by onCreate.
     */
    int years, month;
    private CommonListView mListView;
    /**
     * Patient tasks, empty until getData's response replaces the whole list; read by the click
     * listener and the adapter.
     */
    private List<TaskTime> taskTimes = new ArrayList<TaskTime>();
    private SharedPreferencesUtils loginPref;
    private String patientId;
    private TimePickerView mPvTimePicker;
    private TextView tVschedule;
    private TextView tVnotSchedule;
    private String dateString;
    /**
     * Scratch values shared by both loops: first always holds the full date string of the first
     * task.
     */
    private String first;
    private String taskDate;
    private String taskDay;
    /**
     * Date and description of the task currently examined by the click loop, shown when it matches
     * the tapped day.
     */
    private String vilibleDay;
    private String vilibleDayContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_calendar);
        popupwindow_calendar_month = (TextView) findViewById(R.id.popupwindow_calendar_month);
        calendar = (KCalendar) findViewById(R.id.popupwindow_calendar);
        tVschedule = (TextView) findViewById(R.id.tv_calend_schedule);
        tVnotSchedule = (TextView) findViewById(R.id.tv_calend_not_schedule);

        //时间选择器
        mPvTimePicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        // The picker opens on the current date.
        mPvTimePicker.setTime(new Date());

        mPvTimePicker.setCyclic(true);

        mPvTimePicker.setCancelable(true);
        // 显示取消按钮
        mPvTimePicker.setCancelVisible(true);

        popupwindow_calendar_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPvTimePicker.show();

            }
        });
        mPvTimePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The picked date is formatted and split, so 2017-07-11 22:03 gives days = [2017,
                // 07, 11]; parseInt drops the leading zero, giving month 7 and the label 2017年7月.
                String dateNow = DateUtils.date2String(date, "yyyy-MM-dd HH:mm");
                String[] arraytimes = dateNow.split(" ");
                String[] days = arraytimes[0].split("-");
                String years = days[0];
                String monthss = days[1];
                String s = days[2];
                int pickedYear = Integer.parseInt(years);
                int pickedMonth = Integer.parseInt(monthss);
                calendar.showCalendar(pickedYear, pickedMonth);
                popupwindow_calendar_month.setText(pickedYear + "年" + pickedMonth + "月");
            }
        });

        // Starts the asynchronous task request; task days are marked later from its callback.
        getData();
        // 获取日期格式
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Today as yyyy-MM-dd, the same form as the day part of a task date, so the response
        // handler can compare them with equals.
        dateString = formatter.format(currentTime);
        Log.e("tttttttttttttttttttttttttt", "" + dateString);

        popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年"
                + calendar.getCalendarMonth() + "月");

        if (!TextUtils.isEmpty(date)) {

            // For 2017-07-11 the text before the first '-' gives year 2017 and the text between
            // the first and last '-' gives month 7.
            years = Integer.parseInt(date.substring(0,
                    date.indexOf("-")));

            month = Integer.parseInt(date.substring(
                    date.indexOf("-") + 1,
                    date.lastIndexOf("-")));
            popupwindow_calendar_month.setText(years + "年" + month + "月");
            calendar.showCalendar(years, month);
            calendar.setCalendarDayBgColor(date, R.mipmap.calendar_date_focused);
        }

        // 设置标记列表
        List list = new ArrayList();
        list.add("2014-04-01");
        list.add("2014-04-02");
        calendar.addMarks(list, 0);

        // 监听所选中的日期
        calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

            @Override
            public void onCalendarClick(int row, int col, String dateFormat) {
                // Month of the tapped date, taken between its first and last '-'; the branches
                // below compare it with the displayed month.
                int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat
                        .lastIndexOf("-")));
                /**
                 *选中日期所在的月份和当前月份是否是上个月
                 */
                if (calendar.getCalendarMonth() - month == 1//跨年跳转
                        || calendar.getCalendarMonth() - month == -11) {
                    // Tapped day lies in the month before the displayed one: difference 1, or -11
                    // across a year boundary (displayed 1, tapped 12 gives 1 - 12 = -11); the
                    // calendar pages back without selecting.
                    calendar.lastMonth();


                } else if (month - calendar.getCalendarMonth() == 1 //跨年跳转
                        || month - calendar.getCalendarMonth() == -11) {

                    // Tapped day lies in the following month, e.g. displayed 12, tapped 1 gives 1
                    // - 12 = -11; the calendar pages forward without selecting.
                    calendar.nextMonth();
                } else {


                    /**
                     *点击的时候将点击的日期背景变为自定义的效果；
                     */
                    calendar.removeAllBgColor();
                    // All backgrounds were cleared first, so only the tapped day and the task days
                    // re-marked below stay highlighted.
                    calendar.setCalendarDayBgColor(dateFormat,
                            R.drawable.bg_calendar_shape);
                    // Each task day is marked and compared with the tapped date. Every
                    // non-matching task rewrites the not-scheduled text with the first task's
                    // date, so when nothing matches the text names the first task.
                    for (int i = 0; i < taskTimes.size(); i++) {
                        taskDate = taskTimes.get(i).getDate();
                        Log.e("ffffffffffffffffffffff", taskDate);
                        String[] arrays = taskDate.split(" ");
                        //把日期分隔开（2017-07-11 22:03） 点击的滑动的日期
                        taskDay = arrays[0];

                        calendar.setCalendarDayBgColor(taskDay,
                                R.drawable.bg_calendar_shape1);

                        vilibleDay = taskTimes.get(i).getDate();
                        vilibleDayContent = taskTimes.get(i).getDescribe();
                        first = taskTimes.get(0).getDate();
                        if (taskDay.equals(dateFormat)) {

                            for (int j = 0; j < taskTimes.size(); j++) {
                                String selectday = taskTimes.get(j).getDate().split(" ")[0];
                                // The match ends the outer loop early, so task days it has not
                                // reached yet are marked here.
                                calendar.setCalendarDayBgColor(selectday, R.drawable.bg_calendar_shape1);
                            }
                            Toast.makeText(ShowCalendarActivity.this, "今天有日程安排", Toast.LENGTH_LONG).show();
                            tVschedule.setVisibility(View.VISIBLE);
                            tVnotSchedule.setVisibility(View.GONE);
                            Log.e("qqqqqqqqqqqqqqqqqqq", vilibleDay + ":" + vilibleDayContent);
                            tVschedule.setText(vilibleDay + ":" + vilibleDayContent + "");
                            // Returning skips the assignment to date, so date only records taps
                            // that matched no task.
                            return;

                        } else {
                            tVnotSchedule.setVisibility(View.VISIBLE);
                            tVschedule.setVisibility(View.GONE);
                            Log.e("qqqqqqqqqqqqqqqqqqq", "ssssssssssssssssssssssssssssssss");
                            tVnotSchedule.setText("你所选择的日期没有日程安排,最近的日程安排是在" + first);

                        }

                    }

                    // Reached when no task matched or taskTimes is empty; in the empty case both
                    // schedule texts are left as they were.
                    date = dateFormat;// 最后返回给全局 date
                }
            }
        });

        // 监听当前月份
        calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {

            // Called by the calendar when its displayed month changes, keeping the label in the
            // same 年/月 form the picker uses.
            public void onCalendarDateChanged(int year, int month) {
                popupwindow_calendar_month.setText(year + "年" + month + "月");
            }

        });

    }

    /**
     * Reads patientId from the loginPref preferences and posts it with a token to the task
     * endpoint; results arrive in the callback below.
     */
    private void getData() {
        // 获取patientId
        loginPref = new SharedPreferencesUtils(getSharedPreferences("loginPref", MODE_PRIVATE));
        patientId = loginPref.getPreferencesStringByKey("patientId");
        Log.e("ShowCalendarActivity", patientId);


        final HashMap<String, String> params = new HashMap<>();
        params.put("patientId", patientId);
        // The token is computed over a map holding only patientId and added afterwards, so it is
        // not part of its own input.
        String token = MD5Utils.getToken(params);
        params.put("token", token);

        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/myTask", params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                Log.e("MainChatFragment", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MainChatFragment", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // A state of "0" means failure; any other value is handled as success. A
                    // missing key makes getString throw JSONException, caught below.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(ShowCalendarActivity.this, "获取信息失败");
                    } else {
                        // The field is replaced by the parsed list, so the click listener sees the
                        // new tasks from now on.
                        taskTimes = GsonUtils.parseJsonArrStr(jsonObject.getString("taskTimes"), new TypeToken<List<TaskTime>>() {
                        }.getType());


                        Log.e("TaskTimes", taskTimes.toString());

                        for (int i = 0; i < taskTimes.size(); i++) {
                            taskDate = taskTimes.get(i).getDate();
                            Log.e("ffffffffffffffffffffff", taskDate);
                            String[] arrays = taskDate.split(" ");
                            //把日期分隔开（2017-07-11 22:03）
                            taskDay = arrays[0];
                            Log.e("ffffffffffffffffffffff", taskDay);
                            calendar.setCalendarDayBgColor(taskDay,
                                    R.drawable.bg_calendar_shape1);


                            // This check depends only on task 0, so every pass sets the same text;
                            // only the day part is compared, e.g. 2017-07-11 22:03 matches
                            // dateString 2017-07-11.
                            String firstDate = taskTimes.get(0).getDate();
                            String firstDay = firstDate.split(" ")[0];
                            Log.e("lllllllllllllllllllllllll", firstDay);
                            if (firstDay.equals(dateString)) {

                                tVnotSchedule.setText("今天有日程安排" + taskTimes.get(0).getDescribe());
                            } else {
                                tVnotSchedule.setText("今天没有日程安排，您最近的日程安排是在" + firstDate);
                            }

                        }

                    }

                } catch (JSONException e) {
                    // Parse failures are only printed; if they occur before the list is replaced,
                    // taskTimes keeps its previous contents.
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * The public single-View signature is the form Android requires for a layout android:onClick
     * handler.
     */
    public void onBack(View v) {
        this.finish();
    }


    /**
     * Adapter that binds each task's date and description into a row of popupwindow_lv_items.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return taskTimes.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder mHolder = new MyViewHolder();
            // A freshly inflated row stores its holder as the view tag; a recycled row reads that
            // holder back instead of calling findViewById again.
            if (convertView == null) {
                convertView = View.inflate(ShowCalendarActivity.this, R.layout.popupwindow_lv_items, null);
                mHolder.mImageView = (ImageView) convertView.findViewById(R.id.lv_items_myTask_icon);
                mHolder.mTvTime = (TextView) convertView.findViewById(R.id.lv_items_myTask_time);
                mHolder.mTvContent = (TextView) convertView.findViewById(R.id.lv_items_myTask_content);
                convertView.setTag(mHolder);
            } else {
                mHolder = (MyViewHolder) convertView.getTag();
            }
            // position stays below getCount, which is taskTimes.size().
            TaskTime task = taskTimes.get(position);

            mHolder.mImageView.setBackgroundResource(R.mipmap.add);
            mHolder.mTvTime.setText(task.getDate());
            mHolder.mTvContent.setText(task.getDescribe());

            return convertView;
        }

        class MyViewHolder {
            ImageView mImageView;
            TextView mTvTime;
            TextView mTvContent;
        }

    }
}
