/*
 * Drives the login, registration, password-reset, profile, settings and about screens end to end
 * under Robolectric against a server started fresh for each test. Each test checks what the
 * screens produce: toasts, started intents, saved login preferences, the chat client's current
 * user and the server's JSON state. Small static helpers type into fields, click views, read the
 * latest toast or started intent, and open an activity through its full setup lifecycle. Most
 * tests pass an intent captured from one screen into open, so the next screen starts the way the
 * app itself would start it. Server calls finish asynchronously, so results are awaited with
 * TestSupport.idleUntil rather than asserted right after a click. tearDown stops the server, drops
 * SMS handlers and logs out of the chat client, so no login or handler carries into the next test.
 */
package fenlavo.stormcancer.view.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.TestSupport;
import fenlavo.stormcancer.view.MainActivity;
import fenlavo.stormcancer.widget.CommonViewPager;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

    /**
     * Holds the server started in setUp; tests read its JSON state to see what the app actually
     * sent.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // A new server per test means the patient list starts with only the 13800000000 account at
        // index 0, so any registration made in a test lands at index 1.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // Handlers registered by the register or reset screens would otherwise outlive the test
        // and react to the next test's SMS events; logging out keeps getCurrentUser null at the
        // start of each test.
        SMSSDK.unregisterAllEventHandler();
        EMClient.getInstance().logout(true);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String started(Activity activity) {
        // Robolectric hands out each started intent once, so a second call reads the next one;
        // with none left, getComponent fails on null.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void awaitToast(String text) {
        // Server replies arrive asynchronously, so this polls until the latest toast matches;
        // calling equals on the expected text keeps a null toast from throwing.
        TestSupport.idleUntil(() -> text.equals(toast()));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible, so views
        // and click listeners are live when the call returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Empty-field checks toast at once after this call, while the account check needs the server
     * and must be awaited.
     */
    static void login(LoginActivity login, String account, String password) {
        type(login, R.id.edt_account_loginActivity, account);
        type(login, R.id.edt_password_loginActivity, password);
        click(login, R.id.btn_login_loginActivity);
    }

    /** The code the SMS stand-in last logged for PHONE, or a wrong one. */
    static String smsCode(String phone, boolean right) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        // The newest SMSSDK log line is taken, so a code must have been requested just before this
        // call.
        String line = logs.get(logs.size() - 1).msg;
        assertTrue(line.startsWith("code for " + phone + ": "));
        // Everything after the last space is the code, e.g. a line ending ": 4821" gives 4821.
        String code = line.substring(line.lastIndexOf(' ') + 1);
        // A wrong code is any value that differs from the real one: 1000, unless the real code is
        // 1000, in which case 1001. This way a check against the real code always fails.
        return right ? code : code.equals("1000") ? "1001" : "1000";
    }

    static void register(RegisterActivity reg, String name, String phone, String password, String rePassword, String code) {
        type(reg, R.id.edt_name_registerActivity, name);
        type(reg, R.id.edt_phone_registerActivity, phone);
        type(reg, R.id.edt_password_registerActivity, password);
        type(reg, R.id.edt_repassword_registerActivity, rePassword);
        type(reg, R.id.edt_comfirmCode_registerActivity, code);
        click(reg, R.id.btn_register_registerActivity);
    }

    /** Gets a code for PHONE, then resets its password to PASSWORD with it (or with a wrong code). */
    static void reset(PasswordForgetActivity forget, String phone, String password, boolean rightCode) {
        type(forget, R.id.edt_phone_PasswordForgetActivity, phone);
        // The phone must already be typed before requesting; the sent toast is awaited so the log
        // line exists by the time smsCode reads it.
        click(forget, R.id.tv_comfirmCode_PasswordForgetActivity);
        awaitToast("验证码已发送");
        type(forget, R.id.edt_comfirmCode_PasswordForgetActivity, smsCode(phone, rightCode));
        type(forget, R.id.edt_password_PasswordForgetActivity, password);
        click(forget, R.id.btn_reset_PasswordForgetActivity);
    }

    String patient(int index, String key) {
        // Reads one field of the nth patient in the server state as a string; index 0 is the
        // 13800000000 account.
        return server.state().getAsJsonArray("patients").get(index).getAsJsonObject().get(key).getAsString();
    }

    static boolean shows(ImageView view, int width, int height) {
        // Different pictures have different intrinsic sizes, so comparing width and height tells
        // which picture the view currently shows.
        return view.getDrawable().getIntrinsicWidth() == width && view.getDrawable().getIntrinsicHeight() == height;
    }

    @Test
    public void logInFromGuardedTab() {
        MainActivity main = open(MainActivity.class, null);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.menugroup_mainactivity);
        // Popular is picked first, so the later return to main_index proves login moved the tab;
        // with no one signed in, the my tab starts LoginActivity.
        click(main, R.id.main_popular);
        click(main, R.id.main_my);
        LoginActivity login = open(LoginActivity.class, shadowOf(main).getNextStartedActivity());

        login(login, "13800000000", "123456");
        TestSupport.idleUntil(login::isFinishing);
        // A TreeMap sorts the preference keys so the string form is stable; it pins all five
        // fields saved by a successful login.
        assertEquals("{patientId=p1, patientName=张三, userImg=/stormcancer/img/p1.png, userMobile=13800000000, "
                + "useraddress=北京市朝阳区幸福路1号}", new TreeMap<>(login.getSharedPreferences("loginPref", 0).getAll()).toString());
        assertEquals("p1", EMClient.getInstance().getCurrentUser());
        // The first JPush log line records the alias, which is set to the patient id.
        assertEquals("alias: p1", ShadowLog.getLogsForTag("JPush").get(0).msg);
        assertEquals(MainActivity.class.getName(), started(login));
        // Finishing login starts MainActivity again and puts the tab group back on the index tab.
        assertEquals(R.id.main_index, tabs.getCheckedRadioButtonId());
        click(main, R.id.main_my);
        // Now that a user is logged in, tapping the my tab moves the pager to page 4 instead of
        // opening login.
        assertEquals(4, ((CommonViewPager) main.findViewById(R.id.vp_content_mainactivity)).getCurrentItem());
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongPairEyeAndBack() {
        MainActivity main = open(MainActivity.class, null);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.menugroup_mainactivity);
        LoginActivity login = open(LoginActivity.class, null);
        // Empty account and empty password are refused before any request, so their toasts are
        // read directly; the wrong pair needs the server and is awaited.
        login(login, "", "123456");
        assertEquals("账号不能为空", toast());
        login(login, "13800000000", "");
        assertEquals("密码不能为空", toast());
        login(login, "13800000000", "654321");
        awaitToast("账号或密码错误");
        assertFalse(login.isFinishing());
        // A refused login saves nothing and leaves the chat client logged out.
        assertFalse(login.getSharedPreferences("loginPref", 0).contains("patientId"));
        assertNull(EMClient.getInstance().getCurrentUser());

        EditText password = (EditText) login.findViewById(R.id.edt_password_loginActivity);
        ImageView eye = (ImageView) login.findViewById(R.id.iv_passwordVisiable_loginActivity);
        // The icon's constant state is kept so the test can show that toggling swaps the eye
        // picture.
        Object hiddenIcon = eye.getDrawable().getConstantState();
        // Each click flips the password field between hidden and plain text; two clicks bring back
        // the hidden state.
        eye.performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertNotEquals(hiddenIcon, eye.getDrawable().getConstantState());
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        ArrayList<View> back = new ArrayList<>();
        // The back control is found by its visible text rather than by an id.
        login.getWindow().getDecorView().findViewsWithText(back, "返回", View.FIND_VIEWS_WITH_TEXT);
        // Switching to popular before each back makes the wait for main_index prove that going
        // back reset the tab.
        click(main, R.id.main_popular);
        back.get(0).performClick();
        TestSupport.idleUntil(() -> tabs.getCheckedRadioButtonId() == R.id.main_index);
        assertEquals(MainActivity.class.getName(), started(login));
        click(main, R.id.main_popular);
        // The hardware back key follows the same route as the on-screen back control: it starts
        // MainActivity and finishes the login screen.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.idleUntil(() -> tabs.getCheckedRadioButtonId() == R.id.main_index);
        assertEquals(MainActivity.class.getName(), started(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        LoginActivity login = open(LoginActivity.class, null);
        // Registration is opened through the intent that login starts, as a user tap would do.
        click(login, R.id.btn_registers_loginManagerActivity);
        RegisterActivity reg = open(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
        TextView getCode = (TextView) reg.findViewById(R.id.tv_comfirmCode_registerActivity);

        type(reg, R.id.edt_phone_registerActivity, "13900000001");
        getCode.performClick();
        awaitToast("验证码已经发送");
        // The countdown may already have ticked once, so both 60 and 59 seconds are accepted; the
        // button stays disabled while it runs.
        assertTrue(getCode.getText().toString().matches("(60|59)秒"));
        assertFalse(getCode.isEnabled());
        // register doesn't fill the ID card field, so it is typed first; the server stores it as
        // cardId.
        type(reg, R.id.edt_idcard_registerActivity, "350203199001011111");
        register(reg, "李四", "13900000001", "abc123", "abc123", smsCode("13900000001", true));
        awaitToast("注册成功");
        assertTrue(reg.isFinishing());
        // The new patient sits at index 1, after the existing account.
        assertEquals("李四", patient(1, "name"));
        assertEquals("350203199001011111", patient(1, "cardId"));

        login(login, "13900000001", "abc123");
        TestSupport.idleUntil(login::isFinishing);
        // Logging in with the new account signs the chat client in under the id the server
        // assigned.
        assertEquals(patient(1, "id"), EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void registerRefusesIncompleteFormWrongCodeAndTakenMobile() {
        RegisterActivity reg = open(RegisterActivity.class, null);
        // Without a phone number the code request is refused locally, and nothing reaches the SMS
        // log.
        click(reg, R.id.tv_comfirmCode_registerActivity);
        assertEquals("请输入手机号码", toast());
        assertTrue(ShadowLog.getLogsForTag("SMSSDK").isEmpty());
        // Field checks run before any request, so each toast is read straight away; the code stays
        // empty because these checks come first.
        register(reg, "", "13900000002", "abc123", "abc123", "");
        assertEquals("姓名不能为空", toast());
        register(reg, "李四", "13900000002", "", "abc123", "");
        assertEquals("密码不能为空", toast());
        register(reg, "李四", "", "abc123", "abc123", "");
        assertEquals("手机号不能为空", toast());
        register(reg, "李四", "13900000002", "abc123", "abc124", "");
        assertEquals("密码不一致", toast());

        type(reg, R.id.edt_phone_registerActivity, "13800000000");
        click(reg, R.id.tv_comfirmCode_registerActivity);
        awaitToast("验证码已经发送");
        // The code is checked before the mobile number: a wrong code gets its own toast, and the
        // right code then reaches the taken-mobile refusal.
        register(reg, "李四", "13800000000", "abc123", "abc123", smsCode("13800000000", false));
        awaitToast("验证码错误");
        register(reg, "李四", "13800000000", "abc123", "abc123", smsCode("13800000000", true));
        awaitToast("该手机号已注册");
        assertFalse(reg.isFinishing());
        // Neither refusal added a patient.
        assertEquals(1, server.state().getAsJsonArray("patients").size());
    }

    @Test
    public void resetForgottenPassword() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.tv_forgetPassword_loginActivity);
        // The controller is kept so the reset screen can be destroyed once it finishes.
        ActivityController<PasswordForgetActivity> closing = Robolectric.buildActivity(PasswordForgetActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        PasswordForgetActivity forget = closing.get();

        reset(forget, "13800000000", "newpass1", true);
        awaitToast("重置密码成功");
        assertTrue(forget.isFinishing());
        // Destroying runs the screen's teardown, which the register step below depends on.
        closing.destroy();
        // a closed reset screen no longer answers the SMS events of the next screen
        RegisterActivity reg = open(RegisterActivity.class, null);
        type(reg, R.id.edt_phone_registerActivity, "13900000009");
        // Counting toasts around the request shows exactly one new toast; a second toast from the
        // destroyed reset screen would raise the count by two.
        int shown = ShadowToast.shownToastCount();
        click(reg, R.id.tv_comfirmCode_registerActivity);
        awaitToast("验证码已经发送");
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        // The server now holds the new password for the first patient.
        assertEquals("newpass1", patient(0, "password"));
        // The old password is refused and the new one accepted.
        login(login, "13800000000", "123456");
        awaitToast("账号或密码错误");
        login(login, "13800000000", "newpass1");
        TestSupport.idleUntil(login::isFinishing);
        assertEquals("p1", EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void resetRefusesMissingFieldsWrongCodeAndUnknownMobile() {
        PasswordForgetActivity forget = open(PasswordForgetActivity.class, null);
        // Empty fields are refused locally; with both code and password empty, the reset button
        // reports the password first.
        click(forget, R.id.tv_comfirmCode_PasswordForgetActivity);
        assertEquals("手机号不能为空", toast());
        type(forget, R.id.edt_phone_PasswordForgetActivity, "13800000000");
        click(forget, R.id.btn_reset_PasswordForgetActivity);
        assertEquals("新密码不能为空", toast());

        // A wrong code for a known mobile, then the right code for an unknown mobile, each get
        // their own refusal, and the stored password stays 123456.
        reset(forget, "13800000000", "newpass1", false);
        awaitToast("验证码错误");
        reset(forget, "13900000009", "newpass1", true);
        awaitToast("该手机号未注册");
        assertFalse(forget.isFinishing());
        assertEquals("123456", patient(0, "password"));
    }

    @Test
    public void editProfileWithAlbumPicture() throws Exception {
        // Stores a login so MainActivity and the profile screen act as a signed-in user; the
        // profile then shows patient 0's data.
        TestSupport.saveLogin();
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        click(main, R.id.main_my);
        click(main, R.id.iv_userInfo_mainMyFragment);
        Intent toInfo = shadowOf(main).getNextStartedActivity();
        // Main is paused and stopped as if the profile screen covered it, so the later restart
        // shows whether it reloads the changed name.
        mainController.pause().stop();
        UserInfoActivity info = open(UserInfoActivity.class, toInfo);
        ImageView avatar = (ImageView) info.findViewById(R.id.iv_userImg_userInfoActivity);
        // The avatar is 48x48 once the current picture has loaded from the server.
        TestSupport.idleUntil(() -> shows(avatar, 48, 48));
        assertEquals("张三", text(info, R.id.edt_userName_userInfoActivity));
        assertEquals("男", text(info, R.id.tv_userSex_userInfoActivity));
        assertEquals("110101198001011234", text(info, R.id.edt_userIdCard_userInfoActivity));

        click(info, R.id.rela_userSex_userInfoActivity);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).setValue(1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper applies the picker's choice before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("女", text(info, R.id.tv_userSex_userInfoActivity));

        File photo = new File(info.getCacheDir(), "IMG_0001.png");
        // A copy of a server picture is placed in the cache and registered as the gallery's file
        // for the picked content URI.
        Files.copy(Paths.get("stubs/server/data/img/a2.png"), photo.toPath());
        TestSupport.galleryHolds(photo);
        click(info, R.id.rela_userImg_userInfoActivity);
        // The image menu is a popup whose first entry opens the album.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("相册", ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The album result is returned by hand; the screen resolves the URI to the copied file and
        // shows it, so the avatar becomes 64x48.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        TestSupport.idleUntil(() -> shows(avatar, 64, 48));

        type(info, R.id.edt_userName_userInfoActivity, "张三丰");
        click(info, R.id.btn_submit_userInfoActivity);
        // Submitting uploads the photo and the profile, then finishes the screen once the server
        // answers.
        TestSupport.idleUntil(info::isFinishing);
        assertEquals("提交成功", toast());
        JsonObject upload = server.state().getAsJsonArray("uploads").get(0).getAsJsonObject();
        assertEquals(photo.length(), upload.get("size").getAsLong());
        assertEquals("张三丰", patient(0, "name"));
        assertEquals("2", patient(0, "sex"));
        // The patient's img field and the saved userImg preference both take the path the upload
        // returned.
        assertEquals(upload.get("path").getAsString(), patient(0, "img"));
        assertEquals(patient(0, "img"), info.getSharedPreferences("loginPref", 0).getString("userImg", null));
        // Bringing main back to the front refreshes the my tab with the new name.
        mainController.restart().start().resume();
        assertEquals("张三丰", text(main, R.id.tv_userName_mainMyFragment));
    }

    @Test
    public void profilePictureWithoutPathOrUnreadableIsNotUploaded() {
        TestSupport.saveLogin();
        UserInfoActivity info = open(UserInfoActivity.class, new Intent());
        TestSupport.idleUntil(() -> "张三".equals(text(info, R.id.edt_userName_userInfoActivity)));
        // Two failing gallery answers are tried: no file at all, and a path to a file that doesn't
        // exist.
        for (File photo : new File[]{null, new File(info.getCacheDir(), "gone.png")}) {
            TestSupport.galleryHolds(photo);
            click(info, R.id.rela_userImg_userInfoActivity);
            ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
            Intent pick = shadowOf(info).getNextStartedActivity();
            shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
            // Only the null path is asserted to toast; the missing file must simply not be
            // uploaded.
            if (photo == null) {
                assertEquals("文件路径不存在，请重试", toast());
            }
        }
        click(info, R.id.btn_submit_userInfoActivity);
        TestSupport.idleUntil(info::isFinishing);
        assertEquals("提交成功", toast());
        // With no usable picture, submit still succeeds but nothing is uploaded.
        assertEquals(0, server.state().getAsJsonArray("uploads").size());
    }

    @Test
    public void logOutFromMyTab() {
        LoginActivity login = open(LoginActivity.class, null);
        // A real login through the screen fills loginPref and signs into the chat client, so
        // logout has something to clear.
        login(login, "13800000000", "123456");
        TestSupport.idleUntil(login::isFinishing);
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.main_my);
        click(main, R.id.rela_setting_mainMyFragment);
        Intent toSetting = shadowOf(main).getNextStartedActivity();
        SettingActivity setting = open(SettingActivity.class, toSetting);

        // Logout clears every saved login field, signs out of chat, starts LoginActivity and
        // finishes settings.
        click(setting, R.id.btn_logout_settingActivity);
        assertTrue(setting.getSharedPreferences("loginPref", 0).getAll().isEmpty());
        assertNull(EMClient.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), started(setting));
        assertTrue(setting.isFinishing());
        // The settings result is handed back to main by hand; given that code, main finishes too.
        shadowOf(main).receiveResult(toSetting, shadowOf(setting).getResultCode(), null);
        assertTrue(main.isFinishing());
        MainActivity again = open(MainActivity.class, null);
        // On a fresh MainActivity, each guarded tab now starts LoginActivity.
        for (int tab : new int[]{R.id.main_chat, R.id.main_service, R.id.main_my}) {
            again.findViewById(tab).performClick();
            assertEquals(LoginActivity.class.getName(), started(again));
        }
    }

    @Test
    public void aboutShowsVersionAndNoNewerOne() {
        // Setting the server's versionCode to 1 makes the offered version no newer than the app's.
        server.state().getAsJsonObject("version").addProperty("versionCode", 1);
        AboutUsActivity about = open(AboutUsActivity.class, null);
        assertEquals("鹭岛医生1.0", text(about, R.id.tv_VersionName_aboutActivity));
        // The version check is asynchronous; its log line shows the answer has arrived before the
        // click.
        TestSupport.idleUntil(() -> !ShadowLog.getLogsForTag("AboutUsActivity").isEmpty());
        click(about, R.id.rela_VersionUpdate_AboutUsActivity);
        assertEquals("当前版本为最新版本", toast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aboutDownloadsTheNewerVersionThenInstallsIt() throws Exception {
        AboutUsActivity about = open(AboutUsActivity.class, null);
        // Clicks until the offer dialog appears, since the first clicks may come before the
        // version check answers.
        TestSupport.idleUntil(() -> {
            click(about, R.id.rela_VersionUpdate_AboutUsActivity);
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本请跟更新", shadowOf(offer).getTitle().toString());
        // Accepting starts the download behind a loading dialog that closes when the download
        // ends.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.idleUntil(() -> !loading.isShowing());
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/scd_v1.1.apk");
        // The saved file must have the same content as the server's apk.
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/server/data/apk/scd_v1.1.apk"))), new String(Files.readAllBytes(apk.toPath())));

        // The second offer, accepted after the download, starts the package installer on the saved
        // file.
        click(about, R.id.rela_VersionUpdate_AboutUsActivity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
