/*
 * Walks the questionnaire screens under Robolectric: the cancer-type grid, the paged native lung
 * and rectal questionnaires, and the web questionnaires that call back into the app through a
 * JavaScript bridge named android. Each test starts a fresh server and saves a login, so
 * submissions reach the server under patient p1. walkAndSubmit follows the chain of started
 * intents page by page, and answer fills every field and choice using the layout's own resource
 * names while recording what it entered. That record is then compared with what the server stored.
 * The picture helpers open the popup's album entry and return a gallery result, and
 * PathlessGallery replaces the media provider to cover pictures that have no file path.
 */
package fenlavo.stormcancer.view.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.TestSupport;
import fenlavo.stormcancer.entity.questionnaire.RectumScreening;
import fenlavo.stormcancer.view.questionnaire.lung.QuestionnaireLungInfoPage1Activity;
import fenlavo.stormcancer.view.questionnaire.rectum.QuestionnaireRectumInfoPage1Activity;
import fenlavo.stormcancer.view.questionnaire.rectum.QuestionnaireRectumInfoPage2Activity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // Every test runs as a signed-in user, which is why saved records and uploads carry p1.
        TestSupport.saveLogin();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void typeGridOffersSixScreeningsAndOpensLungAndRectal() {
        Activity grid = Robolectric.buildActivity(QuestionnaireTypeSelectActivity.class).setup().get();
        GridView cells = (GridView) grid.findViewById(R.id.gv_CancerTypeList_QuestionnaireTypeSelectActivity);
        String[] types = {"肺癌", "胃癌", "直肠癌", "食道癌", "宫颈癌", "鼻咽癌"};
        int[] icons = {R.mipmap.icon_cancer1, R.mipmap.icon_cancer2, R.mipmap.icon_cancer3,
                R.mipmap.icon_cancer4, R.mipmap.icon_cancer5, R.mipmap.icon_cancer6};
        // Each of the six cells must show its name and icon in order; cells 0 and 2 open the lung
        // or rectal first page, and the others toast and start nothing.
        for (int i = 0; i < 6; i++) {
            View cell = cells.getAdapter().getView(i, null, cells);
            assertEquals(types[i], ((TextView) cell.findViewById(R.id.tv_cancerTypeItem_QuestionnaireTypeSelectActivity)).getText());
            ImageView icon = (ImageView) cell.findViewById(R.id.iv_cancerTypeItem_QuestionnaireTypeSelectActivity);
            // getCreatedFromResId tells which mipmap the icon was loaded from.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            cells.performItemClick(cell, i, 0);
            Intent started = shadowOf(grid).getNextStartedActivity();
            if (i == 0 || i == 2) {
                assertEquals((i == 0 ? QuestionnaireLungInfoPage1Activity.class : QuestionnaireRectumInfoPage1Activity.class).getName(),
                        started.getComponent().getClassName());
            } else {
                assertNull(started);
                assertEquals("该功能暂未开放", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void lungQuestionnaireWalksSeventeenPagesAndSubmits() throws Exception {
        // Lung is cell 0, takes 17 pages, and its records land in lungScreenings.
        walkAndSubmit(0, 17, "lungScreenings");
    }

    @Test
    public void rectalQuestionnaireWalksSixteenPagesShowsCtPictureAndSubmits() throws Exception {
        // Rectal is cell 2 with 16 pages, one of them the CT picture page.
        walkAndSubmit(2, 16, "rectumScreenings");
    }

    @Test
    public void pageMovesOnOnlyWhenAllAnsweredAndShowsAnswersOnReturn() throws Exception {
        Activity first = Robolectric.buildActivity(QuestionnaireLungInfoPage1Activity.class).setup().get();
        // Page 1's next button is clicked with nothing filled in and still opens page 2.
        first.findViewById(R.id.btn_next_QuestionnaireInfoPage1Activity).performClick();
        Intent toPage2 = shadowOf(first).getNextStartedActivity();
        Activity page2 = start(toPage2);
        // With only one of page 2's two questions answered, no page starts; answering the second
        // moves on by itself, with no next click.
        page2.findViewById(R.id.rb_lungDiseaseSituation_option2_QuestionnaireLungInfoPage2Activity).performClick();
        assertNull(shadowOf(page2).getNextStartedActivity());
        page2.findViewById(R.id.rb_diseaseTime_option3_QuestionnaireLungInfoPage2Activity).performClick();
        Intent toPage3 = shadowOf(page2).getNextStartedActivity();
        // The questionnaire id passes on unchanged; the different fallback values make a missing
        // extra fail.
        assertEquals(toPage2.getIntExtra("questionnaireId", -1), toPage3.getIntExtra("questionnaireId", -2));

        // Reopening page 2 with the same intent restores both saved choices and doesn't advance on
        // its own.
        Activity again = start(toPage2);
        assertEquals(R.id.rb_lungDiseaseSituation_option2_QuestionnaireLungInfoPage2Activity,
                ((RadioGroup) again.findViewById(R.id.rg_lungDiseaseSituation_QuestionnaireLungInfoPage2Activity)).getCheckedRadioButtonId());
        assertEquals(R.id.rb_diseaseTime_option3_QuestionnaireLungInfoPage2Activity,
                ((RadioGroup) again.findViewById(R.id.rg_diseaseTime_QuestionnaireLungInfoPage2Activity)).getCheckedRadioButtonId());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void webQuestionnaireBridgeUploadsPictureSubmitsAndCloses() throws Exception {
        QuestionnaireLungActivity screen = Robolectric.buildActivity(QuestionnaireLungActivity.class).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.webView);
        assertEquals("http://203.0.113.10:7070/stormcancer/H5/news/lung.html", shadowOf(web).getLastLoadedUrl());
        // The bridge is the object registered under the name android, so its methods can be called
        // the way the page calls them.
        QuestionnaireLungActivity.MethodObject bridge = (QuestionnaireLungActivity.MethodObject) shadowOf(web).getJavascriptInterface("android");

        bridge.selectPic();
        assertEquals("点击图片", ShadowToast.getTextOfLatestToast());
        // Picking a picture uploads it for p1 and hands the returned path back to the page through
        // a javascript:setct call.
        pickAlbumPicture(screen);
        TestSupport.idleUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:setct"));
        JsonArray uploads = server.state().getAsJsonArray("uploads");
        JsonObject upload = uploads.get(uploads.size() - 1).getAsJsonObject();
        assertEquals("p1", upload.get("patientId").getAsString());
        assertEquals("javascript:setct('" + upload.get("path").getAsString() + "')", shadowOf(web).getLastLoadedUrl());
        assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) ((ViewGroup) web.getParent()).getChildAt(0)).getChildAt(0).performClick();
        assertEquals("javascript:backtrack()", shadowOf(web).getLastLoadedUrl());

        // The submit message appears in the app's own dialog, and the screen finishes only when
        // the dialog's finish view is clicked.
        bridge.submitSuccessandroid("问卷提交成功");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("问卷提交成功", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText());
        assertFalse(screen.isFinishing());
        dialog.findViewById(R.id.tv_dialog_finish).performClick();
        assertTrue(screen.isFinishing());

        QuestionnaireLungActivity other = Robolectric.buildActivity(QuestionnaireLungActivity.class).setup().get();
        ((QuestionnaireLungActivity.MethodObject) shadowOf((WebView) other.findViewById(R.id.webView)).getJavascriptInterface("android")).closePage();
        assertTrue(other.isFinishing());
    }

    @Test
    public void bridgeCallsOnThePageThreadShowPictureMenuAndSubmitDialog() throws Exception {
        QuestionnaireLungActivity lung = Robolectric.buildActivity(QuestionnaireLungActivity.class).setup().get();
        QuestionnaireColorectalActivity colorectal = Robolectric.buildActivity(QuestionnaireColorectalActivity.class).setup().get();
        QuestionnaireRectumActivity rectum = Robolectric.buildActivity(QuestionnaireRectumActivity.class).setup().get();
        QuestionnaireLungActivity.MethodObject lungBridge = (QuestionnaireLungActivity.MethodObject) bridge(lung);
        QuestionnaireColorectalActivity.MethodObject colorectalBridge = (QuestionnaireColorectalActivity.MethodObject) bridge(colorectal);
        QuestionnaireRectumActivity.MethodObject rectumBridge = (QuestionnaireRectumActivity.MethodObject) bridge(rectum);
        Activity[] screens = {lung, colorectal, rectum};
        // The rectal bridge's submit takes no message, unlike the other two.
        Runnable[] picks = {lungBridge::selectPic, colorectalBridge::selectPic, rectumBridge::selectPic};
        Runnable[] submits = {() -> lungBridge.submitSuccessandroid("问卷提交成功"),
                () -> colorectalBridge.submitSuccessandroid("问卷提交成功"), rectumBridge::submitSuccessandroid};
        // Each bridge call runs off the main thread, as it would from a page. The popup must still
        // belong to that screen, and both the menu and the dialog must show once the main looper
        // idles.
        for (int i = 0; i < screens.length; i++) {
            ShadowToast.reset();
            onBridgeThread(picks[i]);
            assertEquals("点击图片", ShadowToast.getTextOfLatestToast());
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertSame(screens[i], menu.getContentView().getContext());
            assertTrue(menu.isShowing());
            menu.dismiss();

            onBridgeThread(submits[i]);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.tv_dialog_finish).performClick();
            assertTrue(screens[i].isFinishing());
        }
    }

    @Test
    public void albumPickWithoutFilePathAsksToRetryOnEveryPicturePage() throws Exception {
        // A saved record with questionnaire id 7 backs the page 2 opened with that id.
        RectumScreening record = new RectumScreening();
        record.setQuestionnaireId(7);
        record.save();
        Activity page2 = Robolectric.buildActivity(QuestionnaireRectumInfoPage2Activity.class,
                new Intent().putExtra("questionnaireId", 7)).setup().get();
        QuestionnaireLungActivity lung = Robolectric.buildActivity(QuestionnaireLungActivity.class).setup().get();
        QuestionnaireColorectalActivity colorectal = Robolectric.buildActivity(QuestionnaireColorectalActivity.class).setup().get();
        QuestionnaireRectumActivity rectum = Robolectric.buildActivity(QuestionnaireRectumActivity.class).setup().get();
        // Four screens have an album entry: native page 2 through its CT image, and the three web
        // screens through selectPic.
        Activity[] screens = {page2, lung, colorectal, rectum};
        Runnable[] menus = {() -> page2.findViewById(R.id.iv_ctPicture_QuestionnaireRectumInfoPage2Activity).performClick(),
                ((QuestionnaireLungActivity.MethodObject) bridge(lung))::selectPic,
                ((QuestionnaireColorectalActivity.MethodObject) bridge(colorectal))::selectPic,
                ((QuestionnaireRectumActivity.MethodObject) bridge(rectum))::selectPic};
        for (int i = 0; i < screens.length; i++) {
            if (i == 1) {
                // page 2 finds no gallery row; then the gallery gives no cursor, then rows without a file path
                Robolectric.setupContentProvider(PathlessGallery.class, "media");
            }
            // The flag is static, so it is set before every pick: true only for the lung screen,
            // false for the two after it.
            PathlessGallery.noCursor = i == 1;
            menus[i].run();
            // Each result carries a picture URI that can't be resolved to a file, and every screen
            // must refuse it with the same retry toast.
            shadowOf(screens[i]).receiveResult(openAlbum(screens[i]), Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
            assertEquals("文件路径不存在，请重试", ShadowToast.getTextOfLatestToast());
            // Clearing toasts stops a leftover toast from satisfying the next screen's check.
            ShadowToast.reset();
        }
    }

    /** From the type grid's cell, answers every page (last option of each question, its key in each field) and submits. */
    private void walkAndSubmit(int cell, int pageCount, String stored) throws Exception {
        Activity grid = Robolectric.buildActivity(QuestionnaireTypeSelectActivity.class).setup().get();
        GridView cells = (GridView) grid.findViewById(R.id.gv_CancerTypeList_QuestionnaireTypeSelectActivity);
        // Clicking the chosen cell starts the first page, which the loop below picks up.
        cells.performItemClick(cells.getAdapter().getView(cell, null, cells), cell, 0);
        Map<String, String> answers = new HashMap<>();
        List<Activity> pages = new ArrayList<>();
        Intent started;
        // Each page started by the previous one is set up and answered in turn; the chain ends
        // when a page starts nothing, which is the submitting last page.
        for (Activity page = grid; (started = shadowOf(page).getNextStartedActivity()) != null; ) {
            page = start(started);
            pages.add(page);
            // The CT page needs a picture: the album picture is picked, and the copy the app
            // writes under the external stormcancer folder becomes the expected ct value.
            if (page instanceof QuestionnaireRectumInfoPage2Activity) {
                ImageView ct = (ImageView) page.findViewById(R.id.iv_ctPicture_QuestionnaireRectumInfoPage2Activity);
                ct.performClick();
                pickAlbumPicture(page);
                // Width 7 matches the picture made by pickAlbumPicture, so the wait ends once that
                // picture is shown.
                TestSupport.idleUntil(() -> ct.getDrawable() != null && ct.getDrawable().getIntrinsicWidth() == 7);
                File[] copies = new File(Environment.getExternalStorageDirectory(), "stormcancer").listFiles((d, n) -> n.startsWith("rectumImg_"));
                answers.put("ct", copies[0].getAbsolutePath());
            }
            answer(page, answers);
        }
        assertEquals(pageCount, pages.size());
        TestSupport.idleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject saved = server.state().getAsJsonArray(stored).get(0).getAsJsonObject();
        assertEquals("p1", saved.get("userId").getAsString());
        // The record holds each answer plus two more fields, one of them userId.
        assertEquals(answers.size() + 2, saved.size());
        for (Map.Entry<String, String> e : answers.entrySet()) {
            // Three fields are named differently on the server: phone becomes mobile, IdCard
            // becomes cardId and education becomes educationBackground; the rest keep the key
            // taken from the view id.
            String key = e.getKey().equals("phone") ? "mobile" : e.getKey().equals("IdCard") ? "cardId"
                    : e.getKey().equals("education") ? "educationBackground" : e.getKey();
            assertEquals(key, e.getValue(), saved.get(key).getAsString());
        }
        // Submitting must finish every page of the walk.
        for (Activity page : pages) {
            assertTrue(page.getClass().getSimpleName(), page.isFinishing());
        }
        // The type grid is checked as finished only on the lung path.
        if (cell == 0) {
            assertTrue(grid.isFinishing());
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The class named in the intent is loaded and set up as the app would start it; asSubclass
        // fails if it isn't an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Fills each field with its key, checks the last option of every question, then clicks Next if the page has one. */
    private static void answer(Activity page, Map<String, String> answers) {
        List<View> views = new ArrayList<>();
        // Views are gathered depth first, so fields are filled in layout order.
        collect(page.getWindow().getDecorView(), views);
        View next = null;
        for (View v : views) {
            // The key is the second underscore-separated part of the view's id name, e.g.
            // edt_phone_registerActivity gives phone. Every EditText, RadioGroup and Button, radio
            // buttons included, needs an id of that shape.
            String key = v instanceof EditText || v instanceof RadioGroup || v instanceof Button
                    ? page.getResources().getResourceEntryName(v.getId()).split("_")[1] : null;
            if (v instanceof EditText) {
                ((EditText) v).setText(key);
                answers.put(key, key);
            } else if (v instanceof RadioGroup) {
                RadioGroup group = (RadioGroup) v;
                // The last option is chosen, and the value expected on the server is the group's
                // child count, e.g. "3" for three options.
                group.getChildAt(group.getChildCount() - 1).performClick();
                answers.put(key, String.valueOf(group.getChildCount()));
            } else if (v instanceof Button && !(v instanceof RadioButton) && key.equals("next")) {
                next = v;
            }
        }
        if (next != null) {
            next.performClick();
        }
    }

    private static void collect(View v, List<View> out) {
        // Pre-order traversal: a parent is added before its children.
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Takes 相册 in the open popup and returns a 7x5 album picture as the album would. */
    private static void pickAlbumPicture(Activity screen) throws IOException {
        Intent pick = openAlbum(screen);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ct.png");
        // A 7x5 all-black PNG is written to the cache and registered as the gallery's file, so its
        // width identifies it once shown.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(7, 5, java.awt.image.BufferedImage.TYPE_INT_RGB);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            javax.imageio.ImageIO.write(image, "png", out);
        }
        TestSupport.galleryHolds(picture);
        // The result carries a media URI that the screen resolves through the gallery to that
        // file.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
    }

    /** Takes 相册 in the open popup; returns the album's intent. */
    private static Intent openAlbum(Activity screen) {
        LinearLayout items = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's first entry must read 相册 and start a pick on external images.
        assertEquals("相册", ((TextView) items.getChildAt(0)).getText());
        items.getChildAt(0).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        return pick;
    }

    private static Object bridge(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getJavascriptInterface("android");
    }

    /** Calls the bridge as the web page does, from a thread of its own, then runs what it left for the main thread. */
    private static void onBridgeThread(Runnable call) throws InterruptedException {
        // A one-slot array carries any throwable out of the thread so it fails the test here
        // instead of being lost.
        Throwable[] thrown = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        thread.start();
        // Waits at most ten seconds for the call to return.
        thread.join(10000);
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
        // UI work the bridge posted to the main thread, such as the popup or the dialog, runs now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A media store whose image rows have no file path (DATA is null), as on newer Android versions; or that gives no cursor. */
    public static class PathlessGallery extends TestSupport.GalleryProvider {
        /**
         * Read by query on every call; tests set it before each pick because it is shared by all
         * instances.
         */
        static boolean noCursor;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the query, the result is one row with a null _data column, or no cursor at
            // all when noCursor is set.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{null});
            return noCursor ? null : cursor;
        }
    }
}
