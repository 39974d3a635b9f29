/*
 * Shows a list of news items as date and headline rows in a RecyclerView. Row text size comes from
 * a saved zoom offset or, in the multiple-window show mode, from a saved text size stage, and when
 * ads are enabled every sixth row is left empty as an ad slot. The scroll position is tracked on
 * each idle scroll, saved with the instance state and restored in a one-shot pre-draw listener. In
 * composite mode, gesture listeners turn single taps into onItemClick calls and double taps into
 * window-change notices or parent-fragment results, some of them delayed through messageHandler.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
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
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoRecyclerView;

import java.util.List;

import org.apache.http.NameValuePair;

public class NewsList extends BaseFragment {
	public static final String TYPE_NEWS = "NEWS";
	public static final String TYPE_STK = "STK";
	public static final String TYPE_MB = "MB";
	public static final String NEWS_ID = "NEWS_ID";
	public static int NEWSID_RESULT_CODE = 101;

	/**
	 * Base sizes in dip; the zoom offset or the stage formula in onBindViewHolder is added to
	 * them.
	 */
	private final int TEXT_SIZE_DATE = 16;
	private final int TEXT_SIZE_CONTENT = 18;
	
	protected NewsListAdapter newsListAdapter;
	private DratetoRecyclerView listview;
	private TextView textNewsList;

	protected ImageButton zoomButton;

	protected View zoomInButton;

	protected View zoomOutButton;

	protected String newsType;
	/**
	 * Offset in dip added to both base text sizes, stored under "NEWS_FONT_SIZE" and changed in
	 * steps of 2 by the zoom listeners.
	 */
	private int zoomSize = 0;
	protected int zoomMin, zoomMax;

	/**
	 * Adapter position of the first visible row, updated when scrolling stops and restored from
	 * the saved instance state.
	 */
	protected int listPosition = 0;

	/**
	 * Top of the first visible child in pixels; zero or negative when that row is partly scrolled
	 * off, and used as the restore offset.
	 */
	private int listviewY = 0;

	protected boolean initialized = false;
	protected boolean useRatioSize = false;
	/**
	 * Stage from 1 to 5 that picks the text size in the multiple-window show mode;
	 * stageClickListener cycles it.
	 */
	protected int textSizeStage = 3;
	protected RelativeLayout progressBar;
	protected RelativeLayout notSupportView;
	private View rootLayout;

	/**
	 * When zero or more on the first pre-draw, the list returns to listPosition with no pixel
	 * offset, and the field is then reset to -1.
	 */
	protected int pendingScrollPosition = -1;

	/**
	 * Makes every sixth adapter position, 5, 11, 17 and so on, an ad slot that binds no news data.
	 */
	protected boolean adsEnabled = false;

	private int VIEW_TYPE_NORMAL = 1;
	private int VIEW_TYPE_AD = 2;

	protected NewsListAdapter getNewsListAdapter() {
		return newsListAdapter;
	}

	protected DratetoRecyclerView getRecyclerView() {
		return listview;
	}

	protected int getZoomSize() {
		return zoomSize;
	}

	protected void refreshList() {
		listview.invalidate();
	}

	/**
	 * Both changes the offset and persists it, so the value survives the next onCreateView, which
	 * reloads it.
	 */
	protected void setZoomSize(int zoom) {
		zoomSize = zoom;
		DBUtility.saveData(activity, "NEWS_FONT_SIZE", String.valueOf(zoomSize));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// In the multiple-window show mode, a composite fragment started with the "Medium" flag
		// reports its function code to the parent fragment through onActivityResult with request
		// code 1.
		if (isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			if (arguments.getBoolean("Medium")) {
				Intent intent = new Intent();
				intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
				getParentFragment().onActivityResult(1, 0, intent);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a recreated fragment has a bundle; on first creation the list starts at the top
		// with offset 0.
		if (savedInstanceState != null) {
			listPosition = savedInstanceState.getInt("ListviewPosition", 0);
			listviewY = savedInstanceState.getInt("ListviewY", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A missing or non-numeric stored value falls back to a zero offset.
		String x = DBUtility.loadData(activity, "NEWS_FONT_SIZE");
		try {
			zoomSize = Integer.parseInt(x);
		} catch (Exception e) {
			zoomSize = 0;
		}

		// 立體化功能用來記錄新聞Detail的文字大小 - START
		SharePreferenceManager manager = new SharePreferenceManager(activity);
		manager.loadPreference();
		textSizeStage = manager.getInt("NewsDetailStage3Textsize", 3);
		// 立體化功能用來記錄新聞Detail的文字大小 - END

		configProperties = CommonUtility.getConfigProperties(activity);
		messageProperties = CommonUtility.getMessageProperties(activity);
		// The zoom limits are read from config properties; with the defaults of -10 and 10 and
		// steps of 2 from 0, the offset lands exactly on each limit.
		zoomMax = Integer.parseInt(configProperties.getProperty("NEWS_LIST_ZOOM_MAX", "10")); 
		zoomMin = Integer.parseInt(configProperties.getProperty("NEWS_LIST_ZOOM_MIN", "-10"));
		
		rootLayout = inflater.inflate(R.layout.fragment_news_list, container, false);
		progressBar = (RelativeLayout) rootLayout.findViewWithTag("ProgressBar");
		notSupportView = (RelativeLayout) rootLayout.findViewWithTag("ViewNotSupport");
		// Gives the inflated root the same id as the fragment.
		rootLayout.setId(getId());
		rootLayout.findViewWithTag("ViewNewsTitle").setVisibility(View.GONE);
		rootLayout.findViewWithTag("ViewLine").setVisibility(View.GONE);

		listview = (DratetoRecyclerView) rootLayout.findViewById(R.id.Recyclerview);
		newsListAdapter = new NewsListAdapter();
		listview.setAdapter(newsListAdapter);
		listview.setLayoutManager(new LinearLayoutManager(activity));

		// The pre-draw listener restores the saved scroll position; the scroll listener keeps it
		// current.
		listview.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
		listview.addOnScrollListener(scrollListener);

		// Both the root and the list forward touches to one detector, so a double tap anywhere in
		// the fragment can switch windows.
		if (isComposite) {
			final GestureDetector GD = new GestureDetector(activity, new GestureWindow());
			final View.OnTouchListener touchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return GD.onTouchEvent(event);
				}
			};
			rootLayout.setOnTouchListener(touchListener);
			getRecyclerView().setOnTouchListener(touchListener);
		}
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Simple")) {
			// 小圖不能focus
			listview.setFocusable(false);
			listview.setFocusableInTouchMode(false);
		}

		return rootLayout;
	}

	/**
	 * Runs once: it unregisters itself first, then scrolls the layout manager to the saved row.
	 * Returning true lets the current frame draw.
	 */
	private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		// Implementation of the getViewTreeObserver listener
		@Override
		public boolean onPreDraw() {
			rootLayout.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
			if (pendingScrollPosition >= 0) {
				pendingScrollPosition = -1;
				LinearLayoutManager layoutManager = (LinearLayoutManager) listview.getLayoutManager();
				layoutManager.scrollToPositionWithOffset(listPosition, 0);
			} else {
				LinearLayoutManager layoutManager = (LinearLayoutManager) listview.getLayoutManager();
				layoutManager.scrollToPositionWithOffset(listPosition, listviewY);
			}
			return true;
		}
	};

	/**
	 * Records position only when scrolling comes to rest, so values saved in onSaveInstanceState
	 * reflect the last stopped position.
	 */
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
			if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
				LinearLayoutManager layoutManager = (LinearLayoutManager) listview.getLayoutManager();
				listPosition = layoutManager.findFirstVisibleItemPosition();
				// getChildAt(0) is the first attached child, which with a linear layout is the
				// first visible row; an empty list records 0.
				listviewY = (listview.getChildAt(0) != null ? listview.getChildAt(0).getTop() : 0);
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the listeners and adapter from the list when the view is torn down.
		listview.removeOnScrollListener(scrollListener);
	    listview.setOnItemClickListener(null);
	    listview.setAdapter(null);
	}

	/**
	 * Holds NameValuePair items whose name is shown as the date and whose value is shown as the
	 * content; setNewsList only swaps the reference, so callers must trigger a refresh themselves.
	 */
	protected class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.RecyclerViewHolder> {
		List<NameValuePair> newsList;
		public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			int adapterPosition;
			LinearLayout itemLayout;
			TextView dateView, contentView;

			/**
			 * Ad holders keep all view fields null and get no click listener, which is why
			 * onBindViewHolder returns early for them.
			 */
			public RecyclerViewHolder(View convertView, boolean isAd) {
				super(convertView);
				if (!isAd) {
					convertView.setOnClickListener(this);
					itemLayout = (LinearLayout) convertView;
					dateView = (TextView) convertView.findViewWithTag("TextDate");
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) { // 立體化
						dateView.setTextColor(SkinUtility.getColor(SkinKey.A04));
					}
					contentView = (TextView) convertView.findViewWithTag("TextContent");
					convertView.setTag(this);
				}
			}

			@Override
			public void onClick(View v) {
				// Forwards the click with the position stored at bind time to the list's own item
				// click listener.
				listview.getOnItemClickListener().onItemClick(v, adapterPosition);
			}
		}

		public void setNewsList(List<NameValuePair> list) {
			newsList = list;
		}

		@Override
		public int getItemCount() {
			// One ad slot is added per five news items once there are at least five: 12 items give
			// 12 + 2 = 14 rows, with ads at positions 5 and 11, while 4 items give 4 rows with no
			// ad.
			if (adsEnabled) {
				if (newsList == null) {
					return 0;
				} else if (newsList.size() < 5) {
					return newsList.size();
				} else {
					return newsList.size() + newsList.size() / 5;
				}
			} else {
				return newsList != null ? newsList.size() : 0;
			}
		}

		@Override
		public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View convertView;
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				convertView = activity.getLayoutInflater().inflate(R.layout.list_news_list_stage3,	parent, false); // 立體化
			} else {
				convertView = activity.getLayoutInflater().inflate(R.layout.list_news_list, parent, false);
			}
			// Ad slots inflate the same row layout as news rows; only the holder setup differs.
			return new RecyclerViewHolder(convertView, viewType == VIEW_TYPE_AD);
		}

		@Override
		public void onBindViewHolder(RecyclerViewHolder holder, int position) {

			// The type is checked against the holder's current adapter position, and normal rows
			// store it for the click handler.
			if (getItemViewType(holder.getAdapterPosition()) == VIEW_TYPE_AD) {
				return;
			} else {
				holder.adapterPosition = holder.getAdapterPosition();
			}

			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) { // 立體化
				holder.itemView.setBackgroundColor(Color.BLACK);
				holder.dateView.setBackgroundColor(Color.BLACK);
			}

			// Ratio mode sizes text from the screen width instead of the zoom offset and allows
			// the content to wrap to several lines.
			if (useRatioSize) {
				holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
				holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,	(int) UICalculator.getRatioWidth(activity, 14));
				holder.contentView.setSingleLine(false);
				holder.contentView.setEllipsize(null);

				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) { // 立體化
					final int maxLineCount = 5;
					ViewGroup.LayoutParams params = holder.itemLayout.getLayoutParams();
					// Fixes the row height so that five rows fill a 192-unit ratio height.
					params.height = ((int) UICalculator.getRatioWidth(activity, 192)) / maxLineCount;
				}
			} else {
				holder.itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) { // 立體化
					// 5段字形大小 2~10
					final int stageToFontSize = 2; // 字形相差2
					final int defaultFontSize = 4;
					// Size is 2 × stage − 4 + base: stage 1 gives 14 and 16 dip, stage 3 gives 18
					// and 20 dip, and stage 5 gives 22 and 24 dip for date and content.
					holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, stageToFontSize * textSizeStage	- defaultFontSize + TEXT_SIZE_DATE);
					holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,	stageToFontSize * textSizeStage - defaultFontSize + TEXT_SIZE_CONTENT);

					holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
					holder.contentView.setMaxLines(2);
				} else {
					// With the default zero offset the date is 16 dip and the content is 18 dip;
					// each zoom step changes both by 2.
					holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, zoomSize + TEXT_SIZE_DATE);
					holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, zoomSize + TEXT_SIZE_CONTENT);
					holder.contentView.setEllipsize(null);
				}
			}

			holder.itemView.setContentDescription("News" + position);

			// every sixth row is an ad slot, so skip those when indexing the news list
			NameValuePair map;
			// Subtracts the ad slots before the position: position 7 gives 7 − 1 = item 6, and
			// position 12 gives 12 − 2 = item 10.
			if (adsEnabled) {
				int posi = holder.getAdapterPosition();
				map = newsList.get(posi - posi / 6);
			} else {
				map = newsList.get(holder.getAdapterPosition());
			}

			if (newsList != null) {
				holder.dateView.setText(map.getName());
				holder.contentView.setText(map.getValue());
			} else {
				holder.dateView.setText("");
				holder.contentView.setText("");
			}

			if (isComposite) {
				// A new detector is built on every bind so that the tap position matches the row
				// currently shown in this reused holder.
				final GestureDetector GD = new GestureDetector(activity, new GestureWindow2(holder.itemView, holder.getAdapterPosition()));
				final View itemView = holder.itemView;
				final View.OnTouchListener touchListener = new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
							// Clears the pressed highlight when the finger lifts or the gesture is
							// cancelled, then still passes the event to the detector.
							switch (event.getAction()) {
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
							case MotionEvent.ACTION_OUTSIDE:
								itemView.setBackgroundColor(Color.TRANSPARENT);
								break;
							}
						return GD.onTouchEvent(event);
					}
				};
				holder.itemView.setOnTouchListener(touchListener);
				// Outside the multiple-window show mode rows get the platform selector background
				// for press feedback.
				if (CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
					holder.itemView.setBackgroundResource(android.R.drawable.list_selector_background);
				}
			}
		}

		@Override
		public int getItemViewType(int position) {
			if (adsEnabled) {
				// (position + 1) % 6 == 0 marks positions 5, 11, 17 and so on, matching the extra
				// count in getItemCount and the index shift in onBindViewHolder.
				if ((position + 1) % 6 == 0) {
					return VIEW_TYPE_AD;
				} else {
					return VIEW_TYPE_NORMAL;
				}
			} else {
				return VIEW_TYPE_NORMAL;
			}
		}

	}

	/**
	 * Empty hook that subclasses override to act on a confirmed single tap; the position passed is
	 * the adapter position, which includes ad slots.
	 */
	protected void onItemClick(int position) {
	}

	private class GestureWindow extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Consuming the double-tap event stream keeps the detector tracking the second tap.
		 */
		public boolean onDoubleTapEvent(MotionEvent event) {
			return true;
		}

		/**
		 * Broadcasts a window-change notice for the frame named in the arguments; without a
		 * "FRAME" argument nothing is sent.
		 */
		public boolean onDoubleTap(MotionEvent event) {
			String windowName = arguments.getString("FRAME");
			if (windowName == null) {
				return true;
			}
			Bundle bundle = new Bundle();
			bundle.putString("FRAME", windowName);
			AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
			return true;
		}
	}

	private class GestureWindow2 extends GestureDetector.SimpleOnGestureListener {

		int position;
		View itemView;

		/**
		 * Bound to one row's view and its adapter position at bind time.
		 */
		private GestureWindow2(View itemView, int position) {
			this.position = position;
			this.itemView = itemView;
		}

		/**
		 * Returning true from onDown is needed, or the detector will not report the later tap
		 * events for this row.
		 */
		public boolean onDown(MotionEvent event) {
			return true;
		}

		/**
		 * A confirmed single tap is one that is not followed by a second tap. Outside
		 * multiple-window mode it shows the pressed background, and message 6 clears it 100 ms
		 * later.
		 */
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				itemView.setBackgroundResource(R.drawable.list_selector_background_pressed);
				Message msg = new Message();
				msg.what = 6;
				msg.obj = itemView;
				messageHandler.sendMessageDelayed(msg, 100);
			}
			onItemClick(position);

			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// Double-tap events are consumed only for composite fragments.
			return isComposite;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			if (isComposite) {
				String windowName = arguments.getString("FRAME");
				// In multiple-window mode the parent fragment is told directly: request code 100
				// with the "Area" argument for the simple view, otherwise request code 101.
				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
					if (arguments.getBoolean("Simple")) {
						getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
					} else {
						getParentFragment().onActivityResult(101, 0, null);
					}
				} else {
					if (windowName == null) {
						return true;
					}
					Bundle bundle = new Bundle();
					bundle.putString("FRAME", windowName);
					Message msg = new Message();
					msg.what = 7;
					msg.obj = bundle;
					// The window-change notice goes out 250 ms later through message 7 instead of
					// immediately.
					messageHandler.sendMessageDelayed(msg, 250);
				}
				return true;
			}
			return false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the values kept by the scroll listener; onCreate reads them back.
		outState.putInt("ListviewPosition", listPosition);
		outState.putInt("ListviewY", listviewY);
	}

	protected View.OnClickListener zoomInListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each press adds 2, saves the value and then rebinds all rows through message 8.
			zoomSize += 2;
			DBUtility.saveData(activity, "NEWS_FONT_SIZE", String.valueOf(zoomSize));
			// The button is disabled only when the offset lands exactly on the limit.
			if (zoomSize == zoomMax) {
				zoomInButton.setEnabled(false);
			}
			zoomOutButton.setEnabled(true);
			messageHandler.sendEmptyMessage(8);
		}
	};

	/**
	 * 字體縮小監聽事件
	 */
	protected View.OnClickListener zoomOutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			zoomSize -= 2;
			DBUtility.saveData(activity, "NEWS_FONT_SIZE", String.valueOf(zoomSize));
			// Pressing zoom out always re-enables zoom in, and the reverse holds in
			// zoomInListener.
			if (zoomSize == zoomMin) {
				zoomOutButton.setEnabled(false);
			}
			zoomInButton.setEnabled(true);
			messageHandler.sendEmptyMessage(8);
		}
	};

	/**
	 * Handles message 6 to clear a row highlight, message 7 to post a delayed window-change notice
	 * and message 8 to rebind every row so new text sizes apply; any other code is left unhandled.
	 */
	Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				((View) msg.obj).setBackgroundColor(0x00000000);
				return true;
			case 7:
				AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, (Bundle) msg.obj, null);
				return true;
			case 8:
				// Rebinding posts to the UI thread through the activity.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						newsListAdapter.notifyDataSetChanged();
					}
				});
				return true;
			}
			return false;
		}
	});

	/**
	 * Cycles the stage 1→2→3→4→5→1, saves it under the same key that onCreateView reads, and
	 * rebinds the rows.
	 */
	protected View.OnClickListener stageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 立體化功能用來記錄新聞Detail的文字大小 - START
			if (textSizeStage < 5) {
				textSizeStage += 1;
			} else {
				textSizeStage = 1;
			}
			SharePreferenceManager manager = new SharePreferenceManager(activity);
			manager.loadPreference();
			manager.putInt("NewsDetailStage3Textsize", textSizeStage);
			// 立體化功能用來記錄新聞Detail的文字大小 - END
			messageHandler.sendEmptyMessage(8);
		}
	};
}
