/*
 * Builds the parameter panel for one chart layer and shows it either inside a host view
 * (showPanel) or in a PopupWindow (showAround, showCenter). Each row of the panel is bound to one
 * Param slot: the row's views carry the Param and its index as tags, and the listeners write edits
 * straight back into that Param. On confirm the edited Param goes to TechSetupInfo through
 * saveParam and then saveParamCommit. Every button ends by calling dismiss except Default and the
 * row select icons, and the size buttons also report a code to OnResultListener under the caller's
 * action. dismiss undoes whichever display mode was used last.
 */
package com.drateto.function.td;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.function.R;
import com.drateto.widget.DratetoEditText;

import java.util.Properties;

public class TechniqueDiagramLayerParam implements View.OnTouchListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Loaded once for the class and shared by all panels; it supplies every label and title shown
	 * here.
	 */
	protected static Properties messageProperties = ChartMessageUtility.getMessageProperties();
	
	private LayoutInflater mInflater;
	private PopupWindow mWindow;
	private Context mContext;
	private View contentView;
	private View pnl_popup_window = null;
	private OnResultListener mListener;
	private int mAction;
	private TechSetupInfo mSetupInfo;
	private String mKey;
	private String mName;
	private Param mParam;
	
	/**
	 * A single instance is shared by all value fields, because each field carries its own Param
	 * and index as tags.
	 */
	private OnEdtParamValueListener onEdtParamValueListener = new OnEdtParamValueListener();
	/**
	 * There is one line icon per row index, so a Param with more than six entries would run past
	 * this array in initParamPanelValue.
	 */
	private int[] img_ico_line = {
            R.drawable.img_ico_line1,
            R.drawable.img_ico_line2,
            R.drawable.img_ico_line3,
            R.drawable.img_ico_line4,
            R.drawable.img_ico_line5,
            R.drawable.img_ico_line6
    };
	
	/**
	 * Inflates and fills the panel at once, so the content is ready before any show method runs.
	 * layout only sets which size buttons are enabled, while mSetupInfo.layout decides whether the
	 * top panel appears for sub charts.
	 */
	public TechniqueDiagramLayerParam(Context context, OnResultListener listener, int action, int layout, TechSetupInfo.Info info, TechSetupInfo setupInfo, String key, String name, Param param) {
		mContext = context;
		mListener = listener;
		mAction = action;
		mSetupInfo = setupInfo;
		mKey = key;
		mName = name;
		mParam = param;
		
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = mInflater.inflate(R.layout.popwindow_tech_diagram_layer_param, null);
		
		((TextView) contentView.findViewById(R.id.btn_default)).setText(messageProperties.getProperty("SET_DEFAULT"));//預設
		
		contentView.findViewById(R.id.btn_close).setOnClickListener(this); 
		contentView.findViewById(R.id.btn_cancel).setOnClickListener(this); 
		contentView.findViewById(R.id.btn_confirm).setOnClickListener(this);
		Button btnExtend = (Button)contentView.findViewById(R.id.btn_extend);
    	// The size buttons follow the current layout. With layout 2, Extend is on, Shrink is on
    	// and Revert is off. With layout 3, only Revert is on. With any other value, Extend and
    	// Revert are on.
    	btnExtend.setEnabled(layout != 3);
    	btnExtend.setOnClickListener(this); 
    	Button btnShrink = (Button)contentView.findViewById(R.id.btn_shrink);
    	btnShrink.setEnabled(layout == 2);
    	btnShrink.setOnClickListener(this);
    	Button btnRevert = (Button)contentView.findViewById(R.id.btn_revert);
    	btnRevert.setEnabled(layout != 2);
    	btnRevert.setOnClickListener(this); 
		
		String description = "", title = "";
		// Action 6 marks the main chart, whose top panel is always hidden. For sub charts the
		// panel is hidden only when the setup layout is 0.
		if(action == 6) {
			description = messageProperties.getProperty("MAIN_DIAGRAM_SIZE_CONTROL");//主圖尺寸控制
			title = messageProperties.getProperty("MAIN_DIAGRAM_VALUE_SETTING") + "(" + info.name + ")";//主圖參數設定
			contentView.findViewById(R.id.pnl_top).setVisibility(View.GONE);
		}
		else {
			description = messageProperties.getProperty("SUB_DIAGRAM_SIZE_CONTROL");//副圖尺寸控制
			title = messageProperties.getProperty("SUB_DIAGRAM_VALUE_SETTING") + "(" + info.name + ")";//副圖參數設定
			if(mSetupInfo.layout == 0) {
				contentView.findViewById(R.id.pnl_top).setVisibility(View.GONE);
			}
			else {
				contentView.findViewById(R.id.pnl_top).setVisibility(View.VISIBLE);
			}
		}
			
		((TextView) contentView.findViewById(R.id.lbl_description)).setText(description);
		((TextView) contentView.findViewById(R.id.lbl_title)).setText(title);
		
		// Default can only reset an existing Param, so it is hidden and left without a listener
		// when there is none.
		if(mParam == null) {
			contentView.findViewById(R.id.btn_default).setVisibility(View.GONE);
		}
		else {
			contentView.findViewById(R.id.btn_default).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.btn_default).setOnClickListener(this); 
		}

		initParamPanelValue((ViewGroup)contentView.findViewById(R.id.pnl_param), param);
	}
	
	/**
	 * Embeds the panel in a host view that must contain pnl_popup_content. Any earlier content is
	 * removed first, and the host itself becomes a tap target that closes the panel.
	 */
	public void showPanel(View view) {
		pnl_popup_window = view;
		pnl_popup_window.setOnClickListener(this);
		pnl_popup_window.setVisibility(View.VISIBLE);
		ViewGroup pnl_popup_content = (ViewGroup) pnl_popup_window.findViewById(R.id.pnl_popup_content);
		pnl_popup_content.removeAllViews();
		pnl_popup_content.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * Sizes the popup to half the display in each direction and places it next to rect, which is
	 * given in the anchor's coordinates.
	 */
	public void showAround(View anchor, Rect rect)
	{
	    Display d = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    int width = d.getWidth() / 2;
	    int height = d.getHeight() / 2;
	    mWindow = new PopupWindow(mContext);
	    mWindow.setContentView(contentView);
	    mWindow.setWidth(width);
	    mWindow.setHeight(height);
		mWindow.setFocusable(true);
		mWindow.setTouchable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setTouchInterceptor(this);
		mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	    mWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

	    int[] location = new int[2];
	    anchor.getLocationOnScreen(location);

	    int xPos = 0;
	    int yPos = 0;
	    // 依畫面剩餘空間決定彈出視窗的位置
	    if(location[0] + rect.right + width < d.getWidth())
	    	xPos = rect.right;
	    else
	    	xPos = rect.left - width;
	    // showAsDropDown measures offsets from the anchor's bottom edge, so the anchor height is
	    // taken off. That lines the popup's top up with rect.top, or its bottom with rect.bottom
	    // when the popup would run past the screen.
	    if(location[1] + rect.top + height < d.getHeight())
	    	yPos = rect.top - anchor.getHeight();
	    else
	    	yPos = rect.bottom - anchor.getHeight() - height;
	    
	    mWindow.showAsDropDown(anchor, xPos, yPos);
	}
	
	/**
	 * Centres the popup at a fixed size. Pan mode is set on the Activity window too, and dismiss
	 * puts it back to ADJUST_NOTHING.
	 */
	public void showCenter(View anchor, int width, int height)
	{
		if (contentView == null) {
			throw new IllegalStateException(
					"setContentView was not called with a view to display.");
		}
		((Activity) mContext).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		mWindow = new PopupWindow(mContext);
		mWindow.setContentView(contentView);
		mWindow.setWidth(width);
		mWindow.setHeight(height);
		mWindow.setFocusable(true);
		mWindow.setTouchable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setTouchInterceptor(this);
		mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		mWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);

	}
	
	/**
	 * Uses the anchor's own bounds as the rect, so the popup sits beside the whole anchor.
	 */
	public void showAround(View anchor)
	{
		Rect rect = new Rect();
		rect.left = 0;
		rect.right = anchor.getWidth();
		rect.top = 0;
		rect.bottom = anchor.getHeight();
		showAround(anchor, rect);
	}
			
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
			dismiss();
			return true;
		}

		return false;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// This is a separate if, so a tap on the host view closes the panel and then matches none
		// of the buttons below.
		if(id == R.id.pnl_popup_window) {
			dismiss();
		}
		if(id == R.id.btn_close) {
			dismiss();
		}
		else if(id == R.id.btn_extend) {
			dismiss();
			// The result codes are 1 for Extend, 2 for Shrink, 3 for Revert and 0 for Confirm, all
			// reported with the action given to the constructor.
			mListener.onResult(mAction, 1);
		}
		else if(id == R.id.btn_shrink) {
			dismiss();
			mListener.onResult(mAction, 2);
		}
		else if(id == R.id.btn_revert) {
			dismiss();
			mListener.onResult(mAction, 3);
		}
		else if(id == R.id.btn_default) {//預設
			// Moves focus onto the button where it can take it, so a value field being edited
			// loses focus before the reset.
			v.requestFocus();
			
			mParam.reset();
			
			// The rows are rebuilt so the fields show the reset values, because existing rows only
			// write to the Param and never read from it.
			initParamPanelValue((ViewGroup)contentView.findViewById(R.id.pnl_param), mParam);
			contentView.invalidate();
			
			mParam.reset();
			
			initParamPanelValue((ViewGroup)contentView.findViewById(R.id.pnl_param), mParam);
			contentView.invalidate();
			
		}
		else if(id == R.id.btn_confirm) {
			// Clearing focus makes an edited field's focus listener store its text in the Param
			// before the Param is saved.
			View err = contentView.findFocus();
			if (err != null) {
				err.clearFocus();
			}
			// With no Param, Confirm only closes the panel and reports nothing.
			if(mParam != null) {
				mSetupInfo.saveParam(mKey, mName, mParam);
				mSetupInfo.saveParamCommit();
				mListener.onResult(mAction, 0);
			}
			dismiss();
		}
		else if(id == R.id.btn_cancel) {
			dismiss();
		}
		else if(id == R.id.img_param_select) {
			// Flips the select flag of the row's slot and mirrors it on the icon's selected state.
			Param param = (Param)v.getTag(R.id.param_data);
			int index = (Integer)v.getTag(R.id.param_index);
			boolean value = !param.getSelect(index);
			param.setSelect(index, value);
			v.setSelected(value);
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int id = group.getId();
		if(id == R.id.rgp_param_value) {
			Param param = (Param)group.getTag(R.id.param_data);
			int index = (Integer)group.getTag(R.id.param_index);
			// Each radio button's id is its option index, so the position of the checked child
			// becomes the value. Picking the third option stores "2".
			param.setValue(index, String.valueOf(group.indexOfChild(group.findViewById(checkedId))));
		}
	}
	
	/**
	 * Works out the display mode from pnl_popup_window. It empties the host content for the
	 * embedded panel, or restores the soft input mode and closes the popup. Both references are
	 * cleared, so calling it again does no harm.
	 */
	private void dismiss() {
		if(pnl_popup_window != null) {
			pnl_popup_window.setVisibility(View.GONE);
			ViewGroup pnl_popup_content = (ViewGroup) pnl_popup_window.findViewById(R.id.pnl_popup_content);
			pnl_popup_content.removeAllViews();
		}
		else {
			((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
			if(mWindow != null)
				mWindow.dismiss();
		}
		mWindow = null;
		pnl_popup_window = null;
	}
	
	/**
	 * 初始化設定面版裡的子面版
	 */
	private void initParamPanelValue(ViewGroup parentView, Param param) {
		// Fully rebuilds the rows from the Param, which is why the Default button can just call it
		// again after a reset.
		parentView.removeAllViews();
		
		View child = null;
		ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// These margins are shared by every value row; divider rows get their own one-pixel-high
		// params.
		params.setMargins(5, 5, 5, 5);
		if(param == null) {
			child = (LinearLayout) mInflater.inflate(R.layout.tech_diagram_setting_row_none, null);
			((TextView)child.findViewById(R.id.txt_param_name)).setText(messageProperties.getProperty("NONE_SEETING"));//未設定
			parentView.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		else {
			for (int index = 0; index < param.getSize(); index++) {
				// A divider goes before every row except the first.
				if (index > 0) {
					child = new View(mContext);
					child.setBackgroundResource(R.drawable.shp_divider_line);
					parentView.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
				}

				// Category 1 builds an integer row, 2 a float row and 0 a row of options.
				switch (param.getCategory(index)) {
				case 1:
					child = (LinearLayout) mInflater.inflate(R.layout.tech_diagram_setting_row_integer, null);
					((TextView) child.findViewById(R.id.txt_param_name)).setText(param.getName(index));
					((ImageView)child.findViewById(R.id.img_line)).setImageResource(img_ico_line[index]);
					DratetoEditText edt_param_value = ((DratetoEditText) child.findViewById(R.id.edt_param_value));
					edt_param_value.setText(param.getValue(index));
					edt_param_value.setTag(R.id.param_data, param);
					edt_param_value.setTag(R.id.param_index, index);
					edt_param_value.setOnFocusChangeListener(onEdtParamValueListener);
					
					if(Build.MODEL.equalsIgnoreCase("GT-P1010")) {//GT-P1010 機型另外監聽觸控事件
						edt_param_value.setOnTouchListener(this);
					}
					parentView.addView(child, params);
					break;
				case 2:
					child = (LinearLayout) mInflater.inflate(R.layout.tech_diagram_setting_row_float, null);
					((TextView) child.findViewById(R.id.txt_param_name)).setText(param.getName(index));
					((ImageView)child.findViewById(R.id.img_line)).setImageResource(img_ico_line[index]);
					DratetoEditText edt_param_value2 = ((DratetoEditText) child.findViewById(R.id.edt_param_value));
					edt_param_value2.setText(param.getValue(index));
					edt_param_value2.setTag(R.id.param_data, param);
					edt_param_value2.setTag(R.id.param_index, index);
					edt_param_value2.setOnFocusChangeListener(onEdtParamValueListener);
					
					if(Build.MODEL.equalsIgnoreCase("GT-P1010")) {//GT-P1010 機型另外監聽觸控事件
						edt_param_value2.setOnTouchListener(this);
					}
					parentView.addView(child, params);
					break;
				case 0:
					child = (LinearLayout) mInflater.inflate(R.layout.tech_diagram_setting_row_option, null);
					((TextView) child.findViewById(R.id.txt_param_name)).setText(param.getName(index));
					((ImageView)child.findViewById(R.id.img_line)).setImageResource(img_ico_line[index]);
					RadioGroup rgp_param_value = (RadioGroup) child.findViewById(R.id.rgp_param_value);
					String[] option = param.getOption(index);
					RadioButton radioButton;
					// The stored value must be an integer string, or parseInt throws; its value
					// picks the option that starts checked.
					int value = Integer.parseInt(param.getValue(index));
					mContext.getResources();
					for(int indexOption = 0; indexOption < option.length; indexOption++) {
						radioButton = new RadioButton(mContext);
						radioButton.setButtonDrawable(R.drawable.slt_ico_select_accept);
						radioButton.setText(option[indexOption]);
						radioButton.setTextColor(Color.BLACK);
						radioButton.setTag(indexOption);
						radioButton.setId(indexOption);
						radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.dmn_txt_textsize));
						rgp_param_value.addView(radioButton);
						if(indexOption == value) {
							radioButton.setChecked(true);
						}
					}
					rgp_param_value.setTag(R.id.param_data, param);
					rgp_param_value.setTag(R.id.param_index, index);
					// The listener is attached only after the initial option is checked, so
					// building the rows does not write back into the Param.
					rgp_param_value.setOnCheckedChangeListener(this);
					parentView.addView(child, params);
					break;
				default:
					child = null;
					break;
				}
				
				// Each row layout must contain img_param_select. It is made INVISIBLE rather than
				// GONE, so rows line up whether or not they are selectable.
				ImageView img_param_select = (ImageView)child.findViewById(R.id.img_param_select);
				if(param.isSelectable(index)) {
					img_param_select.setVisibility(View.VISIBLE);
					img_param_select.setSelected(param.getSelect(index));
					img_param_select.setOnClickListener(this);
					img_param_select.setTag(R.id.param_data, param);
					img_param_select.setTag(R.id.param_index, index);
				}
				else {
					img_param_select.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	/**
	 * Writes a field's text into its Param slot whenever the field gains or loses focus, or when
	 * an editor action arrives. The editor action is always reported as handled.
	 */
	public class OnEdtParamValueListener implements TextView.OnEditorActionListener, View.OnFocusChangeListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId,
				KeyEvent event) {
			int id = v.getId();
			if(id == R.id.edt_param_value) {
				save(v);
			}
			return true;
		}
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			int id = v.getId();
			if(id == R.id.edt_param_value) {
				save(v);
			}
		}
		
		public void save(View v) {
			Param param = (Param)v.getTag(R.id.param_data);
			int index = (Integer)v.getTag(R.id.param_index);
			// The raw text is stored with no numeric check, so the integer and float rows depend
			// on their layouts' input settings.
			param.setValue(index, ((TextView)v).getText().toString());
		}
	}
}
