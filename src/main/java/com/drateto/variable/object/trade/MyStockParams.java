/*
 * Carries one account's query parameters for a stock list as seven String fields and moves them
 * two ways: as JSON through toString and instanceOf, and as a Parcel through writeToParcel and
 * CREATOR. The public constructor and instanceOf never leave a field null, and instanceOf falls
 * back to an all-empty object when its input is empty or not valid JSON.
 */
package com.drateto.variable.object.trade;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyStockParams implements Parcelable {

    public static final String GID_MYSTOCK = "MyStock";

    public String key;
    public String accountType;
    public String id;           // Trading ID
    public String branchId;     // Trade branch
    public String account;      // Branch account
    public String password;     // Trading PWD
    public String contentDescript;

    /**
     * A null key becomes the empty string and every other field starts empty, so callers can
     * compare fields without null checks.
     */
    public MyStockParams(String key) {
        this.key = (key == null ? "" : key);
        accountType = "";
        id = "";
        branchId = "";
        account = "";
        password = "";
        contentDescript = "";
    }


    /**
     * Collects contentDescript in list iteration order, so index i matches element i; a null or
     * empty list yields a zero-length array, never null.
     */
    public static String[] getContentDescriptArray(List<MyStockParams> stockParam) {
        if (stockParam != null && !stockParam.isEmpty()) {
            String contentDescripts[] = new String[stockParam.size()];
            int i = 0;
            Iterator<MyStockParams> iterator = stockParam.iterator();
            while (iterator.hasNext()) {
                MyStockParams param = iterator.next();
                contentDescripts[i] = param.contentDescript;
                i++;
            }
            return contentDescripts;
        }
        return new String[0];
    }
    /**
     * Missing keys default to empty; an empty or null string, or malformed JSON (which is logged),
     * returns a new object whose fields are all empty. For example, {"id":"A1"} gives id A1 and
     * empty strings everywhere else.
     */
    public static MyStockParams instanceOf (String jsonObjectStr) {
        MyStockParams defaultParams = new MyStockParams("");
        if (TextUtils.isEmpty(jsonObjectStr)) return defaultParams;
        try {
            JSONObject myStockParams = new JSONObject(jsonObjectStr);
            String accountType = myStockParams.optString("accountType", "");
            String id = myStockParams.optString("id", "");
            String branchId = myStockParams.optString("branchId", "");
            String account = myStockParams.optString("account", "");
            String password = myStockParams.optString("password", "");
            String key = myStockParams.optString("key", "");
            String contentDescript = myStockParams.optString("contentDescript", "");

            MyStockParams params = new MyStockParams(key);
            params.accountType = accountType;
            params.id = id;
            params.branchId = branchId;
            params.account = account;
            params.password = password;
            params.contentDescript = contentDescript;

            return params;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultParams;
    }

    public int describeContents () {
        return 0;
    }

    /**
     * Writes the same seven keys that instanceOf reads, so instanceOf(p.toString()) rebuilds p's
     * fields as long as none of them is null.
     */
    @Override
    @NonNull
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accountType", accountType);
            jsonObject.put("id", id);
            jsonObject.put("branchId", branchId);
            jsonObject.put("account", account);
            jsonObject.put("password", password);
            jsonObject.put("key", key);
            jsonObject.put("contentDescript", contentDescript);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Field order here must match the Parcel constructor exactly, since Parcel strings carry no
     * names; swapping two writes would swap those fields on the reading side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accountType);
        dest.writeString(this.id);
        dest.writeString(this.branchId);
        dest.writeString(this.account);
        dest.writeString(this.password);
        dest.writeString(this.key);
        dest.writeString(this.contentDescript);
    }

    /**
     * Unlike the public constructor, this applies no null-to-empty default; each field takes
     * whatever readString returns.
     */
    protected MyStockParams(Parcel in) {
        this.accountType = in.readString();
        this.id = in.readString();
        this.branchId = in.readString();
        this.account = in.readString();
        this.password = in.readString();
        this.key = in.readString();
        this.contentDescript = in.readString();
    }

    public static final Creator<MyStockParams> CREATOR = new Creator<MyStockParams>() {
        @Override
        public MyStockParams createFromParcel (Parcel source) {
            return new MyStockParams(source);
        }

        @Override
        public MyStockParams[] newArray (int size) {
            return new MyStockParams[size];
        }
    };
}
