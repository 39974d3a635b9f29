/*
 * Changes how a clicked order row looks. The validity date and time period turn blue, the last
 * line of TV_Data moves into TV_Data3, and TV_Data2 is hidden. Accounts titled T then P also get a
 * red message.
 */
package com.drateto.mls.order;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.drateto.mls.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.trade.order.FoTradeFutureV4;

public class MLSFoTradeFutureV2 extends FoTradeFutureV4 {

	@Override
	protected boolean handleOrderClick(View orderItem, TradeInfo item) {
		((TextView) orderItem.findViewById(R.id.order_validate_date)).setTextColor(Color.BLUE);
		((TextView) orderItem.findViewById(R.id.order_time_period)).setTextColor(Color.BLUE);
	
		TextView info = (TextView) orderItem.findViewById(R.id.TV_Data);
		String origin = info.getText().toString();
		// "A\nB\nC" leaves "A\nB" in TV_Data and "C" in TV_Data3. A single-line text moves wholly
		// to TV_Data3 and leaves TV_Data empty.
		String[] origin_list = origin.split("\n");
		String new_origin = "";

		for (int i = 0; i < origin_list.length - 1; i++) {
			new_origin += "\n" + origin_list[i];
		}

		// Each kept line was prefixed with a newline, so the first one is removed.
		info.setText(new_origin.replaceFirst("\n", ""));
		info = (TextView) orderItem.findViewById(R.id.TV_Data3);
		info.setText(origin_list[origin_list.length - 1]);
		info.setVisibility(View.VISIBLE);
		info.setTextColor(Color.BLACK);
		info = (TextView) orderItem.findViewById(R.id.TV_Data2);
		info.setVisibility(View.GONE);

		if (accountTitles != null && accountTitles.length > 1 && accountTitles[0].equals("T") && accountTitles[1].equals("P")) {
			info = (TextView) orderItem.findViewById(R.id.TV_Data4);
			info.setText(ACCInfo.getMessage("FO_ORDER_AFTERMSG"));
			info.setTextColor(Color.RED);
			info.setVisibility(View.VISIBLE);
		}
		
		return true;
	}

}
