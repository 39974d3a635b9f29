/*
 * A table row that shows one account's number, name, CA state and sign-in button.
 * initWithAccountInfo stores the AccountInfo, inflates the row layout into this row, then fills
 * each label from that info. The getters read straight from the stored info, and the setters only
 * act once the layout has been inflated, so initWithAccountInfo must run first. The label texts
 * depend on the global ACCInfo flags as well as the account.
 */
package com.drateto.trade.account;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;

public class AccountTableRow extends TableRow{
	protected TextView accountNumberLabel;
	private TextView accountNameLabel, caStateLabel;
	private Context mContext;
	private Button signInButton;
	private ViewGroup row;
	/**
	 * Null until initWithAccountInfo; the getters, setCAState and setSignInState all dereference
	 * it.
	 */
	private AccountInfo info;

	public AccountTableRow(Context c){
		this(c,null);
	}
	
	public AccountTableRow(Context c, AttributeSet attrs){
		super(c,attrs);
		mContext = c;
	}
	
	private void setupLayout(){
		LayoutInflater vi =
				(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, the layout's views are added under this row and the call returns
		// this row itself, so the findViewById calls below search this row.
		row = (ViewGroup)vi.inflate(R.layout.account_tablerow, this, true);
		accountNumberLabel = (TextView)row.findViewById(R.id.account_number);
		accountNameLabel = (TextView)row.findViewById(R.id.account_name);
		caStateLabel = (TextView)row.findViewById(R.id.account_ca_state);
		signInButton = (Button)row.findViewById(R.id.account_sign_in_button);
		// The button's tag carries the AccountInfo, so a click listener can read which account the
		// button belongs to through getTag().
		signInButton.setTag(info);		
	}
	
	public AccountInfo getAccountInfo() {
		return info;
	}
	
	public String getAccountName(){
		return info.getName();
	}
	
	public String getAccountNumber(){		
		return info.getNumber();
	}

	public String getCaState(){
		return info.getCAState();
	}
	
	public int getUserInfoIndex(){
		return info.getUserInfoIndex();
	}

	/**
	 * Call once per row with a non-null info; a second call would inflate the layout again and add
	 * a second copy of the views.
	 */
	public void initWithAccountInfo(AccountInfo info){
		this.info = info;
		setupLayout();

		// When getBid() is non-null, the number shown is the bid and the number joined by a dash,
		// e.g. "123" and "456" give "123-456", and personal-id hiding is not applied.
		if (info.getBid() != null) {
			 setAccountNumber(info.getBid() + "-" + info.getNumber());
		}else{
			// Without a bid, the HIDE_PERSONAL_ID flag decides whether the number passes through
			// TPUtil.getShowPersonalUID before it is shown.
			String account = ACCInfo.getInstance().getHIDE_PERSONAL_ID() ? TPUtil.getShowPersonalUID(info.getNumber()) : info.getNumber();
			setAccountNumber(account);
		}
		
		setAccountName(info.getName());
		setCAState(info.getCAState());
		setSignInState(info.isSignIn());
	}
		
	public boolean isSignIn(){
		return info.isSignIn();
	}
				
	/**
	 * Does nothing while the labels are still null, that is before setupLayout has run.
	 */
	public void setAccountName(String accountName){
		if(accountNameLabel != null){
			accountNameLabel.setText(accountName);
			AccountUtility.setCustomTypeface(mContext, accountNameLabel);
		}
	}
	
	public void setAccountNumber(String accountNumber){
		if(accountNumberLabel != null){
			accountNumberLabel.setTextColor(Color.YELLOW);
			accountNumberLabel.setText(accountNumber);
		}
	}
	
	/**
	 * caState must be non-null, since equals is called on it. The text stays red unless the state
	 * is "Y", and an unknown code leaves the text unchanged but still turns it red.
	 */
	public void setCAState(String caState){		
		if(caStateLabel != null){
			caStateLabel.setTextColor(Color.RED);
			if(caState.equals("N")){
				// With MAM_CAP on and a product id other than "CTY", the CA_NULL message is shown
				// only when the account's id is empty or there is at most one user-info id;
				// otherwise the label is blanked.
				if (ACCInfo.getInstance().getMAM_CAP() && !ACCInfo.getInstance().getTPProdID().equals("CTY")) {
					if (info.getId().equals("") || UserGroup.getInstance().getAllUserInfoID().length <= 1) {
						caStateLabel.setText(ACCInfo.getInstance().getMessage("CA_NULL"));
					}else {
						caStateLabel.setText("");
					}
				}else {
					caStateLabel.setText(mContext.getString(R.string.ca_null));
				}
			}else if(caState.equals("E")){
				caStateLabel.setText(mContext.getString(R.string.ca_overdue));
			}else if(caState.equals("R")){
				caStateLabel.setText(mContext.getString(R.string.ca_recorded));
			}else if(caState.equals("D")){
				caStateLabel.setText(mContext.getString(R.string.ca_short_life));	
			}else if(caState.equals("Y")){
				caStateLabel.setTextColor(Color.WHITE);
				// MAM_CAP selects the message-table text over the string resource.
				if (ACCInfo.getInstance().getMAM_CAP()) {
					caStateLabel.setText(ACCInfo.getInstance().getMessage("CA_OK"));
				}else {
					caStateLabel.setText(mContext.getString(R.string.ca_ok));
				}
			}
		}
	}
	
	/**
	 * signInButton is unset until initWithAccountInfo, so call this only after it.
	 */
	public void setSignInButtonOnClickListener(OnClickListener listener){
		signInButton.setOnClickListener(listener);
	}
	
	public void setSignInButton_size(int size){
		if(signInButton != null){
			signInButton.setTextSize(size);
		}
	}
	
	public void setSignInState(boolean signInState){		
		if(signInButton != null){
			// A signed-in row shows the sign_in text with the button disabled. The not-signed-in
			// branch changes only the text and leaves the enabled state and visibility as they
			// were.
			if(signInState){	
				signInButton.setText(mContext.getString(R.string.sign_in));
				signInButton.setEnabled(false);
				if (ACCInfo.getInstance().getMAM_CAP() && !ACCInfo.getInstance().getTPProdID().equals("CTY") && info.getId().equals("")) {
					// INVISIBLE hides the button but keeps its space in the row.
					signInButton.setVisibility(View.INVISIBLE);
				}
			}else{
				signInButton.setText(mContext.getString(R.string.sign_out));
			}
		}		
	}
	
	/**
	 * Both overloads touch all four views without null checks, so they need initWithAccountInfo to
	 * have run first.
	 */
	public void setTextSize(int textSize){
		accountNumberLabel.setTextSize(textSize);
		accountNameLabel.setTextSize(textSize);
		caStateLabel.setTextSize(textSize);
		signInButton.setTextSize(textSize);
	}
	public void setTextSize(int unit,int textSize){
		accountNumberLabel.setTextSize(unit,textSize);
		accountNameLabel.setTextSize(unit,textSize);
		caStateLabel.setTextSize(unit,textSize);
		signInButton.setTextSize(unit,textSize);
	}
}
