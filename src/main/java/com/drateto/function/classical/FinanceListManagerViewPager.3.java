package com.drateto.function.classical;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.util.AddCustomDialogUtility;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoViewPagerFinance;
import java.util.ArrayList;

// Builds and manages the finance list pages inside a swipeable pager: page creation,
// title columns, pull-down refresh, scroll syncing and trade notification handling.
public class FinanceListManagerViewPager extends BaseFragment implements ClassicalFinanceInterface, ITradeNotification
{
	protected View rootView;

	protected ScrollerCompat scroller;

	protected LinearLayout bottomLayout;

	protected boolean isCustomGroupShown;

	protected String[] columnKeys;

	protected ArrayList<STKItem> stockItems;

	protected int columnWidth2;

	protected int errorWidth;

	protected int dataColumnCount;

	protected int dataWidth;

	protected DratetoViewPagerFinance viewPager;

	protected ArrayList<View> pageViews;

	protected ViewPagerAdapter pagerAdapter;

	boolean isMyStockList;

	protected LinearLayout bottomLayout2;

	private Bundle mCustomItemData;

	private Bundle mPosition;

	private String[] mPositionList;

	private PublishTelegram.MarketName marketName;

	private String marketType;

	String myStocks;

	private String[] originalPositionList;

	protected float itemHeight;

	private View title;

	private ArrayList<CustomAdapter> viewsAdapter;

	protected boolean isTouchName;

	protected boolean pullDownEnabled;

	protected int lastScrollPosition;

	protected int firstVisibleIndex;

	protected int scrollYPos;

	protected int scrollYTop;

	boolean canPush;

	private String registerMarket;

	protected int currentPage;

	protected Handler messageHandler;

	protected class ViewPagerAdapter extends PagerAdapter
	{

		private ArrayList<View> view;

		public ViewPagerAdapter(ArrayList<View> view)
		{
			this.view = view;
		}

		@Override
		public int getCount()
		{
			if (view == null)
			{
				return 0;
			}
			return view.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return (arg0 == arg1);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(view.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(view.get(position), 0);
			return view.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return Integer.toString(position);
		}
	}

