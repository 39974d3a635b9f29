package com.drateto.securities.vote.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.drateto.securities.vote.connection.ConnectionRSListener;
import com.drateto.securities.vote.tel.BaseRSTel;

/**
 * Activity of the e-vote pages: an action bar with a back button and the title, and the answers
 * of the e-vote service. isBackFromBG is set when the app went to the background; the page then
 * closes on return.
 */
public class CustomActionBarActivity extends AppCompatActivity implements ConnectionRSListener {

    /** the e-vote page in front (dialogs of static helpers show on it) */
    public static Context newContext;
    public static boolean isBackFromBG = false;

    /** action bar: the back icon (left) and the title */
    public void setCustomBar(String title, int backIcon, int rightIcon, int rightText, View.OnClickListener listener,
                             Context context, Class<?> owner) {
        ActionBar bar = getSupportActionBar();
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        if (backIcon != 0) {
            ImageButton back = new ImageButton(this);
            back.setImageResource(backIcon);
            back.setBackgroundColor(Color.TRANSPARENT);
            back.setOnClickListener(listener);
            layout.addView(back);
        }
        TextView text = new TextView(this);
        text.setText(title);
        text.setTextSize(18);
        layout.addView(text);
        if (bar != null) {
            bar.setDisplayShowCustomEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
            bar.setCustomView(layout);
        } else {
            setTitle(title);
        }
    }

    @Override
    public void onRSFinish(BaseRSTel tel) {
    }

    @Override
    public void onRSFail(String message) {
        if (message != null && !message.isEmpty()) {
            android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRSLogout(String message) {
        onRSFail(message);
        finish();
    }
}
