/*
 * Builds the login dialog of a securities app, turns what the user typed into a login telegram and
 * passes it on. showLoginDialog builds the form rows through createLoginLayout, wraps them in a
 * product-specific dialog picked by createProdLoginDialog, and shows it with
 * setupDialogAttributeAndShow. The OK buttons pass isFastDoubleClick and then call
 * doLogin(boolean). That method resolves the real ID, validates the input and builds a telegram by
 * login mode and type, then either notifies the caller (mode 0) or calls sendTelegram. Results
 * come back through loginHandler on the main looper, and fingerprint login fills a stored password
 * before calling doLogin(true).
 */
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
import android.os.Looper;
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
import androidx.viewpager.widget.PagerAdapter;
import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.widget.BannerLayout;
import com.drateto.securities.widget.OutlineContainer;
import java.util.HashMap;
import android.content.Context;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.securities.utility.DB_Utility;
import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.drateto.finance.sqlite.util.IOUtility;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.utility.ViewUtil;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.finance.sqlite.util.PhoneDatabaseUtil;
import com.drateto.securities.object.UserDetailInfo;
import android.content.ActivityNotFoundException;
import android.widget.CompoundButton;
import androidx.fragment.app.FragmentActivity;
import com.drateto.securities.model.TPLoginWrapper;
import java.io.UnsupportedEncodingException;
import com.drateto.securities.object.AccountInfo;
import android.view.ViewTreeObserver;
import android.view.Window;
import com.drateto.securities.object.Properties;
import com.drateto.securities.utility.PhoneUtility;
import java.util.regex.Matcher;

public class TPLoginDialog
{
	/**
	 * Values that loginMode takes; most of the class compares loginMode with the bare literals 0
	 * to 3 rather than these names. Mode 0 ends in an exit prompt or a reset on cancel and hands
	 * its telegram back through notification. Mode 1 adds a user to the logged-in group. Mode 2
	 * disables the account field and the branch spinner. Mode 3 builds a telegram and sends it at
	 * once.
	 */
	public static final int MAIN_ACCOUNT_LOGIN_MODE = 0;
	public static final int ADD_ACCOUNT_LOGIN_MODE = 1;
	public static final int MULTI_ACCOUNT_LOGIN_MODE = 2;
	public static final int CHANGE_PW_ACCOUNT_LOGIN_MODE = 3;

	/**
	 * Time of the last accepted click in milliseconds, shared by every instance because
	 * isFastDoubleClick is static. Only accepted clicks update it, so a burst of rejected taps
	 * does not keep extending the blocked window.
	 */
	public static long loginLastClickTime;

	/**
	 * Collaborators set by the constructor. loginHelper supplies settings, text sizes, messages
	 * and progress dialogs. notification receives the mode 0 result, and loginView is passed on as
	 * the previous view. fingerTouchHelper is null when the four-argument constructor is used,
	 * which keeps fingerprint login off.
	 */
	protected ITPLoginHelper loginHelper;
	protected ITPNotification notification;
	protected ITPView loginView;
	protected IFingerTouchHelper fingerTouchHelper;

