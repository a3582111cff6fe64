/*
 * Drives the articles tab of the main screen against the stub server: its three category tabs,
 * paging one category's list by pull gestures, recovery after failed requests, opening an article,
 * and loading another category when its tab is selected. page() finds a category's list inside the
 * tab's child fragments, title() reads a row's title from the adapter, and pull() performs a drag
 * and waits until the refresh it started has ended. The test sets both fields, and tearDown
 * destroys the activity and stops the server.
 */
package fenlavo.stormcancer.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.TestSupport;
import fenlavo.stormcancer.view.ArticleDetialActivity;
import fenlavo.stormcancer.view.MainActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {
    private StubServer server;
    private ActivityController<MainActivity> controller;

    /**
     * Both fields are dereferenced here, so every test must set them before it ends.
     */
    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    // the category's page of the articles tab, once it exists
    private PullToRefreshListView page(String categoryId) {
        // Returns null until the category's page fragment exists with its "categoryId" argument,
        // which is why callers poll it and the check at 152 tests for null first.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MainPopularFragment) {
                for (Fragment p : f.getChildFragmentManager().getFragments()) {
                    if (p instanceof ArticleListFragment && categoryId.equals(p.getArguments().getString("categoryId"))) {
                        return (PullToRefreshListView) p.getView();
                    }
                }
            }
        }
        return null;
    }

    private static String title(ListView list, int position) {
        // Builds a fresh row from the adapter instead of reading an on-screen child, so rows
        // outside the visible area can be checked too; position 0 is the list header and articles
        // start at 1.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_title_articlesItem_articlelistfragment)).getText().toString();
    }

    // a drag on the page from FROMY to TOY, then the reply that ends the refresh
    private static void pull(PullToRefreshListView page, float fromY, float toY) {
        final ListView list = page.getRefreshableView();
        // to the top as a finger would (setSelection skips the header), or to the last row
        for (int i = 0; i < 10 && fromY < toY; i++) {
            list.scrollListBy(1 - list.getHeight());
        }
        // A pull up starts from the last row, where the gesture asks for the next page.
        if (fromY > toY) {
            list.setSelection(list.getCount() - 1);
        }
        // Lets the scroll settle on the main looper before the touch events arrive.
        shadowOf(Looper.getMainLooper()).idle();
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, toY, 0));
        // The header row's first child is the refresh indicator: visible right after the drag
        // proves a refresh started, and gone afterwards means the reply ended it.
        final View indicator = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        TestSupport.idleUntil(() -> indicator.getVisibility() == View.GONE);
    }

    @Test
    public void articlesTabListsEachCategoryAndPages() {
        server = TestSupport.startServer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        a.findViewById(R.id.main_popular).performClick();
        final TabLayout tabs = (TabLayout) a.findViewById(R.id.tabLayout_popularFragemt);
        // Waits for both the three tabs and 11 rows in c1, the header plus ten articles of page
        // one.
        TestSupport.idleUntil(() -> tabs.getTabCount() == 3 && page("c1").getRefreshableView().getCount() == 11);
        assertEquals("肺癌防治", tabs.getTabAt(0).getText());
        assertEquals("肠癌防治", tabs.getTabAt(1).getText());
        assertEquals("健康生活", tabs.getTabAt(2).getText());

        PullToRefreshListView lung = page("c1");
        ListView list = lung.getRefreshableView();
        assertEquals("低剂量螺旋CT：肺癌早筛的首选", title(list, 1));
        // A pull up loads page two: 13 rows are the header plus 12 articles, so page two holds
        // two.
        pull(lung, 300, 100);
        assertEquals(13, list.getCount());
        assertEquals("定期复查的重要性", title(list, 12));
        // Past the last article a further pull up adds nothing.
        pull(lung, 300, 100);
        assertEquals(13, list.getCount());
        // A pull down reloads only page one, back to 11 rows.
        pull(lung, 100, 300);
        assertEquals(11, list.getCount());
        // with the server unreachable both pulls end; the next pull up asks page 2 again
        System.setProperty("http.proxyPort", "1");
        pull(lung, 100, 300);
        pull(lung, 300, 100);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        pull(lung, 300, 100);
        assertEquals(13, list.getCount());

        // Position 1 is the first article, which opens the detail screen with its id.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent row = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleDetialActivity.class.getName(), row.getComponent().getClassName());
        assertEquals("a1", row.getStringExtra("articleId"));

        // Tab index 2 is the third category, whose page one has five articles plus the header.
        tabs.getTabAt(2).select();
        TestSupport.idleUntil(() -> page("c3") != null && page("c3").getRefreshableView().getCount() == 6);
        assertEquals("癌症患者的营养建议", title(page("c3").getRefreshableView(), 1));
    }
}
