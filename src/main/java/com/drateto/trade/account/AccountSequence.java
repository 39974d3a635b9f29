/*
 * Lets the user reorder and hide trading accounts, with one tab per account category, and stores
 * the result in two preference strings. Opening a tab loads that category's accounts into
 * accountLists and their hidden state into hiddenFlags, both indexed by usermode. CustomAdapter
 * draws these arrays; its check boxes toggle hiddenFlags, and drag events move entries in both
 * arrays together. Finish deletes the stored sequence and hidden-account strings, rewrites them
 * from the edited arrays in display order, then updates the selected account per category. The
 * last tab shown is kept in a separate preference so the screen reopens on it.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.trade.R;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.TabHost;
import com.drateto.widget.TouchInterceptorListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the tab change listener and the content factory, so every tab's content is built by
 * createTabContent.
 */
public class AccountSequence extends BaseFragment implements TabHost.OnTabChangeListener, TabHost.TabContentFactory {
    private static final int ID_BACK = 1;
    private static final int ID_FINISH = 2;
    private View MainView;
    /**
     * Full width, wrapped height, weight 1; used when the tab host is added to the content layout.
     */
    private LinearLayout.LayoutParams fullLayout;

    /**
     * Each constant is a tab's title, its TabHost tag and the value stored by setTabPreference;
     * createTabContent and onTabChanged match tags against these to pick the category index.
     */
    private static final String TAB_SO = "證券";
    private static final String TAB_FO = "期權";
    private static final String TAB_GO = "複委託";
    private static final String TAB_IO = "基金";
    private static final String TAB_EO = "海期";

    /**
     * Name of the preference file, and also the key under which the last chosen tab tag is stored.
     */
    private final String TAB_HOST_INDEX = "seq";
	/**
	 * Product id from ACCInfo, set in onCreate; it prefixes both stored account keys, so each
	 * product keeps its own sequence and hidden list.
	 */
	private String prodId = null;

    /**
     * The outer index is the category index usermode (0, 1, 2, 3 or 6), hence seven slots, and
     * each inner array stays null until its tab is shown. hiddenFlags[m][i] belongs to
     * accountLists[m][i], and drag moves keep the two aligned.
     */
    protected UserDetailInfo[][] accountLists;
    protected boolean[][] hiddenFlags;
    protected TabHost tabHost;
    protected Activity activity3;
    protected ViewGroup mainLayout;
    protected UserGroup userGroup;
    protected CustomAdapter adapter;
    protected ACCInfo accInfo;
    /**
     * Category index of the tab now shown; the adapter and all listeners read it, so it must be
     * set before a tab's adapter is built.
     */
    private int usermode = 0;
	
	/**
	 * Gate for the check box listener: it is false while getView binds a row, so only user taps
	 * change hiddenFlags.
	 */
	protected boolean lastItemShown = false;
	/**
	 * First visible row and its top offset, recorded when the scroll state changes and reapplied
	 * in createTabContent; these are single fields shared by every tab.
	 */
	protected int scrollPosition = 0;
	protected int scrollOffset = 0;
	
	protected TouchInterceptorListView listView = null;
    
    /**
     * Appends one entry, type + bid + ac followed by ';', to the stored sequence string.
     * saveAndFinish deletes the key first, so the call order rebuilds the sequence in display
     * order; for example, type S, bid 9A and ac 1234 add 'S9A1234;'.
     */
    private void SaveAccountSequence(String UserType, String bid, String ac) {
    	StringBuffer accAndmkAccountBuff = new StringBuffer();

    	byte[] accountBytes = DB_Utility.getPreference(activity3, prodId + "AccountSequence");
    	if (accountBytes != null) {
    		accAndmkAccountBuff.append(IOUtility.readString(accountBytes));
    	}

    	accAndmkAccountBuff.append(UserType).append(bid).append(ac).append(";");
    	
    	// StringBuffer.append writes a null String as the text null, so removing that text drops
    	// missing fields from the stored entry.
    	String accountSequen = accAndmkAccountBuff.toString().replace("null", "");
    	DB_Utility.setPreference(activity3, prodId + "AccountSequence", IOUtility.readBytes(accountSequen));
    }
    
