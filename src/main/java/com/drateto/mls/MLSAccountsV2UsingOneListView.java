/*
 * Builds the account-function screen as one tab per product list, each tab an expandable list with
 * one or two groups that are all expanded. A row tap opens a web-service dialog or runs an account
 * command through the inherited query machinery. The reply comes back through callback, which
 * sends each part to messageHandler or urlHandler by message code. funcListMap is shared state:
 * createAccountsTitleAndView fills it by tab name, and the adapter reads it lazily while the rows
 * are drawn.
 */
package com.drateto.mls;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountsImageHelper;
import com.drateto.securities.accounts.AlertMsgObj;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.AccountsV2UsingOneListView;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

public class MLSAccountsV2UsingOneListView extends AccountsV2UsingOneListView {
    /**
     * Adapter for one tab. It keeps only counts, the tab name and the trade-button list, and reads
     * the function rows from funcListMap on each call. A funcListMap value is a two-column array:
     * column 0 is the display text and column 1 is the function code.
     */
    private class MyExpandableAdapter extends BaseExpandableListAdapter {
        /**
         * Trade-button entries for group 0. Its size also offsets the numbers shown in the
         * account-function group.
         */
        private ArrayList<String> allTradeButton;
        private int groupCount;
        private String tabName;
        private int tradeModeItemCount;

