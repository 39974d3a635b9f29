package com.drateto.function.classical;

import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.TTSManager;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import java.util.ArrayList;


/**
 * Quote list split over pages. Each page shows three data columns, loaded either from the user's
 * custom list or a page at a time from a market.
 */
public class FinanceListManagerViewPager extends BaseFragment implements ClassicalFinanceInterface, ITradeNotification {

    protected ArrayList<STKItem> currentItems ;
    protected int currentPage ;
    protected int pageOffset ;
    protected ArrayList<View> pageViews ;
    protected int columnWidth2 ;
    protected int dataWidth ;
    protected int extraWidth ;
    protected int errorWidth ;

    protected String[] columnKeys ;

    protected int scrollYPos ;
    protected boolean hasQueryResult ;
    protected Handler messageHandler ;
    protected int scrollYTop ;
    protected boolean pullDownEnabled ;
    protected boolean isTouchName ;

    protected float screenWidth ;

    protected float textSize ;
    protected float statusTextSize ;

    private String marketType ;
    private Bundle mPosition ;
    private Bundle mCustomItemData ;

    private String [] mPositionList ;
    private String [] originalPositionList ;
    String myStocks ;
    String gid ;

    private ICallback queryTW ;
    private PublishTelegram.MarketName marketName ;
    private boolean isOrignal ;
    private boolean useCrossExchange ;
    private boolean comeFromeInternational ;
    private boolean onStockDescriptionTagSetting ;
    private int startIndex ;
    private int total ;
    private int len ;
    private int totalPage ;
    private int count ;
    private String registerMarket ;
    private View title, rightUpBtn, rightDnBtn ;
    protected ArrayList<STKItem> queryResultList ;

    protected IObserver dataObserver ;

    private ArrayList<CustomAdapter> viewsAdapter;

    /**
     * Parses both strings as doubles and treats any unparseable value as 0. facter 1 divides only
     * the first value by 1000, 2 only the second, and 3 both, so "2500" against "3" with facter 1
     * compares 2.5 with 3. The desc flag picks which operand is compared against the other. Any
     * other exception yields 0, which means equal.
     */
    private int compareDouble(String str1, String str2, boolean desc, int facter){
        try{
            Double d1,d2;
            try{
                d1 =Double.parseDouble(str1);
            }catch(Exception e){
                d1 = Double.parseDouble("0");
            }
            try{
                d2 = Double.parseDouble(str2);
            }catch(Exception e){
                d2 = Double.parseDouble("0");
            }
            if(facter == 1){
                d1 = d1/1000;
            }
            if(facter == 2){
                d2 = d2/1000;
            }
            if(facter == 3){
                d1 = d1/1000;
                d2 = d2/1000;
            }
            if(desc)
                return d1.compareTo(d2);
            else
                return d2.compareTo(d1);
        }
        catch(Exception e){
        }
        return 0;
    }

    private class ViewDataHolder {
        TextView titleView ;
        TextView errorText ;
        TextView delayBubble ;
        ImageView arrowIcon, flagIcon, alertIcon ;
        FinanceTextView financeView ;
        DratetoTextView changeView ;
        InOutBar inOutBar ;
        KBar kBar ;
        LinearLayout barContainer;
        DratetoTextView code;
        TextView volumeView ;
        TextView amountView ;
        TextView bgText ;
    }


