package com.drateto.securities.phone.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.IFingerTouchListener;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.BannerLayoutWithDot;
import com.drateto.securities.widget.BannerViewPager;

public class TPLoginDialog
{
	/**
	 * Values for loginMode.
	 */
	public static final int MAIN_ACCOUNT_LOGIN_MODE = 0;
	public static final int ADD_ACCOUNT_LOGIN_MODE = 1;
	public static final int MULTI_ACCOUNT_LOGIN_MODE = 2;
	public static final int CHANGE_PW_ACCOUNT_LOGIN_MODE = 3;

	/**
	 * Static, so every dialog instance in the process shares this one value.
	 */
	public static long loginLastClickTime;

	protected ITPLoginHelper loginHelper;
	protected ITPNotification notification;
	protected ITPView loginView;
	protected IFingerTouchHelper fingerTouchHelper;
	protected IFingerTouchListener fingerTouchListener;
	protected View.OnLongClickListener longClickListener;
	protected FinanceDatabase financeDatabase;

	protected Dialog fingerprintDialog;

	protected boolean biometricReady;
	protected boolean fingerSupported;
	protected boolean enableFingerPrinter;
	protected boolean hasSavedId;
	protected boolean dialogShowing;

	protected boolean autoLoginFlag;
	protected boolean autoLogin=true, autoCheckEnabled=true;

	protected Activity activity;
	protected LinearLayout.LayoutParams labelParams, inputParams;
	protected AlertDialog loginDialog;
	public String tpLoginTelegram;
	protected TPLoginInfo loginInfo;
	protected ACCInfo accInfo;
	protected UserInfo userInfo;
	private ViewGroup dialogRootView; // 登入對話的根view
	protected ViewGroup contentGroup;
	protected String title, displayName = "", loginTitle, inputText = "";
	protected String accountId, accountPassword, accountName, messageText;
	protected int loginMode, errorCode, selectedIndex=0, accountIndex = 0;
	protected String[] accountValues = {"", ""};
	protected String[][] accountTable;
	protected String branchCode = "", bankCode = "", caInfoTertiary = "", certType = "";
	protected Handler handler;
	protected Drawable backgroundDrawable;

	protected TextView titleView,titleView2, hintTextView, messageView;
	protected CheckBox autoLoginCheck, saveIdCheck;
	protected Spinner accountSpinner, branchSpinner;
	protected ArrayAdapter<String> accountAdapter;
	protected EditText idEditText, passwordEditText;

	private EditText UserSingleID_ET;
	private CheckBox cbLoginForeignAccount;
	private BannerLayoutWithDot mBannerLayoutWithDot;
	private BannerViewPager mBannerViewPager;
	private String userKeyInAC;
	private boolean ForeignLoginCheck = false;

	protected final int dialogType;
	private boolean isw7006;
	private boolean isSubUserLogin;

	protected String loginIdNumber;
	protected boolean caChanged;

	/**
	 * Passes null as the fifth argument of the full constructor.
	 */
	public TPLoginDialog(ITPLoginHelper loginHelper, ITPView loginView, ITPNotification notification, TPLoginInfo loginInfo)
	{
		this(loginHelper, loginView, notification, loginInfo, null);
	}

