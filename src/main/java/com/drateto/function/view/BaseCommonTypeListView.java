/*
 * Shows a popup panel of stock lists grouped into tabs: a horizontal strip of labels built from
 * tabNames, and a ListView whose rows are fetched from the server for the market code in tabCodes
 * at the selected index. Tapping a tab posts HANDLER_SUB_TAB, which restyles the strip, empties
 * the list and calls requestStockList. The parsed reply comes back as a HANDLER_SET_ADAPTER
 * message tagged with the tab it was requested for, so list and progress-bar changes from network
 * callbacks reach the views through the handler. Tapping a row fires a StockDetail event through
 * functionHandler, closes the right side drawer and dismisses the popup.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.object.DratetoPopupwindowInterface;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.SimpleSideDrawer;

import java.util.ArrayList;
import java.util.Properties;

/**
 * The content to display is rootView, returned by getView; this View overrides no drawing of its
 * own.
 */
public class BaseCommonTypeListView extends View {
	private final String TAG = BaseCommonTypeListView.class.getSimpleName();
	private final boolean DEBUG = false;

	private final int PROGRESS_BAR_WIDTH_HEIGHT = 36;
	private final int DISMISS_PROGRESS_BAR_DELAY = 200;
	private final String PROGRESS_BAR_BG_COLOR = "#77000000";

	protected View rootView;
	/**
	 * Static, so one listener is shared by every instance; it is set through setListener and
	 * checked when a row is tapped.
	 */
	private static DratetoPopupwindowInterface mDratetoPopupwindowInterface;

	private FrameLayout progressBar;
	private TextView actionbar_title;
	private DratetoButton actionbar_back;
	private ItemAdapter adapter;
	private ListView listview;
	protected Activity activity;
	protected IFunction functionHandler;
	protected Bundle bundle;
	protected Properties configProperties;
	protected Properties messageProperties;
	private String gsn;

	private HorizontalScrollView hScrollview;
	private LinearLayout scrollview_layout;
	private LinearLayout content;

	private String[][] contentCodes;
	private String[][] contentNames;
	private String[] tabNames;
	private String[] tabCodes;
	private int mPosition = 0;
	private int currentTab = 0;
	private final int HANDLER_PROGRESS_ON = 0;
	private final int HANDLER_PROGRESS_OFF = 1;
	private final int HANDLER_SUB_TAB = 3;
	private final int HANDLER_SET_ADAPTER = 4;
	private final int HANDLER_H_SCROLLVIEW_POSITION = 5;
	/**
	 * Handler(Callback) binds to the Looper of the thread that constructs this view, so every case
	 * below runs there; unknown codes return false and are left unhandled.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case HANDLER_PROGRESS_ON:
				progressBar.setVisibility(View.VISIBLE);
				return true;
			case HANDLER_PROGRESS_OFF:
				progressBar.setVisibility(View.GONE);
				return true;
			case HANDLER_SUB_TAB:
				changeTab();
				requestStockList();
				return true;
			case HANDLER_SET_ADAPTER:

				// msg.obj is the list parsed in requestStockList(); no other sender uses this
				// message code. msg.arg1 is the tab the list was requested for.
				if (msg.arg1 != currentTab) {
					// A reply for a tab the user has since left is dropped; the newer request for
					// the current tab posts its own list or hides the progress bar itself.
					return true;
				}
				adapter.setStkItemArray((ArrayList<STKItem>) msg.obj);
				adapter.notifyDataSetChanged();
				dismissProgressBar();
				return true;
			case HANDLER_H_SCROLLVIEW_POSITION:
				int width_temp = 0;

				// Scroll so that the selected tab is in view
				for (int i = 0; i < currentTab; i++) {
					width_temp += tabNames[i].length();
				}

				// Follows the per-tab width of characters × ratio width of 14 used in
				// onCreateView, plus spacing per preceding tab. Example: tabNames {"AB","CDE","F"}
				// with currentTab 2 sums 5 characters, giving 5 × ratio width of 14 plus 2 × 2 ×
				// ratio width of 5.
				width_temp = (int) (width_temp * UICalculator.getRatioWidth(
						activity, 14) + currentTab
						* UICalculator.getRatioWidth(activity, 5) * 2);

				hScrollview.scrollTo(width_temp, 0);
				return true;
			default:
				return false;
			}

		}
	});

	public BaseCommonTypeListView(Context context) {
		super(context);
	}

	/**
	 * Resets every tab to the unselected colour with a hidden underline, then highlights
	 * currentTab. Tabs are found by the "tab_<index>" tags set in onCreateView, so tabNames must
	 * still match the tabs that were added. Setting the adapter's list to null makes getCount
	 * return 0, so the previous tab's rows vanish while the new list loads.
	 */
	private void changeTab() {
		int count = tabNames.length;
		for (int i = 0; i < count; i++) {
			View view = scrollview_layout.findViewWithTag("tab_" + i);

			((TextView) view.findViewById(R.id.text))
					.setTextColor(SkinUtility.getColor(SkinKey.A04));
			((TextView) view.findViewById(R.id.underline))
					.setVisibility(View.INVISIBLE);

		}
		View view = scrollview_layout.findViewWithTag("tab_" + currentTab);

		((TextView) view.findViewById(R.id.text)).setTextColor(SkinUtility
				.getColor(SkinKey.A16));
		((TextView) view.findViewById(R.id.underline))
				.setVisibility(View.VISIBLE);

		showProgressBar();
		adapter.setStkItemArray(null);
		adapter.notifyDataSetChanged();
	}

