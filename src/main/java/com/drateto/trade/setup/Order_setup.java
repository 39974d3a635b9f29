/*
 * Builds and runs a full-screen popup where the user edits stored order preferences for one
 * product ID, held by an OrderBoxV2 keyed by that ID. Showing the popup runs ViewSetup, which
 * hides the sections whose slots are disabled and wires the trade-password checkboxes. It then
 * runs loadDatafromDB, which copies each stored slot value into its radio button or text field.
 * The OK button reads the widgets back into numbered slots, persists them with saveSettings,
 * stores or deletes the per-user trade password entries, and dismisses the popup. The
 * order-confirm-view switch works differently: it takes effect only after a server telegram
 * succeeds, and resetConfirmViewGroup flips the radio back on any failure.
 */
package com.drateto.trade.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.DratetoDialog;

/**
 * Every section is tied to a numbered OrderBoxV2 slot, such as 0 for the default buy/sell side, 7
 * for the order condition, 8 to 13 for default volumes and 15 to 18 for order-safety limits, so
 * reading, hiding and saving must use the same slot number.
 */
public class Order_setup {
	
	/**
	 * Message codes for handler; both only open a dialog, which is why button and radio listeners
	 * post them instead of building dialogs inline.
	 */
	public static final int SHOW_DIALOG=1;
	public static final int SHOW_RESET_DIALOG=2;
	
	protected Context context;

	protected View anchorView = null;
	protected View contentView;
	
	private PopupWindow popupWindow;
	private Button back;
	private Button save;
	private Button reset;
	protected String prodId;
	
	/**
	 * Holds the per-slot results; setResult only changes them in memory until saveSettings is
	 * called from the save path.
	 */
	protected OrderBoxV2 orderBox;
	
	protected ACCInfo accInfo;
	
	private Listener listener;
	
	 //存交易密碼歷史紀錄上次狀態
	private boolean SaveTradePWCB_Flag=false;
	/**
	 * True when saving should write the hide-trade-dialog preference; it is the inverse of the
	 * SaveTradePWTCB checkbox, since that box checked means the confirm dialog is still shown.
	 */
	private boolean SaveTradePWTCB_Flag=false;
	
	private boolean isOrderView = false;
	
	/**
	 * A single Toast is reused so that repeated warnings replace the shown text instead of
	 * queueing several toasts.
	 */
	private Toast toast;
	
	/**
	 * Tracks the one watcher installed per EditText, because ViewSetup and loadDatafromDB run
	 * again on each show and each reset and would otherwise stack duplicate watchers.
	 */
	private final Map<EditText, TextWatcher> textWatchers = new HashMap<EditText, TextWatcher>();
	
