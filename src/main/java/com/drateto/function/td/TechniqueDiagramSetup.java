/*
 * Builds and runs a chart settings panel with four tabs: layout, indicator layers, indicator
 * parameters, and refresh frequency. The constructor inflates a themed layout and fills label
 * texts from the shared message properties. It then calls load() to create and fill a
 * TechSetupInfo, and runs the four init*Panel methods, which read from that object. Clicks, radio
 * checks and switch changes all come back through this object's listener methods, which change
 * mSetupInfo fields or Param objects held in view tags and then redraw the affected section. The
 * panel is shown either in a PopupWindow through show or inside a host view through showPanel, and
 * dismiss closes whichever one was used; confirm saves through mSetupInfo before dismissing.
 */
package com.drateto.function.td;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.finance.chart.widget.DratetoAdapter;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.finance.chart.widget.SegmentedRadioGroup;
import com.drateto.finance.chart.widget.SwitchButton;
import com.drateto.function.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.TouchInterceptor;

import java.util.ArrayList;
import java.util.Properties;

/**
 * 圖型指標
 */
public class TechniqueDiagramSetup implements View.OnTouchListener, View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, SwitchButton.OnCheckedChangingListener {
	
	/**
	 * Static, so every instance shares one message table; every label in the panel is looked up
	 * from it by key, and Properties.getProperty returns null for a key it lacks.
	 */
	protected static Properties messages =ChartMessageUtility.getMessageProperties();
	/**
	 * Gates the Log.d calls in switchParamContainer, which log the sizes of the preferred and full
	 * indicator lists.
	 */
	private boolean DEBUG = false;
	private String TAG = "TechniqueDiagramSetup";

	// 彈出視窗
	private PopupWindow mWindow;
	/**
	 * Replaced in the constructor by a ContextThemeWrapper, so inflated layouts and the
	 * RadioButtons and dividers built in code pick up the chart theme.
	 */
	private Context mContext;
	private Activity mActivity;
	// 彈出視窗內容
	private View contentView;
	/**
	 * Non-null only while the panel is embedded through showPanel; dismiss checks it first to
	 * decide which display mode to close.
	 */
	private View pnl_popup_window = null;
	// Inflater
	private LayoutInflater mInflater;

	// 目前顯示頁面index
	private int layer_chart_index = -1;
	/**
	 * Holds -1 until a chart is chosen, so the first switchParamChart(0) passes its change check
	 * and builds the parameter list; doDefaultAll sets it back to -1 to force a rebuild. It
	 * indexes preferred_list directly and FORMULA_LIST with a +1 offset.
	 */
	private int param_chart_index = -1;
	
	// 參數線條的圖示
	private int[] img_ico_line = { R.drawable.img_ico_line1,
			R.drawable.img_ico_line2, R.drawable.img_ico_line3,
			R.drawable.img_ico_line4, R.drawable.img_ico_line5,
			R.drawable.img_ico_line6 };

	// Adapter
	private DratetoListAdapter adapter_layer_list = new DratetoListAdapter();
	/**
	 * Holds the preferred indicators of the chart currently chosen on the layer tab.
	 * switchLayerChart swaps its items to that chart's preferred_list, and the list adapter asks
	 * it through hasItem whether to draw a tick.
	 */
	private DratetoPreferredAdapter adapter_layer_preferred = new DratetoPreferredAdapter();
	
	//EditText處理
	private OnEdtParamValueListener onEdtParamValueListener = new OnEdtParamValueListener();

	/**
	 * Stays null until load() runs in the constructor; every init method and most click handlers
	 * dereference it, so load must come before them.
	 */
	private TechSetupInfo mSetupInfo = null;
	
	//傳入參數
	private int mFrequency;
	/**
	 * Passed unchanged to saveSetup, together with mId, when the confirm button is pressed.
	 */
	private OnResultListener mListener;
	private int mId;
	
	/**
	 * 建構子
	 */
	public TechniqueDiagramSetup(Context context,Activity activity
			, boolean small, int frequency, OnResultListener listener, int id) {
		
		// The raw context is kept only until the theme branch below wraps it.
		mContext = context;
		mActivity = activity;
		
		// Initial interval index for the parameter tab. switchParamContainer overwrites it on each
		// interval tab click (0 minute, 1 day, 2 week, 3 month, 4 five, 5 fifteen, 6 thirty, 7
		// sixty minutes), so it always reflects the tab last chosen.
		mFrequency = frequency;
		mListener = listener;
		
		mId = id;
		
		// The small flag picks the compact theme. The inflater is taken from the wrapped context
		// so inflated layouts resolve that theme's attributes.
		if(small){
			mContext = new ContextThemeWrapper(mContext, R.style.theme_chart_small);
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}else{
			mContext = new ContextThemeWrapper(mContext, R.style.theme_chart);
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// 取得view
		contentView = mInflater.inflate(R.layout.popwindow_tech_diagram_setup,
				null);
		
		LinearLayout pnl_chart_bar_type = (LinearLayout) contentView
				.findViewById(R.id.pnl_chart_bar_type);
		// In the old show mode the bar type panel is hidden, and the kbar, usbar and closebar rows
		// further down are neither labelled nor given click listeners.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
			pnl_chart_bar_type.setVisibility(View.GONE);
		}

		// Header名稱
		TextView setting_header_name = (TextView) contentView
				.findViewById(R.id.setting_header_name);
		setting_header_name.setText(messages.getProperty("SETTING"));
		// Text size is given in raw pixels from UICalculator.getRatioWidth applied to 16, so it
		// scales with the activity rather than with the font scale.
		setting_header_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				UICalculator.getRatioWidth(mActivity, 16));
		setting_header_name.setTextColor(Color.WHITE);

		// 取消、確定按鈕
		Button btn_close = (Button) contentView.findViewById(R.id.btn_close);
		btn_close.setText(messages.getProperty("CANCEL"));
		btn_close.setOnClickListener(this);
		Button btn_confirm = (Button) contentView
				.findViewById(R.id.btn_confirm);
		btn_confirm.setText(messages.getProperty("SAVE"));
		btn_confirm.setOnClickListener(this);

		/**
		 * 基本設定
		 */
		TextView tab_layout = (TextView) contentView
				.findViewById(R.id.tab_layout);
		tab_layout.setText(messages.getProperty("TAB_1"));
		// The layout tab starts selected to match frame_layout, which is made visible further
		// down; each tab branch in onClick then selects exactly one of the four tabs and shows its
		// frame.
		tab_layout.setSelected(true);
		tab_layout.setOnClickListener(this);

		/**
		 * 指標設定
		 */
		TextView tab_layer = (TextView) contentView.findViewById(R.id.tab_layer);
		tab_layer.setText(messages.getProperty("TAB_2"));
		tab_layer.setOnClickListener(this);
		
		//參數設定
		TextView tab_param = (TextView) contentView.findViewById(R.id.tab_param);
		tab_param.setText(messages.getProperty("TAB_3"));
		tab_param.setOnClickListener(this);

		//更新時間
		TextView tab_frequency = (TextView) contentView.findViewById(R.id.tab_frequency);
		tab_frequency.setText(messages.getProperty("TAB_4"));
		tab_frequency.setOnClickListener(this);
		
		((TextView) contentView.findViewById(R.id.one_main_one_sub)).setText(messages.getProperty("ONE_MAIN_ONE_SUB"));
		((TextView) contentView.findViewById(R.id.one_main_two_sub)).setText(messages.getProperty("ONE_MAIN_TWO_SUB"));
		((TextView) contentView.findViewById(R.id.one_main_three_sub)).setText(messages.getProperty("ONE_MAIN_THREE_SUB"));
		
