/*
 * A questionnaire page that loads the RectumScreening row named by the incoming questionnaireId
 * and pre-checks three radio groups from its stored codes. Selections are held in string fields
 * and written back to the row on each radio button click. A CT picture can be taken from the album
 * or the camera; it is copied into a stormcancer folder on external storage and its path is saved
 * in the row. The Next button opens page 3 with the same id. While the page lives, it is also
 * registered with a shared receiver for one broadcast action.
 */
package fenlavo.stormcancer.view.questionnaire.rectum;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.activeandroid.query.Select;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.entity.questionnaire.RectumScreening;
import fenlavo.stormcancer.receiver.QuestionnaireRectumReceiver;
import fenlavo.stormcancer.util.BaseActivity;
import fenlavo.stormcancer.util.UILUtils;
import fenlavo.stormcancer.widget.CommonPopupWindow;

/**
 * Implements View.OnClickListener so the activity itself can be the click handler of every radio
 * button; that handler is the one place where the three answers are written back to the record.
 */
public class QuestionnaireRectumInfoPage2Activity extends BaseActivity implements View.OnClickListener {
    private Button mBtnNext;
    private ImageView mIvCtPicture;
    private RadioGroup mRgintestinalPolyp;
    private RadioGroup mRgintestinalPolypNumber;
    private RadioGroup mRgpathologyResults;

    /**
     * Read from the launching intent; it is -1 when the extra is absent.
     */
    private int questionnaireId;
    /**
     * Loaded once in initData and kept for the activity's life; every save, whether answers or
     * picture, goes to this same row.
     */
    private RectumScreening rectumScreening;
    /**
     * Answer codes are held as strings: "1" to "4" here, "1" to "3" for the polyp count and "1" to
     * "5" for pathology; null or empty means nothing is chosen yet.
     */
    private String intestinalPolyp;
    private String intestinalPolypNumber;
    private String pathologyResults;
    /**
     * 从相册获取图片
     */
    private static final int RESULTCODE_ALBUM = 101;
    /**
     * 从相机获取图片
     */
    private static final int RESULTCODE_CAMERA = 102;