	/**
	 * Only posts SHOW_RESET_DIALOG; the actual reset happens when that dialog's OK button is
	 * pressed.
	 */
	private View.OnClickListener reset_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			handler.sendEmptyMessage(SHOW_RESET_DIALOG);
	
			
		}
	};
	
	private View.OnClickListener back_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			popupWindow.dismiss();
			if (listener != null)
				listener.dismiss();
		}
	};
	
	/**
	 * Bound to the button labelled OK in showAsDropDown, so closing the popup that way always
	 * commits every visible setting.
	 */
	private View.OnClickListener save_listener = new View.OnClickListener() {
		
		@SuppressWarnings("deprecation")
		public void onClick(View v) {
			// Radio-group slots store a code string from the checked button, for example
			// RB_DefaultBS_SELL checked gives slot 0 the value "3"; if no button in the group is
			// checked, the slot keeps its previous value.
			if(orderBox.isEnable(0)){
				if(true == ((RadioButton)contentView.findViewById(R.id.RB_DefaultBS_NO)).isChecked())
					orderBox.setResult(0, "1");
				else if(true == ((RadioButton)contentView.findViewById(R.id.RB_DefaultBS_BUY)).isChecked())
					orderBox.setResult(0, "2");
				else if(true == ((RadioButton)contentView.findViewById(R.id.RB_DefaultBS_SELL)).isChecked())
					orderBox.setResult(0, "3");
			}
			if(orderBox.isEnable(1)){
				if(true == ((RadioButton)contentView.findViewById(R.id.RB_DefaultPrice_DEAL)).isChecked())
					orderBox.setResult(1, "1");
				else if(true == ((RadioButton)contentView.findViewById(R.id.RB_DefaultPrice_BUY)).isChecked())
					orderBox.setResult(1, "2");
				else if(true == ((RadioButton)contentView.findViewById(R.id.RB_DefaultPrice_SELL)).isChecked())
					orderBox.setResult(1, "3");
			}
			if(orderBox.isEnable(2)){
				if(true == ((RadioButton)contentView.findViewById(R.id.RB_TouchBS_NO)).isChecked())
					orderBox.setResult(2, "1");
				else if(true == ((RadioButton)contentView.findViewById(R.id.RB_TouchBS_SAME)).isChecked())
					orderBox.setResult(2, "2");
				else if(true == ((RadioButton)contentView.findViewById(R.id.RB_TouchBS_DIFF)).isChecked())
					orderBox.setResult(2, "3");
			}
			if(orderBox.isEnable(3)){
				// Two-way sections store "0" when the close button is checked and "1" otherwise;
				// loadDatafromDB reads "0" back as close and any other value as open.
				if(true == ((RadioButton)contentView.findViewById(R.id.ComfirmClose)).isChecked()){
					orderBox.setResult(3, "0");
				}else {
					orderBox.setResult(3, "1");
				}
			}
			if(orderBox.isEnable(4)){
				if(true == ((RadioButton)contentView.findViewById(R.id.RB_ClearClose)).isChecked()){
					orderBox.setResult(4, "0");					
				}else {
					orderBox.setResult(4, "1");		
				}
			}
			
			if(orderBox.isEnable(5)){
				if(true == ((RadioButton)contentView.findViewById(R.id.RB_SwitchItemClose)).isChecked()){
					orderBox.setResult(5, "0");					
				}else {
					orderBox.setResult(5, "1");		
				}
			}
			
			if(orderBox.isEnable(6)){
				if(true == ((RadioButton)contentView.findViewById(R.id.RadioButton01)).isChecked()){
					orderBox.setResult(6, "1");
				}else if (true == ((RadioButton)contentView.findViewById(R.id.RadioButton02)).isChecked()){
					orderBox.setResult(6, "2");
				}else if(true == ((RadioButton)contentView.findViewById(R.id.RadioButton03)).isChecked()){
					orderBox.setResult(6, "3");
				}
			}
			// The counter-market order condition is gated by the account's stock-matching flag
			// rather than by a slot, and it is stored through its own saveSOORCNResult call.
			if(accInfo.isOpenStockMatching()){
				if(true == ((RadioButton)contentView.findViewById(R.id.RB_SO_ROD)).isChecked()){
					orderBox.saveSOORCNResult("1");
				}else if (true == ((RadioButton)contentView.findViewById(R.id.RB_SO_IOC)).isChecked()){
					orderBox.saveSOORCNResult("2");
				}else if(true == ((RadioButton)contentView.findViewById(R.id.RB_SO_FOK)).isChecked()){
					orderBox.saveSOORCNResult("3");
				}
			}
			if(orderBox.isEnable(21)){
				if(true == ((RadioButton)contentView.findViewById(R.id.RB_GO_US)).isChecked()){
					orderBox.setResult(21, "1");
					// Besides the slot, the chosen market code is pushed to AccountDialog right
					// away, so the foreign-stock default changes even before saveSettings runs.
					AccountDialog.setGoMarketDefaultCode("US");
				}else if (true == ((RadioButton)contentView.findViewById(R.id.RB_GO_HK)).isChecked()){
					orderBox.setResult(21, "2");
					AccountDialog.setGoMarketDefaultCode("HK");
				}
			}
			if(orderBox.isEnable(7)){
				if(true == ((RadioButton)contentView.findViewById(R.id.RB_ROD)).isChecked()){
					orderBox.setResult(7, "1");
				}else if (true == ((RadioButton)contentView.findViewById(R.id.RB_IOC)).isChecked()){
					orderBox.setResult(7, "2");
				}else if(true == ((RadioButton)contentView.findViewById(R.id.RB_FOK)).isChecked()){
					orderBox.setResult(7, "3");
				}
			}
			
			if(orderBox.isEnable(19)){
				if(true == ((RadioButton)contentView.findViewById(R.id.RB_RealTimeMarginItemClose)).isChecked()){
					orderBox.setResult(19, "0");					
				}else {
					orderBox.setResult(19, "1");		
				}
			}
			
			// The second argument is the slot number each volume field writes to; the field id and
			// slot must match the ones loadDatafromDB uses for the same field.
			saveDefaultVol(R.id.ET_STOCK_VOL,8);//股票單張
			saveDefaultVol(R.id.ET_STOCK_ZERO_VOL,9);//零股
			saveDefaultVol(R.id.ET_FUTURE_VOL,10);//期貨
			saveDefaultVol(R.id.ET_OPTION_VOL,11);//選擇權
			saveDefaultVol(R.id.ET_GO_VOL,12);//國外股票
			saveDefaultVol(R.id.ET_EO_VOL,13);//國外期貨&選擇權
			
			// All setResult calls, including those made by these helpers, must finish before
			// saveSettings, or the new values are not persisted.
			saveOrderPasswordStatus();	
			//儲存下單安全保護
			saveResult3();
			saveOrderSaftyResult();
			orderBox.saveSettings();
			((IFunction)context).sendBehavior("OrderDS");
			
			//儲存交易密碼
			EditText et=(EditText)contentView.findViewById(R.id.SaveTradePWFET);
			// Both preference keys are built from the current user's ID, so each logged-in user
			// has separate saved-password and hide-dialog entries.
			UserGroup ug=UserGroup.getInstance();
			String tradeDialogKey=TPUtil.getSQLiteKey("TWPD", ug.getMapUserInfo().getID());
			String hideseTradeDialogKey=TPUtil.getSQLiteKey("HideTradeDialog", ug.getMapUserInfo().getID());
			//設定有勾選記住交易密碼
			if(true==SaveTradePWCB_Flag){								
				// The field text is stored as its raw bytes and is read back in ViewSetup with
				// IOUtility.readString.
				DB_Utility.setPreference(context,tradeDialogKey,et.getText().toString().getBytes());
			}else{
				 DB_Utility.deletePreference(context,tradeDialogKey);
			}
			/****設定有勾選不顯示交易確認密碼視窗*/
			if(true==SaveTradePWTCB_Flag){								
				DB_Utility.setPreference(context,hideseTradeDialogKey,"true".getBytes());
			}else{
				 DB_Utility.deletePreference(context,hideseTradeDialogKey);
			}
			
			// The popup is dismissed first, and then the external listener is notified.
			popupWindow.dismiss();
			if (listener != null)
				listener.dismiss();
			
		}
	};
	
    /**
     * Changing the confirm-view radio sends a telegram before anything is stored locally; the
     * stored flag changes only in the success callback of sendConfirmViewEnableStatus.
     */
    private RadioGroup.OnCheckedChangeListener rg_ConfirmView = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// For this product ID both directions are sent at once with an on/off parameter; for
			// every other ID, turning the view off first needs the risk confirmation dialog.
			if (prodId.equals("MLS")) {
				if (checkedId == R.id.RB_OrderConfirmView_OPEN) {
					sendConfirmViewEnableStatus("ordercomfirm=ON");
				} else if (checkedId == R.id.RB_OrderConfirmView_CLOSE) {
					sendConfirmViewEnableStatus("ordercomfirm=OFF");
				}
			}else{
				if (checkedId == R.id.RB_OrderConfirmView_OPEN) {
					sendConfirmViewEnableStatus("Open");
				} else if (checkedId == R.id.RB_OrderConfirmView_CLOSE) {
					handler.sendEmptyMessage(SHOW_DIALOG);
				}
			}
		}
	};
	
	/**
	 * Bound to the main Looper, so the dialogs are always built on the UI thread, whichever thread
	 * posts the message.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case SHOW_DIALOG:{
				com.drateto.securities.vote.widget.DratetoDialog.Builder builder = new com.drateto.securities.vote.widget.DratetoDialog.Builder(context);
				builder.setTitle(accInfo.getMessage("MSG_NOTIFICATION"));
				builder.setMessage("是否關閉委託確認視窗並瞭解交易風險?");
				builder.setNegativeButton(accInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling leaves the radio on close while the stored state is still
						// open, so the radio is flipped back without sending anything.
						resetConfirmViewGroup();
						dialog.dismiss();
					}
				});
				builder.setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The server call is made only after the user explicitly agrees to the
						// risk prompt.
						sendConfirmViewEnableStatus("Close");
						dialog.dismiss();
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						resetConfirmViewGroup();
						dialog.dismiss();
						
					}
				});
				builder.show();
				break;
			}
			// Confirmation dialog for restoring defaults; nothing changes unless the positive
			// button is pressed.
			case SHOW_RESET_DIALOG:{
				DratetoDialog.Builder builder = new DratetoDialog.Builder(context);
				builder.setTitle(accInfo.getMessage("MSG_NOTIFICATION"));
				builder.setMessage("是否確認要恢復預設?");
				builder.setNegativeButton(accInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
				builder.setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// resetAllToDefault does not cover the counter-market condition, so it is
						// set to ROD ("1") by hand right after.
						orderBox.resetAllToDefault();
						
						//櫃買委託條件恢復為ROD
					    ((RadioButton) contentView.findViewById(R.id.RB_SO_ROD)).setChecked(true);
						orderBox.saveSOORCNResult("1");									
						
						// Redraws the whole panel from the reset values; both calls re-register
						// watchers through replaceTextWatcher, so no duplicates build up.
						ViewSetup();
						loadDatafromDB();
						dialog.dismiss();
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						
					}
				});
				builder.show();
			}
			break;
			}
			
			return true;
		}
	});
	
	/**
	 * Builds the popup and its view once; nothing is filled in here, because ViewSetup and
	 * loadDatafromDB run on each showAsDropDown.
	 */
	public Order_setup(Context context) {
		this.context = context;
		accInfo = ACCInfo.getInstance();
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Inflated with no parent view, so the MATCH_PARENT sizes given to the PopupWindow are
		// what set the panel's size.
		contentView = layoutInflater.inflate(R.layout.order_setup_item, null);
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.PopupAnimation_Right);
		prodId = accInfo.getTPProdID();
		// The preference store is chosen by the product ID read just above, so prodId and orderBox
		// always refer to the same product.
		orderBox = new OrderBoxV2(context, prodId);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xFF000000));
		
	}
	
	/**
	 * Only hides sections for disabled slots and never re-shows them, except the margin, real-time
	 * margin and safety sections, which are set visible explicitly.
	 */
	private void ViewSetup(){
		LinearLayout layout;
		if(!orderBox.isEnable(0)){
			layout = (LinearLayout)contentView.findViewById(R.id.DefaultBSLayout);
			if(layout != null)
				layout.setVisibility(View.GONE);
		}
		if(!orderBox.isEnable(1)){
			layout = (LinearLayout)contentView.findViewById(R.id.DefaultPriceLayout);
			if(layout != null)
				layout.setVisibility(View.GONE);
		}
		if(!orderBox.isEnable(2)){
			layout = (LinearLayout)contentView.findViewById(R.id.TouchBSLayout);
			if(layout != null)
				layout.setVisibility(View.GONE);
		}
		if(!orderBox.isEnable(3)){
			layout = (LinearLayout)contentView.findViewById(R.id.ComfirmLayout);
			if(layout != null)
				layout.setVisibility(View.GONE);
		}
		if(!orderBox.isEnable(4)){
			layout = (LinearLayout)contentView.findViewById(R.id.ClearLayout);
			if(layout != null){
				layout.setVisibility(View.GONE);
			}
		}
		if(!orderBox.isEnable(5)){
			layout = (LinearLayout)contentView.findViewById(R.id.SwitchItemLayout);
			if(layout != null)
				layout.setVisibility(View.GONE);
		}
		if(!orderBox.isEnable(6)){//股票別設定
			layout = (LinearLayout)contentView.findViewById(R.id.StockTypeLayout);
			if(layout != null)
				layout.setVisibility(View.GONE);
		}
		if(!accInfo.isOpenStockMatching()){//如無開啟櫃檯買賣系統則下單條件隱藏櫃買方式設定
			layout = (LinearLayout)contentView.findViewById(R.id.SO_OrcnLayout);
			if(layout != null)
				layout.setVisibility(View.GONE);
		}
		if(!orderBox.isEnable(7)){//委託條件
			layout = (LinearLayout)contentView.findViewById(R.id.OrcnLayout);
			if(layout != null)
				layout.setVisibility(View.GONE);
		}
		
		if(!orderBox.isEnable(8)){
			layout = (LinearLayout)contentView.findViewById(R.id.StockVolLayout);
			if(layout != null)
				layout.setVisibility(View.GONE);
		}
		
		if(!orderBox.isEnable(9)){
			layout = (LinearLayout)contentView.findViewById(R.id.StockVolZeroLayout);
			if(layout != null)
				layout.setVisibility(View.GONE);
		}
		
		if(!orderBox.isEnable(10)){
			layout = (LinearLayout)contentView.findViewById(R.id.FutureVolLayout);
			if(layout != null)
				layout.setVisibility(View.GONE);
		}
	
		if(!orderBox.isEnable(11)){
			layout = (LinearLayout)contentView.findViewById(R.id.OptionVolLayout);
			if(layout != null)
				layout.setVisibility(View.GONE);
		}
		
		if(!orderBox.isEnable(12)){
			layout = (LinearLayout)contentView.findViewById(R.id.GOVolLayout);
			if(layout != null)
				layout.setVisibility(View.GONE);
		}
		
		if(!orderBox.isEnable(13)){
			layout = (LinearLayout)contentView.findViewById(R.id.EOVolLayout);
			if(layout != null)
				layout.setVisibility(View.GONE);
		}
		if(!orderBox.isEnable(21)){
			layout = (LinearLayout)contentView.findViewById(R.id.GO_MarketLayout);
			if(layout != null)
				layout.setVisibility(View.GONE);
		}
		// The outer volume container is hidden only when all six volume slots, 8 through 13, are
		// disabled.
		if((!orderBox.isEnable(8) && !orderBox.isEnable(9) && !orderBox.isEnable(10) 
				&& !orderBox.isEnable(11) && !orderBox.isEnable(12) && !orderBox.isEnable(13))){
			layout = (LinearLayout)contentView.findViewById(R.id.VolLayout);
			if(layout != null)
				layout.setVisibility(View.GONE);
		}
		if(!orderBox.isEnable(14)){
			layout = (LinearLayout)contentView.findViewById(R.id.OrderMPLayout);
			if(layout != null)
				layout.setVisibility(View.GONE);
		}
		/** 融資融券別設定*/
		
		for(int i=0;i<accInfo.getMARGIN_TYPE_ENABLE().length;i++){
			// The shared margin layout is shown if any index is enabled, while each disabled index
			// hides only its own radio button through setResult3Layout.
			if(orderBox.isEnableResult3(i)){	
				layout = (LinearLayout)contentView.findViewById(R.id.MarginTypeLayout);
				layout.setVisibility(LinearLayout.VISIBLE);
			}else{
				//將RadioButton消失
				setResult3Layout(i);
			}					
		}
		/** 即時融資融券標的即期交割不自動補券設定*/
		if(orderBox.isEnable(19)){
			layout = (LinearLayout)contentView.findViewById(R.id.RealTimeMarginLayout);
			layout.setVisibility(LinearLayout.VISIBLE);
		}
		
		//交易密碼設定Layout
		int TWPD=TPParameters.getInstance().getTPWD();
		int kptpd=TPParameters.getInstance().getKPTPWD();
		// The trade-password section is wired only when both parameters equal 1; otherwise both of
		// its layouts are hidden.
		if(TWPD==1&&kptpd==1)
		{
			RelativeLayout SaveTradePWFL=(RelativeLayout)contentView.findViewById(R.id.SaveTradePWFL);
			final CheckBox SaveTradePWSCB=(CheckBox)contentView.findViewById(R.id.SaveTradePWSCB);
			final CheckBox SaveTradePWTCB=(CheckBox)contentView.findViewById(R.id.SaveTradePWTCB);
			final EditText et=(EditText)contentView.findViewById(R.id.SaveTradePWFET);
			TextView SaveTradePWTTXHint=(TextView)contentView.findViewById(R.id.SaveTradePWTTXHint);
			
			UserGroup ug=UserGroup.getInstance();
			String tradeDialogKey=TPUtil.getSQLiteKey("TWPD", ug.getMapUserInfo().getID());
			String hideseTradeDialogKey=TPUtil.getSQLiteKey("HideTradeDialog", ug.getMapUserInfo().getID());
			// A null preference means no password is saved, so the checkbox and SaveTradePWCB_Flag
			// keep their current values.
			byte[] preference=DB_Utility.getPreference(this.context, tradeDialogKey);
			
			//如果有存記住密碼,將記住密碼設為勾選
			if(null!=preference)
			{
				String SaveTradePW= IOUtility.readString(preference);
				et.setText(SaveTradePW);
				SaveTradePWSCB.setChecked(true);
				SaveTradePWCB_Flag=true;
			}
			
			// The hide-dialog box is inverted: a stored entry leaves the box unchecked and sets
			// the flag true, while no entry leaves it checked and the flag false.
			byte[] ShowTradeDialog_Flag=DB_Utility.getPreference(this.context, hideseTradeDialogKey);
			if(null!=ShowTradeDialog_Flag)
			{
				SaveTradePWTCB.setChecked(false);								
				SaveTradePWTCB_Flag=true;
			}else{
				SaveTradePWTCB.setChecked(true);			
				SaveTradePWTCB_Flag=false;
			}
			//SLS隱藏交易密碼設定
			String ProdID=accInfo.getTPProdID();
			if(ProdID.equals("SLS")){
				SaveTradePWFL.setVisibility(LinearLayout.GONE);
				SaveTradePWTTXHint.setVisibility(LinearLayout.GONE);
			}
			
			// Clearing the password field while remember-password is checked unchecks it; that
			// listener then re-checks the show-dialog box, so an empty password is never saved.
			replaceTextWatcher(et, new TextWatcher() {				
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				public void afterTextChanged(Editable s) {
					int length=s.length();
					if(length==0){
						if(SaveTradePWSCB.isChecked())
						{
							SaveTradePWSCB.setChecked(false);
							showTextToast("交易密碼不得為空");
						}
					}						
				}
			});	
			// These listeners are attached after the stored state is applied, so the setChecked
			// calls above run before the listeners are in place on the first show.
			SaveTradePWSCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
						
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						//當記住密碼被勾選時,會紀錄當時交易密碼文字於DB
						if(et.length()>0){
							SaveTradePWCB_Flag=true;										
						}else{
							showTextToast("交易密碼不得為空");
							SaveTradePWSCB.setChecked(false);
						}
					}else {

						// Forgetting the password also turns the confirm dialog back on, which
						// keeps the rule that the dialog can be hidden only while a password is
						// remembered.
						SaveTradePWTCB.setChecked(true);

						SaveTradePWCB_Flag=false;
					}
				}
			});
			/*
			 * 設定checkbox觸發事件
			 * 須先勾選記住交易密碼,才可不顯示交易密碼確認視窗
			 * */
			SaveTradePWTCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
					
				// Checked means the confirm dialog is shown, so SaveTradePWTCB_Flag is the
				// opposite of isChecked in the first branch.
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked)
					{
						SaveTradePWTCB_Flag=false;										
					}else{
						// Unchecking is accepted only while remember-password is checked;
						// otherwise the box is re-checked and a toast explains why.
						if (SaveTradePWSCB.isChecked()) {
							SaveTradePWTCB_Flag=true;
							SaveTradePWTCB.setChecked(false);
						}else {
							SaveTradePWTCB_Flag=false;
							SaveTradePWTCB.setChecked(true);
							showTextToast("下單時若不顯示交易密碼確認視窗，請輸入正確交易密碼並儲存方可啟用。");
						}
					}
				}
			});
		}else {
			contentView.findViewById(R.id.TradePWSettingLayout).setVisibility(View.GONE);
			contentView.findViewById(R.id.SaveTradePWLayout).setVisibility(View.GONE);
		}
		
		// 下單安全保護控制
		if(orderBox.isOrderSaftyEnabled()){
			
			contentView.findViewById(R.id.order_safty_care).setVisibility(View.VISIBLE);
			
			
			// Inside the safety section, a sub-group title is hidden only when both of its slots
			// are disabled, and each row follows its own slot.
			if(!orderBox.isEnable(15) && !orderBox.isEnable(16)){
				contentView.findViewById(R.id.order_safty_care_stock_title).setVisibility(View.GONE);;
				contentView.findViewById(R.id.order_safty_care_stock_single_order_unit_restrict).setVisibility(View.GONE);
				contentView.findViewById(R.id.order_safty_care_stock_single_order_money_restrict).setVisibility(View.GONE);
			}else{
				contentView.findViewById(R.id.order_safty_care_stock_title).setVisibility(View.VISIBLE);;
				if(orderBox.isEnable(15)){
					contentView.findViewById(R.id.order_safty_care_stock_single_order_unit_restrict).setVisibility(View.VISIBLE);
				}else{
					contentView.findViewById(R.id.order_safty_care_stock_single_order_unit_restrict).setVisibility(View.GONE);
				}
				
				if(orderBox.isEnable(16)){
					contentView.findViewById(R.id.order_safty_care_stock_single_order_money_restrict).setVisibility(View.VISIBLE);
				}else{
					contentView.findViewById(R.id.order_safty_care_stock_single_order_money_restrict).setVisibility(View.GONE);
				}
			}
			
			if(!orderBox.isEnable(17) && !orderBox.isEnable(18)){
				contentView.findViewById(R.id.order_safty_care_futures_options_title).setVisibility(View.GONE);
				contentView.findViewById(R.id.order_safty_care_futures_options_unit_restrict).setVisibility(View.GONE);
				contentView.findViewById(R.id.order_safty_care_futures_option_order_condition).setVisibility(View.GONE);
			}else{
				contentView.findViewById(R.id.order_safty_care_futures_options_title).setVisibility(View.VISIBLE);
				if(orderBox.isEnable(17)){
					contentView.findViewById(R.id.order_safty_care_futures_options_unit_restrict).setVisibility(View.VISIBLE);
				}else{
					contentView.findViewById(R.id.order_safty_care_futures_options_unit_restrict).setVisibility(View.GONE);
				}
				
				if(orderBox.isEnable(18)){
					contentView.findViewById(R.id.order_safty_care_futures_option_order_condition).setVisibility(View.VISIBLE);
				}else{
					contentView.findViewById(R.id.order_safty_care_futures_option_order_condition).setVisibility(View.GONE);
				}
			}
			
		}else{
			contentView.findViewById(R.id.order_safty_care).setVisibility(View.GONE);
		}
	}
	
	/*
	 * 限制輸入數量
	 * */
	private void VolumeLimit(final EditText et,final Integer Volume_count){
		// For futures and options, a leading zero is replaced by "1" and larger values are
		// clamped; with a limit of 100, typing "0" gives "1" and "150" gives "100".
		replaceTextWatcher(et, new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!et.getText().toString().equals("")){
					// setText inside onTextChanged fires this watcher again, but the new text then
					// passes both checks, so the loop ends after one extra pass.
					if(Integer.parseInt(String.valueOf(et.getText().charAt(0))) == 0){//判斷第一位是否為0
						et.setText("1");
					}else{
						if(Integer.parseInt(et.getText().toString())> Volume_count){					
							et.setText(Volume_count.toString());
						}
					}
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
		
			public void afterTextChanged(Editable s) {
				
			}
		});	
	}
	/*
	 * 股票限制輸入數量
	 * */
	private void VolumeLimitForStock(final EditText et,final Integer Volume_count){
		// Unlike VolumeLimit, a leading zero is allowed and only the upper bound is enforced; with
		// a limit of 499, "600" becomes "499", while "0" and an empty field are kept.
		replaceTextWatcher(et, new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!et.getText().toString().equals("")){//滿足 0~Volume_count 範圍
					if(Integer.parseInt(et.getText().toString())> Volume_count){					
						et.setText(Volume_count.toString());
					}
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
		
			public void afterTextChanged(Editable s) {
				
			}
		});	
	}
	
	/**
	 * Swaps in the new watcher for this field and removes the one stored before it, so each field
	 * has at most one watcher from this class.
	 */
	private void replaceTextWatcher(EditText et, TextWatcher watcher){
		TextWatcher old = textWatchers.put(et, watcher);
		if(old != null)
			et.removeTextChangedListener(old);
		et.addTextChangedListener(watcher);
	}
	
	/**
	 * Maps the stored slot 14 code ("1", "2" or "3") to the matching radio; any other value leaves
	 * the group unchanged.
	 */
	private void changeOrderPasswordStatusRadioGroup(){
		
		if(orderBox.isEnable(14)){
			String mpResulst = orderBox.getResultByType(14);
			if(mpResulst.equals("1")){
				((RadioButton)contentView.findViewById(R.id.RB_OrderMP_NO)).setChecked(true);
			}else if(mpResulst.equals("2")){
				((RadioButton)contentView.findViewById(R.id.RB_OrderMP_ALL)).setChecked(true);	
			}else if(mpResulst.equals("3")){
				((RadioButton)contentView.findViewById(R.id.RB_OrderMP_ONE)).setChecked(true);
			}
		}
	}
	
	/**刪除字串開頭的0*/
	private String formatNumber(String number){
		// Strips leading zeros, for example "007" becomes "7" and "000" becomes "0"; null, empty
		// and "0" input all return "0".
		if(!TextUtils.isEmpty(number) && !number.equals("0")){
			while(number.startsWith("0")){
				if(number.length() > 1){
					number = number.substring(1);
				}else{
					return "0";
				}
			}
			
			return number;
		}else{
			return "0";
		}
	}
	
	/**
	 * Copies stored slot values into the widgets; it must run after ViewSetup, and it is also run
	 * again after a reset.
	 */
	private void loadDatafromDB(){
		if(orderBox.isEnable(0)){
			String Stock_BS = orderBox.getResultByType(0);
			if(Stock_BS.equals("1")){
				((RadioButton)contentView.findViewById(R.id.RB_DefaultBS_NO)).setChecked(true);
			} else if (Stock_BS.equals("2")) {
				((RadioButton)contentView.findViewById(R.id.RB_DefaultBS_BUY)).setChecked(true);
			} else if (Stock_BS.equals("3")) {
				((RadioButton)contentView.findViewById(R.id.RB_DefaultBS_SELL)).setChecked(true);
			}
		}

		if(orderBox.isEnable(1)){
			String Stock_PRICE = orderBox.getResultByType(1);
			if(Stock_PRICE.equals("1")){
				((RadioButton)contentView.findViewById(R.id.RB_DefaultPrice_DEAL)).setChecked(true);
			} else if (Stock_PRICE.equals("2")) {
				((RadioButton)contentView.findViewById(R.id.RB_DefaultPrice_BUY)).setChecked(true);
			} else if (Stock_PRICE.equals("3")) {
				((RadioButton)contentView.findViewById(R.id.RB_DefaultPrice_SELL)).setChecked(true);
			}
		}
		
		if(orderBox.isEnable(2)){
			String Stock_TOUCH = orderBox.getResultByType(2);
			if(Stock_TOUCH.equals("1")){
				((RadioButton)contentView.findViewById(R.id.RB_TouchBS_NO)).setChecked(true);
			} else if (Stock_TOUCH.equals("2")) {
				((RadioButton)contentView.findViewById(R.id.RB_TouchBS_SAME)).setChecked(true);
			} else if (Stock_TOUCH.equals("3")) {
				((RadioButton)contentView.findViewById(R.id.RB_TouchBS_DIFF)).setChecked(true);
			}
		}
		
		if(orderBox.isEnable(3)){
			String confirm = orderBox.getResultByType(3);
			
			// Any value other than "0", including an unknown one, selects the open button.
			if(confirm.equals("0")){
				((RadioButton)contentView.findViewById(R.id.ComfirmClose)).setChecked(true);
			} else
				((RadioButton)contentView.findViewById(R.id.ComfirmOpen)).setChecked(true);
		}
		if(orderBox.isEnable(4)){
			String clear = orderBox.getResultByType(4);
			
			// When the order hint is enabled, an open choice is shown with a yellow title and
			// close with a white one, and the radios and title are drawn in bold.
			if(clear.equals("0")){
				((RadioButton)contentView.findViewById(R.id.RB_ClearClose)).setChecked(true);	
				((TextView)contentView.findViewById(R.id.title_clear)).setTextColor(Color.WHITE);		
			}else{			
				((RadioButton)contentView.findViewById(R.id.RB_ClearOpen)).setChecked(true);
				//如果後電提供指示,則更動顯示狀態 
				if(accInfo.isEnableOrderHint()){
					((TextView)contentView.findViewById(R.id.title_clear)).setTextColor(Color.YELLOW); 
				}
			}	
			
			//如果後電提供指示,則加粗Radio button及標題
			if(accInfo.isEnableOrderHint()){
				((RadioButton)contentView.findViewById(R.id.RB_ClearClose)).setTypeface(((RadioButton)contentView.findViewById(R.id.RB_ClearClose)).getTypeface(), Typeface.BOLD);
				((RadioButton)contentView.findViewById(R.id.RB_ClearOpen)).setTypeface(((RadioButton)contentView.findViewById(R.id.RB_ClearOpen)).getTypeface(), Typeface.BOLD);
				((TextView)contentView.findViewById(R.id.title_clear)).setTypeface(((TextView)contentView.findViewById(R.id.title_switch)).getTypeface(), Typeface.BOLD_ITALIC);
			}
		}
		if(orderBox.isEnable(5)){
			String switchItem = orderBox.getResultByType(5);
			if(switchItem.equals("0")){
				((RadioButton)contentView.findViewById(R.id.RB_SwitchItemClose)).setChecked(true);
				((TextView)contentView.findViewById(R.id.title_switch)).setTextColor(Color.WHITE);
			}else {
				((RadioButton)contentView.findViewById(R.id.RB_SwitchItemOpen)).setChecked(true);
				//如果後電提供指示,則更動顯示狀態 
				if(accInfo.isEnableOrderHint()){
					((TextView)contentView.findViewById(R.id.title_switch)).setTextColor(Color.YELLOW); 
				}
			}
			//如果後電提供指示,則加粗Radio button及標題
			if(accInfo.isEnableOrderHint()){
				((RadioButton)contentView.findViewById(R.id.RB_SwitchItemClose)).setTypeface(((RadioButton)contentView.findViewById(R.id.RB_SwitchItemClose)).getTypeface(), Typeface.BOLD);
				((RadioButton)contentView.findViewById(R.id.RB_SwitchItemOpen)).setTypeface(((RadioButton)contentView.findViewById(R.id.RB_SwitchItemOpen)).getTypeface(), Typeface.BOLD);
				((TextView)contentView.findViewById(R.id.title_switch)).setTypeface(((TextView)contentView.findViewById(R.id.title_switch)).getTypeface(), Typeface.BOLD_ITALIC);
			}
		}
		
		//股票別
		if(orderBox.isEnable(6)){
			String stocktype = orderBox.getResultByType(6);
	
			// Codes "1" to "3" select the matching radio; any other code leaves the group as it
			// was.
			if(stocktype.equals("1")){
				((RadioButton)contentView.findViewById(R.id.RadioButton01)).setChecked(true);
			} else if (stocktype.equals("2")) {
				((RadioButton)contentView.findViewById(R.id.RadioButton02)).setChecked(true);
			} else if (stocktype.equals("3")) {
				((RadioButton)contentView.findViewById(R.id.RadioButton03)).setChecked(true);
			}
		}
		
		//櫃買委託條件
		if(accInfo.isOpenStockMatching()){
			String orcnMode = orderBox.getSOORCNResult();
			if(orcnMode.equals("1")){
				((RadioButton)contentView.findViewById(R.id.RB_SO_ROD)).setChecked(true);
			} else if (orcnMode.equals("2")) {
				((RadioButton)contentView.findViewById(R.id.RB_SO_IOC)).setChecked(true);
			} else if (orcnMode.equals("3")) {
				((RadioButton)contentView.findViewById(R.id.RB_SO_FOK)).setChecked(true);
			}
		}
		//海外股票市場
		if(orderBox.isEnable(21)){
			String marketMode = orderBox.getResultByType(21);
			if(marketMode.equals("1")){
				((RadioButton)contentView.findViewById(R.id.RB_GO_US)).setChecked(true);
			} else if (marketMode.equals("2")) {
				((RadioButton)contentView.findViewById(R.id.RB_GO_HK)).setChecked(true);
			}
		}
		//委託條件
		if(orderBox.isEnable(7)){
			String FTP_Cmd = orderBox.getResultByType(7);
			if(FTP_Cmd.equals("1")){
				((RadioButton)contentView.findViewById(R.id.RB_ROD)).setChecked(true);
			} else if (FTP_Cmd.equals("2")) {
				((RadioButton)contentView.findViewById(R.id.RB_IOC)).setChecked(true);
			} else if (FTP_Cmd.equals("3")) {
				((RadioButton)contentView.findViewById(R.id.RB_FOK)).setChecked(true);
			}
		}
		//預設股票(單張)交易單位 0-499 限制
		if(orderBox.isEnable(8)){
			EditText editText = (EditText)contentView.findViewById(R.id.ET_STOCK_VOL);
			// The watcher is installed before setText, so a stored value above the limit is
			// clamped as soon as it is shown.
			VolumeLimitForStock(editText,499);
			editText.setText(orderBox.getResultByType(8));
		}
		//預設零股交易單位 0-999 限制
		if(orderBox.isEnable(9)){
			EditText editText = (EditText)contentView.findViewById(R.id.ET_STOCK_ZERO_VOL);
			VolumeLimitForStock(editText,999);
			editText.setText(orderBox.getResultByType(9));
		}
		//預設期貨交易單位 0-100 限制
		if(orderBox.isEnable(10)){
			EditText editText = (EditText)contentView.findViewById(R.id.ET_FUTURE_VOL);
			VolumeLimit(editText,100);
			editText.setText(orderBox.getResultByType(10));
		}
		//預設選擇權交易單位 0-200 限制
		if(orderBox.isEnable(11)){
			EditText editText = (EditText)contentView.findViewById(R.id.ET_OPTION_VOL);
			VolumeLimit(editText,200);
			editText.setText(orderBox.getResultByType(11));
		}
		//預設國外股票交易單位 none 限制
		if(orderBox.isEnable(12)){
			EditText editText = (EditText)contentView.findViewById(R.id.ET_GO_VOL);
			editText.setText(orderBox.getResultByType(12));
		}
		//預設國外期貨交易單位 none 限制
		if(orderBox.isEnable(13)){
			EditText editText = (EditText)contentView.findViewById(R.id.ET_EO_VOL);
			editText.setText(orderBox.getResultByType(13));
		}
		//下單密碼狀態設定
		changeOrderPasswordStatusRadioGroup();
		/** 融資融券別設定*/
		for(int i=0;i<accInfo.getMARGIN_TYPE_ENABLE().length;i++){
			if(orderBox.isEnableResult3(i)){

				// For one product ID, code "1" selects the change-based button instead of the
				// button-based one; codes "2" and "3" are the same for every product.
				String confirm=orderBox.getResult3Value(i);			
				if(confirm.equals("1")){
					//MEGA以RB_CheckAfterChange為預設
					if (accInfo.getTPProdID().equalsIgnoreCase("MEGA")) {
						((RadioButton)contentView.findViewById(R.id.RB_CheckAfterChange)).setChecked(true);
					}else {
						((RadioButton)contentView.findViewById(R.id.RB_CheckAfterButton)).setChecked(true);
					}
					
				} else if(confirm.equals("2")){
					((RadioButton)contentView.findViewById(R.id.RB_CheckAfterChange)).setChecked(true);
				} else if(confirm.equals("3")){
					((RadioButton)contentView.findViewById(R.id.RB_CheckAfterType)).setChecked(true);
				}
				
			}else{
				setResult3Layout(i);
			}					
		}
		if(orderBox.isOrderSaftyEnabled()){
			if(orderBox.isEnable(15)){
				// A stored "0" is shown as an empty field, and saveOrderSaftyResult turns an empty
				// field back into "0", so the two values round-trip.
				String value = orderBox.getResultByType(15, "0");
				EditText editText = (EditText)contentView.findViewById(R.id.order_safty_care_stock_single_order_unit_restrict_input);
				editText.setText(value.equals("0")?"":value);
			}
			
			if(orderBox.isEnable(16)){
				String value = orderBox.getResultByType(16, "0");
				EditText editText = (EditText)contentView.findViewById(R.id.order_safty_care_stock_single_order_money_restrict_input);
				editText.setText(value.equals("0")?"":value);
			}
			
			if(orderBox.isEnable(17)){
				String value = orderBox.getResultByType(17, "0");
				EditText editText = (EditText)contentView.findViewById(R.id.order_safty_care_futures_options_unit_restrict_input);
				editText.setText(value.equals("0")?"":value);
			}
			
			if(orderBox.isEnable(18)){
				String value = orderBox.getResultByType(18);
				RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.order_safty_care_futures_option_order_condition_rediogroup);
				// For this slot "0" means the open button and anything else means close, which
				// matches the values saveOrderSaftyResult writes.
				if(value.equals("0")){
					radioGroup.check(R.id.radiobutton_open);
				}else{
					radioGroup.check(R.id.radiobutton_close);
				}
			}
		}
		
		//即時融資融券標的即期交割不自動補券設定
		if(orderBox.isEnable(19)){
			String confirm = orderBox.getResultByType(19);
			if(confirm.equals("0")){
				((RadioButton)contentView.findViewById(R.id.RB_RealTimeMarginItemClose)).setChecked(true);
			} else
				((RadioButton)contentView.findViewById(R.id.RB_RealTimeMarginItemOpen)).setChecked(true);
		}
		
		/* 啟用下單確認視窗開關*/
		if(ACCInfo.getInstance().isShowConfirmViewSwitch()){
			if (prodId.equals("MLS")) {
				((TextView)contentView.findViewById(R.id.tv_OrderConfirmView)).setText("下單保險");
			}
			// The listener is attached only after the stored state is checked, so filling the
			// radio here does not send a telegram.
			contentView.findViewById(R.id.OrderConfirmViewLayout).setVisibility(View.VISIBLE);
			if(orderBox.isOrderConfrimViewEnable()){
				((RadioButton)contentView.findViewById(R.id.RB_OrderConfirmView_OPEN)).setChecked(true);
			}else{
				((RadioButton)contentView.findViewById(R.id.RB_OrderConfirmView_CLOSE)).setChecked(true);
			}
			((RadioGroup)contentView.findViewById(R.id.OrderConfirmViewGroup)).setOnCheckedChangeListener(rg_ConfirmView);
		}
	}
	
	/**
	 * Detaching the listener before flipping stops the programmatic change from sending a new
	 * telegram or opening the risk dialog; the listener is then attached again.
	 */
	private void resetConfirmViewGroup(){
		((RadioGroup)contentView.findViewById(R.id.OrderConfirmViewGroup)).setOnCheckedChangeListener(null);
		// Swaps whichever button is checked, so the radio returns to its state from before the
		// failed or cancelled change.
		if (((RadioButton)contentView.findViewById(R.id.RB_OrderConfirmView_OPEN)).isChecked()) {
			((RadioButton)contentView.findViewById(R.id.RB_OrderConfirmView_CLOSE)).setChecked(true);
			((RadioButton)contentView.findViewById(R.id.RB_OrderConfirmView_OPEN)).setChecked(false);
		} else if (((RadioButton)contentView.findViewById(R.id.RB_OrderConfirmView_CLOSE)).isChecked()) {
			((RadioButton)contentView.findViewById(R.id.RB_OrderConfirmView_OPEN)).setChecked(true);
			((RadioButton)contentView.findViewById(R.id.RB_OrderConfirmView_CLOSE)).setChecked(false);
		}
		((RadioGroup)contentView.findViewById(R.id.OrderConfirmViewGroup)).setOnCheckedChangeListener(rg_ConfirmView);
	}
	
	private void saveDefaultVol(int TextResId,int orderId ){
		// Reads the raw text; the value is stored as typed, with no number formatting.
		String vol = ((EditText)contentView.findViewById(TextResId)).getText().toString();
		
		//股票單張與零股留空時也儲存
		if(orderBox.isEnable(orderId) && (!vol.equals("") || orderId == 8 || orderId == 9)){
			// Empty text is skipped for most slots but still saved for slots 8 and 9, so clearing
			// a stock volume field clears its stored default.
			orderBox.setResult(orderId, vol);
		}
	}
	/**儲存下單密碼狀態設定*/
	private void saveOrderPasswordStatus(){
		
		// Stores "1", "2" or "3" from the checked radio; if none is checked, slot 14 keeps its
		// previous value.
		if(orderBox.isEnable(14)){
			
			if(true == ((RadioButton)contentView.findViewById(R.id.RB_OrderMP_NO)).isChecked()){
				orderBox.setResult(14, "1");
			}else if(true == ((RadioButton)contentView.findViewById(R.id.RB_OrderMP_ALL)).isChecked()){
				orderBox.setResult(14, "2");
			}else if(true == ((RadioButton)contentView.findViewById(R.id.RB_OrderMP_ONE)).isChecked()){
				orderBox.setResult(14, "3");
			}
		}
	}
	/** 儲存下單安全保護*/
	private void saveOrderSaftyResult(){
		// Numeric limits go through formatNumber, so leading zeros are dropped and an empty field
		// is stored as "0".
		if(orderBox.isOrderSaftyEnabled()){
			
			if(orderBox.isEnable(15)){
				String value = ((EditText)contentView.findViewById(R.id.order_safty_care_stock_single_order_unit_restrict_input)).getText().toString();
				value = formatNumber(value);
				orderBox.setResult(15, TextUtils.isEmpty(value)?"0":value);
			}
			
			if(orderBox.isEnable(16)){
				String value = ((EditText)contentView.findViewById(R.id.order_safty_care_stock_single_order_money_restrict_input)).getText().toString();
				value = formatNumber(value);
				orderBox.setResult(16, TextUtils.isEmpty(value)?"0":value);
			}
			
			if(orderBox.isEnable(17)){
				String value = ((EditText)contentView.findViewById(R.id.order_safty_care_futures_options_unit_restrict_input)).getText().toString();
				value = formatNumber(value);
				orderBox.setResult(17, TextUtils.isEmpty(value)?"0":value);
			}
			
			if(orderBox.isEnable(18)){
				int checkedId = ((RadioGroup)contentView.findViewById(R.id.order_safty_care_futures_option_order_condition_rediogroup)).getCheckedRadioButtonId();
				String value = "1";
				
				// Any state other than the open button, including no button checked, is stored as
				// "1".
				if(checkedId == R.id.radiobutton_open){
					value = "0";
				}
				orderBox.setResult(18, value);
			}
		}
		
	}
	/**儲存融資融資狀態*/
	private void saveResult3(){
		// Runs once per enabled index and always writes index 0 from whichever margin radio is
		// checked.
		for(int i=0;i<accInfo.getMARGIN_TYPE_ENABLE().length;i++){
			if(orderBox.isEnableResult3(i)){
				if(true == ((RadioButton)contentView.findViewById(R.id.RB_CheckAfterButton)).isChecked()){
					orderBox.setResult3Value(0, "1");
				}else if(true == ((RadioButton)contentView.findViewById(R.id.RB_CheckAfterChange)).isChecked()){
					orderBox.setResult3Value(0, "2");
				}else if(true == ((RadioButton)contentView.findViewById(R.id.RB_CheckAfterType)).isChecked()){
					orderBox.setResult3Value(0, "3");
				}	
			}					
		}
	}
	
	/**
	 * status is sent as a parameter in the telegram; only a successful reply with code "0" stores
	 * it, and a timeout, transport failure or non-zero code flips the radio back instead.
	 */
	private void sendConfirmViewEnableStatus(final String status) {
		UserInfo userInfo = UserGroup.getInstance().getMapUserInfo();
		String src = "";
		// The securities account details are used when one is selected; otherwise the futures
		// account is used.
		if(userInfo.getSelectSCUserDetailInfo() != null){
			src = TPTelegram.W9000(userInfo.getID(), userInfo.getSelectSCUserDetailInfo().getAC()
					,userInfo.getSelectSCUserDetailInfo().getBID(), userInfo.getPWD(),
					userInfo.getIP(), CommonInfo.getSN(), PhoneInfo.imei, status,CommonUtility.getMargin());
		}else{
			src = TPTelegram.W9000(userInfo.getID(), userInfo.getSelectFCUserDetailInfo().getAC()
					,userInfo.getSelectFCUserDetailInfo().getBID(), userInfo.getPWD(),
					userInfo.getIP(), CommonInfo.getSN(), PhoneInfo.imei, status,CommonUtility.getMargin());
		}
		String host = "TP_SERVER";
		PublishTelegram.getInstance().send("p", host, accInfo.getTPProdID(), 
				src, new ICallback() {
					
					@Override
					public void callbackTimeout() {
						resetConfirmViewGroup();
						
					}
					
					@Override
					public void callback(TelegramData pTelegramData) {
						// If the reply parses to a null object, neither branch runs, so the radio
						// stays as the user left it and nothing is stored.
						if (pTelegramData.isSuccess()) {
							Object tp = TPParse.parseTelegram(context, pTelegramData).tp;
							if (tp != null) {
								AccountsObject account = (AccountsObject)tp;
								if (account.getCODE().equals("0")) {
									orderBox.setConfirmViewEnable(status);
								} else {
									resetConfirmViewGroup();
								}
							}
						} else {
							resetConfirmViewGroup();
						}
						
					}
				});
	}
	
	/**
	 * Indexes 0 to 2 map to the three margin radio buttons; any other index is ignored.
	 */
	private void setResult3Layout(int item){
		switch (item) {
			case 0:
				((RadioButton)contentView.findViewById(R.id.RB_CheckAfterButton)).setVisibility(RadioButton.GONE);
				break;
			case 1:
				((RadioButton)contentView.findViewById(R.id.RB_CheckAfterChange)).setVisibility(RadioButton.GONE);
				break;
			case 2:
				((RadioButton)contentView.findViewById(R.id.RB_CheckAfterType)).setVisibility(RadioButton.GONE);
				break;
			default:
				break;
		}
	}
	
	/**
	 * The first call creates the Toast and later calls only change its text before showing it
	 * again.
	 */
	private void showTextToast(String msg){
		if(toast==null){
			toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		}
		else{
			toast.setText(msg);
		}

		toast.show();
	}
	
	/**
	 * Reports whether the popup window exists and is currently on screen.
	 */
	public boolean isShow()
	{
		return null!=popupWindow&&popupWindow.isShowing();
	}
	
	/**
	 * Called after the popup is dismissed by the save path, so the owner can react when the panel
	 * closes.
	 */
	public interface Listener{
		
		public void dismiss();
		
	}


	
	public void setListener(Listener listener){
		this.listener = listener;
	}
	
	public void setOrderView(boolean isOrder){
		isOrderView = isOrder;	
	}
	
	/**
	 * Despite its name, this shows the popup pinned at the top centre of the parent's window
	 * instead of as a dropdown, then fills it in the order ViewSetup and then loadDatafromDB.
	 */
	public void showAsDropDown(View parent) {
		
		popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		ViewSetup();
		loadDatafromDB();
		back = (Button)contentView.findViewById(R.id.back_ordersetup);
		back.setText(ACCInfo.getMessage("OK"));
		save = (Button)contentView.findViewById(R.id.save_ordersetup);
		save.setVisibility(View.INVISIBLE);
		// The back button is relabelled OK and bound to save_listener, so leaving through it
		// always saves; the save button is hidden.
		back.setOnClickListener(save_listener);
		//下電提供指示,則載入恢復預設按鈕
		if(accInfo.isEnableOrderHint()){
			// When the order hint is enabled, the hidden save button is reused as the
			// restore-defaults button and shown again.
			reset = (Button)contentView.findViewById(R.id.save_ordersetup);
			reset.setText("恢復預設");
			reset.setOnClickListener(reset_listener);
			reset.setVisibility(View.VISIBLE);
		}

		// Applies the focusable and outside-touch flags set after showAtLocation to the popup that
		// is already showing.
		popupWindow.update();
	}
	
}
