package com.drateto.trade.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.model.IWebViewClientTelegram;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.ITPLoginCallBack;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.WebViewJsNotifyInterface;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.helper.ActivePopMsgHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that hosts the account web view. It answers its callbacks, page JavaScript calls and
 * popup selections.
 */
public class AccountsDetail extends BaseFragment implements ITPLoginCallBack, 
																   AccountDialog.AccountDialogListener,
																   IActiveMessage,
																   AccountDialog.OnConfirmListener, 
																   AccountDialog.OnCancelListener,
																   AccountWebView.onSTKCalendarListener,
																   AccountWebView.onPageFinishedListener,
																   NewAccountPopupWindowManager.NewAccountPopupWindowListener
																{
	private ViewGroup layout_2;
	protected View accountDetailView;
	protected Handler handler;
	protected ACCInfo accInfo;
	protected UserGroup userGroup;
	protected AccountWebView accountWebView;
	protected ActionViewPagerAdapter actionPagerAdapter;
	protected int activeMsgIndex;
	protected String selectedAccount;
	private boolean needRetry;
	protected STKItem stockItem;
	protected Parameter parameter;
	protected String accountType;
	protected String accountNumber;
	protected NewAccountPopupWindowManager accountPopupManager;
	protected View rootView;
	private boolean isQRYGSTK;
	protected boolean hasPendingReload;
	
	
	/**
	 * JavaScript bridge for the account page. It supplies device and version data and relays TP
	 * commands, with replies returned through callAppNotify.
	 */
	private class MyJsNotify extends WebViewJsNotifyInterface {
		
		public MyJsNotify(Context context, WebView webview) {
			super(context, webview);
		}
		
		@Override
		public void forwardPage(String action, String key) {
			if (!TextUtils.isEmpty(action)) {
				if (action.equals("back")) {
					// "back" behaves like the hardware back key. "login" does nothing here.
					activity.onBackPressed();
				} else if (action.equals("login")) {
				} else if (action.equals("mail_cmoney")) {
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "PersonalMessageList");
					function.doFunctionEvent(bundle);
				}
				
			} else {
				if (action.equals("orderReport")){
					ActivePopMsgHelper.onClick(activity, key);
				}else if(action.equals("dealReport")){
					ActivePopMsgHelper.onClick(activity, key);
				}
				
			}
		}
		
		@Override
		public String getHid() {
			return PhoneInfo.imei;
		}
		
		@Override
		public String getExtra() {
			return UserGroup.getInstance().asJSONObject().toString();
		}
		
		@Override
		public String getPidDesc() {
			return getContext().getPackageName();
		}

		@Override
		public String getVer() {
			return CommonInfo.getSN();
		}
		
		@Override
		public String getApVer() {
			return CommonInfo.getVersionName();
		}
		
		@Override
		public long getServerTime() {
			return TPLibAdapter.getInstance(activity).TLHelper.getServerTime();
		}
		
		@Override
		public void showDialog(String msg, boolean isHtml) {
			if(isHtml){
				DialogHelper.showAlertDialogWithHTML(getContext(), msg);
			} else {
				DialogHelper.showAlertDialog(getContext(), "提示訊息", msg);
			}
		}
		
		@Override
		public void sendCommand(final String cmd, String prodID, final String callback) {
			// Only prodID "TP" is handled, in any letter case. Any other value sends nothing and
			// never calls back.
			if (prodID.toUpperCase().equals("TP")) {
				// The progress dialog is shown only if it is not already up, so nested commands
				// share one dialog.
				if (!function.isProgressDialogShowing())
					function.showProgressDialog();
				PublishTelegram.getInstance().send("p", "TP_SERVER", 
					ACCInfo.getInstance().getTPProdID(), cmd, new ICallback() {
					@Override
                    public void callbackTimeout() {
						showSendCommandError("A101", "電文傳送逾時", callback);
                    }
					
					@Override
                    public void callback(TelegramData telegramData) {
						if (telegramData.isSuccess()) {
							TPParse parse = new TPParse();
							parse = TPParse.parseTelegram(activity, telegramData);
							// The reply JSON is built by string concatenation. PWCENTER is
							// inserted as the raw value of "data", so it must already be valid
							// JSON. parse.tp must be an AccountsObject or the cast throws.
							String ret = "{\"cmd\":\"sendto\",\"code\":\"0\",\"desc\":\"成功\",\"data\":";
							ret += ((AccountsObject)parse.tp).PWCENTER;
							ret += "}";
							callAppNotify(callback, ret);
						} else {
							String msg = String.valueOf(telegramData.peterCode) + "." + String.valueOf(telegramData.gatewayCode); 
							showSendCommandError("A101", msg + ":" + telegramData.message, callback);
						}
						function.dismissProgressDialog();
                    }
				});
			}
		}
		
		/**
		 * Error replies use the same shape as the success reply, with an empty "data" field.
		 */
		private void showSendCommandError(String code, String desc, String callback) {
			JSONObject jsonRet = new JSONObject();
			try {
				jsonRet.put("cmd", "sendto");
				jsonRet.put("code", code);
				jsonRet.put("desc", desc);
				jsonRet.put("data", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callAppNotify(callback, jsonRet.toString());
		}

		@Override
		public void showFilterButton(final boolean visible) {
		}
		
		@Override
		public void notifyExitMessage(String msg) {
		}
	}

	/**
	 * Web view callback. Order popups, quote lookups and TP commands are routed back to the
	 * enclosing fragment.
	 */
	public class MyAccountWebViewCallback implements AccountWebView.AccountWebViewCallback {

		private Activity activity;
		private IFunction function;
		
		public MyAccountWebViewCallback(Activity activity, IFunction function) {
			this.activity = activity;
			this.function = function;
		}
		
		@Override
		public void showMenuFeatures(String args) {
			// Only the text after the first "DratetoAction=" marker is checked, and it must equal
			// "TWSEAuction" exactly.
			String[] parsed = args.split("DratetoAction=");
			if ((parsed.length > 1) && (parsed[1].equals("TWSEAuction" ) )) {
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "WebAuction");
				function.doFunctionEvent(bundle);
			}
		}

		@Override
		public void showNewWebPage(String[] extras) {
		}
		
		@Override
		public void dialPhone(String s) {
		}
		
		@SuppressWarnings({ "unchecked" })
		@Override
		public void showSOActionPopUpWindow(
				final String[] args, List<View> where,
				String[] extraMenu, Boolean hasParent) {
			// The accInfo flag picks between the new popup manager and the classic action window.
			if(accInfo.isNewAccountPopupWindow()) {
				accountPopupManager = NewAccountPopupWindowManager.getInstance();
				accountPopupManager.setNewAccountPopupWindowListener(AccountsDetail.this);
				accountPopupManager.initView(activity, args, extraMenu);
				accountPopupManager.setUserShowName(accountNumber);
				accountPopupManager.setParent(layout_2);
				accountPopupManager.showNewAccountPopupWindow();
			} else {
				showSoActionWindow(args, where, extraMenu, hasParent);
			}
		}
		
		@Override
		public void doTpCommandAction(String mCmd) {
		}

		@Override
		public void executeQuery(String mCmd, String messageString, String order_action,
				String subPageCode) {
			AccountsDetail.this.executeQuery(mCmd, messageString, order_action, subPageCode);
		}

		@Override
		public void onChangeSOSTOCK(String[] mParameters) {
			
		}
		
		/**
		 * Builds the change-price layout for an order. The mParam indices used here must be
		 * present, and mParam[2] and mParam[4] must be integers.
		 */
		@Override
		public View addChangeSOStock(String[] mParam) {
            View alertPriceLayout = LayoutInflater.from(activity).inflate(R.layout.accounts_web_so_change, null);

			((TextView)alertPriceLayout.findViewById(R.id.TV_ChangePrice)).setText(accInfo.getMessage("ORDER_ALERTPRICE_TEXTVIEW"));
			((TextView)alertPriceLayout.findViewById(R.id.TV_change_msg1)).setText(accInfo.getMessage("ORDER_ALERTPRICE_MSG1"));
			((TextView)alertPriceLayout.findViewById(R.id.TV_change_msg2)).setText(accInfo.getMessage("ORDER_ALERTPRICE_MSG2"));
			((TextView)alertPriceLayout.findViewById(R.id.TV_change_msg4)).setText(accInfo.getMessage("ORDER_ALERTPRICE_MSG4"));

			// All text sizes in this layout use one width-scaled value, based on 18 and applied in
			// pixels.
			float textSize = UICalculator.getRatioWidth(activity, 18);

			((TextView)alertPriceLayout.findViewById(R.id.TV_ChangePrice)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			((TextView)alertPriceLayout.findViewById(R.id.TV_change_msg1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			((TextView)alertPriceLayout.findViewById(R.id.TV_change_msg2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			((TextView)alertPriceLayout.findViewById(R.id.TV_change_msg3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			((TextView)alertPriceLayout.findViewById(R.id.TV_change_msg4)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			((TextView)alertPriceLayout.findViewById(R.id.TV_change_msg3)).setVisibility(View.GONE);
			((TextView)alertPriceLayout.findViewById(R.id.TV_change_msg4)).setVisibility(View.GONE);
			
			// The notice from mParam[0] is used only for MEGA: it is shown when non-empty and
			// hidden otherwise. Its text size is still set for every product.
			if(accInfo.getTPProdID().equals("MEGA")){
				if(mParam[0] != null && mParam[0].length() > 0) {
					((TextView)alertPriceLayout.findViewById(R.id.TV_Notice)).setText(mParam[0]);
					((TextView)alertPriceLayout.findViewById(R.id.TV_Notice)).setVisibility(View.VISIBLE);
				}else {
					((TextView)alertPriceLayout.findViewById(R.id.TV_Notice)).setText("");
					((TextView)alertPriceLayout.findViewById(R.id.TV_Notice)).setVisibility(View.GONE);
				}
			}
			((TextView)alertPriceLayout.findViewById(R.id.TV_Notice)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			final TextView FOAlterPricePassword = accountWebView.getFOAlterPricePassword(alertPriceLayout);
			if(accInfo.isLongTouchShowPw){
			    alertPriceLayout.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			    alertPriceLayout.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			    accountWebView.layoutShowPW(alertPriceLayout);
			}
			
			final EditText etPrice = (EditText)alertPriceLayout.findViewById(R.id.ET_ChangePrice);
            // The codes "#1", "#3", "#5" and "#9" in mParam[8] are shown as fixed labels. Only a
            // literal price prefills the price field.
            if(mParam[8].equals("#1")){
            	((TextView)alertPriceLayout.findViewById(R.id.TV_Data)).setText("原委託價：跌停");
            }else if(mParam[8].equals("#3")){
            	((TextView)alertPriceLayout.findViewById(R.id.TV_Data)).setText("原委託價：盤後定價");
            }else if(mParam[8].equals("#5")){
            	((TextView)alertPriceLayout.findViewById(R.id.TV_Data)).setText("原委託價：平盤");
            }else if(mParam[8].equals("#9")){
            	((TextView)alertPriceLayout.findViewById(R.id.TV_Data)).setText("原委託價：漲停");
            }else{
                ((TextView)alertPriceLayout.findViewById(R.id.TV_Data)).setText("原委託價："+mParam[8]);
                etPrice.setText(mParam[8]);
            }
            etPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView)alertPriceLayout.findViewById(R.id.TV_Data)).setVisibility(View.GONE);
            ((TextView)alertPriceLayout.findViewById(R.id.TV_Data)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView)alertPriceLayout.findViewById(R.id.TV_change_value)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView)alertPriceLayout.findViewById(R.id.btn_price_down)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView)alertPriceLayout.findViewById(R.id.btn_price_up)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            
            // When mParam[2] is at least mParam[4], the shown value is divided by mParam[4] using
            // integer division. For example, 2500 and 1000 give 2. Otherwise the raw string is
            // shown. Both branches show mParam[2] when it equals mParam[3], and mParam[3] when it
            // does not.
            if(Integer.valueOf(mParam[2]) >= Integer.valueOf(mParam[4])){
                if(mParam[2].equals(mParam[3])){
                	((TextView)alertPriceLayout.findViewById(R.id.TV_change_value)).setText(""+String.valueOf(Integer.valueOf(mParam[2])/Integer.valueOf(mParam[4])));
                }else{
                    ((TextView)alertPriceLayout.findViewById(R.id.TV_change_value)).setText(""+String.valueOf(Integer.valueOf(mParam[3])/Integer.valueOf(mParam[4])));
                }
            }else{
                if(mParam[2].equals(mParam[3])){
                	((TextView)alertPriceLayout.findViewById(R.id.TV_change_value)).setText(""+mParam[2]);
                }else{
                    ((TextView)alertPriceLayout.findViewById(R.id.TV_change_value)).setText(""+mParam[3]);
                }
            }
            String pass = TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID());
            // For ESUN, the password field is limited to 10 characters.
            if(ACCInfo.getInstance().getTPProdID().equals("ESUN")){
            	FOAlterPricePassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            }
            accountWebView.checkPWDInput(alertPriceLayout, pass, true);
            // While the pager adapter exists, the notice is always hidden. The best-five view is
            // added only when stock matching is enabled.
            if(actionPagerAdapter != null){
            	((TextView)alertPriceLayout.findViewById(R.id.TV_Notice)).setVisibility(View.GONE);
            	if(accInfo.isOpenStockMatching())
            		setupBestFiveViewForOrder(alertPriceLayout);
				actionPagerAdapter.notifyDataSetChanged();
            }
            
            // The price length limit comes from TradeInfo.foOrderPriceLength and is applied only
            // while the price field is visible.
            int cutPoint = TradeInfo.foOrderPriceLength;
            if (etPrice.getVisibility() == View.VISIBLE) {
                etPrice.setFilters(new InputFilter[] { new InputFilter.LengthFilter(cutPoint) });
            }
            
            return alertPriceLayout;
		}

		@Override
		public void onForward(ForwardId id, Object bundle) {
			// Both back ids are handled locally; every other id goes to the helper.
			if (id != ForwardId.historyBack && id != ForwardId.back) {
				AccountDetailHelper.forwardFunction(activity, function, id, bundle, parameter.source, isQRYGSTK);
			} else {
				onHistoryBack2();
			}
		}

		@Override
		public void getStkSOActionPopUpWindow(final String[] data) {
			// This is cleared before the lookup and set again only when a usable quote arrives.
			selectedAccount = null;
			String code = "";
			if(accInfo.isNewAccountPopupWindow()){
				// The new-popup path reads the code from data[6]. It adds ".OD" when data[16]
				// contains "盤中". The old path reads data[1] instead.
				if(!TextUtils.isEmpty(data[16]) && data[16].contains("盤中")){
					code = data[6]+".OD";
				}else{
					code = data[6];
				}
			}else{
				try {
					// The first lookup adds ".OD" to data[1] when data[2] is less than data[4]. If
					// that query fails, needRetry is set and this method is called again, which
					// takes the plain data[1]. needRetry is cleared on that pass, so only one
					// retry happens. Values that are not numbers skip the suffix.
					if (!needRetry && data.length > 5
							&& Integer.parseInt(data[2]) < Integer.parseInt(data[4])) {
						code = data[1]+".OD";
					} else {
						needRetry = false;
						code = data[1];
					}
				} catch (NumberFormatException nfe) {
					code = data[1];
				}
			}
			PublishTelegram publish = PublishTelegram.getInstance();
			publish.send(publish.getServerName(code, true),
					FunctionTelegram.getInstance().getSTKFull(code), new ICallback() {
						@Override
                        public void callbackTimeout() {
							// Message 26 carries a message string in obj. The same code is used
							// for every lookup failure in this class.
							handler.sendMessage(handler.obtainMessage(
								26, "發送帳務電文逾時!"));
                        }
						
						@Override
                        public void callback(TelegramData telegramData) {
							if (telegramData.isSuccess()) {
								TPParse parse = TPParse.parseTelegram(activity, telegramData);
								// Only a GETSTK reply is parsed as a quote. Any other function id
								// is reported as product not found.
								if ("GETSTK".equals(parse.funcID)) {
									STKItem result = ParserTelegram.parseSTK(
											ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content)).list.get(0);
									if (result == null
											|| result.error != null) {
										if(ACCInfo.getInstance().getTPProdID().equals("TCS")&&result.code.contains(".OD")){
											onPagesCreated(data);
										}else if(result.code.contains(".OD")){
											needRetry = true;
											getStkSOActionPopUpWindow(data);
										}else{
											handler.sendMessage(handler.obtainMessage(
											26, result.error));
										}
									} else {
										// A quote with no market type, no type, or type "ZZ" is
										// treated as unavailable, even though the query succeeded.
										if (result.marketType == null || result.type == null || result.type.equals("ZZ")){
											String tips = accInfo.getMessage("O_STOCK_UNAVAILBLE");
											handler.sendMessage(handler.obtainMessage(
													26, tips));
										}else{
											stockItem = result;
											selectedAccount = result.code;
											// The new popup only receives the stock item and
											// returns here, so the menu scan and message 35 below
											// run only for the old popup.
											if(accInfo.isNewAccountPopupWindow()){
												if(accountPopupManager != null){
													accountPopupManager.setStkItem(stockItem);
												}
												return;
											}
											String[] mMenuUpdate = actionPagerAdapter.getMenu();
											// Message 27 is sent once for each menu entry that
											// matches the alert-price label, with [data, result]
											// as its payload. Message 35 is sent afterwards in
											// every case.
											for(String menuStr : mMenuUpdate){
												if (menuStr.equals(accInfo.getMessage("ORDER_ALERTPRICE_MENU"))) {
													List<Object> orderAlertPrice = new ArrayList<Object>();
													orderAlertPrice.add(data);
													orderAlertPrice.add(result);
													handler.sendMessage(handler.obtainMessage(
														27, orderAlertPrice));
												} 	
											}
											handler.sendEmptyMessage(35);
										}
									} 
								} else { 
									handler.sendMessage(handler.obtainMessage(
											26, "查無此商品!"));
								}
							} else  {
								handler.sendMessage(handler.obtainMessage(
										26, telegramData.message));
							}
                        }
					});
			
		}

		@Override
		public void onSendEddaTelegram(String data, IWebViewClientTelegram webviewClient) {
		}

		@Override
		public void onSendScanTelegram(String data, IWebViewClientTelegram webviewClient) {
		}

		@Override
		public void sendTelegramCommand(TPCommandParameter param) {
		}

		/**
		 * activeMsgIndex is set to 1 before sending. A null targetID sends with the target flag
		 * false.
		 */
		@Override
		public boolean onPublishTPCommand(String command, String targetID) {
			activeMsgIndex = 1;
			return (targetID == null ? sendSubPageCommand(command, null, false) : 
					sendSubPageCommand(command, targetID, true));
		}

		/**
		 * This wraps the arguments in a TPCommandParameter, so every overload ends at
		 * sendSubPageCommand(param).
		 */
		@Override
		public boolean onPublishTPCommand(String command, byte[] photoContent, 
				String TPFundID, String targetID) {
			AccountWebView.AccountWebViewCallback.TPCommandParameter p = 
					new AccountWebView.AccountWebViewCallback.TPCommandParameter(command, TPFundID, targetID);
			p.photoContent = photoContent;
			return onPublishTPCommand(p);
		}

		@Override
		public boolean onPublishTPCommand(TPCommandParameter param) {
			return sendSubPageCommand(param);
		}

		@Override
		public void do$Action(String stockCode) {
		}
				
		@Override
		public void onChangeEOSTOCK(final String[] mParam) {
			// The EO code is built from mParam[11]. A parsed quote is posted as message 29 with
			// [mParam, result].
			String code = FunctionTelegram.getInstance().getEOSTK(mParam[11]);
			PublishTelegram.getInstance().send("E", code, new ICallback() {
				@Override
				public void callbackTimeout() {
					handler.sendMessage(handler.obtainMessage(
							26, "發送帳務電文逾時!"));
				}

				@Override
				public void callback(TelegramData telegramData) {
					STKItem result = ParserTelegram.parseSTK(
							ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content)).list.get(0);
					if (result == null
							|| result.error != null) {
						handler.sendMessage(handler.obtainMessage(
								26, result.error));
					} else {
						List<Object> updateProcessObj = new ArrayList<Object>();
						updateProcessObj.add(mParam);
						updateProcessObj.add(result);
						handler.sendMessage(handler.obtainMessage(
								29, updateProcessObj));
					}
				}
			});
		}

		@Override
		public void onExitApp() {
			// Exit pops this fragment off the back stack instead of finishing the activity.
			getFragmentManager().popBackStack();
		}
	}
	
	
}
