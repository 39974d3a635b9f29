/*
 * Contract for a catalog entry with a code, a description and a map of entry items added as
 * objects or raw strings, plus array views of its contents.
 */
package com.drateto.variable.object;

import java.util.Map;

public interface IEOCatalogEntry {
    String getCode();
    String getDescription();

    Map<String, EOCatalogEntry.EntryItem> getEntryMap();

    void addEntry(EOCatalogEntry.EntryItem entryItem);
    void addItem(String entryItem);

    String[] getCatalogEntryIdCodeList();
    String[] getCatalogEntryMarketTypeList();

    String[] getCodeList();
    String[] getNameList();
}
