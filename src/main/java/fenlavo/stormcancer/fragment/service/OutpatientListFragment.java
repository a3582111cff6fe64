/*
 * Inflates fragment_outpatient_list as this fragment's view, passing the container only for layout
 * parameters and leaving attachment to the fragment manager; it loads no data and sets no
 * listeners.
 */
package fenlavo.stormcancer.fragment.service;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fenlavo.stormcancer.R;

/**
 * @describe 门诊列表fragment,fragment_outpatient_list.xml
 */
public class OutpatientListFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_outpatient_list, container, false);
    }
}
