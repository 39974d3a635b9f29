/*
 * Draws one technical indicator for a scrolling window of bars, indices start up to but not
 * including end, taken from a DiagramData and from the result arrays of a BaseFormula. Call
 * setData, setBarSize and setFormula first, then onDrawCalculate; onDrawCalculate fixes the window
 * and the cursor col, then hands the data to the formula and runs its calculation. Each onDraw
 * finds topValue and bottomValue over the window and maps values to pixels with getTechAreaY. It
 * draws the frame and axis through drawBasicLayout, then picks a drawer by formula name. Touch and
 * D-pad handlers move start, end and col, post a redraw and report the absolute bar index start +
 * col to the listener.
 */
package com.drateto.function.classical.td;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.function.classical.td.formula.BaseFormula;
import com.drateto.function.classical.td.formula.IFormula;
import com.drateto.function.util.FinanceView;
import com.drateto.function.util.MathUtility;
import com.drateto.variable.object.DiagramData;
import com.drateto.variable.utility.UICalculator;

/**
 * 
 * 功能：技術指標繪圖<br>
 */
public class TDViewV2 extends View{
    /** System Variables **/
    private Activity                     activity;
    /**
     * Cast to Activity wherever screen width or ratio font sizes are needed, so the view must be
     * built with an Activity context.
     */
    private Context                      context;
    /**
     * Receives touch notifications with either an absolute bar index or the sentinel -99999, which
     * marks a touch outside the plot area.
     */
    private ITDDiagramV1EventListener tdDiagramV1EventListener;
    /**
     * Buffers of "x,y;" pixel pairs for the LongTerm k and d lines, collected since the last
     * crossing and turned into fill polygons by drawLongTermPathArea.
     */
    private StringBuilder                kPoint,dPoint;
    /**
     * kpath and dpath hold the full LongTerm lines for one frame; path is reused for the two
     * triangle buttons in drawBasicLayout.
     */
    private Path                         kpath,dpath,path;
    /**
     * One Paint shared by every drawer and reset at the start of each onDraw, so a drawer must set
     * its own colour and style before it draws.
     */
    private Paint                        paint;
    
    /** UI Variables **/
    private int                          diagramFontSize;
    /**
     * Top of the plot area in pixels: diagramFontSize when the analysis info bar is shown,
     * otherwise 0.
     */
    private int                          diagramY;
    /**
     * Indexed by line number, both for indicator lines and for info-bar texts, so at most three
     * lines or texts can be coloured.
     */
    private int[]                        lineColor                = new int[] { 0xff009999, 0xff990099, 0xff999900 };
    /**
     * X positions of the three info-bar texts, worked out once and kept until lineInfoLocationFlag
     * is cleared by screenOrientationChanged.
     */
    private int[]                        lineInfoLocation;
    private boolean                      lineInfoLocationFlag;
    /**
     * Defaults set in the constructor: info bar shown, time bar hidden.
     */
    private boolean                      showAnalysisInfoBar;
    /**
     * When true, a row of diagramFontSize at the bottom is taken from the plot height and used for
     * date labels.
     */
    private boolean                      showTimeInfoBar;
    /**
     * Switches the grid from three bands (portrait) to two bands (landscape).
     */
    private boolean                      landscapeMode;
    
    /** Diagram Variables **/
    private BaseFormula                 formula;
    /**
     * Bar data drawn by the view; volume, close and the hour, day, month and year strings are
     * indexed by the same bar index as the formula results.
     */
    private DiagramData                  diagramData;
    /**
     * topValue and bottomValue are the padded value bounds of the visible window, recomputed in
     * each onDraw; getTechAreaY measures pixel distance from topValue.
     */
    private double                       topValue;
    private double                       bottomValue;
    /**
     * X of the last date label drawn, used by drawBottomTime to keep labels from overlapping.
     */
    private int                          beforeTimeXPoint;
    /**
     * Extra result series read for MACD, LEGAL and INVESTORS, loaded from formula results 1 and 2
     * during onDraw.
     */
    private double[][]                   dif, osc;
    
    
    /**
     * Kept only for callers through setTDViewID and getTDViewID.
     */
    private int                          id;
    /**
     * Turns on the cursor crosshair drawn at the end of onDraw.
     */
    private boolean                      searchLineOn;
    /**
     * Horizontal pixels per bar; every drawer steps x by this, so bar i sits at x = (i - start) *
     * barSize.
     */
    private int                          barSize; // 每根 K 棒大小
    /**
     * Derived in setBarSize; the bar centre used by every line drawer is x + halfBarSize + 1.
     */
    private int                          halfBarSize; // 1/2 K 棒大小
    /**
     * Together with end this forms a half-open range; the scan and draw loops run i from start to
     * end - 1.
     */
    private int                          start; // 繪圖起始資料編號
    private int                          end; // 繪圖結束資料編號
    /**
     * Number of bars in the window (end - start), fixed by onDrawCalculate; 0 means no data, and
     * the touch handlers then only report axis taps.
     */
    private int                          screenCount; // 總資料筆數
    /**
     * Relative to start, so the absolute bar is start + col; the handlers keep it between 0 and
     * screenCount - 1.
     */
    private int                          col; // Cursor 指向資料編號
    /**
     * X of the previous touch point; drag distance is measured from here and it is reset after
     * each handled move.
     */
    private int                          touchFirstPoint;
    
    
    /**
     * 函數名：TDViewV2
     * 功能：建構子<br>
     * 邏輯：
     * @param _context
     *            類別：Context
     * @param _tDDiagramV1EventListener
     *            類別：ITDDiagramV1EventListener
     */
    public TDViewV2(Context _context,ITDDiagramV1EventListener _tDDiagramV1EventListener) {
        // Only the buffers, paths and paint are created here; formula, data and barSize are still
        // unset and must be supplied by the setters before drawing.
        super(_context);
        this.context                     = _context;
        this.tdDiagramV1EventListener = _tDDiagramV1EventListener;
        this.showAnalysisInfoBar = true;
        this.showTimeInfoBar = false;
        this.kPoint = new StringBuilder();
        this.dPoint = new StringBuilder();
        this.kpath = new Path();
        this.dpath = new Path();
        this.paint = new Paint();
        this.path = new Path();
    }
    private int[] calculateTwoLineCrossPoint(double line1Start_X,double line1Start_Y,double line1End_X,double line1End_Y,double line2Start_X,double line2Start_Y,double line2End_X,double line2End_Y) {
        // 交叉座標(x,y)計算公式為:
        // X=(b2-b1)/(k1-k2)
        // Y=(k1*b2-k2*b1)/(k1-k2)
        // 得互斥式:Y=k1*X+b1與Y=k2*X+b2
        // 得斜率:k1=(y2-y1)/(x2-x1)
        // 及截距:b1=y1-x1*(y2-y1)/(x2-x1)
        double k1 = (line1End_Y-line1Start_Y)/(line1End_X-line1Start_X);
        double k2 = (line2End_Y-line2Start_Y)/(line2End_X-line2Start_X);

        double b1 = line1Start_Y-line1Start_X*k1;
        double b2 = line2Start_Y-line2Start_X*k2;
        
        if(0 < k1-k2){
            int[] crossPoint = new int[2];
            // Both coordinates are truncated to int, and Y is worked out from the truncated X, so
            // the point may sit up to a pixel off the exact crossing.
            crossPoint[0] = (int) ((b2 - b1) / (k1 - k2));
            crossPoint[1] = (int) (k1 * crossPoint[0] + b1);
            return crossPoint;
        }else{
            return new int[] { 0, 0 };
        }
    }
    
    /**
     * Draws a column per visible bar from the zero line to result[0][i]: down for negatives, up
     * otherwise, with colours chosen by formula name. Example: topValue 10, range 20, height 200,
     * value 5 gives top at 50 px and bottom at 100 px below diagramY.
     */
    private void drawBarginingClip(Canvas _canvas,Paint _paint,double _diagramRange,int _diagramHeight,int _xPixels){
        int xPixels = _xPixels;
        double result[][] = formula.getResult(0);
        
        for(int i = start;i < end;i++){
            int top = 0, bottom = 0;
            
            // getTechAreaY(topValue) is where the value zero sits, so each column is anchored
            // there and grows away from it.
            if(result[0][i] < 0){
                if (true == formula.getName().equalsIgnoreCase("BargainingChip1")){
                    _paint.setColor(0xFF0033FF);
                }
                else{
                    _paint.setColor(0xFF00FF00);    
                }
                top = diagramY + getTechAreaY(_diagramRange,topValue,_diagramHeight);
                bottom = diagramY + getTechAreaY(_diagramRange,topValue - result[0][i],_diagramHeight);
            }else{
                if (true == formula.getName().equalsIgnoreCase("BargainingChip1")){
                    _paint.setColor(0xFFFF00CC);    
                }else{
                    _paint.setColor(0xFFFF0000);    
                }
                                
                top = diagramY + getTechAreaY(_diagramRange,topValue - result[0][i],_diagramHeight);
                bottom = diagramY + getTechAreaY(_diagramRange,topValue,_diagramHeight);
            }
            // A zero value would give a rectangle with no height; pushing bottom down one pixel
            // keeps a 1-pixel mark.
            bottom = (top == bottom) ? bottom+1 : bottom;
            // Leaves 1 pixel on the left and 2 on the right so neighbouring columns stay apart.
            _canvas.drawRect(xPixels + 1,top,xPixels + barSize - 2,bottom,_paint);
            xPixels += barSize;
        }
    }
    