    /**
     * Joins the codes with commas, for example {"A","B"} becomes "A,B". An empty array gives "".
     */
    private String getStr(){
        String str = "";
        for(int i = 0; i < mPositionList.length; i++){
            str += mPositionList[i];
            if(i != mPositionList.length-1){
                str  += ",";
            }
        }
        return str;
    }
    /**
     * Merges a quote into the stored item for row pos on page page_index, then redraws that row
     * only if it is on screen. Rows above the first visible position, or past the last one, keep
     * the merged data and are drawn later by the adapter. Exceptions are printed and swallowed, so
     * a failed update leaves the row as it was.
     */
    private void handleQueryData(int pos, STKItem item, int page_index) {
        int flatListPosition = 0;
        try {
            flatListPosition = ((FinanceListExpanableListView) pageViews.get(page_index).findViewById(R.id.expanablelistview)).getFlatListPosition(ExpandableListView.getPackedPositionForGroup(pos));

            if(CommonInfo.isSoundSettingChanged){//表示背景音效開關有被修改過
                boolean isShowSound = TTSManager.isExistItem(activity, gid, item.code);
                if(isShowSound){
                    item.soundOn = true;
                }
            }
            STKItem transaction = (STKItem)mCustomItemData.getParcelable(mPositionList[pos]);
            STKItemUtility.updateItem(transaction, item);

            if ((flatListPosition < (((FinanceListExpanableListView) pageViews.get(page_index).findViewById(R.id.expanablelistview)).getFirstVisiblePosition() +
                    ((FinanceListExpanableListView) pageViews.get(page_index).findViewById(R.id.expanablelistview)).getChildCount()))) {
                if ((flatListPosition < ((FinanceListExpanableListView) pageViews.get(page_index).findViewById(R.id.expanablelistview)).getFirstVisiblePosition())) {
                    return;
                }
                ViewDataHolder dataHolder = (ViewDataHolder) ((FinanceListExpanableListView) pageViews.get(page_index).findViewById(R.id.expanablelistview)).getChildAt(flatListPosition - (((FinanceListExpanableListView) pageViews.get(page_index).findViewById(R.id.expanablelistview)).getFirstVisiblePosition())).getTag();
                STKItem data = (STKItem) mCustomItemData.getParcelable(mPositionList[pos]);

                //更新狀態
                if (((Integer) dataHolder.titleView.getTag()).intValue() == pos) {
                    String status = data.productStatus;

                    if (status != null) {
                        long lStatus = 0;
                        try {
                            lStatus = Long.parseLong(status);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The status is a bit set. If 0x80 is set, bit 0x200 chooses between the
                        // two sell labels. For example, "640" (0x280) has both bits set and shows
                        // CAN_REALTIME_SELL. Bit 8 is checked only when 0x80 is clear. A status
                        // that fails to parse stays 0 and leaves the title unchanged.
                        if ((lStatus & 0x80L) > 0) {
                            String title = "";
                            if ((lStatus & 0x200L) > 0) {
                                title = loadProperties(activity).getProperty("CAN_REALTIME_SELL");
                            } else {
                                title = loadProperties(activity).getProperty("CAN_FIRST_SELL");
                            }
                            dataHolder.titleView.setText(title);
                            dataHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, statusTextSize);
                            dataHolder.titleView.postInvalidate();
                        } else if ((lStatus & 8L) > 0) {
                            String title = loadProperties(activity).getProperty("DELAY_CLOSE");
                            dataHolder.titleView.setText(title);
                            dataHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, statusTextSize);
                            dataHolder.titleView.postInvalidate();
                        }
                    }
                }

                if (((Integer) dataHolder.changeView.getTag()).intValue() == pos
                        && ((Integer) dataHolder.volumeView.getTag()).intValue() == pos
                        && ((Integer) dataHolder.amountView.getTag()).intValue() == pos) {
                    dataHolder.changeView.setSTKItem(data);
                    dataHolder.changeView.postInvalidate();
                }

                // in out bar
                if (((Integer) dataHolder.inOutBar.getTag()).intValue() == pos) {
                    FinanceListUtility.setupInOutBar(activity, dataHolder.inOutBar, data);
                }

                //kbar
                if (CommonInfo.isNewLaw) {
                    if (((Integer) dataHolder.kBar.getTag()).intValue() == pos) {
                        FinanceListUtility.setProductState(activity, data, dataHolder.kBar, dataHolder.barContainer, dataHolder.changeView, dataHolder.volumeView, dataHolder.volumeView, dataHolder.alertIcon);
                    }
                } else {
                    if (((Integer) dataHolder.kBar.getTag()).intValue() == pos) {
                        FinanceListUtility.setupKBar_BeforeMatch(activity, data, dataHolder.kBar, dataHolder.barContainer);
                    }
                    FinanceListUtility.setProductStateIcon(activity, data, dataHolder.changeView, dataHolder.volumeView, dataHolder.volumeView, dataHolder.flagIcon, dataHolder.alertIcon, onStockDescriptionTagSetting);
                }

                //finance text view
                if (((Integer) dataHolder.financeView.getTag()).intValue() == pos) {
                    dataHolder.financeView.setStkItem((STKItem) mCustomItemData.getParcelable(mPositionList[pos]));
                    dataHolder.financeView.postInvalidate();
                }

                //error
                if (((Integer) dataHolder.errorText.getTag()).intValue() == pos) {
                    if (data.error != null) {
                        dataHolder.financeView.setVisibility(View.GONE);
                        dataHolder.delayBubble.setVisibility(View.GONE);
                        // The cast applies to screenWidth before the multiply, so the arithmetic
                        // is integer. A width of 1080.6 gives 1080 * 3 / 4 = 810 pixels for the
                        // error text.
                        UICalculator.setAutoText(dataHolder.errorText, data.error, (int) screenWidth * 3 / 4, textSize);
                        dataHolder.errorText.setVisibility(View.VISIBLE);
                    } else {
                        dataHolder.financeView.setVisibility(View.VISIBLE);
                        dataHolder.financeView.setStkItem(data);
                        dataHolder.financeView.invalidate();
                        dataHolder.errorText.setVisibility(View.GONE);

                        // The delay bubble animates only for pull-refresh items in the custom list
                        // when myStocks is null. It also needs the tag not yet shown and no
                        // animation already running, which stops a restart on every update.
                        if (CommonInfo.pullRefreshOn(data) && ((settings.getBoolean("Custom", false) && myStocks == null)) ) {
                            if (!data.isDelayTagShown && dataHolder.delayBubble.getAnimation() == null) {
                                FinanceListUtility.doHKUSDelayAnimation(data, dataHolder.delayBubble, properties.getProperty("DELAY_TEXT", ""), 3000);
                            }
                        } else {
                            dataHolder.delayBubble.setVisibility(View.GONE);
                        }
                    }
                }

                if (((Integer) dataHolder.delayBubble.getTag()).intValue() == pos) {
                    if (CommonInfo.pullRefreshOn(data) && ((settings.getBoolean("Custom", false)) && myStocks == null) ) {
                        if (!data.isDelayTagShown && dataHolder.delayBubble.getAnimation() == null) {
                            FinanceListUtility.doHKUSDelayAnimation(data, dataHolder.delayBubble, loadProperties(activity).getProperty("DELAY_TEXT", "延遲"), 3000);
                        }
                    } else {
                        dataHolder.delayBubble.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void handleTopRightEnable(){
        if(title.findViewById(R.id.actionbar_right) != null){
            title.findViewById(R.id.actionbar_right).setEnabled(true);
        }
        // Paging buttons appear only when there are more items than fit on one page.
        if(total > len){//資料量大於單頁顯示量
            showUpDnPageLayout();
            switchTopRightButtonStatus();
        }else{//只有一頁就隱藏按鈕
            hideUpDnPageLayout();
        }
    }
    private void hideUpDnPageLayout(){
        // The paging buttons are never hidden or shown for the custom list or for a cross-exchange
        // list opened from the international view.
        if((comeFromeInternational && useCrossExchange) || settings.getBoolean("Custom")){
            return;
        }
        title.findViewById(R.id.actionbar_zoom_left).setVisibility(View.INVISIBLE);
        title.findViewById(R.id.actionbar_zoom_right).setVisibility(View.INVISIBLE);
    }

    private void jumpToAlertSetting(STKItem entry){
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "AlertNotification");

        Bundle config = new Bundle();
        config.putParcelable("stkItem", entry);
        bundle.putBundle("Config", config);
        host.doFunctionEvent(bundle);
    }

    private void sendTelegram(){

        if(settings.getBoolean("Custom", false)){
            if(myStocks == null){
                queryCustomStock(true);
            }else if(myStocks != null && (myStocks.length() <= 0 || myStocks.equals("\"\""))){
                // An empty myStocks, or one holding just two quote characters, means the list has
                // nothing in it. No request is sent; the counters and result are reset, and
                // message 0 is posted so the page redraws as empty.
                total = 0;
                count = 0;
                this.totalPage = 0;
                queryResultList = null;
                currentItems = new ArrayList<STKItem>();
                host.dismissProgressDialog();
                messageHandler.sendEmptyMessage(0);
            }
            else{
                PublishTelegram.getInstance().send("S",FunctionTelegram.getInstance().getSTK(myStocks, null),queryTW);
            }
        }else {
            if (marketType != null) {
                host.showProgressDialog();

                PublishTelegram tw = PublishTelegram.getInstance();
                // Requests one page of the market. With startIndex 2 and len 20, items 40 through
                // 59 are asked for. A negative return means the send failed, so the progress
                // dialog is closed here because no callback will do it.
                int err = tw.send(tw.getServerNameFromMarketTypeV2(marketName, true), FunctionTelegram.getInstance().getSTKRange(marketType, startIndex * len, len), queryTW);
                if (err < 0) {
                    ToastUtility.showMessage(activity, getErrorMessage(err));
                    host.dismissProgressDialog();
                }
            }
        }
    }
    /**
     * Creates an empty placeholder item per code, keyed by code, and records each code's index in
     * mPosition. If a code appears twice, the later entry overwrites both. pullDownEnabled only
     * ever turns on here and is then pushed to every page. A null list returns before any view is
     * touched.
     */
    private void setBlankdefault(String [] list){
        if(list == null)
            return;
        for(int i = 0; i < list.length; i++){
            STKItem item = new STKItem();
            item.code = list[i];
            if(!pullDownEnabled && CommonInfo.pullRefreshOn(item)){
                pullDownEnabled = true;
            }
            mCustomItemData.putParcelable(list[i], item);
            mPosition.putInt(list[i], i);
        }
        if((FinanceListExpanableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview) != null){
            int len = pageViews.size();
            for(int i = 0; i < len; i++){//設定pull功能
                ((FinanceListExpanableListView)pageViews.get(i).findViewById(R.id.expanablelistview)).setPullDownEnable(pullDownEnabled);
            }
        }
    }
    /*mode 1:資料初始化載入   2:刷新*/
    final void setDefaultData(int mode) {
        gid = DBUtility.loadData(activity, "GID_"+CommonInfo.prodID+"_"+CommonInfo.uniqueID);

        BaseBundle bundle = customListStore.getCustomList(activity);

        if (bundle != null) {
            // The existing item bundle is cleared only while no position list has been loaded yet.
            // Otherwise it is replaced with a new Bundle.
            if(mPositionList == null && mCustomItemData != null){
                mCustomItemData.clear();
            }else{
                mCustomItemData = new Bundle();
            }
            if(mPosition != null){
                mPosition.clear();
            }else{
                mPosition = new Bundle();
            }
            String[] list = bundle.getStringArray(gid);
            mPositionList = list;
            // Both fields point to the same array, not to copies.
            originalPositionList = list;
            setBlankdefault(list);

            switch (mode) {
                case 1:
                    queryCustomStock(false);
                    if(alertDialog.isShowing()){
                        alertDialog.dismiss();
                    }
                    setTitleStatus(null);
                    break;
                case 2:
                    queryCustomStock(false);
                    int pageCount = pageViews.size();
                    for(int i = 0; i < pageCount; i++){
                        viewsAdapter.get(i).notifyDataSetChanged();
                    }
                    break;
            }
        } else {
            mPositionList = null;
            originalPositionList = null;
            setBlankdefault(null);
        }
    }
    DratetoDialog alertDialog ;


    /**
     * Builds one adapter per page, carrying that page's index. Every group is expanded so its
     * child rows appear without a tap.
     */
    private void setExpanableListViewAdapter() {
        int pageCount = pageViews.size();
        viewsAdapter = new ArrayList<CustomAdapter>();
        for (int i = 0; i < pageCount; i++) {
            CustomAdapter adapter = new CustomAdapter();
            adapter.setPageIndex(i);
            adapter.setClassicalFinanceInterface(this);
            viewsAdapter.add(adapter);
            ((FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview)).setAdapter(adapter);
            if(pageViews.get(i).findViewById(R.id.expanablelistview) != null){
                for (int j = 0; j < adapter.getGroupCount(); j++) {
                    ((FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview)).expandGroup(j);
                }
            }
        }
    }


    private void showHideErrorText() {
        int adatpercount = viewsAdapter.get(currentPage).getGroupCount();
        for (int i = 0; i < adatpercount; i++) {
            STKItem item = (STKItem) viewsAdapter.get(currentPage).getGroup(i);
            if(item.error != null) {
                ViewDataHolder dataHolder = (ViewDataHolder) ((FinanceListExpanableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview)).getChildAt(i).getTag();
                if (isTouchName)
                    dataHolder.errorText.setVisibility(View.GONE);
                else {
                    dataHolder.errorText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void showUpDnPageLayout(){

        if((comeFromeInternational && useCrossExchange) || settings.getBoolean("Custom")){
            return;
        }
        // Both buttons start disabled. Their state is set afterwards by
        // switchTopRightButtonStatus, or re-enabled when a page loads.
        rightUpBtn = title.findViewById(R.id.actionbar_zoom_left);
        rightDnBtn = title.findViewById(R.id.actionbar_zoom_right);
        rightUpBtn.setVisibility(View.VISIBLE);
        rightDnBtn.setVisibility(View.VISIBLE);
        ((DratetoActionBarButton)rightDnBtn).setText(activity.getResources().getString(R.string.BtnPageDown));
        ((DratetoActionBarButton)rightUpBtn).setText(activity.getResources().getString(R.string.BtnPageUp));

        rightUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons stay disabled until the reply arrives, so repeated taps cannot move
                // startIndex more than once per request. Pending handler messages are dropped so
                // that updates from the old page are not applied to the new one.
                rightUpBtn.setEnabled(false);
                rightDnBtn.setEnabled(false);

                setTitleStatus(null);
                isOrignal = true;
                originalPositionList = null;
                startIndex--;
                messageHandler.removeCallbacksAndMessages(null);
                scrollYPos = 0;
                scrollYTop = 0;
                sendTelegram();
            }
        });
        rightDnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIndex++;
                rightUpBtn.setEnabled(false);
                rightDnBtn.setEnabled(false);

                setTitleStatus(null);
                isOrignal = true;
                originalPositionList = null;
                messageHandler.removeCallbacksAndMessages(null);
                scrollYPos = 0;
                scrollYTop = 0;
                sendTelegram();
            }
        });
        rightUpBtn.setEnabled(false);
        rightDnBtn.setEnabled(false);
    }

    private void switchTopRightButtonStatus(){

        // With totalPage 3, index 0 enables only page down, index 2 only page up, and index 1
        // both. handleTopRightEnable calls this only when total exceeds len, so there are at least
        // two pages.
        if(startIndex == 0){
            rightUpBtn.setEnabled(false);
            rightDnBtn.setEnabled(true);
        }else if(startIndex == totalPage - 1){
            rightUpBtn.setEnabled(true);
            rightDnBtn.setEnabled(false);
        }else{
            rightUpBtn.setEnabled(true);
            rightDnBtn.setEnabled(true);
        }
    }

    /**
     * The description width uses the columnWidth2 parameter. The name, code and data columns use
     * the field of the same name.
     */
    protected void layoutTitleColumns(int pageIndex, View page, int columnWidth2){
        TextView tagView=(TextView)page.findViewById(R.id.title_column_name);
        FinanceDataLayout dataColumns=((FinanceDataLayout)page.findViewById(R.id.title_column_data));
        ViewGroup.LayoutParams params=tagView.getLayoutParams();
        ((RelativeLayout.LayoutParams)params).width = this.columnWidth2;
        tagView.setLayoutParams(params);

        UICalculator.setAutoText(tagView,
                properties.getProperty("STKITEM_PRODUCT", ""), this.columnWidth2,
                textSize, -1);

        View descriptionLayout=page.findViewById(R.id.title_column_description_layout);
        ((LinearLayout.LayoutParams)descriptionLayout.getLayoutParams()).width = columnWidth2;
        ((TextView)page.findViewById(R.id.title_column_description)).setText(
                properties.getProperty("DESCRIPTION", ""));
        ((TextView)page.findViewById(R.id.title_column_description)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textSize);
        ((LinearLayout.LayoutParams)page.findViewById(R.id.title_column_code).getLayoutParams()).width = this.columnWidth2;

        ((TextView)page.findViewById(R.id.title_column_code)).setText(properties.getProperty("STKITEM_CODE", ""));
        ((TextView)page.findViewById(R.id.title_column_code)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textSize);
        int height = dataColumns.getLayoutParams().height;

        // each page shows three data columns
        int start = pageIndex * 3;
        int end = start + 3;
        for (int i = start; i < end; ++i) {
            TextView text = new TextView(activity);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            UICalculator.setAutoText(text,
                    properties.getProperty(columnKeys[i], ""), this.columnWidth2,
                    textSize);
            text.setTag(columnKeys[i]);
            text.setLayoutParams(new LinearLayout.LayoutParams(
                    this.columnWidth2, height));
            text.setCompoundDrawables(null, null, null, null);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sorting is ignored until a query has returned data.
                    if (!hasQueryResult)
                        return;

                    // In the custom list, the market registration and observer are dropped before
                    // the list is queried again in the new order.
                    if(settings.getBoolean("Custom", false)){
                        deregisterMarketProduct();
                        NetworkManager.getInstance().removeObserver(dataObserver);
                    }

                    // pageOffset cycles through 0, 1 and 2.
                    ++pageOffset;
                    if (pageOffset > 2)
                        pageOffset = 0;
                    setTitleStatus(v.getTag().toString());
                    updatePositionList();
                    if(!settings.getBoolean("Custom", false)){
                        messageHandler.sendEmptyMessage(21);
                    }else{
                        queryCustomStock(true);//排序
                    }
                }
            });
            dataColumns.addView(text);
        }
        View mainTitle = page.findViewById(R.id.finance_list_manager_main_title);
        // The title scrolls back to 0 while a name is touched. Otherwise it scrolls by errorWidth,
        // in step with the rows.
        mainTitle.scrollTo(isTouchName ? 0 : errorWidth,0);
    }
}
