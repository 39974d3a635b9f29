/*
 * Shows the user's saved fund list as a four-column table with a trailing button row, and loads it
 * in two network steps. onCreateView first lists the ids saved in preferences, then query() asks
 * the "braum" server for the current id list, stores it, and calls sendTelegram() to fetch the
 * "AFList" data for those ids. The parsed model reaches the adapter through messageHandler
 * (message 1), while message 0 repeats the data request. The id list is one shared instance held
 * by both the fragment and Myadapter, and mOnQery keeps a second query from starting while one is
 * still running.
 */
package com.drateto.function.fondation;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.fondation.dao.FondationListModel;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.utility.BraumTelegram;
import com.drateto.variable.object.GfqsObject;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基金列表頁面
 */
public class FondationListManager extends BaseFragment {
    private View layout_2;          // 畫面布局
    /**
     * Header text size in pixels; it is set in onCreate, which runs before onCreateView reads it.
     */
    private int size=0;             // 字體大小
    /**
     * Comma-joined ids, such as "a,b". sendTelegram sends this string as "stks", and a blank value
     * skips the data request.
     */
    private String mFondationListStkId ="";               // 使用者基金列表id字串
    /**
     * The same instance is handed to the adapter, so clearing and refilling it in query() changes
     * the order in which the adapter lays out rows.
     */
    private ArrayList<String> mFondationIdArray = new ArrayList<>(); // 使用者基金列表id
    /**
     * The adapter keeps this list as its mList. Each row has four strings: name, two value columns
     * and the part of the time after the '/'.
     */
    private ArrayList<ArrayList<String>> mFondationList = new ArrayList<>();  // 基金列表資料
    private RecyclerView recyclerView;  // 列表
    private Myadapter mRecyclerViewrAdapter; // 列表適配器
    /**
     * Stays null until AFList data has been parsed. onNetworkStatusChanged uses null to decide
     * whether to query again after a reconnect.
     */
    private FondationListModel mFondationListModel = null;
    private boolean mOnQery = false;  // 是否查詢中

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header size scales with screen width through UICalculator, so text keeps the same
        // proportion on every device.
        size = (int) UICalculator.getRatioWidth(mContext,12);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mCustomView = true;
        super.onCreateView(inflater, container, savedInstanceState);
        NetworkManager networkManager = NetworkManager.getInstance();

        // 連結伺服器
        if(!networkManager.isConnect("braum")){
            networkManager.connect("braum");
        }

        // 資料初始化
        mFondationListModel = null;
        // Empties the shared row list before the adapter is built, so rows from an earlier view
        // are not shown until new data arrives.
        mFondationList.clear();

        // 取得使用者基金列表
        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(mContext);
        sharePreferenceManager.loadPreference();
        mFondationListStkId = sharePreferenceManager.getString("FondationList", "");
        // Splitting "a,b" gives ["a", "b"]. These saved ids lay out the rows until query()
        // replaces them with the server's list.
        String ids[] = mFondationListStkId.split(",");
        if(ids.length > 0){
            mFondationIdArray.clear();
            for(String id : ids){
                mFondationIdArray.add(id);
            }
        }

        layout_2 = inflater.inflate(R.layout.fragment_fondation_list, container, false);