	private void dismissProgressBar() {
		dismissProgressBar(false);
	}

	/**
	 * Must run before onCreateView, which reads messageProperties for the close button's label.
	 */
	private void onCreate() {
		configProperties = CommonUtility.getConfigProperties(activity);
		messageProperties = CommonUtility.getMessageProperties(activity);
	}

	/**
	 * Inflates the layout and sizes its widgets by UICalculator ratios. tabNames and currentTab
	 * must already be set: the title is tabNames[currentTab], so an out-of-range page throws here.
	 * Ends by requesting the first tab's list.
	 */
	private void onCreateView() {

		rootView = activity.getLayoutInflater().inflate(
				R.layout.popupwindow_common_type_list_view, null);

		rootView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
		progressBar = (FrameLayout) rootView
				.findViewById(R.id.progress_bar_layout);
		progressBar.setBackgroundColor(Color.parseColor(PROGRESS_BAR_BG_COLOR));
		progressBar.findViewById(R.id.progress_bar).getLayoutParams().width = (int) UICalculator
				.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);
		progressBar.findViewById(R.id.progress_bar).getLayoutParams().height = (int) UICalculator
				.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);

		View actionbar_layout = rootView.findViewById(R.id.actionbar);

		DratetoButton actionbarIcon = (DratetoButton) actionbar_layout
				.findViewById(R.id.actionbar_icon);
		actionbarIcon.getLayoutParams().width = (int) UICalculator
				.getRatioWidth(activity, 32);
		actionbarIcon.getLayoutParams().height = (int) UICalculator
				.getRatioWidth(activity, 32);
		actionbarIcon.setBackgroundResource(R.drawable.btn_back_2);
		actionbarIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		actionbar_title = (TextView) actionbar_layout
				.findViewById(R.id.actionbar_title);
		UICalculator.setAutoText(actionbar_title, tabNames[currentTab],
				(int) (UICalculator.getWidth(activity) / 2.00f),
				UICalculator.getRatioWidth(activity, 16),
				SkinUtility.getColor(SkinKey.Z06));

		actionbar_back = (DratetoButton) actionbar_layout
				.findViewById(R.id.actionbar_back);

		UICalculator
				.setAutoText(actionbar_back, messageProperties
						.getProperty("CLOSE"), (int) (UICalculator
						.getWidth(activity) / 4.00f), UICalculator
						.getRatioWidth(activity, 14),
						SkinUtility.getColor(SkinKey.Z06));
		actionbar_back.getLayoutParams().height = (int) UICalculator
				.getRatioWidth(activity, 30);
		content = (LinearLayout) rootView.findViewById(R.id.content);

		hScrollview = (HorizontalScrollView) rootView
				.findViewById(R.id.horizontalScrollView1);
		scrollview_layout = (LinearLayout) rootView
				.findViewById(R.id.scrollview_layout);

		scrollview_layout.getLayoutParams().height = (int) UICalculator
				.getRatioWidth(activity, 30);
		scrollview_layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A15));

		int count = tabNames.length;

		int width;
		// One tab per tabNames entry, its width proportional to the label's character count; a
		// 4-character label gets 4 × ratio width of 14. Every tab has a left margin and only the
		// last also has a right margin, so the strip ends with padding.
		for (int i = 0; i < count; i++) {

			width = tabNames[i].length();
			width *= UICalculator.getRatioWidth(activity, 14);
			View view = activity.getLayoutInflater().inflate(
					R.layout.item_common_search_tab, null);
			// This tag is how changeTab finds the tab and how the click handler recovers its index
			// by splitting on "_".
			view.setTag("tab_" + i);
			TextView p = (TextView) view.findViewById(R.id.text);
			p.setGravity(Gravity.CENTER);
			TextView underline = (TextView) view
					.findViewById(R.id.underline);
			underline.getLayoutParams().height = (int) UICalculator
					.getRatioWidth(activity, 2);
			underline.setBackgroundResource(R.drawable.bg_divide_under_line_v3);
			p.setText(tabNames[i]);
			p.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			if (currentTab == i) {
				p.setTextColor(SkinUtility.getColor(SkinKey.A16));
				underline.setVisibility(View.VISIBLE);
			} else {
				p.setTextColor(SkinUtility.getColor(SkinKey.A04));
				underline.setVisibility(View.INVISIBLE);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
					LinearLayout.LayoutParams.MATCH_PARENT);
			params.leftMargin = (int) UICalculator.getRatioWidth(activity, 10);
			if (i == count - 1) {
				params.rightMargin = (int) UICalculator.getRatioWidth(activity,
						10);
			}
			params.gravity = Gravity.CENTER;

			scrollview_layout.addView(view, params);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Re-tapping the tab already selected does nothing, so no duplicate request is
					// sent.
					if (currentTab != Integer.parseInt(arg0.getTag()
							.toString().split("_")[1])) {
						currentTab = Integer
								.parseInt(arg0.getTag().toString().split("_")[1]);
						handler.sendEmptyMessage(HANDLER_SUB_TAB);
					}
				}
			});
		}

		TextView head_divide_under_line = (TextView) rootView
				.findViewById(R.id.divide_under_line);
		head_divide_under_line.getLayoutParams().height = (int) UICalculator
				.getRatioWidth(activity, 1);
		head_divide_under_line
				.setBackgroundResource(R.drawable.bg_divide_under_line_v3);

		listview = (ListView) rootView.findViewById(R.id.listview);
		listview.setCacheColorHint(0);
		adapter = new ItemAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped item is wrapped in a one-item ItemSet with ItemPosition 0, so the
				// detail screen opens on just that stock.
				CommonUtility.userRecord(activity, ((STKItem) adapter.getItem(arg2)).code);
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "StockDetail");
				Bundle config = new Bundle();
				ArrayList<STKItem> items = new ArrayList<STKItem>();
				items.add(((STKItem) adapter.getItem(arg2)));
				config.putParcelableArrayList("ItemSet", items);
				config.putInt("ItemPosition", 0);
				bundle.putBundle("Config", config);
				functionHandler.doFunctionEvent(bundle);
				((SimpleSideDrawer) functionHandler.getSimpleSideDrawer())
						.closeRightSide();
				// When the static listener is set it handles dismissal; otherwise the shared popup
				// is closed directly.
				if (BaseCommonTypeListView.mDratetoPopupwindowInterface != null) {
					BaseCommonTypeListView.mDratetoPopupwindowInterface
							.onDismissPopupwindow();
				} else {
					DratetoPopwindow.dismissPopup();
				}
			}

		});

		// The delay lets the strip be laid out first, since HorizontalScrollView clamps scrollTo
		// to its child's measured width.
		handler.sendEmptyMessageDelayed(HANDLER_H_SCROLLVIEW_POSITION,
				DISMISS_PROGRESS_BAR_DELAY);

		requestStockList();

	}

	/**
	 * Fields are assigned before onCreate and onCreateView because building the view reads
	 * tabNames, tabCodes and currentTab; page is the index of the tab shown and loaded first, and
	 * tabCodes must be at least as long as tabNames.
	 */
	public BaseCommonTypeListView(Activity activity,
			IFunction functionHandler, Bundle bundle, String[] Codes,
			String[] Names, int page) {
		super(activity);
		this.activity = activity;
		this.functionHandler = functionHandler;
		this.bundle = bundle;

		this.tabNames = Names;
		this.tabCodes = Codes;
		this.currentTab = page;

		onCreate();
		onCreateView();
	}

	/**
	 * 監聽PopUpWindow前端點到東西後執行的方法
	 */
	public static void setListener(
			DratetoPopupwindowInterface mDratetoPopupwindowInterface) {
		BaseCommonTypeListView.mDratetoPopupwindowInterface = mDratetoPopupwindowInterface;
	}

	/**
	 * Goes through the handler, like dismissProgressBar, so either can be called from a network
	 * callback.
	 */
	private void showProgressBar() {
		handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Adapter over the current tab's STKItem list; a null list counts as empty.
	 */
	private class ItemAdapter extends BaseAdapter {
		private int codeColumnWidth;
		private int nameColumnWidth;
		private int height;
		private int iconWidth;
		private ArrayList<STKItem> stkItemData;

		/**
		 * avg is the screen width minus six ratio widths of 5; the code column takes a quarter of
		 * it, the icon a fixed square of ratio width 30, the name the rest. Example: avg 1000 with
		 * a 90 icon gives code 250 and name 660.
		 */
		public ItemAdapter() {
			int avg = (int) (UICalculator.getWidth(activity) - UICalculator
					.getRatioWidth(activity, 5) * 6);
			height = (int) UICalculator.getRatioWidth(activity, 48);

			codeColumnWidth = avg / 4;
			iconWidth = (int) UICalculator.getRatioWidth(activity, 30);

			nameColumnWidth = avg - codeColumnWidth - iconWidth;
		}

		@Override
		public int getCount() {
			if (stkItemData == null) {
				return 0;
			} else {
				return stkItemData.size();
			}
		}

		@Override
		public Object getItem(int position) {
			// Assumes a non-null list; getCount returning 0 for null keeps the ListView from
			// calling this then.
			return stkItemData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			RecordViewHolder holder;
			// A new row inflates and sizes its children once and keeps them in a RecordViewHolder
			// tag; recycled rows reuse that holder.
			if (view == null) {
				holder = new RecordViewHolder();

				view = activity
					.getLayoutInflater()
					.inflate(R.layout.item_common_search_v2, parent, false);
				view.getLayoutParams().height = height;
				holder.icon = (ImageView) view.findViewById(R.id.add_custom);
				holder.icon.getLayoutParams().width = iconWidth;
				holder.icon.getLayoutParams().height = iconWidth;

				holder.code = (TextView) view.findViewById(R.id.code);
				holder.code.getLayoutParams().width = codeColumnWidth;
				holder.code.getLayoutParams().height = height;
				holder.code.setGravity(Gravity.CENTER_VERTICAL);

				holder.name = (TextView) view.findViewById(R.id.name);
				holder.name.getLayoutParams().width = nameColumnWidth;
				holder.name.getLayoutParams().height = height;
				holder.name.setGravity(Gravity.CENTER_VERTICAL);
				view.setTag(holder);

			} else {
				holder = (RecordViewHolder) view.getTag();
			}
			// Recycled rows still carry the previous item's content, so it is reset before the new
			// item is bound.
			holder.icon.setBackgroundResource(0);
			holder.code.setText("");
			holder.name.setText("");

			holder.icon.setBackgroundResource(R.drawable.btn_add);
			// A new listener on each bind captures this row's position, so the add button acts on
			// the item now shown, not the one the recycled row first held.
			holder.icon
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DratetoPopwindow.getCommonAddCustom(activity,
							functionHandler, bundle,
							(STKItem) ItemAdapter.this
								.getItem(position), false);
				}
			});

			UICalculator.setAutoText(holder.code,
					((STKItem) getItem(position)).code, codeColumnWidth,
					UICalculator.getRatioWidth(activity, 16),
					SkinUtility.getColor(SkinKey.Z06));
			UICalculator.setAutoText(holder.name,
					((STKItem) getItem(position)).name, nameColumnWidth,
					UICalculator.getRatioWidth(activity, 16),
					SkinUtility.getColor(SkinKey.Z06));
			return view;
		}

		public ArrayList<STKItem> getsetStkItemArray() {

			return stkItemData;
		}

		/**
		 * The previous list is cleared in place before being replaced; passing null empties the
		 * adapter.
		 */
		public void setStkItemArray(ArrayList<STKItem> array) {
			if (stkItemData != null) {
				stkItemData.clear();
			}
			stkItemData = array;
		}

	}

	/**
	 * Shows the progress bar and asks the server for the list under tabCodes[currentTab]; each
	 * reply path either posts the list through the handler or hides the progress bar.
	 */
	protected void requestStockList() {

		showProgressBar();

		// Captured so the reply can be compared with currentTab, which may change before the reply
		// arrives.
		final int requestTab = currentTab;
		PublishTelegram telegram = PublishTelegram.getInstance();

		telegram.send(telegram.getServerNameFromMarketType(tabCodes[currentTab], true),
				FunctionTelegram.getInstance().getSTKRange(tabCodes[currentTab],
						0, 999), new ICallback() {

					@Override
					public void callback(TelegramData telegramData) {

						// Content is parsed only when both codes are 0; otherwise both codes are
						// shown in a toast.
						if (telegramData.gatewayCode == 0
								&& telegramData.peterCode == 0) {
							STKItemArray stkitemarray = ParserTelegram.parseSTK(
									ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content));

							// An empty result leaves the adapter as it was, which is empty after a
							// tab change, and shows LISTVIEW_NO_DATA.
							if (stkitemarray.list.size() > 0) {
								Message msg = Message.obtain();
								msg.what = HANDLER_SET_ADAPTER;
								msg.arg1 = requestTab;
								msg.obj = stkitemarray.list;
								handler.sendMessage(msg);
							} else {
								ToastUtility.showMessage(activity,
										messageProperties
												.getProperty("LISTVIEW_NO_DATA"));
								dismissProgressBar();
							}

						} else {

							ToastUtility.showMessage(activity, "peterCode="
									+ telegramData.peterCode + "\ngatewayCode="
									+ telegramData.gatewayCode);
							dismissProgressBar();
						}
					}

					@Override
					public void callbackTimeout() {

						ToastUtility
								.showMessage(
										activity,
										messageProperties
												.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						dismissProgressBar();
					}

				});

	}

	/**
	 * true hides the progress bar after DISMISS_PROGRESS_BAR_DELAY milliseconds; false hides it on
	 * the handler's next turn.
	 */
	private void dismissProgressBar(boolean flag) {
		if (flag) {
			handler.sendEmptyMessageDelayed(HANDLER_PROGRESS_OFF,
					DISMISS_PROGRESS_BAR_DELAY);
		} else {
			handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
		}
	}

	/**
	 * Caches a row's child views so getView skips findViewById on recycled rows.
	 */
	private class RecordViewHolder {
		ImageView icon;
		TextView code;
		TextView name;
	}

}