		TextView main_navigation = (TextView) contentView.findViewById(R.id.main_navigation);
		main_navigation.setText(messages.getProperty("MAIN_NAVIGATION"));
		main_navigation.setOnClickListener(this);

		// 復原預設按鈕
		Button btn_default_all = (Button) contentView
				.findViewById(R.id.btn_default_all);
		btn_default_all.setText(messages.getProperty("RECOVERY_ALL_DEFAULT"));

		// 彈性Panel
		((RadioButton) contentView.findViewById(R.id.radio_main_chart))
				.setText(messages.getProperty("MAIN_CHART"));
		((RadioButton) contentView.findViewById(R.id.radio_sub_chart))
				.setText(messages.getProperty("SUB_CHART"));
		
		/**
		 * 指標設定
		 */
		
		// 指標清單
		TextView tab_layer_list = (TextView) contentView.findViewById(R.id.tab_layer_list);
		tab_layer_list.setText(messages.getProperty("INDEX_LIST"));
		// Any requested orientation other than portrait counts here, including unspecified. On
		// such screens with a height of 480 or less the label shrinks to 12 (setTextSize(float)
		// uses sp).
		if(mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			//橫屏
			if(UICalculator.getHeight(mActivity) <= 480){
				tab_layer_list.setTextSize(12.0F);
			}
		}
			
		
		// 偏好指標
		TextView tab_layer_preferred = (TextView) contentView
				.findViewById(R.id.tab_layer_preferred);
		// The preferred tab reuses the TAB_2 key, so its text is the same as the indicator tab's.
		tab_layer_preferred.setText(messages.getProperty("TAB_2"));
		if(mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			//横屏
			if(UICalculator.getHeight(mActivity) <= 480){
				tab_layer_preferred.setTextSize(12.0F);
			}
		}
			

		// 副圖型態
		((RadioButton) contentView.findViewById(R.id.sub_chart_type_button1))
				.setText(messages.getProperty("PRICE_VOL"));
		((RadioButton) contentView.findViewById(R.id.sub_chart_type_button2))
				.setText(messages.getProperty("BARGAINING"));
		((RadioButton) contentView.findViewById(R.id.sub_chart_type_button3))
				.setText(messages.getProperty("FINANCE"));

		// 副圖指標
		((TextView) contentView.findViewById(R.id.sub_chart_index_title1))
				.setText(messages.getProperty("CHART_INDEX_LIST"));
		((TextView) contentView.findViewById(R.id.sub_chart_index_title2))
				.setText(messages.getProperty("ADD_CHART_INDEX"));
		((TextView) contentView.findViewById(R.id.sub_chart_index_title3))
				.setText(messages.getProperty("CHART_INDEX_REMOVE"));
		((TextView) contentView.findViewById(R.id.sub_chart_index_title4))
				.setText(messages.getProperty("CHART_INDEX_LIST"));
		((TextView) contentView.findViewById(R.id.sub_chart_index_title5))
				.setText(messages.getProperty("ORDER"));
		
		//設定K棒種類
		if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
			// These three rows choose the main bar style: onClick stores 1, 2 or 3 in chart_main
			// and redraws the layout panel to move the tick.
			TextView text_line_kbar = (TextView) contentView.findViewById(R.id.text_line_kbar);
			text_line_kbar.setText(messages.getProperty("SETTING_KBAR"));
			text_line_kbar.setOnClickListener(this);
			
			TextView text_line_usbar = (TextView) contentView.findViewById(R.id.text_line_usbar);
			text_line_usbar.setText(messages.getProperty("SETTING_USBAR"));
			text_line_usbar.setOnClickListener(this);
			
