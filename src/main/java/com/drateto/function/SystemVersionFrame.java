/*
 * Builds a read-only screen with app and version details plus a block of phone, network and
 * runtime status. onCreate loads the message properties and a text-size resource. onCreateView
 * then inflates the layout and installs a custom action bar whose layout depends on
 * CommonInfo.showMode. It fills rows item1 to item9, hides rows 10 to 18, and puts the multi-line
 * text from getContent into item19. All shown values are read from static fields of PhoneInfo,
 * CommonInfo and AppInfo, and from NetworkManager's sockets, at the moment the view is built, so
 * the screen does not refresh while it is open.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.util.Utility;
import com.drateto.network.DratetoSocket;
import com.drateto.network.NetworkManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class SystemVersionFrame extends BaseFragment {

	private final String TAG = "SystemVersionFrame";
	private final boolean DEBUG = false;

	private View layout_2 = null;
	private View down = null;
	private View actionbar = null;
	private TextView subtitle, subtitle2;
	private TextView item1, item2, item3, item4, item5, item6, item7, item8, item9, item19;
	private View back;
	/**
	 * Filled by loadRes during onCreate; onCreateView scales it by screen width, so it must be
	 * loaded before the view is built.
	 */
	private int CONTEXT_TEXT_SIZE;

	/**
	 * Builds one line per entry as "label value\n". Labels come from messageProperties with an
	 * empty default, so a missing key leaves just the bare value on that line. The fixed append
	 * order is the display order, and the buffer is handed straight to item19.
	 */
	private StringBuffer getContent() {
		StringBuffer content = new StringBuffer();
		// 手機狀態內容
		content.append(this.messageProperties.getProperty("PHONE_STATUS_ITEM1", ""))
				.append(PhoneInfo.countryIso).append("\n");

		content.append(this.messageProperties.getProperty("PHONE_STATUS_ITEM2", ""))
				.append(PhoneInfo.operator).append("\n");

		content.append(this.messageProperties.getProperty("PHONE_STATUS_ITEM3", ""))
				.append(PhoneInfo.operatorName).append("\n");

		content.append(this.messageProperties.getProperty("PHONE_STATUS_ITEM4", ""))
				.append(PhoneInfo.phoneType).append("\n");

		content.append(
				this.messageProperties.getProperty("PHONE_STATUS_ITEM5", ""))
				.append(PhoneInfo.networkType)
				.append("\n");

		content.append(
				this.messageProperties.getProperty("PHONE_STATUS_ITEM6", ""))
				.append(PhoneInfo.networkRoaming)
				.append("\n");

		content.append(this.messageProperties.getProperty("PHONE_STATUS_ITEM7", ""))
				.append(PhoneInfo.imei).append("\n");

		// A zero SDK code is shown as an empty value rather than the digit 0.
		content.append(this.messageProperties.getProperty("PHONE_STATUS_ITEM8", ""))
				.append((PhoneInfo.sdkVersionCode == 0) ? "" : PhoneInfo.sdkVersionCode)
				.append("\n");

		content.append(this.messageProperties.getProperty("PHONE_STATUS_ITEM9", ""))
				.append(PhoneInfo.imsi).append("\n");

		content.append(
				this.messageProperties.getProperty("PHONE_STATUS_ITEM10", ""))
				.append(PhoneInfo.bluetooth).append("\n");

		content.append(
				this.messageProperties.getProperty("PHONE_STATUS_ITEM11", ""))
				.append(PhoneInfo.wifiStatusText)
				.append("\n");

		content.append(
				this.messageProperties.getProperty("PHONE_STATUS_ITEM12", ""))
				.append(PhoneInfo.airMode).append("\n");

		content.append(
				this.messageProperties.getProperty("PHONE_STATUS_ITEM13", ""))
				.append(PhoneInfo.dataRoaming)
				.append("\n");

		// 網段內容
		NetworkManager networkManager = NetworkManager.getInstance();
		// A null socket array skips the whole network section; otherwise each socket adds one
		// "serverName=..." line.
		DratetoSocket[] socketArray = networkManager.getAllDratetoSocket();
		if (socketArray != null) {
			for (DratetoSocket socket : socketArray) {
				content.append(socket.serverName).append("=");
				// The private IP wins when it is non-null. Only the result of getURLLastTwoNumber
				// is shown, not the full address.
				String currentIP = (socket.currentPrivateIP == null) ? socket.currentIP
						: socket.currentPrivateIP;
				content.append(networkManager.getURLLastTwoNumber(currentIP))
						.append("\n");
			}
		}

		// 其他內容
		content.append(this.messageProperties.getProperty("PHONE_STATUS_ITEM15", ""))
				.append(CommonInfo.prodID).append("\n");

		// The pattern yields a 14-digit stamp ordered from year down to seconds.
		content.append(
				this.messageProperties.getProperty("PHONE_STATUS_ITEM16", ""))
				.append(PhoneUtility.getSystemDate("yyyyMMddHHmmss"))
				.append("\n");

		// The null check matters because StringBuffer.append of a null String writes the four
		// letters "null"; here a missing ID shows as an empty value instead.
		String registrationID = AppInfo.fcmRegistrationID;
		content.append(
				this.messageProperties.getProperty("PHONE_STATUS_ITEM17", ""))
				.append(
						registrationID == null ? "" : registrationID)
				.append("\n");

		content.append(
				this.messageProperties.getProperty("PHONE_STATUS_ITEM19", ""))
				.append(PhoneInfo.clientIp).append("\n");

		return content;
	}

	/**
	 * Reads the integer resource used later as the base size for the row text.
	 */
	private void loadRes() {
		this.CONTEXT_TEXT_SIZE = Utility.getResInteger(activity,
				R.integer.system_version_frame_context_text_size);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getContent and onCreateView both read messageProperties, so it must be set here before
		// any view work.
		this.messageProperties = CommonUtility.getMessageProperties(activity);
		loadRes();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework attaches the returned view itself.
		this.layout_2 = inflater.inflate(R.layout.fragment_system_info_common,
				container, false);
		this.down = this.layout_2.findViewById(R.id.down);

		// Row text size is the configured size scaled to screen width; it is shared by item1 to
		// item9 and item19.
		float context_ratio_width = UICalculator.getRatioWidth(activity,
				this.CONTEXT_TEXT_SIZE);

		// Base size for the title in the simple bar, scaled to screen width below.
		int text_size = 20;

		// Screen width truncated to int; it is passed to every setAutoText call as the available
		// width.
		int width = (int) UICalculator.getWidth(activity);
		// Show mode 3 uses the v2 bar: back is the plain view R.id.left and the title key is
		// SYSTEM_VERSION_TITLE. Other modes use a DratetoActionBarButton, the title key
		// SYSTEM_INFO_TITLE, and gravity 17 (Gravity.CENTER).
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			// 現代風
			this.actionbar = inflater.inflate(
					R.layout.actionbar_normal_v2, container, false);
			// In this bar, back is a plain View that gets only a drawable, with no label.
			this.back = this.actionbar.findViewById(R.id.left);
			this.back
					.setBackgroundResource(R.drawable.btn_back_2);
			((TextView) this.actionbar.findViewById(R.id.text)).setTextColor(Color.WHITE);
			((TextView) this.actionbar.findViewById(R.id.text))
					.setText(this.messageProperties
							.getProperty("SYSTEM_VERSION_TITLE", ""));
		} else {
			this.actionbar = inflater.inflate(
					R.layout.actionbar_style_simple, container, false);
			// The cast below requires this layout's actionbar_left to be a DratetoActionBarButton;
			// a different widget would throw ClassCastException.
			this.back = this.actionbar
					.findViewById(R.id.actionbar_left);
			((DratetoActionBarButton) this.back)
					.setText(this.messageProperties.getProperty("BACK", ""));
			((DratetoTextView) this.actionbar
					.findViewById(R.id.actionbar_title))
					.setTextSize(UICalculator.getRatioWidth(activity,
							text_size));
			((DratetoTextView) this.actionbar
					.findViewById(R.id.actionbar_title)).setGravity(Gravity.CENTER);
			((DratetoTextView) this.actionbar
					.findViewById(R.id.actionbar_title))
					.setText(
							this.messageProperties.getProperty(
									"SYSTEM_INFO_TITLE", ""));
		}

		// Either bar's back control pops this fragment off the back stack.
		this.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemVersionFrame.this.getFragmentManager().popBackStack();
			}
		});

		// setDisplayOptions with a single flag replaces all display options, so only the custom
		// view stays enabled.
		actionBar().setDisplayOptions (ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar().setCustomView (this.actionbar);

		LinearLayout content = (LinearLayout) this.layout_2
				.findViewById(R.id.contentView);


		this.subtitle = ((TextView) content.findViewById(R.id.subTitle));
		// The subtitle containers are forced visible because this shared layout can hold them
		// hidden.
		content.findViewById(R.id.subTitle_layout).setVisibility(View.VISIBLE);
		// Left indent for both subtitles: 10 scaled to screen width.
		int margin = (int) UICalculator.getRatioWidth(activity, 10);
		UICalculator.setAutoText(subtitle, this.messageProperties.getProperty("SYSTEM_VERSION_TITLE"), width, UICalculator.getRatioWidth(activity,
				14));
		((LinearLayout.LayoutParams) this.subtitle.getLayoutParams()).leftMargin = margin;

		content.findViewById(R.id.subTitle2_layout).setVisibility(View.VISIBLE);
		this.subtitle2 = ((TextView) content.findViewById(R.id.subTitle2));
		UICalculator.setAutoText(subtitle2, this.messageProperties.getProperty("PHONE_STATUS_SETTING_TITLE"), width, UICalculator.getRatioWidth(activity,
				14));
		((LinearLayout.LayoutParams) this.subtitle2.getLayoutParams()).leftMargin = margin;

		// The empty text passed to setAutoText is replaced by setText on the next line; the same
		// pattern is used for each row.
		this.item1 = ((TextView) content.findViewById(R.id.system_info_item1));
		UICalculator.setAutoText(this.item1, "", width, context_ratio_width);
		this.item1.setText(this.messageProperties.getProperty("SYSTEM_VERSION_ITEM1", "")
				+ activity.getString(R.string.app_name));

		this.item2 = ((TextView) content.findViewById(R.id.system_info_item2));
		UICalculator.setAutoText(this.item2, "", width, context_ratio_width);
		// If the content key is missing, the fixed fallback text shown here is used as the value.
		this.item2.setText(this.messageProperties.getProperty("SYSTEM_VERSION_ITEM2", "") +
										   this.messageProperties.getProperty("SYSTEM_VERSION_ITEM2_CONTENT", "範例企業"));

		this.item3 = ((TextView) content.findViewById(R.id.system_info_item3));
		UICalculator.setAutoText(this.item3, "", width, context_ratio_width);
		this.item3
				.setText((this.messageProperties.getProperty("SYSTEM_VERSION_ITEM3", "") + CommonInfo
								.getVersionCode()));

		this.item4 = ((TextView) content.findViewById(R.id.system_info_item4));
		UICalculator.setAutoText(this.item4, "", width, context_ratio_width);
		this.item4.setText(this.messageProperties.getProperty("SYSTEM_VERSION_ITEM4", "") +
										   CommonInfo.getVersionName());

		this.item5 = ((TextView) content.findViewById(R.id.system_info_item5));
		UICalculator.setAutoText(this.item5, "", width, context_ratio_width);
		this.item5.setText(this.messageProperties.getProperty("SYSTEM_VERSION_ITEM5", "") +
				CommonInfo.getSN());

		this.item6 = ((TextView) content.findViewById(R.id.system_info_item6));
		UICalculator.setAutoText(this.item6, "", width, context_ratio_width);
		this.item6.setText(this.messageProperties.getProperty("SYSTEM_VERSION_ITEM6", "") +
										   Build.VERSION.RELEASE);

		this.item7 = ((TextView) content.findViewById(R.id.system_info_item7));
		UICalculator.setAutoText(this.item7, "", width, context_ratio_width);
		// Rows 7 to 9 are prefixed with two full-width spaces and carry a label only, with no
		// appended value.
		this.item7.setText("　　" + this.messageProperties.getProperty("SYSTEM_VERSION_ITEM7", ""));

		this.item8 = ((TextView) content.findViewById(R.id.system_info_item8));
		UICalculator.setAutoText(this.item8, "", width, context_ratio_width);
		this.item8.setText("　　" + this.messageProperties.getProperty("SYSTEM_VERSION_ITEM8", ""));

		this.item9 = ((TextView) content.findViewById(R.id.system_info_item9));
		UICalculator.setAutoText(this.item9, "", width, context_ratio_width);
		this.item9.setText("　　" + this.messageProperties.getProperty("SYSTEM_VERSION_ITEM9", ""));

		 //將 item10 ~ item18 這幾個資訊of對應到的textview隱藏起來
		content.findViewById(R.id.system_info_item10).setVisibility(View.GONE);
		content.findViewById(R.id.system_info_item11).setVisibility(View.GONE);
		content.findViewById(R.id.system_info_item12).setVisibility(View.GONE);
		content.findViewById(R.id.system_info_item13).setVisibility(View.GONE);
		content.findViewById(R.id.system_info_item14).setVisibility(View.GONE);
		content.findViewById(R.id.system_info_item15).setVisibility(View.GONE);
		content.findViewById(R.id.system_info_item16).setVisibility(View.GONE);
		content.findViewById(R.id.system_info_item17).setVisibility(View.GONE);
		content.findViewById(R.id.system_info_item18).setVisibility(View.GONE);

		// Item19 is made visible explicitly and receives the whole status block from getContent as
		// one multi-line text.
		this.item19 = ((TextView) content
				.findViewById(R.id.system_info_item19));
		this.item19.setVisibility(View.VISIBLE);
		UICalculator.setAutoText(this.item19, "", width, context_ratio_width);
		this.item19.setText(getContent());

		return this.layout_2;

	}
}
