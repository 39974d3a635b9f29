/*
 * Shows a popup list of custom watchlist groups and adds the current stock item to the group the
 * user taps. The constructor picks the list type, loads and optionally filters the group ids, and
 * then runs the subclass `initData`, loads the properties and builds the views, in that order. A
 * tap on a group that is not full runs the add checks, adds the code through `portfolioHelper`,
 * builds the full gstks string and sends it in a setGSTKS telegram. A successful reply becomes a
 * message to `callBackCustomListHandler`, which saves the data, shows a toast, notifies the static
 * listener and refreshes the list. The fields `gsn`, `fullGstks` and `mPosition` are written by
 * the click handler and read later by the callback and the handler.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.R;
import com.drateto.function.exception.CustomSimpleException;
import com.drateto.function.object.CommonAddCustomInterface;
import com.drateto.function.util.MainUtility;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.portfolio.ICloudPortfolioHelper;
import com.drateto.variable.object.portfolio.IPortfolioHelper;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.object.trade.ITradeOther;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.Properties;

public abstract class BaseCommonAddCustomView extends View {
	private final String TAG = "BaseCommonAddCustomView";
	private final boolean DEBUG = false;
	private int mPosition = 0;// 用来记录当前选中的位置
	/**
	 * Last gstks string composed for the telegram, possibly replaced by the trade layer's version.
	 */
	private String fullGstks = "";
	/**
	 * Request serial from the most recent tap; each `SetGSTKSCallback` copies it when built.
	 */
	private String gsn;

	// 0：添加一只股票； 1：删除一只股票
	private final int ADD_THIS_ITEM = 0;
	private final int DELETE_THIS_ITEM = 1;

	protected Activity activity;
	/**
	 * Static, so every instance shares one listener and the last call to `setOnAddCustomListener`
	 * wins.
	 */
	private static CommonAddCustomInterface commonAddCustomListener;

	protected Properties configProperties;
	protected Properties messageProperties;
	protected IFunction function;
	protected Bundle bundle;
	protected STKItem stkItem;

	private ListView listview;
	private ItemAdapter adapter;
	protected IPortfolioHelper portfolioHelper;
	protected ICloudPortfolioHelper cloudPortfolioHelper;
	protected EnumSet.CustomListType customListType; // 自定义自选集的类型
	private DratetoTextView title;
	protected Button headerAddButton;

	protected Button headerDeleteButton;
	protected Button headBackButton;
	protected View popupView;

	/**
	 * Custom group names from the last add, split on "@".
	 */
	private String[] eachGroupName;
	protected ArrayList<String> groupIds;// 自选集组别
	/**
	 * Read by `getView` at the same positions as `groupIds`, so it must hold at least as many
	 * entries, in the same order.
	 */
	protected ArrayList<String> itemTitles;// 自选集命名

	public BaseCommonAddCustomView(Context context) {
		super(context);
		// Takes the helpers from the context when it implements `IFunction`; the four-argument
		// constructor falls back to its `function` argument for any helper still null.
		if (context instanceof IFunction) {
			IFunction iFunction = (IFunction) context;
			portfolioHelper = iFunction.getPortfolioHelper();
			cloudPortfolioHelper = iFunction.getCloudPortfolioHelper();
		}
	}

	protected abstract int getRootBackgroundResource();

	protected abstract int getListBackgroundResource();

	protected abstract int getBackButtonBackgroundResource();

	protected abstract String getTitleText();

	protected abstract void setupHeader();

	protected abstract void setupListView();

	protected abstract void initData();

	protected abstract int getNormalTextColor();

	protected abstract int getFullGroupTextColor();

	protected abstract int getItemBackgroundResource();

	protected abstract int getCountVisibility();

	/**
	 * Loads the config and message properties; it runs after `initData`, so subclass `initData`
	 * cannot rely on these two fields being loaded yet.
	 */
	private void onCreate() {
		configProperties = CommonUtility.getConfigProperties(activity);
		messageProperties = CommonUtility.getMessageProperties(activity);
	}

	/**
	 * Inflates the popup layout and styles the title and back button before `setupHeader`, so
	 * subclass header code can find them ready. `setupListView` runs before the adapter is
	 * attached.
	 */
	private void onCreateView() {
		popupView = activity.getLayoutInflater().inflate(R.layout.popupwindow_common_add_custom_view, null);
		popupView.setBackgroundResource(getRootBackgroundResource());
		title = (DratetoTextView) popupView.findViewById(R.id.head_text);
		title.setText(getTitleText());
		title.setTextSize(UICalculator.getRatioWidth(activity, 18));
		title.setGravity(Gravity.CENTER);
		title.setTextColor(SkinUtility.getColor(SkinKey.Z06));
		title.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 48);
		title.invalidate();

		headBackButton = (Button) popupView.findViewById(R.id.head_back_button);
		headBackButton.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 40);
		headBackButton.setBackgroundResource(getBackButtonBackgroundResource());
		UICalculator.setAutoText(headBackButton, messageProperties.getProperty("BACK"),
				(int) UICalculator.getWidth(activity) / 4, UICalculator.getRatioWidth(activity, 14),
				SkinUtility.getColor(SkinKey.Z06));

		setupHeader();

		listview = (ListView) popupView.findViewById(R.id.listview);
		setupListView();
		adapter = new ItemAdapter();
		listview.setBackgroundResource(getListBackgroundResource());
		listview.setDividerHeight(1);
		listview.setDrawingCacheBackgroundColor(0);
		listview.setAdapter(adapter);
	}

	static public void setOnAddCustomListener(CommonAddCustomInterface listener) {
		commonAddCustomListener = listener;
	}

	public BaseCommonAddCustomView(final Activity activity, final IFunction function, final Bundle bundle,
			STKItem stkItem) {
		this(activity);
		this.activity = activity;
		this.function = function;
		this.bundle = bundle;
		this.stkItem = stkItem;

		if (portfolioHelper == null) {
			portfolioHelper = function.getPortfolioHelper();
		}

		if (cloudPortfolioHelper == null) {
			cloudPortfolioHelper = function.getCloudPortfolioHelper();
		}
		// A missing key defaults to "Y", so TW futures and options then fall through to
		// `DRATETO_SECURITIES`.
		String configValue = CommonUtility.getConfigProperties(activity)
				.getProperty("ADD_FUTURES_AND_OPTION", "Y");
		Boolean isFuturesAndOptionEnable = configValue.equals("Y");

		// Overseas items go to OSF only when CUSTOM_LIST_OSF_A_CODE is set; TW futures or options
		// go to DRATETO only when futures and options are switched off; all else uses
		// DRATETO_SECURITIES.
		if (STKItem.isOverseasItem(stkItem)
				&& !TextUtils.isEmpty(CommonUtility.getConfigProperties(activity)
						.getProperty("CUSTOM_LIST_OSF_A_CODE", null))) {
			customListType = EnumSet.CustomListType.OSF;

		} else if ((!isFuturesAndOptionEnable && (STKItem.isTWFutures(stkItem) || STKItem.isTWOption(stkItem)))) {
			customListType = EnumSet.CustomListType.DRATETO;
		} else {
			customListType = EnumSet.CustomListType.DRATETO_SECURITIES;
		}

		groupIds = cloudPortfolioHelper.getGidArray(activity, customListType);

		ArrayList<String> filteredGroupList = null;
		// A null or empty filter result keeps the unfiltered ids. A non-empty result replaces them
		// with a shallow clone.
		if (activity instanceof ITradeCloud) {
			filteredGroupList = ((ITradeCloud) activity).filterCustomGroup(groupIds, stkItem);
			if (filteredGroupList != null && filteredGroupList.size() > 0) {
				groupIds = (ArrayList<String>) filteredGroupList.clone();
			}
		}
		initData();
		onCreate();
		onCreateView();
	}

	/**
	 * Caches the row's title and count views in the row tag, so recycled rows skip `findViewById`.
	 */
	class ViewHolder {
		private TextView title;
		private Button count;
	}

	/**
	 * Row count follows `groupIds`, while `getItem` and row titles read `itemTitles`.
	 */
	private class ItemAdapter extends BaseAdapter {
		/**
		 * Shared by all `getView` calls; it only holds the holder of the row currently being
		 * bound.
		 */
		private ViewHolder holder;

		@Override
		public int getCount() {
			return groupIds != null ? groupIds.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return itemTitles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View runView;
			if (null == convertView) {
				runView = activity.getLayoutInflater().inflate(R.layout.item_common_add_custom, parent, false);
				runView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 48);
				runView.setBackgroundResource(getItemBackgroundResource());
				runView.setContentDescription("PopupwindowList" + position);
				holder = new ViewHolder();
				holder.title = (TextView) runView.findViewById(R.id.text);
				// With the count button shown, the title leaves room for it. With it hidden, the
				// title fills the row from a small left margin and carries the count in its own
				// text.
				if (getCountVisibility() == View.VISIBLE) {
					holder.title.setGravity(Gravity.CENTER_VERTICAL);
				} else {
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.title.getLayoutParams();
					layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
					layoutParams.leftMargin = (int) UICalculator.getRatioWidth(activity, 10);
					holder.title.setGravity(Gravity.CENTER | Gravity.LEFT);
				}

				holder.count = (Button) runView.findViewById(R.id.count);
				holder.count.setBackgroundResource(R.drawable.phone_alarm_n);
				holder.count.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 56);
				holder.count.setVisibility(getCountVisibility());
				holder.count.setFocusable(false);
				holder.count.setClickable(false);
				runView.setTag(holder);
			} else {
				runView = convertView;
				holder = (ViewHolder) runView.getTag();
			}
			// Clears text and the badge background first, because a recycled row still shows the
			// previous group's values.
			holder.title.setText("");
			holder.count.setText("");
			holder.count.setBackgroundResource(R.drawable.phone_alarm_n);
			// Resets the touch listener because a recycled row may carry the consuming listener
			// set for a full group; returning false lets touches reach the click listener again.
			runView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return false;
				}
			});
			UICalculator.setAutoText(holder.count, String.valueOf(getGroupCount(position)),
					(int) (UICalculator.getWidth(activity) / 5.0f), UICalculator.getRatioWidth(activity, 16),
					getNormalTextColor());

			// The group counts as full when its size reaches the maximum. For example, 50 items
			// with a maximum of 50 is full, and with the count hidden the title reads
			// "Name(50/50)" in the full-group colour.
			final int maxCount = cloudPortfolioHelper.getGroupMaxCounts(groupIds.get(position));
			if (getGroupCount(position) >= maxCount) {
				if (getCountVisibility() == View.VISIBLE) {
					holder.count.setBackgroundResource(R.drawable.phone_alarm_d);
					UICalculator.setAutoText(holder.title, itemTitles.get(position),
							(int) (UICalculator.getWidth(activity) - UICalculator.getWidth(activity) / 5.0f),
							UICalculator.getRatioWidth(activity, 20), getFullGroupTextColor());
				} else {
					UICalculator.setAutoText(holder.title, itemTitles.get(position) + "("
							+ String.valueOf(getGroupCount(position)) + "/" + maxCount + ")",
							(int) (UICalculator.getWidth(activity) - UICalculator.getWidth(activity) / 5.0f),
							UICalculator.getRatioWidth(activity, 20), getFullGroupTextColor());
				}

				// 组别已满时拦截点击
				runView.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			} else {
				if (getCountVisibility() == View.VISIBLE) {
					holder.count.setBackgroundResource(R.drawable.phone_alarm_n);
					UICalculator.setAutoText(holder.title, itemTitles.get(position),
							(int) (UICalculator.getWidth(activity) - UICalculator.getWidth(activity) / 5.0f),
							UICalculator.getRatioWidth(activity, 20), getNormalTextColor());
				} else {
					UICalculator.setAutoText(holder.title, itemTitles.get(position) + "("
							+ String.valueOf(getGroupCount(position)) + "/" + maxCount + ")",
							(int) (UICalculator.getWidth(activity) - UICalculator.getWidth(activity) / 5.0f),
							UICalculator.getRatioWidth(activity, 20), getNormalTextColor());
				}

				// The add path only hangs on rows below the limit. Each check in `onClick` can end
				// the add early, in order: the trade layer's veto, the futures/option rule, then
				// the duplicate check.
				runView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mPosition = position;
						final String gID = groupIds.get(position);

						// When a trade implementation is present, it can refuse this item for this
						// group before anything changes.
						ITradeOther iTradeOther = TradeImpl.other;
						if(iTradeOther != null) {
							if(!iTradeOther.canAddProduction(gID, null, new STKItem[]{stkItem})) {
								return;
							}
						}

						// For codes ending in ".IF" or ".IO", or for market type "10", groups
						// whose id is a single uppercase letter need an extra `MainUtility` check.
						if (stkItem.code.endsWith(".IF") || stkItem.code.endsWith(".IO")
								|| (stkItem.marketType != null && stkItem.marketType.equals("10"))) {
							if (gID.matches("[A-Z]")) {
								if (!MainUtility.canAdd2CustomListGroup(activity, stkItem)) {
									return;
								}
							}
						}

						// Zero means the code is not yet in the group; any other value shows the
						// "already has item" toast and sends nothing.
						if (portfolioHelper.checkCustomListData(activity, gID, stkItem.code) == 0) {
							// Stored in the field so the callback built below captures this same
							// serial.
							gsn = Utility.getPhoneDateTime(NetworkManager.getInstance().datatimeMargin);

							ArrayList<STKItem> activeSTKList = new ArrayList<STKItem>();
							activeSTKList.add(stkItem);
							cloudPortfolioHelper.updateSearchSTKs(activeSTKList);

							// Adds the code to the group through `portfolioHelper` and returns the
							// group's gstks string, which is what gets sent and saved.
							String gstks = portfolioHelper.addSTK(activity, gID, stkItem.code);

							StringBuilder gIDStr = new StringBuilder();
							// Rebuilds the group name list with a trailing separator, e.g. "A@B"
							// becomes "A@B@"; otherwise the names part stays empty.
							if (portfolioHelper.isEditMtkGroupName(activity)) {
								eachGroupName = portfolioHelper.getCustomStockData(activity).getCustomGroupName(false)
										.split("@");
								for (String s : eachGroupName) {
									gIDStr.append(s).append("@");
								}
							} else {
								gIDStr.append("");
							}

							boolean isEditMtkGroupName = activity.getResources().getBoolean(R.bool.IsOpenEditGroupName);
							fullGstks = Utility.getTrueGstks((isEditMtkGroupName & !CommonInfo.isTrade), gstks,
									gIDStr.toString());

							// A non-null result from the trade layer replaces both the full string
							// and the one saved on success.
							String newFullGstks = iTradeOther != null ? iTradeOther.getFullGstks(fullGstks) : null;
							if (newFullGstks != null) {
								fullGstks = newFullGstks;
								gstks = newFullGstks;
							}
							// An empty gstks string is reported with the custom name and list data
							// for diagnosis, but the telegram is still sent.
							if (gstks != null && gstks.equals("")) {
								Exception gstksException = new Exception("Custom Empty : FinanceListManagerV2");
								String objectDatas = cloudPortfolioHelper.getCustomNameData() + ","
										+ portfolioHelper.getCustomStockData(activity).CustomListData;
								CustomSimpleException.uncaughtException(gstksException, objectDatas);
							}

							PublishTelegram.getInstance().send("S",
									FunctionTelegram.getInstance().setGSTKS(activity, CommonInfo.prodID, gsn, fullGstks,
											""),
									new SetGSTKSCallback(gstks, gID));

						} else {
							Toast.makeText(activity, messageProperties.getProperty("FINANCE_LIST_MANAGER_HAS_ITEM"),
									Toast.LENGTH_LONG).show();
						}

					}

				});
			}
			return runView;
		}

		/**
		 * Current item count of the group at this row, as reported by `portfolioHelper`.
		 */
		private int getGroupCount(int position) {
			return portfolioHelper.getCustomListSize(groupIds.get(position));
		}

		/**
		 * Turns a successful setGSTKS reply into an `ADD_THIS_ITEM` message for the handler,
		 * passing the item name, gstks and group id at indices 0, 1 and 2.
		 */
		public class SetGSTKSCallback implements ICallback {
			private String gstks;
			private String gID;
			/**
			 * Captured at construction, so a later tap that overwrites the outer `gsn` does not
			 * change the serial this reply saves under.
			 */
			private final String gsn = BaseCommonAddCustomView.this.gsn;

			public SetGSTKSCallback(String gstks, String gID) {
				this.gstks = gstks;
				this.gID = gID;
			}

			@Override
			public void callback(TelegramData result) {
				// Only a reply with both codes zero continues. Other codes end here with no
				// message, toast or dialog dismissal.
				if (result.peterCode == 0 && result.gatewayCode == 0) {
					String[] strArr = { stkItem.name, gstks, gID };
					Message msg = new Message();
					msg.what = ADD_THIS_ITEM;
					msg.obj = strArr;
					Bundle bundle = new Bundle();
					bundle.putString("GSN", gsn);
					msg.setData(bundle);
					callBackCustomListHandler.sendMessage(msg);
				}
			}

			@Override
			public void callbackTimeout() {
				// On timeout, the user is told, the progress dialog is closed, and no local save
				// follows.
				ToastUtility.showMessage(activity,
						messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				function.dismissProgressDialog();
			}

		}
	}

	/**
	 * Created with the no-argument `Handler` constructor, so messages run on the looper of the
	 * thread that built this view. That thread is the UI thread when the view is built there.
	 */
	private Handler callBackCustomListHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String[] customData = (String[]) msg.obj;
			switch (msg.what) {
			case ADD_THIS_ITEM:
				// Saves the gstks under the captured serial, first through the helper and then to
				// the phone database.
				portfolioHelper.updateAndSaveData(activity, msg.getData().getString("GSN"), customData[1], null);
				Utility.updateToPhoneDatabase(activity, msg.getData().getString("GSN"), customData[1]);

				// Any exception while formatting or showing the completion toast is swallowed, so
				// the save steps above stand and the steps below still run.
				try {
					String messageFormat = messageProperties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE");
					ToastUtility.showMessage(activity, String.format(messageFormat, customData[0],
							cloudPortfolioHelper.getCustomListName(activity, customData[2])));
				} catch (Exception e) {
				}

				if (commonAddCustomListener != null) {
					// The position is looked up from the added group id in customData[2].
					int defLimit = cloudPortfolioHelper.getGroupMaxCounts(customData[2]);
					commonAddCustomListener.onAddCustomFinished(customData[2], groupIds.indexOf(customData[2]), stkItem,
							String.valueOf(portfolioHelper.getCustomListSize(customData[2])),
							Integer.toString(defLimit));
				}

				// With an app widget, clears the cached stock-name list for this product and user,
				// then saves it again for the updated group.
				if (true == CommonInfo.hasAppWidget) {
					DBUtility.deleteData(activity, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
					cloudPortfolioHelper.saveCustomerListStockName(activity, customData[2]);
				}

				// When the activity returns true from `doExtraAction`, the list refresh waits for
				// its sync callback and runs on the UI thread; otherwise the list refreshes at
				// once.
				if (!(activity instanceof ITradeCloud)
						|| !((ITradeCloud) activity).doExtraAction(customData[2], ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
							@Override
							public void onSyncComplete(ICloudSyncListener.ActionType actionType, boolean isSuccess) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										adapter.notifyDataSetChanged();
									}
								});
							}
						})) {
					adapter.notifyDataSetChanged();
				}

				if (TradeImpl.other != null)
					TradeImpl.other.uploadCBSGroup(customData[2],
							cloudPortfolioHelper.getCustomListName(activity, customData[2]));

				break;
			// Uses the same save steps as an add, but takes the widget and upload group from
			// `mPosition`, the last tapped row, instead of from the message.
			case DELETE_THIS_ITEM:
				portfolioHelper.updateAndSaveData(activity, msg.getData().getString("GSN"), customData[1], null);
				Utility.updateToPhoneDatabase(activity, msg.getData().getString("GSN"), customData[1]);

				if (true == CommonInfo.hasAppWidget) {
					DBUtility.deleteData(activity, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
					cloudPortfolioHelper.saveCustomerListStockName(activity, groupIds.get(mPosition));
				}

				if (!(activity instanceof ITradeCloud)
						|| !((ITradeCloud) activity).doExtraAction(customData[2], ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
							@Override
							public void onSyncComplete(ICloudSyncListener.ActionType actionType, boolean isSuccess) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										adapter.notifyDataSetChanged();
									}
								});
							}
						})) {
					adapter.notifyDataSetChanged();
				}

				TradeImpl.other.uploadCBSGroup(groupIds.get(mPosition),
						cloudPortfolioHelper.getCustomListName(activity, groupIds.get(mPosition)));
				break;
			}

		}

	};
}