    /**
     * Writes newdata's hidden flag and its sequence entry from its type, bid and ac, then copies
     * the hidden flag onto account, the matching user-group entry, as Y or N.
     */
    private void saveAccountSequenceAndStatus(UserDetailInfo account, UserDetailInfo newdata) {
    	boolean tmp = newdata.isHiddenAccount();
		String bid = newdata.getBID();
    	String ac = newdata.getAC();
    	String type = newdata.getTYPE();
    	
    	saveHiddenAccountStatus(tmp, type, bid, ac);
    	SaveAccountSequence(type, bid, ac);

    	account.setHiddenStatus(tmp ? "Y" : "N");
    }

	/**
	 * Keeps the hidden-account string under prodId + the first user's ID + AccountHidden, with
	 * entries separated by commas. A hidden account is appended as type+bid+ac+','; for a shown
	 * account, the first matching entry is removed.
	 */
	private void saveHiddenAccountStatus(boolean tmp, String type, String bid, String ac) {
		StringBuffer accAndmkAccountBuff = new StringBuffer();
		byte[] accountBytes = null;
		String trust = userGroup.getUser(0).getID();
		accountBytes = DB_Utility.getPreference(activity3, prodId + trust + "AccountHidden");
		
		if (true == tmp) {
    		if (accountBytes != null) {
    			accAndmkAccountBuff.append(IOUtility.readString(accountBytes));
    		}
    		accAndmkAccountBuff.append(type);
    		accAndmkAccountBuff.append(bid);
    		accAndmkAccountBuff.append(ac);
    		accAndmkAccountBuff.append(",");
    	}
    	else {
    		accAndmkAccountBuff.append(IOUtility.readString(accountBytes));
			String inquireStr = type + bid + ac;
			// Example: with 'SA1,FB2,' stored and entry FB2, indexOf gives 4, and delete(4, 8)
			// leaves 'SA1,'.
			int nIndex = accAndmkAccountBuff.indexOf(inquireStr);
			
			// also removes the "," separator that follows the entry
			if (nIndex > -1)
				accAndmkAccountBuff.delete(nIndex, nIndex + inquireStr.length() + 1);
    	}
		
		String accountSequen = accAndmkAccountBuff.toString().replace("null", "");
		DB_Utility.setPreference(activity3, prodId + trust + "AccountHidden", IOUtility.readBytes(accountSequen));
	}

	/**
	 * Returns true, after showing a toast, when checking one more box in the current tab would
	 * hide every account: the tab has one account, or all but one are already hidden. It runs
	 * before the new flag is stored, so nGroup leaves out the box just checked. Example: 4
	 * accounts with 3 hidden gives 4 == 3 + 1, so the check is refused.
	 */
	protected boolean CheckLimit() {
		boolean fullAccount = false;
		int nGroup = 0;
    	for (int i = 0; i < hiddenFlags[usermode].length; i++) {
    		if (hiddenFlags[usermode][i]) {
    			nGroup++;
    		}
    	}
    	
    	if (hiddenFlags[usermode].length == 1) {
    		Toast.makeText(activity3, messageProperties.getProperty("CAN_NOT_HIDDEN"), Toast.LENGTH_SHORT).show();
    		fullAccount = true;
		}
		else if (hiddenFlags[usermode].length == nGroup + 1) {
			Toast.makeText(activity3, messageProperties.getProperty("CAN_NOT_HIDDEN"), Toast.LENGTH_SHORT).show();
			fullAccount = true;
		}
		return fullAccount;
	}
	
    /**
     * Lists the current tab's accounts from accountLists[usermode], each with a check box showing
     * whether it is hidden. It reads usermode at call time, so it follows whichever tab is
     * current.
     */
    protected class CustomAdapter extends BaseAdapter {
        /**
         * Set by the drag and drop listeners: to the row being dragged, or to -100 after a drop.
         */
        private int mHide = -1;