        // 調整表頭畫面樣式
        layout_2.findViewById(R.id.title_layout).setPadding(0,(int) UICalculator.getRatioWidth(mContext,3),0,(int) UICalculator.getRatioWidth(mContext,5));
        TextView title1TxtView = layout_2.findViewById(R.id.title1);
        title1TxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        TextView title2TxtView = layout_2.findViewById(R.id.title2);
        title2TxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        TextView title3TxtView = layout_2.findViewById(R.id.title3);
        title3TxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        title3TxtView.setPadding(0,0, (int) UICalculator.getRatioWidth(mContext,3),0);
        TextView title4TxtView = layout_2.findViewById(R.id.title4);
        title4TxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        // 調整列表畫面樣式及顯示
        recyclerView = layout_2.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerViewrAdapter = new FondationListManager.Myadapter(mFondationList);
        // Passing the fragment's own id list, rather than a copy, keeps the adapter's row order in
        // step with later updates from query().
        mRecyclerViewrAdapter.setFondationIdArray(mFondationIdArray);
        // Runs when the footer button is tapped and opens the fund query page, passing this page's
        // name as PreviousPage.
        mRecyclerViewrAdapter.setButtonOnClickCallback(new ButtonOnClickCallback() {
            @Override
            public void onClick() {
                // 跳轉至基金查詢頁
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FondationQuery");
                Bundle bundle1 = new Bundle();
                bundle1.putString("PreviousPage", "FondationListManager");
                bundle.putBundle("Config", bundle1);
                mFunctionCallback.doFunctionEvent(bundle, 0, getParentFragment());
            }
        });
        recyclerView.setAdapter(mRecyclerViewrAdapter);
        /*
        列表點擊事件
         */
        GestureDetector gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Finds which row was tapped from the touch point. A tap between rows gives null
                // and is ignored.
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null) {
                    int position = recyclerView.getChildLayoutPosition(childView);
                    // The footer button row sits at index mFondationList.size(), so this check
                    // keeps it out. With 3 funds, positions 0 to 2 open details and position 3
                    // does not.
                    if(position <  mFondationList.size() ){
                        //基金詳情
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "FundationItemDetailFrame");
                        Bundle bundle1 = new Bundle();
                        // The row position also indexes the id list, because updateFondationList
                        // builds one row per id in the same order.
                        bundle1.putString("Stk", mFondationIdArray.get(position));
                        bundle.putBundle("Config", bundle1);
                        mFunctionCallback.doFunctionEvent(bundle, 0, getParentFragment());
                    }
                }
                return super.onSingleTapUp(e);
            }
        });

        // The gesture detector sees every touch before the RecyclerView's own handling, so single
        // taps on data rows can open the detail page.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                return gestureDetector.onTouchEvent(e); // true, do not dispatch onTouchEvent
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Do nothing here
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                // Do nothing here
            }
        });

        // Starts loading right away. If braum is not connected yet, query() does nothing and
        // onNetworkStatusChanged calls it again once the connection is up.
        query();

        return layout_2;
    }

    /**
     * 網路重連後重查
     * @param status
     */
    @Override
    protected void onNetworkStatusChanged(NetworkStatus status) {
        super.onNetworkStatusChanged(status);
        if(status.status == NetworkStatus.CONNECTED && status.serverName.equals("braum")){ //連線成功
            // Only a first load is retried. Once the model holds data, a reconnect leaves the
            // shown list as it is.
            if(mFondationListModel == null){
                query();
            }
        }
    }

    /**
     * 查詢使用者基金列表id
     */
    private void query(){
        // Needs a live braum connection. Without one the call returns silently and relies on the
        // reconnect path.
        if(NetworkManager.getInstance().isConnect("braum")) {
            SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(mContext);
            sharePreferenceManager.loadPreference();
            // The FSN sent with the request falls back to a fixed default when nothing has been
            // saved yet. The server's reply may return a new one, which is stored below.
            String fsn = sharePreferenceManager.getString("FSN", "00000000000000");
            // mOnQery blocks overlapping queries. It is cleared on the id-list and data timeouts,
            // when the id string is blank, and when AFList data is parsed.
            if(!mOnQery) {
                // Set before the request goes out, so a reconnect event that arrives meanwhile
                // cannot start a second request.
                mOnQery = true;
                BraumTelegram.getFondationList(fsn, new ICallback() {
                    @Override
                    public void callback(TelegramData telegramData) {
                        JsonObject payload = JsonParser.parseString(telegramData.json).getAsJsonObject();
                        String code = payload.get("code") == null ? null : payload.get("code").getAsString();
                        String error = payload.get("message") == null ? null : payload.get("message").getAsString();
                        String fsnResponse = payload.get("fsn") == null ? null : payload.get("fsn").getAsString();
                        if(fsnResponse != null){
                            sharePreferenceManager.putString("FSN", fsnResponse);
                        }
                        JsonArray array = payload.get("list") == null ? null : payload.get("list").getAsJsonArray();
                        // An empty or missing "list" keeps the ids already held, which come from
                        // preferences, so the data request below still uses the last known list.
                        if (array != null && array.size() > 0) {
                            mFondationIdArray.clear();
                            StringBuilder stringBuilder = new StringBuilder();
                            // Builds the id array and the saved string in the same order. A reply
                            // of ["a","b","c"] gives the ids a, b, c and the string "a,b,c", with
                            // no trailing comma.
                            for (int i = 0; i < array.size(); i++) {
                                mFondationIdArray.add(array.get(i).getAsString());
                                stringBuilder.append(array.get(i).getAsString());
                                if(i != array.size() - 1) {
                                    stringBuilder.append(",");
                                }
                            }
                            sharePreferenceManager.putString("FondationList", stringBuilder.toString());
                            mFondationListStkId = stringBuilder.toString();
                        }

                        // Runs whether or not the id list changed, so every successful id reply is
                        // followed by a data request.
                        sendTelegram();
                    }

                    @Override
                    public void callbackTimeout() {
                        // Clearing the flag here lets a later reconnect or reopening of the page
                        // start a new query.
                        mOnQery = false;
                        ToastUtility.showMessage(mContext, "無法連接伺服器");
                    }
                });
            }
        }
    }

    /**
     * 查詢使用者基金列表資料
     */
    private void sendTelegram(){
        // A blank id string needs no request. Message 1 still refreshes the adapter, which shows
        // only the footer button when the model is null.
        if(mFondationListStkId.equals("") ||
                mFondationListStkId.trim().length() == 0){
            mOnQery = false;
            messageHandler.sendEmptyMessage(1);
            return;
        }
        HashMap<String, String> keyValue = new HashMap<>();
        keyValue.put("stks", mFondationListStkId);
        // "stks" carries the comma-joined ids in the user's order. "pagecnts" is sent as "0".
        keyValue.put("pagecnts", "0");

        // The progress dialog is closed by message 1 or by the timeout callback. A null reply
        // leaves it up while the request is retried.
        mFunctionCallback.showProgressDialog();
        FondationTelegramUtil.queryFondationData("AFList", keyValue, mFunctionCallback, mContext, mSilentMode, messageProperties, new FondationTelegramUtil.FondationTelegramCallback() {
            @Override
            public void getJson(GfqsObject gfqsObject) {
                String json = gfqsObject.content;
                if (json == null) {
                    // A reply with no content triggers message 0, which calls sendTelegram again.
                    // mOnQery stays true through the retry.
                    messageHandler.sendEmptyMessage(0);
                } else {
                    JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();
                    Gson gson = new Gson();
                    // Gson maps the reply onto FondationListModel. updateFondationList reads root,
                    // tcnts and item from it.
                    mFondationListModel = gson.fromJson(jsonObject, FondationListModel.class);
                    mOnQery = false;
                    // Drops any retry or update messages still queued, so exactly one list update
                    // follows this parsed reply.
                    messageHandler.removeCallbacksAndMessages(null);
                    messageHandler.sendEmptyMessage(1);
                }
            }
        }, new FondationTelegramUtil.FondationTelegramTimeOutCallback() {
            @Override
            public void timeOutCallback() {
                mOnQery = false;
                mFunctionCallback.dismissProgressDialog();
                if (mSilentMode) { // 不顯示message
                    return;
                }
                ToastUtility.showMessage(mContext, "無法連接伺服器");
            }
        });
    }

    /**
     * 0：重新查詢，1：更新列表
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Both cases run on the handler's thread. Case 0 repeats the data request, and case 1
            // pushes the current model into the adapter and closes the progress dialog.
            switch (msg.what) {
                case 0:
                    sendTelegram();
                    break;
                case 1:
                    // 更新列表
                    mRecyclerViewrAdapter.updateFondationList(mFondationListModel);
                    mFunctionCallback.dismissProgressDialog();
                    break;
            }
        }
    };

    /**
     * recyclerView
     */
    public class Myadapter extends RecyclerView.Adapter{
        /**
         * The footer type marks the single button row placed after all data rows.
         */
        private int VIEW_TYPE_CELL = 0;
        private int VIEW_TYPE_FOOTER = 1;
        private ButtonOnClickCallback mButtonOnClickCallback;
        private ArrayList<ArrayList<String>> mList;
        private ArrayList<String> mFondationIdArray;

        public Myadapter(ArrayList<ArrayList<String>> list) {
            mList = list;
        }

        @Override
        public int getItemCount() {
            // Counts the data rows plus one footer, so an empty list still shows the button.
            return mFondationList.size()+1;  //加＋1為按鈕表格
        }

        @Override
        public int getItemViewType(int position) {
            // The footer is the row at index mList.size(), one past the last data row.
            if (position == mList.size())
                return VIEW_TYPE_FOOTER;
            return VIEW_TYPE_CELL;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The footer row has no data to bind. Its button was wired when the holder was
            // created.
            if(position == mList.size()){
                return;
            }

            SheetViewHolder sheetViewHolder = (FondationListManager.SheetViewHolder)holder;
            // Rows alternate between two background colours by even and odd position.
            if(position % 2 ==0){
                sheetViewHolder.getLayout().setBackgroundColor(Color.parseColor("#151a1d"));
            }else{
                sheetViewHolder.getLayout().setBackgroundColor(Color.parseColor("#0f1315"));
            }
            sheetViewHolder.getTxtItem1().setText(mList.get(position).get(0));
            sheetViewHolder.getTxtItem2().setText(mList.get(position).get(1));
            sheetViewHolder.getTxtItem3().setText(mList.get(position).get(2));
            sheetViewHolder.getTxtItem4().setText(mList.get(position).get(3));
            // A "--" in any of the three value columns marks the row as not found. The name column
            // stays visible, and the other three are swapped for the not-found text.
            boolean isNotFound = mList.get(position).get(1).equals("--") || mList.get(position).get(2).equals("--") || mList.get(position).get(3).equals("--");
            sheetViewHolder.showNotFoundText(isNotFound);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Both row types inflate the same layout. SheetViewHolder hides either the data part
            // or the button part.
            View view = layoutInflater.inflate(R.layout.fundation_frame_recyclerview_item, parent, false);                  //listItem
            if(viewType == VIEW_TYPE_CELL){
                FondationListManager.SheetViewHolder viewHolder = new FondationListManager.SheetViewHolder(view ,false);

                return viewHolder;
            }else{
                FondationListManager.SheetViewHolder viewHolder = new FondationListManager.SheetViewHolder(view ,true);
                // Only footer holders get the click callback, set once when they are created,
                // which opens the fund query page.
                viewHolder.setBtnClick(mButtonOnClickCallback);

                return viewHolder;
            }
        }

        public void setButtonOnClickCallback(ButtonOnClickCallback callback) {
            mButtonOnClickCallback = callback;
        }

        public void setFondationIdArray(ArrayList<String> fondationIdArray) {
            mFondationIdArray = fondationIdArray;
        }

        /**
         * Rebuilds mList in the order of mFondationIdArray, not the order the server returned, and
         * then redraws the whole list.
         */
        public void updateFondationList(FondationListModel fondationListModel){
            mList.clear();
            // A null model, root or count, or a count of zero or less, leaves only the footer.
            // Integer.valueOf throws NumberFormatException if tcnts is not a number.
            if(fondationListModel == null || fondationListModel.getRoot() == null || fondationListModel.getRoot().getTcnts() == null ||  Integer.valueOf(fondationListModel.getRoot().getTcnts()) <= 0){
                notifyDataSetChanged();
                return;
            }

            List<FondationListModel.RootDTO.ItemDTO> items = fondationListModel.getRoot().getItem();
            // Indexes the returned items by stk so each id can be matched directly. If two items
            // share an stk, the later one replaces the earlier.
            Map<String, FondationListModel.RootDTO.ItemDTO> map = new HashMap<>();
            int itemCount = 0;
            for(FondationListModel.RootDTO.ItemDTO item : items){
                map.put(items.get(itemCount).getStk(), item);
                itemCount++;
            }
            ArrayList<ArrayList<String>> NoQueryList = new ArrayList<>(); // 未查詢資料
            // Builds one row for each id the user holds. Ids the server did not return still get a
            // row.
            for(int i=0; mFondationIdArray.size() > i; i++){
                ArrayList<String> arrayList = new ArrayList<>();
                // For an id with no returned item, all four columns become "--", so bind shows the
                // not-found text for that row.
                if(!map.containsKey(mFondationIdArray.get(i))){
                    //若查無此基金則顯示--
                    for(int j=0; 4 > j; j++){
                        arrayList.add("--");
                    }
                } else {
                    FondationListModel.RootDTO.ItemDTO item = map.get(mFondationIdArray.get(i));
                    arrayList.add((item.getN() != null ) ? item.getN() : "--");
                    arrayList.add((item.getC1() != null ) ? item.getC1() : "--");
                    arrayList.add((item.getC2() != null ) ? item.getC2() : "--");
                    String time = (item.getC3() != null ) ? item.getC3() : "--";
                    //取 '/' 之後的部分
                    if(!time.equals("--")) {
                        // Keeps only the text after the first '/'. "A/B" becomes "B" and "A/B/C"
                        // becomes "B/C". With no '/', indexOf gives -1, so substring(0) keeps the
                        // whole string.
                        int searchIdx = time.indexOf('/');
                        time = time.substring(searchIdx + 1, time.length());
                    }
                    arrayList.add(time);
                }
                mList.add(arrayList);
            }
            // last data : 未查詢資料
            for(ArrayList<String> arrayList : NoQueryList){
                mList.add(arrayList);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * 回調按鈕
     */
    interface ButtonOnClickCallback {
        void onClick();
    }

    /**
     * ViewHolder
     */
    private class SheetViewHolder extends RecyclerView.ViewHolder {
        private Button btn;
        private TextView txtItem1,txtItem2,txtItem3,txtItem4,txtNotFoundItem;
        private LinearLayout layout;
        int txtSize;
        ButtonOnClickCallback buttonClickCallback;

        /**
         * isButtonType chooses the footer form of the shared row layout. The text views are still
         * looked up and sized in both forms.
         */
        public SheetViewHolder(@NonNull View itemView, boolean isButtonType) {
            super(itemView);
            // 列表欄位顯示
            txtItem1= itemView.findViewById(R.id.item1);
            txtItem2=  itemView.findViewById(R.id.item2);
            txtItem3= itemView.findViewById(R.id.item3);
            txtItem4= itemView.findViewById(R.id.item4);
            txtNotFoundItem = itemView.findViewById(R.id.notFoundItem);
            layout = itemView.findViewById(R.id.item_layout);
            // Row text is 13 units of screen-ratio width, one unit larger than the header's 12.
            txtSize = UICalculator.getRatioWidthInt(mContext, 13);
            // 依畫面比例調整欄位字體大小及間距
            txtItem1.setPadding((int) UICalculator.getRatioWidth(mContext,5),0,0,0);
            txtItem1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            txtItem2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            txtItem3.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            txtItem4.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            txtNotFoundItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            txtItem3.setPadding(0,0,(int) UICalculator.getRatioWidth(mContext,6),0);
            layout.setPadding(0, (int) UICalculator.getRatioWidth(mContext,5), 0, (int) UICalculator.getRatioWidth(mContext,5));

            // button 布局調整
            if(isButtonType){
                // The footer hides the data columns and shows only the button area from the same
                // layout.
                layout.setVisibility(View.GONE);
                itemView.findViewById(R.id.btn_layout).setVisibility(View.VISIBLE);
                btn = itemView.findViewById(R.id.btn);
                btn.setVisibility(View.VISIBLE);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(mContext, 12));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Calls the callback set through setBtnClick, which the adapter sets when
                        // it creates this footer holder.
                        buttonClickCallback.onClick();
                    }
                });
                // The margins and height are written onto the button's existing layout params, and
                // scale with screen width like the rest of the sizes.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
                layoutParams.leftMargin = (int) UICalculator.getRatioWidth(mContext, 5);
                layoutParams.rightMargin = (int) UICalculator.getRatioWidth(mContext, 5);
                layoutParams.topMargin = (int) UICalculator.getRatioWidth(mContext, 5);
                layoutParams.bottomMargin = (int) UICalculator.getRatioWidth(mContext, 15);
                layoutParams.height = (int) UICalculator.getRatioWidth(mContext, 25);
            }
        }

        public Button getButton() {
            return btn;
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

        public TextView getTxtNotFoundItem() {
            return txtNotFoundItem;
        }

        public void setBtnClick(ButtonOnClickCallback callback) {
            buttonClickCallback = callback;
        }

        /**
         * When true, the three value columns collapse and the not-found text takes their place.
         * When false, the columns return, because holders are reused between rows.
         */
        public void showNotFoundText(boolean isShow) {
            if(isShow) {
                txtItem2.setVisibility(View.GONE);
                txtItem3.setVisibility(View.GONE);
                txtItem4.setVisibility(View.GONE);
                txtNotFoundItem.setVisibility(View.VISIBLE);
            } else {
                txtItem2.setVisibility(View.VISIBLE);
                txtItem3.setVisibility(View.VISIBLE);
                txtItem4.setVisibility(View.VISIBLE);
                txtNotFoundItem.setVisibility(View.GONE);
            }
        }
    }
}
