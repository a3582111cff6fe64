/*
 * Runs one page of the lung screening questionnaire with three single-choice radio groups. It
 * reads the LungScreening record for the questionnaireId passed in the intent and pre-checks any
 * answers already stored. Checked-change listeners turn each selection into a string code from "1"
 * upward, kept in the three answer fields. Any tap on one of the radio buttons saves the record
 * and opens page 7 once all three codes are set. While the page exists, the shared
 * QuestionnaireLungReceiver is registered for the submit broadcast action.
 */
package fenlavo.stormcancer.view.questionnaire.lung;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.activeandroid.query.Select;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.entity.questionnaire.LungScreening;
import fenlavo.stormcancer.receiver.QuestionnaireLungReceiver;
import fenlavo.stormcancer.util.BaseActivity;

public class QuestionnaireLungInfoPage6Activity extends BaseActivity implements View.OnClickListener {

	/**
	 * Comes from the intent extra, or -1 when the extra is missing; it is used only to look up the
	 * record.
	 */
	private int questionnaireId;
	/**
	 * The one record this page reads its initial answers from and writes its answers back to.
	 */
	private LungScreening lungScreening;
	/**
	 * The three answer codes start as "" and are then replaced by the stored values, which may be
	 * null. TextUtils.isEmpty treats null and "" alike as "not answered".
	 */
	private String category = "";
	private String otherCategory = "";
	private String familyRelation = ""; // 与亲属血缘关系
	private String patientNumber = ""; // 亲属发病人数

	private RadioGroup mRgcategory;
	private RadioGroup mRgfamilyRelation;
	private RadioGroup mRgpatientNumber;

