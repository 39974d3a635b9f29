/*
 * Shows the vote items returned by the TDCC002 request one page at a time as a checkable list, and
 * leads from a checked row to the vote, detail, delete or fix screens. onCreateView builds the
 * list with an empty CustomAdapter and calls doRequest for page 1. onRSFinish either replaces the
 * adapter data or, after the load row was tapped, appends the next page to it. The adapter caches
 * one row view per position and uses each checkbox's id as its row index, so the check listeners
 * and the buttons they tag can find that row's JSON object. The VOTE_STATUS argument, copied into
 * the static voteIndex and the adapter's mTag, picks the status label, the bottom bar and the
 * detail screen, and rows marked DUPLICATE, or all rows when account input is disabled, first ask
 * for an account number that is checked against the loaded rows.
 */
package com.drateto.trade.vote;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.requestdata.TDCC002;
import com.drateto.securities.vote.responsedata.TDCC002Data;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.widget.DratetoCheckBox;
import com.drateto.securities.vote.widget.DratetoEditText;
import com.drateto.trade.R;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads fields it never declares, such as activity, accInfo, dialog, voteManager, requestBuilder,
 * mobileStatus and isAccountInputDisabled, from BaseElecVote.
 */
public class ElecVoteMainSelect extends BaseElecVote {
    /**
     * Parent passed to onCreateView; used only as the layout-params parent when inflating the
     * account input dialog, with attach set to false.
     */
    ViewGroup container;
    /**
     * Name of the request sent by doRequest and the only reply name onRSFinish handles; doRequest
     * strips "TDCC" from it, so the short name passed to sendRequest is "002".
     */
    String telName = "TDCC002";
    boolean reloadRequested = false;

    /**
     * Static, so every instance of this fragment shares it and it outlives each one; onCreateView
     * sets 0, 1 or 2 for VOTE_STATUS U, V or E and leaves it unchanged for any other value. It
     * becomes the adapter's mTag on each full reload.
     */
    private static int voteIndex;
    private ListView lv_select;
    private View layout_2;
    /**
     * Replaced by addAdapterData on each appended page, so read it through this field rather than
     * keeping an earlier reference.
     */
    private CustomAdapter voteAdapter;
    /**
     * Page index of the last successful reply, set by checkLoadInfo; the load row asks for
     * PAGEINDEX + 1.
     */
    private int PAGEINDEX = 1;
    /**
     * True from a tap on the load row until the next reply or failure; it tells onRSFinish to
     * append the page instead of replacing the list.
     */
    private boolean isLoadPage = false;
    private TextView tv_tab_title1;
    boolean bottomFuncShown = false;
    /**
     * SECURITIES argument, sent unchanged with every request; empty when the fragment has no
     * arguments.
     */
    private String value_securities = "";
    /**
     * VOTE_STATUS argument: U, V or E picks the tab, and listener_detail passes it to
     * switchFragment; stays empty when the fragment has no arguments.
     */
    private String value_state = "";

    /**
     * Lets the overlap notice appear only for the first reply that carries one, for the life of
     * this fragment instance.
     */
    private boolean isOverLapMsgShow = true;

    /**
     * Values shared by voteIndex and the adapter's mTag; they pick each row's status label, its
     * check listener and so its bottom bar.
     */
    private static final int STATE_VOTE_NO = 0;
    private static final int STATE_VOTE_DONE = 1;
    private static final int STATE_VOTE_TIME_LIMIT = 2;

    /**
     * Holder stored as the row view's tag, so a cached row can be refilled without new
     * findViewById calls.
     */
    class ViewTag {
        DratetoCheckBox checkBox;
        TextView itemId, itemName, dateOpen, dateStart, dateEnd, state;
    }

    /**
     * Adapter over a JSONArray of vote items where each row has a checkbox; at most one row stays
     * checked, and that row decides which bottom bar appears and which item its buttons act on.
     */
    private class CustomAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Tab state, one of the STATE_VOTE constants, applied to every row alike.
         */
        private int mTag;
        private ArrayList<CheckBox> arrayListCB = new ArrayList();
        /**
         * Row views keyed by position, kept until setVoteArray; showBottomFuncLayout walks keys 0
         * to size minus one, so it relies on the cached positions forming that unbroken range.
         */
        private HashMap<Integer, View> mapcb = new HashMap<Integer, View>();
        /**
         * Held by reference; addAdapterData appends later pages to this same object before
         * wrapping it in a new adapter.
         */
        private JSONArray voteDataArray = new JSONArray();

