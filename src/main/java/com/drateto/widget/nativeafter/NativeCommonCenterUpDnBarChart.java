/*
 * Draws up to 12 columns of three integer series on a scale centred on zero: positive values stack
 * upward from the middle grid line and negative values stack downward. setData parses JSON into
 * values and labels in reverse order and derives a symmetric seven-step scale. initLayout fixes
 * the column and grid positions; it has to run before onDraw or checkSelectItem, because both read
 * the barLeftPositions array that it creates. selectedIndex holds a column slot, and the public
 * selection methods convert it to a JSON item index with itemCount - 1 - index.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeCommonCenterUpDnBarChart extends View{
    /** 圖表最大的資料筆數 */
    protected int maxItemCount;
    
    /** 目前圖表資料的數量（筆） */
    protected int itemCount = 0;
    
    /** 目前圖表資料序列的數量（筆）（類似tab的差異） */
    protected int seriesCount;

    /** 儲存目前圖表資料（各序列的值） */
    protected int[][] values;

    /** X軸標籤 */
    protected String[] labels;

    /** 存放目前圖表的資料內容 */
    protected JSONArray items;

    /** 圖表高度 */
    protected int chartHeight;

    /** 圖表寬度 */
    protected int viewWidth;

    /** 左側Y軸標籤區寬度 */
    protected float leftMargin;

    /** X軸標籤區高度（標籤後放bar chart） */
    protected float labelAreaHeight;

    /** bar chart繪圖區高度 */
    protected float plotHeight;

    /** bar chart繪圖區寬度 */
    protected float plotWidth;

    /** 每個數值條的寬度 */
    protected float barWidth;

    /** 每個長條之間的間隔 */
    protected float barGap;

    /** 長條底圖與選取底圖的顏色設定 */
    protected final int positiveColor = 0xFF171B1D, 
    		highlightColor = 0xFF283338;
    /** y軸各軸的Y座標位置 */
    protected float yAxisPositions[] = new float[7];
    
    /** y軸各軸的顯示數值 */
    protected float yAxisValues[] = new float[7];
    
    /** 各欄位的X 位置設定 */
    protected float[] barLeftPositions;

    /** 目前選取的欄位索引（-1 表示未選取） */
    protected int selectedIndex = -1, selectionMarker = -1;

    protected Context context;
    
    protected String unitLabel = "";

	protected int[] seriesColors = new int[] { 0xFF0C8BCF, 0xFFE64D3E,
			0xFFFFAF00 };
    
	protected String titleText = "";
    

    /**
     * 計算縱軸刻度範圍
     * 
     * @param maxValue
     *            資料中的最大值
     * @param minValue
     *            資料中的最小值
     * @return Y軸由上到下的7個刻度值
     */
    protected float[] computeAxisScale(float maxValue, float minValue) {
        // Makes the scale symmetric around zero, using whichever side is larger in magnitude plus
        // 5%. Example: max 100 and min -40 give 105, 70, 35, 0, -35, -70, -105.
        float scaleRange[] = new float[7];
        float upperBound, lowerBound;

        if (maxValue + minValue >= 0) {
            upperBound = (float) (maxValue * 1.05); // 以絕對值較大的一方多留1.05倍
            lowerBound = -1 * upperBound; // 反向後為下限值
        } else {
            lowerBound = (float) (minValue * 1.05); // 同上算法
            upperBound = -1 * lowerBound;
        }
        
        // All-zero data would give a zero range, so ±3 is used instead.
        if (upperBound == 0)
        {
        	scaleRange[0] = 3;
        	scaleRange[6] = -3;
        }
        else
        {
        	scaleRange[0] = upperBound;
        	scaleRange[6] = lowerBound;
        }

        // Widens narrow scales by 3 on each side. Example: max 2 and min 0 give ±2.1, a range of
        // 4.2, which becomes ±5.1.
        if (scaleRange[0] - scaleRange[6] < 6)
        {
        	scaleRange[0] += 3;
        	scaleRange[6] -= 3;
        }
        float srange =(scaleRange[0] - scaleRange[6]);
        float d = srange / 6;

        
        scaleRange[5] = scaleRange[6] + d * 1;
        scaleRange[4] = scaleRange[6] + d * 2;
        scaleRange[3] = scaleRange[6] + d * 3;
        scaleRange[2] = scaleRange[6] + d * 4;
        scaleRange[1] = scaleRange[6] + d * 5;
        
        return scaleRange;
    }

    /**
     * 繪製背景部分，能加速整體圖表的繪製
     * 
     * @param canvas
     *            指定繪製的網底
     */
    protected void drawBackground(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(positiveColor);
        paint.setStyle(Paint.Style.FILL);
        float upperY = plotHeight + 0;	//長條底圖的下緣Y位置
        for (int i = 0; i < maxItemCount; i++) {
        	// Draws a rounded backdrop for every one of the maxItemCount slots, from the top down
        	// to plotHeight, whether or not it holds data.
        	RectF rec = new RectF((int) barLeftPositions[i], (int) 0.0F, (int) (barLeftPositions[i] + barWidth), (int) (upperY));
        	canvas.drawRoundRect(rec, 8.0f, 8.0f, paint);
        }
        
		if (selectedIndex != -1) {
			paint.setColor(highlightColor);	
			// Repaints the selected slot's backdrop in the highlight colour. selectedIndex must be
			// below maxItemCount.
			RectF rec = new RectF((int) barLeftPositions[selectedIndex], (int) 0.0F, (int) (barLeftPositions[selectedIndex] + barWidth), (int) (upperY));
        	canvas.drawRoundRect(rec, 8.0f, 8.0f, paint);
		}
    }

    /**
     * 繪製各欄位數據的Bar
     * 
     * @param canvas
     *            指定繪製的網底
     */
    protected void drawBars(Canvas canvas) {
        Paint seriesPaint[] = new Paint[seriesCount];
        float x1, x2, y1, y2;

        // 各個序列的Paint參數設定
        for (int i = 0; i < seriesCount; i++) {
            seriesPaint[i] = new Paint();
            seriesPaint[i].setColor(seriesColors[i]);
            seriesPaint[i].setStyle(Paint.Style.FILL);
        }
        
        float RightLeft = yAxisPositions[3];
        float RightRight = yAxisPositions[0];

        //Temp. variable for Drawbar
        float tmpRectHeight = 0;
        float tmpTop = yAxisPositions[3];
        float tmpBot = yAxisPositions[0];
        float tmpZeroYPosition = yAxisValues[0];	//y軸最上方刻度值
        
        // 繪製各數值條
        Path path = new Path();
        for (int i = 0; i < itemCount; i++) {
        	// 找出正值與負值中最外側要畫圓角的序列
        	int tmpTopDrawbar = -1;
        	int tmpBotDrawbar = -1;
            // For this column, finds the highest-index series with a positive value and the
            // highest-index series with a negative value. Because series are stacked in index
            // order, those are the outermost pieces, which get rounded corners.
            for(int k=seriesCount-1;k>-1;)
            {
            	if (tmpTopDrawbar == -1 && values[k][i] > 0)
            	{
            		tmpTopDrawbar = k;
            	}
            	if (tmpBotDrawbar == -1 && values[k][i] < 0)
            	{
            		tmpBotDrawbar = k;
            	}
            	--k;
            }
        	// Both stacks start at the zero line. tmpBot moves up as positive pieces are added and
        	// tmpTop moves down as negative pieces are added.
        	tmpBot = yAxisPositions[3];	   //正值由零軸往上疊
        	tmpTop = yAxisPositions[3];	   //負值由零軸往下疊
            for (int j = 0; j < seriesCount; j++) {
         	   tmpRectHeight = scaleValue(values[j][i]);	   
         	   int nowseries = j;

            	// A zero value takes this branch with height 0, so nothing visible is drawn and
            	// the stack is unchanged. Example: values 30, -10 and 20 put series 0 above the
            	// zero line, series 2 on top of it with rounded corners, and series 1 below with
            	// rounded corners.
            	if (values[j][i] >= 0)
            	{
                    x1 = barLeftPositions[i];
                    y1 = (tmpBot - tmpRectHeight); 
                    x2 = (int)x1 + barWidth;
                    y2 = tmpBot; 	   
                    RectF rec = new RectF(x1, y1, x2, y2);
                    if (nowseries == tmpTopDrawbar)
                    {
                    	// Path radii run top-left, top-right, bottom-right, bottom-left as x/y
                    	// pairs, so only the top corners are rounded.
                    	float rect[] = new float[] { 8, 8, 8, 8, 0, 0, 0, 0 }; // 8是圓角的幅度
                    	path.reset();
                		path.addRoundRect(rec, rect, Path.Direction.CCW);
                		canvas.drawPath(path, seriesPaint[j]);
                    }
                    else
                    {
                    	canvas.drawRect(rec, seriesPaint[j]);
                    }
                    
                    tmpBot = y1;
            	}
            	else
            	{
                    x1 = barLeftPositions[i];
                    y1 = tmpTop; 
                    x2 = (int)x1 + barWidth;
                    y2 = y1 + tmpRectHeight;
                    RectF rec = new RectF(x1, y1, x2, y2);
                    if (nowseries == tmpBotDrawbar)
                    {
                    	// Here only the bottom two corners are rounded, because this piece ends
                    	// the downward stack.
                    	float rect[] = new float[] { 0, 0, 0, 0, 8, 8, 8, 8 }; // 8是圓角的幅度
                    	path.reset();
                		path.addRoundRect(rec, rect, Path.Direction.CCW);
                		canvas.drawPath(path, seriesPaint[j]);
                    }
                    else
                    {
                    	canvas.drawRect(rec, seriesPaint[j]);
                    }
                    tmpTop = y2;
            	}
            }
        }
        
        
    }
    
    /**
     * 依觸控位置計算選取的欄位
     * 
     * @param event	觸控事件
     * @return 選取的欄位索引，未選取時為 -1
     */
    public int checkSelectItem(MotionEvent event) 
    {
    	// Returns -1 and leaves the selection unchanged until setData has filled labels.
    	if ( labels==null )
    	{
    		return -1;
    	}
    	
    	//按下的位置與換算出的欄位索引
    	float x = event.getX() - barLeftPositions[0], bar_w = x / (barWidth + barGap);
    	int nowIndex = -1;
    	int tmp = selectedIndex;
    	
        selectedIndex = (int) (bar_w);
        // A touch left of the first bar or past the last item's slot returns -1 when nothing was
        // selected before.
        if (x <= 0 || selectedIndex >= itemCount)
        {
        	if ( tmp == -1 )
        	{
        		selectedIndex = -1;
        		nowIndex = -1;
        		return nowIndex;
        	}
        	else
        	{
        		// Outside the columns, a previous selection is kept, and its item index is
        		// returned.
        		selectedIndex = tmp;
        	}
        }
		
		// Converts the slot to a JSON item index: with 12 items, slot 2 returns 9.
		nowIndex = itemCount - selectedIndex - 1;
		
        return nowIndex;
    }
    
    
    /**
     * 繪製X軸與Y軸的標籤
     * 
     * @param canvas
     *            指定繪製的網底
     */
    protected void drawLabels(Canvas canvas) {
        float nowSizeCal = 0;
        // 文字顏色,大小設定
        int nowSize = (int) (UICalculator.getRatioWidth(context,12));
        Paint paint = new Paint();
        paint.setColor(0xFFE1E1E1);
        paint.setTextSize(nowSize);

        
		 //運算出來的文字大小
		 nowSize = (int) (UICalculator.getRatioWidth(context, 10));
		 nowSizeCal = nowSize;
		 
		 
		 paint.setTextSize(nowSizeCal);
		 
		 for (int j = 0; j < yAxisPositions.length; j++) {
			 
			 paint.setTextSize(nowSizeCal);
			 
			 //要在左側顯示的字眼
	         String tmpLabel = CommonUtility
	 				.formatVolume("01",String.valueOf((int)yAxisValues[j])).replace("--","0");
	         
	         // Each y label must fit in a box leftMargin - 20 wide and one grid step tall. It is
	         // right-aligned 10 px left of the plot area.
	         int drawWidth = (int) leftMargin - 10 - 10;
	         int drawHeight = (int)(yAxisPositions[1] - yAxisPositions[0]);
	         
	         paint.setTextSize(DrawTextUtility.calculateSize(tmpLabel, paint, drawWidth, drawHeight, nowSizeCal) );
			 paint.setTextAlign( Paint.Align.RIGHT );
			 canvas.drawText(tmpLabel, leftMargin - 10, yAxisPositions[j], paint);
		}
		
        
		paint.setTextSize(nowSizeCal);
		 
		paint.setTextAlign( Paint.Align.RIGHT );
		String tmpUnitLabel = unitLabel;
        // The unit text shares the x labels' baseline, right-aligned under the y labels.
        canvas.drawText(tmpUnitLabel, leftMargin - 10, chartHeight - nowSize / 2 + 10, paint);
        paint.setTextAlign( Paint.Align.LEFT );
		 
		 int column_width = (int) barWidth;
		 int column_height = (int) labelAreaHeight;
		 
		 for (int j = 0; j < itemCount; j++)
		 {
			 //X軸要顯示的字眼
			 String tmpLabel = labels[j];
			 
			 paint.setTextSize( DrawTextUtility.calculateSize( tmpLabel , paint, column_width, column_height, nowSizeCal));
			 
			 float temp_w = 0;
			 // Sums the glyph widths at the fitted size, so that the label can be centred under
			 // its column.
			 float[] w = new float[tmpLabel.length()]; 
			 int count = paint.getTextWidths(tmpLabel, w); 
			 for (int i = 0; i < count; ++i) { 
			 temp_w += w[i]; 
			 } 
			 
	         float positionW = barLeftPositions[j];
	         tmpLabel = labels[j];

			 //X軸日期，置中於長條下方
			 canvas.drawText(tmpLabel, positionW + (barWidth - temp_w) / 2, chartHeight - nowSize / 2 + 10, paint);
		 }
		 
    }

    /**
     * 將數值依實際Y軸刻度換算為長條高度
     * 
     * @param originValue
     *            來源為使用者所給的數字
     * @return 長條高度，非零數值最少為零軸以上刻度區高度的4%
     */
    protected float scaleValue(int originValue) {
    	
    	if (originValue == 0) {
			return 0.0f;
		}

    	// Height is |value| / top scale value × the distance from the top grid line to the zero
    	// line. Example: top value 105 and a distance of 150 px give 100 px for 70.
    	float yLabelHight = yAxisPositions[3] - yAxisPositions[0];
    	float yLabelMax = yAxisValues[0];
    	
    	float pointHeight = Math.abs(originValue) / yLabelMax  * yLabelHight;
    	float basePointHeight = 0.04f * yLabelHight;
    	
    	// Non-zero values are drawn at least 4% of that distance tall. Example: 2 maps to about
    	// 2.9 px and is raised to 6 px.
    	if(pointHeight < basePointHeight  )
    	{
    		pointHeight = basePointHeight;
    	}
    	else
    	{
    		pointHeight = Math.abs(originValue) / yLabelMax * yLabelHight;
    	}
    	
        return pointHeight;
    }
    
    /**
     * 初始化圖表版型
     */
    protected void initLayout() {
    	
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        // The chart takes one third of the screen height minus twice the ratio width for 14.
        chartHeight = (int) UICalculator.getHeight(context) / 3 -  ((int)(UICalculator.getRatioWidth(context, 14)) * 2); 
        viewWidth = (int) UICalculator.getWidth(context);
        
        leftMargin = (int) (UICalculator.getRatioWidth(context,10)) * 4;
        labelAreaHeight = (int) (UICalculator.getRatioWidth(context, 12)) + 6;
        plotHeight = chartHeight - labelAreaHeight;
        // leftMargin is reserved on both sides of the plot area.
        plotWidth =  viewWidth - leftMargin * 2 ;
        
        barGap = 3.0f;
        maxItemCount = 12;
        // Column pitch is plotWidth / 12. Example: a plotWidth of 360 gives a pitch of 30, with
        // barWidth 27 and a 3 px gap.
        barWidth = plotWidth / maxItemCount - barGap;
        barLeftPositions = new float[maxItemCount];
        
        for (int i = 0; i < maxItemCount; i++) {
			if (i == 0) {
				barLeftPositions[0] = leftMargin;
			} else {
				barLeftPositions[i] = barLeftPositions[i - 1] + barWidth + barGap;
			}
		}
        
        // Six equal grid steps span the plot height less the top offset, shrunk by 1.04 so that
        // the lowest line stays inside the plot. Line i sits at the top offset plus 1.04% of
        // plotHeight plus i steps.
        float yPositionGap = (float) ((plotHeight - (int) (UICalculator.getRatioWidth(context, 10))) / (yAxisPositions.length - 1) / 1.04);
		
		for (int i = 0; i < yAxisPositions.length; i++)
		{
			if (i==0)
				yAxisPositions[i] = (float) ((int) (UICalculator.getRatioWidth(context, 10)) + 0 + plotHeight * 0.0104);
			else
				yAxisPositions[i] = (float) (i * yPositionGap  +  0.0f + (int) (UICalculator.getRatioWidth(context, 10)) + plotHeight * 0.0104 );
		}
		
    }
    
    /**
     * 設定被選取的項目
     * 
     * @param nowItem
     *            被選中的Item索引
     */
    public void setSelectItem(int nowItem) {
        // Converts a JSON item index to a slot: with 12 items, item 0 is slot 11, the rightmost
        // column.
        selectedIndex = nowItem == -1 ? -1 : itemCount - nowItem - 1;
    }
    
    public int getSelectItem() {
        return selectedIndex == -1 ? -1 : itemCount - selectedIndex - 1;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The backdrop is drawn even before data arrives; labels and bars need items to be set.
        drawBackground(canvas);
        
        if (items!=null) {
            drawLabels(canvas);
            drawBars(canvas);
        }
    }

    /**
     * 設定要顯示的資料
     * 
     * @param data
     *            JSON bar chart資料
     * @param colors
     *            各序列的顏色設定
     */
    public void setData(JSONObject data, int[] colors) {
        try {
            if (data != null && data.has("root") && data.getJSONObject("root").has("item")) {
                this.items = data.getJSONObject("root").getJSONArray("item");
                this.seriesColors = colors;
                // Exactly three series are read, from "b", "c" and "d", and at most 12 items.
                this.seriesCount = 3;
                
                this.itemCount = (items.length() <= 12 ? items.length() : 12 );

                this.values = new int[seriesCount][itemCount];
                this.labels = new String[itemCount ];
                
                int maxValue_Positive = 0, maxValue_Negative = 0;
                // For each item, positive and negative values are summed separately, because each
                // side forms its own stack. Example: b=30, c=-10, d=20 give 50 and -10, and the
                // scale uses the largest positive sum and the most negative sum across all items.
                for (int i = 0, tmp_Positive = 0, tmp_Negative = 0; i < itemCount; tmp_Positive = tmp_Negative = 0, i++) {
                	values[0][itemCount - 1 - i] = Integer.parseInt(items.getJSONObject(i).getString("b").replace(",", ""));
                	values[1][itemCount - 1 - i] = Integer.parseInt(items.getJSONObject(i).getString("c").replace(",", ""));
                	values[2][itemCount - 1 - i] = Integer.parseInt(items.getJSONObject(i).getString("d").replace(",", ""));
                    labels[itemCount - 1 - i] = items.getJSONObject(i).getString("a").substring(3);
                    for (int j = 0; j < seriesCount; j++) {
                    	if (values[j][itemCount - 1 - i] >= 0)
                    		tmp_Positive += values[j][itemCount - 1 - i];
                    	else
                    		tmp_Negative += values[j][itemCount - 1 - i];
                    }
                    maxValue_Positive = Math.max(maxValue_Positive, tmp_Positive);
                    maxValue_Negative = Math.min(maxValue_Negative, tmp_Negative);
                }
                yAxisValues = computeAxisScale(maxValue_Positive, maxValue_Negative);
            }
            
            // Runs whenever no JSONException occurs, including when data is null or lacks
            // "root"/"item".
            unitLabel = "張";
            
        } catch (JSONException e) {
            // Clearing items makes onDraw skip labels and bars. values and labels may already be
            // partly filled.
            this.items = null;
            e.printStackTrace();
        }
    }


    /**
     * 圖表建構子
     * 
     * @param context
     *            圖表的上下文資訊
     */
    public NativeCommonCenterUpDnBarChart(Context context) {
        super(context);
        // The stored context is what initLayout and drawLabels pass to UICalculator when sizing.
        this.context = context;
    }

    /**
     * 圖表建構子
     * 
     * @param context
     *            圖表的上下文資訊
     * @param attrs
     *            圖表的可用屬性設定
     */
    public NativeCommonCenterUpDnBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 圖表建構子
     * 
     * @param context
     *            圖表的上下文資訊
     * @param attrs
     *            圖表的可用屬性設定
     * @param defStyle
     *            圖表的可用樣式設定
     */
    public NativeCommonCenterUpDnBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
}
