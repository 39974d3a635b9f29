package com.drateto.trade.speedorder.financelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drateto.trade.R;
import com.drateto.trade.speedorder.financelist.helper.FinanceListHelper;
import com.drateto.trade.speedorder.financelist.helper.SimpleItemTouchHelperCallback;
import com.drateto.variable.object.trade.SpeedOrderMarket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The speed order's product list editor: a row's remove icon pauses dragging, and a tap on its name cancels that. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FinanceListViewPageTest {

    @Test
    public void tappingTheNameCancelsAPendingRemoveAndDragsAgain() throws Exception {
        FinanceListHelper.GeneralFinanceListItem lists = new FinanceListHelper.GeneralFinanceListItem();
        FinanceListViewPage page = shownPage(lists);
        java.lang.reflect.Field field = FinanceListViewPage.class.getDeclaredField("itemTouchHelperCallback");
        field.setAccessible(true);
        SimpleItemTouchHelperCallback drag = (SimpleItemTouchHelperCallback) field.get(page);
        RecyclerView online = page.onlineItemListView;
        RecyclerView.ViewHolder row = online.findViewHolderForAdapterPosition(0);

        row.itemView.findViewById(R.id.speedorder_finance_edit_list_item_delete).performClick();
        assertEquals(0, drag.getMovementFlags(online, row));
        row.itemView.findViewById(R.id.speedorder_finance_edit_list_item_stock_name).performClick();
        assertTrue(drag.getMovementFlags(online, row) != 0);
    }

    @Test
    public void theRemoveIconsConfirmButtonMovesTheRowToTheHistory() throws Exception {
        FinanceListHelper.GeneralFinanceListItem lists = new FinanceListHelper.GeneralFinanceListItem();
        FinanceListViewPage page = shownPage(lists);
        View row = page.onlineItemListView.findViewHolderForAdapterPosition(0).itemView;

        row.findViewById(R.id.speedorder_finance_edit_list_item_delete).performClick();
        View confirm = row.findViewById(R.id.speedorder_finance_edit_list_item_btn_confirm_delete);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        assertEquals(1, lists.onlineItemList.size());
        assertEquals("2317", lists.onlineItemList.getFirst().code);
        assertEquals("2330", lists.historyItemList.getFirst().code);
        java.lang.reflect.Field field = FinanceListViewPage.class.getDeclaredField("itemTouchHelperCallback");
        field.setAccessible(true);
        RecyclerView.ViewHolder left = page.onlineItemListView.findViewHolderForAdapterPosition(0);
        assertTrue(((SimpleItemTouchHelperCallback) field.get(page)).getMovementFlags(page.onlineItemListView, left) != 0);
    }

    /** The editor shown at 480 x 800 with 2330 and 2317 in its online list. */
    private static FinanceListViewPage shownPage(FinanceListHelper.GeneralFinanceListItem lists) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        lists.onlineItemList.add(new FinanceListHelper.FinanceListItem("2330", "台積電", 0));
        lists.onlineItemList.add(new FinanceListHelper.FinanceListItem("2317", "鴻海", 0));
        FinanceListViewPage page = new FinanceListViewPage(activity, lists, SpeedOrderMarket.values()[0]) {
            @Override
            protected void showSearchWindow(OnFinanceListItemSearchListener instance) {
            }
        };
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 800);
        return page;
    }
}
