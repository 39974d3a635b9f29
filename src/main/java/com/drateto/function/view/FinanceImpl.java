package com.drateto.function.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/**
 * One way of showing a quote list (list, grid or diagrams) that FinanceManager drives: data in,
 * view out, the screen's life cycle passed on, and the list's kind (custom, my stocks, odd lots).
 */
public interface FinanceImpl {

    void initData(Activity activity, Bundle bundle);

    void createView(ViewGroup container);

    View getView();

    void initViewAfterData();

    void ImplonCreateView();

    void ImplonResume();

    void ImplonStop();

    void exit();

    boolean onKeyDown(int keyCode, KeyEvent event);

    void saveData(Bundle bundle);

    void setFinanceEvent(FinanceEventImpl financeEvent);

    void setGid(String gid, String[] codes);

    boolean changeGroup(int index);

    void setStockData(ArrayList<STKItem> stockData);

    void updateStockItem(int itemPosition, STKItem stkItem, boolean enableSound);

    void refreshView(boolean updateAdapter);

    void setTitleStatus(String status);

    void setOriginalPositionList(String[] originalPositions);

    void setAlertData(Bundle alertData);

    void updateAlertItem(Bundle bundle);

    void querySmallDiagram(ArrayList<STKItem> stockData);

    void clearDiagramData();

    void clearAnimationFlag();

    void switchDelay(boolean switchDelay);

    void setPullheaderclose();

    void set_position(int scrollYPos);

    int get_position();

    void setSpecialMode(boolean isSpecial);

    void setIsCustom(boolean isCustom);

    boolean isCustomList();

    void setCustomList(boolean isCustom);

    boolean isMyStockList();

    void setMyStockList(boolean isMyStock);

    void setExtraGroupList(boolean isExtraGroup);

    boolean isOddFinanceList();

    void setOddFinanceList(boolean isOddFinance);
}
