/*
 * Handles the cholecystitisTime question of the rectum screening flow. It reads the
 * RectumScreening row for the passed "questionnaireId", shows the saved choice, writes a tapped
 * choice back to the row and opens page 15 with the same id. Answer codes "1"–"6" pair one-to-one
 * with six radio buttons, both when loading and when listening. Like the neighbouring pages, it
 * registers with the shared QuestionnaireRectumReceiver for the page-16 submit action between
 * onCreate and onDestroy.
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

public class QuestionnaireRectumInfoPage14Activity extends BaseActivity
		implements View.OnClickListener {

	private RadioGroup mRgcholecystitisTime;

	/**
	 * This is the pending answer code. It is seeded from the database and replaced on each check
	 * change, and it must be non-empty before onClick saves anything.
	 */
	private String cholecystitisTime;

	private int questionnaireId;

	private RectumScreening rectumScreening;

	/**
	 * 接收提交信息定义的Receiver
	 */
	private QuestionnaireRectumReceiver questionnaireRectumReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionnaire_rectum_info_page14);
		// The order matters: the group must exist before initData checks a button. Listeners are
		// added afterwards, so restoring a saved answer does not go through the listener.
		initView();
		initData();
		initLister();

		/**
		 * 接收提交信息
		 */
		IntentFilter intentfilter = new IntentFilter(
				"RECTUMINFOPAGE16_SUBMIT_RECTUMINFOALLPAGE");
		// This adds the page to the shared receiver instance and registers it for the submit
		// action, which is matched by its exact string.
		questionnaireRectumReceiver = QuestionnaireRectumReceiver.getInstance();
		questionnaireRectumReceiver.addActivity(this);
		registerReceiver(questionnaireRectumReceiver, intentfilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate. Each instance registers and unregisters
		// the same receiver object.
		unregisterReceiver(questionnaireRectumReceiver);
	}

	private void initView() {
		mRgcholecystitisTime = (RadioGroup) findViewById(R.id.rg_cholecystitisTime_QuestionnaireRectumInfoPage14Activity);
	}

	private void initData() {
		// Defaults to -1 if the previous page passed no id.
		questionnaireId = getIntent().getIntExtra("questionnaireId", -1);

		rectumScreening = new Select().from(RectumScreening.class)
				.where("questionnaireId=?", questionnaireId).executeSingle();

		cholecystitisTime = rectumScreening.getCholecystitisTime();
		// This restores the saved choice by code, so "2" checks option2. An empty or null value,
		// or a code outside "1"–"6", leaves the group unchecked.
		if (!TextUtils.isEmpty(cholecystitisTime)) {
			switch (cholecystitisTime) {
			case "1":
				mRgcholecystitisTime
						.check(R.id.rb_cholecystitisTime_option1_QuestionnaireRectumInfoPage14Activity);
				break;
			case "2":
				mRgcholecystitisTime
						.check(R.id.rb_cholecystitisTime_option2_QuestionnaireRectumInfoPage14Activity);
				break;
			case "3":
				mRgcholecystitisTime
						.check(R.id.rb_cholecystitisTime_option3_QuestionnaireRectumInfoPage14Activity);
				break;
			case "4":
				mRgcholecystitisTime
						.check(R.id.rb_cholecystitisTime_option4_QuestionnaireRectumInfoPage14Activity);
				break;
			case "5":
				mRgcholecystitisTime
						.check(R.id.rb_cholecystitisTime_option5_QuestionnaireRectumInfoPage14Activity);
				break;
			case "6":
				mRgcholecystitisTime
						.check(R.id.rb_cholecystitisTime_option6_QuestionnaireRectumInfoPage14Activity);
				break;
			default:
				break;
			}
		}

	}

	private void initLister() {

		mRgcholecystitisTime
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						// This translates the checked button id back into the stored code. An id
						// outside the six options leaves the previous code unchanged.
						switch (checkId) {
						case R.id.rb_cholecystitisTime_option1_QuestionnaireRectumInfoPage14Activity:
							cholecystitisTime = "1";
							break;
						case R.id.rb_cholecystitisTime_option2_QuestionnaireRectumInfoPage14Activity:
							cholecystitisTime = "2";
							break;
						case R.id.rb_cholecystitisTime_option3_QuestionnaireRectumInfoPage14Activity:
							cholecystitisTime = "3";
							break;
						case R.id.rb_cholecystitisTime_option4_QuestionnaireRectumInfoPage14Activity:
							cholecystitisTime = "4";
							break;
						case R.id.rb_cholecystitisTime_option5_QuestionnaireRectumInfoPage14Activity:
							cholecystitisTime = "5";
							break;
						case R.id.rb_cholecystitisTime_option6_QuestionnaireRectumInfoPage14Activity:
							cholecystitisTime = "6";
							break;
						default:
							break;
						}
					}
				});

		// Every option routes its click to onClick. Because a radio tap checks the button before
		// the click callback runs, onClick sees the freshly chosen code.
		findViewById(
				R.id.rb_cholecystitisTime_option1_QuestionnaireRectumInfoPage14Activity)
				.setOnClickListener(this);
		findViewById(
				R.id.rb_cholecystitisTime_option2_QuestionnaireRectumInfoPage14Activity)
				.setOnClickListener(this);
		findViewById(
				R.id.rb_cholecystitisTime_option3_QuestionnaireRectumInfoPage14Activity)
				.setOnClickListener(this);
		findViewById(
				R.id.rb_cholecystitisTime_option4_QuestionnaireRectumInfoPage14Activity)
				.setOnClickListener(this);
		findViewById(
				R.id.rb_cholecystitisTime_option5_QuestionnaireRectumInfoPage14Activity)
				.setOnClickListener(this);
		findViewById(
				R.id.rb_cholecystitisTime_option6_QuestionnaireRectumInfoPage14Activity)
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// This does nothing until some code is known, either loaded from the row or set by the
		// listener.
		if (!TextUtils.isEmpty(cholecystitisTime)) {

			rectumScreening.setCholecystitisTime(cholecystitisTime);
			rectumScreening.save();
			Intent intent = new Intent(this,
					QuestionnaireRectumInfoPage15Activity.class);
			// The id is taken from the entity rather than from the intent, so page 15 loads the
			// same row that was just saved.
			intent.putExtra("questionnaireId",
					rectumScreening.getQuestionnaireId());
			startActivity(intent);
		}
	}

	/**
	 * Leaves the page without writing anything. The previous page's activity is shown again.
	 */
	public void onBack(View v) {
		finish();
	}
}