    // 畫出外框、背景、標示及格線 
    private int drawBasicLayout(Canvas _canvas,Paint _paint,double _diagramRange,int _startBarHorizontalX,int _diagramHeight,float _initialFontSize){
        // Paints the black value-axis box right of the plot, the top and bottom value labels, the
        // dashed grid with its labels, two triangle buttons and the date separators. For VOL it
        // also paints the volume columns. Returns the x just past the last visible bar.
        int diagramBottom = 0;
        float fontSize = _initialFontSize;
        
        // 背景、外框
        _paint.setColor(Color.BLACK);
        diagramBottom = getHeight();
        // With the time bar shown, its row at the bottom is excluded from the box.
        diagramBottom = (true == showTimeInfoBar) ? diagramBottom - diagramFontSize : diagramBottom;
        _canvas.drawRoundRect(new RectF(_startBarHorizontalX + 1,diagramFontSize + 1, getWidth(), diagramBottom),6f, 6f,_paint);
        
        int drawFontX = _startBarHorizontalX + 2;
        // 上、下文字標示
        _paint.setTextSize(fontSize);
        _paint.setColor(Color.WHITE);
        // The top label sits two font heights down; the bottom label sits 2 pixels above the plot
        // bottom.
        _canvas.drawText(formula.formatTDValue(topValue), drawFontX, 2 + fontSize * 2 , _paint);
        _canvas.drawText(formula.formatTDValue(bottomValue), drawFontX, diagramY + _diagramHeight - 2, _paint);
        
        // 虛線
        int copyHeight = _diagramHeight / 3;
        int diagramRangeDivider = 3;
        double topValueLocal = topValue;
        if(landscapeMode){
            copyHeight = _diagramHeight/2;
            diagramRangeDivider = 2;
        }
        // MathUtility.div and sub do the value steps, so each label is topValue less i times the
        // band's value span.
        double diagramRangeLocal = MathUtility.div(_diagramRange,diagramRangeDivider);
        
        for(int i = 1;i < diagramRangeDivider;i++){
            int startY = diagramY + i * copyHeight; 
            topValueLocal = MathUtility.sub(topValueLocal,diagramRangeLocal);
            _canvas.drawText(formula.formatTDValue(topValueLocal),drawFontX, startY + fontSize / 2, _paint);
            // The dashed line spans the plot width only, from x 0 to the axis start.
            FinanceView.drawDashLine(_canvas,0xff3a3a3a,0,startY,_startBarHorizontalX,startY + 1);
        }
        
        // 繪製圖形揮動下拉式選單的上下按鈕
        int iwidth = (getWidth() - (_startBarHorizontalX + 1)) / 6;
        // margin is used twice: first as half a band height to centre the upper triangle in the
        // first band, then as half a column width, which becomes the triangle's half-height.
        int margin = copyHeight/2;
        int topYStart = diagramY + margin;
        margin  = iwidth/2;
        
        _paint.setColor(0x96cccccc);
        path.reset();
        path.moveTo(_startBarHorizontalX + 1 + iwidth * 6, topYStart - margin);
        path.lineTo(_startBarHorizontalX + 1 + iwidth * 5, topYStart);
        path.lineTo(_startBarHorizontalX + 1 + iwidth * 6, topYStart + margin);
        path.close();
        
        _canvas.drawPath(path, _paint);
        // Centres the lower triangle in the third band, at 2.5 band heights below diagramY.
        topYStart = diagramY + copyHeight * 2 + copyHeight/2;
        path.reset();
        path.moveTo(_startBarHorizontalX + 1 + iwidth * 6, topYStart - margin);
        path.lineTo(_startBarHorizontalX + 1 + iwidth * 5, topYStart);
        path.lineTo(_startBarHorizontalX + 1 + iwidth * 6, topYStart + margin);
        path.close();
        _canvas.drawPath(path, _paint);
        
        // 底部日期標示
        _paint.setTextSize(diagramFontSize);
        // Cleared every frame so the first date label in the window is always allowed.
        beforeTimeXPoint = 0;
        int barIndex  = 0;
        for(int i = start;i < end;i++){
            // Date separators are placed at bar centres, x + halfBarSize + 1, matching the line
            // drawers.
            drawBottomTime(_canvas,_paint,i,barIndex + halfBarSize + 1,diagramY + _diagramHeight);
            if (true == formula.getName().equalsIgnoreCase("VOL"))    {
                if (diagramData.volume[i] > 0){
                    int startDrawX = barIndex + 1;
                    int startEndX = barIndex  + barSize - 2;
                    // Columns are coloured by comparison with the previous close: green for a
                    // fall, red for a rise, yellow for no change or for the first bar of the data.
                    if ( i > 0){
                        double closePrice1 = diagramData.close[i - 1];
                        double closePrice2 = diagramData.close[i];
                        if (closePrice1 > closePrice2){
                            _paint.setColor(0xFF00FF00);
                        }else if (closePrice1 < closePrice2){
                            _paint.setColor(0xFFFF0000);
                        }else{
                            _paint.setColor(0xFFFFFF00);    
                        }
                    }
                    else{
                        _paint.setColor(0xFFFFFF00);    
                    }
                    
                    _paint.setStyle(Style.FILL);
                    // Each column runs from the volume's height down to one pixel above the plot
                    // bottom; the VOL range starts at bottomValue 0, so the bottom is the zero
                    // line.
                    _canvas.drawRect(startDrawX,diagramY + getTechAreaY(_diagramRange,topValue - diagramData.volume[i],_diagramHeight),startEndX, diagramY + _diagramHeight - 1, _paint);
                }
            }
            // barIndex starts at 0 rather than at any offset, so the columns line up with every
            // other drawer.
            barIndex += barSize;
        }
        // The caller receives the total pixel width used by the window, screenCount * barSize.
        return barIndex;
    }
    
    /**
     * Draws a grey vertical separator, plus an optional number label, where the period field
     * changes between bar _row - 1 and bar _row. The field checked depends on dataType, grouped as
     * in the inline comments.
     */
    private void drawBottomTime(Canvas _canvas,Paint _paint,int _row,int _XPoint,int _bottom){
        // 底部時間日期標示
        if (null == diagramData)
            return;
        // Row 0 has no previous bar to compare with, so it never gets a separator.
        if (_row > 0){
            _paint.setColor(Color.WHITE);
            String[] diagramDataType = IFormula.diagramDataType;
            boolean dateChange = false;
            String dateText = null;
            // These checks are an else-if chain, so when a type's own field is unchanged, control
            // falls through to the year check; a year change is then still marked.
            if ((true == diagramData.dataType.equals(diagramDataType[0]) || true == diagramData.dataType.equals(diagramDataType[2]))
                    && false == diagramData.hour[_row - 1].equals(diagramData.hour[_row])){
                // 分K
                dateChange = true;
                // parseInt followed by toString drops leading zeros, so "09" is shown as "9".
                dateText = Integer.toString(Integer.parseInt(diagramData.hour[_row]));
            }
            else if ((true == diagramData.dataType.equals(diagramDataType[8]) || true == diagramData.dataType.equals(diagramDataType[7]) || true == diagramData.dataType.equals(diagramDataType[3]))
                    && false == diagramData.day[_row - 1].equals(diagramData.day[_row])){
                // JK DK WK
                dateChange = true;
                dateText = Integer.toString(Integer.parseInt(diagramData.day[_row]));
            }
            else if ((true == diagramData.dataType.equals(diagramDataType[4]) || true == diagramData.dataType.equals(diagramDataType[5]))
                    && false == diagramData.month[_row - 1].equals(diagramData.month[_row])){
                // MK YK
                dateChange = true;
                dateText = Integer.toString(Integer.parseInt(diagramData.month[_row]));
            }
            else if (false == diagramData.year[_row - 1].equals(diagramData.year[_row])){
                // 年份變動
                dateChange = true;
                dateText = Integer.toString(Integer.parseInt(diagramData.year[_row]));
            }
            if (dateChange){
                // A label is drawn only if it lies more than its own width plus 10 pixels right of
                // the last label; the separator line is drawn whatever the spacing.
                if ((_XPoint - beforeTimeXPoint) > UICalculator.getTextWidth(dateText, diagramFontSize) + 10){
                    if( true == showTimeInfoBar){
                        _paint.setColor(Color.WHITE);
                        _canvas.drawText(dateText, _XPoint - UICalculator.getTextWidth(dateText, diagramFontSize)/2 , _bottom + diagramFontSize - 4, _paint);
                    }
                    // The spacing tracker moves even when the time bar is hidden, so labels and
                    // separators are spaced the same way in both modes.
                    beforeTimeXPoint = _XPoint; 
                }
                _paint.setColor(0xFF3A3A3A);
                _paint.setStyle(Style.FILL);
                // The separator runs from the top row at diagramFontSize down to _bottom, the plot
                // bottom.
                _canvas.drawRect(_XPoint, diagramFontSize, _XPoint + 1, _bottom, _paint);
            }
        }
    }
    
