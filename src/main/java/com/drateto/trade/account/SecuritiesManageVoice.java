/*
 * Lets the user mark which broker codes listed in config are often used for voice ordering, and
 * set a voice-order phone number for each of them. onCreate reads the comma-separated often codes
 * from preferences and drops codes that are not in the config list. It then builds serviceVector
 * with the checked codes first and a parallel checkVector of "1"/"0" flags, and writes the cleaned
 * list back. onCreateView binds two adapters: OftenAdapter draws the leading checked entries, each
 * with a button that opens a phone-number dialog, and ServiceAdapter draws every code with a
 * checkbox whose listener reorders the shared vectors, rewrites the preference and refreshes both
 * lists. Phone numbers are stored through DBUtility under the code plus "_ORDER_TEL", and the
 * current number is also copied to "OrderTel".
 */
package com.drateto.trade.account;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.loginflow.TeleCharge;
import com.drateto.securities.object.ACCInfo;
import com.drateto.trade.R;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.utility.DialogUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * codes and names must be filled in onCreate before onCreateView or any adapter call, since the
 * header labels and name lookups read them.
 */
public class SecuritiesManageVoice extends BaseFragment
{
	/**
	 * Often codes in the order saved in preferences; when none are valid it holds only NOOFTEN, so
	 * the often list still shows one row.
	 */
	private Vector<String> oftenVector = new Vector<String>();
	/**
	 * Every config code, with the oftenCount checked ones kept at the front; OftenAdapter reads
	 * its rows from this front part and ServiceAdapter from all of it.
	 */
	private Vector<String> serviceVector = new Vector<String>();
	/**
	 * Parallel to serviceVector; every move there is mirrored here, so index i describes the same
	 * code in both.
	 */
	private Vector<String> checkVector = new Vector<String>();
	/**
	 * Number of leading checked entries in serviceVector and checkVector; zero means the often
	 * list shows the NOOFTEN message.
	 */
	private int oftenCount = 0;
	
	private OftenAdapter oftenAdapter = new OftenAdapter();
	private ServiceAdapter serviceAdapter = new ServiceAdapter();
	/**
	 * Placeholder row text, never saved, because the preference string is built only from the
	 * first oftenCount entries, and that count is zero while the placeholder is present.
	 */
	private final String NOOFTEN = "您尚未設定常用券商，請選擇常用券商!";
	private TextView oftenSecuritiesText;
	private ListView oftenListView;
	private TextView serviceSecuritiesText;
	private ListView serviceListView;
	private Button back;
	private TextView title;
	
	private Button btnRight;
	private View actionbar = null;
	
	/**
	 * Both are reassigned each time OftenAdapter builds a row, so they refer to the widgets of the
	 * last row built.
	 */
	private TextView mSecuritiesDialTextview;
	private Button mSecuritiesLogin;
	/**
	 * edittext 自動重組字串
	 */
	private boolean setTeleEdit = false;
	/**
	 * Last text accepted by editTextFilter, which is returned in place of rejected input; one
	 * field is shared by every phone dialog this fragment opens.
	 */
	public String oldText = "";
	/**
	 * Message codes posted to handler; its callback reports all three as handled.
	 */
	private final int CHECK_LOGIN = 1;
	private final int LOG_OUT_CLEAR_SETTING = 2;
	private final int HANDLER_HINT = 3;
	private ACCInfo accInfo;
	private boolean isGetFileing = false;
	private String headerName;
	
	/**
	 * Parallel arrays from config: names[i] is the display name for codes[i], so names must be at
	 * least as long as codes for getSecuritiesName.
	 */
	private String[] codes;
	private String[] names;
	
	/**
	 * Any exception from the fragment manager is printed and ignored.
	 */
	private void onBackPressed()
	{
		try
		{
			getFragmentManager().popBackStack();
		}
		catch (Exception _e)
		{
			_e.printStackTrace();
		}
	}
	
