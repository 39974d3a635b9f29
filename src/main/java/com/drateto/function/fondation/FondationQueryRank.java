/*
 * Shows a fragment where the user picks a market with two toggle buttons and then one of six time
 * spans from a list, and hands that choice to the host as an event that opens the ranking result
 * screen. The market choice lives in selectedCountryIndex. onCreate resets it to 0, the button
 * click listeners change it, and the list click listener reads it when it builds the event bundle.
 * A progress dialog is shown on a list click and dismissed when this view is destroyed.
 */
package com.drateto.function.fondation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.variable.utility.UICalculator;

/**
 * 基金投資排行 第一個界面
 */

public class FondationQueryRank extends BaseFragment {

    private View rootView;
    private Button mLeftButton, mRightButton, mQueryButton;
    private EditText mEditText;
    private ListView mListView;
    private TextView itemDescriptionTextView;
    private LinearLayout mLefttPage, mRightPage;
    /**
     * Holds the six period labels shown as list rows. A row's index is sent as RankPageNum, so the
     * order of this array matters.
     */
    private String[] testData;

    /**
     * Base text size passed to UICalculator.getRatioWidth for the buttons, the description and the
     * list titles; the result is applied in pixels.
     */
    int textSizeBase = 13;
    /**
     * 0 means the left button is selected and 1 the right one. When a row is clicked it is
     * translated to CountryType 1 or 2.
     */
    int selectedCountryIndex;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        testData = new String[]{"一個月", "三個月", "六個月", "一年", "兩年", "三年"};
        selectedCountryIndex = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fundation_query_layout, container, false);

        mLeftButton = rootView.findViewById(R.id.left_bt);
        mLeftButton.setText("國內");
        mLeftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, textSizeBase));
        mRightButton = rootView.findViewById(R.id.right_bt);
        mRightButton.setText("國外");
        mRightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, textSizeBase));

        // Paints the initial selection: the selected button gets one background color and the
        // other button a second color, the same pair the click listeners swap.
        if (selectedCountryIndex == 0){
            FondationUtil.setButtonStyle(mLeftButton, Color.parseColor("#192024"));
            FondationUtil.setButtonStyle(mRightButton, Color.parseColor("#0F1315"));
        }else {
            FondationUtil.setButtonStyle(mLeftButton, Color.parseColor("#0F1315"));
            FondationUtil.setButtonStyle(mRightButton, Color.parseColor("#192024"));
        }
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the side that is already selected returns early, so the styles are not
                // reapplied.
                if (selectedCountryIndex == 0){
                    return;
                }

                // 1 國內 ２國外
                selectedCountryIndex = 0;
                FondationUtil.setButtonStyle(mLeftButton, Color.parseColor("#192024"));
                FondationUtil.setButtonStyle(mRightButton, Color.parseColor("#0F1315"));
            }
        });

        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCountryIndex == 1){
                    return;
                }

                // 1 國內 ２國外
                selectedCountryIndex = 1;
                FondationUtil.setButtonStyle(mLeftButton, Color.parseColor("#0F1315"));
                FondationUtil.setButtonStyle(mRightButton, Color.parseColor("#192024"));
            }
        });

        itemDescriptionTextView = rootView.findViewById(R.id.item_description);
        itemDescriptionTextView.setVisibility(View.VISIBLE);
        itemDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, textSizeBase));

        mLefttPage = rootView.findViewById(R.id.leftPage);
        mLefttPage.setVisibility(View.VISIBLE);
        mListView = rootView.findViewById(R.id.listview);
        mListView.setAdapter(new CustomListViewAdapter(mContext, testData));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog stays up until onDestroyView dismisses it when this view is torn
                // down.
                mFunctionHost.showProgressDialog();

                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FondationQueryRankResultFrame");

                Bundle bundleConfig = new Bundle();
                // Maps the index to the code the result event expects: index 0 becomes CountryType
                // 1 and index 1 becomes 2. For example, with the right button selected, clicking
                // the fourth row sends CountryType 2 and RankPageNum 3.
                bundleConfig.putInt("CountryType", selectedCountryIndex == 0?  1 :2);
                bundleConfig.putInt("RankPageNum", position);
                bundle.putBundle("Config", bundleConfig);
                // Passes request code 0 and the parent fragment to the host, which dispatches the
                // FondationQueryRankResultFrame event.
                mFunctionHost.doFunctionEvent(bundle, 0, getParentFragment());
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog opened by a row click, so it does not outlive this screen.
        mFunctionHost.dismissProgressDialog();
    }

    /**
     * Adapter over a fixed String array. getCount is the array length, and getView builds each row
     * from items[position].
     */
    private class CustomListViewAdapter extends BaseAdapter{

        Context context;
        String[] items;

        public CustomListViewAdapter(Context context, String[] items){
            this.context = context;
            this.items = items;
        }
        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Inflates a fresh row on each call rather than reusing the passed-in view. It then
            // hides item_type, shows a right arrow sized at 20 scaled units with a 3-unit right
            // margin, and sets the title.
            LayoutInflater inflater = LayoutInflater.from(getContext());

            View v = inflater.inflate(R.layout.fundation_listview_item, viewGroup, false);

            TextView title = v.findViewById(R.id.item_title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, textSizeBase));

            TextView tv = v.findViewById(R.id.item_type);
            tv.setVisibility(View.GONE);

            ImageView iv = v.findViewById(R.id.itme_shape);
            iv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_right_white));

            // The cast needs the arrow image to sit directly in a ConstraintLayout. Its params are
            // changed in place before the row is laid out.
            ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) iv.getLayoutParams();

            param.height = (int) UICalculator.getRatioWidth(mContext, 20);
            param.width = (int) UICalculator.getRatioWidth(mContext, 20);
            param.rightMargin = (int) UICalculator.getRatioWidth(mContext, 3);

            title.setText(items[position]);

            // Only the first and last rows get a background drawable, recolored to the
            // selected-button color. With a single item, position 0 passes both tests and the
            // first drawable is chosen.
            if (position == 0 || position == items.length-1){

                Drawable background = context.getResources().getDrawable(position == 0? R.drawable.tab_common_search_view_v2_pressed : R.drawable.fondation_listview_down_shape);
                GradientDrawable shape = (GradientDrawable) background;
                shape.setColor(Color.parseColor("#192024"));
                // The row was inflated with attachToRoot false and has no parent yet, so
                // getRootView returns the row itself, which must be a ConstraintLayout for this
                // cast.
                ConstraintLayout rowRoot = (ConstraintLayout) v.getRootView();

                rowRoot.setBackground(shape);
            }
            return v;
        }
    }

}