    /**
     * Draws dif[0] and result[0] as two lines and marks each change of their order with a triangle
     * at the next bar's centre. The first non-equal state after the start is only recorded, so a
     * triangle appears only on a real switch.
     */
    private void drawINVESTORS(Canvas _canvas,Paint _paint,double _diagramRange,int _diagramHeight,int _xPixels)
    {
        int difY[] = new int[2];
        int arrowArealY[] = new int[2];
        
        double result[][] = formula.getResult(0);
        
        int beforeY = 0;
        for(int i = start;i < end;i++)
        {
            int xPixels1 = _xPixels + halfBarSize + 1;      // 代表_x1
            int xPixels2 = _xPixels + halfBarSize + barSize + 1;      // 代表_x2
            
            // Each segment needs bar i + 1, so the last visible bar starts none; bars before
            // analysis cycle index 0 are skipped.
            if(i + 1 < end && i >= formula.getAnalysisCycle()[0])
            {   
                difY[0] = diagramY + getTechAreaY(_diagramRange,topValue - dif[0][i],_diagramHeight);
                difY[1] = diagramY + getTechAreaY(_diagramRange,topValue - dif[0][i+1],_diagramHeight);
                _paint.setColor(lineColor[0]);                
                _canvas.drawLine(xPixels1, difY[0], xPixels2, difY[1], _paint);

                arrowArealY[0] = diagramY + getTechAreaY(_diagramRange,topValue - result[0][i],_diagramHeight);
                arrowArealY[1] = diagramY + getTechAreaY(_diagramRange,topValue - result[0][i + 1],_diagramHeight);
                _paint.setColor(lineColor[1]);             
                _canvas.drawLine(xPixels1, arrowArealY[0], xPixels2 , arrowArealY[1], _paint);
                
                // judge is 1 when dif is below result, -1 when dif is above, and 0 when they are
                // equal.
                int judge = 0;
                if(dif[0][i+1] == result[0][i+1])
                    judge = 0;
                else if(dif[0][i+1] < result[0][i+1])
                    judge = 1;
                else
                    judge = -1;
                
                // beforeY is updated only when judge is non-zero and changed, so an equal point in
                // between does not reset the state; dif above, equal, then above again draws no
                // triangle.
                if((beforeY != judge) && (0 != judge))
                {
                    // 前一狀態非持平時才畫箭頭
                    if(0 != beforeY)
                    {
                        if(judge < 0)
                        {   
                            _paint.setColor(0xFFFF0000); // 紅色                                
                            int point_1 = _xPixels + halfBarSize + 1 + barSize; 
                            int point_2 = _xPixels + halfBarSize + 1 + barSize - barSize/2;
                            int point_3 = _xPixels + halfBarSize + 1 + barSize + barSize/2; 

                            int[][] points = new int[3][];
                            // Red triangle with its base 10 pixels below the result line at bar i
                            // + 1 and its tip on the line, spanning from half a bar left to half a
                            // bar right of that bar's centre.
                            int y = arrowArealY[1] + 10;
                            points[0] = new int[] { point_3, y };
                            points[1] = new int[] { point_2, y };
                            points[2] = new int[] { point_1, arrowArealY[1] };
                            _canvas.drawPath(getPathObject(points), _paint);
                        }
                        else if(judge > 0)
                        {                                
                            _paint.setColor(0xFF00FF00); // 綠色
                            int point_1 = _xPixels + halfBarSize + 1 + barSize - barSize/2;
                            int point_2 = _xPixels + halfBarSize + 1 + barSize + barSize/2;
                            int point_3 = _xPixels + halfBarSize + 1 + barSize;
                            
                            int[][] points = new int[3][];
                            // Green triangle mirrored above the line: base 10 pixels up, tip on
                            // the line.
                            int y = arrowArealY[1] - 10;
                            points[0] = new int[] { point_2, y };
                            points[1] = new int[] { point_1, y };
                            points[2] = new int[] { point_3, arrowArealY[1] };
                            _canvas.drawPath(getPathObject(points), _paint);
                        }
                    }
                    beforeY = judge;                    
                }                
            }            
            // The x offset moves on every bar, including skipped ones, so drawn segments stay
            // aligned with the bar index.
            _xPixels += barSize;        
        }
    }
    
    /**
     * Draws osc[0] as red and green columns from the zero line, starting at analysis cycle index 1
     * plus 14, then draws osc[0] again as a yellow line from analysis cycle index 0.
     */
    private void drawLEGAL(Canvas _canvas,Paint _paint,double _diagramRange,int _diagramHeight,int _xPixels)
    {
        for(int i = start;i < end;i++)
        {
            if( i >= formula.getAnalysisCycle()[1]+14)
            {
                int top = 0, bottom = 0;
                if(osc[0][i] < 0)
                {
                    _paint.setColor(0xFF00FF00);
                    top = diagramY + getTechAreaY(_diagramRange,topValue,_diagramHeight);
                    bottom = diagramY + getTechAreaY(_diagramRange,topValue - osc[0][i],_diagramHeight);                
                }else
                {
                    _paint.setColor(0xFFFF0000);
                    top = diagramY + getTechAreaY(_diagramRange,topValue - osc[0][i],_diagramHeight);
                    bottom = diagramY + getTechAreaY(_diagramRange,topValue,_diagramHeight);
                }
                // Gives a zero value a 1-pixel column instead of nothing.
                bottom = (top == bottom) ? bottom+1 : bottom;
                
                _canvas.drawRect(_xPixels + 1,top,_xPixels + barSize - 2,bottom,_paint);
            }
            
            _xPixels += barSize;
        }
        
        int arrowArealY = 0;
        // The line pass restarts x at 0; onDraw always passes 0 for _xPixels, so both passes share
        // the same origin.
        int _x = 0;
        for(int i = start;i < end;i++)
        {            
            int xPixels1 = _x + halfBarSize + 1;      // 代表_x1
            int xPixels2 = _x + halfBarSize + barSize + 1;      // 代表_x2
            
            if(i + 1 < end && i >= formula.getAnalysisCycle()[0])
            {                
                // Segments join bar centres i and i + 1, so the last visible bar starts none.
                arrowArealY = diagramY + getTechAreaY(_diagramRange,topValue - osc[0][i],_diagramHeight);
                _paint.setColor(0xffFFFF00);                                
                _canvas.drawLine(xPixels1, arrowArealY, xPixels2 , diagramY + getTechAreaY(_diagramRange,topValue - osc[0][i + 1],_diagramHeight), _paint);                                    
            }            
            _x += barSize;        
        }
    }
    