	/**
	 * Builds the login dialog variant with a fixed title, an OK/Cancel row and, for
	 * single-securities accounts only, an icon row and a banner pager. All rows are appended to
	 * the caller's contentGroup, which then becomes the dialog's view, so the group should hold
	 * only the input fields when passed in.
	 */
	private AlertDialog CreateHNSLoginDialog(final ViewGroup contentGroup, final boolean isAuto)
	{
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
		final TextView hnsHeaderTitle = new TextView(activity);
		hnsHeaderTitle.setPadding(10, 20, 0, 20);
		hnsHeaderTitle. setTextColor(Color.WHITE);
		hnsHeaderTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE"));
		hnsHeaderTitle.setOnLongClickListener(longClickListener);

		alertBuilder.setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0)
			{
				// Reads loginMode when the dialog is cancelled, not when it was built, so a mode
				// change after creation still applies. Only MAIN_ACCOUNT_LOGIN_MODE reacts here;
				// in the other modes a cancel just closes the dialog.
				int loginMode = TPLoginDialog.this.loginMode;

				if (loginMode == MAIN_ACCOUNT_LOGIN_MODE)
				{
					// With several securities firms the user goes back to the initial login state;
					// with a single firm, cancelling main login asks whether to leave the app.
					if (accInfo.isMultiSecurities() )
						resetLoginState();
					else
						loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
				}
			}
		});

		hnsHeaderTitle.setText("範例證券 GPHONE版登入");
		alertBuilder.setCustomTitle(hnsHeaderTitle);

		ViewGroup linearLayout = new LinearLayout(activity);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1f;
		layoutParams.bottomMargin = 10;
		layoutParams.rightMargin = 10;
		layoutParams.leftMargin = 10;

		Button[] loginOperate = new Button[2];

		for(int i = 0; i < loginOperate.length; i++)
		{
			loginOperate[i] = new Button(activity);

			if(i == 0)
			{
				loginOperate[i].setText(ACCInfo.getMessage("LOGIN_OK"));
				loginOperate[i].setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						// Returning here leaves the dialog open and skips doLogin, so a second
						// quick tap cannot start a second login.
						if (isFastDoubleClick())
						{
							return;
						}

						// Login is started before the dismiss. This path uses loginDialog without
						// a null check, so it must be assigned from this method's result before
						// the dialog is shown.
						doLogin(isAuto);
						loginDialog.dismiss();

					}
				});
			}
			else
			{
				loginOperate[i].setText(ACCInfo.getMessage("LOGIN_CANCEL"));
				loginOperate[i].setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						int loginMode = TPLoginDialog. this.loginMode;

						if (loginMode == MAIN_ACCOUNT_LOGIN_MODE)
						{
							if(!accInfo.isMultiSecurities())
								loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
							else
								resetLoginState();
						}

						 // Unlike the mode-dependent handling above, the Cancel button closes the
						 // dialog in every mode.
						 if (loginDialog != null)
						 {
							 loginDialog.dismiss();
						 }
					}
				});
			}

			loginOperate[i].setGravity(Gravity.CENTER_HORIZONTAL);
			loginOperate[i]. setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE"));
			loginOperate[i].setBackgroundColor(0xffe3e3e3);
			loginOperate[i].setTextColor(Color.BLACK);

			linearLayout.addView(loginOperate[i], layoutParams);
		}
		contentGroup.addView(linearLayout);

		String[] iconList;

		if(!accInfo.isMultiSecurities())
		{
			iconList = (String[]) loginHelper.getFinanceItem("ICON_LIST");
			if(iconList != null)
			{
				// The icon drawables are cached statically and loaded only while the cache is
				// empty. Line 239 indexes that cache with the current list's positions, so the
				// list must not be longer than the one first cached.
				if(TPLoginVariable.iconsList == null)
				{
					TPLoginVariable.iconsList = new Drawable[iconList.length];

					for(int i = 0; i < iconList.length; i++)
						TPLoginVariable.iconsList[i] = TPUtil.getIcon(activity, iconList[i] + ".png");
				}

				LinearLayout iconLayout = new LinearLayout(activity);
				iconLayout.setOrientation(LinearLayout.HORIZONTAL);
				iconLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

				final ImageView[] imageView = new ImageView[iconList.length];
				// The same size is passed for width and height, so the icons are square.
				LayoutParams imageViewLayoutParams = new LayoutParams(loginHelper.getUIWidthAndHeight("BUTTOM_ICON_WIDTH"), loginHelper.getUIWidthAndHeight( "BUTTOM_ICON_WIDTH"));
				imageViewLayoutParams.bottomMargin = 7;
				imageViewLayoutParams.topMargin = 7;
				imageViewLayoutParams.rightMargin = 7;
				imageViewLayoutParams.leftMargin = 7;

				for(int i = 0; i < iconList.length; i++)
				{
					imageView[i] = new ImageView(activity);
					imageView[i].setLayoutParams(imageViewLayoutParams);

					imageView[i].setBackgroundDrawable(TPLoginVariable.iconsList[i]);

					// Each listener needs its own final copy of the loop position.
					final int index = i;

					imageView[i].setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The action depends only on the icon's position: 0 asks before
							// dialling, 1 opens a web page, 2 launches an app, and every later
							// position launches the other app.
							switch (index)
							{
								case 0:
								{
									AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
									alertbox.setMessage("確認是否撥打『語音下單專線』\n(02)5550100");
									alertbox.setTitle("外撥確認");
									alertbox.setPositiveButton("確定", new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:025550100"));
											activity.startActivity(intent);
										}
									})  ;
									alertbox.setNegativeButton("取消", new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.cancel();
										}
									});
									alertbox.show();
								}
								break;
								case 1:
									Intent i = new Intent("android.intent.action.VIEW", Uri.parse("https://www.broker.example/mobile/index.html"));
									activity.startActivity(i);
									break;
								case 2:
									{
										Intent intentHNS = activity.getPackageManager().getLaunchIntentForPackage("com.drateto.android.hncb");

										// getLaunchIntentForPackage returns null when the package
										// is not installed or has no launchable activity.
										if (intentHNS == null)
										{
											// App not installed: open its store page instead
											System.gc();
											Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.drateto.android.hncb"));
											activity.startActivity(i2);
										}
										else
										{
											activity.startActivity(intentHNS);
										}
									}
									break;
								default:
									Intent intentMyEcover = activity.getPackageManager().getLaunchIntentForPackage("com.scin.myecover");

									if (intentMyEcover == null)
									{
										System.gc();
										Intent i3 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.scin.myecover"));
										activity.startActivity(i3);
									}
									else
									{
										activity.startActivity(intentMyEcover);
									}

									break;
							}

						}
					});

					iconLayout.addView(imageView[i]);
				}

				contentGroup.addView(iconLayout);
			}

			String[] bannerList = (String[]) loginHelper.getFinanceItem("BANNER_LIST");
			if(bannerList != null)
			{
				int bannerCount = bannerList.length;

				// Banner drawables use the same load-once static cache as the icons.
				if(TPLoginVariable.bannerList == null)
				{
					TPLoginVariable.bannerList = new Drawable [bannerList.length];

					for(int i = 0; i< bannerList.length; i++)
						TPLoginVariable.bannerList[i] = TPUtil.getIcon(activity, bannerList[i] + ".png");
				}

				// Banner clicks index this array with the pager position, so it needs an entry for
				// every BANNER_LIST item.
				final String[] bannerUrls = (String[]) loginHelper.getFinanceItem("BANNER_URL");

				SetupBannerViewPager(BannerViewPager.TransitionEffect.CubeIn, bannerCount);

				mBannerViewPager.setOnBannerItemClickListener(new BannerViewPager.OnBannerItemClickListener()
				{
					@Override
					public void onClick(int itemIndex)
					{
						// When this flag is true, the user must confirm before leaving for the web
						// because of possible data charges. Otherwise the same browsable view
						// intent is sent directly.
						if(true == loginHelper.GetopenChargeFlow())
						{
							AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
							alertbox.setMessage("可能會產生額外的資費，確定前往?");
							alertbox.setTitle("資費流量警告");
							alertbox.setPositiveButton("前往", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									Intent intent = new Intent();

									intent.setAction(Intent.ACTION_VIEW);
									intent.addCategory(Intent.CATEGORY_BROWSABLE);
									intent.setData(Uri.parse(bannerUrls[itemIndex]));

									activity.startActivity(intent);
								}
							});
							alertbox.setNegativeButton("取消", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.cancel();
								}
							});
							alertbox.show();
						}
						else
						{
							Intent intent = new Intent();

							intent.setAction(Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setData(Uri.parse(bannerUrls[itemIndex]));

							activity.startActivity(intent);
						}
					}
				});

				contentGroup.addView(mBannerViewPager);
			}
		}

		// Set only after every row has been appended, so the dialog shows the finished layout.
		alertBuilder.setView(contentGroup);

		return alertBuilder.create();
	}

	/**
	 * Variant with a title taken from the securities name or the app name. Unlike the other
	 * variant, cancelling here reacts whatever loginMode is.
	 */
	private AlertDialog CreateSUSLoginDialog(final ViewGroup contentGroup,final boolean isAuto)
	{
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
		// The button row is dark grey for multi-securities accounts and black otherwise.
		int color = accInfo.isMultiSecurities()
				? 0xff282828
				: Color.BLACK;
		alertBuilder.setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0)
			{
				if (accInfo.isMultiSecurities() )
					resetLoginState();
				else
					loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
			}
		});

		String[] iconList = (String[]) loginHelper.getFinanceItem("ICON_LIST");

		if(iconList != null)
		{
			// Unlike the other variant, this reloads the icon cache on every call, so it always
			// matches the current ICON_LIST.
			TPLoginVariable.iconsList = new Drawable[iconList.length];

			for(int i = 0; i < iconList.length; i++)
				TPLoginVariable.iconsList[i] = TPUtil.getIcon(activity, iconList[i] + ".png");
		}

		TextView susHeaderTitle = new TextView(activity);
		susHeaderTitle.setPadding(10, 20, 0, 20);
		susHeaderTitle. setTextColor(Color.WHITE);
		susHeaderTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE"));
		susHeaderTitle.setOnLongClickListener(longClickListener);
		if(accInfo.isMultiSecurities())
		{
			susHeaderTitle.setText(accInfo.getSecuritiesName() + "登入");

		}
		else
		{
			susHeaderTitle.setText(this.activity.getString(R.string.app_name) + "登入");
		}
		alertBuilder.setCustomTitle(susHeaderTitle);


		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setBackgroundColor(color);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1f;
		layoutParams.topMargin = 10;
		layoutParams.bottomMargin = 10;
		layoutParams.rightMargin = 10;
		layoutParams.leftMargin = 10;

		Button[] loginOperate = new Button[2];

		for(int i = 0; i < loginOperate.length; i++)
		{
			loginOperate[i] = new Button(activity);
			if(i == 0)
			{
				loginOperate[i].setText(ACCInfo.getMessage("LOGIN_OK"));
				loginOperate[i].setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						if(isFastDoubleClick())
							return;

						doLogin(isAuto);
						loginDialog.dismiss();
					}
				});

			}
			else
			{
				loginOperate[i].setText(ACCInfo.getMessage("LOGIN_CANCEL"));
				loginOperate[i].setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						// With a single firm, Cancel only shows the exit prompt and leaves the
						// dialog open. With several firms it resets the login state and closes the
						// dialog.
						if(!accInfo.isMultiSecurities())
							loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
						else
						{
							if(accInfo.isMultiSecurities())
								resetLoginState();

							if (loginDialog != null)
								loginDialog.dismiss();
						}
					}
				});
			}

			loginOperate[i].setGravity(Gravity.CENTER_HORIZONTAL);
			loginOperate[i]. setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE"));
			loginOperate[i].setTextColor(Color.BLACK);

			linearLayout.addView(loginOperate[i], layoutParams);
		}
		contentGroup.addView(linearLayout);

		if(!accInfo.isMultiSecurities())
		{
			LinearLayout buttomButtonLayout = new LinearLayout(activity);
			buttomButtonLayout.setBackgroundColor(Color.BLACK);
			LinearLayout.LayoutParams buttomButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			buttomButtonLayoutParams.setMargins(0, 0, 0, 20);

			buttomButtonLayout.setLayoutParams(buttomButtonLayoutParams);
			buttomButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
			buttomButtonLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

			ImageView[] imageView = new ImageView[iconList.length];
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Three icons share the screen width minus the side space
			int px = (dm.widthPixels - 200) / 3;

			// Example: on a screen 1080 pixels wide, px = (1080 - 200) / 3 = 293. Integer division
			// drops the remainder. Each icon also takes 5 px of margin on each side.
			LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(px, px);
			imageViewLayoutParams.setMargins(5, 0, 5, 0);

			for(int i = 0; i < iconList.length; i++)
			{
				imageView[i] = new ImageView(activity);

				imageView[i].setLayoutParams(imageViewLayoutParams);
				imageView[i].setImageDrawable(TPLoginVariable.iconsList[i]);
				buttomButtonLayout.addView(imageView[i]);
				final int index = i;
				imageView[i].setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						// Positions 0 and 1 open entries 0 and 1 of OPEN_ACCOUNT_URL, and 2 asks
						// before dialling. Any further icon does nothing when tapped.
						switch(index)
						{
							case 0:
								final String[] openAccountURL = (String[]) loginHelper.getFinanceItem("OPEN_ACCOUNT_URL");
								TPUtil.openWebPage(activity, openAccountURL[0]);
								break;
							case 1:
								final String[] openAccountURLs = (String[]) loginHelper.getFinanceItem("OPEN_ACCOUNT_URL");
								TPUtil.openWebPage(activity, openAccountURLs[1]);
								break;
							case 2:
								AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
								alertbox.setMessage("確認是否撥打『服務專線』\n02-5550123");
								alertbox.setTitle("外撥確認");
								alertbox.setPositiveButton("確定", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:025550199"));
										activity.startActivity(intent);
									}
								})  ;
								alertbox.setNegativeButton("取消", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.cancel();
									}
								});
								alertbox.show();
								break;
							default:
								break;
						}
					}
				});
			}
			contentGroup.addView(buttomButtonLayout);
		}


		contentGroup.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		AlertDialog dialog = alertBuilder.create();
		// Zero spacing removes the default inset around the custom view, so the full-width content
		// from line 577 reaches the dialog edges.
		dialog.setView(contentGroup, 0, 0, 0, 0);

		return dialog;
	}
}
