/*
 * Parses a line-based response into a list of EOTradingPost objects and answers lookups over them
 * by position or by code. parseResponse checks that the first line starts with '#' plus
 * EOTradingPost.TAG. It replaces the list with the posts named there, as "code,description"
 * entries separated by ';'. Each later "code=products" line then goes to the post with that code,
 * which parses its own products. The index-based methods use the order in which posts appear on
 * the first line. The file version is a static field, so it is shared by all instances.
 */
package com.drateto.securities.utility;

import android.util.Log;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Description @see -> 商品天地EOCatalog定義
 */
public class EOTradingPostHelper {
    /**
     * Because the field is static, setFileVersion on any instance changes what every instance
     * returns.
     */
    private static String mFileVersion = "00000000000000";
    private ArrayList<EOTradingPost> mTradingPosts;

    public EOTradingPostHelper() {
        this.mTradingPosts = new ArrayList<>();
    }

    public String[] getTradingPostCodeList() {
        // Returns null, not an empty array, when no posts are loaded; getTradingPostNameList does
        // the same.
        if (mTradingPosts == null || mTradingPosts.isEmpty()) return null;
        String[] ret = new String[mTradingPosts.size()];
        int index = 0;
        for (EOTradingPost eoTradingPost : mTradingPosts) {
            ret[index] = eoTradingPost.code;
            ++index;
        }
        return ret;
    }

    public String[] getTradingPostProductNameListByIndex(int index) {
        // Only the upper bound is checked; a negative index throws from ArrayList.get.
        if (index >= mTradingPosts.size()) return null;

        EOTradingPost eoTradingPost = mTradingPosts.get(index);
        if (eoTradingPost != null) {
            return eoTradingPost.getProductNameList();
        }
        return null;
    }

    public String[] getTradingPostProductMarketTypeListByIndex(int index) {
        if (index >= mTradingPosts.size()) return null;

        EOTradingPost eoTradingPost = mTradingPosts.get(index);
        if (eoTradingPost != null) {
            return eoTradingPost.getProductMarketTypeList();
        }
        return null;
    }

    public String[] getTradingPostNameList() {
        if (mTradingPosts == null || mTradingPosts.isEmpty()) return null;
        String[] ret = new String[mTradingPosts.size()];
        int index = 0;
        for (EOTradingPost eoTradingPost : mTradingPosts) {
            // E.g. code "A" with description "Post A" gives "Post A(A)".
            ret[index] = eoTradingPost.description + "(" + eoTradingPost.code + ")";
            ++index;
        }
        return ret;
    }

    public String[] getTradingPostProductIdCodeListByIndex(int index) {
        if (index >= mTradingPosts.size()) return null;

        EOTradingPost eoTradingPost = mTradingPosts.get(index);
        if (eoTradingPost != null) {
            return eoTradingPost.getProductIdCodeList();
        }
        return null;
    }

    public EOTradingPost getTradingPostByIndex(int index) {
        if (mTradingPosts == null || mTradingPosts.isEmpty()) {
            return null;
        }
        // Only emptiness is checked; an out-of-range index throws.
        return mTradingPosts.get(index);
    }

    public EOTradingPost findTradingPostByCode(String code) {
        if (mTradingPosts == null || mTradingPosts.isEmpty()) {
            return null;
        }
        // The first post with an equal code is returned; codes built from split text are non-null,
        // so a null argument matches nothing.
        for (EOTradingPost byteCatalog : mTradingPosts) {
            if (byteCatalog.code.equals(code)) {
                return byteCatalog;
            }
        }
        return null;
    }

    public void addTradingPost(final String datas) {
        // <code>,<description>
        if (datas == null || datas.trim().equals("")) {
            return;
        }
        // Only the first two comma-separated fields are used; any later ones are ignored.
        String[] cataDatas = datas.split("\\,");
        if (cataDatas.length < 2) {
            return;
        }

        String tradingPostCode = cataDatas[0];
        String tradingPostDescription = cataDatas[1];
        EOTradingPost tradingPost = new EOTradingPost(tradingPostCode, tradingPostDescription);
        // Duplicate codes are all kept, but findTradingPostByCode returns the first.
        mTradingPosts.add(tradingPost);
    }

    public void clear() {
        mTradingPosts.clear();
    }

    public void parseResponse(String data) throws ParseException {

        if (data == null || data.trim().equals("")) {
            throw new ParseException("Response data empty.", -1);
        }
        //1. check response data
        String[] rspDatas = data.split("\n\r?|\r\n?");
        if (rspDatas == null || rspDatas.length < 2) {
            throw new ParseException("Response data format error:" + data, -1);
        }
        //2. find EOTRADINGPOST tag
        String[] firstDatas = rspDatas[0].split("\\=");
        // E.g. "#EMARK=A,Post A;B,Post B" passes this check and creates posts A and B.
        if (!firstDatas[0].trim().equals("#" + EOTradingPost.TAG)) {
            throw new ParseException("EOCatalog telegram key invalidate:" + firstDatas[0], 0);
        } else {
            if (firstDatas.length < 2) {
                throw new ParseException("EOCatalog telegram formate invalidate:" + firstDatas[0], 0);
            }
            //2.1 parser EOTRADINGPOST value datas
            String value = firstDatas[1];
            if (value == null || value.trim().equals("")) {
                throw new ParseException("EOCatalog value is null.", 0);
            }
            String[] eoCatalogDatas = firstDatas[1].split("\\;");
            if (eoCatalogDatas == null || eoCatalogDatas.length <= 0) {
                throw new ParseException("No EOCatalog :" + firstDatas[1], 0);
            }
            // The old posts are cleared only after the header passes every check, so a rejected
            // response leaves earlier data in place.
            clear();
            for (String catalogs : eoCatalogDatas) {
                addTradingPost(catalogs);
            }
        }

        //3. start next line parser
        final int length = rspDatas.length;
        // E.g. "A=Y,1101,X,TSE;N,1102,Y,OTC" adds two products to post A. Lines naming an unknown
        // code are skipped silently, and lines without a value may be logged but never throw.
        for (int i = 1; i < length; ++i) {
            String datas = rspDatas[i];
            if (datas == null || datas.trim().equals("")) {
                continue;
            }

            String[] tragetDatas = datas.split("\\=");
            if (tragetDatas == null || tragetDatas.length <= 1) {
                if ((Logger.getMode() & 2) > 0) {
                    Log.e("MITAKEAPI", "Catalog parse error at index " + i + ":" + datas);
                }
            } else {
                EOTradingPost tradingPost = findTradingPostByCode(tragetDatas[0]);
                if (tradingPost != null) {
                    String[] productsData = tragetDatas[1].split("\\;");
                    if (productsData == null || productsData.length <= 0) {
                        continue;
                    } else {
                        for (String pData : productsData) {
                            tradingPost.addProduct(pData);
                        }
                    }
                }
            }
        }
    }

    public String getFileVersion() {
        return mFileVersion;
    }

    public void setFileVersion(String version) {
        mFileVersion = version;
    }

}
