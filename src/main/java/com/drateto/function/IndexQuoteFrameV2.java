/*
 * Fills BaseIndexQuoteFrame with a single-column list of wrap-content rows on a light gray text
 * background. It uses a Z05 header and text color, no per-row styling, and a back-button action
 * bar with a centered title. Titles and codes come from the INDEX_Name2 and INDEX_Code2 settings.
 * When the app config sets TAIWANVIX to Y, getTitleNames and getQuoteCodes each insert one extra
 * entry at position 4, so matching entries stay at the same index.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.Arrays;

public class IndexQuoteFrameV2 extends BaseIndexQuoteFrame {
    private final String TAG = "IndexQuoteFrameV2";
    private static boolean DEBUG = false;

    @Override
    protected int getHeaderColor() {
        return SkinUtility.getColor(SkinKey.Z05);
    }

    @Override
    protected String[] getTitleNames() {
        String[] titles = settings.getProperty("INDEX_Name2").split(",");
        // containsKey is checked first so a missing key never reaches equals as null; any value
        // other than exactly Y leaves the titles unchanged.
        if (CommonUtility.getConfigProperties(activity).containsKey("TAIWANVIX") &&
                CommonUtility.getConfigProperties(activity).getProperty("TAIWANVIX").equals("Y")) {
            ArrayList<String> list = new ArrayList<String>(Arrays.asList(titles));
            // Inserting at index 4 shifts later entries: A,B,C,D,E becomes A,B,C,D,new,E. The
            // split setting needs at least four entries, or ArrayList.add throws
            // IndexOutOfBoundsException.
            list.add(4, "臺指選擇權波動率指數");
            titles = new String[list.size()];
            list.toArray(titles);

            return titles;
        }
        // Without the flag the setting is split again rather than returning titles; the contents
        // are the same either way.
        return settings.getProperty("INDEX_Name2").split(",");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        DratetoActionBarButton actionbarLeft = (DratetoActionBarButton) view.findViewById(R.id
                .actionbar_left);
        actionbarLeft.setText(labels.getProperty("BACK", ""));
        actionbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is logged unless the static DEBUG flag is set to true.
                if (DEBUG) {
                    Log.d(TAG, labels.getProperty("BACK", ""));
                }
                getFragmentManager().popBackStack();
            }
        });
        DratetoTextView titleView = (DratetoTextView) view.findViewById(R.id.actionbar_title);
        titleView.setTextSize(UICalculator.getRatioWidth(activity, 20));
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(labels.getProperty("INDEX_QUOTE_TITLE", ""));

        // setDisplayOptions replaces all display flags with DISPLAY_SHOW_CUSTOM alone, hiding the
        // home and title parts of the bar.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(view);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int setColumnNum() {
        return 1;
    }

    @Override
    public AbsListView.LayoutParams setItemLayoutParams() {
        return new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int setItemResLayoutId() {
        return R.layout.item_menu_common_v4;
    }

    @Override
    public int setItemTextBackgroundColor(int pos) {
        return Color.LTGRAY;
    }

    @Override
    public int setItemTextColor() {
        return SkinUtility.getColor(SkinKey.Z05);
    }

    @Override
    protected String[] getQuoteCodes() {
        String[] indexCodes = settings.getProperty("INDEX_Code2").split(",");
        if (CommonUtility.getConfigProperties(activity).containsKey("TAIWANVIX") &&
                CommonUtility.getConfigProperties(activity).getProperty("TAIWANVIX").equals("Y")) {
            ArrayList<String> list = new ArrayList<String>(Arrays.asList(indexCodes));
            // Uses the same index as the title inserted in getTitleNames, so the new code and its
            // name sit at the same position.
            list.add(4, "RD_TAIWANVIX");
            indexCodes = new String[list.size()];
            list.toArray(indexCodes);

            return indexCodes;
        }

        return settings.getProperty("INDEX_Code2").split(",");
    }

    @Override
    protected void styleRow(View view, int position) {

	}

}
