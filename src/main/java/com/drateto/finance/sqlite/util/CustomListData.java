/*
 * Holds a GSN string and the list of stock groups, and can be passed between Android components as
 * a Parcelable. The parcel layout is GSN, then a count (-1 for a null list), then each group as a
 * Parcelable. The Parcel constructor reads the same order and always ends with a non-null list, so
 * a null list that is written out comes back empty. The fields are public, and the setters store
 * the given list without copying it.
 */
package com.drateto.finance.sqlite.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomListData implements Parcelable, Serializable {
    /**
     * Android builds instances through this field, which hands each Parcel to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CustomListData> CREATOR = new Parcelable.Creator<CustomListData>() {
        public CustomListData createFromParcel(Parcel source) {
            return new CustomListData(source);
        }

        public CustomListData[] newArray(int size) {
            return new CustomListData[size];
        }
    };
    public String GSN = "";
    /**
     * 全部的自選股群組
     * 
     */
    public ArrayList<StockGroup> allgroup = new ArrayList<StockGroup>();

    public CustomListData(){
        
    }
    
    //從 Parcel 還原資料
    public CustomListData(Parcel source) {
        GSN = source.readString();
        int size = source.readInt();
        if(size != -1){
            allgroup = new ArrayList<>();
            for(int i = 0; i < size; i++){
                // Reads must keep the order used by writeToParcel: GSN, count, then groups.
                // StockGroup's class loader is passed so the nested Parcelable can be found.
                allgroup.add(source.<StockGroup>readParcelable(StockGroup.class.getClassLoader()));
            }           
        }else{
            allgroup = new ArrayList<>();
        }
    }
    
    public int describeContents() {
        return 0;
    }
    
    public ArrayList<StockGroup> getAllgroup() {
        return allgroup;
    }
    public String getGSN() {
        return GSN;
    }
    public void setAllgroup(ArrayList<StockGroup> allgroup) {
        this.allgroup = allgroup;
    }
    public void setGSN(String gSN) {
        GSN = gSN;
    }
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("GSN=" + GSN);
        sb.append("\n");
        
        sb.append("stockGroup=");
        // A null list prints as "null" instead of throwing.
        if(allgroup == null)
        {
            sb.append("null");
        }
        
        else
        {
            for(StockGroup stockGroup: allgroup)
            {
                sb.append(stockGroup.toString());
                sb.append("\n");
            }
        } 
        return sb.toString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GSN);
        // -1 is written only to mark a null list; an empty list writes 0.
        int size = -1;
        if(allgroup == null){
            dest.writeInt(size);            
        }else{
            dest.writeInt(allgroup.size());            

            for(int i = 0; i < allgroup.size(); i++){
                dest.writeParcelable(allgroup.get(i), flags);
            }
        }
    }
}
