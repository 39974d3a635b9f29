package com.drateto.securities.object;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON accounts page (CAP): its buttons, the count object (text and colour), the page's command
 * and the most pages it has.
 */
public class JSONCollection {
    public JSONArray mButtonArray;
    public JSONObject mCountObject;
    public String PageCommand = "";
    public int PAGECOUNT = 0;

    public Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("BUTTONS", mButtonArray == null ? null : mButtonArray.toString());
        bundle.putString("COUNT", mCountObject == null ? null : mCountObject.toString());
        bundle.putString("COMMAND", PageCommand);
        bundle.putInt("PAGECOUNT", PAGECOUNT);
        return bundle;
    }

    public void restoreData(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        try {
            String buttons = bundle.getString("BUTTONS");
            String count = bundle.getString("COUNT");
            mButtonArray = buttons == null ? null : new JSONArray(buttons);
            mCountObject = count == null ? null : new JSONObject(count);
        } catch (JSONException e) {
            mButtonArray = null;
            mCountObject = null;
        }
        PageCommand = bundle.getString("COMMAND", "");
        PAGECOUNT = bundle.getInt("PAGECOUNT", 0);
    }
}
