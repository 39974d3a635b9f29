/*
 * Presents a market menu as a two-column grid with a search box above it. The grid entries come
 * from the comma-separated config values 03_Code and 03_Name. Tapping an entry sends a
 * FinanceListManager event with the chosen code and name to mainActivity. The search button sends
 * a FutureSearchFrame event with the trimmed input, or shows a prompt when the input is empty. The
 * action bar has a menu button in multiple-window mode and a back button otherwise, and the back
 * key pops the fragment back stack.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

public class FutureFrame extends BaseFragment {
	private View layout;
	/**
	 * Parallel to menuNames: entry i of each array describes the same grid item. Both config lists
	 * must be in the same order, with at least as many codes as names.
	 */
	private String[] functionIDs;
	private String[] menuNames;
	@Override
	public String getShortCutCode() {
		return "MENU_I4";
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Loaded here so onCreateView can read them. The keys 03_Code and 03_Name must exist,
		// since calling split on a missing value would throw.
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainActivity.setBottomMenuEnable(true);
		
		functionIDs = configProperties.getProperty("03_Code").split(",");
		menuNames = configProperties.getProperty("03_Name").split(",");

		layout = inflater.inflate(R.layout.fragment_menu_common, container, false);
		
		// Multiple-window mode gets a menu button that toggles the side menu. Otherwise the left
		// button pops the back stack, and the right one is hidden but keeps its space.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			View actionBar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
			
			Button btnLeft = (Button) actionBar.findViewById(R.id.left);
			btnLeft.setBackgroundResource(R.drawable.btn_menu);
			((MarginLayoutParams)btnLeft.getLayoutParams()).leftMargin 
							= (int)UICalculator.getRatioWidth(activity, 5);
			((MarginLayoutParams)btnLeft.getLayoutParams()).width 
							= (int)UICalculator.getRatioWidth(activity, 30);
			((MarginLayoutParams)btnLeft.getLayoutParams()).height 
							= (int)UICalculator.getRatioWidth(activity, 30);
			btnLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mainActivity.switchLeftMenu();
				}
			});
			
			TextView actionBarTitle = (TextView)actionBar.findViewById(R.id.text);
			actionBarTitle.setText(messageProperties.getProperty("FUTURE_TITLE", ""));

			actionBar().setDisplayShowCustomEnabled(true);
			actionBar().setDisplayShowHomeEnabled(false);
			actionBar().setBackgroundDrawable(null);
			actionBar().setCustomView(actionBar);
		}
		else {
			View actionBar = inflater.inflate(R.layout.actionbar_normal, container, false);
			Button btnLeft = (Button)actionBar.findViewWithTag("BtnLeft");
			btnLeft.setText(messageProperties.getProperty("BACK", ""));
			btnLeft.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					getFragmentManager().popBackStack();
				}
			});
			Button btnRight = (Button)actionBar.findViewWithTag("BtnRight");
			btnRight.setVisibility(View.INVISIBLE);
			
			TextView actionBarTitle = (TextView)actionBar.findViewWithTag("Text");
			actionBarTitle.setTextColor(Color.WHITE);
			actionBarTitle.setText(messageProperties.getProperty("FUTURE_TITLE", ""));

			actionBar().setDisplayShowCustomEnabled(true);
			actionBar().setDisplayShowHomeEnabled(false);
			actionBar().setBackgroundDrawable(null);
			actionBar().setCustomView(actionBar);
		}
		
		LinearLayout.LayoutParams aboveHeader = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		aboveHeader.setMargins(1, 1, 1, 0);
		LinearLayout searchLayout = (LinearLayout)layout.findViewById(R.id.searchLayout);
		searchLayout.setOrientation(LinearLayout.HORIZONTAL);
		searchLayout.setLayoutParams(aboveHeader);
 
		edit = new DratetoEditText(activity);
		// The edit box takes 4/5 of the screen width and the button below takes the remaining 1/5;
		// on a 1080-pixel screen that is 864 and 216.
		edit.setLayoutParams(new LinearLayout.LayoutParams(
				(int)UICalculator.getWidth(activity) * 4 / 5,
				ViewGroup.LayoutParams.MATCH_PARENT));
		edit.setHint(messageProperties.getProperty("SEARCH_HINT", ""));
		UICalculator.setAutoText(edit, messageProperties.getProperty("SEARCH_HINT", ""),
				(int)(UICalculator.getWidth(activity) * 2.0f / 3.0f), (int)UICalculator.getRatioWidth(activity, 24));
		edit.setText("");
		edit.setSingleLine();
		searchLayout.addView(edit);
		
		LinearLayout.LayoutParams editPara = new LinearLayout.LayoutParams(
				(int)(UICalculator.getWidth(activity) / 5.0f),
				ViewGroup.LayoutParams.MATCH_PARENT);
		editPara.setMargins(0, 2, 2, 2);
		DratetoButton search = new DratetoButton(activity);
		search.setText((messageProperties.getProperty("SEARCH", "")));
		search.setTextColor(SkinUtility.getColor(SkinKey.Z06));
		search.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
		UICalculator.setAutoText(search, messageProperties.getProperty("SEARCH", ""),
				(int)(UICalculator.getWidth(activity) / 3.0f), (int)UICalculator.getRatioWidth(activity, 16));
		search.setLayoutParams(editPara);
		search.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Utility.hiddenKeyboard(activity, arg0);
				in = edit.getText().toString().trim();
				if(in.length() > 0) {
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "FutureSearchFrame");
					Bundle config = new Bundle();
					// The search frame reads the query from the "in" key of the nested Config
					// bundle.
					config.putString("in", in);
					bundle.putBundle("Config", config);
					mainActivity.doFunctionEvent(bundle);
				}
				else {
					ToastUtility.showNormalToast(activity, messageProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO")).show();
				}
			}
		});
		searchLayout.addView(search);
		
		GridView gridview = (GridView)layout.findViewById(R.id.content);
		gridview.setAdapter(new ItemAdapter());
		gridview.setCacheColorHint(0);
		gridview.setNumColumns(2);
		gridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				Bundle config = new Bundle();
				// position indexes both arrays, so the code and name sent belong to the tapped
				// item.
				config.putString("MarketType", functionIDs[position]);
				config.putString("FunctionName", menuNames[position]);
				bundle.putString("FunctionEvent", "FinanceListManager");
				bundle.putBundle("Config", config);
				mainActivity.doFunctionEvent(bundle);
			}
		});
		return layout;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the soft keyboard that the search box may have opened when leaving this screen.
		Utility.hiddenKeyboard(activity, layout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			getFragmentManager().popBackStack();
		}
		return true;
	}

	private class ItemAdapter extends BaseAdapter {
		public int getCount() {
			// The item count follows menuNames; getView also reads functionIDs at the same
			// position.
			return menuNames == null ? 0 : menuNames.length;
		}
		public Object getItem(int position) {
			return menuNames[position];
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View reuseView, ViewGroup parent) {
			View view = reuseView;
			// Recycled rows are reused, and size, colors and text are set again on every call so a
			// reused row shows only the current item.
			if (reuseView == null) {
				view = activity.getLayoutInflater().inflate(R.layout.item_menu_common, parent, false);
			}
			DratetoTextView text = (DratetoTextView)view.findViewById(R.id.item);
			text.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, 36);
			text.setGravity(Gravity.CENTER);
			text.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
			text.setTextColor(Color.BLACK);
			text.setBackgroundColor(Color.LTGRAY);
			text.setText(menuNames[position]);
			// The tag joins code and name with "_", e.g. code A and name B give "A_B".
			text.setTag(functionIDs[position] + "_" + menuNames[position]);
			text.invalidate();
			return view;
		}
	}
	
	private DratetoEditText edit;
	/**
	 * Holds the last search text, taken from edit when the search button is clicked.
	 */
	private String in;
}
