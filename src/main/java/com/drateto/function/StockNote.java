/*
 * Shows the user's stored notes from FinanceDatabase, either for the stock passed in from the
 * composite screen or, outside composite mode, with an empty code. The notes appear as a fixed
 * three-row summary or as a scrolling ListView. refreshData queries the database and posts
 * HANDLER_REFRESH_VIEW to handler, whose callback fills the summary rows or hands the list to
 * CustomAdapter. The edit flag isEdit is shared by the buttons, the adapter and saved state. Rows
 * ticked in edit mode collect in noteDeleteData, and the add button then deletes them in one
 * transaction and re-queries. Adding a note or single-tapping a row raises an AddNote event
 * through eventManager, and double taps resize or switch windows through the parent fragment or
 * the app observer.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.record.NoteRecord;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoCheckBox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class StockNote extends BaseFragment{

    private LinearLayout simpleLayout;
	/**
	 * Message code posted by refreshData and the only code handlerCallback accepts.
	 */
	private final int HANDLER_REFRESH_VIEW = 1;
	private GestureDetector mgestureDetector;
	private FinanceDatabase financeDatabase;
	/**
	 * Latest query result, read by the handler, the adapter and GestureWindowForListView, which
	 * indexes it by row position.
	 */
	private ArrayList<DataCrypt> noteData;
	/**
	 * Records ticked for deletion in edit mode; cleared on every refresh and when a new note is
	 * started.
	 */
	private ArrayList<DataCrypt> noteDeleteData;
	private ListView listView;
	private DratetoButton add;
	private DratetoButton delete;
	private View layout_2;
	/**
	 * Persisted under "IsEdit" in onSaveInstanceState and read back in onCreate, so a recreated
	 * view restores its button labels and checkbox visibility.
	 */
	private boolean isEdit;
	private TextView stock_note_title;
	private CustomAdapter adapter;
	/**
	 * One calendar is shared by every row bind and the simple-row refresh; each use clears it
	 * before setting the time.
	 */
	private Calendar calendar;
	private STKItem mItemData;
	/**
	 * Number of summary rows in simple mode; the rows are tagged "0" up to "2" so the handler can
	 * find them by index.
	 */
	private final int SIMPLE_LIST_COUNT = 3;
	private Button back;
	/**
	 * Gives year/month/day followed by the 24-hour hour:minute of each note's update time.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	private TimeZone timeZone = TimeZone.getTimeZone("UTC+8");
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// In composite multi-window mode with the "Medium" flag set, the parent is told which
		// function code occupies this pane, using request code 1.
		if(isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && config.getBoolean("Medium")){
			Intent intent = new Intent();
			intent.putExtra("FunctionCode", config.getString("FunctionCode"));
			getParentFragment().onActivityResult(1, 0, intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		financeDatabase = new FinanceDatabase(activity);
		mItemData = new STKItem();
		// Both branches copy the composite stock item; only a restore also reads back the saved
		// edit flag.
		if(savedInstanceState == null){
			if (isComposite && Utility.getCompositeData() != null) {
				STKItemUtility.copyItem(mItemData, (STKItem) Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA));
			}
		}else{
			if (isComposite && Utility.getCompositeData() != null) {
				STKItemUtility.copyItem(mItemData, (STKItem) Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA));
			}
			this.isEdit = savedInstanceState.getBoolean("IsEdit");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The properties must be loaded before the button labels below read them.
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		// Each new view starts with no rows ticked for deletion.
		noteDeleteData = new ArrayList<DataCrypt>();
		calendar = Calendar.getInstance(timeZone);
		layout_2 = inflater.inflate(R.layout.fragment_stock_note, container,
				false);
		// The title bar height is scaled from 40 width units so it tracks the screen width.
		layout_2.findViewById(R.id.stock_note_title_layout).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 40);
		stock_note_title = (TextView) layout_2.findViewById(R.id.stock_note_title);
		listView = (ListView) layout_2.findViewById(R.id.stock_note_listview);
		simpleLayout = (LinearLayout) layout_2.findViewById(R.id.stock_note_simple);
		add = (DratetoButton) layout_2.findViewById(R.id.stock_note_add);
		delete = (DratetoButton) layout_2.findViewById(R.id.stock_note_delete);
		stock_note_title.setText("筆記本");
		stock_note_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,UICalculator.getRatioWidth(activity, 14));
		mgestureDetector = new GestureDetector(activity, new GestureListview());
		// In edit mode the add button becomes the delete button, with a dark red background;
		// otherwise it shows the add label on dark grey.
		add.setText(isEdit?messageProperties.getProperty("STOCK_NOTE_DELETE",""):messageProperties.getProperty("STOCK_NOTE_ADD", ""));
		add.setBackgroundColor(isEdit?0xFF3B0607:0xFF292F32);
		add.setTextSize(TypedValue.COMPLEX_UNIT_PX,UICalculator.getRatioWidth(activity, 14));
		add.setOnClickListener(addClickListener);
		delete.setText(isEdit?messageProperties.getProperty("STOCK_NOTE_DELETE_CANCEL",""):messageProperties.getProperty("STOCK_NOTE_EDIT", ""));
		delete.setTextSize(TypedValue.COMPLEX_UNIT_PX,UICalculator.getRatioWidth(activity, 14));
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Flipping the mode and notifying the adapter redraws every row, so checkboxes
				// appear or vanish. add is re-enabled because a checkbox handler may have disabled
				// it. The current selection is kept.
				isEdit = !isEdit;
				adapter.notifyDataSetChanged();
				delete.setText(isEdit?messageProperties.getProperty("STOCK_NOTE_FINISH",""):messageProperties.getProperty("STOCK_NOTE_EDIT", ""));
				add.setText(isEdit?messageProperties.getProperty("STOCK_NOTE_DELETE",""):messageProperties.getProperty("STOCK_NOTE_ADD", ""));
				add.setBackgroundColor(isEdit?0xFF3B0607:0xFF292F32);
				add.setEnabled(true);
			}
		});
		// Simple mode hides the list and uses up to three fixed summary rows; no adapter is
		// created in this branch.
		if(config.getBoolean("Simple")){
			listView.setVisibility(View.INVISIBLE);
			simpleLayout.setVisibility(View.VISIBLE);
			// Guards against appending a second set of rows if the layout already holds children.
			if(simpleLayout.getChildCount() == 0){
				for(int i = 0 ; i < SIMPLE_LIST_COUNT ; i++){
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
					RelativeLayout relativeLayout = (RelativeLayout)inflater.inflate(R.layout.list_stock_note_simple, simpleLayout, false);
					// The string index is the key handlerCallback uses with findViewWithTag.
					relativeLayout.setTag(String.valueOf(i));
					((TextView) relativeLayout.findViewById(R.id.content)).setTextSize(TypedValue.COMPLEX_UNIT_PX , UICalculator.getRatioWidth(activity, 12));
					((TextView) relativeLayout.findViewById(R.id.content)).setTextColor(SkinUtility.getColor(SkinKey.A02));
					((TextView) relativeLayout.findViewById(R.id.content)).setMaxLines(2);
					((TextView) relativeLayout.findViewById(R.id.content)).setEllipsize(TextUtils.TruncateAt.END);
					((TextView) relativeLayout.findViewById(R.id.date)).setTextSize(TypedValue.COMPLEX_UNIT_PX , UICalculator.getRatioWidth(activity, 10));
					((TextView) relativeLayout.findViewById(R.id.date)).setTextColor(SkinUtility.getColor(SkinKey.A04));
					// Rows stay hidden until the handler has a record to put in them.
					relativeLayout.setVisibility(View.INVISIBLE);
					simpleLayout.addView(relativeLayout,layoutParams);
					// Dividers go only between rows, so three rows give five children: row,
					// divider, row, divider, row.
					if(i != SIMPLE_LIST_COUNT -1){
						View view = new View(activity);
						view.setBackgroundColor(SkinUtility
								.getColor(SkinKey.A15));
						simpleLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 1)));
					}
				}
			}
		}else{
			delete.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			simpleLayout.setVisibility(View.INVISIBLE);
			listView.setCacheColorHint(0);
			listView.setDivider(new ColorDrawable(SkinUtility
					.getColor(SkinKey.A15)));
			listView.setDividerHeight((int) UICalculator.getRatioWidth(
					activity, 1));
			// The adapter survives view re-creation, so it keeps the last data set it was given.
			if(adapter == null){
				adapter = new CustomAdapter();
			}
			listView.setAdapter(adapter);
			// List touches feed mgestureDetector, so a double tap on the list triggers
			// GestureListview.
			listView.setOnTouchListener(onTouchListener);
		}
		// In composite mode a double tap anywhere on the pane goes through GestureWindow.
		if (isComposite) {
			final GestureDetector windowDetector = new GestureDetector(activity, new GestureWindow());
			layout_2.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return windowDetector.onTouchEvent(event);
				}
			});
		}
		// Only the standalone screen owns the action bar and needs a back button.
		if(!isComposite){
			setupActionBar(inflater, container);
		}
		return layout_2;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("IsEdit", isEdit);
	}

	@Override
	public void refreshData() {
		// In composite mode only notes for the current stock code are fetched; otherwise the code
		// passed is empty.
		if(isComposite && mItemData != null){
			noteData = financeDatabase.findNoteByCode(CommonInfo.prodID,CommonInfo.uniqueID, mItemData.code, false);
		}else{
			noteData = financeDatabase.findNoteByCode(CommonInfo.prodID,CommonInfo.uniqueID, "", false);
		}
		// The old selection refers to records from before the re-query, so it is dropped.
		noteDeleteData.clear();
		// The view update runs in handlerCallback on the looper of the thread that built the
		// handler, not inside this call.
		handler.obtainMessage(HANDLER_REFRESH_VIEW).sendToTarget();
	}

	@Override
	public void setSTKItem(STKItem item) {
		// Replaces the held item with a new STKItem filled by copyItem, so later note events use
		// this stock's code and name.
		mItemData = new STKItem();
		STKItemUtility.copyItem(mItemData, item);
	}

	private View.OnClickListener addClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// In edit mode this button deletes the ticked notes and then reloads; with nothing
			// ticked, a press does nothing.
			if(isEdit){
				if(!noteDeleteData.isEmpty()){
					financeDatabase.deleteByTransaction(noteDeleteData);
					refreshData();
				}
			}else{
				// Outside edit mode it starts a blank new note with no old content or time.
				noteDeleteData.clear();
				addNote("", false, "");
			}
		}
	};
	
	/**
	 * Raises the AddNote event. The shared config bundle is changed in place and attached only
	 * when a non-empty stock code is known, so without a code the event carries no stock, old note
	 * or edit flag.
	 */
	private void addNote(String oldNote,boolean editNote,String oldNoteTime){
		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		bundle.putString("FunctionEvent", "AddNote");
		bundle.putBoolean("Composite", true);
		bundle.putBoolean("IsEdit", false);
		if(mItemData != null && mItemData.code != null && !"".equals(mItemData.code)){
			if(config == null){
				config = new Bundle();
			}
			config.putBoolean("Back", true);
			// Writing "Custom" back keeps any existing value and sets false when it was absent.
			config.putBoolean("Custom", config.getBoolean("Custom", false));
			config.putString("StockName", mItemData.name);
			config.putString("StockCode", mItemData.code);
			config.putString("OldNote",oldNote);
			config.putString("OldNoteTime",oldNoteTime);
			config.putBoolean("editNote", editNote);
			bundle.putBundle("Config", config);
		}
		eventManager.doFunctionEvent(bundle);
	}

	private class CustomAdapter extends BaseAdapter{
		private ArrayList<DataCrypt> data;
		@Override
		public int getCount() {
			// data stays null until the handler first calls setNoteData, so the list shows empty
			// before the first refresh.
			if(data == null){
				return 0;
			}
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows reuse their holder, so view lookups and text styling run only when a
			// row is first inflated.
			final ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = activity.getLayoutInflater().inflate(
						R.layout.big_list_stock_note, parent, false);
				holder.checkBox = (DratetoCheckBox) view.findViewById(R.id.delete);
				holder.content = (TextView) view.findViewById(R.id.content);
				holder.date = (TextView) view.findViewById(R.id.date);
				holder.content
						.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								UICalculator.getRatioWidth(activity, 16));
				holder.content.setTextColor(SkinUtility
						.getColor(SkinKey.A02));
				holder.date.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator
						.getRatioWidth(activity, 10));
				holder.date.setTextColor(SkinUtility
						.getColor(SkinKey.A04));
				holder.stkData = (TextView) view.findViewById(R.id.stk_data);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			NoteRecord record = (NoteRecord)getItem(position);
			holder.content.setText(record.getNoteContent());
			calendar.clear();
			// updateTime is stored as a string of epoch milliseconds; a non-numeric value would
			// throw NumberFormatException here.
			calendar.setTimeInMillis(Long.parseLong(record.getUpdateTime()));
			holder.date.setText(dateFormat.format(calendar.getTime()));
			holder.checkBox.setVisibility(isEdit?View.VISIBLE:View.GONE);
			// A fresh listener per bind captures this row's record. Unticking the last record
			// disables add on dark red; ticking any record enables it on bright red.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(noteDeleteData.contains(record)){
						noteDeleteData.remove(record);
						if(noteDeleteData.size() == 0){
							add.setBackgroundColor(0xFF3B0607);
							add.setEnabled(false);
						}
					}else{
						noteDeleteData.add(record);
						add.setEnabled(true);
						add.setBackgroundColor(0xFFAF0000);
					}
				}
			});
			// The checkbox state is taken from the selection list, so a recycled row never shows
			// the tick of the record it last held.
			holder.checkBox.setChecked(noteDeleteData.contains(record));
			if(isComposite){
				// A new detector is built on each bind with this row's position, so a single tap
				// opens the note now shown in the row.
				GestureDetector detector = new GestureDetector(activity ,new GestureWindowForListView(
						view, position));		
				final View rowView = view;
				view.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							// Clears the pressed highlight once the finger lifts or the gesture is
							// cancelled.
							rowView.setBackgroundColor(Color.TRANSPARENT);
							break;
						}
						return detector.onTouchEvent(event);
					}
				});
				view.setBackgroundResource(android.R.drawable.list_selector_background);
			}
			// The stock-title view may be absent from the row layout, so it is filled only when
			// found.
			if(holder.stkData != null){
				holder.stkData.setText(((NoteRecord) data.get(position)).getStkTitle());
				holder.stkData.setTextColor(0xFF0C8BCF);
				holder.stkData.setVisibility(View.VISIBLE);
			}
			return view;
		}

		public void setNoteData(ArrayList<DataCrypt> data){
			this.data = data;
		}

	}

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			return mgestureDetector.onTouchEvent(event);
		}
	};

	/**
	 * Caches one row's child views in the row's tag.
	 */
	private class ViewHolder {
		DratetoCheckBox checkBox;
		TextView content;
		TextView date;
		TextView stkData;
	}

	/**
	 * Handles double taps on the whole composite pane. onDown returns true so the detector keeps
	 * receiving the events it needs to recognise a double tap. In multi-window mode the parent
	 * gets request 100 with the configured area in simple mode, or 101 otherwise; in double-window
	 * mode a window-change notification is sent instead.
	 */
	private class GestureWindow extends GestureDetector.SimpleOnGestureListener{
		public boolean onDoubleTap(MotionEvent e) {
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
				if(config.getBoolean("Simple")){
					getParentFragment().onActivityResult(100, config.getInt("Area"), null);
				}else{
					getParentFragment().onActivityResult(101, 0, null);
				}
			}else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW){
				Bundle bundle = new Bundle();
				bundle.putString("FRAME", "FRAME_DOWN ");
				AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
			}
			return true;
		}

		public boolean onDown(MotionEvent e) {
			return true;
		}

		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}
	}

	/**
	 * Handles double taps on the list outside the composite path. It always sends the
	 * window-change notification, whatever the show mode.
	 */
	private class GestureListview extends GestureDetector.SimpleOnGestureListener {
		public boolean onDoubleTap(MotionEvent e) {
			Bundle bundle = new Bundle();
			bundle.putString("FRAME", "FRAME_DOWN ");
			AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
			return true;
		}
	}

	/**
	 * Handles gestures on one list row in composite mode; position ties the gestures to an index
	 * in noteData.
	 */
	private class GestureWindowForListView extends GestureDetector.SimpleOnGestureListener{

		int position;
		View view;
		public boolean onDoubleTap(MotionEvent e) {
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
				if(config.getBoolean("Simple")){
					getParentFragment().onActivityResult(100, config.getInt("Area"), null);
				}else{
					getParentFragment().onActivityResult(101, 0, null);
				}
			}
			return true;
		}

		/**
		 * Fires only for a tap that did not become a double tap. It reopens the note with its
		 * content and creation time in edit mode. The index is valid because the adapter shows the
		 * same list as noteData.
		 */
		public boolean onSingleTapConfirmed(MotionEvent e) {
			NoteRecord record = (NoteRecord)noteData.get(position);
			addNote(record.getNoteContent(), true, record.getCreateTime());
			return true;
		}
		public boolean onDown(MotionEvent e) {
			return true;
		}

		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}

		public void setPosition(int position){
			this.position = position;
		}

		private GestureWindowForListView(View view, int position){
			this.position = position;
			this.view = view;
		}
		
	}

	private Handler.Callback handlerCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			boolean result = true;
			switch(msg.what){
			case HANDLER_REFRESH_VIEW:
				// Simple mode fills the first three records in order, and rows without a record
				// are hidden; with two notes, rows 0 and 1 show and row 2 is hidden.
				if(config.getBoolean("Simple")){
					for(int i=0;i<SIMPLE_LIST_COUNT;i++){
						RelativeLayout relativeLayout = (RelativeLayout) simpleLayout.findViewWithTag(String.valueOf(i));
						if(noteData != null && noteData.size() > i){
							NoteRecord record = (NoteRecord)noteData.get(i);
							relativeLayout.setVisibility(View.VISIBLE);
							TextView content = (TextView) relativeLayout.findViewById(R.id.content);
							content.setText(record.getNoteContent());
							calendar.clear();
							calendar.setTimeInMillis(Long.parseLong(record.getUpdateTime()));
							TextView date = (TextView) relativeLayout.findViewById(R.id.date);
							date.setText(dateFormat.format(calendar.getTime()));
						}else{
							relativeLayout.setVisibility(View.INVISIBLE);
						}
					}
				}else{
					// List mode passes the new list to the adapter and redraws it.
					adapter.setNoteData(noteData);
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				// Returning false for any other code lets the Handler fall through to its own
				// handleMessage.
				result = false;
			}
			return result;
		}
	};

	/**
	 * The callback is passed in at construction, so refresh messages are handled without
	 * subclassing Handler.
	 */
	private Handler handler = new Handler(handlerCallback);
	
	private void goBack() {
		// With an empty back stack there is nothing to pop, so the app switches to the Menu
		// function with Back set to false.
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("Back", false);
			switchFunction("Menu", bundle);
		} else {
			getFragmentManager().popBackStack();
		}
	}
	/**
	 * Replaces the action bar content with a custom title view, which holds a back button, a
	 * hidden right button and the title text.
	 */
	private View setupActionBar(LayoutInflater inflater, ViewGroup container) {
		ActionBar bar = getActionBarCompat();
		bar.setDisplayShowCustomEnabled(true);
		bar.show();
		bar.setDisplayShowHomeEnabled(false);
		bar.setBackgroundDrawable(null);
		bar.setDisplayShowTitleEnabled(false);
		View titleView = inflater.inflate(R.layout.actionbar_normal, container,
				false);
		back = (Button) titleView.findViewWithTag("BtnLeft");
		back.setText(messageProperties.getProperty("BACK", ""));
		// The old-version show mode gives the back button a transparent selector background.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
			back.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		Button right = (Button) titleView.findViewWithTag("BtnRight");
		right.setVisibility(View.INVISIBLE);
		TextView textTitle = ((TextView) titleView.findViewWithTag("Text"));
		textTitle.setText("筆記本");
		textTitle.setTextColor(Color.WHITE);
		bar.setCustomView(titleView);
		return titleView;
	}
}
