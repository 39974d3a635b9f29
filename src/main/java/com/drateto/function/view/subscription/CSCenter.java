/*
 * Builds a customer-service contact screen from two comma-separated config values. onCreate splits
 * them into parallel lists of names and codes, matched by index, and onCreateView later reads
 * those lists, so onCreate has to run first. onCreateView installs a custom action bar with a back
 * button and title, then inflates one row per name showing the name, the code beneath it and a
 * right arrow. Each row keeps its code as its tag, and one shared listener dials that code when
 * the row is tapped.
 */
package com.drateto.function.view.subscription;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.util.Utility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

public class CSCenter extends BaseFragment {
	private LinearLayout layout_2 = null;
	private View actionbar = null;
	private DratetoActionBarButton back;
	private DratetoTextView title;
	/**
	 * Filled by onCreate; index i here belongs with index i of CSCenterCode.
	 */
	private ArrayList<String> CSCenterName = new ArrayList<String>();
	private ArrayList<String> CSCenterCode = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 建立Actionbar layout
		actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
		back = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_left);
		back.setText(getStrings(activity).getProperty("BACK", ""));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to whichever fragment was shown before this one.
				getFragmentManager().popBackStack();
			}
		});

		title = (DratetoTextView) actionbar.findViewById(R.id.actionbar_title);
		title.setTextSize(UICalculator.getRatioWidth(activity, 20));
		title.setGravity(Gravity.CENTER);
		title.setText(strings.getProperty("CS_CENTER_TITLE", ""));

		// SupportActionBar
		getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(actionbar);

		// 建立custom
		layout_2 = new LinearLayout(activity);
		layout_2.setOrientation(LinearLayout.VERTICAL);
		layout_2.setBackgroundColor(Color.BLACK);
		LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout_2.setLayoutParams(params2);

		// One row is built per configured name.
		int number = CSCenterName.size();
		for (int i = 0; i < number; i++) {
			View itemView = inflater.inflate(R.layout.system_setting_custom_item, container, false);

			// 中間說明文字
			TextView item = (TextView) itemView.findViewById(R.id.item);
			String text = CSCenterName.get(i);
			// Text may span three quarters of the screen width less a scaled 10-unit margin; on a
			// 1080-pixel-wide screen that is 810 pixels minus the margin.
			int textwidth = (int) (UICalculator.getWidth(activity) * 3 / 4F - UICalculator.getRatioWidth(activity, 10));
			float textsize = UICalculator.getRatioWidth(activity, Utility.getResInteger(activity, R.integer.system_setting_custom_main_text_size), true);
			UICalculator.setAutoText(item, text, textwidth, textsize, Color.WHITE);

			// 說明文字下字小字
			TextView hint = (TextView) itemView.findViewById(R.id.hint);
			text = CSCenterCode.get(i);
			textwidth = (int) (UICalculator.getWidth(activity) * 3 / 4F - UICalculator.getRatioWidth(activity, 10));
			textsize = UICalculator.getRatioWidth(activity, Utility.getResInteger(activity, R.integer.system_setting_custom_hint_text_size), true);
			UICalculator.setAutoText(hint, text, textwidth, textsize);

			// Writes the code to the hint view again as plain text, after the auto-sizing call.
			hint.setText(CSCenterCode.get(i));

			LinearLayout right = (LinearLayout) itemView.findViewById(R.id.right);
			// The arrow is a square 15 scaled units wide, centered in the row's right-hand
			// container.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 15));
			p.gravity = Gravity.CENTER;

			// 右邊向右三角形
			ImageView more = new ImageView(activity);
			more.setScaleType(ImageView.ScaleType.FIT_XY);
			more.setImageResource(R.drawable.btn_more_right);
			right.addView(more, p);
			itemView.setOnClickListener(onClickListener);
			// The shared listener reads this tag to find the number to dial.
			itemView.setTag(CSCenterCode.get(i));
			layout_2.addView(itemView);
		}
		return layout_2;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String clickCode = v.getTag().toString();
			// Each '#' is stripped before dialing, so a code of "*123#" dials "*123".
			PhoneUtility.dialPhone(activity, clickCode.replace("#", ""));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Codes and names are split on commas and paired by position; the loop below counts names,
		// not codes.
		String[] CScode = configProperties.getProperty("CS_CENTER_SET_CODE", "").split(",");
		String[] CSname = configProperties.getProperty("CS_CENTER_SET_NAME", "").split(",");

		for (int i = 0; i < CSname.length; i++) {
			CSCenterCode.add(i, CScode[i]);
			CSCenterName.add(i, CSname[i]);
		}
	}

}
