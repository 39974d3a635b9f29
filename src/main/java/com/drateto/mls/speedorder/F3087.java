/*
 * Turns the rows of a parsed message into items that hold up to five string fields chosen by
 * column tag. Rows come from two lists kept by the base class. parseRowItem fills one item per
 * JSON array. getNTDItem and getNTDItem2 pick the row whose D20 is "NTD" from one list each.
 * getCurrencyName maps an item's D20 code to a display label.
 */
package com.drateto.mls.speedorder;

import android.text.TextUtils;

import com.drateto.securities.tpparser.speedorder.RowItem;
import com.drateto.securities.tpparser.speedorder.WTmsgParserItem;

import java.util.List;

import org.json.JSONArray;

public class F3087 extends WTmsgParserItem<F3087.F3087Item>
{

    public static class F3087Item extends RowItem
    {
        public String D20; // 幣別
        public String D74;
        public String D82;
        public String D85;
        public String D88;

        /**
         * Returns "N/A" when D20 is null or empty, a fixed label for each of five known codes, and
         * a catch-all label for anything else; "NTD" and "TWD" get different labels.
         */
        public String getCurrencyName()
        {
            if (TextUtils.isEmpty(D20)) return "N/A";
            if (D20.equals("NTD"))
            {
                return "約當台幣";
            }
            else if (D20.equals("TWD"))
            {
                return "台幣";
            }
            else if (D20.equals("USD"))
            {
                return "美元";
            }
            else if (D20.equals("CNY"))
            {
                return "人民幣";
            }
            else if (D20.equals("JPY"))
            {
                return "日幣";
            }
            else
            {
                return "未定義";
            }
        }
    }

    // Returns the NTD row, or the first row when there is none.
    public F3087Item getNTDItem()
    {
        List<F3087Item> items = getRowItemList();
        if (items == null || items.isEmpty()) return null;
        for (F3087Item item : items)
        {
            if ("NTD".equals(item.D20)) return item;
        }
        return items.get(0);
    }

    /**
     * Same selection as getNTDItem but over the second row list, so it returns null when that list
     * is null or empty and the first row when no row has D20 equal to "NTD".
     */
    public F3087Item getNTDItem2()
    {
        List<F3087Item> items = getRow2ItemList();
        if (items == null || items.isEmpty()) return null;
        for (F3087Item item : items)
        {
            if ("NTD".equals(item.D20)) return item;
        }
        return items.get(0);
    }


    @Override
    protected F3087Item parseRowItem(JSONArray jsonArray, List<String> tags)
    {
        F3087Item item = new F3087Item();
        // tags must have at least as many entries as jsonArray, or tags.get throws. Empty tags or
        // values are skipped, so the field stays null. Unknown tags are ignored, and for a
        // repeated tag the later value wins.
        for (int i = 0; i < jsonArray.length(); i++)
        {
            String tag = tags.get(i);
            String value = jsonArray.optString(i, "");

            if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(value))
                continue;

            if (tag.equals("D20"))
            {
                item.D20 = value;
            }
            else if (tag.equals("D82"))
            {
                item.D82 = value;
            }
            else if (tag.equals("D85"))
            {
                item.D85 = value;
            }
            else if (tag.equals("D74"))
            {
                item.D74 = value;
            }
            else if (tag.equals("D88"))
            {
                item.D88 = value;
            }
        }
        return item;
    }
}
