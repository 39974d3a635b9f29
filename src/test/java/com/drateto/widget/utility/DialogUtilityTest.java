package com.drateto.widget.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoExpandableListViewDialog.Builder.groupsAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's ready-made dialogs as their callers open them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogUtilityTest {

    private Activity activity;
    private final List<Integer> clicks = new ArrayList<>();
    private final DialogInterface.OnClickListener record = (dialog, which) -> clicks.add(which);

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void twoButtonDialogShowsTheTextsAndRunsThePressedButton() {
        DratetoDialog dialog = DialogUtility.showTwoButtonAlertDialog(activity, "刪除群組", "確定刪除自選1?",
                "確定", record, "取消", record);
        assertTrue(dialog.isShowing());
        assertEquals("刪除群組", shadowOf(dialog).getTitle().toString());
        assertEquals("確定刪除自選1?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("確定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), clicks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void formDialogStaysOpenForItsCheckAndOnBackWhenNotCancelable() {
        // as the group rename: confirm only calls the listener, which closes it when the name is good
        EditText name = new EditText(activity);
        DratetoDialog dialog = DialogUtility.showTwoButtonViewDialog(activity, -999, "編輯自選群組名稱", name,
                "確定", record, "取消", null, false);
        dialog.setDimissOnPositiveButtonClicked(false);
        dialog.show();
        idle();
        assertTrue(name.isShown());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
        assertTrue(dialog.isShowing());

        dialog.onBackPressed();
        idle();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void menuDialogPassesThePickedRowAndCloses() {
        List<Integer> picked = new ArrayList<>();
        DratetoDialog dialog = DialogUtility.showMenuAlertDialog(activity, new String[]{"加入自選", "個股新聞", "技術分析"},
                "功能", true, (parent, view, position, id) -> picked.add(position));
        ListView list = findList(dialog.getWindow().getDecorView());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("個股新聞", list.getAdapter().getItem(1));

        list.performItemClick(null, 1, 1);
        idle();
        assertEquals(List.of(1), picked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void groupMenuOpensSubGroupsAndSendsEachClickToItsAction() {
        List<String> calls = new ArrayList<>();
        HashMap<String, ArrayList<String>> children = new HashMap<>();
        children.put("雲端群組", new ArrayList<>(List.of("雲端1", "雲端2")));
        Map<String, groupsAction> actions = Map.of("雲端群組", position -> {
            calls.add("cloud " + position);
            return false;
        });
        DratetoDialog dialog = DialogUtility.showCustomListAlertExpandableDialog(activity, "自選群組",
                new String[]{"自選1", "雲端群組", "自選2"}, children, true,
                position -> {
                    calls.add("group " + position);
                    return true;
                }, actions, false);
        dialog.show();
        idle();
        ExpandableListView list = (ExpandableListView) findList(dialog.getWindow().getDecorView());

        list.performItemClick(null, 1, 1);
        assertTrue(list.isGroupExpanded(1));
        // rows now: 自選1, 雲端群組, 雲端1, 雲端2, 自選2; the cloud action keeps the menu open
        list.performItemClick(null, 3, 1);
        assertTrue(dialog.isShowing());
        list.performItemClick(null, 4, 2);
        idle();
        assertEquals(List.of("cloud 1", "group 2"), calls);
        assertFalse(dialog.isShowing());
    }
}
