/*
 * Fragment screen where the user reorders and deletes saved trading logins. It also persists the
 * result and can start adding a new account. An AccountRowAdapter mirrors UserGroup's user list as
 * row data, and drags reorder the adapter array and the group together. "Finish" and the back key
 * both call updateSQLlite(). That method removes checked users, may re-filter the saved account
 * order, rebuilds and publishes the push-subscription string, and saves the remaining users.
 */
package com.drateto.trade.account;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPView;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.trade.model.ITradeDrateto;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.TouchInterceptor;

import java.util.ArrayList;
import java.util.List;

public class AccountEditor extends BaseFragment implements ITPView {
	protected Button leftButton;
	private TouchInterceptor list;

	protected ViewGroup editorLayout;

	protected AccountRowAdapter rowAdapter;

	private String PID = "";
	private UserGroup group;
	protected ACCInfo accInfo;
	protected String uniqueId = "";
	protected TPLibAdapter libAdapter;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * startRefreshView() from any thread rebuilds the rows and redraws there.
	 */
	public Handler NotifyAccountItemList = new Handler() { // 負責接收資料更新時，更新畫面

		public void handleMessage(Message msg) {
			rowAdapter.update();
			rowAdapter.notifyDataSetChanged();
			list.postInvalidate();
		}
	};

	/**
	 * Linear scan of the accounts for one product. An entry matches when it equals TYPE + BID + AC
	 * concatenated, which is the format the saved sequence entries use.
	 */
	private boolean MatchUserAcc(int TP_cash_product, String Acc) {
		boolean find = false;
		List<UserDetailInfo> users = group
				.getTotalAccountList(TP_cash_product);
		for (int j = 0; j < users.size(); ++j) {
			UserDetailInfo detailInfo = users.get(j);
			String acc = detailInfo.getTYPE() + detailInfo.getBID()
					+ detailInfo.getAC();
			if (acc.equals(Acc)) {
				find = true;
				break;
			}
		}
		return find;
	}

	/**
	 * Converts full-width characters to half-width: the ideographic space becomes a plain space,
	 * and U+FF01 to U+FF5E shift down by 65248 (0xFEE0). For example, U+FF21 becomes U+0041 'A'.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '　') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);

			}
		}
		String returnString = new String(c);

		return returnString;
	}

	/**
	 * Saving must happen before leaving, because updateSQLlite() reads the adapter's checkboxes
	 * and the current group order.
	 */
	private void backToAccountManager() {
		updateSQLlite();
		activity.onBackPressed();
	}

	private void setupFooter() {
		LinearLayout account_editor_footer_layout = (LinearLayout) editorLayout
				.findViewById(R.id.account_editor_footer_layout);
		account_editor_footer_layout.setVisibility(View.VISIBLE);

		String content = ToDBC(ACCInfo.getMessage("MESSAGE_ADD_ACCOUNT"));
		String[] headers;
		// Each "<br>"-separated line is split after its first "." into a header and a body, e.g.
		// "1.Tap add" gives "1." and "Tap add". A line without a dot yields an empty header and
		// the whole line as body.
		String[] strs = content.split("<br>");
		headers = new String[strs.length];
		for (int i = 0; i < strs.length; i++) {
			headers[i] = strs[i].substring(0, strs[i].indexOf(".") + 1);
			strs[i] = strs[i].substring(strs[i].indexOf(".") + 1);
		}
		// The list of numbered hints is only added when the message has more than one line.
		if (strs.length > 1) {
			AddAccountMessageAdapter myListAdapter = new AddAccountMessageAdapter(
					activity, headers, strs);
			ListView listview = new ListView(activity);
			listview.setAdapter(myListAdapter);
			listview.setDivider(null);// 去除分隔線
			account_editor_footer_layout.setOrientation(LinearLayout.VERTICAL);
			account_editor_footer_layout.addView(listview);

		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this.getActivity();
		group = UserGroup.getInstance();
		accInfo = ACCInfo.getInstance();
		PID = accInfo.getTPProdID();
		uniqueId = accInfo.getTPUniqueID();
		libAdapter = TPLibAdapter.getInstance(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final LayoutInflater activityLayoutInflater = activity
				.getLayoutInflater();
		editorLayout = (ViewGroup) activityLayoutInflater.inflate(
				R.layout.account_editor, null);

		// Start set Actionbar middle layout
		View middleActionBarLayout = activityLayoutInflater.inflate(
				R.layout.trade_actionbar_normal, container, false);
		getActionBarSafe().setDisplayShowCustomEnabled(true);
		getActionBarSafe().setDisplayShowHomeEnabled(false);
		getActionBarSafe().setBackgroundDrawable(null);
		getActionBarSafe().setCustomView(middleActionBarLayout);

		TextView midText = (TextView) middleActionBarLayout
				.findViewWithTag("Text");
		midText.setText(activity.getString(R.string.account_editor));

		// Start set Actionbar left button
		Button btn_left = (Button) middleActionBarLayout
				.findViewWithTag("BtnLeft");
		btn_left.setText(messageProperties.getProperty("ADD_ACCOUNT", "加入帳號"));
		leftButton = (Button) middleActionBarLayout.findViewWithTag("BtnLeft");
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startAddAccount();
			}

		});

