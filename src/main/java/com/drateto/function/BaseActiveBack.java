package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

/**
 * Active-report setting: whether order and deal reports pop up. rootView holds the title bar
 * (actionbar_style_simple) over one switch, saved under the preference "ActiveReportSwitch".
 * Subclasses set up backButton; tapping it goes back.
 */
public abstract class BaseActiveBack extends BaseFragment {
    protected static final String ACTIVE_REPORT_SWITCH = "ActiveReportSwitch";
    protected View rootView;
    protected DratetoActionBarButton backButton;

    /** Finds backButton in rootView and styles it. */
    protected abstract void setupBackButton();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        rootView = root;
        root.addView(inflater.inflate(R.layout.actionbar_style_simple, root, false));
        setupBackButton();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        ((DratetoTextView) rootView.findViewById(R.id.actionbar_title)).setText(messageProperties.getProperty("ACTIVE_BACK_TITLE", "主動回報"));

        final SharePreferenceManager preference = new SharePreferenceManager(activity);
        preference.loadPreference();
        CheckBox reportSwitch = new CheckBox(inflater.getContext());
        reportSwitch.setText(messageProperties.getProperty("ACTIVE_BACK_SWITCH", "委託/成交主動回報"));
        reportSwitch.setChecked(preference.getBoolean(ACTIVE_REPORT_SWITCH, true));
        reportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preference.putBoolean(ACTIVE_REPORT_SWITCH, isChecked);
            }
        });
        root.addView(reportSwitch);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // the title bar stands in rootView: the activity's bar is hidden (shown again in onDestroyView)
        getActionBar().hide();
    }
}