	/**
	 * Obtained through getInstance, so this page works with the same receiver object as the other
	 * questionnaire pages.
	 */
	private QuestionnaireLungReceiver questionnaireLungReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionnaire_lung_info_page6);

		// The order matters. initData checks buttons in the groups, so the views must be found
		// first. Listeners are attached afterwards, so the programmatic checks neither fire them
		// nor count as clicks that would advance the page.
		initView();
		initData();
		initLister();

		/** 注册一个广播接收器 */
		IntentFilter filter = new IntentFilter("LUNGINFOPAGE17_SUBMIT_LUNGINFOALLPAGE");
		// This activity is handed to the shared receiver before the receiver is registered for the
		// action above.
		questionnaireLungReceiver = QuestionnaireLungReceiver.getInstance();
		questionnaireLungReceiver.addActivity(this);
		registerReceiver(questionnaireLungReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, so the receiver stays registered only
		// while this page exists.
		unregisterReceiver(questionnaireLungReceiver);
	}

	private void initView() {
		mRgcategory = (RadioGroup) findViewById(R.id.rg_category_QuestionnaireLungInfoPage6Activity);
		mRgfamilyRelation = (RadioGroup) findViewById(R.id.rg_familyRelation_QuestionnaireLungInfoPage6Activity);
		mRgpatientNumber = (RadioGroup) findViewById(R.id.rg_patientNumber_QuestionnaireLungInfoPage6Activity);
	}

	private void initData() {
		questionnaireId = getIntent().getIntExtra("questionnaireId", -1);
		// executeSingle returns the first row whose questionnaireId column matches.
		lungScreening = new Select().from(LungScreening.class).where("questionnaireId=?", questionnaireId)
				.executeSingle();

		category = lungScreening.getCategory();
		familyRelation = lungScreening.getFamilyRelation();
		patientNumber = lungScreening.getPatientNumber();

		// Each stored code selects the matching option. For example, category "3" checks option 3.
		// A null or empty code, or a code outside the listed cases, leaves the group unchecked,
		// but the field keeps that value.
		if (!TextUtils.isEmpty(category)) {
			switch (category) {
			case "1":
				mRgcategory.check(R.id.rb_category_option1_QuestionnaireLungInfoPage6Activity);
				break;
			case "2":
				mRgcategory.check(R.id.rb_category_option2_QuestionnaireLungInfoPage6Activity);
				break;
			case "3":
				mRgcategory.check(R.id.rb_category_option3_QuestionnaireLungInfoPage6Activity);
				break;
			case "4":
				mRgcategory.check(R.id.rb_category_option4_QuestionnaireLungInfoPage6Activity);
				break;
			case "5":
				mRgcategory.check(R.id.rb_category_option5_QuestionnaireLungInfoPage6Activity);
				break;
			case "6":
				mRgcategory.check(R.id.rb_category_option6_QuestionnaireLungInfoPage6Activity);
				break;
			case "7":
				mRgcategory.check(R.id.rb_category_option7_QuestionnaireLungInfoPage6Activity);
				break;
			case "8":
				mRgcategory.check(R.id.rb_category_option8_QuestionnaireLungInfoPage6Activity);
				break;
			}
		}
		// Same mapping for the six relationship options.
		if (!TextUtils.isEmpty(familyRelation)) {
			switch (familyRelation) {
			case "1":
				mRgfamilyRelation.check(R.id.rb_familyRelation_option1_QuestionnaireLungInfoPage6Activity);
				break;
			case "2":
				mRgfamilyRelation.check(R.id.rb_familyRelation_option2_QuestionnaireLungInfoPage6Activity);
				break;
			case "3":
				mRgfamilyRelation.check(R.id.rb_familyRelation_option3_QuestionnaireLungInfoPage6Activity);
				break;
			case "4":
				mRgfamilyRelation.check(R.id.rb_familyRelation_option4_QuestionnaireLungInfoPage6Activity);
				break;
			case "5":
				mRgfamilyRelation.check(R.id.rb_familyRelation_option5_QuestionnaireLungInfoPage6Activity);
				break;
			case "6":
				mRgfamilyRelation.check(R.id.rb_familyRelation_option6_QuestionnaireLungInfoPage6Activity);
				break;
			}
		}
		// Same mapping for the three options for the number of affected relatives.
		if (!TextUtils.isEmpty(patientNumber)) {
			switch (patientNumber) {
			case "1":
				mRgpatientNumber.check(R.id.rb_patientNumber_option1_QuestionnaireLungInfoPage6Activity);
				break;
			case "2":
				mRgpatientNumber.check(R.id.rb_patientNumber_option2_QuestionnaireLungInfoPage6Activity);
				break;
			case "3":
				mRgpatientNumber.check(R.id.rb_patientNumber_option3_QuestionnaireLungInfoPage6Activity);
				break;
			}
		}
	}

	private void initLister() {
		// Maps the newly checked button id to its code. An id not listed leaves the current code
		// unchanged.
		mRgcategory.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_category_option1_QuestionnaireLungInfoPage6Activity:
					category = "1";
					break;
				case R.id.rb_category_option2_QuestionnaireLungInfoPage6Activity:
					category = "2";
					break;
				case R.id.rb_category_option3_QuestionnaireLungInfoPage6Activity:
					category = "3";
					break;
				case R.id.rb_category_option4_QuestionnaireLungInfoPage6Activity:
					category = "4";
					break;
				case R.id.rb_category_option5_QuestionnaireLungInfoPage6Activity:
					category = "5";
					break;
				case R.id.rb_category_option6_QuestionnaireLungInfoPage6Activity:
					category = "6";
					break;
				case R.id.rb_category_option7_QuestionnaireLungInfoPage6Activity:
					category = "7";
					break;
				case R.id.rb_category_option8_QuestionnaireLungInfoPage6Activity:
					category = "8";
					break;
				}
			}
		});
		// Each radio button also gets this activity as a click listener. A CompoundButton toggles
		// before it calls its click listener, so the code above is already updated when onClick
		// runs.
		findViewById(R.id.rb_category_option1_QuestionnaireLungInfoPage6Activity).setOnClickListener(this);
		findViewById(R.id.rb_category_option2_QuestionnaireLungInfoPage6Activity).setOnClickListener(this);
		findViewById(R.id.rb_category_option3_QuestionnaireLungInfoPage6Activity).setOnClickListener(this);
		findViewById(R.id.rb_category_option4_QuestionnaireLungInfoPage6Activity).setOnClickListener(this);
		findViewById(R.id.rb_category_option5_QuestionnaireLungInfoPage6Activity).setOnClickListener(this);
		findViewById(R.id.rb_category_option6_QuestionnaireLungInfoPage6Activity).setOnClickListener(this);
		findViewById(R.id.rb_category_option7_QuestionnaireLungInfoPage6Activity).setOnClickListener(this);
		findViewById(R.id.rb_category_option8_QuestionnaireLungInfoPage6Activity).setOnClickListener(this);

		// Same scheme for the relationship group, codes "1" to "6".
		mRgfamilyRelation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_familyRelation_option1_QuestionnaireLungInfoPage6Activity:
					familyRelation = "1";
					break;
				case R.id.rb_familyRelation_option2_QuestionnaireLungInfoPage6Activity:
					familyRelation = "2";
					break;
				case R.id.rb_familyRelation_option3_QuestionnaireLungInfoPage6Activity:
					familyRelation = "3";
					break;
				case R.id.rb_familyRelation_option4_QuestionnaireLungInfoPage6Activity:
					familyRelation = "4";
					break;
				case R.id.rb_familyRelation_option5_QuestionnaireLungInfoPage6Activity:
					familyRelation = "5";
					break;
				case R.id.rb_familyRelation_option6_QuestionnaireLungInfoPage6Activity:
					familyRelation = "6";
					break;
				}
			}
		});
		findViewById(R.id.rb_familyRelation_option1_QuestionnaireLungInfoPage6Activity).setOnClickListener(this);
		findViewById(R.id.rb_familyRelation_option2_QuestionnaireLungInfoPage6Activity).setOnClickListener(this);
		findViewById(R.id.rb_familyRelation_option3_QuestionnaireLungInfoPage6Activity).setOnClickListener(this);
		findViewById(R.id.rb_familyRelation_option4_QuestionnaireLungInfoPage6Activity).setOnClickListener(this);
		findViewById(R.id.rb_familyRelation_option5_QuestionnaireLungInfoPage6Activity).setOnClickListener(this);
		findViewById(R.id.rb_familyRelation_option6_QuestionnaireLungInfoPage6Activity).setOnClickListener(this);

		// Same scheme for the relative-count group, codes "1" to "3".
		mRgpatientNumber.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_patientNumber_option1_QuestionnaireLungInfoPage6Activity:
					patientNumber = "1";
					break;
				case R.id.rb_patientNumber_option2_QuestionnaireLungInfoPage6Activity:
					patientNumber = "2";
					break;
				case R.id.rb_patientNumber_option3_QuestionnaireLungInfoPage6Activity:
					patientNumber = "3";
					break;
				}
			}
		});
		findViewById(R.id.rb_patientNumber_option1_QuestionnaireLungInfoPage6Activity).setOnClickListener(this);
		findViewById(R.id.rb_patientNumber_option2_QuestionnaireLungInfoPage6Activity).setOnClickListener(this);
		findViewById(R.id.rb_patientNumber_option3_QuestionnaireLungInfoPage6Activity).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// The page advances only when all three groups have a code. Otherwise a tap just records
		// the selection and the user stays here. For example, with category "2" and familyRelation
		// "5" set but patientNumber still empty, nothing is saved.
		if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(familyRelation) && !TextUtils.isEmpty(patientNumber)) {
			lungScreening.setCategory(category);
			lungScreening.setFamilyRelation(familyRelation);
			lungScreening.setPatientNumber(patientNumber);
			// The values are written to the database before page 7 starts, so the next page can
			// load the same record by its questionnaireId.
			lungScreening.save();

			Intent intent = new Intent(QuestionnaireLungInfoPage6Activity.this,
					QuestionnaireLungInfoPage7Activity.class);
			// The id is taken from the saved record rather than the intent extra.
			intent.putExtra("questionnaireId", lungScreening.getQuestionnaireId());
			// Each later qualifying tap saves again and starts another instance of page 7.
			startActivity(intent);
		}
	}

	/**
	 * Closes the page without saving. Selections are stored only through the save in onClick.
	 */
	public void onBack(View view) {

		finish();
	}
}
