/*
 * Shows one page of fund search results and, when opened from a watchlist flow, lets the user add
 * a chosen fund to the stored watchlist. The query criteria come from the fragment arguments.
 * sendTelegramGetCompany requests a page, and its callbacks parse the rows into mFondationItem and
 * post a code to messageHandler, which fills the adapter, shows the no-data text or retries. The
 * previous and next buttons move nowPage before each request, and the timeout path moves it back.
 * A row click either opens the detail screen or, when a previous page name was passed, sends the
 * extended watchlist through editFondationBraum and then pops the back stack.
 */
package com.drateto.function.fondation;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.utility.BraumTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GfqsObject;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FondationQueryResult extends BaseFragment {
    private TextView mNoDataTxt;

    private View fragmentLayout;
    private RecyclerView recyclerView;
    private Myadapter myAdapter;
    private TextView pageNum;

    /**
     * Query criteria read in onCreate. The four criteria fields are used when mQueryType is 0, and
     * mSkey is used otherwise.
     */
    private String mCtype = "";
    private String mCid = "";
    private String mFuntype = "";
    private String mArea = "";
    private String mSkey = "";

    /**
     * Current page, starting at 1. The page buttons assume 20 rows per page.
     */
    private int nowPage;
    /**
     * Total row count across all pages, taken from the reply's tcnts value. It drives the
     * last-page check and the page label.
     */
    private int mAllDataSize;
    private int size;
    private int padding;
    private int mQueryType = 0; //queryType 0:輸入查詢 1:關鍵字查詢

    /**
     * When non-null, a row click adds the fund to the watchlist instead of opening its detail. Its
     * value also chooses which back-stack entry to return to.
     */
    private String mPreviousPage = null;
    /**
     * Comma-separated fund codes loaded from preferences in onCreateView. Used to detect
     * duplicates and to build the updated list.
     */
    private String mFondationList;
    /**
     * These record which page button started the request in flight, so a timeout can undo its
     * change to nowPage.
     */
    private boolean mNextPageClick;
    private boolean mPreviousClick;
    /**
     * Cleared in onDestroyView so that a null-content reply no longer triggers another request.
     */
    private boolean mRetry = true;
    /**
     * True while a request is outstanding. onNetworkStatus checks it so that a reconnect does not
     * start a second query.
     */
    private boolean mOnQuery = false;

    /**
     * One String[5] per row of the current page: code, name and three columns. It is null until
     * the first result is parsed, and onNetworkStatus treats null as nothing loaded yet.
     */
    private ArrayList<String[]> mFondationItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nowPage = 1;
        // Header text size and padding scale with screen width through UICalculator ratios.
        size = (int) UICalculator.getRatioWidth(context, 12);
        padding = (int) UICalculator.getRatioWidth(context, 2);
        // QueryType 0 reads the four criteria keys; any other value reads only the search key.
        mQueryType = getArguments().getInt("QueryType");
        if (mQueryType == 0) {
            mCtype = getArguments().getString("ctype");
            mCid = getArguments().getString("cid");
            mFuntype = getArguments().getString("funtype");
            mArea = getArguments().getString("area");
        } else {
            mSkey = getArguments().getString("QuerySkey");
        }

        // PreviousPage is optional. Leaving it out makes row clicks open the detail screen.
        if (getArguments() != null) {
            mPreviousPage = getArguments().getString("PreviousPage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isViewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);

        NetworkManager networkManager = NetworkManager.getInstance();
        // Opens the braum connection early, because editFondationBraum sends nothing unless that
        // connection is up when a row is clicked.
        if (!networkManager.isConnect("braum")) {
            networkManager.connect("braum");
        }

        mRetry = true;
        // Reset so that onNetworkStatus treats the recreated view as unloaded until a reply is
        // parsed.
        mFondationItem = null;
        SharePreferenceManager shareManager = new SharePreferenceManager(context);
        shareManager.loadPreference();
        // Read again on each view creation so that duplicate checks use the latest stored
        // watchlist. A missing key yields an empty string.
        mFondationList = shareManager.getString("FondationList", "");

        mNextPageClick = false;
        mPreviousClick = false;

        //設定actionbar
        View mView = inflater.inflate(R.layout.fondation_item_actionbar, container, false);
        ImageView icon = mView.findViewById(R.id.title_img);
        ((ConstraintLayout.LayoutParams) icon.getLayoutParams()).setMargins(0, UICalculator.getRatioWidthInt(context, 5),
                0, UICalculator.getRatioWidthInt(context, 5));
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        TextView title = mView.findViewById(R.id.title_txt);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(context, 15));
        title.setText("基金列表");

        View shape = mView.findViewById(R.id.shape);
        shape.setVisibility(View.GONE);

        actionBar().setCustomView(mView);


        fragmentLayout = inflater.inflate(R.layout.fragment_fondation_list,
                container,
                false);

        LinearLayout pageSelectLayout = fragmentLayout.findViewById(R.id.pageSelect);
        pageSelectLayout.setVisibility(View.VISIBLE);
        pageSelectLayout.getLayoutParams().height = UICalculator.getRatioWidthInt(context, 27);

        icon = fragmentLayout.findViewById(R.id.img_previous);
        ((LinearLayout.LayoutParams) icon.getLayoutParams()).width = UICalculator.getRatioWidthInt(context, 20);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nowPage == 1) {  //當在第一頁時返回
                    return;
                }
                // The page is lowered before the request is sent. The timeout callback raises it
                // again if no result arrives.
                nowPage--;
                mPreviousClick = true;
                sendTelegramGetCompany(nowPage);
            }
        });

        mNoDataTxt = fragmentLayout.findViewById(R.id.noDataTxt);
        mNoDataTxt.setVisibility(View.GONE);
        mNoDataTxt.setPadding(0, UICalculator.getRatioWidthInt(context, 5),
                0, UICalculator.getRatioWidthInt(context, 5));
        mNoDataTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(context, 13));

        pageNum = fragmentLayout.findViewById(R.id.pageNum);
        pageNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(context, 13));
        ((LinearLayout.LayoutParams) pageNum.getLayoutParams()).setMargins(UICalculator.getRatioWidthInt(context, 4), 0,
                UICalculator.getRatioWidthInt(context, 4), 0);

        icon = fragmentLayout.findViewById(R.id.img_next);
        ((LinearLayout.LayoutParams) icon.getLayoutParams()).setMargins(0, 0, UICalculator.getRatioWidthInt(context, 4), 0);
        icon.getLayoutParams().width = UICalculator.getRatioWidthInt(context, 20);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with 45 rows, page 3 gives 60 >= 45, so the click is ignored; page 2
                // gives 40 < 45, so it moves on.
                if ((nowPage * 20) >= mAllDataSize) { //當在最後一頁時返回
                    return;
                }
                nowPage++;
                mNextPageClick = true;
                sendTelegramGetCompany(nowPage);
            }
        });

        fragmentLayout.findViewById(R.id.title_layout).setPadding(0, (int) UICalculator.getRatioWidth(context, 3), 0,
                (int) UICalculator.getRatioWidth(context, 5));

        TextView title1 = fragmentLayout.findViewById(R.id.title1);
        title1.setText("基金名稱");
        title1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        TextView title2 = fragmentLayout.findViewById(R.id.title2);
        title2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        TextView title3 = fragmentLayout.findViewById(R.id.title3);
        title3.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        title3.setPadding(0, 0, (int) UICalculator.getRatioWidth(context, 3), 0);

        TextView title4 = fragmentLayout.findViewById(R.id.title4);
        title4.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        recyclerView = fragmentLayout.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        // The adapter is attached only after the first page arrives, in the handler's case 1.
        myAdapter = new Myadapter();

        // FondationUtil reports item clicks on the recycler view. The reported position is used to
        // index mFondationItem directly.
        FondationUtil fondationUtil = new FondationUtil(context, recyclerView);
        fondationUtil.setOnItemClickListener(new FondationUtil.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                if (mPreviousPage != null) {
                    // With an empty stored list, split yields one empty element, so the new array
                    // is ["", code]. The success branch in editFondationBraum then stores the code
                    // alone, because the stored list is blank.
                    String fondationStk[] = mFondationList.split(",");
                    String newFondationStk[] = null;
                    int fondationStkLength;
                    if (fondationStk != null) {
                        // The new array has one more slot than the stored list. The loop below
                        // copies the stored codes and puts the chosen code in the last slot, so
                        // "A,B" plus C gives [A, B, C].
                        fondationStkLength = fondationStk.length + 1;
                        newFondationStk = new String[fondationStkLength];
                    } else {
                        fondationStkLength = 1;
                        newFondationStk = new String[fondationStkLength];
                    }

                    // A code already in the stored list gets a toast, and no request is sent.
                    if (Arrays.asList(fondationStk).contains(mFondationItem.get(position)[0])) {
                        ToastUtility.showMessage(context, "自選已有該商品");
                    } else {
                        for (int i = 0; fondationStkLength > i; i++) {
                            if (i != fondationStkLength - 1) {
                                newFondationStk[i] = fondationStk[i];
                            } else {
                                newFondationStk[i] = mFondationItem.get(position)[0];
                            }
                        }
                        editFondationBraum(newFondationStk);
                    }
                } else {
                    // Detail mode asks the controller to open the detail frame for the chosen fund
                    // code.
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "FundationItemDetailFrame");

                    Bundle config = new Bundle();
                    config.putString("Stk", mFondationItem.get(position)[0]); /* 'stk': 基金代號 */
                    bundle.putBundle("Config", config);
                    controller.doFunctionEvent(bundle, 0, getParentFragment());
                }
            }
        });

        //send query
        sendTelegramGetCompany(nowPage);


        return fragmentLayout;
    }

    /**
     * Opens the menu when there is nothing to pop or the firstView setting is true; otherwise it
     * returns to the previous fragment.
     */
    private void goBack() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle config = new Bundle();
            config.putBoolean("Back", false);
            openFrame("Menu", config);
        } else {
            if (settings.getBoolean("firstView", false)) {
                Bundle config = new Bundle();
                config.putBoolean("Back", false);
                openFrame("Menu", config);
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Network callbacks post codes here so that view work runs on the handler's looper. Code 1
     * shows the parsed rows, 2 shows the no-data text, -1 drops every pending message, and 0
     * repeats the request for nowPage while mRetry holds.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // updateViewItem must run first so that the adapter has a list before it is
                    // attached and asked for its item count.
                    updateViewItem();
                    recyclerView.setAdapter(myAdapter);
                    myAdapter.notifyDataSetChanged();
                    controller.dismissProgressDialog();
                    break;
                case 2:
                    mNoDataTxt.setVisibility(View.VISIBLE);
                    controller.dismissProgressDialog();
                    break;
                case -1:
                    // Removing pending messages stops any queued retry after the view is
                    // destroyed.
                    messageHandler.removeCallbacksAndMessages(null);
                    controller.dismissProgressDialog();
                    break;
                case 0:
                    // A reply with no content loops back here, so retries continue until content
                    // arrives or mRetry is cleared.
                    if (mRetry) {
                        sendTelegramGetCompany(nowPage);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends the full list as {"list": [...]} and, on reply or timeout, pops back to the screen
     * that opened this list. When the braum connection is down, nothing is sent and the screen
     * stays.
     */
    private void editFondationBraum(String fondationList[]) {
        NetworkManager networkManager = NetworkManager.getInstance();
        boolean braumConnected = networkManager.isConnect("braum");

        if (braumConnected) {
            // A lone null entry is sent as an empty string rather than a JSON null.
            if (fondationList.length == 1 && fondationList[0] == null) {
                fondationList[0] = "";
            }

            JSONObject jsonObject = new JSONObject();
            JSONArray origin = new JSONArray(Arrays.asList(fondationList));
            try {
                jsonObject.put("list", origin);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BraumTelegram.fondationBraumAPI(154, jsonObject, BraumTelegram.getFsn(), new ICallback() {
                @Override
                public void callback(TelegramData data) {
                    // The reply is read with Gson. The code and message fields are optional and
                    // stay null when missing.
                    JsonObject jobj = JsonParser.parseString(data.json).getAsJsonObject();
                    String code = null;
                    if (jobj.get("code") != null) {
                        code = jobj.get("code").getAsString();
                    }
                    if (code != null) {
                        // Only code "00000" updates the stored list. The back navigation below
                        // runs for any reply.
                        if (code.equals("00000")) {
                            //將單筆資料新增在preference
                            SharePreferenceManager shareManager = new SharePreferenceManager(context);
                            shareManager.loadPreference();
                            // A one-entry list replaces the stored value. A longer list appends
                            // only its last code, the newly chosen fund, to the list loaded in
                            // onCreateView.
                            if (fondationList.length == 1) {
                                shareManager.putString("FondationList", fondationList[0]);
                            } else {
                                String value = mFondationList;
                                // Example: a stored "A,B" with chosen C stores "A,B,C", and a
                                // blank stored list stores just "C".
                                if (mFondationList.trim().length() != 0) {
                                    value += "," + fondationList[fondationList.length - 1];
                                } else {
                                    value = fondationList[fondationList.length - 1];
                                }
                                shareManager.putString("FondationList", value);
                            }
                        }
                    }
                    String message = null;
                    if (jobj.get("message") != null) {
                        message = jobj.get("message").getAsString();
                    }
                    // Calling equals on the constant covers a missing code. On failure, the server
                    // message is shown only if one was sent.
                    if ("00000".equals(code)) {
                        ToastUtility.showMessage(context, "新增自選完成！");
                    } else if (message != null) {
                        ToastUtility.showMessage(context, message);
                    }
                    //Fragment回退至上一頁
                    if (mPreviousPage.equals("FondationListEdit")) {
                        // Flag 0 pops the entries above the named one and leaves that entry on
                        // top, returning to the editing or info screen.
                        getFragmentManager().popBackStack(EnumSet.EventType.FONDATION_LIST_EDIT.name(), 0);
                    } else {
                        getFragmentManager().popBackStack(EnumSet.EventType.FUNDATION_INFO.name(), 0);
                    }
                }

                // A timeout shows no message and stores nothing, but it still leaves this screen.
                @Override
                public void callbackTimeout() {
                    //Fragment回退至上一頁
                    if (mPreviousPage.equals("FondationListEdit")) {
                        getFragmentManager().popBackStack(EnumSet.EventType.FONDATION_LIST_EDIT.name(), 0);
                    } else {
                        getFragmentManager().popBackStack(EnumSet.EventType.FUNDATION_INFO.name(), 0);
                    }
                }
            });
        }
    }

    private void sendTelegramGetCompany(int page) { /* 'page': 第幾頁 */
        HashMap<String, String> parameters = new HashMap<>();
        // Set before sending so that a reconnect during the request does not start a duplicate. It
        // is cleared when content is parsed or on timeout.
        mOnQuery = true;
        if (mQueryType == 0) {
            parameters.put("cid", mCid);
            parameters.put("area", mArea);
            parameters.put("ctype", mCtype);
            parameters.put("funtype", mFuntype);
        } else {
            // The search key gets an encoding hint appended to its value.
            parameters.put("skey", mSkey + "&charseturl=utf8");
        }
        parameters.put("Page", String.valueOf(page));

        // The handler dismisses the dialog for codes 1, 2 and -1. A retry with code 0 leaves it
        // showing.
        controller.showProgressDialog();
        FondationTelegramUtil.queryFondationData("AFList", parameters, controller, context, stopped, messageProperties, new FondationTelegramUtil.FondationTelegramCallback() {
            @Override
            public void getJson(GfqsObject object) {
                // Null content does not clear mOnQuery or the page-click flags. The handler's code
                // 0 resends the same page.
                if (object.content == null) {
                    messageHandler.sendEmptyMessage(0);
                } else {
                    mOnQuery = false;
                    mNextPageClick = false;
                    mPreviousClick = false;
                    mFondationItem = new ArrayList<>();
                    // Expected shape: {"root": {"tcnts": total, "item": [ ... ]}}.
                    JsonObject rootJson = JsonParser.parseString(object.content).getAsJsonObject().getAsJsonObject("root");
                    mAllDataSize = rootJson.get("tcnts").getAsInt();
                    // A zero total shows the no-data text and leaves mFondationItem as an empty
                    // list.
                    if (mAllDataSize == 0) {
                        messageHandler.sendEmptyMessage(2);
                        return;
                    }
                    JsonArray itemArray = rootJson.getAsJsonArray("item");
                    for (int i = 0; itemArray.size() > i; i++) {
                        JsonObject itemJson = itemArray.get(i).getAsJsonObject();
                        // Each field that is missing or blank after trimming becomes "--", so
                        // every row holds five non-null strings. For example, {"stk":"X","n":" "}
                        // gives [X, --, --, --, --].
                        String[] item = {"--", "--", "--", "--", "--"};
                        if (itemJson.get("stk") != null && !itemJson.get("stk").getAsString().trim().equals("")) {
                            item[0] = itemJson.get("stk").getAsString();
                        } else {
                            item[0] = "--";
                        }

                        if (itemJson.get("n") != null && !itemJson.get("n").getAsString().trim().equals("")) {
                            item[1] = itemJson.get("n").getAsString();
                        } else {
                            item[1] = "--";
                        }

                        if (itemJson.get("c1") != null && !itemJson.get("c1").getAsString().trim().equals("")) {
                            item[2] = itemJson.get("c1").getAsString();
                        } else {
                            item[2] = "--";
                        }

                        if (itemJson.get("c2") != null && !itemJson.get("c2").getAsString().trim().equals("")) {
                            item[3] = itemJson.get("c2").getAsString();
                        } else {
                            item[3] = "--";
                        }

                        if (itemJson.get("c3") != null && !itemJson.get("c3").getAsString().trim().equals("")) {
                            item[4] = itemJson.get("c3").getAsString();
                        } else {
                            item[4] = "--";
                        }
                        mFondationItem.add(item);
                    }
                    messageHandler.sendEmptyMessage(1);
                }
            }
        }, new FondationTelegramUtil.FondationTelegramTimeOutCallback() {
            @Override
            public void timeOutCallback() {
                mOnQuery = false;
                // The click handlers change nowPage before the request is sent. On timeout that
                // step is undone so the page number matches the rows still shown. These flags are
                // cleared here, when a result arrives, and in onCreateView.
                if (mNextPageClick) {
                    /* 控制過page數字 */
                    nowPage--;
                } else if (mPreviousClick) {
                    nowPage++;
                }
                mNextPageClick = false;
                mPreviousClick = false;
            }
        });
    }

    private void updateViewItem() {
        // Rounds up to whole pages of 20: 45 rows give 2 + 1 = 3 pages, 40 rows give 2, and 0 rows
        // give 0.
        int page = (mAllDataSize / 20) + (mAllDataSize % 20 != 0 ? 1 : 0);

        int itemCount = mFondationItem.size();

        ArrayList<String[]> itemList = FondationUtil.getSliceOfArray(mFondationItem, 0, itemCount, 4);
        myAdapter.updateItem(itemList);
        // The label reads like "2/3", the current page over the total.
        pageNum.setText(nowPage + "/" + page);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared before posting -1 so that a reply arriving later cannot queue another request.
        mRetry = false;
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(-1);
        }
    }

    @Override
    protected void onNetworkStatus(NetworkStatus status) {
        super.onNetworkStatus(status);

        switch (status.status) {
            case NetworkStatus.CONNECTED:
                // On reconnect, the query is resent only when no result has been parsed and none
                // is pending. Stale queued messages are dropped first.
                if (mFondationItem == null && !mOnQuery) {
                    messageHandler.removeCallbacksAndMessages(null);
                    sendTelegramGetCompany(nowPage);
                }
                break;
        }
    }

    /**
     * Shows columns 1 to 4 of each row; column 0, the fund code, is not displayed and is used only
     * by clicks. updateItem must be called before the adapter is attached, since getItemCount
     * reads the list.
     */
    public class Myadapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

            View mView = mInflater.inflate(R.layout.fundation_frame_recyclerview_item, parent, false);
            return new SheetViewHolder(mView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SheetViewHolder mHolder = (SheetViewHolder) holder;
            // Even and odd rows alternate between two dark backgrounds.
            if (position % 2 == 0) {
                mHolder.getLayout().setBackgroundColor(Color.parseColor("#151a1d"));
            } else {
                mHolder.getLayout().setBackgroundColor(Color.parseColor("#0f1315"));
            }
            mHolder.getTxtItem1().setText(items.get(position)[1]);
            mHolder.getTxtItem2().setText(items.get(position)[2]);
            mHolder.getTxtItem3().setText(items.get(position)[3]);
            // Column 4 keeps only the text after the first '/', so "x/y" shows "y". A value
            // without '/' shows in full, since indexOf returns -1 and the substring starts at 0.
            if (items.get(position)[4].equals("--")) {
                mHolder.getTxtItem4().setText(items.get(position)[4]);
            } else {
                String item = items.get(position)[4];
                mHolder.getTxtItem4().setText(item.substring(item.indexOf('/') + 1, item.length()));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        ArrayList<String[]> items;

        public Myadapter() {

        }

        public void updateItem(ArrayList<String[]> items) {
            this.items = items;
        }
    }

    private class SheetViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private TextView txtItem1;
        private TextView txtItem2;
        private TextView txtItem3;
        private TextView txtItem4;
        int textSize;

        /**
         * Sizes each cell from screen-width ratios so that rows scale with the device.
         */
        public SheetViewHolder(@NonNull View itemView) {
            super(itemView);
            textSize = UICalculator.getRatioWidthInt(context, 13);
            txtItem1 = itemView.findViewById(R.id.item1);
            txtItem2 = itemView.findViewById(R.id.item2);
            txtItem3 = itemView.findViewById(R.id.item3);
            txtItem4 = itemView.findViewById(R.id.item4);
            layout = itemView.findViewById(R.id.item_layout);
            txtItem1.setPadding((int) UICalculator.getRatioWidth(context, 5), 0, 0, 0);
            txtItem1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            txtItem2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            txtItem3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            txtItem4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            txtItem3.setPadding(0, 0, (int) UICalculator.getRatioWidth(context, 10), 0);
            layout.setPadding(0, (int) UICalculator.getRatioWidth(context, 5), 0,
                    (int) UICalculator.getRatioWidth(context, 5));
        }

        public LinearLayout getLayout() {
            return layout;
        }

        public TextView getTxtItem1() {
            return txtItem1;
        }

        public TextView getTxtItem2() {
            return txtItem2;
        }

        public TextView getTxtItem3() {
            return txtItem3;
        }

        public TextView getTxtItem4() {
            return txtItem4;
        }
    }
}
