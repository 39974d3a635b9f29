package com.drateto.function.classical;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.viewpager.widget.PagerAdapter;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.Utility;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoTextView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FinanceListManagerViewPager extends BaseFragment implements
		ClassicalFinanceInterface, ITradeNotification {

	private Bundle mCustomItemData;

	protected float screenWidth;
	protected int columnWidth2;
	protected int pageOffset;
	protected Handler messageHandler;
	protected ArrayList<STKItem> stockItems;
	private Bundle mPosition;
	private String[] mPositionList;
	private String[] originalPositionList;

	private String marketType;

	protected float textSize;
	protected float subTextSize;
	protected float flingThreshold;
	protected float dragThreshold;

	private ArrayList<STKItem> mSortData;


	String myStocks;

	/**
	 * Caches the three text views of an alert row so reused rows skip the view lookups.
	 */
	protected class ViewAlertHolder {
		DratetoTextView alertName;
		DratetoTextView alertStatus;
		DratetoTextView alertDate;
	}

	protected class ViewPagerAdapter extends PagerAdapter {

		private ArrayList<View> view;

		public ViewPagerAdapter(ArrayList<View> view) {
			this.view = view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(view.get(position));
		}

		@Override
		public int getCount() {
			// A null page list counts as zero pages.
			if (view == null) {
				return 0;
			}
			return view.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return Integer.toString(position);
		}

		/**
		 * The view itself is returned as the page key, which is why isViewFromObject can compare
		 * by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is inserted at index 0 of the container.
			container.addView(view.get(position), 0);
			return view.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}


	protected class CustomAdapter extends BaseExpandableListAdapter {

		private ArrayList<STKItem> customAdapterItemData;
		private int pageIndex = 0;
		private ClassicalFinanceInterface classicalFinanceInterface;

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			// Alerts are grouped under the stock key stored in mPositionList for this group. A key
			// with no list yields no child.
			Bundle allAlertBundle = AppInfo.info.getBundle("PUSH_DATA");

			ArrayList<Bundle> ab = allAlertBundle
					.getParcelableArrayList(mPositionList[groupPosition]);
			if (ab == null)
				return null;
			ab = allAlertBundle.getParcelableArrayList(mPositionList[groupPosition]);

			return ab.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition,
		                         final int childPosition, boolean isLastChild, View convertView,
		                         ViewGroup parent) {
			final Bundle me = (Bundle) this.getChild(groupPosition,
					childPosition);
			ViewAlertHolder viewHolder;
			if (convertView == null) {

				convertView = hostActivity.getLayoutInflater()
						.inflate(R.layout.list_item_alert_v2, parent, false);

				convertView
						.setBackgroundResource(android.R.drawable.list_selector_background);
				viewHolder = new ViewAlertHolder();

				viewHolder.alertName = convertView
						.findViewById(R.id.text_alert_name);
				// 17 is Gravity.CENTER, and 3 below is Gravity.LEFT.
				viewHolder.alertName.setGravity(17);
				viewHolder.alertName.setTextSize(textSize);
				viewHolder.alertName.setTextColor(0xFF801280);

				RelativeLayout.LayoutParams alertNameParams = (RelativeLayout.LayoutParams) viewHolder.alertName
						.getLayoutParams();
				// Example with columnWidth2 = 200 and dragThreshold = 40: 200 * 1.25 - 40 = 210
				// px, which leaves room for the delete icon sized just below.
				alertNameParams.width = (int) ((double) columnWidth2 * 1.25 - dragThreshold);
				alertNameParams.height = (int) flingThreshold;
				viewHolder.alertName.setLayoutParams(alertNameParams);

				RelativeLayout.LayoutParams delParams = (RelativeLayout.LayoutParams) convertView
						.findViewById(R.id.ic_alert_delete).getLayoutParams();
				// The delete icon is a square of dragThreshold on each side, the same amount taken
				// from the name width above.
				delParams.width = (int) dragThreshold;
				delParams.height = (int) dragThreshold;

				((ImageView) convertView.findViewById(R.id.ic_alert_delete)).setLayoutParams(delParams);

				viewHolder.alertStatus = convertView
						.findViewById(R.id.text_alert_status);
				viewHolder.alertStatus.setGravity(3);
				viewHolder.alertStatus.setTextSize(textSize);
				viewHolder.alertStatus.setTextColor(SkinUtility
						.getColor(SkinKey.Z16));

				LinearLayout.LayoutParams alertStatusParams = (LinearLayout.LayoutParams) viewHolder.alertStatus
						.getLayoutParams();
				// Half of 5.5 column widths, so with columnWidth2 = 200 this is 550 px.
				alertStatusParams.width = (int) ((double) columnWidth2 * 5.5 / 2.0);
				alertStatusParams.height = (int) flingThreshold;
				viewHolder.alertStatus.setLayoutParams(alertStatusParams);

				viewHolder.alertDate = convertView
						.findViewById(R.id.text_alert_date);
				viewHolder.alertDate.setGravity(3);
				viewHolder.alertDate.setTextSize(textSize);
				viewHolder.alertDate.setTextColor(SkinUtility
						.getColor(SkinKey.Z16));

				LinearLayout.LayoutParams alertDateParams = (LinearLayout.LayoutParams) viewHolder.alertStatus
						.getLayoutParams();
				alertDateParams.width = (int) ((double) columnWidth2 * 5.5 / 2.0);
				alertDateParams.height = (int) flingThreshold;
				viewHolder.alertDate.setLayoutParams(alertDateParams);

				convertView.setLayoutParams(new AbsListView.LayoutParams(
						(int) screenWidth, (int) flingThreshold));
				convertView.setTag(viewHolder);

			} else {
				viewHolder = ((ViewAlertHolder) convertView.getTag());
			}

			// A reused row keeps the previous row's text and tag, so both are reset before
			// filling. If there is no alert bundle for this position, the row stays blank.
			viewHolder.alertName.setTag(groupPosition + "_" + childPosition);
			viewHolder.alertStatus.setTag(groupPosition + "_" + childPosition);
			viewHolder.alertName.setText("");
			viewHolder.alertName.postInvalidate();
			viewHolder.alertStatus.setText("");
			viewHolder.alertStatus.postInvalidate();

			if (me != null) {
				viewHolder.alertName.setText(Utility.getCATName(hostActivity,
						me.getString("TYPE")));
				viewHolder.alertName.postInvalidate();
				convertView
						.findViewById(R.id.alert_name_layout)
						.setBackgroundResource(android.R.drawable.list_selector_background);
				convertView.findViewById(R.id.alert_name_layout).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Clicking the name sends what = 5 and clicking the message sends
								// what = 13. Both carry the group and child positions in arg1 and
								// arg2, so the handler can find the same alert bundle again.
								Message msg = new Message();
								msg.what = 5;
								msg.arg1 = groupPosition;
								msg.arg2 = childPosition;
								messageHandler.sendMessage(msg);
							}

						});

				convertView.findViewById(R.id.text_alert).setBackgroundResource(
						android.R.drawable.list_selector_background);
				viewHolder.alertStatus.setText(String.format("%s",
						me.getString("MESSAGE")));
				// Example: MONTH "03", DAY "07", HOUR "09", MINUTE "05", SECOND "30" gives "03/07
				// 09:05:30". A missing key prints as "null".
				viewHolder.alertDate.setText(String.format("%s/%s %s:%s:%s",
						me.getString("MONTH"), me.getString("DAY"),
						me.getString("HOUR"), me.getString("MINUTE"),
						me.getString("SECOND")));

				convertView.findViewById(R.id.text_alert).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Message msg = new Message();
								msg.what = 13;
								msg.arg1 = groupPosition;
								msg.arg2 = childPosition;
								messageHandler.sendMessage(msg);
							}

						});
				viewHolder.alertStatus.postInvalidate();
			}

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Alert child rows exist only in custom mode ("Custom" argument set and myStocks
			// null). In every other mode each group has zero children.
			if (fragmentArguments.getBoolean("Custom") && myStocks == null) {
				Bundle allAlertBundle = AppInfo.info.getBundle("PUSH_DATA");

				if (allAlertBundle != null) {
					ArrayList<Bundle> ab = allAlertBundle
							.getParcelableArrayList(mPositionList[groupPosition]);
					if (ab != null) {
						return ab.size();
					} else {
						return 0;
					}
				} else {
					return 0;
				}
			} else {
				return 0;
			}

		}

		@Override
		public Object getGroup(int groupPosition) {
			// Custom mode looks items up by key through mPositionList. Other modes use the list
			// index. Any exception gives a fresh empty STKItem instead of propagating.
			if (fragmentArguments.getBoolean("Custom") && myStocks == null) {
				try {
					return mCustomItemData == null ? new STKItem()
							: mCustomItemData
							.getParcelable(mPositionList[groupPosition]);
				} catch (Exception exp) {
					exp.printStackTrace();
					return new STKItem();
				}
			} else {
				try {
					return customAdapterItemData == null ? new STKItem()
							: customAdapterItemData.get(groupPosition);
				} catch (Exception exp) {
					exp.printStackTrace();
					return new STKItem();
				}
			}

		}

		@Override
		public int getGroupCount() {

			// Must use the same mode test as getGroup and getChildrenCount so that counts and
			// lookups agree.
			if (fragmentArguments.getBoolean("Custom") && myStocks == null)
				return mCustomItemData != null ? mCustomItemData.size() : 0;
			else
				return customAdapterItemData != null ? customAdapterItemData.size() : 0;
		}

	}

	/**
	 * Sorts a copy into mSortData, which is reused across calls. In custom mode, mPositionList
	 * must already hold at least one key per entry of mCustomItemData.
	 */
	public void sortData(final String sortKey, final boolean ascending) {
		if (mSortData == null) {
			mSortData = new ArrayList<STKItem>();
		} else {
			mSortData.clear();
		}

		// Collect the items to sort from the custom list or from the stock list
		if (fragmentArguments.getBoolean("Custom") && myStocks == null) {
			for (int i = 0; i < mCustomItemData.size(); i++) {
				mSortData.add((STKItem) mCustomItemData
						.getParcelable(mPositionList[i]));
			}
		} else {
			for (int i = 0; i < stockItems.size(); i++) {
				mSortData.add(stockItems.get(i));
			}
		}

		Collections.sort(mSortData, new Comparator<STKItem>() {

			@Override
			public int compare(STKItem arg0, STKItem arg1) {
				if (sortKey.equals("DEAL")) {
					try {
						return compareDouble(arg0.deal, arg1.deal, ascending,
								0);
					} catch (Exception exp) {
						exp.printStackTrace();
						if (arg0 != null && arg1 != null) {
							return compareDouble("0", "0", ascending, 0);
						} else {
							return compareDouble(arg0.deal, arg1.deal, ascending,
									0);
						}
					}
				} else if (sortKey.equals("UPDN_PRICE")) {
					String argStr0 = "--";
					String argStr1 = "--";

					try {
						// Flag "*" or "+" keeps the price positive, and "/" or "-" negates it.
						// Example: "1.5" with "-" becomes "-1.5". Any other flag, or a null price,
						// leaves "--".
						if (arg0.upDnPrice != null
								&& !arg0.upDnPrice.equals("--")) {
							if (arg0.upDnFlag.equals("*")
									|| arg0.upDnFlag.equals("+")) {
								argStr0 = arg0.upDnPrice;
							} else if (arg0.upDnFlag.equals("/")
									|| arg0.upDnFlag.equals("-")) {
								argStr0 = "-" + arg0.upDnPrice;
							}
						} else {
							argStr0 = arg0.upDnPrice == null ? argStr0
									: arg0.upDnPrice;
						}
					} catch (Exception exp) {
						argStr0 = "--";
						exp.printStackTrace();
					}

					try {
						if (arg1.upDnPrice != null
								&& !arg1.upDnPrice.equals("--")) {
							if (arg1.upDnFlag.equals("*")
									|| arg1.upDnFlag.equals("+")) {
								argStr1 = arg1.upDnPrice;
							} else if (arg1.upDnFlag.equals("/")
									|| arg1.upDnFlag.equals("-")) {
								argStr1 = "-" + arg1.upDnPrice;
							}
						} else {
							argStr1 = arg1.upDnPrice == null ? argStr1
									: arg1.upDnPrice;
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}

					return compareDouble(argStr0, argStr1, ascending, 0);
				} else if (sortKey.equals("RANGE")) {
					String argStr0;
					String argStr1;

					try {

						// The percent sign is stripped before signing. Example: "2.35%" with flag
						// "/" becomes "-2.35". A null range throws and falls back to "--".
						if (arg0.range.indexOf("%") > -1) {
							argStr0 = arg0.range.substring(0, arg0.range
									.indexOf("%"));
						} else {
							argStr0 = arg0.range;
						}
					} catch (Exception exp) {
						exp.printStackTrace();
						argStr0 = "--";
					}

					try {
						if (argStr0 != null && !argStr0.equals("--")) {
							if (arg0.upDnFlag.equals("*")
									|| arg0.upDnFlag.equals("+")) {

							} else if (arg0.upDnFlag.equals("/")
									|| arg0.upDnFlag.equals("-")) {
								argStr0 = "-" + argStr0;
							}
						} else {
							argStr0 = argStr0 == null ? "--" : argStr0;
						}
					} catch (Exception exp) {
						argStr0 = "--";
						exp.printStackTrace();
					}
					try {

						if (arg1.range.indexOf("%") > -1) {
							argStr1 = arg1.range.substring(0, arg1.range
									.indexOf("%"));
						} else {
							argStr1 = arg1.range;
						}
					} catch (Exception exp) {
						exp.printStackTrace();
						argStr1 = "--";
					}

					try {
						if (argStr1 != null && !argStr1.equals("--")) {
							if (arg1.upDnFlag.equals("*")
									|| arg1.upDnFlag.equals("+")) {

							} else if (arg1.upDnFlag.equals("/")
									|| arg1.upDnFlag.equals("-")) {
								argStr1 = "-" + argStr1;
							}
						} else {
							argStr1 = argStr1 == null ? "--" : argStr1;
						}
					} catch (Exception exp) {
						argStr1 = "--";
						exp.printStackTrace();
					}

					return compareDouble(argStr0, argStr1, ascending, 0);
				} else if (sortKey.equals("BUY")) {
					try {
						return compareDouble(arg0.buy, arg1.buy, ascending, 0);
					} catch (Exception exp) {
						exp.printStackTrace();
						return compareDouble("0", "0", ascending, 0);
					}
				} else if (sortKey.equals("SELL")) {
					try {
						return compareDouble(arg0.sell, arg1.sell, ascending, 0);
					} catch (Exception exp) {
						exp.printStackTrace();
						return compareDouble("0", "0", ascending, 0);
					}
				} else if (sortKey.equals("STARTDAY")) {
					boolean arg0IsInnerPlace = false;
					boolean arg1IsInnerPlace = false;

					try {
						arg0IsInnerPlace = arg0.marketType.equals("06");
					} catch (Exception exp) {
						exp.printStackTrace();
					}

					try {
						arg1IsInnerPlace = arg1.marketType.equals("06");
					} catch (Exception exp) {
						exp.printStackTrace();
					}

					// pb records which items are market type "06": 2 when only arg1 is, 3 when
					// both are. Otherwise it stays 1 here, unlike the 0 default in the volume
					// keys.
					int pb = 1;

					try {
						if (arg1IsInnerPlace) {
							pb = 2;
						}

						if (arg0IsInnerPlace && arg1IsInnerPlace) {
							pb = 3;
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}

					return compareDouble(arg0.startDay, arg1.startDay,
							ascending, pb);
				} else if (sortKey.equals("VOLUME")) {

					String argStr0 = "--";

					String argStr1 = "--";

					try {
						// Items of type "ZZ" are ranked by their buy value instead of volume.
						if (arg0.type != null && arg0.type.equals("ZZ")) {
							argStr0 = arg0.buy;
						} else {
							argStr0 = arg0.volume;
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}

					try {
						if (arg1.type != null && arg1.type.equals("ZZ")) {
							argStr1 = arg1.buy;
						} else {
							argStr1 = arg1.volume;
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}

					// pb marks which of the two items belong to market type "06"
					int pb = 0;

					try {
						pb = arg0.marketType.equals("06") ? 1 : 0;

						if (arg1.marketType.equals("06")) {
							pb = 2;
						}

						if (arg0.marketType.equals("06") && arg1.marketType.equals("06")) {
							pb = 3;
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}

					return compareDouble(argStr0, argStr1, ascending, pb);
				} else if (sortKey.equals("CB_VOLUME")) {
					int pb = 0;

					try {
						pb = arg0.marketType.equals("06") ? 1 : 0;

						if (arg1.marketType.equals("06")) {
							pb = 2;
						}

						if (arg0.marketType.equals("06") && arg1.marketType.equals("06")) {
							pb = 3;
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}
					return compareDouble(arg0.cBVolume, arg1.cBVolume,
							ascending, pb);
				} else if (sortKey.equals("CS_VOLUME")) {
					int pb = 0;

					try {
						pb = arg0.marketType.equals("06") ? 1 : 0;

						if (arg1.marketType.equals("06")) {
							pb = 2;
						}

						if (arg0.marketType.equals("06") && arg1.marketType.equals("06")) {
							pb = 3;
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}

					return compareDouble(arg0.cSVolume, arg1.cSVolume,
							ascending, pb);
				} else if (sortKey.equals("HI")) {
					try {
						return compareDouble(arg0.hi, arg1.hi, ascending, 0);
					} catch (Exception exp) {
						exp.printStackTrace();
						return compareDouble("0", "0", ascending, 0);
					}
				} else if (sortKey.equals("LOW")) {
					try {
						return compareDouble(arg0.low, arg1.low, ascending, 0);
					} catch (Exception exp) {
						exp.printStackTrace();
						return compareDouble("0", "0", ascending, 0);
					}
				} else if (sortKey.equals("OPEN")) {
					try {
						return compareDouble(arg0.open, arg1.open, ascending, 0);
					} catch (Exception exp) {
						exp.printStackTrace();
						return compareDouble("0", "0", ascending, 0);
					}
				} else if (sortKey.equals("FLAP")) {
					String argStr0 = "--";
					String argStr1 = "--";

					try {
						// Only the percent sign is stripped here. No up/down sign is applied,
						// unlike RANGE.
						if (arg0.flap.indexOf("%") > -1) {
							argStr0 = arg0.flap.substring(0,
									arg0.flap.indexOf("%"));
						} else {
							argStr0 = arg0.flap;
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}

					try {
						if (arg1.flap.indexOf("%") > -1) {
							argStr1 = arg1.flap.substring(0,
									arg1.flap.indexOf("%"));
						} else {
							argStr1 = arg1.flap;
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}

					return compareDouble(argStr0, argStr1, ascending, 0);
				} else if (sortKey.equals("YCLOSE")) {
					try {
						return compareDouble(arg0.yClose, arg1.yClose,
								ascending, 0);
					} catch (Exception exp) {
						exp.printStackTrace();
						return compareDouble("0", "0", ascending, 0);
					}
				} else if (sortKey.equals("DATE")) {

					// Dates compare as plain text, not as numbers. A null date makes the pair
					// compare as equal.
					if (ascending) {
						try {
							return arg0.date.compareTo(arg1.date);
						} catch (Exception exp) {
							exp.printStackTrace();
							return 0;
						}
					} else {
						try {
							return arg1.date.compareTo(arg0.date);
						} catch (Exception exp) {
							exp.printStackTrace();
							return 0;
						}
					}
				}

				// Keys not handled above fall through to this fixed negative result for every
				// pair.
				return -79979;
			}

		});

		// Only the stock list takes the sorted order directly. In custom mode the order reaches
		// the adapter through updatePositionList.
		if (!fragmentArguments.getBoolean("Custom") || myStocks != null) {
			stockItems.clear();

			for (int j = 0; j < mSortData.size(); j++) {
				stockItems.add(mSortData.get(j));
			}
		}
	}

	/**
	 * Rebuilds both directions of the row mapping: mPosition maps code to row index, and
	 * mPositionList maps row index to code.
	 */
	protected void updatePositionList() {

		// The bundle is only cleared when it exists. The loops below write into it, so it must be
		// set before any row is mapped.
		if (mPosition != null) {
			mPosition.clear();
		}

		if (fragmentArguments.getBoolean("Custom") && myStocks == null) {
			// The array is allocated only when null or empty, so its length stays as set by the
			// first call.
			if (mPositionList == null || mPositionList.length == 0) {
				mPositionList = new String[mCustomItemData.size()];
			}

		} else {
			if (mPositionList == null || mPositionList.length == 0) {
				mPositionList = new String[mSortData.size()];
			}

		}

		// On the first page the original order is restored, otherwise the sorted order is used
		if (pageOffset == 0) {
			int mPositNum;

			if (fragmentArguments.getBoolean("Custom") && myStocks == null) {
				mPositNum = mCustomItemData.size();
			} else {
				mPositNum = stockItems.size();
			}

			for (int i = 0; i < mPositNum; i++) {
				mPosition.putInt(originalPositionList[i], i);
				mPositionList[i] = originalPositionList[i];
			}
		} else {

			for (int i = 0; i < mSortData.size(); i++) {
				mPosition.putInt(mSortData.get(i).code, i);
				mPositionList[i] = mSortData.get(i).code;
			}
		}


	}

	@Override
	protected void handleNetworkStatus(NetworkStatus networkStatus) {

		// Status 0 sends the telegram again. Any other status closes the progress dialog so it
		// does not stay on screen.
		if (networkStatus.status == 0) {
			sendTelegram();
		} else {
			progressHost.dismissProgressDialog();
		}

	}


}