        public CustomAdapter(Context context, int tag, JSONArray voteArray) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);

            mTag = tag;

            this.voteDataArray = voteArray;
        }

        public JSONArray getVoteData() {
            return voteDataArray;
        }

        public void setVoteArray(JSONArray voteArray) {
            // The adapter ends up holding the caller's array itself, not a copy.
            voteDataArray = new JSONArray();
            voteDataArray = voteArray;

            // Cleared with each new data set, together with the views cached in mapcb.
            arrayListCB.clear();
            mapcb.clear();
        }

        public void setTag(int tag) {
            mTag = tag;
        }

        /**
         * A null array counts as an empty list.
         */
        public int getCount() {
            if (voteDataArray != null) {
                return voteDataArray.length();
            } else {
                return 0;
            }
        }

        /**
         * opt returns null for an index outside the array instead of throwing.
         */
        public Object getItem(int position) {
            return voteDataArray.opt(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewTag holder;
            final View view;

            // Each position gets its own view, cached in mapcb until new data is set, and
            // convertView is never reused. This way a row's checkbox keeps its checked state, and
            // its id stays equal to its position.
            if (mapcb.get(position) == null) {
                view = mInflater.inflate(R.layout.elec_vote_main_listitem, null);

                holder = new ViewTag();
                holder.checkBox = (DratetoCheckBox) view.findViewById(R.id.cb_vote);

                holder.itemId = (TextView) view.findViewById(R.id.tv_itemid);
                holder.itemName = (TextView) view.findViewById(R.id.tv_itemname);
                holder.dateOpen = (TextView) view.findViewById(R.id.tv_date_open);
                holder.dateStart = (TextView) view.findViewById(R.id.tv_date_start);
                holder.dateEnd = (TextView) view.findViewById(R.id.tv_date_end);
                holder.state = (TextView) view.findViewById(R.id.tv_state);

                // The checkbox id is the row position; every listener below reads it back with
                // getId to find its row.
                holder.checkBox.setId(position);

                mapcb.put(position, view);
                view.setTag(holder);
            } else {
                // A cached row keeps its checkbox and checked state; only its listener and texts
                // are set again below.
                view = mapcb.get(position);
                holder = (ViewTag) view.getTag();
                holder.checkBox.setOnCheckedChangeListener(null);
            }

            try {
                // mTag decides the status label and the listener; any value other than DONE or
                // TIME_LIMIT is treated as not voted.
                if (mTag == STATE_VOTE_DONE) {
                    holder.state.setText("已投票");
                    holder.checkBox.setOnCheckedChangeListener(listenerDone);
                } else if (mTag == STATE_VOTE_TIME_LIMIT) {
                    holder.state.setText("已截止");
                    holder.checkBox.setOnCheckedChangeListener(listenerLimit);
                } else {
                    holder.state.setText("未投票");
                    holder.checkBox.setOnCheckedChangeListener(listenerVote);
                }
                // Kept non-focusable so the checkbox does not take focus away from the list row.
                holder.checkBox.setFocusable(false);
                arrayListCB.add(position, holder.checkBox);

                // getString throws JSONException for a missing key, which jumps to the outer catch
                // and leaves this row's later fields as they were; the three dates pass through
                // the inherited transYears before display.
                holder.itemId.setText(voteDataArray.getJSONObject(position).getString("STOCK_ID"));
                holder.itemName.setText(voteDataArray.getJSONObject(position).getString("COMPANY_SHORT_NAME"));
                holder.dateOpen.setText(transYears(voteDataArray.getJSONObject(position).getString("MEETING_DATE")));
                holder.dateStart.setText(transYears(voteDataArray.getJSONObject(position).getString("VOTE_BEGIN_DATE")));
                holder.dateEnd.setText(transYears(voteDataArray.getJSONObject(position).getString("VOTE_END_DATE")));

                // Today in yyyyMMdd form, so it compares as a number with VOTE_END_DATE in the
                // same form.
                String today = PhoneUtility.getSystemDate("yyyyMMdd");

                if (mTag == STATE_VOTE_DONE) {
                    try {
                        String voteEndDate = voteDataArray.getJSONObject(position).getString("VOTE_END_DATE");

                        // Both strings are parsed as integers, so any day after the end date gives
                        // a larger number; such a voted row gets listenerLimit and the deadline
                        // bar instead of the done bar. A date that fails to parse lands in the
                        // inner catch with listenerDone kept and no tag set.
                        if (Integer.parseInt(today) > Integer.parseInt(voteEndDate))
                            holder.checkBox.setOnCheckedChangeListener(listenerLimit);
                        else {
                            // 可否撤銷投票
                            String revocable = voteDataArray.getJSONObject(position).getString("REVOCABLE");
                            // Any value other than N, including null, counts as revocable;
                            // listenerDone reads this tag to choose between the delete button and
                            // its placeholder.
                            if (revocable != null && revocable.equals("N")) {
                                holder.checkBox.setTag("N");
                            } else {
                                holder.checkBox.setTag("Y");
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            holder.checkBox.postInvalidate();

            return view;
        }

        /**
         * Listener for not-voted rows: shows the bar with the vote and detail buttons and tags
         * both with the checked row's position.
         */
        private CompoundButton.OnCheckedChangeListener listenerVote = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                int item = buttonView.getId();

                boolean isShow = showBottomFuncLayout(item, isChecked);

                LinearLayout layout = (LinearLayout) layout_2.findViewById(R.id.layout_vote_no_function);
                if (!isShow) {
                    layout.setVisibility(View.GONE);
                    bottomFuncShown = false;
                } else {
                    if (layout != null) {
                        layout.setVisibility(View.VISIBLE);
                        bottomFuncShown = true;

                        // Tags and listeners are set each time the bar is shown, so the buttons
                        // always act on the row checked last.
                        TextView btn_vote_no = (TextView) layout.findViewById(R.id.tv_vote_no);
                        btn_vote_no.setTag(item);
                        btn_vote_no.setOnClickListener(btnListener_vote);
                        TextView btn_query_no = (TextView) layout.findViewById(R.id.tv_vote_no_query);
                        btn_query_no.setTag(item);
                        btn_query_no.setOnClickListener(listener_detail);
                    }
                }

                // Posted so the refresh runs after this callback returns, from the UI thread's
                // message queue.
                lv_select.post(new Runnable() {
                    public void run() {
                        notifyDataSetChanged();
                        lv_select.invalidateViews();
                    }
                });
            }
        };

        /**
         * Vote button: builds the bundle for the tagged row and opens the vote screen, asking
         * first for an account number when the row is DUPLICATE or account input is disabled.
         */
        private View.OnClickListener btnListener_vote = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                int item = (Integer) v.getTag();

                String stockid = "";
                String acoount = "";
                String company_short_name = "";
                boolean isDuplicate = false;

                // A missing key leaves the later values at their empty or false defaults;
                // DUPLICATE is read last, so if only it is missing the three strings are still
                // filled.
                try {
                    company_short_name = voteDataArray.getJSONObject(item).getString("COMPANY_SHORT_NAME");
                    acoount = voteDataArray.getJSONObject(item).getString("ACCOUNT_NO");
                    stockid = voteDataArray.getJSONObject(item).getString("STOCK_ID");

                    isDuplicate = voteDataArray.getJSONObject(item).getString("DUPLICATE").equals("Y");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Copied into finals so the dialog callback can use them.
                final String mstockid = stockid;
                final String mAcount = acoount;

                final Bundle bundle = getVoteBundle(item, false, false);

                if (isAccountInputDisabled || isDuplicate) {
                    // 主畫面--其他帳戶 是否允許輸入：N
                    LinearLayout aaa = (LinearLayout) activity.getLayoutInflater().inflate(
                            R.layout.elec_vote_account_input, container, false);

                    TextView tx = (TextView) aaa.findViewById(R.id.tv_vote_account_input_text);
                    // The {0} placeholder in the message text is replaced with the company short
                    // name.
                    tx.setText(accInfo.getMessage("ELECVOTE_CHECK_ACCOUNT_NO_TEXT").replace("{0}", company_short_name));

                    final EditText etVoteAccountInput = (EditText) aaa.findViewById(R.id.et_vote_account_input);

                    dialog = DialogUtility.showTwoButtonViewDialog(activity, "提示", aaa, "確定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {

                                    String accno = etVoteAccountInput.getText().toString();

                                    // Checks run in order: empty input, then an account other than
                                    // the row's own for a stock with at most one DUPLICATE row,
                                    // then no loaded row with this stock and account. With stock S
                                    // loaded twice as DUPLICATE under accounts A and B and row A
                                    // checked, typing B passes both checks and opens the vote with
                                    // ACCOUNT_NO B, while typing C fails the last check.
                                    if (!accno.equals("")) {
                                        if (!accno.equals(mAcount) && !checkStockidCount(mstockid)) {
                                            showMessage(accInfo.getMessage("ELECVOTE_ACCOUNT_NO_INPUT_ERROR_TEXT"));
                                        }
                                        else if (!checkAcoount(mstockid, accno)) {
                                            showMessage(accInfo.getMessage("ELECVOTE_ACCOUNT_NO_INPUT_ERROR_TEXT"));
                                        }
                                        else {
                                            // ACCOUNT_NO in the bundle is swapped for the typed
                                            // account only after both checks pass.
                                            bundle.remove("ACCOUNT_NO");
                                            bundle.putString("ACCOUNT_NO", accno);
                                            goToVote(bundle);
                                        }
                                    } else {
                                        showMessage("戶號不可輸入空白!");
                                    }
                                }
                            }, "取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                }
                else {
                    goToVote(bundle);
                }
            }
        };

        /**
         * Listener for past-deadline rows, and also for voted rows whose end date has passed; its
         * bar has only the detail button.
         */
        private CompoundButton.OnCheckedChangeListener listenerLimit = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                int item = buttonView.getId();

                boolean isShow = showBottomFuncLayout(item, isChecked);
                LinearLayout layout = (LinearLayout) layout_2.findViewById(R.id.layout_vote_limit_function);
                if (!isShow) {
                    layout.setVisibility(View.GONE);
                    bottomFuncShown = false;
                } else {
                    if (layout != null) {
                        layout.setVisibility(View.VISIBLE);
                        bottomFuncShown = true;
                        TextView btn_vote_limit = (TextView) layout.findViewById(R.id.tv_vote_limit_query);
                        btn_vote_limit.setTag(item);

                        btn_vote_limit.setOnClickListener(listener_detail);

                        // The list is refreshed here at once and again in the posted runnable
                        // below.
                        notifyDataSetChanged();
                    }
                }

                lv_select.post(new Runnable() {
                    public void run() {
                        notifyDataSetChanged();
                        lv_select.invalidateViews();
                    }
                });
            }
        };

        /**
         * Listener for voted rows: the bar shows the detail and fix buttons, plus the delete
         * button when the row's tag allows revoking, or the placeholder view in its place.
         */
        private CompoundButton.OnCheckedChangeListener listenerDone = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                int item = buttonView.getId();

                boolean revocable = true;

                // A missing tag counts as revocable; only the text N turns revoking off.
                if (buttonView.getTag() != null && buttonView.getTag().toString().equals("N")) {
                    revocable = false;
                }

                boolean isShow = showBottomFuncLayout(item, isChecked);
                LinearLayout layout = (LinearLayout) layout_2.findViewById(R.id.layout_vote_done_function);
                if (!isShow) {
                    layout.setVisibility(View.GONE);
                    bottomFuncShown = false;
                } else {
                    if (layout != null) {
                        layout.setVisibility(View.VISIBLE);
                        bottomFuncShown = true;
                        if (!revocable) {
                            layout.findViewById(R.id.tv_vote_done_del).setVisibility(View.GONE);
                            layout.findViewById(R.id.tv_vote_done_tmp).setVisibility(View.VISIBLE);
                        } else {
                            layout.findViewById(R.id.tv_vote_done_tmp).setVisibility(View.GONE);
                            layout.findViewById(R.id.tv_vote_done_del).setVisibility(View.VISIBLE);

                            TextView btn_delete_no = (TextView) layout.findViewById(R.id.tv_vote_done_del);
                            btn_delete_no.setTag(item);
                            btn_delete_no.setOnClickListener(onClickListenerDelete);
                        }

                        TextView btn_query_no = (TextView) layout.findViewById(R.id.tv_vote_done_query);
                        btn_query_no.setTag(item);
                        btn_query_no.setOnClickListener(listener_detail);

                        TextView btn_fix_no = (TextView) layout.findViewById(R.id.tv_vote_done_fix);
                        btn_fix_no.setTag(item);
                        btn_fix_no.setOnClickListener(onClickListenerFix);

                        notifyDataSetChanged();
                    }
                }

                lv_select.post(new Runnable() {
                    public void run() {
                        notifyDataSetChanged();
                        lv_select.invalidateViews();
                    }
                });
            }
        };

        /**
         * Delete button: opens the voted-detail screen with DELETE true in the bundle, after the
         * same account prompt when it applies.
         */
        private View.OnClickListener onClickListenerDelete = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The tag is parsed from its text, which works for the Integer stored when the bar
                // was shown.
                int item = Integer.parseInt(v.getTag().toString());

                final Bundle bundle = getVoteBundle(item, true, false);

                String stockid = "";
                String acoount = "";
                String company_short_name = "";
                boolean isDuplicate = false;

                try {
                    company_short_name = voteDataArray.getJSONObject(item).getString("COMPANY_SHORT_NAME");
                    String duplicate = voteDataArray.getJSONObject(item).getString("DUPLICATE");
                    acoount = voteDataArray.getJSONObject(item).getString("ACCOUNT_NO");
                    stockid = voteDataArray.getJSONObject(item).getString("STOCK_ID");

                    isDuplicate = duplicate.equals("Y");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final String mstockid = stockid;
                final String mAcount = acoount;

                if (isAccountInputDisabled || isDuplicate) {
                    // 主畫面--其他帳戶 是否允許輸入：N
                    LinearLayout aaa = (LinearLayout) activity.getLayoutInflater().inflate(
                            R.layout.elec_vote_account_input, container, false);

                    TextView tx = (TextView) aaa.findViewById(R.id.tv_vote_account_input_text);
                    tx.setText(accInfo.getMessage("ELECVOTE_CHECK_ACCOUNT_NO_TEXT").replace("{0}", company_short_name));

                    final EditText etVoteAccountInput = (EditText) aaa.findViewById(R.id.et_vote_account_input);

                    dialog = DialogUtility.showTwoButtonViewDialog(activity, "提示", aaa, "確定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    String accno = etVoteAccountInput.getText().toString();

                                    if (!accno.equals("")) {
                                        if (!accno.equals(mAcount) && !checkStockidCount(mstockid)) {
                                            showMessage(accInfo.getMessage("ELECVOTE_ACCOUNT_NO_INPUT_ERROR_TEXT"));
                                        }
                                        else if (!checkAcoount(mstockid, accno)) {
                                            showMessage(accInfo.getMessage("ELECVOTE_ACCOUNT_NO_INPUT_ERROR_TEXT"));
                                        }
                                        else {
                                            bundle.remove("ACCOUNT_NO");
                                            bundle.putString("ACCOUNT_NO", accno);
                                            switchFragment("V", bundle);
                                        }
                                    } else {
                                        showMessage("戶號不可輸入空白!");
                                    }
                                }
                            }, "取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                }
                else {
                    switchFragment("V", bundle);
                }
            }
        };

        /**
         * Fix button: like delete but with FIX true, and voteManager.init runs just before the
         * screen switch.
         */
        private View.OnClickListener onClickListenerFix = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                int item = Integer.parseInt(v.getTag().toString());

                final Bundle bundle = getVoteBundle(item, false, true);

                String stockid = "";
                String acoount = "";
                String company_short_name = "";
                boolean isDuplicate = false;

                try {
                    company_short_name = voteDataArray.getJSONObject(item).getString("COMPANY_SHORT_NAME");
                    acoount = voteDataArray.getJSONObject(item).getString("ACCOUNT_NO");
                    stockid = voteDataArray.getJSONObject(item).getString("STOCK_ID");

                    String duplicate = voteDataArray.getJSONObject(item).getString("DUPLICATE");
                    isDuplicate = duplicate.equals("Y");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final String mstockid = stockid;
                final String mAcount = acoount;

                if (isAccountInputDisabled || isDuplicate) {
                    // 主畫面--其他帳戶 是否允許輸入：N
                    LinearLayout aaa = (LinearLayout) activity.getLayoutInflater().inflate(
                            R.layout.elec_vote_account_input, container, false);

                    TextView tx = (TextView) aaa.findViewById(R.id.tv_vote_account_input_text);
                    tx.setText(accInfo.getMessage("ELECVOTE_CHECK_ACCOUNT_NO_TEXT").replace("{0}", company_short_name));

                    final EditText etVoteAccountInput = (EditText) aaa.findViewById(R.id.et_vote_account_input);

                    dialog = DialogUtility.showTwoButtonViewDialog(activity, "提示", aaa, "確定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    String accno = etVoteAccountInput.getText().toString();

                                    if (!accno.equals("")) {
                                        if (!accno.equals(mAcount) && !checkStockidCount(mstockid)) {
                                            showMessage(accInfo.getMessage("ELECVOTE_ACCOUNT_NO_INPUT_ERROR_TEXT"));
                                        }
                                        else if (!checkAcoount(mstockid, accno)) {
                                            showMessage(accInfo.getMessage("ELECVOTE_ACCOUNT_NO_INPUT_ERROR_TEXT"));
                                        }
                                        else {
                                            bundle.remove("ACCOUNT_NO");
                                            bundle.putString("ACCOUNT_NO", accno);

                                            // init runs only on the path that opens the screen, so
                                            // a rejected account leaves the vote manager as it
                                            // was.
                                            voteManager.init();
                                            switchFragment("V", bundle);
                                        }
                                    } else {
                                        showMessage("戶號不可輸入空白!");
                                    }
                                }
                            }, "取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                }
                else {
                    voteManager.init();
                    switchFragment("V", bundle);
                }
            }
        };

        /**
         * Detail button shared by all three bars: opens the screen that switchFragment picks for
         * this tab's value_state, with DELETE and FIX false.
         */
        private View.OnClickListener listener_detail = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                int item = (Integer) v.getTag();

                final Bundle bundle = getVoteBundle(item, false, false);

                String stockid = "";
                String acoount = "";
                String company_short_name = "";
                boolean isDuplicate = false;

                try {
                    company_short_name = voteDataArray.getJSONObject(item).getString("COMPANY_SHORT_NAME");
                    String duplicate = voteDataArray.getJSONObject(item).getString("DUPLICATE");
                    acoount = voteDataArray.getJSONObject(item).getString("ACCOUNT_NO");
                    stockid = voteDataArray.getJSONObject(item).getString("STOCK_ID");

                    isDuplicate = duplicate.equals("Y");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final String mstockid = stockid;
                final String mAcount = acoount;

                if (isAccountInputDisabled || isDuplicate) {
                    // 主畫面--其他帳戶 是否允許輸入：N
                    LinearLayout aaa = (LinearLayout) activity.getLayoutInflater().inflate(
                            R.layout.elec_vote_account_input, container, false);

                    TextView tx = (TextView) aaa.findViewById(R.id.tv_vote_account_input_text);
                    tx.setText(accInfo.getMessage("ELECVOTE_CHECK_ACCOUNT_NO_TEXT").replace("{0}", company_short_name));

                    final DratetoEditText etVoteAccountInput = (DratetoEditText) aaa.findViewById(R.id.et_vote_account_input);

                    dialog = DialogUtility.showTwoButtonViewDialog(activity, "提示", aaa, "確定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    String accno = etVoteAccountInput.getText().toString();

                                    if (!accno.equals("")) {
                                        if (!accno.equals(mAcount) && !checkStockidCount(mstockid)) {
                                            showMessage(accInfo.getMessage("ELECVOTE_ACCOUNT_NO_INPUT_ERROR_TEXT"));
                                        } else if (!checkAcoount(mstockid, accno)) {
                                            showMessage(accInfo.getMessage("ELECVOTE_ACCOUNT_NO_INPUT_ERROR_TEXT"));
                                        } else {
                                            bundle.remove("ACCOUNT_NO");
                                            bundle.putString("ACCOUNT_NO", accno);
                                            // value_state is read when the button is pressed; a
                                            // value other than U, V or E opens nothing.
                                            switchFragment(value_state, bundle);
                                        }
                                    } else {
                                        showMessage("戶號不可輸入空白!");
                                    }
                                }
                            }, "取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                }
                else {
                    switchFragment(value_state, bundle);
                }
            }
        };

        /**
         * True when at least one loaded row has exactly this stock id and account number; a row
         * missing either key is skipped.
         */
        private boolean checkAcoount(String stockid, String acoount) {
            int j = 0;

            for (int i = 0; i < voteDataArray.length(); i++) {
                try {
                    String mystockid = voteDataArray.getJSONObject(i).getString("STOCK_ID");
                    String myacoount = voteDataArray.getJSONObject(i).getString("ACCOUNT_NO");

                    if (stockid.equals(mystockid) && acoount.equals(myacoount)) {
                        j++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (j > 0) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * True only when more than one loaded row has this stock id with DUPLICATE equal to Y;
         * with one or none, the callers refuse any account other than the row's own. Rows missing
         * a key are skipped.
         */
        private boolean checkStockidCount(String stockid) {
            int j = 0;

            for (int i = 0; i < voteDataArray.length(); i++) {
                try {
                    String duplicate = voteDataArray.getJSONObject(i).getString("DUPLICATE");
                    String mystockid = voteDataArray.getJSONObject(i).getString("STOCK_ID");

                    boolean isDuplicate = duplicate.equals("Y");
                    if (stockid.equals(mystockid) && isDuplicate) {
                        j++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (j > 1) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Keeps at most one row checked: unchecks every cached row, sets the given row to
         * isChecked, then returns true when that row or any other is checked. These setChecked
         * calls fire the listeners still attached to those checkboxes.
         */
        private boolean showBottomFuncLayout(int item, boolean isChecked) {
            boolean isShow = false;
            ViewTag holder;

            for (int i = 0; i < mapcb.size(); i ++) {
                View view = mapcb.get(i);
                holder = (ViewTag) view.getTag();
                if (holder.checkBox.isChecked())
                    holder.checkBox.setChecked(false);
            }

            // The row for item is in mapcb because its checkbox was created by getView.
            View itemview = mapcb.get(item);
            holder = (ViewTag) itemview.getTag();

            if (isChecked) {
                holder.checkBox.setChecked(true);
                isShow = true;
            } else {
                holder.checkBox.setChecked(false);
                isShow = false;
            }

            int j = 0;

            for (int i = 0; i < mapcb.size(); i ++) {
                View view = mapcb.get(i);
                holder = (ViewTag) view.getTag();

                if (holder.checkBox.isChecked()) {
                    j++;
                }
            }

            if (j != 0 || isShow) {
                isShow = true;
            } else {
                isShow = false;
            }

            return isShow;
        }
    }

    /**
     * Resets the vote manager, then replaces this fragment in its container with the vote screen
     * under the back stack name VoteMainDetailVote, so Back returns to this list.
     */
    private void goToVote(Bundle bundle){
        voteManager.init();

        ElecVoteMainDetailVote vote = new ElecVoteMainDetailVote();
        vote.setArguments(bundle);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(getId(), vote, "VoteMainDetailVote");
        ft.addToBackStack("VoteMainDetailVote");
        ft.commit();
    }

    /**
     * Reads STOCK_ID, MEETING_DATE and ACCOUNT_NO of the row from the current adapter, then adds
     * the two flags. A JSONException stops at the failing key, so the bundle lacks that key and
     * every later one, DELETE and FIX included.
     */
    private Bundle getVoteBundle(int item, boolean isDelete, Boolean isFix) {
        Bundle bundle = new Bundle();

        try {
            JSONArray voteArray = voteAdapter.getVoteData();

            String stock_id = voteArray.getJSONObject(item).getString("STOCK_ID");
            String meetingdate = voteArray.getJSONObject(item).getString("MEETING_DATE");
            String acount = voteArray.getJSONObject(item).getString("ACCOUNT_NO");

            bundle.putString("STOCK_ID", stock_id);
            bundle.putString("MEETING_DATE", meetingdate);
            bundle.putString("ACCOUNT_NO", acount);
            bundle.putBoolean("DELETE", isDelete);
            bundle.putBoolean("FIX", isFix);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with a result Intent reloads page 1; the reply replaces the list
        // unless a page load is still pending.
        if (requestCode == 100 && data != null) {
            reloadRequested = true;
            doRequest("1");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments value_state stays empty, so onCreateView leaves voteIndex unchanged
        // and each request carries an empty status.
        if (getArguments() != null) {
            value_securities = getArguments().getString("SECURITIES", "");
            value_state = getArguments().getString("VOTE_STATUS", "U");
        } else {
            hasArguments = false;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;

        // mainView is set before super.onCreateView runs, although this method returns layout_2.
        mainView = inflater.inflate(R.layout.elec_vote_main, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        setupBackButton();
        setTitle(ACCInfo.getMessage("ELECVOTE_TITLE_MAIN_TEXT"));

        // The list, its load row and the three bottom bars all live in layout_2, the view this
        // method returns.
        layout_2 = inflater.inflate(R.layout.elec_vote_main_select, container, false);
        lv_select = (ListView) layout_2.findViewById(R.id.lv_vote_select);

        tv_tab_title1 = (TextView) layout_2.findViewById(R.id.vote_main_title_item1);

        JSONArray voteList = new JSONArray();
        // Starts empty with tag 0; resetupAdapterData sets the real data and tag once the first
        // reply arrives.
        voteAdapter = new CustomAdapter(activity, 0, voteList);
        // Cache color hint 0 with the transparent, zero-height divider leaves no visible line
        // between rows; both divider methods are protected so a subclass can change them.
        lv_select.setCacheColorHint(0);
        lv_select.setDivider(createDividerDrawable());
        lv_select.setDividerHeight(getDividerHeight());
        lv_select.setAdapter(voteAdapter);

        // U, V and E map to 0, 1 and 2, matching the STATE_VOTE constants.
        if (value_state.equals("U")) {
            voteIndex = 0;
        } else if (value_state.equals("V")) {
            voteIndex = 1;
        }

        if (value_state.equals("E")) {
            voteIndex = 2;
        }

        doRequest("1");
        return layout_2;
    }

    // 返回 button
    @Override
    protected void setupBackButton() {
        // The back button is found by its tag BtnBack in rootView, which is set outside this
        // class.
        Button btnBack = (Button) rootView.findViewWithTag("BtnBack");
        btnBack.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                onBack();
            }
        });
    }

    @Override
    public void onRSFinish(BaseRSTel rs) {
        super.onRSFinish(rs);
        // Handles only a successful TDCC002 reply with return code 0000; all else is left to the
        // base class.
        if (rs.getTelName().equals("TDCC002") && rs.returnCode.equals("0000")) {
            TDCC002Data data = new TDCC002Data(rs.jsonObj.toString());
            String totalcount = data.getTOTAL_COUNT();

            // A total of 0 shows a message and goes back, but the rest of this method still runs
            // on the empty page.
            if (totalcount.equals("0")) {
                showMessage(ACCInfo.getMessage("ELECVOTE_SEARCH_NO_DATA_TEXT"));
                onBack();
            }

            if (isOverLapMsgShow && data.getOVERLAP_MEETING_MSG() != null && !data.getOVERLAP_MEETING_MSG().equals("")) {
                isOverLapMsgShow = false;
                // With this pattern, replaceAll turns each two-character backslash-n sequence in
                // the server text into a real line break.
                StringBuffer sb = new StringBuffer(data.getOVERLAP_MEETING_MSG().replaceAll("\\\\n", "\n"));
                showOverlapNotice(1, sb.toString(), 3);
            }

            if (!isLoadPage) {
                resetupAdapterData(data.getLIST());
            } else {
                isLoadPage = false;
                addAdapterData(data.getLIST());

                // addAdapterData has already set a new adapter; these calls redraw the list and
                // move it to position 0.
                voteAdapter.notifyDataSetChanged();
                lv_select.invalidateViews();
                scrollMyListViewToBottom(0);
            }

            checkLoadInfo(data);

            // All three tabs use the same column title.
            if (voteIndex == STATE_VOTE_NO) {
                tv_tab_title1.setText("勾選");
            } else if (voteIndex == STATE_VOTE_DONE) {
                tv_tab_title1.setText("勾選");
            } else if (voteIndex == STATE_VOTE_TIME_LIMIT) {
                tv_tab_title1.setText("勾選");
            }
        }
    }

    @Override
    public void onRSFail(String message) {
        super.onRSFail(message);
        // A failed load-more ends here, so the load row can be tapped again and a later page-1
        // reload replaces the list.
        if (isLoadPage) {
            isLoadPage = false;
            View layout_load_info = layout_2.findViewById(R.id.layout_load_info);
            if (layout_load_info != null) {
                layout_load_info.setEnabled(true);
            }
        }
    }

    /** Hides the three bottom bars, as the list they act on is rebuilt. */
    private void hideBottomFunc() {
        bottomFuncShown = false;
        for (int id : new int[]{R.id.layout_vote_done_function, R.id.layout_vote_no_function, R.id.layout_vote_limit_function}) {
            View layout = layout_2.findViewById(id);
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The new tag applies to every row, and setting the adapter again makes the ListView drop its
     * old rows and ask for new ones.
     */
    private void resetupAdapterData(JSONArray listArray) {
        hideBottomFunc();
        voteAdapter.setVoteArray(listArray);
        voteAdapter.setTag(voteIndex);
        lv_select.setAdapter(voteAdapter);
    }

    /**
     * Appends each object of the new page to the current array in place, then wraps that same
     * array in a fresh adapter, so cached row views and checked state start over. An element that
     * is not a JSON object is skipped.
     */
    private void addAdapterData(JSONArray listArray) {
        int i;

        JSONArray selList = voteAdapter.getVoteData();

        for (i = 0; i < listArray.length(); i++) {
            try {
                selList.put(listArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        voteAdapter = new CustomAdapter(activity, voteIndex, selList);
        lv_select.setAdapter(voteAdapter);
    }

    /**
     * Posted so the selection is applied after the list has taken in the new adapter; the only
     * caller passes 0.
     */
    private void scrollMyListViewToBottom(final int position) {
        lv_select.post(new Runnable() {
            @Override
            public void run() {
                lv_select.setSelection(position);
            }
        });
    }

    /**
     * Stores the reply's page index and shows the load row while it is below the total page count:
     * page 2 of 5 shows it and a tap asks for page 3, while page 5 of 5 hides it. Both page fields
     * must be numeric strings, as parseInt throws otherwise.
     */
    private void checkLoadInfo(TDCC002Data data) {
        String totalCount = data.getTOTAL_COUNT();
        String pageIndex = data.getPAGE_INDEX();
        String pageSize = data.getPAGE_SIZE();
        String totalPage = data.getTOTAL_PAGE();

        String mPAGEINDEX = pageIndex;
        String mTOTAL_PAGE = totalPage;

        int iPageIndex = Integer.parseInt(mPAGEINDEX);
        int iTotalPage = Integer.parseInt(mTOTAL_PAGE);

        this.PAGEINDEX = iPageIndex;

        boolean isLoad;

        if (iPageIndex < iTotalPage) {
            isLoad = true;
        } else {
            isLoad = false;
        }

        if (layout_2 != null) {
            LinearLayout layout_load_info = (LinearLayout) layout_2.findViewById(R.id.layout_load_info);

            if (isLoad) {
                layout_load_info.setVisibility(View.VISIBLE);
                layout_load_info.setEnabled(true);

                TextView tv_load_info = (TextView) layout_load_info.findViewById(R.id.tv_load_info);
                // {0} is filled from MathUtility.mul of page size and page index, {1} with the
                // total count.
                tv_load_info.setText(ACCInfo.getMessage("ELECVOTE_LOAD_INFO_TEXT")
                                .replace("{0}", MathUtility.mul(pageSize, pageIndex))
                                .replace("{1}", totalCount));

                // A new click listener is set with each reply, replacing the one before.
                layout_load_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disabled at once so a second tap cannot send another request;
                        // checkLoadInfo on the next reply, or onRSFail, enables it again.
                        view.setEnabled(false);
                        int nextPageIndex;

                        isLoadPage = true;

                        hideBottomFunc();

                        nextPageIndex = PAGEINDEX + 1;

                        doRequest(String.valueOf(nextPageIndex));
                    }
                });
            } else {
                layout_load_info.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the TDCC002 request from the ID in mobileStatus, the SECURITIES and VOTE_STATUS
     * arguments and the page index, wraps it with telName and sends it; the reply arrives in
     * onRSFinish or onRSFail.
     */
    private void doRequest(String pageIndex) {
        TDCC002 data = new TDCC002();
        data.setID_NO(mobileStatus.getID());
        data.setSECURITIES(value_securities);
        data.setVOTE_STATUS(value_state);
        data.setPAGE_INDEX(String.valueOf(pageIndex));

        String request3 = requestBuilder.getTDCC002RequestData(data);

        // The version is set before getAllRequestData builds the outer request.
        requestBuilder.setRequestVersion(requestVersion);
        String request2 = requestBuilder.getAllRequestData(telName, request3);
        sendRequest(telName.replace("TDCC", ""), request2);
    }

    /**
     * Three transparent colours give a divider drawable that draws nothing visible.
     */
    protected Drawable createDividerDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                new int[]{Color.TRANSPARENT,
                        Color.TRANSPARENT,
                        Color.TRANSPARENT});
        return gradientDrawable;
    }

    protected int getDividerHeight() {
        return 0;
    }

    /**
     * U and E open the detail query screen and V the voted detail screen, each replacing this
     * fragment with a back stack entry; any other value does nothing.
     */
    protected void switchFragment(String acountState, Bundle bundle) {
        if (acountState.equals("U") || acountState.equals("E")) {
            ElecVoteMainDetailQuery fragment = new ElecVoteMainDetailQuery();
            fragment.setArguments(bundle);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(getId(), fragment, "VoteMainDetailQuery");
            ft.addToBackStack(null);
            ft.commit();

        } else if (acountState.equals("V")) {
            ElecVoteMainDetailQueryVoteDone fragment = new ElecVoteMainDetailQueryVoteDone();
            fragment.setArguments(bundle);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(getId(), fragment, "VoteMainDetailQueryVoteDone");
            ft.addToBackStack(null);
            ft.commit();
        }
    }
}
