/*
 * Inflates one fixed background layout and returns it as the fragment's view; it loads no data and
 * handles no events.
 */
package com.drateto.function.mtkeasy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;

public class TopADFragment extends BaseFragment {
    private static String TAG = TopADFragment.class.getSimpleName();
    private final boolean DEBUG = false;

    private View layout_2 ;
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is not attached here, because the fragment manager adds the returned view to
        // the container.
        layout_2 = inflater.inflate(R.layout.topad_background_layout, container, false);


        return layout_2;
    }
}
