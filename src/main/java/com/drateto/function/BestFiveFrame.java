/*
 * Hosts a stock page made of child fragments: a BestFive panel, a transaction-detail panel
 * (TransactionDetail, MinutePriceStage3 or TransactionDetailOld) and, in the classic mode only, a
 * DetailQuote panel. Outside the classic mode it also draws an inside/outside volume bar. onCreate
 * loads the STKItem from composite data, saved state or arguments. onCreateView picks a layout
 * from CommonInfo.showMode, and onActivityCreated then adds or replaces the children in their
 * containers. After that, refreshData, changeStock, setSTKItem and pushStock update this frame's
 * own views and forward the same call to each child that exists, while observer callbacks and
 * classic push updates are posted to a Handler. Panel heights are recomputed in resetLayoutV2 for
 * each mode and window state, and onActivityResult routes request codes either to BehaviorUtility
 * or to the parent fragment.
 */
package com.drateto.function;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.Utility;
import com.drateto.network.NetworkStatus;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFragmentEvent;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;

/**
 * 個股資訊 五檔
 */
public class BestFiveFrame extends BaseFragment implements IObserver {
    /**
     * Used only to label the layout-timing debug output in onCreateView.
     */
    private final String TAG = "BestFiveFrame";

    /**
     * Message codes posted by updateChange, pushStock and onResume and consumed by the handler's
     * callback below; a code that is not listed there makes the callback return false.
     */
    private final int HANDLER_WINDOW_CHANGE = 0;
    private final int HANDLER_STOCK_CHANGE  = 1;
    private final int HANDLER_LAYOUT_CHANGE = 3;
    private final int HANDLER_PUSH_STOCK    = 5;
    private final int HANDLER_RESET_BEST_FIVE_LAYOUT = 9;

    /**
     * Composite window status copied from AppInfo WINDOWS_STATUS in onCreateView and on each
     * WINDOW_CHANGE; it is passed to children as STATUS, and a value of 2 hides the
     * transaction-detail container outside the classic mode.
     */
    private int mWindowState;
    /**
     * The item every panel shows. setSTKItem hands this same instance to all children, changeStock
     * sets it to null until the next setSTKItem, and pushStock merges pushed fields into it.
     */
    private STKItem mItemData;
    /**
     * Holds the deal and up/down price seen on the previous push, so updatePushFirstView flashes
     * only the fields that changed; setFirstView recreates it with both fields null.
     */
    private STKItem mTempItemData;
    /**
     * Set through setFunctionCode and reported to the parent as FUNCTION_CODE for request 200;
     * when it is null the string "BestFiveFrame" is sent instead.
     */
    private String frameFunctionCode;
    /**
     * Counts results with request code 1 for the lifetime of this instance; nothing in this class
     * resets it.
     */
    private int requestCodeOneCount;
    /**
     * Last hour:minute:second string seen on a push. Because it starts empty, the first push that
     * carries a time always counts as changed.
     */
    private String lastPushTime = "";

    
	/**
	 * Child panels. Each stays null until setFrameLayout or settrainaction_detail adds one, the
	 * transaction detail also stays null for type ZZ or for unlisted market types, and DetailQuote
	 * is created only in the classic mode, so every forwarding call checks for null first.
	 */
	private Fragment mFragmentBestFive;
    private Fragment mFragmentTransactionDetail;
    private Fragment mFragmentDetailQuote;

    /**
     * Root view returned by onCreateView; it is null before then, so requestLayout and the handler
     * cases depend on the view having been created.
     */
    private View layout_2;
    /**
     * The bar views are looked up only in the non-classic layout. In the classic mode they stay
     * null, which is why refreshData and pushStock guard their setViewInOutBar calls with
     * showMode.
     */
    private View    viewInOutBar;
    private TextView textIn;
    private TextView textOut;
    private TextView textInOut;
    private ProgressBar progressBarInOut;
    private String    mTextIn = "35";
    private String    mTextOut = "65";

    // Classic layout (CommonInfo.showMode 0)
    private ScrollView scrollView;
    /**
     * Measured height of the classic scroll view in pixels. Zero means it has not been measured
     * yet; once set, it is the base for the classic panel heights in resetLayoutV2.
     */
    private int totalHight;
    private LinearLayout layout_first;
    private View stockInfo;
    private TextView mTextStockID;
    /**
     * Bound by setFirstView to the item keys DATE, DEAL and UPDN_PRICE and rebound to mItemData
     * when a push changes the matching value.
     */
    private DratetoTextView tv_time,tv_deal,tv_updn;
    private View firstView;
    /**
     * Underline bars that updatePushFirstView animates when the time, deal or up/down value
     * changes; they stay invisible between animations.
     */
    private View tv_time_under;
    private View tv_deal_under;
    private View tv_updnl_under;
    private boolean readyToPush = false;

    /**
     * Container views whose ids setFrameLayout and settrainaction_detail use as fragment container
     * ids; resetLayoutV2 sizes them.
     */
    private View viewBestFive;
    private View viewTransactionDetail;
    private View viewDetailQuote;

    /**
     * Read in onCreate; while true, onResume notifies the parent with request code 105 whatever
     * the show mode.
     */
    private boolean isOddLotView = false;


    /**
     * Base text size for the first-view texts, scaled through UICalculator.getRatioWidth before it
     * is applied.
     */
    private final int TEXT_SIZE = 16;
    /**
     * Underline height in raw pixels, passed straight to RelativeLayout.LayoutParams without
     * scaling.
     */
    private int FLASH_LINE_HEIGHT = 5;
    private final int FLASH_LINE_COLOR = 0xFFFF23FF;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Starts as an empty item so copyItem always has a target; in composite mode, if
        // Utility.getCompositeData returns null, it simply stays empty.
        mItemData = new STKItem();

