/*
 * Records the appendicitisTime answer for the rectum screening questionnaire and forwards to page
 * 16. The page loads the RectumScreening row whose questionnaireId came in the intent, marks the
 * matching radio button and waits for a tap. A tap sets appendicitisTime through the
 * checked-change listener, and the click handler then persists it and starts page 16 with the same
 * id. It also takes part in the page-16 submit broadcast through the shared
 * QuestionnaireRectumReceiver.
 */
package fenlavo.stormcancer.view.questionnaire.rectum;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.activeandroid.query.Select;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.entity.questionnaire.RectumScreening;
import fenlavo.stormcancer.receiver.QuestionnaireRectumReceiver;
import fenlavo.stormcancer.util.BaseActivity;

public class QuestionnaireRectumInfoPage15Activity extends BaseActivity implements
		View.OnClickListener {

	private RadioGroup mRgappendicitisTime;

	/**
	 * This is the answer code shared by initData, the listener and onClick. Only "1" to "6" are
	 * written by the listener.
	 */
	private String appendicitisTime;

	private int questionnaireId;

	private RectumScreening rectumScreening;

	/**
	 * 接收提交信息定义的Receiver
	 */
	private QuestionnaireRectumReceiver questionnaireRectumReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionnaire_rectum_info_page15);
		initView();
		// initView comes first because initData calls check on the group. initLister comes last,
		// so the restored check is not routed through the listener.
		initData();
		initLister();
		/**
		 * 接收提交信息
		 */
		IntentFilter intentfilter = new IntentFilter(
				"RECTUMINFOPAGE16_SUBMIT_RECTUMINFOALLPAGE");
		// The same receiver instance is shared with the other pages, and this activity adds itself
		// to it before the action is registered.
		questionnaireRectumReceiver = QuestionnaireRectumReceiver.getInstance();
		questionnaireRectumReceiver.addActivity(this);
		registerReceiver(questionnaireRectumReceiver, intentfilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This unregisters on destroy, mirroring onCreate, so the receiver stops delivering the
		// submit action to this instance.
		unregisterReceiver(questionnaireRectumReceiver);
	}

	private void initView() {
		mRgappendicitisTime = (RadioGroup) findViewById(R.id.rg_appendicitisTime_QuestionnaireRectumInfoPage15Activity);
	}

	private void initData() {
		// Falls back to -1 when no "questionnaireId" extra was supplied.
		questionnaireId = getIntent().getIntExtra("questionnaireId", -1);

		rectumScreening = new Select().from(RectumScreening.class)
				.where("questionnaireId=?", questionnaireId).executeSingle();

		appendicitisTime = rectumScreening.getAppendicitisTime();
		// This maps the saved code to its button, so "6" checks option6. A null or empty code
		// skips the switch, and unknown codes fall to default with nothing checked.
		if (!TextUtils.isEmpty(appendicitisTime)) {
			switch (appendicitisTime) {
			case "1":
				mRgappendicitisTime
						.check(R.id.rb_appendicitisTime_option1_QuestionnaireRectumInfoPage15Activity);
				break;
			case "2":
				mRgappendicitisTime
						.check(R.id.rb_appendicitisTime_option2_QuestionnaireRectumInfoPage15Activity);
				break;
			case "3":
				mRgappendicitisTime
						.check(R.id.rb_appendicitisTime_option3_QuestionnaireRectumInfoPage15Activity);
				break;
			case "4":
				mRgappendicitisTime
						.check(R.id.rb_appendicitisTime_option4_QuestionnaireRectumInfoPage15Activity);
				break;
			case "5":
				mRgappendicitisTime
						.check(R.id.rb_appendicitisTime_option5_QuestionnaireRectumInfoPage15Activity);
				break;
			case "6":
				mRgappendicitisTime
						.check(R.id.rb_appendicitisTime_option6_QuestionnaireRectumInfoPage15Activity);
				break;
			default:
				break;
			}
		}

	}

	private void initLister() {

		mRgappendicitisTime
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						// This converts the newly checked button back to its code, which is the
						// value onClick will save.
						switch (checkId) {
						case R.id.rb_appendicitisTime_option1_QuestionnaireRectumInfoPage15Activity:
							appendicitisTime = "1";
							break;
						case R.id.rb_appendicitisTime_option2_QuestionnaireRectumInfoPage15Activity:
							appendicitisTime = "2";
							break;
						case R.id.rb_appendicitisTime_option3_QuestionnaireRectumInfoPage15Activity:
							appendicitisTime = "3";
							break;
						case R.id.rb_appendicitisTime_option4_QuestionnaireRectumInfoPage15Activity:
							appendicitisTime = "4";
							break;
						case R.id.rb_appendicitisTime_option5_QuestionnaireRectumInfoPage15Activity:
							appendicitisTime = "5";
							break;
						case R.id.rb_appendicitisTime_option6_QuestionnaireRectumInfoPage15Activity:
							appendicitisTime = "6";
							break;
						default:
							break;
						}
					}
				});

		// Clicks on all six options go to onClick. Android checks a RadioButton before dispatching
		// its click, so the listener above has already updated the code.
		findViewById(
				R.id.rb_appendicitisTime_option1_QuestionnaireRectumInfoPage15Activity)
				.setOnClickListener(this);
		findViewById(
				R.id.rb_appendicitisTime_option2_QuestionnaireRectumInfoPage15Activity)
				.setOnClickListener(this);
		findViewById(
				R.id.rb_appendicitisTime_option3_QuestionnaireRectumInfoPage15Activity)
				.setOnClickListener(this);
		findViewById(
				R.id.rb_appendicitisTime_option4_QuestionnaireRectumInfoPage15Activity)
				.setOnClickListener(this);
		findViewById(
				R.id.rb_appendicitisTime_option5_QuestionnaireRectumInfoPage15Activity)
				.setOnClickListener(this);
		findViewById(
				R.id.rb_appendicitisTime_option6_QuestionnaireRectumInfoPage15Activity)
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// This guard stops the page from advancing when no answer has been loaded or chosen.
		if (!TextUtils.isEmpty(appendicitisTime)) {

			rectumScreening.setAppendicitisTime(appendicitisTime);
			// The row is saved before page 16 opens, so the stored answer does not depend on the
			// later pages.
			rectumScreening.save();
			Intent intent = new Intent(this,
					QuestionnaireRectumInfoPage16Activity.class);
			intent.putExtra("questionnaireId",
					rectumScreening.getQuestionnaireId());
			startActivity(intent);
		}
	}

	/**
	 * Returns to the previous page without saving any change made here.
	 */
	public void onBack(View v) {
		finish();
	}
}
