/*
 * Keeps one process-wide map from keys to URL strings, filled once from the text file
 * WebSiteUri.lst and read with getUrl. getInstance builds and loads the shared instance on first
 * use. restore can replace that instance with one rebuilt from a Parcel, which carries only the
 * map.
 */
package com.drateto.securities.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.drateto.finance.sqlite.util.IOUtility;

import java.util.HashMap;
import java.util.Map;

public class WebSiteUriList implements Parcelable {
    private static final String FILE_NAME = "WebSiteUri.lst";
    private static WebSiteUriList instance = null;
    private Map<String, String> uriMap = null;

    private WebSiteUriList() {
        uriMap = new HashMap<String, String>();
    }

    public static final Parcelable.Creator<WebSiteUriList> CREATOR =new Parcelable.Creator<WebSiteUriList>() {

        @Override
        public WebSiteUriList createFromParcel(Parcel source) {
            return new WebSiteUriList(source);
        }

        @Override
        public WebSiteUriList[] newArray(int size) {
            return new WebSiteUriList[size];
        }
    };

    public static WebSiteUriList getInstance(Context context) {
        // If loadFile returns null the empty instance is still cached, so later calls do not try
        // the load again.
        if (instance == null) {
            instance = new WebSiteUriList();
            instance.initial(context);
        }

        return instance;
    }

    /**
     * Runs only while the map is empty. Each CRLF-separated line not starting with "#" is split on
     * "=". For "k=v1=v2" the key is "k" and the value "v1", so text after a second "=" is dropped.
     * Lines without "=" are skipped, and a repeated key keeps its last value.
     */
    private void initial(Context context) {
        if (uriMap.isEmpty()) {
            byte[] data = IOUtility.loadFile(context, FILE_NAME);
            if (data != null) {
                String str = IOUtility.readString(data);
                String[] lines = str.split("\r\n");
                for (String line : lines) {
                    if (line.startsWith("#")) continue;
                    String[] strs = line.split("=");
                    if (strs != null && strs.length > 1) {
                        uriMap.put(strs[0], strs[1]);
                    }
                }
            }
        }
    }

    /**
     * Objects that are not a WebSiteUriList, null included, are ignored and the current instance
     * is kept.
     */
    public static void restore(Parcelable object) {
        if (object instanceof WebSiteUriList) {
            instance = (WebSiteUriList) object;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * An unknown key gives an empty string, not null.
     */
    public String getUrl(String key) {
        if (uriMap.containsKey(key)) {
            return uriMap.get(key);
        }

        return "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(uriMap);
    }

    /**
     * Fills the HashMap made by this() with the map written by writeToParcel; the file is not
     * loaded here.
     */
    public WebSiteUriList(Parcel src) {
        this();
        src.readMap(uriMap, uriMap.getClass().getClassLoader());
    }
}
