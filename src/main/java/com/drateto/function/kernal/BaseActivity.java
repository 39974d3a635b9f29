/*
 * Abstract base activity that provides the IFunction and IVariableFunction services for the whole
 * app. On creation it publishes itself as CommonInfo.function, so other code can reach the latest
 * created activity. Function events, passed as Bundles, are run on the UI thread through
 * EventUtility.doFunction into content_frame. Progress overlays are switched through a Handler,
 * and the back key walks the side drawer, then the back stack, then the exit dialog. Bottom bars
 * are built from config properties, with icons read from app-private "<code>.png" files. A
 * floating share button in the WindowManager takes a screenshot, sends it through a chooser with
 * request code 9901, and comes back in onActivityResult.
 */
package com.drateto.function.kernal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.Menu;
import com.drateto.function.R;
import com.drateto.function.ads.AdsBehaviorUtility;
import com.drateto.function.exception.CustomSimpleException;
import com.drateto.function.object.ActivityResultCallBack;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.CheckEditText;
import com.drateto.function.util.EventUtility;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.MainUtility;
import com.drateto.function.util.OnFinishService;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.FlowManager;
import com.drateto.network.DratetoSocket;
import com.drateto.network.NetworkManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.IVariableFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ITradeFragmentEvent;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ScreenCaptureUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.CellToolBar;
import com.drateto.widget.CellToolBarV2;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoFloatView;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SimpleSideDrawer;
import com.drateto.widget.utility.DialogUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * @Description: 處理函數介面
 */
public abstract class BaseActivity extends AppCompatActivity implements IFunction, IVariableFunction {

	/**
	 * Static, so one listener serves every instance, and each new registration replaces the last.
	 * It gets every activity result except request code 9901.
	 */
	private static ActivityResultCallBack mListener = null;
	/**
	 * Assigned only by setupSingleDoubleDetailFrameBottomMenu and handed out by
	 * getNewPortalBottomBar, so it stays null until a non-type-2 bottom menu has been built.
	 */
	protected RelativeLayout detailFrameBottomBar;
	/**
	 * Set through setBottomMenuLayout and null before that. setBottomMenu, refreshBottomLayoutOld
	 * and setBottomMenuEnable each check it before they touch it, and
	 * setupOldDetailFrameBottomMenu assumes it is already set.
	 */
	private LinearLayout BottomMenu;
	/**
	 * Created lazily by getSimpleSideDrawer, so use that getter and not this field.
	 */
	private SimpleSideDrawer simpleSideDrawer;
	/**
	 * Message code whose msg.obj must be the event Bundle that the handler passes to
	 * EventUtility.doFunction.
	 */
	private final int HANDLER_EVENT = 0;
	/**
	 * Created once by addShareView and then attached to or detached from the WindowManager as the
	 * share setting and the share flow change.
	 */
	protected DratetoFloatView shareFloatView = null;
	private CellToolBarV2 main2;
	private CellToolBar second;
	/**
	 * Chooses the pressed or normal "More" icon in refreshBottomLayout, and whether
	 * short_cut_title shows in multiple-window mode.
	 */
	private boolean isClickMore;
	private CellToolBar main;
	/**
	 * Recomputed in onStop from the visibility of the bottom bars and written to the saved state
	 * under "IsOpenBottom".
	 */
	private boolean isOpenBottom;
	private boolean isOpenByFragment;
	private DratetoDialog mdialog;
	/**
	 * One-shot target for activity results: the next result other than 9901 goes to it in place of
	 * super, and the field is then cleared.
	 */
	private Fragment resultFragment;

	/**
	 * Filled by setupOldDetailFrameBottomMenu in the same left-to-right order as the buttons it
	 * adds to BottomMenu.
	 */
	public ImageView[] classicBottomImageViewArray;

	private TextView delayHint;