		// Start set Actionbar right button
		Button btn_right = (Button) middleActionBarLayout
				.findViewWithTag("BtnRight");
		btn_right.setText(messageProperties.getProperty("FINISH", "完成"));

		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToAccountManager();
			}

		});

		ViewGroup content = (ViewGroup) editorLayout
				.findViewById(R.id.account_editor_content_layout);
		list = (TouchInterceptor) content
				.findViewById(R.id.account_editor_list);

		TextView textView_title_delete = (TextView) editorLayout
				.findViewById(R.id.title_delete);
		TextView textView_title_account = (TextView) editorLayout
				.findViewById(R.id.title_account);

		UICalculator.setAutoText(textView_title_delete,
				textView_title_delete.getText().toString(),
				(int) (UICalculator.getWidth(activity) / 2f), UICalculator
						.getRatioWidth(activity, 18));

		UICalculator.setAutoText(textView_title_account,
				textView_title_account.getText().toString(),
				(int) (UICalculator.getWidth(activity) / 2f), UICalculator
						.getRatioWidth(activity, 18));

		rowAdapter = new AccountRowAdapter();

		list.setCacheColorHint(0);
		list.setAdapter(rowAdapter);
		// Dropping ends the drag: clearing the hide index makes the dragged row visible again at
		// its new position.
		list.setDropListener(new TouchInterceptor.DropListener() {
			@Override
			public void drop(int from, int to) {
				rowAdapter.cleanHideIndex();
				rowAdapter.notifyDataSetChanged();
			}
		});
		list.setDragListener(new TouchInterceptor.DragListener() {
			// Moves one element rather than swapping, e.g. [a,b,c,d] from 1 to 3 becomes
			// [a,c,d,b]. The same move is applied to the UserGroup so group order stays parallel
			// to adapter rows, which updateSQLlite() relies on.
			private void exchange(Object[] array, int from, int to) {
				ArrayList<Object> a = new ArrayList<Object>();
				for (int i = 0; i < array.length; ++i)
					a.add(array[i]);
				a.add(to, a.remove(from));
				for (int i = 0; i < array.length; ++i)
					array[i] = a.get(i);
				UserInfo UI = group.getUser(from);
				group.remove(UI);
				group.add(to, UI);
			}

			@Override
			public void drag(int from, int to) {
				// Row 0 is pinned: drags from or onto it are ignored, matching its disabled
				// checkbox and hidden handle in getView().
				if (from != 0 && to != 0) {
					Object[] o = rowAdapter.getList();
					exchange(o, from, to);
					// The row now at the target slot is drawn invisible while the drag continues,
					// so only the floating copy shows.
					rowAdapter.setHideIndex(to);
					rowAdapter.notifyDataSetChanged();
				}
			}
		});

		ShowBottomMenu(true);
		if (accInfo.isMessageAddAccount) {
			setupFooter();
		}

		return editorLayout;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// backToAccountManager() already saves the list
			backToAccountManager();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onViewContentChange() {
		// Refreshes unless the activity is an ITradeDrateto whose AddMultiAccountSuccess returns
		// true.
		if (!(activity instanceof ITradeDrateto && ((ITradeDrateto) activity)
				.AddMultiAccountSuccess(this)))
			startRefreshView();
	}

	protected void startAddAccount() {
		// Either dispatches an "AddAccount" event through the function bundle or opens the login
		// dialog in mode 1, depending on the account setting.
		if(TradeImpl.account.isNewAddAccount()){
			Bundle newBundle = new Bundle();
			newBundle.putString("FunctionType", "EventManager");
			newBundle.putString("FunctionEvent", "AddAccount");
			newBundle.putBundle("Config", new Bundle());
			function.doFunctionEvent(newBundle);
		}else{
			new TPLoginInfo();
			TPLoginDialog frag = libAdapter.TLHelper.getTPLoginDialog(
					this, null, null);
			frag.setLoginMode(1);
			frag.showTPLoginDialog();
		}
	}

	public void startRefreshView() {
		NotifyAccountItemList.sendEmptyMessage(0);
	}

	protected void restoreAccountSequence(UserGroup group) {
		// Only runs when MAM is on and a sequence was saved earlier under PID + "AccountSequence"
		// as ";"-separated entries.
		if (true == accInfo.getMAM()) {
			byte[] temp_byte = DB_Utility.getPreference(activity,
					PID + "AccountSequence");
			if (temp_byte != null) {
				String sequence_str = IOUtility.readString(temp_byte);
				String[] sequence = sequence_str.split(";");
				// Eight product buckets indexed by product code; only 0, 1, 2, 3, 6 and 7 are
				// filled below, so 4 and 5 stay empty lists.
				List<String>[] sequence_list = new List[8];

				for (int i = 0; i < sequence_list.length; ++i) {
					if (sequence_list[i] == null)
						sequence_list[i] = new ArrayList<String>();
				}

				StringBuffer seq = new StringBuffer();
				for (int i = 0; i < sequence.length; ++i) {
					// Each entry is classified by the first letter found among S, F, G, E, I, T in
					// that order. An entry containing both S and F goes to bucket 0, and entries
					// with none of these letters are dropped.
					if (sequence[i].contains("S")) {
						if (MatchUserAcc(0,
								sequence[i])) {
							// Only entries still matching a current account are kept in the
							// rewritten preference, but every classified entry still goes into its
							// bucket.
							seq.append(sequence[i]).append(";");
						}
						sequence_list[0].add(sequence[i]);
					} else if (sequence[i].contains("F")) {
						if (MatchUserAcc(1, sequence[i])) {
							seq.append(sequence[i]).append(";");
						}
						sequence_list[1].add(sequence[i]);
					} else if (sequence[i].contains("G")) {
						if (MatchUserAcc(2,
								sequence[i])) {
							seq.append(sequence[i]).append(";");
						}
						sequence_list[2].add(sequence[i]);
					} else if (sequence[i].contains("E")) {
						if (MatchUserAcc(3,
								sequence[i])) {
							seq.append(sequence[i]).append(";");
						}
						sequence_list[3].add(sequence[i]);
					} else if (sequence[i].contains("I")) {
						if (MatchUserAcc(6,
								sequence[i])) {
							seq.append(sequence[i]).append(";");
						}
						sequence_list[6].add(sequence[i]);
					} else if (sequence[i].contains("T")) {
						if (MatchUserAcc(7,
								sequence[i])) {
							seq.append(sequence[i]).append(";");
						}
						sequence_list[7].add(sequence[i]);
					}
				}
				// Overwrites the saved order with the filtered string, so accounts removed in this
				// session vanish from it.
				DB_Utility.setPreference(activity,
						PID + "AccountSequence",
						IOUtility.readBytes(seq.toString()));
				group.getMapUserInfo().resetSelectedAccountIndex(sequence_list);
			}
		}
	}

	/**
	 * Default row text is the user's name and ID, unchecked; subclasses can override it for other
	 * login types.
	 */
	protected AccountEditorRowData createRowData(UserInfo UserInfo, int i, int j) {
		return new AccountEditorRowData(UserInfo.getName(), UserInfo.getID(),
				false, UserInfo.isLogin());
	}

	public class AccountRowAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private AccountEditorRowData[] datas;
		/**
		 * CLEAN (-100) can never equal a row position, so no row is hidden unless setHideIndex()
		 * was called.
		 */
		private int mHideIndex = CLEAN;
		private final static int CLEAN = -100;

		private UserInfo[] ui;

		public AccountRowAdapter() {
			inflater = activity.getLayoutInflater();
			List<UserInfo> list = group.getAllUserList();
			// Copies the group's users into an array whose indices are the row positions used by
			// getView() and updateSQLlite().
			ui = new UserInfo[list.size()];
			for (int i = 0; i < list.size(); ++i) {
				ui[i] = list.get(i);
			}
			datas = getRowList();
		}

		public void cleanHideIndex() {
			mHideIndex = CLEAN;
		}

		@Override
		public int getCount() {
			return datas.length;
		}

		private int getUserCount() {
			return ui.length;
		}

		private int getAccountCount() {
			return ui.length;
		}

		private AccountEditorRowData[] getRowList() {
			AccountEditorRowData[] result = new AccountEditorRowData[getAccountCount()];

			for (int i = 0; i < getAccountCount(); ++i) {
				// For login types 5 and 6 the row shows the first account as BID-AC. This requires
				// each user to have at least one account, since get(0) would throw on an empty
				// list.
				if (accInfo.getLoginType() == 6
						|| accInfo.getLoginType() == 5) {
					List<UserDetailInfo> accounts = ui[i].getAllAccountList();
					UserDetailInfo detailInfo = accounts.get(0);
					result[i] = new AccountEditorRowData(ui[i].getName(),
							detailInfo.getBID() + "-" + detailInfo.getAC(),
							false, ui[i].isLogin());
				} else
					result[i] = createRowData(ui[i], i,
							ui.length);
			}
			return result;
		}

		@Override
		public AccountEditorRowData getItem(int i) {
			return datas[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			TextView name, number;
			CheckBox checkBox;

			if (view == null) {
				view = (ViewGroup) inflater.inflate(
						R.layout.account_editor_row, null);
				checkBox = (CheckBox) view
						.findViewById(R.id.account_editor_row_cheack_box);
				number = (TextView) view
						.findViewById(R.id.account_editor_row_number);
				name = (TextView) view
						.findViewById(R.id.account_editor_row_name);
				number.setTextColor(Color.WHITE);
				name.setTextColor(Color.WHITE);

				TouchInterceptorRowWrapper holder = new TouchInterceptorRowWrapper();
				holder.init(number, name, checkBox);
				view.setTag(holder);
			} else {

				TouchInterceptorRowWrapper holder = (TouchInterceptorRowWrapper) view
						.getTag();
				name = holder.getAccountName();
				number = holder.getAccountNumber();
				checkBox = holder.getCheckBox();
			}
			String userNumber = accInfo.getHIDE_PERSONAL_ID() ? TPUtil
					.getShowPersonalUID(datas[position].getNumber()) : datas[position]
					.getNumber();
			UICalculator
					.getAutoTextSize(number, userNumber,
							(int) (UICalculator.getWidth(activity) / 2f),
							UICalculator.getRatioWidth(activity,
									18));
			UICalculator.getAutoTextSize(name, datas[position].getName(),
					(int) (UICalculator.getWidth(activity) / 2f),
					UICalculator.getRatioWidth(activity,
							18));
			AccountUtility.setCustomTypeface(activity, name);
			// The old listener is detached first, so setChecked on a recycled view does not write
			// into the previous row's data.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(datas[position].isCheck());
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					datas[position].setIsCheck(isChecked);
				}
			});
			if (mHideIndex == position) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
			}

			// Row 0 cannot be checked for deletion or dragged; updateSQLlite() also starts its
			// removal loop at index 1.
			if (position == 0) {
				checkBox.setEnabled(false);
				view.findViewById(android.R.id.icon).setVisibility(View.GONE);
				view.setEnabled(false);
			} else {
				checkBox.setEnabled(true);
				view.findViewById(android.R.id.icon).setVisibility(
						View.VISIBLE);
			}

			return view;
		}

		public AccountEditorRowData[] getList() {
			return datas;
		}

		public void setHideIndex(int index) {
			mHideIndex = index;
		}

		/**
		 * Rebuilding the rows resets every checkbox to false, because row data always starts
		 * unchecked.
		 */
		public void update() {
			List<UserInfo> list = group.getAllUserList();
			ui = new UserInfo[list.size()];
			for (int i = 0; i < list.size(); ++i) {
				ui[i] = list.get(i);
			}
			datas = getRowList();
		}
	}

	public class AccountEditorRowData {
		private String name, number;
		private boolean isCheck, isLogin;

		public AccountEditorRowData(String name, String number,
				boolean isCheck, boolean isLogin) {
			super();
			this.name = name;
			this.number = number;
			this.isCheck = isCheck;
			this.isLogin = isLogin;
		}

		public String getName() {
			return name;
		}

		public String getNumber() {
			return number;
		}

		public boolean isCheck() {
			return isCheck;
		}

		public boolean isLogin() {
			return isLogin;
		}

		public void setIsCheck(boolean b) {
			isCheck = b;
		}
	}

	protected void updateSQLlite() {
		List<UserInfo> all_users = group.getAllUserList();
		AccountEditorRowData[] userDatas = rowAdapter.getList();
		ArrayList<UserInfo> remove_users = new ArrayList<UserInfo>();
		// Assumes userDatas and the group's user list are the same length and order; drag keeps
		// them parallel.
		for (int i = 1; i < all_users.size(); ++i) {
			if (userDatas[i].isCheck()) {
				remove_users.add(all_users.get(i));
			}
		}

		for (UserInfo user : remove_users) {
			group.remove(user);
		}

		List<UserInfo> new_users = group.getAllUserList();
		// new_u skips the first user, so only the remaining users are passed to
		// saveAccountListToSQLlite(); it needs at least one user in the group.
		UserInfo[] new_u = new UserInfo[new_users.size() - 1];
		for (int i = 0; i < new_u.length; ++i) {
			new_u[i] = new_users.get(i + 1);
		}

		if (accInfo.getAC_SEQUENCE()) {
			restoreAccountSequence(group);
		}	

		StringBuffer sb = new StringBuffer();// 訂閱字串格式
		for (int i = 0; i < new_users.size(); i++) {

			// Format: each user's ID line followed by one BID+AC line per account, e.g. user "U1"
			// with BID "001", AC "123" gives "U1\r\n001123\r\n".
			sb.append(new_users.get(i).getID()).append("\r\n");

			// 註:帳號清單最後一行為MSG
			List<UserDetailInfo> us = new_users.get(i).getAllAccountList();
			for (int j = 0; j < us.size(); j++) {
				sb.append(us.get(j).getBID()).append(us.get(j).getAC())
				// 帳號為分公司代號+帳號
						.append("\r\n");
			}

		}
		// The list always ends with a "MSG" line, even when there are no users.
		sb.append("MSG").append("\r\n");
		String subscribe_str = sb.toString();
		
		accInfo.setSubscribeAccount(subscribe_str);
		// The new subscription is published right after it is stored, so push updates follow the
		// edited account list.
		libAdapter.TLHelper
		.publishPushTPCommand(accInfo.getSubscribeAccount());

		TPUtil.saveAccountListToSQLlite(activity,
				PID, uniqueId, new_u);
	}

	/**
	 * View holder cached in each row's tag so recycled rows skip the findViewById lookups.
	 */
	public class TouchInterceptorRowWrapper {
		private TextView accountName;
		private TextView accountNumber;
		private CheckBox checkBox;

		private void setAccountName(TextView accountName) {
			this.accountName = accountName;
		}

		private void setAccountNumber(TextView accountNumber) {
			this.accountNumber = accountNumber;
		}

		private void setCheckBox(CheckBox checkBox) {
			this.checkBox = checkBox;
		}

		public TextView getAccountName() {
			return accountName;
		}

		public TextView getAccountNumber() {
			return accountNumber;
		}

		public CheckBox getCheckBox() {
			return checkBox;
		}

		public void init(TextView accountNumber, TextView accountName,
				CheckBox checkBox) {
			setAccountNumber(accountNumber);
			setAccountName(accountName);
			setCheckBox(checkBox);
		}
	}

	class AddAccountMessageAdapter extends BaseAdapter {// 自定義的BaseAdapter

		String[] bodies;
		String[] headers;

		private LayoutInflater myInflater;// 定義LayoutInflater物件myInflater

		public AddAccountMessageAdapter(Context context, String[] headers,
				String[] strs) {
			myInflater = LayoutInflater.from(context);
			this.headers = headers;
			this.bodies = strs;
		}

		public int getCount() {
			return bodies.length;
		}

		public Object getItem(int position) {
			return bodies[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row every time and ignores the recycled view; the hint list is
			// short, so reuse is not needed.
			convertView = myInflater.inflate(R.layout.add_account_message, null);

			TextView header, body;

			header = (TextView) convertView.findViewById(R.id.tv_add_account_message);
			body = (TextView) convertView.findViewById(R.id.tv_add_account_message2);

			header.setText(headers[position]);
			header.setTextSize(22.0F);
			body.setText(bodies[position]);
			body.setTextSize(22.0F);

			return convertView;
		}
	}

}
