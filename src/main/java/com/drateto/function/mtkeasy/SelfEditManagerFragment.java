/*
 * Shows an editable list of the entries in mCode under a header row. Each row has a selection
 * checkbox, a control that moves the entry to the top, and a drag handle handled by
 * TouchInterceptorListView. Selections live in mChooseSet, keyed by entry text; the bundle is
 * saved in onSaveInstanceState and restored in onCreate. Column widths are computed once in
 * onCreate as fractions of screen width and shared by the header and every row. Reordering changes
 * mCode in place and sets mIsMofity. While a drag is in progress, the adapter's mHide blanks the
 * target row until the drop resets it. Scroll position is kept in mListPosition and mListY and
 * reapplied when the view is rebuilt.
 */
package com.drateto.function.mtkeasy;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.TouchInterceptorListView;

import java.util.ArrayList;

public class SelfEditManagerFragment extends BaseFragment
{
    private static String TAG = "SelfEditManagerFragment";
    private final boolean DEBUG = false;
    
    /**
     * Maps each entry string to its checked state; missing keys read as false.
     */
    private Bundle mChooseSet;
    private SelfEditAdapter editadapter;
    private String[] mCode;
    /**
     * Stored by setSelfGid.
     */
    private int gid;
    private View rootLayout;
    private int mSelectWidth, // 選取與排序的可用文字寬
            mAlertWidth, // 置頂寬
            mVoiceWidth, // 語音寬
            mTopNameWidth; // 產品名稱的寬度

    private TextView itemSelect, // 選取
            itemAlert, // 警示
            itemTop, // 置頂
            itemName, // 產品名稱
            itemSort; // 排序
    
    LinearLayout editLayout;
    Button confirmButton ,deleteButton;

    private TouchInterceptorListView listViewEdit;

    /**
     * First visible row and its pixel offset, kept across view recreation because the fragment
     * instance outlives its view.
     */
    private int mListPosition = 0, mListY = 0;
    private boolean mIsMofity = false; // 判斷是否有修改此群組

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // A fresh bundle on first creation; otherwise the selections written by
        // onSaveInstanceState are reused.
        if (savedInstanceState == null)
        {
            mChooseSet = new Bundle();
        }
        else
        {
            mChooseSet = savedInstanceState.getBundle("mChooseSet");
        }
        
