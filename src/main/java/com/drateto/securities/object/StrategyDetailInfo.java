package com.drateto.securities.object;

import java.io.Serializable;

/**
 * One option strategy (combination order) of the strategy detail file: a line
 * "TYPE,NAME,GTYPE,BS1,CP1,BS2,CP2,DATE_REL,STPR_REL". GTYPE groups it (00 any, 01 bullish,
 * 02 bearish, 03 breakout, 04 shock); BS / CP of both legs are "01" / "02"; DATE_REL and
 * STPR_REL relate the legs' months and strike prices.
 */
public class StrategyDetailInfo implements Serializable {

    private String TYPE = "";
    private String NAME = "";
    private String GTYPE = "";
    private String BS1 = "";
    private String CP1 = "";
    private String BS2 = "";
    private String CP2 = "";
    private String DATE_REL = "";
    private String STPR_REL = "";
    private Object tag;

    /** reads a detail line; null when the line has no type */
    public static StrategyDetailInfo parse(String line) {
        if (line == null || line.trim().isEmpty()) {
            return null;
        }
        String[] f = line.split(",", -1);
        StrategyDetailInfo info = new StrategyDetailInfo();
        info.TYPE = field(f, 0);
        info.NAME = field(f, 1);
        info.GTYPE = field(f, 2);
        info.BS1 = field(f, 3);
        info.CP1 = field(f, 4);
        info.BS2 = field(f, 5);
        info.CP2 = field(f, 6);
        info.DATE_REL = field(f, 7);
        info.STPR_REL = field(f, 8);
        return info.TYPE.isEmpty() ? null : info;
    }

    private static String field(String[] f, int i) {
        return i < f.length ? f[i].trim() : "";
    }

    public String getTYPE() { return TYPE; }
    public String getNAME() { return NAME; }
    public String getGTYPE() { return GTYPE; }
    public String getBS1() { return BS1; }
    public String getCP1() { return CP1; }
    public String getBS2() { return BS2; }
    public String getCP2() { return CP2; }
    public String getDATE_REL() { return DATE_REL; }
    public String getSTPR_REL() { return STPR_REL; }

    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
}
