/*
 * Shows a trade confirmation dialog for a web page's order request and sends the W1103 order
 * telegram after the user confirms. showTradeConfirmDialog reads a params array: index 0 is the
 * title, index 1 is the URL-encoded HTML body, indexes 2, 4, 5 and 7 are Y/N flags, and indexes 8
 * and 9 carry raw order data. A body with an inline background color gets a custom DratetoDialog
 * whose OK button signs the raw data and sends the telegram through W1103_MLS. Any other non-empty
 * body gets a plain AlertDialog whose OK button sends through TPTelegram.W1103. Both paths pass
 * the reply to parseTelegramResult and handleTradeResponse.
 */
package com.drateto.mls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.TPLib;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MLS_AccountWebView extends AccountWebView{
	protected DratetoDialog dialog = null;
	/**
	 * Set only in the styled branch, from the fifth underscore-separated token of params[9];
	 * otherwise it keeps its value from an earlier call, because it is an instance field.
	 */
	private String isBuy;

	public MLS_AccountWebView(Activity activity, AccountVariable accVar, ITPLoginHelper login_helper, TPLib lib) {
		super(activity, accVar, login_helper, lib);
	}

	public MLS_AccountWebView(Activity activity, AccountVariable mAccountVariable, ITPLoginHelper mLoginHelper, TPLib pLib, IFingerTouchHelper iFTHelper) {
		super(activity, mAccountVariable, mLoginHelper, pLib, iFTHelper);
	}
	
	/**
	 * Builds the W1103 telegram, including the UCODE field.
	 */
    public static String W1103_MLS(UserInfo info, TradeInfo tradeinfo, String deviceID, String deviceVersion,
                              long msgNumber, String PID, String BROKERID,
                              String TPPWD,  String SCP12D12, String param18, String ver) {
        // Each field is written as KEY=value followed by ';' in a fixed order, and each value goes
        // through trimNullString, so a null value still emits its key with an empty value.
        StringBuffer sendMsg = new StringBuffer();
        sendMsg.append("FUN=").append("W1103").append(";");
        sendMsg.append("ORG=").append(trimNullString(TPTelegram.mDeviceType)).append(";");
        // The third argument fills VER and the fourth fills UCODE; the caller in this class passes
        // mClientIp and sessionKey in those two positions.
        sendMsg.append("VER=").append(trimNullString(deviceID)).append(";");
        sendMsg.append("CLIENTIP=").append(trimNullString(info.getIP())).append(";");
        sendMsg.append("UCODE=").append(trimNullString(deviceVersion)).append(";");
        sendMsg.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(msgNumber))).append(";");
        sendMsg.append("PID=").append(trimNullString(PID)).append(";");
        sendMsg.append("ID=").append(trimNullString(info.getID())).append(";");
        sendMsg.append("MID=").append(trimNullString(BROKERID)).append(";");
        // CHKCODE is derived from the selected account's AC, the user ID and the same phone time
        // string that TIME uses, so the selected account detail must be set before this runs.
        sendMsg.append("CHKCODE=").append(TPUtil.getchkcode(
        			trimNullString( info.getSelectSCUserDetailInfo().getAC() ),
                    trimNullString(info.getID()), trimNullString(TPUtil.getPhoneDateTime(msgNumber) )
                )).append(";");
        sendMsg.append("PARAM=").append(trimNullString(tradeinfo.getPARAM())).append(";");
        sendMsg.append("PWD=").append(trimNullString(info.getPWD())).append(";");
        // PWD carries the password as entered and PWDU carries its URL-encoded form;
        // URLEncoder.encode needs a non-null string, so getPWD (and getOU below) must not be null.
        sendMsg.append("PWDU=").append(trimNullString(URLEncoder.encode(info.getPWD()))).append(";");
        // Two values, the user's KEY followed by TPTelegram.getP7(), are joined into the single
        // KEY field with no separator between them.
        sendMsg.append("KEY=").append(trimNullString(info.getKEY())).append(trimNullString(TPTelegram.getP7())).append(";");
        sendMsg.append("CASRC=").append(trimNullString(info.getCATYPE())).append(";");
        sendMsg.append("CACN=").append(trimNullString(tradeinfo.getCACN())).append(";");
        sendMsg.append("CN=").append(trimNullString(tradeinfo.getCertID())).append(";");
        sendMsg.append("CERT=").append(trimNullString(tradeinfo.getCERT64())).append(";");
        sendMsg.append("TPWD=").append(trimNullString(TPPWD)).append(";");
        sendMsg.append("CAPWD=").append(trimNullString(SCP12D12)).append(";");
        sendMsg.append("CPARAM=").append(trimNullString(ver)).append(";");
        sendMsg.append("OU=").append(trimNullString(URLEncoder.encode(tradeinfo.getOU()))).append(";");
        sendMsg.append("CALEN=").append(trimNullString(String.valueOf(ACCInfo.getInstance().getCA_KEY_SIZE()))).append(";");
        sendMsg.append("RAWDATA=").append(trimNullString(param18)).append(";");
        sendMsg.append("SIGN=").append(trimNullString(tradeinfo.getSignCA())).append(";");
        return sendMsg.toString();
    }

    /**
     * Gives "" for null and the input unchanged otherwise, so the literal text "null" never
     * appears in a telegram.
     */
    private static String trimNullString(String target) {
        if (target==null)
            return "";
        else
            return target;
    }

	/**
	 * Reads params indexes 0 to 9, so the array needs at least ten elements. If params[1] is
	 * empty, neither branch below builds a dialog and nothing is shown.
	 */
	@Override
    protected void showTradeConfirmDialog(final String[] params) {
		// Clears the inherited dialog references so that a reference left over from an earlier
		// confirmation is not kept.
		alertDialog = null;
		confirmDialog = null;
		final UserInfo user = userGroup.getMapUserInfo();
		final TradeInfo tradeinfo = new TradeInfo();
		final View layout = LayoutInflater.from(activity).inflate(R.layout.accounts_web_co, null);
    	final EditText passwordEdit = (EditText)layout.findViewById(R.id.ET_TPWD);
        final CheckBox pwCheckBox = (CheckBox)layout.findViewById(R.id.CB_TPWD);
        final EditText cawdEdit = (EditText)layout.findViewById(R.id.et_cawd);
        final CheckBox cawdCheckBox = (CheckBox)layout.findViewById(R.id.cb_cawd);
        // Preference key under which the trading password is stored or deleted, depending on the
        // remember checkbox.
        final String prefKey = TPUtil.getSQLiteKey("TWPD", user.getID());
        StringBuffer sb = new StringBuffer();
        // params[1] is URL-decoded and then rendered from HTML to plain text. The regexes below
        // run over this text plus a trailing newline.
        sb.append(Html.fromHtml(URLDecoder.decode(params[1])));
		sb.append('\n');
        
		try{
			// 附註字底色,字顏色
	        if(params[1].contains("background-color:#")) {
	            // For example, a params[9] of "a_b_c_d_B" splits into five tokens and sets isBuy
	            // to "B"; with fewer than five tokens isBuy is left as it was.
	            String[] token = params[9].split("_");
                if (token.length >= 5) {
                    isBuy = token[4];
                }

	            // Takes the first text between a colon and a semicolon. For example,
	            // "background-color:#FFEEDD;} Note" yields "#FFEEDD" after trim. If parseColor
	            // rejects the value, the catch below falls back to plain text.
	            Pattern pattern = Pattern.compile(":(.*?);");
	            Matcher m = pattern.matcher(sb);
	            if(m.find()) {
	            		layout.setBackgroundColor(Color.parseColor(m.group(1).trim()));
	            }
	            
	            // Captures everything after the first ";}" and any whitespace after it. DOTALL
	            // lets the capture run across newlines.
	            pattern = Pattern.compile(";\\}\\s*(.*)", Pattern.DOTALL);
	            m = pattern.matcher(sb);
	            
	            if(m.find()) {
	            		String str = m.group(1).trim();
	            		String[] lines = str.split("\n");
	            		StringBuilder ssName = new StringBuilder();
	            		// All lines but the last are rejoined with newlines. For "A\nB\nC", ssName
	            		// becomes "A\nB\n" (length 4), and the red span below covers only "C".
	            		// Because of the trim, the trailing newline added above is gone before the
	            		// split.
	            		for(int i=0; i<lines.length-1; i++) {
	            			ssName.append(lines[i]);
	            			ssName.append("\n");
	            		}

	            		// 最後一行以紅字顯示
	            		String newTxt = ssName.toString() + lines[lines.length-1];
	            		SpannableString ss = new SpannableString(newTxt);
	            		// Black is applied to the whole text, and then the red span is added over
	            		// the range of the final line.
	            		ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, newTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	            		ss.setSpan(new ForegroundColorSpan(Color.RED), ssName.length(), newTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	            		((TextView)layout.findViewById(R.id.tv_content)).setText(ss);
	            } else {
	            	((TextView)layout.findViewById(R.id.tv_content)).setText(sb);
	            }
	            
	        } else {
	        	((TextView)layout.findViewById(R.id.tv_content)).setText(sb);
	        }
		}  catch (Exception e) {
			// styling failures are ignored
			((TextView)layout.findViewById(R.id.tv_content)).setText(sb);
		}
		
        // Unstyled branch: only here can the link row and the certificate checkbox appear; the
        // styled branch never shows them.
        if(!params[1].contains("background-color:#") && !TextUtils.isEmpty(params[1]))
        {
        	if(params[2] != null && params[2].equals("Y")) // 連結文字是否需要visible(Y)
        	{
        		layout.findViewById(R.id.LinearLayout02).setVisibility(View.VISIBLE);
        		
        		if(params[4] != null && params[4].equals("Y"))// 自然人憑證連結文字
        		{
        			cawdCheckBox.setVisibility(View.VISIBLE);
        		}
        	}
        	// Only "Y" and "N" change the password row; any other value leaves pw_layout as the
        	// layout file defines it.
        	if(params[5] != null && params[5].equals("Y"))
        	{
        		layout.findViewById(R.id.pw_layout).setVisibility(View.VISIBLE);
        		
        		if(params[7] != null && params[7].equals("Y"))// 預設勾選
        		{
        			pwCheckBox.setVisibility(View.VISIBLE);
        			
        			// When the user already holds a cached CAPWD, the box is pre-checked and the
        			// field pre-filled.
        			if(prefKey != null && !TextUtils.isEmpty(user.getCAPWD()))
        			{
            			pwCheckBox.setChecked(true);
            			passwordEdit.setText(user.getCAPWD());
        			}
        		}
        	}
        	else if(params[5] != null && params[5].equals("N"))// 取消密碼顯示
        	{
            	// INVISIBLE hides the row but keeps its space in the layout.
            	layout.findViewById(R.id.pw_layout).setVisibility(View.INVISIBLE);
        	}

    		LayoutInflater factory = LayoutInflater.from(activity);
    		//請按確認鍵進行委託送出
    		View textEntryView = factory.inflate(R.layout.dialog_doex_topbar, null);
    		AlertDialog.Builder builder = createAlertDialogBuilder(activity);
    		TextView title = (TextView)textEntryView.findViewById(R.id.Dialog_Title);
            title.setText(URLDecoder.decode(params[0]));
            title.setGravity(Gravity.CENTER);
    		builder.setCustomTitle(textEntryView);
    		builder.setView(layout);
    		builder.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

    				@Override
    				public void onClick(DialogInterface dialog, int which) {
                        String telegram = null;
    					//輸入交易密碼
        				if(params[5] != null && params[5].equals("Y")){
        					// An empty password only posts message 2 with the A_CAPWD_W text to
        					// handler, and no telegram is sent.
        					if(passwordEdit.getText().length() <= 0){
        						handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("A_CAPWD_W")));
        					}else{
        						if(pwCheckBox != null && pwCheckBox.isChecked()){
                                	// Checked stores the password bytes under prefKey, and
                                	// unchecked deletes that preference. Both paths cache the
                                	// password on the user and set the trimmed password on
                                	// tradeinfo.
                                	DB_Utility.setPreference(activity, prefKey, passwordEdit.getText().toString().getBytes());
                                	user.setCAPWD(passwordEdit.getText().toString());
                                	tradeinfo.setTPpwd(passwordEdit.getText().toString().trim());
                                }else{
                                	DB_Utility.deletePreference(activity, prefKey);
                                	user.setCAPWD(passwordEdit.getText().toString());
                                	tradeinfo.setTPpwd(passwordEdit.getText().toString().trim());
                                }
                                // Sends the untrimmed field text as the password argument. The
                                // response array goes straight to handleTradeResponse with a null
                                // second argument.
                                telegram = TPTelegram.W1103(userGroup.getMapUserInfo(), tradeinfo, mClientIp, sessionKey, requestSeq, sessionKey2, userGroup.getMapUserInfo().getID(), passwordEdit.getText().toString(), "", params[8] , params[9]);
                                String[] res = parseTelegramResult(telegram);
                            	handleTradeResponse(res, null);
        					}
        				}
        				else if(params[5] != null && params[5].equals("N")){
        					// "N" sends the telegram with an empty password. A params[5] that is
        					// neither Y nor N makes OK send nothing.
        					telegram = TPTelegram.W1103(userGroup.getMapUserInfo(), tradeinfo, mClientIp, sessionKey, requestSeq, sessionKey2, userGroup.getMapUserInfo().getID(), "","", params[8] , params[9]);
                            String[] res = parseTelegramResult(telegram);
                        	handleTradeResponse(res, null);
        				}
    				}
                })
                .setNegativeButton(ACCInfo.getMessage("CANCEL"), null);
    		
    		// Kept in the inherited alertDialog field that was cleared at the start of the method.
    		alertDialog = builder.create();
    		alertDialog.show();
        }
        else if(params[1].contains("background-color:#"))
        {
        	//輸入交易密碼
        	if(!TextUtils.isEmpty(params[1]))
        	{
            	// Same password-row rules as the unstyled branch, but without the link row or the
            	// certificate checkbox.
            	if(params[5] != null && params[5].equals("Y"))
            	{
            		layout.findViewById(R.id.pw_layout).setVisibility(View.VISIBLE);
            		if(params[7] != null && params[7].equals("Y"))// 預設勾選
            		{
            			pwCheckBox.setVisibility(View.VISIBLE);
            			
            			if(prefKey != null && !TextUtils.isEmpty(user.getCAPWD()))
            			{
                			pwCheckBox.setChecked(true);
                			passwordEdit.setText(user.getCAPWD());
            			}
            		}
            	}
              	else if(params[5] != null && params[5].equals("N"))// 取消密碼顯示
            	{
                	layout.findViewById(R.id.pw_layout).setVisibility(View.INVISIBLE);
            	}
                
    			//請按確認鍵進行委託送出
                dialog = DialogUtility.showCustomAlertDialog(activity)
                		.setView(layout)
                        .setTitle(URLDecoder.decode(params[0]))
                        .setCancelable(false)
                        .setPositiveButton(ACCInfo.getMessage("ORDER_OK"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            	// Nothing is sent unless both params[8] and params[9] are
                            	// non-empty.
                            	if(!TextUtils.isEmpty(params[8]) && !TextUtils.isEmpty(params[9]))
                            	{
                                	if(tradeinfo!=null)
                                	{
                                    	// params[8] is Base64-decoded into the raw order data
                                    	// string that is signed below.
                                    	final String rawData = IOUtility.readString(new Base64().decode(params[8]));
                                		UserInfo user = userGroup.getMapUserInfo();
                                		// If there is no current account, the first unhidden
                                		// account is used; get(0) needs that list to be non-empty.
                                		UserDetailInfo selectAccount = user.getCurrentAccount(user.currentType);
                                		
                                		if(selectAccount == null)
                                			selectAccount = user.getAllUnhiddenAccountList().get(0);
                                		
                                		// caFlag becomes 1 when no account was found or the
                                		// account requires CA. A signature is produced only when
                                		// caFlag is 1 and rawData is non-empty; otherwise SIGN is
                                		// sent empty.
                                		int caFlag = 0;
                                		
                                		// if no account or the account needs CA, calculate CA data
                                		if(selectAccount == null || selectAccount.isNeedCA())
                                			caFlag  = 1;
                                		
                                		// Both values are read by W1103_MLS as the SIGN input and
                                		// the CN field respectively.
                                		tradeinfo.setRawData(TradeHelper.getRawData_SIGN(rawData));
                                		tradeinfo.setCertID(CertificateUtility.getCertSerial(activity, accInfo.getTPProdID(), user.getID()));
                                		if(caFlag == 0 || TextUtils.isEmpty(rawData))
                                			tradeinfo.setSignCA("");
                                		else
                                			tradeinfo.setSignCA(AccountUtility.getSignData(activity, user.getID(), rawData));

                                		// W1103_MLS writes getKEY into the KEY field, so an empty
                                		// key is first replaced by the key of user 0.
                                		if(TextUtils.isEmpty(user.getKEY()))
                                			user.setKEY(userGroup.getUser(0).getKEY());
                                		
                                		// Under this argument order, requestSeq fills TIME,
                                		// sessionKey2 fills PID, the user ID fills MID, the typed
                                		// password fills TPWD, CAPWD is empty, params[8] fills
                                		// RAWDATA and params[9] fills CPARAM.
                                		String telegram = W1103_MLS(userGroup.getMapUserInfo(), tradeinfo, mClientIp, sessionKey, requestSeq, sessionKey2, userGroup.getMapUserInfo().getID(), passwordEdit.getText().toString(), "", params[8] , params[9]);
                                        String[] res = parseTelegramResult(telegram);
                                    	handleTradeResponse(res, null);
                                	} 
                                }
                            }
                        })
                        .setNegativeButton(ACCInfo.getMessage("CANCEL", ""), new DialogInterface.OnClickListener() {
            				@Override
            				public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                            // Returning false consumes no key, so the dialog's normal key handling
                            // still applies.
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                return false;
                            }
                }).create(true, "B".equals(isBuy))
                ;
                dialog.show();
        	}
        }
    }
}
