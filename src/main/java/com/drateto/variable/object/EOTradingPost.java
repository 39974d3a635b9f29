/*
 * Models one trading post: a code and a description plus its products, kept in insertion order and
 * keyed by market type. Products arrive as comma-separated text. addProduct(String) splits that
 * text into fields by position and hands the result to addProduct(EOTradingPostProduct), which
 * keeps only the first product seen for each market type. Lookups and removals by idCode scan the
 * map values. The list getters return parallel arrays in map order, so index i in each array
 * describes the same product.
 */
package com.drateto.variable.object;

import android.util.Log;

import com.drateto.finance.sqlite.util.Logger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class EOTradingPost {
    public static final String TAG = "EMARK";

    public String code;
    public String description;

    /**
     * Keyed by marketType, not idCode, so two products with different ids but the same market type
     * cannot both be stored.
     */
    public Map<String, EOTradingPostProduct> tradingPostProduct;

    public EOTradingPost() {
        this.tradingPostProduct = new LinkedHashMap<String, EOTradingPostProduct>(1);
    }

    public EOTradingPost(String code, String description) {
        this();
        this.code = code;
        this.description = description;
    }

    /**
     * Fields are positional: 0 is the tradable flag, 1 idCode, 2 cName and 3 marketType; any later
     * fields are only logged. For example "Y,A1,N1,M1" gets a trailing comma and yields four
     * fields, so tradable is true and the product is stored under key "M1". "Y,A1,N1" yields only
     * three fields and is dropped.
     */
    public void addProduct(String tradingPostProduct) {
        if(null == tradingPostProduct || tradingPostProduct.trim().equals("")) {
            return;
        }

        if(tradingPostProduct.contains(",") == false) {
            if (Logger.getDebug()) {
                Log.e("MITAKEAPI", "Response data [" + tradingPostProduct + "] not complete,skip parser EOSubCatalog data.");
            }
            return;
        }
        // The appended comma ends the last field so the loop below emits it; without it the final
        // attribute would never be read.
        tradingPostProduct = tradingPostProduct + ",";
        int eventLen = tradingPostProduct.length();

        int s = 0;
        int idx = 0;
        // Created before the loop as an inner-class instance bound to this post, carrying the post
        // code so the product knows its owner.
        EOTradingPostProduct entryProduct = new EOTradingPostProduct(this.code);
        for (int i = 0 ; i < eventLen ; i++){
            if (tradingPostProduct.charAt(i) == ','){
                //Get attributes
                String a = tradingPostProduct.substring(s, i);

                //Set Product properties
                switch (idx) {
                    case EOTradingPostProduct.IDX_DEALABLE:
                        // Only "Y", in any letter case, counts as tradable; empty or any other
                        // text gives false.
                        entryProduct.tradable = (null != a && a.equalsIgnoreCase("Y")) ? true : false;
                        break;

                    case EOTradingPostProduct.IDX_PRICE_PEPORT_CODE:
                        entryProduct.idCode = a;
                        break;

                    case EOTradingPostProduct.IDX_CNAME:
                        entryProduct.cName = a;
                        break;

                    case EOTradingPostProduct.IDX_MARKETTYPE:
                        entryProduct.marketType = a;
                        break;

                    default:
                        if (Logger.getDebug()) {
                            Log.w("MITAKEAPI", "non-defined value at index " + idx + " with value:" + a);
                        }
                }

                // s moves past the comma so the next field starts after it; two commas in a row
                // yield an empty field.
                s=i+1;
                idx++;
            }
        }
        // idx now equals the number of fields read. Fewer than four means marketType was never
        // set, so the product is discarded.
        if(idx >= EOTradingPostProduct.MIN_ATTR_COUNTS) {
            addProduct(entryProduct);
        } else if (Logger.getDebug()){
            Log.e("MITAKEAPI", "Response data [" + tradingPostProduct + "] not complete,values are less than 4 skip parser EOSubCatalog data.");
        }
    }

    /**
     * Null products are ignored. A product whose marketType is already a key is silently not
     * added, so the earlier one is kept.
     */
    public void addProduct(EOTradingPostProduct product) {
        if(null == product) {
            return;
        }

        if(!tradingPostProduct.containsKey(product.marketType)) {
            tradingPostProduct.put(product.marketType,product);
        }
    }

    /**
     * Linear scan over all products; a null or blank id returns false without scanning.
     */
    public boolean containProduct(String idCode) {
        if(null == idCode || idCode.trim().equals("")) {
            return false;
        }

        for(EOTradingPostProduct product : tradingPostProduct.values()) {
            if(idCode.equals(product.idCode)) {
                return true;
            }
        }
        return false;
    }

    public void removeProduct(String idCode) {
        if(null == idCode || idCode.trim().equals("")) {
            return;
        }

        // Removal goes through the iterator so the map can change during the walk. Every product
        // with a matching idCode is removed, not just the first.
        Iterator<EOTradingPostProduct> it = tradingPostProduct.values().iterator();
        while(it.hasNext()) {
            if(idCode.equals(it.next().idCode)) {
                it.remove();
            }
        }
    }

    /**
     * The index follows the map's insertion order. An empty map gives null, but an index outside
     * 0..size-1 on a non-empty map throws ArrayIndexOutOfBoundsException.
     */
    public EOTradingPostProduct getTradingPostProductByIndex(int index) {
        if(null == tradingPostProduct || tradingPostProduct.isEmpty()) {
            return null;
        }

        // copy values of Map to products_array for processing.
        EOTradingPostProduct[] products_array =
                tradingPostProduct.values().toArray(
                        new EOTradingPostProduct[tradingPostProduct.size()]);

        return products_array[index];
    }

    /**
     * This array and the two below share map order, so they can be read side by side by index. An
     * empty map gives a zero-length array, not null.
     */
    public String[] getProductIdCodeList() {
        String[] productIdCode = new String[tradingPostProduct.size()];
        int idx = 0;
        for(String key:tradingPostProduct.keySet()) {
            productIdCode[idx] = tradingPostProduct.get(key).idCode;
            idx++;
        }
        return productIdCode;
    }

    public String[] getProductMarketTypeList() {
        String[] productMarketType = new String[tradingPostProduct.size()];
        int idx = 0;
        for(String key:tradingPostProduct.keySet()) {
            productMarketType[idx] = tradingPostProduct.get(key).marketType;
            idx++;
        }
        return productMarketType;
    }

    public String[] getProductNameList() {
        String[] productName = new String[tradingPostProduct.size()];
        int idx = 0;
        for(String key:tradingPostProduct.keySet()) {
            productName[idx] = tradingPostProduct.get(key).cName;
            idx++;
        }
        return productName;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing EOTradingPost. The IDX
     * constants give each field's position in the comma-separated text.
     */
    public class EOTradingPostProduct {
        public static final int IDX_DEALABLE = 0;
        public static final int IDX_PRICE_PEPORT_CODE = 1;
        public static final int IDX_CNAME = 2;
        public static final int IDX_MARKETTYPE = 3;
        /**
         * Equals four: the count of fields needed for marketType, the last required one, to be
         * present.
         */
        public static final int MIN_ATTR_COUNTS = IDX_MARKETTYPE + 1;

        public boolean tradable;
        public String idCode;
        public String cName;
        public String marketType;
        public String tradingPostCode;

        public EOTradingPostProduct(String tCode) {
            this.tradingPostCode = tCode;
        }
    }
}
