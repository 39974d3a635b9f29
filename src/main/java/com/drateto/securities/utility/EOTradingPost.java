/*
 * Holds one trading post, named by code and description, with its products kept in a LinkedHashMap
 * keyed by market type, so insertion order is kept. Products arrive as objects or as
 * comma-separated text. addProduct(String) parses the text into an inner EOTradingPostProduct
 * tagged with this post's code. The first product for a market type is kept, and later ones with
 * the same key are ignored. The list getters walk the same map in the same order, so position i in
 * the id code, name and market type arrays refers to one product.
 */
package com.drateto.securities.utility;

import android.util.Log;

import com.drateto.finance.sqlite.util.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

public class EOTradingPost {
    /**
     * EOTradingPostHelper expects this tag after '#' on the first line of a response.
     */
    public static final String TAG = "EMARK";

    public String code;
    public String description;
    /**
     * Keyed by marketType, not idCode, so two products sharing a market type cannot both be
     * stored.
     */
    public Map<String, EOTradingPostProduct> tradingPostProduct;

    public EOTradingPost() {
        tradingPostProduct = new LinkedHashMap<String, EOTradingPostProduct>(1);
    }

    public EOTradingPost(String code, String description) {
        this();
        this.code = code;
        this.description = description;
    }

    public boolean containProduct(String product) {
        // Null or blank names return false; other keys are looked up untrimmed.
        if (product == null || product.trim().equals("")) return false;
        return tradingPostProduct.containsKey(product);
    }

    public void addProduct(EOTradingPostProduct eOSubCatalog) {
        if (eOSubCatalog == null) {
            return;
        }

        // A duplicate market type is dropped rather than replacing the stored product; a null
        // marketType is stored under a null key, which LinkedHashMap allows.
        if (!tradingPostProduct.containsKey(eOSubCatalog.marketType)) {
            tradingPostProduct.put(eOSubCatalog.marketType, eOSubCatalog);
        }
    }

    public void removeProduct(String cataName) {
        // Blank names are ignored, and an absent key is a no-op.
        if (cataName == null || cataName.trim().equals("")) {
            return;
        }
        if (tradingPostProduct.containsKey(cataName)) {
            tradingPostProduct.remove(cataName);
        }
    }

    public void addProduct(final String catalog) {
        /*
         * <eotradingpost>=<tag>;<tag>;<tag>
         * <tag>=<dealable>,<price_report_code>,<c_name>,<market_type>
         */
        if (catalog == null || catalog.trim().equals("")) {
            return;
        }
        // Check catalog attribute counts
        if (!catalog.contains(",")) {
            if (Logger.getDebug()) {
                Log.e("MITAKEAPI", "Response data [" + catalog + "] not complete,skip parser EOSubCatalog data.");
            }
            return;
        }

        // The appended comma ends the last field at a delimiter, so the loop handles it like the
        // others; "Y,2330,Name,TSE" becomes "Y,2330,Name,TSE," and yields four fields.
        String datas = catalog + ",";
        // Parse catalog data
        final int length = datas.length();
        int startPoint = 0;
        String value = null;
        EOTradingPostProduct catalogBin = new EOTradingPostProduct(code);
        int index = 0;
        for (int i = 0; i < length; ++i) {
            // Each comma closes the field from startPoint to here; adjacent commas give an empty
            // string.
            if (datas.charAt(i) == ',') {
                value = datas.substring(startPoint, i);
                switch (index) {
                    case EOTradingPostProduct.IDX_DEALABLE:
                        // Only "Y" or "y" marks the product tradable; anything else, including an
                        // empty field, gives false.
                        catalogBin.tradable = (value != null && (value.equalsIgnoreCase("Y") ? true : false));
                        break;
                    case EOTradingPostProduct.IDX_PRICE_PEPORT_CODE:
                        catalogBin.idCode = value;
                        break;
                    case EOTradingPostProduct.IDX_CNAME:
                        catalogBin.cName = value;
                        break;
                    case EOTradingPostProduct.IDX_MARKETTYPE:
                        catalogBin.marketType = value;
                        break;
                    // Fields past the fourth are logged in debug mode and otherwise ignored,
                    // though they still raise index.
                    default:
                        if (Logger.getDebug()) {
                            Log.w("MITAKEAPI", "non-defined value at index " + index + " with value:" + value);
                        }
                        break;
                }
                startPoint = i + 1;
                ++index;
            }
        }
        // Check parse finish
        if (index >= EOTradingPostProduct.MIN_ATTR_COUNTS) {
            addProduct(catalogBin);
        } else {
            if (Logger.getDebug()) {
                Log.e("MITAKEAPI", "Response data [" + datas + "] not complete,values are less than "
                        + EOTradingPostProduct.MIN_ATTR_COUNTS + " skip parser EOSubCatalog data.");
            }
        }
    }

    public EOTradingPostProduct getTradingPostProductByIndex(int index) {
        if (tradingPostProduct == null || tradingPostProduct.isEmpty()) {
            return null;
        }

        // Copies the values in insertion order; index must lie in 0..size-1 or the array access
        // throws.
        EOTradingPostProduct[] products = tradingPostProduct.values().toArray(new EOTradingPostProduct[tradingPostProduct.size()]);

        return products[index];

    }

    /**
     * An empty map gives an empty array, not null; the same holds for the name and market type
     * lists.
     */
    public String[] getProductIdCodeList() {
        String[] ret = new String[tradingPostProduct.size()];

        int index = 0;
        for (String key : tradingPostProduct.keySet()) {
            ret[index] = tradingPostProduct.get(key).idCode;
            ++index;
        }
        return ret;
    }

    public String[] getProductNameList() {

        String[] ret = new String[tradingPostProduct.size()];

        int index = 0;
        for (String key : tradingPostProduct.keySet()) {
            ret[index] = tradingPostProduct.get(key).cName;
            ++index;
        }
        return ret;
    }

    public String[] getProductMarketTypeList() {

        String[] ret = new String[tradingPostProduct.size()];

        int index = 0;
        for (String key : tradingPostProduct.keySet()) {
            ret[index] = tradingPostProduct.get(key).marketType;
            ++index;
        }
        return ret;
    }

    /**
     * A non-static inner class, so each instance needs an enclosing EOTradingPost, which
     * addProduct(String) supplies.
     */
    public class EOTradingPostProduct {
        /**
         * Field positions within one comma-separated product tag.
         */
        public static final int IDX_DEALABLE = 0;            // 是否可交易.
        public static final int IDX_PRICE_PEPORT_CODE = 1; // ID-CODE
        public static final int IDX_CNAME = 2;
        public static final int IDX_MARKETTYPE = 3;
        public static final int MIN_ATTR_COUNTS = 4;

        /**
         * Code of the post whose addProduct(String) created this product.
         */
        public String tradingPostCode;
        public boolean tradable;
        public String idCode;//股票代號
        public String cName;//股票名稱
        public String marketType;//市場別




        public EOTradingPostProduct(String tradingPostCode) {
            this.tradingPostCode = tradingPostCode;
        }
    }
}
