/*
 * Checks the "my" tab of the main screen: a guest sees the guest name; once logged in, the
 * patient's name and avatar come from the stub server, and each row opens its screen. The row
 * clicks are checked after the server has been stopped, by pairing each row id with the class name
 * of the activity it starts.
 */
package fenlavo.stormcancer.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.TestSupport;
import fenlavo.stormcancer.view.MainActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainMyFragmentTest {

    @Test
    public void myTabShowsPatientAndOpensEachScreen() {
        // No login has been saved yet, so this screen shows the guest name.
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("游客", ((TextView) guest.findViewById(R.id.tv_userName_mainMyFragment)).getText().toString());

        StubServer server = TestSupport.startServer();
        TestSupport.saveLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_my).performClick();
        assertEquals("张三", ((TextView) main.findViewById(R.id.tv_userName_mainMyFragment)).getText().toString());
        ImageView avatar = (ImageView) main.findViewById(R.id.iv_userImg_mainMyFragment);
        // The wait ends only once the image view's drawable has the 48-pixel width the test
        // expects of the served avatar.
        TestSupport.idleUntil(() -> avatar.getDrawable().getIntrinsicWidth() == 48);
        server.stop();

        int[] rows = {R.id.rela_setting_mainMyFragment, R.id.rela_myDoctor_mainMyFragment, R.id.rela_newCenter_mainMyFragment,
                R.id.iv_userInfo_mainMyFragment, R.id.rela_myCollect_mainMyFragment, R.id.rela_myReport_mainMyFragment,
                R.id.rela_mySchedule_mainMyFragment, R.id.rela_aboutUs_mainMyFragment};
        String[] screens = {"personalcenter.SettingActivity", "personalcenter.MyDoctorActivity", "personalcenter.NewsCenterActivity",
                "personalcenter.UserInfoActivity", "personalcenter.MyCollectActivity", "personalcenter.MyReportActivity",
                "calendar.ShowCalendarActivity", "personalcenter.AboutUsActivity"};
        for (int i = 0; i < rows.length; i++) {
            // rows and screens pair by index; each click's intent must name the package prefix
            // plus that entry.
            main.findViewById(rows[i]).performClick();
            assertEquals("fenlavo.stormcancer.view." + screens[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
