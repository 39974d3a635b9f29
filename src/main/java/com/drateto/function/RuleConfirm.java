package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;

/**
 * Rule confirmation page: a title bar (actionBar), the rule text in a web view (R.id.content) and
 * the buttons back and agree (layout fragment_rule_confirm). initViews fills them; by default the
 * page shows the text of config RULE_CONFIRM_URL, back leaves and agree stores RULE_CONFIRM and
 * leaves.
 */
public class RuleConfirm extends BaseFragment {
    /** The title bar (actionbar_style_simple) above the page. */
    protected View actionBar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        actionBar = inflater.inflate(R.layout.actionbar_style_simple, root, false);
        root.addView(actionBar);
        // the page has its own back button (R.id.back)
        actionBar.findViewById(R.id.actionbar_left).setVisibility(View.GONE);
        View view = inflater.inflate(R.layout.fragment_rule_confirm, root, false);
        root.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        initViews(view);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // the title bar stands in the page: the activity's bar is hidden (shown again in onDestroyView)
        getActionBar().hide();
    }

    @Override
    public void onDestroyView() {
        getActionBar().show();
        super.onDestroyView();
    }

    protected void initViews(View view) {
        ((DratetoTextView) actionBar.findViewById(R.id.actionbar_title)).setText(properties.getProperty("RULE_CONFIRM_TITLE", "注意事項"));
        String url = configProperties.getProperty("RULE_CONFIRM_URL");
        if (url != null) {
            ((DratetoWebView) view.findViewById(R.id.content)).loadUrl(url);
        }
        Button back = (Button) view.findViewById(R.id.back);
        back.setText(properties.getProperty("BACK", ""));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        Button agree = (Button) view.findViewById(R.id.agree);
        agree.setText(properties.getProperty("READANDAGREE", ""));
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePreferenceManager preference = new SharePreferenceManager(getContext());
                preference.loadPreference();
                preference.putBoolean("RULE_CONFIRM", true);
                getFragmentManager().popBackStack();
            }
        });
    }
}
