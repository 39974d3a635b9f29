package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * An industry (or concept) group of the company: the names and the quote codes of the group.
 */
public class ADCompanyTypeQuoteItem {
    public ArrayList<String> typeNames = new ArrayList<String>();
    public ArrayList<String> typeQuoteCodes = new ArrayList<String>();
    public String marketName;
}
