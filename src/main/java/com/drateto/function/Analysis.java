package com.drateto.function;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Analysis page that hands over to a partner analysis app: sidecCode is the app's package,
 * sidecFile where to get it (a web address, else the store page of the package), sidecName its
 * name. The page shows title and one button that starts the app, or opens its download when it is
 * not installed.
 */
public class Analysis extends BaseFragment {
    protected String title = "";
    protected String sidecCode;
    protected String sidecFile;
    protected String sidecName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(inflater.getContext());
        titleView.setText(title);
        root.addView(titleView);
        if (sidecCode != null && sidecCode.length() > 0) {
            Button open = new Button(inflater.getContext());
            open.setText(sidecName);
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openApp();
                }
            });
            root.addView(open);
        }
        return root;
    }

    private void openApp() {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(sidecCode);
        if (intent == null) {
            String address = sidecFile != null && sidecFile.startsWith("http") ? sidecFile : "market://details?id=" + sidecCode;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app can open it
        }
    }
}
