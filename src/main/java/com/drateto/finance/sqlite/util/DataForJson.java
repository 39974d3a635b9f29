/*
 * Gives Gson the shape of the saved group file: a GSN string and a list of StockGroup. The no-arg
 * constructor starts with GSN "" and an empty list, and Gson keeps those values for fields that
 * are absent from the JSON. The two-argument constructor turns a null list into an empty one, but
 * stores any other list as the same object.
 */
package com.drateto.finance.sqlite.util;

import java.util.ArrayList;
import java.util.List;

public class DataForJson
{
    public String GSN = "";
    public List<StockGroup> stockGroups = new ArrayList<StockGroup>();

    public DataForJson()
    {

    }

    public DataForJson(String gsn, List<StockGroup> stockCuId)
    {
        this.GSN = gsn;
        if(stockCuId == null)
        {
            this.stockGroups = new ArrayList<StockGroup>();
        }

        else
        {
            // The list is shared, not copied, so the JSON reflects whatever the caller's list
            // holds when toJson runs.
            this.stockGroups = stockCuId;
        }
    }

    public String getGSN()
    {
        return GSN;
    }

    public List<StockGroup> getStockGroups()
    {
        return stockGroups;
    }

    public void setGSN(String gsn)
    {
        this.GSN = gsn;
    }

    public void setStockGroups(List<StockGroup> stockGroups)
    {
        this.stockGroups = stockGroups;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("GSN=" + GSN);
        sb.append("\n");
        sb.append("stockGroup=");
        for(StockGroup stockGroup : stockGroups)
        {
            sb.append(stockGroup.toString());
            sb.append("\n");
        }
        return sb.toString();
    }
}
