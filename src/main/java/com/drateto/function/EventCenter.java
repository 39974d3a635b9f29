/*
 * Turns an EventType into a screen and shows it in a container through the support
 * FragmentManager. The seven-argument changeFragment first asks the activity for its own fragment.
 * If there is none, it picks a class in a large switch driven by the event type, the shared
 * CommonInfo show mode and product type, preference values and bundle flags. Some list events pop
 * back to an existing back-stack entry instead. It then records the choice with BehaviorUtility
 * and hands the fragment to the eight-argument changeFragment, which posts one transaction that
 * tags the fragment and names its back-stack entry with the event type name. Later calls look up
 * those names with findFragmentByTag, CheckFragmentinBackstack and popBackStack.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.classical.ClassicTransactionDetailColumnSetting;
import com.drateto.function.classical.ClassicalAlertNotification;
import com.drateto.function.classical.ClassicalStockMainFragment;
import com.drateto.function.classical.FinanceListManagerViewPager;
import com.drateto.function.classical.FinanceListManagerViewPagerForInvestmentArea;
import com.drateto.function.fondation.FondationFrame;
import com.drateto.function.fondation.FondationListEdit;
import com.drateto.function.fondation.FondationQuery;
import com.drateto.function.fondation.FondationQueryRankResultFrame;
import com.drateto.function.fondation.FondationQueryResult;
import com.drateto.function.fondation.FondationRealizedProfitCalculator;
import com.drateto.function.fondation.detail.FundationItemDetailFrame;
import com.drateto.function.kotlin.subbrokerage.SubBrokerageOrder;
import com.drateto.function.mtkeasy.EasyAboutMeFragment;
import com.drateto.function.mtkeasy.EasyHomePageFragment;
import com.drateto.function.mtkeasy.EasyInformationFragment;
import com.drateto.function.mtkeasy.EasyMenu;
import com.drateto.function.mtkeasy.EasyPriceFragment;
import com.drateto.function.mtkeasy.EasySelfChooseFragment;
import com.drateto.function.mtkeasy.EditManagerFragment;
import com.drateto.function.mtkeasy.SelfEditFram;
import com.drateto.function.mtksmart.SmartAddNewGroup;
import com.drateto.function.mtksmart.SmartChooseHomePage;
import com.drateto.function.mtksmart.SmartCrossDayAlreadyDel;
import com.drateto.function.mtksmart.SmartEditGroup;
import com.drateto.function.mtksmart.SmartGroupChangeFrame;
import com.drateto.function.mtksmart.SmartGroupContentFragment;
import com.drateto.function.mtksmart.SmartHistoryHomePage;
import com.drateto.function.nativeAfter.NativeBrokerageBuySell;
import com.drateto.function.nativeAfter.NativeSpNewCorp;
import com.drateto.function.nativeAfter.NativeSpNewMDealer;
import com.drateto.function.nativeAfter.NewStockDetail_NativeSpBroker;
import com.drateto.function.nativeAfter.NewStockDetail_NativeSpCorp;
import com.drateto.function.nativeAfter.NewStockDetail_NativeStockInfo_V2;
import com.drateto.function.network.LoginManager;
import com.drateto.function.network.LoginWebView;
import com.drateto.trade.view.ShowWebUrl;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.DratetoLogger;
import com.drateto.function.view.NoticeInfo;
import com.drateto.function.view.subscription.CSCenter;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.ICommon;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;

import java.util.List;

/**
 * Holds only static members and keeps no state of its own. Every mode decision reads the static
 * fields of CommonInfo at call time, so a change of show mode takes effect on the next navigation.
 */
public class EventCenter
{
	/**
	 * Bundle key saying whether the new fragment gets its own named back-stack entry. It is read
	 * with a default of true, so callers set it to false only to skip the normal push and let the
	 * new screen take the place of the top entry.
	 */
	public static final String BACK = "Back";
	
	/**
	 * Convenience form with no target fragment and request code 0. The posting method skips
	 * setTargetFragment when targetFragment is null, so the request code is then unused.
	 */
	public static void changeFragment(Activity activity, FragmentManager fragmentManager, EventType eventType, Bundle bundle, int containerId)
	{
		changeFragment(activity, fragmentManager, eventType, bundle, null, 0, containerId);
	}
	