	/**
	 * Returns the input and stores it in oldText when it passes isSafeWord; otherwise returns the
	 * previous accepted text. Empty input is returned unchanged and leaves oldText as it was.
	 * Example: with a limit of 3 and previous text "12", an input "1234" that fits the pattern
	 * still counts 4, so "12" comes back.
	 */
	public String editTextFilter(String editText, String lenght, String rule)
	{
		String tempString = editText;
		if (!TextUtils.isEmpty(tempString))
		{
			if (isSafeWord(tempString, lenght, rule) == false)
			{
				tempString = oldText;
			}
			else
			{
				oldText = tempString;
			}
		}
		return tempString;
	}
	
	private View layout_2;
	/**
	 * Filtered text computed in the dialog watcher's onTextChanged and written back into the field
	 * by its afterTextChanged.
	 */
	private String inputString1;
	
	/**
	 * Linear search for an exact code match; returns the name at the same index, or an empty
	 * string when the code is not listed.
	 */
	public String getSecuritiesName(String code)
	{
		String name = "";
		for (int i = 0; i < codes.length; i++)
		{
			if (codes[i].equals(code))
			{
				name = names[i];
				break;
			}
		}
		return name;
	}
	
	/**
	 * Sizes the text by adding, for each code point, the number of 8-bit groups its value needs,
	 * then requires that size to be within maxWords and the whole string to match strPattern.
	 * Example: "A1" counts 2, U+96FB counts 2 and U+1F600 counts 3. maxWords must parse as an int
	 * or parseInt throws, and the pattern is compiled on every call.
	 */
	public boolean isSafeWord(String strWord, String maxWords, String strPattern)
	{
		int codePoint = 0;
		int cntWord = 0;
		for (int i = 0; i < strWord.length(); i += Character.charCount(Character.codePointAt(strWord, i)))
		{
			codePoint = Character.codePointAt(strWord, i);
			// Shifting right by 8 until zero counts the bytes in the code point value; a code
			// point of 0 adds nothing.
			while (codePoint > 0)
			{
				cntWord++;
				codePoint = codePoint >> 8;
			}
		}
		int maxWordsCnt = Integer.parseInt(maxWords);
		if (cntWord > maxWordsCnt)
		{
			return false;
		}
		Pattern pattern = Pattern.compile(strPattern);
		// matches() requires the entire string to fit the pattern, not only part of it.
		return pattern.matcher(strWord).matches();
	}
	