    /**
     * Kept between launching the camera and onActivityResult, because the camera writes to this
     * file and the result path is rebuilt from it; it stays null in an instance where the camera
     * option was never chosen.
     */
    private File camaraImageFile;//相机拍摄的图片
    /**
     * Absolute path of the latest copy made by showPic, set before the copy is attempted.
     */
    private String ct;
    /**
     * Shared instance from getInstance, which is also handed this activity; the registration made
     * in onCreate is undone in onDestroy.
     */
    private QuestionnaireRectumReceiver questionnaireRectumReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_rectum_info_page2);
        // Order matters: initView must run before initData, which calls check() on the groups, and
        // initLister runs after it, so the prefill does not fire the change listeners; the fields
        // already hold the stored codes anyway.
        initView();
        initData();
        initLister();
        //注册广播接收器
        IntentFilter intentFilter = new IntentFilter("RECTUMINFOPAGE16_SUBMIT_RECTUMINFOALLPAGE");
        questionnaireRectumReceiver = QuestionnaireRectumReceiver.getInstance();
        questionnaireRectumReceiver.addActivity(this);
        registerReceiver(questionnaireRectumReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销广播
        unregisterReceiver(questionnaireRectumReceiver);
    }

    private void initView() {
        mIvCtPicture = (ImageView) findViewById(R.id.iv_ctPicture_QuestionnaireRectumInfoPage2Activity);
        mBtnNext = (Button) findViewById(R.id.btn_next_QuestionnaireRectumInfoPage2Activity);
        mRgintestinalPolyp = (RadioGroup) findViewById(R.id.rg_intestinalPolyp_QuestionnaireRectumInfoPage2Activity);
        mRgintestinalPolypNumber = (RadioGroup) findViewById(R.id.rg_intestinalPolypNumber_QuestionnaireRectumInfoPage2Activity);
        mRgpathologyResults = (RadioGroup) findViewById(R.id.rg_pathologyResults_QuestionnaireRectumInfoPage2Activity);
    }

    private void initData() {
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);
        // A row for this id must already exist: the result is used without a null check, so
        // executeSingle returning null would make the getter calls below fail.
        rectumScreening = new Select()
                .from(RectumScreening.class)
                .where("questionnaireId=?", questionnaireId)
                .executeSingle();
        intestinalPolyp = rectumScreening.getIntestinalPolyp();
        intestinalPolypNumber = rectumScreening.getIntestinalPolypNumber();
        pathologyResults = rectumScreening.getPathologyResults();
        //回显已保存的选项
        if (!TextUtils.isEmpty(intestinalPolyp)) {
            switch (intestinalPolyp) {
                case "1":
                    mRgintestinalPolyp.check(R.id.rb_intestinalPolyp_option1_QuestionnaireRectumInfoPage2Activity);
                    break;
                case "2":
                    mRgintestinalPolyp.check(R.id.rb_intestinalPolyp_option2_QuestionnaireRectumInfoPage2Activity);
                    break;
                case "3":
                    mRgintestinalPolyp.check(R.id.rb_intestinalPolyp_option3_QuestionnaireRectumInfoPage2Activity);
                    break;
                case "4":
                    mRgintestinalPolyp.check(R.id.rb_intestinalPolyp_option4_QuestionnaireRectumInfoPage2Activity);
                    break;
            }

        }
        if (!TextUtils.isEmpty(intestinalPolypNumber)) {
            switch (intestinalPolypNumber) {
                case "1":
                    mRgintestinalPolypNumber.check(R.id.rb_intestinalPolypNumber_option1_QuestionnaireRectumInfoPage2Activity);
                    break;
                case "2":
                    mRgintestinalPolypNumber.check(R.id.rb_intestinalPolypNumber_option2_QuestionnaireRectumInfoPage2Activity);
                    break;
                case "3":
                    mRgintestinalPolypNumber.check(R.id.rb_intestinalPolypNumber_option3_QuestionnaireRectumInfoPage2Activity);
                    break;
            }

        }
        if (!TextUtils.isEmpty(pathologyResults)) {
            switch (pathologyResults) {
                case "1":
                    mRgpathologyResults.check(R.id.rb_pathologyResults_option1_QuestionnaireRectumInfoPage2Activity);
                    break;
                case "2":
                    mRgpathologyResults.check(R.id.rb_pathologyResults_option2_QuestionnaireRectumInfoPage2Activity);
                    break;
                case "3":
                    mRgpathologyResults.check(R.id.rb_pathologyResults_option3_QuestionnaireRectumInfoPage2Activity);
                    break;
                case "4":
                    mRgpathologyResults.check(R.id.rb_pathologyResults_option4_QuestionnaireRectumInfoPage2Activity);
                    break;
                case "5":
                    mRgpathologyResults.check(R.id.rb_pathologyResults_option5_QuestionnaireRectumInfoPage2Activity);
                    break;
            }
        }
    }


    private void initLister() {
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        mIvCtPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPic();
            }
        });
        // Maps the checked button id back to its code, mirroring the switch in initData; both must
        // change together if options are added or renumbered.
        mRgintestinalPolyp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_intestinalPolyp_option1_QuestionnaireRectumInfoPage2Activity:
                        intestinalPolyp = "1";
                        break;
                    case R.id.rb_intestinalPolyp_option2_QuestionnaireRectumInfoPage2Activity:
                        intestinalPolyp = "2";
                        break;
                    case R.id.rb_intestinalPolyp_option3_QuestionnaireRectumInfoPage2Activity:
                        intestinalPolyp = "3";
                        break;
                    case R.id.rb_intestinalPolyp_option4_QuestionnaireRectumInfoPage2Activity:
                        intestinalPolyp = "4";
                        break;
                }
            }
        });
        // Routes clicks to onClick, which saves. A RadioButton toggles its checked state before
        // its click listener runs, so the change listener above has already updated the field by
        // the time the save happens.
        findViewById(R.id.rb_intestinalPolyp_option1_QuestionnaireRectumInfoPage2Activity).setOnClickListener(this);
        findViewById(R.id.rb_intestinalPolyp_option2_QuestionnaireRectumInfoPage2Activity).setOnClickListener(this);
        findViewById(R.id.rb_intestinalPolyp_option3_QuestionnaireRectumInfoPage2Activity).setOnClickListener(this);
        findViewById(R.id.rb_intestinalPolyp_option4_QuestionnaireRectumInfoPage2Activity).setOnClickListener(this);
        mRgintestinalPolypNumber.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_intestinalPolypNumber_option1_QuestionnaireRectumInfoPage2Activity:
                        intestinalPolypNumber = "1";
                        break;
                    case R.id.rb_intestinalPolypNumber_option2_QuestionnaireRectumInfoPage2Activity:
                        intestinalPolypNumber = "2";
                        break;
                    case R.id.rb_intestinalPolypNumber_option3_QuestionnaireRectumInfoPage2Activity:
                        intestinalPolypNumber = "3";
                        break;
                }
            }
        });
        findViewById(R.id.rb_intestinalPolypNumber_option1_QuestionnaireRectumInfoPage2Activity).setOnClickListener(this);
        findViewById(R.id.rb_intestinalPolypNumber_option2_QuestionnaireRectumInfoPage2Activity).setOnClickListener(this);
        findViewById(R.id.rb_intestinalPolypNumber_option3_QuestionnaireRectumInfoPage2Activity).setOnClickListener(this);
        mRgpathologyResults.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_pathologyResults_option1_QuestionnaireRectumInfoPage2Activity:
                        pathologyResults = "1";
                        break;
                    case R.id.rb_pathologyResults_option2_QuestionnaireRectumInfoPage2Activity:
                        pathologyResults = "2";
                        break;
                    case R.id.rb_pathologyResults_option3_QuestionnaireRectumInfoPage2Activity:
                        pathologyResults = "3";
                        break;
                    case R.id.rb_pathologyResults_option4_QuestionnaireRectumInfoPage2Activity:
                        pathologyResults = "4";
                        break;
                    case R.id.rb_pathologyResults_option5_QuestionnaireRectumInfoPage2Activity:
                        pathologyResults = "5";
                        break;

                }
            }
        });
        findViewById(R.id.rb_pathologyResults_option1_QuestionnaireRectumInfoPage2Activity).setOnClickListener(this);
        findViewById(R.id.rb_pathologyResults_option2_QuestionnaireRectumInfoPage2Activity).setOnClickListener(this);
        findViewById(R.id.rb_pathologyResults_option3_QuestionnaireRectumInfoPage2Activity).setOnClickListener(this);
        findViewById(R.id.rb_pathologyResults_option4_QuestionnaireRectumInfoPage2Activity).setOnClickListener(this);
        findViewById(R.id.rb_pathologyResults_option5_QuestionnaireRectumInfoPage2Activity).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Writes all three fields, not only the one clicked, so questions still unanswered are
        // saved as their current value, possibly null; the save runs on every click, including a
        // click on a button that was already checked.
        rectumScreening.setIntestinalPolyp(intestinalPolyp);
        rectumScreening.setIntestinalPolypNumber(intestinalPolypNumber);
        rectumScreening.setPathologyResults(pathologyResults);
        rectumScreening.save();
    }


    private void selectPic() {
        // The switch below treats action 1 as album and 2 as camera; any other value, such as the
        // cancel entry, falls through with no effect.
        final CommonPopupWindow commonPopupWindow = new CommonPopupWindow(QuestionnaireRectumInfoPage2Activity.this, new String[]{"相册", "拍照", "取消"});
        commonPopupWindow.show();
        commonPopupWindow.setClicklistener(new CommonPopupWindow.ClickListenerInterface() {

            @Override
            public void doAction(int action) {
                switch (action) {
                    case 1:
                        //从相册选择图片
                        Intent albumIntent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // The result returns to onActivityResult under this request code, with the
                        // picked image's content URI in the result data.
                        startActivityForResult(albumIntent, RESULTCODE_ALBUM);
                        break;
                    case 2:
                        //调用系统相机拍照，照片保存到指定文件
                        File file = new File(Environment.getExternalStorageDirectory().toString() + "/stormcancer");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // The millisecond timestamp gives each photo a fresh name of the form
                        // <millis>stormcancer.jpg, so an earlier shot is not overwritten.
                        camaraImageFile = new File(file, System.currentTimeMillis() + "stormcancer.jpg");
                        Uri mOutPutFileUri = Uri.fromFile(camaraImageFile);
                        Intent cameraIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // EXTRA_OUTPUT makes the camera write the image to this file, which is why
                        // the camera branch of onActivityResult reads camaraImageFile rather than
                        // the result intent.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
                        startActivityForResult(cameraIntent, RESULTCODE_CAMERA);
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only RESULT_CANCELED stops here; any other result code continues, and a request code
        // matching neither case falls out of the switch doing nothing.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        Uri uri;
        switch (requestCode) {
            case RESULTCODE_ALBUM:
                uri = resultData.getData();
                // The tag strings must match getRealPathFromURI exactly: only "fromgallery" takes
                // the media query, while "fromCamara" or any other value takes the file URI route.
                showPic(uri, "fromgallery");
                break;
            case RESULTCODE_CAMERA:

                // Covers a camera result arriving when no output file was set in this instance.
                if (camaraImageFile == null) {
                    Toast.makeText(this, "文件路径不存在，请重试", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                uri = Uri.fromFile(camaraImageFile);
                showPic(uri, "fromCamara");

                break;
        }

    }

    /**
     * Copies the chosen picture into the stormcancer folder as rectumImg_<millis>.jpg, saves its
     * path in the record's ct, and shows the copy. Each call makes a new file, so the album or
     * camera source is left unchanged.
     */
    private void showPic(Uri uri, String from) {
        String realPath = getRealPathFromURI(uri, from);
        if (realPath == null) {
            Toast.makeText(this, "文件路径不存在，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        File sourceFile = new File(realPath);
        //得到目标文件
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/stormcancer");
        if (!file.exists()) {
            file.mkdirs();
        }
        File sDestFile = new File(file, "rectumImg_" + System.currentTimeMillis() + ".jpg");
        // The record only receives this path after the copy succeeds, because the catch block
        // returns before setCt.
        ct = sDestFile.getAbsolutePath();
        //复制图片到目标文件
        try {
            FileInputStream input = new FileInputStream(sourceFile);
            FileOutputStream output = new FileOutputStream(sDestFile);
            // Copies in 8 KB chunks; read returns the byte count or -1 at the end, and only ch
            // bytes are written so the last short chunk is not padded, e.g. a 20000-byte picture
            // copies as 8192, 8192 and 3616 bytes.
            byte[] buf = new byte[1024 * 8];
            int ch = -1;
            while ((ch = input.read(buf)) != -1) {
                output.write(buf, 0, ch);
            }
            input.close();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "文件路径不存在，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        rectumScreening.setCt(ct);
        rectumScreening.save();
        UILUtils.loadImg("file://" + sDestFile, mIvCtPicture, R.mipmap.ic_launcher);
    }

    private void next() {
        Intent intent = new Intent(this, QuestionnaireRectumInfoPage3Activity.class);
        // Passes the id read back from the record, which equals questionnaireId because the row
        // was selected by it; page 3 receives it under the same extra name.
        intent.putExtra("questionnaireId", rectumScreening.getQuestionnaireId());
        startActivity(intent);
    }


    /**
     * According to the url to accquire the real path.
     */
    public String getRealPathFromURI(Uri contentUri, String from) {
        String res = null;
        // Gallery results are content URIs, so the file path is looked up in the DATA column; res
        // stays null when the query returns no cursor or no rows, and showPic reports that with a
        // toast.
        if (from.equals("fromgallery")) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(contentUri, proj, null,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the provider's cursor lacks the DATA column,
                // instead of returning -1.
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                res = cursor.getString(column_index);
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            try {
                // In the camera case the Uri was built by Uri.fromFile, so converting it to
                // java.net.URI and then to File recovers the path; only URISyntaxException is
                // caught, and it leaves res null.
                File ff = new File(new URI(contentUri.toString()));
                res = ff.getAbsolutePath();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Has the single View parameter that a layout onClick attribute needs; it only finishes the
     * screen, since answers and picture were already saved as they changed.
     */
    public void onBack(View view) {
        finish();
    }

}
