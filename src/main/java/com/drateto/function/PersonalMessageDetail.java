/*
 * Shows one personal message's HTML body in a web view and reacts to links inside it. onCreate
 * reads the message keys from the arguments and restores any saved HTML, onCreateView builds the
 * action bar and content and loads that HTML, and onActivityCreated then requests the message
 * through one of two telegram paths depending on CommonInfo.isRDX(). The response callbacks post
 * the HTML to the handler, which stores it in webContent and reloads the web view.
 * UrlWebViewClient calls back into this fragment to look up stocks, open fragments, retitle the
 * page and load URLs, and a URL passes a charge check before it loads.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.function.ads.AdsBehaviorUtility;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.OnFinishService;
import com.drateto.loginflow.MobileAuth;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;
import com.drateto.widget.PopWindowDialog;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

public class PersonalMessageDetail extends BaseFragment implements UrlWebViewClient.WebViewClientCallback{

	private final boolean DEBUG = false;
	private final String TAG = "PersonalMessageDetail";

	/**
	 * Message codes for the handler: the first carries fetched HTML, the second carries an STKItem
	 * to show in a popup.
	 */
	private final int HANDLER_WEB_VIEW_REFRESH = 0;
	private final int HANDLER_GET_STK = 1;

	protected String baseUrl;
	/**
	 * HTML currently shown; it is saved in onSaveInstanceState and restored in onCreate, and the
	 * handler replaces a null value with "".
	 */
	protected String webContent;
	protected DratetoWebView webView;

	private String act;
	private String sn;
	private String itemCode;

	private View contentView,titleView;

	private UrlWebViewClient urlWebViewClient;

	/**
	 * Divisor used in onCreateView to turn the screen height in inches into the popup scale.
	 */
	private final float normalSize = 3;

	private boolean isLogin = true;
	private boolean backToMessageList;
	private float scale;


	/**
	 * Returns the errorMessage text for a telegram error code, for use by the web view client.
	 */
	@Override
    public String SendTelegramError(int i) {
		return errorMessage(i);
	}

	/**
	 * Posts the item to the handler rather than building the dialog here, so the popup is always
	 * created through the handler's message queue.
	 */
	@Override
    public void handleSTK(final STKItem item){
		handler.obtainMessage(HANDLER_GET_STK, item).sendToTarget();
    }

	@Override
    public void msetNewFragment(final String fragment, final Bundle stk){
		openFragment(fragment,stk);
    }

    /**
     * Runs after onCreateView, so webView exists by the time a response can reach the handler.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	if(CommonInfo.isRDX())
        	queryMailDetailV3();
        else
        	queryMailDetail();
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        act = arguments.getString("Act");
        sn = arguments.getString("Sn");
        itemCode = arguments.getString("ITEM_CODE");
        isLogin = arguments.getBoolean("isLogin",true);
        backToMessageList = arguments.getBoolean("BackToMessageList",false);
        // Trailing slash lets relative paths in the message HTML resolve against the app's files
        // directory.
        baseUrl = "file://" + activity.getFilesDir().getPath() + "/";

        if(savedInstanceState == null)
            webContent = "";
        else
            webContent = savedInstanceState.getString("WebContent");

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		CommonInfo.isAppExcuteDefult = false;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen height in inches divided by 3, e.g. heightPixels 1920 at density 3 gives 1920/480
        // = 4 inches and a scale of about 1.33; it is passed to the stock popup.
        scale = (dm.heightPixels / (dm.density * 160)) / normalSize;
		actionBar().show();
		baseActivity.setBottomMenu();
		if(isLogin){
			baseActivity.setBottomMenuEnable(false);
		}else{
			baseActivity.setBottomMenuEnable(false);
		}

        messageProperties = CommonUtility.getMessageProperties(activity);

		View view = inflater.inflate(R.layout.actionbar_style_simple, container,
                false);

        titleView = view.findViewById(R.id.actionbar_title);
        View leftButton = view.findViewById(R.id.actionbar_left);
		((DratetoActionBarButton)leftButton).setText(messageProperties.getProperty("BACK",""));

		View  closeButton = view.findViewById(R.id.actionbar_right);

		closeButton.setVisibility(View.INVISIBLE);

		((DratetoTextView)titleView).setText(messageProperties.getProperty("PERSONAL_MESSAGE_TITLE",""));
		((DratetoTextView)titleView).setTextSize(UICalculator.getRatioWidth(activity,20));
		((DratetoTextView)titleView).setGravity(Gravity.CENTER);

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		// Only the logged-out mode gets a visible exit button on the right; otherwise it stays
		// invisible.
		if(!isLogin){
			closeButton.setVisibility(View.VISIBLE);

			// In showMode 3 the right view is treated as a plain Button. Otherwise it is treated
			// as a DratetoActionBarButton.
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
				((Button)closeButton).setText(messageProperties.getProperty("EXIT",""));
			}else{
				((DratetoActionBarButton)closeButton).setText(messageProperties.getProperty("EXIT",""));
			}
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Writes pending behaviour and ads records before the process is killed by
					// System.exit below, so they are not lost.
					BehaviorUtility.getInstance().saveBehaviorToDB();
					AdsBehaviorUtility.getInstance().saveBehaviorToDB();
		            if(CommonInfo.enableAfterService)
		    		    activity.startService(new Intent(activity, OnFinishService.class));
					activity.finish();
					System.exit(0);
				}
			});
		}
		actionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar().setCustomView(view);

        contentView = inflater.inflate(R.layout.fragment_personal_message_detail, container, false);

		// The same ratio-based gap is applied to all four margins of the notification setting
		// button.
		int btnSpace = (int)UICalculator.getRatioWidth(activity, 5);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.findViewById(R.id.notification_setting).getLayoutParams();
		layoutParams.leftMargin =btnSpace;
		layoutParams.rightMargin = btnSpace;
		layoutParams.bottomMargin = btnSpace;
		layoutParams.topMargin = btnSpace;
		contentView.findViewById(R.id.notification_setting).setLayoutParams(layoutParams);

		contentView.findViewById(R.id.notification_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				openFragment("PushMessageSetting", data);
			}
		});

		contentView.findViewById(R.id.notification_patent_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.Z07));

		TextView patentText = (TextView)contentView.findViewById(R.id.notification_patent_text);
		patentText.setText(loadMessageProperties(activity).getProperty("PERSONAL_MESSAGE_PATENT",""));
		patentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
		contentView.findViewById(R.id.notification_setting_layout).setBackgroundResource(SkinUtility.getColor(SkinKey.W00));

		TextView settingText = (TextView)contentView.findViewById(R.id.notification_setting_text);
		settingText.setText(loadMessageProperties(activity).getProperty("PERSONAL_MESSAGE_NOTIFICATION",""));
		settingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
		int iconWidth = (int) UICalculator.getRatioWidth(activity, 30);

		Drawable iconDrawable;
		// Uses the theme-aware getDrawable overload only above Lollipop; older levels use the
		// single-argument form.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
			iconDrawable = activity.getResources().getDrawable(R.drawable.btn_actionbar_setting, null);
		} else {
			iconDrawable = activity.getResources().getDrawable(R.drawable.btn_actionbar_setting);
		}
		if (iconDrawable != null) {
			// setCompoundDrawables uses the drawable's bounds as given, so they are set here to a
			// square iconWidth on each side.
			iconDrawable.setBounds(0, 0, iconWidth, iconWidth);
			settingText.setCompoundDrawables(iconDrawable, null, null, null);
		}

		webView = (DratetoWebView)contentView.findViewById(R.id.webView);
		final WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webView.setBackgroundColor(0xFF000000);

		urlWebViewClient = new UrlWebViewClient(activity,baseActivity,messageProperties);
		// The client receives the display density, while the stock popup uses the separate
		// inch-based scale.
		urlWebViewClient.setScale(activity.getResources().getDisplayMetrics().density);
		urlWebViewClient.setClientCallback(this);
        webView.setWebViewClient(urlWebViewClient);
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setVerticalScrollBarEnabled(false);
        // On first creation webContent is empty, so this shows a blank page until the query
        // response reloads it.
        webView.loadDataWithBaseURL(baseUrl, webContent, "text/html", "utf-8", "root");

		return contentView;
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and routes it through goBack so it follows the same navigation
		// rules as the action bar button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("WebContent", webContent);
    }

	public void queryMailDetail(){
		// Sends the legacy mail-detail request built from the product id, act and sn; a negative
		// return means the send failed at once and no callback will close the progress dialog.
		int sendResult = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getGETMAILDC(CommonInfo.prodID, act, sn), new ICallback() {

			@Override
			public void callback(TelegramData td) {
				// Success needs both gateway and peter codes to be 0; the raw content bytes are
				// copied, read as a string and handed to the handler.
				if(td.gatewayCode == 0 && td.peterCode == 0){
					handler.obtainMessage(HANDLER_WEB_VIEW_REFRESH, CommonUtility.readString(CommonUtility.copyByteArray(td.content))).sendToTarget();
					// drop the pushed entry for this message type
					Bundle allData = AppInfo.info.getBundle("PUSH_DATA");
					if(allData != null && allData.containsKey(itemCode)){
						ArrayList<Bundle> aryBundle = allData.getParcelableArrayList(itemCode);
						// Removes only the first pushed entry whose TYPE equals act, under the
						// itemCode key; the break stops after one removal, so duplicates remain.
						for(int i = 0;i < aryBundle.size();i++){
							if(aryBundle.get(i).getString("TYPE").equals(act)){
								aryBundle.remove(i);
								break;
							}
						}
					}
				}else{
					// On failure the progress dialog is closed here because no page load will
					// finish to close it.
					ToastUtility.showMessage(activity, td.message);
					baseActivity.dismissProgressDialog();
				}
			}

			@Override
			public void callbackTimeout() {
				ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				baseActivity.dismissProgressDialog();
			}
		});
		if(sendResult < 0){
			ToastUtility.showMessage(activity, errorMessage(sendResult));
			baseActivity.dismissProgressDialog();
		}
	}

	public void queryMailDetailV3(){

		// V3 request built from sn and the phone id; the reply is JSON and the HTML comes from
		// parsemsgContent.
		int sendResult = PublishTelegram.getInstance().publishD2QTelegram(FunctionTelegram.getInstance().getGETMAILDC_V3(sn,MobileAuth.uniquePhone), new ICallback() {

			@Override
			public void callback(TelegramData td) {
				String result = ParserTelegram.parseResult(td.json);
				// Besides zero gateway and peter codes, the parsed result must equal "000" for the
				// content to be shown.
				if(td.gatewayCode == 0 && td.peterCode == 0 && result.equals("000")){
					handler.obtainMessage(HANDLER_WEB_VIEW_REFRESH, ParserTelegram.parsemsgContent(td.json)).sendToTarget();
					// drop the pushed entry for this message type
					Bundle allData = AppInfo.info.getBundle("PUSH_DATA");
					if(allData != null && allData.containsKey(itemCode)){
						ArrayList<Bundle> aryBundle = allData.getParcelableArrayList(itemCode);
						for(int i = 0;i < aryBundle.size();i++){
							if(aryBundle.get(i).getString("TYPE").equals(act)){
								aryBundle.remove(i);
								break;
							}
						}
					}
				}else{
					// Result "005" is the one failure that closes the dialog without a toast.
					if(!result.equals("005"))
						ToastUtility.showMessage(activity, td.message);
					baseActivity.dismissProgressDialog();
				}
			}

			@Override
			public void callbackTimeout() {
				ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				baseActivity.dismissProgressDialog();
			}
		});
		if(sendResult < 0){
			ToastUtility.showMessage(activity, errorMessage(sendResult));
			baseActivity.dismissProgressDialog();
		}
	}

	/**
	 * Logged out, defers to the activity's back handling; when getStatus() is below 3 or the
	 * BackToMessageList argument was set, opens PersonalMessageList with Act and BackToMessageList
	 * set; otherwise pops the back stack.
	 */
	private void goBack(){
		if(!isLogin){
			activity.onBackPressed();
		}else if(CommonInfo.getStatus() < 3 || backToMessageList){
			Bundle data = new Bundle();
			data.putBoolean("Back", false);
			data.putString("Act", act);
			data.putBoolean("BackToMessageList", true);
			openFragment("PersonalMessageList", data);
		}else{
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * Returns true only when there is an active network and it is Wi-Fi; with no active network it
	 * returns false.
	 */
	private boolean isWifi(){
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetInfo != null && ConnectivityManager.TYPE_WIFI == activeNetInfo.getType())
			return true;
		return false;
	}

	/**
	 * Both telegram callbacks and handleSTK post here, so view updates and dialogs are all carried
	 * out from this handler's queue.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case HANDLER_WEB_VIEW_REFRESH:
	    		webContent = (String)msg.obj;

	    		if(webContent == null)
	    			webContent ="";
	    		webView.loadDataWithBaseURL(baseUrl, webContent, "text/html", "utf-8", "root");
	    		return true;
			case HANDLER_GET_STK:
				final STKItem stkItem = (STKItem) msg.obj;
				// Any missing field makes the item unusable: the item's own error text is shown
				// when present, else the generic ERROR_ITEM text.
				if (stkItem == null || stkItem.error != null || stkItem.marketType == null || stkItem.type == null){
					if (stkItem != null && stkItem.error != null)
						DialogUtility.showSimpleAlertDialog(activity,stkItem.error).show();
					else
						DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("ERROR_ITEM")).show();
				}
				else {
					// Popup rows are the item's code, name and market type, in that order.
					final String[] ary ={stkItem.code,stkItem.name,stkItem.marketType};

					boolean supportOrder = TradeImpl.order.isSupportOrder(stkItem);
					final PopWindowDialog popWindow =  new PopWindowDialog(activity, ary, supportOrder);
					popWindow.setScale(scale);

					OnSTKItemClickListener itemClickListener =new OnSTKItemClickListener(activity,baseActivity,contentView);
					if(!isLogin){
						itemClickListener.setIsLogin(false);
					}
					// When ordering is supported, the popup gets two extra actions that place an
					// order of kind 2 or 3 and close the popup.
					if(supportOrder){
						itemClickListener.setDialogListener(popWindow,stkItem.name,stkItem.code,stkItem.marketType,new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TradeImpl.order.order(activity, stkItem, 2, stkItem.deal,false);
								popWindow.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TradeImpl.order.order(activity, stkItem, 3,stkItem.deal,false);
								popWindow.dismiss();
							}
						});
					}else{
						itemClickListener.setDialogListener(popWindow,stkItem.name,stkItem.code,stkItem.marketType);
					}
					popWindow.showDialog();
				}
				return true;
			}
			return false;
		}
	});

	/**
	 * Shows the progress dialog while a page loads and closes it once progress reaches 100; it
	 * fires repeatedly, so show may be called many times per load.
	 */
	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress < 100) {
				baseActivity.showProgressDialog();
			} else if (newProgress >= 100) {
				baseActivity.dismissProgressDialog();
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * Needs at least four fields; when fields[1] is "2" or "3", ignoring case, the title shows the
	 * imageUrl argument, and fields[3] goes to the charge check in every case.
	 */
	@Override
	public void settitleView(String[] fields, String imageUrl) {
		if(true == fields[1].equalsIgnoreCase("2") || true == fields[1].equalsIgnoreCase("3"))
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
				((TextView)titleView).setText(imageUrl);
			else
				((DratetoTextView)titleView).setText(imageUrl);
		checkChargeDialog(fields[3]);
	}

	/**
	 * A URL longer than 5 characters that contains "free;" loses everything up to and including it
	 * and loads without asking, e.g. "free;page.html" loads "page.html".
	 */
	private void checkChargeDialog(String url) {
		boolean isFree = false;
		if(url.length() > 5 && url.indexOf("free;") > -1){
			url = url.substring(url.indexOf("free;") + "free;".length());
			isFree = true;
		}
		int charge = TeleCharge.getCharge();

		// Loads at once when free, when the charge value is 0 or 5, or on Wi-Fi; otherwise the
		// user must confirm the charge notice first.
		if(isFree || charge == 0 || charge == 5 || isWifi())
			webView.loadUrl(url);
		else{
			// Final copy of url, since url is reassigned above and the listener can only capture a
			// final local.
			final String s = url;
			DialogUtility.showTwoButtonAlertDialog(activity,
					android.R.drawable.ic_dialog_alert,
					messageProperties.getProperty("MSG_NOTIFICATION"),
					messageProperties.getProperty("TO_SAY_CHARGE"),
					messageProperties.getProperty("OK"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							webView.loadUrl(s);
						}
					},
					messageProperties.getProperty("CANCEL"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
						}
					}, true).show();
		}
	}

}
