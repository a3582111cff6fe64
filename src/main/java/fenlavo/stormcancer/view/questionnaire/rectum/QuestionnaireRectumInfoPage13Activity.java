/*
 * Shows one single-choice question of the rectum screening questionnaire, stores the answer in the
 * questionnaire's RectumScreening row and moves on to page 14. onCreate finds the RadioGroup,
 * loads the row named by the "questionnaireId" extra, re-checks any saved answer and then attaches
 * the listeners. A tap on an option updates glycuresisTime through the checked-change listener,
 * and onClick then saves it and opens the next page. Each instance also joins the shared
 * QuestionnaireRectumReceiver for the page-16 submit broadcast while it is alive.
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

public class QuestionnaireRectumInfoPage13Activity extends BaseActivity implements
		View.OnClickListener {

	private RadioGroup mRgglycuresisTime;

	/**
	 * Holds the chosen answer as a code from "1" to "6". It starts from the stored value and is
	 * overwritten by the checked-change listener. While it is empty, onClick does nothing.
	 */
	private String glycuresisTime;

	private int questionnaireId;

	private RectumScreening rectumScreening;

	/**
	 * 接收提交信息定义的Receiver
	 */
	private QuestionnaireRectumReceiver questionnaireRectumReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionnaire_rectum_info_page13);
		// initView must run before initData, because initData calls check on the RadioGroup.
		// initLister runs last, so restoring the saved choice does not pass through the listener.
		initView();
		initData();
		initLister();

		/**
		 * 接收提交信息
		 */
		IntentFilter intentfilter = new IntentFilter(
				"RECTUMINFOPAGE16_SUBMIT_RECTUMINFOALLPAGE");
		// The receiver is a shared instance obtained through getInstance, and this activity is
		// added to it before it is subscribed to the submit action.
		questionnaireRectumReceiver = QuestionnaireRectumReceiver.getInstance();
		questionnaireRectumReceiver.addActivity(this);
		registerReceiver(questionnaireRectumReceiver, intentfilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This balances the registerReceiver call in onCreate, so a destroyed page no longer
		// receives the submit broadcast.
		unregisterReceiver(questionnaireRectumReceiver);
	}

	private void initView() {
		mRgglycuresisTime = (RadioGroup) findViewById(R.id.rg_glycuresisTime_QuestionnaireRectumInfoPage13Activity);
	}

	private void initData() {
		// When the extra is absent this is -1, and the query below then looks up questionnaireId
		// -1.
		questionnaireId = getIntent().getIntExtra("questionnaireId", -1);

		rectumScreening = new Select().from(RectumScreening.class)
				.where("questionnaireId=?", questionnaireId).executeSingle();

		glycuresisTime = rectumScreening.getGlycuresisTime();
		// The stored code selects the button to restore. For example, "4" checks option4. Any
		// other non-empty value leaves every button unchecked while the field keeps that value.
		if (!TextUtils.isEmpty(glycuresisTime)) {
			switch (glycuresisTime) {
			case "1":
				mRgglycuresisTime
						.check(R.id.rb_glycuresisTime_option1_QuestionnaireRectumInfoPage13Activity);
				break;
			case "2":
				mRgglycuresisTime
						.check(R.id.rb_glycuresisTime_option2_QuestionnaireRectumInfoPage13Activity);
				break;
			case "3":
				mRgglycuresisTime
						.check(R.id.rb_glycuresisTime_option3_QuestionnaireRectumInfoPage13Activity);
				break;
			case "4":
				mRgglycuresisTime
						.check(R.id.rb_glycuresisTime_option4_QuestionnaireRectumInfoPage13Activity);
				break;
			case "5":
				mRgglycuresisTime
						.check(R.id.rb_glycuresisTime_option5_QuestionnaireRectumInfoPage13Activity);
				break;
			case "6":
				mRgglycuresisTime
						.check(R.id.rb_glycuresisTime_option6_QuestionnaireRectumInfoPage13Activity);
				break;
			default:
				break;
			}
		}

	}

	private void initLister() {

		mRgglycuresisTime
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						// For a RadioButton tap, Android checks the button, which fires this
						// listener, before calling the click listener. The field therefore already
						// holds the new code when onClick runs.
						switch (checkId) {
						case R.id.rb_glycuresisTime_option1_QuestionnaireRectumInfoPage13Activity:
							glycuresisTime = "1";
							break;
						case R.id.rb_glycuresisTime_option2_QuestionnaireRectumInfoPage13Activity:
							glycuresisTime = "2";
							break;
						case R.id.rb_glycuresisTime_option3_QuestionnaireRectumInfoPage13Activity:
							glycuresisTime = "3";
							break;
						case R.id.rb_glycuresisTime_option4_QuestionnaireRectumInfoPage13Activity:
							glycuresisTime = "4";
							break;
						case R.id.rb_glycuresisTime_option5_QuestionnaireRectumInfoPage13Activity:
							glycuresisTime = "5";
							break;
						case R.id.rb_glycuresisTime_option6_QuestionnaireRectumInfoPage13Activity:
							glycuresisTime = "6";
							break;
						default:
							break;
						}

					}
				});

		// Each option also calls onClick, so a single tap both records the answer and advances.
		// Tapping the option that is already checked fires no change but still saves and advances.
		findViewById(
				R.id.rb_glycuresisTime_option1_QuestionnaireRectumInfoPage13Activity)
				.setOnClickListener(this);
		findViewById(
				R.id.rb_glycuresisTime_option2_QuestionnaireRectumInfoPage13Activity)
				.setOnClickListener(this);
		findViewById(
				R.id.rb_glycuresisTime_option3_QuestionnaireRectumInfoPage13Activity)
				.setOnClickListener(this);
		findViewById(
				R.id.rb_glycuresisTime_option4_QuestionnaireRectumInfoPage13Activity)
				.setOnClickListener(this);
		findViewById(
				R.id.rb_glycuresisTime_option5_QuestionnaireRectumInfoPage13Activity)
				.setOnClickListener(this);
		findViewById(
				R.id.rb_glycuresisTime_option6_QuestionnaireRectumInfoPage13Activity)
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (!TextUtils.isEmpty(glycuresisTime)) {
			Intent intent = new Intent(this,
					QuestionnaireRectumInfoPage14Activity.class);

			// The answer is written to the row and saved before page 14 starts, so it stays stored
			// even if later pages are left unfinished.
			rectumScreening.setGlycuresisTime(glycuresisTime);
			rectumScreening.save();

			intent.putExtra("questionnaireId",
					rectumScreening.getQuestionnaireId());
			startActivity(intent);
		}
	}

	/**
	 * Closes the page without saving. An answer is stored only after an option has been tapped.
	 */
	public void onBack(View v) {
		finish();
	}

}
