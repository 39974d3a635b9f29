/*
 * Draws an intraday price chart for one STKItem: a line pane using 70% of the usable height, a
 * volume pane using 30%, limit, previous-close and grid lines, hourly time marks per trading
 * session, and a readout of time, price and volume for one selected point. setData loads the
 * session ranges and per-minute arrays, and updateData rewrites or appends the latest minute from
 * the item's live fields and requests redraws. Each onDraw first runs initailValues, which picks a
 * scaling mode and fills the label, layout and scale fields read by the drawing code and the touch
 * handlers. Touch, D-pad and orientation calls change only the selection fields and landscapeMode,
 * then request a redraw.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.UICalculator;

public class Diagram extends View {
	/**
	 * Scaling modes held in limitLineMode. STANDARD uses the item's up and down limits, and PULL
	 * pads around the day's high and low. UP_MORE pins the previous close near the bottom of the
	 * line pane and DOWN_MORE pins it near the top. NO_DATA is used when there are no closes.
	 */
	private static int LINE_STANDARD = 0;
	private static int LINE_PULL = 1;
	private static int LINE_UP_MORE = 2;
	private static int LINE_DOWN_MORE = 3;
	private static int LINE_NO_DATA = 4;
	private int limitLineMode;
	private STKItem stk;
	private GestureDetector mGesture;
	private Paint paint;
	private Activity activity;
	private double[] close;
	private long[] volumes;
	/**
	 * middleY is the y of the previous-close line; datumY is the y that maps to datumValues, the
	 * price where the vertical scale starts.
	 */
	private int middleY, datumY;
	private float maxXWidth;
	private long maxVol;
	private double maxHi, minLow;
	private double datumValues;
	private double middlePrice;
	/**
	 * Price span mapped onto top pixels, as in y = datumY + (datumValues - price) * top /
	 * priceRange.
	 */
	private double priceRange;
	/**
	 * Total minutes across all sessions, set in setData. Each x position is width * minuteOffset /
	 * totalTickCount, so a single 09:00–13:30 session gives 270.
	 */
	private int totalTickCount;
	/**
	 * X of each data point, rebuilt on every draw; a point whose time falls in no session keeps 0.
	 */
	private int[] tickPoint;
	/**
	 * Axis labels, indexed by the UP_PRICE, DOWN_PRICE, Y_CLOSE, VOLUMN, UP_MIDDLE_PRICE and
	 * DOWN_MIDDLE_PRICE constants below.
	 */
	private String[] X_Values = new String[6];
	private int diagramFontSize;
	private IRotateEventListener diagramV1EventListener;
	/**
	 * Gates selection in onScroll; set by screenOrientationChanged and by the first scroll inside
	 * the chart.
	 */
	private boolean landscapeMode;
	private static int Y_CLOSE = 2;
	private static int UP_PRICE = 0;
	private static int DOWN_PRICE = 1;
	private static int VOLUMN = 3;
	private static int UP_MIDDLE_PRICE = 4;
	private static int DOWN_MIDDLE_PRICE = 5;
	private String[] hour, minute;
	/**
	 * count is the number of data points; col is the selected point, kept within 0..count-1 by the
	 * D-pad handlers and setData.
	 */
	private int count, col;
	/**
	 * One row per trading session: start hour, start minute, end hour, end minute, parsed from
	 * HHMMHHMM strings.
	 */
	private int[] area[];
	/**
	 * Row 0 is the line pane and row 1 the volume pane; column 0 is the left or top edge and
	 * column 1 the right or bottom edge.
	 */
	private int[][] drawX = new int[2][2], drawY = new int[2][2];
	/**
	 * Cumulative volume already counted into volumes; updateData adds only the growth beyond it.
	 */
	private long totalVolumn;
	/**
	 * X positions of the time, price and volume readouts, at 0, 1/3 and 2/3 of the chart width.
	 */
	private float[] searchLineX = new float[4];
	/**
	 * Pixel heights of the two panes. top loses one font height in UP_MORE and DOWN_MORE, so the
	 * scale still ends at the pane bottom (DOWN_MORE) or at middleY (UP_MORE).
	 */
	private int top = 0, down = 0;
	/**
	 * Set once the user picks a point; only then is the white cursor line drawn.
	 */
	private boolean touchLineArea = false;
	
	public Diagram(Activity activity, IRotateEventListener diagramV1EventListener) {
		super(activity);
		this.activity = activity;
		this.diagramV1EventListener = diagramV1EventListener;
		// Touches reach CustomGesture through onTouchEvent.
		mGesture = new GestureDetector(activity, new CustomGesture());
	}

	private void initailValues(int width, int height) {
		// Without an item, the fields keep their last values and onDraw returns before drawing.
		if (null == stk) return;

		String previousPrice = stk.yClose;
		middlePrice           = Float.parseFloat(previousPrice);
		double priceUpLimit   = 0;

		if ((null != close) && (close.length > 0)) {
			X_Values[Y_CLOSE]     = String.format("%1.2f", middlePrice);
			limitLineMode         = LINE_STANDARD;
			String exchangeType   = stk.marketType;
			String productType    = stk.type;
			String upDnFlag       = stk.upDnFlag;
			
			// These product and exchange codes scale to the day's range instead of fixed limits.
			// Exchange 03 is included unless upDnFlag is * or /.
			if (productType.equals("0C") || productType.equals("ZZ") ||  exchangeType.equals("06") || (exchangeType.equals("03") && !upDnFlag.equals("*") && !upDnFlag.equals("/")) || exchangeType.equals("04")) {
				priceUpLimit = calculateResizeLimit();
			} else {
				String upLimitStr   = stk.upPrice;
				String downLimitStr = stk.downPrice;
				// When both limits are "0", the scale also comes from the day's range.
				if (upLimitStr.equals("0") && downLimitStr.equals("0")) {
					priceUpLimit = calculateResizeLimit();
				} else {
					priceUpLimit        = Float.parseFloat(upLimitStr);
					float priceDownLimit = Float.parseFloat(downLimitStr);
					// Standard mode starts the scale at the up limit and spans up minus down. For
					// close 100, up 110 and down 90, priceRange is 20 and middleY lands at top /
					// 2.
					datumValues = priceUpLimit;
					X_Values[UP_PRICE]   = String.format("%1.2f", priceUpLimit);
					X_Values[DOWN_PRICE] = String.format("%1.2f", priceDownLimit);
					priceRange  = priceUpLimit - priceDownLimit;

					// A limit more than 20% from the close, truncated to whole percent, switches
					// to the day's range. With close 50, an up limit of 65 gives 30 and resizes,
					// while 60 gives 20 and does not.
					if ((int)((priceUpLimit - middlePrice) / middlePrice * 100) > 20 ||  (int)((middlePrice - priceDownLimit) / middlePrice * 100) > 20)  priceUpLimit = calculateResizeLimit();
				}
			}

			if      (exchangeType.equals("06"))  X_Values[VOLUMN] = FinanceFormat.formatVolume(activity, exchangeType, Long.toString(maxVol / (long) 1000));  // 單位為千
			else X_Values[VOLUMN] = FinanceFormat.formatVolume(activity, exchangeType, Long.toString(maxVol)); 
		} else {
			// With no closes, labels come straight from the item, and a zero or missing value
			// shows as "0".
			String upLimitStr   = stk.upPrice;
			String downLimitStr = stk.downPrice;

			if (upLimitStr == null || upLimitStr.equals("0")) {
				X_Values[UP_PRICE] = "0";
			} else {
				float upPrice = Float.parseFloat(upLimitStr);
				X_Values[UP_PRICE] = String.format("%1.2f", upPrice);  
			}

			if (downLimitStr == null || downLimitStr.equals("0")) {
				X_Values[DOWN_PRICE] = "0";
			} else {
				float downPrice = Float.parseFloat(downLimitStr);
				X_Values[DOWN_PRICE] = String.format("%1.2f", downPrice);  
			}

			X_Values[VOLUMN] = "0";

			if (previousPrice == null || previousPrice.equals("0")) {
				X_Values[Y_CLOSE] = "0";
			} else {
				float yClose = Float.parseFloat(previousPrice);
				X_Values[Y_CLOSE] = String.format("%1.2f", yClose);
			}
			limitLineMode = LINE_NO_DATA;
		}

		// Midpoint labels sit halfway between each limit and the previous close, for example 105
		// between 110 and 100. A zero limit leaves its label empty.
		float upPrice   = Float.parseFloat(X_Values[UP_PRICE]);
		float downPrice = Float.parseFloat(X_Values[DOWN_PRICE]);

		if (upPrice != 0) X_Values[UP_MIDDLE_PRICE]   = String.format("%1.2f", upPrice - ((upPrice - middlePrice) / 2));
		else                X_Values[UP_MIDDLE_PRICE]   = "";

		if (downPrice != 0) X_Values[DOWN_MIDDLE_PRICE] = String.format("%1.2f", middlePrice - (middlePrice - downPrice) / 2);
		else                X_Values[DOWN_MIDDLE_PRICE] = "";

		// The label column is as wide as the widest of the volume, up, down and close labels; the
		// midpoint labels are not measured.
		maxXWidth = Math.max(UICalculator.getTextWidth(X_Values[VOLUMN], this.diagramFontSize), Math.max(UICalculator.getTextWidth(X_Values[UP_PRICE], this.diagramFontSize), Math.max(UICalculator.getTextWidth(X_Values[DOWN_PRICE], this.diagramFontSize), UICalculator.getTextWidth(X_Values[Y_CLOSE], this.diagramFontSize))));
		// 將線圖與成交量圖的區塊範圍設定起來
		top  = height * 70 / 100;  // 線圖 高度
		down = height * 30 / 100;;  // 成交量 高度
		// The panes start 10 px right of the labels and end 28 px before the right edge, since
		// drawX[0][1] reduces to width - 28.
		drawX[0][0] = 10 + (int) maxXWidth; drawX[0][1] = drawX[0][0] + (width - drawX[0][0] - 28);
		drawY[0][0] = 0;              drawY[0][1] = drawY[0][0] + top;

		drawX[1][0] = drawX[0][0];    drawX[1][1] = drawX[0][1];
		// The volume pane starts one font height plus 4 px under the line pane, which leaves a row
		// for the readout text.
		drawY[1][0] = drawY[0][1] + this.diagramFontSize + 4; drawY[1][1] = drawY[1][0] + down;
		// 成交點時間顯示
		searchLineX[0] = drawX[0][0];
		searchLineX[1] = (drawX[0][1] - drawX[0][0]) / 3 + drawX[0][0];
		searchLineX[2] = (drawX[0][1] - drawX[0][0]) / 3 * 2 + drawX[0][0];
		// DOWN_MORE pins the close line one font height below the top, UP_MORE one font height
		// above the bottom, and NO_DATA at half height. Otherwise the close line is placed by its
		// distance from the up limit.
		if (limitLineMode == LINE_DOWN_MORE) {
			middleY = datumY = drawY[0][0] + this.diagramFontSize;
			top = top - this.diagramFontSize;
		}
		else if (limitLineMode == LINE_UP_MORE) {
			datumY = drawY[0][0];
			middleY = drawY[0][1] - this.diagramFontSize;
			top = top - this.diagramFontSize;
		} else if(limitLineMode == LINE_NO_DATA){
			middleY = drawY[0][0]+top/2;
		} else {
			datumY = drawY[0][0];
			middleY = (int)(datumY + ((priceUpLimit - middlePrice) * top) / priceRange);
		}
	}

	/**
	 * Pads the day's high and low by FinanceFormat.getTopButtomInterval of the previous close,
	 * then sets the labels, datumValues, priceRange and limitLineMode. A high at or under the
	 * close scales from the close downward (DOWN_MORE). A low at or over it scales from the padded
	 * high down to the close (UP_MORE). Otherwise the scale runs from the padded high to the
	 * padded low (PULL). Returns the up label price, which initailValues uses only in PULL mode.
	 */
	private double calculateResizeLimit(){
		double upPrice = 0, downPrice = 0;
		limitLineMode = LINE_PULL;
		if (maxHi <= middlePrice) { // price too low, need to resize
			limitLineMode = LINE_DOWN_MORE;
			datumValues = middlePrice;
			upPrice = middlePrice + FinanceFormat.getTopButtomInterval(middlePrice); // 最頂端的價格列
			downPrice = minLow - FinanceFormat.getTopButtomInterval(middlePrice);    // 最底端的價格列
			X_Values[UP_PRICE]       = String.format("%1.2f", upPrice);
			X_Values[DOWN_PRICE]    = String.format("%1.2f", downPrice);
			priceRange  = middlePrice - downPrice;
		} else if (minLow >= middlePrice) { // price too high
			limitLineMode = LINE_UP_MORE;
			upPrice   = maxHi + FinanceFormat.getTopButtomInterval(middlePrice);
			datumValues = upPrice;
			X_Values[UP_PRICE]       = String.format("%1.2f", upPrice);
			X_Values[DOWN_PRICE]    = String.format("%1.2f", middlePrice - FinanceFormat.getTopButtomInterval(middlePrice));
			priceRange = upPrice - middlePrice;
		} else {
			upPrice   = maxHi + FinanceFormat.getTopButtomInterval(middlePrice);
			downPrice = minLow - FinanceFormat.getTopButtomInterval(middlePrice);
			datumValues = upPrice;
			X_Values[UP_PRICE]       = String.format("%1.2f", upPrice);
			X_Values[DOWN_PRICE]    = String.format("%1.2f", downPrice);
			priceRange = upPrice - downPrice;
		}
			return upPrice;
	}

	/**
	 * Scales a volume to a bar height in the volume pane. A zero maximum yields 0 instead of a
	 * division, and the result is made non-negative. Volume 500 against a 2000 maximum in a 120 px
	 * pane gives 30.
	 */
	private float getVolumeY(float curVol, float maxVol, float volHeight) {
		float ret;
		if (maxVol == 0) return 0;
		ret = volHeight * curVol / maxVol;
		return ret < 0 ? ret * -1 : ret;
	}

	protected void onDraw(Canvas c) {
		super.onDraw(c);
		// Font size and all layout are recomputed on every draw, so they follow the current view
		// size.
		this.diagramFontSize = (int) UICalculator.getRatioWidth(activity, 14);
		if (paint == null) paint = new Paint();
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setAntiAlias(true);

		// 初始化畫圖所需的各項數值計算,如圖形的範圍與最大範圍及大小
		initailValues(getWidth(), getHeight() - this.diagramFontSize * 2 - 4); 
		// initailValues got the height minus two font rows and 4 px, which leaves room for the
		// hour labels under the volume pane. The up label's baseline sits one font height below
		// the top.
		int UpPriceLimitLine_Y   = drawY[0][0] + this.diagramFontSize;
		paint.setTextAlign(Paint.Align.LEFT);		

		// initailValues has already returned early without an item, and nothing is drawn here
		// either.
		if (stk == null) return;

		String productType = stk.type;
		// Types 07, 08, 09 and ZZ draw the limit and close labels and lines in white. Other types
		// use red for up, green for down and blue for the close. In STANDARD mode, their limit
		// labels are white text on a filled red or green box.
		if (productType.equals("07") || productType.equals("08") ||  productType.equals("09")|| productType.equals("ZZ") ) {
			paint.setColor(0xFFFFFFFF);
			paint.setTextSize(this.diagramFontSize);
		}else{
			if (limitLineMode == LINE_STANDARD ) {
				paint.setColor(0xFFFF0000);
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(this.diagramFontSize);
				c.drawRect(0,drawY[0][0], maxXWidth + 5, drawY[0][0] + this.diagramFontSize, paint);
				paint.setColor(0xFFFFFFFF);
				}else{
					paint.setColor(0xFFFF0000);
					paint.setTextSize(this.diagramFontSize);
		 }
		}
		paint.setStyle(Paint.Style.FILL);
		c.drawText(X_Values[UP_PRICE], maxXWidth - UICalculator.getTextWidth(X_Values[UP_PRICE], this.diagramFontSize), UpPriceLimitLine_Y - 1, paint);  

		if (productType.equals("07") || productType.equals("08") ||   productType.equals("09") || productType.equals("ZZ") ) paint.setColor(0xFFFFFFFF);
		else                                        paint.setColor(0xFFFF0000);

		// 畫最高上限價 drawX[0][0], drawX[0][1]
		c.drawRect(drawX[0][0] - 3, drawY[0][0], drawX[0][1] + 4, drawY[0][0] + 1, paint);

		int DownPriceLimitLine_Y = drawY[0][1];
		if (productType.equals("07") || productType.equals("08") ||  productType.equals("09") ||  productType.equals("ZZ")) {
			paint.setColor(0xFFFFFFFF);
			paint.setTextSize(this.diagramFontSize);
		} else {
			if (limitLineMode == LINE_STANDARD) {
				paint.setColor(0xFF009900);
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(this.diagramFontSize);
				c.drawRect(0, drawY[0][1] - this.diagramFontSize + 2, maxXWidth + 5,  drawY[0][1] + 2, paint);
				paint.setColor(0xFFFFFFFF);
			} else {
				paint.setColor(0xFF00FF00);
				paint.setTextSize(this.diagramFontSize);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		c.drawText(X_Values[DOWN_PRICE], maxXWidth - UICalculator.getTextWidth(X_Values[DOWN_PRICE], this.diagramFontSize),  DownPriceLimitLine_Y , paint);

		if(productType.equals("07") || productType.equals("08") ||  productType.equals("09") || productType.equals("ZZ")) paint.setColor(0xFFFFFFFF);
		else                                       paint.setColor(0xFF00FF00);
		// 畫最低下限價 drawX[0][0], drawX[0][1]
		c.drawRect(drawX[0][0] - 3, drawY[0][1], drawX[0][1] + 4, drawY[0][1] + 1, paint);

		if(productType.equals("07") || productType.equals("08") ||  productType.equals("09")|| productType.equals("ZZ")) paint.setColor(0xFFFFFFFF);
		else                                       paint.setColor(0xFF0099FF);
		paint.setStyle(Paint.Style.FILL);
		// The close label moves down, then up, in font/5 steps until it is more than one font
		// height from both limit labels.
		int YClose_Y   = middleY + this.diagramFontSize / 2;
		while (YClose_Y - UpPriceLimitLine_Y  <= this.diagramFontSize) YClose_Y += (this.diagramFontSize / 5);
		while (DownPriceLimitLine_Y - YClose_Y <= this.diagramFontSize) YClose_Y -= (this.diagramFontSize / 5);
		c.drawText(X_Values[Y_CLOSE], maxXWidth - UICalculator.getTextWidth(X_Values[Y_CLOSE], this.diagramFontSize), YClose_Y, paint);

		// 畫昨盤 drawX[0][0], drawX[0][1],middleY
    c.drawRect(drawX[0][0] - 3, middleY, drawX[0][1] + 4, middleY + 1, paint);

		// Three solid grid lines split the area above the close line into quarters; in DOWN_MORE
		// that area is empty, so they are skipped. The middle line carries the upper midpoint
		// label when it clears the up label.
		if (limitLineMode != LINE_DOWN_MORE) {
			float yRange = (middleY - drawY[0][0]) / 4;
			paint.setColor(0xFF343434);
			paint.setStyle(Paint.Style.FILL);
			for (int i = 1; i < 4; i++) {
				int yLine = (int)(drawY[0][0] + (i * yRange));
				c.drawLine(drawX[0][0], yLine , drawX[0][1], yLine+ 1, paint);

				if (i == 2) {
					if (yLine - UpPriceLimitLine_Y > this.diagramFontSize)  {
						if (productType.equals("07") || productType.equals("08") ||  productType.equals("09") || productType.equals("ZZ") ) paint.setColor(0xFFFFFFFF);
						else                                        paint.setColor(0xFFFF0000);
						c.drawText(X_Values[UP_MIDDLE_PRICE], maxXWidth - UICalculator.getTextWidth(X_Values[UP_MIDDLE_PRICE], this.diagramFontSize), yLine + this.diagramFontSize / 2, paint);	
					}
				}
			}
		}

		// Mirrors the block above for the area below the close line, using dashed lines, and is
		// skipped in UP_MORE.
		if (limitLineMode != LINE_UP_MORE) {
			float yRange = (drawY[0][1] - middleY) / 4;
			paint.setColor(0xFF3A3A3A);
			paint.setStyle(Paint.Style.FILL);
			for (int i = 1; i < 4; i++) {
				int yLine = (int)(middleY + (i * yRange));
				FinanceView.drawDashLine(c, 0xFF3A3A3A, drawX[0][0], yLine, drawX[0][1], yLine + 1);	

				if (i == 2) {
					if (DownPriceLimitLine_Y - yLine > this.diagramFontSize)  {
						if (productType.equals("07") || productType.equals("08") ||  productType.equals("09")|| productType.equals("ZZ") ) paint.setColor(0xFFFFFFFF);
						else                                        paint.setColor(0xFF00FF00);
						c.drawText(X_Values[DOWN_MIDDLE_PRICE], maxXWidth - UICalculator.getTextWidth(X_Values[DOWN_MIDDLE_PRICE],  this.diagramFontSize), yLine + this.diagramFontSize / 2, paint);	
					}
				}
			}
		}

		// Two dashed lines split the volume pane into thirds.
		float yRange = (drawY[1][1] - drawY[1][0]) / 3;
		for (int i = 1; i < 3; i++) {
			int yLine = (int)(drawY[1][0] + (i * yRange));
			FinanceView.drawDashLine(c, 0xFF3A3A3A, drawX[1][0], yLine, drawX[0][1], yLine + 1);	
		}

		paint.setColor(0xFFFFFF00);
		paint.setStyle(Paint.Style.FILL);
		// The maximum volume labels the top of the volume pane, and a unit label sits at its
		// bottom-left.
		c.drawText(X_Values[VOLUMN], maxXWidth - UICalculator.getTextWidth(X_Values[VOLUMN], this.diagramFontSize), drawY[1][0] + this.diagramFontSize / 2, paint);	

		if(productType != null){
			if(productType.equals("ZZ")){
				c.drawText(CommonUtility.getMessageProperties(activity).getProperty("BAIWAN", ""),2, drawY[1][1],paint);	
			}else{
				c.drawText(CommonUtility.getMessageProperties(activity).getProperty("VOLUME_NAME", ""),2, drawY[1][1],paint);	
			}
		}

		// 畫時間刻度, 並記錄各時段起點的刻度位置
		int tick = 0;
		// hours[i] receives the tick offset where session i begins; hours[0] stays 0.
		int hours[] = new int[area.length];
		for (int i = 0, hrs = area.length; i < hrs; i++) {
			// One mark per clock hour from the start hour to the end hour inclusive, so 9 to 13
			// gives five.
			int minutes = (area[i][2] - area[i][0] + 1);

			for (int j = 0; j < minutes; j++) {
				int hour = area[i][0] + j;
				String info = Integer.toString(hour);
				int xLine = drawX[1][0] + (drawX[1][1] - drawX[1][0]) * tick / totalTickCount;	

				// 非最後時段且結束於整點時, 不畫結束的整點刻度
				if (i == hrs - 1 || minutes - 1 != j || area[i][3] != 0) {
					paint.setColor(0xFFFFFFFF);
					c.drawText(info, xLine - UICalculator.getTextWidth(info, this.diagramFontSize) / 2.0F, drawY[1][1] + this.diagramFontSize, paint);	

					paint.setColor(0xFF3A3A3A);
					paint.setStyle(Paint.Style.FILL);
					c.drawRect(xLine, drawY[0][0] + 1, xLine + 1, drawY[0][1], paint); // 分時 - 直線
					c.drawRect(xLine, drawY[1][0] + 1, xLine + 1, drawY[1][1], paint); // 量 - 直線
			 }

				// tick advances in minutes. If a session starts off the hour, its next
				// mark is the coming whole hour, 60 - start minute away. The last mark adds only
				// the end minutes and records where the next session begins. Every other mark adds
				// a full hour. For 09:00–13:30 the marks fall at 0, 60, 120, 180 and 240, and tick
				// ends at 270.
				if (j == 0 && area[i][1] > 0) {
					if (i == 0) tick = 60 - area[i][1];
					else        tick += 60 - area[i][1];
				} else if (j == minutes - 1) {
					tick += area[i][3];
					if (i < hrs - 1) hours[i + 1] = tick;
				}
				else tick += 60;
			}
		}

		// 跳過休息時間之後的點數
		if (count > 0) {
			// Each point is placed at its session's start offset plus the minutes into that
			// session; a point outside every session is skipped.
			tickPoint = new int[count];

			for (int i = 0; i < count; i++) {
				int hour = Integer.parseInt(this.hour[i]);
				int minute = Integer.parseInt(this.minute[i]);

				for (int j = 0, len = area.length; j < len; j++) {
					int time = hour * 60 + minute;
					int timeBegin = area[j][0] * 60 + area[j][1];
					int timeEnd = area[j][2] * 60 + area[j][3];

					if (timeBegin > time || timeEnd < time) continue;

					// For 10:15 in a 09:00–13:30 session starting at offset 0, offset = 0 + 60 +
					// 15 = 75, so x lies 75/270 of the way across.
					int offset = hours[j] + (hour - area[j][0]) * 60 + (minute - area[j][1]);
					tickPoint[i] = drawX[0][0]  + (drawX[1][1] - drawX[1][0]) * offset / totalTickCount;

					// Anti-aliasing stays off while points are drawn and is restored after the
					// loop.
					paint.setAntiAlias(false);
					// 成交量
					paint.setColor(0xFFFF8000);
					c.drawRect(tickPoint[i], (int)(drawY[1][1] - getVolumeY(volumes[i], maxVol, down)), tickPoint[i] + 1, drawY[1][1], paint);

					// 畫該點　
					paint.setColor(0xFFFFFF00);
					// Uses the shared scale formula, so a close equal to datumValues lands on
					// datumY.
					int  lastY = (int)( datumY + (datumValues - close[i]) * top / priceRange );
					// 只有一點時, 由昨收線畫到該點
					if (1 == count) {
						c.drawLine(drawX[0][0], middleY, tickPoint[i], middleY, paint);
						c.drawLine(tickPoint[i],  lastY, tickPoint[i], middleY,paint);
					} else {
						// A segment to the next point is drawn only when that point is no later
						// than this session's end, so the line never bridges a break. Otherwise
						// this point is drawn as a lone pixel.
						if (i != count - 1 && timeEnd >= Integer.parseInt(this.hour[i + 1]) * 60  + Integer.parseInt(this.minute[i + 1])) {
							// The first point, when it is later than its session's start, is
							// joined from the left edge along the close line.
							if (i == 0 && (hour > area[j][0] || minute > area[j][1])) {
								// 畫一直線
								c.drawLine(drawX[0][0], middleY, tickPoint[i], middleY, paint);
								c.drawLine(tickPoint[i],  lastY, tickPoint[i], middleY,paint);
							}

							// 連到下一點
							int timeNext = hours[j] + (Integer.parseInt(this.hour[i + 1]) - area[j][0]) * 60 + Integer.parseInt(this.minute[i + 1]) - area[j][1];
							int  nextY = (int)( datumY + (datumValues - close[i + 1]) * top / priceRange );
							int middleTickPoint = drawX[0][0]  + (drawX[1][1] - drawX[1][0]) * timeNext / totalTickCount;

							// Consecutive minutes get a diagonal. A larger gap gets a step: flat
							// at this price, then vertical to the next price.
							int diff = timeNext - offset;
							if (diff == 1) {
								c.drawLine(tickPoint[i],  lastY, middleTickPoint, nextY, paint);
							}
							else if (diff > 1) {
								c.drawLine(tickPoint[i], lastY, middleTickPoint, lastY, paint);
								c.drawLine(middleTickPoint, lastY, middleTickPoint, nextY,paint);
							}
						} else {
							// 該點pixel為獨立點
							c.drawLine(tickPoint[i],  lastY, tickPoint[i],  lastY,paint);							
						}
					}

					// Stops at the first session that contains the time.
					break;
				}
			}
			paint.setAntiAlias(true);
			// 畫時間, 時間會在點圖上面
			if (touchLineArea) {
				// The cursor is a white vertical line through both panes at the selected point.
				paint.setColor(0xFFFFFFFF);
				c.drawRect(tickPoint[col], drawY[0][0] + 1, tickPoint[col] + 1, drawY[0][1], paint);//單行線線圖
				c.drawRect(tickPoint[col], drawY[1][0], tickPoint[col] + 1, drawY[1][1], paint); // 量 - 直線
			}

			paint.setColor(0xFFFFFFFF);
			// The readout row shows the selected point whenever there is data, which is col 0
			// before any touch.
			c.drawText( CommonUtility.getMessageProperties(activity).getProperty("PRODUCT_RT_TIME")+hour[col] + ":" + minute[col], searchLineX[0], drawY[1][0] - 4, paint);
			
			// Price text is colored by comparing the selected close with the previous close.
			if (col == 0) paint.setColor(FinanceFormat.getFinanceColor(middlePrice, close[col]));
			else 					paint.setColor(FinanceFormat.getFinanceColor(Double.parseDouble(stk.yClose), close[col]));

			c.drawText(CommonUtility.getMessageProperties(activity).getProperty("PRODUCT_RT_PRICE")+FinanceFormat.formatPrice(productType, String.format("%1.4f", close[col])), searchLineX[1], drawY[1][0] - 4, paint);

			paint.setColor(0xFFFFFF00);

			// For product type 06, the selected volume is shown divided by 1000.
			if (true == productType.equals("06")) c.drawText(CommonUtility.getMessageProperties(activity).getProperty("PRODUCT_RT_VOLUME")+FinanceFormat.formatVolume(activity, productType, Long.toString(volumes[col] / (long) 1000)), searchLineX[2], drawY[1][0] - 4, paint); 
			else		 c.drawText(CommonUtility.getMessageProperties(activity).getProperty("PRODUCT_RT_VOLUME")+FinanceFormat.formatVolume(activity, productType, Long.toString(volumes[col])), searchLineX[2], drawY[1][0] - 4, paint);
		}

		// White frames around both panes are drawn last, on top of the grid and data.
		paint.setColor(0xFFFFFFFF);
		paint.setStyle(Paint.Style.FILL);
		c.drawRect(drawX[0][0] - 3, drawY[0][0], drawX[0][0] - 2, drawY[0][1] + 1,paint);
		c.drawRect(drawX[0][1] + 3, drawY[0][0], drawX[0][1] + 4, drawY[0][1] + 1, paint);
		c.drawRect(drawX[1][0]-3,drawY[1][0],drawX[1][1]+4,drawY[1][0]+1, paint);
		c.drawRect(drawX[1][1]+3,drawY[1][0],drawX[1][1]+4,drawY[1][1]+1, paint);
		c.drawRect(drawX[1][0]-3,drawY[1][0],drawX[1][0]-2,drawY[1][1]+1, paint);
		c.drawRect(drawX[1][0]-3,drawY[1][1],drawX[1][1]+4,drawY[1][1]+1, paint);
	}

	/**
	 * Moves the selection one point left when one remains and shows the cursor; the key is always
	 * reported as handled.
	 */
	public boolean onKeyDPadLeft()  {
		if (count > 0) {
			if (col - 1 > -1) {
				touchLineArea = true;
				col -= 1;
				postInvalidate();
			}
		}
		return true;
	}

	/**
	 * Moves the selection one point right when one remains and shows the cursor; the key is always
	 * reported as handled.
	 */
	public boolean onKeyDPadRight() {
		if (count > 0) {
			if (col + 1 < count) {
				touchLineArea = true;
				col += 1;
				postInvalidate();
			}
		}
		return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// All touch input goes through the gesture detector, and its result is returned.
		return mGesture.onTouchEvent(event);
	}

	/**
	 * Maps gestures inside the chart, from the top of the line pane to the bottom of the volume
	 * pane, to a selected point.
	 */
	private class CustomGesture extends GestureDetector.SimpleOnGestureListener {

		public boolean onDown(MotionEvent e) {
			int eventX = (int) e.getX();
			int eventY = (int) e.getY();
			if (count > 0) {
				// A touch to the right of every point changes nothing unless it hits a point
				// exactly.
				if (drawX[0][0] <= eventX && drawX[0][1] >= eventX && drawY[0][0] <= eventY && drawY[1][1] >= eventY) {
					// An exact match selects that point; a point right of the touch selects the
					// one before it. The loop stops at the first point right of the touch, which
					// decides col.
					for (int i = 0, len = tickPoint.length; i < len; i++) {
						if (tickPoint[i] == eventX) {
							touchLineArea = true;
							col = i;
							postInvalidate();
						} else if (tickPoint[i] > eventX) {
							if (i -1 > -1) {
								touchLineArea = true;
								col = i - 1;
								postInvalidate();
							}
							break;
						}
					}
				}
			}
			// Returning true claims the gesture, so the rest of its events reach this view.
			return true;
		}


		/**
		 * Applies the same selection rule as onDown, without a return value.
		 */
		public void onLongPress(MotionEvent e) {
			int eventX = (int) e.getX();
			int eventY = (int) e.getY();
			
			if (count > 0) {
				if (drawX[0][0] <= eventX && drawX[0][1] >= eventX && drawY[0][0] <= eventY && drawY[1][1] >= eventY) {
					for (int i = 0, len = tickPoint.length; i < len; i++) {
						if (tickPoint[i] == eventX) {
							touchLineArea = true;
							col = i;
							postInvalidate();
						} else if (tickPoint[i] > eventX) {
							if (i -1 > -1) {
								touchLineArea = true;
								col = i - 1;
								postInvalidate();
							}
							break;
						}
					}
				}
			}
		}

		/**
		 * Double taps are not handled.
		 */
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		/**
		 * Scrolling selects the first point within one pixel of the finger, but only in
		 * landscapeMode. Outside it, the first scroll inside the chart only turns landscapeMode
		 * on, so later scroll events select points.
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			int eventX = (int) e2.getX();
			int eventY = (int) e2.getY();
			if (count > 0) {
				if (drawX[0][0] <= eventX && drawX[0][1] >= eventX && drawY[0][0] <= eventY && drawY[1][1] >= eventY) {
					if (true == landscapeMode) {
						for (int i = 0, len = tickPoint.length; i < len; i++) {

							if (tickPoint[i] == eventX ||
									tickPoint[i] == eventX+1  ||
									tickPoint[i] == eventX-1) {
								touchLineArea = true;
								col = i;
								postInvalidate();
								break;
							}
						}
					} else {
						landscapeMode = true;
					}
				}
			}
			return true;
		}
	}

	/**
	 * Resets the selection to the first point and hides the cursor. landscapeMode is set for every
	 * orientation other than portrait.
	 */
	public boolean screenOrientationChanged(int orientation) {
		touchLineArea = false;
		col = 0;

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {  // 直立
			landscapeMode = false;
		} else   landscapeMode = true;	

		return true;
	}

	/**
	 * Stores the item and the data arrays, then builds the session table. The item's high and low
	 * seed maxHi and minLow, with 0 when absent. The cumulative volume (stk.buy for type ZZ)
	 * becomes the baseline for updateData. dataRange[0] holds the session count, and entries 1..n
	 * are HHMMHHMM strings.
	 */
	public void setData(STKItem stk, DiagramData data) {
		this.stk = stk;
		count = data.count;
		// Keeps the selection inside a shorter data set; an empty set resets it to 0.
		if (col >= count) col = Math.max(count - 1, 0);
		maxHi = 0;
		minLow = 0;
		if (stk != null) { 
			if (stk.hi != null) maxHi = Double.parseDouble(stk.hi);
			if (stk.low != null) minLow   = Double.parseDouble(stk.low);
		}
		maxVol = data.maxVol;
		hour = data.hour;
		minute = data.minute;
		close = data.close;
		volumes = data.volume;
		if(stk.type.equals("ZZ")){
			totalVolumn = Long.parseLong(stk.buy);
		}else{
			totalVolumn = Long.parseLong(stk.volume);
		}

		int length = Integer.parseInt(data.dataRange[0]);
		area = new int[length][4];
		totalTickCount = 0;
		for (int i = 0; i < length; i++) {
			area[i][0] = Integer.parseInt(data.dataRange[i + 1].substring(0, 2));
			area[i][1] = Integer.parseInt(data.dataRange[i + 1].substring(2, 4));
			area[i][2] = Integer.parseInt(data.dataRange[i + 1].substring(4, 6));
			area[i][3] = Integer.parseInt(data.dataRange[i + 1].substring(6, 8));

			// Session length in minutes: "09001330" gives 4 * 60 + 30 = 270.
			totalTickCount += (area[i][2] - area[i][0]) * 60 + (area[i][3] - area[i][1]) ;
		}
	}

	/**
	 * Folds the item's current trade into the arrays. A trade in the same minute as the last point
	 * rewrites that point, a new minute appends one, and a time outside every session is ignored.
	 * It then recomputes the high and low from the closes, adds any volume growth and requests
	 * redraws.
	 */
	public void updateData() {
		boolean add = true;
		// 確定目前時間是否有在area內
		int time = Integer.parseInt(stk.hour) * 60 + Integer.parseInt(stk.minute);
		boolean inRange = false;
		for (int i = 0, len = area.length; i < len; i++) {
			int timeStart = area[i][0] *60  + area[i][1];
			int timeEnd = area[i][2] *60  + area[i][3];
			if(timeStart<= time && timeEnd>=time){
				inRange = true;
				break;
			}
		}
		// 不在分時圖內,就不動作
	 if (true == inRange) {
		// The first point gets arrays of length one, and its volume starts at 0.
		if (count == 0) {
			count = 1;
			hour = new String[1];
	    minute = new String[1];
	    close = new double[1];
	    volumes = new long[1];
	  } else {
	  	// 同一分鐘,更新
	  	if (hour[count - 1].equals(stk.hour) && minute[count - 1].equals(stk.minute)) {
	  		add = false;
	  	} else {
	  		// 同一時段,不同分鐘,更新
	  		count += 1;

	  		// add last dealPirce
	  		String[] fArr = hour;
	  	 	// Each array grows by one with the old values copied in; the new last slot starts
	  	 	// empty, and its volume starts at 0.
	  	 	hour = null;
	  	 	hour = new  String[count];
	  		System.arraycopy(fArr, 0, hour, 0, fArr.length);

	  		fArr = minute;
	  	 	minute = null;
	  	 	minute = new  String[count];
	  		System.arraycopy(fArr, 0, minute, 0, fArr.length);

	  		double[] dArr = close;
	  	 	close = null;
	  	 	close = new  double[count];
	  		System.arraycopy(dArr, 0, close, 0, dArr.length);

	  		long[] lArr = volumes;
	  	 	volumes = null;
	  	 	volumes = new  long[count];
	  		System.arraycopy(lArr, 0, volumes, 0, lArr.length);
	  	}
	  }

	  // The last point takes the item's current time and deal price, whether it was just added or
	  // is being rewritten.
	  hour[count - 1] = stk.hour;
	  minute[count - 1] = stk.minute;
	  close[count - 1] = Float.parseFloat(stk.deal);
		// High and low come from the closes only, which replaces the values setData took from the
		// item.
		for (int i = 0, len = count; i < len; i++) {
			if (i == 0) maxHi = minLow = close[i];
			if (maxHi < close[i]) maxHi = close[i];
			if (minLow > close[i]) minLow = close[i];
		}
		long curVolumn;
		if(stk.type.equals("ZZ")){
			curVolumn = Long.parseLong(stk.buy);
		}else{
	  		curVolumn = Long.parseLong(stk.volume);
 		}

		// Per-minute volume grows by the cumulative total minus totalVolumn. Nothing is stored unless
		// the total has grown. For "ZZ" the total comes from stk.buy and the difference is divided
		// by 1,000,000. Each update moves totalVolumn past the part it has added.
		if (curVolumn > totalVolumn) {
			if(stk.type.equals("ZZ")){
				long part = (curVolumn - totalVolumn) / (long)1000000;
				volumes[count - 1] += part;
				totalVolumn += part * (long)1000000;
			}else{
	  		volumes[count - 1] += curVolumn - totalVolumn;
	  		totalVolumn = curVolumn;
		  }
			// maxVol only grows, so bars are scaled against the largest minute seen.
			if (volumes[count - 1] > maxVol) maxVol = volumes[count - 1];	
	  	// When a new point was appended, the baseline jumps to the full cumulative total, so for
	  	// ZZ a remainder under 1,000,000 is not carried over. For example, a ZZ baseline of
	  	// 10,000,000 and a total of 12,500,000 add 2 and move the baseline to 12,000,000. On a new
	  	// minute the baseline then moves to 12,500,000.
	  	if (add == true){
			  totalVolumn = curVolumn;
			}
		}
		// Requests one redraw now and another 1500 ms later.
		postInvalidate();
		postInvalidateDelayed(1500);
	  }
	}
}