    /**
     * Draws the k line (result[0]) and d line (result[1]) and fills the region between them after
     * each crossing. The fill is red after a downward crossing of k through d and green after an
     * upward one; the last open region is filled at the final bar. Fills are drawn inside the loop
     * and the lines after it, so the lines lie on top.
     */
    private void drawLongTerm(Canvas _canvas,Paint _paint,double _diagramRange,int _diagramHeight,int _xPixels)
    {        
        int difY[] = new int[2];
        int kY[] = new int [2];
        int[] crossPoint = null;
        double result[][] = formula.getResult(0);
        
        // The point buffers and paths are fields shared between frames, so they are emptied before
        // each pass.
        if(0 < kPoint.length())
            kPoint.delete(0, kPoint.length());
        if(0 < dPoint.length())
            dPoint.delete(0, dPoint.length());
        kpath.reset();
        dpath.reset();
        
        for(int i = start;i < end;i++)
        {   
            
            if(i + 1 < end )
            {   
                // Despite the names, xPixels1 is the centre of bar i + 1 and xPixels2 the centre
                // of bar i.
                int xPixels1 = _xPixels + halfBarSize + barSize + 1;      // 代表_x1
                int xPixels2 = _xPixels + halfBarSize + 1;      // 代表_x2                  
                
                kY[0] = diagramY + getTechAreaY(_diagramRange,topValue - result[0][i],_diagramHeight);
                kY[1] = diagramY + getTechAreaY(_diagramRange,topValue - result[0][i+1],_diagramHeight);
                difY[0] = diagramY + getTechAreaY(_diagramRange,topValue - result[1][i],_diagramHeight);
                difY[1] = diagramY + getTechAreaY(_diagramRange,topValue - result[1][i+1],_diagramHeight);
                // Both paths begin at the first bar's centre; each later step adds the segment to
                // bar i + 1.
                if(i == start)
                {
                    kpath.moveTo(xPixels2, kY[0]);
                    dpath.moveTo(xPixels2, difY[0]);
                }
                kpath.lineTo(xPixels1, kY[1]);
                dpath.lineTo(xPixels1, difY[1]);
                // Only each bar's own point is buffered here; the point for bar i + 1 arrives on
                // the next pass or, at the end, through the last-bar branch.
                kPoint.append(xPixels2).append(",").append(kY[0]).append(";");
                dPoint.append(xPixels2).append(",").append(difY[0]).append(";");
                
                // 判斷是否為交叉點
                if((kY[0] < difY[0]) && (kY[1] >= difY[1]))
                {                    
                    // The previous crossing opens the new region, so it is put at the front of the
                    // k buffer before the polygon is built.
                    if(null != crossPoint)
                    {                         
                        kPoint = kPoint.insert(0, ";").insert(0, crossPoint[1]).
                                        insert(0, ",").insert(0, crossPoint[0]);
                    }
                    // On screen, smaller y means a higher value, so this branch is k moving from
                    // above d to at or below d. Example: with k going from y 10 to 30 and d flat
                    // at 20 over a 10-pixel step, the crossing is at (x + 5, 20).
                    crossPoint = calculateTwoLineCrossPoint(xPixels2,kY[0],xPixels1,kY[1],xPixels2,difY[0],
                                                            xPixels1,difY[1]);
                    // A crossing that comes back as non-positive is dropped, so the next region
                    // starts without a leading crossing point.
                    if((crossPoint[0] > 0) && (crossPoint[1] > 0))
                        kPoint.append(crossPoint[0]).append(",").append(crossPoint[1]).append(";");
                    else
                        crossPoint = null;
                    // The polygon built is k points in order, the new crossing, then d points in
                    // reverse, closing back to the region start; drawLongTermPathArea then empties
                    // both buffers.
                    _paint.setColor(0x77ff0000);                
                    _canvas.drawPath(getPathObject(drawLongTermPathArea(true, kPoint, dPoint)), _paint);
                }else if((kY[0] > difY[0]) && (kY[1] <= difY[1]))
                {                    
                    if(null != crossPoint)
                    {                        
                        dPoint = dPoint.insert(0, ";").insert(0, crossPoint[1]).
                                        insert(0, ",").insert(0, crossPoint[0]);
                    }                                        
                    crossPoint = calculateTwoLineCrossPoint(xPixels2,difY[0],xPixels1,difY[1],xPixels2,kY[0],
                                                            xPixels1,kY[1]);
                    if((crossPoint[0] > 0) && (crossPoint[1] > 0))
                        dPoint.append(crossPoint[0]).append(",").append(crossPoint[1]).append(";");
                    else
                        crossPoint = null;                                            
                    _paint.setColor(0x7700ff00);                                    
                    _canvas.drawPath(getPathObject(drawLongTermPathArea(false, kPoint, dPoint)), _paint);
                }else if(i+1 == end - 1)  // 此時為最後一筆要畫交叉範圍
                {
                    // At the last segment, the final bar's points close the open region; it is
                    // filled green when k ends at or below d, and red otherwise.
                    kPoint.append(xPixels1).append(",").append(kY[1]).append(";");
                    dPoint.append(xPixels1).append(",").append(difY[1]).append(";");
                    if(kY[1] >= difY[1])
                    {                        
                        if(null != crossPoint)
                        {                            
                            dPoint =  dPoint.insert(0, ";").insert(0, crossPoint[1]).
                                            insert(0, ",").insert(0, crossPoint[0]);                                                   
                        }
                        if((kY[0] < difY[0]) && (kY[1] >= difY[1]))
                        {
                            crossPoint = calculateTwoLineCrossPoint(xPixels2,difY[0],xPixels1,difY[1],xPixels2,kY[0],
                                                                    xPixels1,kY[1]);
                            if((crossPoint[0] > 0) && (crossPoint[1] > 0))
                                dPoint.append(crossPoint[0]).append(",").append(crossPoint[1]).append(";");
                        }
                                                
                        _paint.setColor(0x7700ff00);                                    
                        _canvas.drawPath(getPathObject(drawLongTermPathArea(true, kPoint, dPoint)), _paint);
                    }else
                    {                        
                        if(null != crossPoint)
                        {                            
                            kPoint = kPoint.insert(0, ";").insert(0, crossPoint[1]).
                                            insert(0, ",").insert(0, crossPoint[0]);
                        }
                        if((kY[0] > difY[0]) && (kY[1] <= difY[1]))
                        {
                            crossPoint = calculateTwoLineCrossPoint(xPixels2,kY[0],xPixels1,kY[1],xPixels2,difY[0],
                                                                    xPixels1,difY[1]);
                            if((crossPoint[0] > 0) && (crossPoint[1] > 0))
                                kPoint.append(crossPoint[0]).append(",").append(crossPoint[1]).append(";");
                        }
                        _paint.setColor(0x77ff0000);                                    
                        _canvas.drawPath(getPathObject(drawLongTermPathArea(false, kPoint, dPoint)), _paint);
                    }
                    // Cleared so no stale crossing carries over; the buffers were already emptied
                    // by drawLongTermPathArea.
                    crossPoint = null;
                }
            }           
            _xPixels += barSize;
        }               
        // 結束之後開始畫線
        _paint.setStyle(Style.STROKE);
        _paint.setColor(lineColor[0]);
        _canvas.drawPath(kpath, _paint);
        _paint.setColor(lineColor[1]);
        _canvas.drawPath(dpath, _paint);
        
    }
    
    /**
     * Parses two "x,y;" buffers into one closed outline: the first buffer's points in order, then
     * the second buffer's points in reverse. When the flag is false, d is taken first and k
     * reversed. Example: k "1,5;2,6;" and d "1,9;2,8;" with true give (1,5),(2,6),(2,8),(1,9).
     */
    private int[][] drawLongTermPathArea(boolean _isKUpTheDUp,StringBuilder _kPoint,StringBuilder _dPoint)
    {
        int sizeOfIntArray = 0;
        int indexOfKToD = 0;
        int indexOfDToK = 0;
        int[][] returnPoints;
        String kPointArray[] = null;
        String dPointArray[] = null;

        if(true == _isKUpTheDUp)
        {
            // split with limit 0 drops the empty string after the final ";", so each entry is one
            // "x,y" pair.
            kPointArray = _kPoint.toString().split(";", 0);
            dPointArray = _dPoint.toString().split(";", 0);
            sizeOfIntArray = kPointArray.length + dPointArray.length;
            returnPoints = new int[sizeOfIntArray][2];
            int i = 0;
            for (i = 0; i < kPointArray.length; i++)
            {
                String dataArray[] = kPointArray[i].split(",");
                returnPoints[i][0] = Integer.parseInt(dataArray[0]); 
                returnPoints[i][1] = Integer.parseInt(dataArray[1]); 
            }
            // Second-buffer entry i is written to index length - 1 - i, filling the tail of the
            // array backwards.
            indexOfKToD = returnPoints.length-1;
            for (i = 0; i < dPointArray.length; i++)
            {
                String dataArray[] = dPointArray[i].split(",");
                indexOfDToK = i;
                returnPoints[indexOfKToD-indexOfDToK][0] = Integer.parseInt(dataArray[0]); 
                returnPoints[indexOfKToD-indexOfDToK][1] = Integer.parseInt(dataArray[1]); 
            }
        }
        else
        {
            kPointArray = _dPoint.toString().split(";", 0);
            dPointArray = _kPoint.toString().split(";", 0);
            sizeOfIntArray = kPointArray.length + dPointArray.length;
            returnPoints = new int[sizeOfIntArray][2];
            int i = 0;
            for (i = 0; i < kPointArray.length; i++)
            {
                String dataArray[] = kPointArray[i].split(",");
                returnPoints[i][0] = Integer.parseInt(dataArray[0]); 
                returnPoints[i][1] = Integer.parseInt(dataArray[1]); 
            }
            indexOfKToD = returnPoints.length-1;
            for (i = 0; i < dPointArray.length; i++)
            {
                String dataArray[] = dPointArray[i].split(",");
                indexOfDToK = i;
                returnPoints[indexOfKToD-indexOfDToK][0] = Integer.parseInt(dataArray[0]); 
                returnPoints[indexOfKToD-indexOfDToK][1] = Integer.parseInt(dataArray[1]); 
            }
        }
        // Both buffers are emptied here, so callers can start the next region from empty buffers.
        _kPoint.delete(0,_kPoint.length());
        _dPoint.delete(0,_dPoint.length());
        
        return returnPoints;
    }
    
