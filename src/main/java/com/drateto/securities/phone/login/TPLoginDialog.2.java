package com.drateto.securities.phone.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.securities.R;
import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.BannerLayout;
import com.drateto.securities.widget.BannerLayoutWithDot;
import com.drateto.securities.widget.BannerViewPager;
import com.drateto.securities.widget.OutlineContainer;
import java.util.HashMap;

public class TPLoginDialog{

	protected Activity activity;
	protected AlertDialog loginDialog;
	
	protected ITPView loginView;
	protected ITPLoginHelper loginHelper;
	
	protected UserInfo userInfo;
	protected ACCInfo accInfo;

	protected int loginMode;

	protected String accountId;
	
	protected TextView titleView2;
	
	protected View.OnLongClickListener longClickListener;
	
	protected Spinner accountSpinner;
    
    protected boolean autoLogin = true;
    
    protected String lastInput;

    private BannerViewPager mBannerViewPager;
    private BannerLayoutWithDot mBannerLayoutWithDot;
    private class MainAdapter extends PagerAdapter 
    {
        @Override
        public int getCount() 
        {
            // The page count follows the shared static bannerList, so that list must be filled
            // before this adapter is attached.
            return TPLoginVariable.bannerList.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) 
        {
            if (view instanceof OutlineContainer) 
            {
                // When the pager wraps pages in an OutlineContainer, the object returned by
                // instantiateItem is the container's first child, so the match is made against
                // that child instead of the view itself.
                return ((OutlineContainer) view).getChildAt(0) == object;
            } 
            else 
            {
                return view == object;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) 
        {
            ImageView bannerImag = new ImageView(activity);
            bannerImag.setImageDrawable(TPLoginVariable.bannerList[position]);

            container.addView(bannerImag);
           
            // Registers the image under its position so destroyItem can find this same view later.
            mBannerViewPager.setObjectForPosition(bannerImag,position);
            return bannerImag;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) 
        {
            // Removes the view registered for this position in instantiateItem, not the passed
            // object, so both methods must keep using the same position key.
            container.removeView(mBannerViewPager.findViewFromObject(position));
        }
    }
	
