/*
 * Shows a static report screen: the fragment only inflates its layout into the container, with no
 * data loading or listeners.
 */
package fenlavo.stormcancer.fragment.report;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fenlavo.stormcancer.R;

public class HospitalizedReportFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hospitalized_report, container, false);
    }

}
