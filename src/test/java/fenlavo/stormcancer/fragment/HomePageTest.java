/*
 * Exercises the home tab of the main screen: the banner of featured articles, the article list and
 * its paging on scroll, the unread-message badge, the shortcut tiles, and the image shown when the
 * server can't be reached. Each test opens MainActivity through open(), which keeps the controller
 * for tearDown; only tests that need the server start one, so tearDown stops it only when set.
 * Activities started by the screen are read back one by one from Robolectric's shadow, oldest
 * first.
 */
package fenlavo.stormcancer.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.jude.rollviewpager.RollPagerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.TestSupport;
import fenlavo.stormcancer.view.ArticleDetialActivity;
import fenlavo.stormcancer.view.ArticleDetialTitleActivity;
import fenlavo.stormcancer.view.MainActivity;
import fenlavo.stormcancer.view.followup.AddAppointActivity;
import fenlavo.stormcancer.view.personalcenter.LoginActivity;
import fenlavo.stormcancer.view.personalcenter.MyDoctorActivity;
import fenlavo.stormcancer.view.personalcenter.NewsCenterActivity;
import fenlavo.stormcancer.view.questionnaire.QuestionnaireTypeSelectActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    private StubServer server;
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // Assumes open() ran in every test.
        controller.destroy();
        if (server != null) {
            server.stop();
        }
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static String started(MainActivity a) {
        // Each call takes the next started intent off the shadow's queue.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_title_articlesItem_articlelistfragment)).getText().toString();
    }

    @Test
    public void homePageShowsBannerArticlesAndBadgeAndPages() {
        server = TestSupport.startServer();
        TestSupport.saveLogin();
        MainActivity a = open();
        final ListView list = (ListView) a.findViewById(R.id.lv_articles_indexFragment);
        final RollPagerView banner = (RollPagerView) a.findViewById(R.id.roll_view_pager);
        // The first ten rows and the banner's adapter arrive separately, so both are awaited.
        TestSupport.idleUntil(() -> list.getChildCount() == 10 && banner.getViewPager().getAdapter() != null);
        assertEquals(3, ((ViewGroup) banner.getChildAt(1)).getChildCount()); // one dot per featured article
        assertEquals(View.GONE, a.findViewById(R.id.image_notwork).getVisibility());
        assertEquals("低剂量螺旋CT：肺癌早筛的首选", title(list.getChildAt(0)));
        assertEquals("早发现、早诊断、早治疗。", ((TextView) list.getChildAt(0)
                .findViewById(R.id.tv_description_articlesItem_articlelistfragment)).getText().toString());
        TextView badge = (TextView) a.findViewById(R.id.tv_index_new_noread);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Two unread messages for the logged-in patient; the badge test shows it hides once all
        // are marked read.
        assertEquals("2", badge.getText().toString());

        View page = a.findViewById(R.id.sc_content_mainIndexFragment);
        // 100000 is past any content height, so the scroll stops at the bottom.
        page.scrollTo(0, 100000);
        // arriving at the bottom again before page 2 came asks it again, but shows it once
        page.scrollTo(0, page.getScrollY() - 50);
        page.scrollTo(0, 100000);
        // 20 rows are two pages of ten: the second arrival at the bottom asked again but page two
        // was added once.
        TestSupport.idleUntil(() -> list.getChildCount() == 20);
        assertEquals("肺癌的家族遗传风险", title(list.getChildAt(10)));
        page.scrollTo(0, page.getScrollY() - 50);
        page.scrollTo(0, 100000);
        // The third page adds three rows, 23 in all.
        TestSupport.idleUntil(() -> list.getChildCount() == 23);
        // past the last page, arriving at the bottom again appends nothing
        page.scrollTo(0, page.getScrollY() - 50);
        page.scrollTo(0, 100000);
        // Nothing is expected to change, so the test waits one second of wall-clock time to give a
        // late reply the chance to show.
        long end = System.currentTimeMillis() + 1000;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(23, list.getChildCount());
        page.scrollTo(0, 0);
        // Back at the top the list again holds only the first ten rows.
        TestSupport.idleUntil(() -> list.getChildCount() == 10);

        // This list has no header, so position 1 is the second article, a2.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent row = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleDetialActivity.class.getName(), row.getComponent().getClassName());
        assertEquals("a2", row.getStringExtra("articleId"));

        ViewPager pager = banner.getViewPager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Clicks only the page whose left edge matches the pager's scroll offset, the one on
            // screen, which is featured article a1.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        Intent featured = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleDetialTitleActivity.class.getName(), featured.getComponent().getClassName());
        assertEquals("a1", featured.getStringExtra("articleId"));
    }

    @Test
    public void tilesOpenTheirScreensOnlyWhenLoggedIn() {
        MainActivity a = open();
        int[] tiles = {R.id.rela_screening_mainIndexFragment, R.id.rela_consult_mainIndexFragment,
                R.id.rela_followup_mainIndexFragment, R.id.iv_newsCenter_indexFragment};
        Class<?>[] screens = {QuestionnaireTypeSelectActivity.class, MyDoctorActivity.class,
                AddAppointActivity.class, NewsCenterActivity.class};
        // Logged out, every tile leads to the login screen instead of its own.
        for (int tile : tiles) {
            a.findViewById(tile).performClick();
            assertEquals(LoginActivity.class.getName(), started(a));
        }
        TestSupport.saveLogin();
        for (int i = 0; i < tiles.length; i++) {
            a.findViewById(tiles[i]).performClick();
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Only the follow-up tile, index 2, passes a "from" extra.
            assertEquals(i == 2 ? "MainIndexFragment" : null, intent.getStringExtra("from"));
        }
        // The outpatient tile opens nothing and only shows a toast.
        a.findViewById(R.id.rela_outpatient_mainIndexFragment).performClick();
        assertEquals("该功能暂未开放，敬请期待。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badgeShowsUnreadOfLoggedInPatientOnly() {
        server = TestSupport.startServer();
        MainActivity a = open();
        final ListView list = (ListView) a.findViewById(R.id.lv_articles_indexFragment);
        final TextView badge = (TextView) a.findViewById(R.id.tv_index_new_noread);
        // Without a saved login the badge stays hidden even though the list has loaded.
        TestSupport.idleUntil(() -> list.getChildCount() == 10);
        assertEquals(View.GONE, badge.getVisibility());

        TestSupport.saveLogin();
        // After logging in, this broadcast makes the screen fetch the totals again.
        a.sendBroadcast(new Intent("INDEXFRAGMENT_NEWS_TOTALS"));
        TestSupport.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());

        // With every message marked read on the server, the next broadcast hides the badge rather
        // than showing zero.
        for (JsonElement m : server.state().getAsJsonArray("messages")) {
            m.getAsJsonObject().addProperty("isRead", "1");
        }
        a.sendBroadcast(new Intent("INDEXFRAGMENT_NEWS_TOTALS"));
        TestSupport.idleUntil(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void serverDownShowsNoNetworkImageInsteadOfBanner() {
        // The server is stopped before the activity opens, so its requests fail; the field stays
        // null and tearDown skips stopping it.
        TestSupport.startServer().stop();
        MainActivity a = open();
        final View noNetwork = a.findViewById(R.id.image_notwork);
        TestSupport.idleUntil(() -> noNetwork.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.roll_view_pager).getVisibility());
        // The article list stays empty as well.
        assertEquals(0, ((ListView) a.findViewById(R.id.lv_articles_indexFragment)).getCount());
    }
}
