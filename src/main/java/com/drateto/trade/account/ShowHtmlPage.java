/*
 * Shows server-supplied HTML from the shared AccountsObject in a WebView, wrapped with a CSS file
 * read from app storage, and turns each link click into a URL open, a back press or a telegram
 * command. A form link stores its parsed function string and calls a page JavaScript function.
 * That function's alert() text is put into the command, which is published through the TP
 * adapter's CA helper with this fragment as the ICACallBack. Replies come back through callback,
 * which fills DLG and posts codes to DLG_handler to show dialogs, pop the back stack or start a
 * certificate order.
 */
package com.drateto.trade.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.certificate.CAOrderInfo;
import com.drateto.securities.certificate.FSCAOrder;
import com.drateto.securities.certificate.GCCAOrder;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.TWCAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoWebView;
import com.drateto.widget.utility.DialogUtility;

import java.util.Hashtable;

/**
 * Implements ICACallBack so it can be handed to publishTPCommand and receive replies in callback.
 * Many of the other interface methods have empty bodies.
 */
public class ShowHtmlPage extends BaseFragment implements ICACallBack {
	protected ACCInfo accInfo;
	protected UserInfo userInfo;
	protected AccountsObject accountsObject;
	/**
	 * Default stylesheet. loadHtmlContent replaces it with a non-empty CSS name from the
	 * AccountsObject, and ReadCSS puts it back if it is null.
	 */
	protected String cssFileName = "ACCOUNTS.css";
	protected Hashtable<String, String> linkFuncs;
	protected final int wrapContentSize = LayoutParams.WRAP_CONTENT;
	protected LayoutParams contentParams;
	protected DratetoWebView webView;
	protected String pageTitle;
	private Button[] headerImageButton = new Button[4];
	/**
	 * Function string from the last clicked form link. It starts empty so the startsWith check in
	 * onJsAlert never sees null.
	 */
	protected String lastFuncStr = "";
	/**
	 * Static, so one value is shared by every instance. initVarLogin sets 1, after which link
	 * clicks only store their URL; Show_CAOPEN_MSG_ALERT treats 2 as a plain back press.
	 */
	public static int MODE;
	private AlertDialog FDialog = null;
	/**
	 * Set from the text between '*' and ']' in a link. onJsAlert replaces the "[*name]"
	 * placeholder with the alert message.
	 */
	protected String jsCallbackName = "";
	protected LinearLayout varHeaderLayout;
	protected LinearLayout varTextLayout;
	private static final int OPENCA_MODE = 2;
	/**
	 * True from a $CHECKCA reply in callback until nextMyView runs. It makes CheckDLG use DLG as
	 * message plus certificate-check argument.
	 */
	private boolean checkGC = false;
	protected String prodId = "";
	/**
	 * Checked saves "0" under LOGIN_VAR_CHECK and unchecked saves "1". createVarLoginViews
	 * attaches it after setChecked(true), so building the toggle saves nothing.
	 */
	protected CompoundButton.OnCheckedChangeListener loginVarCheckListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked)
				openLoginVarMessage();
			else
				closeLoginVarMessage();
		}
	};
    protected TPLibAdapter tpAdapter;
    protected ViewGroup contentLayout;
    private String YMSG;
    private String NMSG;
    /**
     * For the $CHECKCA case, [0] is the message and [1] the argument for nextMyView. For W9999 the
     * array comes from the AccountsObject; for the WLS case it holds one message.
     */
    private String[] DLG;
    private static final int DLG_DIALOG = 0;
    private static final int DLG_MENU = 1;
    private static final int SHOW_TWCA_OPEN = 2;
    private CAOrderInfo caOrderinfo;
    private FSCAOrder fsca;
    /**
     * callback routes dialogs and back-stack changes through this handler, so they run on the
     * thread whose Looper the handler was bound to when it was created.
     */
    private Handler DLG_handler = new ShowHtmlPageHandler();

    /**
     * Without checkGC, DLG[0] is read as "message:label,text;...". Example: "Done:OK,yes;x" splits
     * into "Done" and "OK,yes;x", giving the message "Done", the button label "OK" and YMSG "yes".
     */
    private void CheckDLG(AccountsObject obj) {
        if(DLG==null){
            return;
        }else{
            String msg = null;
            String YBtn = "確認";
            if(checkGC){
                msg = DLG[0];
                String key = DLG[1];
            }else{
                String _text = DLG[0];
                String[] data = _text.split(":");
                msg = data[0];
                YBtn=data[1].split(";")[0].split(",")[0];
                YMSG=data[1].split(";")[0].split(",")[1];
            }


            new AlertDialog.Builder(activity)
                    .setTitle("確認訊息")
                    .setMessage(msg)
                    .setPositiveButton(YBtn, new DialogInterface.OnClickListener() {
                        // With checkGC the button starts the certificate check with DLG[1];
                        // otherwise it only goes back.
                        public void onClick(DialogInterface dialog, int which) {
                            if(checkGC){
                                nextMyView(DLG[1]);
                            }else{
                                activity.onBackPressed();
                            }

                        }
                    }).show();
        }
    }
	/**
	 * Every link is handled here, and returning true stops the WebView from navigating by itself.
	 */
	private class myWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.startsWith("about:")) {
				url = url.replace("about:", "");
			}
			// Links resolve against the files-directory base URL, so everything up to and
			// including "/files/" (7 characters) is cut off. Example: ".../files/$CANCEL" becomes
			// "$CANCEL".
			if(url.indexOf("/files/")>-1){
				url = url.substring(url.indexOf("/files/")+7);
			}
			// In VAR-login mode the link is only stored as VARCOMM, and this fragment drops its
			// WebView reference.
			if(MODE == 1) {
				ACCInfo.getInstance().setVARCOMM(url);
				webView = null;
			} else {
				if(url.startsWith("$URL")) {
					String data = url.substring(url.indexOf("(")  + 1, url.indexOf(")"));
					String[] params = data.split(",");
					ShowURLData(params);
				} else if(url.startsWith("$CANCEL")) {
					activity.onBackPressed();
                } else {
                    // The parsed string is kept for onJsAlert. A "[*getData]" part runs
                    // "javascript:getData()", whose alert() then reaches onJsAlert.
                    lastFuncStr = TPUtil.ParseFuncStr(url, userInfo);
					int start = url.indexOf("*");
					if(start>-1) {
						int end = url.indexOf("]", start);
						jsCallbackName = url.substring(start+1, end);
						url = "javascript:" + jsCallbackName +"()";
						webView.loadUrl(url);
					} else {
						Toast.makeText(activity, "FORM ERROR : " + url, Toast.LENGTH_LONG).show();
					}
				}
			}

			return true;
		}
	}

	/**
	 * Sets MODE to 1, then appends the header and text rows after the WebView in the content
	 * layout.
	 */
	protected void initVarLogin(ViewGroup rootView) {
		linkFuncs = accountsObject.getLink_Func();

		MODE = 1;

		createVarLoginViews();
		contentLayout.addView(varHeaderLayout);
		contentLayout.addView(varTextLayout);
	}

	/**
	 * In the header row the title has weight 3 and the toggle weight 1, so the text gets about
	 * three quarters of the spare width. Both texts are passed to getAutoTextSize with half the
	 * screen width and 20.0f.
	 */
	protected void createVarLoginViews() {
		varHeaderLayout = new LinearLayout(activity);
		TextView headerText = new TextView(activity);
		headerText.setTextColor(Color.BLACK);
		UICalculator.getAutoTextSize(headerText, ACCInfo.getMessage("VAR_LOGIN_TITLE"), (int) (UICalculator.getWidth(activity) / 2.0f), 20.0f);
		LinearLayout.LayoutParams headerTextParams = new LinearLayout.LayoutParams(wrapContentSize, wrapContentSize, 3.0f);
		varHeaderLayout.addView(headerText, headerTextParams);

		ToggleButton toggleButton = new ToggleButton(activity);
		toggleButton.setChecked(true);
		toggleButton.setOnCheckedChangeListener(loginVarCheckListener);
		LinearLayout.LayoutParams toogleButtonParams = new LinearLayout.LayoutParams(wrapContentSize, wrapContentSize, 1.0f);
		varHeaderLayout.addView(toggleButton, toogleButtonParams);
		varHeaderLayout.setGravity(Gravity.BOTTOM);
		varHeaderLayout.setBackgroundColor(Color.WHITE);

		varTextLayout = new LinearLayout(activity);
		TextView text = new TextView(activity);
		text.setTextColor(Color.GRAY);
		UICalculator.getAutoTextSize(text, ACCInfo.getMessage("VAR_LOGIN_TEXT"), (int) (UICalculator.getWidth(activity) / 2.0f), 20.0f);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(wrapContentSize, wrapContentSize, 3.0f);
		varTextLayout.setBackgroundColor(Color.WHITE);
		varTextLayout.addView(text, textParams);
	}

	private void closeLoginVarMessage() {
		TPUtil.saveDataToSQLlite(activity,"LOGIN_VAR_CHECK",IOUtility.readBytes("1"));
	}

	private void openLoginVarMessage() {
		TPUtil.saveDataToSQLlite(activity,"LOGIN_VAR_CHECK",IOUtility.readBytes("0"));
	}


	/**
	 * Posted with runOnUiThread so callback can call it from the thread that delivers the reply.
	 */
	protected void showSimpleAlertDialog(final String message) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				DialogUtility.showSimpleAlertDialog(activity, message).show();
			}
		});
	}

	/**
	 * Every page alert is consumed without showing a dialog.
	 */
	class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
			// Only a "$FORM" string becomes a command. Example: "$FORM(W1111,[*f])" with alert
			// "abc" publishes "W1111,abc"; any "[CN]" becomes the certificate serial for this
			// product and user ID.
			if(lastFuncStr.startsWith("$FORM")) {
                String data = lastFuncStr.substring(lastFuncStr.indexOf("(") + 1, lastFuncStr.indexOf(")"));
                data = data.replace("[*" + jsCallbackName + "]", message);
                if(data.contains("[CN]"))
                {
                    new CertificateUtility();
                    data = data.replace("[CN]", CertificateUtility.getCertSerial(activity,prodId,userInfo.getID()));
                }
                tpAdapter.caHelper.publishTPCommand(ShowHtmlPage.this, data);
            }
            // Confirming lets the page script continue; returning true suppresses the default
            // alert dialog.
            result.confirm();
            return true;
        }
    }
    class ShowHtmlPageHandler extends Handler {
        public ShowHtmlPageHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            if(msg.what==DLG_DIALOG){
                CheckDLG((AccountsObject) msg.obj);
            }else if(msg.what == DLG_MENU){
                ((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
            }else if(msg.what == SHOW_TWCA_OPEN){
                Show_CAOPEN_MSG_ALERT();
            }
        }

    }

    /**
     * Shows DLG[0]. On OK, MODE 2 only goes back. Otherwise it pops the back stack, sets the first
     * user as the TL helper's temp value, builds a CAOrderInfo whose SN is "G:" + product ID +
     * simple SN, and constructs a TWCAOrder with order type 0.
     */
    private void Show_CAOPEN_MSG_ALERT() {
        new AlertDialog.Builder(activity)
                .setTitle("訊息")
                .setMessage(DLG[0])
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(2==MODE){
                            activity.onBackPressed();
                            return;
                        }
                        ShowHtmlPage.this.getFragmentManager().popBackStack();
                        UserInfo userinfo = UserGroup.getInstance().getUser(0);
                        tpAdapter.TLHelper.setTmpValue(userinfo);
                        //open ca
                        caOrderinfo = new CAOrderInfo();
                        caOrderinfo.TPProdID = prodId;
                        caOrderinfo.TPUnique = accInfo.getTPUniqueID();
                        caOrderinfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
                        caOrderinfo.TimeMargin = CommonInfo.margin;
                        caOrderinfo.PhoneModel = PhoneInfo.model;
                        caOrderinfo.PhoneIMEI = PhoneInfo.imei;

                        TWCAOrder twcaOrder = new TWCAOrder(tpAdapter.TLHelper.getCAHelper(), userinfo, caOrderinfo, 0);
                    }
                }).show();

    }

    private void nextMyView(String checkca) {
        if(checkGC){
            // Cleared first, so a second call only presses back.
            checkGC = false;
            caOrderinfo = new CAOrderInfo();
            caOrderinfo.TPProdID = prodId;
            caOrderinfo.TPUnique = accInfo.getTPUniqueID();
            caOrderinfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
            caOrderinfo.TimeMargin = CommonInfo.margin;
            caOrderinfo.PhoneModel = PhoneInfo.model;
            caOrderinfo.PhoneIMEI = PhoneInfo.imei;
            // The new FSCA database queries by checkca; otherwise a GCCAOrder is built with it.
            // For product "TSS" (any case) the FSCA order also gets its dialog and success flags
            // set.
            if(accInfo.getUseNewFSCADB()){
                fsca = new FSCAOrder(tpAdapter.caHelper, null, UserGroup.getInstance().getUser(0),caOrderinfo);
                if(accInfo.getTPProdID().toUpperCase().equals("TSS")){
                    fsca.setdialog(true);
                    fsca.setSuccess(true);
                }
                fsca.QueryFSCAbyID(checkca);
            }else{
                GCCAOrder gcca = new GCCAOrder(tpAdapter.caHelper, UserGroup.getInstance().getUser(0),caOrderinfo,checkca);
            }
        }
        // Runs whether or not an order was started.
        activity.onBackPressed();
    }

	public void onPublishCommandFail(String commandContent, String modeStr, int mode, boolean isUseNewFSCADB) {

	}

	@Override
	public void setButtonControll(Button[] btns, boolean[] isShows) {

	}

	@Override
	public void getDialogView(String functionID, Button[] btns, boolean[] isShows) {

	}

	@Override
	public void setCaInfo(TextView tv) {

	}

	@Override
	public void setOnStateChangeListener(OnStateChangeListener l) {

	}
	
	@Override
	public CAType getCAType() {
		return null;
	}

	@Override
	public void callback(Object returnData) {
		// A non-zero gateway or peter code shows the telegram message and stops. After that, the
		// AccountsObject's MSG decides the route, and a non-empty telegram message is shown only
		// when MSG is null or empty.
		TPTelegramData tpData = (TPTelegramData)returnData;

		if(tpData.gatewayCode != 0 || tpData.peterCode != 0) {
			showSimpleAlertDialog(tpData.message);
			return;
		}

		// This local hides the accountsObject field, which keeps the page's own content.
		AccountsObject accountsObject = (AccountsObject)tpData.tp;

		// W9999 shows a CheckDLG dialog only when the reply carries DLG.
		if(tpData.funcID.equals("W9999")) {
			if(accountsObject.getDLG()!=null) {
                DLG = accountsObject.getDLG();
                DLG_handler.sendMessage(DLG_handler.obtainMessage(DLG_DIALOG,tpData.tp));
            }
        } else {
			if (accountsObject.getMSG() != null && !accountsObject.getMSG().equals("")) {
				// W1111 under NEWCG with MSGACT "$CHECKCA(ABC)" stores MSG and "ABC" and sets
				// checkGC. Any other W1111 reply shows MSG and pops the back stack.
				if(tpData.funcID.equals("W1111") && ACCInfo.getInstance().getNEWCG()){
					if(accountsObject.getMSGACT()!=null && accountsObject.getMSGACT().startsWith("$CHECKCA(")) {
						String func = accountsObject.getMSGACT().substring(accountsObject.getMSGACT().indexOf("(")+1,accountsObject.getMSGACT().indexOf(")"));
                        DLG = new String[2];
	                    DLG[0] = accountsObject.getMSG();
	                    DLG[1] = func;
						checkGC = true;
						DLG_handler.sendMessage(DLG_handler.obtainMessage(DLG_DIALOG,tpData.tp));
					}else if(accountsObject.getMSG() != null && !accountsObject.getMSG().equals("")){
						showSimpleAlertDialog(accountsObject.getMSG());
						DLG_handler.sendEmptyMessage(DLG_MENU);
					}
				}else if(tpData.funcID.equals("W1234") && accInfo.getTPProdID().toUpperCase().equals("WLS")) {
                    DLG = new String[1];
                    DLG[0] = accountsObject.getMSG();
                    DLG_handler.sendEmptyMessage(SHOW_TWCA_OPEN);
                }else {
					showSimpleAlertDialog(accountsObject.getMSG());
					DLG_handler.sendEmptyMessage(DLG_MENU);
				}
			} else if (tpData.message != null && !tpData.message.equals("")) {
				showSimpleAlertDialog(tpData.message);
			}
		}
	}

	@Override
	public void callbackTimeout(String string, String message) {

	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Set before anything else uses activity. On re-creation the user comes from the saved
        // state, otherwise from fragmentArgs, both under "user".
        activity = getActivity();
        accInfo = ACCInfo.getInstance();
        prodId =  accInfo.getTPProdID();
        tpAdapter = TPLibAdapter.getInstance(activity);


        if(savedInstanceState!=null){
            userInfo = (UserInfo) savedInstanceState.getSerializable("user");
        }else {
            userInfo = (UserInfo) fragmentArgs.getSerializable("user");
        }

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Reads the shared AccountsObject at view creation. The action bar title is CAP, or null
		// if CAP is absent.
		accountsObject = UserGroup.getInstance().getACO();
		contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, wrapContentSize);
		// Weight 1 lets the WebView take the remaining height.
		contentParams.weight = 1.0f;

		if(accountsObject.getCAP() != null) {
			pageTitle = accountsObject.getCAP();
		}

		LayoutInflater activityInflater = activity.getLayoutInflater();
		ViewGroup rootView = (ViewGroup) activityInflater.inflate(R.layout.show_html_page, null);
        // If the lookup or cast throws, the root view itself receives the content.
        try{
            contentLayout = (ViewGroup) rootView.findViewById(R.id.account_manager_content_layout);
        }catch (Exception e){
            contentLayout = rootView;
            e.printStackTrace();
        }
		
		View actionView = activityInflater.inflate(R.layout.trade_actionbar_normal, container, false);
		getActionBarSafe().setDisplayShowCustomEnabled(true);
		getActionBarSafe().setDisplayShowHomeEnabled(false);
		getActionBarSafe().setBackgroundDrawable(null);
		getActionBarSafe().setCustomView(actionView);

		TextView tv = (TextView)actionView.findViewWithTag("Text");
		tv.setText(pageTitle);

		((Button)actionView.findViewWithTag("BtnLeft")).setText(messageProperties.getProperty("CLOSE", "關閉"));
		actionView.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // 由 TPLoginAction 決定是否改顯示登入對話框
                if (!(activity instanceof TPLoginAction && ((TPLoginAction) activity).btnLeftToLoginDialog(((TextView) actionView.findViewWithTag("Text")).getText().toString()))) {
                    activity.onBackPressed();
                }
			}
		});

		// Hidden rather than gone, so the title keeps its place.
		actionView.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);

		getActionBarSafe().show();

		// loadHtmlContent leaves webView null when HTML is null, so only then is nothing added.
		loadHtmlContent(accountsObject);
		if(webView != null)
			contentLayout.addView(webView, contentParams);

		// The VAR-login rows are added only when ACCInfo's VAR is non-empty.
		if(!ACCInfo.getInstance().getVAR().equals(""))
			initVarLogin(rootView);

		return rootView;
	}

	protected void loadHtmlContent(AccountsObject accountsObj) {
		// A null or empty CSS name keeps the current cssFileName.
		if(accountsObj.getHTML() != null ) {
			String htmlString = accountsObj.getHTML();

			if(accountsObj.getCSS()!=null){
				if(accountsObj.getCSS().equals("")){
					//use default file
				}else{
					cssFileName = accountsObj.getCSS();
				}
			}
			webView = new DratetoWebView(activity);
			webView.setWebViewClient(new myWebViewClient());
			webView.setWebChromeClient(new MyWebChromeClient());
			if(ACCInfo.getInstance().getNEWCG()) {
				// Requests focus on touch, then returns false so the WebView still handles the
				// event itself.
				webView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						v.requestFocus();
						return false;
					}
				});
			}

			StringBuffer sb = new StringBuffer();
			// Only "<html>" and the closing tags are added, so the CSS file text and the HTML go
			// in raw, in that order.
			sb.append("<html>")
					.append(ReadCSS())
					.append(htmlString)
					.append("</body></html>");

			String appBase = activity.getFilesDir().getPath() + "/";
			// Relative links resolve under the app files directory, which is the "/files/" part
			// myWebViewClient cuts off.
			webView.loadDataWithBaseURL("file://"+appBase, sb.toString(), "text/html", "utf-8", null);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			activity.onBackPressed();
			return true;
		default:
			return super.onKeyDown(keyCode, keyEvent);
		}
	}

	public void setButtonProperty(Button btn) {
		btn.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
	}

	@Override
	public void QueryCA() {
		
	}

	protected void ShowURLData(String[] data) {
		// Needs at least four entries, and data[1] must be an integer. Types 0 and 1 always open
		// an ACTION_VIEW intent; other types load in the WebView only when the flag is "N".
		boolean isUseActivity = !data[0].equals("N");
		int type = Integer.parseInt(data[1]);
		String title = data[2];
		String url = data[3];

		switch(type) {
		case 0:
		case 1:
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(i);
			break;
		default:
			if(!isUseActivity)
				webView.loadUrl(url);
			break;
		}
	}
	
	/**
	 * Decodes the file with the platform default charset. Any failure shows a warning and returns
	 * "", so the page still loads, just without styling.
	 */
	protected String ReadCSS() {
		if(cssFileName == null) {
			cssFileName = "ACCOUNTS.css";
		}
		try {
			byte[] buffer = IOUtility.loadFile(activity, cssFileName);
			return new String(buffer);
		} catch (Exception e) {
			new AlertDialog.Builder(activity)
			.setTitle("警告")
			.setMessage("CSS檔案讀取錯誤")
			.setPositiveButton("確認", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
		return "";
	}	
}
