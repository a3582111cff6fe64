/*
 * Drives both article detail screens against a stub server. open builds a screen for an articleId
 * and idles until the web view loads a page or a new toast appears. tap clicks the star and
 * returns the newest toast, icon reads the star's drawable resource, and isFavourite searches the
 * server's collects for patient p1. The tests cover removing and adding a favourite, leaving by
 * the back key or by the star's first sibling, a failed load, and a logged-out tap that opens
 * login and records nothing until login is saved.
 */
package fenlavo.stormcancer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.TestSupport;
import fenlavo.stormcancer.view.personalcenter.LoginActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetialTest {
    private StubServer server;

    @Before
    public void start() {
        server = TestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    // the screen for ARTICLEID once the server's answer (page or failure) arrived
    private static Activity open(Class<? extends Activity> type, String articleId) {
        // The toast count is taken before the screen is built, so only a toast from this screen
        // ends the wait and earlier toasts do not.
        final int toasts = ShadowToast.shownToastCount();
        Activity a = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("articleId", articleId)).setup().get();
        final WebView web = (WebView) a.findViewById(R.id.wb_content_articleDetailActivity);
        // Either outcome ends the wait: success loads the article URL into the web view, while
        // failure shows a toast instead.
        TestSupport.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null || ShadowToast.shownToastCount() > toasts);
        return a;
    }

    private static int icon(Activity a) {
        ImageView star = (ImageView) a.findViewById(R.id.iv_collect_articleDetailActivity);
        // getCreatedFromResId gives the mipmap id the drawable came from. In these tests,
        // nav_btn_shoucang_pre shows a favourite and nav_btn_shoucang shows a non-favourite.
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    // taps the favourite icon and waits for the toast
    private static String tap(Activity a) {
        final int toasts = ShadowToast.shownToastCount();
        a.findViewById(R.id.iv_collect_articleDetailActivity).performClick();
        // Each tap shows exactly one new toast, whether the favourite was added, removed or the
        // request failed, so waiting for the count to rise waits for the server reply.
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    private boolean isFavourite(String articleId) {
        // Any entry matching both patient p1 and this article counts, so duplicate entries would
        // still read as one favourite.
        for (JsonElement c : server.state().getAsJsonArray("collects")) {
            if (c.getAsJsonObject().get("patientId").getAsString().equals("p1")
                    && c.getAsJsonObject().get("articleId").getAsString().equals(articleId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void readAndFavouriteArticle() {
        TestSupport.saveLogin();
        Activity a = open(ArticleDetialActivity.class, "a2");
        assertEquals("http://203.0.113.10:7070/stormcancer/article/a2.html",
                shadowOf((WebView) a.findViewById(R.id.wb_content_articleDetailActivity)).getLastLoadedUrl());
        // Article a2 already starts as a favourite in the server data, so the first tap removes it
        // and the second tap adds it back.
        assertEquals(R.mipmap.nav_btn_shoucang_pre, icon(a));
        assertEquals("已取消收藏", tap(a));
        assertFalse(isFavourite("a2"));
        assertEquals(R.mipmap.nav_btn_shoucang, icon(a));
        assertEquals("收藏成功", tap(a));
        assertTrue(isFavourite("a2"));
        assertEquals(R.mipmap.nav_btn_shoucang_pre, icon(a));

        // The back key must set RESULT_OK and finish the screen, presumably so the opening screen
        // can refresh.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void readAndFavouriteFeaturedArticle() {
        TestSupport.saveLogin();
        Activity a = open(ArticleDetialTitleActivity.class, "a1");
        assertEquals("http://203.0.113.10:7070/stormcancer/article/a1.html",
                shadowOf((WebView) a.findViewById(R.id.wb_content_articleDetailActivity)).getLastLoadedUrl());
        // Article a1 starts as a non-favourite here, the opposite of a2, so this screen's first
        // tap adds it.
        assertEquals(R.mipmap.nav_btn_shoucang, icon(a));
        assertEquals("收藏成功", tap(a));
        assertTrue(isFavourite("a1"));
        assertEquals(R.mipmap.nav_btn_shoucang_pre, icon(a));

        // Clicking the first child of the star's parent view must also set RESULT_OK and finish
        // the screen.
        View star = a.findViewById(R.id.iv_collect_articleDetailActivity);
        ((ViewGroup) star.getParent()).getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void failuresAndLoggedOutTapLeaveFavouritesAloneUntilLogin() {
        TestSupport.saveLogin();
        // The server has no article a99, so open ends on the failure toast rather than on a URL,
        // and a favourite tap on this screen reports a failed request.
        Activity a = open(ArticleDetialActivity.class, "a99");
        assertEquals("获取信息失败", ShadowToast.getTextOfLatestToast());
        assertEquals("网络请求失败", tap(a));
        assertEquals(R.mipmap.nav_btn_shoucang, icon(a));

        // Clearing loginPref logs the patient out, so the next screen's tap starts LoginActivity
        // instead of sending a request.
        RuntimeEnvironment.getApplication().getSharedPreferences("loginPref", Context.MODE_PRIVATE).edit().clear().commit();
        a = open(ArticleDetialActivity.class, "a1");
        assertEquals(R.mipmap.nav_btn_shoucang, icon(a));
        a.findViewById(R.id.iv_collect_articleDetailActivity).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The collects list still holds two entries, showing the logged-out tap added nothing on
        // the server.
        assertEquals(2, server.state().getAsJsonArray("collects").size());
        // logged in on the screen it started, back here the tap collects for the patient
        TestSupport.saveLogin();
        // The same screen is tapped again without being rebuilt, so the login check happens at tap
        // time and not when the screen is created.
        assertEquals("收藏成功", tap(a));
        assertTrue(isFavourite("a1"));
    }
}
