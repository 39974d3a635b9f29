/*
 * Lets the user build a fund search, either by picking four filters from popup lists or by typing
 * a keyword, and hands the chosen criteria to the function callback as a "FondationQueryResult"
 * event. When the view is created it fetches the fund-company list and then the investment-area
 * list, one after the other, through `messageHandler`. The filter rows read the shared
 * `mQueryWhere` indices and those two lists to show each current choice. A popup is opened in two
 * passes: the first measures its height, and the second places it flush with the bottom of the
 * page.
 */
package com.drateto.function.fondation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.finance.sqlite.util.Logger;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.GfqsObject;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.HashMap;

public class FondationQuery extends BaseFragment {
    private LinearLayout mLefttPage;
    private CardView mRightPage;
    private ListView mListView;
    private Button mLeftButton, mRightButton;
    private Button mQueryButton;
    private String[] listViewTitle;
    /**
     * Holds the selected popup position for each of the four filter rows, indexed by row. The
     * order is domestic/foreign, company, fund nature, area. Position 0 is always the first,
     * no-filter entry. For company and area, position p > 0 maps to entry p - 1 of the fetched
     * list.
     */
    private int[] mQueryWhere = new int[] {0, 0, 0, 0};
    private EditText mEditText;
    /**
     * Each entry is {id, label}. The label carries a two-digit, 1-based sequence prefix and a
     * space, for example "01 name". It stays null until the first company response is parsed,
     * which the adapters and goToNextPage test for.
     */
    private ArrayList<String[]> mCompanyData;
    /**
     * Each entry is {id, name} with no prefix. It stays null until an area response with content
     * arrives.
     */
    private ArrayList<String[]> mAreaData;
    /**
     * Set when the company request starts and cleared only on area success or on a timeout. It
     * stops onNetworkStatus from starting a second fetch chain while one is running.
     */
    private boolean mOnQuery = false;
    /**
     * Position 0 of this array and of the fund-nature array is the no-filter entry. goToNextPage
     * sends the index itself as ctype, but sends the index minus one as funtype.
     */
    private String[] mInsindOrOutside = new String[] {"不限", "國內台幣計價", "國內外幣計價", "國外"};
    private String[] mFondationNature = new String[] {"不限", "指數型", "積極成長型", "成長型", "成長收益型", "平衡型", "收益型", "組合型", "保本型", "貨幣型", "組合型期信基金"};
    private String[] mDefaultData = new String[] {"不限"};
    /**
     * Tab 0 is the condition search (left page) and tab 1 is the keyword search (right page). It
     * is set only in onCreate, so the chosen tab survives a view rebuild.
     */
    int selectedTab;
    int textSize = 13;
    private View layout_2;
    /**
     * When an argument provides this value, the page shows its own action bar with back, submit
     * and cancel controls. The value is also forwarded in the query bundle.
     */
    private String mPreviousPage = null;
    /**
     * Zero means the next createPopupWindow call is the measuring pass. Any other value is the
     * height measured on that pass, and it is reset to zero once it has been used.
     */
    private int mPopWindowHeight = 0;
    /**
     * Reads the PreviousPage argument and sets the default tab before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPreviousPage = getArguments().getString("PreviousPage");
        }
        listViewTitle = new String[]{"國內外", "基金公司", "基金性質", "投資地區"};
        selectedTab = 0;
    }

    /**
     * Inflates the page, sizes its text and buttons relative to screen width via UICalculator, and
     * wires both tabs, the filter list and the query buttons. It ends by starting the company/area
     * fetch.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCustomActionBar = true;
        super.onCreateView(inflater, container, savedInstanceState);
        layout_2 = inflater.inflate(R.layout.fundation_query_layout, container, false);
        layout_2.findViewById(R.id.leftPage).setVisibility(View.VISIBLE);
        // Both lists are dropped on every view creation, so the rows show the default text until
        // the new fetch chain refills them.
        mCompanyData = null;
        mAreaData = null;
        mLefttPage = layout_2.findViewById(R.id.leftPage);
        mRightPage = layout_2.findViewById(R.id.rightPage);
        mListView = layout_2.findViewById(R.id.listview);
        mLeftButton = layout_2.findViewById(R.id.left_bt);
        mLeftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, textSize));
        mRightButton = layout_2.findViewById(R.id.right_bt);
        mRightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, textSize));
        // Restores the page visibility and button colours for the tab chosen before the view was
        // rebuilt.
        if (selectedTab == 0) { // 依條件查詢
            FondationUtil.setButtonStyle(mLeftButton, Color.parseColor("#192024"));
            FondationUtil.setButtonStyle(mRightButton, Color.parseColor("#0F1315"));
            mLefttPage.setVisibility(View.VISIBLE);
            mRightPage.setVisibility(View.GONE);
        } else {
            FondationUtil.setButtonStyle(mLeftButton, Color.parseColor("#0F1315"));
            FondationUtil.setButtonStyle(mRightButton, Color.parseColor("#192024"));
            mLefttPage.findViewById(R.id.leftPage).setVisibility(View.GONE);
            mRightPage.findViewById(R.id.rightPage).setVisibility(View.VISIBLE);
        }

        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already active does nothing, which avoids restyling the
                // same state.
                if (selectedTab == 0)
                    return;
                selectedTab = 0;
                FondationUtil.setButtonStyle(mLeftButton, Color.parseColor("#192024"));
                FondationUtil.setButtonStyle(mRightButton, Color.parseColor("#0F1315"));
                mLefttPage.setVisibility(View.VISIBLE);
                mRightPage.setVisibility(View.GONE);
            }
        });

        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab == 1)
                    return;
                selectedTab = 1;
                FondationUtil.setButtonStyle(mLeftButton, Color.parseColor("#0F1315"));
                FondationUtil.setButtonStyle(mRightButton, Color.parseColor("#192024"));
                mLefttPage.findViewById(R.id.leftPage).setVisibility(View.GONE);
                mRightPage.findViewById(R.id.rightPage).setVisibility(View.VISIBLE);
            }
        });

        mQueryButton = layout_2.findViewById(R.id.query_bt);
        mQueryButton.setVisibility(View.VISIBLE);
        mQueryButton.getLayoutParams().height = (int) UICalculator.getRatioWidth(mContext, 26);
        mQueryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, textSize));
        mQueryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage();
            }
        });

        // Each row click opens the popup for that row's position, which is also its index into
        // mQueryWhere and listViewTitle.
        mListView.setAdapter(new CustomListViewAdapter(mContext, listViewTitle));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                createPopupWindow(position);
            }
        });

        mEditText = layout_2.findViewById(R.id.editText);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, textSize));
        mRightPage.getLayoutParams().height = (int) UICalculator.getRatioWidth(mContext, 36);

        // In this mode the submit button replaces the query button, and the back image and cancel
        // button both go through goBack.
        if (mPreviousPage != null) {
            View actionBar = inflater.inflate(R.layout.fondation_item_actionbar, container, false);
            ImageView backImg = actionBar.findViewById(R.id.title_img);
            ConstraintLayout.LayoutParams mParams = (ConstraintLayout.LayoutParams) backImg.getLayoutParams();
            mParams.setMargins(0, UICalculator.getRatioWidthInt(mContext, 5), 0, UICalculator.getRatioWidthInt(mContext, 5));
            backImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            });
            TextView title = actionBar.findViewById(R.id.title_txt);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(mContext, 15));
            title.setText("新增基金");
            actionBar.findViewById(R.id.shape).setVisibility(View.GONE);
            getCustomActionBar().setCustomView(actionBar);

            mQueryButton.setVisibility(View.GONE);
            layout_2.findViewById(R.id.titleLine).setVisibility(View.VISIBLE);
            Button btnSumit = layout_2.findViewById(R.id.btn_sumit);
            btnSumit.setVisibility(View.VISIBLE);
            btnSumit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToNextPage();
                }
            });
            Button btnCancel = layout_2.findViewById(R.id.btn_cancel);
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            });
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)btnSumit.getLayoutParams();
            layoutParams.height = (int) UICalculator.getRatioWidth(mContext, 26);
            btnSumit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, textSize));
            layoutParams.setMargins(UICalculator.getRatioWidthInt(mContext, 3), 0, UICalculator.getRatioWidthInt(mContext, 3), UICalculator.getRatioWidthInt(mContext, 3));
            ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams)btnCancel.getLayoutParams();
            layoutParams2.height = (int) UICalculator.getRatioWidth(mContext, 26);
            btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, textSize));
            layoutParams2.setMargins(UICalculator.getRatioWidthInt(mContext, 3), UICalculator.getRatioWidthInt(mContext, 3), 0, UICalculator.getRatioWidthInt(mContext, 3));
        }

        // Starts the chain: company request, then area request on success, with the progress
        // dialog dismissed through handler message 2.
        sendTelegramGetCompany();

        return layout_2;
    }

    /**
     * Draws the four filter rows. Each row shows the title from titles and the current choice
     * resolved from mQueryWhere. getItem and getItemId are not used for lookup.
     */
    private class CustomListViewAdapter extends BaseAdapter {
        Context context;
        String[] titles;