    /**
     * Receives fingerprint events from fingerTouchHelper; it is registered again on each password
     * focus that starts recognition. Cancel and fail are forwarded to cancelFingerprint and
     * onFingerprintFail, while ready and started need no action here.
     */
    protected IFingerTouchListener fingerTouchListener = new IFingerTouchListener() {
        @Override
        public void onCancel() {
            cancelFingerprint();
        }

        @Override
        public void onFail() {
            onFingerprintFail();
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onSuccess() {
            // Logs in only while recognition still counts. With the system biometric prompt there
            // is no custom fingerprintDialog. With the custom dialog, its cancel button clears the
            // identify flag, so a success reported after that cancel is ignored.
            if (fingerprintDialog == null || fingerTouchHelper.isFingerPrintIdentify()) {
                fillTouchCodeAndLogin();
            }
        }
    };
	protected View.OnLongClickListener longClickListener;
	/**
	 * Created lazily by getFinanceDatabase. Use that getter rather than this field, which stays
	 * null until the first touch-data lookup.
	 */
	protected FinanceDatabase financeDatabase;

	/**
	 * Custom fingerprint dialog. It stays null when fingerTouchHelper.setDialogText succeeded, and
	 * that null is what makes the code call showBiometricLogin instead of startFingerprintLogin.
	 */
	protected Dialog fingerprintDialog;

	/**
	 * Two-step arm for fingerprint login on password focus: the first focus that finds stored
	 * touch data only sets this flag, and a later focus starts recognition. sendTelegram clears it
	 * when a login fails, so the next attempt needs both steps again.
	 */
	protected boolean biometricReady;
	/**
	 * Read only by the ID field watcher in createLoginTypeLayout. While true, the first edit of
	 * the ID clears the flag, empties the account field and rebuilds the branch list.
	 */
	protected boolean fingerSupported;
	/**
	 * True when fingerprint hardware is supported and a finger is registered, as computed in
	 * createPasswordLayout. Any exception from the helper during that check counts as false.
	 */
	protected boolean enableFingerPrinter;
	/**
	 * Remember-account state. The loaders set it when a saved login is found, doLogin copies the
	 * checkbox into it, and sendTelegram passes it on as userKeyInChecked.
	 */
	protected boolean hasSavedId;
	protected boolean dialogShowing;

    /**
     * Set to true by initLoginIds and forwarded by sendTelegram as saveBidLastLogin.
     */
    protected boolean autoLoginFlag = false;
	/**
	 * Guards for the login-type spinner in createLoginTypeLayout. autoLogin makes the account
	 * branch of the listener return early until the user has once picked the ID entry.
	 * autoCheckEnabled chooses between reusing the current branch adapter and rebuilding it.
	 */
	protected boolean autoLogin=true, autoCheckEnabled=true;

	protected Activity activity;
	/**
	 * Built once by initialContentLayoutParameter in the constructor and shared by every label and
	 * input row, so each row follows the phone or non-phone choice made there.
	 */
	protected LinearLayout.LayoutParams labelParams, inputParams;
	protected AlertDialog loginDialog;
	/**
	 * Telegram built by doLogin. In modes 1 to 3 sendTelegram sends it. In mode 0 doLogin leaves
	 * it here and only signals notification, so this public field is how that result is handed
	 * over.
	 */
	public String tpLoginTelegram;
	protected TPLoginInfo loginInfo;
	protected ACCInfo accInfo;
	protected UserInfo userInfo;
	/**
	 * Assigned by showLoginDialog before createProdLoginDialog reads it back through getRootView;
	 * each product builder adds its buttons to this group.
	 */
	private ViewGroup dialogRootView; // 登入對話的根view
	/**
	 * After createLoginLayout this holds the inflated options group, not the whole login body.
	 */
	protected ViewGroup contentGroup;
	/**
	 * displayName is the masked form of accountId shown in the field when IDs are hidden.
	 * inputText is a separate masked form used for some products in branch mode. An empty string
	 * means no mask is in use.
	 */
	protected String title, displayName = "", loginTitle, inputText = "";
	/**
	 * accountId is the real user ID or account number used by the field logic, the fingerprint
	 * lookup and every telegram. The text field may show a masked displayName instead, and
	 * getLoginId decides which of the two is current.
	 */
	protected String accountId, accountPassword, accountName, messageText;
	/**
	 * selectedIndex is the branch row to select; loadBranchNames sets it when a row matches
	 * branchCode2. errorCode counts fingerprint failures since the last password focus.
	 */
	protected int loginMode, errorCode, selectedIndex=0, accountIndex = 0;
	/**
	 * Tag and Y/N flag taken from the VAR setting by initForeignAccountCheck. doLogin rewrites the
	 * flag from the foreign-account checkbox when the tag is one of the two it recognises.
	 */
	protected String[] accountValues = {"", ""};
	protected String[][] accountTable;
	/**
	 * loadCAInfo stores slots 0, 1 and 2 of getCAInfo here, that is the certificate serial, CN and
	 * expiration date, and the telegrams receive them in that order. certType is S or F, taken
	 * from the authentication radio group.
	 */
	protected String branchCode = "", bankCode = "", caInfoTertiary = "", certType = "";

    /** 0: the login failed (its message, then the login page again); 1: the account search failed */
    protected Handler loginHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Progress stops first for every message, and a String payload is shown. Only what 0
            // re-shows a login dialog that is no longer showing, which is how a failed mode 0
            // login returns to the form. Because this runs later on the main looper, it comes
            // after the click handler has dismissed the dialog.
            loginHelper.stopProgressDialog();
            if (msg.obj instanceof String) {
                loginHelper.showDialogMessage((String) msg.obj);
            }
            if (msg.what == 0 && loginDialog != null && !loginDialog.isShowing()) {
                loginDialog.show();
            }
        }
    };
	protected Drawable backgroundDrawable;

	protected TextView titleView,titleView2, hintTextView, messageView;
	protected CheckBox autoLoginCheck, saveIdCheck;
	protected Spinner accountSpinner, branchSpinner;
	protected ArrayAdapter<String> accountAdapter;
	protected EditText idEditText, passwordEditText;

	/**
	 * Separate user-ID field built by createIdNumberRow. In mode 1 with isMAM_SINGLE, doLogin
	 * takes the user ID from here and moves the typed account number into userKeyInAC.
	 */
	private EditText UserSingleID_ET;
	/**
	 * Shown only when the VAR tag enables it, and doLogin reads it only for those tags, so it may
	 * stay null otherwise.
	 */
	private CheckBox cbLoginForeignAccount;
	private BannerLayoutWithDot mBannerLayoutWithDot;
	private BannerViewPager mBannerViewPager;
	private String userKeyInAC;
	private boolean ForeignLoginCheck = false;

    protected final int dialogType = 7;

    /**
     * Read once from the ACCInfo singleton when this object is built; doLogin does not see later
     * changes to that flag.
     */
    private boolean isw7006 = ACCInfo.getInstance().isW7006;

    private boolean isSubUserLogin = false;

	/**
	 * ID number set by setAccountInfo for login types 5, 6, 8 and 13, forwarded by sendTelegram as
	 * userKeyInRealUIDTemp.
	 */
	protected String loginIdNumber;
    /**
     * Skip-once flag for the account field watcher. Code that is about to call setText on that
     * field sets it; the watcher then clears it and ignores that one change instead of validating
     * or restoring.
     */
    protected boolean caChanged = false;

	/**
	 * Delegates with a null fingerprint helper, so enableFingerPrinter is computed as false and no
	 * fingerprint path runs.
	 */
	public TPLoginDialog(ITPLoginHelper loginHelper, ITPView loginView, ITPNotification notification, TPLoginInfo loginInfo)
	{
		this(loginHelper, loginView, notification, loginInfo, null);
	}

	/**
	 * Builds one product's dialog: a fixed title, an OK and Cancel row, and for single-securities
	 * use a row of action icons and a banner pager. isAuto goes to doLogin and forces the progress
	 * dialog when true.
	 */
	private AlertDialog CreateHNSLoginDialog(final ViewGroup contentGroup, final boolean isAuto)
	{
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
		final TextView hnsHeaderTitle = new TextView(activity);
		hnsHeaderTitle.setPadding(10, 20, 0, 20);
		hnsHeaderTitle. setTextColor(Color.WHITE);
		hnsHeaderTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE"));
		hnsHeaderTitle.setOnLongClickListener(longClickListener);

		// Back-key cancel only acts in mode 0. With several securities the global state is reset
		// so another can be chosen; otherwise the exit prompt is shown.
		alertBuilder.setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0)
			{
				int loginMode = TPLoginDialog.this.loginMode;

				if (loginMode == MAIN_ACCOUNT_LOGIN_MODE)
				{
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

		// Index 0 becomes OK and index 1 Cancel; both share the layout params and styling set
		// below.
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
						// Drops a second tap that arrives within the configured interval, so one
						// press cannot send two login telegrams.
						if (isFastDoubleClick())
						{
							return;
						}

						// doLogin runs while the dialog is still up, and the dismiss that follows
						// hides it. A failed mode 0 login brings it back through loginHandler.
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
						// In mode 0 Cancel shows the exit prompt for a single securities or resets
						// for several. The dialog is then dismissed in every mode.
						int loginMode = TPLoginDialog. this.loginMode;

						if (loginMode == MAIN_ACCOUNT_LOGIN_MODE)
						{
							if(!accInfo.isMultiSecurities())
								loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
							else
								resetLoginState();
						}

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

		// Icons and banners belong only to the single-securities screen; with several securities
		// the dialog has just the two buttons.
		if(!accInfo.isMultiSecurities())
		{
			iconList = (String[]) loginHelper.getFinanceItem("ICON_LIST");
			if(iconList != null)
			{
				// Drawables are decoded once into the static TPLoginVariable.iconsList and reused
				// by every later dialog that finds it non-null.
				if(TPLoginVariable.iconsList == null)
				{
					TPLoginVariable.iconsList = new Drawable[iconList.length];

					for(int i = 0; i < iconList.length; i++)
						TPLoginVariable.iconsList[i] = TPUtil.getIcon(activity, iconList[i] + ".png");
				}

				LinearLayout iconLayout = new LinearLayout(activity);
				iconLayout.setOrientation(LinearLayout.HORIZONTAL);
				iconLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

				// Each ImageView gets its position captured as a final index, which the click
				// handler switches on.
				final ImageView[] imageView = new ImageView[iconList.length];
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

					final int index = i;

					imageView[i].setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Each icon's action is fixed by its position. Position 0 asks before
							// opening the dialer, 1 opens a web page, 2 launches a companion app
							// or its store page, and any later position launches another app or
							// its store page.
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
											// ACTION_DIAL only fills in the dialer, so the user
											// still places the call and no call permission is
											// needed.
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

										// getLaunchIntentForPackage returns null when the app is
										// not installed, which is the test used to fall back to
										// the store listing.
										if (intentHNS == null)
										{
											// App not installed: open its store page instead
											System.gc();
											Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.drateto.android.hncb"));
											activity.startActivity(storeIntent);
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
										Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.scin.myecover"));
										activity.startActivity(storeIntent);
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

				// Cached like the icons. MainAdapter reads this static array for both its count
				// and its page images, so it must be filled before the pager gets its adapter.
				if(TPLoginVariable.bannerList == null)
				{
					TPLoginVariable.bannerList = new Drawable [bannerList.length];

					for(int i = 0; i< bannerList.length; i++)
						TPLoginVariable.bannerList[i] = TPUtil.getIcon(activity, bannerList[i] + ".png");
				}

				// Read once here and indexed by banner position at click time, so it needs at
				// least as many entries as BANNER_LIST.
				final String[] bannerUrls = (String[]) loginHelper.getFinanceItem("BANNER_URL");

				// Creates mBannerViewPager, which must exist before the click listener below is
				// attached and before the pager is added to the content.
				SetupBannerViewPager(BannerViewPager.TransitionEffect.CubeIn, bannerCount);

				mBannerViewPager.setOnBannerItemClickListener(new BannerViewPager.OnBannerItemClickListener()
				{
					@Override
					public void onClick(int itemIndex)
					{
						// When the helper asks for a data-charge warning, the link opens only
						// after the user confirms; otherwise it opens at once.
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

		alertBuilder.setView(contentGroup);

		return alertBuilder.create();
	}

	/**
	 * Same shape as the dialog above. The button row is darker when several securities are used,
	 * the title comes from the securities name or the app name, and a single securities gets a
	 * bottom row of icons sized to a third of the width.
	 */
	private AlertDialog CreateSUSLoginDialog(final ViewGroup contentGroup,final boolean isAuto)
	{
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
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

		// Unlike the cached path above, this builder decodes the icon drawables again on every
		// call.
		String[] iconList = (String[]) loginHelper.getFinanceItem("ICON_LIST");

		if(iconList != null)
		{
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
						// With a single securities Cancel only shows the exit prompt and leaves
						// the dialog up. With several, the state is reset and the dialog
						// dismissed.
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

		// The icon row reads iconList.length directly, so ICON_LIST has to be configured whenever
		// a single securities uses this builder.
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

			// Icons are square and sized from the screen width. On a 1080 px wide screen each side
			// is (1080 - 200) / 3 = 293 px, with 5 px margins left and right.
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
						// Positions 0 and 1 open entries 0 and 1 of OPEN_ACCOUNT_URL, position 2
						// asks before dialing, and any other position does nothing.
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
		// setView with four zero spacings lets the content fill the dialog without the default
		// padding around a custom view.
		dialog.setView(contentGroup, 0, 0, 0, 0);

		return dialog;
	}
    
    protected String lastInput;
    /**
     * Pager adapter over the static banner drawables. It registers each page with mBannerViewPager
     * so destroyItem can find the view again by position.
     */
    private class MainAdapter extends PagerAdapter 
    {
        @Override
        public int getCount() 
        {
            return TPLoginVariable.bannerList.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) 
        {
            // The pager may wrap a page in an OutlineContainer, so the page object is compared
            // with that container's first child.
            if (view instanceof OutlineContainer) 
            {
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
           
            // Registers the page under its position; destroyItem looks the view up by position
            // instead of using the object argument.
            mBannerViewPager.setObjectForPosition(bannerImag,position);
            return bannerImag;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) 
        {
            container.removeView(mBannerViewPager.findViewFromObject(position));
        }
    }
	
	/**
	 * Builds another product's dialog: OK and Cancel, then a strip of clickable icons with
	 * separators that is added only for a single securities. changeViewTmp is passed to doLogin.
	 */
	private AlertDialog CreateTSSLoginDialog(ViewGroup mainGroup,final boolean changeViewTmp){
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		
		ad.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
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
		// ICON_LIST is decoded again on every call. The strip below indexes both icon_name and the
		// cache, so this builder needs ICON_LIST to be configured.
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
						// Cancel here ignores loginMode. A single securities gets the exit prompt
						// and the dialog stays; several securities reset and dismiss.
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
		floorLayer.setBackgroundDrawable(TPLoginVariable.iconsList[0]);
		floorLayer
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, loginHelper
								.getUIWidthAndHeight("BUTTOM_ICON_WIDTH")));

		floorLayer.setOrientation(LinearLayout.HORIZONTAL);
		floorLayer.setGravity(Gravity.CENTER);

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
            final int iconIndex = i;
            iconImg[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Icon positions map to fixed actions: 2 asks before dialing, 3 switches to
                    // the SEC_AREA view and closes the login dialog, and 4 opens the first
                    // OPEN_ACCOUNT_URL. Other positions do nothing.
                    switch (iconIndex) {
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
			// A separator follows every clickable icon except the last. With five names, icons 2
			// and 3 get one (5 - 2 = 3 and 5 - 3 = 2 are above 1), and icon 4 does not (5 - 4 =
			// 1).
			if ((icon_name.length - i) > 1) {
			    ImageView depart = new ImageView(activity);
			    depart.setPadding(0, 15, 0, 15);
			    depart.setLayoutParams(layoutParam3);
			    depart.setImageDrawable(TPLoginVariable.iconsList[1]);
			    floorLayer.addView(depart);
			}

		}
		// The strip is built either way but is added only for a single securities.
		if(!accInfo.isMultiSecurities())
			mainGroup.addView(floorLayer);

		mainGroup.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		AlertDialog ad2 = ad.create();
		ad2.setView(mainGroup, 0, 0, 0, 0);
		return ad2;
	}

	/**
	 * Builds a dialog with a fixed title and no cancel listener. It holds OK and Cancel buttons,
	 * action icons driven by ICON_LIST_ACTION, and a dotted banner that scrolls by itself.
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
						// Only mode 0 reaches the exit prompt or the reset; the dialog is then
						// dismissed in every mode.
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
		// Parallel to ICON_LIST: the action for icon i is icon_action[i]. Both lists therefore
		// need the same length, and ICON_LIST_ACTION must be present whenever ICON_LIST is.
		String icon_action[] = (String[]) loginHelper.getFinanceItem("ICON_LIST_ACTION");

		if(icon_name!=null) {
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
				final int iconIndex = i;

				iconImg[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The action string picks dial, web, app launch or map through
						// handleDialOrOpen.
						String tmpEvent = icon_action[iconIndex];
						handleDialOrOpen(tmpEvent, loginDialog);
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
			
			if(TPLoginVariable.bannerList == null){
				TPLoginVariable.bannerList = new Drawable[bannerTmp.length];
				for(int i=0;i<bannerTmp.length;i++){
					TPLoginVariable.bannerList[i] = TPUtil.getIcon(activity, bannerTmp[i]+".png");
				}
			}

			// The banner height reuses the bottom-icon size setting, and the width fills the
			// parent.
			mBannerLayoutWithDot.setImageView(TPLoginVariable.bannerList, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, loginHelper
					.getUIWidthAndHeight("BUTTOM_ICON_WIDTH")),false);
			
   			final String bannerURLTmp[] = (String[])loginHelper.getFinanceItem("BANNER_URL");
			
   			mBannerLayoutWithDot.mBannerLayout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
				
				@Override
				public void onClick(int index) {
					if(true == loginHelper.GetopenChargeFlow())
					{
						AlertDialog.Builder builder3 = new AlertDialog.Builder(activity);
						builder3.setTitle("資費流量警告");
						builder3.setMessage("可能會產生額外的資費，確定前往?");
						// Final copy of the clicked index for the confirm button's listener.
						final int numIndex = index;
						
						builder3.setPositiveButton("前往",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										final Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.addCategory(Intent.CATEGORY_BROWSABLE);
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
   			
   			if(!accInfo.isMultiSecurities()) {
				mainGroup.addView(mBannerLayoutWithDot);
   			}
   			// Scrolling is started even when the banner is not added, as happens with several
   			// securities.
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
        // Only the first element of BANNER_RATE and of BANNER_HEIGHT is read, and Integer.valueOf
        // throws NumberFormatException if it is not a whole number. Both settings are optional.
        // The adapter is attached last, after the count and the effect are set.
        MainAdapter adapter = new MainAdapter();
        mBannerViewPager = new BannerViewPager(activity);
        String bannerRateTmp[] = (String[]) loginHelper.getFinanceItem("BANNER_RATE");
        if (bannerRateTmp != null)
        {
            mBannerViewPager.setScrollTime(Integer.valueOf(bannerRateTmp[0]));
        }
        
        String bannerHeightTmp[] = (String[]) loginHelper.getFinanceItem("BANNER_HEIGHT");
        if (bannerHeightTmp != null)
        {
        	mBannerViewPager.setBannerHeight(Integer.valueOf(bannerHeightTmp[0]));
        }
        
        mBannerViewPager.setBannerCounter(bannerCounter);
        mBannerViewPager.setTransitionEffect(tfe);
        mBannerViewPager.setAdapter(adapter);
    }
	
    // Moves the certificates of the old CA table into the FS storage, removing each one that was saved
    private void changeOldCAtableToNewCAtable()
    {
		DratetoDatabase Mydb = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(activity, SQLiteHelperFactory.Database.DratetoDatabase);
		HashMap<String, Object>[] CAresult = null;
		// Each element is one old certificate row as a column map, and a null array means there is
		// nothing to move.
		CAresult = Mydb.selectCA();
		
		if(CAresult!=null){
			for(int i=0;i<CAresult.length;i++){
				HashMap<String, Object> temp = CAresult[i];
				// Null rows are skipped without stopping the move of the others.
				if(null == temp)
					continue;
				boolean bOK = false;
				CaInfo info = new CaInfo();
				info.init();
				
				// Missing columns become the empty string or an empty key array, so the saved
				// CaInfo gets no null fields from this copy.
				info.pid = (null == temp.get("PID"))?"":(String)temp.get("PID");
				info.uid = (null == temp.get("UID"))?"":(String)temp.get("UID");
				info.ca_cn = (null == temp.get("CA_CN"))?"":(String)temp.get("CA_CN");
				info.ca_passwd = (null == temp.get("CA_PASSWORD"))?"":(String)temp.get("CA_PASSWORD");
				info.ca_expiration_date = (null == temp.get("CA_EXPIRATION_DATE"))?"":(String)temp.get("CA_EXPIRATION_DATE");
				info.ca_serial = (null == temp.get("CA_SERIAL"))?"":(String)temp.get("CA_SERIAL");
				info.ca_private_key = (null == temp.get("CA_PRIVATE_KEY"))?new byte[0]:(byte[])temp.get("CA_PRIVATE_KEY");
				info.ca_type = (null == temp.get("CA_TYPE"))?"":(String)temp.get("CA_TYPE");
				
				// A row is deleted from the old table only after saveFSCA reports success. A row
				// that failed to copy therefore stays, and is tried again the next time loadCAInfo
				// runs with the move flag set.
				bOK = FS_DB_Utility.saveFSCA(activity, info);
				if(bOK){
					Mydb.deleteCA(info.pid, info.pid);
				}
			}
		}
    }

	/**
	 * bidList holds branch rows of code and name from the product's BID list. A code of 9999 marks
	 * a row that canLogin and isValidUserKey refuse. branchCode2 is the branch code used for the
	 * login.
	 */
	protected String[][] bidList;
	protected String branchCode2;

	protected EditText accountEdit;
	protected EditText passwordInput;
	protected CheckBox cbRememberAccount;
	/**
	 * 0 for account login and 1 for ID login, set in createLoginTypeLayout. For one product ID,
	 * isAccountSelected and sendTelegram read this instead of the spinner.
	 */
	protected int accountLoginType = 0;

	/**
	 * Builds a dialog in which icons replace buttons: icon 0 logs in, icon 1 cancels, and icon 2
	 * switches to the sign-online view with the try URL. createProdLoginDialog picks this builder
	 * only when ICON_LIST is present and a single securities is used.
	 */
	private AlertDialog createCAPLoginDialog(ViewGroup contentLayout,
			final boolean auto) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		TextView titleTextView = new TextView(activity);
		titleTextView.setPadding(10, 20, 0, 20);
		titleTextView.setTextColor(Color.WHITE);

		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper
				.getTextSize("TEXT_SIZE"));
		titleTextView.setOnLongClickListener(longClickListener);
		// Back-key cancel only acts in mode 0: several securities reset, and a single one gets the
		// exit prompt.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				
				if (loginMode == 0) {
					if (accInfo.isMultiSecurities()) {
						resetLoginState();
					} else {
						loginHelper.showDialogMessage("DIALOG_EXIT",
								accInfo.getMessage("LOGIN_EXIT"));
					}
				}
			}
		});

		// 動態title
		if (accInfo.isMultiSecurities()) {
			titleTextView.setText(accInfo.getSecuritiesName() + "登入");
		} else {
			titleTextView
					.setText(activity.getString(R.string.app_name) + "登入");
		}

		builder.setCustomTitle(titleTextView);

		LinearLayout iconLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iconLp.weight = 1.0f;

		iconLp.bottomMargin = 10;
		iconLp.rightMargin = 10;
		iconLp.leftMargin = 10;
		String[] iconlisturls = (String[]) loginHelper
				.getFinanceItem("ICON_LIST");

		ImageView[] iconListImage = new ImageView[iconlisturls.length];

		if (TPLoginVariable.iconsList == null) {
			TPLoginVariable.iconsList = new Drawable[iconlisturls.length];
			for (int i = 0; i < iconlisturls.length; i++) {
				TPLoginVariable.iconsList[i] = TPUtil.getIcon(activity,
						iconlisturls[i] + ".png");
			}
		}

		LinearLayout imageLayout = new LinearLayout(activity);
		imageLayout.setOrientation(LinearLayout.HORIZONTAL);
		imageLayout.setGravity(Gravity.CENTER);

		ImageView[] iconlist = new ImageView[iconlisturls.length];

		// Each icon takes the TOP_ICON size settings, weight 1 and 7 px margins on every side.
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(

				loginHelper.getUIWidthAndHeight("TOP_ICON_WIDTH"),
				loginHelper.getUIWidthAndHeight("TOP_ICON_HEIGHT"),

				1.0f);
		// 圖示的間隔
		imageLayoutParams.bottomMargin = 7;
		imageLayoutParams.topMargin = 7;
		imageLayoutParams.rightMargin = 7;
		imageLayoutParams.leftMargin = 7;
		int i = 0;

		for (i = 0; i < iconlisturls.length; i++) {

			iconListImage[i] = new ImageView(activity);
			iconListImage[i].setLayoutParams(imageLayoutParams);

			// Only positions 0 to 2 get a drawable and a click action; any further entries become
			// blank image views in the row.
			if (i == 0) {
				iconListImage[i].setImageDrawable(TPLoginVariable.iconsList[i]);

				iconListImage[i].setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
							if (isFastDoubleClick()) {
								return;
							} else {
								doLogin(auto);
								loginDialog.dismiss();
							}
					}

				});
			} else if (1 == i) {
				iconListImage[i].setImageDrawable(TPLoginVariable.iconsList[i]);

				iconListImage[i].setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						// Outside mode 0 this icon does nothing. In mode 0 a single securities
						// gets the exit prompt, and several securities reset and dismiss.
						if (loginMode == 0) {
							if (!accInfo.isMultiSecurities()) {
								loginHelper.showDialogMessage("DIALOG_EXIT",
										accInfo.getMessage("LOGIN_EXIT"));
							} else {
								resetLoginState();
								if (null != loginDialog) {
									loginDialog.dismiss();
								}
							}
						}
					}

				});
			} else if (2 == i) {

				iconListImage[i].setImageDrawable(TPLoginVariable.iconsList[i]);

				iconListImage[i].setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
							// The try URL is passed as the only element of the message array for
							// the target view.
							String[] message = { accInfo.getLOGIN_TRY_URL() };
							loginHelper.changeView(
									"CAP_SIGN_ONLINE", loginView,
									message);
					}
				});

			}

			iconListImage[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
			iconLayout.addView(iconListImage[i]);

		}

		contentLayout.addView(imageLayout);
		contentLayout.addView(iconLayout);

		contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		builder.setView(contentLayout);

		return builder.create();
	}

	/**
	 * Returns three slots, holding the certificate serial, CN and expiration date for the given
	 * pair of key strings. A slot stays null when the store has no value. The newer store is used
	 * when the new FS database flag and either NEWCG flag are set, with a fallback to the older
	 * store.
	 */
	public static String[] getCAInfo(Context context, String alter_id,
			String branch) {
		ACCInfo mACCInfo = ACCInfo.getInstance();
		String[] caInfo = new String[3];
		if (true == mACCInfo.getUseNewFSCADB()
				&& (true == mACCInfo.getNEWCG() || true == mACCInfo.getNEWCGNoGK())) {// 新的認證模式
			// In the newer store all three values are read together, but only when a serial exists
			// for the key.
			if (FS_DB_Utility.checkCertSerialExit(context, alter_id,
					branch)) {
				caInfo[0] = FS_DB_Utility.getSerial(context, alter_id,
						branch);
				caInfo[1] = FS_DB_Utility.getCN(context, alter_id, branch);
				caInfo[2] = FS_DB_Utility.getExpirationDate(context,
						alter_id, branch);
			} else {
				// Falls back to the older store when the newer one has no serial, and copies each
				// value only when it is present.
				if (DB_Utility.checkCertSerialExit(context, alter_id,
						branch))
					caInfo[0] = DB_Utility.getCertSerial(context, alter_id,
							branch);
				if (null != DB_Utility.getCN(context, alter_id, branch)) {
					caInfo[1] = DB_Utility.getCN(context, alter_id, branch);
				}
				String expirationDate = DB_Utility.getExpirationDate(context,
						alter_id, branch);
				if (null != expirationDate) {
					caInfo[2] = expirationDate;
				}
			}
		} else // 舊的認證模式
		{
			// Older mode: the same per-value reads, from the older store only.
			if (DB_Utility.checkCertSerialExit(context, alter_id, branch))
				caInfo[0] = DB_Utility.getCertSerial(context, alter_id, branch);
			if (null != DB_Utility.getCN(context, alter_id, branch)) {
				caInfo[1] = DB_Utility.getCN(context, alter_id, branch);
			}
			String expirationDate = DB_Utility.getExpirationDate(context,
					alter_id, branch);
			if (null != expirationDate) {
				caInfo[2] = expirationDate;
			}
		}

		return caInfo;
	}

	/**
	 * Footer of link icons for one product, using urls[0] and urls[1] from the login option data.
	 * For several securities an empty row is returned. A middle icon appears only when
	 * LOGIN_OPEN_APP is configured.
	 */
	private LinearLayout getImagelayout_KGI(final String[] urls) {

		LinearLayout hbox_url_open = new LinearLayout(activity);
		
		LinearLayout.LayoutParams imageWeightParams = new LinearLayout.LayoutParams(
				loginHelper.getUIWidthAndHeight("BUTTOM_ICON_WIDTH"), loginHelper.getUIWidthAndHeight("BUTTOM_ICON_WIDTH"));

		imageWeightParams.leftMargin = 5;

		hbox_url_open.setOrientation(LinearLayout.HORIZONTAL);
		hbox_url_open.setGravity(Gravity.CENTER);

		if (false == accInfo.isMultiSecurities()) {

			ImageView btn_urlK1 = new ImageView(activity);
			btn_urlK1.setLayoutParams(imageWeightParams);
			btn_urlK1.setBackgroundDrawable(TPUtil.getIcon(activity,
					"BUTTON_K1.png"));

			btn_urlK1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showOpenWebConfirm(urls[0]);
				}
			});

			hbox_url_open.addView(btn_urlK1);
			
			// 有 LOGIN_OPEN_APP 設定時才顯示
			if (loginHelper.containsFinanceItemKey("LOGIN_OPEN_APP")) {
				
				ImageView btn_urlK3 = new ImageView(activity);
				btn_urlK3.setLayoutParams(imageWeightParams);
				btn_urlK3.setBackgroundDrawable(TPUtil.getIcon(activity,
						"BUTTON_K3.png"));

				btn_urlK3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// The app target is read at click time from the first entry of
						// LOGIN_OPEN_APP.
						final String KGI_Open_App_Url = ((String[]) loginHelper
								.getFinanceItem("LOGIN_OPEN_APP"))[0];
						
						showOpenAppDialog(accInfo.getMessage("OPEN_APP_MSG"),KGI_Open_App_Url);
					}
				});

				hbox_url_open.addView(btn_urlK3);
			}
					
			
			ImageView btn_urlK2 = new ImageView(activity);
			btn_urlK2.setLayoutParams(imageWeightParams);
			btn_urlK2.setBackgroundDrawable(TPUtil.getIcon(activity,
					"BUTTON_K2.png"));

			btn_urlK2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showOpenWebConfirm(urls[1]);
				}
			});

			hbox_url_open.addView(btn_urlK2);
		}
		return hbox_url_open;
	}

	/**
	 * Four link icons for one product. Each first shows its own message, then the open-web
	 * confirmation for urls[0] to urls[3], so the option data needs four entries. Several
	 * securities get an empty row.
	 */
	private LinearLayout getImagelayout_SNP(final String[] urls) {
		LinearLayout hbox_url_open = new LinearLayout(activity);

		LinearLayout.LayoutParams imageWeightParams = new LinearLayout.LayoutParams(
				loginHelper.getUIWidthAndHeight("BUTTOM_ICON_WIDTH"), loginHelper.getUIWidthAndHeight("BUTTOM_ICON_WIDTH"));
		imageWeightParams.leftMargin = 5;
		imageWeightParams.bottomMargin = 10;
		imageWeightParams.topMargin = 10;

		hbox_url_open.setOrientation(LinearLayout.HORIZONTAL);
		hbox_url_open.setGravity(Gravity.CENTER);

		if (false == accInfo.isMultiSecurities()) {

			ImageView btn_safe1 = new ImageView(activity);
			btn_safe1.setLayoutParams(imageWeightParams);
			btn_safe1.setBackgroundDrawable(TPUtil.getIcon(activity,
					"SNP_L1.png"));

			btn_safe1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showConfirmDialog(urls[0],
							accInfo.getMessage("SNP_LOGIN_URL_MSG1"));
				}
			});

			ImageView btn_safe2 = new ImageView(activity);
			btn_safe2.setLayoutParams(imageWeightParams);
			btn_safe2.setBackgroundDrawable(TPUtil.getIcon(activity,
					"SNP_L2.png"));

			btn_safe2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showConfirmDialog(urls[1],
							accInfo.getMessage("SNP_LOGIN_URL_MSG2"));
				}
			});

			ImageView btn_safe3 = new ImageView(activity);
			btn_safe3.setLayoutParams(imageWeightParams);
			btn_safe3.setBackgroundDrawable(TPUtil.getIcon(activity,
					"SNP_L3.png"));

			btn_safe3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showConfirmDialog(urls[2],
							accInfo.getMessage("SNP_LOGIN_URL_MSG3"));
				}
			});

			ImageView btn_safe4 = new ImageView(activity);
			btn_safe4.setLayoutParams(imageWeightParams);
			btn_safe4.setBackgroundDrawable(TPUtil.getIcon(activity,
					"SNP_L4.png"));

			btn_safe4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showConfirmDialog(urls[3],
							accInfo.getMessage("SNP_LOGIN_URL_MSG4"));
				}
			});

			hbox_url_open.addView(btn_safe1);
			hbox_url_open.addView(btn_safe2);
			hbox_url_open.addView(btn_safe3);
			hbox_url_open.addView(btn_safe4);

		}
		return hbox_url_open;
	}

	// OK Cancel 按鈕組
	private LinearLayout getbuttonlayout_URL(final boolean auto) {
		// Row of OK, Cancel and, for a single securities with a product ID other than the excluded
		// one, a try button. auto is passed to doLogin. Weight 1 on each button makes them share
		// the row width.
		LinearLayout hbox_url_open = new LinearLayout(activity);

		LinearLayout.LayoutParams imageWeightParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		imageWeightParams.weight = 1.0f;

		Button btn_ok = new Button(activity);
		btn_ok.setText(accInfo.getMessage("LOGIN_OK"));
		btn_ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE"));

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					if (isFastDoubleClick()) {
						return;
					}
					doLogin(auto);
					loginDialog.dismiss();

			}
		});

		Button btn_cancel = new Button(activity);
		btn_cancel.setText(accInfo.getMessage("LOGIN_CANCEL"));

		btn_cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper
				.getTextSize("TEXT_SIZE"));

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cases: a single securities in mode 0 gets the exit prompt and keeps the dialog,
				// and in other modes it only dismisses. Several securities reset and dismiss,
				// except in mode 1, which only dismisses.
				if (!accInfo.isMultiSecurities()
						&& loginMode == 0) {
					loginHelper.showDialogMessage("DIALOG_EXIT",
							accInfo.getMessage("LOGIN_EXIT"));
				} else {
					if (loginMode == 0) {
						resetLoginState();
					}
					if (accInfo.isMultiSecurities()) {
						if (loginMode != 1) {
							resetLoginState();
						}
					}
					if (null != loginDialog) {
						loginDialog.dismiss();
					}

				}
			}

		});

		hbox_url_open.addView(btn_ok, imageWeightParams);
		hbox_url_open.addView(btn_cancel, imageWeightParams);

		if (!accInfo.isMultiSecurities()) {

			if (!accInfo.getTPProdID().equals("CTY")) {

				Button btn_exist = new Button(activity);
				btn_exist.setText(accInfo.getMessage("LOGIN_TRY"));

				btn_exist.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper
						.getTextSize("TEXT_SIZE"));
				btn_exist.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
							if (isFastDoubleClick()) {
								return;
							} else {

								// With a try URL the web confirmation opens, and for one product
								// the login dialog is closed first. With no try URL the trial
								// entry of onLoginSuccess runs instead.
								if (!accInfo.getLOGIN_TRY_URL().equals("")) {
									if (accInfo.getTPProdID().equals(
											"CAP")) {
										loginDialog.dismiss();
									}
									showOpenWebConfirm(accInfo
											.getLOGIN_TRY_URL());

								} else {
									onLoginSuccess();
								}
							}
					}
				});

				hbox_url_open.addView(btn_exist, imageWeightParams);
			}
		}
		return hbox_url_open;
	}

	/**
	 * isNotFixedUI is true on non-phone devices, where inputs get a fixed 400 px width. On phones
	 * inputs wrap, and weight 1 lets them take the rest of the row after the label.
	 */
	private void initialContentLayoutParameter(boolean isNotFixedUI) {
		labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		labelParams.gravity = Gravity.CENTER;
		labelParams.setMargins(4, 0, 4, 0);

		if (isNotFixedUI)
			inputParams = new LinearLayout.LayoutParams(400,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		else {
			inputParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		inputParams.gravity = Gravity.CENTER;
		inputParams.weight = 1.0f;
		inputParams.setMargins(0, 0, 4, 0);

	}

	/**
	 * Returns true to reject a tap. With an interval of 1000 ms, a tap at 5000 is accepted and
	 * stored, one at 5400 is rejected (400 ms later), and one at 6100 is accepted because the
	 * rejected tap did not move the stored time. A difference of zero or less, as after a clock
	 * change, is accepted.
	 */
	public static boolean isFastDoubleClick() {

		// 防止快點的間隔時間由設定取得
		int PreventFastClickInterval = ACCInfo.getInstance()
				.getPreventFastClickInterval();
		long time = System.currentTimeMillis();
		long timeD = time - loginLastClickTime;

		if (0 < timeD && timeD < PreventFastClickInterval) {
			return true;
		}
		loginLastClickTime = time;
		return false;
	}

	/**
	 * ID-number row above the branch row, used when adding a user in mode 1 with isMAM_SINGLE.
	 */
	private ViewGroup showID_BID_AC_Layout(Context context) {
		ViewGroup loginCAPLayout = createVerticalLayout(context);
		
		View loginCAPAccountView = createIdNumberRow(context);
		View loginCAPBranchView = createBranchView(context);
		loginCAPLayout.addView(loginCAPAccountView);
		loginCAPLayout.addView(loginCAPBranchView);
		return loginCAPLayout;
	}

	private boolean showWarningText() {
		return loginHelper.containsFinanceItemKey("LOGIN_WARNING_TEXT");
	}

	/**
	 * Recovers the saved password for fingerprint login. The key is branch-account when account
	 * login is selected and the bare ID otherwise, the same format hasTouchLoginData checks. It is
	 * encrypted before the lookup, and the result is decrypted into the password field. Both
	 * dialogs close before doLogin(true), which forces the progress dialog.
	 */
	protected void fillTouchCodeAndLogin() {
		final String id = isAccountSelected() ? branchCode2+"-"+accountId : accountId;
		String encIdStr = CryptUtil.encryptString(id);

		String touchData = getFinanceDatabase().getTouchDataForCode(encIdStr, accInfo.getTPProdID());
		touchData = CryptUtil.decryptString(touchData);
		passwordInput.setText(touchData);

		if(null != fingerprintDialog) {
			fingerprintDialog.dismiss();
		}
		if (null != loginDialog) {
			loginDialog.dismiss();
		}
		doLogin(true);
	}
	/**
	 * accountNumber and lastLoginPassword copy the ID and password in modes 1 and 2 for
	 * sendTelegram's temp fields. hideIdEnabled holds the keep-password checkbox state and is sent
	 * as loginPWChecked.
	 */
	protected String accountNumber;
	protected String lastLoginPassword;
	protected boolean hideIdEnabled;

	/**
	 * Label and account field row. The field's text watcher, focus listener and key listener
	 * together keep accountId as the real value while the field may show a masked form.
	 */
	protected ViewGroup createAccountLayout() {
		LinearLayout layout1 = new LinearLayout(activity);
		layout1.setOrientation(LinearLayout.HORIZONTAL);

		if (accInfo.getLoginType() == 10) {
			LinearLayout childLayout = new LinearLayout(activity);
			childLayout.setOrientation(LinearLayout.VERTICAL);
			// Login type 10 splits LOGIN2_TITLE2 on commas into three labels, with the first two
			// stacked and the third beside them, so the message needs at least three parts.
			String[] msgParts = ACCInfo.getMessage("LOGIN2_TITLE2").split(",");

			TextView tv1 = new TextView(activity);
			tv1.setTextColor(Color.WHITE);
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					loginHelper.getTextSize("TEXT_SIZE") );
			tv1.setText(msgParts[0]);
			childLayout.addView(tv1);

			TextView tv2 = new TextView(activity);
			tv2.setTextColor(Color.WHITE);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					loginHelper.getTextSize("TEXT_SIZE") );
			tv2.setText(msgParts[1]);
			childLayout.addView(tv2);

			LinearLayout horizontalLayout = new LinearLayout(activity);
			horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
			horizontalLayout.addView(childLayout);

			TextView tv3 = new TextView(activity);
			tv3.setTextColor(Color.WHITE);
			tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					loginHelper.getTextSize("TEXT_SIZE") );
			tv3.setText(msgParts[2]);
			horizontalLayout.addView(tv3);

			layout1.addView(horizontalLayout, labelParams);
		} else {
			titleView2 = new TextView(activity);
			titleView2.setTextColor(Color.WHITE);
			titleView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					loginHelper.getTextSize("TEXT_SIZE") );

			int loginType = accInfo.getLoginType();
			boolean isMamSingle = (loginMode == 1) && accInfo.isMAM_SINGLE();

			if (loginType == 8 ||
					loginType == 5 ||
					loginType == 10 ||
					loginType == 6 ||
					isMamSingle) {
				titleView2.setText(ACCInfo.getMessage("LOGIN2_TITLE2"));
			} else {
				// The message text carries backslash-n as two characters; this turns it into a
				// real line break.
				titleView2
						.setText((ACCInfo.getMessage("LOGIN_TITLE1")).replace(
								"\\n", "\n"));
			}

			layout1.addView(titleView2, labelParams);
		}

		accountEdit = new EditText(activity);
		accountEdit.setContentDescription("accountET");
		float fontsize = this.loginHelper.getTextSize("TEXT_SIZE");
		accountEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		accountEdit.setEms(12);
		accountEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

		// In mode 1 a known user pre-fills the field from that user's ID and computes its masked
		// form.
		if ((this.loginMode == 1) && (this.userInfo != null)) {
			setUserKeyInUID(this.userInfo.getID());
			this.displayName = TPUtil.getShowUID(this.accountId);
		}

		// The real ID is shown unless IDs are hidden and a mask exists.
		if ((accInfo.getHIDEID() == false) || (displayName.equals(""))) {
			accountEdit.setText(accountId);
		} else {
			accountEdit.setText(displayName);
		}
		accountEdit.setSingleLine();
		accountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence sequence, int start,
									  int before, int count) {

				// 表示目前身分證異動狀態
				if(caChanged){
					// The setText calls in this watcher and in the focus listeners fire this
					// callback again; clearing the flag here turns that one nested call into a
					// no-op.
					caChanged = false;
					return;
				}

				String input = sequence.toString();

				// Input is validated when there is no stored ID, when the text has no mask
				// character, or when the text equals the mask. Otherwise the user edited masked
				// text. For example, with accountId A123456789 and mask A12****789, deleting the
				// last character gives A12****78. The real ID is then restored in the field, and
				// accountId and displayName are cleared.
				if ((accountId == null) || (accountId.length() <= 0) || (input.indexOf("*") < 0) || (displayName.equals(input.trim().toUpperCase()))) {
					if (input.length() > 0) {
						// Only the characters just inserted are checked: start and count select
						// exactly the new text, not the whole field.
						String inputStr = input.substring(start, start + count);
						// Three tests are run: the full-width forms range, CJK ideographs, and
						// anything that is not an ASCII letter or digit. The message follows that
						// priority. The whole field is cleared, not just the bad character, and
						// the nested call from that clear sees empty text and does nothing.
						boolean containsJp = Pattern.compile("[\\uff00-\\uffff]").matcher(inputStr).find();
						boolean containsCh = Pattern.compile("[\\u4e00-\\u9fff]").matcher(inputStr).find();
						boolean containsSpecial = Pattern.compile("[^0-9a-zA-Z]").matcher(inputStr).find();
						String err = "";

						if ((containsJp) || (containsCh) || (containsSpecial)) {
							if (containsJp) {
								err = ("輸入格式有誤(全型文字)，請重新輸入。");
							} else if (containsCh) {
								err = ("輸入格式有誤(中文字)，請重新輸入。");
							} else if (containsSpecial) {
								err = ("輸入格式有誤(特殊符號)，請重新輸入。");
							}
							loginHelper.showDialogMessage(err);

							accountEdit.setText("");
							accountEdit.setSelection(0);
						}
					}
				} else {
					caChanged = true;

					// 異動時，以上次輸入的為準。
					accountEdit.setText(accountId);
					// Cursor placement after the restore: at the end for one product ID. Otherwise
					// the cursor goes to the KEY_IN_RULE1 length when the ID is longer than that,
					// else to the end. A rule of 10 with a 12-character ID puts it at 10.
					if (accInfo.getTPProdID().equals("ESUN")) {
						accountEdit.setSelection(accountId.length());
					} else {
						int key_in_Rule = Integer.parseInt(((String[]) loginHelper.getFinanceItem("KEY_IN_RULE1"))[0]);

						if (key_in_Rule != 0) {
							// 如果id長度大於rule的長度
							if (accountId.length() > key_in_Rule) {
								// 將游標往後移
								accountEdit.setSelection(key_in_Rule);
							} else {
								accountEdit.setSelection(accountId.length());
							}
						} else // 若key_in_Rule = 0 代表沒有key_in_Rule
						{
							accountEdit.setSelection(accountId.length());
						}
					}
					// Clearing both makes getLoginId read the field from now on, since no stored
					// ID or mask remains.
					accountId = null;
					displayName = "";
				}
			}
		});


		// Hide-ID handling applies only to ID login; with account login the other focus listener
		// below is installed.
		boolean isHideIdMode = (this.accInfo.getHIDEID()) && !isAccountSelected();
		if (isHideIdMode) {
			this.accountEdit
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							// On leaving the field the real ID is resolved and its mask shown. A
							// mask of seven or more characters containing an asterisk sets
							// caChanged, because only a masked value would send the following
							// setText into the watcher's restore branch. An empty mask leaves the
							// field as typed.
							if (!hasFocus) {
								String loginId = TPLoginDialog.this
										.getLoginId();
								String displayUID = TPUtil.getShowUID(loginId);
								if ((displayUID.length() >= 7)
										&& (displayUID.contains("*"))) {
									TPLoginDialog.this.caChanged = true;
								}
								if (displayUID.length() > 0) {
									TPLoginDialog.this.accountId = loginId;
									TPLoginDialog.this.displayName = displayUID;
									TPLoginDialog.this.accountEdit
											.setText(displayUID);
								}
							}
						}
					});
			if (accInfo.HIDEID_REMOVE_ALL) {
				this.accountEdit
						.setOnKeyListener(new View.OnKeyListener() {
							public boolean onKey(View v, int keyCode,
												 KeyEvent event) {
								// Backspace on masked text wipes the
								// whole field. Returning false lets the key still be handled
								// normally.
								if ((keyCode == KeyEvent.KEYCODE_DEL)
										&& (TPLoginDialog.this.accountEdit
										.getText().toString()
										.indexOf("*") >= 0)) {
									TPLoginDialog.this.accountEdit
											.setText("");
								}
								return false;
							}
						});
			}
		} else {
			// Account login: leaving the field stores its trimmed text as accountId, and when IDs
			// are hidden it is masked in the same way.
			this.accountEdit
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							if (!hasFocus) {
								TPLoginDialog.this.accountId = TPLoginDialog.this.accountEdit
										.getText().toString().trim();
								if (TPLoginDialog.this.accInfo.getHIDEID()) {
									String loginId = TPLoginDialog.this
											.getLoginId();
									String displayUID = TPUtil
											.getShowUID(loginId);
									if ((displayUID.length() >= 7)
											&& (displayUID.contains("*"))) {
										TPLoginDialog.this.caChanged = true;
									}
									if (displayUID.length() > 0) {
										TPLoginDialog.this.accountId = loginId;
										TPLoginDialog.this.displayName = displayUID;
										TPLoginDialog.this.accountEdit
												.setText(displayUID);
									}
								}
							}
						}
					});
		}

		// Maximum length is 7 for one product ID; otherwise it is the first KEY_IN_RULE1 entry
		// parsed as an integer, so that setting must be present and numeric.
		if (accInfo.getTPProdID().equals("ESUN")) {
			accountEdit.setHint("請輸入登入帳號");
			accountEdit
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });
		} else {
			String key_IN_RULE1 = ((String[]) this.loginHelper
					.getFinanceItem("KEY_IN_RULE1"))[0];

			int k = Integer.parseInt(key_IN_RULE1);
			accountEdit
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							k) });
		}

		// The minimum width fits a ten-character sample ID at the current font size, plus 10 px.
		int numWidth = (int) (TPUtil.getTextWidth("A123456789", fontsize) + 10);
		this.accountEdit.setMinimumWidth(numWidth);

		// Mode 2 logs in a fixed account again, so the field is disabled but keeps its normal text
		// color.
		if (this.loginMode == 2) {
			this.accountEdit.setEnabled(false);
			this.accountEdit.setTextColor(accountEdit.getTextColors().getDefaultColor());
		}
		layout1.addView(accountEdit, inputParams);

		return layout1;
	}

	/**
	 * Builds spinner labels from the BID list: code and name, or just the name for code 9999. A
	 * row {0010, X} becomes "0010 X". As a side effect, selectedIndex points at the last row whose
	 * code equals branchCode2, and is left unchanged when none does.
	 */
	protected List<String> loadBranchNames() {
		this.bidList = this.accInfo.getBIDList(accInfo.getTPProdID());

		List branchNames = new ArrayList();
		for (int i = 0; i < this.bidList.length; i++) {
			if (this.bidList[i][0].equals("9999"))
				branchNames.add(this.bidList[i][1]);
			else {
				branchNames.add(this.bidList[i][0] + " " + this.bidList[i][1]);
			}
			if (this.bidList[i][0].equals(this.branchCode2)) {
				this.selectedIndex = i;
			}
		}
		return branchNames;
	}

	/**
	 * Authentication choice for login type 11 only, returning null for other types. The two
	 * buttons get ids 0 and 1 by hand, and the change listener switches on those ids; the
	 * resource-type lint warning is suppressed for them.
	 */
	@SuppressLint("ResourceType")
	protected ViewGroup createAuthTypeLayout(Context context) {
		if(ACCInfo.getInstance().getLoginType() != 11) {
			return null;
		}

		LinearLayout layout1 = new LinearLayout(context);
		layout1.setOrientation(LinearLayout.HORIZONTAL);

		TextView typeTextView = new TextView(context);
		typeTextView.setTextColor(Color.WHITE);
		typeTextView.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				loginHelper.getTextSize("TEXT_SIZE"));
		typeTextView.setText("認證方式：");
		layout1.addView(typeTextView, labelParams);


		RadioGroup radioGroup = new RadioGroup(activity);
		radioGroup.setOrientation(LinearLayout.HORIZONTAL);

		final RadioButton stockButton = new RadioButton(context);
		stockButton.setText("證券");

		stockButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				loginHelper.getTextSize("TEXT_SIZE"));
		stockButton.setId(0);
		radioGroup.addView(stockButton);

		final RadioButton futuresButton = new RadioButton(context);
		futuresButton.setText("期貨");

		futuresButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				loginHelper.getTextSize("TEXT_SIZE"));
		futuresButton.setId(1);


		// 讀取上次登入所選的認證方式
		byte[] bs = TPUtil.loadDataFromSQLlite(context, "LOGIN__ACCOUNT_PWDTYPE");
		// Restores the last choice that doLogin saved for type 11. F selects futures; any other or
		// missing value falls back to S.
		if(bs != null) {
			certType = IOUtility.readString(bs);
		}

		if ( certType.equals("F")) {
			stockButton.setChecked(false);
			futuresButton.setChecked(true);
		}else  {
			certType = "S";//初始化
			stockButton.setChecked(true);
			futuresButton.setChecked(false);
		}
		radioGroup.addView(futuresButton);


		radioGroup.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup param2RadioGroup, int checkId) {

						// Keeps certType in step with the checked id; the explicit setChecked
						// calls mirror the group's own state.
						switch (checkId) {
							case 0 :
								stockButton.setChecked(true);
								futuresButton.setChecked(false);

								certType = "S";
								break;
							case 1 :
								stockButton.setChecked(false);
								futuresButton.setChecked(true);

								certType = "F";
								break;
						}
					}
				});


		layout1.addView(radioGroup);

		return layout1;
	}


	/**
	 * 自定義區塊
	 */
	protected View createExtraLayout(Context context, int loginMode) {
		// Hook for an extra block; createLoginLayout adds nothing when it returns null.
		return null;
	}

	/**
	 * createLoginLayout passes the login mode as resizeImageWidth, so these footers appear only in
	 * mode 0, and only for the two product IDs tested.
	 */
	protected View createOptionImageLayout(Context context, int resizeImageWidth) {

		View resultView = null;
		ACCInfo accInfo = ACCInfo.getInstance();

		if ((accInfo.getTPProdID().equals("KGI")) && (resizeImageWidth == 0)) {
			resultView = getImagelayout_KGI(accInfo.getLOGIN_OPTION_DATA());
		}else if((accInfo.getTPProdID().equals("SNP")) && (resizeImageWidth == 0)){
			resultView = getImagelayout_SNP(accInfo.getLOGIN_OPTION_DATA());
		}
		return resultView;
	}

	protected View createExMessageView(Context context, int fontSize) {
		ACCInfo.getInstance();

		// Shown only when the LOGIN_EX_MSG message is not empty.
		if (!TextUtils.isEmpty(ACCInfo.getMessage("LOGIN_EX_MSG"))) {
			TextView textV = new TextView(context);
			textV.setTextColor(Color.WHITE);

			textV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getTPLoginHelper().getTextSize("TEXT_SIZE"));

			textV.setText(ACCInfo.getMessage("LOGIN_EX_MSG"));
			return textV;
		}

		return null;
	}

	protected FinanceDatabase getFinanceDatabase() {
		// Fetched lazily from SQLiteHelperFactory on first use, then kept.
		if (financeDatabase == null) {
			financeDatabase = (FinanceDatabase) SQLiteHelperFactory
					.getSQLiteHelper(activity,
							SQLiteHelperFactory.Database.FinanceDatabase);
		}
		return financeDatabase;
	}
    protected String loginName;
    protected String lastLoginAccount;
    protected CheckBox toggleBiometric;
    protected int loginLayoutType;
    protected boolean issuedPwd;

    /**
     * Login-type selector for login type 8 in mode 0. Entry 0 is account login with the branch
     * spinner. Entry 1 reveals an ID field and a query button that look up the accounts for that
     * ID through an IDsearchAccount telegram.
     */
    protected View createLoginTypeLayout(Context context) {
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout idLayout = new LinearLayout(this.activity);
        idLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView idLabel = new TextView(this.activity);
        idLabel.setTextColor(Color.WHITE);
        idLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("TEXT_SIZE"));
        idLabel.setText("身分證：");
        idLabel.setVisibility(View.GONE);
        idLayout.addView(idLabel, this.labelParams);

        EditText idInput = new EditText(this.activity);
        idInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("TEXT_SIZE"));
        idInput.setSingleLine();
        idInput.setVisibility(View.GONE);
        idInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TPLoginDialog.this.fingerSupported) {
                    TPLoginDialog.this.fingerSupported = false;
                    TPLoginDialog.this.accountEdit.setText("");
                    List<String> list = TPLoginDialog.this.loadBranchNames();
                    // The rebuild uses the same tablet or phone layouts as createBranchView and
                    // then selects the first branch.
                    if (TPLoginDialog.this.isTabletScreen()) {
                        TPLoginDialog.this.accountAdapter = new ArrayAdapter<String>(TPLoginDialog.this.activity, R.layout.spinner_textview_pad_login, list) {
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                View view = super.getDropDownView(position, convertView, parent);
                                TextView tv = (TextView) view;
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TPLoginDialog.this.loginHelper.getTextSize("TEXT_SIZE"));
                                return view;
                            }

                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                TextView tv = (TextView) view;

                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TPLoginDialog.this.loginHelper.getTextSize("TEXT_SIZE"));
                                return view;
                            }
                        };
                        TPLoginDialog.this.accountAdapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
                    } else {
                        TPLoginDialog.this.accountAdapter = new ArrayAdapter<String>(TPLoginDialog.this.activity, android.R.layout.simple_spinner_item, list) {
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                View view = super.getDropDownView(position, convertView, parent);
                                TextView tv = (TextView) view;
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TPLoginDialog.this.loginHelper.getTextSize("TEXT_SIZE"));
                                return view;
                            }

                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                TextView tv = (TextView) view;
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TPLoginDialog.this.loginHelper.getTextSize("TEXT_SIZE"));
                                return view;
                            }
                        };
                        TPLoginDialog.this.accountAdapter.setDropDownViewResource(R.layout.spinner_drop_textview);
                    }
                    TPLoginDialog.this.branchSpinner.setAdapter(TPLoginDialog.this.accountAdapter);

                    TPLoginDialog.this.selectedIndex = 0;
                    TPLoginDialog.this.branchSpinner.setSelection(TPLoginDialog.this.selectedIndex);
                }
            }
        });
        idInput.setHint("輸入後按查詢");
        idLayout.addView(idInput, this.inputParams);

        Button queryButton = new Button(this.activity);
        queryButton.setText("查");
        queryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("TEXT_SIZE"));
        queryButton.setVisibility(View.GONE);
        queryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty ID shows the ID_CAN_NOT_ZERO message. Otherwise progress is shown and
                // the query telegram is sent through a new TPLoginCallback.
                String id = idInput.getText().toString().trim();
                if (id.length() > 0) {
                    TPLoginDialog.this.loginHelper.showProgressDialog(TPLoginDialog.this.accInfo.getMessage("DATA_LOAD"));
                    TPLoginCallback tpLoginCallback = null;
                    TPLoginCallbackData data = new TPLoginCallbackData();
                    data.loginMode = 0;
                    data.tpLoginResultNotification = new ITPNotification() {
                        public void notification(Message msg) {
                            // Results reach loginHandler as what 0 for an error (message, then the
                            // login dialog again), 2 for a query result and 1 for a query error;
                            // these two only stop progress and show the message.
                            if (msg.what == TPLoginCallbackData.CALLBACK_ERROR) {
                                TPLoginDialog.this.loginHandler.sendMessage(TPLoginDialog.this.loginHandler.obtainMessage(0, msg.obj));
                            } else if (msg.what == TPLoginCallbackData.CALLBACK_W9901_QUERY) {
                                TPLoginDialog.this.loginHandler.sendMessage(TPLoginDialog.this.loginHandler.obtainMessage(2, msg.obj));
                            } else if (msg.what == TPLoginCallbackData.CALLBACK_W9901_ERROR) {
                                TPLoginDialog.this.loginHandler.sendMessage(TPLoginDialog.this.loginHandler.obtainMessage(1, msg.obj));
                            }
                        }
                    };
                    tpLoginCallback = new TPLoginCallback(TPLoginDialog.this.loginHelper, data, TPLoginDialog.this.loginInfo, TPLoginDialog.this.fingerTouchHelper);
                    String sendID = id.toUpperCase();
                    // The ID is upper-cased before it goes into the query telegram with the
                    // session's SN, IMEI and time margin.
                    byte[] tel = TPTelegram.IDsearchAccount(sendID, TPLoginDialog.this.loginInfo.SN, TPLoginDialog.this.loginInfo.PhoneIMEI, TPLoginDialog.this.loginInfo.TimeMargin);
                    tpLoginCallback.sendTelegram(tel);
                } else {
                    TPLoginDialog.this.loginHelper.showDialogMessage(TPLoginDialog.this.accInfo.getMessage("ID_CAN_NOT_ZERO"));
                }
            }
        });
        idLayout.addView(queryButton);

        TextView loginTitle = new TextView(this.activity);
        loginTitle.setTextColor(Color.WHITE);
        loginTitle.setGravity(Gravity.CENTER_VERTICAL);
        loginTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("TEXT_SIZE"));
        loginTitle.setText("登　入：");

        String[] loginTypes = {"帳號", "身分證"};
        ArrayAdapter<String> loginAdapter;
        if (isTabletScreen()) {
            loginAdapter = new ArrayAdapter<String>(this.activity, R.layout.spinner_textview_pad_login, loginTypes) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    tv.setSingleLine();
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TPLoginDialog.this.loginHelper.getTextSize("TEXT_SIZE"));
                    return view;
                }
            };
            loginAdapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
        } else {
            loginAdapter = new ArrayAdapter<>(this.activity, android.R.layout.simple_spinner_item, loginTypes);
            loginAdapter.setDropDownViewResource(R.layout.spinner_drop_textview);
        }

        // Entry 0 restores the last branch and account from the BID last-login file, which is
        // stored as branch#account; 0010#12345 gives branch 0010 and account 12345.
        AdapterView.OnItemSelectedListener loginTypeListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    idInput.setVisibility(View.GONE);
                    idLabel.setVisibility(View.GONE);
                    queryButton.setVisibility(View.GONE);

                    TPLoginDialog.this.bidList = TPLoginDialog.this.accInfo.getBIDList(TPLoginDialog.this.accInfo.getTPProdID());

                    byte[] temp = IOUtility.loadFile(TPLoginDialog.this.activity, TPLoginDialog.this.accInfo.getTPProdID() + "_BIDlastlogin", true);
                    if (temp != null) {
                        String[] splitInfo = IOUtility.readString(temp).split("#");
                        TPLoginDialog.this.branchCode2 = splitInfo[0];
                        TPLoginDialog.this.accountId = splitInfo[1];

                        TPLoginDialog.this.hasSavedId = true;
                        TPLoginDialog.this.loadBranchNames();
                    } else {
                        TPLoginDialog.this.accountId = "";
                    }

                    TPLoginDialog.this.accountLoginType = 0;
                    // While autoLogin is still true and the product ID is not the excepted one,
                    // nothing more is done. Picking the ID entry clears autoLogin, so returning to
                    // entry 0 later rebuilds the branch list.
                    if (TPLoginDialog.this.autoLogin && !TPLoginDialog.this.accInfo.getTPProdID().equals("ESUN")) {
                        return;
                    } else {
                        // With autoCheckEnabled false the current adapter is reused once and the
                        // flag re-armed; with it true the labels and adapter are rebuilt from
                        // bidList.
                        if (!TPLoginDialog.this.autoCheckEnabled) {
                            TPLoginDialog.this.branchSpinner.setAdapter(TPLoginDialog.this.accountAdapter);
                            TPLoginDialog.this.autoCheckEnabled = true;
                        } else {
                            List<String> list = TPLoginDialog.this.loadBranchNames();

                            if (TPLoginDialog.this.isTabletScreen()) {

                                TPLoginDialog.this.accountAdapter = new ArrayAdapter<String>(TPLoginDialog.this.activity, R.layout.spinner_textview_pad_login, list) {
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View v = super.getView(position, convertView, parent);
                                        TextView tv = (TextView) v;
                                        tv.setSingleLine();
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TPLoginDialog.this.loginHelper.getTextSize("TEXT_SIZE"));
                                        return v;
                                    }
                                };
                                TPLoginDialog.this.accountAdapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
                            } else {

                                TPLoginDialog.this.accountAdapter = new ArrayAdapter<String>(TPLoginDialog.this.activity, android.R.layout.simple_spinner_item, list) {
                                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getDropDownView(position, convertView, parent);
                                        TextView tv = (TextView) view;
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TPLoginDialog.this.loginHelper.getTextSize("TEXT_SIZE"));
                                        return view;
                                    }

                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);
                                        TextView tv = (TextView) view;
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TPLoginDialog.this.loginHelper.getTextSize("TEXT_SIZE"));
                                        return view;
                                    }
                                };
                                TPLoginDialog.this.accountAdapter.setDropDownViewResource(R.layout.spinner_drop_textview);
                            }
                            TPLoginDialog.this.branchSpinner.setAdapter(TPLoginDialog.this.accountAdapter);

                            // One product keeps the branch that loadBranchNames found; the others
                            // start at the first branch.
                            if (!TPLoginDialog.this.accInfo.getTPProdID().equals("ESUN")) {
                                TPLoginDialog.this.selectedIndex = 0;
                            }
                        }

                        TPLoginDialog.this.branchSpinner.setSelection(TPLoginDialog.this.selectedIndex);

                        TPLoginDialog.this.accountEdit.setText(TPLoginDialog.this.accountId);
                        TPLoginDialog.this.titleView2.setVisibility(View.VISIBLE);
                        TPLoginDialog.this.accountEdit.setVisibility(View.VISIBLE);
                    }
                } else {
                    // ID login: the account label and field are hidden and the ID row is shown.
                    // accountLoginType 1 is the value that isAccountSelected and sendTelegram read
                    // for one product.
                    TPLoginDialog.this.accountLoginType = 1;
                    TPLoginDialog.this.autoLogin = false;
                    idInput.setVisibility(View.VISIBLE);
                    idLabel.setVisibility(View.VISIBLE);
                    queryButton.setVisibility(View.VISIBLE);
                    TPLoginDialog.this.titleView2.setVisibility(View.GONE);
                    TPLoginDialog.this.accountEdit.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        Spinner loginSpinner = new Spinner(this.activity);
        loginSpinner.setAdapter(loginAdapter);
        // The selection is set before the listener is attached, and the spinner still reports its
        // initial position once it is laid out. The autoLogin check in the listener absorbs that
        // first report.
        loginSpinner.setSelection(0);
        loginSpinner.setOnItemSelectedListener(loginTypeListener);
        LinearLayout typeLayout = new LinearLayout(this.activity);
        typeLayout.addView(loginTitle, this.labelParams);
        typeLayout.addView(loginSpinner, this.inputParams);
        rootLayout.addView(typeLayout);
        rootLayout.addView(idLayout);
        return rootLayout;
    }

    protected ViewGroup createCheckFunctionLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup container = null;
        // The inflated group holds the keep-ID, keep-password, show-password and foreign-account
        // check boxes, which are looked up later by id.
        container = (ViewGroup) inflater.inflate(R.layout.login_check_function, null);
        return container;
    }

    /**
     * Chooses the real ID. With a mask in use, the field counts only when it differs from the mask
     * and has no asterisk; without a mask, the field counts unless it has an asterisk; otherwise
     * accountId stands. A mask A12****789 left unchanged returns accountId, while a typed
     * b223456789 returns B223456789.
     */
    protected String getLoginId() {
        String loginId = this.accountId;
        if (this.accInfo.getHIDEID() && !this.displayName.equals("")) {
            if (!this.displayName.equals(this.accountEdit.getText().toString().trim().toUpperCase()) && !this.accountEdit.getText().toString().trim().toUpperCase().contains("*")) {
                loginId = this.accountEdit.getText().toString().trim().toUpperCase();
            }
        } else if (!this.accountEdit.getText().toString().trim().toUpperCase().contains("*")) {
            loginId = this.accountEdit.getText().toString().trim().toUpperCase();
        }

        return loginId;
    }

    protected ViewGroup createPasswordLayout() {
        LinearLayout container = new LinearLayout(this.activity);
        container.setOrientation(LinearLayout.HORIZONTAL);
        this.hintTextView = new TextView(this.activity);
        this.hintTextView.setTextColor(Color.WHITE);
        this.hintTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("TEXT_SIZE"));


        // The prompt text follows the same rule as in createAccountLayout: types 5, 6, 8 and 10,
        // or mode 1 with isMAM_SINGLE, use LOGIN2_TITLE3.
        if (this.accInfo.getLoginType() != 8 && this.accInfo.getLoginType() != 5 && this.accInfo.getLoginType() != 10 && this.accInfo.getLoginType() != 6 && (this.loginMode != 1 || !this.accInfo.isMAM_SINGLE())) {
            this.hintTextView.setText(this.accInfo.getMessage("LOGIN_TITLE2"));
        } else {
            this.hintTextView.setText(this.accInfo.getMessage("LOGIN2_TITLE3"));
        }

        container.addView(this.hintTextView, this.labelParams);
        View lpView = null;
        // With long-touch reveal the field comes from an inflated layout, whose eye icon shows the
        // text while it is pressed.
        if (this.accInfo.isLongTouchShowPw) {
            lpView = this.createLayoutShowPW();
            this.passwordInput = (EditText) lpView.findViewById(R.id.et_show_mp);
        } else {
            this.passwordInput = new EditText(this.activity);
        }

        this.passwordInput.setContentDescription("passwordInput");

        this.passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("TEXT_SIZE"));

        // Restores the last entered password, such as the one read from the type 7 last-login
        // file.
        this.passwordInput.setText(this.lastInput);
        // A masked text field.
        this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        this.setupPasswordInput(this.passwordInput);

        // Any exception from the helper turns fingerprint login off instead of breaking the
        // dialog.
        try {
            this.enableFingerPrinter = this.fingerTouchHelper != null && this.fingerTouchHelper.isSupport() && this.fingerTouchHelper.hasRegisteredFinger();
        } catch (Exception e) {
            this.enableFingerPrinter = false;
        }

        if (this.enableFingerPrinter) {
            // When the helper cannot set its own dialog text, a custom dialog is built once and
            // kept. Otherwise fingerprintDialog stays null and the biometric prompt is used.
            if (!this.fingerTouchHelper.setDialogText(this.accInfo.getProductName(), this.displayName) && this.fingerprintDialog == null) {
                this.fingerprintDialog = this.createFingerprintDialog(this.activity);
            }

            this.passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    // On focus, fingerprint must be enabled, canLogin must allow it, and touch
                    // data must be stored. The first such focus only arms biometricReady. Later
                    // ones re-init a cancelled helper, reset the failure count, register the
                    // listener and start recognition if the login dialog is showing.
                    if (hasFocus) {
                        if (TPLoginDialog.this.enableFingerPrinter && TPLoginDialog.this.canLogin()) {
                            if (TPLoginDialog.this.hasTouchLoginData()) {
                                if (TPLoginDialog.this.biometricReady) {
                                    if (TPLoginDialog.this.fingerTouchHelper != null && TPLoginDialog.this.fingerTouchHelper.getCancelFingerTouch()) {
                                        TPLoginDialog.this.fingerTouchHelper.FingerprintInit(TPLoginDialog.this.activity);
                                    }
                                    TPLoginDialog.this.errorCode = 0;
                                    TPLoginDialog.this.fingerTouchHelper.setFingerTouchListener(TPLoginDialog.this.fingerTouchListener);
                                    if (TPLoginDialog.this.loginDialog != null && TPLoginDialog.this.loginDialog.isShowing()) {
                                        if (TPLoginDialog.this.fingerprintDialog == null) {
                                            TPLoginDialog.this.showBiometricLogin();
                                        } else if (!TPLoginDialog.this.fingerTouchHelper.isFingerPrintIdentify()) {
                                            TPLoginDialog.this.startFingerprintLogin();
                                        }
                                    }
                                } else {
                                    TPLoginDialog.this.biometricReady = true;
                                }
                            } else {
                                // Without touch data, recognition is marked cancelled so the
                                // dialog's onShow does not start it.
                                TPLoginDialog.this.fingerTouchHelper.setCancelFingerTouch(true);
                            }

                        }
                    }
                }
            });
        }

        // setFilters replaces the length filter set by setupPasswordInput, so this product ID is
        // capped at 10 characters.
        if (this.accInfo.getTPProdID().equals("ESUN")) {
            this.passwordInput.setHint("請輸入登入密碼");
            this.passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }

        if (this.accInfo.isPassMothed()) {
            this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        ViewUtil.setFilterTouchWhenObscuredForViewTouchEvent(this.activity, this.passwordInput);
        // When an ID is already known, focus starts in the password field.
        if (this.accountId != null) {
            this.passwordInput.requestFocus();
        }

        if (!this.accInfo.isLongTouchShowPw) {
            container.addView(this.passwordInput, this.inputParams);
        } else {
            LinearLayout.LayoutParams lpViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpViewParams.gravity = Gravity.CENTER;
            lpViewParams.weight = 1.0F;
            lpViewParams.setMargins(4, 0, 4, 0);
            container.addView(lpView, this.inputParams);
        }

        return container;
    }


    /**
     * Optional top block of the form. It is called with the login type as accountLoginType and the
     * mode as loginMode. It adds, in order, a login-type or ID row, the branch row and the
     * authentication row, and returns null when none applies.
     */
    protected View createLoginViewGroup(final Context context, int accountLoginType, int loginMode) {
        ViewGroup container = null;
        View loginTypeLayout = null;

        // 根據帳號登入類型創建不同的視圖
        if (accountLoginType == 8 && loginMode == 0) {
            loginTypeLayout = this.createLoginTypeLayout(context);
        } else if (accountLoginType == 9) {
            loginTypeLayout = this.createLoginTypeLayout2(context);
        } else if (loginMode == 1 && this.accInfo.isMAM_SINGLE()) {
            loginTypeLayout = this.showID_BID_AC_Layout(context);
        }

        // 將登入類型布局添加到容器
        if (loginTypeLayout != null) {
            container = this.createVerticalLayout(context);
            container.addView(loginTypeLayout);
        }

        // 根據是否啟用分行功能來處理分行布局
        if (this.accInfo.isLoginWithBranch()) {
            // 特定商品和登入模式的處理
            if (this.accInfo.getTPProdID().equals("TBS") && (loginMode == 1 || loginMode == 2)) {
                // 不需要顯示分行布局
            } else {
                // The branch row is built even when it is hidden, because doLogin and canLogin
                // read branchSpinner's position.
                View branchLayout = this.createBranchView(context);
                if (container == null) {
                    container = this.createVerticalLayout(context);
                }
                // 特定商品和登入模式下的隱藏分行布局
                if (this.accInfo.getTPProdID().equals("CBS") && loginMode == 1) {
                    branchLayout.setVisibility(View.GONE); // 使分行布局隱藏，但仍然存在
                }
                container.addView(branchLayout);
            }
        }

        // 將認證布局添加到容器
        ViewGroup authLayout = this.createAuthTypeLayout(context);
        if (authLayout != null) {
            if (container == null) {
                container = this.createVerticalLayout(context);
            }
            container.addView(authLayout);
        }

        return container;
    }

    protected TextView createWarningView(Context context) {
        // Needs both LOGIN_WARNING_TEXT and LOGIN_WARNING_TEXT_COLOR. Color.parseColor throws
        // IllegalArgumentException on an unknown color string.
        String warning = ((String[]) this.loginHelper.getFinanceItem("LOGIN_WARNING_TEXT"))[0];
        String warningColor = ((String[]) this.loginHelper.getFinanceItem("LOGIN_WARNING_TEXT_COLOR"))[0];
        TextView warningView = new TextView(context);
        warningView.setTextColor(Color.parseColor(warningColor));
        warningView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("ICON_TEXT_SIZE"));
        warningView.setText(warning);
        warningView.setGravity(Gravity.CENTER);
        return warningView;
    }

    /**
     * doLogin passes the branch code as userId and the account ID as accountType. The checks run
     * in order and stop at the first failure. Branch 9999 gives LOGIN_ERR_BID and an empty ID
     * gives LOGIN_ERR_AC. An empty password gives LOGIN_ERR_PWD, unless the password row is hidden
     * or the product ID is the exempt one.
     */
    protected boolean checkLoginInput(String userId, String accountType, String password, int mode) {
        ACCInfo.getInstance();
        if (!this.isValidUserKey(userId)) {
            this.showLoginMessage(mode, ACCInfo.getMessage("LOGIN_ERR_BID"));
            return false;
        } else if (!this.hasText(accountType)) {
            this.showLoginMessage(mode, ACCInfo.getMessage("LOGIN_ERR_AC"));
            return false;
        } else if (!this.isPasswordRequired(password)) {
            this.showLoginMessage(mode, ACCInfo.getMessage("LOGIN_ERR_PWD"));
            return false;
        } else {
            return true;
        }

    }
    protected TextView fingerStatusView;
    protected String loginMessage;
    protected CheckBox extraCheckBox;

    /**
     * The optional move into the newer store runs first so that getCAInfo can find the moved
     * certificates. The lookup key is the product ID together with accountId.
     */
    protected void loadCAInfo()
    {
        if (this.accInfo.isMOVE_OLD_CATALBE_TO_NEW_CATABLE())
        {
            this.changeOldCAtableToNewCAtable();
        }

        String[] tmp = getCAInfo(this.activity, this.accInfo.getTPProdID(), this.accountId);
        this.branchCode = tmp[0];
        this.bankCode = tmp[1];
        this.caInfoTertiary = tmp[2];
    }

    protected void cancelFingerprint()
    {
        // Setting errorCode to 3, the failure limit, makes any later fail callback stop
        // recognition instead of retrying.
        this.errorCode = 3;
        if (fingerprintDialog != null)
        {
            fingerprintDialog.dismiss();
        }
        fingerTouchHelper.cancel();
    }

    /**
     * errorCode is reset to 0 on password focus. Failures 1 and 2 update the status text and retry
     * identify; the third closes the custom dialog and cancels.
     */
    protected void onFingerprintFail()
    {
        Logger.debug("TPLoginDialog->IFingerTouchListener::onFail()");
        ++errorCode;
        if (fingerStatusView != null)
        {
            fingerStatusView.setText("辨識失敗，請重新辨識");
        }
        if (errorCode >= 3)
        {
            if (fingerprintDialog != null)
            {
                fingerprintDialog.dismiss();
            }
            fingerTouchHelper.cancel();
        }
        else
        {
            if (fingerTouchHelper != null)
            {
                fingerTouchHelper.identify();
            }
        }
    }

    /**
     * Trial entry without a server login. It marks the trial, uses the phone IMEI as the unique
     * ID, shows a toast, closes the dialog and notifies with what 1, where a real mode 0 login
     * notifies with what 0.
     */
    protected void onLoginSuccess()
    {
        loginHelper.setVersionType(false);
        loginHelper.setTrail(true);
        loginHelper.setUnique(loginInfo.PhoneIMEI);
        accInfo.setTPUniqueID(this.loginInfo.PhoneIMEI);
        Toast.makeText(this.activity, ACCInfo.getMessage("LOGIN_FREE"), Toast.LENGTH_SHORT).show();

        loginDialog.dismiss();
        Message msg = Message.obtain();
        msg.what = 1;
        notification.notification(msg);
    }

    /**
     * Runs after the account and password rows, because the keep-password box fills passwordInput
     * and the loaders read accountId. The foreign-account check returns the VAR tag pair, which is
     * stored in accountValues.
     */
    protected View createOptionsView(Context context, int layoutType)
    {
        ViewGroup group = createCheckFunctionLayout(context);
        this.cbRememberAccount = (CheckBox) initKeepIdCheckBox(group, layoutType);
        this.accountValues = initForeignAccountCheck(group);
        initShowPasswordCheckBox(group, layoutType);
        this.extraCheckBox = (CheckBox) initKeepPasswordCheckBox(group, layoutType);
        setupExtraLayout(group);
        return group;
    }

    /**
     * Rows are added in this order: optional top block, account, password, optional warning,
     * options, extra block, notice and footer. The password row is always built, even when hidden,
     * because the options and doLogin use passwordInput.
     */
    protected ViewGroup createLoginLayout(Context context, int layoutType)
    {
        // Starts from the group that createRootLayout returns, emptied first.
        ViewGroup group = (LinearLayout) createRootLayout(context);
        group.removeAllViews();
        View loginTypeView = createLoginViewGroup(context, this.accInfo.getLoginType(), layoutType);
        if (loginTypeView != null)
        {
            group.addView(loginTypeView);
        }
        group.addView(createAccountLayout());
        ViewGroup passwordGroup = createPasswordLayout();
        if (!hidePasswordInputView())
        {
            group.addView(passwordGroup);
        }
        if (showWarningText())
        {
            group.addView(createWarningView(context));
        }
        View optionsView = createOptionsView(context, layoutType);
        if (optionsView != null)
        {
            this.contentGroup = (ViewGroup) optionsView;
            group.addView(optionsView);
        }
        View extraOptionView = createExtraLayout(context, layoutType);
        if (extraOptionView != null)
        {
            group.addView(extraOptionView);
        }
        View noticeView = createExMessageView(context, layoutType);
        if (noticeView != null)
        {
            group.addView(noticeView);
        }
        View footerView = createOptionImageLayout(context, layoutType);
        if (footerView != null)
        {
            group.addView(footerView);
        }
        return group;
    }

    protected void resetLoginState()
    {
        // Stops the connection. For several securities it then replaces the ACCInfo singleton with
        // a fresh one flagged as multi and bound to this activity. The unique ID and product ID
        // are restored from the helper, the user, strategy and parameter caches are cleared, and
        // the start flow is set again.
        this.loginHelper.stopConnect();
        this.accInfo = ACCInfo.getInstance();
        if (this.accInfo.isMultiSecurities())
        {
            ACCInfo.clear();
            this.accInfo = ACCInfo.getInstance();
            this.accInfo.setMULTI_SECURITIES(true);
            this.accInfo.setActivity(this.activity);
        }
        this.accInfo.setTPUniqueID(this.loginHelper.getUnique());
        this.accInfo.setTPProdID(this.loginHelper.getProdID());
        UserGroup.clear();
        StrategyInfo.clear();
        TPParameters.clear();
        this.loginHelper.clearAllSecuritiesSettingValues();
        loginHelper.setStartFlow();
    }

    /**
     * Tablet test by diagonal size in inches. A 1080 x 1920 px screen at 400 dpi on both axes
     * gives 2.7 in and 4.8 in, and sqrt(7.29 + 23.04) is about 5.5, so it counts as a phone; 6 in
     * or more counts as a tablet.
     */
    protected boolean isTabletScreen()
    {
        Display display = ((WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        DisplayMetrics ds = new DisplayMetrics();
        display.getMetrics(ds);
        double x = Math.pow(ds.widthPixels / ds.xdpi, 2);
        double y = Math.pow(ds.heightPixels / ds.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        return screenInches >= 6;
    }

    /**
     * Clears the cancelled flag. Without a saved ID, the account and branch are emptied. With one,
     * focus is dropped and requested again, so the password focus listener runs and may start
     * fingerprint recognition.
     */
    protected void resetFingerprintInput()
    {
        if (fingerTouchHelper != null)
        {
            if (fingerTouchHelper.isSupport() && fingerTouchHelper.hasRegisteredFinger())
            {
                fingerTouchHelper.setCancelFingerTouch(false);
                if (!this.hasSavedId)
                {
                    this.accountId = "";
                    this.branchCode2 = "";
                }
                else
                {
                    passwordInput.clearFocus();
                    passwordInput.requestFocus();
                }
            }
        }
    }

    public View createLayoutShowPW()
    {
        View container = View.inflate(this.activity, R.layout.et_show_mp_eye, null);
        ImageView imvShowPw = (ImageView) container.findViewById(R.id.imv_show_mp);
        imvShowPw.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Pressing the eye shows the text and releasing masks it; only the DOWN and UP
                // actions change the type. The cursor position is saved and put back around the
                // type change, and returning true consumes the touch.
                int selectionStart = passwordInput.getSelectionStart();
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }
                passwordInput.setSelection(selectionStart);
                return true;
            }
        });

        return container;
    }

    protected void showConfirmDialog(final String url, String msg)
    {
        // Shows msg first, and OK leads to the open-web confirmation for url, so two confirmations
        // come before the browser.
        new AlertDialog.Builder(this.activity).setIcon(this.loginHelper.getImage(200001)).setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage(msg).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                showOpenWebConfirm(url);
            }
        }).setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * For one product ID the keep-password box asks for agreement when it is checked. onClick
     * fires after the box has toggled, so isChecked true means it was just checked. Cancel
     * unchecks it again, and the dialog cannot be dismissed without a choice.
     */
    protected void initKeepPasswordBox(final Context activity, View container)
    {
        if (this.accInfo.getTPProdID().equals("HNS"))
        {
            final CheckBox keepPasswordBox = (CheckBox) container.findViewById(R.id.login_keep_password);
            keepPasswordBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AlertDialog.Builder adb = new AlertDialog.Builder(activity);
                    adb.setTitle(ACCInfo.getInstance().getMessage("MSG_SAVEPWD"));
                    adb.setCancelable(false);
                    adb.setMessage(ACCInfo.getInstance().getMessage("SAVEPWD_WARNING_MSG").replace("\\n", "\n"));

                    adb.setPositiveButton("同意", new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            keepPasswordBox.setChecked(true);
                        }
                    });

                    adb.setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            keepPasswordBox.setChecked(false);
                            dialog.cancel();
                        }
                    });


                    if (keepPasswordBox.isChecked())
                    {
                        adb.show();
                    }
                }
            });
        }
    }

    /**
     * Types 5, 6 and 8 always count as account login. Other types count only when accountSpinner
     * exists and shows entry 0. For one product ID the answer comes from accountLoginType alone.
     */
    protected boolean isAccountSelected()
    {
        boolean isSelected = false;

        if (this.accInfo.getLoginType() != 8 && this.accInfo.getLoginType() != 5 && this.accInfo.getLoginType() != 6)
        {
            if (this.accountSpinner != null && this.accountSpinner.getSelectedItemPosition() == 0)
            {
                isSelected = true;
            }
        }
        else
        {
            isSelected = true;
        }

        if (this.accInfo.getTPProdID().equals("ESUN"))
        {
            if (this.accountLoginType == 1)
            {
                isSelected = true;
            }
            else
            {
                isSelected = false;
            }
        }

        return isSelected;
    }

    protected boolean isValidUserId()
    {
        // Exactly ten word characters: A123456789 passes and A12345678 fails. accountId must not
        // be null here.
        return accountId.matches("\\w{10}");
    }

    protected boolean isPasswordRequired()
    {
        // Default false, so setupPasswordInput installs the digits-only key listener only when an
        // override returns true.
        return false;
    }

    protected boolean canLogin()
    {
        // Decides whether fingerprint login may start. Either the ID is ten word characters, or
        // account login is selected with a non-empty ID and a selected branch other than 9999. The
        // branch lookup is evaluated only when the first part holds.
        boolean basicOk = isAccountSelected() && !TextUtils.isEmpty(this.accountId);
        boolean idOk = !TextUtils.isEmpty(this.accountId) && isValidUserId();
        boolean bankOk = basicOk && !"9999".equals(this.bidList[this.branchSpinner.getSelectedItemPosition()][0]);
        return idOk || bankOk;
    }


    public void closeDialog()
    {
        // Nulls the field after dismissing, so later null checks treat the dialog as gone.
        if (this.loginDialog != null)
        {
            this.loginDialog.dismiss();
            this.loginDialog = null;
        }
    }

    /**
     * In mode 0, a single securities gets the exit prompt, except for one product ID that just
     * dismisses; several securities reset and stop the progress dialog. Other modes dismiss.
     */
    protected void onDialogCancel(DialogInterface dialog)
    {
        if (this.loginMode == 0)
        {
            if (!this.accInfo.isMultiSecurities())
            {
                if (this.accInfo.getTPProdID().equals("CBS"))
                {
                    dialog.dismiss();
                }
                else
                {
                    this.loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
                }
            }
            else
            {
                resetLoginState();
                this.loginHelper.stopProgressDialog();
            }
        }
        else
        {
            dialog.dismiss();
        }
    }

    protected void setDialogSize(Dialog dialog)
    {
        // Sets a fixed 600 x 400 px window when a try URL is configured.
        if (!TextUtils.isEmpty(this.accInfo.getLOGIN_TRY_URL()))
        {
            dialog.getWindow().setLayout(600, 400);
        }
    }

    /**
     * Hook that createProdLoginDialog uses for one product ID. Returning null leaves loginDialog
     * null, so that product needs an override.
     */
    protected AlertDialog createAlertDialogStub(ViewGroup root, boolean autoLoginMode)
    {
        return null;
    }


    /**
     * Dialog with OK, Cancel and possibly a try button, plus a row of extra buttons from
     * LOGIN_BUTTON_LIST whose actions go through handleDialOrOpen.
     */
    protected AlertDialog createLoginDialog(final ViewGroup root, final boolean autoLoginMode)
    {
        AlertDialog alertDialog = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        TextView mTitle = new TextView(activity);
        mTitle.setPadding(10, 20, 0, 20);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("TEXT_SIZE"));
        mTitle.setOnLongClickListener(this.longClickListener);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (loginMode == 0)
                {
                    if (!accInfo.isMultiSecurities())
                    {
                        loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
                    }
                    else
                    {
                        resetLoginState();
                    }
                }
            }
        });

        if (this.accInfo.isMultiSecurities())
        {
            mTitle.setText(this.accInfo.getSecuritiesName() + "登入");
        }
        else
        {
            mTitle.setText(this.activity.getString(R.string.app_name) + "登入");
        }

        builder.setCustomTitle(mTitle);

        ViewGroup func = new LinearLayout(this.activity);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        Button[] btn;
        btnParams.weight = 1;
        btnParams.bottomMargin = 10;
        btnParams.rightMargin = 10;
        btnParams.leftMargin = 10;

        if (accInfo.getLOGIN_TRY_SHOW())
        {

            // A third try button needs the try setting on and then one of two conditions. Either:
            // not mode 1, a single securities, not the excluded product, start flow on, and login
            // type 1, 4, 5, 7, 8, 9, 10, 11 or 12. Or: not mode 1 and type 12. The loop below
            // repeats this test to label the button, so keep both in step.
            if (this.loginMode != 1 && !this.accInfo.isMultiSecurities() && !this.accInfo.getTPProdID().equals("CBS") && this.loginHelper.isStartFlow())
            {
                if (this.accInfo.getLoginType() == 1 || this.accInfo.getLoginType() == 4 || this.accInfo.getLoginType() == 8 || this.accInfo.getLoginType() == 5
                        || this.accInfo.getLoginType() == 7 || this.accInfo.getLoginType() == 10 || this.accInfo.getLoginType() == 9 || this.accInfo.getLoginType() == 11
                        || this.accInfo.getLoginType() == 12)
                {
                    btn = new Button[3];

                }
                else
                {
                    btn = new Button[2];
                }
            }
            else
            {
                if (this.loginMode != 1 && this.accInfo.getLoginType() == 12)
                {
                    btn = new Button[3];

                }
                else
                {
                    btn = new Button[2];
                }

            }
        }
        else
        {
            btn = new Button[2];
        }

        for (int i = 0; i < btn.length; i += 1)
        {
            btn[i] = new Button(this.activity);
            if (i == 0)
            {
                btn[i].setText(ACCInfo.getMessage("LOGIN_OK"));
                btn[i].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (isFastDoubleClick())
                        {
                            return;
                        }
                        doLogin(autoLoginMode);
                        loginDialog.dismiss();

                    }
                });
            }
            else if (i == 1)
            {
                btn[i].setText(ACCInfo.getMessage("LOGIN_CANCEL"));
                btn[i].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Cancel here does not look at loginMode, and the dialog is dismissed
                        // afterwards in both cases.
                        if (!accInfo.isMultiSecurities())
                        {
                            loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
                        }
                        else
                        {
                            resetLoginState();
                        }
                        if (loginDialog != null)
                        {
                            loginDialog.dismiss();
                        }

                    }

                });
            }
            else
                if (i == 2 && accInfo.getLOGIN_TRY_SHOW())
                {
                    if (this.loginMode != 1 && !this.accInfo.isMultiSecurities() && !this.accInfo.getTPProdID().equals("CBS") && this.loginHelper.isStartFlow())
                    {
                        if (this.accInfo.getLoginType() == 1 || this.accInfo.getLoginType() == 4 || this.accInfo.getLoginType() == 8 || this.accInfo.getLoginType() == 5
                                || this.accInfo.getLoginType() == 7 || this.accInfo.getLoginType() == 10 || this.accInfo.getLoginType() == 9 || this.accInfo.getLoginType() == 11
                                || this.accInfo.getLoginType() == 12)
                        {
                            btn[i].setText(ACCInfo.getMessage("LOGIN_TRY"));
                            btn[i].setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    if (isFastDoubleClick())
                                    {
                                        return;
                                    }
                                    doLogin();
                                }
                            });

                        }
                    }
                    else
                    {
                        if (this.loginMode != 1 && this.accInfo.getLoginType() == 12)
                        {
                            btn[i].setText(ACCInfo.getMessage("LOGIN_TRY"));
                            btn[i].setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    if (isFastDoubleClick())
                                    {
                                        return;
                                    }
                                    doLogin();
                                }
                            });
                        }

                    }

                }
            btn[i].setGravity(Gravity.CENTER_HORIZONTAL);
            btn[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("TEXT_SIZE"));
            func.addView(btn[i], btnParams);
        }

        root.addView(func);

        String[] financeList = (String[]) this.loginHelper.getFinanceItem("LOGIN_BUTTON_LIST");
        // Actions match the button labels by index, so both lists need the same length.
        final String[] financeAction = (String[]) this.loginHelper.getFinanceItem("LOGIN_BUTTON_LIST_ACTION");
        LinearLayout.LayoutParams financeButtonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        financeButtonParams.weight = 1;
        financeButtonParams.rightMargin = 3;
        financeButtonParams.leftMargin = 3;
        financeButtonParams.bottomMargin = 5;
        if (financeList != null)
        {
            ViewGroup financeFunc = new LinearLayout(this.activity);
            Button financeButton[] = new Button[financeList.length];
            for (int i = 0; i < financeList.length; i += 1)
            {
                financeButton[i] = new Button(this.activity);
                financeButton[i].setText(financeList[i]);
                financeButton[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("TEXT_SIZE"));

                final int index = i;
                financeButton[i].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        handleDialOrOpen(financeAction[index], loginDialog);
                    }
                });
                financeButton[i].setGravity(Gravity.CENTER_HORIZONTAL);
                financeButton[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("TEXT_SIZE"));

                financeFunc.addView(financeButton[i], financeButtonParams);
            }
            if (!this.accInfo.isMultiSecurities())
            {
                root.addView(financeFunc);
            }
        }
        root.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        builder.setView(root);
        alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * Do login.
     *
     * @param isForceShowProgressDialog
     *            the is force show progress dialog
     */
    // 登入
    protected void doLogin(boolean isForceShowProgressDialog) {
        String mamLoginid = "";
        // A real login clears the trial flag that onLoginSuccess sets.
        this.loginHelper.setTrail(false);
        // 顯示讀取對話框
        if (true == this.accInfo.isMultiSecurities() || !this.loginHelper.isStartFlow() || isForceShowProgressDialog)
            this.loginHelper.showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));

        // Login type 9 saves the branch spinner's position under LOGIN_ID_BRANCH_CHANGE_TRY, the
        // key that createLoginTypeLayout2 and setAccountInfoIntoDialogFromSQLLite read back. One
        // product ID skips this in mode 1.
        if(this.accInfo.getLoginType()==9
                && (!this.accInfo.getTPProdID().equals("CBS")
                        || this.loginMode!=1))
            TPUtil.saveDataToSQLlite(activity, "LOGIN_ID_BRANCH_CHANGE_TRY",
                    IOUtility.readBytes(Integer.toString(this.branchSpinner.getSelectedItemPosition())));
        // These types log in with a branch, so branchCode2 is taken from bidList at the branch
        // spinner's position; both must exist.
        if(this.accInfo.getLoginType()==13 || this.accInfo.getLoginType()==5
                || this.accInfo.getLoginType()==8 || this.accInfo.getLoginType()==6
                || (this.accInfo.getLoginType()==9 && this.branchSpinner.getSelectedItemPosition()==0)
                || (this.loginMode==1 && this.accInfo.isMAM_SINGLE()))
            this.branchCode2 = this.bidList[this.branchSpinner.getSelectedItemPosition()][0];

        // Resolves the real ID from the field or the mask before anything else uses accountId.
        this.accountId = this.getLoginId();

        this.hasSavedId = cbRememberAccount.isChecked();
        // For the two foreign-account tags, the checkbox sets the flag and VAR becomes tag:Y or
        // tag:N.
        if(this.accountValues[0].equals("#EACCHK")||this.accountValues[0].equals("#CBS1")){
            this.ForeignLoginCheck = this.cbLoginForeignAccount.isChecked();
            if(this.ForeignLoginCheck)
                this.accountValues[1] = "Y";
            else
                this.accountValues[1] = "N";
            accInfo.setVAR(accountValues[0]+":"+accountValues[1]);
        }
        if(this.accInfo.isSAVEPW() && this.loginMode == 0)
            this.hideIdEnabled = this.extraCheckBox.isChecked();
        // Trimmed password used by every telegram below.
        this.lastInput = passwordInput.getText().toString().trim();
        // 帳號不足七碼時前面補零
        if(this.accInfo.getTPProdID().toUpperCase().equals("TTB") ||
                this.accInfo.getTPProdID().toUpperCase().equals("CBS")) {
            // For example, 12345 becomes 0012345; empty IDs and IDs of seven or more characters
            // are left alone.
            if(!TextUtils.isEmpty(this.accountId) && this.accountId.length() < 7) {
                String zeroString = "";
                for(int i = 0; i < 7 - this.accountId.length(); i++)
                    zeroString += "0";
                this.accountId = zeroString + this.accountId;
            }
        }

        // When a LOGIN_VAR_CHECK preference exists it decides the flag in VAR, replacing the one
        // just taken from the checkbox; without it, the current flag is saved.
        this.syncVarCheckPreference();
        // On failure nothing is sent. In mode 0 the message goes through loginHandler, which runs
        // after the click handler has dismissed the dialog and then shows it again.
        if(!this.checkLoginInput(this.branchCode2,this.accountId, this.lastInput, this.loginMode))
            return;

        if (loginMode == 0) {
            if(this.accInfo.getTPProdID().equals("CBS"))
                this.loginHelper.showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));
            // Types 5, 6 and 8, and type 9 on entry 0, log in with branch and account; the other
            // types log in with an ID.
            if(this.accInfo.getLoginType()!=8 && this.accInfo.getLoginType()!=5 && this.accInfo.getLoginType()!=6
                    && (this.accInfo.getLoginType()!=9 || this.branchSpinner.getSelectedItemPosition()!=0)) {
                if(this.accInfo.getLoginType()==13) {
                    this.loadCAInfo();

                    this.tpLoginTelegram = TPTelegram.login(this.accountId, this.branchCode2, "", this.lastInput, this.certType, this.branchCode,
                            this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI, this.loginInfo.TimeMargin,
                            this.accInfo.getTPProdID(), this.loginTitle, "", UserGroup.getInstance().getMKEY());
                }
                else if(!this.accInfo.getTPProdID().toUpperCase().equals("GCSC")
                        && !this.accInfo.getTPProdID().toUpperCase().equals("KGI") && !this.accInfo.isLogin_7005()) {
                    // With MAM_CAP the password is also stored in the user group.
                    if (this.accInfo.getMAM_CAP()) {
                        UserGroup.getInstance().setUserKeyInPW(this.lastInput);
                    }
                    this.loadCAInfo();
                    // Builds the group's account-type string from the saved sub-users, adding one
                    // letter the first time each type appears: S for type 0, F for 1, G for 2.
                    // Because of the else-if chain each sub-user adds at most one letter, so users
                    // holding S and F, then F alone, give SF.
                    if(this.isw7006){
                        UserInfo[] SubuserInfo = TPUtil.loadAccountListFromSQLlite(activity, this.accInfo.getTPProdID()+this.accountId+"MAM");
                        if (SubuserInfo != null && SubuserInfo.length > 0){
                            StringBuffer buff = new StringBuffer();
                            TPUtil.updateSubUserId(activity,SubuserInfo,this.accountId);
                            boolean S = false;
                            boolean F = false;
                            boolean G = false;
                            for (int i = 0; i< SubuserInfo.length; i++){
                                UserInfo data = SubuserInfo[i];
                                if (!S && data.getAccountsByType(0).size() > 0){
                                    S = true;
                                    buff.append("S");
                                } else if (!F && data.getAccountsByType(1).size() > 0){
                                    F = true;
                                    buff.append("F");
                                } else if (!G && data.getAccountsByType(2).size() > 0){
                                    G = true;
                                    buff.append("G");
                                }
                            }
                            mamLoginid = buff.toString();
                        }
                    }
                    String mkey = UserGroup.getInstance().getMKEY();
                    if(!TextUtils.isEmpty(mamLoginid)){
                        this.tpLoginTelegram = TPTelegram.login(this.accountId, "", "", this.lastInput, this.certType, this.branchCode,
                                this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI, this.loginInfo.TimeMargin,
                                this.accInfo.getTPProdID(), this.loginTitle, "", mkey, mamLoginid);
                    }else{
                        // 此產品改用偏好設定中的 MKEY
                        if(this.accInfo.getTPProdID().equals("FBS")){
                            mkey = IOUtility.readString(PhoneDatabaseUtil.getPreference(activity, "FBSMKEY"));
                        }
                        this.tpLoginTelegram = TPTelegram.login(this.accountId, "", "", this.lastInput, this.certType, this.branchCode,
                                this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI, this.loginInfo.TimeMargin,
                                this.accInfo.getTPProdID(), this.loginTitle, "", mkey);
                    }
                } else {
                    // Group login by IDs: the main ID and password come first, followed by each
                    // saved sub-user.
                    UserInfo[] SubuserInfo = TPUtil.loadAccountListFromSQLlite(activity, this.accInfo.getTPProdID()+this.accountId+"MAM");
                    if (SubuserInfo != null) {
                        // Trims a full saved list. With a maximum of 5 and six saved sub-users, 6
                        // + 1 > 5, so the first 4 are kept and saved back, and the main user makes
                        // 5.
                        if(SubuserInfo.length + 1 > accInfo.getMULTI_ACCOUNTS_MAX() && accInfo.getDELETE_OVER_MAX_ACCOUNTS()) {
                            UserInfo[] _users = new UserInfo[accInfo.getMULTI_ACCOUNTS_MAX()-1];
                            System.arraycopy(SubuserInfo, 0, _users, 0, accInfo.getMULTI_ACCOUNTS_MAX()-1);
                            SubuserInfo = _users;
                            TPUtil.saveAccountListToSQLlite(activity,accInfo.getTPProdID(),this.accountId,SubuserInfo);
                        }
                        StringBuilder ids=new StringBuilder(this.accountId);
                        StringBuilder pws=new StringBuilder(this.lastInput);
                        StringBuilder pwdtypes=new StringBuilder(this.certType);
                        TPUtil.updateSubUserId(activity,SubuserInfo,this.accountId);
                        // Sub-users with an empty password or ID are skipped. The others are
                        // appended with semicolons, giving ids like A;B, passwords pa;pb and types
                        // S;F.
                        for(int i =0;i<SubuserInfo.length;i++){
                            UserInfo ud=SubuserInfo[i];
                            if(ud.getPWD().equals(""))
                                continue;
                            if("".equals(ud.getID()))
                                continue;
                            ids.append(";");
                            ids.append(ud.getID());
                            pws.append(";");
                            pws.append(ud.getPWD());
                            pwdtypes.append(";");
                            pwdtypes.append(ud.getPWDTYPE());
                        }
                        this.tpLoginTelegram = TPTelegram.login7005_ID(ids.toString(),
                                pws.toString(),
                                this.loginInfo.SN,
                                this.loginInfo.PhoneIMEI,
                                this.loginInfo.TimeMargin,
                                this.accInfo.getTPProdID(),pwdtypes.toString());
                    } else {
                        this.tpLoginTelegram = TPTelegram.login7005_ID(this.accountId,
                                this.lastInput,
                                this.loginInfo.SN,
                                this.loginInfo.PhoneIMEI,
                                this.loginInfo.TimeMargin,
                                this.accInfo.getTPProdID(),
                                this.certType);
                    }
                }
            }
            else if(this.accInfo.Login_7005_Mode == 1) {
                // Group login by branch and account. The saved-list key includes the branch code,
                // and the keyed-in branch and account are stored on ACCInfo.
                UserInfo[] SubuserInfo = TPUtil.loadAccountListFromSQLlite(activity,
                        this.accInfo.getTPProdID()+this.branchCode2+this.accountId+"MAM");
                this.accInfo.setKeyInBID(this.branchCode2);
                this.accInfo.setKeyInAC(this.accountId);
                if (SubuserInfo != null) {
                    if(SubuserInfo.length + 1 > accInfo.getMULTI_ACCOUNTS_MAX() && accInfo.getDELETE_OVER_MAX_ACCOUNTS()) {
                        UserInfo[] _users = new UserInfo[accInfo.getMULTI_ACCOUNTS_MAX()-1];
                        System.arraycopy(SubuserInfo, 0, _users, 0, accInfo.getMULTI_ACCOUNTS_MAX()-1);
                        SubuserInfo = _users;
                        TPUtil.saveAccountListToSQLlite(activity,accInfo.getTPProdID(),this.accountId,SubuserInfo);
                    }
                    TPUtil.updateSubUserId(activity,SubuserInfo,this.accountId);
                    // With the combine flag, each sub-user adds its own login branch and account.
                    // Otherwise all entries share the main branch and use the sub-user's ID.
                    // Sub-users without a password are skipped.
                    if(this.accInfo.isLOGIN_COMBINE_ACCOUNT_ID()) {
                        String bids = this.branchCode2;
                        String acs = this.accountId;
                        String pws = this.lastInput;
                        for(int i = 0; i < SubuserInfo.length; i++) {
                            if(!SubuserInfo[i].getPWD().equals("")) {
                                bids = bids + ";" + SubuserInfo[i].getLoginBID();
                                acs = acs + ";" + SubuserInfo[i].getLoginAC();
                                pws = pws + ";" + SubuserInfo[i].getPWD();
                            }
                        }
                        this.tpLoginTelegram = TPTelegram.login7005_AC(bids, acs, pws,
                                this.loginInfo.SN, this.loginInfo.PhoneIMEI, this.loginInfo.TimeMargin,
                                this.accInfo.getTPProdID());
                    } else {
                        String acs = this.accountId;
                        String pws = this.lastInput;
                        for(int i = 0; i < SubuserInfo.length; i++) {
                            if(!SubuserInfo[i].getPWD().equals("")) {
                                acs = acs + ";" + SubuserInfo[i].getID();
                                pws = pws + ";" + SubuserInfo[i].getPWD();
                            }
                        }
                        this.tpLoginTelegram = TPTelegram.login7005_AC(this.branchCode2, acs, pws,
                                this.loginInfo.SN, this.loginInfo.PhoneIMEI, this.loginInfo.TimeMargin,
                                this.accInfo.getTPProdID());
                    }
                } else {
                    this.tpLoginTelegram = TPTelegram.login7005_AC(this.branchCode2, this.accountId, this.lastInput,
                            this.loginInfo.SN, this.loginInfo.PhoneIMEI, this.loginInfo.TimeMargin,
                            this.accInfo.getTPProdID());
                }
            }
            else {
                // Branch login for the remaining cases: the account is padded for one product ID,
                // certificate data is loaded, and the ID slot stays empty.
                this.accountId = this.padAccountId(this.accountId);
                this.loadCAInfo();

                this.tpLoginTelegram = TPTelegram.login("", this.branchCode2, this.accountId, this.lastInput, this.certType, this.branchCode,
                        this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI, this.loginInfo.TimeMargin,
                        this.accInfo.getTPProdID(), this.loginTitle, "", UserGroup.getInstance().getMKEY());
            }
            // Saves the authentication choice so createAuthTypeLayout can restore it.
            if(this.accInfo.getLoginType() == 11)
                TPUtil.saveDataToSQLlite(this.activity, "LOGIN__ACCOUNT_PWDTYPE",
                        IOUtility.readBytes(this.certType));

            // Mode 0 sends nothing here; it reports what 0 to notification and leaves the telegram
            // in tpLoginTelegram.
            if(this.loginMode==0) {
                Message msg = Message.obtain();
                msg.what = 0;
                this.notification.notification(msg);
            }
        }   // end if (loginMode == 0)
        else if(this.loginMode==3){
            // Mode 3 loads certificate data first, builds the telegram with the same ID or branch
            // split as mode 0, and sends it at once.
            this.loadCAInfo();
            if(this.accInfo.getLoginType()!=8 && this.accInfo.getLoginType()!=5
                    && this.accInfo.getLoginType()!=6 && this.accInfo.getLoginType()!=9) {
                if(this.accInfo.getLoginType()==13) {
                    this.tpLoginTelegram = TPTelegram.login(this.accountId, this.branchCode2, "", this.lastInput, this.certType, this.branchCode,
                            this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI, this.loginInfo.TimeMargin,
                            this.accInfo.getTPProdID(), this.loginTitle, "", UserGroup.getInstance().getMKEY());
                }
                else
                    this.tpLoginTelegram = TPTelegram.login(this.accountId, "", "", this.lastInput, this.certType, this.branchCode,
                            this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI, this.loginInfo.TimeMargin,
                            this.accInfo.getTPProdID(), this.loginTitle, "", UserGroup.getInstance().getMKEY());
            }
            else
                this.tpLoginTelegram = TPTelegram.login("", this.branchCode2, this.accountId, this.lastInput, this.certType, this.branchCode,
                        this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI, this.loginInfo.TimeMargin,
                        this.accInfo.getTPProdID(), this.loginTitle, "", UserGroup.getInstance().getMKEY());

            this.sendTelegram();
        }   // end else if(this.loginMode==3)
        else if (loginMode == 1) {
            this.loginHelper.showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));
            boolean isAccountAlreadyExists = false;
            int userGroupSize = 0;
            UserGroup userGroup = UserGroup.getInstance();

            // Duplicate check. ID-based types, and group login mode 1, compare against the group's
            // users; branch types and isMAM_SINGLE compare against its accounts. The list size is
            // the count checked against MULTI_ACCOUNTS_MAX.
            if ((this.accInfo.getLoginType() != 8 && this.accInfo.getLoginType() != 5
                    && this.accInfo.getLoginType() != 6 && this.accInfo.getLoginType() != 9
                    && !this.accInfo.isMAM_SINGLE())
                    || this.accInfo.Login_7005_Mode == 1) {
                List<UserInfo> allUserList = userGroup.getAllUserList();

                for (int i = 0; i < allUserList.size(); i++)
                    if (this.accountId.equals(allUserList.get(i).getID()))
                        isAccountAlreadyExists = true;
                userGroupSize = allUserList.size();
            }
            else {
                List<UserDetailInfo> allAccountList = userGroup.getAllAccountList();
                for (int i = 0; i < allAccountList.size(); i++)
                    if (this.accountId.equals(allAccountList.get(i).getAC()))
                        isAccountAlreadyExists = true;
                userGroupSize = allAccountList.size();
            }
            if (this.hidePasswordInputView()) {
                // 密碼輸入框隱藏時，改用已登入帳號的密碼
                this.lastInput = userGroup.getMapUserInfo().getPWD();
            }

            // With a maximum of 5 and five entries the add is refused, and a duplicate is refused
            // with LOGIN_ACCOUNT_ALREADY. Either way no telegram is sent.
            if (userGroupSize >= this.accInfo.getMULTI_ACCOUNTS_MAX())
                this.loginHelper.showDialogMessage("帳號已超過上限 " + this.accInfo.getMULTI_ACCOUNTS_MAX() + "組");
            else if (1 == (isAccountAlreadyExists ? 1 : 0))
                this.loginHelper.showDialogMessage(ACCInfo.getMessage("LOGIN_ACCOUNT_ALREADY"));
            else {
                userGroup.setUserKeyInID(this.accountId);
                userGroup.setUserKeyInPW(this.lastInput);
                userGroup.setUserKeyInPWDType(this.certType);

                // The first logged-in user's ID goes into the telegram as the group login ID.
                List<UserInfo> loginUserList = UserGroup.getInstance().getLoginUserList();
                if (null != loginUserList && !loginUserList.isEmpty())
                    mamLoginid = loginUserList.get(0).getID();

                this.accountNumber = this.accountId;
                this.lastLoginPassword = this.lastInput;
                if (this.accInfo.getLoginType() != 8 && this.accInfo.getLoginType() != 5
                        && this.accInfo.getLoginType() != 6
                        && (this.accInfo.getLoginType() != 9 || this.branchSpinner.getSelectedItemPosition() != 0)) {
                    if (this.accInfo.getLoginType() == 13) {
                        this.loadCAInfo();
                        String[] tempdata = {this.branchCode2, this.accountId};
                        this.accInfo.setTEMPDATA(tempdata);

                        this.tpLoginTelegram = TPTelegram.login(this.accountId, this.branchCode2, "", this.lastInput, this.certType,
                                this.branchCode, this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI,
                                this.loginInfo.TimeMargin, this.accInfo.getTPProdID(), this.loginTitle, mamLoginid, UserGroup.getInstance().getMKEY());
                    }
                    else if (this.accInfo.isMAM_SINGLE()) {
                        // Here the account field holds the account number and the ID row holds the
                        // user ID, so the two are swapped before the telegram is built.
                        this.userKeyInAC = this.accountId;
                        this.accountId = this.UserSingleID_ET.getText().toString();
                        userGroup.setUserKeyInID(this.accountId);

                        this.accInfo.setSingle_BID(this.branchCode2);
                        this.accInfo.setSingle_AC(this.userKeyInAC);

                        this.loadCAInfo();

                        this.tpLoginTelegram = TPTelegram.login(this.accountId, this.branchCode2, this.userKeyInAC, this.lastInput, this.certType,
                                this.branchCode, this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI,
                                this.loginInfo.TimeMargin, this.accInfo.getTPProdID(), this.loginTitle, mamLoginid, UserGroup.getInstance().getMKEY());
                    }
                    else {
                        this.loadCAInfo();

                        this.tpLoginTelegram = TPTelegram.login(this.accountId, "", "", this.lastInput, this.certType,
                                this.branchCode, this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI,
                                this.loginInfo.TimeMargin, this.accInfo.getTPProdID(), this.loginTitle, mamLoginid,
                                UserGroup.getInstance().getMKEY());
                    }
                }
                else {
                    this.accountId = this.padAccountId(this.accountId);
                    this.loadCAInfo();
                    String[] tempdata = {this.branchCode2, this.accountId};
                    this.accInfo.setTEMPDATA(tempdata);

                    this.tpLoginTelegram = TPTelegram.login("", this.branchCode2, this.accountId, this.lastInput, this.certType,
                            this.branchCode, this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI,
                            this.loginInfo.TimeMargin, this.accInfo.getTPProdID(),this.loginTitle, mamLoginid, UserGroup.getInstance().getMKEY());
                }
                this.sendTelegram();
            }
            // Stops the progress shown at the start of this mode, whether the add was refused or
            // sent.
            this.loginHelper.stopProgressDialog();
        }
        else if (loginMode == 2) {
            // Mode 2 logs in the fixed account again. The keyed-in values go to the user group and
            // TEMPDATA, and then the telegram is sent.
            this.loginHelper.showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));

            UserGroup userGroup = UserGroup.getInstance();
            userGroup.setUserKeyInID(this.accountId);
            userGroup.setUserKeyInPW(this.lastInput);

            this.accountNumber = this.accountId;
            this.lastLoginPassword = this.lastInput;

            String[] tempdata = {this.branchCode2, this.accountNumber};
            this.accInfo.setTEMPDATA(tempdata);

            if (this.accInfo.getLoginType() != 8 && this.accInfo.getLoginType() != 5
                    && this.accInfo.getLoginType() != 6
                    && (this.accInfo.getLoginType() != 9 || this.branchSpinner.getSelectedItemPosition() != 0)) {
                if (this.accInfo.getLoginType() == 13) {
                    this.tpLoginTelegram = TPTelegram.login(this.accountId, this.branchCode2, "", this.lastInput, this.certType,
                            this.branchCode, this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI,
                            this.loginInfo.TimeMargin, this.accInfo.getTPProdID(), this.loginTitle, "", UserGroup.getInstance().getMKEY());
                }
                else {
                    this.tpLoginTelegram = TPTelegram.login(this.accountId, "", "", this.lastInput, this.certType,
                            this.branchCode, this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI,
                            this.loginInfo.TimeMargin, this.accInfo.getTPProdID(), this.loginTitle, "", UserGroup.getInstance().getMKEY());
                }
            }
            else {
                this.accountId = this.padAccountId(this.accountId);

                this.tpLoginTelegram = TPTelegram.login("", this.branchCode2, this.accountId, this.lastInput, this.certType,
                        this.branchCode, this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI,
                        this.loginInfo.TimeMargin, this.accInfo.getTPProdID(),this.loginTitle, "", UserGroup.getInstance().getMKEY());
            }

            this.sendTelegram();
        }   // end else if (loginMode == 2)
    }
	protected boolean loginStateFlag;

	/**
	 * Hook: return true to skip the keep-password agreement handler that initKeepPasswordCheckBox
	 * would install.
	 */
	protected boolean interceptPasswordFill(View view, CheckBox saveCheckBox) {
		return false;
	}


	/**
	 * Handler of the try button. Type 4 checks the ID and enters trial with it. Type 12 opens a
	 * web page, an app or a custom dialog. Other types use a try URL, an app from
	 * LOGIN_CANCEL_ACTIONVIEW_URL, or onLoginSuccess.
	 */
	protected void doLogin() {
		if (this.accInfo.getLoginType() == 4) {
			this.hasSavedId = this.cbRememberAccount.isChecked();
			this.accountId = this.accountEdit.getText().toString().trim().toUpperCase();
			if (this.accountId == null || this.accountId.equals("")) {
				this.showLoginMessage(this.loginMode, ACCInfo.getMessage("LOGIN_ERR_AC"));
			} else if (!TPUtil.IDCheck(this.accountId)) {
				// An invalid ID goes through loginHandler as what 0, so the message is shown and
				// the dialog comes back.
				this.loginHandler.sendMessage(this.loginHandler.obtainMessage(0, ACCInfo.getMessage("LOGIN_ERR_IUID")));
			} else {
				this.loginHelper.setVersionType(false);
				this.loginHelper.setTrail(true);
				// The entered ID becomes the unique ID, and notification gets what 1 as in
				// onLoginSuccess.
				this.loginHelper.setUnique(this.accountId);
				this.accInfo.setTPUniqueID(this.accountId);
				Toast.makeText(this.activity, ACCInfo.getMessage("LOGIN_FREE"), Toast.LENGTH_SHORT).show();
				Message message = Message.obtain();
				message.what = 1;
				this.notification.notification(message);
			}
		} else if (this.accInfo.getLoginType() == 12) {
			if (this.accInfo.getTPProdID().equals("CAP")) {
				if (!this.accInfo.getLOGIN_TRY_URL().equals("")) {
					this.showOpenWebConfirm(this.accInfo.getLOGIN_TRY_URL());
				}
			} else if (this.loginHelper.containsFinanceItemKey("LOGIN_CANCEL_ACTIONVIEW_URL")) {
				final String[] financeItem = (String[])this.loginHelper.getFinanceItem("LOGIN_CANCEL_ACTIONVIEW_URL");
				String cancelTarget = null;
				// Only a first entry that is not blank counts as a target.
				if (financeItem != null && financeItem.length > 0) {
					final String firstEntry = financeItem[0];
					if (firstEntry != null && !firstEntry.trim().equals("")) {
						cancelTarget = financeItem[0];
					}
				}
				if (cancelTarget != null) {
					if (this.accInfo.getLoginOpenAPP()) {
						this.showOpenAppDialog(ACCInfo.getMessage("OPEN_APP_MSG"), cancelTarget);
						return;
					}
					// The special value CustomViewDialog shows the helper's dialog, which brings
					// the login dialog back when dismissed.
					if (cancelTarget.equals("CustomViewDialog")) {
						this.showCustomDialog(this.loginHelper.getCustomViewDialog());
						return;
					}
					// Opens the page, then exits through the helper.
					TPUtil.openWebPage(this.activity, cancelTarget);
					this.loginHelper.exit();
				} else {
					Toast.makeText(this.activity, ACCInfo.getMessage("OPEN_URL_NOT_FOUND"), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this.activity, ACCInfo.getMessage("OPEN_URL_NOT_FOUND"), Toast.LENGTH_LONG).show();
			}
		} else if (!this.accInfo.getLOGIN_TRY_URL().equals("")) {
			this.showOpenWebConfirm(this.accInfo.getLOGIN_TRY_URL());
		} else if (this.loginHelper.containsFinanceItemKey("LOGIN_CANCEL_ACTIONVIEW_URL")) {
			final String[] financeItem = (String[])this.loginHelper.getFinanceItem("LOGIN_CANCEL_ACTIONVIEW_URL");
			try {
				// Only the open-app setting acts here; an exception, such as from a missing entry,
				// is printed and ignored.
				if (this.accInfo.getLoginOpenAPP()) {
					this.showOpenAppDialog(ACCInfo.getMessage("OPEN_APP_MSG"), financeItem[0]);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			this.onLoginSuccess();
		}
	}

	protected void syncVarCheckPreference() {
		byte[] preference = PhoneDatabaseUtil.getPreference(getContext(), "LOGIN_VAR_CHECK");
	
		// VAR has the form tag:flag, and the flag is touched only when VAR splits into exactly two
		// parts. For example, VAR #EACCHK:N with no preference saves 1; a later VAR #EACCHK:Y with
		// preference 1 becomes #EACCHK:N.
		String[] splitvar = accInfo.getVAR().split(":");
	
		String userSetting = null;
		// 偏好值 "0" 對應 VAR 的 Y，"1" 對應 N
		if (preference != null) {
			try {
				// UTF-8 is always supported, so the catch only satisfies the checked exception.
				userSetting = new String(preference, 0, preference.length, "UTF-8").trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(userSetting)) {
				if (userSetting.equals("0")) {
					if (splitvar.length == 2)
						accInfo.setVAR(splitvar[0] + ":" + "Y");
				} else if (userSetting.equals("1")) {
					if (splitvar.length == 2)
						accInfo.setVAR(splitvar[0] + ":" + "N");
				}
			}
		} else {
			if (splitvar.length == 2) {
				String varValue = splitvar[1];
				if (varValue.equals("Y")) {
					PhoneDatabaseUtil.setPreference(getContext(), "LOGIN_VAR_CHECK", "0".getBytes());
				} else if (varValue.equals("N")) {
					PhoneDatabaseUtil.setPreference(getContext(), "LOGIN_VAR_CHECK", "1".getBytes());
				}
			}
		}
	}

	/**
	 * Asks before switching to the app named by packageName. The dialog cannot be cancelled, and
	 * both buttons bring the login dialog back.
	 */
	protected void showOpenAppDialog(final String message, final String packageName) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setTitle("切換確認");
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialogInterface, final int which) {
				TPLoginDialog.this.loginHelper.removeOnDismissListener();
				TPLoginDialog.this.loginDialog.show();
			}
		});
		builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialogInterface, final int which) {
				try {
					// An installed app is started with the APSOURCE extra. A null launch intent,
					// or an ActivityNotFoundException, falls through to the store page.
					final Intent launchIntentForPackage = TPLoginDialog.this.activity.getPackageManager().getLaunchIntentForPackage(packageName);
					if (launchIntentForPackage != null) {
						launchIntentForPackage.putExtra("APSOURCE", "cloud");
						TPLoginDialog.this.activity.startActivity(launchIntentForPackage);
						TPLoginDialog.this.loginDialog.show();
						return;
					}
				}
				catch (ActivityNotFoundException ex) {
					ex.printStackTrace();
				}
				// 未安裝時導向商店頁面
				TPLoginDialog.this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
				TPLoginDialog.this.loginDialog.show();
			}
		});
		builder.show();
	}
	protected void setupExtraLayout(ViewGroup contentGroup) {

	}
	public CheckBox getCbLoginForeignAccount(){
		return this.cbLoginForeignAccount;
	}

	public Context getContext() {
		return activity;
	}

	/**
	 * 平板登入框
	 */
	public Dialog getGPadLoginDialog(TPLoginWrapper wrapper, int dialogMode) {
		// Hook for a tablet dialog; it returns null here.
		return null;
	}


	public int getMode() {
		return loginMode;
	}


	public EditText getPasswordInput() {
		return passwordInput;
	}

	public ViewGroup getRootView() {
		return dialogRootView;
	}
	
	public ITPLoginHelper getTPLoginHelper() {
		return loginHelper;
	}
	/**
	 * 取得已輸入之TPUniqueID，如果有的話
	 */
	public String getUserKeyInUID(){
		return this.accountId;
	}

	protected void openUrl(String url) {
		// Null or empty URLs are ignored.
		final boolean hasUrl = !TextUtils.isEmpty(url);
		if (!hasUrl) {
			return;
		}
		final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		this.activity.startActivity(intent);
	}
	/***
	 * 在登入窗內容群組下方加入按鈕列，並設為 Builder 的內容。
	 * @param builder 登入窗Builder
	 * @param contentGroup 登入窗內容群組
	 * @param isGroupLogin 傳給按鈕列的旗標
	 * @return Builder
	 */
	protected AlertDialog.Builder applyButtonLayout(AlertDialog.Builder builder, ViewGroup contentGroup, boolean isGroupLogin) {
		contentGroup.addView(getbuttonlayout_URL(isGroupLogin));
		builder.setView(contentGroup);
		return builder;
	}

	public boolean hidePasswordInputView() {
		// True only when adding a user in mode 1 for one product ID. The password row is then left
		// out, and doLogin uses the group's password.
		return loginMode == 1 && accInfo.getTPProdID().toUpperCase().equals("KGI");
	}
	
	/**
	 * Loads branch and account for branch login from the given user, or else from the BID
	 * last-login file stored as branch#account, then prepares the mask. autoLoginFlag becomes
	 * saveBidLastLogin in sendTelegram.
	 */
	protected void initLoginIds() {
		autoLoginFlag = true;
		
		if(userInfo != null) {
			String loginBID = userInfo.getLoginBID();
			String loginAC = userInfo.getLoginAC();
			// Both values must be present; otherwise nothing is taken from the user and hasSavedId
			// becomes false.
			if(!TextUtils.isEmpty(loginBID) && !TextUtils.isEmpty(loginAC)) {
				branchCode2 = userInfo.getLoginBID();
				accountId = userInfo.getLoginAC();
				hasSavedId = true;
			}
			else {
				hasSavedId = false;
			}
		}
		else {
			byte[] loginId = IOUtility.loadFile(activity, accInfo.getTPProdID()+"_BIDlastlogin", true);
			if (loginId != null) {
				String str = IOUtility.readString(loginId);
				String[] loginInfo = str.split("#");
				branchCode2 = loginInfo[0];
				accountId = loginInfo[1];

				hasSavedId = true;
			} else {
				hasSavedId = false;
			}
		}

		// CBS、BOT 開啟 HIDEID 時，隱藏後的 UID 另存於 inputText
		if (((accInfo.getTPProdID().equals("CBS") || accInfo.getTPProdID().equals("BOT")) && accInfo
				.getHIDEID()) && !TextUtils.isEmpty(accountId)) {
			inputText = TPUtil.getShowUID(accountId);
		} else if (accInfo.getTPProdID().equals("CHS") && accInfo.getHIDEID() && !TextUtils.isEmpty(accountId)) {
			displayName = TPUtil.getShowUID(accountId);
		} else if (accInfo.getHIDEID() && !TextUtils.isEmpty(accountId)) {
			displayName = TPUtil.getShowUID(accountId);
		}		
	}

	protected AlertDialog.Builder buildExtraDialog(AlertDialog.Builder builder, final ViewGroup group) {
		// Hook for one product's dialog. createLoginDialog2 replaces its builder with the result,
		// so that product needs an override that returns a builder.
		return null;
	}
	
	public boolean isEnableFingerPrinter() {
		return enableFingerPrinter;
	}

	public boolean isLoginPWChecked() {
		return hideIdEnabled;
	}
	
	public boolean isSubUserLogin() {
		return isSubUserLogin;
	}
	
	protected void loadLastLoginId() {
		// The whole file content is the ID. A missing file clears hasSavedId and leaves accountId
		// as it was.
		byte[] loginId = IOUtility.loadFile(activity, accInfo.getTPProdID()+"_lastlogin", true);
		if (loginId != null) {
			String str = IOUtility.readString(loginId);
			accountId = str;
			displayName = TPUtil.getShowUID(accountId);
			hasSavedId = true;
		} else {
			hasSavedId = false;
		}	
	}

	View initKeepIdCheckBox(View view, final int mode) {
		final CheckBox checkbox = (CheckBox) view.findViewById(R.id.login_keep_id);
		// Visible and labelled only in mode 0, and checked from hasSavedId. A custom message equal
		// to its own key is treated like a missing one.
		if (mode == 0) {
			checkbox.setVisibility(View.VISIBLE);
			checkbox.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("TEXT_SIZE"));

			if (this.accInfo.getLoginType() == 1 || this.accInfo.getLoginType() == 2 || this.accInfo.getLoginType() == 4 || this.accInfo.getLoginType() == 11 || this.accInfo.getLoginType() == 12) {
				final String message = ACCInfo.getMessage("CUSTOM_LOGIN_CHECK");
				if (message != null && !message.equals("") && !message.equals("CUSTOM_LOGIN_CHECK")) {
					checkbox.setText(message);
				} else {
					checkbox.setText(ACCInfo.getMessage("LOGIN_CHECK"));
				}
			} else if (this.accInfo.getLoginType() == 8 || this.accInfo.getLoginType() == 5 || this.accInfo.getLoginType() == 10 || this.accInfo.getLoginType() == 6 || this.accInfo.getLoginType() == 13) {
				final String message2 = ACCInfo.getMessage("CUSTOM_LOGIN2_CHECK");
				if (message2 == null || message2.equals("") ||
					message2.equals("CUSTOM_LOGIN2_CHECK")) {
					checkbox.setText(ACCInfo.getMessage("LOGIN2_CHECK"));
				} else {
					checkbox.setText(message2);
				}
			} else if (this.accInfo.getLoginType() == 7) {
				checkbox.setText(ACCInfo.getMessage("LOGIN_CHECK2"));
			}
			checkbox.setChecked(hasSavedId);
		}
		return checkbox;
	}

	protected void showCustomDialog(Dialog dialog) {
		if (dialog != null) {
			// Brings the login dialog back when the custom dialog is dismissed; a null dialog is
			// ignored.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(final DialogInterface dialogInterface) {
					TPLoginDialog.this.loginDialog.show();
				}
			});
			dialog.show();
		}
	}

	protected View initKeepPasswordCheckBox(View view, final int mode) {
		final CheckBox cbSavePW = (CheckBox) view.findViewById(R.id.login_keep_password);
		ACCInfo accInfo = ACCInfo.getInstance();

		Context context = view.getContext();

		// Only mode 0 with SAVEPW. A saved password file for the product and account fills
		// passwordInput, which createPasswordLayout must already have created, and checks the box.
		if (mode == 0 && accInfo.isSAVEPW()) {
			cbSavePW.setVisibility(View.VISIBLE);

			cbSavePW.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("TEXT_SIZE"));
			cbSavePW.setText(ACCInfo.getMessage("LOGIN_CHECK_PW"));
			byte[] pw = null;
			if (!TextUtils.isEmpty(accountId))
				pw = IOUtility.loadFile(context, accInfo.getTPProdID() + "_" + accountId + "_loginpw", true);

			if (pw != null) {
				hideIdEnabled = true;
				passwordInput.setText(IOUtility.readString(pw).trim());

			} else {
				hideIdEnabled = false;
			}
			cbSavePW.setChecked(hideIdEnabled);
			if (!interceptPasswordFill(view, cbSavePW))
				initKeepPasswordBox(this.activity, view);
		}
		return cbSavePW;
	}

	protected void setupPasswordInput(final EditText editText) {
		editText.setSingleLine();

		int defaultMaxInputLength = 12;
		// The maximum length is LOGIN_PW_LIMIT_MAX when the limit is on, else 12, and 0 also falls
		// back to 12. A LOGIN_PW_MAX_INPUT_LENGTH message overrides it. With the limit on, a max
		// of 16 and no message, the result is 16. A non-numeric message is printed and the
		// computed value kept.
		int maxInputLength = accInfo.LOGIN_PW_LIMIT ? accInfo.LOGIN_PW_LIMIT_MAX : defaultMaxInputLength;
		String maxInputString = ACCInfo.getMessageWithDefaultString("LOGIN_PW_MAX_INPUT_LENGTH",
				String.valueOf(maxInputLength != 0 ? maxInputLength : defaultMaxInputLength));
		try {
			maxInputLength = Integer.parseInt(maxInputString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxInputLength) });
		if (isPasswordRequired())
			editText.setKeyListener(TPUtil.getNumberKeyListen());

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(final Editable editable) {}

			@Override
			public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {}

			@Override
			public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
				boolean b = false;
				if (charSequence.toString().length() > 0) {
					// 檢查新輸入的字元：全形、中文或空白皆不允許
					final String substring = charSequence.subSequence(start, start + count).toString();
					// Rejects newly inserted text that contains a character above 0xFF, CJK
					// characters or whitespace, and then clears the whole field. The nested call
					// from that clear sees empty text and stops.
					if (substring.matches("(?s).*[^\\x00-\\xff].*") || substring.matches("[\\u4e00-\\u9fa5]+") || substring.matches("(?s).*[\\s].*")) {
						b = true;
					}
					if (b) {
						loginHelper.showDialogMessage("輸入格式有誤,請重新輸入!");
						editText.setText("");
						editText.setSelection(0);
					}
				}
			}
		});
	}
	
	protected void showOpenWebConfirm(final String url) {
		// When the helper asks for a charge prompt, the warning text differs; both forms open the
		// URL only after OK.
		final boolean promptCharge = this.loginHelper.isPromptCharge();
		if (promptCharge) {
			new AlertDialog.Builder(this.activity).setIcon(this.loginHelper.getImage(200001))
				.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
				.setMessage(ACCInfo.getMessage("TO_SAY_CHARGE"))
				.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialogInterface, final int which) {
						TPLoginDialog.this.openUrl(url);
					}
				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialogInterface, final int which) {
						dialogInterface.dismiss();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(final DialogInterface dialogInterface) {
						dialogInterface.dismiss();
					}
				}).show();
		}
		else {
			new AlertDialog.Builder(this.activity).setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
				.setMessage(ACCInfo.getMessage("OPEN_WEB_ALERT_MSG"))
				.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialogInterface, final int which) {
						TPLoginDialog.this.openUrl(url);
					}
				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialogInterface, final int which) {
						dialogInterface.dismiss();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(final DialogInterface dialogInterface) {
						dialogInterface.dismiss();
					}
				}).show();
		}
	}

	// 依 isPwShow 設定顯示「顯示密碼」選項
	void initShowPasswordCheckBox(View view, int mode) {
		ACCInfo accInfo = ACCInfo.getInstance();
		// Shown only in mode 0 with isPwShow. Ticking it reveals the password while keeping the
		// cursor position.
		if (mode == 0 && accInfo.isPwShow) {
			ITPLoginHelper helper = this.getTPLoginHelper();
			final CheckBox showPasswordCheckbox = (CheckBox) view.findViewById(R.id.login_show_password);
			showPasswordCheckbox.setVisibility(View.VISIBLE);
			showPasswordCheckbox.setTextSize(TypedValue.COMPLEX_UNIT_PX, helper.getTextSize("TEXT_SIZE"));
			showPasswordCheckbox.setText(ACCInfo.getMessage("LOGIN_CHECK_PW_SHOW"));
			showPasswordCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    final int selectionStart = passwordInput.getSelectionStart();
                    if (isChecked) {
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    passwordInput.setSelection(selectionStart);
                }
            });
        }
    }

    String[] initForeignAccountCheck(final View view) {
		String[] array = {"", ""};
        // VAR may hold several sections joined by @, and the one containing #EACCHK is taken.
        // split with limit 2 keeps any further colons in the flag, so A:1@#EACCHK:Y gives
        // {#EACCHK, Y}.
        if(!this.accInfo.getVAR().equals("")) {
        	int showForeignCheck = 1;
        	if(this.accInfo.getVAR().indexOf("@") != -1) {
        		final String[] split = this.accInfo.getVAR().split("@");
        		for(int length = split.length, i = 0; i < length; ++i) {
        			if(split[i].indexOf("#EACCHK") != -1) {
        				array = split[i].split(":", 2);
        				break;
        			}
        		}
        	} else {
        		array = this.accInfo.getVAR().split(":",2);
        	}
        	// The checkbox appears only for the two tags that doLogin recognises. Its state comes
        	// from a per-account file when one exists, otherwise from the VAR flag. It is hidden
        	// again for one product ID in mode 1.
        	if (!array[0].equals("#EACCHK") && !array[0].equals("#CBS1")) {
        		showForeignCheck = 0;
        	}
        	if (showForeignCheck != 0) {
        		cbLoginForeignAccount = (CheckBox) view.findViewById(R.id.login_check_overseas_account);
        		cbLoginForeignAccount.setVisibility(View.VISIBLE);
        		cbLoginForeignAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("TEXT_SIZE"));
        		cbLoginForeignAccount.setText(ACCInfo.getMessage("FOREIGN_LOGIN_CHECK"));
        		final byte[] loadFile = IOUtility.loadFile(this.getContext(), accInfo.getTPProdID() + "_" + accountId + "_FLCheck", true);
        		if (loadFile != null) {
        			if (IOUtility.readString(loadFile).trim().equals("Y")) {
        				cbLoginForeignAccount.setChecked(true);
        			} else {
        				cbLoginForeignAccount.setChecked(false);
        			}
        		} else if (array[1].equals("Y")) {
        			cbLoginForeignAccount.setChecked(true);
        		} else {
        			cbLoginForeignAccount.setChecked(false);
        		}
        		if (this.accInfo.getTPProdID().equals("CBS") && this.loginMode == 1) {
        			cbLoginForeignAccount.setVisibility(View.GONE);
        		}
        	}
        }
        return array;
    }
    
	protected void showBiometricLogin() {
		// Requires the activity to be a FragmentActivity; the cast fails otherwise.
		fingerTouchHelper.showBiometricPrompt((FragmentActivity) activity);
	}
    protected String loginText;

    /**
     * 檢查是否有保存的觸控憑證
     * 根據當前選擇的登入方式（分公司或一般）來判斷
     */
    protected boolean hasTouchLoginData() {
        boolean hasTouchData = false;
        FinanceDatabase financeDatabase = getFinanceDatabase();

        // 帳號登入時需組合分公司代碼查詢
        if (isAccountSelected()) {
            String account;

            // 檢查分公司代碼是否有效
            if (TextUtils.isEmpty(branchCode2) || !bidList[branchSpinner.getSelectedItemPosition()][0].equals(branchCode2)) {
                // The branch is corrected to the spinner's current row when it is empty or
                // different, so the key matches what the user sees.
                branchCode2 = bidList[branchSpinner.getSelectedItemPosition()][0];
            }

            // 檢查顯示的帳號是否已被遮蔽
            if (accountId.contains("*")) {
                // 從檔案載入最後的真實帳號
                byte[] accountData = IOUtility.loadFile(activity, accInfo.getTPProdID() + "_BIDlastlogin", true);
                if (accountData != null) {
                    String[] accountInfo = IOUtility.readString(accountData).split("#");
                    // A masked ID is replaced by the real one from the BID last-login file, which
                    // also resets the branch.
                    branchCode2 = accountInfo[0];
                    accountId = accountInfo[1];
                }
            }
            // 組合 "分公司-帳號" 格式進行查詢
            account = branchCode2 + "-" + accountId;

            // 使用完整帳號進行查詢
            hasTouchData = financeDatabase.isTouchDataForUsed(CryptUtil.encryptString(account), accInfo.getTPProdID());

        } else {
            // ID login: a masked ID is replaced from the last-login file and its mask recomputed,
            // and the key is the bare ID.
            String account = accountId;
            if (accountId.contains("*")) {
                byte[] data = IOUtility.loadFile(activity,accInfo.getTPProdID()+"_lastlogin",true);
                if (data != null) {
                    accountId=IOUtility.readString(data);
                    displayName = TPUtil.getShowUID(accountId);
                }
                account=accountId;
            }
            hasTouchData = financeDatabase.isTouchDataForUsed(CryptUtil.encryptString(account), accInfo.getTPProdID());
        }

        return hasTouchData;
    }

    /**
     * 啟動指紋登入流程
     * 統一處理指紋識別初始化
     */
    protected void startFingerprintLogin() {
        // 啟動指紋識別
        fingerTouchHelper.identifyImmediately();
        fingerTouchHelper.startFingerprintListening();
        fingerTouchHelper.startListening(null);
        // Recognition is started before the custom dialog is shown.
        fingerTouchHelper.showDialog(fingerprintDialog);
    }

    /**
     * 根據產品類型對帳號進行補零處理
     * @param accountId 原始帳號
     * @return 補零後的帳號
     */
    protected String padAccountId(String accountId) {
        if (accInfo.getTPProdID().toUpperCase().equals("CBS")) {
            // For example, 123 becomes 0000123; other product IDs pass through unchanged.
            while (accountId.length() < 7) {
                accountId = "0" + accountId;
            }
        }
        return accountId;
    }



    // 建立登入方式選擇版面
    protected ViewGroup createLoginTypeLayout2(final Context context) {
        // Login-way selector for type 9: entry 0 is branch and account, entry 1 is ID. The
        // starting entry comes from the saved position, or is 0 when ACCInfo's login mode is still
        // -1.
        ViewGroup wrapper = createVerticalLayout(context);

        LinearLayout spinnerLayout = new LinearLayout(activity);
        spinnerLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView label = new TextView(activity);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE"));
        label.setText("登　入：");

        String[] mode = {"帳號","身分證號"};
        // 登入方式的下拉選單
        ArrayAdapter<String> spinnerAdapter;
        if (isTabletScreen()) {
            spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview_pad_login, mode) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    TextView tv = (TextView) row;
                    tv.setSingleLine();
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE"));
                    return row;
                }
            };
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
        }else {
            spinnerAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, mode) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    TextView tv = (TextView) row;
                    tv.setSingleLine();
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE_SMALL"));
                    return row;
                }
            };
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_drop_textview);
        }

        accountSpinner = new Spinner(activity);
        accountSpinner.setAdapter(spinnerAdapter);


        byte[] btcData= TPUtil.loadDataFromSQLlite(activity,"LOGIN_ID_BRANCH_CHANGE_TRY");
        if (btcData==null) {
            if (accInfo.getLoginMode() == -1) {
                accInfo.setLoginMode(0);
            }
        }else{
            String historyTBC=IOUtility.readString(btcData);
            // The saved text must be a number, since parseInt throws NumberFormatException
            // otherwise.
            accInfo.setLoginMode(Integer.parseInt(historyTBC));
        }
        accountSpinner.setSelection(accInfo.getLoginMode());


        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    titleView.setVisibility(View.VISIBLE);
                    branchSpinner.setVisibility(View.VISIBLE);

                    titleView2.setText(ACCInfo.getMessage("LOGIN2_TITLE2"));
                    hintTextView.setText(ACCInfo.getMessage("LOGIN2_TITLE3"));

                    String tmEP = ACCInfo.getMessage("CUSTOM_LOGIN2_CHECK");
                    if (tmEP == null || tmEP.equals("") || tmEP.equals("CUSTOM_LOGIN2_CHECK")) {
                        tmEP = ACCInfo.getMessage("LOGIN2_CHECK");
                    }
                    cbRememberAccount.setText(tmEP);

                    // Reloads the saved branch and account, then selects the matching branch row.
                    initLoginIds();
                    for (int i = 0; i < bidList.length; i++) {
                        if (bidList[i][0].equals(branchCode2)) {
                            branchSpinner.setSelection(i);
                        }
                    }
                    if (accountId != null) {
                        // In branch mode a stored value of eight or more characters is not shown.
                        // Shorter ones are, masked through inputText when IDs are hidden.
                        if (accountId.length() >= 8) {
                            accountEdit.setText("");
                        } else {
                            if (accInfo.getHIDEID() && !inputText.equals("")){
                                // Set before the masked setText so that the account watcher
                                // ignores it.
                                caChanged = true;
                                accountEdit.setText(inputText);
                            }
                            else{
                                accountEdit.setText(accountId);
                            }
                        }
                    } else {
                        accountEdit.setText("");
                    }

                    // Switching ways clears the password and lets resetFingerprintInput re-arm
                    // recognition.
                    passwordInput.setText("");
                    cbRememberAccount.setChecked(hasSavedId);

                    resetFingerprintInput();

                } else {
                    if (accInfo.getTPProdID().equals("TBS") || accInfo.getTPProdID().equals("CBS") || accInfo.getTPProdID().equals("BOT")) {
                        branchCode2 = ""; // 清空分公司代碼
                    }

                    titleView.setVisibility(View.GONE);
                    branchSpinner.setVisibility(View.GONE);

                    titleView2.setText(ACCInfo.getMessage("LOGIN_TITLE1"));
                    hintTextView.setText(ACCInfo.getMessage("LOGIN_TITLE2"));

                    String tmEP = ACCInfo.getMessage("CUSTOM_LOGIN_CHECK");
                    if (tmEP == null || tmEP.equals("") || tmEP.equals("CUSTOM_LOGIN_CHECK")) {
                        tmEP = ACCInfo.getMessage("LOGIN_CHECK");
                    }
                    cbRememberAccount.setText(tmEP);

                    // 依模式載入最後登入資訊，並保留記住帳號狀態
                    if (loginMode != 1 && loginMode != 2) {
                        loadLastLoginId();
                    }
                    cbRememberAccount.setChecked(hasSavedId);
                    if (accountId != null) {
                        if (loginMode == 1) {
                            accountEdit.setText("");
                        } else {
                            // 隱藏帳號時顯示遮罩後的帳號
                            if (accInfo.getHIDEID() && !displayName.equals("") && displayName.length() > 7) {
                                accountEdit.setText(displayName);
                            } else {
                                // 帳號長度不足 8 碼時不帶出至畫面上
                                if (accountId.length()<8)
                                    accountEdit.setText("");
                                else
                                    accountEdit.setText(accountId);
                            }
                        }
                    } else {
                        accountEdit.setText("");
                    }

                    passwordInput.setText("");
                    resetFingerprintInput();

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // For two product IDs in modes 1 and 2, the ID way is forced and the selector hidden.
        if ((accInfo.getTPProdID().equals("TBS")&&(loginMode==1||loginMode==2)) ||
                (accInfo.getTPProdID().equals("CBS")&&(loginMode==1||loginMode==2))) {
            accountSpinner.setSelection(1);
            label.setVisibility(View.GONE);
            accountSpinner.setVisibility(View.GONE);
        }

        // 加入元件到版面配置中
        LinearLayout rowLayout = new LinearLayout(activity);
        rowLayout.addView(label, labelParams);

        rowLayout.addView(accountSpinner, inputParams);

        wrapper.addView(rowLayout);


        wrapper.addView(spinnerLayout);

        return wrapper;
    }

    /**
     * 建立分公司選擇版面
     */
    protected View createBranchView(Context context) {
        // loadBranchNames also sets selectedIndex, which the spinner uses below.
        final List<String> branchList = loadBranchNames();

        LinearLayout branchLayout = new LinearLayout(context);
        branchLayout.setOrientation(LinearLayout.HORIZONTAL);

        // 分公司標籤
        titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE"));
        titleView.setText(ACCInfo.getMessage("LOGIN2_TITLE1"));

        branchLayout.addView(titleView,labelParams);

        // 分公司下拉選單
        if (isTabletScreen()){
            accountAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview_pad_login, branchList){

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    // 設置下拉菜單中每個選項的大小
                    View rootView =  super.getDropDownView(position, convertView, parent);
                    ((TextView)rootView).setTextSize(TypedValue.COMPLEX_UNIT_PX,loginHelper.getTextSize("TEXT_SIZE"));
                    return rootView;
                }
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    TextView tv = (TextView) row;
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            loginHelper.getTextSize("TEXT_SIZE"));
                    return row;
                }
            };
            accountAdapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);


        }else {
            accountAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, branchList){

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    // 設置下拉菜單中每個選項的大小
                    View rootView =  super.getDropDownView(position, convertView, parent);
                    ((TextView)rootView).setTextSize(TypedValue.COMPLEX_UNIT_PX,loginHelper.getTextSize("TEXT_SIZE"));
                    return rootView;
                }
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    TextView tv = (TextView) row;
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            loginHelper.getTextSize("TEXT_SIZE_SMALL"));
                    return row;
                }
            };
            accountAdapter.setDropDownViewResource(R.layout.spinner_drop_textview);
        }
        branchSpinner = new Spinner(context);
        branchSpinner.setAdapter(accountAdapter);
        // selectedIndex from loadBranchNames picks the starting row.
        branchSpinner.setSelection(selectedIndex);
        // 此登入模式下不可切換分公司
        if (loginMode == 2) {
            branchSpinner.setEnabled(false);
        }

        branchLayout.addView(branchSpinner, inputParams);

        return branchLayout;
    }





    /**
     * Order matters: the body is stored in dialogRootView before createProdLoginDialog reads it
     * through getRootView. showFingerprint reaches the OK handlers as the flag they pass to
     * doLogin.
     */
    protected void showLoginDialog(boolean showFingerprint) {
        // 依目前登入模式組裝版面
        dialogRootView = createLoginLayout(activity, loginMode);

        // 建立登入對話框
        loginDialog = createProdLoginDialog(activity, showFingerprint);

        // 設定顯示監聽器，處理對話框顯示時的回調
        loginDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            // setupDialogAttributeAndShow installs its own OnShowListener right after show. This
            // listener therefore handles only the first showing; later showings, such as after a
            // failed login, use that one.
            @Override
            public void onShow(DialogInterface dialog) {
                // 如果啟用了指紋登入，且可以登入，且設備有指紋感應器，且有註冊的指紋，且沒有取消指紋識別，則顯示指紋登入對話框
                if (enableFingerPrinter && canLogin() && fingerTouchHelper != null && fingerTouchHelper.isSupport() && fingerTouchHelper.hasRegisteredFinger() && !fingerTouchHelper.getCancelFingerTouch()) {
                    if (fingerprintDialog == null) {
                        showBiometricLogin();
                    } else {
                        if (!fingerTouchHelper.isFingerPrintIdentify()) {
                            startFingerprintLogin();
                        }
                    }
                }
                // 指定產品或設定要求時，於已 root 的裝置顯示警告
                if (accInfo.getTPProdID().equals("YTS") || accInfo.getTPProdID().equals("CHS") || accInfo.isSHOW_ALERT_ROOT_MSG()) {
                    if (TPUtil.isRooted()) {
                        if (accInfo.getTPProdID().equals("CBS") && loginMode == 1) {
                            // CBS 不顯示
                        } else {
                            new AlertDialog.Builder(activity)
                                    .setIcon(android.R.drawable.ic_dialog_alert).setTitle("提醒訊息")
                                    .setMessage(ACCInfo.getMessage("ROOT_WARNING"))
                                    .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                }

            }
        });

        // 設定對話框屬性並顯示
        setupDialogAttributeAndShow(activity, loginDialog);
    }
    /**
     * Icon for createLoginDialog2, set through setDialogIcon; when it is null no icon is shown.
     */
    protected Drawable dialogIcon;
    /**
     * 登入Dialog建立
     */
    protected AlertDialog createLoginDialog2(ViewGroup viewGroup, final boolean autoLogin) {
        AlertDialog.Builder buuilder = new AlertDialog.Builder(activity);
        buuilder.setIcon(dialogIcon);
        TextView tv = new TextView(activity);
        tv.setPadding(10, 20, 0, 20);
        tv.setTextColor(0xffffffff);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE"));
        tv.setText(activity.getString(R.string.app_name) + "登入");
        tv.setOnLongClickListener(longClickListener);

        if (true == accInfo.isMultiSecurities()) {
            tv.setText(accInfo.getSecuritiesName() + "登入");
        } else {
            if (loginMode == 1) {
                // Mode 1 with a single securities titles the dialog as adding a user.
                tv.setText("新增使用者");
            } else {
                tv.setText(activity.getString(R.string.app_name) + "登入");
            }
        }
        buuilder.setCustomTitle(tv);

        if (accInfo.getTPProdID().equals("ESUN") && !accInfo.isMultiSecurities()) {
            buuilder = buildExtraDialog(buuilder, viewGroup);
            buuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (loginMode == 0) {
                        if (!accInfo.isMultiSecurities()) {
                            loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
                        } else {
                            resetLoginState();
                        }
                    }
                }
            });


        } else if (!accInfo.getLOGIN_TRY_URL().equals("")) {

            // With a try URL the body gets the custom OK, Cancel and try row instead of the
            // built-in buttons.
            buuilder = applyButtonLayout(buuilder, viewGroup, autoLogin);
        }
        else {
            buuilder.setView(viewGroup);
            // Built-in buttons close the dialog after their handler runs. With LOGIN_PW_LIMIT on,
            // the length is checked against MIN and MAX, where 0 means no bound; MIN 6 and MAX 12
            // reject abc with LOGIN_PW_LIMIT_MSG. The password field is cleared after every
            // attempt.
            buuilder.setPositiveButton(ACCInfo.getMessage("LOGIN_OK"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (isFastDoubleClick()) return;

                    lastInput = passwordInput.getText().toString().trim();
                    if (ACCInfo.getInstance().LOGIN_PW_LIMIT) {
                        int ACCPW_MIN = ACCInfo.getInstance().LOGIN_PW_LIMIT_MIN;
                        int ACCPW_MAX = ACCInfo.getInstance().LOGIN_PW_LIMIT_MAX;

                        if (ACCPW_MIN != 0 && ACCPW_MAX != 0) {
                            if (lastInput.length() > ACCPW_MAX || lastInput.length() < ACCPW_MIN) {
                                showLoginMessage(loginMode, ACCInfo.getMessage("LOGIN_PW_LIMIT_MSG"));
                                passwordInput.setText("");
                            } else {
                                doLogin(autoLogin);
                                passwordInput.setText("");
                            }
                        } else if (ACCPW_MIN == 0 && ACCPW_MAX != 0) {
                            if (lastInput.length() > ACCPW_MAX) {
                                showLoginMessage(loginMode, ACCInfo.getMessage("LOGIN_PW_LIMIT_MAX_MSG"));
                                passwordInput.setText("");
                            } else {
                                doLogin(autoLogin);
                                passwordInput.setText("");
                            }
                        } else if (ACCPW_MIN != 0 && ACCPW_MAX == 0) {
                            if (lastInput.length() < ACCPW_MIN) {
                                showLoginMessage(loginMode, ACCInfo.getMessage("LOGIN_PW_LIMIT_MIN_MSG"));
                                passwordInput.setText("");
                            } else {
                                doLogin(autoLogin);
                                passwordInput.setText("");
                            }
                        } else {
                            doLogin(autoLogin);
                            passwordInput.setText("");
                        }

                    } else {
                        doLogin(autoLogin);
                        passwordInput.setText("");
                    }

                }
            });
            buuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Several securities reset. A single securities in mode 0 gets the exit
                    // prompt, except for one product ID that dismisses.
                    if (accInfo.isMultiSecurities() == true) {
                        resetLoginState();
                    } else {
                        if (loginMode == 0) {
                            if (!accInfo.isMultiSecurities()) {
                                if (accInfo.getTPProdID().equals("CBS")) {
                                    dialog.dismiss();
                                } else {
                                    loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
                                }
                            } else {
                                resetLoginState();
                            }
                        }

                    }
                }
            });
            buuilder.setNeutralButton(ACCInfo.getMessage("LOGIN_CANCEL"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onDialogCancel(dialog);
                }
            });

            // Because of the grouping, login type 12 passes the inner test on its own, while the
            // other listed types also need a product other than the excluded one and the start
            // flow. The outer rules require the try setting on, a single securities and not mode
            // 1, and they exclude mode 2 for two product IDs.
            if (accInfo.getLOGIN_TRY_SHOW() &&
                    !accInfo.isMultiSecurities() &&
                    loginMode != 1 &&
                    (!accInfo.isMultiSecurities() &&
                            (!accInfo.getTPProdID().equals("CBS") &&
                                    loginHelper.isStartFlow()) &&
                            (accInfo.getLoginType() == 1 ||
                                    accInfo.getLoginType() == 4 ||
                                    accInfo.getLoginType() == 8 ||
                                    accInfo.getLoginType() == 5 ||
                                    accInfo.getLoginType() == 7 ||
                                    accInfo.getLoginType() == 10 ||
                                    accInfo.getLoginType() == 9 ||
                                    accInfo.getLoginType() == 11) ||
                            (
                                    accInfo.getLoginType() == 12)) &&
                    (!accInfo.getTPProdID().equals("FTSI") || loginMode != 2) &&
                    (!accInfo.getTPProdID().equals("YTS") || loginMode != 2)) {
            buuilder.setNegativeButton(ACCInfo.getMessage("LOGIN_TRY"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (isFastDoubleClick()) return;
                    doLogin();
                }
            });
            }

            if (accInfo.getTPProdID().equals("TBS")
                    && !accInfo.isMultiSecurities() && loginMode != 1) {
                // Set after the try button, so for this product the negative button becomes the
                // service call. The login dialog returns when that flow is dismissed.
                buuilder.setNegativeButton(ACCInfo.getMessage("SERVICE_CENTER"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        loginHelper.callTelOrder("CSTel", new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                loginHelper.removeOnDismissListener();
                                loginDialog.show();
                            }
                        });
                    }
                });
            }
        }

        AlertDialog dlg = buuilder.create();
        // Sized before it is shown.
        setDialogSize(dlg);
        return dlg;
    }


    protected boolean isValidUserKey(String userKey) {
        boolean loginUserKey = !TextUtils.isEmpty(userKey);
        // Empty keys pass, so logins with no branch are not blocked; any non-empty key except 9999
        // also passes.
        return !loginUserKey || (loginUserKey && !userKey.equals("9999"));
    }

    /***
     * 自定義登入按鈕Dialog
     */
    protected AlertDialog createLoginButtonsDialog(ViewGroup viewGroup1, final boolean autoLogin) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        TextView tv = new TextView(activity);
        tv.setPadding(10, 20, 0, 20);
        tv.setTextColor(0xffffffff);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE"));
        tv.setOnLongClickListener(longClickListener);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (loginMode == 0) {
                    if (accInfo.isMultiSecurities()) {
                        resetLoginState();
                    } else {
                        loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
                    }
                }

            }
        });

        if (accInfo.isMultiSecurities()) {
            tv.setText(accInfo.getSecuritiesName() + "登入");
        } else {
            tv.setText(activity.getString(R.string.app_name) + "登入");
        }

        builder.setCustomTitle(tv);

        LinearLayout mainLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setBackgroundColor(0xffadadad);
        mainLayoutParams.weight = 1;
        mainLayoutParams.bottomMargin = 10;
        mainLayoutParams.rightMargin = 10;
        mainLayoutParams.leftMargin = 10;
        mainLayoutParams.topMargin = 20;

        LinearLayout.LayoutParams outerBoxLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        outerBoxLayoutParams.rightMargin = 20;
        outerBoxLayoutParams.leftMargin = 20;

        LinearLayout innerBoxLayout1 = new LinearLayout(activity);
        innerBoxLayout1.setOrientation(LinearLayout.HORIZONTAL);
        innerBoxLayout1.setGravity(Gravity.CENTER);
        innerBoxLayout1.setPadding(0, 5, 0, 0);

        LinearLayout innerBoxLayout2 = new LinearLayout(activity);
        innerBoxLayout2.setOrientation(LinearLayout.HORIZONTAL);
        innerBoxLayout2.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        buttonLayoutParams.weight = 1;

        Button buttons[] = new Button[4];
        for (int i = 0; i < 4; i++) {
            buttons[i] = new Button(activity);
            buttons[i].setTextAppearance(activity, android.R.style.TextAppearance_Large);
            buttons[i].setTextColor(Color.BLACK);
            buttons[i].setPadding(5, 0, 5, 5);
            buttons[i].setLayoutParams(buttonLayoutParams);
        }

        buttons[0].setText(ACCInfo.getMessage("LOGIN_OK"));
        buttons[0].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isFastDoubleClick()) return;
                doLogin(autoLogin);
                loginDialog.dismiss();
            }
        });
        buttons[1].setText(ACCInfo.getMessage("LOGIN_CANCEL"));
        buttons[1].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (loginMode == 0) {
                    if (!accInfo.isMultiSecurities()) {
                        loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
                    } else {
                        resetLoginState();
                    }
                }
                if (loginDialog != null) {
                    loginDialog.dismiss();
                }
            }
        });
        buttons[2].setText(ACCInfo.getMessage("LOGIN_TRY"));
        buttons[2].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isFastDoubleClick()) return;
                doLogin();
            }
        });
        buttons[3].setText(ACCInfo.getMessage("LOGIN_OPEN"));
        buttons[3].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String[] tpOpenUrl = (String[]) loginHelper.getFinanceItem("LOGIN_OPEN_URL");
                showOpenAppDialog(ACCInfo.getMessage("LOGIN_OPEN_MSG"), tpOpenUrl[0]);
            }
        });

        innerBoxLayout1.addView(buttons[0], buttonLayoutParams);
        innerBoxLayout1.addView(buttons[1], buttonLayoutParams);
        innerBoxLayout2.addView(buttons[2], buttonLayoutParams);
        if (!accInfo.isMultiSecurities()) {
            innerBoxLayout2.addView(buttons[3], buttonLayoutParams);
        }
        mainLayout.addView(innerBoxLayout1, outerBoxLayoutParams);
        mainLayout.addView(innerBoxLayout2, outerBoxLayoutParams);
        viewGroup1.addView(mainLayout);
        viewGroup1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        builder.setView(viewGroup1);
        return builder.create();
    }



    protected boolean isPasswordRequired(String userKey) {
        // Passes when the password row is hidden, the password is not empty, or the product ID is
        // the exempt one.
        boolean isSemiUserOrNEWUser = hidePasswordInputView() || !TextUtils.isEmpty(userKey) || accInfo.getTPProdID().equals("SNP");
        return isSemiUserOrNEWUser;
    }

    public void sendTelegram() {
        // Packs the keyed-in branch, ID, password, type and check-box states, the previous view
        // and the foreign flags. tpLoginTelegram is then sent through a new TPLoginCallback bound
        // to the current user.
        TPLoginCallbackData callbackData = new TPLoginCallbackData();
        callbackData.notification = notification;
        callbackData.loginMode = loginMode;
        callbackData.userKeyInBID = branchCode2;
        callbackData.userKeyInUID = accountId;
        callbackData.userKeyInPWD = lastInput;
        callbackData.userKeyInPWDType = certType;
        callbackData.userKeyInChecked = hasSavedId;
        callbackData.loginPWChecked = hideIdEnabled;
        // Account login means accountSpinner on entry 0, or accountLoginType 1 for one product ID.
        callbackData.isAccountLogin = (accountSpinner != null && accountSpinner.getSelectedItemPosition() == 0) ? true : false;
        if (accInfo.getTPProdID().equals("ESUN")) {
            callbackData.isAccountLogin = (accountLoginType == 1) ? true : false;
        }
        callbackData.previousView = loginView;
        callbackData.foreignParm = accountValues;

        callbackData.tpLoginResultNotification = new ITPNotification() {

            @Override
            public void notification(Message msg) {
                // Result codes 1 and 2 are forwarded to the handler swapped
                if (msg.what == TPLoginCallbackData.CALLBACK_ERROR) {
                    // For one product ID in mode 1, a failed add clears the ID so it has to be
                    // typed again.
                    if (accInfo.getTPProdID().toUpperCase().equals("YTS") && loginMode == 1) {
                        accountId = "";
                        displayName = "";
                        accountEdit.setText("");
                    }
                    // A failed login disarms fingerprint, so the next focus only re-arms it.
                    biometricReady = false;
                    loginHandler.sendMessage(loginHandler.obtainMessage(0, msg.obj));
                } else if (msg.what == TPLoginCallbackData.CALLBACK_W9901_QUERY) {
                    loginHandler.sendMessage(loginHandler.obtainMessage(2, msg.obj));
                } else if (msg.what == TPLoginCallbackData.CALLBACK_W9901_ERROR) {
                    loginHandler.sendMessage(loginHandler.obtainMessage(1, msg.obj));
                }
            }
        };
        callbackData.userKeyInRealUIDTemp = loginIdNumber;
        callbackData.userKeyInUIDTemp = accountNumber;
        callbackData.userKeyInPWDTemp = lastLoginPassword;
        callbackData.saveBidLastLogin = autoLoginFlag;
        TPLoginCallback loginCallback = new TPLoginCallback(loginHelper, callbackData, loginInfo, fingerTouchHelper);
        loginCallback.setCurrentLoginUser(userInfo);
        loginCallback.sendTelegram(tpLoginTelegram);
    }

    /**
     * @param accountInfo
     */
    public void setAccountInfo(AccountInfo accountInfo) {
        // Branch types take the ID number, branch and account; other types take only the account
        // number.
        if (accInfo.getLoginType() == 6 || accInfo.getLoginType() == 5
                || accInfo.getLoginType() == 8 || accInfo.getLoginType() == 13) {
            loginIdNumber = accountInfo.getId();
            branchCode2 = accountInfo.getBid();
            accountId = accountInfo.getNumber();
        } else {
            accountId = accountInfo.getNumber();
        }
    }

    public void setAccountInfoIntoDialogFromSQLLite() {
        // Refills the fields from saved data by login type. Branch types use initLoginIds, except
        // for one product ID. Type 9 uses its saved way: 0 calls initLoginIds, anything else loads
        // the last ID. Type 7 reads account@password from the last-login file, and the other types
        // load the last ID.
        if (accInfo.getLoginType() == 6 || accInfo.getLoginType() == 5
                || accInfo.getLoginType() == 8 || accInfo.getLoginType() == 13) {
            if (accInfo.getTPProdID().equals("ESUN")) {
                return;
            }
            initLoginIds();
        } else if (accInfo.getLoginType() == 9) {
            int newbie = 0;
            byte[] data = TPUtil.loadDataFromSQLlite(activity, "LOGIN_ID_BRANCH_CHANGE_TRY");
            if (data != null) {
                newbie = Integer.parseInt(IOUtility.readString(data));
            }

            if (newbie == 0) {
                initLoginIds();
            } else {
                loadLastLoginId();
            }
        } else if (accInfo.getLoginType() == 7) {
            byte[] data = IOUtility.loadFile(activity, accInfo.getTPProdID() + "_lastlogin", true);
            if (data != null) {
                // Split on @ into account and password, so the file must contain both.
                String[] accValues = IOUtility.readString(data).split("@");
                accountId = accValues[0];
                lastInput = accValues[1];
                hasSavedId = true;
            }
        } else {
            loadLastLoginId();
        }
    }

    public void setCbLoginForeignAccount(CheckBox cbLoginForeignAccount) {
        this.cbLoginForeignAccount = cbLoginForeignAccount;
    }

    /**
     * 設定Dialog ICON
     *
     * @param drawable
     */
    public void setDialogIcon(Drawable drawable) {
        dialogIcon = drawable;
    }

    public void setEnableFingerPrinter(boolean enableFingerPrinter) {
        this.enableFingerPrinter = enableFingerPrinter;
    }

    /**
     * 設定登入分公司代號與帳號
     *
     * @param branchCode
     * @param account
     */
    public void setInfo(String branchCode, String account) {
        branchCode2 = branchCode;
        accountId = account;
    }

    /**
     * @param value
     */
    public void setKeys(String value) {
        loginTitle = value;
    }

    /**
     * 設定登入Mode
     *
     * @param mode
     */
    public void setLoginMode(int mode) {
        loginMode = mode;
    }

    /**
     * @param checked
     */
    public void setLoginPWChecked(boolean checked) {
        hideIdEnabled = checked;
    }

    public void setLoginUserInfo(UserInfo info) {
        userInfo = info;
    }

    public void setSubUserLogin(boolean isSubUserLogin) {
        this.isSubUserLogin = isSubUserLogin;
    }

    /**
     * 設定登入使用者帳號
     *
     * @param value
     */
    public void setUserKeyInUID(String value) {
        accountId = value;
    }

    protected boolean clearFingerprintSpKeyWhenInvalidAccount = true;

    protected boolean checkAccountEnabled = true;

    protected Spinner securitiesSpinner;

    protected String selectedAccount = "";

    protected boolean loginStarted = false;

    protected boolean dialogShown = false;

    protected boolean subAccountMode = false;

    protected boolean firstShow;

    /**
     * Main constructor. It stores the collaborators, takes the activity from the helper and builds
     * the row layout params, with fixed input width when the helper is not a phone.
     */
    public TPLoginDialog(ITPLoginHelper helper, ITPView view, ITPNotification notify, TPLoginInfo info,
            IFingerTouchHelper fingerHelper) {
        loginHelper = helper;
        loginInfo = info;
        activity = helper.getMyActivity();
        loginView = view;
        notification = notify;
        fingerTouchHelper = fingerHelper;
        accInfo = ACCInfo.getInstance();
        helper.CheckMODEL();
        initialContentLayoutParameter(!helper.isPhone());
        firstShow = true;
    }

    @SuppressWarnings({"deprecation"})
    public void setupDialogAttributeAndShow(final Context context, final AlertDialog dialog) {
        final DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        final int dialogWidth = dm.widthPixels;
        // Touches outside do not close the dialog. It is shown first because the window size and
        // the buttons are set on the shown dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // 95 percent of the screen width, so 1080 px gives 1026 px; the height wraps.
        dialog.getWindow().setLayout((int) (dialogWidth * 0.95), LinearLayout.LayoutParams.WRAP_CONTENT);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) loginHelper.getTextSize("TEXT_SIZE"));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) loginHelper.getTextSize("TEXT_SIZE"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) loginHelper.getTextSize("TEXT_SIZE"));

        final ViewTreeObserver vto = dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                final Button btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                // If the negative label wraps onto more lines it gets the smaller size, and the
                // listener removes itself after the first layout pass it sees.
                if (btn.getLineCount() > 1) {
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            (float) loginHelper.getTextSize("TEXT_SIZE_SMALL"));
                }

                if (vto.isAlive()) {
                    vto.removeOnGlobalLayoutListener(this);
                }
            }
        });

        // Replaces the listener set before show, so later showings run only the rooted-device
        // warning.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                if ((accInfo.getTPProdID().equals("YTS") ||
                        accInfo.getTPProdID().equals("CHS") ||
                        accInfo.isSHOW_ALERT_ROOT_MSG()) &&
                        TPUtil.isRooted()) {
                    if (accInfo.getTPProdID().equals("CBS")) {
                        if (loginMode == 1) {
                            return;
                        }
                    }
                    new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("提醒訊息").setMessage(ACCInfo.getMessage("ROOT_WARNING"))
                            .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        });
    }

    public void showTPLoginDialog() {
        // Shows the dialog without forcing the progress dialog on OK.
        showLoginDialog(false);
    }

    public void setDialogIcon(int resId) {
        setDialogIcon(activity.getResources().getDrawable(resId));
    }

    /**
     * Custom fingerprint dialog that the back key cannot cancel. Its only button clears the
     * identify flag, cancels, and marks recognition cancelled, so a late success is ignored and
     * onShow will not restart it.
     */
    protected Dialog createFingerprintDialog(Context context) {
        Dialog fingerprintDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(String.format("將指紋辨識用於「%s」", accInfo.getProductName()));
        builder.setCancelable(false);

        fingerStatusView = new TextView(context);
        fingerStatusView.setText("請進行指紋辨識\n" + displayName);
        fingerStatusView.setGravity(Gravity.CENTER);
        fingerStatusView.setTextColor(Color.WHITE);
        fingerStatusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);

        builder.setView(fingerStatusView);
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fingerTouchHelper.setFingerPrintIdentify(false);
                fingerTouchHelper.cancel();
                fingerTouchHelper.setCancelFingerTouch(true);
            }
        });

        fingerprintDialog = builder.create();

        fingerprintDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The status text is refreshed on each showing: account login uses inputText when
                // it is set, otherwise displayName.
                if (isAccountSelected()) {
                    if (!TextUtils.isEmpty(inputText)) {
                        fingerStatusView.setText("請進行指紋辨識\n" + inputText);
                    } else {
                        fingerStatusView.setText("請進行指紋辨識\n" + displayName);
                    }
                } else {
                    fingerStatusView.setText("請進行指紋辨識\n" + displayName);
                }
            }
        });
        return fingerprintDialog;
    }

    protected boolean hasText(String str) {
        return (!TextUtils.isEmpty(str));
    }


    protected ViewGroup createRootLayout(Context context) {
        return createVerticalLayout(context);
    }

    /**
     * Picks the dialog builder by product ID and falls back to createLoginDialog2. Some choices
     * depend on settings. The icon dialog needs ICON_LIST and a single securities, and the buttons
     * dialog needs LOGIN_OPEN_URL and a single securities. One product is placed at the bottom in
     * mode 0.
     */
    protected AlertDialog createProdLoginDialog(Context context, boolean showCABtn) {
        ViewGroup rootView = getRootView();
        AlertDialog dialog;
        final ACCInfo acc = ACCInfo.getInstance();
        if (acc.getTPProdID().equals("HNS")) {
            dialog = CreateHNSLoginDialog(rootView, showCABtn);
        } else if (acc.getTPProdID().equals("SUS")) {
            dialog = CreateSUSLoginDialog(rootView, showCABtn);
        } else if (acc.getTPProdID().equals("CAP")) {
            String[] _accountDatas = (String[]) loginHelper.getFinanceItem("ICON_LIST");
            if (_accountDatas == null || acc.isMultiSecurities()) {
                dialog = createLoginDialog2(rootView, showCABtn);
            } else {
                dialog = createCAPLoginDialog(rootView, showCABtn);
            }
        } else if (acc.getTPProdID().equals("WLS")) {
            dialog = createLoginDialog2(rootView, showCABtn);
            if (loginMode == 0) {
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // Bottom-centred, with a vertical margin of 0.1 of the screen height.
                lp.verticalMargin = 0.1f;
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            }
        } else if (acc.getTPProdID().equals("FTSI")) {
            String[] _accountDatas = (String[]) loginHelper.
                    getFinanceItem("LOGIN_OPEN_URL");
            if (_accountDatas == null || acc.isMultiSecurities()) {
                dialog = createLoginDialog2(rootView, showCABtn);
            } else {
                dialog = createLoginButtonsDialog(rootView, showCABtn);
            }
        } else if (acc.getTPProdID().equals("PAS")) {
            dialog = createLoginDialog(rootView, showCABtn);
        } else if (acc.getTPProdID().equals("CHS")) {
            dialog = createAlertDialogStub(rootView, showCABtn);
        } else {
            dialog = createLoginDialog2(rootView, showCABtn);
        }
        ViewUtil.setFilterTouchWhenObscured(rootView);
        return dialog;
    }

    protected View createIdNumberRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);

        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) loginHelper.getTextSize("TEXT_SIZE"));
        label.setText("身分證號：");
        row.addView(label, labelParams);

        // Kept in UserSingleID_ET for doLogin's isMAM_SINGLE add.
        UserSingleID_ET = new EditText(context);
        UserSingleID_ET.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) loginHelper.getTextSize("TEXT_SIZE"));
        UserSingleID_ET.setSingleLine();
        row.addView(UserSingleID_ET, inputParams);

        return row;
    }

    /**
     * Vertical, full-width, wrap-height container used for the root and the option blocks.
     */
    protected LinearLayout createVerticalLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        return layout;
    }

    protected void handleDialOrOpen(final String url, Dialog dialog) {
        // Dispatch by form. Digits left after removing dashes and brackets ask to dial, so
        // (12)34-56 becomes 123456. An http prefix opens the browser, and a com. prefix launches
        // that package or its store page. A .txt suffix goes to showMap. An empty string also
        // matches the digit pattern, and anything else does nothing.
        Pattern p = Pattern.compile("^[0-9]*$");
        String tmp = url.replaceAll("-", "");
        tmp = tmp.replace("(", "");
        tmp = tmp.replace(")", "");
        Matcher m = p.matcher(tmp);

        if (m.matches()) {
            final AlertDialog.Builder _dialog = new AlertDialog.Builder(activity);
            _dialog.setTitle("外撥確認");
            _dialog.setMessage("確認是否撥打『語音下單專線』\n" + url);
            _dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String tmp = url.replaceAll("-", "");
                    tmp = tmp.replace("(", "");
                    tmp = tmp.replace(")", "");
                    PhoneUtility.dialPhone(activity, tmp);
                }
            });

            _dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            _dialog.show();
        } else if (url.startsWith("http")) {
            Intent settingsIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            activity.startActivity(settingsIntent);
        } else if (url.startsWith("com.")) {
            Intent i = activity.getPackageManager().getLaunchIntentForPackage(url);
            if (i == null) {

                System.gc();
                Intent settingsIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + url));
                activity.startActivity(settingsIntent);
            } else {
                activity.startActivity(i);
            }
        } else if (url.endsWith(".txt")) {
            loginHelper.showMap(url);
        }
    }

    protected void showLoginMessage(int mode, String message) {
        // 0 is passed on to the handler; 1 to 3 are shown as a message
        if (mode == 0) {
            loginHandler.sendMessage(loginHandler.obtainMessage(0, message));
        } else if (mode == 3 ||
                mode == 1 ||
                mode == 2) {
            loginHelper.showDialogMessage(message);
        }
    }
}