	private AlertDialog CreateTSSLoginDialog(ViewGroup mainGroup,final boolean changeViewTmp){
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		
		ad.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
            	// With multiple securities, cancelling returns to a reset login state. Otherwise
            	// the user is asked whether to exit.
            	if(accInfo.isMultiSecurities())
            	    resetLoginState();
            	else
            	    loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
            }
		});

		Button btn[] = null;

		// Load the icons of the bottom layer
		String icon_name[] = (String[]) loginHelper
				.getFinanceItem("ICON_LIST");
		// This method reloads iconsList every time, while the TTB dialog keeps an existing list.
		// Each name gets ".png" appended before lookup.
		if (icon_name != null) {
			TPLoginVariable.iconsList = new Drawable[icon_name.length];
			for (int i = 0; i < icon_name.length; i++) {
				TPLoginVariable.iconsList[i] = TPUtil.getIcon(activity, icon_name[i]
						+ ".png");
			}
		}
		TextView title = new TextView(activity);

		title.setPadding(10, 20, 0, 20);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper
				.getTextSize("TEXT_SIZE"));
        title.setOnLongClickListener(longClickListener);
        
        if (accInfo.isMultiSecurities()) {
            title.setText(accInfo.getSecuritiesName() + "登入");
        } else
            title.setText(activity.getString(R.string.app_name) + "登入");

		ad.setCustomTitle(title);

		LinearLayout bottomLayer = new LinearLayout(activity);
		bottomLayer.setBackgroundColor(0xFF8F8F8F);

		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.weight = 1;
		layoutParam.topMargin=10;
		layoutParam.bottomMargin=10;
		layoutParam.rightMargin=10;
		layoutParam.leftMargin=10;
		
		btn = new Button[2];
		for (int i = 0; i < 2; i++) {
			btn[i] = new Button(activity);
			if (i == 0) {
				btn[i].setText(ACCInfo.getMessage("LOGIN_OK"));
				final boolean loginFlag = changeViewTmp;
				btn[i].setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The double-click guard keeps doLogin from starting twice on a
								// fast repeat tap.
								if(isFastDoubleClick()){
								return;
								}
								// Login starts before the dialog is dismissed.
								doLogin(loginFlag);
								loginDialog.dismiss();
							}
						});
			} else {
				btn[i].setText(ACCInfo.getMessage("LOGIN_CANCEL"));
				btn[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (accInfo.isMultiSecurities()==false) {
						    loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
						} else {
							if (accInfo.isMultiSecurities())
								resetLoginState();

							if (loginDialog != null)
								loginDialog.dismiss();
						}
					}
				});
			}
			btn[i].setGravity(Gravity.CENTER_HORIZONTAL);
			btn[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper
					.getTextSize("TEXT_SIZE"));
			btn[i].setBackgroundColor(0xFFE3E3E3);
			btn[i].setTextColor(Color.BLACK);
			bottomLayer.addView(btn[i], layoutParam);
		}

		mainGroup.addView(bottomLayer);

		LinearLayout floorLayer = new LinearLayout(activity);
		// Icon 0 is the row background, so ICON_LIST needs at least one entry here.
		floorLayer.setBackgroundDrawable(TPLoginVariable.iconsList[0]);
		floorLayer
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, loginHelper
								.getUIWidthAndHeight("BUTTOM_ICON_WIDTH")));

		floorLayer.setOrientation(LinearLayout.HORIZONTAL);
		floorLayer.setGravity(Gravity.CENTER);

		// The array is sized to all names, but slots 0 and 1 stay null because those drawables are
		// used as background and separator.
		ImageView iconImg[] = new ImageView[icon_name.length];
		LinearLayout.LayoutParams layoutParam2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, loginHelper
						.getUIWidthAndHeight("BUTTOM_ICON_WIDTH"));
		layoutParam2.weight = 1;

		LinearLayout.LayoutParams layoutParam3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, loginHelper
						.getUIWidthAndHeight("BUTTOM_ICON_WIDTH"));
		layoutParam3.weight = 1;

		// icon 0 is the background and icon 1 the separator, the clickable icons start at 2
		for (int i = 2; i < icon_name.length; i++) {
			iconImg[i] = new ImageView(activity);
			iconImg[i].setPadding(2, 0, 2, 0);
			iconImg[i].setLayoutParams(layoutParam2);
			iconImg[i].setImageDrawable(TPLoginVariable.iconsList[i]);
			floorLayer.addView(iconImg[i]);
            final int i1 = i;
            iconImg[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The action depends on the icon index. Index 2 asks before opening the
                    // dialer, 3 switches to the SEC_AREA view and closes the login dialog, and 4
                    // opens the first OPEN_ACCOUNT_URL entry. Any other index does nothing.
                    switch (i1) {
                    case 2:
                        AlertDialog.Builder builder3 = new AlertDialog.Builder(
                                activity);
                        builder3.setTitle("外撥確認");
                        builder3.setMessage("確認是否撥打『服務專線』"
                                + "\n" + "02-12345678");
                        builder3.setPositiveButton("確定", 
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        Intent callintent = new Intent(
                                                Intent.ACTION_DIAL, Uri
                                                        .parse("tel:" + "0212345678"));

                                        activity.startActivity(callintent);
                                    }
                                });
                        builder3.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                        dialog.cancel();
                                    }
                                });
                        builder3.show();
                        break;
                    case 3:
                        loginHelper.changeView("SEC_AREA", loginView, null);
                        loginDialog.dismiss();
                        break;
                    case 4:
                        String open_account_url[] = (String[]) loginHelper
                                .getFinanceItem("OPEN_ACCOUNT_URL");
                        String tmp_opening = open_account_url[0];

                        TPUtil.openWebPage(activity, tmp_opening);
                        break;
                    }
                }
            });
			// A separator follows every icon except the last. For example, with 5 names the icons
			// are 2, 3 and 4, and separators follow 2 and 3.
			if ((icon_name.length - i) > 1) {
			    ImageView depart = new ImageView(activity);
			    depart.setPadding(0, 15, 0, 15);
			    depart.setLayoutParams(layoutParam3);
			    depart.setImageDrawable(TPLoginVariable.iconsList[1]);
			    floorLayer.addView(depart);
			}

		}
		// The icon row is built in both modes but only shown when there is a single securities
		// account.
		if(!accInfo.isMultiSecurities())
			mainGroup.addView(floorLayer);

		mainGroup.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		AlertDialog ad2 = ad.create();
		// Zero spacing lets the custom layout reach the dialog edges.
		ad2.setView(mainGroup, 0, 0, 0, 0);
		return ad2;
	}

	/**
	 * Builds the TTB variant. It has OK and cancel buttons, an optional row of action icons driven
	 * by ICON_LIST and ICON_LIST_ACTION, and an optional banner driven by BANNER_LIST and
	 * BANNER_URL.
	 */
	private AlertDialog CreateTTBLoginDialog(ViewGroup mainGroup,
			final boolean changeViewTmp) {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		TextView title = new TextView(activity);

		title.setPadding(10, 20, 0, 20);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper
				.getTextSize("TEXT_SIZE"));
		title.setText("範例銀行行動下單");
		title.setTextColor(Color.WHITE);
		ad.setCustomTitle(title);

		LinearLayout bottomLayer = new LinearLayout(activity);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.weight = 1;
		layoutParam.bottomMargin=10;
		layoutParam.rightMargin=10;
		layoutParam.leftMargin=10;

		Button btn[] = new Button[2];
		for (int i = 0; i < 2; i++) {
			btn[i] = new Button(activity);

			if (i == 0) {
				btn[i].setText(ACCInfo.getMessage("LOGIN_OK"));
				btn[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper
						.getTextSize("TEXT_SIZE"));
				final boolean loginFlag = changeViewTmp;
				btn[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(isFastDoubleClick()){
						return;
						}
						doLogin(loginFlag);
						loginDialog.dismiss();
					}
				});
			} else {
				btn[i].setText(ACCInfo.getMessage("LOGIN_CANCEL"));
				btn[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only login mode 0 prompts to exit or resets the login state. In every
						// mode the dialog is then dismissed.
						if (loginMode == 0) {
							if (accInfo.isMultiSecurities()==false) {
							    loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
							} else {
								resetLoginState();
							}
						}

						if (loginDialog != null)
							loginDialog.dismiss();
					}
				});
			}
			btn[i].setGravity(Gravity.CENTER_HORIZONTAL);
			btn[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper
					.getTextSize("TEXT_SIZE"));
			btn[i].setBackgroundColor(0xFFE3E3E3);
			btn[i].setTextColor(Color.BLACK);
			bottomLayer.addView(btn[i], layoutParam);
		}

		mainGroup.addView(bottomLayer);

		String icon_name[] = (String[]) loginHelper.getFinanceItem("ICON_LIST");
		String icon_action[] = (String[]) loginHelper.getFinanceItem("ICON_LIST_ACTION");

		if(icon_name!=null) {
			// The icon drawables are cached in TPLoginVariable and loaded only once. Later dialogs
			// reuse them even if ICON_LIST has changed.
			if(TPLoginVariable.iconsList == null) {
				TPLoginVariable.iconsList = new Drawable[icon_name.length];
				for (int i = 0; i < icon_name.length; i++) {
					TPLoginVariable.iconsList[i] = TPUtil.getIcon(activity, icon_name[i]	+ ".png");
				}
			}

			// The layout of the action icons
			LinearLayout floorLayer = new LinearLayout(activity);

			floorLayer.setOrientation(LinearLayout.HORIZONTAL);
			floorLayer.setGravity(Gravity.CENTER);

			ImageView iconImg[] = new ImageView[icon_name.length];

			LinearLayout.LayoutParams layoutParam2 = new LinearLayout.LayoutParams(loginHelper
					.getUIWidthAndHeight("BUTTOM_ICON_WIDTH"),
					loginHelper.getUIWidthAndHeight("BUTTOM_ICON_WIDTH"));

			layoutParam2.bottomMargin = 7;
			layoutParam2.topMargin = 7;
			layoutParam2.rightMargin = 7;
			layoutParam2.leftMargin = 7;

			for (int i = 0; i < icon_name.length; i++) {
				iconImg[i] = new ImageView(activity);
				iconImg[i].setLayoutParams(layoutParam2);
				iconImg[i].setBackgroundDrawable(TPLoginVariable.iconsList[i]);
				final int tmp = i;

				iconImg[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Actions are matched to icons by position, so ICON_LIST_ACTION needs at
						// least as many entries as ICON_LIST.
						String tmpEvent = icon_action[tmp];
						doAction(tmpEvent, loginDialog);
					}
				});
				floorLayer.addView(iconImg[i]);
			}
			if(!accInfo.isMultiSecurities())
				mainGroup.addView(floorLayer);
		}

		String bannerTmp[] = (String[])loginHelper.getFinanceItem("BANNER_LIST");
		
		if(bannerTmp != null){
			mBannerLayoutWithDot = new BannerLayoutWithDot(activity);
			mBannerLayoutWithDot.setLayoutParams(
			        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
			        LinearLayout.LayoutParams.WRAP_CONTENT));
			
			// The banner drawables are cached on first use and not reloaded on later calls.
			if(TPLoginVariable.bannerList == null){
				TPLoginVariable.bannerList = new Drawable[bannerTmp.length];
				for(int i=0;i<bannerTmp.length;i++){
					TPLoginVariable.bannerList[i] = TPUtil.getIcon(activity, bannerTmp[i]+".png");
				}
			}

			mBannerLayoutWithDot.setImageView(TPLoginVariable.bannerList, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, loginHelper
					.getUIWidthAndHeight("BUTTOM_ICON_WIDTH")),false);
			
   			final String bannerURLTmp[] = (String[])loginHelper.getFinanceItem("BANNER_URL");
			
   			mBannerLayoutWithDot.mBannerLayout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
				
				@Override
				public void onClick(int index) {
					// When the charge-flow flag is set, the user confirms before the browser
					// opens, because leaving the app may cost data.
					if(true == loginHelper.GetopenChargeFlow())
					{
						AlertDialog.Builder builder3 = new AlertDialog.Builder(activity);
						builder3.setTitle("資費流量警告");
						builder3.setMessage("可能會產生額外的資費，確定前往?");
						// A final copy of the index lets the inner button listener use it.
						final int numIndex = index;
						
						builder3.setPositiveButton("前往",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										final Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.addCategory(Intent.CATEGORY_BROWSABLE);
										// The banner at index n opens BANNER_URL entry n, so the
										// URL list must match the banner list in order and length.
										intent.setData(Uri.parse(bannerURLTmp[numIndex]));
										activity.startActivity(intent);
									}
								});
						
						builder3.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.cancel();
									}
								});
						builder3.show();
					}
					else
					{
						final Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setData(Uri.parse(bannerURLTmp[index]));
						activity.startActivity(intent);
					}
				}
			});
   			
   			// The banner is built and starts scrolling even in multi-securities mode, where it is
   			// never added to the layout.
   			if(!accInfo.isMultiSecurities()) {
				mainGroup.addView(mBannerLayoutWithDot);
   			}
   			mBannerLayoutWithDot.mBannerLayout.startScroll();
		}
		
		mainGroup.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		ad.setView(mainGroup);
		return ad.create();
	}

    // Creates the banner pager with the configured scroll rate and height
    private void SetupBannerViewPager(BannerViewPager.TransitionEffect tfe, int bannerCounter)
    {
        MainAdapter adapter = new MainAdapter();
        mBannerViewPager = new BannerViewPager(activity);
        // Only the first BANNER_RATE entry is used. A non-numeric value makes Integer.valueOf
        // throw NumberFormatException.
        String bannerRateTmp[] = (String[]) loginHelper.getFinanceItem("BANNER_RATE");
        if (bannerRateTmp != null)
        {
            mBannerViewPager.setScrollTime(Integer.valueOf(bannerRateTmp[0]));
        }
        
        String bannerHeightTmp[] = (String[]) loginHelper.getFinanceItem("BANNER_HEIGHT");
        if (bannerHeightTmp != null)
        {
        	// BANNER_HEIGHT follows the same rule: the first entry is parsed as an int.
        	mBannerViewPager.setBannerHeight(Integer.valueOf(bannerHeightTmp[0]));
        }
        
        mBannerViewPager.setBannerCounter(bannerCounter);
        mBannerViewPager.setTransitionEffect(tfe);
        // The adapter is attached last, after scroll time, height, counter and effect are set on
        // the pager.
        mBannerViewPager.setAdapter(adapter);
    }
	
    // Moves the certificates of the old CA table into the FS storage, removing each one that was saved
    private void changeOldCAtableToNewCAtable()
    {
		DratetoDatabase Mydb = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(activity, SQLiteHelperFactory.Database.DratetoDatabase);
		HashMap<String, Object>[] CAresult = null;
		CAresult = Mydb.selectCA();
		
		if(CAresult!=null){
			for(int i=0;i<CAresult.length;i++){
				HashMap<String, Object> temp = CAresult[i];
				// Null rows are skipped.
				if(null == temp)
					continue;
				boolean bOK = false;
				CaInfo info = new CaInfo();
				info.init();
				
				// Missing columns become empty strings, and a missing private key becomes an empty
				// byte array, so no CaInfo field is left null.
				info.pid = (null == temp.get("PID"))?"":(String)temp.get("PID");
				info.uid = (null == temp.get("UID"))?"":(String)temp.get("UID");
				info.ca_cn = (null == temp.get("CA_CN"))?"":(String)temp.get("CA_CN");
				info.ca_passwd = (null == temp.get("CA_PASSWORD"))?"":(String)temp.get("CA_PASSWORD");
				info.ca_expiration_date = (null == temp.get("CA_EXPIRATION_DATE"))?"":(String)temp.get("CA_EXPIRATION_DATE");
				info.ca_serial = (null == temp.get("CA_SERIAL"))?"":(String)temp.get("CA_SERIAL");
				info.ca_private_key = (null == temp.get("CA_PRIVATE_KEY"))?new byte[0]:(byte[])temp.get("CA_PRIVATE_KEY");
				info.ca_type = (null == temp.get("CA_TYPE"))?"":(String)temp.get("CA_TYPE");
				
				// A row is deleted from the old table only when saveFSCA returns true. Rows that
				// failed to save remain there for a later run.
				bOK = FS_DB_Utility.saveFSCA(activity, info);
				if(bOK){
					Mydb.deleteCA(info.pid, info.pid);
				}
			}
		}
    }

}