			TextView text_line_closebar = (TextView) contentView.findViewById(R.id.text_line_closebar);
			text_line_closebar.setText(messages.getProperty("SETTING_CLOSEBAR"));
			text_line_closebar.setOnClickListener(this);
		}
		
		
		//參數設定
		((RadioButton) contentView.findViewById(R.id.srg_param_chart_main)).setText(messages.getProperty("MAIN_CHART"));
		((RadioButton) contentView.findViewById(R.id.srg_param_chart_sub)).setText(messages.getProperty("SUB_CHART"));
		
		// 基本設定 - Panel內容
		contentView.findViewById(R.id.frame_layout).setVisibility(View.VISIBLE);
		
		//更新頻率
		((TextView) contentView.findViewById(R.id.refresh_five)).setText(messages.getProperty("FREQ_FIVE"));
		((TextView) contentView.findViewById(R.id.refresh_ten)).setText(messages.getProperty("FREQ_TEN"));
		((TextView) contentView.findViewById(R.id.refresh_twenty)).setText(messages.getProperty("FREQ_TWENTY"));
		((TextView) contentView.findViewById(R.id.refresh_thirty)).setText(messages.getProperty("FREQ_THIRTY"));
		((TextView) contentView.findViewById(R.id.refresh_norefresh)).setText(messages.getProperty("FREQ_NO"));
		
		//讀檔
		load();
		
		//初始化基本設定
		initLayoutPanel();
		// 初始化圖型指標 (預設)
		initLayerPanel();
		//參數設定
		initParamPanel();
		//更新頻率
		initFrequencyPanel();
	}

	/**
	 * 基本設定 - Panel內容
	 */
	private void initLayoutPanel() {
		// Walks the children of pnl_layout but counts only row_layout views, so other children
		// such as dividers do not shift the numbering. For example, children [row, divider, row,
		// row] get tags 0, 1 and 2, and with layout 2 the fourth child gets the tick. It runs
		// again after every change to redraw the ticks.
		View pnl_layout = contentView.findViewById(R.id.frame_layout);
		ViewGroup pnl_layout_content = (ViewGroup) pnl_layout
				.findViewById(R.id.pnl_layout);
		for (int i = 0, index = 0; i < pnl_layout_content.getChildCount(); i++) {
			View v = pnl_layout_content.getChildAt(i);
			if (v.getId() != R.id.row_layout) {
				continue;
			}

			ImageView img_select = (ImageView) v
					.findViewById(R.id.img_layer_select);
			// layout is a byte and is compared against the row counter, so the stored value is the
			// position of the row among the row_layout children.
			if (index == mSetupInfo.layout) {
				img_select.setImageResource(R.drawable.img_ico_tick_black);
				v.setSelected(true);
			} else {
				img_select.setImageDrawable(null);
				v.setSelected(false);
			}

			v.setTag(index);
			v.setOnClickListener(this);
			index++;
		}
	
		// 滿版
			View pnl_chart_full = pnl_layout.findViewById(R.id.pnl_chart_full);
			// The full-screen setting can change in two ways: a click on the panel toggles it in
			// onClick, and moving the switch itself goes through onCheckedChanging.
			pnl_chart_full.setOnClickListener(this);
			SwitchButton btn_chart_full = (SwitchButton) pnl_chart_full
					.findViewById(R.id.btn_chart_full);
			btn_chart_full.setChecked(mSetupInfo.hasFull);
			btn_chart_full.setOnCheckedChangingListener(this);

		
		// 恢復預設
		pnl_layout.findViewById(R.id.btn_default_all).setOnClickListener(this);
		
		//k棒,op棒,休市線種類
		ImageView img_line_kbar = (ImageView) pnl_layout
			.findViewById(R.id.img_line_kbar);
		
		ImageView img_line_usbar = (ImageView) pnl_layout
			.findViewById(R.id.img_line_usbar);
		
		ImageView img_line_closebar = (ImageView) pnl_layout
			.findViewById(R.id.img_line_closebar);
		
		// chart_main 1, 2 and 3 tick kbar, usbar and closebar in turn; any other value leaves all
		// three unticked.
		if(mSetupInfo.chart_main == 1){
			img_line_kbar.setImageResource(R.drawable.img_ico_tick_black);
		}else{
			img_line_kbar.setImageDrawable(null);
		}
		
		if(mSetupInfo.chart_main == 2){
			img_line_usbar.setImageResource(R.drawable.img_ico_tick_black);
		}else{
			img_line_usbar.setImageDrawable(null);
		}
		
		if(mSetupInfo.chart_main == 3){
			img_line_closebar.setImageResource(R.drawable.img_ico_tick_black);
		}else{
			img_line_closebar.setImageDrawable(null);
		}
	
	}

	/**
	 * 1.初始化圖型指標 2.圖型指標 - Panel內容
	 */
	private void initLayerPanel() {
		// Attaches the listeners and then selects the main chart. switchLayerType reads
		// layer_chart_index, so the later switchLayerType(0) must run after switchLayerChart has
		// set that index.
		View layerFrame = contentView.findViewById(R.id.frame_layer);

		// 圖型切換
		SegmentedRadioGroup srg_layer_chart = (SegmentedRadioGroup) contentView
				.findViewById(R.id.srg_layer_chart);
		srg_layer_chart.setOnCheckedChangeListener(this);
		
		// 種類切換
		SegmentedRadioGroup srg_layer_type = (SegmentedRadioGroup) contentView
		.findViewById(R.id.srg_layer_type);
		srg_layer_type.setOnCheckedChangeListener(this);
		
		// 切換容器
		layerFrame.findViewById(R.id.tab_layer_list).setOnClickListener(this);
		layerFrame.findViewById(R.id.tab_layer_preferred).setOnClickListener(
				this);

		// 指標清單
		ListView lst_layer_list = (ListView) contentView
				.findViewById(R.id.lst_layer_list);
		// The list adapter is also its own item click listener; a tap toggles the item's
		// membership in the preferred adapter.
		lst_layer_list.setAdapter(adapter_layer_list);
		lst_layer_list.setOnItemClickListener(adapter_layer_list);

		// 偏好指標
		TouchInterceptor lst_layer_preferred = (TouchInterceptor) contentView
				.findViewById(R.id.lst_layer_preferred);
		// TouchInterceptor reports drag steps and the final drop to the preferred adapter, which
		// reorders its items as the drag goes on.
		lst_layer_preferred.setAdapter(adapter_layer_preferred);
		lst_layer_preferred.setDropListener(adapter_layer_preferred);
		lst_layer_preferred.setDragListener(adapter_layer_preferred);

		// 圖型切換 - 主圖
		switchLayerChart(0);
		
		// 切換容器 - 指標清單
		switchLayerContainer(0);
		// 指標清單 - 主圖
		switchLayerType(0);
	}

	/**
	 * 參數設定 - Panel內容
	 */
	private void initParamPanel() {
		// Wires the chart selector and interval tabs, then builds the first list for the main
		// chart using the current mFrequency as the interval.
		View pnl_param = contentView.findViewById(R.id.frame_param);

		// 圖型切換
		SegmentedRadioGroup srg_param_chart = (SegmentedRadioGroup) contentView
				.findViewById(R.id.srg_param_chart);
		srg_param_chart.setOnCheckedChangeListener(this);

		// 切換容器
		pnl_param.findViewById(R.id.tab_param_minute).setOnClickListener(this);
		pnl_param.findViewById(R.id.tab_param_day).setOnClickListener(this);
		pnl_param.findViewById(R.id.tab_param_week).setOnClickListener(this);
		pnl_param.findViewById(R.id.tab_param_month).setOnClickListener(this);
		pnl_param.findViewById(R.id.tab_param_five_minute).setOnClickListener(this);
		pnl_param.findViewById(R.id.tab_param_fifteen_minute).setOnClickListener(this);
		pnl_param.findViewById(R.id.tab_param_thirty_minute).setOnClickListener(this);
		pnl_param.findViewById(R.id.tab_param_sixty_minute).setOnClickListener(this);

		// 具體化 參數設定
		switchParamChart(0);

	}

	/**
	 * 具體化 參數設定 - Panel內容
	 */
	private void initParamPanelValue(ViewGroup pnl_param_value, Param param) {
		// Clears the container and rebuilds it from the Param. The default button calls it again
		// after a reset, so it must fully replace any rows already present.
		pnl_param_value.removeAllViews();

		// 沒有參數值
		if (param == null) {
			// Without a Param, a single "none" row is shown and no value or select controls are
			// made.
			LinearLayout v = (LinearLayout) mInflater.inflate(
					R.layout.tech_diagram_setting_row_none, null);
			TextView txt_param_name = (TextView) v
					.findViewById(R.id.txt_param_name);
			txt_param_name.setText(messages
					.getProperty("NONE_SEETING"));

			pnl_param_value.addView(v, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			View divider;
			// One row per parameter, with a 1px divider before every row except the first; three
			// parameters give row, divider, row, divider, row.
			for (int i = 0; i < param.getSize(); i++) {
				if (i > 0) {
					divider = new View(mContext);
					divider.setBackgroundResource(R.drawable.shp_divider_line);
					pnl_param_value.addView(divider,
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, 1));
				}

				LinearLayout v = null;

				// Category 0 is a radio choice, 1 an integer field and 2 a float field; only these
				// three produce a row.
				switch (param.getCategory(i)) {
				//選單
				case 0:
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(5, 5, 5, 5);
					// 資料
					v = (LinearLayout) mInflater.inflate(
							R.layout.tech_diagram_setting_row_option, null);
					TextView txt_option_name = (TextView) v
							.findViewById(R.id.txt_param_name);
					txt_option_name.setText(param.getName(i));
					ImageView img_option_line = (ImageView) v
							.findViewById(R.id.img_line);
					// The line icon is chosen by parameter position from a six-entry array, so i
					// must be below 6.
					img_option_line.setImageResource(img_ico_line[i]);

					RadioGroup rg_param_value = (RadioGroup) v
							.findViewById(R.id.rgp_param_value);
					String[] option = param.getOption(i);
					// An option value is stored as the string form of the chosen option's index. A
					// number outside the option range leaves no button checked, and a non-numeric
					// string makes parseInt throw NumberFormatException.
					int checkedIndex = Integer.parseInt(param.getValue(i));

					RadioButton optionBtn;
					for (int j = 0; j < option.length; j++) {
						optionBtn = new RadioButton(mContext);
						optionBtn.setButtonDrawable(R.drawable.slt_ico_select_accept);
						ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.MATCH_PARENT);
						optionBtn.setLayoutParams(lps);
						optionBtn.setText(option[j] + " ");
						optionBtn.setTextColor(Color.BLACK);
						optionBtn.setTag(j);
						// Each button's id equals its option index.
						optionBtn.setId(j);
						optionBtn.setSingleLine();
						optionBtn
								.setTextSize(
										TypedValue.COMPLEX_UNIT_PX,
										mContext.getResources()
												.getDimensionPixelSize(
														R.dimen.dmn_txt_textsize));

						// The button is checked only after it is added to the group, so the group
						// can keep a single checked button. The group's listener is attached after
						// this loop, so the initial check does not write back into the Param.
						rg_param_value.addView(optionBtn);
						if(j == checkedIndex){
							optionBtn.setChecked(true);
						}
						
					}
					// The Param and parameter index travel as view tags so the one shared
					// onCheckedChanged can write the choice back to the right place.
					rg_param_value.setTag(R.id.param_data, param);
					rg_param_value.setTag(R.id.param_index, i);
					rg_param_value.setOnCheckedChangeListener(this);

					pnl_param_value.addView(v, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					break;
				//INTEGER型態
				case 1:
					// 資料
					v = (LinearLayout) mInflater
							.inflate(
									R.layout.tech_diagram_setting_row_integer,
									null);
					TextView txt_integer_name = (TextView) v
							.findViewById(R.id.txt_param_name);
					txt_integer_name.setText(param.getName(i));

					ImageView img_integer_line = (ImageView) v
							.findViewById(R.id.img_line);
					img_integer_line.setImageResource(img_ico_line[i]);

					DratetoEditText edt_integer_value = (DratetoEditText) v
							.findViewById(R.id.edt_param_value);
					edt_integer_value.setText(param.getValue(i));
					edt_integer_value.setTag(R.id.param_data, param);
					edt_integer_value.setTag(R.id.param_index, i);
					// Typed values are written into the Param only when focus changes; confirm and
					// doDefaultAll clear focus for that reason.
					edt_integer_value.setOnFocusChangeListener(onEdtParamValueListener);

					// Only when Build.MODEL equals this model string, a touch on the field goes to
					// onTouch, which clears the current focus and so saves the field that had it.
					if (Build.MODEL.equalsIgnoreCase("GT-P1010")) {
						edt_integer_value.setOnTouchListener(this);
					}

					pnl_param_value.addView(v);
					break;
					
				//FLOAT型態
				case 2:
					// 資料
					v = (LinearLayout) mInflater.inflate(
							R.layout.tech_diagram_setting_row_float, null);
					TextView txt_float_name = (TextView) v
							.findViewById(R.id.txt_param_name);
					txt_float_name.setText(param.getName(i));

					ImageView img_float_line = (ImageView) v
							.findViewById(R.id.img_line);
					img_float_line.setImageResource(img_ico_line[i]);

					DratetoEditText edt_float_value = (DratetoEditText) v
							.findViewById(R.id.edt_param_value);
					edt_float_value.setText(param.getValue(i));
					edt_float_value.setTag(R.id.param_data, param);
					edt_float_value.setTag(R.id.param_index, i);
					edt_float_value.setOnFocusChangeListener(onEdtParamValueListener);
					if (Build.MODEL.equalsIgnoreCase("GT-P1010")) {
						edt_float_value.setOnTouchListener(this);
					}

					pnl_param_value.addView(v);
					break;
				}

				// 勾選按鈕
				ImageView img_param_select = (ImageView) v
						.findViewById(R.id.img_param_select);
				// Selectable parameters show a toggle icon whose selected state mirrors getSelect;
				// its tags let onClick flip the flag. Other parameters keep the icon's space but
				// hide it.
				if (param.isSelectable(i)) {
					img_param_select.setVisibility(View.VISIBLE);
					img_param_select.setSelected(param.getSelect(i));
					img_param_select.setOnClickListener(this);
					img_param_select.setTag(R.id.param_data, param);
					img_param_select.setTag(R.id.param_index, i);
				} else {
					img_param_select.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * 圖型切換
	 */
	private void switchLayerChart(int index) {
		// Index 0 is the main chart. The type selector stays hidden there and shows on other
		// charts only when config TechDiagramIncludeNewSub or ForceIncludeNewSub is "Y".
		// ForceIncludeNewSub is read without a null check, so the config must define it.
		View layerFrame = contentView.findViewById(R.id.frame_layer);
		
		//指標圖型切換
		((SegmentedRadioGroup) layerFrame.findViewById(R.id.srg_layer_chart))
				.setSelection(index);
		
		// 種類切換只在副圖且設定開放時顯示
		SegmentedRadioGroup srg_layer_type = (SegmentedRadioGroup) layerFrame
		.findViewById(R.id.srg_layer_type);
		if(index == 0){
			srg_layer_type.setVisibility(View.GONE);
		}else{
			//在config裡面載入
			String include = CommonUtility.getConfigProperties(mContext).getProperty("TechDiagramIncludeNewSub");
			if(CommonUtility.getConfigProperties(mContext).getProperty("ForceIncludeNewSub").equals("Y")){
				include = "Y";
			}
			if(include != null && include.equals("Y")){
				srg_layer_type.setVisibility(View.VISIBLE);
			}else{
				srg_layer_type.setVisibility(View.GONE);
			}
		}

		// Work happens only on an actual chart change: the type resets to 0, the indicator list
		// reloads, and the preferred adapter switches to that chart's preferred_list. Picking the
		// same chart again keeps the current type.
		if (layer_chart_index != index) {
			layer_chart_index = index;
			srg_layer_type.setSelection(0);
			switchLayerType(0);

			// 更新 偏好指標
			adapter_layer_preferred
					.setItems(mSetupInfo.preferred_list[layer_chart_index]);
		}
	}

	/**
	 * 切換容器 - 指標清單
	 */
	private void switchLayerContainer(int index) {
		// Index 0 shows the full indicator list; any other value shows the preferred list.
		View layerFrame = contentView.findViewById(R.id.frame_layer);

		View tab_list = layerFrame.findViewById(R.id.tab_layer_list);
		View tab_preferred = layerFrame
				.findViewById(R.id.tab_layer_preferred);

		View pnl_list = layerFrame.findViewById(R.id.pnl_layer_list);
		View pnl_preferred = layerFrame.findViewById(R.id.pnl_layer_preferred);

		if (index == 0) { // 指標清單
			tab_list.setSelected(true);
			tab_preferred.setSelected(false);

			pnl_list.setVisibility(View.VISIBLE);
			pnl_preferred.setVisibility(View.GONE);
		} else { // 偏好指標
			tab_list.setSelected(false);
			tab_preferred.setSelected(true);

			pnl_list.setVisibility(View.GONE);
			pnl_preferred.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 指標清單 - 主圖
	 */
	private void switchLayerType(int index) {
		// FORMULA_LIST is offset by one from the chart index: chart 0 reads FORMULA_LIST[1]. A
		// type index past that chart's number of groups leaves the list unchanged; for example,
		// with three groups, index 3 is ignored.
		View layerFrame = contentView.findViewById(R.id.frame_layer);

		SegmentedRadioGroup srg_layer_type = (SegmentedRadioGroup) layerFrame
				.findViewById(R.id.srg_layer_type);
		srg_layer_type.setSelection(index);

		// 更新 指標清單
		if (index < TechSetupInfo.FORMULA_LIST[layer_chart_index + 1].length) {
			adapter_layer_list
					.setItems(TechSetupInfo.FORMULA_LIST[layer_chart_index + 1][index]);
		}
	}

	/**
	 * 圖型切換 - 參數設定
	 */
	private void switchParamChart(int index) {
		// Rebuilds only on an actual chart change, and reuses the current mFrequency, so switching
		// charts keeps the interval tab already chosen.
		View layerFrame = contentView.findViewById(R.id.frame_param);
		//圖形切換
		((SegmentedRadioGroup) layerFrame.findViewById(R.id.srg_param_chart))
		.setSelection(index);

		if (param_chart_index != index) {
			param_chart_index = index;

			switchParamContainer(mFrequency);
		}
	}

	/**
	 * 具體化 切換容器 - 參數設定
	 */
	private void switchParamContainer(int position) {
		// Stores the chosen interval, relabels and reselects the tabs, then rebuilds all indicator
		// frames for param_chart_index and this interval.
		mFrequency = position;
		View layerFrame = contentView.findViewById(R.id.frame_param);
		
		//初始化按鈕內容
		TextView tab_param_minute = (TextView) layerFrame.findViewById(R.id.tab_param_minute);
		TextView tab_param_five_minute = (TextView) layerFrame.findViewById(R.id.tab_param_five_minute);
		TextView tab_param_fifteen_minute = (TextView) layerFrame.findViewById(R.id.tab_param_fifteen_minute);
		TextView tab_param_thirty_minute = (TextView) layerFrame.findViewById(R.id.tab_param_thirty_minute);
		TextView tab_param_sixty_minute = (TextView) layerFrame.findViewById(R.id.tab_param_sixty_minute);
		TextView tab_param_day = (TextView) layerFrame.findViewById(R.id.tab_param_day);
		TextView tab_param_week = (TextView) layerFrame.findViewById(R.id.tab_param_week);
		TextView tab_param_month = (TextView) layerFrame.findViewById(R.id.tab_param_month);
		
		// Only an exact landscape request uses the short labels, each fitted by setAutoText to the
		// minute tab's width and text size as measured at call time; other orientations get the
		// long labels.
		if(mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			float size = tab_param_minute.getTextSize();
			int bm = tab_param_minute.getWidth();
			
			UICalculator.setAutoText(tab_param_minute, messages.getProperty("PARM_ONE"),bm, size);
			UICalculator.setAutoText(tab_param_five_minute, messages.getProperty("PARM_FIVE"),bm, size);
			UICalculator.setAutoText(tab_param_fifteen_minute, messages.getProperty("PARM_FIFTEEN"),bm, size);
			UICalculator.setAutoText(tab_param_thirty_minute, messages.getProperty("PARM_THIRTY"),bm, size);
			UICalculator.setAutoText(tab_param_sixty_minute, messages.getProperty("PARM_SIXTY"),bm, size);
			
			//小螢幕時日週月按鈕改用比例寬度
			if(UICalculator.getHeight(mActivity)<= 480){
				// On landscape screens 480 or less tall, the day, week and month labels are fitted
				// to ratio widths of 7, 7 and 8 instead of the minute tab's width.
				UICalculator.setAutoText(tab_param_day, messages.getProperty("PARM_DAY"),(int)UICalculator.getRatioWidth(mActivity, 7),size);
				UICalculator.setAutoText(tab_param_week, messages.getProperty("PARM_WEEK"),(int)UICalculator.getRatioWidth(mActivity, 7),size);
				UICalculator.setAutoText(tab_param_month, messages.getProperty("PARM_MONTH"),(int)UICalculator.getRatioWidth(mActivity, 8),size);
				
			}else{
				UICalculator.setAutoText(tab_param_day, messages.getProperty("PARM_DAY"),bm,size);
				UICalculator.setAutoText(tab_param_week, messages.getProperty("PARM_WEEK"),bm,size);
				UICalculator.setAutoText(tab_param_month, messages.getProperty("PARM_MONTH"),bm,size);
			}
			
		}else{
			tab_param_minute.setText(messages.getProperty("PARM_ONE_MINUTE"));
			tab_param_five_minute.setText(messages.getProperty("PARM_FIVE_MINUTE"));
			tab_param_fifteen_minute.setText(messages.getProperty("PARM_FIFTEEN_MINUTE"));
			tab_param_thirty_minute.setText(messages.getProperty("PARM_THIRTY_MINUTE"));
			tab_param_sixty_minute.setText(messages.getProperty("PARM_SIXTY_MINUTE"));
			tab_param_day.setText(messages.getProperty("PARM_DAY"));
			tab_param_week.setText(messages.getProperty("PARM_WEEK"));
			tab_param_month.setText(messages.getProperty("PARM_MONTH"));
		}
		
		// Each tab is selected only when mFrequency equals its code, so values 0 to 7 select
		// exactly one tab and any other value selects none.
		if(mFrequency == 0){
			tab_param_minute.setSelected(true);
		}else{
			tab_param_minute.setSelected(false);
		}
		
		if(mFrequency == 1){
			tab_param_day.setSelected(true);
		}else{
			tab_param_day.setSelected(false);
		}
		
		if(mFrequency == 2){
			tab_param_week.setSelected(true);
		}else{
			tab_param_week.setSelected(false);
		}
		
		if(mFrequency == 3){
			tab_param_month.setSelected(true);
		}else{
			tab_param_month.setSelected(false);
		}
		
		if(mFrequency == 4){
			tab_param_five_minute.setSelected(true);
		}else{
			tab_param_five_minute.setSelected(false);
		}
		
		if(mFrequency == 5){
			tab_param_fifteen_minute.setSelected(true);
		}else{
			tab_param_fifteen_minute.setSelected(false);
		}
		
		if(mFrequency == 6){
			tab_param_thirty_minute.setSelected(true);
		}else{
			tab_param_thirty_minute.setSelected(false);
		}
		
		if(mFrequency == 7){
			tab_param_sixty_minute.setSelected(true);
		}else{
			tab_param_sixty_minute.setSelected(false);
		}
		
		// Same +1 offset into FORMULA_LIST as switchLayerType, while preferred_list is indexed by
		// the chart index directly.
		TechSetupInfo.Info[][] list_all = TechSetupInfo.FORMULA_LIST[param_chart_index + 1];

		ArrayList list_preferred = mSetupInfo.preferred_list[param_chart_index];

		ViewGroup pnl_params = (ViewGroup) layerFrame
				.findViewById(R.id.pnl_params);
		pnl_params.removeAllViews();
		
		if(DEBUG){
			Log.d(TAG, "list_preferred.size()="+list_preferred.size());
		}

		// 偏好指標
		for (int i = 0; i < list_preferred.size(); i++) {
			TechSetupInfo.Info info = (TechSetupInfo.Info) list_preferred
					.get(i);

			// 尋找投顧代碼
			int layer = -1;
			// The position in FORMULA_ALL of the entry with the same layerId is the index getParam
			// uses; indicators with no match get no frame.
			for (int j = 0; j < TechSetupInfo.FORMULA_ALL.length; j++) {
				if (info.layerId == TechSetupInfo.FORMULA_ALL[j].layerId) {
					layer = j;
					break;
				}
			}

			// 沒投顧代碼
			if (layer == -1) {
				continue;
			}

			initParamPanel(pnl_params, info, mSetupInfo.getParam(layer, position),
					true);
		}
		
		if(DEBUG){
			Log.d(TAG, "list_all.length="+list_all.length);
		}

		// 其他設定
		for (int i = 0; i < list_all.length; i++) {
			TechSetupInfo.Info[] list = list_all[i];
			for (int j = 0; j < list.length; j++) {
				TechSetupInfo.Info info = list[j];

				// 尋找投顧代碼
				int layer = -1;
				for (int k = 0; k < TechSetupInfo.FORMULA_ALL.length; k++) {
					if (info.layerId == TechSetupInfo.FORMULA_ALL[k].layerId) {
						layer = k;
						break;
					}
				}

				// 已在偏好設定裡
				if (list_preferred.indexOf(info) != -1) {
					continue;
				}

				// 沒投顧代碼
				if (layer == -1) {
					continue;
				}

				initParamPanel(pnl_params, info, mSetupInfo.getParam(layer,
						position), false);
			}
		}
	}

	/**
	 * 具體化 參數設定 - 單一指標框架
	 */
	private void initParamPanel(ViewGroup pnl_params, TechSetupInfo.Info info, Param param, boolean isPreferred) {
		// 未開放新副圖(或強制開啟)時只顯示價量指標
		if (CommonUtility.getConfigProperties(mContext).getProperty("TechDiagramIncludeNewSub") == null
				|| !CommonUtility.getConfigProperties(mContext).getProperty("TechDiagramIncludeNewSub").equals("Y")
				|| CommonUtility.getConfigProperties(mContext).getProperty("ForceIncludeNewSub").equals("Y")) {
			// When TechDiagramIncludeNewSub is missing or not "Y", or ForceIncludeNewSub is "Y",
			// only indicators whose group is null or equals the PRICE_AND_VOLUME text are shown.
			// Outside this branch info is dereferenced without a null check.
			if (info == null) {
				return;
			}
			String group = info.group;
			if (group != null && !group.equals(messages.getProperty("PRICE_AND_VOLUME"))) {
				return;
			}
		}

		// Each indicator gets a frame with a header (full name, preferred marker, default button)
		// and a value area filled by initParamPanelValue.
		LinearLayout frame = (LinearLayout) mInflater.inflate(
				R.layout.tech_diagram_setting_frame, null);

		// 標題
		ViewGroup pnl_param_head = (ViewGroup) frame.findViewById(R.id.pnl_param_head);
		((TextView) pnl_param_head.findViewById(R.id.txt_name)).setText(info.getFullName());
		pnl_param_head.findViewById(R.id.txt_preferred).setVisibility(
				isPreferred ? View.VISIBLE : View.GONE);

		// 預設按鈕
		Button btn_default = (Button) pnl_param_head.findViewById(R.id.btn_default);
		btn_default.setText(messages.getProperty("SET_DEFAULT"));
		// With no Param the default button is hidden. Otherwise the button carries the Param as
		// its tag, so onClick can reset it and rebuild this frame's value area.
		if (param == null) {
			btn_default.setVisibility(View.GONE);
		} else {
			btn_default.setVisibility(View.VISIBLE);
			btn_default.setOnClickListener(this);
			btn_default.setTag(param);
		}

		initParamPanelValue((ViewGroup) frame.findViewById(R.id.pnl_param_value), param);
		pnl_params.addView(frame);
	}

	/**
	 * 一鍵復原預設值
	 */
	private void doDefaultAll() {
		// Clearing focus first makes a focused field save its text into its Param before
		// setDefault, rather than after the reset. Both chart indexes go back to -1 so the switch
		// methods rebuild their lists from the fresh defaults.
		View v = contentView.findFocus();
		if (v != null) {
			v.clearFocus();
		}
		
		mSetupInfo.setDefault();
		
		layer_chart_index = -1;
		param_chart_index = -1;
		initLayoutPanel();
		initLayerPanel();
		initParamPanel();
		initFrequencyPanel();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 圖型指標
		if (group.getId() == R.id.srg_layer_chart) {		
			// The index is the checked child's position in the group, not checkedId, so the order
			// of the buttons in the layout defines chart and type numbers.
			View v = group.findViewById(checkedId);
			int index = group.indexOfChild(v);

			switchLayerChart(index);

		} else if (group.getId() == R.id.srg_layer_type) {
			View v = group.findViewById(checkedId);
			int index = group.indexOfChild(v);

			switchLayerType(index);

		} else if (group.getId() == R.id.srg_param_chart) {
			View v = group.findViewById(checkedId);
			int index = group.indexOfChild(v);

			((SegmentedRadioGroup) group).setSelection(index);

			switchParamChart(index);
		}else if(group.getId() == R.id.rgp_param_value){
			// A parameter option choice is written back as the child position in text form;
			// choosing the third button stores "2".
			Param param = (Param) group.getTag(R.id.param_data);
			int item = (Integer) group.getTag(R.id.param_index);
			//取得參數值
			View v = group.findViewById(checkedId);
			int ps = group.indexOfChild(v);
			param.setValue(item, String.valueOf(ps));
		}else {		
			return;
		}
	}

	@Override
	public void onClick(View v) {
		// 關閉
		if (v.getId() == R.id.btn_close) {
			// Cancel closes without calling saveSetup or saveView.
			dismiss();

		// 確定
		} else if (v.getId() == R.id.btn_confirm) {
			// Clearing focus first lets a focused parameter field save its text through
			// onFocusChange before the setup is written.
			View curr = contentView.findFocus();
			if (curr != null) {
				curr.clearFocus();
			}

			mSetupInfo.saveSetup(this,mListener,mId);
			mSetupInfo.saveView();
			
			dismiss();
		}
		/**
		 * 基本設定
		 */
		else if (v.getId() == R.id.tab_layout) {
			// Each tab branch selects its own tab and shows only its frame; the other three are
			// deselected and set to GONE.
			contentView.findViewById(R.id.tab_layout).setSelected(true);
			contentView.findViewById(R.id.tab_layer).setSelected(false);
			contentView.findViewById(R.id.tab_param).setSelected(false);
			contentView.findViewById(R.id.tab_frequency).setSelected(false);
			
			contentView.findViewById(R.id.frame_layout).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.frame_layer).setVisibility(View.GONE);
			contentView.findViewById(R.id.frame_param).setVisibility(View.GONE);
			contentView.findViewById(R.id.frame_frequency).setVisibility(View.GONE);

		}
		/**
		 * 指標設定
		 */
		else if (v.getId() == R.id.tab_layer) {
			contentView.findViewById(R.id.tab_layout).setSelected(false);
			contentView.findViewById(R.id.tab_layer).setSelected(true);
			contentView.findViewById(R.id.tab_param).setSelected(false);
			contentView.findViewById(R.id.tab_frequency).setSelected(false);
			
			contentView.findViewById(R.id.frame_layout).setVisibility(View.GONE);
			contentView.findViewById(R.id.frame_layer).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.frame_param).setVisibility(View.GONE);
			contentView.findViewById(R.id.frame_frequency).setVisibility(View.GONE);

		}
		/**
		 * 參數設定
		 */
		else if (v.getId() == R.id.tab_param) {
			contentView.findViewById(R.id.tab_layout).setSelected(false);
			contentView.findViewById(R.id.tab_layer).setSelected(false);
			contentView.findViewById(R.id.tab_param).setSelected(true);
			contentView.findViewById(R.id.tab_frequency).setSelected(false);
			
			contentView.findViewById(R.id.frame_layout).setVisibility(View.GONE);
			contentView.findViewById(R.id.frame_layer).setVisibility(View.GONE);
			contentView.findViewById(R.id.frame_param).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.frame_frequency).setVisibility(View.GONE);

		}
		/**
		 * 更新頻率
		 */
		else if(v.getId() == R.id.tab_frequency){
			contentView.findViewById(R.id.tab_layout).setSelected(false);
			contentView.findViewById(R.id.tab_layer).setSelected(false);
			contentView.findViewById(R.id.tab_param).setSelected(false);
			contentView.findViewById(R.id.tab_frequency).setSelected(true);
			
			contentView.findViewById(R.id.frame_layout).setVisibility(View.GONE);
			contentView.findViewById(R.id.frame_layer).setVisibility(View.GONE);
			contentView.findViewById(R.id.frame_param).setVisibility(View.GONE);
			contentView.findViewById(R.id.frame_frequency).setVisibility(View.VISIBLE);
		}
		
		// 【基本設定】版面配置
		else if (v.getId() == R.id.row_layout) {
			// The tag is the row's position counted in initLayoutPanel, stored as a byte.
			int index = (Integer) v.getTag();
			mSetupInfo.layout = (byte) index;

			initLayoutPanel();
		
		//設定kbar種類
		//k棒
		}else if(v.getId() == R.id.text_line_kbar){
			//k棒種類:1,U棒:2,休市線:3
			mSetupInfo.chart_main = 1;
			
			initLayoutPanel();
		//U棒 op
		}
		else if(v.getId() == R.id.text_line_usbar){
			mSetupInfo.chart_main = 2;
			
			initLayoutPanel();
		}else if(v.getId() == R.id.text_line_closebar){
			mSetupInfo.chart_main = 3;
			
			initLayoutPanel();
		}
		
		// 【基本設定】滿版
		else if (v.getId() == R.id.pnl_chart_full) {
			// A panel click flips hasFull and pushes the new value into the switch so the two stay
			// in step.
			mSetupInfo.hasFull = !mSetupInfo.hasFull;

			SwitchButton btn_chart_full = (SwitchButton) v
					.findViewById(R.id.btn_chart_full);
			btn_chart_full.setChecked(mSetupInfo.hasFull);
		}
		// 【基本設定】恢復預設
		else if (v.getId() == R.id.btn_default_all) {
			doDefaultAll();
		}

		// 指標設定
		// 【指標設定】切換容器 - 指標清單
		else if (v.getId() == R.id.tab_layer_list) {
			switchLayerContainer(0);
		}
		// 【指標設定】切換容器 - 偏好指標
		else if (v.getId() == R.id.tab_layer_preferred) {
			switchLayerContainer(1);
		}
		
		//參數設定
		// 【參數設定】切換容器
		else if (v.getId() == R.id.tab_param_minute) {
			switchParamContainer(0);
		} else if (v.getId() == R.id.tab_param_day) {
			switchParamContainer(1);
		} else if (v.getId() == R.id.tab_param_week) {
			switchParamContainer(2);
		} else if (v.getId() == R.id.tab_param_month) {
			switchParamContainer(3);
		} else if (v.getId() == R.id.tab_param_five_minute) {
			switchParamContainer(4);
		} else if (v.getId() == R.id.tab_param_fifteen_minute) {
			switchParamContainer(5);
		} else if (v.getId() == R.id.tab_param_thirty_minute) {
			switchParamContainer(6);
		} else if (v.getId() == R.id.tab_param_sixty_minute) {
			switchParamContainer(7);
		} else if (v.getId() == R.id.btn_default) {
			// The Param goes back to its defaults, and its value area is rebuilt. Two levels up
			// from the button must reach a view that contains pnl_param_value, as the header
			// inside the indicator frame does.
			Param param = (Param) v.getTag();
			param.reset();

			View parent = (View) v.getParent().getParent();
			initParamPanelValue(
					(ViewGroup) parent.findViewById(R.id.pnl_param_value),
					param);

			param = (Param) v.getTag();
			param.reset();
			initParamPanelValue(
					(ViewGroup) ((View) v.getParent().getParent())
							.findViewById(R.id.pnl_param_value),
					param);

		//更新時間設定
		} else if (v.getId() == R.id.row_refresh){
			// Same row-position tag scheme as the layout rows, here counted by initFrequencyPanel
			// and stored in refresh.
			int index = (Integer) v.getTag();
			mSetupInfo.refresh = (byte) index;
			
			initFrequencyPanel();
		} else if (v.getId() == R.id.img_param_select) {
			// Flips the parameter's select flag and mirrors it on the icon's selected state.
			Param param = (Param) v.getTag(R.id.param_data);
			int item = (Integer) v.getTag(R.id.param_index);

			// 取消 -> 勾選
			if (!param.getSelect(item)) {
				param.setSelect(item, true);
				v.setSelected(true);
			}
			// 勾選 -> 取消
			else {
				param.setSelect(item, false);
				v.setSelected(false);
			}
		}
	}

	/**
	 * 載入設定結果
	 */
	public void load() {
		// 創造 投資顧問設定結果
		mSetupInfo = new TechSetupInfo(mContext);
		// 載入 投資顧問設定結果
		mSetupInfo.loadSetup();
		//載入介面配置
		mSetupInfo.loadView();
	}

	/**
	 * 顯示
	 * 
	 */
	public void show(View view, int width, int height) {
		// Puts the panel in a focusable, outside-touchable PopupWindow whose touch interceptor is
		// this object, so an ACTION_OUTSIDE touch reaches onTouch and dismisses it. The popup is
		// centred, 30px down from centre, with pan-mode soft input on both the activity and the
		// popup; dismiss later sets the activity back to ADJUST_NOTHING.
		if (contentView == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}


		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		mWindow = new PopupWindow(mContext);
		mWindow.setContentView(contentView);
		mWindow.setWidth(width);
		mWindow.setHeight(height);
		mWindow.setFocusable(true);
		mWindow.setTouchable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setTouchInterceptor(this);
		mWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		mWindow.showAtLocation(view, Gravity.CENTER, 0, 30);
	}

	/**
	 * 顯示
	 * 
	 * @param parent
	 */
	public void showPanel(View parent) {
		// Embeds the panel in a host view instead of a popup. Old children of the host container
		// are removed first, and clicks on the host are routed to onClick.
		pnl_popup_window = parent;
		pnl_popup_window.setOnClickListener(this);
		pnl_popup_window.setVisibility(View.VISIBLE);

		ViewGroup pnl_popup_content_full = (ViewGroup) pnl_popup_window
				.findViewById(R.id.pnl_popup_content_full);
		pnl_popup_content_full.removeAllViews();
		pnl_popup_content_full.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 關閉
	 */
	public void dismiss() {
		// Embedded mode is checked first. Both references are then cleared, so the next show or
		// showPanel starts fresh and a second dismiss does nothing.
		if (pnl_popup_window != null) {
			pnl_popup_window.setVisibility(View.GONE);
			ViewGroup pnl_popup_content_full = (ViewGroup) pnl_popup_window
					.findViewById(R.id.pnl_popup_content_full);
			pnl_popup_content_full.removeAllViews();
		} else if (mWindow != null) {
			mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
			mWindow.dismiss();
		}

		mWindow = null;
		pnl_popup_window = null;
	}

	/**
	 * Handles two sources. A touch on a parameter field clears focus to save the previous field
	 * and returns false, so the field still gets the touch. An outside touch from the popup's
	 * interceptor dismisses it and is consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 清除編輯模式
		if (v.getId() == R.id.edt_param_value) {
			View focus = contentView.findFocus();
			if (focus != null) {
				focus.clearFocus();
			}
		}
		// 點擊視窗範圍外時關閉
		else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			dismiss();
			return true;
		}

		return false;
	}

	

	/**
	 * 主圖下拉清單 - 框架
	 */
	public class DratetoListAdapter extends
			DratetoAdapter<TechSetupInfo.Info> implements View.OnClickListener, AdapterView.OnItemClickListener {

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// A recycled row is reused as is; only a missing row is inflated.
			if (v == null) {
				v = mInflater.inflate(R.layout.list_tech_diagram_setup_row,
						null);
			}

			TechSetupInfo.Info info = (TechSetupInfo.Info) getItem(position);
			if (info != null) {
				// 名稱
				TextView txt_name = (TextView) v.findViewById(R.id.txt_name);
				txt_name.setText(info.name);

				// 打勾
				ImageView img_tick = (ImageView) v.findViewById(R.id.img_tick);
				// The tick is worked out on each bind from preferred adapter membership, so
				// notifyDataSetChanged on this list is enough to redraw it.
				if (adapter_layer_preferred.hasItem(info)) {
					img_tick.setImageResource(R.drawable.img_ico_tick_black);
				} else {
					img_tick.setImageDrawable(null);
				}

				// The Info tag is what onClick's pnl_layer branch reads back.
				v.setTag(info);
				v.setContentDescription(info.getName());
			}

			return v;
		}

		/**
		 * 勾選圖示觸發設定
		 */
		@Override
		public void onClick(View v) {
			// Toggles the tagged Info in or out of the preferred list, then refreshes this list so
			// its tick follows.
			if (v.getId() == R.id.pnl_layer) {
				TechSetupInfo.Info info = (TechSetupInfo.Info) v.getTag();
				if (adapter_layer_preferred.hasItem(info)) {
					adapter_layer_preferred.removeItem(info);
				} else {
					adapter_layer_preferred.addItem(info);
				}
				notifyDataSetChanged();
			}
		}
		
		/**
		 * ListItem觸發設定
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			
			//取得點選的資料
			TechSetupInfo.Info info =  (TechSetupInfo.Info) getItem(position);
			
			// Same toggle as onClick, keyed by list position instead of a view tag.
			if (adapter_layer_preferred.hasItem(info)) {
				adapter_layer_preferred.removeItem(info);
			} else {
				adapter_layer_preferred.addItem(info);
			}
				notifyDataSetChanged();
			
			
		}

	}

	/**
	 * 偏好指標清單 - 框架
	 */
	public class DratetoPreferredAdapter extends
			DratetoAdapter<TechSetupInfo.Info> implements View.OnClickListener,
			TouchInterceptor.DropListener,TouchInterceptor.DragListener {

		/**
		 * Position of the row being dragged, which getView draws invisible. It is -1 before any
		 * drag; drop sets -100, and any negative value matches no row.
		 */
		private int mHide = -1;

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				v = mInflater.inflate(
						R.layout.list_tech_diagram_setup_row_preferred, null);
			}

			TechSetupInfo.Info info = (TechSetupInfo.Info) getItem(position);
			if (info != null) {
				// 名稱
				TextView txt_name = (TextView) v.findViewById(R.id.txt_name);
				txt_name.setText(info.name);

				// 刪除
				ImageView img_remove = (ImageView) v
						.findViewById(R.id.img_remove);
				// The remove icon carries its Info, so the shared onClick knows which item to
				// drop.
				img_remove.setTag(info);
				img_remove.setOnClickListener(this);
			}

			// 拖曳中的項目先隱藏
			if (mHide == position) {
				v.setVisibility(View.INVISIBLE);
			} else {
				v.setVisibility(View.VISIBLE);
			}

			return v;
		}

		@Override
		public void drop(int from, int to) {
			// The item was already moved during drag, so drop only unhides the row and redraws.
			mHide = -100;

			notifyDataSetChanged();
		}

		@Override
		public void drag(int from, int to) {
			// Each drag step moves the item at once; for items [A, B, C], drag(0, 2) gives [B, C,
			// A] and hides row 2.
			TechSetupInfo.Info info = items.remove(from);
			items.add(to, info);
			mHide = to;

			notifyDataSetChanged();
		}

		/**
		 * 刪除圖示觸發設定
		 */
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.img_remove) {
				removeItem((TechSetupInfo.Info) v.getTag());
				// The full list is refreshed as well so its tick for the removed item disappears.
				adapter_layer_list.notifyDataSetChanged();
			}
		}

		/**
		 * 判斷該項目是否存在
		 * 
		 * @param item
		 */
		public boolean hasItem(TechSetupInfo.Info item) {
			// Membership uses indexOf, so it matches by Info.equals.
			return items.indexOf(item) != -1;
		}

		/**
		 * 切換項目（新增或刪除項目）
		 * 
		 * @param item
		 */
		public void trigger(TechSetupInfo.Info item) {
			// Adds the item if absent and removes it if present, without calling
			// notifyDataSetChanged.
			if (hasItem(item)) {
				items.remove(item);
			} else {
				items.add(item);
			}
		}
	}
	
	/**
	 * EditText處理
	 * 
	 */
	public class OnEdtParamValueListener implements TextView.OnEditorActionListener,
			View.OnFocusChangeListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Saves the field's text and returns true, so the editor action is marked as handled.
			if (v.getId() == R.id.edt_param_value) {
				save(v);
			}

			return true;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Runs on both gaining and losing focus; either way the current text is written to the
			// Param as is, without range or format checks.
			if (v.getId() == R.id.edt_param_value) {
				save(v);
			}
		}

		/**
		 * 資料儲存
		 */
		public void save(View edt_param_value) {
			// Reads the Param and index tags set in initParamPanelValue, so it works only on
			// fields built there.
			Param param = (Param) edt_param_value.getTag(R.id.param_data);
			int item = (Integer) edt_param_value.getTag(R.id.param_index);

			param.setValue(item, ((TextView) edt_param_value).getText()
					.toString());
		}
	}
	
	/**
	 * Each callback only forwards to the AsyncTask base class, and doInBackground returns null.
	 */
	private class TaskDefaultAll extends AsyncTask<Void, Integer, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Same shape as TaskDefaultAll: base-class callbacks and a doInBackground that returns null.
	 */
	private class TaskDefault extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * 初始化更新頻率
	 */
	private void initFrequencyPanel(){
	
			// Calling findViewById on a view that already has the id returns that view, so both
			// variables point to the same group. Rows are counted as in initLayoutPanel, skipping
			// children that are not row_refresh.
			View pnl_refresh = contentView.findViewById(R.id.pnl_refresh);
			ViewGroup pnl_refresh_content = (ViewGroup) pnl_refresh
					.findViewById(R.id.pnl_refresh);
			for (int i = 0, index = 0; i < pnl_refresh_content.getChildCount(); i++) {
				View v = pnl_refresh_content.getChildAt(i);
				if (v.getId() != R.id.row_refresh) {
					continue;
				}

				ImageView img_select = (ImageView) v
						.findViewById(R.id.img_frequency_select);
				// The refresh byte is compared with the row's position; the match gets the tick
				// and selected state, and every row gets its tag and listener again.
				if (index == mSetupInfo.refresh) {
					img_select.setImageResource(R.drawable.img_ico_tick_black);
					v.setSelected(true);
				} else {
					img_select.setImageDrawable(null);
					v.setSelected(false);
				}

				v.setTag(index);
				v.setOnClickListener(this);
				index++;
			}
	}

	
	/**
	 * Moving the switch stores the requested state in hasFull and applies it to the switch; other
	 * switch ids are ignored.
	 */
	@Override
	public boolean onCheckedChanging(SwitchButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.btn_chart_full) {
			mSetupInfo.hasFull = isChecked;
			buttonView.setChecked(isChecked);
		}

		return false;
	}

}