	/**
	 * Builds one page: a title row and an expandable list. dataWidth sizes the title's data
	 * column; the whole title row's width uses the field this.dataWidth instead. width is the side
	 * of the two square arrow icons.
	 */
	protected View createPageView(LayoutInflater inflater, ViewGroup container, int dataWidth, int width)
	{
		View view = inflater.inflate(R.layout.view_finance_list_manager_viewpager, container, false);
		// One scroller is created on first use and then shared by every page's title row, so all
		// pages slide their columns together.
		if (scroller == null)
			scroller = ScrollerCompat.create(activity);
		final FinanceRowLayout title_layout = (FinanceRowLayout) view.findViewById(R.id.finance_list_manager_main_title);
		title_layout.setScroller(scroller);
		title_layout.setIsTitle(true);
		title_layout.setHeight();
		int maxTitleWidth = columnWidth2 * 2;
		// For example, columnWidth2 = 100, dataColumnCount = 3 and dataWidth = 300 give 200 + 3 +
		// 300 = 503.
		title_layout.getLayoutParams().width = maxTitleWidth + dataColumnCount + this.dataWidth;

		LinearLayout titleColumnNameLayout = (LinearLayout) view.findViewById(R.id.title_column_name_layout);
		LinearLayout.LayoutParams layoutParams_title_column_name_layout = (LinearLayout.LayoutParams) titleColumnNameLayout.getLayoutParams();
		layoutParams_title_column_name_layout.width = columnWidth2;

		final ImageView imageView1 = (ImageView) view.findViewById(R.id.title_column_description_arrow);
		imageView1.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView1.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = width;
		final View view_finance_list_manager = view;
		TextView titleColumnDescription = (TextView) view.findViewById(R.id.title_column_description);
		titleColumnDescription.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// isTouchName is set false before the test, so this click always takes the closing
				// branch.
				isTouchName = false;
				viewPager.setIsOpenLeftMenu(isTouchName);
				if (isTouchName)
				{
					imageView1.setVisibility(View.VISIBLE);
					view_finance_list_manager.findViewById(R.id.title_column_name_arrow).setVisibility(View.GONE);
					// Opening scrolls from errorWidth back to 0 and closing scrolls from 0 to
					// errorWidth, each over 1500 ms.
					scroller.startScroll(errorWidth, 0, -errorWidth, 0, 1500);
				}
				else
				{
					imageView1.setVisibility(View.GONE);
					view_finance_list_manager.findViewById(R.id.title_column_name_arrow).setVisibility(View.VISIBLE);
					scroller.startScroll(0, 0, errorWidth, 0, 1500);
				}
				refreshCurrentList();
			}
		});
		final ImageView titleColumnNameArrow = (ImageView) view.findViewById(R.id.title_column_name_arrow);
		TextView titleColumnName = (TextView) view.findViewById(R.id.title_column_name);
		titleColumnNameArrow.setVisibility(View.VISIBLE);
		layoutParams = (RelativeLayout.LayoutParams) titleColumnNameArrow.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = width;
		titleColumnName.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clicking the name toggles the left menu, unlike the description click, which
				// only closes it.
				isTouchName = !isTouchName;
				viewPager.setIsOpenLeftMenu(isTouchName);
				if (isTouchName)
				{
					imageView1.setVisibility(View.VISIBLE);
					view_finance_list_manager.findViewById(R.id.title_column_name_arrow).setVisibility(View.GONE);
					scroller.startScroll(errorWidth, 0, -errorWidth, 0, 1500);
				}
				else
				{
					imageView1.setVisibility(View.GONE);
					view_finance_list_manager.findViewById(R.id.title_column_name_arrow).setVisibility(View.VISIBLE);
					scroller.startScroll(0, 0, errorWidth, 0, 1500);
				}
				refreshCurrentList();
			}
		});
		// Each page starts closed: the description arrow is hidden and the name arrow is shown.
		imageView1.setVisibility(View.GONE);
		titleColumnNameArrow.setVisibility(View.VISIBLE);
		FinanceDataLayout orderData = (FinanceDataLayout) view.findViewById(R.id.title_column_data);
		orderData.getLayoutParams().width = dataWidth;
		orderData.setIsTitle(true);
		orderData.setHeight();
		final FinanceListExpanableListView listView = (FinanceListExpanableListView) view.findViewById(R.id.expanablelistview);
		listView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) bottomLayout.getLayoutParams());
		listView.setColumnNameWidth(columnWidth2);
		listView.setOnListener(activity, new FinanceListExpanableListView.FinanceListExpandableListViewListener()
		{
			@Override
			public void onTouchUp(final float x, float y)
			{}

			@Override
			public void onTouchDown(final float x, float y)
			{}

			@Override
			public void onSliding(int x)
			{}

			@Override
			public void onRefreshing(final int range, final String text)
			{
				if (!pullDownEnabled)
					return;
				// While the header is pinned, onPulling ignores drags until isCustomGroupShown is
				// cleared again.
				isCustomGroupShown = true;
				RelativeLayout.LayoutParams layoutParams_card_view_bottom = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
				layoutParams_card_view_bottom.height = range;
				layoutParams_card_view_bottom.bottomMargin = range;
				bottomLayout.findViewById(R.id.finance_list_maamger_header_progressbar).setVisibility(View.VISIBLE);
				((TextView) bottomLayout.findViewById(R.id.finance_list_maamger_header_text)).setText(text);
				// messageHandler receives message 7 after 3000 ms.
				messageHandler.sendEmptyMessageDelayed(7, 3000);
			}

			@Override
			public void onPulling(int deltaY, String text)
			{
				if (!pullDownEnabled)
					return;
				if (isCustomGroupShown)
					return;
				RelativeLayout.LayoutParams layoutParams_card_view_bottom = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
				// The drag moves the header by -deltaY. From margin 40, deltaY = -30 gives 70.
				// With lastScrollPosition = 60, the check below clamps it to 60.
				layoutParams_card_view_bottom.height = layoutParams_card_view_bottom.bottomMargin + -deltaY;
				layoutParams_card_view_bottom.bottomMargin = layoutParams_card_view_bottom.bottomMargin + -deltaY;
				// The header text is chosen from the margin before it is clamped to [0,
				// lastScrollPosition].
				updatePullDownHeader(text);
				if (layoutParams_card_view_bottom.bottomMargin > lastScrollPosition)
				{
					layoutParams_card_view_bottom.height = lastScrollPosition;
					layoutParams_card_view_bottom.bottomMargin = lastScrollPosition;
				}
				else if (layoutParams_card_view_bottom.bottomMargin <= 0)
				{
					layoutParams_card_view_bottom.height = 0;
					layoutParams_card_view_bottom.bottomMargin = 0;
				}
			}

			@Override
			public void onOpenLeftMenu()
			{
				isTouchName = true;
				viewPager.setIsOpenLeftMenu(isTouchName);
				imageView1.setVisibility(View.VISIBLE);
				titleColumnNameArrow.setVisibility(View.GONE);
				scroller.startScroll(errorWidth, 0, -errorWidth, 0, 1500);
				// From SDK 17 the whole list is redrawn on the UI thread. Older versions post an
				// invalidate to each row layout instead.
				if (PhoneInfo.sdkVersionCode >= 17)
				{
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							listView.invalidateViews();
						}
					});
				}
				else
				{
					for (int i = listView.getFirstVisiblePosition(); i < listView.getChildCount(); i++)
					{
						View target = listView.getChildAt(i).findViewById(R.id.finance_list_item_row_layout);
						target.postInvalidate();
					}
				}

			}

			@Override
			public void onFling(int firstVisibleIndex, int total, int offset, int calDistance, int velocity, int firstPosition, int groupCount, int p, int n,
					int lastIndex)
			{}

			@Override
			public void onCloseLeftMenu()
			{
				isTouchName = false;
				viewPager.setIsOpenLeftMenu(isTouchName);
				imageView1.setVisibility(View.GONE);
				titleColumnNameArrow.setVisibility(View.VISIBLE);
				scroller.startScroll(0, 0, errorWidth, 0, 1500);
				if (PhoneInfo.sdkVersionCode >= 17)
				{
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							listView.invalidateViews();
						}
					});
				}
				else
				{
					for (int i = listView.getFirstVisiblePosition(); i < listView.getChildCount(); i++)
					{
						View target = listView.getChildAt(i).findViewById(R.id.finance_list_item_row_layout);
						target.postInvalidate();
					}
				}
			}

			@Override
			public void onCloseHeader()
			{
				// When pull-down is off, the header is never shown, so there is nothing to close.
				if (!pullDownEnabled)
					return;
				messageHandler.sendEmptyMessage(8);

			}
		});
		// This limit matches the upper clamp in onPulling.
		listView.setMaxPullDownDistance(lastScrollPosition);
		listView.setPullDownEnable(pullDownEnabled);
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// 0 is the idle scroll state. The first visible row is only recorded once
				// scrolling stops, but the top offset is read on every state change.
				if (scrollState == 0)
				{
					scrollYPos = listView.getFirstVisiblePosition();
				}
				if (listView != null)
				{
					View topView = listView.getChildAt(0);
					// On an empty list there is no child, so the offset falls back to 0.
					scrollYTop = topView != null ? topView.getTop() : 0;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3)
			{}
		});
		listView.setGroupIndicator(null);
		listView.setCacheColorHint(0);

		listView.setOnGroupExpandListener(null);
		return view;
	}

	protected void initViewPager(LayoutInflater inflater, ViewGroup container)
	{
		viewPager = (DratetoViewPagerFinance) rootView.findViewById(R.id.viewpager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrollStateChanged(int state)
			{}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// Every page's list is moved to the same row and offset while swiping, so the page
				// that comes into view shows the same rows.
				int nums = pageViews.size();
				for (int i = 0; i < nums; i++)
				{
					FinanceListExpanableListView listView = (FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview);
					listView.setSelectionFromTop(scrollYPos, scrollYTop);
				}
			}

			@Override
			public void onPageSelected(int position)
			{
				// Dot i belongs to page i, so bottomLayout2 must hold exactly one dot per page.
				currentPage = position;
				activity.runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						int nums = bottomLayout2.getChildCount();
						for (int i = 0; i < nums; i++)
						{
							((ImageView) bottomLayout2.getChildAt(i)).setImageResource(R.drawable.ic_dot_gray);
						}
						((ImageView) bottomLayout2.getChildAt(currentPage)).setImageResource(R.drawable.ic_dot_white);
					}
				});

			}
		});
		viewPager.setColumnNameWidth(columnWidth2);
		viewPager.setLeftMenuListener(new DratetoViewPagerFinance.PagerInterface()
		{

			@Override
			public void onOpenLeftMenu()
			{}

			@Override
			public void onCloseLeftMenu()
			{}
		});
		// One params object is shared by all dots. For example, itemHeight 48 gives 12 px dots,
		// and the arrows get itemHeight / 3 = 16 px. The cast to int happens before the division.
		final LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dotLayoutParams.height = (int) itemHeight / 4;
		dotLayoutParams.width = (int) itemHeight / 4;
		dotLayoutParams.leftMargin = (int) UICalculator.getRatioWidth(activity, 8);

		bottomLayout2 = (LinearLayout) rootView.findViewById(R.id.dot_layout);
		pageViews = new ArrayList<View>();
		// every page shows three of the column keys
		final int pageSize = (columnKeys.length / 3);
		int maxTitleWidth = columnWidth2 * 2;
		int maxContentWidth = columnWidth2 * 3;
		int dotWidth = (int) itemHeight / 3;
		int index = 0;
		while (index < pageSize)
		{
			ImageView imageView = new ImageView(activity);
			imageView.setLayoutParams(dotLayoutParams);
			// A dot and its page get the same id, the page index.
			imageView.setId(index);
			if (index == currentPage)
			{
				imageView.setImageResource(R.drawable.ic_dot_white);
			}
			else
			{
				imageView.setImageResource(R.drawable.ic_dot_gray);
			}
			bottomLayout2.addView(imageView);
			View view = createPageView(inflater, container, maxContentWidth, dotWidth);
			view.setId(index);
			layoutTitleColumns(index, view, maxTitleWidth);
			pageViews.add(view);
			index++;
		}
		pagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
	}

	/**
	 * Redraws only the list on the page at currentPage, so pageViews must already be built.
	 */
	protected void refreshCurrentList()
	{
		final FinanceListExpanableListView listView = (FinanceListExpanableListView) pageViews.get(currentPage).findViewById(
				R.id.expanablelistview);
		if (PhoneInfo.sdkVersionCode >= 17)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					listView.invalidateViews();
				}
			});
		}
		else
		{
			for (int i = listView.getFirstVisiblePosition(); i < listView.getChildCount(); i++)
			{
				View target = listView.getChildAt(i).findViewById(R.id.finance_list_item_row_layout);
				target.postInvalidate();
			}
		}
	}

	protected void updatePullDownHeader(String text)
	{
		int bottomMargin = ((RelativeLayout.LayoutParams) bottomLayout.getLayoutParams()).bottomMargin;
		// Any positive margin shows the header with its text and the progress bar hidden. Only a
		// margin of 0 or less hides it and clears the text.
		if (bottomMargin > firstVisibleIndex)
		{
			bottomLayout.setVisibility(View.VISIBLE);
			((ProgressBar) bottomLayout.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
			((TextView) bottomLayout.findViewById(R.id.finance_list_maamger_header_text)).setText(text);
		}
		else if (bottomMargin <= 0)
		{
			bottomLayout.setVisibility(View.GONE);
			((ProgressBar) bottomLayout.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
			((TextView) bottomLayout.findViewById(R.id.finance_list_maamger_header_text)).setText("");
		}
		else
		{
			bottomLayout.setVisibility(View.VISIBLE);
			((ProgressBar) bottomLayout.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
			((TextView) bottomLayout.findViewById(R.id.finance_list_maamger_header_text)).setText(text);
		}
	}

	/**
	 * With no marketName, registerMarket is a comma-separated list of market types. Each non-empty
	 * entry is deregistered, and a null list does nothing. Otherwise a single server name is
	 * looked up from marketName.
	 */
	protected void deregisterMarketProduct()
	{
		if (marketName == null)
		{
			if (registerMarket == null)
				return;
			String[] markets = registerMarket.split(",");
			for (int i = 0; i < markets.length; i++)
			{
				if (markets[i].length() > 0)
				{
					PublishTelegram g = PublishTelegram.getInstance();
					g.deregister(g.getServerNameFromMarketType(markets[i], false));

				}
			}
		}
		else
		{
			PublishTelegram g = PublishTelegram.getInstance();
			g.deregister(g.getServerNameFromMarketTypeV2(marketName, false));
		}
	}

	@Override
	public int getCurrentpage()
	{
		return currentPage;
	}

	@Override
	public boolean isNeedChangeAddStockPage()
	{
		return true;
	}
	
	@Override
    protected void initTendyButton() {
        
        TendyButton.setImageResource(R.drawable.tendy_info);
        // ImageView.setAlpha(int) takes 0 to 255, so 120 is a little under half opacity.
        TendyButton.setAlpha(120);
        TendyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String itemList = getStr();
                TradeImpl.other.setTendy(activity, 0, itemList);
            }
        });
        
        // This is the inherited windowParams object, not a copy. The button is anchored top-right,
        // 960 px down.
        WindowManager.LayoutParams windowParams = this.windowParams;
        windowParams.gravity = Gravity.RIGHT
		| Gravity.TOP;
        windowParams.y = 960;
    }

	@Override
	public void notification(Message msg)
	{
		switch (msg.what)
		{
			// Switches to the my-stock list. Saved positions and custom data are reset, pushing is
			// turned off, and pull-down is disabled on every page before the data request is sent.
			case 1:
				myStocks = (String) msg.obj;
				isMyStockList = true;
				canPush = false;
				marketType = "01";
				mPositionList = null;
				originalPositionList = null;
				mCustomItemData = new Bundle();
				mPosition = new Bundle();
				TextView titleText = (TextView)title.findViewById(R.id.actionbar_title);
				titleText.setText(TradeImpl.accInfo.getMessage("BACK_LIST_TITLE"));
				title.findViewById(R.id.actionbar_right).setVisibility(View.INVISIBLE);
				pullDownEnabled = false;
				int nums = pageViews.size();
				for (int i = 0; i < nums; i++)
				{
					FinanceListExpanableListView listView = (FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview);
					listView.setPullDownEnable(pullDownEnabled);
				}
				// messageHandler receives message 6 after 500 ms.
				messageHandler.sendEmptyMessageDelayed(6, 500);
				
				sendTelegram();
				break;
			case 2:
				ToastUtility.showMessage(activity, (String) msg.obj);
				callback.dismissProgressDialog();
				break;
			// Any other message code is ignored.
			case 3:
				callback.showProgressDialog();
				break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// super still runs before this early return.
		if (skipActivityResult)
			return;
		// A missing "Custom" flag reads as false. Items can only be handed on once stockItems has
		// loaded; until then a wait message is shown.
		if (!args.getBoolean("Custom") && requestCode == 101)
		{
			if (stockItems == null)
			{
				Activity activity = this.activity;
				ToastUtility.showMessage(activity, getMessageProperties(activity).getProperty("DATA_LOADING_PLEASE_WAIT"));
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "AddCustomList");
			Bundle config = new Bundle();
			config.putParcelableArrayList("ItemSet", stockItems);
			bundle.putBundle("Config", config);
			callback.doFunctionEvent(bundle);
		}
		else if (requestCode == 100)
		{
			// Request 100 refreshes every page adapter.
			for (int i = 0; i < viewsAdapter.size(); i++)
			{
				viewsAdapter.get(i).notifyDataSetChanged();
			}
		}
		else
		{
			// Any other request code, including 101 when Custom is set, hands the result to the
			// add-custom dialog flow.
			AddCustomDialogUtility.setOnListener(this.activity, new AddCustomDialogUtility.AddCustomInteface()
			{
				@Override
				public void changeToAddCustomList(ArrayList<STKItem> list)
				{
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "AddCustomList");
					Bundle config = new Bundle();
					config.putParcelableArrayList("ItemSet", list);
					bundle.putBundle("Config", config);
					callback.doFunctionEvent(bundle);
				}

				@Override
				public void dismissProgressBar()
				{
					callback.dismissProgressDialog();
				}

				@Override
				public void showProgressBar()
				{
					callback.showProgressDialog();
				}
			});
		}
	}

}
