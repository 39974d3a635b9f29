package com.drateto.function;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

/**
 * Share subscriptions of the V2 skin: a back button, the title and the alert button in the action
 * bar (actionbar_subscription_prefecture).
 */
public class SubscriptionPrefectureV2 extends BaseSubscriptionPrefecture {

	@Override
	protected void inflateContent(LayoutInflater inflater, ViewGroup container) {
		actionBarView = inflater.inflate(R.layout.actionbar_subscription_prefecture, container, false);
		backButton = actionBarView.findViewById(R.id.actionbar_left);
		((DratetoActionBarButton) backButton).setText(messageProperties.getProperty("BACK", ""));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		titleView = actionBarView.findViewById(R.id.actionbar_title);
		((DratetoTextView) titleView).setTextSize(UICalculator.getRatioWidth(activity, 20));
		((DratetoTextView) titleView).setGravity(Gravity.CENTER);
		alertSettingButton = actionBarView.findViewById(R.id.actionbar_right);
	}
}