	/**
	 * @param targetFragment 設定為新Fragment的targetFragment
	 * @param requestCode 設定targetFragment時使用的requestCode
	 * @param containerId 放置Fragment的容器id
	 */
	public static void changeFragment(Activity activity, FragmentManager fragmentManager, EventType eventType, Bundle bundle, Fragment targetFragment, int requestCode, int containerId)
	{
//		上市櫃/ 零股/ 跨類股 共同看/ 分別看旗標
		boolean isOddTogether = (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) && (!CommonInfo.isNewOneMode);
		
		// isOddTogether, computed above, is true only in single-window mode with isNewOneMode off.
		// Only the TRANSACTIONDETAIL case reads it.
		DratetoLogger.log("EvenCenter, eventType: " + eventType + ", showMode: " + CommonInfo.showMode);
		
		// The activity must implement IFunction, or this cast throws ClassCastException. A
		// non-null result skips the whole switch, so none of the per-case side effects run: no
		// preference clearing, no MarketType or Internation bundle entries, no renaming of the
		// event type and no pop back to an existing entry.
		Fragment fragment = ((IFunction) activity).getCustomFragmentByEventType(eventType);
		
		// 已存在時改為返回該頁, 不再切換
		boolean isBack = false;
		
		// isBack stays false unless a list case below finds its target already present and pops
		// back to it. In that case no new fragment is committed, though the behavior is still
		// recorded.
		if(fragment == null)
		{
			// Every path that commits a fragment writes into the bundle in the posted task, and
			// many cases call getBoolean or putString on it directly, so callers are expected to
			// pass a non-null bundle. The INTERNATIONAL multiple-window branch is the only place
			// that creates one when it is missing.
			switch (eventType)
			{
				case CHARGE:
				{
					fragment = new ChargeFragment();
					break;
				}
				case CHANGE:
				{
					fragment = new MainFragment();
					break;
				}
				case STOCK_DETAIL:
				{
					// Four-way choice on show mode. Single window splits again on isNewOneMode,
					// double window gets StockDetailFrameDouble, the old version gets the
					// classical main fragment, and any other show mode value falls through to
					// StockDetailFrameV3.
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW)
					{
						if (CommonInfo.isNewOneMode)
						{
							fragment = new StockDetailFrameSingle();
						}
						else
						{
							fragment = new StockDetailFrameV1();
						}
					}
					else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW)
					{
						// Unless the caller marks this as coming from the odd-lot finance list,
						// the saved upper and lower current-page keys are removed. Those
						// preference keys are therefore absent when StockDetailFrameDouble is
						// built.
						if(!bundle.getBoolean("isOddFinanceList", false))
						{
							SharePreferenceManager manager = new SharePreferenceManager(activity);
							manager.loadPreference();
							
							manager.remove("StockDetailFrameUpCurrentPage");
							manager.remove("StockDetailFrameDownCurrentPage");
						}
						
						fragment = new StockDetailFrameDouble();
					}
					else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION)
					{
						fragment = new ClassicalStockMainFragment();
					}
					else
					{
						fragment = new StockDetailFrameV3();
					}
					
					break;
				}
				case MINUTE_PRICE:
				{
					// Only the old-version show mode gets the classic minute price screen; every
					// other mode shares MinutePrice.
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION)
					{
						// 舊大字報-分時價量
						fragment = new MinutePriceClassic();
					}
					else
					{
						fragment = new MinutePrice();
					}
					
