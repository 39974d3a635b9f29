/*
 * Parses a catalog response into a list of trading posts with their products, and offers lookups
 * by code or by position. parseResponse first checks that line one is an #EMARK header listing
 * posts as semicolon-separated code,description pairs, and rebuilds the list from it. Each later
 * line is read as postCode=products, and every semicolon-separated product goes to the matching
 * post's addProduct. Index-based getters return arrays in the order the posts appeared in the
 * header. The file version is static, so every helper instance shares it.
 */
package com.drateto.variable.object;

import android.util.Log;

import com.drateto.finance.sqlite.util.Logger;

import java.text.ParseException;
import java.util.ArrayList;

public class EOTradingPostHelper {
    private ArrayList<EOTradingPost> mTradingPosts;
    /**
     * Static, so calling setFileVersion on any instance changes the value that all instances
     * return.
     */
    private static String mFileVersion = "00000000000000";

    public EOTradingPostHelper() {
        mTradingPosts = new ArrayList<EOTradingPost>();
    }

    /**
     * Only the first two comma fields are used: extra fields are ignored, and lines with fewer
     * than two are skipped. Duplicate codes are all added, but lookups by code find only the
     * first.
     */
    public void addTradingPost(String tradingPostLine) {
        if(null == tradingPostLine || tradingPostLine.trim().equals("")) {
            return;
        }

        String[] strArray = tradingPostLine.split("\\,");
        if(strArray.length < 2) {
            return;
        }

        String tradingPostCode =  strArray[0];
        String tradingPostDescription = strArray[1];

        EOTradingPost newPost = new EOTradingPost(tradingPostCode, tradingPostDescription);

        mTradingPosts.add(newPost);
    }

    public void clear() {
        mTradingPosts.clear();
    }

    /**
     * Returns the first post whose code matches exactly, or null when none matches.
     */
    public EOTradingPost findTradingPostByCode(String tradingPostCode) {
        if(null == mTradingPosts || mTradingPosts.isEmpty()) {
            return null;
        }

        for (EOTradingPost post : mTradingPosts) {
            if(post.code.equals(tradingPostCode)) {
                return post;
            }
        }

        return null;
    }

    /**
     * An empty list gives null, but an out-of-range index on a non-empty list throws
     * IndexOutOfBoundsException.
     */
    public EOTradingPost getTradingPostByIndex(int index) {
        if(null == mTradingPosts || mTradingPosts.isEmpty()) {
            return null;
        }

        return mTradingPosts.get(index);
    }

    /**
     * Returns null rather than an empty array when there are no posts.
     */
    public String[] getTradingPostCodeList() {
        if(null == mTradingPosts || mTradingPosts.isEmpty()) {
            return null;
        }

        String[] tradingPostCode = new String[mTradingPosts.size()];
        int count = 0;
        for (EOTradingPost post : mTradingPosts) {
            tradingPostCode[count] = post.code;
            count++;
        }

        return tradingPostCode;
    }

    public String[] getTradingPostNameList() {
        if(null == mTradingPosts || mTradingPosts.isEmpty()) {
            return null;
        }

        String[] tradingPostName = new String[mTradingPosts.size()];
        int count = 0;
        for (EOTradingPost post : mTradingPosts) {
            // Each name reads like "North(N1)" for description North and code N1.
            tradingPostName[count] = post.description + "(" + post.code + ")";
            count++;
        }

        return tradingPostName;
    }

    /**
     * Only a too-large index gives null; a negative index still reaches get and throws.
     */
    public String[] getTradingPostProductIdCodeListByIndex(int index) {
        if(index >= mTradingPosts.size()) {
            return null;
        }

        EOTradingPost tradingPost =  mTradingPosts.get(index);

        if(null == tradingPost) {
            return null;
        }

        return tradingPost.getProductIdCodeList();
    }

    public String[] getTradingPostProductNameListByIndex(int index) {
        if(index >= mTradingPosts.size()) {
            return null;
        }

        EOTradingPost tradingPost =  mTradingPosts.get(index);

        if(null == tradingPost) {
            return null;
        }

        return tradingPost.getProductNameList();
    }

    public String[] getTradingPostProductMarketTypeListByIndex(int index) {
        if(index >= mTradingPosts.size()) {
            return null;
        }

        EOTradingPost tradingPost =  mTradingPosts.get(index);

        if(null == tradingPost) {
            return null;
        }

        return tradingPost.getProductMarketTypeList();
    }

    /**
     * Expected input has "#EMARK=P1,Post one;P2,Post two" on the first line, followed by lines
     * such as "P1=Y,A1,N1,M1;N,A2,N2,M2". Every header error throws ParseException.
     */
    public void parseResponse(String response) throws ParseException {

        if(null == response || response.trim().equals("")) {
            throw new ParseException("Response data empty.", -1);
        }

        // Splits on \n, \n\r, \r\n or a lone \r, so mixed line endings all separate lines. The
        // header plus at least one more line is required.
        String[] lineArray = response.split("\n\r?|\r\n?");

        if(null == lineArray || lineArray.length < 2) {
            throw new ParseException("Response data format error:" + response, -1);
        }

        String[] responseContent = lineArray[0].split("\\=");
        if(!responseContent[0].trim().equals("#EMARK")) {
            throw new ParseException("EOCatalog telegram key invalidate:" + responseContent[0], 0);
        }

        // A header such as "#EMARK=" splits into one element because trailing empty strings are
        // dropped, so it is rejected here.
        if(responseContent.length < 2){
            throw new ParseException("EOCatalog telegram formate invalidate:" + responseContent[0], 0);
        }

        String strCatalog = responseContent[1];

        if(null == strCatalog || strCatalog.trim().equals("")) {
            throw new ParseException("EOCatalog value is null.", 0);
        }

        String[] catalogArray = responseContent[1].split("\\;");

        // Catches values made only of separators, such as ";;", which split into an empty array.
        if(null == catalogArray || catalogArray.length <= 0) {
            throw new ParseException("No EOCatalog :" + responseContent[1], 0);
        }

        // Clearing happens only after the header passes every check, so posts from an earlier
        // response survive a failed parse.
        this.clear();
        for (String item:catalogArray) {
            addTradingPost(item);
        }

        int lineCount = lineArray.length;
        for (int i = 1; i < lineCount ; i++) {
            String line = lineArray[i];

            if(null == line || line.trim().equals("")) {
                continue;
            }

            //Do split key and value
            String[] catalogData = line.split("\\=");

            // Lines with no value part are logged and skipped rather than failing the whole parse;
            // anything after a second '=' is ignored.
            if(null == catalogData || catalogData.length <= 1) {
                if (Logger.getDebug()) {
                    Log.e("MITAKEAPI", "Catalog parse error at index " + i + ":" + line);
                }
                continue;
            }

            //Get EOTradingPost instance by key
            EOTradingPost tradingPost = findTradingPostByCode(catalogData[0]);

            // Product lines for codes not listed in the header are dropped.
            if(null == tradingPost) {
                continue;
            }

            String[] products =  catalogData[1].split("\\;");
            if(null == products || products.length <= 0) {
                continue;
            }

            for (String productItem:products) {
                // EOTradingPost.addProduct drops incomplete entries and any product whose market
                // type is already stored.
                tradingPost.addProduct(productItem);
            }
        }
    }


    public String getFileVersion() {
        return mFileVersion;
    }

    public void setFileVersion(String mFileVersion) {
        EOTradingPostHelper.mFileVersion = mFileVersion;
    }
}
