/*
 * Lets the user choose which products from a list passed in the fragment arguments under "ItemSet"
 * belong to one custom portfolio group, using a two-column grid of checkboxes plus select-all,
 * cancel-all and a group picker. The selection lives in selectedProduct, which runs parallel to
 * stockItems. originalSelectedProduct holds a baseline snapshot used to detect changes,
 * editedStocks records every code the user toggled, and itemPositions maps each code to its index.
 * onCreate loads the group lists and the current group, onCreateView reads the items and builds
 * the views, and onResume allocates the selection and marks existing members. Finish or back then
 * calls save(), which sends the new member list and a deletion list as a telegram and, on success,
 * updates local data and navigates back. UI refreshes go through the handler's message codes.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.exception.CustomSimpleException;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.portfolio.CustomStockData;
import com.drateto.variable.object.portfolio.ICloudPortfolioHelper;
import com.drateto.variable.object.portfolio.PortfolioParams;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.regex.Pattern;

public class AddCustomList extends BaseFragment {
	/**
	 * Static, so the value read from the arguments in onCreate is shared by every instance of this
	 * fragment.
	 */
	private static boolean isFuturesPage = false;
	private static boolean isOptionPage = false;
	private final String TAG = "AddCustomList";
	private final boolean DEBUG = false;

	/**
	 * Id of the group being edited; it is also persisted under the "GID_" key so the next visit
	 * opens on the same group.
	 */
	protected String groupId;
	/**
	 * Maps a product code to its index in stockItems; filled in onCreateView. When a code occurs
	 * twice, the later index wins.
	 */
	protected Bundle itemPositions;
	/**
	 * Snapshot of selectedProduct taken by changeGroupInit when its backup flag is set;
	 * isUserChanged compares against it.
	 */
	private boolean[] originalSelectedProduct;
	/**
	 * Index i is true when stockItems.get(i) is checked. It is allocated only in onResume when
	 * there are items, so it stays null for an empty list.
	 */
	private boolean[] selectedProduct;
	protected ArrayList<STKItem> stockItems;
	/**
	 * Segments of the stored custom group name string split on "@"; save() rejoins them with "@".
	 */
	protected String[] newGroupNames;
	protected ArrayList<String> groupNames;
	/**
	 * What editSTK returns for the new member list, possibly replaced by TradeImpl.other's full
	 * list. The success callback saves it locally.
	 */
	private String gstks;
	/**
	 * Time stamp sent with the request and saved alongside gstks on success.
	 */
	private String gsn;
	protected String currentGroupName;
	private Button groupButton;
	private Button cancelAll;
	private Button selectAll;
	protected ArrayList<String> groupIds;
	/**
	 * One "name (size)" label per group, index-aligned with groupNames and groupIds.
	 */
	protected String[] groupLabels;
	protected Bundle groupNameTable;
	private DratetoDialog dialog;
	private CustomAdapter customAdapter;
	/**
	 * Code to last checked state for each product the user toggled. save() takes such codes from
	 * the current selection instead of keeping their stored membership.
	 */
	protected Bundle editedStocks;
	private int groupPosition = 0;
	private int totalCount = 0;
	/**
	 * Guards Finish and Back against repeated taps. It is cleared on tap and set again when a save
	 * attempt fails, times out, is refused or completes.
	 */
	private boolean isCanClick = true;
	/**
	 * Member count kept in step with the checkboxes and compared against the group limit before
	 * each addition.
	 */
	protected int currentGroupSize = 0;
	private boolean userChanged = false;
	private String fullGstks = "";
	private final int HANDLER_CHANGE_GROUP_NAME = 0;
	private final int HANDLER_SHOW_EXCEED_GROUP_LIMIT = 1;
	private final int HANDLER_SHOW_TOAST = 2;
	private final int HANDLER_CALL_BACK_DATA = 3;
	private final int HANDLER_UPDATE_DATA = 4;
	private final int HANDLER_TOAST_MESSAGE = 6;
	/**
	 * Created without a looper argument, so messages are handled on the looper of the thread that
	 * constructs the fragment. Click listeners and onResume send the messages.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// group ids made only of capital letters use the secListCount limit
			int customListMaxCount;
			if(Pattern.compile("^[A-Z]+$").matcher(groupId).matches()){
				customListMaxCount = PortfolioParams.secListCount;
			}else{
				customListMaxCount = PortfolioParams.customerListCount;
			}
			// The limit is recomputed for every message because groupId changes whenever another
			// group is picked.
			switch (msg.what) {
			case HANDLER_CHANGE_GROUP_NAME:
				SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
				sharePreferenceManager.loadPreference();
				// Remembers the picked group's index under the key spelled exactly
				// "AddCustonListSelectedGroup".
				sharePreferenceManager.putInt("AddCustonListSelectedGroup", groupPosition);
				groupButton.setText(groupLabels[groupPosition]);
	
				UICalculator.setAutoText(groupButton, currentGroupName, (int) (UICalculator.getWidth(activity) / 3.0F), UICalculator.getRatioWidth(activity, 14));
	
				customAdapter.notifyDataSetChanged();
				// Warns at once if the newly picked group is already full. With limit 50 and 50
				// stored members, 51 > 50 shows the warning.
				if (currentGroupSize + 1 > customListMaxCount) {
					handler.sendEmptyMessage(HANDLER_SHOW_EXCEED_GROUP_LIMIT);
				}
				break;
			case HANDLER_SHOW_EXCEED_GROUP_LIMIT:
				try {
					// The message pattern receives the limit as its format argument.
					ToastUtility.showMessage(activity, String.format(messageProperties.getProperty("CUSTOM_GROUP_SIZE_EXCEED_MAX"), customListMaxCount));
					customAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case HANDLER_SHOW_TOAST:
				String message = "";
				if (msg.obj != null) {
					message = msg.obj.toString();
				}
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				progressHelper.dismissProgressDialog();
				break;
			case HANDLER_CALL_BACK_DATA:
				customAdapter.notifyDataSetChanged();
				progressHelper.dismissProgressDialog();
				break;
			case HANDLER_UPDATE_DATA:
				customAdapter.notifyDataSetChanged();
				break;
			case HANDLER_TOAST_MESSAGE:
				progressHelper.dismissProgressDialog();
				message = "";
				if (msg.obj != null) {
					message = msg.obj.toString();
				}
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				// Only this case returns true to mark the message handled; the other cases fall
				// through to return false.
				return true;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Marks in selectedProduct each shown product whose code is stored in the current group. With
	 * initSelectedProduct, all flags are cleared first; otherwise existing marks stay and members
	 * are only added. With bakSelectedProduct, the result is copied into originalSelectedProduct
	 * so isUserChanged compares against this group's stored membership. selectedProduct must
	 * already hold totalCount entries. When the group has no code array, currentGroupSize becomes
	 * 0 and no snapshot is taken.
	 */
	private void changeGroupInit(boolean initSelectedProduct, boolean bakSelectedProduct) {
		String[] codeArray = portfolioData.getStockCodeArray(activity, groupId);
		if (initSelectedProduct) {
			for (int i = 0; i < totalCount; i++) {
				selectedProduct[i] = false;
			}

		}
		if (codeArray != null) {
			for (int i = 0; i < codeArray.length; i++) {
				// Every index whose code matches is marked, so duplicate codes in stockItems are
				// all checked.
				for (int j = 0; j < totalCount; j++) {
					if (codeArray[i].equals(stockItems.get(j).code)) {
						selectedProduct[j] = true;
					}
				}
			}
			if (bakSelectedProduct) {
				try {
					originalSelectedProduct = new boolean[selectedProduct.length];
					for (int i = 0; i < originalSelectedProduct.length; i++) {
						originalSelectedProduct[i] = selectedProduct[i];
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// The size comes from stored data, not from the checked count, so members outside
			// stockItems are included. A group with 10 stored codes of which 3 are shown has size
			// 10.
			currentGroupSize = portfolioData.getCustomListSize(groupId);
		} else {
			currentGroupSize = 0;
		}
	}

	/**
	 * Compares the stored group size with cloudHelper's limit for this group and shows either the
	 * limit message or the completion message. isCanClick is set true in both branches, so this
	 * returns true.
	 */
	private boolean checkForOverMax() {
		int customListMaxCount = cloudHelper.getGroupMaxCounts(groupId);
		if (portfolioData.getCustomListSize(groupId) > customListMaxCount) {
			ToastUtility.showMessage(activity,messageProperties.getProperty("CUSTOM_GROUP_SIZE_REACH_MAX", ""));
			isCanClick = true;
		} else {
			ToastUtility.showMessage(activity, messageProperties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE", ""));
			isCanClick = true;
		}
		return isCanClick;
	}

	/**
	 * Posts the navigation to the UI thread, whichever thread the telegram callback or sync
	 * listener runs on.
	 */
	private void goBack() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.onBackPressed();
			}
		});
	}

	/**
	 * Final step of a successful save: refreshes the widget name cache, re-enables the buttons,
	 * confirms and leaves the page.
	 */
	private void onAddItemComplete() {
		saveListStockName();
		isCanClick = true;
		ToastUtility.showMessage(activity, messageProperties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE", ""));
		goBack();
	}

	/**
	 * Builds two comma-terminated lists, gstkSb for the codes the group keeps and delKeys for the
	 * codes to remove. The first pass walks the stored codes in order: untouched codes stay, and
	 * toggled shown codes stay only if still checked. The second pass appends checked shown
	 * products that are not yet kept. Example: stored "A,B", shown B and C, user unchecks B and
	 * checks C. The first pass keeps A and deletes B, and the second appends C, giving "A,C," and
	 * "B,".
	 */
	private void save() {
		progressHelper.showProgressDialog();
		String[] codeArray = portfolioData.getStockCodeArray(activity, groupId);
		StringBuilder gstkSb = new StringBuilder();
		StringBuilder delKeys = new StringBuilder();
		if (codeArray != null) {
			for (int i = 0; i < codeArray.length; i++) {
				if (!editedStocks.containsKey(codeArray[i])) {
					gstkSb.append(codeArray[i]).append(",");
				} else if (itemPositions.containsKey(codeArray[i])) {
					if (itemPositions.containsKey(codeArray[i]) && selectedProduct[itemPositions.getInt(codeArray[i])]) {
						gstkSb.append(stockItems.get(itemPositions.getInt(codeArray[i])).code).append(",");
					} else {
						delKeys.append(stockItems.get(itemPositions.getInt(codeArray[i])).code).append(",");
					}
				} else {
					delKeys.append(stockItems.get(itemPositions.getInt(codeArray[i])).code).append(",");
				}
			}
		}

		// check duplicate gstk, set product from searching can't be duplicating
		HashSet<String> codeHashset = new HashSet<String>();
		String codeStr = gstkSb.toString();
		// Guards the split, because splitting an empty string yields one empty element that would
		// enter the set.
		if (codeStr.length() != 0) {
			Collections.addAll(codeHashset, codeStr.split(","));
		}
		for (int i = 0; i < totalCount; i++) {
			if (selectedProduct[i] && !codeHashset.contains(stockItems.get(i).code)) {
				gstkSb.append(stockItems.get(i).code).append(",");
			} else if (!selectedProduct[i] && !editedStocks.containsKey(stockItems.get(i).code)) {
				delKeys.append(stockItems.get(i).code).append(",");
			}
		}
		gstks = portfolioData.editSTK(activity, groupId, gstkSb.toString());
		gsn = Utility.getPhoneDateTime(NetworkManager.getInstance().datatimeMargin);
		StringBuilder sb = new StringBuilder();
		// Each name is followed by "@", so ["a","b"] becomes "a@b@".
		if (newGroupNames != null) {
			for (String s : newGroupNames) {
				sb.append(s).append("@");
			}
		} else {
			sb.append("");
		}

		// Group-name editing applies only when the IsOpenEditGroupName resource is true and the
		// app is not in trade mode. The non-short-circuit & gives the same result as && here.
		fullGstks = Utility.getTrueGstks(activity.getResources().getBoolean(R.bool.IsOpenEditGroupName) & (!CommonInfo.isTrade), gstks, sb.toString());
		// A non-null result from TradeImpl.other replaces both strings, so the request and the
		// local save use the same list.
		String allCods = null != TradeImpl.other ? TradeImpl.other.getFullGstks(fullGstks) : null;
		if (null != allCods) {
			fullGstks = allCods;
			gstks = allCods;
		}

		// An empty list is only reported, together with the name and list data; the save still
		// goes ahead.
		if (null != gstks && gstks.equals("")) {
			CustomSimpleException.uncaughtException(new Exception("Custom Empty : " + TAG), cloudHelper.getCustomNameData() + "," + portfolioData.getCustomStockData(activity).CustomListData);
		}
		// Sends an "S" telegram carrying the new list and the deletion keys. The callback handles
		// success, server failure and timeout; a negative return id means the send did not start
		// and is handled below.
		int id = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().setGSTKS(activity, getProdId(), gsn, fullGstks, portfolioData.getDelStock(activity, groupId, delKeys.toString())), new ICallback() {
			public void callback(TelegramData telegramData) {
				if (telegramData.isSuccess()) {
					portfolioData.updateAndSaveData(activity, gsn, gstks, null);
					Utility.updateToPhoneDatabase(activity, gsn, gstks);
					// Replaces the shared searchSTKs list with the products shown here.
					ICloudPortfolioHelper.searchSTKs.clear();
					if (stockItems != null && !stockItems.isEmpty()) {
						for (int i = 0; i < stockItems.size(); i++) {
							ICloudPortfolioHelper.searchSTKs.add(stockItems.get(i));
						}
					}
					// When the activity implements ITradeCloud and doExtraAction returns true,
					// completion waits for the listener, which finishes whether or not the sync
					// succeeded. A false return means nothing is pending, so completion runs
					// immediately.
					if (activity instanceof ITradeCloud) {
						if (!((ITradeCloud) activity).doExtraAction(groupId, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
							
							@Override
							public void onSyncComplete(ICloudSyncListener.ActionType actionType, boolean isSuccess) {
								onAddItemComplete();
							}
						})) {
							onAddItemComplete();
						}
					} else {
						onAddItemComplete();
					}
					// Runs straight after the success handling above, without waiting for the
					// ITradeCloud sync.
					if (null != TradeImpl.other) {
						TradeImpl.other.uploadCBSGroup(groupId, cloudHelper.getCustomListName(activity, groupId));
					}
				} else {
					// On a server failure the user stays on the page with the buttons re-enabled
					// and the server's message shown.
					isCanClick = true;
					ToastUtility.showMessage(activity, telegramData.message);
					progressHelper.dismissProgressDialog();
				}

			}

			public void callbackTimeout() {
				isCanClick = true;
				ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				progressHelper.dismissProgressDialog();
			}
		});

		// A negative id means the send failed before any callback; getErrorMessage turns the id
		// into the text shown.
		if (id < 0) {
			isCanClick = true;
			ToastUtility.showMessage(activity, getErrorMessage(id));
			progressHelper.dismissProgressDialog();
		}
	}

	/**
	 * Only with an app widget: drops the cached "LIST_STK_NAME_" entry, then saves the names for
	 * the current group.
	 */
	private void saveListStockName() {
		if (true == CommonInfo.hasAppWidget) {
			DBUtility.deleteData(activity, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
			cloudHelper.saveCustomerListStockName(activity, groupId);
		}
	}

	/**
	 * Overridable product id that save() puts into the telegram.
	 */
	protected String getProdId() {
		return CommonInfo.prodID;
	}

	/**
	 * Sizes come from stored data, so unsaved checkbox changes do not appear in the labels.
	 * groupLabels must be at least as long as groupNames.
	 */
	protected void refreshGroupLabels() {
		for (int i = 0; i < groupNames.size(); i++) {
			groupLabels[i] = String.format("%s (%s)", groupNames.get(i), String.valueOf(portfolioData.getCustomListSize(groupIds.get(i))));
		}
	}

	/**
	 * Null selection means there are no items, so nothing changed. A missing baseline counts as
	 * changed. Otherwise the first differing index decides: baseline [T,F] against current [T,T]
	 * returns true. The result depends only on the two arrays, not on the userChanged field.
	 */
	public boolean isUserChanged() {
		if (selectedProduct == null) {
			return false;
		}
		if (originalSelectedProduct == null) {
			return true;
		}
		boolean isUserChanged = false;
		for (int i = 0; i < originalSelectedProduct.length; i++) {
			if (originalSelectedProduct[i] != selectedProduct[i]) {
				isUserChanged = true;
				break;
			}
		}
		return isUserChanged;
	}

	/**
	 * The fresh path loads group lists, picks the group and builds labels; the restored path reads
	 * the keys written by onSaveInstanceState. The futures and option flags come from the
	 * arguments in both paths.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		isFuturesPage = arguments.getBoolean("isFutures");
		isOptionPage = arguments.getBoolean("isOption");
		// A missing setting counts as "Y". Only with "N" are futures and option pages limited to
		// DRATETO-type groups.
		Boolean isAddFuturesAndOption = configProperties.getProperty("ADD_FUTURES_AND_OPTION", "Y").equals("Y");
		if (savedInstanceState == null) {
			if (isAddFuturesAndOption) {
				groupNames = cloudHelper.getListNameArray(activity, EnumSet.CustomListType.ALL);
			} else {
				if (isFuturesPage || isOptionPage) {
					groupNames = cloudHelper.getListNameArray(activity, EnumSet.CustomListType.DRATETO);
				} else {
					groupNames = cloudHelper.getListNameArray(activity, EnumSet.CustomListType.ALL);
				}
			}
			if (groupLabels == null) {
				groupLabels = new String[groupNames.size()];
			}
			if (stockItems == null) {
				stockItems = new ArrayList<STKItem>();
			}
			if (isAddFuturesAndOption) {
				groupNameTable = cloudHelper.getListNameTable(activity, EnumSet.CustomListType.ALL);
				groupIds = cloudHelper.getGidArray(activity, EnumSet.CustomListType.ALL);
			} else {
				if (isFuturesPage || isOptionPage) {
					groupNameTable = cloudHelper.getListNameTable(activity, EnumSet.CustomListType.DRATETO);
					groupIds = cloudHelper.getGidArray(activity, EnumSet.CustomListType.DRATETO);
				} else {
					groupNameTable = cloudHelper.getListNameTable(activity, EnumSet.CustomListType.ALL);
					groupIds = cloudHelper.getGidArray(activity, EnumSet.CustomListType.ALL);
				}
			}
			// Reopens the last chosen group, falling back to the first id when the stored id is
			// not in the list; at least one group id is expected.
			groupId = DBUtility.loadData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
			if (!groupIds.contains(groupId)) {
				groupId = groupIds.get(0);
			}
			CustomStockData customerStockData = portfolioData.getCustomStockData(activity);
			// The table name is assigned first, so it remains if decoding fails. The text after
			// the first colon of the matching "name<gid>:" entry is URL-decoded. Example:
			// "name5:My%20List" with 3 members gives "My List (3)". If no entry matches,
			// currentGroupName stays null and onCreateView fills it from groupLabels.
			if (portfolioData.isEditMtkGroupName(activity)) {
				newGroupNames = customerStockData.getCustomGroupName(false).split("@");
				for (int i = 0; i < newGroupNames.length; i++) {
					if (newGroupNames[i].contains("name" + groupId + ":")) {
						int index = newGroupNames[i].indexOf(":");
						currentGroupName = String.format("%s (%s)", groupNameTable.getString(groupId), String.valueOf(portfolioData.getCustomListSize(groupId)));
						try {
							currentGroupName = String.format("%s (%s)", URLDecoder.decode(newGroupNames[i].substring(index + 1, newGroupNames[i].length()), "UTF-8"), String.valueOf(portfolioData.getCustomListSize(groupId)));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				currentGroupName = String.format("%s (%s)", groupNameTable.getString(groupId), String.valueOf(portfolioData.getCustomListSize(groupId)));
			}
			refreshGroupLabels();
			currentGroupSize = portfolioData.getCustomListSize(groupId);
			// Existing bundles are kept; new ones are created only when missing.
			if (editedStocks == null) {
				editedStocks = new Bundle();
			}
			if (itemPositions == null) {
				itemPositions = new Bundle();
			}
		} else {

			// Restores the fields saved by onSaveInstanceState; the selection flags are not among
			// them and are rebuilt in onResume.
			groupNames = savedInstanceState.getStringArrayList("groupNames");
			groupLabels = savedInstanceState.getStringArray("items");
			newGroupNames = savedInstanceState.getStringArray("newGroupNames");
			stockItems = savedInstanceState.getParcelableArrayList("ItemSet");
			groupNameTable = savedInstanceState.getBundle("mCustomGroupName");
			groupIds = savedInstanceState.getStringArrayList("groupIDs");
			groupId = savedInstanceState.getString("gid");
			currentGroupName = savedInstanceState.getString("currentGroupName");
			currentGroupSize = savedInstanceState.getInt("currentGroupSize");
			editedStocks = savedInstanceState.getBundle("editStk");
			itemPositions = savedInstanceState.getBundle("itemPosition");

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Items come from the arguments on first creation and from the saved state afterwards;
		// without an "ItemSet" entry the grid is empty.
		if (savedInstanceState == null) {
			if (arguments.containsKey("ItemSet")) {
				stockItems = arguments.getParcelableArrayList("ItemSet");
				totalCount = stockItems.size();
				for (int i = 0; i < totalCount; i++) {
					itemPositions.putInt(stockItems.get(i).code, i);
				}
			} else {
				totalCount = 0;
			}
		} else {
			if (savedInstanceState.containsKey("ItemSet")) {
				stockItems = savedInstanceState.getParcelableArrayList("ItemSet");
				totalCount = stockItems.size();
				for (int i = 0; i < totalCount; i++) {
					itemPositions.putInt(stockItems.get(i).code, i);
				}
			} else {
				totalCount = 0;
			}
		}
		// Any recreated view starts with the buttons enabled.
		isCanClick = true;

		actionBar().setDisplayShowCustomEnabled(true);
		actionBar().setDisplayShowHomeEnabled(false);
		actionBar().setBackgroundDrawable(null);
		View abView = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
		TextView textTitle = (TextView) abView.findViewWithTag("Text");
		textTitle.setText(messageProperties.getProperty("ADD_CUSTOM_LIST_TITLE", "加入自選"));
		Button btnLeft = (Button) abView.findViewWithTag("BtnLeft");
		btnLeft.setText(messageProperties.getProperty("BACK", "返回"));
		// With unsaved changes, asks for confirmation: Yes saves and No leaves without saving.
		// Without changes or items it simply leaves.
		btnLeft.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isCanClick) {
					isCanClick = false;
					if (selectedProduct != null) {
						if (isUserChanged()) {
							if (messageProperties == null) {
								messageProperties = CommonUtility.getMessageProperties(activity);
							}
							DialogUtility.showTwoButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert,
									messageProperties.getProperty("MSG_NOTIFICATION"),
									messageProperties.getProperty("ADD_CUSTOM_CONFIRM_ADD_CUSTOMER"),
									messageProperties.getProperty("YES"), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											if (TradeImpl.other != null) {
												// TradeImpl.other may refuse the products for this
												// group; the user then stays on the page with the
												// buttons re-enabled.
												if (TradeImpl.other.canAddProduction(groupId,null, stockItems.toArray(new STKItem[stockItems.size()]))) {
													save();
												} else {
													isCanClick = true;
												}
											} else {
												save();
											}
											dialog.dismiss();
										}
									}, messageProperties.getProperty("NO"), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											activity.onBackPressed();
										}
									}).show();
						} else {
							activity.onBackPressed();
						}
					} else {
						activity.onBackPressed();
					}
				}
			}
		});
		Button btnRight = (Button) abView.findViewWithTag("BtnRight");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(messageProperties.getProperty("FINISH", "完成"));
		// Unchanged selections just leave the page. Changed ones are saved, and the navigation
		// happens in save()'s completion. With no items the tap only re-enables the buttons.
		btnRight.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isCanClick) {
					isCanClick = false;
					if (selectedProduct != null) {
						if (isUserChanged()) {
							if (TradeImpl.other != null) {
								if (TradeImpl.other.canAddProduction(groupId,null, stockItems.toArray(new STKItem[stockItems.size()]))) {
									save();
								} else {
									isCanClick = true;
								}
							} else {
								save();
							}
						}else{
							activity.onBackPressed();
							isCanClick = true;
						}
					} else {
						isCanClick = true;
					}
				}
			}
		});

		actionBar().setCustomView(abView);

		View v = inflater.inflate(R.layout.fragment_add_custom_list, container, false);
		groupButton = (Button) v.findViewById(R.id.add_custom_list_group_btn);
		Drawable drawable_gray = activity.getResources().getDrawable(R.drawable.btn_more_down_normal);
		drawable_gray.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 15));
		groupButton.setCompoundDrawables(null, null, drawable_gray, null);
		groupButton.setTextColor(Color.WHITE);
		// Falls back to the stored label when onCreate found no name. The contains check excludes
		// the -1 that indexOf returns for a missing id.
		if (TextUtils.isEmpty(currentGroupName) && groupIds.indexOf(groupId) < groupLabels.length && groupIds.contains(groupId)) {
			currentGroupName = groupLabels[groupIds.indexOf(groupId)];
		}
		UICalculator.setAutoText(groupButton, currentGroupName, (int) (UICalculator.getWidth(activity) / 3.0F), UICalculator.getRatioWidth(activity, 14));
		groupButton.setAllCaps(false);
		groupButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Picking a group makes it the default for the next visit, resets the checkboxes
				// to its stored members and takes a new baseline, so unsaved marks for the
				// previous group are discarded. editedStocks keeps entries from earlier toggles.
				dialog = DialogUtility.showCustomListAlertDialog(activity, messageProperties.getProperty("CUSTOMER_GROUP_MENU", ""), groupLabels, true, new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						refreshGroupLabels();
						groupPosition = position;
						groupId = groupIds.get(position);
						DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, groupId);
						currentGroupName = groupNames.get(position);
						changeGroupInit(true, true);
						handler.sendEmptyMessage(HANDLER_CHANGE_GROUP_NAME);
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

		selectAll = (Button) v.findViewById(R.id.add_custom_list_selectall_btn);
		selectAll.setTextColor(Color.WHITE);
		UICalculator.setAutoText(selectAll, messageProperties.getProperty("ADD_CUSTOM_SELECT_ALL", "全部選取"), (int) (UICalculator.getWidth(activity) / 4.0F), UICalculator.getRatioWidth(activity, 14));
		selectAll.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Resets the marks to stored membership without a new baseline, so
				// currentGroupSize restarts at the stored size. Unchecked items are then added
				// until the limit. With limit 50, stored size 48 and three unchecked items, two
				// are added (49, 50) and the third triggers the warning and stops the loop.
				AddCustomList.this.changeGroupInit(true, false);
				if (stockItems == null || totalCount <= 0) {
					return;
				}
				for (int i = 0; i < totalCount; i++) {
					if (!selectedProduct[i]) {
						int customListMaxCount;
						if(Pattern.compile("^[A-Z]+$").matcher(groupId).matches()){
							customListMaxCount = PortfolioParams.secListCount;
						}else{
							customListMaxCount = PortfolioParams.customerListCount;
						}
						if ((currentGroupSize + 1) > customListMaxCount) {
							handler.sendEmptyMessage(HANDLER_SHOW_EXCEED_GROUP_LIMIT);
							break;
						} else {
							currentGroupSize++;
							selectedProduct[i] = true;
						}
					}
					// Each visited item is recorded, already-checked ones included; items after a
					// limit break are not recorded.
					editedStocks.putBoolean(stockItems.get(i).code, selectedProduct[i]);
				}
				userChanged = true;
				handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
			}
		});

		cancelAll = (Button) v.findViewById(R.id.add_custom_list_cancelall_btn);
		cancelAll.setTextColor(Color.WHITE);
		UICalculator.setAutoText(cancelAll, messageProperties.getProperty("ADD_CUSTOM_CANCEL_ALL", "全部取消"), (int) (UICalculator.getWidth(activity) / 4.0F), UICalculator.getRatioWidth(activity, 14));
		cancelAll.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (stockItems == null || totalCount <= 0) {
					return;
				}
				// Lowers the size once per checked item, leaving the stored size minus the shown
				// members that were checked.
				for (int i = 0; i < totalCount; i++) {
					if (selectedProduct[i]) {
						currentGroupSize--;
					}
					selectedProduct[i] = false;
					editedStocks.putBoolean(stockItems.get(i).code, selectedProduct[i]);
				}
				userChanged = true;
				handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
			}
		});

		GridView gridView = (GridView) v.findViewById(R.id.add_custom_list_gridiew);
		gridView.requestFocus();
		// Two columns, one checkbox per product.
		gridView.setNumColumns(2);
		gridView.setClipChildren(false);
		customAdapter = new CustomAdapter();
		gridView.setAdapter(customAdapter);

		gridView.setVerticalScrollBarEnabled(false);
		gridView.setSelector(R.drawable.null_list_selector);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (selectedProduct != null) {
				if (isUserChanged()) {
					DialogUtility.showTwoButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert,
							messageProperties.getProperty("MSG_NOTIFICATION"),
							messageProperties.getProperty("ADD_CUSTOM_CONFIRM_ADD_CUSTOMER"),
							messageProperties.getProperty("YES"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (TradeImpl.other != null) {
										if (TradeImpl.other.canAddProduction(groupId, null,stockItems.toArray(new STKItem[stockItems.size()]))) {
											save();
										}
									} else {
										save();
									}
									dialog.dismiss();
								}
							}, messageProperties.getProperty("NO"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									activity.onBackPressed();
								}
							}).show();
				} else {
					activity.onBackPressed();
				}
			} else {
				activity.onBackPressed();
			}
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class ViewHolder {
		DratetoCheckBox checkBox;
	}

	private class CustomAdapter extends BaseAdapter {

		/**
		 * Counts stockItems directly, so the grid follows the list even before selectedProduct
		 * exists.
		 */
		public int getCount() {
			if (stockItems == null) {
				return 0;
			} else {
				return stockItems.size();
			}
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through ViewHolder. The checkbox id is set to the position and its tag
		 * to the code, so the click listener can find both.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				v = activity.getLayoutInflater().inflate(R.layout.item_list_add_custom_list, parent, false);
				vh.checkBox = (DratetoCheckBox) v.findViewById(R.id.add_custom_checkbox);
				vh.checkBox.setHeight((int) UICalculator.getRatioWidth(activity, 48));
				v.setTag(vh);
			} else {
				v = convertView;
				vh = (ViewHolder) v.getTag();
			}
			vh.checkBox.setTag(stockItems.get(position).code);
			vh.checkBox.setId(position);
			vh.checkBox.setChecked(false);
			// Products carrying an error show "name,error" in red.
			if (stockItems.get(position).error != null) {
				vh.checkBox.setText(stockItems.get(position).name + "," + stockItems.get(position).error);
				String itemText = String.format("%s,%s", stockItems.get(position).name, stockItems.get(position).error);
				UICalculator.setAutoText(vh.checkBox, itemText, (int) (UICalculator.getWidth(activity) / 2.0F - UICalculator.getRatioWidth(activity, 30)), UICalculator.getRatioWidth(activity, 18), Color.RED);
			} else {
				
				String itemText = String.format("%s", stockItems.get(position).name);
				// marketType "01", "02" or "06" shows "name (code)", "11", "12" or "13" shows only
				// the code, and any other value or null shows only the name.
				if (stockItems.get(position).marketType == null) {
					itemText = String.format("%s", stockItems.get(position).name);
				} else if (stockItems.get(position).marketType.equals("01") || stockItems.get(position).marketType.equals("02") || stockItems.get(position).marketType.equals("06")) {
					itemText = String.format("%s (%s)", stockItems.get(position).name, stockItems.get(position).code);
				} else if (stockItems.get(position).marketType.equals("11") || stockItems.get(position).marketType.equals("12") || stockItems.get(position).marketType.equals("13")) {
					itemText = String.format("%s", stockItems.get(position).code);
				}
				UICalculator.setAutoText(vh.checkBox, itemText, (int) (UICalculator.getWidth(activity) / 2.0F - UICalculator.getRatioWidth(activity, 30)), UICalculator.getRatioWidth(activity, 18), Color.WHITE);
			}
		
			
			vh.checkBox.setChecked(selectedProduct[position]);

			// Toggles the flag, records it and adjusts the size. If the size then exceeds the
			// limit, the toggle is undone and a warning is shown. With limit 20 and 20 members,
			// checking one more gives 21 > 20, back to 20 and unchecked; the handler's refresh
			// redraws the box from selectedProduct.
			vh.checkBox.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					userChanged = true;
					selectedProduct[v.getId()] = !selectedProduct[v.getId()];

					editedStocks.putBoolean(v.getTag().toString(), selectedProduct[v.getId()]);
					
					currentGroupSize = selectedProduct[v.getId()] ? (currentGroupSize + 1) : (currentGroupSize - 1);
					int customListMaxCount = Pattern.compile("^[A-Z]+$").matcher(groupId).matches()
							? PortfolioParams.secListCount : PortfolioParams.customerListCount;
					if (currentGroupSize > customListMaxCount) {
						currentGroupSize--;
						selectedProduct[v.getId()] = false;

						editedStocks.putBoolean(v.getTag().toString(), selectedProduct[v.getId()]);
						handler.sendEmptyMessage(HANDLER_SHOW_EXCEED_GROUP_LIMIT);
					}
				}
			});
			return v;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		progressHelper.showProgressDialog();
		if (stockItems != null && totalCount > 0) {
			selectedProduct = new boolean[totalCount];
			changeGroupInit(false, true);
		}
		handler.sendEmptyMessage(HANDLER_CALL_BACK_DATA);
	}
	
	@Override
	public void onSaveInstanceState(Bundle onSaveInstance) {
		super.onSaveInstanceState(onSaveInstance);
		onSaveInstance.putStringArrayList("groupNames", groupNames);
		onSaveInstance.putStringArray("items", groupLabels);
		onSaveInstance.putStringArray("newGroupNames", newGroupNames);
		onSaveInstance.putParcelableArrayList("ItemSet", stockItems);
		onSaveInstance.putBundle("mCustomGroupName", groupNameTable);
		onSaveInstance.putStringArrayList("groupIDs", groupIds);
		onSaveInstance.putString("gid", groupId);
		onSaveInstance.putString("currentGroupName", currentGroupName);
		onSaveInstance.putInt("currentGroupSize", currentGroupSize);
		onSaveInstance.putBundle("editStk", editedStocks);
		onSaveInstance.putBundle("itemPosition", itemPositions);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
