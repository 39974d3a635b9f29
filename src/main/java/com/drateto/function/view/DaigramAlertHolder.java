package com.drateto.function.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.drateto.function.R;

/**
 * An alert row under a stock of the diagram list: the alert's message, a tap on it to act on the
 * alert and a delete button. The bundle holds the stock code (ITEM_CODE), the message (MESSAGE) and
 * the row's place among the stock's alerts (childPosition).
 */
public class DaigramAlertHolder extends ChildViewHolder {

    /** Alert row events of the diagram list. */
    public interface ChilditemClick {
        void delteAlert(int pos, String delayStock_code);

        void actionAlert(int pos, String delayStock_code);
    }

    private final ChilditemClick listener;
    private final TextView messageView;
    private final Button deleteButton;
    private int position;
    private String code;

    public DaigramAlertHolder(View itemView, Activity activity, ChilditemClick listener) {
        super(itemView);
        this.listener = listener;
        messageView = (TextView) itemView.findViewById(R.id.diagram_alert_message);
        deleteButton = (Button) itemView.findViewById(R.id.diagram_alert_delete);
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DaigramAlertHolder.this.listener.actionAlert(position, code);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DaigramAlertHolder.this.listener.delteAlert(position, code);
            }
        });
    }

    public void bind(Bundle alert) {
        position = alert.getInt("childPosition", -1);
        code = alert.getString("ITEM_CODE");
        messageView.setText(alert.getString("MESSAGE", ""));
    }
}
