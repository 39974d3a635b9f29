package com.drateto.securities.object;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The function menus of the accounts page, read from the lists of an accounts reply (LIST / TLIST
 * stock, FOLIST futures, GLIST overseas stock, ELIST overseas futures, ILIST): each row is
 * {name, command code, command}.
 */
public class AccountMenuHelper {

    public enum MenuStockType {
        SO, FO, GO, EO, IO
    }

    public static class MenuItem implements android.os.Parcelable {
        public String itemName = "";
        public String itemCommandCode = "";
        public String itemCommand = "";
        /** the list the item comes from, e.g. "FOLIST" */
        public String menuType = "";
        public MenuStockType menuStockType = MenuStockType.SO;

        public MenuItem() {
        }

        protected MenuItem(android.os.Parcel in) {
            itemName = in.readString();
            itemCommandCode = in.readString();
            itemCommand = in.readString();
            menuType = in.readString();
            menuStockType = MenuStockType.valueOf(in.readString());
        }

        public static final android.os.Parcelable.Creator<MenuItem> CREATOR = new android.os.Parcelable.Creator<MenuItem>() {
            @Override
            public MenuItem createFromParcel(android.os.Parcel in) {
                return new MenuItem(in);
            }

            @Override
            public MenuItem[] newArray(int size) {
                return new MenuItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(android.os.Parcel dest, int flags) {
            dest.writeString(itemName);
            dest.writeString(itemCommandCode);
            dest.writeString(itemCommand);
            dest.writeString(menuType);
            dest.writeString(menuStockType.name());
        }
    }

    private static final String[] LIST_KEYS = {"LIST", "TLIST", "FOLIST", "GLIST", "ELIST", "ILIST"};

    private final List<MenuItem> items = new ArrayList<>();

    public AccountMenuHelper(AccountsObject object) {
        for (String key : LIST_KEYS) {
            String[][] rows = object.getAccountsFuncList(key);
            if (rows == null) {
                continue;
            }
            for (String[] row : rows) {
                MenuItem item = new MenuItem();
                item.itemName = row.length > 0 ? row[0] : "";
                item.itemCommandCode = row.length > 1 ? row[1] : "";
                item.itemCommand = row.length > 2 ? row[2] : "";
                item.menuType = key;
                item.menuStockType = stockTypeOf(key);
                items.add(item);
            }
        }
    }

    private static MenuStockType stockTypeOf(String listKey) {
        switch (listKey) {
            case "FOLIST":
                return MenuStockType.FO;
            case "GLIST":
                return MenuStockType.GO;
            case "ELIST":
                return MenuStockType.EO;
            case "ILIST":
                return MenuStockType.IO;
            default:
                return MenuStockType.SO;
        }
    }

    /** the items of one list (a new list; callers may add to it) */
    public List<MenuItem> findMenuItems(String menuType) {
        List<MenuItem> list = new ArrayList<>();
        for (MenuItem item : items) {
            if (TextUtils.equals(item.menuType, menuType)) {
                list.add(item);
            }
        }
        return list;
    }

    public MenuItem findMenuItemByCode(String code) {
        for (MenuItem item : items) {
            if (TextUtils.equals(item.itemCommandCode, code)) {
                return item;
            }
        }
        return null;
    }

    public MenuItem findMenuItemByName(String name) {
        for (MenuItem item : items) {
            if (TextUtils.equals(item.itemName, name)) {
                return item;
            }
        }
        return null;
    }
}
