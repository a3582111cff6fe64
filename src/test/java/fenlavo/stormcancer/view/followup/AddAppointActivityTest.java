/*
 * Tests the follow-up booking screen against a StubServer that each test instance starts and
 * tearDown stops. The first test books from the service tab's plan list: it checks the patient
 * fields prefilled from the saved login, chooses a doctor, picks a time more than a day ahead, and
 * fills in the vitals and drug rows. After submitting, it reads the plan the server stored last
 * and checks that the list reloads with it once the result is delivered. The second test books
 * from the home tile and checks the tab switch. The third walks the validation toasts in submit
 * order and then a server refusal.
 */
package fenlavo.stormcancer.view.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.TestSupport;
import fenlavo.stormcancer.view.MainActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddAppointActivityTest {
    /**
     * Milliseconds in one day. Picked times are placed relative to it because the screen rejects
     * any time less than a day ahead.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private static final int SUBMIT = R.id.btn_submit_addappointActivity;
    private static final int PLUS_MINUS = R.id.iv_add_drugtherapy_addappointactivity;
    private static final int DRUG_NAME = R.id.edt_drugName_item_addappointActivity;
    /**
     * A field initializer, so each test instance gets a fresh server with the seeded state. The
     * tests mutate that state freely.
     */
    private final StubServer server = TestSupport.startServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void booksFromTheListWithItsRowsAndWhatWasTypedLastAndTheListShowsIt() {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_service).performClick();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_followupPlans_FollowUpAppointFragment)).getRefreshableView();
        // Waits until the plan list's adapter reports four entries. After the booking it must
        // report five.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 4);
        main.findViewById(R.id.lila_addAppoint_FollowUpAppointFragment).performClick();
        // Taken as a for-result start, and the same intent is handed back through receiveResult at
        // the end of the test to deliver RESULT_OK.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        AddAppointActivity a = Robolectric.buildActivity(AddAppointActivity.class, intent).setup().get();
        assertEquals("张三 13800000000 北京市朝阳区幸福路1号", text(a, R.id.edt_patientName_addappointActivity) + " "
                + text(a, R.id.edt_phone_addappointActivity) + " " + text(a, R.id.edt_address_addappointActivity));

        ListView doctors = tickable(a);
        // The server must end up with d4, the second row, so the repeated click on row 0 must not
        // leave that doctor as the chosen one.
        for (int i : new int[]{0, 1, 0}) {
            doctors.performItemClick(doctors.getChildAt(i), i, 0);
        }
        // One day and one hour ahead, well clear of the one-day minimum that the third test hits.
        long when = System.currentTimeMillis() + DAY + 3600000;
        pick(a, when);
        int[] fields = {R.id.edt_temperature_addappointActivity, R.id.edt_pulseRate_addappointActivity,
                R.id.edt_respiratoryRate_addappointActivity, R.id.edt_ache_addappointActivity,
                R.id.edt_untowardEffect_addappointActivity, R.id.edt_stupefacient_addappointActivity, R.id.edt_reason_addappointActivity};
        String[] values = "37.2 80 20 轻微 恶心 无 术后复查".split(" ");
        for (int i = 0; i < fields.length; i++) {
            type(a.findViewById(fields[i]), values[i]);
        }
        ListView drugs = (ListView) a.findViewById(R.id.lv_drugTherapieList_addappointActivity);
        // Pressing the icon on row 0 adds a row, so after three passes there are four rows and
        // rows 0 to 2 hold drugs 0 to 2. The wait lets the list lay out the new row before the
        // next pass fills it.
        for (int i = 0; i < 3; i++) {
            drug(drugs, i, "药" + i + " 1 片 每日一次");
            drugs.getChildAt(0).findViewById(PLUS_MINUS).performClick();
            TestSupport.idleUntil(() -> drugs.getChildCount() == drugs.getAdapter().getCount());
        }
        drug(drugs, 3, "药3 1 片 每日一次");
        // The same icon on row 1 removes that row: four rows become three, and drug 1 drops out
        // while drugs 0, 2 and 3 stay.
        drugs.getChildAt(1).findViewById(PLUS_MINUS).performClick();
        TestSupport.idleUntil(() -> drugs.getChildCount() == 3);
        assertEquals("药0药2药3", text(drugs.getChildAt(0), DRUG_NAME) + text(drugs.getChildAt(1), DRUG_NAME) + text(drugs.getChildAt(2), DRUG_NAME));
        // Row 2 is retyped so that the submitted drug must carry the last values typed, not the
        // first.
        drug(drugs, 2, "药3 2 粒 每日三次");
        a.findViewById(SUBMIT).performClick();
        // Submitting is asynchronous, and the activity finishes only after the server accepts the
        // booking.
        TestSupport.idleUntil(a::isFinishing);

        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JsonObject f = last();
        String stored = "";
        // The keys follow the order of the fields typed above. The reason field is stored under
        // remarks.
        for (String key : "temperature pulseRate respiratoryRate ache untowardEffect stupefacient remarks".split(" ")) {
            stored += f.get(key).getAsString() + " ";
        }
        assertEquals("37.2 80 20 轻微 恶心 无 术后复查 ", stored);
        // format works at minute precision, matching what pick sets, so the stored begin date
        // compares exactly.
        assertEquals(format(when) + " d4", f.get("projectBeginDate").getAsString() + " " + f.get("doctorId").getAsString());
        assertEquals("药0 1 片 每日一次|药2 1 片 每日一次|药3 2 粒 每日三次|", drugs(f));

        // Delivering RESULT_OK with the original intent makes the list reload. The count goes from
        // four to five, and the new plan sits at position 1, showing its booking state and reason.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 5);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(" 预约中 预约原因：术后复查", text(row, R.id.tv_state_followupPlanItem_followupAppointFragment)
                + text(row, R.id.tv_remarks_followupPlanItem_followupAppointFragment));
    }

    @Test
    public void homeTileBooksAndSwitchesToTheServiceTab() {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rela_followup_mainIndexFragment).performClick();
        // The home tile starts the screen with a plain start carrying a from extra rather than a
        // for-result start.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("MainIndexFragment", intent.getStringExtra("from"));
        AddAppointActivity a = Robolectric.buildActivity(AddAppointActivity.class, intent).setup().get();
        pick(a, System.currentTimeMillis() + 2 * DAY);
        a.findViewById(SUBMIT).performClick();
        TestSupport.idleUntil(a::isFinishing);
        // Booking from the home tile leaves MainActivity on the service tab.
        assertEquals(R.id.main_service, ((RadioGroup) main.findViewById(R.id.menugroup_mainactivity)).getCheckedRadioButtonId());
        // No vitals were typed, so the stored plan has no temperature key at all.
        assertFalse(last().has("temperature"));
    }

    @Test
    public void refusesEmptyFieldsATimeUnderADayAheadAndAServerRefusal() {
        // The activity is built without an intent, straight over the saved login.
        TestSupport.saveLogin();
        AddAppointActivity a = Robolectric.buildActivity(AddAppointActivity.class).setup().get();
        // Each submit shows the first failing check. Fixing the phone, then the address, uncovers
        // the next toast in turn.
        type(a.findViewById(R.id.edt_phone_addappointActivity), "");
        a.findViewById(SUBMIT).performClick();
        assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast());
        type(a.findViewById(R.id.edt_phone_addappointActivity), "13800000000");
        a.findViewById(SUBMIT).performClick();
        assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
        type(a.findViewById(R.id.edt_address_addappointActivity), "幸福路1号");
        a.findViewById(SUBMIT).performClick();
        assertEquals("时间不能为空", ShadowToast.getTextOfLatestToast());
        // One minute short of a day is refused at pick time with a toast, and the button stays
        // empty. One minute over is accepted, and the button shows the formatted time. The minute
        // margin covers the seconds that pick drops.
        pick(a, System.currentTimeMillis() + DAY - 60000);
        assertEquals("请选择一天以后的时间安排", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.btn_projectBeginDate_addappointActivity));
        long when = System.currentTimeMillis() + DAY + 60000;
        pick(a, when);
        assertEquals(format(when), text(a, R.id.btn_projectBeginDate_addappointActivity));

        // With the first patient removed, the server refuses the booking. The activity stays open
        // and the server still holds three plans.
        server.state().getAsJsonArray("patients").remove(0);
        a.findViewById(SUBMIT).performClick();
        TestSupport.idleUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals(3, server.state().getAsJsonArray("plans").size());
    }

    // the saved login of p1 with the address LoginActivity saves too
    private static void login() {
        TestSupport.saveLogin();
        RuntimeEnvironment.getApplication().getSharedPreferences("loginPref", Context.MODE_PRIVATE).edit()
                .putString("useraddress", "北京市朝阳区幸福路1号").commit();
    }

    /**
     * The plan appended most recently, which is the one the submit created.
     */
    private JsonObject last() {
        JsonArray plans = server.state().getAsJsonArray("plans");
        return plans.get(plans.size() - 1).getAsJsonObject();
    }

    // the drug rows the server stored for plan F
    private static String drugs(JsonObject f) {
        String s = "";
        for (JsonElement e : f.getAsJsonArray("drugTherapieList")) {
            JsonObject d = e.getAsJsonObject();
            s += d.get("drugName").getAsString() + " " + d.get("drugDose").getAsString() + " " + d.get("monad").getAsString() + " "
                    + d.get("frequency").getAsString() + "|";
        }
        return s;
    }

    // waits for p1's general practitioners and opens their list
    private static ListView tickable(Activity a) {
        ListView doctors = (ListView) a.findViewById(R.id.lv_ChooseDoctor_AppointActivity);
        TestSupport.idleUntil(() -> doctors.getAdapter().getCount() == 2);
        a.findViewById(R.id.et_choose_according_doctor).performClick();
        TestSupport.idleUntil(() -> doctors.getChildCount() == 2);
        assertEquals("陈明刘芳", text(doctors.getChildAt(0), R.id.tv_doctorName_addApointItem)
                + text(doctors.getChildAt(1), R.id.tv_doctorName_addApointItem));
        return doctors;
    }

    // types the four words of ROW into drug row I, tapping each field as a user does
    private static void drug(ListView drugs, int i, String row) {
        // The row's first four children are the name, dose, unit and frequency fields, in the
        // order drugs() reads them back.
        ViewGroup fields = (ViewGroup) drugs.getChildAt(i);
        for (int k = 0; k < 4; k++) {
            type(fields.getChildAt(k), row.split(" ")[k]);
        }
    }

    private static void type(View field, String value) {
        field.requestFocus();
        ((TextView) field).setText(value);
    }

    private static String text(Object in, int id) {
        // Accepts either an activity or a view as the root of the search.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    // opens the time picker (the stand-in's date then time pickers), sets it to MILLIS and confirms
    private static void pick(Activity a, long millis) {
        a.findViewById(R.id.btn_projectBeginDate_addappointActivity).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup pickers = (ViewGroup) shadowOf(dialog).getView();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        ((DatePicker) pickers.getChildAt(0)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) pickers.getChildAt(1)).setHour(c.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) pickers.getChildAt(1)).setMinute(c.get(Calendar.MINUTE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's confirm handler and any toast run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String format(long millis) {
        // Uses the default time zone, as Calendar.getInstance in pick does, so the text matches
        // the button and the stored date.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }
}