	@Override
	public void onCreate(Bundle saveInstanceState)
	{
		super.onCreate(saveInstanceState);
		accInfo = ACCInfo.getInstance();
		
		// The broker lists come from different config keys depending on the login type, and
		// everything below is built from whichever pair is chosen.
		if(TeleCharge.isCHTLiteLogin()) {
			codes = getConfigStrings("SECURITIES_Code_HAMI");
			names = getConfigStrings("SECURITIES_Name_HAMI");
			
		}else {
			codes = getConfigStrings("SECURITIES_Code");
			names = getConfigStrings("SECURITIES_Name");
		}
		
		handler.sendEmptyMessage(CHECK_LOGIN);
		headerName = ACCInfo.getMessage("SECURITIES_MANAGER_TITLE");
		oftenVector.clear();
		serviceVector.clear();
		checkVector.clear();
		oftenCount = 0;
		
		String tempString = "";
		// Saved codes are kept, in saved order, only if they appear in codes. Example: codes
		// [A,B,C] and saved "X,A" give oftenVector [A].
		if (!preferenceManager.getString(SharePreferenceKey.OFTEN__SECURITY, "").equals(""))
		{
			String check = preferenceManager.getString(SharePreferenceKey.OFTEN__SECURITY, "");
			String index[] = check.split(",");
			for (int i = 0; i < index.length; i++)
			{
				for (int j = 0; j < codes.length; j++)
				{
					if (index[i].equals(codes[j]))
					{
						oftenVector.addElement(index[i]);
						break;
					}
				}
			}
		}
		if (oftenVector.size() == 0)
		{
			oftenVector.addElement(NOOFTEN);
			for (int i = 0; i < codes.length; i++)
			{
				checkVector.addElement("0");
				serviceVector.addElement(codes[i]);
			}
		}
		else
		{
			// Walks codes in config order and inserts each checked code at oftenCount, so checked
			// codes gather at the front in config order. Example: codes [A,B,C] and saved "C,A"
			// give serviceVector [A,C,B], checkVector [1,1,0] and oftenCount 2.
			for (int i = 0; i < codes.length; i++)
			{
				boolean temp = false;
				for (int j = 0; j < oftenVector.size(); j++)
				{
					if (oftenVector.get(j).equals(codes[i]))
					{
						temp = true;
						break;
					}
				}
				if (temp)
				{
					checkVector.insertElementAt("1", oftenCount);
					serviceVector.insertElementAt(codes[i], oftenCount);
					oftenCount++;
				}
				else
				{
					checkVector.addElement("0");
					serviceVector.addElement(codes[i]);
				}
			}
		}
		
		// Rewrites the preference from the first oftenCount entries of oftenVector, which removes
		// unknown codes from storage; with none checked it stores an empty string.
		for (int i = 0; i < oftenCount; i++)
		{
			if (i == (oftenCount - 1))
			{
				tempString += oftenVector.get(i);
			}
			else
			{
				tempString += oftenVector.get(i) + ",";
			}
		}
		preferenceManager.putString(SharePreferenceKey.OFTEN__SECURITY, tempString);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// A custom action bar view replaces the default one; only its back button and title are
		// shown.
		actionbar = inflater.inflate(R.layout.trade_actionbar_normal, container, false);
		back = (Button) actionbar.findViewWithTag("BtnLeft");
		back.setText(messageProperties.getProperty("BACK", ""));
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		btnRight = (Button) actionbar.findViewWithTag("BtnRight");
		btnRight.setVisibility(View.GONE);
		title = (TextView) actionbar.findViewWithTag("Text");
		title.setText(messageProperties.getProperty("ORDER_VOICE"));
		
		getActionBarSafe().setDisplayShowCustomEnabled(true);
		getActionBarSafe().setDisplayShowHomeEnabled(false);
		getActionBarSafe().setBackgroundDrawable(null);
		getActionBarSafe().setCustomView(actionbar);
		
		layout_2 = inflater.inflate(R.layout.securities_manage, container, false);
		oftenSecuritiesText = (TextView) layout_2.findViewById(R.id.OFTEN_TEXT);
		oftenSecuritiesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
		// The headers show the checked count and the total number of config codes; the checkbox
		// listener refreshes both the same way.
		oftenSecuritiesText.setText(messageProperties.getProperty("SECURITIES_MANAGE_OFTEN") + "(" + oftenCount + ")");
		oftenListView = (ListView) layout_2.findViewById(R.id.OFTEN_LIST);
		oftenListView.setAdapter(oftenAdapter);
		oftenListView.setDividerHeight(1);
		serviceSecuritiesText = (TextView) layout_2.findViewById(R.id.SERVICE_TEXT);
		serviceSecuritiesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
		serviceSecuritiesText.setText(messageProperties.getProperty("SECURITIES_MANAGE_SERVICE") + "(" + codes.length + ")");
		serviceListView = (ListView) layout_2.findViewById(R.id.SERVICE_LIST);
		serviceListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		serviceListView.setAdapter(serviceAdapter);
		serviceListView.setDividerHeight(1);
		return layout_2;
	}
	
	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event)
	{
		boolean result;
		// Only the down event of the back key is consumed; every other key goes to the base class.
		if ((_event.getAction() == KeyEvent.ACTION_DOWN) && (_keyCode == KeyEvent.KEYCODE_BACK))
		{
			onBackPressed();
			result = true;
		}
		else
		{
			result = super.onKeyDown(_keyCode, _event);
		}
		return result;
	}
	
	public void reloadSetting()
	{
		reloadSetting(null);
	}
	
	/**
	 * 清除config參數並重新取得設定值
	 * 
	 * @param key
	 *            要取得的key值
	 */
	public void reloadSetting(String key)
	{
		CommonUtility.clearOnlyTradeConfigProperties();
		// 清除已設定好的config (僅交易)
		CommonUtility.getTradeConfigProperties(activity, key);
	}
	
	/**
	 * CHECK_LOGIN from onCreate and HANDLER_HINT from the checkbox listener arrive here; the
	 * callback returns true for the three known codes and false for any other, doing nothing more.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case CHECK_LOGIN:
				case LOG_OUT_CLEAR_SETTING:
				case HANDLER_HINT:
					return true;
				default:
					return false;
			}
		}
	});
	
	/**
	 * getCount follows oftenVector, so with nothing checked there is one NOOFTEN row, while each
	 * real row takes its code from the same position in serviceVector's checked front part.
	 */
	private class OftenAdapter extends BaseAdapter
	{
		public OftenAdapter()
		{
		}
		
		@Override
		public int getCount()
		{
			return oftenVector.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return null;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(final int position, View view, ViewGroup arg2)
		{
			// A fresh row is built on every call; the recycled view argument is not reused.
			LinearLayout layout_3 = new LinearLayout(activity);
			layout_3.setGravity(Gravity.CENTER_VERTICAL);
			layout_3.setOrientation(LinearLayout.HORIZONTAL);
			if (oftenCount == 0)
			{
				TextView nameText = new TextView(activity);
				nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
				nameText.setText(NOOFTEN);
				layout_3.addView(nameText);
			}
			else
			{
				ImageView icon = new ImageView(activity);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) UICalculator.getRatioWidth(activity, 40), (int) UICalculator.getRatioWidth(activity, 40));
				params.setMargins(10, 10, 0, 10);
				try
				{
					// Icons are read from the app's private files as the code plus "_ICON.png"; a
					// missing file is printed and the icon stays empty.
					InputStream ins = activity.openFileInput(serviceVector.get(position) + "_ICON.png");
					icon.setBackground(Drawable.createFromStream(ins, serviceVector.get(position) + "_ICON.png"));
					ins.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				layout_3.addView(icon, params);
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
				params.setMargins(10, 10, 0, 10);
				TextView nameText = new TextView(activity);
				nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
				nameText.setText(getSecuritiesName(serviceVector.get(position)) + messageProperties.getProperty("SECURITIES_MANAGE_SECURITY"));
				layout_3.addView(nameText, params);
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
				params.setMargins(10, 10, 0, 10);
				mSecuritiesDialTextview = new TextView(activity);
				mSecuritiesDialTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
				// Reading a row's saved number also copies it to OrderTel, so after a redraw
				// OrderTel holds the number of the last row built.
				String code = DBUtility.loadData(activity, serviceVector.get(position) + "_ORDER_TEL");
				DBUtility.saveData(activity,  "OrderTel",code);
				mSecuritiesDialTextview.setText(code);
				layout_3.addView(mSecuritiesDialTextview, params);
				Button miTekeBtn = new Button(activity);
				mSecuritiesLogin = miTekeBtn;
				miTekeBtn.setText("設定");
				miTekeBtn.invalidate();
				miTekeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
				miTekeBtn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						final View view_3 = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_phone_setting, null);
						((DratetoEditText)view_3.findViewById(R.id.editText)).getLayoutParams().width = (int)(UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 40) - UICalculator.getRatioWidth(activity, 30));
						((DratetoEditText)view_3.findViewById(R.id.editText)).setHint(CommonUtility.getMessageProperties(activity).getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER", "請輸入電話號碼"));
						((DratetoEditText)view_3.findViewById(R.id.editText)).addTextChangedListener(new TextWatcher()
						{
							// Runs after onTextChanged; when that call flagged a fresh edit, the
							// whole text is replaced with the filtered string and the cursor moves
							// to its end.
							public void afterTextChanged(Editable arg0)
							{
								if (setTeleEdit)
								{
									arg0.replace(0, arg0.toString().length(), inputString1);
									((DratetoEditText)view_3.findViewById(R.id.editText)).setSelection(inputString1.length());
								}
							}

							public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
							{
							}

							// setTeleEdit toggles so the filter runs once per user edit: a user
							// change sets it and computes inputString1, then the replace in
							// afterTextChanged re-enters here with the flag set and clears it, so
							// that nested change is not filtered again. Clearing the field resets
							// the flag.
							public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
							{
								if (TextUtils.isEmpty(arg0.toString()))
								{
									setTeleEdit = false;
								}
								else if (setTeleEdit)
								{
									setTeleEdit = false;
								}
								else
								{
									setTeleEdit = true;
									inputString1 = editTextFilter(arg0.toString(), CommonUtility.getConfigProperties(activity).getProperty("KEY_IN_RULE8"), CommonUtility.getConfigProperties(activity).getProperty("INPUT_RULE8"));
								}
							}
						});
						// Confirm saves the typed number under the row's code and as OrderTel,
						// then redraws the often list so the row shows it; cancel only closes the
						// dialog.
						DialogUtility.showTwoButtonViewDialog(activity, "語音下單設定", view_3, CommonUtility.getConfigProperties(activity).getProperty("CONFIRM", "確定"), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								String tmpTel = ((DratetoEditText)view_3.findViewById(R.id.editText)).getText().toString();
								DBUtility.saveData(activity, serviceVector.get(position) + "_ORDER_TEL", tmpTel);
								DBUtility.saveData(activity,  "OrderTel", tmpTel);
								oftenAdapter.notifyDataSetChanged();
							}
						}, CommonUtility.getMessageProperties(activity).getProperty("CANCEL", "取消"), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						}).show();
					}
				});
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 10, 10, 10);
				layout_3.addView(miTekeBtn, params);
			}
			return layout_3;
		}
	}
	
	/**
	 * Draws every config code with a checkbox; toggling one moves that code between the checked
	 * front and the rest of serviceVector and checkVector.
	 */
	private class ServiceAdapter extends BaseAdapter
	{
		public ServiceAdapter()
		{}
		
		@Override
		public int getCount()
		{
			return serviceVector.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return null;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(final int position, View view, ViewGroup arg2)
		{
			ViewHolder holder = null;
			// New views get a ViewHolder with fixed layout params; recycled views take it back
			// from their tag.
			if (view == null)
			{
				view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.securities_manage_item, null);
				holder = new ViewHolder();
				holder.backgroundLayout = (LinearLayout) view.findViewById(R.id.bgLayout);
				holder.icon = (ImageView) view.findViewById(R.id.securitiesIcon);
				holder.nameText = (TextView) view.findViewById(R.id.securitiesName);
				holder.checkBox = (CheckBox) view.findViewById(R.id.securitiesCheck);
				holder.backgroundLayout.setOrientation(LinearLayout.HORIZONTAL);
				holder.backgroundLayout.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) UICalculator.getRatioWidth(activity, 40), (int) UICalculator.getRatioWidth(activity, 40));
				params.setMargins(10, 10, 0, 10);
				holder.icon.setLayoutParams(params);
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
				params.setMargins(10, 10, 0, 10);
				holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
				holder.nameText.setLayoutParams(params);
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 10, 10, 10);
				holder.checkBox.setLayoutParams(params);
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
				// Detaching the old listener before setChecked keeps the recycled row's previous
				// listener, bound to another position, from firing and reordering the vectors.
				holder.checkBox.setOnCheckedChangeListener(null);
			}
			// Clearing the icon first stops a recycled row from keeping another code's icon when
			// this code has no icon file.
			holder.icon.setBackgroundDrawable(null);
			try
			{
				InputStream ins = activity.openFileInput(serviceVector.get(position) + "_ICON.png");
				holder.icon.setBackgroundDrawable(Drawable.createFromStream(ins, serviceVector.get(position) + "_ICON.png"));
				ins.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			holder.nameText.setText(getSecuritiesName(serviceVector.get(position)) + messageProperties.getProperty("SECURITIES_MANAGE_SECURITY"));
			
			if (checkVector.get(position).equals("1"))
			{
				holder.checkBox.setChecked(true);
				holder.checkBox.setEnabled(true);
			}
			else
			{
				holder.checkBox.setChecked(false);
				holder.checkBox.setEnabled(true);
			}
			// The listener is attached after setChecked, so the programmatic change above does not
			// trigger it.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					String tempString = "";
					
					if (isChecked)
					{
						// Checking a code while others are already checked unmarks the one at the
						// front of serviceVector, so a checked count of one or more stays the
						// same. The clicked row sits at or after the old oftenCount, so this
						// shuffle leaves its position intact.
						if (oftenCount > 0)
						{
							checkVector.setElementAt("0", 0);
							oftenCount--;
							// Moves the replaced broker out of the often group and to the front
							// of oftenVector so that it is the entry dropped below.
							String removeName = serviceVector.remove(0);
							serviceVector.insertElementAt(removeName, oftenCount);
							checkVector.insertElementAt(checkVector.remove(0), oftenCount);
							oftenVector.remove(removeName);
							oftenVector.insertElementAt(removeName, 0);
						}
						// Example: serviceVector [A,B,C], checkVector [1,0,0], oftenCount 1 and
						// oftenVector [A]; checking C at position 2 first drops oftenCount to 0,
						// then moves C and its flag to index 0, giving [C,A,B], [1,0,0],
						// oftenCount 1 and oftenVector [C].
						String addName = serviceVector.get(position);
						serviceVector.removeElementAt(position);
						serviceVector.insertElementAt(addName, oftenCount);
						// Drops either the NOOFTEN placeholder or the code moved to the front
						// above, then appends the new code.
						oftenVector.removeElementAt(0);
						oftenVector.addElement(addName);
						checkVector.setElementAt("1", position);
						String temp = checkVector.get(position);
						checkVector.removeElementAt(position);
						checkVector.insertElementAt(temp, oftenCount);
						oftenCount++;
						
						String tethl = DBUtility.loadData(activity, addName + "_ORDER_TEL");
						DBUtility.saveData(activity, "OrderTel", tethl);
						
						Message msg = Message.obtain();
						msg.what = HANDLER_HINT;
						// The new code's saved number travels as the HANDLER_HINT message object.
						msg.obj = tethl;
						handler.sendMessage(msg);
						
						
					}
					else
					{
						// Unchecking moves the code to the end of serviceVector and its flag to
						// the end of checkVector; when it was the last checked code, the single
						// oftenVector entry is replaced by NOOFTEN instead of being searched for.
						oftenCount--;
						String addName = serviceVector.get(position);
						serviceVector.removeElementAt(position);
						serviceVector.addElement(addName);
						if (oftenCount != 0)
						{
							for (int i = 0; i < oftenVector.size(); i++)
							{
								if (addName.equals(oftenVector.get(i)))
								{
									oftenVector.removeElementAt(i);
									break;
								}
							}
						}
						else
						{
							oftenVector.removeElementAt(0);
							oftenVector.addElement(NOOFTEN);
						}
						checkVector.setElementAt("0", position);
						String temp = checkVector.get(position);
						checkVector.removeElementAt(position);
						checkVector.addElement(temp);
						// OrderTel is removed whenever any code is unchecked.
						DBUtility.deleteData(activity, "OrderTel");
					}
					oftenSecuritiesText.setText(messageProperties.getProperty("SECURITIES_MANAGE_OFTEN") + "(" + oftenCount + ")");
					serviceSecuritiesText.setText(messageProperties.getProperty("SECURITIES_MANAGE_SERVICE") + "(" + codes.length + ")");
					// Rebuilds the comma-separated preference from the first oftenCount entries of
					// oftenVector, as onCreate does, so a count of zero stores an empty string.
					for (int i = 0; i < oftenCount; i++)
					{
						if (i == (oftenCount - 1))
						{
							tempString += oftenVector.get(i);
						}
						else
						{
							tempString += oftenVector.get(i) + ",";
						}
					}
					preferenceManager.putString(SharePreferenceKey.OFTEN__SECURITY, tempString);
					oftenAdapter.notifyDataSetChanged();
					serviceAdapter.notifyDataSetChanged();
				}
			});
			return view;
		}
		
		/**
		 * Caches a row's child views so recycled rows skip findViewById.
		 */
		private class ViewHolder
		{
			LinearLayout backgroundLayout;
			ImageView icon;
			TextView nameText;
			CheckBox checkBox;
		}
	}
}
