package com.drateto.securities.object;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The option strategies the order screens offer, one shared instance. The strategy file lists
 * them by kind: lines "S,TYPE" (single contract month) and "D,TYPE" (two months); the detail file
 * describes each TYPE (StrategyDetailInfo).
 */
public class StrategyInfo {

    private static StrategyInfo instance;

    public static synchronized StrategyInfo getInstance() {
        if (instance == null) {
            instance = new StrategyInfo();
        }
        return instance;
    }

    public static synchronized void clear() {
        instance = new StrategyInfo();
    }

    private final List<String> singleTypes = new ArrayList<>();
    private final List<String> doubleTypes = new ArrayList<>();
    private final LinkedHashMap<String, StrategyDetailInfo> details = new LinkedHashMap<>();
    private String[] strategyLines = new String[0];
    private String[] detailLines = new String[0];

    public void setupStrategy(String[] lines) {
        strategyLines = lines == null ? new String[0] : lines;
        singleTypes.clear();
        doubleTypes.clear();
        for (String line : strategyLines) {
            String[] f = line.split(",");
            if (f.length < 2) {
                continue;
            }
            if (f[0].trim().equals("S")) {
                singleTypes.add(f[1].trim());
            } else if (f[0].trim().equals("D")) {
                doubleTypes.add(f[1].trim());
            }
        }
    }

    public void setupStrategyDetail(String[] lines) {
        detailLines = lines == null ? new String[0] : lines;
        details.clear();
        for (String line : detailLines) {
            StrategyDetailInfo info = StrategyDetailInfo.parse(line);
            if (info != null) {
                details.put(info.getTYPE(), info);
            }
        }
    }

    public Object[] getSingleStraegyListType() {
        return singleTypes.toArray();
    }

    public Object[] getDoubleStraegyListType() {
        return doubleTypes.toArray();
    }

    public StrategyDetailInfo getSingleStraegyDetail(int index) {
        return index < 0 || index >= singleTypes.size() ? null : details.get(singleTypes.get(index));
    }

    public StrategyDetailInfo getDoubleStraegyDetail(int index) {
        return index < 0 || index >= doubleTypes.size() ? null : details.get(doubleTypes.get(index));
    }

    public Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putStringArray("STRATEGY", strategyLines);
        bundle.putStringArray("DETAIL", detailLines);
        return bundle;
    }

    public void restoreData(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        setupStrategy(bundle.getStringArray("STRATEGY"));
        setupStrategyDetail(bundle.getStringArray("DETAIL"));
    }
}