        // The five columns (select, name, alert, top, sort) take 15%, 25%, 23%, 22% and 15%, which
        // is 100% of the width. On a 1080 px screen this gives 162, 270, 248, 237 and 162, because
        // each value is truncated to an int.
        mSelectWidth = (int) (UICalculator.getWidth(activity) * 15.0f / 100.0f);
        mTopNameWidth = (int) (UICalculator.getWidth(activity) / 4.0f);
        mVoiceWidth = (int) (UICalculator.getWidth(activity) * 23.0f / 100.0f);
        mAlertWidth = (int) (UICalculator.getWidth(activity) * 22.0f / 100.0f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        
        rootLayout = inflater.inflate(R.layout.editmanager_mainlayout, container, false);

        rootLayout.setBackgroundColor(Color.BLACK);

        // table header
        FinanceRowLayout header = (FinanceRowLayout) rootLayout.findViewById(R.id.quotes_edit_title);

        header.setIsTitle(true);

        itemSelect = (TextView) rootLayout.findViewById(R.id.quotes_edit_column_choose);
        itemName = (TextView) rootLayout.findViewById(R.id.quotes_edit_column_product);
        // The header cell with id quotes_edit_column_voice gets mVoiceWidth and the
        // quotes_edit_column_notice cell gets mAlertWidth, the same pairing the rows use for
        // ViewAlert and ViewTop.
        itemAlert = (TextView) rootLayout.findViewById(R.id.quotes_edit_column_voice);
        itemAlert.setVisibility(View.VISIBLE);
        itemTop = (TextView) rootLayout.findViewById(R.id.quotes_edit_column_notice);
        itemSort = (TextView) rootLayout.findViewById(R.id.quotes_edit_column_sort);

        // Header labels come from message properties, with the given text as fallback, and are
        // fitted to their column widths at a ratio-scaled 12.
        UICalculator.setAutoText(itemSelect, messageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_SELECT", "選取"), mSelectWidth, UICalculator.getRatioWidth(activity, 12));
        UICalculator.setAutoText(itemName, messageProperties.getProperty("EASY_LIST_MANAGER_EDIT_PRONAME", "類別名稱"), mTopNameWidth, UICalculator.getRatioWidth(activity, 12));
        UICalculator.setAutoText(itemAlert, messageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT", "警示"), mVoiceWidth, UICalculator.getRatioWidth(activity, 12));
        UICalculator.setAutoText(itemTop, messageProperties.getProperty("EASY_LIST_MANAGER_EDIT_TOP", "置頂"), mAlertWidth, UICalculator.getRatioWidth(activity, 12));
        UICalculator.setAutoText(itemSort, messageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_SORT", "排序"), mSelectWidth, UICalculator.getRatioWidth(activity, 12));

        listViewEdit = (TouchInterceptorListView) rootLayout.findViewWithTag("ListviewDrag");
        listViewEdit.setDividerHeight(0);

        editadapter = new SelfEditAdapter();
        listViewEdit.setAdapter(editadapter);

        // Reapplies the saved scroll position; it is 0, 0 (top of list) the first time.
        listViewEdit.setSelectionFromTop(mListPosition, mListY);
        listViewEdit.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1)
            {
                // The first child's getTop is its offset from the list top (0 or negative when
                // partly scrolled off), which setSelectionFromTop accepts later as the y value.
                View listFirstItem = arg0.getChildAt(0);
                if (listFirstItem != null)
                {
                    mListPosition = arg0.getFirstVisiblePosition();
                    mListY = listFirstItem.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });

        /** 拖曳的Listener **/
        listViewEdit.setDropListener(new TouchInterceptorListView.DropListener()
        {

            @Override
            public void drop(int from, int to)
            {
                // A negative value matches no row position, so every row is visible again after
                // the drop.
                editadapter.mHide = -100;

                // Dropping in place only refreshes if an earlier drag step or tap already changed
                // the data.
                if (from == to)
                {
                    if (mIsMofity)
                    {
                        editadapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    editadapter.notifyDataSetChanged();
                }
            }
        });

        /** 拖曳移動的 Listener **/
        listViewEdit.setDragListener(new TouchInterceptorListView.DragListener()
        {

            public void drag(int from, int to)
            {
                // Each drag step moves the entry at from to to and marks that slot as the hidden
                // row, so the list shows a gap where the item will land.
                if (from != to)
                {
                    mIsMofity = true;

                    exchange(mCode, from, to);

                    editadapter.mHide = to;
                    editadapter.notifyDataSetChanged();
                }
            }

            // A shift, not a swap: the element is removed and reinserted. For example, [A,B,C,D]
            // with from 0 and to 2 becomes [B,C,A,D]. Only elements of the same array are written
            // back, so passing the String[] as Object[] is fine.
            private void exchange(Object[] array, int from, int to)
            {
                ArrayList<Object> list = new ArrayList<Object>();
                for (int i = 0; i < array.length; i++)
                    list.add(array[i]);
                list.add(to, list.remove(from));
                for (int i = 0; i < array.length; i++)
                    array[i] = list.get(i);
            }
        });

        editLayout = (LinearLayout) rootLayout.findViewById(R.id.androidcht_ui_finance_edit_layout);
        editLayout.setVisibility(View.VISIBLE);
        
        confirmButton = (Button) rootLayout.findViewById(R.id.left_edit_confirm_button);
        deleteButton = (Button) rootLayout.findViewById(R.id.right_edit_delete_button);
        
        return rootLayout;
    }

    public class SelfEditAdapter extends BaseAdapter
    {
        /**
         * Position of the row to draw invisible; -1 means none.
         */
        private int mHide = -1;

        // icon size
        private int mIconWidth = (int) (UICalculator.getRatioWidth(activity, 30));
        private int mIconDeleteWidth = (int) (UICalculator.getRatioWidth(activity, 25));
        
        public SelfEditAdapter()
        {
        }

        @Override
        public int getCount()
        {
            // Reports no rows when mCode is null or its first entry is an empty string; otherwise
            // one row per entry.
            if (mCode == null)
            {
                return 0;
            }
            else if (mCode[0].isEmpty())
            {
                return 0;
            }
            else
            {
                return mCode.length;
            }
        }

        @Override
        public Object getItem(int position)
        {
            return mCode[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final ViewHolderEdit holder;

            // The layout, column widths and icon sizes are set only when a row view is first
            // inflated. Recycled views reuse them through the ViewHolderEdit stored in the view's
            // tag.
            if (convertView == null)
            {
                holder = new ViewHolderEdit();
                convertView = activity.getLayoutInflater().inflate(R.layout.easyedit_adapter_layout, parent, false);

                holder.checkBox = (DratetoCheckBox) convertView.findViewWithTag("ImageDelete");
                holder.moveImage = (ImageView) convertView.findViewWithTag("ImageMove");
                holder.nameView = (TextView) convertView.findViewWithTag("TextName");
                holder.topView = (TextView) convertView.findViewWithTag("TextTop");
                
                View view = convertView.findViewWithTag("ViewDelete");
                //selet
                LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams(mSelectWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(leftLayoutParams);
                //classification
                view = convertView.findViewWithTag("ViewName");
                leftLayoutParams = new LinearLayout.LayoutParams(mTopNameWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(leftLayoutParams);
                // alert
                view = convertView.findViewWithTag("ViewAlert");
                leftLayoutParams = new LinearLayout.LayoutParams(mVoiceWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(leftLayoutParams);
                // top
                view = convertView.findViewWithTag("ViewTop");
                leftLayoutParams = new LinearLayout.LayoutParams(mAlertWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(leftLayoutParams);
                // move
                view = convertView.findViewWithTag("ViewMove");
                leftLayoutParams = new LinearLayout.LayoutParams(mSelectWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(leftLayoutParams);
                
                // init view
                holder.moveImage.setBackgroundResource(R.drawable.ic_move_v3);
                
                ViewGroup.LayoutParams checkboxParam = holder.checkBox.getLayoutParams();
                checkboxParam.width = checkboxParam.height = mIconDeleteWidth;
                holder.checkBox.setLayoutParams(checkboxParam);

                ViewGroup.LayoutParams moveImageParam = holder.moveImage.getLayoutParams();
                moveImageParam.width = (int) (UICalculator.getRatioWidth(activity, 25));
                moveImageParam.height = (int) (UICalculator.getRatioWidth(activity, 10));
                holder.moveImage.setLayoutParams(moveImageParam);
                
                ViewGroup.LayoutParams toptParam = holder.topView.getLayoutParams();
                toptParam.width = toptParam.height = mIconWidth;
                holder.topView.setLayoutParams(toptParam);
                
                // Row height is 48 scaled by getRatioWidth, so rows keep their proportions on
                // different screen widths.
                ViewGroup.LayoutParams heightParam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (UICalculator.getRatioWidth(activity, 48)));
                convertView.setLayoutParams(heightParam);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolderEdit) convertView.getTag();
            }

            // Background alternates by position parity and is set on every bind, because a
            // recycled view still has the colour from its previous position.
            if ((position % 2) == 0)
                convertView.setBackgroundColor(0xFF111416);
            else
                convertView.setBackgroundColor(0xFF090A0B);

            // Select Button
            holder.checkBox.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    mIsMofity = true;

                    // Toggles the state stored under the entry text, so a selection follows the
                    // entry through reordering, and identical strings share one state.
                    mChooseSet.putBoolean(mCode[position], !mChooseSet.getBoolean(mCode[position], false));
                }
            });
            // The checked state is reapplied on every bind, because a recycled checkbox keeps its
            // old state.
            holder.checkBox.setChecked(mChooseSet.getBoolean(mCode[position], false));
            
            // Name
            UICalculator.setAutoText(holder.nameView,  mCode[position], mTopNameWidth, (int) UICalculator.getRatioWidth(activity, 14));
            holder.nameView.invalidate();

            // The hidden row stays INVISIBLE so that its slot keeps its height during a drag.
            if (mHide == position)
            {
                convertView.setVisibility(View.INVISIBLE);
            }
            else
            {
                convertView.setVisibility(View.VISIBLE);
            }

            // Top
            View topView = convertView.findViewWithTag("TextTop");
            topView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Moves the tapped entry to index 0 and shifts the ones before it down, so
                    // tapping C in [A,B,C] gives [C,A,B]; the first row is left unchanged.
                    if (position != 0)
                    {
                        mIsMofity = true;

                        exchange(mCode, position, 0);

                        editadapter.notifyDataSetChanged();
                    }
                }

                private void exchange(Object[] array, int from, int to)
                {
                    ArrayList<Object> list = new ArrayList<Object>();
                    for (int i = 0; i < array.length; i++)
                        list.add(array[i]);
                    list.add(to, list.remove(from));
                    for (int i = 0; i < array.length; i++)
                        array[i] = list.get(i);
                }
            });

            return convertView;
        }
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        View listFirstItem;
        // Records the scroll position when the view goes away, so the next onCreateView can
        // restore it with setSelectionFromTop.
        mListPosition = listViewEdit.getFirstVisiblePosition();
        listFirstItem = listViewEdit.getChildAt(0);
        if (null != listFirstItem)
        {
            mListY = listFirstItem.getTop();
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);

        // Saves the selection bundle under the key that onCreate reads back.
        state.putBundle("mChooseSet",mChooseSet);
    }

    public void setSelfGid(int gid)
    {
        this.gid = gid;
    }
    
    /**
     * Caches row child views so that getView does not repeat the tag lookups for recycled rows.
     */
    private class ViewHolderEdit
    {
        DratetoCheckBox checkBox;
        android.widget.ImageView moveImage;
        TextView nameView;
        TextView topView;

    }
    
}
