package com.drateto.securities.object;

import java.util.Map;

/**
 * One exchange (catalog) of the overseas products with its products, as the overseas catalog
 * files list them; the quote side's catalog entry (same items: "Y,idCode,name,marketType") with
 * what the trade side asks of it.
 */
public class EOCatalogEntry extends com.drateto.variable.object.EOCatalogEntry {

    public EOCatalogEntry() {
        super();
    }

    public EOCatalogEntry(String code, String description) {
        super(code, description);
    }

    /** adds one product token of the catalog file (the option list uses the same form) */
    public void addItem(String token, boolean isOptionList) {
        addItem(token);
    }

    public boolean isEmpty() {
        return mCatalogEntryMap.isEmpty();
    }

    public int size() {
        return mCatalogEntryMap.size();
    }

    public EntryItem[] getCatalogEntryList() {
        return mCatalogEntryMap.values().toArray(new EntryItem[0]);
    }

    /** the product with this trade code (market type), else the one with this id code */
    public EntryItem findCatalogEntryByTradeCode(String tradeCode) {
        EntryItem item = mCatalogEntryMap.get(tradeCode);
        if (item != null) {
            return item;
        }
        for (Map.Entry<String, EntryItem> e : mCatalogEntryMap.entrySet()) {
            if (tradeCode != null && tradeCode.equals(e.getValue().idCode)) {
                return e.getValue();
            }
        }
        return null;
    }
}