    /**
     * Draws osc[0] as columns and result[0] as a line from analysis cycle index 1 plus 8 (strictly
     * after it), and dif[0] as a line for every visible bar.
     */
    private void drawMACD(Canvas _canvas,Paint _paint,double _diagramRange,int _diagramHeight,int _xPixels){
        double result[][] = formula.getResult(0);
        for(int i = start;i < end;i++){
            int top = 0, bottom = 0;
            _paint.setStyle(Style.FILL);
            
            if( i > formula.getAnalysisCycle()[1]+8 )
            {
                // Negative histogram values are green and hang below the zero line; zero and
                // positive values are red and stand above it.
                if(osc[0][i] < 0){
                    _paint.setColor(0xFF00FF00);
                    top = diagramY + getTechAreaY(_diagramRange,topValue,_diagramHeight);
                    bottom = diagramY + getTechAreaY(_diagramRange,topValue - osc[0][i],_diagramHeight);
                }else{
                    _paint.setColor(0xFFFF0000);
                    top = diagramY + getTechAreaY(_diagramRange,topValue - osc[0][i],_diagramHeight);
                    bottom = diagramY + getTechAreaY(_diagramRange,topValue,_diagramHeight);
                }
                bottom = (top == bottom) ? bottom+1 : bottom;
                
                _canvas.drawRect(_xPixels + 1, top , _xPixels + barSize - 2,bottom, _paint);
            }
            
            _xPixels += barSize;
        }
        
        // Second pass over the same bars with its own x starting at 0, drawing the lines over the
        // columns.
        int macdY = 0;
        int _x = 0;
        for(int i = start;i < end;i++)
        {
            int xPixels1 = _x + halfBarSize + 1;      // 代表_x1
            int xPixels2 = _x + halfBarSize + barSize + 1;      // 代表_x2
            if(i + 1 < end )
            {
                if(i > formula.getAnalysisCycle()[1]+8)
                {
                    macdY = diagramY + getTechAreaY(_diagramRange,topValue - result[0][i],_diagramHeight);
                    _paint.setColor(lineColor[1]);           
                    _canvas.drawLine(xPixels1, macdY, xPixels2, 
                        diagramY + getTechAreaY(_diagramRange,topValue - result[0][i + 1],_diagramHeight), _paint);
                }               
                // The dif line has no cycle check, so it is drawn from the window start.
                _paint.setColor(lineColor[0]);                
                _canvas.drawLine(xPixels1, diagramY + getTechAreaY(_diagramRange,topValue - dif[0][i],_diagramHeight), xPixels2,
                        diagramY + getTechAreaY(_diagramRange,topValue - dif[0][i+1],_diagramHeight), _paint);
                
            }
            _x += barSize;
        }            
    }
    
    // 畫技術線
    private void drawTDView(Canvas _canvas,Paint _paint,double _diagramRange,int _diagramHeight){
        // Generic drawer: for each of formula.getLineCount() lines it joins bar centres i and i +
        // 1 with straight segments, using lineColor[j]; lineColor has three entries, so the count
        // must stay at three or fewer.
        double result[][] = formula.getResult(0);
        
        int xPixels = 0;
        for(int i = start;i < end;i++)
        {
            for(int j = 0;j < formula.getLineCount();j++)
            {
                int xPixels1 = xPixels + halfBarSize + 1;      // 代表_x1
                int xPixels2 = xPixels + halfBarSize + barSize + 1;      // 代表_x2

                _paint.setColor(lineColor[j]);
                if(i + 1 < end){
                    _canvas.drawLine(xPixels1,diagramY + getTechAreaY(_diagramRange,topValue - result[j][i ],_diagramHeight),xPixels2, diagramY + getTechAreaY(_diagramRange,topValue - result[j][i+1],_diagramHeight), _paint);                    
                }
            }
            xPixels += barSize;
        }
    }
    
    /**
     * 取得看盤功能繪圖範圍
     * 
     * @return 類別：int, 螢幕寬度 - 最長Y軸字寬
     */
    private int getDiagramWidth(){
        // Plot width comes from the Activity's screen width, not from this view's width, less the
        // width of a sample axis label at the scaled size 10.
        int screenWidth = (int) UICalculator.getWidth((Activity) context);        
        float textLength = UICalculator.getTextWidth("-123456.00",UICalculator.getRatioWidth(
            (Activity) context, 10));
        return (int) (screenWidth - textLength);        
    }
    
    /**
     * 依座標點建立封閉path
     * 
     * @param _indexCount
     *            類別：int[][], path 的 x,y,index
     * @return 類別：Path
     */
    private Path getPathObject(int[][] _indexCount){
        // Builds a closed polygon from the points in order; the array needs at least one point.
        Path path = new Path();
        path.moveTo(_indexCount[0][0], _indexCount[0][1]);
        for (int i = 1; i < _indexCount.length; i++)
            path.lineTo(_indexCount[i][0], _indexCount[i][1]);
        path.close();
        return path;
    }
    
    /**
     * 依數值大小取得上下緣預留範圍 <br>
     * 
     * @param _value
     *            類別：double
     * @return 類別：double
     */
    private double getRangeNumber(double _value){
        // Padding added outside the value range: 4 above 100, 1 above 10, otherwise 0.1. The test
        // uses the signed value, so every negative value gets 0.1. Example: topValue 250 becomes
        // 254 and bottomValue -50 becomes -50.1.
        if (_value > 100)
            return 4.0;
        else if (_value > 10)
            return 1.0;
        else
            return 0.1;
    }
    
    /**
     * 函數名：getTechAreaY
     * 功能：計算技術線從上到下的Y軸座標<br>
     * 邏輯：
     * @param _diagramRange
     *            類別：double, Diagram Y 軸上下差距
     * @param _techValue
     *            類別：double, 要計算技術線技術值
     * @param _diagramHeight
     *            類別：int, Diagram 高度
     * @return 類別：int
     */
    private int getTechAreaY(double _diagramRange,double _techValue,int _diagramHeight) {
        // Gives the pixel distance below diagramY for a value passed as topValue - value. Example:
        // range 20, height 200, topValue 15 and value 5 give 10 * 200 / 20 = 100. Both abs calls
        // mean the result is never negative.
        return (int) Math.abs(_diagramHeight * Math.abs(_techValue) / _diagramRange);
    }
    
    /**
     * 函數名：getData
     * 功能：取得Data<br> 邏輯：
     * 
     * @return 類別：DiagramData
     */
    public DiagramData getData() {
        // Returns the same object given to setData.
        return diagramData;
    }
    
    /**
     * 函數名：getFormula
     * 功能：取得目前正在使用的1個公式<br> 邏輯：
     * 
     * @return 類別：IFormula
     */
    public IFormula getFormula() {
        // Returns the formula object chosen by setFormula.
        return formula;
    }
    
