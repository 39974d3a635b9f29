/*
 * Reuses the parent stock-picking screen and, after the parent builds its view, replaces the
 * action bar title and gives the left button a "BACK" label (empty if missing). Tapping that
 * button pops the parent fragment's back stack, so this fragment must be hosted as a child
 * fragment.
 */
package com.drateto.mls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.function.SmartChooseStockV3;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class MLSSmartChooseStockV3 extends SmartChooseStockV3 {

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        View titleView = getActionBarHelper().getCustomView();
        DratetoTextView title = (DratetoTextView) titleView.findViewById(R.id.actionbar_title);
        title.setText("新股神贏家");

        DratetoActionBarButton backBtn = (DratetoActionBarButton) titleView.findViewById(R.id.actionbar_left);
        backBtn.setText(messageProperties.getProperty("BACK", ""));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getParentFragment() returns null when this is not a child fragment, and that
                // would throw here.
                getParentFragment().getFragmentManager().popBackStack();
            }
        });

        return view;
    }
}
