/*
 * Inflates the patient follow-up plan layout as this fragment's view, with no data loading or
 * interaction of its own.
 */
package fenlavo.stormcancer.fragment.followup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fenlavo.stormcancer.R;

/**
 * 患者的随诊计划
 */
public class PatientFollowUpPlanFragment extends Fragment {
    private View inflate;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing a null root means the layout's own root layout parameters are not resolved
        // against the container.
        inflate = inflater.inflate(R.layout.fragment_patient_follow_up_plan, null);
        return inflate;
    }
}