    /**
     * 函數名：getTDViewID
     * 功能：取得ViewID<br> 邏輯：
     * 
     * @return 類別：int
     */
    public int getTDViewID() {
        // Returns the value given to setTDViewID, 0 before any call.
        return id;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Each frame lays out the info bar, the formula title, then either the scaled indicator or
        // an empty grid, and finally the plot border. The start, end and col values from
        // onDrawCalculate or the handlers choose what is shown.
        super.onDraw(canvas);

        // Clear canvas and 重設 Paint 物件
        paint.reset();
        // The reset drops style, stroke width and text size left over from the previous frame's
        // drawers.
        paint.setAntiAlias(true);
        
        double diagramRange = 0;

        // 計算繪圖區域
        diagramFontSize = (int) UICalculator.getRatioWidth((Activity) context, 14);
        diagramY = 0;
        // One font row is always taken off the height, and a second one is taken when the time bar
        // is on.
        int diagramHeight = getHeight() - diagramFontSize;
        int diagramWidth = getDiagramWidth();
        if( true == showTimeInfoBar){
            diagramHeight -= diagramFontSize;
            paint.setColor( 0xFF3A3A3A);
            canvas.drawRect(0, getHeight() - diagramFontSize, getWidth(), getHeight(), paint);
        }
        
        // 繪製上方的分析資訊列
        if(true == showAnalysisInfoBar){
            diagramY = diagramFontSize;
            paint.setTextSize(diagramY);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(new RectF(0, 0, getWidth(), diagramFontSize),6f, 6f, paint);
            // Three equal columns across the view width with 4-pixel margins; the flag keeps them
            // until screenOrientationChanged clears it.
            if(false == lineInfoLocationFlag)
            {
                int tempLineWidth = (getWidth() - 8)/3;
                lineInfoLocation = new int[] { 4, 4 + tempLineWidth, 4 + tempLineWidth + tempLineWidth };
                lineInfoLocationFlag = true;
            } 
            if (null != diagramData && 0 < diagramData.count){
                String searchTickBarInfo[] = null;
                try
                {
                    // Info texts are for the cursor bar start + col; an exception while fetching
                    // them is printed and the texts are skipped for this frame.
                    searchTickBarInfo = formula.getSearchTickBarInfo(start + col);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                    // Entries equal to "NO" are skipped, and entry i uses lineColor[i], so at most
                    // three entries can be shown.
                    if(null != searchTickBarInfo)
                        if(false == formula.getName().equalsIgnoreCase("CDP")){    // CDP在螢幕右方顯示
                        for (int i = 0; i < searchTickBarInfo.length; i++)
                            if(false == searchTickBarInfo[i].equals("NO") ){
                                paint.setColor(lineColor[i]);
                                canvas.drawText(searchTickBarInfo[i], lineInfoLocation[i], diagramFontSize - 2, paint);
                        }                    
                }
            }                
        }

        // CDP shows its five values inside the plot in two rows, three columns across
        // diagramWidth, then paints the axis box.
        if(true == formula.getName().equalsIgnoreCase("CDP"))    // CDP在螢幕右方顯示
        {        
            String[] cdpStrArr = formula.getSearchTickBarInfo(start + col);
            if(null != cdpStrArr)
            {            
                int cdpLineWidth = (diagramWidth - 8) / 3;
                int[] cdpInfoLocation = new int[] { 4, 4 + cdpLineWidth, 4 + cdpLineWidth + cdpLineWidth };
                paint.setColor(Color.YELLOW);
                canvas.drawText(cdpStrArr[0], cdpInfoLocation[0], diagramY + diagramFontSize, paint); 
                canvas.drawText(cdpStrArr[1], cdpInfoLocation[1], diagramY + diagramFontSize, paint);
                canvas.drawText(cdpStrArr[2], cdpInfoLocation[2], diagramY + diagramFontSize, paint);

                canvas.drawText(cdpStrArr[3], cdpInfoLocation[1], diagramY + diagramFontSize * 2, paint);                
                canvas.drawText(cdpStrArr[4], cdpInfoLocation[2], diagramY + diagramFontSize * 2, paint);
            }
            // 繪製螢幕背景、外框
            paint.setColor(Color.BLACK);
            int rectBottom = getHeight();
            rectBottom = (true == showTimeInfoBar) ? rectBottom - diagramFontSize : rectBottom;
            canvas.drawRoundRect(new RectF(diagramWidth + 1,diagramFontSize + 1, getWidth(), rectBottom),6f, 6f,paint);
        }
        
        // 繪製圖形名稱
        float diagramTitleFS = UICalculator.getRatioWidth((Activity) context, 10);
        paint.setTextSize(diagramTitleFS);
        paint.setColor(Color.WHITE);
        // A few formula names are shown as fixed Chinese titles; all other names are drawn as
        // returned by getName.
        if(true == formula.getName().equalsIgnoreCase("LEGAL"))
            canvas.drawText("法人", 6, diagramY + diagramTitleFS, paint);
        else if(true == formula.getName().equalsIgnoreCase("INVESTORS"))
            canvas.drawText("投資家", 6, diagramY + diagramTitleFS, paint);
        else if(true == formula.getName().equalsIgnoreCase("LongTerm"))
            canvas.drawText("長線波動", 6, diagramY + diagramTitleFS, paint);    
        else if(true == formula.getName().equalsIgnoreCase("BargainingChip1"))
            canvas.drawText("大戶", 6, diagramY + diagramTitleFS, paint);
        else if(true == formula.getName().equalsIgnoreCase("BargainingChip2"))
            canvas.drawText("散戶", 6, diagramY + diagramTitleFS, paint);
        else            
            canvas.drawText(formula.getName(), 6, diagramY + diagramTitleFS, paint);

        // 若商品不支援, 顯示Tip
        if (null == diagramData)
            canvas.drawText("本商品不支援此指標", diagramWidth/2, diagramY + diagramTitleFS, paint);

        // 取得 D.C. 繪圖公式計算後結果
        double result[][] = formula.getResult(0);
        
        // 才開始繪圖
        if(null != result && 0 < result.length && null != diagramData && 0 < diagramData.total 
                                                && 0 < diagramData.count)
        {
            // Range seeding differs by formula: VOL starts at the first visible volume with a
            // floor of 0; MACD, LEGAL and INVESTORS start from their extra series; all others
            // start from result[0][start].
            if(true == formula.getName().equalsIgnoreCase("VOL"))
            {   
                try
                {
                    // If reading the first visible volume throws, the top falls back to 0 and the
                    // scan below still raises it.
                    topValue = diagramData.volume[start];
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    topValue = 0;
                }
                bottomValue = 0;
            }
            else if(true == formula.getName().equalsIgnoreCase("MACD"))
            {
                dif = formula.getResult(1);                
                osc = formula.getResult(2);
                topValue = dif[0][start];
                bottomValue = dif[0][start];
            }
            else if(true == formula.getName().equalsIgnoreCase("LEGAL"))
            {
                osc = formula.getResult(2);
                topValue = osc[0][start];
                bottomValue = osc[0][start];
            }
            else if( true == formula.getName().equalsIgnoreCase("INVESTORS"))
            {
                dif = formula.getResult(1);
                // If the dif series is empty, the bounds start at 0.
                if(null != dif[0] && 0 != dif[0].length)
                {
                    topValue = dif[0][start];
                    bottomValue = dif[0][start];                
                }
                else{
                    topValue = 0;
                    bottomValue = 0;
                }
            }
            else
            {   
                topValue = result[0][start];
                bottomValue = result[0][start];
                
                // Limit mode 1 pins the top at 0 and mode 2 pins the bottom at 0; the scan below
                // then never moves the pinned side.
                if(formula.getDiagramLimitMode() == 1) {
                	topValue = 0;
                }else if(formula.getDiagramLimitMode() == 2) {
                	bottomValue = 0;
                }
            }

            // Scans every visible bar for the highest and lowest values of all the series the
            // chosen drawer will plot.
            for(int i = start;i < end;i++){
                if(true == formula.getName().equalsIgnoreCase("VOL"))
                {
                    if(diagramData.volume[i] > topValue)
                        topValue = diagramData.volume[i];
                }
                else if(true == formula.getName().equalsIgnoreCase("LEGAL"))
                {
                    if(i == start)
                    {   
                       topValue = osc[0][i];
                       bottomValue = osc[0][i];
                    }
                    if(osc[0][i] > topValue)
                        topValue = osc[0][i];
                    if(osc[0][i] < bottomValue)
                        bottomValue = osc[0][i];
                }
                else if(true == formula.getName().equalsIgnoreCase("INVESTORS"))
                {
                    if(i == start){
                        topValue = dif[0][i];
                        bottomValue = dif[0][i];
                    }
                    // An else-if is enough here because both bounds were seeded from the first
                    // bar, so one value cannot be both a new high and a new low.
                    if(dif[0][i] > topValue)
                        topValue = dif[0][i];
                    else if(dif[0][i] < bottomValue)
                        bottomValue = dif[0][i];
                    if(result[0][i] > topValue)
                        topValue = result[0][i];
                    else if(result[0][i] < bottomValue)
                        bottomValue = result[0][i];
                }
                else if(true == formula.getName().equalsIgnoreCase("MACD"))
                {
                    if(i == start){
                        topValue = dif[0][i];
                        bottomValue = dif[0][i];
                    }
                    if(dif[0][i] > topValue)
                        topValue = dif[0][i];
                    else if(dif[0][i] < bottomValue)
                        bottomValue = dif[0][i];
                    if(result[0][i] > topValue)
                        topValue = result[0][i];
                    else if(result[0][i] < bottomValue)
                        bottomValue = result[0][i];
                    if(osc[0][i] > topValue)
                        topValue = osc[0][i];
                    else if(osc[0][i] < bottomValue)
                        bottomValue = osc[0][i];
                }
                else
                {
                    for(int j = 0;j < formula.getLineCount();j++){
                        if(result[j][i] > topValue && formula.getDiagramLimitMode() != 1){
                            topValue = result[j][i];
                        }else if(result[j][i] < bottomValue && formula.getDiagramLimitMode() != 2){
                            bottomValue = result[j][i];
                        }
                    }
                }
            }
            // Makes sure zero lies inside the range, so the histogram's zero line is on screen; a
            // small ±0.01 is used where a bound is on the wrong side of zero.
            if(true == formula.getName().equalsIgnoreCase("MACD"))   // MACD的轉折線固定在中間
            {
                if(topValue < 0)
                    topValue = 0.01;
                if(bottomValue > 0)
                    bottomValue = -0.01;
            }  
            else if(true == formula.getName().equalsIgnoreCase("LEGAL") || true == formula.getName().equalsIgnoreCase("INVESTORS")) // LEGAL的轉折線動態移動
            {}
            else if(true == formula.getName().equalsIgnoreCase("BargainingChip1") || true == formula.getName().equalsIgnoreCase("BargainingChip2"))   // BargainingChip1和BargainingChip2的轉折線固定在中間
            {
                // Same idea as for MACD but with exactly 0, so the columns always start from an
                // edge or from inside the range.
                if(topValue < 0)
                    topValue = 0;
                if(bottomValue > 0)
                    bottomValue = 0;
            }                
            // For flat data, widens the range to reach 0. Example: top and bottom both 5 give
            // bottom 0, range 5; all zero stays zero, with range 0.
            if(topValue == bottomValue)
            {
                if(topValue > 0)
                    bottomValue = 0;
                else if(topValue == 0)
                {
                    topValue = 0.0;
                    bottomValue = 0.0;
                }
                else
                    topValue = 0;
            }
            
            // Only non-zero bounds are padded, so a bound at exactly 0 stays on the plot edge.
            if(0 != topValue)
            {
                topValue = topValue + Math.abs(getRangeNumber(topValue));
            }
            if(0 != bottomValue)
            {
                bottomValue = bottomValue - Math.abs(getRangeNumber(bottomValue));
            }
            // Pixel mapping divides by this range, so every getTechAreaY call in this frame uses
            // it.
            diagramRange = Math.abs(topValue - bottomValue);
            
            // 畫出外框、背景、標示及格線
            drawBasicLayout(canvas, paint, diagramRange, diagramWidth, diagramHeight, diagramTitleFS);
            
            // 繪圖(紅綠色柱 or 技術線 or D.C. 繪圖公式)
            paint.setStrokeWidth(2);
            // Every drawer receives x offset 0, putting bar start at the left edge of the plot.
            paint.setStyle(Style.FILL);

            // 紅、綠色柱
            if(true == formula.getName().equalsIgnoreCase("MACD"))
                drawMACD(canvas, paint, diagramRange, diagramHeight,0);
            else if(true == formula.getName().equalsIgnoreCase("LEGAL"))
                drawLEGAL(canvas, paint, diagramRange, diagramHeight,0);
            else if(true == formula.getName().equalsIgnoreCase("INVESTORS")){
                // INVESTORS draws only lines and triangles, using the series loaded above.
                drawINVESTORS(canvas, paint, diagramRange, diagramHeight,0);
            }
            else if(true == formula.getName().equalsIgnoreCase("LongTerm"))
            {                
                // LongTerm builds its fills from result[0] and result[1] with its own buffers.
                drawLongTerm(canvas, paint, diagramRange, diagramHeight, 0);
            }
            else if(true == formula.getName().equalsIgnoreCase("BargainingChip1") || true == formula.getName().equalsIgnoreCase("BargainingChip2")){
                // Both BargainingChip names share one drawer and differ only in colour.
                drawBarginingClip(canvas,paint,diagramRange,diagramHeight,0);
            }
            // 技術線
            else    
                drawTDView(canvas, paint, diagramRange, diagramHeight);
            
            paint.setStrokeWidth(1);
            // Search Line
            paint.setStyle(Style.FILL);
            // The crosshair has a vertical line at the cursor bar's centre and a horizontal line
            // at that bar's volume for VOL, or its result[0] value for other formulas.
            if(true == searchLineOn){
                paint.setColor(Color.WHITE);
                paint.setStyle(Style.FILL);
                canvas.drawRect(col * barSize + halfBarSize + 1, diagramFontSize,col * barSize + halfBarSize + 1 + 1, diagramY + diagramHeight, paint);
                if(true == formula.getName().equalsIgnoreCase("VOL")){
                    canvas.drawRect(0,diagramY + getTechAreaY(diagramRange,topValue - diagramData.volume[start + col],diagramHeight),diagramWidth,diagramY + getTechAreaY(diagramRange,topValue - diagramData.volume[start + col],diagramHeight) + 1,paint);
                }
                else{
                    canvas.drawRect(0,diagramY + getTechAreaY(diagramRange,topValue - result[0][start + col],diagramHeight),diagramWidth,diagramY + getTechAreaY(diagramRange,topValue - result[0][start + col],diagramHeight) + 1,paint);
                }                
            }
        } 
        else
        {
            // With no results or no data, the frame shows an empty grid with 0 labels; bounds are
            // zeroed so later touch handling sees no stale values.
            topValue = 0;
            bottomValue = 0;            
            // 繪製螢幕背景、外框
            paint.setColor(Color.BLACK);
            int rectBottom = getHeight();
            rectBottom = (true == showTimeInfoBar) ? rectBottom - diagramFontSize : rectBottom;
            canvas.drawRoundRect(new RectF(diagramWidth + 1,diagramFontSize + 1, getWidth(), rectBottom),6f, 6f,paint);
            
            // 文字標示
            paint.setTextSize(diagramTitleFS);
            paint.setColor(Color.WHITE);
            canvas.drawText(formula.formatTDValue(topValue), diagramWidth + 2, 2 + diagramTitleFS * 2 , paint);
            canvas.drawText(formula.formatTDValue(bottomValue), diagramWidth + 2, diagramY + diagramHeight - 2, paint);
            
            // 虛線
            int copyHeight = diagramHeight / 3;
            double diagramRangeLocal;
            int diagramRangeDivider = 3;
            double topValueLocal = topValue;
            // Here the range is always 0, so every grid label reads the same value.
            diagramRange = Math.abs(topValue - bottomValue);
            if(landscapeMode){
                copyHeight = diagramHeight/2;
                diagramRangeDivider = 2;
            }
                
            diagramRangeLocal = MathUtility.div(diagramRange,diagramRangeDivider);
            
            for(int i = 1; i < diagramRangeDivider; i++)
            {
                int startY = i * copyHeight  + diagramY;
                topValueLocal = MathUtility.sub(topValueLocal, diagramRangeLocal);
                canvas.drawText(formula.formatTDValue(topValueLocal), diagramWidth + 2, startY + diagramTitleFS/2, paint);
                FinanceView.drawDashLine(canvas,0xff3a3a3a,0,startY,diagramWidth,startY+1);
            }
        }
        
        // 外框
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.FILL);
        // The border's top, bottom and right edges are drawn last so that no fill covers them.
        canvas.drawRect(0, diagramFontSize,diagramWidth, diagramFontSize + 1, paint);
        canvas.drawRect(0,diagramY + diagramHeight - 1,diagramWidth,diagramY + diagramHeight, paint);
        canvas.drawRect(diagramWidth, diagramFontSize,diagramWidth + 1, diagramY + diagramHeight, paint);
    }
    