        /**
         * tradeModeItemCount is passed separately, but createTabView always sets it to
         * allTradeButton.size().
         */
        public MyExpandableAdapter(int groupCount, int tradeModeItemCount, String tabName, ArrayList<String> allTradeButton) {
            this.groupCount = groupCount;
            this.tabName = tabName;
            this.tradeModeItemCount = tradeModeItemCount;
            this.allTradeButton = allTradeButton;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
            // View-holder reuse: a new row is inflated only when the list has no recycled view. A
            // recycled view carries its holder as its tag.
            AccountsImageHelper.ViewHolder holder;
            if (convertView == null) {
                holder = new AccountsImageHelper.ViewHolder();
                convertView = MLSAccountsV2UsingOneListView.this.activity.getLayoutInflater().inflate(R.layout.account_list_item, viewGroup, false);
                holder.frame = (LinearLayout) convertView.findViewById(R.id.frame);
                holder.icon = (ImageView) convertView.findViewById(R.id.imgView);
                holder.title = (TextView) convertView.findViewById(R.id.txtView);
                holder.divider = convertView.findViewById(R.id.divider);
                holder.circle = (TextView) convertView.findViewById(R.id.textview_circle_number);
                convertView.setTag(holder);
            } else {
                holder = (AccountsImageHelper.ViewHolder) convertView.getTag();
            }
            // The icon is made visible and sized on every call because a recycled row may come
            // from the other group. The 40 is scaled by UICalculator.getRatioWidth, so width and
            // height are always equal.
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.getLayoutParams().width = (int) UICalculator.getRatioWidth(MLSAccountsV2UsingOneListView.this.activity, 40);
            holder.icon.getLayoutParams().height = (int) UICalculator.getRatioWidth(MLSAccountsV2UsingOneListView.this.activity, 40);
            holder.position = childPosition;
            // With two groups, group 0 holds the trade buttons and the other group the account functions
            if (this.groupCount <= 1 || groupPosition != 0) {
                // In multi-securities mode, a row whose code is "@SKIS" is hidden. Every other
                // row, and every row outside that mode, is drawn and made clickable.
                if (!ACCInfo.getInstance().isMultiSecurities() || !MLSAccountsV2UsingOneListView.this.funcListMap.get(this.tabName)[childPosition][1].equals("@SKIS")) {
                    convertView.setVisibility(View.VISIBLE);
                    // Numbering continues from the trade group. With 3 trade buttons, account
                    // child 0 shows 4 and child 1 shows 5. With no trade buttons, numbering starts
                    // at 1. The number comes from childPosition, so a hidden row still takes its
                    // number.
                    MLSAccountsV2UsingOneListView.this.loadButtonIcon(holder, this.allTradeButton.size() + childPosition + 1, childPosition);
                    // The display text is trimmed and sized to fit the screen width, up to
                    // titleTextSize2.
                    UICalculator.getAutoTextSize(holder.title, MLSAccountsV2UsingOneListView.this.funcListMap.get(this.tabName)[childPosition][0].trim(), MLSAccountsV2UsingOneListView.this.screenWidth, MLSAccountsV2UsingOneListView.this.titleTextSize2);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The network check runs first, so no dialog or query starts offline.
                            // The user gets a long toast instead.
                            if (!TPUtil.isNetworkAvailable(MLSAccountsV2UsingOneListView.this.activity)) {
                                Toast.makeText(MLSAccountsV2UsingOneListView.this.activity, "無可用網路或交易主機連線異常，暫時無法使用帳務功能。", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The dialog title is the text after the first "-", trimmed. For "A -
                            // Balance", titleStart is 2 and the title is "Balance". With no dash,
                            // indexOf gives -1, titleStart is 0, and the whole text is used.
                            int titleStart = MLSAccountsV2UsingOneListView.this.funcListMap.get(MyExpandableAdapter.this.tabName)[childPosition][0].indexOf("-") + 1;
                            String title = MLSAccountsV2UsingOneListView.this.funcListMap.get(MyExpandableAdapter.this.tabName)[childPosition][0].substring(titleStart).trim();
                            String funcCode = MLSAccountsV2UsingOneListView.this.funcListMap.get(MyExpandableAdapter.this.tabName)[childPosition][1];
                            // These seven codes open a web-service dialog instead of an account
                            // query. They skip the CheckAccState check below.
                            if (!TextUtils.isEmpty(funcCode) && (funcCode.equals("@MLSBB") || funcCode.equals("@MLSPP") || funcCode.equals("@MLSTS") || funcCode.equals("@MLSAIC") || funcCode.equals("@MLSCII") || funcCode.equals("@MLSBA") || funcCode.equals("@MLSTT"))) {
                                // Starts at a value no case uses. The guard above lets only the
                                // seven listed codes reach this switch, so one case always sets
                                // codeIndex, and the default branch with a null dialog is not
                                // reached.
                                char codeIndex = 65535;
                                switch (funcCode) {
                                    case "@MLSAIC":
                                        codeIndex = 0;
                                        break;
                                    case "@MLSCII":
                                        codeIndex = 1;
                                        break;
                                    case "@MLSBA":
                                        codeIndex = 2;
                                        break;
                                    case "@MLSBB":
                                        codeIndex = 3;
                                        break;
                                    case "@MLSPP":
                                        codeIndex = 4;
                                        break;
                                    case "@MLSTS":
                                        codeIndex = 5;
                                        break;
                                    case "@MLSTT":
                                        codeIndex = 6;
                                        break;
                                }
                                // Each code selects a different key string for
                                // MLSWebServiceDialog. All seven dialogs get the same title and
                                // arguments.
                                Dialog dialog;
                                switch (codeIndex) {
                                    case 0:
                                        dialog = new MLSWebServiceDialog(MLSAccountsV2UsingOneListView.this.activity, "MLSAIC_URL", title, Boolean.valueOf(false), null);
                                        break;
                                    case 1:
                                        dialog = new MLSWebServiceDialog(MLSAccountsV2UsingOneListView.this.activity, "MLSCII_URL", title, Boolean.valueOf(false), null);
                                        break;
                                    case 2:
                                        dialog = new MLSWebServiceDialog(MLSAccountsV2UsingOneListView.this.activity, "MLSBA_URL", title, Boolean.valueOf(false), null);
                                        break;
                                    case 3:
                                        dialog = new MLSWebServiceDialog(MLSAccountsV2UsingOneListView.this.activity, "skbankRP", title, Boolean.valueOf(false), null);
                                        break;
                                    case 4:
                                        dialog = new MLSWebServiceDialog(MLSAccountsV2UsingOneListView.this.activity, "MLSPP_URL", title, Boolean.valueOf(false), null);
                                        break;
                                    case 5:
                                        dialog = new MLSWebServiceDialog(MLSAccountsV2UsingOneListView.this.activity, "MLSTS_URL", title, Boolean.valueOf(false), null);
                                        break;
                                    case 6:
                                        dialog = new MLSWebServiceDialog(MLSAccountsV2UsingOneListView.this.activity, "MLSTT_URL", title, Boolean.valueOf(false), null);
                                        break;
                                    default:
                                        dialog = null;
                                        break;
                                }
                                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                                        // Back dismisses the dialog and consumes the event, and
                                        // lets every other key pass through.
                                        if (keyCode != KeyEvent.KEYCODE_BACK) {
                                            return false;
                                        }
                                        dialogInterface.dismiss();
                                        return true;
                                    }
                                });
                                // Returning here ends the tap, so a web-service code never also
                                // reaches doCommand.
                                dialog.show();
                                return;
                            }
                            // Every other code runs only when CheckAccState passes for this tab.
                            // doCommand then gets the row index and the tab name.
                            if (MLSAccountsV2UsingOneListView.this.CheckAccState(MyExpandableAdapter.this.tabName)) {
                                MLSAccountsV2UsingOneListView.this.doCommand(childPosition, MyExpandableAdapter.this.tabName);
                            }
                        }
                    });
                    return convertView;
                }
                // A hidden row is GONE, so it takes no space.
                convertView.setVisibility(View.GONE);
                return convertView;
            }
            // Trade-button row in group 0. Its number is childPosition + 1, so the buttons run
            // from 1 to allTradeButton.size(). createOrderButton and loadOrderIcon get the same
            // number.
            String tradeButton = this.allTradeButton.get(childPosition);
            MLSAccountsV2UsingOneListView.this.createOrderButton(this.tabName, holder, this.allTradeButton, tradeButton, childPosition + 1);
            MLSAccountsV2UsingOneListView.this.loadOrderIcon(String.valueOf(childPosition + 1), holder);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The order of checks matches getChildView. Group 0 has trade-button children only
            // when there are two groups, and every other group lists the tab's functions.
            if (this.groupCount > 1 && groupPosition == 0) {
                return this.tradeModeItemCount;
            }
            // A tab with no entry in funcListMap yields an empty group instead of failing.
            if (MLSAccountsV2UsingOneListView.this.funcListMap.get(this.tabName) != null) {
                return MLSAccountsV2UsingOneListView.this.funcListMap.get(this.tabName).length;
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return this.groupCount;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            // A new TextView is built on every call, and the recycled view is ignored. The header
            // text is sized against the full screen width, up to a scaled size of 18.
            TextView textView = new TextView(MLSAccountsV2UsingOneListView.this.activity);
            textView.setTextColor(Color.WHITE);
            // Same group test as getChildView. The account-function header and the trade header
            // differ only in background color and text.
            if (this.groupCount <= 1 || groupPosition != 0) {
                textView.setBackgroundColor(-12378368);
                textView.setPadding(10, 10, 0, 10);
                UICalculator.getAutoTextSize(textView, "帳務", (int) UICalculator.getWidth(MLSAccountsV2UsingOneListView.this.activity), UICalculator.getRatioWidth(MLSAccountsV2UsingOneListView.this.activity, 18));
            } else {
                textView.setBackgroundColor(-16764343);
                textView.setPadding(10, 10, 0, 10);
                UICalculator.getAutoTextSize(textView, "交易功能", (int) UICalculator.getWidth(MLSAccountsV2UsingOneListView.this.activity), UICalculator.getRatioWidth(MLSAccountsV2UsingOneListView.this.activity, 18));
            }
            return textView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are never selectable through the list. The account-function rows take taps
            // through the click listener set in getChildView.
            return false;
        }
    }

    /**
     * Click listener for an order menu button. It captures the menu item, its index and the tab
     * name at creation.
     */
    private class MLSExtendOrderButtonClickListener implements View.OnClickListener {
        AccountMenuHelper.MenuItem menuItem;
        int position;
        private final String tab;

        public MLSExtendOrderButtonClickListener(AccountMenuHelper.MenuItem menuItem, int position, String tab) {
            this.menuItem = menuItem;
            this.position = position;
            this.tab = tab;
        }

        @Override
        public void onClick(View view) {
            // Without an account for this tab, it posts code 7 with the configured no-account
            // message and starts nothing.
            if (!AccountHelper.hasAccount(this.tab)) {
                MLSAccountsV2UsingOneListView.this.messageHandler.sendMessage(MLSAccountsV2UsingOneListView.this.messageHandler.obtainMessage(7, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
                return;
            }
            String itemCommand = this.menuItem.itemCommand;
            String itemCommandCode = this.menuItem.itemCommandCode;
            // A command code starting with "%" is forwarded to AccountDetailHelper under the fixed
            // name "AccountsV2" and code 100250, with no detail parameter built.
            if (itemCommandCode.startsWith("%")) {
                AccountDetailHelper.create((IFunction) MLSAccountsV2UsingOneListView.this.activity).forward("AccountsV2", 100250, itemCommandCode);
                return;
            }
            // Builds the request string as "code=command". The result is stored in the shared
            // detailParameter field, and the fields below fill it before the query starts.
            AccountsDetail.Parameter parameter = new AccountsDetail.Parameter(itemCommandCode + "=" + itemCommand);
            MLSAccountsV2UsingOneListView.this.detailParameter = parameter;
            parameter.isTlist = true;
            MLSAccountsV2UsingOneListView.this.detailParameter.pageTitle = this.menuItem.itemName;
            MLSAccountsV2UsingOneListView.this.detailParameter.funcSelectIndex = this.position;
            MLSAccountsV2UsingOneListView.this.detailParameter.menuItem = this.menuItem;
            // The function list comes from the account object for this item's menu type. The list
            // stored here therefore matches the item's product.
            MLSAccountsV2UsingOneListView.this.detailParameter.funcList = UserGroup.getInstance().getACO().getAccountsFuncList(this.menuItem.menuType);
            MLSAccountsV2UsingOneListView.this.detailParameter.source = 1;
            // "@WMLSG" is the only code that sets skip-check-accounts before the query. Other
            // codes leave the dialog's flag as it is.
            if (itemCommandCode.equals("@WMLSG")) {
                MLSAccountsV2UsingOneListView.this.accountDialog.setSkipCheckAccounts(true);
            }
            MLSAccountsV2UsingOneListView.this.accountDialog.executeQuery(itemCommandCode, itemCommand, null, null);
        }
    }

    private void changeCircleSize(final TextView textView) {
        textView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout, when the width is known. Setting height to width
                // makes the background a circle. The text size of 60 is in pixels.
                if (textView.getHeight() != textView.getWidth()) {
                    textView.setHeight(textView.getWidth());
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60.0f);
            }
        });
    }

    @Override
    protected View createTabView(String tabName) {
        // groupCount decides whether the trade group exists, and the adapter uses it for every
        // position test.
        final int groupCount;
        View inflate = this.activity.getLayoutInflater().inflate(R.layout.accounts_v2_with_expandablelistview, null);
        ExpandableListView expandableListView = (ExpandableListView) inflate.findViewById(R.id.expandableListView);
        expandableListView.setGroupIndicator(null);
        // Returning true consumes group clicks. The groups, expanded below, therefore cannot be
        // collapsed.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long j) {
                return true;
            }
        });
        // There are two groups in multi-securities mode or once initialized. Trade buttons are
        // loaded only when initialized, so in multi-securities mode before that, group 0 shows its
        // header with no children.
        if (ACCInfo.getInstance().isMultiSecurities() || initialized) {
            groupCount = 2;
        } else {
            groupCount = 1;
        }
        ArrayList tradeButtonNecessity = initialized ? getTradeButtonNecessity(tabName) : new ArrayList();
        expandableListView.setAdapter(new MyExpandableAdapter(groupCount, tradeButtonNecessity.size(), tabName, tradeButtonNecessity));
        // Every group is expanded once, at creation, and the click listener above keeps it that
        // way.
        for (int i = 0; i < groupCount; i++) {
            expandableListView.expandGroup(i);
        }
        return inflate;
    }

    @Override
    protected void loadButtonIcon(AccountsImageHelper.ViewHolder viewHolder, int index, int position) {
        // INVISIBLE keeps the icon's space in the layout while the numbered circle shows in
        // its place.
        viewHolder.icon.setVisibility(View.INVISIBLE);
        viewHolder.circle.setVisibility(View.VISIBLE);
        viewHolder.circle.setText(String.valueOf(index));
        viewHolder.circle.setTextColor(getResources().getColor(R.color.accounts_list_item_trade_circle_number));
        viewHolder.circle.setBackground(getResources().getDrawable(R.drawable.ic_circle_accounts_counter));
        // changeCircleSize then matches the height to the resulting width.
        viewHolder.circle.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        changeCircleSize(viewHolder.circle);
    }

    @Override
    protected void loadOrderIcon(String iconName, AccountsImageHelper.ViewHolder viewHolder) {
        // The superclass runs first. Its icon is then hidden with INVISIBLE and replaced by a
        // numbered circle in the order colors, sized like loadButtonIcon's circle.
        super.loadOrderIcon(iconName, viewHolder);
        viewHolder.icon.setVisibility(View.INVISIBLE);
        viewHolder.circle.setVisibility(View.VISIBLE);
        viewHolder.circle.setText(iconName);
        viewHolder.circle.setTextColor(getResources().getColor(R.color.accounts_list_item_order_circle_number));
        viewHolder.circle.setBackground(getResources().getDrawable(R.drawable.ic_circle_order_counter));
        viewHolder.circle.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        changeCircleSize(viewHolder.circle);
    }

    @Override
    public void callback(TPTelegramData data) {
        // A nonzero peterCode or gatewayCode is a transport-level failure, so the data is not
        // parsed.
        if (data.peterCode != 0 || data.gatewayCode != 0) {
            callbackFailHandle(data.message);
            return;
        }
        // A missing parsed object is treated the same as a failure code, and data.message goes to
        // callbackFailHandle.
        AccountsObject accountsObject = (AccountsObject) data.tp;
        if (accountsObject == null) {
            callbackFailHandle(data.message);
            return;
        }
        // A message with no action is posted as code 3, and the progress dialog closes. Only
        // "W8001" and "WBNK" replies stop there. All other replies go on to the checks below.
        if (!TextUtils.isEmpty(accountsObject.getMSG())) {
            if (accountsObject.getMSGACT() == null) {
                this.messageHandler.sendMessage(this.messageHandler.obtainMessage(3, accountsObject.getMSG()));
                this.function.dismissProgressDialog();
                if (data.parse_funcID.startsWith("W8001") || data.parse_funcID.startsWith("WBNK")) {
                    return;
                }
            } else if (accountsObject.getMSGACT().startsWith("@")) {
                // An action starting with "@" is resolved through the object's link-function map
                // to a command. The command and the message are posted together as code 5. A
                // non-null action without "@" posts nothing for the message.
                String command = accountsObject.getLink_Func().get(accountsObject.getMSGACT());
                AlertMsgObj alertMsgObj = new AlertMsgObj(accountsObject.getMSG(), command);
                this.messageHandler.sendMessage(this.messageHandler.obtainMessage(5, alertMsgObj));
                this.function.dismissProgressDialog();
            }
        }
        // && binds tighter than ||. Every "W3333" reply matches, and a "WKYC" reply matches only
        // when the product ID is "MEGA". A match posts the whole object as code 4 and skips the
        // HTML, URL and dialog handling below.
        if (data.parse_funcID.startsWith("W3333") || this.accInfo.getTPProdID().equals("MEGA") && data.parse_funcID.startsWith("WKYC")) {
            this.function.dismissProgressDialog();
            Message message = new Message();
            message.what = 4;
            message.obj = accountsObject;
            this.messageHandler.sendMessage(message);
            return;
        }
        // These three checks do not exclude one another. One reply can post HTML as code 1 and a
        // dialog as code 17 in the same call.
        if (!TextUtils.isEmpty(accountsObject.getHTML())) {
            this.messageHandler.sendMessage(this.messageHandler.obtainMessage(1, accountsObject));
        }
        // A URL is handled only when there is no HTML, so HTML takes precedence when both are
        // present.
        if (!TextUtils.isEmpty(accountsObject.getURL()) && TextUtils.isEmpty(accountsObject.getHTML())) {
            this.urlHandler.sendMessage(this.urlHandler.obtainMessage(4, accountsObject));
        }
        // Code 17 is posted only when DLG has a non-empty first entry. A null array, an empty
        // array or a blank first entry posts nothing.
        if (accountsObject.getDLG() != null && accountsObject.getDLG().length != 0 && !TextUtils.isEmpty(accountsObject.getDLG()[0])) {
            this.messageHandler.sendMessage(this.messageHandler.obtainMessage(17, accountsObject));
        }
    }

    @Override
    protected void createAccountsTitleAndView() {
        // Each tab's list is put into funcListMap before its view is built, because the adapter
        // looks the list up by tab name. pageViews and pageTitles grow together, so their indices
        // stay paired.
        if (UserGroup.getInstance().getACO().getLIST() != null) {
            this.funcListMap.put("證券", UserGroup.getInstance().getACO().getLIST());
            this.pageViews.add(createTabView("證券"));
            this.pageTitles.add("證券");
        }
        if (UserGroup.getInstance().getACO().getFOLIST() != null) {
            this.funcListMap.put("期權", UserGroup.getInstance().getACO().getFOLIST());
            this.pageViews.add(createTabView("期權"));
            this.pageTitles.add("期權");
        }
        // The two overseas tabs are added only outside multi-securities mode.
        if (!(UserGroup.getInstance().getACO().getELIST() == null || ACCInfo.getInstance().isMultiSecurities())) {
            this.funcListMap.put(AccountHelper.TAB_OFUTURES, UserGroup.getInstance().getACO().getELIST());
            this.pageViews.add(createTabView(AccountHelper.TAB_OFUTURES));
            this.pageTitles.add(AccountHelper.TAB_OFUTURES);
        }
        if (!(UserGroup.getInstance().getACO().getGLIST() == null || ACCInfo.getInstance().isMultiSecurities())) {
            this.funcListMap.put(AccountHelper.TAB_OSTOCK, UserGroup.getInstance().getACO().getGLIST());
            this.pageViews.add(createTabView(AccountHelper.TAB_OSTOCK));
            this.pageTitles.add(AccountHelper.TAB_OSTOCK);
        }
        // The fund tab is added once ILIST or TILIST exists. It shows the one that exists, or both
        // merged by CombinefuncList when both do.
        if (UserGroup.getInstance().getACO().getILIST() == null && UserGroup.getInstance().getACO().getTILIST() == null) {
            return;
        }
        if (UserGroup.getInstance().getACO().getILIST() == null || UserGroup.getInstance().getACO().getTILIST() == null) {
            if (UserGroup.getInstance().getACO().getTILIST() != null) {
                this.funcListMap.put("基金", UserGroup.getInstance().getACO().getTILIST());
            } else {
                this.funcListMap.put("基金", UserGroup.getInstance().getACO().getILIST());
            }
        } else {
            this.funcListMap.put("基金", CombinefuncList(UserGroup.getInstance().getACO().getILIST(), UserGroup.getInstance().getACO().getTILIST()));
        }
        this.pageViews.add(createTabView("基金"));
        this.pageTitles.add("基金");
    }

    @Override
    protected void createTitleView(AccountMenuHelper.MenuItem menuItem, int index, AccountsImageHelper.ViewHolder viewHolder) {
        super.createTitleView(menuItem, index, viewHolder);
        // The tab stays "" when menuStockType matches none of the five types. The listener then
        // checks accounts under an empty tab name.
        String tab = "";
        AccountMenuHelper.MenuStockType menuStockType = menuItem.menuStockType;
        if (menuStockType == AccountMenuHelper.MenuStockType.SO) {
            tab = "證券";
        } else if (menuStockType == AccountMenuHelper.MenuStockType.FO) {
            tab = "期權";
        } else if (menuStockType == AccountMenuHelper.MenuStockType.GO) {
            tab = AccountHelper.TAB_OSTOCK;
        } else if (menuStockType == AccountMenuHelper.MenuStockType.EO) {
            tab = AccountHelper.TAB_OFUTURES;
        } else if (menuStockType == AccountMenuHelper.MenuStockType.IO) {
            tab = "基金";
        }
        // The title view's frame gets the click listener, so a tap anywhere on the item runs the
        // order command for its tab.
        viewHolder.frame.setOnClickListener(new MLSExtendOrderButtonClickListener(menuItem, index, tab));
    }

    /**
     * Receives the URL-only replies that callback posts as code 4. Other codes are ignored.
     */
    protected Handler urlHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 4) {
                AccountsObject accountsObject = (AccountsObject) message.obj;
                // URL mode "0" closes the progress dialog and opens the URL through an ACTION_VIEW
                // intent in another app.
                if (accountsObject.getURLMODE().equals("0")) {
                    MLSAccountsV2UsingOneListView.this.function.dismissProgressDialog();
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(accountsObject.getURL()));
                    MLSAccountsV2UsingOneListView.this.activity.startActivity(intent);
                    return;
                }
                // Every other URL mode is handed to messageHandler under code 4, the same code
                // callback uses for its "W3333" and "WKYC" replies.
                MLSAccountsV2UsingOneListView.this.messageHandler.sendMessage(MLSAccountsV2UsingOneListView.this.messageHandler.obtainMessage(4, accountsObject));
            }
        }
    };
}
