/*
 * Lets the user reorder the columns of a finance list by dragging rows, and stores the chosen
 * order as comma-separated indices into a default key list. onCreate fills columnNames, and the
 * adapter draws one row per key with its label taken from messageProperties. The drag listener
 * reorders columnNames in place and hides the row at the drop target. saveColumnSetting briefly
 * rewrites columnNames into index strings, stores them, then restores the key names from
 * savedColumnNames, so it needs defaultColumnKeys from onCreate. Any drag sets columnsChanged and
 * a save clears it; both back paths check it to offer saving before popping the fragment.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.TouchInterceptor;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.List;

public class FinanceListColumnSetting extends BaseFragment {
	private static final String TAG = "FinanceListColumnSetting";
	/**
	 * Copy of the column keys as last loaded or saved; saveColumnSetting uses it to put the key
	 * names back after columnNames has been overwritten with index strings.
	 */
	protected String[] savedColumnNames;
	/**
	 * Reference order of all column keys; a key's position in this array is the number written to
	 * storage.
	 */
	protected String[] defaultColumnKeys;
	protected static boolean debugMode = false;

	private TouchInterceptor list;
	/**
	 * Current column keys in display order; the adapter reads this array directly and drags
	 * reorder it in place.
	 */
	protected String[] columnNames;
	protected CustomAdapter adapter;

	protected View rootView = null;
	protected DratetoButton recoveryButton;

	/**
	 * Set by every drag and cleared by saveColumnSetting; decides whether leaving the screen asks
	 * to save first.
	 */
	protected boolean columnsChanged = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Loaded before anything else because parsing the stored indices below and
		// saveColumnSetting both look keys up in it.
		defaultColumnKeys = messageProperties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");
		
		String customSetting = DBUtility.loadData(context, CommonInfo.prodID+"_ColumnSetting_MutipleMode");

		if (debugMode) {
			Log.d(TAG, "customSetting:" + customSetting);
		}

		if (customSetting != null && !customSetting.equals("")) {
			try {
				// The stored setting is a list of indices separated by commas or semicolons; for
				// example "3;0,5" gives tokens 3, 0 and 5, which select defaultColumnKeys[3], [0]
				// and [5].
				String[] regularExpression = customSetting.replaceAll(";", ",").split(",");
				columnNames = null;
				columnNames = new String[regularExpression.length];
				savedColumnNames = null;
				savedColumnNames = new String[regularExpression.length];
				
				for(int k = 0; k < regularExpression.length; ++k){
					columnNames[k] = defaultColumnKeys[Integer.parseInt(regularExpression[k])];
					// savedColumnNames starts as a copy of the loaded order.
					savedColumnNames[k] = columnNames[k]; 
				}

				if (debugMode) {
					Log.d(TAG, "else mColumnName:" + columnNames);
				}
			} catch (NullPointerException ne) {
				if (debugMode) {
					Log.e(TAG, "regularExpression == null->" + ne.toString());
				}
			}
			// A twelve-column setting is widened to fifteen: the twelve loaded keys keep positions
			// 0 to 11, and buy volume, sell volume and previous-close keys fill positions 12 to
			// 14.
			if(columnNames.length == 12){
				String[] tempNames = new String[15];
				System.arraycopy(columnNames, 0, tempNames, 0, columnNames.length);
				tempNames[12] = "STKITEM_BUY_VOLUM1";
				tempNames[13] = "STKITEM_SELL_VOLUM1";
				tempNames[14] = "STKITEM_YCLOSE";
				columnNames = tempNames;
			}
		} else {
			columnNames = messageProperties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "").split(",");
			if (debugMode) {
				Log.d(TAG, "if mColumnName:" + columnNames);
			}
		}
		
		// The list uses the array returned by STKItemUtility.getCustomColumnNameV3 for slot 0, the
		// same slot that saveColumnSetting writes.
		columnNames = STKItemUtility.getCustomColumnNameV3(context, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View topView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
		DratetoActionBarButton leftBtn = (DratetoActionBarButton) topView.findViewById(R.id.actionbar_left);
		leftBtn.setText(messageProperties.getProperty("BACK", ""));

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// With unsaved drags a yes/no dialog appears; yes saves and then pops, while no or
				// cancelling the dialog pops without saving.
				if(columnsChanged){
					DialogUtility.showTwoButtonAlertDialog(context, messageProperties.getProperty("CONFIRM_ADD_CUSTOMER", ""),
						messageProperties.getProperty("YES", "是"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								saveColumnSetting();
								getFragmentManager().popBackStack();

							}
						}, messageProperties.getProperty("NO", "否"), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								getFragmentManager().popBackStack();

							}
						}, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								getFragmentManager().popBackStack();

							}
						}).show();
				}else{
					if (debugMode) {
						Log.d(TAG, messageProperties.getProperty("BACK", ""));
					}
					getFragmentManager().popBackStack();
				}
			}
		});

		DratetoActionBarButton rightBtn = (DratetoActionBarButton) topView.findViewById(R.id.actionbar_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(messageProperties.getProperty("SAVE", "儲存"));
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (debugMode) {
					Log.d(TAG, messageProperties.getProperty("SAVE", ""));
				}
				saveColumnSetting();
			}
		});

		DratetoTextView title = (DratetoTextView) topView.findViewById(R.id.actionbar_title);
		title.setText(messageProperties.getProperty("FINANCE_LIST_COLUMN_TITLE", ""));
		title.setTextSize(UICalculator.getRatioWidth(context, 20));
		title.setGravity(Gravity.CENTER);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(topView);

		rootView = inflater.inflate(R.layout.fragment_finance_list_col_edit_view,container,false);
		
		TextView tv_col = (TextView) rootView.findViewById(R.id.title_0);
		UICalculator.setAutoText(tv_col, messageProperties.getProperty("COLUMN_NAME"), (int)UICalculator.getWidth(context), UICalculator.getRatioWidth(context,18));
		
		TextView tv_move = (TextView) rootView.findViewById(R.id.title_1);
		UICalculator.setAutoText(tv_move, messageProperties.getProperty("MOVE"), (int)UICalculator.getWidth(context), UICalculator.getRatioWidth(context,18));
		
		ViewGroup.LayoutParams params2 = new WindowManager.LayoutParams();
		params2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
		
		recoveryButton =(DratetoButton) rootView.findViewById(R.id.btnRecovery);
		UICalculator.setAutoText(recoveryButton, messageProperties.getProperty("RECOVERY_DEFAULT"), (int)UICalculator.getWidth(context)/4, UICalculator.getRatioWidth(context,12));
		// The button is a quarter of the screen width wide, and its height is 36 scaled through
		// getRatioWidth.
		recoveryButton.getLayoutParams().height = (int) UICalculator.getRatioWidth(context,36);
		recoveryButton.setTextColor(SkinUtility.getColor(SkinKey.Z06));
		recoveryButton.getLayoutParams().width = (int) UICalculator.getWidth(context)/4;
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
			recoveryButton.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
		}
		recoveryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (debugMode) {
					Log.d(TAG, messageProperties.getProperty("RECOVERY_DEFAULT"));
				}
				DialogUtility.showTwoButtonAlertDialog(
						context,
						android.R.drawable.ic_dialog_alert,
						messageProperties.getProperty("MSG_NOTIFICATION"),
						messageProperties.getProperty("FINANCE_LIST_COLUMN_CONFIGM_RECOVERY"),
						messageProperties.getProperty("OK"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
                                //紀錄回復標準使用
                                columnNames = null;
                                // Recovery replaces columnNames with the default column list and
                                // saves at once; saveColumnSetting resizes savedColumnNames if the
                                // default list has a different length.
                                columnNames = messageProperties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "").split(",");
                                saveColumnSetting();
							}
						},
						messageProperties.getProperty("CANCEL"),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (debugMode) {
									Log.d(TAG, messageProperties.getProperty("CANCEL"));
								}
								dialog.dismiss();
							}
						}).show();
			}
		});

		list = (TouchInterceptor) rootView.findViewById(android.R.id.list);
		list.setCacheColorHint(00000000);
		adapter = new CustomAdapter();
		list.setAdapter(adapter);
		list.setDropListener(new TouchInterceptor.DropListener() {
			@Override
			public void drop(int from, int to) {
				// Row positions are never negative, so -100 matches no row and every row becomes
				// visible again after the drop.
				adapter.mHide = -100;
				adapter.notifyDataSetChanged();
			}
		});
		list.setDragListener(new TouchInterceptor.DragListener() {

			// Moves the element at from to index to and shifts the ones in between; for example
			// [A, B, C] with from 0 and to 2 becomes [B, C, A]. The array keeps its length and is
			// changed in place, so the adapter sees the new order.
			private void exchange(String adapter[], int from, int to) {
				List<String> lis = new ArrayList<String>();
				for (int i = 0; i < adapter.length; i++)
					lis.add(adapter[i]);
				
				lis.add(to, lis.remove(from));

				for (int i = 0; i < adapter.length; i++)
					adapter[i] = lis.get(i);
			}

			@Override
			public void drag(int from, int to) {
				columnsChanged = true;
				exchange(columnNames, from, to);
				// Hiding the row at the target position leaves a gap where the dragged item will
				// land.
				adapter.mHide = to;
				adapter.notifyDataSetChanged();
			}
		});
		rootView.setBackgroundColor(0xFF000000);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if(adapter!=null)
			adapter = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the action bar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (debugMode)
				Log.d(TAG, "KEYCODE_BACK");
			if(columnsChanged){
				DialogUtility.showTwoButtonAlertDialog(context, messageProperties.getProperty("CONFIRM_ADD_CUSTOMER", ""),
						messageProperties.getProperty("YES", "是"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								saveColumnSetting();
								getFragmentManager().popBackStack();

							}
						}, messageProperties.getProperty("NO", "否"), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								getFragmentManager().popBackStack();

							}
						}, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								getFragmentManager().popBackStack();

							}
						}).show();
			}else{
				if (debugMode) {
					Log.d(TAG, "no change!");
				}
				getFragmentManager().popBackStack();
			}
		} else {
			if(debugMode)
				Log.d(TAG, "onKeyDown:" + Integer.toString(keyCode));
		}
		// Returning true for every key code, back or not, reports the key as handled.
		return true;
	}

	/**
	 * Copies the keys into savedColumnNames, turns each entry of columnNames into its index in
	 * defaultColumnKeys, joins the entries with commas, stores the string in slot 0, then copies
	 * the keys back. Example: columnNames [B, A] with defaults [A, B, C] is stored as "1,0".
	 */
	protected void saveColumnSetting(){
		columnsChanged = false;
		for(int i = 0; i < columnNames.length; ++i){
			// The array is reallocated only when it is missing or has another length, as after
			// recovery swaps in a list of a different size.
			if(savedColumnNames == null || savedColumnNames.length != columnNames.length)
				savedColumnNames = new String[columnNames.length];
			
			savedColumnNames[i] = columnNames[i];
		}
		// replace each column key by its index in the default sort list
		for(int r =0; r< columnNames.length; ++r){
			// A key that is not in defaultColumnKeys keeps its own text in the stored string.
			for(int l = 0; l < defaultColumnKeys.length; ++l){
				if(columnNames[r].equals(defaultColumnKeys[l])){
					columnNames[r] = Integer.toString(l);
				}
			}
		}
		StringBuffer buffer = new StringBuffer();
		for (int j = 0; j < columnNames.length; j++) {
			buffer.append(columnNames[j]);
			if (j < columnNames.length - 1)
				buffer.append(",");
		}
		if (debugMode)
			Log.d("TEXT", "cols.toString() : " + buffer.toString());

		STKItemUtility.saveCustomColumnV3(context, 0, buffer.toString());
		
		// messageProperties is reloaded if it is null, so the toast text can be looked up.
		if(messageProperties==null)
			messageProperties = CommonUtility.getMessageProperties(context);
			
		Toast.makeText(context,
				messageProperties.getProperty("LIST_COLUMN_SETTING_OK"),
				Toast.LENGTH_SHORT).show();
		
		// Restoring from savedColumnNames undoes the index conversion; without this step the rows
		// would look up labels by index strings.
		for(int i = 0; i < columnNames.length; ++i){
			columnNames[i] = savedColumnNames[i]; 
		}
		
		adapter.notifyDataSetChanged();
	}
	
	// adapter
	protected class CustomAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private final int mLayout;
		/**
		 * Position of the row drawn invisible; -1 hides no row at first.
		 */
		private int mHide = -1;
		private int mIndicatorSize = 7;

		public CustomAdapter() {
			super();
			mInflater = LayoutInflater.from(context);
			
			// Tablets get the second row layout.
			if (Utility.CheckPAD(context))
				mLayout = R.layout.fragment_finance_list_col_item2;
			else
				mLayout = R.layout.fragment_finance_list_col_item;
			
			// Converts 7 dp to pixels; for example, at density 2.0 the value becomes 14.
			mIndicatorSize = (int) (mIndicatorSize * context.getResources().getDisplayMetrics().density);
		}

		@Override
		public int getCount() {
			return columnNames.length;
		}

		@Override
		public Object getItem(int position) {
			return columnNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not used, so the visibility
			// of a previous row never carries over.
			View convertView0 = mInflater.inflate(mLayout, null);
			TextView tvName = (TextView) convertView0.findViewById(R.id.text);
			// The row label is the text in messageProperties keyed by the column key; a key with
			// no entry shows empty text.
			tvName.setText(messageProperties.getProperty(columnNames[position], ""));

			if (mHide == position)
				convertView0.setVisibility(View.INVISIBLE);
			else
				convertView0.setVisibility(View.VISIBLE);
			return convertView0;
		}
	}
}
