/*
 * Supplies the China-market type-quote screen's action bars and list-item look on top of
 * BaseTypeQuoteCN. The main bar's back pops the fragment. When the config enables it, that bar
 * also gets a right button that starts the SubBrokerageOrder event or shows an alert. The sub-type
 * bar's back resets the type, market, title and code and name lists to the CN list and then
 * signals the handler with message 1. Items fill the width, use a light gray text background and
 * take their color from the skin.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.util.Properties;

/**
 * <p>
 * Fragment for 陸股類型行情
 * </p>
 *
 */
public class TypeQuoteCN_V2 extends BaseTypeQuoteCN {

  private final String TAG = "TypeQuoteCNV2";

  private final boolean DEBUG = false;

  /**
   * Bar shown while inside a sub-type; back returns to the CN type list instead of leaving the
   * fragment.
   */
  @Override
  protected void setSubTypeActionBar(LayoutInflater inflater, ViewGroup container) {
    View actionbar = inflater.inflate(R.layout.actionbar_style_simple,
        container, false);
    DratetoActionBarButton left = (DratetoActionBarButton) actionbar
        .findViewById(R.id.actionbar_left);
    left.setText(messageProperties.getProperty("BACK", ""));
    left.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 回到陸股類型清單
        TypeQuoteCN_V2.this.typeIndex = 1;
        // market must be set before the next two lines, which build the keys "CN_Code" and
        // "CN_Name" from it. If either key is missing, getProperty returns null and split throws.
        TypeQuoteCN_V2.this.market = "CN";
        TypeQuoteCN_V2.this.title = messageProperties.getProperty("TYPE_QUOTE_CN_TITLE");
        TypeQuoteCN_V2.this.codes = configProperties.getProperty(market +
                "_Code").split(",");
        TypeQuoteCN_V2.this.names = configProperties.getProperty(market +
                "_Name").split(",");

        // The message is sent only after every field above is assigned.
        TypeQuoteCN_V2.this.handler.sendEmptyMessage(1);
      }
    });

    // 設定標題
    this.titleView = actionbar.findViewById(R.id.actionbar_title);
    ((DratetoTextView) this.titleView).setTextSize(UICalculator.getRatioWidth(
        this.activity, 20));
    ((DratetoTextView) this.titleView).setGravity(Gravity.CENTER);
    ((DratetoTextView) this.titleView).setText(title);

    actionBar().setDisplayOptions (ActionBar.DISPLAY_SHOW_CUSTOM);
    actionBar().setCustomView(actionbar);
  }

  @Override
  protected int getHeaderVisibility() {
    // 8 is the value of View.GONE.
    return 8;
  }

  /**
   * Left empty, so tapping a type item does nothing in this subclass.
   */
  @Override
  protected void onTypeItemClick(View view, final int position) {
  }

  @Override
  protected void setActionBar(LayoutInflater inflater,
      ViewGroup container) {
    View actionbar = inflater.inflate(R.layout.actionbar_style_simple,
        container, false);
    DratetoActionBarButton left = (DratetoActionBarButton) actionbar
        .findViewById(R.id.actionbar_left);
    left.setText(messageProperties.getProperty("BACK", ""));
    left.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Leaves the fragment by popping the back stack.
        TypeQuoteCN_V2.this.getFragmentManager().popBackStack();
      }
    });

    // 設定標題
    this.titleView = actionbar.findViewById(R.id.actionbar_title);
    ((DratetoTextView) this.titleView).setTextSize(UICalculator.getRatioWidth(
        this.activity, 20));
    ((DratetoTextView) this.titleView).setGravity(Gravity.CENTER);
    ((DratetoTextView) this.titleView).setText(title);

    // This local variable shadows the inherited configProperties field inside this method.
    Properties configProperties = CommonUtility.getConfigProperties(activity);
    // The default "N" keeps the right button hidden when the key is absent; only an exact "Y"
    // shows it.
    if (configProperties.getProperty("SubBrokerageOrderCN", "N").equals("Y")) {
      final DratetoActionBarButton rightBtn = (DratetoActionBarButton) actionbar
          .findViewById(R.id.actionbar_right);
      // A fully opaque ARGB color.
      rightBtn.setTextColor(0xFF24ADF6);
      rightBtn.setBackgroundResource(R.drawable.frame_24adf6);
      rightBtn.setText(TradeImpl.accInfo.getMessage("Apply_For_Real_Time_Stocks_CN"));
      rightBtn.setVisibility(View.VISIBLE);
      rightBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Preferences are reloaded on each click, and the presence of the key "qac" decides
          // between the event and the alert.
          SharePreferenceManager mgr = new SharePreferenceManager(activity);
          mgr.loadPreference();
          if (mgr.contains("qac")) {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "SubBrokerageOrder");
            // The bundle names the EventManager function type and the SubBrokerageOrder event for
            // functionCaller to dispatch.
            functionCaller.doFunctionEvent(bundle);
          } else {
            DialogUtility.showSimpleAlertDialog(activity, "申請連結失效，請聯絡客服。").show();
          }
        }
      });
    }

    actionBar().setDisplayOptions (ActionBar.DISPLAY_SHOW_CUSTOM);
    actionBar().setCustomView(actionbar);
  }

  @Override
  protected AbsListView.LayoutParams setItemLayoutParams() {
    // Each list item fills the list width and wraps its content height.
    return new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  @Override
  protected int setItemResLayoutId() {
    return R.layout.item_menu_common_v4;
  }

  /**
   * The incoming color is ignored; every item gets Color.LTGRAY.
   */
  @Override
  protected int setItemTextBackgroundColor(int testView1_backGroundColor) {
    // 設定背景色

    return Color.LTGRAY;
  }

  /**
   * Item text color comes from the skin entry Z05, so it follows the active skin.
   */
  @Override
  protected int setItemTextColor() {
    // 設定item的色碼

    return SkinUtility.getColor(SkinKey.Z05);
  }

}
