package com.drateto.mls;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.exception.CustomSimpleException;
import com.drateto.function.util.TTSManager;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.MobileAuth;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PushConfigure;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.MagicTextLengthWatcher;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;
import com.drateto.widget.utility.DialogUtility;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MyFinanceListEditManager extends BaseFragment implements ICloudSyncListener {

    private final boolean DEBUG = false;
    private final String TAG = "FinanceListEditManager";
    private final int HANDLER_UPDATE_DATA = 0;
    private final int HANDLER_UPDATE_OSF_DATA = 1;
    private final int HANDLER_DELETE_ALL_DATA = 3;
    private final int HANDLER_DELETE_ONE_DATA = 4;
    private final int HANDLER_SAVE_DATA = 5;
    private final int HANDLER_CHANGE_PAGE = 8;

    private boolean isW9907Mode;
    private boolean isCloudMode;
    private boolean isSecuritiesGroup;
    private boolean hasDownloadCloudData;
    protected String[] stockCodes;
    protected Bundle stockItems;
    protected Bundle alertData;
    protected Bundle hornSet;
    protected Bundle deleteSet;
    protected String groupKey;
    protected int pageIndex;
    private View title;

    private boolean CanEditGroupName;

    private RecyclerView listViewEdit;
    private ItemTouchHelper touchHelper;
    private ListView listViewAlert;

    private LinearLayout viewDot;
    private ViewPager viewPager;
    private EditAdapter adapterEdit;
    private AdapterAlert adapterAlert;

    TextView leftButton;
    View titleTextView;
    EditText mCustomNameEditor;
    private View mCustomNameEditorView;
    private View btnRight, nameEdit;
    private View layout;
    private SwitchButton switchAlert;
    private SwitchButton switchTTS;
    private boolean mSoundInitialStatus;
    private Toast toast;
    boolean mIsMofity = false;

    private boolean isDestroyViewflag = false;
    private IFunction mFunction;
    private boolean mCreateViewFlag;
    private int mListPosition = 0;
    private int mListY = 0;
    private String gsn = "";
    private String gstks = "";
    private String fullGstks = "";
    private String saveName = "";
    private String nowName = "";
    private String shareName = "";
    private String[] eachGroupName;
    private boolean isCloudSortEnable = false;
    String editName = "";
    boolean isEditGroupName = false;
    private boolean mIsSave = false;
    /** After a save that failed or timed out: confirm (and the back key) can save again. */
    private final Runnable saveFailed = new Runnable() {
        @Override
        public void run() {
            mIsSave = false;
            leftButton.setEnabled(true);
        }
    };


    boolean isOpenOverseaFuturesAlert = false;
    static boolean canNotClick;

    private View.OnClickListener clickRename = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            isEditGroupName = true;
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.rename_group_layout, null);
            final TextView groupName = (TextView) layout
                    .findViewById(R.id.group_name_change_txt);
            UICalculator.setAutoText(
                    groupName,
                    CommonUtility.getMessageProperties(mActivity).getProperty(
                            "SELF_GROUP_NAME", ""), (int) (UICalculator.getWidth(mActivity) * .0f),
                    UICalculator.getRatioWidth(mActivity, 16), Color.DKGRAY);

            final TextInputLayout inputLayout = (TextInputLayout) layout.findViewById(R.id.textInput);


            final DratetoEditText nameEditor = (DratetoEditText) layout
                    .findViewById(R.id.group_name_change_edit);
            nameEditor.setContentDescription("");

            if (titleTextView != null) {
                nameEditor.setText(((TextView) titleTextView).getText()
                        .toString());
            }

            nameEditor.setTextColor(SkinUtility.getColor(SkinKey.Z05));

            nameEditor.setSelection(nameEditor.getText().length());
            nameEditor.addTextChangedListener(new MagicTextLengthWatcher(10) {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    super.onTextChanged(s, start, before, count);
                    if (nameEditor.getText().toString().indexOf("@") != -1 || nameEditor.getText().toString().indexOf(":") != -1 ||
                            nameEditor.getText().toString().indexOf(";") != -1 || nameEditor.getText().toString().indexOf("=") != -1) {

                        inputLayout.setErrorEnabled(true);
                        inputLayout.setError(CommonUtility.getMessageProperties(mActivity).getProperty("DONOT_USE_LIMIT_WORD", "請勿使用特殊字元"));
                        canNotClick = true;
                    } else if (nameEditor.getText().toString().equals("")) {
                        inputLayout.setErrorEnabled(true);
                        inputLayout.setError(CommonUtility.getMessageProperties(mActivity).getProperty("DONOT_USE_NULL", "群組名稱不可為空"));
                        canNotClick = true;
                    } else {
                        inputLayout.setErrorEnabled(false);
                        canNotClick = false;
                    }

                }
            });

            UICalculator
                    .setAutoText(
                            ((TextView) layout
                                    .findViewById(R.id.rename_group_hintone)),
                            CommonUtility
                                    .getMessageProperties(mActivity)
                                    .getProperty("CHANGE_NAME_HINTONE",
                                            "*最多輸入5個國字或10個英數字。"),
                            (int) UICalculator.getWidth(mActivity),
                            UICalculator.getRatioWidth(mActivity, 10), Color.GRAY);
            UICalculator
                    .setAutoText(
                            ((TextView) layout
                                    .findViewById(R.id.rename_group_hinttwo)),
                            CommonUtility.getMessageProperties(mActivity).getProperty(
                                    "CHANGE_NAME_HINTTWO",
                                    ""),
                            (int) UICalculator.getWidth(mActivity),
                            UICalculator.getRatioWidth(mActivity, 10), Color.GRAY);

            DratetoDialog dialog = DialogUtility.showTwoButtonViewDialog(mActivity, -999,
                    CommonUtility.getMessageProperties(mActivity).getProperty(
                            "SELF_GROUP_RENAME", ""), layout,
                    CommonUtility.getMessageProperties(mActivity).getProperty(
                            "CONFIRM", ""),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            if (!canNotClick) {
                                try {
                                    for (int i = 0; i < eachGroupName.length; i++) {
                                        if (eachGroupName[i].indexOf("name"
                                                + groupKey + ":") != -1) {

                                            String name = URLEncoder.encode(
                                                    nameEditor.getText()
                                                            .toString(),
                                                    "UTF-8");
                                            eachGroupName[i] = "name"
                                                    + groupKey + ":" + name;
                                        }
                                    }
                                    nowName = nameEditor.getText().toString();

                                    save();
                                    arg0.dismiss();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, CommonUtility.getMessageProperties(mActivity).getProperty(
                            "CANCEL", ""), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            isEditGroupName = false;
                            try {
                                canNotClick = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Utility.hiddenKeyboard(mActivity, nameEditor);
                            arg0.dismiss();
                        }
                    }, false);
            dialog.setDimissOnPositiveButtonClicked(false);
            dialog.show();

        }
    };

    private class ViewHolderAlert {
        ImageView deleteImage;
        DratetoTextView nameText;
        TextView nameSub1Text;
        TextView nameSub2Text;
        TextView conditionText;
    }

    private class ViewHolderEdit {
    }

    private class EditViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, View.OnTouchListener {

        DratetoCheckBox checkBox;
        ImageView moveView, hornView;
        TextView nameSub1View, nameSub2View, alertView, newsView;
        DratetoTextView nameView;

        private int mIconWidth = (int) UICalculator.getRatioWidth(mActivity, 30);
        private int mIconDeleteWidth = (int) UICalculator.getRatioWidth(mActivity, 25);
        private int mIconViewWidth = (int) UICalculator.getRatioWidth(mActivity, 50);
        private int mNameWidth = (int) UICalculator.getWidth(mActivity) - 5 * mIconViewWidth;

        public EditViewHolder(View itemView) {
            super(itemView);
            checkBox = (DratetoCheckBox) itemView.findViewWithTag("ImageDelete");
            hornView = (ImageView) itemView.findViewWithTag("ImageHorn");
            moveView = (ImageView) itemView.findViewWithTag("ImageMove");
            nameView = (DratetoTextView) itemView.findViewWithTag("TextName");
            nameView.setStkItemKey("NAME");

            nameSub1View = itemView.findViewWithTag("TextNameSub1");
            nameSub2View = itemView.findViewWithTag("TextNameSub2");
            newsView = itemView.findViewWithTag("TextNews");
            alertView = itemView.findViewWithTag("TextAlert");

            itemView.findViewWithTag("ViewDelete").setLayoutParams(new LinearLayout.LayoutParams(mIconViewWidth, -1));
            itemView.findViewWithTag("ViewName").setLayoutParams(new LinearLayout.LayoutParams(mNameWidth, -1));
            itemView.findViewWithTag("ViewHorn").setLayoutParams(new LinearLayout.LayoutParams(mIconViewWidth, -1));
            itemView.findViewWithTag("ViewNews").setLayoutParams(new LinearLayout.LayoutParams(mIconViewWidth, -1));
            itemView.findViewWithTag("ViewAlert").setLayoutParams(new LinearLayout.LayoutParams(mIconViewWidth, -1));
            itemView.findViewWithTag("ViewMove").setLayoutParams(new LinearLayout.LayoutParams(mIconViewWidth, -1));

            ViewGroup.LayoutParams param = checkBox.getLayoutParams();
            param.width = mIconDeleteWidth;
            param.height = mIconDeleteWidth;
            checkBox.setLayoutParams(param);

            ViewGroup.LayoutParams paramHorn = hornView.getLayoutParams();
            paramHorn.width = mIconWidth;
            paramHorn.height = paramHorn.width;
            hornView.setLayoutParams(paramHorn);

            ViewGroup.LayoutParams paramMove = moveView.getLayoutParams();
            paramMove.width = mIconWidth;
            paramMove.height = paramMove.width;
            moveView.setLayoutParams(paramMove);

            ViewGroup.LayoutParams paramNews = newsView.getLayoutParams();
            paramNews.width = mIconWidth;
            paramNews.height = paramNews.width;
            newsView.setLayoutParams(paramNews);

            ViewGroup.LayoutParams paramAlert = alertView.getLayoutParams();
            paramAlert.width = mIconWidth;
            paramAlert.height = paramAlert.width;
            alertView.setLayoutParams(paramAlert);

            moveView.setOnTouchListener(this);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(0xA010A010);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchHelper.startDrag(this);
            } else {
                return false;
            }
            return true;
        }
    }

    private interface ItemTouchHelperAdapter {
        void onItemMove(int fromPosition, int toPosition);

        void onItemDismiss(int position);
    }

    private interface ItemTouchHelperViewHolder {
        void onItemSelected();

        void onItemClear();
    }

    private class EditAdapter extends RecyclerView.Adapter<EditViewHolder> implements ItemTouchHelperAdapter {

        @Override
        public EditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mActivity).inflate(R.layout.list_finance_list_edit_manager_edit, parent, false);
            v.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)UICalculator.getRatioWidth(mActivity, 48)));
            return new EditViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final EditViewHolder holder, int position) {
            final STKItem item = (STKItem) stockItems.getParcelable(stockCodes[position]);
            holder.alertView.setBackgroundResource(R.drawable.ic_alert_off);
            holder.alertView.setVisibility(View.VISIBLE);
            holder.alertView.setContentDescription("" + position);
            holder.newsView.setBackgroundResource(R.drawable.img_news_subscribe_pressed);
            holder.newsView.setContentDescription("" + position);

            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    mIsMofity = true;
                    boolean reverseTag = !deleteSet.getBoolean(stockCodes[position], false);
                    deleteSet.putBoolean(stockCodes[position], reverseTag);
                }
            });

            if (CommonInfo.isOpenSoundPlay && !STKItem.isHkItem(item) && !STKItem.isUSItem(item)) {
                holder.hornView
                        .setVisibility(View.VISIBLE);
                holder.hornView.setContentDescription("" + position);
                holder.hornView
                        .setImageResource(hornSet.getBoolean(stockCodes[position], false) == true ? R.drawable.ic_horn_on
                                : R.drawable.ic_horn_off);
                holder.hornView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        if (hornSet.containsKey(stockCodes[position])) {
                            hornSet.remove(stockCodes[position]);
                            holder.hornView
                                    .setImageResource(R.drawable.ic_horn_off);

                            TTSManager.setStkSoundStatus(mActivity, groupKey, stockCodes[position], false);
                        } else {
                            if (hornSet.size() < Integer.parseInt(mConfigProperties.getProperty("TTS_Max_Limit"))) {
                                holder.hornView
                                        .setImageResource(R.drawable.ic_horn_on);
                                hornSet.putBoolean(stockCodes[position], true);

                                TTSManager.setStkSoundStatus(mActivity, groupKey, stockCodes[position], true);

                                if (CommonInfo.isOpenSoundPlay) {
                                    switchTTS.switchON();
                                }
                            } else {
                                DialogUtility
                                        .showSimpleAlertDialog(
                                                mActivity,
                                                String.format(
                                                        mMessageProperties.getProperty("TTS_REACH_MAX_LIMIT"),
                                                        mConfigProperties.getProperty("TTS_Max_Limit")),
                                                null).show();
                                return;
                            }
                        }

                    }
                });
            } else {
                holder.hornView.setVisibility(View.INVISIBLE);
            }
            if (alertData != null
                    && alertData.getSerializable(stockCodes[position]) != null
                    && alertData.getParcelableArrayList(stockCodes[position])
                    .size() != 0) {
                holder.alertView.setBackgroundResource(R.drawable.ic_alert_on_empty);
                UICalculator.setAutoText(holder.alertView, String
                                .valueOf(alertData.getParcelableArrayList(
                                        stockCodes[position]).size()),
                        (int) UICalculator.getRatioWidth(mActivity, 30),
                        UICalculator.getRatioWidth(mActivity, 14));
            } else {
                holder.alertView.setBackgroundResource(R.drawable.ic_alert_off);
                holder.alertView.setText("");
            }

            holder.alertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = holder.getAdapterPosition();
                    if (!isOpenOverseaFuturesAlert) {
                        STKItem getSTKItem = (STKItem) stockItems.getParcelable(stockCodes[index]);
                        if (STKItem.isOverseasItem(getSTKItem)) {
                            ToastUtility.showMessage(mActivity, mMessageProperties.getProperty("OSF_NOT_SUPPORT_ALERT", "海期商品目前不支援警示設定功能。"));
                            return;
                        }
                    }
                    Bundle sendBundle = new Bundle();
                    sendBundle.putString("FunctionType",
                            "EventManager");
                    sendBundle.putString("FunctionEvent",
                            "AlertNotification");
                    Bundle data = new Bundle();
                    data.putParcelable(
                            "",
                            stockItems
                                    .getParcelable(stockCodes[index]));
                    sendBundle.putBundle("Config", data);
                    mFunction.doFunctionEvent(sendBundle);
                }

            });


            holder.newsView
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = holder.getAdapterPosition();
                            boolean isSubscribedNews = false;

                            if (alertData != null && alertData.getSerializable(stockCodes[index]) != null &&
                                    alertData.getParcelableArrayList(stockCodes[index]).size() != 0) {
                                int size = alertData.getParcelableArrayList(stockCodes[index]).size();
                                Bundle data = new Bundle();
                                for (int i = 0; i < size; i++) {
                                    data = (Bundle) alertData.getParcelableArrayList(stockCodes[index]).get(i);
                                    if (data.getString("ConditionType").equals("33")) {
                                        isSubscribedNews = true;
                                        break;
                                    }
                                }
                            }
                            if (!isSubscribedNews) {
                                addThisSTKNewsAlert(index);
                            } else {
                                deleteThisSTKNewsAlert(index);
                            }
                        }
                    });

            String confFileName = null;
            if (item != null && item.marketType != null) {
                confFileName = Utility
                        .getAlertConfFile(mActivity,
                                (new StringBuilder())
                                        .append(item.marketType)
                                        .append(item.type)
                                        .toString());
            }

            if (confFileName != null
                    && Utility.isSupportAlert(mActivity, item)) {
                holder.alertView.setVisibility(View.VISIBLE);
                if (hasNews(confFileName)) {
                    holder.newsView
                            .setBackgroundResource(R.drawable.img_news_subscribe_pressed);
                } else {
                    holder.newsView.setBackgroundResource(R.drawable.img_news_subscribe_disable);
                    holder.newsView.setOnClickListener(null);
                }

            } else {
                holder.alertView.setVisibility(View.INVISIBLE);
                holder.newsView.setBackgroundResource(R.drawable.img_news_subscribe_disable);
                holder.newsView.setOnClickListener(null);
                holder.alertView.setOnClickListener(null);
            }

            if (alertData != null
                    && alertData.getSerializable(stockCodes[position]) != null
                    && alertData.getParcelableArrayList(stockCodes[position]).size() != 0) {
                int size = alertData.getParcelableArrayList(stockCodes[position]).size();
                boolean isSubscribedNews = false;
                Bundle data = new Bundle();
                for (int i = 0; i < size; i++) {
                    data = (Bundle) alertData.getParcelableArrayList(stockCodes[position]).get(i);
                    if (data.getString("ConditionType").equals("33")) {
                        isSubscribedNews = true;
                        break;
                    }
                }
                if (isSubscribedNews) {
                    holder.newsView.setBackgroundResource(R.drawable.img_news_subscribe_normal);
                }
            } else {
                if (hasNews(confFileName)) {
                    holder.newsView.setBackgroundResource(R.drawable.img_news_subscribe_pressed);
                } else {
                    holder.newsView.setBackgroundResource(R.drawable.img_news_subscribe_disable);
                }
            }

            holder.checkBox.setChecked(deleteSet
                    .getBoolean(stockCodes[position], false));

            holder.nameView.setTextSize(UICalculator.getRatioWidth(mActivity, 18));
            holder.nameView.setGravity(Gravity.CENTER);

            if (item != null && item.marketType != null && (item.marketType.equals("11") || item.marketType.equals("12") || item.marketType.equals("13"))) {

                holder.nameView.setStkItemKey("CODE");

            } else {
                holder.nameView.setStkItemKey("NAME");

            }
            holder.nameView.setSTKItem(item);
            holder.nameView.invalidate();

            if (CommonInfo.prodID.equals("") || CommonInfo.prodID.equals("")
                    || CommonInfo.prodID.equals("") || CommonInfo.prodID.equals("")) {

                holder.newsView.setVisibility(View.INVISIBLE);
                holder.newsView.setOnClickListener(null);
                holder.alertView.setVisibility(View.INVISIBLE);
                holder.alertView.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return stockCodes == null ? 0 : stockCodes.length;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(Arrays.asList(stockCodes), i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(Arrays.asList(stockCodes), i, i-1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);

            // sync with adapter alert
            adapterAlert.notifyDataSetChanged();
        }

        @Override
        public void onItemDismiss(int position) {

        }
    }

    /**
     * Lets the edit list be reordered by dragging the move icon.
     */
    private class CustomItemTouchHelperCallback extends ItemTouchHelper.Callback {

        private final EditAdapter adapter;

        CustomItemTouchHelperCallback(EditAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            ((EditViewHolder) viewHolder).onItemClear();
            mIsMofity = true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                ((EditViewHolder) viewHolder).onItemSelected();
            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }

    class AdapterAlert extends BaseAdapter {

        final MyFinanceListEditManager manager = MyFinanceListEditManager.this;

        private int mIconConditionWidth = (int) UICalculator.getRatioWidth(mActivity, 40);
        private int mIconConditionHeight = (int) UICalculator.getRatioWidth(mActivity, 30);
        private int mIconDeleteWidth = (int) UICalculator.getRatioWidth(mActivity, 40);
        private int mIconDeleteHeight = (int) UICalculator.getRatioWidth(mActivity, 30);
        private int mIconViewWidth = (int) UICalculator.getRatioWidth(mActivity, 80);
        private int mNameWidth = (int) UICalculator.getWidth(mActivity) - 2 * mIconViewWidth;

        @Override
        public int getCount() {
            if (stockCodes == null) {
                return 0;
            }

            return stockCodes.length;
        }

        @Override
        public Object getItem(int position) {
            return stockItems.getParcelable(stockCodes[position]);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final View retView;
            final ViewHolderAlert holder;

            if (convertView == null) {
                holder = new ViewHolderAlert();
                retView = mActivity.getLayoutInflater().inflate(
                        R.layout.list_finance_list_edit_manager_alert, parent,
                        false);
                holder.deleteImage = (ImageView) retView
                        .findViewWithTag("ImageDelete");
                holder.nameText = (DratetoTextView) retView.findViewWithTag("TextName");
                holder.nameSub1Text = (TextView) retView.findViewWithTag("TextNameSub1");
                holder.nameSub2Text = (TextView) retView.findViewWithTag("TextNameSub2");
                holder.conditionText = (TextView) retView
                        .findViewWithTag("TextCondition");
                holder.nameText.setStkItemKey("NAME");
                retView.findViewWithTag("ViewDelete").setLayoutParams(
                        new LinearLayout.LayoutParams(mIconViewWidth, -1));
                retView.findViewWithTag("ViewName").setLayoutParams(
                        new LinearLayout.LayoutParams(mNameWidth, -1));
                retView.findViewWithTag("ViewCondition").setLayoutParams(
                        new LinearLayout.LayoutParams(mIconViewWidth, -1));

                ViewGroup.LayoutParams deleteParams = holder.deleteImage
                        .getLayoutParams();

                deleteParams.width = mIconDeleteWidth;
                deleteParams.height = mIconDeleteHeight;
                holder.deleteImage.setLayoutParams(deleteParams);

                ViewGroup.LayoutParams conditionParams = holder.conditionText
                        .getLayoutParams();
                conditionParams.width = mIconConditionWidth;
                conditionParams.height = mIconConditionHeight;

                holder.conditionText.setLayoutParams(conditionParams);
                retView.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)UICalculator.getRatioWidth(mActivity, 48)));
                retView.setTag(holder);
            } else {
                holder = (ViewHolderAlert) convertView.getTag();
                retView = convertView;
            }

            if (alertData == null
                    || alertData.getSerializable(stockCodes[position]) == null
                    || alertData.getParcelableArrayList(stockCodes[position]).size() == 0) {
                holder.deleteImage.setClickable(false);
                holder.deleteImage
                        .setImageResource(R.drawable.ic_alert_delete_disabled);
                holder.conditionText.setBackgroundResource(R.drawable.ic_phone_alarm_disabled);
                holder.conditionText.setTextColor(0xFF666666);
                UICalculator.setAutoText(holder.conditionText, "0",
                        mIconConditionWidth, UICalculator.getRatioWidth(mActivity, 16));
            } else {
                holder.deleteImage.setClickable(true);
                holder.deleteImage
                        .setImageResource(R.drawable.ic_alert_delete_normal);
                holder.deleteImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int result = PublishTelegram.getInstance().send(
                                "",
                                FunctionTelegram.getInstance().setAlerts(
                                        stockCodes[position],
                                        CommonInfo.prodID, "", ""),
                                new ICallback() {

                                    @Override
                                    public void callback(TelegramData data) {
                                        if (data.gatewayCode == 0
                                                && data.peterCode == 0) {
                                            handler.sendMessage(handler.obtainMessage(HANDLER_DELETE_ONE_DATA, stockCodes[position]));
                                        } else {
                                            ToastUtility.showMessage(mActivity, data.message);
                                        }
                                    }

                                    @Override
                                    public void callbackTimeout() {
                                        ToastUtility.showMessage(
                                                mActivity,
                                                mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                    }
                                });
                        if (result < 0) {
                            ToastUtility.showMessage(mActivity,
                                    getErrorMessage(result));
                        }
                    }
                });

                holder.conditionText.setBackgroundResource(R.drawable.ic_phone_alarm_normal);
                holder.conditionText.setTextColor(Color.WHITE);
                UICalculator.setAutoText(holder.conditionText, String
                                .valueOf(alertData.getParcelableArrayList(stockCodes[position]).size()),
                        mIconConditionWidth, UICalculator.getRatioWidth(mActivity, 16));
            }


            holder.nameText.setTextSize(UICalculator.getRatioWidth(mActivity, 18));
            holder.nameText.setGravity(Gravity.CENTER);
            STKItem item = (STKItem) stockItems.getParcelable(stockCodes[position]);

            if (item != null && item.marketType != null && (item.marketType.equals("11") || item.marketType.equals("12") || item.marketType.equals("13"))) {

                holder.nameText.setStkItemKey("CODE");

            } else {
                holder.nameText.setStkItemKey("NAME");

            }
            holder.nameText.setSTKItem((STKItem) stockItems
                    .getParcelable(stockCodes[position]));
            holder.nameText.invalidate();


            return retView;
        }
    }

    /**
     * Enables the delete-all button only when a listed stock has alerts.
     */
    private void changeButton() {
        boolean isEnable = true;
        if (stockCodes != null) {
            isEnable = true;
            for (String code : stockCodes) {
                if (alertData.containsKey(code)) {
                    isEnable = false;
                    btnRight.setEnabled(true);
                    break;
                }
            }
        }
        if (isEnable)
            btnRight.setEnabled(false);
    }

    private void addThisSTKNewsAlert(int position) {
        StringBuilder alarmTypeSend = new StringBuilder();
        // the news condition (33), which takes no value, count or date, ahead of the stock's other conditions
        alarmTypeSend.append('\u0002').append("33").append('\u0002');
        alarmTypeSend.append('\u0002').append('\u0002').append('\u0002');
        alarmTypeSend.append('\3');
        Bundle data = new Bundle();
        if (alertData.getParcelableArrayList(stockCodes[position]) != null
                && alertData.getParcelableArrayList(stockCodes[position])
                .size() != 0) {
            for (int i = 0; i < alertData.getParcelableArrayList(
                    stockCodes[position]).size(); i++) {
                data = (Bundle) alertData.getParcelableArrayList(stockCodes[position])
                        .get(i);
                if (alertData.isEmpty())
                    continue;
                else
                    alarmTypeSend.append('\u0002');
                alarmTypeSend.append(data.getString("ConditionType")).append(
                        '\u0002');
                alarmTypeSend.append(data.getString("ConditionValue")).append(
                        '\u0002');
                alarmTypeSend.append(data.getString("ConditionCount")).append(
                        '\u0002');
                alarmTypeSend.append(data.getString("ConditionDate")).append(
                        '\u0002');
                alarmTypeSend.append('\3');
            }
        } else {
            alarmTypeSend.append('\3');
        }
        String accountNumber = "";
        alarmTypeSend.append(accountNumber).append('\3');
        mFunction.showProgressDialog();
        int result = PublishTelegram.getInstance().send(
                "",
                FunctionTelegram.getInstance().setAlerts(
                        stockCodes[position], CommonInfo.prodID,
                        alarmTypeSend.toString(), ""), new ICallback() {

                    @Override
                    public void callback(TelegramData data) {
                        if (data.gatewayCode == 0 && data.peterCode == 0) {
                            for (PushConfigure.PushItem item : PushConfigure.getInstance()
                                    .getAllPushItem()) {
                                if (item.type.equals("02")) {
                                    item.open = true;
                                    break;
                                }
                            }
                            Utility.saveAlarmStatus(mActivity);
                            queryAllAlert();
                        } else {
                            ToastUtility.showMessage(mActivity, data.message);
                            mFunction.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        ToastUtility.showMessage(mActivity, mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        mFunction.dismissProgressDialog();
                    }
                });
        if (result < 0) {
            ToastUtility.showMessage(mActivity, getErrorMessage(result));
            mFunction.dismissProgressDialog();
        }
    }

    private void deleteThisSTKNewsAlert(int position) {
        StringBuilder alarmTypeSend = new StringBuilder();
        Bundle data = new Bundle();
        if (alertData.getParcelableArrayList(stockCodes[position]) != null
                && alertData.getParcelableArrayList(stockCodes[position])
                .size() != 0) {
            for (int i = 0; i < alertData.getParcelableArrayList(
                    stockCodes[position]).size(); i++) {
                data = (Bundle) alertData.getParcelableArrayList(stockCodes[position])
                        .get(i);
                if (data.getString("ConditionType").equals("33"))
                    continue;
                else
                    alarmTypeSend.append('\u0002');
                alarmTypeSend.append(data.getString("ConditionType")).append(
                        '\u0002');
                alarmTypeSend.append(data.getString("ConditionValue")).append(
                        '\u0002');
                alarmTypeSend.append(data.getString("ConditionCount")).append(
                        '\u0002');
                alarmTypeSend.append(data.getString("ConditionDate")).append(
                        '\u0002');
                alarmTypeSend.append('\3');
            }
        } else {
            alarmTypeSend.append('\3');
        }
        String accountNumber = "";
        alarmTypeSend.append(accountNumber).append('\3');
        mFunction.showProgressDialog();
        int result = PublishTelegram.getInstance().send(
                "",
                FunctionTelegram.getInstance().setAlerts(
                        stockCodes[position], CommonInfo.prodID,
                        alarmTypeSend.toString(), ""), new ICallback() {

                    @Override
                    public void callback(TelegramData data) {
                        if (data.gatewayCode == 0 && data.peterCode == 0) {
                            for (PushConfigure.PushItem item : PushConfigure.getInstance()
                                    .getAllPushItem()) {
                                if (item.type.equals("02")) {
                                    item.open = true;
                                    break;
                                }
                            }
                            Utility.saveAlarmStatus(mActivity);
                            queryAllAlert();
                        } else {
                            ToastUtility.showMessage(mActivity, data.message);
                            mFunction.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        ToastUtility.showMessage(mActivity, mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        mFunction.dismissProgressDialog();
                    }
                });
        if (result < 0) {
            ToastUtility.showMessage(mActivity, getErrorMessage(result));
            mFunction.dismissProgressDialog();
        }
    }

    private boolean hasNews(String fileName) {
        if (fileName == null) {
            return false;
        }
        try {

            InputStream is = mActivity.openFileInput(fileName);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            is.close();
            doc.getDocumentElement().normalize();
            NodeList groups = doc.getElementsByTagName("GROUP");
            for (int i = 0; i < groups.getLength(); i++) {
                Element element = (Element) groups.item(i);
                NodeList items = element.getElementsByTagName("GROUP_ITEM");
                if (items.getLength() > 0) {
                    Element item = (Element) items.item(0);
                    StringBuilder builder = new StringBuilder();
                    builder.append(item.getAttribute("inputType") + ",");
                    builder.append(item.getAttribute("hint") + ",");
                    String editable = "";
                    String enable = item.getAttribute("editable");
                    if (enable.equals("1"))
                        editable = "";
                    else
                        editable = "";
                    builder.append(editable + ",");
                    String itemName = ((Element) item.getElementsByTagName(
                            "ITEM_NAME").item(0)).getChildNodes().item(0)
                            .getNodeValue();
                    String itemCode = ((Element) item.getElementsByTagName(
                            "ITEM_CODE").item(0)).getChildNodes().item(0)
                            .getNodeValue();

                    if (itemCode.equals("33"))
                        return true;
                    else
                        return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        mCreateViewFlag = true;
        isDestroyViewflag = false;
        super.onCreateView(inflater, container, savedInstanceState);
        mFunction.setBottomMenuEnable(false);
        mMessageProperties = CommonUtility.getMessageProperties(mActivity);
        mConfigProperties = CommonUtility.getConfigProperties(mActivity);
        if (mConfigProperties.containsKey("OPEN_OSF_ALERT")) {
            if (CommonUtility.getConfigProperties(mActivity).getProperty(
                    "OPEN_OSF_ALERT").equals("")) {
                isOpenOverseaFuturesAlert = true;
            } else {
                isOpenOverseaFuturesAlert = false;
            }
        } else {
            isOpenOverseaFuturesAlert = false;
        }

        CanEditGroupName = mActivity.getResources().getBoolean(R.bool.IsOpenEditGroupName) && groupKey.matches("[0-9]") ? true
                : false;
        eachGroupName = mFunction.getPortfolioHelper().getCustomStockData(mActivity).getCustomGroupName(false)
                .split("@");

        getCustomActionBar().setDisplayOptions(16);
        title = inflater.inflate(R.layout.actionbar_finance_list_edit,container,false);
        titleTextView = title.findViewById(R.id.actionbar_title);
        ((TextView) titleTextView).setGravity(Gravity.CENTER);

        if (mFunction.getPortfolioHelper().isEditMtkGroupName(mActivity) && !isSecuritiesGroup) {
            shareName = "";
            for (int i = 0; i < eachGroupName.length; i++) {

                if (eachGroupName[i].indexOf("name" + groupKey + ":") != -1) {
                    int j = eachGroupName[i].indexOf(":");


                    shareName = mFunction.getCloudPortfolioHelper().getListNameTable(mActivity, EnumSet.CustomListType.ALL).getString(groupKey);

                    try {
                        shareName = URLDecoder.decode(eachGroupName[i]
                                        .substring(j + 1, eachGroupName[i].length()),
                                "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

            UICalculator.setAutoText(
                    (TextView) titleTextView,
                    pageIndex == 0 ? shareName : mMessageProperties.getProperty(
                            "FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""),
                    (int) UICalculator.getWidth(mActivity) / 2,
                    UICalculator.getRatioWidth(mActivity, 20));
        } else {

            UICalculator
                    .setAutoText(
                            (TextView) titleTextView,
                            pageIndex == 0 ? mFunction.getCloudPortfolioHelper().getListNameTable(mActivity, EnumSet.CustomListType.ALL).getString(groupKey) : mMessageProperties
                                    .getProperty(
                                            "FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION",
                                            ""),
                            (int) UICalculator.getWidth(mActivity) / 2, UICalculator
                                    .getRatioWidth(mActivity, 20));
        }

        leftButton = (TextView) title.findViewById(R.id.actionbar_left);

        leftButton.setVisibility(View.VISIBLE);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                UICalculator.getRatioWidth(getContext(), 16));
        leftButton.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        leftButton.setText(mMessageProperties.getProperty("CONFIRM", ""));

        Drawable back = mActivity.getResources().getDrawable(R.drawable.stockinfo_back_btn);
        back.setBounds(0, 0, (int) UICalculator.getRatioWidth(mActivity, 25), (int) UICalculator.getRatioWidth(mActivity, 25));
        leftButton.setCompoundDrawables(back, null, null, null);
        btnRight = title.findViewById(R.id.actionbar_right);
        ((DratetoActionBarButton)btnRight).setTextColor(SkinUtility.getColor(SkinKey.Z06));
        ((DratetoActionBarButton)btnRight).setText(mMessageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE_ALL", ""));
        nameEdit = title.findViewById(R.id.name_edit);
        RelativeLayout.LayoutParams param = (PercentRelativeLayout.LayoutParams) nameEdit.getLayoutParams();
        param.height = (int) UICalculator.getHeight(mActivity) / 17;
        param.width = (int) UICalculator.getWidth(mActivity) / 10;
        nameEdit.setLayoutParams(param);
        nameEdit.setContentDescription("");


        if (CanEditGroupName && pageIndex == 0) {
            ((ImageView) nameEdit).setVisibility(View.VISIBLE);
            nameEdit.setOnClickListener(clickRename);
        } else if (isSecuritiesGroup && pageIndex == 0) {
            ((ImageView) nameEdit).setVisibility(View.VISIBLE);
            nameEdit.setOnClickListener(new RenameGroupClickListener(this, shareName));
        } else {
            ((ImageView) nameEdit).setVisibility(View.GONE);
        }
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                arg0.setEnabled(false);
                onBackPressed();
            }
        });
        btnRight.setBackgroundResource(SkinUtility.getColor(SkinKey.W02));
        btnRight.setVisibility(pageIndex == 1 ? View.VISIBLE : View.INVISIBLE);
        btnRight.setOnClickListener(clickListener);
        if (mConfigProperties.getProperty("CUSTOM_LIST_EDITABLE", "").equals("") && isSecuritiesGroup) {
            final String listName = mFunction.getCloudPortfolioHelper().getListNameTable(mActivity, EnumSet.CustomListType.ALL)
                    .getString(groupKey);
            ImageView sortIcon = (ImageView) title.findViewById(R.id.imageView1);
            if (!groupKey.equals("") && !groupKey.equals("")) {
                sortIcon.setVisibility(pageIndex == 0 ? View.VISIBLE : View.GONE);
            } else {
                sortIcon.setVisibility(View.GONE);
            }
            sortIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToast(listName);
                }
            });
        }
        getCustomActionBar().setCustomView(title);

        int width = (int) UICalculator.getWidth(mActivity);
        float ratioWidth = UICalculator.getRatioWidth(mActivity, 18);
        layout = inflater.inflate(
                R.layout.fragment_finance_list_edit_manager, container, false);

        UICalculator.setAutoText(((TextView) layout.findViewWithTag("")),
                mMessageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_TTS", ""),
                width / 4, ratioWidth);
        UICalculator.setAutoText(((TextView) layout.findViewWithTag("TextAlert")),
                mMessageProperties.getProperty(
                        "FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""),
                width / 4, ratioWidth);
        viewDot = layout.findViewWithTag("ViewDot");
        RelativeLayout.LayoutParams dotLayoutParam = (RelativeLayout.LayoutParams) viewDot
                .getLayoutParams();
        dotLayoutParam.height = (int) UICalculator.getRatioWidth(mActivity, 10);
        viewDot.setLayoutParams(dotLayoutParam);
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = new ImageView(mActivity);
            view.setBackgroundResource(R.drawable.ic_dot_gray);
            LinearLayout.LayoutParams paramDot = new LinearLayout.LayoutParams(
                    (int) UICalculator.getRatioWidth(mActivity, 8), (int) UICalculator.getRatioWidth(mActivity, 8));
            paramDot.leftMargin = (int) UICalculator.getRatioWidth(mActivity, 2);
            paramDot.rightMargin = (int) UICalculator.getRatioWidth(mActivity, 2);
            viewDot.addView(view, paramDot);
        }
        changeDot(pageIndex);
        switchTTS = layout.findViewWithTag("SwitchTTS");
        switchTTS.setContentDescription("SwitchTTS");
        if (CommonInfo.isSoundPlayOn) {
            switchTTS.switchON();
        } else {
            switchTTS.switchOFF();
        }

        switchTTS.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {

            @Override
            public void onSwitchChanged(boolean isChecked) {
                if (isChecked == mSoundInitialStatus || !isChecked) {
                    CommonInfo.isSoundSettingChanged = false;
                } else {
                    CommonInfo.isSoundSettingChanged = true;
                }
                if (isChecked) {
                    CommonInfo.isSoundPlayOn = true;
                    DBUtility.saveData(mActivity, "REPORT_PRICE_ON", "");
                } else {
                    CommonInfo.isSoundPlayOn = false;
                    DBUtility.saveData(mActivity, "REPORT_PRICE_ON", "OFF");
                }
            }
        });
        switchAlert = layout.findViewWithTag("SwitchAlert");
        switchAlert.setContentDescription("SwitchAlert");

        if (mConfigProperties.getProperty("AlertSetting", "").equals("")) {
            boolean isOpenAlert = true;
            PushConfigure config = PushConfigure.getInstance();
            for (PushConfigure.PushItem item : config.getAllPushItem()) {
                if (item.type.equals("02")) {
                    isOpenAlert = item.open;
                    break;
                }
            }
            if (isOpenAlert) {
                switchAlert.switchON();
            } else {
                switchAlert.switchOFF();
            }
            switchAlert.setenable(config.openOfflinePush());
            switchAlert
                    .setLockedClickedListener(new SwitchButton.OnSwitchLockedClickedListener() {

                        @Override
                        public void OnSwitchLockedClickedListener(View view) {
                            DialogUtility.showCustomAlertDialog(mActivity)
                                    .setTitle(mMessageProperties.getProperty("MSG_NOTIFICATION"))
                                    .setMessage(mMessageProperties.getProperty("SYSTEM_SETTING_PUSHMESSAGESETTING_HINT"))
                                    .setPositiveButton(mMessageProperties.getProperty("FOWARD"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            mArguments.putString(
                                                    "functionName",
                                                    mMessageProperties.getProperty("SYSTEM_SETTING_PUSH"));
                                            mArguments.putString("functionID", "PushMessageSetting");
                                            Bundle sendBundle = new Bundle();
                                            sendBundle.putBundle("Config", mArguments);
                                            sendBundle.putString("FunctionType", "EventManager");
                                            sendBundle.putString("FunctionEvent", "PushMessageSetting");
                                            mFunction.doFunctionEvent(sendBundle);
                                        }
                                    })
                                    .setNegativeButton(
                                            mMessageProperties.getProperty("DIALOG_CANCEL"),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                }
                                            })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                        @Override
                                        public void onCancel(
                                                DialogInterface dialog) {

                                        }
                                    }).show();

                        }
                    });
            switchAlert.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {
                @Override
                public void onSwitchChanged(boolean isChecked) {
                    if (isChecked) {
                        for (PushConfigure.PushItem item : PushConfigure.getInstance()
                                .getAllPushItem()) {
                            if (item.type.equals("02")) {
                                item.open = true;
                            }
                        }
                        Utility.saveAlarmStatus(mActivity);
                    } else {
                        DialogUtility
                                .showCustomAlertDialog(mActivity)
                                .setTitle(mMessageProperties.getProperty("MSG_NOTIFICATION"))
                                .setMessage(
                                        mMessageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_CLOSE_HINT"))
                                .setPositiveButton(
                                        mMessageProperties.getProperty("DIALOG_OK"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                for (PushConfigure.PushItem item : PushConfigure
                                                        .getInstance()
                                                        .getAllPushItem()) {
                                                    if (item.type
                                                            .equals("02")) {
                                                        item.open = false;
                                                    }
                                                }
                                                Utility.saveAlarmStatus(mActivity);
                                            }
                                        })
                                .setNegativeButton(
                                        mMessageProperties.getProperty("DIALOG_CANCEL"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                switchAlert.switchON();
                                            }
                                        })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(
                                            DialogInterface dialog) {
                                        switchAlert.switchON();
                                    }
                                }).show();
                    }
                }
            });
        } else {
            layout.findViewWithTag("TextAlert").setVisibility(View.GONE);
            switchAlert.setVisibility(View.GONE);
        }
        viewPager = layout.findViewWithTag("ViewPager");
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(listenerPageChange);
        viewPager.setCurrentItem(pageIndex);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestroyViewflag = true;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) && leftButton.isEnabled()) {
            leftButton.setEnabled(false);
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            DialogUtility
                    .showCustomAlertDialog(mActivity)
                    .setTitle(mMessageProperties.getProperty("MSG_NOTIFICATION", ""))
                    .setMessage(
                            mMessageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE_ALL_HINT", ""))
                    .setPositiveButton(mMessageProperties.getProperty("DIALOG_OK", ""), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            mFunction.showProgressDialog();
                            int result = 0;
                            StringBuilder builder = new StringBuilder();

                            boolean isSendChineseTele=false;
                            boolean isSendOSFTele=false;

                            for (String code:stockCodes)
                            {
                                if (Utility.isOSFProduct(code) && alertData.containsKey(code))
                                {
                                    isSendOSFTele=true;
                                }
                                else if (alertData.containsKey(code))
                                {
                                    isSendChineseTele=true;
                                }

                                builder.append(code).append(",");
                            }

                            if (isSendChineseTele) {


                                result = PublishTelegram.getInstance().send(
                                        "",
                                        FunctionTelegram.getInstance().setAlerts(
                                                "",
                                                builder.toString(),
                                                CommonInfo.prodID, "", ""),
                                        new ICallback() {

                                            @Override
                                            public void callback(TelegramData data) {
                                                if (data.gatewayCode == 0
                                                        && data.peterCode == 0) {
                                                    handler.sendEmptyMessage(HANDLER_DELETE_ALL_DATA);
                                                } else {
                                                    ToastUtility.showMessage(mActivity,
                                                            data.message);

                                                }

                                                mFunction.dismissProgressDialog();
                                            }

                                            @Override
                                            public void callbackTimeout() {
                                                ToastUtility.showMessage(
                                                        mActivity,
                                                        mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                                mFunction.dismissProgressDialog();
                                            }
                                        });
                                if (result < 0) {
                                    ToastUtility.showMessage(mActivity,
                                            getErrorMessage(result));
                                    mFunction.dismissProgressDialog();
                                }

                            }
                            if (isSendOSFTele)
                            {
                                if (isOpenOverseaFuturesAlert) {
                                    if (NetworkManager.getInstance().isConnect("")) {


                                        int result2 = PublishTelegram.getInstance().send(
                                                "",
                                                FunctionTelegram.getInstance().setAlertsForOSF(
                                                        "",
                                                        builder.toString(),
                                                        CommonInfo.prodID,
                                                        "",
                                                        "",
                                                        "",
                                                        ""),
                                                new ICallback() {

                                                    @Override
                                                    public void callback(TelegramData data) {
                                                        if (data.gatewayCode == 0
                                                                && data.peterCode == 0) {
                                                            handler.sendEmptyMessage(HANDLER_DELETE_ALL_DATA);

                                                        } else {
                                                            ToastUtility.showMessage(mActivity,
                                                                    data.message);

                                                        }
                                                        mFunction.dismissProgressDialog();
                                                    }

                                                    @Override
                                                    public void callbackTimeout() {
                                                        ToastUtility.showMessage(
                                                                mActivity,
                                                                mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                                        mFunction.dismissProgressDialog();
                                                    }
                                                });
                                        if (result2 < 0) {
                                            ToastUtility.showMessage(mActivity,
                                                    getErrorMessage(result2));
                                            mFunction.dismissProgressDialog();
                                        }


                                    } else if (!isSendChineseTele) {
                                        mFunction.dismissProgressDialog();
                                    }
                                } else if (!isSendChineseTele) {
                                    mFunction.dismissProgressDialog();
                                }
                            }

                        }
                    })
                    .setNegativeButton(mMessageProperties.getProperty("DIALOG_CANCEL", ""), null)
                    .show();
        }
    };

    private volatile ArrayList<Integer> packageNumbers = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFunction = function;
        SharePreferenceManager spm = new SharePreferenceManager(mActivity);
        spm.loadPreference();
        isCloudSortEnable = spm.getBoolean("CloudFinanceListSort", false);
        this.restoreState(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hasDownloadCloudData) {
            ((ITradeCloud) mActivity).doExtraAction(groupKey, ICloudSyncListener.ActionType.MlsDownload, this);
        } else {
            queryAllAlert();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("", groupKey);
        outState.putStringArray("GroupItemCode", stockCodes);
        outState.putBundle("GroupItemData", stockItems);
        outState.putBundle("AlertData", alertData);
        outState.putBundle("DeleteSet", deleteSet);
        outState.putBundle("HornSet", hornSet);
        outState.putInt("Page", pageIndex);
        outState.putString("getUniquePhone",  MobileAuth.getUniquePhone());
        outState.putBoolean("hasDownloadCloudData", hasDownloadCloudData);
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            View view = listViewEdit.getChildAt(0);
            if (view != null) {
                mListY = view.getTop();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mListPosition = 0;
            mListY = 0;
        }
    }

    /**
     * Restores state from the saved bundle, or from the arguments when there is none.
     */
    protected void restoreState(Bundle bundle) {
        if (bundle == null) {
            groupKey = mArguments.getString("Gid");
            // replace by cloud sort
            if (isCloudSortEnable) {
                stockCodes = mArguments.getStringArray("GroupItemCode");
            } else {
                stockCodes = new String[0];
            }
            stockItems = new Bundle();
            alertData = new Bundle();
            deleteSet = new Bundle();
            hornSet = new Bundle();
            pageIndex = 0;
            mSoundInitialStatus = CommonInfo.isSoundPlayOn;
        } else {
            groupKey = bundle.getString("");
            stockCodes = bundle.getStringArray("GroupItemCode");
            stockItems = bundle.getBundle("GroupItemData");
            alertData = bundle.getBundle("AlertData");
            deleteSet = bundle.getBundle("DeleteSet");
            hornSet = bundle.getBundle("HornSet");
            pageIndex = bundle.getInt("Page");
            hasDownloadCloudData = bundle.getBoolean("hasDownloadCloudData");
        }
        isSecuritiesGroup = !TextUtils.isEmpty(groupKey) && TradeImpl.other != null && TradeImpl.other.isSecuritiesGroup(groupKey);
        if (!checkWLS9907()) {
            TradeImpl.accInfo.isUSE_W9907_SYNC();
        }
        isCloudMode = isCloudGroup();

    }

    private PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            if (CommonInfo.productType == CommonInfo.VERSION_TELECOM) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createPage(container, position);
            container.addView(view);
            return view;
        }
    };

    private View createPage(ViewGroup container, int position) {
        View layout = null;
        if (position == 0) {
            layout = mActivity.getLayoutInflater().inflate(
                    R.layout.page_finance_list_edit_manager_edit, container,
                    false
            );
            int titleHeight = (int) UICalculator.getRatioWidth(mActivity, 40);
            int titleWidth = (int) UICalculator.getRatioWidth(mActivity, 50);
            float fontSize = UICalculator.getRatioWidth(mActivity, 18);
            layout.findViewWithTag("ViewTitle").setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight));
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(titleWidth, -1);
            TextView selectTitle = (TextView) layout.findViewWithTag("TextTitleSelect");
            TextView nameTitle = (TextView) layout.findViewWithTag("TextTitleName");
            TextView newsTitle = (TextView) layout.findViewWithTag("TextTitleNews");
            TextView hornTitle = (TextView) layout.findViewWithTag("TextTitleHorn");
            TextView alertTitle = (TextView) layout.findViewWithTag("TextTitleAlert");
            TextView moveTitle = (TextView) layout.findViewWithTag("TextTitleSort");
            selectTitle.setLayoutParams(titleParams);
            nameTitle.setLayoutParams(new LinearLayout.LayoutParams((int) UICalculator.getWidth(mActivity) - 5 * titleWidth, -1));
            hornTitle.setLayoutParams(titleParams);
            newsTitle.setLayoutParams(titleParams);
            alertTitle.setLayoutParams(titleParams);
            moveTitle.setLayoutParams(titleParams);
            UICalculator.setAutoText(selectTitle, mMessageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE"), titleWidth, fontSize, SkinUtility.getColor(SkinKey.Z06));
            UICalculator.setAutoText(nameTitle, mMessageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_NAME"), (int) UICalculator.getWidth(mActivity) - 4 * titleWidth, fontSize, SkinUtility.getColor(SkinKey.Z06));
            UICalculator.setAutoText(hornTitle, mMessageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_HORN"), titleWidth, fontSize, SkinUtility.getColor(SkinKey.Z06));
            UICalculator.setAutoText(newsTitle, mMessageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_NEWS"), titleWidth, fontSize, SkinUtility.getColor(SkinKey.Z06));
            UICalculator.setAutoText(alertTitle, mMessageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT"), titleWidth, fontSize, SkinUtility.getColor(SkinKey.Z06));
            UICalculator.setAutoText(moveTitle, mMessageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_MOVE"), titleWidth, fontSize, SkinUtility.getColor(SkinKey.Z06));
            if (CommonInfo.productType == CommonInfo.VERSION_TELECOM) {
                newsTitle.setText(null);
                alertTitle.setText(null);
            }

            listViewEdit = layout.findViewWithTag("ListviewDrag");
            listViewEdit.setLayoutManager(new LinearLayoutManager(mActivity));
            adapterEdit = new EditAdapter();

            listViewEdit.setAdapter(adapterEdit);
            listViewEdit.getLayoutManager().scrollToPosition(mListPosition);

            CustomItemTouchHelperCallback callback = new CustomItemTouchHelperCallback(adapterEdit);
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(listViewEdit);

        }else if (position == 1) {
            layout = mActivity.getLayoutInflater().inflate(
                    R.layout.page_finance_list_edit_manager_alert, container,
                    false
            );
            int titleHeight = (int) UICalculator.getRatioWidth(mActivity, 40);
            int titleWidth = (int) UICalculator.getRatioWidth(mActivity, 80);
            float fontSize = UICalculator.getRatioWidth(mActivity, 18);
            layout.findViewWithTag("ViewTitle").setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight));
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(titleWidth, -1);
            TextView deleteTitle = (TextView) layout.findViewWithTag("TextTitleDelete");
            TextView nameTitle = (TextView) layout.findViewWithTag("TextTitleName");
            TextView conditionTitle = (TextView) layout.findViewWithTag("TextTitleCondition");
            deleteTitle.setLayoutParams(titleParams);
            nameTitle.setLayoutParams(new LinearLayout.LayoutParams((int) UICalculator.getWidth(mActivity) - 2 * titleWidth, -1));
            conditionTitle.setLayoutParams(titleParams);
            UICalculator.setAutoText(deleteTitle, mMessageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE"), titleWidth, fontSize);
            UICalculator.setAutoText(nameTitle, mMessageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_NAME"), (int) UICalculator.getWidth(mActivity) - 2 * titleWidth, fontSize);
            UICalculator.setAutoText(conditionTitle, mMessageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_CONDITION"), titleWidth, fontSize);

            listViewAlert = layout.findViewWithTag("ListviewAlert");
            adapterAlert = new AdapterAlert();
            listViewAlert.setAdapter(adapterAlert);
            listViewAlert.setSelectionFromTop(mListPosition, mListY);
            listViewAlert.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    View v = view.getChildAt(0);
                    if (v != null) {
                        mListPosition = view.getFirstVisiblePosition();
                        mListY = v.getTop();
                        listViewEdit.getLayoutManager().scrollToPosition(mListPosition);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
            listViewAlert.setOnItemClickListener(itemClickListener);
        }
        changeButton();
        return layout;
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            STKItem item = (STKItem) stockItems.getParcelable(stockCodes[position]);
            if (Utility.isSupportAlert(mActivity, item)) {
                Bundle sendBundle = new Bundle();
                sendBundle.putString("FunctionType", "EventManager");
                sendBundle.putString("FunctionEvent", "AlertNotification");
                Bundle data = new Bundle();
                data.putParcelable("", stockItems.getParcelable(stockCodes[position]));
                sendBundle.putBundle("Config", data);
                mFunction.doFunctionEvent(sendBundle);
            }
        }
    };

    /**
     * the page changes and update UI and data
     */
    private ViewPager.OnPageChangeListener listenerPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(final int position) {
            pageIndex = position;
            handler.sendEmptyMessage(HANDLER_CHANGE_PAGE);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Handles alert query results, alert deletions, the end of saving and page changes.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_DATA:
                    alertData = (Bundle) msg.obj;
                    if (adapterEdit != null && adapterAlert != null) {
                        adapterEdit.notifyDataSetChanged();
                        adapterAlert.notifyDataSetChanged();

                    }
                    changeButton();

                    if (isOpenOverseaFuturesAlert && NetworkManager.getInstance().isConnect("")) {
                        queryAllOSFAlert();
                    }

                    return true;
                case HANDLER_UPDATE_OSF_DATA:

                    if (alertData == null || alertData.size() == 0) {
                        alertData = (Bundle) msg.obj;

                    } else {

                        Bundle temp = (Bundle) msg.obj;
                        alertData.putAll(temp);
                    }
                    if (adapterEdit != null && adapterAlert != null) {
                        adapterEdit.notifyDataSetChanged();
                        adapterAlert.notifyDataSetChanged();

                    }
                    changeButton();
                    return true;

                case HANDLER_DELETE_ALL_DATA:
                    alertData.clear();
                    if (adapterEdit != null && adapterAlert != null) {
                        adapterEdit.notifyDataSetChanged();
                        adapterAlert.notifyDataSetChanged();
                    }

                    changeButton();
                    return true;
                case HANDLER_DELETE_ONE_DATA:
                    alertData.remove((String) msg.obj);
                    if (adapterEdit != null && adapterAlert != null) {
                        adapterEdit.notifyDataSetChanged();
                        adapterAlert.notifyDataSetChanged();
                    }

                    changeButton();
                    return true;
                case HANDLER_SAVE_DATA:
                    if (isDestroyViewflag) {
                        return true;
                    }
                    if (!isEditGroupName) {
                        mFunction.dismissProgressDialog();
                        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("Back", false);
                            switchFragment("Menu", bundle);
                        } else {
                            mActivity.onBackPressed();
                        }
                    } else {
                        isEditGroupName = false;
                        if (titleTextView != null && !nowName.equals("")) {
                            UICalculator.setAutoText(
                                    ((TextView) titleTextView),
                                    nowName,
                                    (int) UICalculator.getWidth(mActivity) / 2,
                                    UICalculator.getRatioWidth(mActivity, 20));
                        }
                        mFunction.dismissProgressDialog();
                    }
                    return true;
                case HANDLER_CHANGE_PAGE:
                    btnRight.setVisibility(pageIndex == 1 ? View.VISIBLE : View.INVISIBLE);
                    if (mConfigProperties.getProperty("CUSTOM_LIST_EDITABLE", "").equals("") && isSecuritiesGroup) {
                        ImageView sortIcon = (ImageView) title.findViewById(R.id.imageView1);
                        sortIcon.setVisibility(pageIndex == 0 ? View.VISIBLE : View.GONE);
                    }
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        if (mFunction.getPortfolioHelper().isEditMtkGroupName(mActivity) && !isSecuritiesGroup) {
                            for (int i = 0; i < eachGroupName.length; i++) {

                                if (eachGroupName[i].indexOf("name" + groupKey + ":") != -1) {
                                    int j = eachGroupName[i].indexOf(":");
                                    shareName = mFunction.getCloudPortfolioHelper().getListNameTable(mActivity, EnumSet.CustomListType.ALL)
                                            .getString(groupKey);
                                    try {
                                        shareName = URLDecoder.decode(eachGroupName[i]
                                                        .substring(j + 1, eachGroupName[i].length()),
                                                "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            }

                            ((TextView) titleTextView).setText(pageIndex == 0 ? shareName : mMessageProperties.getProperty(
                                    "FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""));
                        } else {
                            ((TextView) titleTextView).setText(pageIndex == 0 ? mFunction.getCloudPortfolioHelper()
                                    .getListNameTable(mActivity, EnumSet.CustomListType.ALL)
                                    .getString(groupKey) : mMessageProperties.getProperty(
                                    "FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""));

                        }
                    } else {
                        if (mFunction.getPortfolioHelper().isEditMtkGroupName(mActivity) && !isSecuritiesGroup) {
                            for (int i = 0; i < eachGroupName.length; i++) {

                                if (eachGroupName[i].indexOf("name" + groupKey + ":") != -1) {
                                    int j = eachGroupName[i].indexOf(":");
                                    shareName = mFunction.getCloudPortfolioHelper().getListNameTable(mActivity, EnumSet.CustomListType.ALL)
                                            .getString(groupKey);
                                    try {
                                        shareName = URLDecoder.decode(eachGroupName[i]
                                                        .substring(j + 1, eachGroupName[i].length()),
                                                "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            }

                            UICalculator.setAutoText(
                                    ((TextView) titleTextView),
                                    pageIndex == 0 ? shareName : mMessageProperties.getProperty(
                                            "FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""),
                                    (int) UICalculator.getWidth(mActivity) / 2,
                                    UICalculator.getRatioWidth(mActivity, 20));
                        } else {
                            UICalculator.setAutoText(
                                    ((TextView) titleTextView),
                                    pageIndex == 0 ? mFunction.getCloudPortfolioHelper()
                                            .getListNameTable(mActivity, EnumSet.CustomListType.ALL)
                                            .getString(groupKey) : mMessageProperties.getProperty(
                                            "FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""),
                                    (int) UICalculator.getWidth(mActivity) / 2,
                                    UICalculator.getRatioWidth(mActivity, 20));
                        }
                    }

                    if ((CanEditGroupName || isSecuritiesGroup) && pageIndex == 0) {
                        if (nameEdit != null)
                            ((ImageView) nameEdit).setVisibility(View.VISIBLE);
                    } else {
                        if (nameEdit != null)
                            ((ImageView) nameEdit).setVisibility(View.GONE);
                    }


                    changeDot(pageIndex);

                    return true;
            }
            return false;
        }
    });

    /**
     * Sends the edited list to the server and stores it locally on success.
     */
    private void save() {
        mFunction.showProgressDialog();
        StringBuilder builder = new StringBuilder();
        StringBuilder deleteBuilder = new StringBuilder();


        if (stockCodes != null && stockCodes.length > 0) {
            for (String code : stockCodes) {
                if (deleteSet.containsKey(code) && deleteSet.getBoolean(code)) {
                    deleteBuilder.append(code).append(",");
                } else {
                    builder.append(code).append(",");
                }
            }
        }
        gsn = Utility.getPhoneDateTime(NetworkManager.getInstance().datatimeMargin);
        mFunction.getCloudPortfolioHelper().editSTK(mActivity, groupKey, builder.toString());
        gstks = mFunction.getPortfolioHelper().editSTK(mActivity, groupKey, builder.toString());
        if (builder.length() == 0) {
            DBUtility.saveData(mActivity, "SOULD_SOUND_PLAY", "0");
        }
        StringBuilder names = new StringBuilder();
        if (mFunction.getPortfolioHelper().isEditMtkGroupName(mActivity)) {
            for (String n : eachGroupName) {
                names.append(n).append("@");
            }
        } else {
            names.append("");
        }
        saveName = names.toString();
        fullGstks = Utility.getTrueGstks(CanEditGroupName & (!CommonInfo.isTrade || CommonInfo.productType == CommonInfo.VERSION_TELECOM), gstks, names.toString());

        String extendGstks = TradeImpl.other.getFullGstks(fullGstks);
        if (extendGstks != null) {
            fullGstks = extendGstks;
            gstks = extendGstks;
        }

        if (gstks != null && gstks.equals(""))
            CustomSimpleException.uncaughtException(new Exception("Custom Empty : FinanceListEditManager"), mFunction.getCloudPortfolioHelper().getCustomNameData() + "," + mFunction.getPortfolioHelper().getCustomStockData(mActivity).CustomListData);

        int result = PublishTelegram
                .getInstance()
                .send("S",
                        FunctionTelegram.getInstance().setGSTKS(mActivity, CommonInfo.prodID,
                                gsn, fullGstks, mFunction.getPortfolioHelper().getDelStock(mActivity, groupKey, deleteBuilder.toString())),
                        new ICallback() {

                            @Override
                            public void callback(TelegramData data) {
                                mIsSave = false;
                                if (data.gatewayCode == 0
                                        && data.peterCode == 0) {
                                    mFunction.getPortfolioHelper()
                                            .updateAndSaveData(mActivity, gsn,
                                                    gstks, saveName);

                                    if (CommonInfo.isSoundPlayOn && mSoundInitialStatus != CommonInfo.isSoundPlayOn) {
                                        CommonInfo.isSoundSettingChanged = true;
                                    }
                                    DBUtility.deleteData(mActivity, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);

                                    Utility.updateToPhoneDatabase(mActivity, gsn, gstks);
                                    mFunction.getCloudPortfolioHelper().saveCustomerListStockName(mActivity, groupKey);
                                    SharePreferenceManager sp = new SharePreferenceManager(mActivity);
                                    sp.loadPreference();
                                    sp.putString(SharePreferenceKey.SELFGROUP_NAME, saveName);

                                    boolean isFinished = false;
                                    if (mActivity instanceof ITradeCloud) {
                                        isFinished = ((ITradeCloud) mActivity).doExtraAction(groupKey, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
                                            @Override
                                            public void onSyncComplete(ICloudSyncListener.ActionType type, boolean isSuccess) {
                                                handler.sendEmptyMessage(HANDLER_SAVE_DATA);
                                            }
                                        });
                                    }
                                    if (!isFinished) {
                                        handler.sendEmptyMessage(HANDLER_SAVE_DATA);
                                    }
                                } else {
                                    ToastUtility.showMessage(mActivity,
                                            data.message);
                                    mFunction.dismissProgressDialog();
                                    mActivity.runOnUiThread(saveFailed);
                                }
                            }

                            @Override
                            public void callbackTimeout() {
                                ToastUtility.showMessage(mActivity,
                                        mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                mFunction.dismissProgressDialog();
                                mActivity.runOnUiThread(saveFailed);
                            }
                        });
        if (result < 0) {
            ToastUtility.showMessage(mActivity, getErrorMessage(result));
            mFunction.dismissProgressDialog();
            saveFailed.run();
        }

    }

    private void queryAllAlert() {
        mFunction.showProgressDialog();
        int result;
        if (CommonInfo.prodID.equals("") || CommonInfo.prodID.equals("") || CommonInfo.prodID.equals("")) {

            result = PublishTelegram.getInstance().send("S",
                    FunctionTelegram.getInstance().getAlert(""),
                    new ICallback() {

                        @Override
                        public void callback(TelegramData data) {
                            if (data.gatewayCode == 0 && data.peterCode == 0) {
                                Message msg = new Message();
                                msg.what = HANDLER_UPDATE_DATA;
                                msg.obj = ParserTelegram.parseAlert(Utility.readString(data.content));
                                handler.sendMessage(msg);

                            } else {
                                ToastUtility.showMessage(mActivity, data.message);
                            }
                            if (isOpenOverseaFuturesAlert && NetworkManager.getInstance().isConnect("")) {
                            } else {
                                mFunction.dismissProgressDialog();
                            }
                        }

                        @Override
                        public void callbackTimeout() {
                            ToastUtility.showMessage(mActivity,
                                    mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            mFunction.dismissProgressDialog();
                        }
                    });
        } else {
            result = PublishTelegram.getInstance().send("S",
                    FunctionTelegram.getInstance().getAlerts(""),
                    new ICallback() {

                        @Override
                        public void callback(TelegramData data) {
                            if (data.gatewayCode == 0 && data.peterCode == 0) {
                                Message msg = new Message();
                                msg.what = HANDLER_UPDATE_DATA;
                                msg.obj = ParserTelegram.parseAlerts(Utility.readString(data.content));
                                handler.sendMessage(msg);
                            } else {
                                ToastUtility.showMessage(mActivity, data.message);
                            }
                            mFunction.dismissProgressDialog();
                        }

                        @Override
                        public void callbackTimeout() {
                            ToastUtility.showMessage(mActivity,
                                    mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            mFunction.dismissProgressDialog();
                        }
                    });
        }
        if (result < 0) {
            ToastUtility.showMessage(mActivity, getErrorMessage(result));
            mFunction.dismissProgressDialog();
        }
    }

    private void queryAllOSFAlert() {
        mFunction.showProgressDialog();
        int result;
        if (CommonInfo.prodID.equals("") || CommonInfo.prodID.equals("") || CommonInfo.prodID.equals("")) {
            result = PublishTelegram.getInstance().send("",
                    FunctionTelegram.getInstance().getAlert(""),
                    new ICallback() {

                        @Override
                        public void callback(TelegramData data) {
                            if (data.gatewayCode == 0 && data.peterCode == 0) {
                                Message msg = new Message();
                                msg.what = HANDLER_UPDATE_OSF_DATA;
                                Bundle temp = ParserTelegram.parseAlert(Utility.readString(data.content));
                                msg.obj = temp;
                                handler.sendMessage(msg);
                            } else {
                                ToastUtility.showMessage(mActivity, data.message);
                            }
                            mFunction.dismissProgressDialog();
                        }

                        @Override
                        public void callbackTimeout() {
                            ToastUtility.showMessage(mActivity,
                                    mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            mFunction.dismissProgressDialog();
                        }
                    });
        } else {
            result = PublishTelegram.getInstance().send("",
                    FunctionTelegram.getInstance().getAlerts(""),
                    new ICallback() {

                        @Override
                        public void callback(TelegramData data) {
                            if (data.gatewayCode == 0 && data.peterCode == 0) {
                                Message msg = new Message();
                                msg.what = HANDLER_UPDATE_OSF_DATA;
                                msg.obj = ParserTelegram.parseAlerts(Utility.readString(data.content));
                                handler.sendMessage(msg);
                            } else {
                                ToastUtility.showMessage(mActivity, data.message);
                            }
                            mFunction.dismissProgressDialog();
                        }

                        @Override
                        public void callbackTimeout() {
                            ToastUtility.showMessage(mActivity,
                                    mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            mFunction.dismissProgressDialog();
                        }
                    });
        }
        if (result < 0) {
            ToastUtility.showMessage(mActivity, getErrorMessage(result));
            mFunction.dismissProgressDialog();
        }
    }

    /**
     * Combine strings and shape as "id,id,id,".
     */
    private String getStockIdString(String[] id) {
        StringBuffer buffer = new StringBuffer();
        if (id != null && id.length != 0) {
            for (String i : id) {
                buffer.append(i).append(",");
            }
            return buffer.toString();
        } else {
            return buffer.toString();
        }
    }

    private void queryStocks(String id) {
        if (TextUtils.isEmpty(id))
            return;

        PublishTelegram app = PublishTelegram.getInstance();
        String[][] ids = app.getMarketStocks2(stockCodes, true);
        int result = 0;
        for (int j = 0; j < ids.length; j++) {

            if (ids[j][1].length() > 0) {
                String server = app.getServerNameFromMarketType(ids[j][0],
                        true);
                if (!server.equals("") && !server.equals("")
                        && !server.equals("NOUS")) {

                    result = app.send(server, FunctionTelegram.getInstance()
                                    .getSTK(ids[j][1], null),
                            new ICallback() {

                                @Override
                                public void callback(TelegramData data) {
                                    mFunction.dismissProgressDialog();
                                    if (mIsDetached)
                                        return;
                                    if (data.gatewayCode == 0
                                            && data.peterCode == 0) {
                                        synchronized (packageNumbers) {
                                            boolean isOwnPackage = false;
                                            for (int i = 0; i < packageNumbers
                                                    .size(); i++) {
                                                if (packageNumbers.get(i) == data.packageNo) {
                                                    isOwnPackage = true;
                                                    break;
                                                }
                                            }
                                            if (!isOwnPackage)
                                                return;
                                            STKItemArray stkArray = ParserTelegram.parseSTK(
                                                    ParserTelegram.ParserType.QUERY,
                                                    CommonUtility.copyByteArray(data.content));

                                            if (stkArray.count > 0) {
                                                for (STKItem item : stkArray.list) {
                                                    stockItems.putParcelable(item.code, item);
                                                }
                                                try {
                                                    mFunction.getCloudPortfolioHelper().saveCustomerListStockInfo(mActivity, groupKey, stkArray.list);
                                                } catch (Exception e) {
                                                }

                                                if (stockCodes != null) {
                                                    for (String code : stockCodes) {
                                                        if (TTSManager.isExistItem(mActivity, groupKey, code)) {

                                                            hornSet.putBoolean(code, true);
                                                        }
                                                    }
                                                }

                                                queryAllAlert();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void callbackTimeout() {
                                    mFunction.dismissProgressDialog();
                                    if (mIsDetached)
                                        return;

                                    ToastUtility
                                            .showMessage(
                                                    mActivity,
                                                    mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                                }
                            });
                } else {
                    STKItemArray stkArray = new STKItemArray();
                    stkArray.list = new ArrayList<STKItem>();
                    String[] codes = ids[j][1].split(",");
                    for (int k = 0; k < codes.length; k++) {
                        STKItem item = new STKItem();
                        item.code = codes[k];
                        if (server.equals("")) {
                            item.error = CommonUtility
                                    .getMessageProperties(mActivity)
                                    .getProperty("NO_CONNECT_CN");
                        } else if (server.equals("")) {
                            item.error = CommonUtility
                                    .getMessageProperties(mActivity).getProperty(
                                            "NO_CONNECT_HK");
                        } else if (server.equals("NOUS")) {
                            item.error = CommonUtility
                                    .getMessageProperties(mActivity).getProperty(
                                            "NO_CONNECT_US");
                        }
                        stkArray.list.add(item);
                    }
                }
            }
            if (result < 0) {
                ToastUtility.showMessage(mActivity,
                        getErrorMessage(result));
                mFunction.dismissProgressDialog();
            } else {
                if (packageNumbers == null)
                    packageNumbers = new ArrayList<Integer>();
                packageNumbers.add(result);
            }
        }
    }

    final void showToast(final String msg) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null)
                    toast = Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT);
                else
                    toast.setText(msg);
                toast.show();

            }
        });
    }

    final View getCustomEditorLayout() {
        if (mCustomNameEditorView != null) {
            mCustomNameEditorView = null;
        }
        if (mCustomNameEditor != null) {
            mCustomNameEditor = null;
        }
        mCustomNameEditorView = mActivity.getLayoutInflater()
                .inflate(R.layout.androidcht_ui_custom_edit_alertdialog, null);
        mCustomNameEditor = (EditText) mCustomNameEditorView.findViewById(R.id.custom_alertdialog_view_edit);
        mCustomNameEditor.setText(mFunction.getCloudPortfolioHelper().getListNameTable(mActivity, EnumSet.CustomListType.ALL).getString(groupKey));
        return mCustomNameEditorView;
    }

    /**
     * Check the flag supporting cloud mode or w9907 mode.
     */
    private boolean checkWLS9907() {
        String appSet = mConfigProperties.getProperty("APP_SET_Code");
        String[] APPSetCode = appSet.split(",");
        for (String code : APPSetCode) {
            if (code.equals("CloudListSetting")) {
                SharePreferenceManager spm = new SharePreferenceManager(mActivity);
                spm.loadPreference();
                return spm.getBoolean("CloudListSetting", true);
            }
        }

        return false;
    }


    /**
     * Returns true in W9907 sync mode, or for a securities group when the account supports 9902 or 9903.
     */
    private boolean isCloudGroup() {
        if (TradeImpl.accInfo.isUSE_W9907_SYNC())
            return true;
        else {
            return (isSecuritiesGroup && TradeImpl.account != null && (TradeImpl.account.getFunc9903() != 0 || TradeImpl.account.getFunc9902() != 0));
        }
    }

    @Override
    public void onSyncComplete(ICloudSyncListener.ActionType type, boolean isSuccess) {
        if (type == ICloudSyncListener.ActionType.MlsDownload) {
            hasDownloadCloudData = true;
            if (!isCloudSortEnable)
                stockCodes = mFunction.getPortfolioHelper().getStockCodeArray(mActivity, groupKey);

            queryStocks(getStockIdString(stockCodes));
        }
    }

    private void onBackPressed() {
        if (mIsMofity && !mIsSave) {
            mIsSave = true;
            save();

        } else if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);
                switchFragment("Menu", bundle);
            }
        }
        if (isEditGroupName) {
            isEditGroupName = false;
        }
    }

    private void changeDot(int index) {
        if (index >= 0 && index < viewDot.getChildCount()) {
            for (int i = 0; i < viewDot.getChildCount(); i++) {
                viewDot.getChildAt(i).setBackgroundResource(R.drawable.ic_dot_gray);
            }
            viewDot.getChildAt(index).setBackgroundResource(R.drawable.ic_dot_white);
        }
    }

    @Override
    protected void onNetworkStatusChanged(NetworkStatus status) {
        if (status.status == NetworkStatus.CONNECTED) {
            queryAllAlert();
        } else {
            mFunction.dismissProgressDialog();
        }
    }

}