        // A composite child takes its item from the shared composite bundle and its odd-lot flag
        // from the arguments; it ignores saved state, matching onSaveInstanceState, which saves
        // nothing for composites.
        if (isComposite) {
            if (Utility.getCompositeData() != null) {
                STKItemUtility.copyItem(mItemData, (STKItem) Utility
                        .getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA));
            }
            isOddLotView = arguments.getBoolean("IsOddLotView", false);
        }
        else {
            // Saved state wins over the arguments because onSaveInstanceState wrote the item
            // current at that moment as a simple string.
            if(savedInstanceState != null) {
                mItemData = STKItem.simpleStringToSTKItem(savedInstanceState.getString("stkItem"));
                isOddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
            }
            else {
                STKItemUtility.copyItem(mItemData, (STKItem) arguments.getParcelable("stkItem"));
                isOddLotView = arguments.getBoolean("IsOddLotView", false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a non-composite frame marks its view as created and runs BaseFragment's
        // onCreateView; a composite child skips both.
        if(!isComposite){
            viewCreated = true;
            super.onCreateView(inflater, container, savedInstanceState);
        }
        // Observer registration is limited to composite frames in double-window mode, and
        // onDestroyView removes them under the same condition; the two checks must stay identical
        // or a registration is left behind.
        if (isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }

        // Label strings used for the in/out title and for the first-view captions; the code that
        // uses them checks for null or supplies a fallback text.
        messageProperties = CommonUtility.getMessageProperties(activity);

        // CommonInfo.showMode 0: classic layout
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            // Classic mode inflates a scrolling layout whose panel heights are fixed in pixels
            // once the scroll view has been measured.
            layout_2 = inflater.inflate(R.layout.fragment_best_five_frame_classic, container, false);

            stockInfo = layout_2.findViewById(R.id.view_stock_info);
            firstView = layout_2.findViewById(R.id.layout_firstview);
            // Removes the listener from the previous scroll view before the field is replaced, so
            // a recreated view leaves no listener on the old view tree.
            if(scrollView != null) {
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(scrollViewListener);
            }
            scrollView = layout_2.findViewById(R.id.scrollView1);
            // Measures only once per instance. After the first measurement, recreated views reuse
            // the stored height and skip the listener.
            if(totalHight == 0) {
                scrollView.getViewTreeObserver().addOnGlobalLayoutListener(scrollViewListener);
            }
        }
        else {
            // Every other mode inflates a PercentRelativeLayout-based view with the in/out bar at
            // the top.
            layout_2 = inflater.inflate(R.layout.fragment_best_five_frame_view, container, false);

            viewInOutBar = layout_2.findViewById(R.id.best_five_frame_view_inout_bar);
            textIn = (TextView) layout_2.findViewById(R.id.best_five_frame_view_text_in);
            textOut = (TextView) layout_2.findViewById(R.id.best_five_frame_view_text_out);
            textInOut = (TextView) layout_2.findViewById(R.id.best_five_frame_view_text_in_out);

            // Text sizes and margins are scaled by screen-width ratio: 14 for the percentages, 5
            // for their outer margins.
            textIn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
            textOut.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)textIn.getLayoutParams();
            lp.leftMargin = (int)UICalculator.getRatioWidth(activity, 5);
            textIn.setLayoutParams(lp);
            lp = (LinearLayout.LayoutParams)textOut.getLayoutParams();
            lp.rightMargin = (int)UICalculator.getRatioWidth(activity, 5);
            textOut.setLayoutParams(lp);


            // setViewInOutBar needs the two percentage texts, the title text and the progress bar,
            // so it runs only after all of them have been looked up.
            progressBarInOut = (ProgressBar) layout_2.findViewById(R.id.best_five_frame_view_progress_bar_in_out);
            setViewInOutBar();

            // The margins are changed on the existing params object in place, before the view is
            // first laid out; they are 5 vertically and 10 horizontally after scaling.
            ViewGroup.MarginLayoutParams parms = (ViewGroup.MarginLayoutParams)progressBarInOut.getLayoutParams();
            parms.topMargin = (int)UICalculator.getRatioWidth(activity, 5);
            parms.bottomMargin = (int)UICalculator.getRatioWidth(activity, 5);
            parms.leftMargin = (int)UICalculator.getRatioWidth(activity, 10);
            parms.rightMargin = (int)UICalculator.getRatioWidth(activity, 10);
        }

        if(CommonUtility.isLayoutResponseDebug(activity)){
            CommonUtility.showLayoutResponseTime(TAG, layout_2);
        }

        // These containers exist in both layouts, so they are looked up after the mode-specific
        // branch.
        viewTransactionDetail = layout_2.findViewById(R.id.best_five_frame_view_transaction_detail);
        viewDetailQuote = layout_2.findViewById(R.id.best_five_frame_view_detail_quote);
        textInOut = (TextView) layout_2.findViewById(R.id.best_five_frame_view_text_in_out);
        viewBestFive = layout_2.findViewById(R.id.best_five_frame_view_best_five);

        // Single window shows both the bar and the transaction detail. Double window hides the bar
        // and hides the transaction detail only for window state 2. Classic mode never touches the
        // bar, because it was never looked up there.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) {
            viewInOutBar.setVisibility(View.VISIBLE);
            viewTransactionDetail.setVisibility(View.VISIBLE);
        }
        else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            viewInOutBar.setVisibility(View.GONE);
            viewTransactionDetail.setVisibility(mWindowState == 2 ? View.GONE : View.VISIBLE);
        }
        else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            viewTransactionDetail.setVisibility(View.VISIBLE);
        }
        else {
            viewInOutBar.setVisibility(View.GONE);
            viewTransactionDetail.setVisibility(View.VISIBLE);
        }
        // The progress dialog is dismissed as soon as the view is built, not when data arrives.
        progressDialog.dismissProgressDialog();
        return layout_2;
    }

    /**
     * Removes itself first so it runs for a single layout pass. It then records the measured
     * height and sizes the classic panels from it; for example, a 1000-pixel scroll view gives
     * panel heights of 450, 700 and 500.
     */
    private ViewTreeObserver.OnGlobalLayoutListener scrollViewListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener( this );
            totalHight = scrollView.getMeasuredHeight();
            resetLayoutV2();
        }
    } ;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration condition in onCreateView.
        if (isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        // Children are added here because their containers live inside layout_2, which exists by
        // now, and because setFrameLayout passes along the mWindowState read in onCreateView.
        setFrameLayout();
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
    	// Classic, default, single-window and case 2 all route results the same way; only case 3
    	// forwards other codes to the parent.
    	switch (CommonInfo.showMode) {
		
    case CommonInfo.SHOW_MODE_OLD_VERSION:
    default:
    	// Behaviour request codes are queued under this frame's name instead of being passed up.
    	if( requestCode == BehaviorUtility.singleRequestCode || requestCode == BehaviorUtility.doubleRequestCode ) {
    		BehaviorUtility.getInstance().addToQueueWithRequestCode( activity, "BestFiveFrame", requestCode );
    	}
    	else if( requestCode == 200 ) {
    		Bundle bundle = new Bundle();
    		bundle.putString( "FUNCTION_CODE", frameFunctionCode != null ? frameFunctionCode : "BestFiveFrame" );
    		try {
    			getParentFragment().onActivityResult( 200, 0, new Intent().putExtras( bundle ) );
    		}
    		catch( Exception e ) {
    			e.printStackTrace();
    		}
    	}
    	break;
    case CommonInfo.SHOW_MODE_SINGLE_WINDOW:
    	if( requestCode == BehaviorUtility.singleRequestCode || requestCode == BehaviorUtility.doubleRequestCode ) {
    		BehaviorUtility.getInstance().addToQueueWithRequestCode( activity, "BestFiveFrame", requestCode );
    	}
    	else if( requestCode == 200 ) {
    		Bundle bundle = new Bundle();
    		bundle.putString( "FUNCTION_CODE", frameFunctionCode != null ? frameFunctionCode : "BestFiveFrame" );
    		try {
    			getParentFragment().onActivityResult( 200, 0, new Intent().putExtras( bundle ) );
    		}
    		catch( Exception e ) {
    			e.printStackTrace();
    		}
    	}
    	break;
    case 2:
    	if( requestCode == BehaviorUtility.singleRequestCode || requestCode == BehaviorUtility.doubleRequestCode ) {
    		BehaviorUtility.getInstance().addToQueueWithRequestCode( activity, "BestFiveFrame", requestCode );
    	}
    	else if( requestCode == 200 ) {
    		Bundle bundle = new Bundle();
    		bundle.putString( "FUNCTION_CODE", frameFunctionCode != null ? frameFunctionCode : "BestFiveFrame" );
    		try {
    			getParentFragment().onActivityResult( 200, 0, new Intent().putExtras( bundle ) );
    		}
    		catch( Exception e ) {
    			e.printStackTrace();
    		}
    	}
    	break;
    case 3:
        // Request 100 is forwarded with the Area argument as the result code.
        if( requestCode == 100 ) {
	        getParentFragment().onActivityResult( 100, arguments.getInt("Area"),null );
	    }
	    else if( requestCode == 101 ) {
	        getParentFragment().onActivityResult( 101, 0, null);
	    }
        else if( requestCode == 1 ) {
	        requestCodeOneCount++;
            if(requestCodeOneCount >= 2) {
            	if( isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Medium")){
                    Intent data1 = new Intent();
                    data1.putExtra("FunctionCode", arguments.getString("FunctionCode"));
                    getParentFragment().onActivityResult(1, 0, data1);
            	}
            }
	    }
	    else {
	        // Any other request code reaches the parent with its result and data unchanged.
	        getParentFragment().onActivityResult( requestCode, resultCode, data );
	    }
		}
    }

    @Override
    protected void handleNetworkStatus(NetworkStatus status) {

        // Only status 0 triggers work; any other status just closes the progress dialog.
        if(status.status == 0){
            try{
                PublishTelegram pt = PublishTelegram.getInstance();

                // PublishTelegram gives two server names for the item code, chosen by the boolean
                // flag. A match with the first reloads all panels through refreshData; a match
                // with the second re-registers the code, and only for a non-composite frame.
                if(status.serverName.equals(pt.getServerName(mItemData.code,true))){
                    refreshData();
                }else if(status.serverName.equals(pt.getServerName(mItemData.code,false))){
                    if(!isComposite){
                        pt.register(pt.getServerName(mItemData.code,false),mItemData.code);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            progressDialog.dismissProgressDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if( CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && viewCreated == false) {
            handler.sendEmptyMessage( HANDLER_RESET_BEST_FIVE_LAYOUT );
        }
        // Java precedence makes this (classic and composite) or isOddLotView, so an odd-lot view
        // sends request 105 to the parent in every mode.
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && isComposite || isOddLotView) {
            getParentFragment().onActivityResult(105, 0, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        // Only a non-composite frame saves its item; a composite child reloads it from the
        // composite data in onCreate.
        if(!isComposite) {
            if(mItemData != null) {
                outState.putString("stkItem", mItemData.getSimpleString());
            }
        }
    }

    /**
     * Built with Handler(Callback) during field initialization, so messages run on the looper of
     * the thread that constructs the fragment. Returning false for unknown codes lets Handler's
     * own handleMessage see them.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch( msg.what ) {

            // Both branches hide the bar. Outside the old mode, the transaction detail is also
            // hidden for window state 2; heights are recomputed afterwards.
            case HANDLER_WINDOW_CHANGE:
                if( isShowOldMode() ) {
                    viewInOutBar.setVisibility( View.GONE );
                    viewTransactionDetail.setVisibility( View.VISIBLE );
                }
                else {
                    viewInOutBar.setVisibility( View.GONE );
                    viewTransactionDetail.setVisibility( mWindowState == 2 ? View.GONE : View.VISIBLE );
                }
                resetLayoutV2();
                break;
            case HANDLER_STOCK_CHANGE:
                setViewInOutBar();
                break;

            // When this frame's PAGE argument differs from the composite's current page, a
            // TOUCH_DOWN event hides the whole root and any other touch value shows it again;
            // heights are recomputed in either case.
            case HANDLER_LAYOUT_CHANGE:
                int thisPage = Utility.getCompositeCurrentPage(arguments);
                if(arguments.getInt("PAGE ") != thisPage){
                    if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")){
                        layout_2.setVisibility(View.GONE);

                    }else{
                        layout_2.setVisibility(View.VISIBLE);
                    }
                }
                resetLayoutV2();
                break;
            // The classic first-view flash runs here, after pushStock has merged the new values
            // into mItemData.
            case HANDLER_PUSH_STOCK:
                updatePushFirstView();
                break;
            case HANDLER_RESET_BEST_FIVE_LAYOUT:
                break;
            default:
                return false;
            }
            return true;
        }
    });

    private void resetLayout() {
    	if( mWindowState == 2 ) {
            viewTransactionDetail.setVisibility( View.GONE );
        }
        layout_2.requestLayout();
    }

    /**
     * Classic mode gives each panel fixed pixel heights derived from totalHight; single and double
     * window set PercentRelativeLayout percentages instead. While totalHight is still 0 the
     * classic heights are all 0, until the scroll listener runs and calls this method again.
     */
    private void resetLayoutV2() {
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            ViewGroup.LayoutParams lp_fill = viewTransactionDetail.getLayoutParams();
            // With totalHight 1000, the transaction detail gets 450 px, the best five 700 px (1300
            // px when ten prices are shown) and the detail quote 500 px, so the total of 1650 or
            // 2250 px is taller than the scroll view.
            lp_fill.height = (int) (totalHight*0.45);
            viewTransactionDetail.setLayoutParams(lp_fill);
            
            lp_fill = viewBestFive.getLayoutParams();
            if (mItemData!=null) {            	
            	// The ten-price check on the item's market type and type decides whether the
            	// best-five panel needs the taller 1.3 factor.
            	if (CommonUtility.isShowTenPrice(getContext(), mItemData.marketType, mItemData.type) ) {
            		lp_fill.height = (int) (totalHight*1.3);
				}
            	else {            		
            		lp_fill.height = (int) (totalHight*0.7);
            	}
			}
            else {
        		lp_fill.height = (int) (totalHight*0.7);
			}
            viewBestFive.setLayoutParams(lp_fill);
            
            lp_fill = viewDetailQuote.getLayoutParams();
            lp_fill.height = (int) (totalHight*0.5);
            viewDetailQuote.setLayoutParams(lp_fill);

            // The scroll root is asked to lay out again so the new heights take effect.
            layout_2.findViewById(R.id.best_five_frame_view_scrollview_root).requestLayout();
        }
        else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) {
            // The three single-window shares, 0.08 + 0.45 + 0.47, add up to the full height.
            PercentRelativeLayout.LayoutParams lp_fill = (PercentRelativeLayout.LayoutParams) viewInOutBar.getLayoutParams();
            lp_fill.getPercentLayoutInfo().heightPercent = 0.08f;
            viewInOutBar.setLayoutParams(lp_fill);

            lp_fill = (PercentRelativeLayout.LayoutParams) viewTransactionDetail.getLayoutParams();
            lp_fill.getPercentLayoutInfo().heightPercent = 0.45f;
            viewTransactionDetail.setLayoutParams(lp_fill);

            lp_fill = (PercentRelativeLayout.LayoutParams) viewBestFive.getLayoutParams();
            lp_fill.getPercentLayoutInfo().heightPercent = 0.47f;
            viewBestFive.setLayoutParams(lp_fill);
        }
        else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            // Reads the status fresh from AppInfo rather than from mWindowState. States 0 and 1
            // split the height evenly between detail and best five, state 2 gives all of it to the
            // best five, and any other value leaves the percentages as they were.
            int state = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
            if( state == 1 ) {
                PercentRelativeLayout.LayoutParams lp_fill = (PercentRelativeLayout.LayoutParams) viewInOutBar.getLayoutParams();
                lp_fill.getPercentLayoutInfo().heightPercent = 0.0f;
                viewInOutBar.setLayoutParams(lp_fill);

                lp_fill = (PercentRelativeLayout.LayoutParams) viewTransactionDetail.getLayoutParams();
                lp_fill.getPercentLayoutInfo().heightPercent = 0.5f;
                viewTransactionDetail.setLayoutParams(lp_fill);

                lp_fill = (PercentRelativeLayout.LayoutParams) viewBestFive.getLayoutParams();
                lp_fill.getPercentLayoutInfo().heightPercent = 0.5f;
                viewBestFive.setLayoutParams(lp_fill);
            }
            else if( state == 2 ) {
                PercentRelativeLayout.LayoutParams lp_fill = (PercentRelativeLayout.LayoutParams) viewInOutBar.getLayoutParams();
                lp_fill.getPercentLayoutInfo().heightPercent = 0.0f;
                viewInOutBar.setLayoutParams(lp_fill);

                lp_fill = (PercentRelativeLayout.LayoutParams) viewTransactionDetail.getLayoutParams();
                lp_fill.getPercentLayoutInfo().heightPercent = 0.0f;
                viewTransactionDetail.setLayoutParams(lp_fill);

                lp_fill = (PercentRelativeLayout.LayoutParams) viewBestFive.getLayoutParams();
                lp_fill.getPercentLayoutInfo().heightPercent = 1.0f;
                viewBestFive.setLayoutParams(lp_fill);
            }
            else if( state == 0 ) {
                PercentRelativeLayout.LayoutParams lp_fill = (PercentRelativeLayout.LayoutParams) viewInOutBar.getLayoutParams();
                lp_fill.getPercentLayoutInfo().heightPercent = 0.0f;
                viewInOutBar.setLayoutParams(lp_fill);

                lp_fill = (PercentRelativeLayout.LayoutParams) viewTransactionDetail.getLayoutParams();
                lp_fill.getPercentLayoutInfo().heightPercent = 0.5f;
                viewTransactionDetail.setLayoutParams(lp_fill);

                lp_fill = (PercentRelativeLayout.LayoutParams) viewBestFive.getLayoutParams();
                lp_fill.getPercentLayoutInfo().heightPercent = 0.5f;
                viewBestFive.setLayoutParams(lp_fill);
            }
        }
    }

    public void resetBestFiveLayout() {
        handler.sendEmptyMessage( HANDLER_RESET_BEST_FIVE_LAYOUT );
    }

    @Override
    public void refreshData() {

    	// The bar exists only in the non-classic layout, so only that mode refreshes it.
    	if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
    		setViewInOutBar();
		}
        if( mFragmentTransactionDetail != null ) {
            ( (IFragmentEvent) mFragmentTransactionDetail ).refreshData();
        }
        if( mFragmentBestFive != null ) {
            ( (IFragmentEvent) mFragmentBestFive ).refreshData();
        }
        if( mFragmentDetailQuote != null ) {
            ( (IFragmentEvent) mFragmentDetailQuote ).refreshData();
        }
        // Classic mode rebuilds the first view and title on each refresh; because setFirstView
        // also resets mTempItemData, the next push only records values and does not flash.
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION ){
			setFirstView();
			updateTitleCode();
		}
    }

    @Override
    public void changeStock() {
        // Until setSTKItem supplies a new item, updateTitleCode and updatePushFirstView skip their
        // work, and handleNetworkStatus fails inside its catch.
        mItemData = null;
        if( mFragmentTransactionDetail != null ) {
            ( (IFragmentEvent) mFragmentTransactionDetail ).changeStock();
        }
        if( mFragmentBestFive != null ) {
            ( (IFragmentEvent) mFragmentBestFive ).changeStock();
        }
        if( mFragmentDetailQuote != null ) {
            ( (IFragmentEvent) mFragmentDetailQuote ).changeStock();
        }
    }

    @Override
    public void setSTKItem( STKItem item ) {
        // A new STKItem is filled through copyItem, and that one instance is then passed to every
        // child, so the children and this frame share the same item object.
        mItemData = new STKItem();
        STKItemUtility.copyItem(mItemData, item);
        
        // In double window, the kind of transaction-detail child depends on the market type, so it
        // may be swapped before the children receive the item.
        if( CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW ) {
            settrainaction_detail();
        }

        if( mFragmentTransactionDetail != null ) {
            ( (IFragmentEvent) mFragmentTransactionDetail ).setSTKItem( mItemData );
        }
        if( mFragmentBestFive != null ) {
            ( (IFragmentEvent) mFragmentBestFive ).setSTKItem( mItemData );
        }
        if( mFragmentDetailQuote != null ) {
            ( (IFragmentEvent) mFragmentDetailQuote ).setSTKItem( mItemData );
        }
        // Heights are recomputed because the classic best-five height depends on the ten-price
        // check for the new item.
        resetLayoutV2();
    }

    private void setViewInOutBar() {

        BigDecimal dIn = null;
        BigDecimal dOut = null;
        try {
            // Unparsable or missing volume strings become 0, and so does a null mItemData, because
            // the NullPointerException it raises is caught here too.
            dIn = new BigDecimal(mItemData.insideVolume); //內盤量
        }
        catch(Exception e) {
            dIn = new BigDecimal("0");
        }
        try {
            dOut = new BigDecimal(mItemData.outsideVolume); //外盤量
        }
        catch(Exception e) {
            dOut = new BigDecimal("0");
        }

        BigDecimal total = dIn.add(dOut); //總成交張數
        BigDecimal dRatioIn = new BigDecimal("0");
        BigDecimal dRatioOut = new BigDecimal("0");

        try {
            // The inside share is floored to two decimals and scaled to percent. For example, 350
            // inside and 650 outside give 0.35, so 35.00; 1 and 2 give 0.33, so 33.00. A zero
            // total makes divide throw, and the share falls back to 0.
            dRatioIn = dIn.divide(total, 2, BigDecimal.ROUND_FLOOR).multiply(new BigDecimal("100"));
        }
        catch(Exception e) {
            dRatioIn = new BigDecimal("0");
        }

        // The outside share is whatever remains of 100, so the two always add up to 100: 65.00 in
        // the first example and 67.00 in the second.
        dRatioOut = (new BigDecimal("100")).subtract(dRatioIn);

        // Progress is set in hundredths of a percent (35.00 becomes 3500). The secondary progress
        // is 10000 whenever there is volume and 0 when there is none, so an empty total draws a
        // blank bar.
        progressBarInOut.setProgress((dRatioIn.multiply(new BigDecimal("100"))).intValue());
        progressBarInOut.setSecondaryProgress(total.intValue() == 0 ? 0 : 10000);


        // 指數不顯示內外盤百分比
        if( mItemData == null ) {
            return;
        }

        // Null market type and type are treated as empty strings so the equals checks below cannot
        // fail.
        String marketType = mItemData.marketType != null? mItemData.marketType : "";
        String type = mItemData.type != null? mItemData.type : "";

        // Precedence groups this as (("01" or "02") and type ZZ) or market "05"; those items show
        // "--%" on both sides.
        if((marketType.equals("01") || marketType.equals("02"))&& type.equals("ZZ") || marketType.equals("05")) {
            textIn.setText(String.format("%s%%", "--"));
            textOut.setText(String.format("%s%%", "--"));
        }
        else {
            // Each side shows "--" when its own volume string is null or empty, even though the
            // computed ratio treated that side as 0.
            textIn.setText(String.format("%s%%", (mItemData.insideVolume == null || mItemData.insideVolume.equals(""))? "--" : dRatioIn.intValue()+""));
            textOut.setText(String.format("%s%%", (mItemData.outsideVolume == null || mItemData.outsideVolume.equals(""))? "--" : dRatioOut.intValue()+""));
        }

        // The in/out title is filled only when the label properties were loaded; it falls back to
        // an empty string and uses a scaled size of 12.
        if(messageProperties != null){
        	textInOut.setText(messageProperties.getProperty("BEST_FIVE_INOUT", ""));
        	textInOut.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
        }
    }

    @Override
    public void updateChange( EnumSet.ObserverType type, Bundle data, Bundle extras ) {
        // The new window status is stored before the message is posted, so the handler case reads
        // the updated value.
        if(type == EnumSet.ObserverType.WINDOW_CHANGE) {
            mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
            handler.sendEmptyMessage(HANDLER_WINDOW_CHANGE);
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            // The touch event's extras travel as the message data that the HANDLER_LAYOUT_CHANGE
            // case reads for its TOUCH value.
            Message msg = new Message();
            msg.what = HANDLER_LAYOUT_CHANGE;
            msg.setData(extras);
            handler.sendMessage(msg);
        }
    }

    @SuppressWarnings("deprecation")
	@SuppressLint("DefaultLocale")
    @Override
    public void pushStock( STKItem pushData, STKItem newData ) {

        // In classic mode, a push for a different code first unbinds the three first-view texts,
        // so they do not keep showing values of the previous stock.
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {   
            if(mItemData!=null && pushData != null) {
            	if(!pushData.code.equals(mItemData.code)) {
                    clearFirstView();
            	}
            }
        }
        // newData is merged into the shared mItemData through STKItemUtility.updateItem, which the
        // children also hold.
        STKItemUtility.updateItem(mItemData, newData, true);

        if(CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
            // setViewInOutBar changes views, so it is run through activity.runOnUiThread rather
            // than called directly.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setViewInOutBar();
                }
            });
        }

        // Each existing child receives the raw push and the new data, not the merged item.
        if(mFragmentTransactionDetail != null) {
            ( (IFragmentEvent) mFragmentTransactionDetail ).pushStock( pushData, newData );
  
        }
        if(mFragmentBestFive != null) {
            ( (IFragmentEvent) mFragmentBestFive ).pushStock( pushData, newData );

        }
        if(mFragmentDetailQuote != null) {
            ( (IFragmentEvent) mFragmentDetailQuote ).pushStock( pushData, newData );
        }
        

        // The classic flash is posted to the handler after the merge, so updatePushFirstView
        // compares against the updated values.
        if( CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION){
            handler.sendEmptyMessage( HANDLER_PUSH_STOCK );
        }
    }

    private void clearFirstView(){
		// The three texts exist only after setFirstView has run, hence each null check.
		if(tv_time != null){
			tv_time.setSTKItem(null);
		}
		if(tv_deal != null){
			tv_deal.setSTKItem(null);
		}
		if(tv_updn != null){
			tv_updn.setSTKItem(null);
		}
	}
    
    @SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	private void setFirstView() {

    	// Runs only in classic mode, from refreshData; it looks up and styles the first-view
    	// widgets again on every call.
    	stockInfo = layout_2.findViewById( R.id.view_stock_info );
    	stockInfo.setVisibility(View.VISIBLE);
    	mTextStockID = (TextView) stockInfo.findViewWithTag("TextStockID"); 
    	mTextStockID.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, TEXT_SIZE));

    	layout_first = (LinearLayout) layout_2.findViewById(R.id.layout_firstview);
        layout_first.setBackgroundResource(R.drawable.shape_first_view_classic);
        layout_first.invalidate();
		
        ((TextView) layout_2.findViewById (R.id.tv_time_title)).setText(messageProperties.getProperty("OPTION_TIME", ("時:")) );
		((TextView) layout_2.findViewById (R.id.tv_deal_title)).setText(messageProperties.getProperty("OPTION_PRICE", ("價:")));
        
		tv_time = (DratetoTextView)layout_2.findViewById(R.id.tv_time);

		tv_time.setGravity(Gravity.CENTER_VERTICAL);
		tv_time.setTextSize(UICalculator.getRatioWidth(activity, TEXT_SIZE));
		
		// Each DratetoTextView is given an item key and the current item; its displayed text is
		// derived from that key.
		tv_time.setStkItemKey("DATE");
		tv_time.setSTKItem(mItemData);
		tv_time.setTextColor(Color.WHITE);

		tv_deal = (DratetoTextView) layout_2.findViewById(R.id.tv_deal);
		tv_deal.setGravity(Gravity.RIGHT);
		tv_deal.setTextSize(UICalculator.getRatioWidth(activity, TEXT_SIZE));
		tv_deal.setStkItemKey("DEAL");
		tv_deal.setSTKItem(mItemData);
		   
		tv_updn = (DratetoTextView) layout_2.findViewById(R.id.tv_updn);
		tv_updn.setGravity(Gravity.RIGHT);
		tv_updn.setTextSize(UICalculator.getRatioWidth(activity, TEXT_SIZE));
		tv_updn.setStkItemKey("UPDN_PRICE");
		tv_updn.setSTKItem(mItemData);

		tv_time.invalidate();
		tv_deal.invalidate();
		tv_updn.invalidate();	

		
		tv_time_under = layout_first.findViewById(R.id.transaction_detail_title_time_val_under_line);
		tv_time_under.setVisibility(View.INVISIBLE);
		tv_time_under.setBackgroundColor(FLASH_LINE_COLOR);
		// Each underline is a quarter of the screen width and FLASH_LINE_HEIGHT pixels tall (for
		// example, 270 by 5 on a 1080-pixel-wide screen), pinned to the bottom. The time underline
		// sits right of its title, while the deal and up/down underlines align with the right edge
		// of their values.
		RelativeLayout.LayoutParams lplt = new RelativeLayout.LayoutParams((int) UICalculator.getWidth(activity)/4,FLASH_LINE_HEIGHT);
		lplt.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lplt.addRule(RelativeLayout.RIGHT_OF, R.id.tv_time_title);
		tv_time_under.setLayoutParams(lplt);
		tv_time_under.invalidate();
		
		tv_deal_under = layout_first.findViewById(R.id.transaction_detail_title_deal_val_under_line);
		tv_deal_under.setVisibility(View.INVISIBLE);
		tv_deal_under.setBackgroundColor(FLASH_LINE_COLOR);
		lplt = new RelativeLayout.LayoutParams((int) UICalculator.getWidth(activity)/4,FLASH_LINE_HEIGHT);
		lplt.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lplt.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_deal);
		tv_deal_under.setLayoutParams(lplt);
		tv_deal_under.invalidate();
		
		tv_updnl_under = layout_first.findViewById(R.id.transaction_detail_title_updnl_val_under_line);
		tv_updnl_under.setVisibility(View.INVISIBLE);
		tv_updnl_under.setBackgroundColor(FLASH_LINE_COLOR);	
		lplt = new RelativeLayout.LayoutParams((int) UICalculator.getWidth(activity)/4,FLASH_LINE_HEIGHT);
		lplt.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lplt.addRule(RelativeLayout.ALIGN_RIGHT,R.id.tv_updn);
		tv_updnl_under.setLayoutParams(lplt);
		tv_updnl_under.invalidate();
		
		
		// A fresh holder with null deal and up/down price makes the next push record those values
		// without flashing.
		mTempItemData = new STKItem();
		readyToPush = true;
    }
    
    private void updateTitleCode(){
    	if(mTextStockID != null && mItemData != null){
    		
			// Overseas items and both option kinds show the name alone; other items show
			// name(code), for example "Alpha(1234)", and the text is left unchanged when either
			// part is null.
			if (STKItem.isOverseasItem(mItemData) || STKItem.isTWOption(mItemData) || STKItem.isOSOption(mItemData)) {
				mTextStockID.setText(mItemData.name);
			} else {
				if (mItemData.name != null && mItemData.code != null) {        
					mTextStockID.setText(mItemData.name+"("+mItemData.code+")");
	        	}
			}
		}
    }
    
    @SuppressLint("DefaultLocale")
	private void updatePushFirstView() {
		
    	// Nothing happens until setFirstView has created mTempItemData, or while changeStock has
    	// left the item null.
    	if(mItemData == null || mTempItemData == null)
    		return;
  
    	String Updatetime = String.format("%s:%s:%s",mItemData.hour,mItemData.minute,mItemData.second);
    	
    	// The time underline flashes and the time text is rebound whenever the pushed time differs
    	// from the last one; the first push with a time always qualifies, because lastPushTime
    	// starts empty.
    	if(!lastPushTime.equals(Updatetime) && tv_time != null && tv_time_under != null){
    		Utility.doPushAnimation(this.activity, this.tv_time_under,R.anim.push_fade_in_out);
    		tv_time.setSTKItem(mItemData);
    		tv_time.invalidate();
    	}
    	try{
    		// The deal flashes only when a previous value exists and differs, for example from
    		// "50.1" to "50.2". Each field has its own try block, so a failure on one field does
    		// not stop the others.
    		if(mTempItemData.deal != null && !mTempItemData.deal.equals(mItemData.deal)){
    			Utility.doPushAnimation(this.activity, this.tv_deal_under,R.anim.push_fade_in_out);
    			tv_deal.setSTKItem(mItemData);
    			tv_deal.invalidate();
    		}
    	}catch(Exception e){

    	}
    	try{
    		if(mTempItemData.upDnPrice != null && !mTempItemData.upDnPrice.equals(mItemData.upDnPrice)){
    			Utility.doPushAnimation(this.activity, this.tv_updnl_under,R.anim.push_fade_in_out);
    			tv_updn.setSTKItem(mItemData);
    			tv_updn.invalidate();
    		}
    	}catch(Exception e){

    	}
    		
    	// The current values are recorded last, so the next push compares against this one.
    	lastPushTime = Updatetime;
    	mTempItemData.deal = mItemData.deal;
    	mTempItemData.upDnPrice = mItemData.upDnPrice;
	}
    
    /**
     * Chooses the transaction-detail child for the current market type. Types 01, 02, 03, 04, 06
     * and 10 get TransactionDetail in single window and MinutePriceStage3 otherwise. Types 07, 08,
     * 09, 11, 12 and 13 get TransactionDetail. Type ZZ, and any market type not listed, adds
     * nothing.
     */
    private void settrainaction_detail(){
		Bundle bundle = new Bundle();
    	bundle.putBoolean( "Composite", true );
    	bundle.putBoolean( "CompositeChild", true );
		bundle.putInt( "STATUS", mWindowState );
		bundle.putParcelable( "stkItem", mItemData );
		bundle.putBoolean( "Medium", arguments.getBoolean( "Medium" ) );
		bundle.putString( "FRAME", arguments.getString( "FRAME" ) );

		int trans_id = R.id.best_five_frame_view_transaction_detail;
        // With no child in the container yet, a child is added only for a listed, non-ZZ market
        // type; if the item, its market type or its type is missing, TransactionDetail is used.
        if ( ( mFragmentTransactionDetail = getChildFragmentManager().findFragmentById( trans_id ) ) == null ) {
            if(mItemData != null && mItemData.marketType != null && mItemData.type != null){
                if (mItemData.marketType.equals("01") ||
                    mItemData.marketType.equals("02") ||
                    mItemData.marketType.equals("03") ||
                    mItemData.marketType.equals("04") ||
                    mItemData.marketType.equals("06") ||
                    mItemData.marketType.equals("10")){
                	
                    if(!mItemData.type.equals("ZZ")){
                        if( CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW ) {
                            mFragmentTransactionDetail = new TransactionDetail();
                        }
                        else {
                            mFragmentTransactionDetail = new MinutePriceStage3();
                        }
                        mFragmentTransactionDetail.setArguments( bundle );
                        getChildFragmentManager().beginTransaction().add( trans_id, mFragmentTransactionDetail, mFragmentTransactionDetail.getClass().getName() ).commitAllowingStateLoss();
                    }
                }else if (mItemData.marketType.equals("07") ||
                          mItemData.marketType.equals("08") ||
                          mItemData.marketType.equals("09") ||
                          mItemData.marketType.equals("11") ||
                          mItemData.marketType.equals("12") ||
                          mItemData.marketType.equals("13")){
                	
                	if(!mItemData.type.equals("ZZ")){
                        mFragmentTransactionDetail = new TransactionDetail();
                        mFragmentTransactionDetail.setArguments( bundle );
                        getChildFragmentManager().beginTransaction().add( trans_id, mFragmentTransactionDetail, mFragmentTransactionDetail.getClass().getName() ).commitAllowingStateLoss();
                    }
                }
            }else{
                mFragmentTransactionDetail = new TransactionDetail();
                mFragmentTransactionDetail.setArguments( bundle );
				getChildFragmentManager().beginTransaction().add( trans_id, mFragmentTransactionDetail, mFragmentTransactionDetail.getClass().getName() ).commitAllowingStateLoss();
            }
        }else {
            if( mItemData != null && mItemData.marketType != null && mItemData.type != null ) {
            	if (mItemData.marketType.equals("01") ||
                        mItemData.marketType.equals("02") ||
                        mItemData.marketType.equals("03") ||
                        mItemData.marketType.equals("04") ||
                        mItemData.marketType.equals("06") ||
                        mItemData.marketType.equals("10")){

                    // An existing child is replaced for the first market-type group unless it is
                    // already a MinutePriceStage3; in single window this means each call installs
                    // a new TransactionDetail, and a new MinutePriceStage3 inherits the composite
                    // flag.
                    if( !mItemData.type.equals( "ZZ" ) && !MinutePriceStage3.class.getName().equals( mFragmentTransactionDetail.getClass().getName() ) ) {
                        BaseFragment fragment;
                        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) {
                            fragment = new TransactionDetail();
                        }
                        else {
                            fragment = new MinutePriceStage3();
                            if(isComposite) {
                                fragment.isComposite = isComposite;
                            }
                        }
                        fragment.setArguments( bundle );
                        // Remove and add happen in one transaction, and the field is updated only
                        // after it is committed.
                        getChildFragmentManager().beginTransaction().remove( mFragmentTransactionDetail ).add(trans_id, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
                        mFragmentTransactionDetail = fragment;
                    }
                }
                else if( mItemData.marketType.equals( "07" ) ||
                         mItemData.marketType.equals( "08" ) ||
                         mItemData.marketType.equals( "09" ) ||
                         mItemData.marketType.equals( "11" ) ||
                         mItemData.marketType.equals( "12" ) ||
                         mItemData.marketType.equals( "13" ) ) {
                	
                    // For the second group, the child is replaced only when it is not already a
                    // TransactionDetail; for ZZ or unlisted markets the existing child is kept.
                    if( !mItemData.type.equals( "ZZ" ) ) {
                        if( !mFragmentTransactionDetail.getClass().getName().equals( TransactionDetail.class.getName() ) ) {
                            Fragment fragment = new TransactionDetail();
                            fragment.setArguments( bundle );
                            getChildFragmentManager().beginTransaction().remove( mFragmentTransactionDetail ).add( trans_id, fragment, TransactionDetail.class.getName() ).commitAllowingStateLoss();
                            mFragmentTransactionDetail = fragment;
                        }
                    }
                }
            }
        }
    }

    /**
     * Lets a caller re-request layout of the root; it needs onCreateView to have run, because
     * layout_2 is null before then.
     */
    public void requestLayout( ) {
    	layout_2.requestLayout();
    }

    @SuppressWarnings("deprecation")
	private void setFrameLayout() {
    	// Each child gets its own bundle carrying the composite flags, the window status, the
    	// item, Medium and FRAME from this frame's arguments.
    	Bundle bundle_trans = new Bundle();
    	bundle_trans.putBoolean( "Composite", true );
    	bundle_trans.putBoolean( "CompositeChild", true );
    	bundle_trans.putInt( "STATUS", mWindowState );
    	bundle_trans.putParcelable( "stkItem", mItemData );
    	bundle_trans.putBoolean( "Medium", arguments.getBoolean( "Medium" ) );
    	bundle_trans.putString( "FRAME", arguments.getString( "FRAME" ) );

    	int id = R.id.best_five_frame_view_transaction_detail;

    	// Old mode always uses TransactionDetailOld, limited to 3 rows when the screen is under
    	// 1334 px tall and 5 otherwise (for example, 1280 gives 3 and 1920 gives 5).
    	if( isShowOldMode() || CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION ) {
    	    int height = (int) UICalculator.getHeight( activity );
    	    if( height < 1334) {
    	    	bundle_trans.putInt( "LimitCount", 3 );
    	    }
    	    else {
    	    	bundle_trans.putInt( "LimitCount", 5 );
    	    }
		    // If a TransactionDetailOld is already tagged, it is replaced by a new one, so the
		    // LimitCount and item are always current.
		    if ((mFragmentTransactionDetail = getChildFragmentManager().findFragmentByTag(TransactionDetailOld.class.getName())) == null) {
		    	mFragmentTransactionDetail = new TransactionDetailOld();
		        mFragmentTransactionDetail.setArguments(bundle_trans);
				getChildFragmentManager().beginTransaction().add(id, mFragmentTransactionDetail, mFragmentTransactionDetail.getClass().getName()).commitAllowingStateLoss();
		    } else {
		    	Fragment fragment = new TransactionDetailOld();
		        fragment.setArguments(bundle_trans);
				getChildFragmentManager().beginTransaction().remove(mFragmentTransactionDetail).add(id, fragment, TransactionDetailOld.class.getName()).commitAllowingStateLoss();
		        mFragmentTransactionDetail = fragment;
		    }
	    }
	    else {
	        // Other modes follow the same market-type rules as settrainaction_detail, so type ZZ
	        // or an unlisted market leaves the field null.
	        if( ( mFragmentTransactionDetail = getChildFragmentManager().findFragmentById( id ) ) == null ) {
	            
                if( mItemData != null && mItemData.marketType != null && mItemData.type != null ) {
                	if (mItemData.marketType.equals("01") ||
                            mItemData.marketType.equals("02") ||
                            mItemData.marketType.equals("03") ||
                            mItemData.marketType.equals("04") ||
                            mItemData.marketType.equals("06") ||
                            mItemData.marketType.equals("10")){
                		
                        if( !mItemData.type.equals( "ZZ" ) ) {
                            if( CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW ) {
                                mFragmentTransactionDetail = new TransactionDetail();
                            }
                            else {
                                mFragmentTransactionDetail = new MinutePriceStage3();
                            }
                            mFragmentTransactionDetail.setArguments( bundle_trans );
                            getChildFragmentManager().beginTransaction().add( id, mFragmentTransactionDetail, mFragmentTransactionDetail.getClass().getName() ).commitAllowingStateLoss();
                        }
                    }else if (mItemData.marketType.equals("07") ||
                              mItemData.marketType.equals("08") ||
                              mItemData.marketType.equals("09") ||
                              mItemData.marketType.equals("11") ||
                              mItemData.marketType.equals("12") ||
                              mItemData.marketType.equals("13")){
                    	
                        if( !mItemData.type.equals( "ZZ" ) ) {
                            mFragmentTransactionDetail = new TransactionDetail();
                            mFragmentTransactionDetail.setArguments( bundle_trans );
	                        getChildFragmentManager().beginTransaction().add( id, mFragmentTransactionDetail, mFragmentTransactionDetail.getClass().getName() ).commitAllowingStateLoss();
                        }
                    }
                }
                else {
                    mFragmentTransactionDetail = new TransactionDetail();
                    mFragmentTransactionDetail.setArguments( bundle_trans );
                    getChildFragmentManager().beginTransaction().add( id, mFragmentTransactionDetail, mFragmentTransactionDetail.getClass().getName() ).commitAllowingStateLoss();
                }
	        }
            else {
            	
                if( mItemData != null && mItemData.marketType != null && mItemData.type != null ) {
                	if (mItemData.marketType.equals("01") ||
                            mItemData.marketType.equals("02") ||
                            mItemData.marketType.equals("03") ||
                            mItemData.marketType.equals("04") ||
                            mItemData.marketType.equals("06") ||
                            mItemData.marketType.equals("10")){
                        if( !mItemData.type.equals( "ZZ" ) && !MinutePriceStage3.class.getName().equals( mFragmentTransactionDetail.getClass().getName() ) ) {
                            Fragment fragment;
                            if( CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW ) {
                                fragment = new TransactionDetail();
                            }
                            else {
                                fragment = new MinutePriceStage3();
                            }
                            fragment.setArguments( bundle_trans );
                            getChildFragmentManager().beginTransaction().remove( mFragmentTransactionDetail ).add( id, fragment, fragment.getClass().getName() ).commitAllowingStateLoss();
                            mFragmentTransactionDetail = fragment;
                        }
                    }
                    else if( mItemData.marketType.equals( "07" ) ||
                             mItemData.marketType.equals( "08" ) ||
                             mItemData.marketType.equals( "09" ) ||
                             mItemData.marketType.equals( "11" ) ||
                             mItemData.marketType.equals( "12" ) ||
                             mItemData.marketType.equals( "13" ) ) {
                        if( !mItemData.type.equals( "ZZ" ) ) {
                            if( !mFragmentTransactionDetail.getClass().getName().equals( TransactionDetail.class.getName() ) ) {
                                Fragment fragment = new TransactionDetail();
                                fragment.setArguments( bundle_trans );
                                getChildFragmentManager().beginTransaction().remove( mFragmentTransactionDetail ).add( id, fragment, TransactionDetail.class.getName() ).commitAllowingStateLoss();
                                mFragmentTransactionDetail = fragment;
                            }
                        }
                    }
                }
            }
	    }

        id = R.id.best_five_frame_view_best_five;
        Bundle bundle_side = new Bundle();
        bundle_side.putBoolean("Composite", true);
        bundle_side.putBoolean("CompositeChild", true);
        bundle_side.putInt("STATUS", mWindowState);
        bundle_side.putParcelable("stkItem", mItemData);
        bundle_side.putBoolean("Medium", arguments.getBoolean("Medium"));
        bundle_side.putString("FRAME", arguments.getString("FRAME"));
	    // The BestFive child is always installed fresh: it is added when none is tagged and
	    // replaced when one is found.
	    if( ( mFragmentBestFive = getChildFragmentManager().findFragmentByTag( BestFive.class.getName() ) ) == null) {
	        mFragmentBestFive = new BestFive();
            mFragmentBestFive.setArguments( bundle_side );
			getChildFragmentManager().beginTransaction().add( id, mFragmentBestFive, mFragmentBestFive.getClass().getName() ).commitAllowingStateLoss();
	    }
        else {
        	BestFive bestFive = new BestFive();
            bestFive.setArguments( bundle_side );
			getChildFragmentManager().beginTransaction().remove( mFragmentBestFive ).add( id, bestFive, BestFive.class.getName() ).commitAllowingStateLoss();
            mFragmentBestFive = bestFive;
	    }

        // DetailQuote exists only in the old modes; in the other modes mFragmentDetailQuote stays
        // null and the forwarding calls skip it.
        if (isShowOldMode() || CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            Bundle bundle_side2 = new Bundle();
            bundle_side2.putBoolean("Composite", true);
            bundle_side2.putBoolean("CompositeChild", true);
            bundle_side2.putInt("STATUS", mWindowState);
            bundle_side2.putParcelable("stkItem", mItemData);
            bundle_side2.putBoolean("Medium", arguments.getBoolean("Medium"));
            bundle_side2.putString("FRAME", arguments.getString("FRAME"));
            id = R.id.best_five_frame_view_detail_quote;
	        if( ( mFragmentDetailQuote = getChildFragmentManager().findFragmentByTag(DetailQuote.class.getName()) ) == null) {
	            mFragmentDetailQuote = new DetailQuote();
	            mFragmentDetailQuote.setArguments( bundle_side2 );
                getChildFragmentManager().beginTransaction().add( id, mFragmentDetailQuote, mFragmentDetailQuote.getClass().getName() ).commitAllowingStateLoss();
	        }else {
	        	DetailQuote detailQuote = new DetailQuote();
	            detailQuote.setArguments( bundle_side2 );
				getChildFragmentManager().beginTransaction().remove( mFragmentDetailQuote ).add( id, detailQuote, detailQuote.getClass().getName() ).commitAllowingStateLoss();
	            mFragmentDetailQuote = detailQuote;
	        }
        }
    }

    /**
     * Stores the code that onActivityResult reports to the parent for request 200.
     */
    public void setFunctionCode( String frameFunctionCode ) {
        this.frameFunctionCode = frameFunctionCode;
    }
}
