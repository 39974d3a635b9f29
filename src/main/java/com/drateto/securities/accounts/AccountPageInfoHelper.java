/*
 * Keeps a stack of account pages, each built from an AccountsObject and a command string. get,
 * update and remove without an index act on the last page, the top of the stack. Every access
 * returns null or does nothing when the list is empty.
 */
package com.drateto.securities.accounts;

import android.text.TextUtils;

import com.drateto.securities.object.AccountsObject;

import java.util.ArrayList;
import java.util.List;

public class AccountPageInfoHelper {

    private List<PageInfo> mPageInfo = new ArrayList<>();

    public void add(PageInfo pageInfo) {
        mPageInfo.add(pageInfo);
    }

    public PageInfo get() {
        return get(mPageInfo.size() - 1);
    }

    public PageInfo get(int index) {
        if (mPageInfo.isEmpty()) {
            return null;
        }
        // Only emptiness is guarded: on a non-empty list, an index outside 0..size-1 still throws
        // IndexOutOfBoundsException.
        return mPageInfo.get(index);
    }

    public boolean isEmpty() {
        return mPageInfo.isEmpty();
    }

    public void update(PageInfo pageInfo) {
        update(mPageInfo.size() - 1, pageInfo);
    }

    public void update(int index, PageInfo pageInfo) {
        if (mPageInfo.isEmpty()) {
            return;
        }
        mPageInfo.set(index, pageInfo);
    }

    public void clear() {
        mPageInfo.clear();
    }

    public int getCounts() {
        return mPageInfo.size();
    }

    public PageInfo remove() {
        return remove(mPageInfo.size() - 1);
    }

    public PageInfo remove(int index) {
        if (mPageInfo.isEmpty()) {
            return null;
        }
        return mPageInfo.remove(index);
    }

    public boolean isFirstPage() {
        // True only with exactly one page, so an empty helper is not on its first page.
        return mPageInfo.size() == 1;
    }

    public static class PageInfo {

        public static final String DEFAULT_CSS_FILE = "ACCOUNTS.css";
        public AccountsObject object;
        public String cssFile;
        public String caption;
        public String command;
        public String rawCommand;
        public String rawCommandCode;
        public boolean reload4ActiveMsg;
        public String reloadAccount = "";
        public boolean newPage;     // 是否另起一頁

        public PageInfo(AccountsObject object, String command) {
            this.object = object;
            this.command = command;
            // object must be non-null. NEWPAGE "y" or "Y" marks a new page; null, empty or any
            // other value does not.
            setNewPage(object.getNEWPAGE());
            this.caption = TextUtils.isEmpty(object.getCAP()) ? "" : object.getCAP();
            // For example, CSS "FUND" gives "FUND.css", while null or empty falls back to
            // "ACCOUNTS.css".
            this.cssFile = TextUtils.isEmpty(object.getCSS()) ? DEFAULT_CSS_FILE :
                           object.getCSS() + ".css";
        }

        public boolean isNewPage() {
            return newPage;
        }

        public void setNewPage(String newPage) {
            if ( TextUtils.isEmpty(newPage) ) {
                newPage = "N";
            }
            this.newPage = newPage.equalsIgnoreCase("Y");
        }

        public void setReload(String reload) {
            // Any non-empty reload string sets the flag. "ACC=123" also sets reloadAccount to
            // "123", and "a=b=c" takes "b". A string with no '=' keeps the previous reloadAccount.
            this.reload4ActiveMsg= !TextUtils.isEmpty(reload);

            if ( !TextUtils.isEmpty(reload) ){
                String[] info = reload.split("=");
                if(info.length > 1){
                    reloadAccount = info[1];
                }
            }

        }
    }
}
