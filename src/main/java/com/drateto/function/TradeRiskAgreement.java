/*
 * Shows a trading-risk disclosure with agree and back buttons. onCreateView inflates the layout,
 * installs a custom title bar with both side buttons hidden, finds the three views, and then calls
 * setData. setData renders the HTML text and wires the buttons. Agree stores a read flag and
 * switches the content frame to the CHARGE event. Back asks whether to exit and, on confirmation,
 * saves behavior data, optionally starts a service, and ends the process.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.function.ads.AdsBehaviorUtility;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.OnFinishService;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.Properties;

public class TradeRiskAgreement extends BaseFragment {
	
	private int CONTEXT_TEXT_SIZE;

	private TextView content;
	
	private TextView title;
	
	protected Button agreeButton;
	private Button back;

	private View layout_2 = null;
	private View actionbar = null;
	
	private void setActionbar(LayoutInflater inflater, ViewGroup container) {
		this.actionbar = inflater.inflate(
				R.layout.actionbar_normal, container,
				false);
		
		this.actionbar.setBackgroundResource(R.drawable.bg_title_charge);
		// INVISIBLE, unlike GONE, keeps each hidden button's space in the bar layout.
		this.actionbar.findViewById(
				R.id.BtnLeft)
				.setVisibility(View.INVISIBLE);
		
		// The right button is looked up by tag, not by id; if no view carries the tag "BtnRight",
		// the lookup returns null and this call throws.
		this.actionbar.findViewWithTag(
				"BtnRight")
				.setVisibility(View.INVISIBLE);
		
		
		this.title = (TextView) this.actionbar.findViewById(
				R.id.headerName);
		this.title.setTextColor(Color.WHITE);
		this.title.setText(this.getString(R.string.fo_rule_msg_title));
		

		actionBar().setDisplayShowCustomEnabled(true);
		actionBar().setDisplayShowHomeEnabled(false);
		// Clearing the bar's own background leaves the custom view's drawable as the visible
		// background.
		actionBar().setBackgroundDrawable(null);
		actionBar().setCustomView(this.actionbar);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.CONTEXT_TEXT_SIZE = Utility.getResInteger(activity, R.integer.offline_push_description_context_text_size);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.layout_2 = inflater.inflate(R.layout.trade_risk_agreement, container, false);
		
		// setData must run after the three lookups below, because it dereferences content,
		// agreeButton and back.
		this.setActionbar(inflater, container);
		
		this.content = (TextView) this.layout_2.findViewById(R.id.textView01);
		this.agreeButton = (Button) this.layout_2.findViewById(R.id.button01);
		this.back = (Button) this.layout_2.findViewById(R.id.button02);
		
		this.setData();
		
		return this.layout_2;
	}
	
	protected void setData() {
		// The section name is substituted into the placeholder before the string is parsed as
		// HTML.
		String htmlStr = getString(R.string.fo_rule_msg_content)
				.replace("{fo_rule_secname}", getString(R.string.fo_rule_secname));
		this.content.setText(Html.fromHtml(htmlStr));
		
		this.agreeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores a single byte, the character '1', under the preference key
				// IsReadTradeRiskAgreement.
				byte[] readMessage = { '1' };
				TradeImpl.other.setPreference(activity, "IsReadTradeRiskAgreement", readMessage);
				Bundle bundle = new Bundle();
				// Back=false travels in the bundle to the CHARGE fragment that replaces this one
				// in content_frame.
				bundle.putBoolean("Back", false);
				EventCenter.changeFragment(getActivity(), getActivity().getSupportFragmentManager(), EnumSet.EventType.CHARGE, bundle, R.id.content_frame);
			}
		});
		
		this.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Properties app_properties = CommonUtility.getMessageProperties(activity);
				DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Behavior data is saved before the process ends; the end mark is saved
						// first, then both utilities write to the database.
						BehaviorUtility.getInstance().saveEnd();
						BehaviorUtility.getInstance().saveBehaviorToDB();
						AdsBehaviorUtility.getInstance().saveBehaviorToDB();
						// The optional service is started before finish and exit, because nothing
						// after System.exit runs.
						if (CommonInfo.enableAfterService == true)
			    			TradeRiskAgreement.this.activity.startService(new Intent(activity, OnFinishService.class));
				        TradeRiskAgreement.this.activity.finish();
				        // System.exit(0) ends the whole process, not just this activity.
				        System.exit(0);
					}
				};
				DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
				// Confirm exits the app, while cancel and a back-press on the dialog only dismiss
				// it.
				DialogUtility.showTwoButtonAlertDialog(activity, app_properties.getProperty("EXIT_APP_ASK"),
						app_properties.getProperty("CONFIRM"), confirmListener, app_properties.getProperty("CANCEL"),
						cancelListener, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						}).show();
				
				
			}
		});
		
	}
	
}
