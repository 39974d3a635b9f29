package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * A company event (journal): its title and its key/content lines.
 */
public class ADJornal {
    public String event;
    public ArrayList<ADJornalItem> item = new ArrayList<ADJornalItem>();
}