    /**
     * 函數名：onDrawCalculate
     * 功能：取得所有技術值<br> 邏輯：
     */
    public void onDrawCalculate() {
        // Empty or missing data collapses the window and cursor to 0, and the touch handlers then
        // only report axis taps.
        if (null == diagramData || 0 == diagramData.total || 0 == diagramData.count){
            start = 0;
            end = 0;
            screenCount = 0;
            col = 0;
        }
        else{
            // Shows the newest bars that fit. Example: width 600 and barSize 10 give 60 visible;
            // with 200 bars start is 140, end 200, screenCount 60 and col 59, the last bar.
            // barSize must already be set, or this divides by zero.
            int visibleCount = getDiagramWidth() / barSize;
            if (visibleCount < diagramData.count)
                start = diagramData.count - visibleCount;
            else
                start = 0;
            end = diagramData.count;
            screenCount = end - start;
            col = screenCount - 1;
        }

        // 將data設置至D.C. 繪圖公式
        formula.setData(diagramData);
        // The formula is recomputed on every call, with the same data reference the view draws
        // from.
        formula.calculate();
    }
    
    /**
     * 函數名：onKeyDPadLeft
     * 功能：按pad鍵盤到左邊<br> 邏輯：
     * 
     * @return 類別：boolean
     */
    public boolean onKeyDPadLeft() {
        // Moves the cursor one bar left; while older bars exist, the window scrolls instead and
        // col stays. At start 0 the cursor stops at 0. Example: start 5, col 3 gives start 4, col
        // 3; start 0, col 0 stays at col 0.
        if (screenCount > 0) {
            col -= 1;
            if (start > 0) {
                col += 1;
                start -= 1;
                end -= 1;
            }else if(start == 0 && col == -1){
            	col += 1;
            }
            postInvalidate();
        }
        return true;
    }
    
