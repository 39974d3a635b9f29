package com.drateto.trade.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.accounts.AlertMsgObj;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.EOItem;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginCallBack;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.vote.widget.DratetoDialog;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.trade.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

public class AccountsDetail extends BaseFragment
  implements ITPLoginCallBack, AccountDialog.AccountDialogListener, IActiveMessage, AccountDialog.OnConfirmListener, AccountDialog.OnCancelListener, AccountWebView.onSTKCalendarListener, AccountWebView.onPageFinishedListener, NewAccountPopupWindowManager.NewAccountPopupWindowListener
{
  public static boolean popbackstackTag;
  protected UserGroup userGroup;
  protected ACCInfo accInfo;
  protected TPLibAdapter tpLibAdapter;
  protected AccountWebView accountWebView;
  private FixedTitleBarLayout fixTitleBarLayout;
  protected AccountsObject accountsObject2;
  protected Parameter parameter;
  protected String pageCommand;
  protected TextView accountLabel;
  protected View rootView;
  private String showDlgNegativeCode;
  private String showDlgNegativeText;
  private String showDlgPositiveCode;
  private String showDlgPositiveText;
  private AccountsObject ACO = null;
  protected String accountNumber;
  protected boolean dialogBusy;
  protected JSONCollection jsonCollection;
  private boolean callGetSTK;
  private boolean mIsRestoredFromBackstack;

  private void AlertDialog(final AlertMsgObj paramAlertMsgObj)
  {
    DratetoDialog.Builder localBuilder;
 
      localBuilder = new DratetoDialog.Builder(this.activity);
    localBuilder.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"));
    localBuilder.setMessage(Html.fromHtml(paramAlertMsgObj.msg));
    localBuilder.setNegativeButton(ACCInfo.getMessage(""), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface paramDialogInterface, int paramInt)
      {
        if (AccountsDetail.this.dialogBusy) {
          paramDialogInterface.dismiss();
          return;
        }
        AccountsDetail.this.dialogBusy = false;
        if (AccountsDetail.this.accInfo.isACTIVE_POP_MSG()) {
          AccountsDetail.this.stopActiveMsgReload();
        }
        if (!paramAlertMsgObj.isReloadAction() && !paramAlertMsgObj.isReload) {
          if (paramAlertMsgObj.command.startsWith("$")) {
            AccountsDetail.this.accountWebView.do$Action(paramAlertMsgObj.command, false);
            return;
          }
          AccountsDetail.this.accountWebView.setRELOAD(paramAlertMsgObj.isReload);
          if (!TextUtils.isEmpty(paramAlertMsgObj.commandKey)) {
            AccountsDetail.this.sendSubPageCommand(paramAlertMsgObj.commandKey, paramAlertMsgObj.command, null);
            return;
          }
          AccountsDetail.this.sendSubPageCommand(paramAlertMsgObj.command, null);
          return;
        }
        AccountsDetail.this.accountWebView.setRELOAD(true);
        AccountsDetail.this.sendSubPageCommand(paramAlertMsgObj.command, null);
      }
    });
    localBuilder.show();
    return;
  }
  
  private void ChangeEOSTOCK(final String[] paramArrayOfString, final STKItem paramSTKItem)
  {
    View v = LayoutInflater.from(this.activity).inflate(R.layout.accounts_web_eo_change, null);
    EOItem localEOItem = TransEOItem(paramSTKItem);
    String price =TransEOPrice(paramArrayOfString[18]);
   
    String touchPrice =TransEOPrice(paramArrayOfString[21]);
    String memberPrice =TransEOPrice(paramArrayOfString[20]);
   
    boolean priceflag = paramArrayOfString[18].equals("");
    int i;
    
    if ((touchPrice.length() > 0) && (!touchPrice.equals("0")))
      i = 1;
    else
      i = 0;
    boolean isTick = CommonUtility.isShowFractionNumber(localEOItem.MPRICE);
    int selectIndex;
    Spinner SpinnerMPrice=(Spinner)v.findViewById(R.id.SP_MPrice);
    ArrayAdapter<String> spinnerData=new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,new String[]{"","","",""});
    
    
    spinnerData.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    SpinnerMPrice.setAdapter(spinnerData);
    SpinnerMPrice.setEnabled(false);
    
    if (priceflag) {
      if (i == 0){
        selectIndex = 1;
      }
      else{
        selectIndex = 3;
      }
    }
    else{
      if (i == 0){
        selectIndex = 0;
      }
      else{
        selectIndex = 2;
      }
    }
    
    SpinnerMPrice.setSelection(selectIndex);
    
    
    TextView TvPriceMember;
    TextView TvTouchPriceMember;
    TextView Tv1;
    TextView Tv2;
    LinearLayout PriceMemberContent = (LinearLayout)v.findViewById(R.id.eo_layout_price_member);  //建價位及股數
    LinearLayout TouchPriceMemberContent = (LinearLayout)v.findViewById(R.id.eo_layout_touch_price_member); //觸價位及股數
    
    EditText Price = (EditText)v.findViewById(R.id.eo_et_price);
    EditText PriceMember = (EditText)v.findViewById(R.id.eo_et_price_member);
    EditText TouchPrice = (EditText)v.findViewById(R.id.eo_et_touch_price);
    EditText TouchPriceMember = (EditText)v.findViewById(R.id.eo_et_touch_price_member);
    
    if (isTick) {
      if (priceflag) {
        Price.setText("");
        Price.setEnabled(false);
        Tv1=(TextView)v.findViewById(R.id.TV_Data);
        Tv1.setText("");
      }
      else{
        PriceMemberContent.setVisibility(LinearLayout.VISIBLE);
        int mPrice = price.indexOf(".");
        String strPriceInt;
        if (mPrice > 0 ){
          strPriceInt = price.substring(0, mPrice);
        }
        else{
          strPriceInt = price;
        }
        Price.setText(strPriceInt);
           
        String strPriceMember;
        if (mPrice > 0 ){
          strPriceMember = price.substring(mPrice + 1, price.length());
        }
        else{
          strPriceMember = "0";
        }
           
        if (mPrice > 0)
        {
          if (localEOItem.MPRICE.length() < 4)
          {
            // pad the fraction digits with zeros up to the length of MPRICE
            for (int index = strPriceMember.length(); index < localEOItem.MPRICE.length(); index++) {
              strPriceMember = strPriceMember + "0";
            }
            strPriceMember = String.valueOf(Integer.parseInt(strPriceMember));
          } else {
            String tmpStr = String.valueOf(Integer.parseInt(strPriceMember));
            tmpStr = new StringBuilder(tmpStr).insert(tmpStr.length() - 1, ".").toString();
            strPriceMember = tmpStr;
          }
        }
        PriceMember.setText(strPriceMember);
        TvPriceMember = (TextView)v.findViewById(R.id.eo_tv_price_member);
        TvPriceMember.setText(localEOItem.MPRICE);
        if (!memberPrice.isEmpty()) {
          PriceMember.setText(memberPrice);
          Tv1 = (TextView)v.findViewById(R.id.TV_Data);
          Tv1.setText("" + strPriceInt + " " + memberPrice + "/" + localEOItem.MPRICE);
        }
        else {
          Tv1 = (TextView)v.findViewById(R.id.TV_Data);
          Tv1.setText("" + strPriceInt + " " + strPriceMember + "/" + localEOItem.MPRICE);
        }
      }
      // 是否有觸價
      if (i != 0) 
      {
        v.findViewById(R.id.TV_Data2).setVisibility(LinearLayout.VISIBLE);
        v.findViewById(R.id.eo_layout_touch_price).setVisibility(LinearLayout.VISIBLE);
        TouchPriceMemberContent.setVisibility(LinearLayout.VISIBLE);
        int mTouchPrice = touchPrice.indexOf(".");
        String strTouchInt;
        if (mTouchPrice > 0 ){
          strTouchInt = touchPrice.substring(0, mTouchPrice);
        }else{
          strTouchInt = touchPrice;
        }
        TouchPrice.setText(strTouchInt);
        String strTouchPriceMember;
        if (mTouchPrice > 0 ){
          strTouchPriceMember = touchPrice.substring(mTouchPrice + 1, touchPrice.length());
        }
        else{
          strTouchPriceMember = "0";
        }
           
        if (mTouchPrice > 0)
        {
          for (int index = strTouchPriceMember.length(); index < localEOItem.MPRICE.length(); index++) {
            strTouchPriceMember = strTouchPriceMember + "0";
          }
          strTouchPriceMember = String.valueOf(Integer.parseInt(strTouchPriceMember));
        }
        TouchPriceMember.setText(strTouchPriceMember);
        TvTouchPriceMember = (TextView)v.findViewById(R.id.eo_tv_touch_price_member);
        TvTouchPriceMember.setText(localEOItem.MPRICE);  
        Tv2 = (TextView)v.findViewById(R.id.TV_Data2);
        Tv2.setText("" + strTouchInt + " " + strTouchPriceMember + "/" + localEOItem.MPRICE);
      }
    }
    else {
      if (priceflag) {
        Price.setText("");
        Price.setEnabled(false);
        Tv1 = (TextView)v.findViewById(R.id.TV_Data);
        Tv1.setText("");
      } else {
        Price.setText(price);
        Tv1 = (TextView)v.findViewById(R.id.TV_Data);
        Tv1.setText("" + price);
      }
      if (i != 0)
       {
      v.findViewById(R.id.TV_Data2).setVisibility(LinearLayout.VISIBLE);
      v.findViewById(R.id.eo_layout_touch_price).setVisibility(LinearLayout.VISIBLE);
      TouchPrice.setText(touchPrice);
      Tv2 = (TextView)v.findViewById(R.id.TV_Data2);
      Tv2.setText("" + touchPrice);
       }  
    }
    if (priceflag){
    v.findViewById(R.id.eo_btn_price_dec).setVisibility(View.GONE);
    v.findViewById(R.id.eo_btn_price_add).setVisibility(View.GONE);
    }
    else{
      
      if(!memberPrice.isEmpty()){
      PriceMember.setText(memberPrice);
      }
      EOItem_ButtonEvent evenListen=new EOItem_ButtonEvent(localEOItem,isTick,Price,PriceMember);
       v.findViewById(R.id.eo_btn_price_dec).setOnClickListener(evenListen.PriceDec);
       v.findViewById(R.id.eo_btn_price_add).setOnClickListener(evenListen.PriceAdd);
    }
    if (i != 0)
    {
      EOItem_ButtonEvent evenListen=new EOItem_ButtonEvent(localEOItem,isTick,TouchPrice,TouchPriceMember);
    v.findViewById(R.id.eo_btn_touch_price_dec).setOnClickListener(evenListen.PriceDec);
    v.findViewById(R.id.eo_btn_touch_price_add).setOnClickListener(evenListen.PriceAdd);   
    }
    showChangeEOStockDialog(this.activity, v, localEOItem, paramArrayOfString,selectIndex);
  }
  
  private EOItem TransEOItem(STKItem stkItem) {
    EOItem eoItem = new EOItem();
    eoItem.PRICE = stkItem.deal;
    eoItem.JPOS = stkItem.cSell;

    eoItem.MPRICE = stkItem.cBuy;
    if (CommonUtility.isShowFractionNumber(eoItem.MPRICE)) {
      eoItem.JPOS = MathUtility.mul(stkItem.cSell, eoItem.MPRICE);
    }

    eoItem.JPOS = TransEOPrice(eoItem.JPOS);

    eoItem.OTYPE = (String) stkItem.specialTag.get("");

    eoItem.DAYTRADE = (String) stkItem.specialTag.get("");
    eoItem.TTYPE = (String) stkItem.specialTag.get("");

    return eoItem;
  }
  
  private String TransEOPrice(String price){
    if (price.matches("")){
        price=price.substring(0, price.indexOf("."));
    }
    
    // strip trailing zeros after the decimal point
    if(price.indexOf(".")>=0){
      for(int i=price.length()-1;i>=0;i--){
        if(price.charAt(i)!='0'){
          if(i!=(price.length()-1)){
            price=price.substring(0, i+1);
          }
          return price;
        }  
      }
    }
    return price;
  }
  
  private void RunTlistFunc()
  {
    if ((this.ACO != null) && (this.ACO.getTLIST() != null))
    {
      this.parameter.isTlist = true;
      String[] arrayOfString = this.ACO.getTLIST()[0];
      String str = arrayOfString[2];      
      executeQuery(arrayOfString[1], str, null, null);
    }
  }
  
  private void SaveOldView(String pageKey, String key, AccountsObject accobj)
  {
    this.accountWebView.addPageInfo(accobj, key);
  }
  
  private void SetUserAccountsText()
  {
    UserInfo mapUserInfo=this.userGroup.getMapUserInfo();
    if(this.parameter.funcID==100122){
      String [] parts=this.pageCommand.split(",");
      String dept_id="";
      String branch_no="";
      String type_desc="";
      for(int i=0;i<parts.length;i++){
        if(parts[i].startsWith("")){
          dept_id=parts[i].replace("", "");
        }
        else if(parts[i].startsWith("")){
          branch_no=parts[i].replace("", "");
        }
        else if(parts[i].startsWith("")){
          type_desc=parts[i].replace("", "");
        }
      }
      this.parameter.funcList=this.ACO.getLIST();
      for(int j=0;j<this.parameter.funcList.length;j++){
        if(this.parameter.funcList[j][1].indexOf(type_desc)>-1){
          this.parameter.funcSelectIndex=j;
        }
      }
      this.accountNumber = dept_id+"-"+branch_no;
      return;
    }
    if (this.parameter.isNewQuery) {
      this.accountNumber = getDisplayAccountUserName();
      return;
    }
    if ((this.parameter.queryKind.startsWith("0")) || (this.parameter.queryKind.startsWith("2")) || (this.parameter.queryKind.startsWith("6")) || (this.parameter.queryKind.startsWith("7")))
      this.accountNumber = getDisplayAccountUserName();
    else if ((this.parameter.queryKind.startsWith("1")) || (this.parameter.queryKind.startsWith("3")) || (this.parameter.queryKind.startsWith("8")))
      this.accountNumber = getDisplayAccountUserName();
    else if (this.parameter.queryKind.startsWith("9"))
      this.accountNumber = mapUserInfo.getID();
    else if (!this.parameter.queryKind.equals("15"))
      this.accountNumber = getDisplayAccountUserName();
  }
  
  private void Show_Dlg(final AccountsObject accountsObj)
  {
    this.showDlgPositiveText=null;
    this.showDlgNegativeText=null;
    this.showDlgPositiveCode=null;
    this.showDlgNegativeCode=null;
    String[] dialog = accountsObj.getDLG()[0].split(":");
    String message = dialog[0];
    String[] ButtonStr;
    String[] btn=null;
    String[] btn2=null;
    if(dialog.length>1){
      ButtonStr=dialog[1].split(";");
      btn=ButtonStr[0].split(",");
      this.showDlgPositiveText=btn[0];
      if(btn.length>1){
        this.showDlgPositiveCode=btn[1];
      }
      if(ButtonStr.length>1){
        btn2=ButtonStr[1].split(",");
        this.showDlgNegativeText=btn2[0];
        if(btn2.length>1){
          this.showDlgNegativeCode=btn2[1];
        }
      }
    }
   
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.activity).setTitle("").setMessage(message);
    if(this.showDlgPositiveText==null){
      this.showDlgPositiveText=!TextUtils.isEmpty(this.showDlgPositiveCode) ? this.showDlgPositiveCode : "";
    }
    localBuilder.setPositiveButton(this.showDlgPositiveText, new DialogInterface.OnClickListener(){
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
      {
        if (!TextUtils.isEmpty(AccountsDetail.this.showDlgPositiveCode))
          if (accountsObj.hasFuncCommand(AccountsDetail.this.showDlgPositiveCode))
          {
            String str = (String)accountsObj.getLink_Func().get(AccountsDetail.this.showDlgPositiveCode);
            AccountsDetail.this.actionDialogCommand(str);
          }
      }
    });
    if(!TextUtils.isEmpty(this.showDlgNegativeText)){
      localBuilder.setNegativeButton(this.showDlgNegativeText, new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface paramDialogInterface, int paramInt)
        {
          if (!TextUtils.isEmpty(AccountsDetail.this.showDlgNegativeCode)){
            if(AccountsDetail.this.showDlgNegativeCode.contains("CANCEL")){
              AccountsDetail.this.tpLibAdapter.TLHelper.stopProgressDialog();
  
              return;
            }
            if (accountsObj.hasFuncCommand(AccountsDetail.this.showDlgNegativeCode))
              AccountsDetail.this.actionDialogCommand((String)accountsObj.getLink_Func().get(AccountsDetail.this.showDlgNegativeCode));
          }
        }
      });
    }
    localBuilder.show();
  }
  
  private void actionDialogCommand(String paramString)
  {
    String str2=null;
    if ((paramString.startsWith("[")) || (paramString.startsWith("{")))
    {
      if (paramString.startsWith("["))
        str2 = paramString.substring(paramString.indexOf("[") + 1, paramString.indexOf("]"));
      else
        str2 = paramString.substring(paramString.indexOf("{") + 1, paramString.indexOf("}"));
    }
  
    this.accountWebView.doActionOnPage(str2, paramString);
  }
  
  private boolean checkQueryConnectionFailed(String paramString)
  {
    return (paramString.equals("")) || (paramString.equals("")) || (paramString.equals("NOUS"));
  }
  
  private View createAccountDetailWebView()
  {
    Logger.debug("AccountsDetail:createAccountDetailWebView()");
    View localObject = this.accountWebView.create();
    this.accountWebView.setWebViewData(this.accountsObject2, this.pageCommand, this.mIsRestoredFromBackstack);
    
    this.accountWebView.setOnSTKCalendarListener(this);
    this.accountWebView.setOnPageFinishedListener(this);
    this.mIsRestoredFromBackstack = false;
    String userId = this.userGroup.getMapUserInfo().getID();
    this.accountWebView.addJavaScriptListener(new DratetoWebViewExt.JavaScriptListener(this.activity, userId, new MyJsNotify(this.activity, this.accountWebView.getWebView())));
    this.accountWebView.setCallback(new MyAccountWebViewCallback(this.activity, this.function));
    if (this.accountsObject2.getSTKLST() != null)
      this.callGetSTK = (!popbackstackTag);
    this.accountWebView.setupWebViewContent(this.accountsObject2.getHTML(), this.accountsObject2.getWebButtonGroup());
    return localObject;
  }

  private View createFixedTitleView()
  {
    LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View layout=layoutInflater.inflate(R.layout.fixed_title_bar, null);
    layout.setBackgroundColor(Color.BLACK);
    this.accountLabel = new TextView(this.activity);
    this.accountLabel.setGravity(Gravity.LEFT);
    UICalculator.getAutoTextSize(this.accountLabel, ""+this.accountNumber, (int)UICalculator.getWidth(this.activity), UICalculator.getRatioWidth(this.activity, 14));
    AccountUtility.setCustomTypeface(this.activity, this.accountLabel);
    final TextView tv = (TextView)layout.findViewById(R.id.tv_total_qty);
    final  Button reloadButton;
    if (jsonCollection.mCountObject == null)
    {
      tv.setVisibility(View.GONE);
    }
    else{
    tv.setTextColor(Color.parseColor(jsonCollection.mCountObject.optString("color")));
    tv.setBackgroundColor(Color.parseColor(jsonCollection.mCountObject.optString("bgcolor")));
    UICalculator.getAutoTextSize(tv, ""+jsonCollection.mCountObject.optString("totalcount")+""+jsonCollection.mCountObject.optString("currentpage")+"/"+jsonCollection.mCountObject.optString("totalpage")+")", (int)UICalculator.getWidth(this.activity), UICalculator.getRatioWidth(this.activity, 14));
    }
    reloadButton = (Button)layout.findViewById(R.id.reloadButton);
    if(jsonCollection.mButtonArray!=null){
    for(int i=0;i<jsonCollection.mButtonArray.length();i++){
    if(jsonCollection.mButtonArray.optJSONObject(i).optString("text").equals("")){
      //默认按钮
      reloadButton.setVisibility(View.VISIBLE);
      reloadButton.setTextColor(Color.parseColor(jsonCollection.mButtonArray.optJSONObject(i).optString("color")));
      reloadButton.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          sendSubPageCommand(jsonCollection.PageCommand, null,true);
        }
      });
    }else{
      LinearLayout linearlayout_button=(LinearLayout)layout.findViewById(R.id.linearlayout_button);
      linearlayout_button.setBackgroundColor(SkinUtility.getColor(SkinKey.A02));
      
      String command = jsonCollection.mButtonArray.optJSONObject(i).optString("command");
      if (!TextUtils.isEmpty(command))
      {
        String buttonCMD = command.replace("", this.userGroup.getUser(0).getIP()).replace("", TPUtil.getPhoneDateTime(CommonInfo.margin));
        Button  orderTranDiyButton=new Button(activity);
        orderTranDiyButton.setText(jsonCollection.mButtonArray.optJSONObject(i).optString("text"));
        orderTranDiyButton.setTextColor(Color.parseColor(jsonCollection.mButtonArray.optJSONObject(i).optString("color")));
        linearlayout_button.addView(orderTranDiyButton);
        orderTranDiyButton.setOnClickListener(new View.OnClickListener(){
        public void onClick(View v){
          sendSubPageCommand(buttonCMD, null, true);
        }
      });
      }
    }
  }
}
    
    accountWebView.setCallback(new MyAccountWebViewCallback(this.activity,this.function));
    this.fixTitleBarLayout=(FixedTitleBarLayout)layout.findViewById(R.id.tablemainlayout);
    fixTitleBarLayout.setJSONCollection(jsonCollection);
    fixTitleBarLayout.setPageLimitCount(jsonCollection.PAGECOUNT,layout);
    fixTitleBarLayout.setCallback(new FixedTitleBarLayout.FixedTitleBarCallback(){
      public void onSendCommand(String command){
        AccountsDetail.this.accountWebView.do$Action(command, false);
      }
    });
    fixTitleBarLayout.init();
    fixTitleBarLayout.invalidate();
    return layout;
  }

}