        /**
         * One listener shared by all rows; the row position comes from the check box tag that
         * getView sets.
         */
        private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int pos = (Integer)buttonView.getTag();
                CustomAdapter adapter = CustomAdapter.this;
                // getView clears lastItemShown before calling setChecked on a recycled row, so
                // these programmatic changes are ignored here. getView sets it again once the row
                // has been bound, so user taps update the flags.
                if (lastItemShown) {
                	UserDetailInfo curAccount = (UserDetailInfo) adapter.getItem(pos);
                        
                    if (curAccount != null) {
                        if (buttonView.isChecked()) {
                        	// When the limit is hit, the box is unchecked again. That change
                        	// re-enters this listener with isChecked false and takes the else
                        	// branch, which restores the shown look and clears the flag.
                        	if (CheckLimit()) {
                        		buttonView.setChecked(false);
                        		return;
                        	}
                        	
                            buttonView.setButtonDrawable(R.drawable.checkbox_on);
                            buttonView.setText("隱藏");
                            buttonView.setTextColor(Color.RED);
                            if (hiddenFlags[usermode] != null) {
                                hiddenFlags[usermode][pos] = true;
                                curAccount.setHiddenStatus("Y");
                            }
                        } else {
                            buttonView.setButtonDrawable(R.drawable.checkbox_off);
                            buttonView.setText("顯示");
                            buttonView.setTextColor(Color.GREEN);
                            if (hiddenFlags[usermode] != null) {
                                hiddenFlags[usermode][pos] = false;
                                curAccount.setHiddenStatus("N");
                            }
                        }
                    }
                }
            }
        };

        private LayoutInflater mInflater;

        public CustomAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            // Zero before onCreateView has built the arrays, or before the current tab's list is
            // loaded.
            if (accountLists == null || accountLists[usermode] == null) {
                return 0;
            }

            return accountLists[usermode].length;
        }

        @Override
        public Object getItem(int position) {
            if (accountLists[usermode] == null || accountLists[usermode].length == 0) {
                return null;
            }
            return accountLists[usermode][position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountSequence.ViewTag viewTag;

            if (convertView == null) {
                // Rows are inflated once and then recycled; the ViewTag holder saves repeated
                // findViewById lookups.
                convertView = mInflater.inflate(R.layout.account_sequence_list_edit_item, null);
                CheckBox cb = (CheckBox) convertView
                        .findViewById(R.id.check_box);
                TextView nameView = (TextView) convertView
                        .findViewById(R.id.TV_NAME_SEQ);
                TextView idView = (TextView) convertView
                        .findViewById(R.id.TV_ID_SEQ);
                viewTag = new AccountSequence.ViewTag(cb, nameView, idView);
                convertView.setTag(viewTag);
            } else {
                viewTag = (AccountSequence.ViewTag) convertView.getTag();
            }

            UserDetailInfo info = (UserDetailInfo) getItem(position);

            // Row text is bid-ac followed by the user name; a null item gives empty text.
            String nameText = info != null ? info.getBID() + "-" +
                    info.getAC() + " " + info.getUSERNAME() : "";

            String idText = info != null ? info.getID() : "";

            viewTag.nameView.setText(nameText);
            AccountUtility.setCustomTypeface(activity3, viewTag.nameView);
            viewTag.idView.setText(idText);
            if (hiddenFlags[usermode] != null ) {
            	// ignore check changes fired while the rows are being bound
            	lastItemShown = false;
                if (hiddenFlags[usermode][position]) {
                    viewTag.checkBox.setChecked(true);
                    viewTag.checkBox.setButtonDrawable(R.drawable.checkbox_on);
                    viewTag.checkBox.setText("隱藏");
                    viewTag.checkBox.setTextColor(Color.RED);
                } else {
                    viewTag.checkBox.setChecked(false);
                    viewTag.checkBox.setButtonDrawable(R.drawable.checkbox_off);
                    viewTag.checkBox.setText("顯示");
                    viewTag.checkBox.setTextColor(Color.GREEN);
                }
                lastItemShown = true;
            }
            // The tag is set again on each bind because a recycled check box moves to another
            // position.
            viewTag.checkBox.setTag(position);
            viewTag.checkBox.setOnCheckedChangeListener(listener);
            // Also re-enables the listener when the last row of the list has been bound.
            if (accountLists[usermode].length == position+1) {
            	lastItemShown = true;
            }
            return convertView;
        }

    }

    /**
     * Builds a tab indicator: white, centered text sized by UICalculator from the screen width and
     * a ratio width of 16, on the tab background drawable.
     */
    public View initTitleText(String text) {
        TextView view = new TextView(activity3);
            view.setTextColor(0xffffffff);
            view.setText((CharSequence) text);

            UICalculator.getAutoTextSize(view, text, (int) UICalculator.getWidth(activity3), UICalculator.getRatioWidth(activity3, 16));
            view.setGravity(Gravity.CENTER);

            view.setBackgroundResource(R.drawable.cht_tab_indicator_background);

            return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity3 = getActivity();

        fullLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fullLayout.weight = 1;
        // prodId must be set before any stored account key is built.
        prodId = ACCInfo.getInstance().getTPProdID();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        accInfo = ACCInfo.getInstance();
        userGroup = UserGroup.getInstance();
        LayoutInflater myInflater = activity3.getLayoutInflater();
        fullLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fullLayout.weight = 1;

        // New arrays are made on every view creation, so edits not saved with Finish are lost when
        // the view is rebuilt; seven slots cover category index 6.
        hiddenFlags = new boolean[7][];
        accountLists = new UserDetailInfo[7][];
        
        if (MainView == null) {
            LayoutInflater inflater2 = LayoutInflater.from(activity3);
            tabHost = (TabHost) inflater2.inflate(R.layout.account_sequence_edit, null);
            tabHost.setup();
        	// A tab is added only for categories whose list from userGroup.getACO() is non-null;
        	// the tabs are added in the order SO, FO, GO, EO, IO.
        	if (userGroup.getACO().getLIST() != null) {
        		tabHost.addTab(tabHost.newTabSpec(TAB_SO)
        			.setIndicator(initTitleText(TAB_SO))
        			.setContent(this));
        	}
        	if (userGroup.getACO().getFOLIST() != null) {
        		tabHost.addTab(tabHost.newTabSpec(TAB_FO)
        			.setIndicator(initTitleText(TAB_FO))
        			.setContent(this));
        	}
        	if (userGroup.getACO().getGLIST() != null) {
        		tabHost.addTab(tabHost.newTabSpec(TAB_GO)
        			.setIndicator(initTitleText(TAB_GO))
        			.setContent(this));
        	}
        	if (userGroup.getACO().getELIST() != null) {
        		tabHost.addTab(tabHost.newTabSpec(TAB_EO)
        			.setIndicator(initTitleText(TAB_EO))
        			.setContent(this));
        	}
        	if (userGroup.getACO().getILIST() != null) {
        		tabHost.addTab(tabHost.newTabSpec(TAB_IO)
        			.setIndicator(initTitleText(TAB_IO))
        			.setContent(this));
        	}
        	
        	tabHost.setOnTabChangedListener(this);
		}
        
        mainLayout = (ViewGroup) myInflater.inflate(R.layout.account_sequence_main, null);
        ViewGroup cmainLayout = (ViewGroup) mainLayout.findViewById(R.id.account_manager_content_layout);

		View customNav = myInflater.inflate(R.layout.trade_actionbar_normal,
				container, false);

        getActionBarSafe().setDisplayShowCustomEnabled(true);
        getActionBarSafe().setDisplayShowHomeEnabled(false);
        getActionBarSafe().setBackgroundDrawable(null);
        getActionBarSafe().setCustomView(customNav);
        
        TextView mTextView = (TextView) customNav.findViewWithTag("Text");
		mTextView.setText(activity3.getString(R.string.account_editor));
		
		Button btnLeft = (Button) customNav.findViewWithTag("BtnLeft");
		btnLeft.setText(messageProperties.getProperty("BACK"));
		
		customNav.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity3.onBackPressed();
			}
		});
		
		Button btnRight = (Button) customNav.findViewWithTag("BtnRight");
		btnRight.setText(messageProperties.getProperty("FINISH"));

		// Finish stores the edited order and hidden flags, then leaves the screen.
		customNav.findViewWithTag("BtnRight").setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						saveAndFinish();
					}
				});
        cmainLayout.addView(tabHost, fullLayout);
        
        ShowBottomMenu(true);
        // A stored tag is restored only if it equals one of the five constants; with nothing
        // stored, the default is TAB_SO.
        String tabIndex = getTabPreference();
        if (tabIndex.equals(TAB_SO) || tabIndex.equals(TAB_FO) || tabIndex.equals(TAB_EO) || tabIndex.equals(TAB_GO) || tabIndex.equals(TAB_IO)) {
    		tabHost.setCurrentTabByTag(getTabPreference());
        }
        return mainLayout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and passed to the activity, the same as the Back button in the
		// action bar.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			activity3.onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
	/**
	 * Reads the last tab tag from the preference named by TAB_HOST_INDEX in mode 0, with TAB_SO as
	 * the default.
	 */
	public String getTabPreference() {  
		SharePreferenceManager mgr = new SharePreferenceManager(activity3);
		mgr.loadPreference(TAB_HOST_INDEX, 0);
		return mgr.getString(TAB_HOST_INDEX, TAB_SO);  
    }  
	
	/**
	 * Stores posStr under the same key; onTabChanged calls it with each new tag.
	 */
	public void setTabPreference(String posStr) {
		SharePreferenceManager mgr = new SharePreferenceManager(activity3);
		mgr.loadPreference(TAB_HOST_INDEX, 0);
		mgr.putString(TAB_HOST_INDEX, posStr);  
		
		getView();
    }

	/**
	 * Maps the tag to its category index, loads that category's accounts the first time, and binds
	 * a new adapter to the tab's own list view, found inside tabHost. Returns that list view as
	 * the tab content.
	 */
	@Override
	public View createTabContent(String tag) {
        if (tag.equals(TAB_SO)) {
            usermode = 0;
            // A non-null hiddenFlags slot marks a loaded tab, so accounts and flags are loaded
            // once per view and later edits survive tab switches.
            if (hiddenFlags[usermode] == null) accountLists[usermode] = loadAccountList(usermode);
            listView = (TouchInterceptorListView) tabHost.findViewById(R.id.ListView_SO);
        } else if (tag.equals(TAB_FO)) {
            usermode = 1;
            if (hiddenFlags[usermode] == null) accountLists[usermode] = loadAccountList(usermode);
            listView = (TouchInterceptorListView) tabHost.findViewById(R.id.ListView_FO);
        } else if (tag.equals(TAB_GO)) {
            usermode = 2;
            if (hiddenFlags[usermode] == null) accountLists[usermode] = loadAccountList(usermode);
            listView = (TouchInterceptorListView) tabHost.findViewById(R.id.ListView_GO);
        } else if (tag.equals(TAB_EO)) {
            usermode = 3;
            if (hiddenFlags[usermode] == null) accountLists[usermode] = loadAccountList(usermode);
            listView = (TouchInterceptorListView) tabHost.findViewById(R.id.ListView_EO);
        } else if (tag.equals(TAB_IO)) {
            usermode = 6;
            if (hiddenFlags[usermode] == null) accountLists[usermode] = loadAccountList(usermode);
            listView = (TouchInterceptorListView) tabHost.findViewById(R.id.ListView_IO);
        }

        // The first flags come from each account's isHiddenAccount; an empty list gives a
        // zero-length array, which still counts as loaded.
        if (hiddenFlags[usermode] == null) {
            if (accountLists[usermode] != null) {
                hiddenFlags[usermode] = new boolean[accountLists[usermode].length];
                for (int i = 0; i < accountLists[usermode].length; i++) {
                    hiddenFlags[usermode][i] = accountLists[usermode][i].isHiddenAccount();
                }
            }
        }
        
        // A new adapter is made on each call; the check box listener and the drag listeners all
        // reach it through the adapter field.
        adapter = new CustomAdapter(activity3);
        listView.setCacheColorHint(0);
        listView.setAdapter(adapter);
        listView.setOnScrollListener( new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Stores the first visible row and the pixel offset of its top, so
				// setSelectionFromTop below can put the list back where it was.
				scrollPosition = view.getFirstVisiblePosition();
				View v = view.getChildAt(0);
				scrollOffset = (v == null) ? 0 : v.getTop();
			}
        });
       
        // Dragging reorders the data while the row moves, and dropping only refreshes, so the
        // arrays already hold the final order when Finish runs.
        listView.setDropListener(dropListener);
        listView.setDragListener(dragListener);
        listView.setSelectionFromTop(scrollPosition, scrollOffset);
        listView.requestLayout();
		
		return listView;
	}
	
    /**
     * Copies the category's list from UserGroup into a new array; a null or empty list gives a
     * zero-length array, never null.
     */
    protected UserDetailInfo[] loadAccountList(int index) {
        UserDetailInfo[] returnArray = new UserDetailInfo[0];
        List<UserDetailInfo> userlList = userGroup.getTotalAccountList(activity3, index);

        if (userlList == null || userlList.isEmpty()) {
            return returnArray;
        }

		returnArray = new UserDetailInfo[userlList.size()];
        for (int i = 0; i < userlList.size(); i++) {
            returnArray[i] = userlList.get(i);
        }

		return returnArray;
    }

	/**
	 * A drop onto the starting row skips the refresh; otherwise the list is redrawn from the
	 * arrays, which are already reordered.
	 */
	protected TouchInterceptorListView.DropListener dropListener = new TouchInterceptorListView.DropListener() {
		@Override
		public void drop(int oriPosition, int newPosition) {
			adapter.mHide = -100;
			if (oriPosition == newPosition)
				return;
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Each drag step moves one entry in both the account array and the flag array of the current
	 * tab, so their indexes stay paired.
	 */
	protected TouchInterceptorListView.DragListener dragListener = new TouchInterceptorListView.DragListener() {
		@Override
		public void drag(int oriPosition, int newPosition) {
			if (oriPosition != newPosition) {
				exchange(accountLists[usermode], oriPosition, newPosition);
				exchange(hiddenFlags[usermode], oriPosition, newPosition);

				adapter.mHide = newPosition;
				adapter.notifyDataSetChanged();
			}
		}

		// Moves the element rather than swapping it: removing at oldposition and inserting at
		// newposition shifts the rows in between. Example: [A, B, C, D] moved from 0 to 2 becomes
		// [B, C, A, D].
		private void exchange(Object[] data, int oldposition, int newposition) {
			List list = new ArrayList();
			for (int i = 0; i < data.length; i++) {
				list.add(data[i]);
			}
			list.add(newposition, list.remove(oldposition));
			for (int i = 0; i < data.length; i++) {
				data[i] = list.get(i);
			}
		}

		// The same move for the primitive flag array, boxed through a List<Boolean> and unboxed
		// back in place.
		private void exchange(boolean[] data, int oldposition, int newposition) {
			List<Boolean> list = new ArrayList<Boolean>();
			for (int i = 0; i < data.length; i++) {
				list.add(data[i]);
			}
			list.add(newposition, list.remove(oldposition));
			for (int i = 0; i < data.length; i++) {
				data[i] = list.get(i).booleanValue();
			}
		}
	};

    /**
     * Row holder stored as the row view's tag, so getView reuses the views of a recycled row.
     */
    class ViewTag {
        CheckBox checkBox;
        TextView nameView;
        TextView idView;

        public ViewTag(CheckBox cb, TextView nV, TextView idV) {
            checkBox = cb;
            nameView = nV;
            idView = idV;
        }
    }
    
    /**
     * Clears the whole tab preference, so the next getTabPreference falls back to TAB_SO.
     */
    public void clearTabPreference() {  
    	SharePreferenceManager mgr = new SharePreferenceManager(activity3);
    	mgr.loadPreference(TAB_HOST_INDEX, 0);
    	mgr.clear();
    }

	/**
	 * Reads the stored sequence, splits it on ';' and sorts the entries by first letter, S, F, G
	 * or E, into four lists. For each list with at least one entry, it selects
	 * ug.getLastMapAccount(i) in ug; entries with any other first letter are ignored, and only
	 * whether a list is empty matters.
	 */
	protected void restoreSelectedAccounts(UserGroup ug) {
		byte[] accountBytes = DB_Utility.getPreference(activity3, prodId + "AccountSequence");
		if (accountBytes != null) {
			String accounts[] = IOUtility.readString(accountBytes).split(";");

			List<String> mAccountIds[] = new List[4];
			for (int i = 0; i < mAccountIds.length; i++)
				if (mAccountIds[i] == null)
					mAccountIds[i] = new ArrayList<String>();

			for (int i = 0; i < accounts.length; i++) {
				if (accounts[i].startsWith("S"))
					mAccountIds[0].add(accounts[i]);
				else if (accounts[i].startsWith("F"))
					mAccountIds[1].add(accounts[i]);
				else if (accounts[i].startsWith("G"))
					mAccountIds[2].add(accounts[i]);
				else if (accounts[i].startsWith("E"))
					mAccountIds[3].add(accounts[i]);
			}

			for (int i = 0; i < mAccountIds.length; i++) {

				List<String> sel = mAccountIds[i];

				if (sel != null && !sel.isEmpty()) {
					ug.setAccountSelectedIndex(ug.getLastMapAccount(i));
				}
			}
		}
	}

	/**
	 * Walks list in its edited order. For each entry of the category's UserGroup list that isEqual
	 * to a list item, it writes that item's hidden status and sequence entry, and the UserGroup
	 * entry receives the hidden flag. A null or empty list writes nothing.
	 */
	protected void saveAccountsOfType(int idIndex, UserDetailInfo[] list) {
		if (list == null || list.length == 0)
			return;

		List<UserDetailInfo> tieBin = userGroup.getTotalAccountList(activity3, idIndex);
		for (UserDetailInfo account : list) {
			for (int j = 0; j < tieBin.size(); j++) {
				UserDetailInfo cur = tieBin.get(j);
				if (cur.isEqual(account)) {
					saveAccountSequenceAndStatus(cur, account);
				}
			}
		}
	}

	/**
	 * Both stored strings are deleted first, so the loop rebuilds them only from the edited
	 * arrays; the sequence key is prefixed by prodId alone, and the hidden key also by the first
	 * user's ID.
	 */
	protected void saveAndFinish() {
		String trust = userGroup.getUser(0).getID();
		DB_Utility.deletePreference(activity3, prodId + trust + "AccountHidden");
		DB_Utility.deletePreference(activity3, prodId + "AccountSequence");
		// Categories run in index order 0 to 6, so the stored sequence lists one category after
		// another; slots whose tab was never shown are null and are skipped.
		for (int i = 0; i < accountLists.length; i++) {
			if (accountLists[i] != null && accountLists[i].length > 0) {
				saveAccountsOfType(i, accountLists[i]);
			}
		}

		// Runs after the new sequence has been stored, because it reads that string back.
		restoreSelectedAccounts(UserGroup.getInstance());

		Toast.makeText(activity3, messageProperties.getProperty("ALREADY_FINISHED"), Toast.LENGTH_SHORT).show();
		activity3.onBackPressed();
	}

	/**
	 * Sets usermode to the index for the tag, using the same mapping as createTabContent, rebuilds
	 * the tab content and saves the tag for the next visit.
	 */
	@Override
	public void onTabChanged(String tag) {
	    if (tag.equals(TAB_SO)) {
            if (accountLists[usermode] == null) {
                accountLists[usermode] = loadAccountList(0);
            }
            usermode = 0;
        } else if (tag.equals(TAB_FO)) {
            if (accountLists[usermode] == null) {
                accountLists[usermode] = loadAccountList(1);
            }
            usermode = 1;
        } else if (tag.equals(TAB_EO)) {
            if (accountLists[usermode] == null) {
                accountLists[usermode] = loadAccountList(3);
            }
            usermode = 3;
        } else if (tag.equals(TAB_GO)) {
            if (accountLists[usermode] == null) {
                accountLists[usermode] = loadAccountList(2);
            }
            usermode = 2;
        } else if (tag.equals(TAB_IO)) {
            if (accountLists[usermode] == null) {
                accountLists[usermode] = loadAccountList(6);
            }
            usermode = 6;
        }

		createTabContent(tag);
        setTabPreference(tag);
    }
}
