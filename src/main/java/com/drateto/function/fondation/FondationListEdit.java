/*
 * Lets the user edit a saved, comma-separated list of fund ids: it loads the ids from shared
 * preferences, queries the server for their names, and shows one row per fund with a selection
 * toggle and a drag handle, followed by a final row with add and delete buttons. Three lists stay
 * aligned by index: the fragment's id list, the selection-state list, and the adapter's name list.
 * Deleting rows or dragging them rebuilds the joined id string. edit() sends that string to the
 * server and saves it to preferences, and onDestroyView calls it when the string differs from the
 * last confirmed baseline.
 */
package com.drateto.function.fondation;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FondationListEdit extends BaseFragment {
    /**
     * Holds one entry per id, with 0 for unselected and 1 for selected. The adapter receives this
     * same list object, so toggles made here are what onBindViewHolder reads.
     */
    private ArrayList<Integer> mSelectState = null;
    /**
     * The current comma-joined id order. It is rebuilt after each delete or swap, and it is the
     * string that sendTelegram queries and edit() sends.
     */
    private String mFondationListStkId = "";
    /**
     * The baseline to compare against: the value loaded from preferences, replaced only when the
     * server answers an edit with the expected code. onDestroyView compares it with
     * mFondationListStkId.
     */
    private String mDefaultFondationListStkId = "";
    /**
     * Ids in display order. The adapter holds this same list through setFondationIdArray, so
     * removals and swaps made here change how updateFondationList maps names.
     */
    private ArrayList<String> mFondationIdArray = new ArrayList<>();
    /**
     * A shared builder for joining ids. Each join ends with setLength(0), so the next join starts
     * empty.
     */
    private StringBuilder mStringBuilder = new StringBuilder("");
    /**
     * Stays null until a query response is parsed. onNetworkStatus uses null to decide whether to
     * query again after a reconnect.
     */
    private FondationListModel mFondationListModel;
    private FondationEditRecyclerViewAdapter mFondationEditRecyclerViewAdapter;
    private RecyclerView mRecyclerView;
    private ItemTouchHelper mTouchHelper;
    private View layout_2;

    // 重新發送電文或更新清單畫面的 handler
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://continue pull

                    sendTelegram();
                    break;
                case 1://update UI
                    // With a null model the adapter clears its names and shows only the button
                    // row.
                    mFondationEditRecyclerViewAdapter.updateFondationList(mFondationListModel);
                    functionCallback.dismissProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };

    // 修改基金自選group清單
    private void edit() {
        // An empty string splits into one empty id, and "A,B" splits into ["A","B"].
        String[] fondationIdArray = mFondationListStkId.split(",");
        // Nothing is sent or saved unless the "braum" connection is reported as up.
        if (NetworkManager.getInstance().isConnect("braum")) {
            if (fondationIdArray.length == 1 && fondationIdArray[0] == null) {
                fondationIdArray[0] = "";
            }
            JSONObject params = new JSONObject();
            // The request body has the form {"list":[id, id, ...]}, in the current display order.
            JSONArray jsonArray = new JSONArray(Arrays.asList(fondationIdArray));
            try {
                params.put("list", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sends request 154 with a fresh sequence number from BraumTelegram.getFsn(). The
            // reply arrives asynchronously through the callback below.
            BraumTelegram.fondationBraumAPI(154, params, BraumTelegram.getFsn(), new ICallback() {
                @Override
                public void callback(TelegramData telegramData) {
                    JsonObject dataObject = JsonParser.parseString(telegramData.json).getAsJsonObject();

                    final String errorCode = dataObject.get("code") == null ? null : dataObject.get("code").getAsString();

                    // The baseline moves only when the reply carries this code. A failed edit
                    // therefore leaves the two strings different, so onDestroyView tries again.
                    if (errorCode != null && errorCode.equals("00000")){
                        mDefaultFondationListStkId = mFondationListStkId;
                    }
                    if (dataObject.get("message") != null) {
                        String message = dataObject.get("message").getAsString();
                    }

                }

                @Override
                public void callbackTimeout() {
                    // The toast is suppressed while the fragment is in the background.
                    if (isInBackground) {
                        return;
                    }
                    ToastUtility.showMessage(activity, "無法連接伺服器");
                }
            });

            //儲存選擇的基金id
            SharePreferenceManager manager = new SharePreferenceManager(activity);
            manager.loadPreference();
            // With a single id, the element itself is stored. Otherwise the full joined string is
            // stored.
            if (fondationIdArray.length == 1){
                manager.putString("FondationList", fondationIdArray[0]);
            }else{
                manager.putString("FondationList", mFondationListStkId);
            }
        }
    }

    // 設置回歸功能
    private void goBack() {
        // Goes to "Menu" with Back=false when the back stack is empty or the config marks this as
        // the first view. Otherwise it pops one entry.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            switchFragment("Menu", bundle);
        } else {
            if (configBundle.getBoolean("firstView", false)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);
                switchFragment("Menu", bundle);
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        useCustomActionBar = true;
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        NetworkManager manager = NetworkManager.getInstance();

        // 當網路功能未開啟時開啟
        if (!manager.isConnect("braum")) {
            manager.connect("braum");
        }

        // Resetting the model to null lets a reconnect trigger a fresh query.
        mFondationListModel = null;
        mSelectState = new ArrayList<>();

        // 從以前儲存 edit 中抓出基金自選清單的基金代碼並寫入
        SharePreferenceManager manager3 = new SharePreferenceManager(activity);
        manager3.loadPreference();

        // Both strings start out equal, so onDestroyView sends only if the user changes something.
        mFondationListStkId = manager3.getString("FondationList", "");
        mDefaultFondationListStkId = manager3.getString("FondationList", "");

        String[] fondationIdArray = mFondationListStkId.split(",");
        // split returns nothing for a string made only of commas, such as ",", and this check
        // skips that case. An empty string still yields one "" id with state 0.
        if (fondationIdArray.length > 0) {
            mFondationIdArray.clear();
            for (String id : fondationIdArray) {
                mFondationIdArray.add(id);
                mSelectState.add(0);
            }
        }

        // 設置ActionBar
        View actionBar = inflater.inflate(R.layout.fondation_item_actionbar, container, false);
        ImageView img = (ImageView) actionBar.findViewById(R.id.title_img);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) img.getLayoutParams();
        // Top and bottom margins are scaled from the screen width through UICalculator, like the
        // other sizes in this class.
        layoutParams.setMargins(0, UICalculator.getRatioWidthInt(activity, 5), 0, UICalculator.getRatioWidthInt(activity, 5));

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        TextView textView = (TextView) actionBar.findViewById(R.id.title_txt);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(activity, 15));
        textView.setText("基金自選編輯");
        actionBar.findViewById(R.id.shape).setVisibility(View.GONE);
        getCustomActionBar().setCustomView(actionBar);
        // 載入基金自選編輯的版面

        layout_2 = inflater.inflate(R.layout.fondation_list_edit, container, false);

        layout_2.findViewById(R.id.title_layout).setPadding(0, (int)UICalculator.getRatioWidth(activity, 3), 0, (int)UICalculator.getRatioWidth(activity, 3));

        TextView selectTitleTextView = layout_2.findViewById(R.id.select_title);
        selectTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));

        TextView fondationNameTitleTextView = layout_2.findViewById(R.id.fondation_name_title);
        fondationNameTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));

        TextView drawTitleTextView = layout_2.findViewById(R.id.drawTitle);
        drawTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));

        View drawTitle = layout_2.findViewById(R.id.drawTitle);

        mRecyclerView = layout_2.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter shares mSelectState by reference, and it shares mFondationIdArray through
        // the next call.
        mFondationEditRecyclerViewAdapter = new FondationEditRecyclerViewAdapter(mSelectState);
        mFondationEditRecyclerViewAdapter.setFondationIdArray(mFondationIdArray);
        mFondationEditRecyclerViewAdapter.setIRecyclerViewCallback(new IRecyclerViewCallback() {
            @Override
            public void onClickAddButton() {
                // Opens the fund query screen through the "EventManager" event, tagging this page
                // as the previous one.
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FondationQuery");

                Bundle config = new Bundle();
                config.putString("PreviousPage", "FondationListEdit");
                bundle.putBundle("Config", config);

                functionCallback.doFunctionEvent(bundle, 0, getParentFragment());
            }

            @Override
            public void onClickDeleteButton(int position) {
                ArrayList<String> mFondationNameList = mFondationEditRecyclerViewAdapter.getFondationNameList();
                for (int i = 0; mFondationNameList.size() > i; i++) {

                    if (mSelectState.get(i) == 1) {
                        mFondationIdArray.remove(i);
                        mFondationNameList.remove(i);
                        mSelectState.remove(i);
                        i--;
                    }
                }

                // Rejoins the remaining ids with commas and no trailing comma. For example, [A, C]
                // becomes "A,C".
                for (int i = 0; mFondationIdArray.size() > i; i++) {
                    mStringBuilder.append(mFondationIdArray.get(i));
                    if (i != mFondationIdArray.size() - 1) {
                        mStringBuilder.append(",");
                    }
                }
                mFondationListStkId = mStringBuilder.toString();
                mStringBuilder.setLength(0);

                // The deletion is sent and saved at once; it does not wait for onDestroyView.
                edit();
                mFondationEditRecyclerViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onClickSelectImage(ImageView selectImage, int position) {
                // Flips the state between 0 and 1 and sets the matching icon directly on the
                // clicked view, without rebinding the row.
                int mSelectFondationStatus = 0;
                int drawable = 0;
                if (mSelectState.get(position) == 0) {
                    mSelectFondationStatus = 1;
                } else {
                    mSelectFondationStatus = 0;
                }

                mSelectState.set(position, mSelectFondationStatus);
                if (mSelectFondationStatus == 0) {
                    drawable = R.drawable.bk_icon_round_empty_20_n;
                } else {
                    drawable = R.drawable.bk_icon_round_check_20_n;
                }

                selectImage.setImageDrawable(activity.getResources().getDrawable(drawable));
            }

            @Override
            public void onDownSwapItem(int fromPosition, int toPosition) {
                sortFondation(fromPosition, toPosition);
            }

            @Override
            public void onUpSwapItem(int fromPosition, int toPosition) {
                sortFondation(fromPosition, toPosition);
            }
        });

        mRecyclerView.setAdapter(mFondationEditRecyclerViewAdapter);

        // Allows dragging up and down only, with no swipe. Long-press dragging is turned off, so a
        // drag starts only from the handle's touch listener in the view holder.
        mTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                int swipeFlag = 0;
                int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                return makeMovementFlags(dragFlag, swipeFlag);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                int formPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                // The position equal to the name count is the button row. Refusing that target
                // keeps the buttons last.
                if (toPosition >= mFondationEditRecyclerViewAdapter.getFondationNameList().size()) {
                    return false;
                }

                mFondationEditRecyclerViewAdapter.moveItem(formPosition, toPosition);

                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }
        });

        mTouchHelper.attachToRecyclerView(mRecyclerView);

        // Starts the first name query. If the connection is not ready yet, onNetworkStatus starts
        // it later.
        sendTelegram();

        return layout_2;
    }

    // 若清單有變動，則修改並且傳送電文給 server
    @Override
    public void onDestroyView() {
        // Any change not yet confirmed by the server, such as a reorder or an unacknowledged
        // delete, is sent before the view goes away.
        if (!mDefaultFondationListStkId.equals(mFondationListStkId)) {
            edit();
        }

        super.onDestroyView();
    }


    @Override
    protected void onNetworkStatus(NetworkStatus networkStatus) {
        super.onNetworkStatus(networkStatus);
        // Only a CONNECTED event for "braum" counts, and only while no model has been received.
        if (networkStatus.status == NetworkStatus.CONNECTED && networkStatus.serverName.equals("braum")) {
            if (mFondationListModel == null) {
                sendTelegram();
            }
        }
    }

    // 查詢基金自選清單的基金資料
    private void sendTelegram() {

        // An empty or whitespace-only id string skips the network. Message 1 then refreshes the
        // adapter with whatever model is held, which is null after onCreateView.
        if (mFondationListStkId.equals("") || mFondationListStkId.trim().length() == 0) {
            messageHandler.sendEmptyMessage(1);
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        // The ids go in "stks" as the same comma-joined string; "pagecnts" is sent as "0".
        map.put("stks", mFondationListStkId);
        map.put("pagecnts", "0");

        // The dialog closes on message 1 or on timeout.
        functionCallback.showProgressDialog();

        FondationTelegramUtil.queryFondationData("AFList", map, functionCallback, activity, isInBackground, messageProperties,
            new FondationTelegramUtil.FondationTelegramCallback() {
                @Override
                public void getJson(GfqsObject object) {
                    String data = object.content;

                    // A response with null content posts message 0, which calls sendTelegram
                    // again. This repeats until content arrives or the timeout fires.
                    if (data == null) {
                        messageHandler.sendEmptyMessage(0);
                    } else {
                        JsonElement jsonElement = JsonParser.parseString(data);
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        Gson gson = new Gson();
                        // Gson maps the JSON object onto FondationListModel.
                        mFondationListModel = gson.fromJson(jsonObject, FondationListModel.class);

                        // Clears every pending message, including queued retries, so only the
                        // refresh below runs.
                        messageHandler.removeCallbacksAndMessages(null);
                        messageHandler.sendEmptyMessage(1);
                    }
                }
            }, new FondationTelegramUtil.FondationTelegramTimeOutCallback() {
                @Override
                public void timeOutCallback() {
                    functionCallback.dismissProgressDialog();
                    if (isInBackground) {
                        return;
                    }
                    ToastUtility.showMessage(activity, "無法連接伺服器");
                }
            });
    }

    /**
     * Shows one row per name plus a final row holding the add and delete buttons. All rows use one
     * layout, and visibilityButton chooses which part is visible.
     */
    private class FondationEditRecyclerViewAdapter extends RecyclerView.Adapter<FondationEditViewHolder> {

        /**
         * The same list object as the fragment's mFondationIdArray.
         */
        ArrayList<String> fondationIdList;
        private IRecyclerViewCallback mIRecyclerViewCallback;
        /**
         * The same list object as the fragment's mSelectState.
         */
        private ArrayList<Integer> mFondationOnSelect;
        private ArrayList<String> mFondationNameList;

        public FondationEditRecyclerViewAdapter(ArrayList<Integer> onSelect) {
            mFondationOnSelect = onSelect;
            mFondationNameList = new ArrayList<>();
        }

        public ArrayList<String> getFondationNameList() {
            return mFondationNameList;
        }

        @Override
        public int getItemCount() {
            // The +1 is the button row, so an empty list still shows one row.
            return mFondationNameList.size() + 1;
        }

        /**
         * Moves an item by adjacent swaps and reports each swap to the fragment. Example: moving 0
         * to 2 on [A,B,C] swaps (0,1) and then (1,2), giving [B,C,A] in the names. The same swaps
         * reach the ids and states. One notifyItemMoved covers the whole move.
         */
        public void moveItem(int fromPosition, int toPosition) {
            if (fromPosition < toPosition) {
                int i = fromPosition;
                for (; i < toPosition; i++) {
                    Collections.swap(mFondationNameList, i, i + 1);
                    mIRecyclerViewCallback.onUpSwapItem(i, i + 1);
                }
            } else {
                int i = fromPosition;
                for (; i > toPosition; i--) {
                    Collections.swap(mFondationNameList, i, i - 1);
                    mIRecyclerViewCallback.onDownSwapItem(i, i - 1);
                }
            }

            notifyItemMoved(fromPosition, toPosition);
        }

        public void setFondationIdArray(ArrayList<String> fondationIdList) {
            this.fondationIdList = fondationIdList;
        }

        public void setIRecyclerViewCallback(IRecyclerViewCallback callback) {
            mIRecyclerViewCallback = callback;
        }

        /**
         * Clears the names. When tcnts parses to more than 0, it maps each returned stk to its
         * item, then builds the names in the fragment's id order. An id with no match or no name
         * gets "--". The name count equals the id count, and if a stk repeats, the later item
         * wins. Integer.valueOf throws NumberFormatException when tcnts is not numeric.
         */
        public void updateFondationList(FondationListModel fondationListModel) {
            mFondationNameList.clear();
            if (fondationListModel != null && fondationListModel.getRoot() != null && fondationListModel.getRoot().getTcnts() != null &&
                    Integer.valueOf(fondationListModel.getRoot().getTcnts()) > 0) {
                List<FondationListModel.RootDTO.ItemDTO> tempItemList = fondationListModel.getRoot().getItem();
                HashMap<String, FondationListModel.RootDTO.ItemDTO> tempItemDTOHashMap = new HashMap<>();
                int index = 0;
                for (FondationListModel.RootDTO.ItemDTO itemDTO : tempItemList) {
                    // index advances in step with the loop, so get(index++) is the same element as
                    // itemDTO.
                    tempItemDTOHashMap.put(tempItemList.get(index++).getStk(), itemDTO);
                }

                index = 0;
                for (; fondationIdList.size() > index; index++) {
                    if (!tempItemDTOHashMap.containsKey(fondationIdList.get(index))) {
                        mFondationNameList.add("--");
                    } else {
                        FondationListModel.RootDTO.ItemDTO itemDTO = tempItemDTOHashMap.get(fondationIdList.get(index));
                        mFondationNameList.add(itemDTO.getN() != null ? itemDTO.getN() : "--");
                    }
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull FondationEditViewHolder holder, int position) {
            // The row at the name count shows the buttons, and every other row shows a fund.
            holder.visibilityButton(position == mFondationNameList.size());

            if (position != mFondationNameList.size()) {
                // Even and odd rows get two alternating background colors.
                if (position % 2 == 0) {
                    holder.getLayout().setBackgroundColor(Color.parseColor("#151a1d"));
                } else {
                    holder.getLayout().setBackgroundColor(Color.parseColor("#0f1315"));
                }

                final FondationEditViewHolder myViewHolder = holder;

                // 判斷是否選擇基金自選group
                if (mFondationOnSelect.get(position) == 0) {
                    myViewHolder.getSelectImageView().setImageDrawable(activity.getResources().getDrawable(R.drawable.bk_icon_round_empty_20_n));
                } else {
                    myViewHolder.getSelectImageView().setImageDrawable(activity.getResources().getDrawable(R.drawable.bk_icon_round_check_20_n));
                }

                myViewHolder.getSelectImageView().getLayoutParams().height = UICalculator.getRatioWidthInt(activity, 12);
                myViewHolder.getSelectImageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time because moves can shift rows after
                        // binding. NO_POSITION, returned while a change is pending, is ignored.
                        int currentPosition = myViewHolder.getAdapterPosition();
                        if (currentPosition != RecyclerView.NO_POSITION) {
                            mIRecyclerViewCallback.onClickSelectImage((ImageView) v, currentPosition);
                        }
                    }
                });
                myViewHolder.getDrawImageView().getLayoutParams().height = UICalculator.getRatioWidthInt(activity, 18);

                myViewHolder.getFondationNameTextView().setText(mFondationNameList.get(position));
                myViewHolder.getFondationNameTextView().setPadding(0, UICalculator.getRatioWidthInt(activity, 6), 0, UICalculator.getRatioWidthInt(activity, 6));
                myViewHolder.getFondationNameTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
            } else {

                holder.getAddButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIRecyclerViewCallback.onClickAddButton();
                    }
                });

                holder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIRecyclerViewCallback.onClickDeleteButton(position);
                    }
                });

                ConstraintLayout.LayoutParams deleteButtonLayoutParams, addButtonLayoutParams;

                addButtonLayoutParams = (ConstraintLayout.LayoutParams)holder.getAddButton().getLayoutParams();
                // The button height, text size and margins are scaled from the screen width.
                addButtonLayoutParams.height = (int)UICalculator.getRatioWidth(activity, 26);
                holder.getAddButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)UICalculator.getRatioWidth(activity, 13));
                addButtonLayoutParams.setMargins(UICalculator.getRatioWidthInt(activity, 3), UICalculator.getRatioWidthInt(activity, 25), UICalculator.getRatioWidthInt(activity, 3), UICalculator.getRatioWidthInt(activity, 3));

                deleteButtonLayoutParams = (ConstraintLayout.LayoutParams)holder.getDeleteButton().getLayoutParams();
                deleteButtonLayoutParams.height = (int)UICalculator.getRatioWidth(activity, 26);
                holder.getDeleteButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)UICalculator.getRatioWidth(activity, 13));
                deleteButtonLayoutParams.setMargins(UICalculator.getRatioWidthInt(activity, 3), UICalculator.getRatioWidthInt(activity, 3), 0, UICalculator.getRatioWidthInt(activity, 3));
            }
        }

        @NonNull
        @Override
        public FondationEditViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = activity.getLayoutInflater().inflate(R.layout.fondation_list_recyclerview_item, parent, false);
            return new FondationEditViewHolder(view);
        }
    }

    private class FondationEditViewHolder extends RecyclerView.ViewHolder {

        private ImageView mSelectImg, mDrawImg;
        private ConstraintLayout mLayout, mButtonLayout;
        private TextView mFondationName;
        private Button mAddButton, mDeleteButton;

        /**
         * A reference to the holder, so the anonymous touch listener below can pass it to
         * startDrag; inside the listener, this refers to the listener.
         */
        private FondationEditViewHolder mFondationEditViewHolder = this;

        public FondationEditViewHolder(@NonNull View itemView) {
            super(itemView);

            mLayout = itemView.findViewById(R.id.selectLayout);
            mButtonLayout = itemView.findViewById(R.id.btn_layout);

            mSelectImg = itemView.findViewById(R.id.selectImg);
            mFondationName = itemView.findViewById(R.id.fondationName);
            mDrawImg = itemView.findViewById(R.id.drawImg);

            // 觸碰拖曳圖示即開始拖曳排序
            mDrawImg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mTouchHelper.startDrag(mFondationEditViewHolder);
                    return false;
                }
            });

            mAddButton = itemView.findViewById(R.id.btn_add);
            mDeleteButton = itemView.findViewById(R.id.btn_delete);
        }

        public Button getAddButton() {
            return mAddButton;
        }

        public Button getDeleteButton() {
            return mDeleteButton;
        }

        public ImageView getDrawImageView() {
            return mDrawImg;
        }

        public TextView getFondationNameTextView() {
            return mFondationName;
        }

        public ConstraintLayout getLayout() {
            return mLayout;
        }

        public ImageView getSelectImageView() {
            return mSelectImg;
        }

        /**
         * true shows the button row and hides the fund row; false does the reverse.
         */
        public void visibilityButton(boolean visibility) {

            if (visibility) {
                mLayout.setVisibility(View.GONE);
                mButtonLayout.setVisibility(View.VISIBLE);
            } else {
                mLayout.setVisibility(View.VISIBLE);
                mButtonLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Callbacks the adapter uses to hand clicks and swaps back to the fragment, which owns the id
     * and state lists.
     */
    public interface IRecyclerViewCallback {
        void onClickAddButton();

        void onClickDeleteButton(int position);

        void onClickSelectImage(ImageView selectImage, int position);

        void onDownSwapItem(int fromPosition, int toPosition);

        void onUpSwapItem(int fromPosition, int toPosition);
    }

    // 交換基金順序並重組基金代碼字串
    private void sortFondation(int fromPosition, int toPosition) {
        Collections.swap(mFondationIdArray, fromPosition, toPosition);
        Collections.swap(mSelectState, fromPosition, toPosition);
        for (int i = 0; mFondationIdArray.size() > i; i++) {
            mStringBuilder.append(mFondationIdArray.get(i));
            if (i != mFondationIdArray.size() - 1) {
                mStringBuilder.append(",");
            }
        }

        mFondationListStkId = mStringBuilder.toString();
        mStringBuilder.setLength(0);
    }
}