	/**
	 * Message codes 0 to 4 must stay distinct, since the handler switch dispatches on msg.what.
	 */
	private final int HANDLER_PROGRESS_ON    = 1;
	private final int HANDLER_PROGRESS_OFF   = 2;
	/**
	 * Cached on its first lookup by showProgressBar or HANDLER_PROGRESS_OFF.
	 * isProgressDialogShowing reads only this cache.
	 */
	private View progressBar;
	private final int HANDLER_NO_PROGRESS_ON  = 3;
	private final int HANDLER_NO_PROGRESS_OFF = 4;
	/**
	 * Looked up again on every NO_PROGRESS message, so the layout must contain no_progress_bar
	 * whenever those messages are sent.
	 */
	private View noProgressBar;
	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs the activity.
	 * Sending a message to it therefore moves the view work onto that thread, whichever thread
	 * called the show or dismiss method.
	 */
	private Handler functionHandler   = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_EVENT: {
					Bundle data = (Bundle) msg.obj;
					EventUtility.doFunction(BaseActivity.this, getSupportFragmentManager(), R.id.content_frame, data, null, 0);
					return true;
				}
				case HANDLER_PROGRESS_ON: {
					showProgressBar();
					return true;
				}
				case HANDLER_PROGRESS_OFF: {
					// Hides the bar only if it is visible and uses INVISIBLE, so the bar keeps its
					// layout space. A missing view is skipped quietly.
					if (progressBar == null)
						progressBar = findViewById(R.id.activity_progress_bar);
					if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
						progressBar.setVisibility(View.INVISIBLE);
					return true;
				}
				case HANDLER_NO_PROGRESS_ON: {
					noProgressBar = findViewById(R.id.no_progress_bar);
					noProgressBar.setVisibility(View.VISIBLE);
					noProgressBar.bringToFront();
					return true;
				}
				case HANDLER_NO_PROGRESS_OFF: {
					noProgressBar = findViewById(R.id.no_progress_bar);
					noProgressBar.setVisibility(View.GONE);
					return true;
				}
				default:
					return false;
			}
			
		}
	});

	/**
	 * These four arrays are index-aligned with the children of detailFrameBottomBar, and only
	 * setupSingleDoubleDetailFrameBottomMenu fills them.
	 */
	private DratetoTextView[] bottomTextArray;
	private ImageView[] bottomImageArray;
	private String[] bottomCodeArray;
	private String[] bottomNameArray;

	/**
	 * Back stack size recorded at the last change event. A new count lower than this means an
	 * entry was popped.
	 */
	private int stackCounter = 0;

	/**
	 * 自訂 onBackStackChanged 事件的 Interface
	 */
	private CustomOnBackStackChangedBehaviorInterface mCustomOnBackStackChangedBehaviorInterface;

	/**
	 * Lets a screen take over back-stack behavior recording. Returning true skips the default
	 * recording. The listener calls it with null for both name arguments.
	 */
	public interface CustomOnBackStackChangedBehaviorInterface {
		boolean checkCustomBehaviorExist(Fragment currentFragment, String currentBackStackName, String previousFragmentName);
	}

	// region Initialization

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Global handle used by code outside the activity. Each newly created subclass instance
		// overwrites it.
		CommonInfo.function = this;

		// ===========================================================================
		//  Back stack event
		// ===========================================================================
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			// Records navigation only when the stack shrinks. For example, with stackCounter at 3
			// and a pop to 2, a Menu on top queues "Menu" and a BaseFragment adds its config as a
			// behavior. A push from 2 to 3 records nothing. A custom interface returning true
			// suppresses both.
			public void onBackStackChanged() {
				Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);

				int nowStackCount = getSupportFragmentManager().getBackStackEntryCount();
				if (mCustomOnBackStackChangedBehaviorInterface == null || !mCustomOnBackStackChangedBehaviorInterface.checkCustomBehaviorExist(f, null, null)) {
					if (f instanceof Menu) {
						if (stackCounter > nowStackCount) {
							BehaviorUtility.getInstance().addToQueue("Menu");
						}
					} else if (f instanceof BaseFragment) {
						if (stackCounter > nowStackCount) {
							Bundle config = ((BaseFragment) f).getConfig();
							BehaviorUtility.getInstance().addBehavior(BaseActivity.this, null, f, config);
						}
					}
				}

				// Must run after the comparison above, or the next event would compare against the
				// new count and miss the pop.
				stackCounter = getSupportFragmentManager().getBackStackEntryCount();

				String sFragmentTag = f == null ? null : f.getTag();
				if (sFragmentTag != null && !f.getTag().equals("MENU") && !sFragmentTag.equals(EnumSet.EventType.FINANCE_LIST_MANAGERV2.name()) && !sFragmentTag.equals(EnumSet.EventType.FINANCE_LIST_MANAGER_V3.name()) && !sFragmentTag
						.equals(EnumSet.EventType.FINANCE_LIST_MANAGER_SIMPLE_V3.name()) && !sFragmentTag
						.equals(EnumSet.EventType.FINANCE_LIST_MANAGER_BIG_QUOTE_V3.name())) {
				}
			}
		});
	}

	// endregion

	@Override
	protected void onResume() {
		super.onResume();
		// The share setting is checked on every resume, so turning it off elsewhere removes the
		// button when the user comes back.
		if (CommonUtility.checkShareEnable(this)) {
			addShareView();
		} else {
			removeShareView();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("IsOpenBottom", isOpenBottom);
	}

	@Override
	public void showProgressDialog() {
		// Posted rather than run directly, so any thread may call it. The bar appears on a later
		// loop pass.
		functionHandler.sendEmptyMessage(HANDLER_PROGRESS_ON);
	}

	@Override
	public void showProgressDialogImmediately() {
		// Runs on the caller's thread with no posting, so call it only from the UI thread.
		showProgressBar();
	}

	@Override
	public void dismissProgressDialog() {
		functionHandler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
	}

	@Override
	public void showNoProgressDialog() {
		functionHandler.sendEmptyMessage(HANDLER_NO_PROGRESS_ON);
	}

	@Override
	public void dismissNoProgressDialog() {
		functionHandler.sendEmptyMessage(HANDLER_NO_PROGRESS_OFF);
	}

	@Override
	public void doExitApp() {
		// Goes through mHandler, so the exit dialog is always built on that handler's thread.
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public boolean isProgressDialogShowing() {
		// Reads only the cached view. It returns false before any show or dismiss has looked the
		// view up, and right after showProgressDialog until the posted message runs.
		return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
	}

	@Override
	public void doFunctionEvent(Bundle data) {
		// Each overload ends in the five-argument form. The defaults are the support
		// FragmentManager, R.id.content_frame, request code 0 and no requesting fragment.
		doFunctionEvent(data, 0, null);
	}

	@Override
	public void doFunctionEvent(Bundle data, FragmentManager manager, int container) {
		doFunctionEvent(data, manager, container, 0, null);
	}

	@Override
	public void doFunctionEvent(Bundle data, int action, Fragment requestFragment) {
		doFunctionEvent(data, this.getSupportFragmentManager(), R.id.content_frame, action, requestFragment);
	}

	@Override
	public void doFunctionEvent(final Bundle data, final FragmentManager manager, final int container, final int requestCode, final Fragment requestFragment) {
		// runOnUiThread runs at once on the UI thread and posts otherwise, so background callers
		// may raise events.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EventUtility.doFunction(BaseActivity.this, manager, container, data, requestFragment, requestCode);
			}
		});
	}

	@Override
	public LinearLayout getButtonMenu() {
		return BottomMenu;
	}

	public ViewGroup getCurrentView() {
		return (ViewGroup) findViewById(R.id.content_frame);
	}
	@Override
	public boolean checkInputWord(String word, String includes, String filterNumber) {
		return CheckEditText.isSafeWord(word, includes, filterNumber);
	}

	@Override
	public void switchBottomLayoutByFragment(final boolean isOpenByFragment) {
		// short_cut_title is looked up on every call and must exist in the layout. main2 and
		// second are skipped when they were never built.
		this.isOpenByFragment = isOpenByFragment;
		if (main2 != null) {
			main2.setVisibility(isOpenByFragment ? View.VISIBLE : View.GONE);
		}
		if (second != null) {
			second.setVisibility(isOpenByFragment ? View.VISIBLE : View.GONE);
		}
		findViewById(R.id.short_cut_title).setVisibility(isOpenByFragment ? View.VISIBLE : View.GONE);
	}

	@Override
	public Fragment getCurrentFragment() {
			return getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	public void setCustomOnBackStackChangedBehaviorInterface(CustomOnBackStackChangedBehaviorInterface customInterface) {
		mCustomOnBackStackChangedBehaviorInterface = customInterface;
	}

	@Override
	public void setBackData(int result, Bundle data) {
		FragmentManager fm = getSupportFragmentManager();
		List<Fragment> fragments = fm.getFragments();
		if (fragments != null && fragments.size() > 1) {
			Fragment requestFragment = fragments.get(fragments.size() - 2);
			if (requestFragment instanceof BaseFragment) {
				((BaseFragment) requestFragment).setBackData(result, data);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Fragment fragment = getCurrentFragment();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (((SimpleSideDrawer) getSimpleSideDrawer()).isLeftSideOpened()) {
				((SimpleSideDrawer) getSimpleSideDrawer()).closeLeftSide();
				return true;
			} else {
				int stackCount = getSupportFragmentManager().getBackStackEntryCount();
				if (stackCount == 0) {
					if (fragment != null) {
						if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onKeyDown(keyCode, event))
							return true;
						else if (fragment instanceof ITradeFragmentEvent && ((ITradeFragmentEvent) fragment).onKeyDown(keyCode, event))
							return true;
					}
					doExitApp();
					return true;
				} else if (stackCount == 1) {
					FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(0);
					if (entry.getName().equals(EnumSet.EventType.MENU.name())) {
						if (fragment instanceof Menu) {
							Menu menuFragment = (Menu) fragment;
							if (menuFragment.adsFullScreenMode && menuFragment instanceof BaseFragment && ((BaseFragment)menuFragment).onKeyDown(keyCode, event))
								return true;
						}
						// No return follows this call, so the key still reaches the fragment and
						// super below while the exit dialog is posted.
						doExitApp();
					} else if (CommonInfo.officialAccount != null) {
						if (entry.getName().toString().trim().equals(CommonInfo.officialAccount.getRegisterFragmentClassName().trim())) {
							// Builds the Menu event Bundle with Back set to false, so
							// doFunctionEvent navigates to the menu instead of letting the back
							// key pop the register screen.
							Bundle action = new Bundle();
							action.putBoolean("Back", false);
							action.putString("FunctionType", "EventManager");
							action.putString("FunctionEvent", "Menu");
							action.putBundle("Config", action);
							doFunctionEvent(action);
							return true;
						}
					} else if (fragment instanceof Menu && entry.getName().equals("CUSTOM_FUNCTION")) {
						doExitApp();
					}
				}
			}
		}
		// The key reaches this point if no branch above returned, whether it is back or any other
		// key. The fragment may then consume it before super.
		if (fragment != null) {
			if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onKeyDown(keyCode, event))
				return true;
			else if (fragment instanceof ITradeFragmentEvent && ((ITradeFragmentEvent) fragment).onKeyDown(keyCode, event))
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void switchLeftMenu() {
		((SimpleSideDrawer) getSimpleSideDrawer()).toggleLeftDrawer();
	}

	@Override
	public View getSimpleSideDrawer() {
		if (simpleSideDrawer == null) {
			simpleSideDrawer = new SimpleSideDrawer(this);
		}
		return simpleSideDrawer;
	}

	@Override
	public void initLeftMenu() {
	}

	@Override
	public void setLeftMenuAccount() {
	}

	@Override
	public void setLeftMenuCode(String accNum) {
	}

	@Override
	public void setPushMessage(Activity currentActivity, String msg) {
	}

	/**
	 * Returns the tag of the last entry in getFragments(), or "" when the list is empty. For
	 * example, size 0 becomes -1 after the decrement and fails the test.
	 */
	public String getFragmentsTag() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		int size = fragments.size();
		if (--size >= 0) {
			Fragment fragment = fragments.get(size);
			return fragment.getTag();
		}
		return "";
	}

	@Override
	public void fileSave_Error(Exception e, String msg) {
		CustomSimpleException.uncaughtException(e, "FileSave_Error :" + msg);
	}

	@Override
	public String getCurrentBackStack() {
		// Name of the top back stack entry, with "" for both an empty stack and an unnamed entry,
		// so callers never get null.
		int size = getSupportFragmentManager().getBackStackEntryCount();
		if (size == 0)
			return "";
		FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(size - 1);
		return entry.getName() == null ? "" : entry.getName();
	}

	
	public void setBottomMenuLayout(LinearLayout BottomMenu) {
		this.BottomMenu = BottomMenu;
	}
	
	@Override
	public void refreshBottomLayout() {

		if (main2 != null) {
			SharePreferenceManager manager = new SharePreferenceManager(this);
			manager.loadPreference();
			String shortCutListStr = manager.getString("SHORT_CUT_LIST_2", "");
			ArrayList<CellToolBar.CellToolBarInfo> list = new ArrayList<CellToolBar.CellToolBarInfo>();
			if (shortCutListStr.length() > 0) {
				String[] codeArray = shortCutListStr.split(",");
				for (int i = 0; i < 10; i++) {
					CellToolBar.CellToolBarInfo info = new CellToolBar.CellToolBarInfo();
					if (codeArray[i].equals("More")) {
						info.code = codeArray[i];
						if (isClickMore) {
							// The icon key gets "_Up" while isClickMore is set and "_Down"
							// otherwise, each from its own resource lookup.
							info.drawable = getResources().getDrawable(Utility.getMainLeftMenuIconPressedResource(info.code + "_Up"));
						}
						else {
							info.drawable = getResources().getDrawable(Utility.getMainLeftMenuIconResource(info.code + "_Down"));
						}
						info.name = Utility.getShortCutName(this, info.code);
						info.canMove = false;
					} else if (!codeArray[i].equals("Empty")) {
						info.code = codeArray[i];
						int draw = Utility.getMainLeftMenuIconResource(info.code);
						// A result of -1 from the resource lookup means no icon, so the cell keeps
						// its name with a null drawable and getDrawable never sees -1.
						if (draw == -1) {
							info.drawable = null;
						} else {
							info.drawable = getResources().getDrawable(draw);
						}
						info.name = Utility.getShortCutName(this, info.code);
					}
					list.add(info);
				}
			}else {
				for(int index = 0; index < 10; index++){
					list.add(new CellToolBar.CellToolBarInfo());
				}
			}
			main2.setCellList(list);
			main2.refreshLayout();
		}
	}

	public void progressbarClick(View view) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeShareView();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// isOpenBottom stays at its previous value when either bar was never set. Otherwise it is
		// true if either bar is visible.
		if (BottomMenu != null && main != null) {
			if (BottomMenu.getVisibility() == View.VISIBLE || main.getVisibility() == View.VISIBLE) {
				isOpenBottom = true;
			} else {
				isOpenBottom = false;
			}
		}

	}

	@Override
	public void startActivity(FragmentActivity context, Fragment fragment, Bundle bundle, int requestCode) {
	}

	/**
	 * The no-argument Handler binds to the constructing thread's looper, the same as
	 * functionHandler. Only what == 1 is handled, and that is what doExitApp sends.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showExitAppDialog();
			}
		}
	};

	/**
	 * 依 OPEN_RELOGIN 設定決定離開對話框是否提供重新登入選項
	 */
	private void showExitAppDialog() {
		// When OPEN_RELOGIN is missing or "N", the dialog offers confirm and cancel. Any other
		// value adds a relogin button between them.
		Properties pro = CommonUtility.getMessageProperties(this);

		if (CommonUtility.getConfigProperties(this).getProperty("OPEN_RELOGIN") == null || CommonUtility.getConfigProperties(this).getProperty("OPEN_RELOGIN").equals("N")) {

			DialogUtility.showTwoButtonAlertDialog(this, pro.getProperty("EXIT_APP_ASK"), pro.getProperty("CONFIRM"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					exitAppCompletely();
				}
			}, pro.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			}).show();
		} else {

			DialogUtility.showThreeButtonDialog(this, pro.getProperty("EXIT_APP_ASK"), pro.getProperty("CONFIRM"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					exitAppCompletely();
				}
			}, pro.getProperty("RELOGIN"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The relogin steps run in this order: dismiss, set status, drop connections
					// through NetworkManager, clear account data, choose the start flow, then run
					// the login flow. Account steps are skipped when TradeImpl.account is null.
					dialog.dismiss();
					CommonInfo.setStatus(1);

					NetworkManager.getInstance().disconnectAllConnetionExceptTW();

					if (TradeImpl.account != null) TradeImpl.account.ClearAllUserAndTPParametersData();

					FlowManager.getInstance().setStartFlow(6);

					if (TradeImpl.account != null) TradeImpl.account.runTPLoginFlow(1, null);
				}
			}, pro.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}

	/**
	 * 儲存行為紀錄後結束 App
	 */
	protected void exitAppCompletely() {
		// Behavior records are saved before System.exit, because ending the process drops anything
		// not yet written. The optional OnFinishService is started before the exit too.
		BehaviorUtility.getInstance().saveEnd();
		BehaviorUtility.getInstance().saveBehaviorToDB();
		AdsBehaviorUtility.getInstance().saveBehaviorToDB();
		if (CommonInfo.enableAfterService) {
			Intent intent = new Intent(getApplicationContext(), OnFinishService.class);
			startService(intent);
		}
		finish();
		System.exit(0);
	}

	private void showSimpleAlertDialog(final Activity activity, final String description) {
		// Posts to the given activity's UI thread, so the dialog may be requested from any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtility.showSimpleAlertDialog(activity, description).show();
			}
		});
	}

	/**
	 * 註冊接收所有 onActivityResult 的監聽者
	 *
	 * @param activity
	 *            who implements activity
	 */
	public static void setActivityResultListener(ActivityResultCallBack activity) {
		// Static registration, so the listener outlives the activity that set it until another
		// call replaces it.
		mListener = activity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 9901 is the share chooser request. The float button was detached when tapped, so this
		// only puts it back and skips all other forwarding.
		if (requestCode == 9901) {
			addShareView();
		} else {
			// Other results go to the static listener first, then either to the one-shot
			// resultFragment or to super, never to both.
			if (mListener != null)
				mListener.onActivityResult(requestCode, resultCode, data);

			if (resultFragment != null) {
				resultFragment.onActivityResult(requestCode, resultCode, data);
				resultFragment = null;
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}

			// Codes 998 and 111 also reach the fragment in content_frame, in addition to the
			// delivery above.
			if (requestCode == 998 || requestCode == 111) {

				final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
				if (fragment != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fragment.onActivityResult(requestCode, resultCode, data);
						}
					});
				}
			}

		}
	}


	@Override
	public void setBottomMenu() {
		// Builds the type-2 bar only when BottomMenu is set and still empty, so repeated calls do
		// not add duplicate buttons.
		setBottomMenu(2);
	}

	@Override
	public void refreshBottomLayoutOld() {
		if (BottomMenu == null || BottomMenu.getChildCount() <= 0) {
			return;
		}
		String tmpstring = CommonUtility.getConfigProperties(this).getProperty("BUTTON_Code");
		final String[] buttonCodeArray = tmpstring.split(",");
		for (int i = 0; i < BottomMenu.getChildCount(); i++) {
			Drawable drawable = null;
			ImageView imageView = (ImageView) BottomMenu.getChildAt(i);
			if (CommonInfo.productType == CommonInfo.VERSION_CHINA || CommonInfo.productType == CommonInfo.VERSION_TELECOM || CommonInfo.productType == CommonInfo.VERSION_MTK) {
				if (i == 4) {
					try {
						InputStream ins = openFileInput(buttonCodeArray[5] + ".png");
						drawable = Drawable.createFromStream(ins, buttonCodeArray[5] + ".png");
						ins.close();
					} catch (IOException e) {
						drawable = new ColorDrawable(Color.BLACK);
					}
					imageView.setImageDrawable(drawable);
					imageView.setTag(buttonCodeArray[5]);
					final String code = buttonCodeArray[5];

					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MainUtility.doMenuAction(BaseActivity.this, code, null, BaseActivity.this, null);
						}
					});
				} else {
					try {
						InputStream ins = openFileInput(buttonCodeArray[i] + ".png");
						drawable = Drawable.createFromStream(ins, buttonCodeArray[i] + ".png");
						ins.close();
					} catch (IOException e) {
						drawable = new ColorDrawable(Color.BLACK);
					}
					imageView.setImageDrawable(drawable);
					imageView.setTag(buttonCodeArray[i]);
					final String code = buttonCodeArray[i];

					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MainUtility.doMenuAction(BaseActivity.this, code, null, BaseActivity.this, null);
						}
					});
				}
			} else {
				try {
					InputStream ins = openFileInput(buttonCodeArray[i] + ".png");
					drawable = Drawable.createFromStream(ins, buttonCodeArray[i] + ".png");
					ins.close();
				} catch (IOException e) {
					drawable = new ColorDrawable(Color.BLACK);
				}
				imageView.setImageDrawable(drawable);
				imageView.setTag(buttonCodeArray[i]);
				final String code = buttonCodeArray[i];

				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainUtility.doMenuAction(BaseActivity.this, code, null, BaseActivity.this, null);
					}
				});
			}
		}
	}

	@Override
	public void setBottomMenuIcon(int bottomMenuType, View rootView) {
		// Type 2 builds the classic BottomMenu bar and ignores rootView. Any other type needs
		// rootView to contain stock_detail_frame_bottom.
		if (bottomMenuType == 2) {
			setupOldDetailFrameBottomMenu();
		} else {
			setupSingleDoubleDetailFrameBottomMenu(rootView);
		}
	}

	private void setupOldDetailFrameBottomMenu() {
		// Clears the bar before rebuilding it, so a second call replaces the buttons instead of
		// adding to them.
		BottomMenu.removeAllViews();
		int color = Color.rgb(41, 47, 50);
		BottomMenu.setBackgroundColor(color);
		BottomMenu.getLayoutParams().height = (int) getResources().getDimension(R.dimen.toolbar_height);
		String tmpstring;
		String[] buttonCodeArray;

		// Properties.getProperty returns null for a missing key, and split on null throws. The
		// catch then uses BUTTON_CODE_DEFAULT and reports the error along with a summary of every
		// socket.
		try {
			tmpstring = CommonUtility.getConfigProperties(this).getProperty("BUTTON_Code");
			buttonCodeArray = tmpstring.split(",");
		} catch (Exception e) {
			tmpstring = CommonUtility.getConfigProperties(this).getProperty("BUTTON_CODE_DEFAULT");
			buttonCodeArray = tmpstring.split(",");

			StringBuffer sb = new StringBuffer();
			NetworkManager manager = NetworkManager.getInstance();
			DratetoSocket[] sockets = manager.getAllDratetoSocket();
			if (sockets != null) {
				for (DratetoSocket socket : sockets) {
					// Each socket adds "serverName=value=====". The value is what
					// getURLLastTwoNumber returns for currentPrivateIP when that is set, and for
					// currentIP otherwise.
					sb.append(socket.serverName);
					sb.append("=");
					if (socket.currentPrivateIP == null) {
						sb.append(manager.getURLLastTwoNumber(socket.currentIP));
					} else {
						sb.append(manager.getURLLastTwoNumber(socket.currentPrivateIP));
					}
					sb.append("=====");
				}
			}
			CustomSimpleException.uncaughtException(e, sb.toString());
		}

		final String[] code;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1;
		Drawable[] drawable = new Drawable[buttonCodeArray.length];
		// For these product types the bar has one button fewer than the code list, and slot 4
		// takes code 5. For example, six codes give a,b,c,d,f. Any other product type always gives
		// exactly five buttons from codes 0 to 4, so the list needs at least five entries.
		boolean giveUpCode = CommonInfo.productType == CommonInfo.VERSION_CHINA || CommonInfo.productType == CommonInfo.VERSION_TELECOM || CommonInfo.productType == CommonInfo.VERSION_MTK;
		code = giveUpCode ? new String[buttonCodeArray.length - 1] : new String[5];
		final ImageView[] imageViews = giveUpCode ? new ImageView[buttonCodeArray.length - 1] : new ImageView[5];
		classicBottomImageViewArray = new ImageView[imageViews.length];

		// Every code's drawable is loaded from app-private storage, including code 4, which
		// giveUpCode then leaves unused.
		for (int i = 0; i < buttonCodeArray.length; i++) {
			try {
				InputStream ins = openFileInput(buttonCodeArray[i] + ".png");
				drawable[i] = Drawable.createFromStream(ins, buttonCodeArray[i] + ".png");
				ins.close();
			} catch (IOException e) {
				drawable[i] = new ColorDrawable(Color.BLACK);
			}
		}

		for (int i = 0; i < imageViews.length; i++) {
			imageViews[i] = new ImageView(this);
			imageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
			if (giveUpCode && i == 4) {
				imageViews[i].setImageDrawable(drawable[5]);
				imageViews[i].setTag(buttonCodeArray[5]);
				imageViews[i].setContentDescription(buttonCodeArray[5]);
				code[i] = buttonCodeArray[5];
			} else {
				imageViews[i].setImageDrawable(drawable[i]);
				imageViews[i].setTag(buttonCodeArray[i]);
				imageViews[i].setContentDescription(buttonCodeArray[i]);
				code[i] = buttonCodeArray[i];
			}

			// position is captured per button, so the click reads its own entry of code. That
			// entry is already remapped for slot 4.
			final int position = i;
			imageViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Writes FBS_MenuMode before the behavior is recorded and the menu action
					// runs, so code reached through doMenuAction can see the new value.
					if (CommonInfo.alwaysPutExtra) {
						SharePreferenceManager manager = new SharePreferenceManager(BaseActivity.this);
						manager.loadPreference();
						manager.putString("FBS_MenuMode", "9");
					}
					BehaviorUtility.getInstance().addToQueueWithBottomMenuClicked(BaseActivity.this, code[position], position);

					MainUtility.doMenuAction(BaseActivity.this, code[position], null, BaseActivity.this, null);
				}
			});
			classicBottomImageViewArray[i] = imageViews[i];
			BottomMenu.addView(imageViews[i], params);
		}
	}

	private void setupSingleDoubleDetailFrameBottomMenu(View rootView) {
		detailFrameBottomBar = (RelativeLayout) rootView.findViewById(R.id.stock_detail_frame_bottom);
		detailFrameBottomBar.findViewById(R.id.stock_detail_frame_bottom).setVisibility(View.VISIBLE);

		ViewCompat.setTranslationZ(detailFrameBottomBar, UICalculator.getRatioWidth(this, 10));
		ViewCompat.setElevation(detailFrameBottomBar, UICalculator.getRatioWidth(this, 10));


		String tmpstring;
		String[] buttonCodeArray;
		String[] buttonNameArray;

		// The plain V1 lists are used when not trading, or for VERSION_TELECOM when not logged in
		// there. The _TRADE lists are used otherwise.
		if (!CommonInfo.isTrade || (CommonInfo.productType == CommonInfo.VERSION_TELECOM && !CommonInfo.isLoginInTelecom)) {
			tmpstring = CommonUtility.getConfigProperties(this).getProperty("BUTTON_CODE_V1_DEFAULT");
			buttonCodeArray = tmpstring.split(",");

			tmpstring = CommonUtility.getConfigProperties(this).getProperty("BUTTON_NAME_V1_DEFAULT");
			buttonNameArray = tmpstring.split(",");
		} else {
			tmpstring = CommonUtility.getConfigProperties(this).getProperty("BUTTON_CODE_V1_DEFAULT_TRADE");
			buttonCodeArray = tmpstring.split(",");

			tmpstring = CommonUtility.getConfigProperties(this).getProperty("BUTTON_NAME_V1_DEFAULT_TRADE");
			buttonNameArray = tmpstring.split(",");
		}

		bottomImageArray = new ImageView[buttonCodeArray.length];
		bottomTextArray = new DratetoTextView[buttonCodeArray.length];
		bottomCodeArray = buttonCodeArray;
		bottomNameArray = buttonNameArray;
		// Passes the chosen code and name arrays to the current fragment as a result with request
		// 1011 and result code 0. A current fragment must exist at this point.
		Bundle bl = new Bundle();
		bl.putStringArray("bottomCodeArray", bottomCodeArray);
		bl.putStringArray("bottomNameArray", bottomNameArray);
		getCurrentFragment().onActivityResult(1011, 0, new Intent().putExtras(bl));

		// Each child must be a ViewGroup holding an ImageView at index 0 and a text view at index
		// 1. The code and name lists need at least as many entries as there are children.
		for (int i = 0; i < detailFrameBottomBar.getChildCount(); i++) {
			Drawable drawable = null;
			ViewGroup bottomgroupView = (ViewGroup) detailFrameBottomBar.getChildAt(i);
			ImageView bottomImg = (ImageView) bottomgroupView.getChildAt(0);
			bottomImg.getLayoutParams().height = (int) UICalculator.getRatioWidth(this, 24);
			bottomImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
			DratetoTextView bottomText = (DratetoTextView) bottomgroupView.getChildAt(1);
			bottomText.setGravity(Gravity.CENTER);
			bottomText.setTextSize(UICalculator.getRatioWidth(this, 8));
			bottomText.setTextColor(Color.WHITE);
			bottomText.setText(buttonNameArray[i]);
			bottomgroupView.setContentDescription(buttonCodeArray[i]);
			final String[] codeCopy = buttonCodeArray;
			final int position = i;

			bottomgroupView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						BehaviorUtility.getInstance().addToQueueWithBottomMenuClicked(BaseActivity.this, codeCopy[position], position);
					} catch (Exception e) {
						e.printStackTrace();
					}
					MainUtility.doMenuAction(BaseActivity.this, codeCopy[position], null, BaseActivity.this, null);
				}
			});

			// Known codes map to bundled drawables, and three codes share the voicebuy icon. Any
			// other code loads "<code>.png" from app-private storage and falls back to black, as
			// in the classic bar.
			if (buttonCodeArray[i].equals("BUTTOM_B1")) {
				bottomImg.setImageResource(R.drawable.btn_short_home);
			}
			else if (buttonCodeArray[i].equals("BUTTOM_B2")) {
				bottomImg.setImageResource(R.drawable.btn_short_chooseprice2);
			}
			else if (buttonCodeArray[i].equals("BUTTOM_B3")) {
				bottomImg.setImageResource(R.drawable.btn_short_intfinance);
			}
			else if (buttonCodeArray[i].equals("BUTTOM_B4")) {
				bottomImg.setImageResource(R.drawable.btn_short_addchoose);
			}
			else if (buttonCodeArray[i].equals("BUTTOM_B51")) {
				bottomImg.setImageResource(R.drawable.btn_short_voicebuy);
			}
			else if (buttonCodeArray[i].equals("BUTTOM_B52")) {
				bottomImg.setImageResource(R.drawable.btn_short_voicebuy);
			}
			else if (buttonCodeArray[i].equals("CUSTOM_ORDER_DLALOG")) {
				bottomImg.setImageResource(R.drawable.btn_short_voicebuy);
			}
			else if (buttonCodeArray[i].equals("BUTTOM_B11")) {
				bottomImg.setImageResource(R.drawable.btn_short_tradecheck);
			}
			else if (buttonCodeArray[i].equals("BUTTOM_CHANNEL_SMARTORDER")) {
				bottomImg.setImageResource(R.drawable.btn_short_smartorder);
			}
			else if (buttonCodeArray[i].equals("BUTTOM_I1")) {
				bottomImg.setImageResource(R.drawable.btn_short_index);
			}
			else {
				try {
					InputStream ins = openFileInput(buttonCodeArray[i] + ".png");
					drawable = Drawable.createFromStream(ins, buttonCodeArray[i] + ".png");
					ins.close();
				} catch (IOException e) {
					drawable = new ColorDrawable(Color.BLACK);
				}
				bottomImg.setImageDrawable(drawable);
			}
			// Saved by child index, which lets changeBottomOrderText(i) rename the label of child
			// i.
			bottomImageArray[i] = bottomImg;
			bottomTextArray[i] = bottomText;
		}
	}

	private void setBottomMenu(int type) {
		// A non-empty BottomMenu counts as already built, and a null one is skipped.
		if (BottomMenu != null && BottomMenu.getChildCount() == 0) {
			setBottomMenuIcon(type, null);
		}
	}

	@Override
	public void setBottomMenuEnable(boolean enable) {
		// In showMode 3 the content sits above short_cut_title and main2 is the bar (when the
		// activity built one). The shortcut title shows only while isClickMore is set.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			// addRule with the same verb replaces its earlier anchor, so switching modes moves
			// content_frame instead of stacking rules.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)findViewById(R.id.content_frame).getLayoutParams();
			params.addRule(RelativeLayout.ABOVE, R.id.short_cut_title);
			findViewById(R.id.content_frame).setLayoutParams(params);
			if (BottomMenu != null)
				if (BottomMenu.getVisibility() == View.VISIBLE) {
					BottomMenu.setVisibility(View.GONE);
				}
			if (enable) {
				if (main2 != null)
					main2.setVisibility(View.VISIBLE);
				findViewById(R.id.short_cut_title).setVisibility(isClickMore ? View.VISIBLE : View.GONE);
			} else {
				if (main2 != null)
					main2.setVisibility(View.GONE);
				findViewById(R.id.short_cut_title).setVisibility(View.GONE);
			}
		} else {
			// Outside multiple-window mode the method does nothing at all without BottomMenu,
			// including the content_frame anchor change.
			if (BottomMenu == null)
				return;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)findViewById(R.id.content_frame).getLayoutParams();
			params.addRule(RelativeLayout.ABOVE, R.id.content_bottom_menu);
			findViewById(R.id.content_frame).setLayoutParams(params);
			if (main2 != null)
				if (main2.getVisibility() == View.VISIBLE) {
					main2.setVisibility(View.GONE);
					findViewById(R.id.short_cut_title).setVisibility(View.GONE);
				}
			if (enable) {
				BottomMenu.setVisibility(View.VISIBLE);
			} else {
				BottomMenu.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Brought to front before it is shown, so the bar covers views added later. It is skipped when
	 * already visible, and a layout without the view is skipped quietly.
	 */
	protected void showProgressBar() {
		if (progressBar == null) {
			progressBar = findViewById(R.id.activity_progress_bar);
		}
		if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
			progressBar.bringToFront();
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void changeBottomOrderText(int orderIndex, String orderText) {
		// bottomTextArray exists only after the non-type-2 bottom menu was built, and orderIndex
		// must be below the number of children used then.
		bottomTextArray[orderIndex].setText(orderText);
	}

	public void ShowOldMenu(STKItem itemFromMenu) {

	}

	@Override
	public void getBottomLayout() {

	}

	@Override
	public View addShareView() {
		// The first call sets the static wmParams and creates the button. Later calls only
		// re-attach it when getParent() is null, which avoids adding it twice. For example, with
		// width 1080 and a 120 px button, x = 1080 - 120*3/2 = 900, and y is half the screen
		// height.
		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if (shareFloatView == null) {
			// wmParams is static on DratetoFloatView, so every instance shares these settings.
			DratetoFloatView.wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			DratetoFloatView.wmParams.format = 1;
			DratetoFloatView.wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			DratetoFloatView.wmParams.gravity = Gravity.LEFT | Gravity.TOP;
			DratetoFloatView.wmParams.x = (int) (UICalculator.getWidth(this) - (int) UICalculator
					.getRatioWidth(this, 40) * 3 / 2);
			DratetoFloatView.wmParams.y = (int) (UICalculator.getHeight(this) / (float) 2);
			DratetoFloatView.wmParams.width = (int) UICalculator.getRatioWidth(this, 40);
			DratetoFloatView.wmParams.height = (int) UICalculator.getRatioWidth(this, 40);
			shareFloatView = new DratetoFloatView(this);
			shareFloatView.setScaleType(ImageView.ScaleType.FIT_XY);
			shareFloatView.setBackgroundResource(R.drawable.btn_share_view_normal);
			shareFloatView.setIconOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Detaches the button before the screenshot is taken. It returns through
					// onActivityResult(9901) or the catch below.
					windowManager.removeViewImmediate(shareFloatView);
					Bitmap bitmap = ScreenCaptureUtility.takeScreenshotBitmap(BaseActivity.this);
					File file;
					FileOutputStream fOut;
					try {
						// Each share overwrites the same cache file. FileProvider needs a provider
						// declared with the authority package name + ".fileprovider", or
						// getUriForFile throws into the catch.
						file = new File(getExternalCacheDir(), CommonInfo.prodID + "share.png");
						fOut = new FileOutputStream(file);
						try {
							// The stream is closed in finally even if compress throws. The
							// exception still reaches the outer catch.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
						} finally {
							fOut.close();
						}
						Uri uri = FileProvider.getUriForFile(BaseActivity.this, getPackageName() + ".fileprovider", file);
						Intent share = new Intent();
						share.setAction(Intent.ACTION_SEND);
						share.putExtra(Intent.EXTRA_STREAM, uri);
						share.setType("image/*");
						startActivityForResult(Intent.createChooser(share, CommonUtility.getMessageProperties(BaseActivity.this).getProperty("COMMUNITY_SHARE", "社群分享")), 9901);
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtility.showMessage(BaseActivity.this, "分享失敗");
						addShareView();
					}
				}
			});
			windowManager.addView(shareFloatView, DratetoFloatView.wmParams);
		} else {
			if (shareFloatView.getParent() == null)
				windowManager.addView(shareFloatView, DratetoFloatView.wmParams);
		}
		return shareFloatView;
	}

	@Override
	public void removeShareView() {
		// Removes the button only while it is attached, so calling this twice, or before
		// addShareView, does nothing.
		if (shareFloatView != null && shareFloatView.getParent() != null) {
			WindowManager windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(shareFloatView);
		}
	}

	@Override
	public RelativeLayout getNewPortalBottomBar() {
		return detailFrameBottomBar;
	}

	@Override
	public boolean isNewPortalStyle() {
		return false;
	}

	@Override
	public void switchDelayHint(final boolean visible) {
		if (delayHint == null)
			delayHint = findViewById(R.id.activity_delay_hint);
		UICalculator.setAutoText(delayHint, CommonUtility.getMessageProperties(this).getProperty("FINANCE_LIST_DELAY_HINT", ""), (int)UICalculator.getWidth(this), UICalculator.getRatioWidth(this, 12), Color.parseColor("#FF5500"));
		Drawable drawable = getResources().getDrawable(R.drawable.ic_delay);
		drawable.setBounds(0, 0, (int)UICalculator.getRatioWidth(this, 12), (int)UICalculator.getRatioWidth(this, 12));
		delayHint.setCompoundDrawables(drawable, null, null, null);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				delayHint.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void switchPrePrice(String code) {
		if (delayHint == null)
			delayHint = findViewById(R.id.activity_delay_hint);
		delayHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(this, 12));
		final boolean visible = FinanceListUtility.setProductState(this, code, delayHint);
		delayHint.setCompoundDrawables(null, null, null, null);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				delayHint.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
	}

	public void hideFullScreenProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A layout without the overlay is skipped quietly. showFullScreenProgress, by
				// contrast, requires the overlay to exist.
				View view = findViewById(R.id.activity_full_screen_progress_bar);
				if (view != null) {
					view.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void showFullScreenProgress(final CharSequence message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewGroup view = findViewById(R.id.activity_full_screen_progress_bar);
				TextView progressText = view.findViewById(R.id.full_screen_progress_text);
				// An empty or null message keeps the text from the previous call instead of
				// clearing it.
				if (!TextUtils.isEmpty(message))
					progressText.setText(message);
				view.setVisibility(View.VISIBLE);
				// Returning true consumes every touch, so views under the overlay get no input
				// until hideFullScreenProgressBar hides it.
				view.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}
		});
	}

	@Override
	public View getBottomView() {
		return BottomMenu;
	}

	@Override
	public Drawable getLogo() {
		return getResources().getDrawable(R.drawable.logo);
	}
}
