package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * Basic data of a company: its profile lines, its contact lines, and the industry quotes it
 * belongs to.
 */
public class ADCompany {
    public ArrayList<String> item_company = new ArrayList<String>();
    public ArrayList<String> item_communication = new ArrayList<String>();
    public ArrayList<ADCompanyTypeQuoteItem> item_type_quote = new ArrayList<ADCompanyTypeQuoteItem>();
}