					break;
				}
				case TREND_ANALYSIS:
				{
					fragment = new TrendAnalysis();
					break;
				}
				case FINANCE_ANALYSIS:
				{
					fragment = new FinanceAnalysis();
					break;
				}
				case QUOTE_PRICE:
				{
					fragment = new QuotePriceFrame();
					break;
				}
				case ALERT_NOTIFICATION:
				{
					// Multiple window is tested before old version. Any other show mode, including
					// single and double window, gets AlertNotification.
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new AlertNotificationV3();
					}
					else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION)
					{
						fragment = new ClassicalAlertNotification();
					}
					else
					{
						fragment = new AlertNotification();
					}
					
					break;
				}
				case ALERT_CONDITION:
				{
					fragment = new AlertCondition();
					break;
				}
				case LOGIN_MANAGER:
				{
					fragment = new LoginManager();
					break;
				}
				case SYSTEM_SETTING:
				{
					fragment = new SystemSettingFrame();
					break;
				}
				case INDEX_QUOTE:
				{
					// Product type is tested before show mode, so the China build always gets
					// IndexQuoteFrameCN whatever the show mode.
					if(CommonInfo.productType == CommonInfo.VERSION_CHINA)
					{
						fragment = new IndexQuoteFrameCN();
					}
					else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new IndexQuoteFrameV3();
					}
					else
					{
						fragment = new IndexQuoteFrameV2();
					}
					
					break;
				}
				case INTERNATIONAL:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						SharePreferenceManager manager = new SharePreferenceManager(activity);
						manager.loadPreference();
						// The finance-mode conversion runs before FinanceListMode is read. The
						// stored mode picks the list layout: 0 gives the general view, 1 the
						// simple view, and any other value the big-quote view. With nothing
						// stored, getInt returns 0, which gives FinanceListManagerV3.
						CommonUtility.switchFinanceModeBooleanToInt(activity);
						int showCount = manager.getInt("FinanceListMode", 0);

						// The Internation flag set next uses the same key the list cases below
						// test when they route back to INTERNATIONAL.
						if(bundle == null)
						{
							bundle = new Bundle();
						}
						
						bundle.putBoolean("Internation", true);
						
						if(showCount == 0)
						{
							// 一般檢視
							fragment = new FinanceListManagerV3();
						}
						else if(showCount == 1)
						{ 
							// 精簡檢視
							fragment = new FinanceListManagerSimpleV3();
						}
						else
						{
							// 大字報檢視
							fragment = new FinanceListManagerBigQuoteV3();
						}
					}
					else 
					{
						// Outside multiple-window mode the event is renamed INTERNATIONAL_LIST, so
						// that name becomes the tag and the back-stack name. If a fragment already
						// carries that tag, popBackStack with flag 0 removes every entry above the
						// named one and keeps the named one, which brings that screen back.
						// Nothing new is created in that case.
						eventType = EventType.INTERNATIONAL_LIST;
						isBack = fragmentManager.findFragmentByTag(eventType.name()) != null;
						
						if(isBack)
						{
							fragmentManager.popBackStack(eventType.name(), 0);
						}
						else
						{
							fragment = new InternationalFrame();
						}
					}
					
					break;
				}
				// From here on, many cases follow one rule: SHOW_MODE_MULTIPLE_WINDOW gets the V3
				// (or newer) class, and every other show mode gets the older class.
				case NEWS:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new NewsFrameV3();
					}
					else
					{
						fragment = new NewsFrame();
					}
					
					break;
				}
				case SYSTEM_INFO:
				{
					fragment = new SystemInfoFrame();
					break;
				}
				case LOGIN_WEBVIEW:
				{
					fragment = new LoginWebView();
					break;
				}
				case PATENT:
				{
					fragment = new PatentFrame();
					break;
				}
				case SYSTEM_VERSION:
				{
					fragment = new SystemVersionFrame();
					break;
				}
				case SYSTEM_AGREEMENT:
				{
					fragment = new SystemAgreement();
					break;
				}
				case OFFLINE_PUSH_DESCRIPTION:
				{
					fragment = new OfflinePushDescriptionFrame();
					break;
				}

				case FUTURE:
				{
					// FUTURE and OPTION also take the V3 screen outside multiple-window mode when
					// the bundle sets isOrderPageV2. OPTION_T below has no such override.
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW ||
							bundle.getBoolean("isOrderPageV2", false))
					{
						fragment = new FutureFrameV3();
					} else
					{
						fragment = new FutureFrameV2();
					}
					break;
				}
				case OPTION:
				{
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW ||
						bundle.getBoolean("isOrderPageV2", false))
					{
						fragment = new OptionFrameListV3();
					} else
					{
						fragment = new OptionFrameListV2();
					}
					break;
				}
				case OPTION_T:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new OptionTFrameV3();
					}
					else
					{
						fragment = new OptionTFrameV2();
					}
					
					break;
				}
				case MARKET_INFO:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new AfterMarketInfoV3();
					}
					else
					{
						fragment = new AfterMarketInfoV2();
					}
					break;
				}
				case WEB_AFTER_VIEW_V2:
				{
					// IsOld true selects WebAfterViewV3, the same class WEB_AFTER_VIEW always
					// uses. An absent or false flag selects WebAfterViewV4.
					if (bundle.getBoolean("IsOld", false))
					{
						fragment = new WebAfterViewV3();
					}
					else
					{
						fragment = new WebAfterViewV4();
					}
					break;
				}
				case NATIVE_AFTER_VIEW_V2:
				{
					fragment = new StockInfoContentFullScreen();
					break;
				}
				case NEWSTOCKDETAIL_NATIVE_AFTER_VIEW_V2:
				{
					fragment = new NewStockDetail_NativeAfterViewV2();
					break;
				}
				case FINANCE_LIST_MANAGERV2:
				{
					// 大字報看盤
					
					if(bundle.getBoolean("Internation"))
					{
						// For the international list the event is only renamed to INTERNATIONAL.
						// isBack stays false here, so a new FinanceListManagerV2 is always created
						// and tagged INTERNATIONAL, unlike the V3 cases, which reuse an existing
						// one.
						eventType = EventType.INTERNATIONAL;
					}
					else if(bundle.getBoolean("Custom"))
					{
						// For a custom list without Reset, an existing FINANCE_LIST_MANAGER
						// fragment counts as a return target only if a back-stack entry also
						// carries that name. A tag with no matching entry still yields a new
						// fragment. With Reset true, a new fragment is always built.
						if(!bundle.getBoolean("Reset", false))
						{
							if(fragmentManager.findFragmentByTag(EventType.FINANCE_LIST_MANAGER.name()) != null)
							{
								isBack = CheckFragmentinBackstack(fragmentManager, EventType.FINANCE_LIST_MANAGER);
							}
						}
						
						// The rename comes after the check, so the new fragment and its entry are
						// tagged FINANCE_LIST_MANAGER. With neither flag set, the event keeps its
						// own name FINANCE_LIST_MANAGERV2.
						eventType = EventType.FINANCE_LIST_MANAGER;
					}
					
					if(isBack)
					{
						fragmentManager.popBackStack(eventType.name(), 0);
					}
					else
					{
						fragment = new FinanceListManagerV2();
					}
					
					break;
				}
				case FINANCE_LIST_MANAGER_V3:
				{
					// 一般檢視
					
					if(bundle.getBoolean("Internation"))
					{
						// Unlike the V2 case, the tag alone decides reuse. Example: Custom is true
						// and a FINANCE_LIST_MANAGER fragment exists. eventType becomes
						// FINANCE_LIST_MANAGER, isBack becomes true, the stack is popped to that
						// entry, and fragment stays null.
						eventType = EventType.INTERNATIONAL;
						isBack = fragmentManager.findFragmentByTag(eventType.name()) != null;
					}
					else if(bundle.getBoolean("Custom"))
					{
						eventType = EventType.FINANCE_LIST_MANAGER;
						isBack = fragmentManager.findFragmentByTag(eventType.name()) != null;
					}
					
					if(isBack)
					{
						fragmentManager.popBackStack(eventType.name(), 0);
					}
					else
					{
						fragment = new FinanceListManagerV3();
					}
					
					break;
				}
				case FINANCE_LIST_MANAGER_SIMPLE_V3:
				{
					// 精簡檢視
					
					if(bundle.getBoolean("Internation"))
					{
						// Same routing as the general-view case; only the class created differs.
						// The reuse rule is repeated in the simple, big-quote and view-pager cases
						// as well, so a change to it must be made in all four list cases.
						eventType = EventType.INTERNATIONAL;
						isBack = fragmentManager.findFragmentByTag(eventType.name()) != null;
					}
					else if(bundle.getBoolean("Custom"))
					{
						eventType = EventType.FINANCE_LIST_MANAGER;
						isBack = fragmentManager.findFragmentByTag(eventType.name()) != null;
					}
					
					if(isBack)
					{
						fragmentManager.popBackStack(eventType.name(), 0);
					}
					else
					{
						fragment = new FinanceListManagerSimpleV3();
					}
					
					break;
				}
				case FINANCE_LIST_MANAGER_BIG_QUOTE_V3:
				{
					// 大字報檢視
					
					if(bundle.getBoolean("Internation"))
					{
						eventType = EventType.INTERNATIONAL;
						isBack = fragmentManager.findFragmentByTag(eventType.name()) != null;
					}
					else if(bundle.getBoolean("Custom"))
					{
						eventType = EventType.FINANCE_LIST_MANAGER;
						isBack = fragmentManager.findFragmentByTag(eventType.name()) != null;
					}
					
					if(isBack)
					{
						fragmentManager.popBackStack(eventType.name(), 0);
					}
					else
					{
						fragment = new FinanceListManagerBigQuoteV3();
					}
					
					break;
				}
				case FINANCE_LIST_MANAGER_VIEWPAGER:
				{
					if(bundle.getBoolean("Internation"))
					{
						eventType = EventType.INTERNATIONAL;
						isBack = fragmentManager.findFragmentByTag(eventType.name()) != null;
					}
					else if(bundle.getBoolean("Custom"))
					{
						eventType = EventType.FINANCE_LIST_MANAGER;
						isBack = fragmentManager.findFragmentByTag(eventType.name()) != null;
					}
					
					if(isBack)
					{
						fragmentManager.popBackStack(eventType.name(), 0);
					}
					else
					{
						// SpecialGroup picks the investment-area pager. The flag matters only when
						// no existing fragment is reused.
						if(bundle.getBoolean("SpecialGroup", false))
						{
							fragment = new FinanceListManagerViewPagerForInvestmentArea();
						}
						else
						{
							fragment = new FinanceListManagerViewPager();
						}
					}
					
					break;
				}
				case FINANCE_LIST_EDIT_MANAGER:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new FinanceListEditManagerV3();
					}
					else
					{
						fragment = new FinanceListEditManager();
					}
					
					break;
				}
				case QUOTE_COLUMN_SETTING:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new FinanceListColumnSettingV3();
					}
					else
					{
						fragment = new FinanceListColumnSetting();
					}
					
					break;
				}
				case DECISION:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new DecisionFrameV3();
					}
					else
					{
						fragment = new DecisionFrameV2();
					}
					
					break;
				}
				case WEB_AFTER_VIEW:
				{
					fragment = new WebAfterViewV3();
					break;
				}
				case ALERT_CONDITION_SETTING:
				{
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new AlertConditionSettingV3();
					}
					else
					{
						fragment = new AlertConditionSetting();
					}
					break;
				}
				case TYPE_QUOTE:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new TypeQuoteV3();
					}
					else
					{
						fragment = new TypeQuoteV2();
					}
					
					break;
				}
				// This event always gets TypeQuoteV3 whatever the show mode, unlike TYPE_QUOTE
				// above.
				case TYPE_QUOTE_STAGE_THREE:
				{
					fragment = new TypeQuoteV3();
					break;
				}
				case FUTURE_SEARCH:
				{
					// The two search events share ProductSearchFrame and differ only in the
					// MarketType string written into the bundle. The write changes the caller's
					// own bundle.
					bundle.putString("MarketType", "03");
					fragment = new ProductSearchFrame();
					break;
				}
				case OPTION_SEARCH:
				{
					bundle.putString("MarketType", "04");
					fragment = new ProductSearchFrame();
					break;
				}
				case TYPE_QUOTE_LIST:
				{
					fragment = new TypeQuoteListFrame();
					break;
				}
				case TYPE_QUOTE_LIST_KIND:
				{
					fragment = new TypeQuoteListFrameKind();
					break;
				}
				case INDEX_FUNDS_FLOW_PORTRAIT:
				{
					fragment = new IndexFundsFlowPortrait();
					break;
				}
				case INDEX_FUNDS_FLOW_LANDSCAPE:
				{
					fragment = new IndexFundsFlowLandscape();
					break;
				}
				case JIANG_BO_DIAGRAM:
				{
					fragment = new JiangBoDiagram();
					break;
				}
				case L_MB_MTK:
				{
					fragment = new L_MB_MTK();
					break;
				}
				case L_MB_MTK_CONTENT:
				{
					fragment = new L_MB_MTK_Content();
					break;
				}
				case SMART_CHOOSE_STOCK:
				{
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new SmartChooseStockV4();
					}
					else
					{
						fragment = new SmartChooseStockV3();
					}
					
					break;
				}
				case FUNDATION_INFO:
				{
					fragment = new FondationFrame();
					break;
				}
				case FUNDATION_QUERY_RESULT:
				{
					fragment = new FondationQueryResult();
					break;
				}
				case FUNDATION_ITEM_DETAIL_FRAME:
				{
					fragment = new FundationItemDetailFrame();
					break;
				}
				case FUNDATION_QUERY_RANK_RESULT_FRAME:
				{
					fragment = new FondationQueryRankResultFrame();
					break;
				}
				case FONDATION_QUERY:
				{
					fragment = new FondationQuery();
					break;
				}
				case FONDATION_LIST_EDIT:
				{
					fragment = new FondationListEdit();
					break;
				}
				case FONDATION_STATEMENT_OF_INCONE_CALCULATOR:
				{
					fragment = new FondationRealizedProfitCalculator();
					break;
				}
				case UNDERWRITING_BALLOT:
				{
					fragment = new UnderwritingBallot();
					break;
				}
				case SYSTEM_SETTING_OFFLINEPUSH_SCREEN_INOUT_KBAR:
				{
					fragment = new SystemSettingCombine();
					break;
				}
				case SYSTEM_SETTING_PUSH_MESSAGE_SETTING:
				{
					fragment = new PushMessageSetting();
					break;
				}
				case PHONE_INFO:
				{
					fragment = new PhoneInfoFrame();
					break;
				}
				case CHARGE_SETTING:
				{
					fragment = new ChargeSettingFrame();
					break;
				}
				case MOBILE_AUTHORIZE_SETTING:
				{
					fragment = new MobileAuthorizeSetting();
					break;
				}
				case MOBILE_AUTHORIZE_CHANGE_NUMBER:
				{
					fragment = new MobileAuthorizeChangeNumber();
					break;
				}
				case MOBILE_AUTHORIZE_DELETE:
				{
					fragment = new Precautions();
					break;
				}
				case ALERT_SETTING:
				{
					fragment = new AlertSetting();
					break;
				}
				case AUTO_LOGOUT_SETTING:
				{
					fragment = new AutoLogoutSettingFrame();
					break;
				}
				case CERTIFICATION_NOTICE_MESSAGE_SETTING:
				{
					fragment = new CertificationNoticeMessageSettingFrame();
					break;
				}
				case APP_WIDGET_UPDATE_CYCLE:
				{
					fragment = new WidgetUpdateSetting();
					break;
				}
				case FINANCE_NEWS_LIST:
				{
					fragment = new FinanceNewsList();
					break;
				}
				case FINANCE_NEWS_DETAIL:
				{
					fragment = new FinanceNewsDetail();
					break;
				}
				case PERSONAL_MESSAGE_LIST:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new PersonalMessageListV3();
					}
					else
					{
						fragment = new PersonalMessageList();
					}
					
					break;
				}
				case SHOW_WEB_VIEW:
				{
					fragment = new ShowWebView();
					break;
				}
				case SHOW_WEB_URL:
				{
					fragment = new ShowWebUrl();
					break;
				}
				case TECHNIQUE_DIAGRAM:
				{
					fragment = new TechniqueDiagram();
					break;
				}
				case SYSTEM_SETTING_CUSTOM:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new SystemSettingCustomV2();
					}
					else
					{
						fragment = new SystemSettingCustom();
					}
					
					break;
				}
				case NEW_SYSTEM_SETTING:
				{
					// The activity supplies this screen. If the activity does not implement
					// ICommon, or returns null, fragment stays null and the check after the switch
					// substitutes BaseFragment.
					if(activity instanceof ICommon)
					{
						fragment = ((ICommon) activity).getCustomizeFragment(EventType.NEW_SYSTEM_SETTING);
					}
					
					break;
				}
				case STOCK_OPTION:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new StockOptionV3();
					}
					else
					{
						fragment = new StockOptionV2();
					}
					
					break;
				}
				case STOCK_OPTION_LIST_V2:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new StockOptionListV3();
					}
					else
					{
						fragment = new StockOptionListV2();
					}
					
					break;
				}
				case STOCK_OPTION_TARGET:
				{
					fragment = new StockOptionTarget();
					break;
				}
				case WARRANT_FILTER:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new WarrantFilterV3();
					}
					else
					{
						fragment = new WarrantFilter();
					}
					
					break;
				}
				case WARRANT_POPULAR_RANK:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new WarrantPopularRankV3();
					}
					else
					{
						fragment = new WarrantPopularRank();
					}
					
					break;
				}
				case RISK_HEDGING:
				{
					fragment = new StockWarrantRiskHedging();
					break;
				}
				case RISK_HEDGING_TABLE:
				{
					fragment = new StockWarrantRiskHedgingTable();
					break;
				}
				case STOCK_OPTION_CACULATOR:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new StockOptionCalculatorV3();
					}
					else
					{
						fragment = new StockOptionCalculator();
					}
					
					break;
				}
				case STOCK_OPTION_CACULATOR_RESULT:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new StockOptonCalculateResultV3();
					}
					else
					{
						fragment = new StockOptonCalculateResult();
					}
					
					break;
				}
				case RT_DIAGRAM:
				{
					fragment = new RTDiagram();
					break;
				}
				case OVER_SEA_MENU:
				{
					fragment = new OverSeaMenu();
					break;
				}
				case OVER_SEA_SUB_MENU:
				{
					fragment = new OverSeaSubMenu();
					break;
				}
				case OVER_SEA_OPTION_MENU:
				{
					fragment = new OverSeaOptionMenu();
					break;
				}
				case OVER_SEA_OPTION_SUB_MENU:
				{
					fragment = new OverSeaOptionSubMenu();
					break;
				}
				case OVER_SEA_OPTION_T:
				{
					fragment = new OverseaOptionTFrameV2();
					break;
				}
				case STOCK_NEWS_LIST:
				{
					fragment = new StockNewsList();
					break;
				}
				case STOCK_NEWS_DETAIL:
				{
					fragment = new StockNewsDetail();
					break;
				}
				case FINANCE_INVESTMENT:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						SharePreferenceManager manager = new SharePreferenceManager(activity);
						manager.loadPreference();
						// The saved tool tab picks the calculator. Index 0, which is also the
						// value when nothing is stored, opens ExcludeDRCalculatorV3; any other
						// index opens InvestCalculatingV3.
						int index = manager.getInt("FINANCE_TOOL_TAB_INDEX",0);

						if(index == 0)
						{
							fragment = new ExcludeDRCalculatorV3();

						}
						else
						{
							fragment = new InvestCalculatingV3();
						}
					}
					else
					{
						fragment = new FinanceInvestment();
					}
					
					break;
				}
                case EXCLUDE_DR_CALCULATOR:
                {
                    if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        fragment = new ExcludeDRCalculatorV3();
                    } else {
                        fragment = new ExcludeDRCalculatorV2();
                    }
                    break;
                }
                case INVEST_CALCULATOR:
                {
                    if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        fragment = new InvestCalculatingV3();
                    } else {
                        fragment = new InvestCalculatingV2();
                    }
                    break;
                }
                case INVEST_ADD_PRODUCT:
                {
                    if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        fragment = new InvestAddProductV3();
                    } else {
                        fragment = new InvestAddProductV2();
                    }
                    break;
                }
                case INVEST_CLOSE_POSITION:
                {
                    fragment = new InvestClosePosition();
                    break;
                }
                case INVEST_SEARCH:
                {
                    fragment = new InvestSearch();
                    break;
                }
				case DETAIL_QUOTE_FRAME:
				{
					fragment = new DetailQuoteFrame();
					break;
				}
				case BEST_FIVE_FRAME:
				{
					fragment = new BestFiveFrame();
					break;
				}
				case TRANSACTIONDETAIL:
				{
					// Example: single-window mode with isNewOneMode false makes isOddTogether
					// true, so TransactionDetailOld is used. Single window with isNewOneMode true,
					// and every other mode except the old version, gets TransactionDetail.
					if (isOddTogether
							|| (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION))
					{
						fragment = new TransactionDetailOld();
					}
					else
					{
						fragment = new TransactionDetail();
					}
					break;
				}
				case TRANSACTIONDETAIL_COLUMN_SETTING:
				{
					fragment = new ClassicTransactionDetailColumnSetting();
					break;
				}
				case STOCK_INFO_MENU:
				{
					fragment = new StockInfoMenuV2();
					break;
				}
				case NEW_STOCKDETAIL_STOCK_INFO_MENU:
				{
					fragment = new NewStockDetail_StockInfoMenu();
					break;
				}
				case CROSS_EXCHANGEV2:
				{
					fragment = new CrossExchangeV2();
					break;
				}
				case RULE_CONFIRM:
				{
					fragment = new RuleConfirm();
					break;
				}
				case RULE_CONFIRMV2:
				{
					fragment = new RuleConfirmV2();
					break;
				}
				case ADD_CUSTOM_LIST:
				{
					fragment = new AddCustomList();
					break;
				}
				case PERSONAL_MESSAGE_DETAIL:
				{
					fragment = new PersonalMessageDetail();
					break;
				}
				case INTERNATIONAL_LIST_EDIT_MANAGER:
				{
					fragment = new InternationalListEditManager();
					break;
				}
				case STOCK_DETAIL_LAYOUT_EDIT:
				{
					fragment = new StockDetailLayoutEdit();
					break;
				}
				case INVEST_UNREALIZE_COLUMN:
				{
					fragment = new InvestUnrealizeColumn();
					break;
				}
				case INVEST_REALIZE_COLUMN:
				{
					fragment = new InvestRealizeColumn();
					break;
				}
				case STOCK_NOTE:
				{
					fragment = new StockNote();
					break;
				}
				case STICK_OPTION_SOS:
				{
					fragment = new StockOptionSOS();
					break;
				}
				case APP_EXCUTE_SETTING:
				{
					fragment = new AppExcuteSetting();
					break;
				}
				case APP_EXCUTE_SETTING_SUB:
				{
					fragment = new AppExcuteSettingSub();
					break;
				}
				case SHORT_CUT_EDIT_MANAGER:
				{
					fragment = new ShortCutEditManagerV2();
					break;
				}
				case STOCK_DETAIL_V3_PAGE:
				{
					fragment = new StockDetailFrameV3Page();
					break;
				}
				case F10:
				{
					fragment = new F10();
					break;
				}
				case SUBSCRIPTION_PREFECTURE:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new SubscriptionPrefectureV3();
					}
					else
					{
						fragment = new SubscriptionPrefectureV2();
					}
					
					break;
				}
				case SUBSCRIPTION_PREFECTURE_DETAIL:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new SubscriptionPrefectureDetailV3();
					}
					else
					{
						fragment = new SubscriptionPrefectureDetailV2();
					}
					
					break;
				}
				case SUBSCRIPTION_PREFECTURE_ALERT:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new SubscriptionPrefectureAlertV3();
					}
					else
					{
						fragment = new SubscriptionPrefectureAlertV2();
					}
					
					break;
				}
				case ACTIVE_BACK_SETTING:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new ActiveBackV3();
					}
					else
					{
						fragment = new ActiveBackV2();
					}
					
					break;
				}
				case TYPE_QUOTE_US:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new TypeQuoteUSV3();
					}
					else
					{
						fragment = new TypeQuoteUSV2();
					}
					
					break;
				}
				case TYPE_QUOTE_HK:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new TypeQuoteHKV3();
					}
					else
					{
						fragment = new TypeQuoteHKV2();
					}
					
					break;
				}
				case TYPE_QUOTE_CN:
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						fragment = new TypeQuoteCN_V3();
					}
					else
					{
						fragment = new TypeQuoteCN_V2();
					}
					
					break;
				}
				case SECURITIES_NOTIFICATION:
				{
					fragment = new SecuritiesWebView();
					break;
				}
				case FINANCE_ANALYSIS_V2:
				{
					fragment = new FinanceAnalysisV2();
					break;
				}
				case TREND_ANALYSIS_V2:
				{
					fragment = new TrendAnalysisV2();
					break;
				}
				case FUND:
				{
					fragment = new Fund();
					break;
				}
				case SYSTEM_SETTING_MODE_SWITCH:
				{
					fragment = new StockDetalModeSwitch();
					break;
				}
				case COOPERATION_AREA_MENU:
				{
					fragment = new CooperationAreaMenu();
					break;
				}
				case COOPERATION_AREA_SUB_MENU:
				{
					fragment = new CooperationAreaSubMenu();
					break;
				}
				case COOPERATION_AREA_DETAIL:
				{
					fragment = new CooperationAreaDetail();
					break;
				}
				case DECLARATION:
				{
					fragment = new DeclarationFrame();
					break;
				}
				case TRADERISKAGREEMENT:
				{
					fragment = new TradeRiskAgreement();
					break;
				}
				case EASY_HOMEPAGE:
				{
					fragment = new EasyHomePageFragment();
					break;
				}
				case EASY_SELFCHOOSE:
				{
					fragment = new EasySelfChooseFragment();
					break;
				}
				case EASY_PRICE:
				{
					fragment = new EasyPriceFragment();
					break;
				}
				case EASY_INFORMATION:
				{
					fragment = new EasyInformationFragment();
					break;
				}
				case EASY_ABOUTME:
				{
					fragment = new EasyAboutMeFragment();
					break;
				}
				case NEW_EASY_MENU:
				{
					fragment = new EasyMenu();
					break;
				}
				case NEW_EASY_EDIT:
				{
					fragment = new EditManagerFragment();
					break;
				}
				case NEW_SELF_EDIT:
				{
					fragment = new SelfEditFram();
					break;
				}
				case NOTICEINFO:
				{
					fragment = new NoticeInfo();
					break;
				}
				case PROMOTION_AREA:
				{
					// Same activity-supplied pattern as NEW_SYSTEM_SETTING, with the same
					// BaseFragment fallback after the switch.
					if(activity instanceof ICommon)
					{
						fragment = ((ICommon) activity).getCustomizeFragment(EventType.PROMOTION_AREA);
					}
					break;
				}
				case PROMOTION_AREA_DETAIL:
				{
					if(activity instanceof ICommon)
					{
						fragment = ((ICommon) activity).getCustomizeFragment(EventType.PROMOTION_AREA_DETAIL);
					}
					break;
				}
				case CS_CENTER:
				{
					fragment = new CSCenter();
					break;
				}
				case SMART_EDIT_CONDITION_GROUP:
				{
					fragment = new SmartEditGroup();
					break;
				}
				case SMART_ADD_CONDITION_GROUP:
				{
					fragment = new SmartAddNewGroup();
					break;
				}
				case SMART_CONTENT_CHOOSE_PAGE:
				{
					fragment = new SmartGroupContentFragment();
					break;
				}
				case SMART_HOME_PAGE:
				{
					fragment = new SmartChooseHomePage();
					break;
				}
				case SMART_ALREADY_CORSSDAY_DEL:
				{
					fragment = new SmartCrossDayAlreadyDel();
					break;
				}
				case SMART_GROUP_HISTORY:
				{
					fragment = new SmartHistoryHomePage();
					break;
				}
				case SMART_GROUP_CHANGE_FRAM:
				{
					fragment = new SmartGroupChangeFrame();
					break;
				}
				case NEW_STOCK_DETAIL:
				{
					// Unlike the other activity-supplied screens, a null from getCustomizeFragment
					// falls back here to NewStockDetailFrame rather than BaseFragment.
					if(activity instanceof ICommon)
					{
						fragment = ((ICommon) activity).getCustomizeFragment(EventType.NEW_STOCK_DETAIL);
						if (fragment == null) {
							fragment = new NewStockDetailFrame();
						}
					}
					else
					{
						fragment = new NewStockDetailFrame();
					}
					break;
				}
				case NEW_STOCK_DETAIL_SETTING:
				{
					fragment = new NewStockDetailSetting();
					break;
				}
				case NATIVE_SP_NEWCORP:
					fragment = new NativeSpNewCorp();
					break;
				case NATIVE_SP_NEW_MDEALER:
					fragment = new NativeSpNewMDealer();
					break;
				case NATIVE_BROKERAGE_BUYSELL:
					fragment = new NativeBrokerageBuySell();
					break;
				case NEWSTOCKDETAIL_NATIVESTOCKINFO_V2:
					fragment = new NewStockDetail_NativeStockInfo_V2();
					break;
				case NEWSTOCKDETAIL_NATIVESPCORP:
					fragment = new NewStockDetail_NativeSpCorp();
					break;
				case NEWSTOCKDETAIL_NATIVESPBROKER:
					fragment = new NewStockDetail_NativeSpBroker();
					break;
				case ODD_LOT_DETAIL:{
					fragment = new OddLotFrame();
					break;
				}
				case ODD_SECTION:{
					fragment = new OddQuoteTabPageFrame();
					break;
				}
				case ODD_FINANCE_LIST:{
					fragment = new OddFinanceListManager();
					break;
				}
				case SUB_BROKERAGE_ORDER:{
					fragment = new SubBrokerageOrder();
					break;
				}
				case SKIN_SETTING:{
					fragment = new SkinSetting();
					break;
				}
				default:
				{
					// Check if need to add in Trade Impl
					fragment = TradeImpl.change.getFragment(activity, eventType);
					// Event types not listed above are offered to TradeImpl.change. When it
					// returns null, the BaseFragment placeholder is used, so an unlisted event
					// type still produces a transaction rather than an exception.
					if(fragment == null)
					{
						fragment = new BaseFragment();
					}

					break;
				}
			}
		}
				
		// fragment can still be null here after the activity-supplied cases and on every pop-back
		// path. On pop-back paths the placeholder only reaches addBehavior and is never committed.
		if(fragment == null)
		{
			fragment = new BaseFragment();
		}
		
		BehaviorUtility.getInstance();
		// Behavior is recorded on every call, including pop-back returns. It uses the possibly
		// renamed eventType and the bundle after any case wrote to it.
		BehaviorUtility.addBehavior(activity, eventType, fragment, bundle);
		
		// On pop-back paths the existing entry is already being brought back. Posting a
		// transaction as well would add a second fragment under the same tag.
		if(!isBack)
		{
			changeFragment(activity, fragmentManager, eventType, fragment, bundle, targetFragment, requestCode, containerId);		
		}
	}

	/**
	 * Walks the back-stack entries from index 0 upward and returns true at the first entry whose
	 * name equals the event type name; an empty stack returns false. Entry names are set by
	 * addToBackStack in the posting method, so only events committed with a back-stack entry are
	 * found.
	 */
	public static boolean CheckFragmentinBackstack(FragmentManager fragmentManager, EventType eventType) {

		int size = fragmentManager.getBackStackEntryCount();
		
		for(int i = 0; i < size; i++)
		{
			String backstackName = fragmentManager.getBackStackEntryAt(i).getName();
			if(backstackName.equals(eventType.name()))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns true only when the FragmentManager holds more than one fragment and the one tagged
	 * with the event type name has isCustomList set. With zero or one fragment it returns false
	 * without looking. The fragment under that tag is cast directly, so it is expected to be a
	 * FinanceListManagerV2.
	 */
	public static boolean CheckCustomList(FragmentManager fragmentManager, EnumSet.EventType eventType)
	{
		List<Fragment> fragmentList = fragmentManager.getFragments();
		
		if(fragmentList != null && fragmentList.size() > 1)
		{			
			for(int i=0; i<fragmentList.size(); i++)
			{
				Fragment fragment = fragmentList.get(i);
				
				if(fragment != null)
				{
					if(fragment.getTag().equals(eventType.name()))
					{
						if(((FinanceListManagerV2) fragment).isCustomList)
							return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Performs the actual fragment swap. A Handler built with no arguments binds to the calling
	 * thread's Looper, so this must be called on a thread that has one, and the transaction runs
	 * on a later pass of that loop after the caller has returned. Any exception inside is caught
	 * and printed, so a failed switch leaves the current screen in place and raises nothing to the
	 * caller.
	 */
	public static void changeFragment(final Activity activity, final FragmentManager fragmentManager, final EventType eventType, final Fragment fragment, final Bundle bundle, final Fragment targetFragment, final int requestCode, final int containerId)
	{
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The tag and the back-stack name both use this final eventType. For list
					// events it may already have been renamed to INTERNATIONAL, INTERNATIONAL_LIST
					// or FINANCE_LIST_MANAGER.
					String fragmentName = eventType.name();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					
					// The event ordinal and name are written into the caller's bundle before it
					// becomes the new fragment's arguments. Ordinal values follow the declaration
					// order of EventType, so reordering that enum changes what is stored.
					bundle.putInt("EventType", eventType.ordinal());
					bundle.putString("EventTypeName", eventType.name());
					fragment.setArguments(bundle);
					
					// Loading MENU clears the whole back stack at once with
					// popBackStackImmediate(null, POP_BACK_STACK_INCLUSIVE), before this
					// transaction is committed. The menu is never pushed as an entry: it skips the
					// push branch, and the else branch then sees an empty stack.
					boolean isLoadMenu = fragmentName.equals(EventType.MENU.name());
					if(isLoadMenu && fragmentManager.getBackStackEntryCount() > 0)
					{
						fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
					
					if(targetFragment != null)
					{
						fragment.setTargetFragment(targetFragment, requestCode);
					}
					
					// AddFragment true adds the new fragment on top of the container's current one
					// and leaves that one attached. Otherwise replace removes whatever is in
					// containerId. Either way the tag is the event type name that
					// findFragmentByTag looks up in the first changeFragment.
					if(bundle.getBoolean("AddFragment", false))
					{
						fragmentTransaction.add(containerId, fragment, eventType.name());
					}
					else
					{
						fragmentTransaction.replace(containerId, fragment, eventType.name());
					}
					
					boolean isAddBackStack = bundle.getBoolean(BACK, true);
					
					// Normal path: push an entry named after the event. CheckFragmentinBackstack
					// and popBackStack(name, 0) look up that name on later calls.
					if(isAddBackStack && !isLoadMenu)
					{
						String backstackName = eventType.name();
						DratetoLogger.log("BackStack=" + backstackName);
						fragmentTransaction.addToBackStack(backstackName);
					}
					else
					{
						// When Back is false, the new screen takes the place of the top entry
						// instead of adding depth. popBackStack is queued before the commit, so it
						// runs first. Example: with stack [MENU, A], opening B with Back false
						// gives a count of 2, so B is pushed as an entry and A is popped, leaving
						// [MENU, B]. With only a MENU entry, B is not pushed and the MENU entry is
						// popped. With an empty stack, nothing is pushed or popped.
						int backStackEntryCount = fragmentManager.getBackStackEntryCount();
						if(backStackEntryCount > 0)
						{
							if(backStackEntryCount != 1
									||
									!fragmentManager.getBackStackEntryAt(0).getName().equals(EventType.MENU.name()))
							{
								fragmentTransaction.addToBackStack(eventType.name());
							}
							
							fragmentManager.popBackStack();
						}
					}
					
					// commitAllowingStateLoss lets the commit go through even after the activity
					// has saved its state. The cost is that this change may be missing if that
					// saved state is later restored.
					fragmentTransaction.commitAllowingStateLoss();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
}