        public CustomListViewAdapter(Context context, String[] titles) {
            this.context = context;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view2 = LayoutInflater.from(getContext()).inflate(R.layout.fundation_listview_item, parent, false);
            TextView title = view2.findViewById(R.id.item_title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, textSize));
            TextView type = view2.findViewById(R.id.item_type);
            String text = "";
            // Falls back to the default text when a remote list is null or empty or the row is at
            // position 0. This keeps the p - 1 lookup away from a list that is not there.
            switch (position) {
                case 0:
                    text = mInsindOrOutside[mQueryWhere[position]];
                    break;
                case 1:
                    if (mCompanyData == null || mCompanyData.size() == 0 || mQueryWhere[position] == 0) {
                        text = mDefaultData[0];
                    } else {
                        // The prefix added while parsing is stripped here. "03 name" becomes
                        // "name" because the text after the first space is kept.
                        text = mCompanyData.get(mQueryWhere[position] - 1)[1];
                        text = text.substring(text.indexOf(" ") + 1, text.length());
                    }
                    break;
                case 2:
                    text = mFondationNature[mQueryWhere[position]];
                    break;
                case 3:
                    if (mAreaData == null || mAreaData.size() == 0 || mQueryWhere[position] == 0) {
                        text = mDefaultData[0];
                    } else {
                        text = mAreaData.get(mQueryWhere[position] - 1)[1];
                    }
                    break;
                default:
                    text = "不限";
                    break;
            }
            type.setText(text);
            type.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, textSize));
            ImageView shape = view2.findViewById(R.id.itme_shape);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) shape.getLayoutParams();
            layoutParams.height = (int) UICalculator.getRatioWidth(mContext, 10);
            layoutParams.width = (int) UICalculator.getRatioWidth(mContext, 10);
            layoutParams.rightMargin = (int) UICalculator.getRatioWidth(mContext, 3);

            title.setText(titles[position]);
            // Only the first and last rows get rounded-shape backgrounds, both tinted to the same
            // colour. The middle rows keep the layout's own background.
            if (position == 0 || position == titles.length - 1) {
                GradientDrawable gradientDrawable = (GradientDrawable) context.getResources().getDrawable(position == 0 ? R.drawable.tab_common_search_view_v2_pressed : R.drawable.fondation_listview_down_shape);
                gradientDrawable.setColor(Color.parseColor("#192024"));
                ((ConstraintLayout) view2.getRootView()).setBackground(gradientDrawable);
            }
            return view2;
        }
    }

    /**
     * Builds the choice list for the tapped row and shows it in a PopupWindow that dims the page,
     * the action bar and the parent fragment's view. It is called twice per open: once to measure
     * and once more from the layout listener to place the window.
     */
    private void createPopupWindow(final int tab) {
        // Only one popup can exist at a time. The dismiss listener nulls the field, which lets the
        // measuring pass call this method again.
        if (popupWindow != null) {
            return;
        }

        String[] items = null;
        switch (tab) {
            case 0:
                items = mInsindOrOutside;
                break;
            // Company and area both build "no filter" plus the fetched labels. If the needed list
            // is missing, a company row falls back to mDefaultData here, and an area row falls
            // back to it in the else branch below.
            case 1:
                // 基金公司與投資地區共用下方清單建立流程
            case 3:
                if (tab == 1) {
                    if (mCompanyData == null || mCompanyData.size() == 0) {
                        items = mDefaultData;
                        break;
                    }
                }
                if (tab == 1 || (mAreaData != null && mAreaData.size() != 0)) {
                    int length;
                    if (tab == 1) {
                        length = mCompanyData.size();
                    } else {
                        length = mAreaData.size();
                    }
                    // One slot is added for the no-filter entry. With 3 companies, items holds 4
                    // entries, and items[2] is the label of company index 1, still with its
                    // numeric prefix.
                    items = new String[length + 1];
                    for (int i = 0; items.length > i; i++) {
                        if (i == 0) {
                            items[i] = "不限";
                        } else {
                            items[i] = tab == 1 ? mCompanyData.get(i-1)[1] : mAreaData.get(i-1)[1];
                        }
                    }
                } else {
                    items = mDefaultData;
                }
                break;
            case 2:
                items = mFondationNature;
                break;
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.fondation_popup_layout, null);

        // title 設定
        TextView title = view.findViewById(R.id.title);
        title.setText("請選擇" + listViewTitle[tab]);
        title.setPadding(0, (int) UICalculator.getRatioWidth(mContext, 3), 0, (int) UICalculator.getRatioWidth(mContext, 3));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, textSize));
        Button btn = view.findViewById(R.id.cancel_btn);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
        layoutParams.height = (int) UICalculator.getRatioWidth(mContext, 26);
        layoutParams.topMargin = (int) UICalculator.getRatioWidth(mContext, 6);
        layoutParams.bottomMargin = (int) UICalculator.getRatioWidth(mContext, 6);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, textSize));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        ListView listView = view.findViewById(R.id.popup_listview);
        // Lists with more than six choices get a fixed height of 0.29 times
        // UICalculator.getHeight, so the list scrolls rather than growing.
        if (items.length > 6) {
            listView.getLayoutParams().height = (int) (UICalculator.getHeight(mContext) * 0.29);
        }
        listView.setAdapter(new CustomPopupListAdapter(mContext, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup position is stored as is, so the position-0 no-filter entry and the p
                // - 1 list mapping line up with the row adapter and goToNextPage. Refreshing the
                // adapter redraws the row text.
                mQueryWhere[tab] = position;
                ((BaseAdapter)mListView.getAdapter()).notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });

        // Captured before the popup opens, so that the dismiss listener can restore its alpha
        // along with the page and the action bar.
        View dimmedView = getParentFragment() != null ? getParentFragment().getView() : null;
        popupWindow = new PopupWindow();
        popupWindow.setContentView(view);
        // Clearing popupWindow here reopens the guard. Restoring full alpha undoes the dimming
        // from the second pass, and does nothing after a measuring pass because nothing was dimmed
        // then.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
                getCustomActionBar().getCustomView().setAlpha(1f);
                layout_2.setAlpha(1f);
                if (dimmedView != null)
                    dimmedView.setAlpha(1f);
            }
        });
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // y is the bottom edge of this page in window coordinates. For example, a page at 200 px
        // with height 1000 px gives y = 1200.
        int[] location = new int[2];
        layout_2.getLocationInWindow(location);
        int y = location[1];
        y += layout_2.getHeight();
        // On the first pass the popup is shown starting below the page, only to lay it out. Its
        // first layout change records the height, dismisses it and rebuilds it.
        if (mPopWindowHeight == 0) {
            // 先顯示一次以取得視窗高度，再重新建立
            popupWindow.showAtLocation(layout_2, Gravity.TOP, 0, y);
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    mPopWindowHeight = v.getHeight();
                    popupWindow.dismiss();
                    createPopupWindow(tab);
                }
            });
        } else {
            // On the second pass the top is moved up by the measured height, so the popup's bottom
            // meets the page bottom. With y = 1200 and a height of 400, it is shown at 800. The
            // height is then reset so that the next open measures again.
            popupWindow.showAtLocation(layout_2, Gravity.TOP, 0, y - mPopWindowHeight);
            mPopWindowHeight = 0;
            layout_2.setAlpha(0.15f);
            getCustomActionBar().getCustomView().setAlpha(0.15f);
            if (dimmedView != null) dimmedView.setAlpha(0.15f);
        }
    }

    /**
     * Renders the plain choice strings of one popup, one text row per entry.
     */
    private class CustomPopupListAdapter extends BaseAdapter {
        Context context;
        String[] items;

        public CustomPopupListAdapter(Context context, String[] items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view2 = LayoutInflater.from(getContext()).inflate(R.layout.fondation_popup_listview_item, parent, false);
            TextView title = view2.findViewById(R.id.popup_listview_txt);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, textSize));
            title.setText(items[position]);
            return view2;
        }
    }

    /**
     * Packs the criteria for the active tab into a Config bundle and passes it to the function
     * callback as an EventManager / FondationQueryResult event, with the parent fragment as
     * target.
     */
    private void goToNextPage() {
        Bundle b = new Bundle();
        b.putInt("QueryType", selectedTab); // 0: 條件式查詢， 1: 關鍵字查詢

        if (selectedTab == 1) { // 關鍵字
            String skey = mEditText.getText().toString();
            // A keyword shorter than two characters after trimming opens a FondationDialog whose
            // left button closes it. No event is sent in that case.
            if (skey.trim().length() < 2 || skey.trim().equals("")) {
                FondationUtil.FondationDialog dialog = new FondationUtil.FondationDialog(mContext);
                dialog.goneButton(2);
                dialog.onClickLeftButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return;
            }
            b.putString("QuerySkey", skey);
        } else {
            // Each filter index of 0 becomes an empty string. For example, mQueryWhere {2, 3, 1,
            // 0} sends ctype "2", the id from company entry 2, funtype "0" and area "".
            int index = mQueryWhere[0];
            b.putString("ctype", index == 0 ? "" : String.valueOf(index));
            index = mQueryWhere[1];
            b.putString("cid", index == 0 || mCompanyData == null ? "" : mCompanyData.get(index - 1)[0]);
            index = mQueryWhere[2];
            b.putString("funtype", index == 0 ? "" : String.valueOf(index - 1));
            index = mQueryWhere[3];
            b.putString("area", index == 0 || mAreaData == null ? "" : mAreaData.get(index - 1)[0]);
        }
        // The criteria are nested under "Config", and PreviousPage travels with them so that the
        // result page can tell which mode it came from.
        Bundle bb = new Bundle();
        bb.putString("FunctionType", "EventManager");
        bb.putString("FunctionEvent", "FondationQueryResult");
        b.putString("PreviousPage", mPreviousPage);
        bb.putBundle("Config", b);
        mFunctionCallback.doFunctionEvent(bb, 0, getParentFragment());
    }

    /**
     * Goes to the Menu view when there is no back stack or when the config marks this as the first
     * view. Otherwise it pops one entry from the back stack.
     */
    private void goBack() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            changeView("Menu", bundle);
        } else if (mConfig.getBoolean("firstView", false)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            changeView("Menu", bundle);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every queued fetch or dismiss message, so that no handler step runs after the view
        // is gone.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onNetworkStatus(NetworkStatus status) {
        super.onNetworkStatus(status);

        // After a reconnect, the chain restarts from the company request if either list is still
        // missing and no chain is in flight.
        if (status.status == NetworkStatus.CONNECTED) {
            if (mAreaData == null || mCompanyData == null) {
                if (!mOnQuery) {
                    messageHandler.removeCallbacksAndMessages(null);
                    sendTelegramGetCompany();
                }
            }
        }
    }

    /**
     * Requests the company list (type 1). Empty content shows the progress dialog and queues
     * message 0, which retries this same request. Parsed content queues message 1, which moves on
     * to the area request.
     */
    private void sendTelegramGetCompany() {
        mOnQuery = true;
        HashMap<String, String> sourceMap = new HashMap<String, String>();
        sourceMap.put("type", "1");
        sourceMap.put("pagecnts", "0");
        String bankID = mContext.getString(R.string.app_pid);
        sourceMap.put("BankID", bankID);
        Logger.debug("sendTelegramGetCompany type = 1, pagecnts = 0, BankID = " + bankID);

        FondationTelegramUtil.queryFondationData("AFQuery", sourceMap, mFunctionCallback, mContext, stopped, messageProperties, new FondationTelegramUtil.FondationTelegramCallback() {
            @Override
            public void getJson(GfqsObject gfqsObject) {
                if (gfqsObject.content == null) {
                    messageHandler.sendEmptyMessage(0);
                    mFunctionCallback.showProgressDialog();
                } else {
                    mCompanyData = new ArrayList<>();
                    // Expects content shaped like {"root":{"item":[{"id":…, "n":…}, …]}}. A
                    // missing or blank id or name is stored as "--".
                    JsonArray items = JsonParser.parseString(gfqsObject.content).getAsJsonObject().getAsJsonObject("root").getAsJsonArray("item");
                    for (int i = 0; items.size() > i; i++) {
                        JsonObject item = items.get(i).getAsJsonObject();
                        String[] tempCompany = new String[2];
                        tempCompany[0] = item.get("id") != null && !item.get("id").getAsString().trim().equals("") ? item.get("id").getAsString() : "--";
                        // The prefix is padded to two digits. Index 0 gives "01 ", index 8 gives
                        // "09 " and index 9 gives "10 ".
                        if (i < 9) {
                            tempCompany[1] = "0" + String.valueOf(i+1) + " ";
                        } else {
                            tempCompany[1] = String.valueOf(i+1) + " ";
                        }
                        tempCompany[1] += item.get("n") != null && !item.get("n").getAsString().trim().equals("") ? item.get("n").getAsString() : "--";
                        mCompanyData.add(tempCompany);
                    }

                    messageHandler.sendEmptyMessage(1);
                }
            }
        }, new FondationTelegramUtil.FondationTelegramTimeOutCallback() {
            @Override
            public void timeOutCallback() {
                messageHandler.sendEmptyMessage(2);
                mOnQuery = false;
            }
        });
    }

    /**
     * Requests the area list (type 2) after the company list has been parsed. Its success or
     * timeout always queues message 2, which dismisses the progress dialog.
     */
    private void sendTelegramGetArea() {
        HashMap<String, String> sourceMap = new HashMap<String, String>();
        sourceMap.put("type", "2");
        sourceMap.put("pagecnts", "0");
        String bankID = mContext.getString(R.string.app_pid);
        sourceMap.put("BankID", bankID);
        Logger.debug("sendTelegramGetCompany type = 2, pagecnts = 0, BankID = " + bankID);

        FondationTelegramUtil.queryFondationData("AFQuery", sourceMap, mFunctionCallback, mContext, stopped, messageProperties, new FondationTelegramUtil.FondationTelegramCallback() {
            @Override
            public void getJson(GfqsObject gfqsObject) {
                // Empty content queues message 1 ahead of the message 2 below. Messages are
                // handled in order, so the area request is sent again before message 2 clears the
                // queue.
                if (gfqsObject.content == null) {
                    messageHandler.sendEmptyMessage(1);
                } else {
                    // Clearing the in-flight flag only here marks the whole chain as finished, so
                    // onNetworkStatus may start a new chain afterwards.
                    mOnQuery = false;
                    mAreaData = new ArrayList<>();
                    JsonArray items = JsonParser.parseString(gfqsObject.content).getAsJsonObject().getAsJsonObject("root").getAsJsonArray("item");
                    for (int i = 0; items.size() > i; i++) {
                        JsonObject item = items.get(i).getAsJsonObject();
                        String[] tempCompany = new String[2];
                        tempCompany[0] = item.get("id") != null && !item.get("id").getAsString().trim().equals("") ? item.get("id").getAsString() : "--";
                        tempCompany[1] = item.get("n") != null && !item.get("n").getAsString().trim().equals("") ? item.get("n").getAsString() : "--";
                        mAreaData.add(tempCompany);
                    }
                }
                messageHandler.sendEmptyMessage(2);
            }
        }, new FondationTelegramUtil.FondationTelegramTimeOutCallback() {
            @Override
            public void timeOutCallback() {
                messageHandler.sendEmptyMessage(2);
                mOnQuery = false;
            }
        });
    }
    private PopupWindow popupWindow;
    /**
     * Steps the fetch chain: 0 sends the company request, 1 sends the area request, and 2 or -1
     * dismisses the progress dialog and clears all pending messages.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    sendTelegramGetCompany();
                    break;
                case 1:
                    sendTelegramGetArea();
                    break;
                case 2:
                case -1:
                    mFunctionCallback.dismissProgressDialog();
                    messageHandler.removeCallbacksAndMessages(null);
                    break;
            }
        }
    };
}
