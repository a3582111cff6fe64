/*
 * Shows six cancer types in a grid and opens the first questionnaire page for lung (position 0) or
 * rectum (position 2); the other four positions only show a not-yet-available toast. From onCreate
 * to onDestroy it registers the shared QuestionnaireLungReceiver for one broadcast action and adds
 * itself to that receiver. The adapter is attached in initView before initData fills
 * cancerTypeList; this works because the grid asks for its count when it is laid out, after
 * onCreate returns.
 */
package fenlavo.stormcancer.view.questionnaire;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.entity.CancerType;
import fenlavo.stormcancer.receiver.QuestionnaireLungReceiver;
import fenlavo.stormcancer.util.BaseActivity;
import fenlavo.stormcancer.view.questionnaire.lung.QuestionnaireLungInfoPage1Activity;
import fenlavo.stormcancer.view.questionnaire.rectum.QuestionnaireRectumInfoPage1Activity;

/**
 * 问卷调查-癌症类型选择列表
 */

public class QuestionnaireTypeSelectActivity extends BaseActivity {

    private GridView mGvCancerTypeList;
    private QuestionnaireLungReceiver questionnaireLungReceiver;
    /**
     * Built with the activity, so the inner adapter reads this instance's cancerTypeList.
     */
    private CancerTypeAdapter cancerTypeAdapter = new CancerTypeAdapter();
    private List<CancerType> cancerTypeList = new ArrayList<CancerType>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_type_select);

        initView();
        initData();
        initListener();

        // The receiver gets only broadcasts carrying exactly this action string.
        IntentFilter filter = new IntentFilter("LUNGINFOPAGE17_SUBMIT_LUNGINFOALLPAGE");
        // getInstance returns a shared receiver, so each instance of this screen registers the
        // same object.
        questionnaireLungReceiver = QuestionnaireLungReceiver.getInstance();
        //将接收器加入到接收队列中
        questionnaireLungReceiver.addActivity(this);
        //注册一个BroadcastReceiver
        registerReceiver(questionnaireLungReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销一个BroadcastReceiver
        unregisterReceiver(questionnaireLungReceiver);
    }

    private void initData() {
        // Six entries; indexes 0 to 5 must line up with the image and type setters below and with
        // the positions switched on in initListener, so reordering one means updating all three.
        for (int i = 0; i < 6; i++) {
            CancerType cancerType = new CancerType();
            cancerTypeList.add(cancerType);
        }

        cancerTypeList.get(0).setImage(R.mipmap.icon_cancer1);
        cancerTypeList.get(1).setImage(R.mipmap.icon_cancer2);
        cancerTypeList.get(2).setImage(R.mipmap.icon_cancer3);
        cancerTypeList.get(3).setImage(R.mipmap.icon_cancer4);
        cancerTypeList.get(4).setImage(R.mipmap.icon_cancer5);
        cancerTypeList.get(5).setImage(R.mipmap.icon_cancer6);

        cancerTypeList.get(0).setType("肺癌");
        cancerTypeList.get(1).setType("胃癌");
        cancerTypeList.get(2).setType("直肠癌");
        cancerTypeList.get(3).setType("食道癌");
        cancerTypeList.get(4).setType("宫颈癌");
        cancerTypeList.get(5).setType("鼻咽癌");
    }

    private void initView() {
        mGvCancerTypeList = (GridView) findViewById(R.id.gv_CancerTypeList_QuestionnaireTypeSelectActivity);
        mGvCancerTypeList.setAdapter(cancerTypeAdapter);
    }

    private void initListener() {
        mGvCancerTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Position is the grid index, which equals the list index set up in initData.
                switch (position) {
                    case 0:
                        intent.setClass(QuestionnaireTypeSelectActivity.this, QuestionnaireLungInfoPage1Activity.class);
                        // diseaseType is the 1-based position as a string: "1" for lung here and
                        // "3" for rectum below.
                        intent.putExtra("diseaseType", "" + (position + 1));
                        startActivity(intent);
                        break;
                    case 1:
                        Toast.makeText(QuestionnaireTypeSelectActivity.this, "该功能暂未开放", Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        intent.setClass(QuestionnaireTypeSelectActivity.this, QuestionnaireRectumInfoPage1Activity.class);
                        intent.putExtra("diseaseType", "" + (position + 1));
                        startActivity(intent);
                        break;
                    case 3:
                        Toast.makeText(QuestionnaireTypeSelectActivity.this, "该功能暂未开放", Toast.LENGTH_LONG).show();
                        break;
                    case 4:
                        Toast.makeText(QuestionnaireTypeSelectActivity.this, "该功能暂未开放", Toast.LENGTH_LONG).show();
                        break;
                    case 5:
                        Toast.makeText(QuestionnaireTypeSelectActivity.this, "该功能暂未开放", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }

    public void onBack(View v) {
        finish();
    }

    class CancerTypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count follows the list size, six after initData.
            return cancerTypeList.size();
        }

        @Override
        public Object getItem(int position) {
            // Clicks switch on position and getView reads the list directly, so item lookup
            // through the adapter is not used.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A fresh row is inflated only when no recycled view is offered; its two child views
            // are cached in a ViewHolder tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(QuestionnaireTypeSelectActivity.this, R.layout.item_cancertypes_questionnairetypeselectactivity, null);

                viewHolder = new ViewHolder();

                viewHolder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_cancerTypeItem_QuestionnaireTypeSelectActivity);
                viewHolder.tvType = (TextView) convertView.findViewById(R.id.tv_cancerTypeItem_QuestionnaireTypeSelectActivity);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Each row's image and label are rebound on every call because a recycled view still
            // shows its previous position's data.
            CancerType cancerType = cancerTypeList.get(position);
            viewHolder.ivPhoto.setImageResource(cancerType.getImage());
            viewHolder.tvType.setText(cancerType.getType());

            return convertView;
        }

        class ViewHolder {
            ImageView ivPhoto;
            TextView tvType;
        }
    }


}