    /**
     * 函數名：onKeyDPadRight
     * 功能：按pad鍵盤到右邊<br> 邏輯：
     * 
     * @return 類別：boolean
     */
    public boolean onKeyDPadRight() {
        if (screenCount > 0) {
            // col steps right. While newer data exists, the window scrolls instead and col
            // is kept.
            col += 1;
            if (end < diagramData.count) {
                col -= 1;
                start += 1;
                end += 1;
            }else if (col >= screenCount) {
            	col -= 1;
            }
            postInvalidate();
        }
        return true;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed and the info bar is always updated.
        onTouchEventProcess(event, true);
        return true;
    }
    
    /**
     * 
     * @param event
     * 類別：MotionEvent
     * @param isCallUpdateInfoBar
     * 類別：boolean
     */
    public void onTouchEventProcess(MotionEvent event,boolean isCallUpdateInfoBar) {
        // 無交易資料
        if (0 == screenCount) {

            // 取得Touch點X軸座標值
            int x = (int) event.getX();

            // 取得看盤功能繪圖範圍
            int diagramWidth = getDiagramWidth();

            // Event分派
            int action = event.getAction();
            // 按在資料繪圖範圍外
            if (MotionEvent.ACTION_DOWN == action && x > diagramWidth) {
                // With no data, only a press right of the plot is reported, using the sentinel
                // -99999 in place of a bar index.
                tdDiagramV1EventListener.notifyTDViewTouchAction(event,-99999);
            }
        }
        // 有交易資料
        else {

            // 取得Touch點X、Y軸座標值
            int x = (int) event.getX();
            int y = (int) event.getY();

            // 取得看盤功能繪圖範圍
            int diagramWidth = getDiagramWidth();

            // Event分派
            int action = event.getAction();

            // 按下動作
            if (MotionEvent.ACTION_DOWN == action) {
                // A press inside the plot turns on the crosshair and records where a drag will be
                // measured from.
                if (x <= diagramWidth) {
                    searchLineOn = true;
                    touchFirstPoint = x;

                    // A press exactly on a bar boundary picks the next bar. Example: barSize 10, x
                    // 25 gives col 2, and x 30 gives col 4.
                    col = x / barSize + ((x % barSize == 0) ? 1 : 0);
                    if (col >= screenCount)
                        col = screenCount - 1;

                    if(true == isCallUpdateInfoBar){
                        tdDiagramV1EventListener.notifyTDViewTouchAction(event, start + col);    
                    }
                    postInvalidate();
                }else if(x >= diagramWidth && y >= diagramFontSize){
                    tdDiagramV1EventListener.notifyTDViewTouchAction(event, -99999);
                }
            }
            // 若是左右拖曳動作
            else if (MotionEvent.ACTION_MOVE == action) {
                // 若移動位置在繪圖範圍內
                if (x <= diagramWidth) {

                    // 計算移動次數，
                    // 每次移動原始座標與現在的座標
                    int moveCount = touchFirstPoint - x;

                    // 每次移動的座標有正負值
                    // 正值: 往右移動
                    if (moveCount > 0) {
                        // 每次移動超過一個 K 棒的寬度，barSize
                        // 更新所抓取的資料的起始與結束的index
                        if (moveCount > barSize){
                            // Only whole bars count, and the move must be more than one barSize.
                            // Example: barSize 10 and a 35-pixel move scroll 3 bars.
                            int value = moveCount / barSize;
                            end += value;
                            if (end < diagramData.count){
                                start += value;
                            }
                            else {
                                // Hitting the newest data pins the window to the last screenCount
                                // bars.
                                end = diagramData.count;
                                start = diagramData.count - screenCount;
                            }
                            if (start >= diagramData.count)
                                start = diagramData.count - 1;
                        }
                    }
                    // 負值: 往左移動
                    else if (moveCount < 0) {
                        moveCount *= -1;
                        // 每次移動超過一個 K 棒的寬度，barSize
                        // 更新所抓取的資料的起始與結束的index
                        if (moveCount > barSize) {
                            int value = moveCount / barSize;
                            // Hitting the oldest data resets the window to start 0 and end
                            // screenCount.
                            start -= value;
                            if (start > -1) {
                                end -= value;
                            } else {
                                start = 0;
                                end = screenCount;
                            }
                        }
                    }

                    // 計算原始座標，由上面計算的start與end
                    // 求得第幾根k棒產生的座標為原始點
                    col = x / barSize + ((x % barSize == 0) ? 1 : 0);
                    // Unlike a press, a drag also clamps col at 0.
                    if (col >= screenCount)
                        col = screenCount - 1;
                    else if (col < 0) {
                        col = 0;
                    }

                    // 是否通知監聽者更新資訊列
                    if(true == isCallUpdateInfoBar){
                        tdDiagramV1EventListener.notifyTDViewTouchAction(event, start + col);    
                    }
                    postInvalidate();
                    // The anchor moves on every handled move, so a move shorter than one bar
                    // scrolls nothing and its distance is not carried forward.
                    touchFirstPoint = x;
                }
            }
        }
    }
    
    /**
     * 函數名：screenOrientationChanged
     * 功能：<br> 邏輯：
     * 
     * @param _screenOrientation
     *            類別：int
     * @return 類別：boolean
     */
    public boolean screenOrientationChanged(int _screenOrientation) {
        // Always returns true. Clears the label positions so onDraw works them out again, and
        // resets the cursor to the first visible bar.
        boolean redraw = true;
        lineInfoLocationFlag = false;
        col = 0;
        if (_screenOrientation == Configuration.ORIENTATION_PORTRAIT) 
            landscapeMode = false;
        else {
            // Landscape turns the crosshair on; portrait leaves it as it was.
            searchLineOn = true;
            landscapeMode = true;
        }
        return redraw;
    }
    
    /**
     * 函數名：setAnalysisCycle
     * 功能：設定分析不適用之起算日<br> 邏輯：
     * 
     * @param _formulaIndex
     *            類別：int,分析不適用之起算日在公式中的index
     * @param _analysisCycle
     *            類別： int[],分析不適用之起算日
     */
    public void setAnalysisCycle(int _formulaIndex,int[] _analysisCycle) {
        // Passes through to the formula, so a formula must already be set.
        formula.setAnalysisCycle(_formulaIndex,_analysisCycle);
    }
    
    /**
     * 函數名：setBarSize
     * 功能：設定 K 棒幾個 Pixel<br> 邏輯：
     * 
     * @param _barSize
     *            類別：int
     */
    public void setBarSize(int _barSize) {
        barSize = _barSize;
        // The bar centre offset is halfBarSize + 1. Example: barSize 10 gives halfBarSize 3, so
        // the centre sits 4 pixels into the bar.
        halfBarSize = (barSize - 3) / 2;
    }
    
    /**
     * 函數名：setData
     * 功能：設定Data<br> 邏輯：
     * 
     * @param _diagramData
     *            類別：DiagramData
     */
    public void setData(DiagramData _diagramData) {
        // Only stores the reference; onDrawCalculate must run before the window and formula
        // results match the new data.
        diagramData = _diagramData;
    }
    
    /**
     * 函數名：setFormula
     * 功能：依公式名稱取得對應公式物件<br> 邏輯：
     * 
     * @param _formulaName
     *            類別：String, 繪圖公式名稱 Ex:TREND
     */
    public void setFormula(String _formulaName) {
        // Replaces the formula; the factory's object must be a BaseFormula for the cast to work,
        // and onDrawCalculate must run again to load its results.
        formula = (BaseFormula) FormulaFactory.getInstance(_formulaName);
    }
    
    /**
     * 函數名：setSearchLineStatus
     * 功能：設定 Search line顯示與隱藏<br> 邏輯：
     * 
     * @param _searchLineOn
     *            類別：boolean
     */
    public void setSearchLineStatus(boolean _searchLineOn) {
        // Takes effect on the next redraw, which this setter does not request.
        searchLineOn = _searchLineOn;
    }
    
    /**
     * 函數名：setTDViewID
     * 功能：設定ViewID，主要用來與Activity溝通使用，但在本Class沒使用，開放給外部使用<br> 邏輯：
     * 
     * @param _id
     *            類別：int
     * @return 類別：void
     */
    public void setTDViewID(int _id) {
        // Stores the value returned by getTDViewID.
        id = _id;
    }
    
    /**
     * 
     * @param _showAnalysisInfoBar
     * 類別：boolean
     */
    public void showAnalysisInfoBar(boolean _showAnalysisInfoBar){
        // Changes diagramY on the next draw, which shifts the whole plot down by one font row.
        showAnalysisInfoBar = _showAnalysisInfoBar;
    }
    
    /**
     * 
     * @param _showTimeInfoBar
     * 類別：boolean
     */
    public void showTimeInfoBar(boolean _showTimeInfoBar){
        // Changes the plot height on the next draw and turns date labels on or off.
        this.showTimeInfoBar = _showTimeInfoBar;
    }
}
