/*
 * A fragment that lists option menu entries in a two-column grid, with a search row above it. The
 * entry codes and names come from the comma-separated config keys "04_Code" and "04_Name". Tapping
 * a cell sends "OptionTFrame" with both arrays and the tapped index. The search button sends
 * "OptionSearchFrame" with the trimmed text. The action bar layout depends on CommonInfo.showMode.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

public class OptionFrameList extends BaseFragment
{
	
	/**
	 * functionIDs and menuNames are parallel arrays. A grid position indexes both, so the two
	 * config strings must hold the same number of entries.
	 */
	private String[] functionIDs;
	private String[] menuNames;
	private DratetoEditText edit;
	private String searchText;
	@Override
	public String getShortCutCode()
	{
		return "MENU_I5";
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The properties are loaded here, before onCreateView reads the menu keys and texts from
		// them.
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Both keys must exist, since split is called on the values. String.split drops trailing
		// empty entries, so "A,B," yields 2 entries, not 3.
		String functionCode = configProperties.getProperty("04_Code");
		String functionName = configProperties.getProperty("04_Name");
		functionIDs = functionCode.split(",");
		menuNames = functionName.split(",");
		
		View view = inflater.inflate(R.layout.fragment_menu_common, container, false);
		
		// In multiple-window mode the left button toggles the side menu; in every other mode the
		// left button pops the back stack.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			View actionBarView = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
			Button btnLeft = (Button) actionBarView.findViewById(R.id.left);
			btnLeft.setBackgroundResource(R.drawable.btn_menu);
			((ViewGroup.MarginLayoutParams)btnLeft.getLayoutParams()).leftMargin = 
					(int)UICalculator.getRatioWidth(activity, 5);
			((ViewGroup.MarginLayoutParams)btnLeft.getLayoutParams()).width = 
					(int)UICalculator.getRatioWidth(activity, 30);
			((ViewGroup.MarginLayoutParams)btnLeft.getLayoutParams()).height =
					(int)UICalculator.getRatioWidth(activity, 30);
			btnLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					function.switchLeftMenu();
				}
			});
			
			TextView tvTitle = (TextView) actionBarView.findViewById(R.id.text);
			tvTitle.setText(messageProperties.getProperty("OPTION_TITLE", ""));
			
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setCustomView(actionBarView);
		}
		else {
			View actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
			DratetoActionBarButton btnLeft = (DratetoActionBarButton)actionBarView.findViewById(R.id.actionbar_left);
			btnLeft.setText(messageProperties.getProperty("BACK", ""));
			btnLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});
			
			DratetoTextView tvTitle = (DratetoTextView)actionBarView.findViewById(R.id.actionbar_title);
			tvTitle.setTextSize(UICalculator.getRatioWidth(activity, 20));
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setText(messageProperties.getProperty("OPTION_TITLE", ""));
			
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setCustomView(actionBarView);
		}
		// The search row fills its parent with a 1-pixel margin on the left, top and right.
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		layoutParam.setMargins(1, 1, 1, 0);
		LinearLayout searchLayout = (LinearLayout) view.findViewById(R.id.searchLayout);
		searchLayout.setOrientation(LinearLayout.HORIZONTAL);
		searchLayout.setLayoutParams(layoutParam);
		
		edit = new DratetoEditText(activity);
		// The field takes four fifths of the screen width and the button one fifth. For a width of
		// 1082, the integer math gives 1082*4/5 = 865, and the float math gives 1082/5f = 216.4,
		// which truncates to 216.
		edit.setLayoutParams(new LinearLayout.LayoutParams(
				(int) UICalculator.getWidth(activity) * 4 / 5,
				LinearLayout.LayoutParams.FILL_PARENT));
		edit.setHint(messageProperties.getProperty("SEARCH_HINT", ""));
		UICalculator.setAutoText(edit, messageProperties.getProperty(
				"SEARCH_HINT", ""),
				(int) (UICalculator.getWidth(activity) * 2 / 3f),
				(int) UICalculator.getRatioWidth(activity, 24));
		edit.setText("");
		edit.setSingleLine();
		
		layoutParam = new LinearLayout.LayoutParams(
				(int) (UICalculator.getWidth(activity) / 5f),
				LinearLayout.LayoutParams.FILL_PARENT);
		layoutParam.setMargins(0, 2, 2, 2);
		DratetoButton button = new DratetoButton(activity);
		button.setText(messageProperties.getProperty("SEARCH", ""));
		button.setTextColor(SkinUtility.getColor(SkinKey.Z06));
		button.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
		UICalculator.setAutoText(button, messageProperties.getProperty("SEARCH", ""), (int) (UICalculator.getWidth(activity) / 3f),(int) UICalculator.getRatioWidth(activity, 16));
		button.setLayoutParams(layoutParam);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard is hidden on both paths, even when the search is rejected.
				Utility.hiddenKeyboard(activity,v);
				
				searchText = edit.getText().toString().trim();
				// Text made only of spaces trims to empty, so it gets the prompt toast instead of
				// a search.
				if(searchText.length() > 0)
				{
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "OptionSearchFrame");

					Bundle config = new Bundle();
					config.putString("in", searchText);

					bundle.putBundle("Config", config);
					function.doFunctionEvent(bundle);
				}else
				{
					// The toast from showNormalToast has to be shown here with an explicit call.
					Toast toast = ToastUtility.showNormalToast(activity, messageProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO"));
					toast.show();
				}
				
			}
		});
		searchLayout.addView(edit);
		searchLayout.addView(button);
		
		GridView gridview = (GridView) view.findViewById(R.id.content);
		gridview.setAdapter(new ItemAdapter());
		// A cache color hint of 0 is transparent, which keeps the grid from painting a solid color
		// behind its cells while scrolling.
		gridview.setCacheColorHint(0);
		gridview.setNumColumns(2);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3)
			{
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");

				Bundle config = new Bundle();
				// The full arrays are passed together with the chosen ID, name and index, so the
				// target screen receives every entry and knows which one is selected.
				config.putStringArray("functionIDs", functionIDs);
				config.putStringArray("functionNames", menuNames);
				config.putString("functionID", functionIDs[position]);
				config.putString("functionName", menuNames[position]);
				config.putInt("selected", position);
				bundle.putString("FunctionEvent", "OptionTFrame");
				
				bundle.putBundle("Config", config);
				function.doFunctionEvent(bundle);
			}
		});
		return view;
	}

	/**
	 * Backed by menuNames. getCount returns 0 until onCreateView has split the config string.
	 */
	private class ItemAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return menuNames == null ? 0 : menuNames.length;
		}

		@Override
		public Object getItem(int position)
		{
			return menuNames[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// Inflates a cell only when no recycled view is given; the styling below runs on
				// every call.
				convertView = activity.getLayoutInflater().inflate(R.layout.item_menu_common, parent, false);
			}

			DratetoTextView textView = (DratetoTextView) convertView.findViewById(R.id.item);
			// Sets the height, font, colors and text on each call, for new and recycled cells
			// alike, so every cell looks the same.
			textView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 36);
			textView.setGravity(Gravity.CENTER);
			// The font size comes from an integer resource, scaled by the screen ratio.
			textView.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
			textView.setTextColor(Color.BLACK);
			textView.setBackgroundColor(Color.LTGRAY);
			textView.setText(menuNames[position]);
			textView.invalidate();

			return convertView;
		}
	}

}
