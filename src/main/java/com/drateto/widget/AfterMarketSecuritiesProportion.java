package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.drateto.variable.utility.AfterMarketUtility;

import java.util.ArrayList;

/**
 * Holds no state of its own beyond two constants; every field read below (contentData, period,
 * functionId, fullScreen, the paints and the line coordinate arrays) comes from
 * AfterMarketSecuritiesStock, so those must be filled before any of the draw hooks run.
 */
public class AfterMarketSecuritiesProportion extends AfterMarketSecuritiesStock {

	private final boolean DEBUG = false;

	private final String TAG = "AfterMarketSecuritiesOffset";

	/**
	 * The three constructors only forward to the matching superclass constructors, which lets the
	 * view be built from code or inflated from XML with or without a default style.
	 */
	public AfterMarketSecuritiesProportion(Context context) {
		super(context);
	}

	public AfterMarketSecuritiesProportion(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AfterMarketSecuritiesProportion(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDrawRightHorizentalText(Canvas canvas) {
		// The loop index is the slot number, so horizontalLineY must hold at least 11 entries
		// because slot 6 reads index 10.
		for (int i = 0; i < 7; i++) { // 顯示7條水平線，畫7個數值出來
			// rightTextPaint is shared by all seven slots, so it is reset and recolored for the
			// current slot index before any text is drawn; otherwise one slot's color would carry
			// into the next.
			resetRightTextPaint();
			setRightTextPaintColor(functionId, i, rightTextPaint);

			// Slot 0 shows rightText, which does not depend on contentData, so it can be filled
			// even when no data has arrived.
			if (i == 0) { // 最上面水平線的数值
				if (rightText == null) {
					canvas.drawText("-",
							horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[0] + horizontalLineY[1]) / 2 + leftTextSize / 2, rightTextPaint);
				} else {
					setRightTextPaintColor(functionId, i, rightTextPaint);
					canvas.drawText(rightText,
							horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[0] + horizontalLineY[1]) / 2 + leftTextSize / 2, rightTextPaint);
				}
			} else if (i == 1) { // 從上往下數第二條線的數值
				// With no contentData every data slot prints a dash; only the center slot differs
				// and prints "0".
				if (contentData != null) {
					// period is compared against PERIOD[0..2] to choose data column 0, 1 or 2; any
					// other value, not just PERIOD[3], falls through to column 3.
					if (period == PERIOD[0]) {
						// Only FUNCTION_ID[2] and FUNCTION_ID[3] produce a label in slots 1 to 5;
						// for any other function id these slots are left empty even when
						// contentData is present.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								// For stock data under FUNCTION_ID[2], full screen shows the fixed
								// RIGHT_PERCENT label for this row, while the normal view shows
								// the formatted rightFirstHigh price for the current column.
								if (fullScreen) {
									canvas.drawText(
											RIGHT_PERCENT[0],
											horizontalLineX[0] + width - rightAreaWidth,
											(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
								} else {
									// AfterMarketUtility.formatPrice turns the stored value into
									// display text and needs the activity reference held by the
									// superclass.
									canvas.drawText(AfterMarketUtility.formatPrice(
											activity, contentData.rightFirstHigh[0]), horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[1]
											+ horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
								}
							} else {
								// Index data is printed through string concatenation with no
								// formatting and no zero check, so whatever number
								// rightIndexCFirstHigh holds appears as is.
								canvas.drawText(
										contentData.rightIndexCFirstHigh[0] + "",
										horizontalLineX[0] + width - rightAreaWidth,
										(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							// Under FUNCTION_ID[3] the label is the formatted rightFirstHigh
							// whether the data is stock or index and whatever fullScreen is.
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											contentData.rightFirstHigh[0]),
									horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[1]
											+ horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
						}
					} else if (period == PERIOD[1]) {
						// Same decision tree as column 0, but every array read uses index 1.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											RIGHT_PERCENT[0],
											horizontalLineX[0] + width - rightAreaWidth,
											(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(
											activity, contentData.rightFirstHigh[1]), horizontalLineX[0] + width - rightAreaWidth,
											(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
								}
							} else {
								// Index data in column 1 reads rightIndexCFirstHigh[1] and prints
								// it unformatted.
								canvas.drawText(
										contentData.rightIndexCFirstHigh[1] + "",
										horizontalLineX[0] + width - rightAreaWidth,
										(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											contentData.rightFirstHigh[1]),
									horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[1]
											+ horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);

						}
					} else if (period == PERIOD[2]) {
						// Column 2 repeats the choices above with index 2.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											RIGHT_PERCENT[0],
											horizontalLineX[0] + width - rightAreaWidth,
											(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(
											activity, contentData.rightFirstHigh[2]), horizontalLineX[0] + width - rightAreaWidth,
											(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.rightIndexCFirstHigh[2] + "",
										horizontalLineX[0] + width - rightAreaWidth,
										(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											contentData.rightFirstHigh[2]),
									horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[1]
											+ horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);

						}
					} else {
						// This branch serves every period that matched none of the first three
						// constants, and reads index 3 of each array.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											RIGHT_PERCENT[0],
											horizontalLineX[0] + width - rightAreaWidth,
											(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(
											activity, contentData.rightFirstHigh[3]), horizontalLineX[0] + width - rightAreaWidth,
											(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.rightIndexCFirstHigh[3] + "",
										horizontalLineX[0] + width - rightAreaWidth,
										(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											contentData.rightFirstHigh[3]),
									horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[1]
											+ horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
						}
					}
				} else {
					canvas.drawText("-", horizontalLineX[0] + width - rightAreaWidth,
							(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
				}
			} else if (i == 2) { // 從上往下數第三條線的數值
				if (contentData != null) {
					if (period == PERIOD[0]) {
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									// RIGHT_PERCENT[1] is the fixed label for the second line from
									// the top, matching the value that onDrawCOtherBrokenLine pins
									// to horizontalLineY[3].
									canvas.drawText(
											RIGHT_PERCENT[1],
											horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[3] + leftTextSize / 2,
											rightTextPaint);
								} else {
									// Outside full screen a stock shows the formatted
									// rightSecondHigh value for column 0 instead.
									canvas.drawText(AfterMarketUtility.formatPrice(
											activity, contentData.rightSecondHigh[0]), horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[3] + leftTextSize / 2, rightTextPaint);
								}
							} else {
								// Index data shows rightIndexCSecondHigh without formatting.
								canvas.drawText(
										contentData.rightIndexCSecondHigh[0] + "",
										horizontalLineX[0] + width - rightAreaWidth,
										horizontalLineY[3] + leftTextSize / 2, rightTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											contentData.rightSecondHigh[0]),
									horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[3] + leftTextSize / 2,
									rightTextPaint);

						}
					} else if (period == PERIOD[1]) {
						// Column 1 version of the slot 2 choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											RIGHT_PERCENT[1],
											horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[3] + leftTextSize / 2,
											rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(
											activity, contentData.rightSecondHigh[1]), horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[3] + leftTextSize / 2, rightTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.rightIndexCSecondHigh[1] + "",
										horizontalLineX[0] + width - rightAreaWidth,
										horizontalLineY[3] + leftTextSize / 2, rightTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											contentData.rightSecondHigh[1]),
									horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[3] + leftTextSize / 2,
									rightTextPaint);

						}
					} else if (period == PERIOD[2]) {
						// Column 2 version of the slot 2 choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											RIGHT_PERCENT[1],
											horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[3] + leftTextSize / 2,
											rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(
											activity, contentData.rightSecondHigh[2]), horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[3] + leftTextSize / 2, rightTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.rightIndexCSecondHigh[2] + "",
										horizontalLineX[0] + width - rightAreaWidth,
										horizontalLineY[3] + leftTextSize / 2, rightTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											contentData.rightSecondHigh[2]),
									horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[3] + leftTextSize / 2,
									rightTextPaint);

						}
					} else {
						// Fallback column 3 version of the slot 2 choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											RIGHT_PERCENT[1],
											horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[3] + leftTextSize / 2,
											rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(
											activity, contentData.rightSecondHigh[3]), horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[3] + leftTextSize / 2, rightTextPaint);
								}

							} else {
								canvas.drawText(
										contentData.rightIndexCSecondHigh[3] + "",
										horizontalLineX[0] + width - rightAreaWidth,
										horizontalLineY[3] + leftTextSize / 2, rightTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											contentData.rightSecondHigh[3]),
									horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[3] + leftTextSize / 2,
									rightTextPaint);

						}
					}
				} else {
					canvas.drawText("-", horizontalLineX[0] + width - rightAreaWidth,
							horizontalLineY[3] + leftTextSize / 2, rightTextPaint);

				}
			} else if (i == 3) { // 從上往下數第四條（中間）線的數值
				if (contentData != null) {
					if (period == PERIOD[0]) {
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									// RIGHT_PERCENT[2] is the center label, the same string that
									// onDrawCOtherBrokenLine parses as its center reference.
									canvas.drawText(
											RIGHT_PERCENT[2],
											horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[5] + leftTextSize / 2,
											rightTextPaint);
								} else {
									// Normal view shows the formatted rightCenter value for column
									// 0.
									canvas.drawText(AfterMarketUtility.formatPrice(
											activity, contentData.rightCenter[0]), horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
								}
							} else {
								// Index data prints rightIndexCCenter, which
								// onDrawIndexCOtherBrokenLine also uses as its center reference
								// when called with isStock true.
								canvas.drawText(
										contentData.rightIndexCCenter[0] + "",
										horizontalLineX[0] + width - rightAreaWidth,
										horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											contentData.rightCenter[0]),
									horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2,
									rightTextPaint);

						}
					} else if (period == PERIOD[1]) {
						// Column 1 version of the center-row choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											RIGHT_PERCENT[2],
											horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[5] + leftTextSize / 2,
											rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(
											activity, contentData.rightCenter[1]), horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.rightIndexCCenter[1] + "",
										horizontalLineX[0] + width - rightAreaWidth,
										horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											contentData.rightCenter[1]),
									horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2,
									rightTextPaint);

						}
					} else if (period == PERIOD[2]) {
						// Column 2 version of the center-row choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											RIGHT_PERCENT[2],
											horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[5] + leftTextSize / 2,
											rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(
											activity, contentData.rightCenter[2]), horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.rightIndexCCenter[2] + "",
										horizontalLineX[0] + width - rightAreaWidth,
										horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											contentData.rightCenter[2]),
									horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2,
									rightTextPaint);

						}
					} else {
						// Fallback column 3 version of the center-row choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											RIGHT_PERCENT[2],
											horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[5] + leftTextSize / 2,
											rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(
											activity, contentData.rightCenter[3]), horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.rightIndexCCenter[3] + "",
										horizontalLineX[0] + width - rightAreaWidth,
										horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											contentData.rightCenter[3]),
									horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2,
									rightTextPaint);

						}
					}
				} else {
					// Unlike the other slots, the center row prints "0" rather than a dash when
					// there is no data.
					canvas.drawText("0", horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2,
							rightTextPaint);

				}
			} else if (i == 4) { // 從上往下數第五條線的數值
				if (contentData != null) {
					if (period == PERIOD[0]) {
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											RIGHT_PERCENT[3],
											horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[7] + leftTextSize / 2,
											rightTextPaint);
								} else {
									// Normal view shows the formatted rightSecondLow for column 0.
									canvas.drawText(AfterMarketUtility.formatPrice(
											activity, contentData.rightSecondLow[0]), horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
								}
							} else {
								// Index data prints rightIndexCSecondLow unformatted.
								canvas.drawText(
										contentData.rightIndexCSecondLow[0] + "",
										horizontalLineX[0] + width - rightAreaWidth,
										horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											contentData.rightSecondLow[0]),
									horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2,
									rightTextPaint);
						}
					} else if (period == PERIOD[1]) {
						// Column 1 version of the slot 4 choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											RIGHT_PERCENT[3],
											horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[7] + leftTextSize / 2,
											rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(
											activity, contentData.rightSecondLow[1]), horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.rightIndexCSecondLow[1] + "",
										horizontalLineX[0] + width - rightAreaWidth,
										horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											contentData.rightSecondLow[1]),
									horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2,
									rightTextPaint);
						}
					} else if (period == PERIOD[2]) {
						// Column 2 version of the slot 4 choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											RIGHT_PERCENT[3],
											horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[7] + leftTextSize / 2,
											rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(
											activity, contentData.rightSecondLow[2]), horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.rightIndexCSecondLow[2] + "",
										horizontalLineX[0] + width - rightAreaWidth,
										horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											contentData.rightSecondLow[2]),
									horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2,
									rightTextPaint);
						}
					} else {
						// Fallback column 3 version of the slot 4 choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											RIGHT_PERCENT[3],
											horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[7] + leftTextSize / 2,
											rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(
											activity, contentData.rightSecondLow[3]), horizontalLineX[0] + width - rightAreaWidth,
											horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.rightIndexCSecondLow[3] + "",
										horizontalLineX[0] + width - rightAreaWidth,
										horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											contentData.rightSecondLow[3]),
									horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2,
									rightTextPaint);
						}
					}
				} else {
					canvas.drawText("-", horizontalLineX[0] + width - rightAreaWidth,
							horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
				}
			} else if (i == 5) { // 從上往下數第六條線的數值
				if (contentData != null) {
					if (period == PERIOD[0]) {
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									// RIGHT_PERCENT[4] labels the lowest reference row.
									canvas.drawText(
											RIGHT_PERCENT[4],
											horizontalLineX[0] + width - rightAreaWidth,
											(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
											rightTextPaint);
								} else {
									// Normal view shows the formatted rightFirstLow for column 0.
									canvas.drawText(AfterMarketUtility.formatPrice(
											activity, contentData.rightFirstLow[0]), horizontalLineX[0] + width - rightAreaWidth,
											(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
											rightTextPaint);
								}
							} else {
								// Index data prints rightIndexCFirstLow unformatted.
								canvas.drawText(
										contentData.rightIndexCFirstLow[0] + "",
										horizontalLineX[0] + width - rightAreaWidth,
										(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
										rightTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											contentData.rightFirstLow[0]),
									horizontalLineX[0] + width - rightAreaWidth,
									(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
									rightTextPaint);
						}
					} else if (period == PERIOD[1]) {
						// Column 1 version of the slot 5 choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											RIGHT_PERCENT[4],
											horizontalLineX[0] + width - rightAreaWidth,
											(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
											rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(
											activity, contentData.rightFirstLow[1]), horizontalLineX[0] + width - rightAreaWidth,
											(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
											rightTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.rightIndexCFirstLow[1] + "",
										horizontalLineX[0] + width - rightAreaWidth,
										(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
										rightTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											contentData.rightFirstLow[1]),
									horizontalLineX[0] + width - rightAreaWidth,
									(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
									rightTextPaint);
						}
					} else if (period == PERIOD[2]) {
						// Column 2 version of the slot 5 choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											RIGHT_PERCENT[4],
											horizontalLineX[0] + width - rightAreaWidth,
											(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
											rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(
											activity, contentData.rightFirstLow[2]), horizontalLineX[0] + width - rightAreaWidth,
											(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
											rightTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.rightIndexCFirstLow[2] + "",
										horizontalLineX[0] + width - rightAreaWidth,
										(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
										rightTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											contentData.rightFirstLow[2]),
									horizontalLineX[0] + width - rightAreaWidth,
									(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
									rightTextPaint);
						}
					} else {
						// Fallback column 3 version of the slot 5 choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											RIGHT_PERCENT[4],
											horizontalLineX[0] + width - rightAreaWidth,
											(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
											rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(
											activity, contentData.rightFirstLow[3]), horizontalLineX[0] + width - rightAreaWidth,
											(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
											rightTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.rightIndexCFirstLow[3] + "",
										horizontalLineX[0] + width - rightAreaWidth,
										(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
										rightTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											contentData.rightFirstLow[3]),
									horizontalLineX[0] + width - rightAreaWidth,
									(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
									rightTextPaint);
						}
					}
				} else {
					canvas.drawText("-", horizontalLineX[0] + width - rightAreaWidth,
							(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, rightTextPaint);
				}
			} else {
				if (contentData != null) {
					if (rightSubText != null) {
						if (contentData.isStock) {
							// For stock data, full screen shows the sub text under any function
							// id.
							if (fullScreen) {
								canvas.drawText(rightSubText,
										horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[9] + horizontalLineY[10]) / 2 + leftTextSize / 2, rightTextPaint);
							} else {
								// Outside full screen a stock shows the sub text only under
								// FUNCTION_ID[1]; this is the one place in the method where
								// FUNCTION_ID[1] matters.
								if (functionId.equals(FUNCTION_ID[1])) {
									canvas.drawText(rightSubText,
											horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[9] + horizontalLineY[10]) / 2 + leftTextSize / 2, rightTextPaint);
								} else {
									// Any other function id passes a blank label here instead of
									// rightSubText.
									canvas.drawText("",
											horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[9] + horizontalLineY[10]) / 2 + leftTextSize / 2, rightTextPaint);
								}
							}
						} else {
							// Index data shows the sub text whatever the function id or screen
							// mode.
							canvas.drawText(rightSubText,
									horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[9] + horizontalLineY[10]) / 2 + leftTextSize / 2, rightTextPaint);
						}
					} else {
						// Data present but no sub text yet: a dash.
						canvas.drawText("-", horizontalLineX[0] + width - rightAreaWidth,
									(horizontalLineY[9] + horizontalLineY[10]) / 2 + leftTextSize / 2, rightTextPaint);
					}
				} else {
					// No data at all: a dash in the sub-indicator row.
					canvas.drawText("-", horizontalLineX[0] + width - rightAreaWidth,
							(horizontalLineY[9] + horizontalLineY[10]) / 2 + leftTextSize / 2, rightTextPaint);
				}
			}
		}
	}

	/**
	 * Draws the left-hand column of labels at x = horizontalLineX[0], using the same
	 * slot-to-baseline layout as the right column. The values differ: in full screen a stock shows
	 * the left C values, and otherwise it shows the RIGHT_PERCENT labels, which is the reverse of
	 * the right column.
	 */
	@Override
	public void onDrawLeftHorizentalText(Canvas canvas) {
		for (int i = 0; i < 7; i++) { // 顯示7條水平線，畫7個數值出來
			// The paint is reset for every slot, but a color is applied only on some branches, so
			// dash placeholders and the full-screen top label use the reset paint.
			resetLeftTextPaint();

			if (i == 0) { // 最上面水平線的数值
				// Slot 0 prints leftText, or a dash when it is null.
				if (leftText == null) {
					canvas.drawText("-", horizontalLineX[0],
							(horizontalLineY[0] + horizontalLineY[1]) / 2 + leftTextSize / 2, leftTextPaint);
				} else {
					// In full screen the top label keeps the reset paint color; only the normal
					// view recolors it for slot 0.
					if (fullScreen) {
						canvas.drawText(leftText, horizontalLineX[0],
								(horizontalLineY[0] + horizontalLineY[1]) / 2 + leftTextSize / 2, leftTextPaint);
					} else {
						setLeftTextPaintColor(functionId, i, leftTextPaint);
						canvas.drawText(leftText, horizontalLineX[0],
								(horizontalLineY[0] + horizontalLineY[1]) / 2 + leftTextSize / 2, leftTextPaint);
					}
				}
			} else if (i == 1) { // 從上往下數第二條線的數值
				if (contentData != null) {
					// Here the color for the slot is set once, before the period branches, so it
					// covers every value drawn below in this slot.
					setLeftTextPaintColor(functionId, i, leftTextPaint);
					if (period == PERIOD[0]) {
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									// A zero leftCFirstHigh prints as a dash, so a column with no
									// value shows a placeholder rather than a number.
									canvas.drawText(
											contentData.leftCFirstHigh[0] != 0 ? contentData.leftCFirstHigh[0] + "" : "-",
											horizontalLineX[0],
											(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
								} else {
									// Normal view puts the RIGHT_PERCENT label on the left for
									// stock data, the same string the right column shows only in
									// full screen.
									canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0],
											(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
								}
							} else {
								// Index data prints leftIndexCFirstHigh, again with zero replaced
								// by a dash.
								canvas.drawText(
										contentData.leftIndexCFirstHigh[0] != 0 ? contentData.leftIndexCFirstHigh[0] + "" :
										"-",
										horizontalLineX[0],
										(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(contentData.leftDFirstHigh[0] + "", horizontalLineX[0],
									(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);

						}
					} else if (period == PERIOD[1]) {
						// Column 1 version of the slot 1 choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											contentData.leftCFirstHigh[1] != 0 ? contentData.leftCFirstHigh[1] + "" : "-",
											horizontalLineX[0],
											(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0],
											(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.leftIndexCFirstHigh[1] != 0 ? contentData.leftIndexCFirstHigh[1] + "" :
										"-",
										horizontalLineX[0],
										(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(contentData.leftDFirstHigh[1] + "", horizontalLineX[0],
									(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
						}
					} else if (period == PERIOD[2]) {
						// Column 2 version of the slot 1 choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											contentData.leftCFirstHigh[2] != 0 ? contentData.leftCFirstHigh[2] + "" : "-",
											horizontalLineX[0],
											(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0],
											(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.leftIndexCFirstHigh[2] != 0 ? contentData.leftIndexCFirstHigh[2] + "" :
										"-",
										horizontalLineX[0],
										(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(contentData.leftDFirstHigh[2] + "", horizontalLineX[0],
									(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);

						}
					} else {
						// Fallback column 3 version of the slot 1 choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											contentData.leftCFirstHigh[3] != 0 ? contentData.leftCFirstHigh[3] + "" : "-",
											horizontalLineX[0],
											(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0],
											(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.leftIndexCFirstHigh[3] != 0 ? contentData.leftIndexCFirstHigh[3] + "" :
										"-",
										horizontalLineX[0],
										(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(contentData.leftDFirstHigh[3] + "", horizontalLineX[0],
									(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
						}
					}
				} else {
					// No data: a dash, drawn with the reset paint because the color is only set
					// when contentData exists.
					canvas.drawText("-", horizontalLineX[0],
							(horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
				}
			} else if (i == 2) { // 從上往下數第三條線的數值
				if (contentData != null) {
					setLeftTextPaintColor(functionId, i, leftTextPaint);
					if (period == PERIOD[0]) {
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									// A zero leftCSecondHigh becomes a dash.
									canvas.drawText(
											contentData.leftCSecondHigh[0] != 0 ? contentData.leftCSecondHigh[0] + "" : "-",
											horizontalLineX[0], horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
								} else {
									// Normal view shows RIGHT_PERCENT[1] for stock data.
									canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0],
											horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
								}
							} else {
								// Index data shows leftIndexCSecondHigh, with zero as a dash.
								canvas.drawText(
										contentData.leftIndexCSecondHigh[0] != 0 ? contentData.leftIndexCSecondHigh[0] + "" :
										"-",
										horizontalLineX[0], horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							// D data shows leftDSecondHigh unconditionally.
							canvas.drawText(contentData.leftDSecondHigh[0] + "", horizontalLineX[0],
									horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
						}
					} else if (period == PERIOD[1]) {
						// Column 1 version of the slot 2 choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											contentData.leftCSecondHigh[1] != 0 ? contentData.leftCSecondHigh[1] + "" : "-",
											horizontalLineX[0], horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0],
											horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.leftIndexCSecondHigh[1] != 0 ? contentData.leftIndexCSecondHigh[1] + "" :
										"-",
										horizontalLineX[0], horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(contentData.leftDSecondHigh[1] + "", horizontalLineX[0],
									horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
						}
					} else if (period == PERIOD[2]) {
						// Column 2 version of the slot 2 choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											contentData.leftCSecondHigh[2] != 0 ? contentData.leftCSecondHigh[2] + "" : "-",
											horizontalLineX[0], horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0],
											horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.leftIndexCSecondHigh[2] != 0 ? contentData.leftIndexCSecondHigh[2] + "" :
										"-",
										horizontalLineX[0], horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(contentData.leftDSecondHigh[2] + "", horizontalLineX[0],
									horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
						}
					} else {
						// Fallback column 3 version of the slot 2 choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											contentData.leftCSecondHigh[3] != 0 ? contentData.leftCSecondHigh[3] + "" : "-",
											horizontalLineX[0], horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0],
											horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.leftIndexCSecondHigh[3] != 0 ? contentData.leftIndexCSecondHigh[3] + "" :
										"-",
										horizontalLineX[0], horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(contentData.leftDSecondHigh[3] + "", horizontalLineX[0],
									horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
						}
					}
				} else {
					canvas.drawText("-", horizontalLineX[0],
							horizontalLineY[3] + leftTextSize / 2, leftTextPaint);

				}
			} else if (i == 3) { // 從上往下數第四條（中間）線的數值
				if (contentData != null) {
					setLeftTextPaintColor(functionId, i, leftTextPaint);
					if (period == PERIOD[0]) {
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									// The center C value has no zero check, so a zero center is
									// printed as a number rather than replaced with a dash as on
									// the other rows.
									canvas.drawText(
											contentData.leftCCenter[0] + "", horizontalLineX[0],
											horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
								} else {
									// Normal view shows the center label RIGHT_PERCENT[2] for
									// stock data.
									canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0],
											horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
								}
							} else {
								// Index data prints leftIndexCCenter directly; this is the center
								// reference onDrawIndexCOtherBrokenLine uses when isStock is
								// false.
								canvas.drawText(contentData.leftIndexCCenter[0] + "",
										horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							// D data prints leftDCenter, the center reference of
							// onDrawDOtherBrokenLine.
							canvas.drawText(contentData.leftDCenter[0] + "", horizontalLineX[0],
									horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
						}
					} else if (period == PERIOD[1]) {
						// Column 1 version of the center-row choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											contentData.leftCCenter[1] + "", horizontalLineX[0],
											horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0],
											horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
								}
							} else {
								canvas.drawText(contentData.leftIndexCCenter[1] + "",
										horizontalLineX[0], horizontalLineY[5]
												+ leftTextSize / 2, leftTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(contentData.leftDCenter[1] + "", horizontalLineX[0],
									horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
						}
					} else if (period == PERIOD[2]) {
						// Column 2 version of the center-row choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											contentData.leftCCenter[2] + "", horizontalLineX[0],
											horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0],
											horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
								}
							} else {
								canvas.drawText(contentData.leftIndexCCenter[2] + "",
										horizontalLineX[0], horizontalLineY[5]
												+ leftTextSize / 2, leftTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(contentData.leftDCenter[2] + "", horizontalLineX[0],
									horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
						}
					} else {
						// Fallback column 3 version of the center-row choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											contentData.leftCCenter[3] + "", horizontalLineX[0],
											horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0],
											horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
								}
							} else {
								canvas.drawText(contentData.leftIndexCCenter[3] + "",
										horizontalLineX[0], horizontalLineY[5]
												+ leftTextSize / 2, leftTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(contentData.leftDCenter[3] + "", horizontalLineX[0],
									horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
						}
					}
				} else {
					// Without data the left center row also prints "0".
					canvas.drawText("0", horizontalLineX[0],
							horizontalLineY[5] + leftTextSize / 2, leftTextPaint);

				}
			} else if (i == 4) { // 從上往下數第五條線的數值
				if (contentData != null) {
					setLeftTextPaintColor(functionId, i, leftTextPaint);
					if (period == PERIOD[0]) {
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									// A zero leftCSecondLow becomes a dash.
									canvas.drawText(
											contentData.leftCSecondLow[0] != 0 ? contentData.leftCSecondLow[0] + "" : "-",
											horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
								} else {
									// Normal view shows RIGHT_PERCENT[3] for stock data.
									canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0],
											horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
								}
							} else {
								// Index data prints leftIndexCSecondLow, with zero as a dash.
								canvas.drawText(
										contentData.leftIndexCSecondLow[0] != 0 ? contentData.leftIndexCSecondLow[0] + "" :
										"-",
										horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							// D data prints leftDSecondLow with no zero check.
							canvas.drawText(contentData.leftDSecondLow[0] + "", horizontalLineX[0],
									horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
						}
					} else if (period == PERIOD[1]) {
						// Column 1 version of the slot 4 choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											contentData.leftCSecondLow[1] != 0 ? contentData.leftCSecondLow[1] + "" : "-",
											horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0],
											horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.leftIndexCSecondLow[1] != 0 ? contentData.leftIndexCSecondLow[1] + "" :
										"-",
										horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(contentData.leftDSecondLow[1] + "", horizontalLineX[0],
									horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
						}
					} else if (period == PERIOD[2]) {
						// Column 2 version of the slot 4 choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											contentData.leftCSecondLow[2] != 0 ? contentData.leftCSecondLow[2] + "" : "-",
											horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0],
											horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.leftIndexCSecondLow[2] != 0 ? contentData.leftIndexCSecondLow[2] + "" :
										"-",
										horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(contentData.leftDSecondLow[2] + "", horizontalLineX[0],
									horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
						}
					} else {
						// Fallback column 3 version of the slot 4 choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											contentData.leftCSecondLow[3] != 0 ? contentData.leftCSecondLow[3] + "" : "-",
											horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0],
											horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.leftIndexCSecondLow[3] != 0 ? contentData.leftIndexCSecondLow[3] + "" :
										"-",
										horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(contentData.leftDSecondLow[3] + "", horizontalLineX[0],
									horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
						}
					}
				} else {
					canvas.drawText("-", horizontalLineX[0],
							horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
				}
			} else if (i == 5) { // 從上往下數第六條線的數值
				if (contentData != null) {
					setLeftTextPaintColor(functionId, i, leftTextPaint);
					if (period == PERIOD[0]) {
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									// A zero leftCFirstLow becomes a dash.
									canvas.drawText(
											contentData.leftCFirstLow[0] != 0 ? contentData.leftCFirstLow[0] + "" : "-",
											horizontalLineX[0],
											(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0],

											(horizontalLineY[9] + horizontalLineY[8]) / 2 + leftTextSize / 2, leftTextPaint);
								}
							} else {
								// Index data prints leftIndexCFirstLow, with zero as a dash.
								canvas.drawText(
										contentData.leftIndexCFirstLow[0] != 0 ? contentData.leftIndexCFirstLow[0] + "" :
										"-",
										horizontalLineX[0],
										(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, leftTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							// D data prints leftDFirstLow with no zero check.
							canvas.drawText(contentData.leftDFirstLow[0] + "", horizontalLineX[0],
									(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, leftTextPaint);
						}
					} else if (period == PERIOD[1]) {
						// Column 1 version of the slot 5 choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											contentData.leftCFirstLow[1] != 0 ? contentData.leftCFirstLow[1] + "" : "-",
											horizontalLineX[0],
											(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0],
											(horizontalLineY[9] + horizontalLineY[8]) / 2 + leftTextSize / 2, leftTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.leftIndexCFirstLow[1] != 0 ? contentData.leftIndexCFirstLow[1] + "" :
										"-",
										horizontalLineX[0],
										(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, leftTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(contentData.leftDFirstLow[1] + "", horizontalLineX[0],
									(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, leftTextPaint);
						}
					} else if (period == PERIOD[2]) {
						// Column 2 version of the slot 5 choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											contentData.leftCFirstLow[2] != 0 ? contentData.leftCFirstLow[2] + "" : "-",
											horizontalLineX[0],
											(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0],
											(horizontalLineY[9] + horizontalLineY[8]) / 2 + leftTextSize / 2, leftTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.leftIndexCFirstLow[2] != 0 ? contentData.leftIndexCFirstLow[2] + "" :
										"-",
										horizontalLineX[0],
										(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, leftTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(contentData.leftDFirstLow[2] + "", horizontalLineX[0],
									(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, leftTextPaint);
						}
					} else {
						// Fallback column 3 version of the slot 5 choices.
						if (functionId.equals(FUNCTION_ID[2])) {
							if (contentData.isStock) {
								if (fullScreen) {
									canvas.drawText(
											contentData.leftCFirstLow[3] != 0 ? contentData.leftCFirstLow[3] + "" : "-",
											horizontalLineX[0],
											(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0],
											(horizontalLineY[9] + horizontalLineY[8]) / 2 + leftTextSize / 2, leftTextPaint);
								}
							} else {
								canvas.drawText(
										contentData.leftIndexCFirstLow[3] != 0 ? contentData.leftIndexCFirstLow[3] + "" :
										"-",
										horizontalLineX[0],
										(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, leftTextPaint);
							}
						} else if (functionId.equals(FUNCTION_ID[3])) {
							canvas.drawText(contentData.leftDFirstLow[3] + "", horizontalLineX[0],
									(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, leftTextPaint);
						}
					}
				} else {
					canvas.drawText("-", horizontalLineX[0],
							(horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, leftTextPaint);
				}
			} else { // 最下面的子指標
				if (contentData != null) {
					if (leftSubText != null) {
						if (contentData.isStock) {
							if (fullScreen) {
								canvas.drawText(leftSubText,
										horizontalLineX[0], (horizontalLineY[9] + horizontalLineY[10]) / 2 + leftTextSize / 2, leftTextPaint);
							} else {
								// Only stock data in the normal view gets the slot 6 color; full
								// screen and index data keep the reset paint.
								setLeftTextPaintColor(functionId, i, leftTextPaint);
								canvas.drawText(leftSubText,
										horizontalLineX[0], (horizontalLineY[9] + horizontalLineY[10]) / 2 + leftTextSize / 2, leftTextPaint);
							}
						} else {
							canvas.drawText(leftSubText,
									horizontalLineX[0], (horizontalLineY[9] + horizontalLineY[10]) / 2 + leftTextSize / 2, leftTextPaint);
						}
					} else {
						// Data present but no sub text: a dash.
						canvas.drawText("-", horizontalLineX[0],
								(horizontalLineY[9] + horizontalLineY[10]) / 2 + leftTextSize / 2, leftTextPaint);
					}
				} else {
					canvas.drawText("-", horizontalLineX[0],
							(horizontalLineY[9] + horizontalLineY[10]) / 2 + leftTextSize / 2, leftTextPaint);
				}
			}
		}
	}

	/**
	 * Empty override: this view draws nothing in the vertical data hook.
	 */
	@Override
	public void onDrawVerticalData(Canvas canvas) {
	}

	/**
	 * Builds one point per column for the main price series and passes the collected coordinates
	 * to the inherited drawPriceLine. The value source and mapper depend on the function id, on
	 * stock versus index data and on fullScreen.
	 */
	@Override
	public void onDrawPrice(Canvas canvas) {
		if (contentData != null) {
			// The path and coordinate lists are fresh on every draw, so points from an earlier
			// frame never carry over.
			Path path = new Path();
			ArrayList<Float> arrayX = new ArrayList<Float>();
			ArrayList<Float> arrayY = new ArrayList<Float>();
			// tempVerticalIdx counts down while i counts up, so the leftmost column reads the last
			// item; for example, with verticalDivideNum = 4, column i = 0 reads item 4 and column
			// i = 4 reads item 0.
			int tempVerticalIdx = verticalDivideNum;
			float currentX = 0;

			// The loop runs verticalDivideNum + 1 times. The second condition stops it if the
			// countdown passes zero, which cannot happen before the first condition does.
			for (int i = 0; i < verticalDivideNum + 1 && tempVerticalIdx >= 0; i++, tempVerticalIdx--) {
				float price = 0;
				// The item lookup sits inside the try, so a missing item or a field that does not
				// parse (after trimming and removing thousands separators) leaves price at 0 for
				// this column instead of aborting the draw.
				try {
					if (contentData.isStock) {
						if (functionId.equals(FUNCTION_ID[2])) {
							if (fullScreen) {
								price = Float.parseFloat(contentData.item.get(tempVerticalIdx).f.trim().replaceAll(",", ""));
							} else {
								price = Float.parseFloat(contentData.item.get(tempVerticalIdx).f.trim().replaceAll(",", ""));
							}
						} else {
							price = Float.parseFloat(contentData.item.get(tempVerticalIdx).f.trim().replaceAll(",", ""));
						}
					} else {
						// Index data takes its value from field j instead of f.
						price = Float.parseFloat(contentData.item.get(tempVerticalIdx).j.trim().replaceAll(",", ""));
					}
				} catch (Exception e) {
				}

				// The point sits at the midpoint of the column, which requires verticalLineX to
				// hold verticalDivideNum + 2 entries; for example, verticalLineX[0] = 0 and
				// verticalLineX[1] = 50 give x = 25.
				currentX = (verticalLineX[i] + verticalLineX[i + 1]) / 2; // 每個區段中點的x
				// 依目前的週期選用contentData中對應的資料
				if (period == PERIOD[0]) {
					// Each period branch differs only in the column index passed on (0 to 3), so
					// the mapping stays in step with the labels drawn for the same period.
					if (functionId.equals(FUNCTION_ID[2])) {
						if (contentData.isStock) {
							// Full-screen stock data under FUNCTION_ID[2] adds no point here, so
							// the price list stays empty in that mode.
							if (!fullScreen) {
								collectPricePoints(0, i, price,
										arrayX, arrayY, currentX, path);
							}
						} else {
							// Index data under FUNCTION_ID[2] is mapped against the right index
							// references (isStock argument true), so the line lines up with the
							// right-column index labels.
							onDrawIndexCOtherBrokenLine(0, i, arrayX, arrayY, price, true, currentX, path);
						}
					} else {
						// Any function id other than FUNCTION_ID[2] sends the value to
						// collectPricePoints with the column index, x and shared lists.
						collectPricePoints(0, i, price,
								arrayX, arrayY, currentX, path);
					}
				} else if (period == PERIOD[1]) {
					// Period 1: same routing with column index 1.
					if (functionId.equals(FUNCTION_ID[2])) {
						if (contentData.isStock) {
							if (!fullScreen) {
								collectPricePoints(1, i,
										price, arrayX, arrayY, currentX, path);
							}
						} else {
							onDrawIndexCOtherBrokenLine(1, i, arrayX, arrayY, price, true, currentX, path);
						}
					} else {
						collectPricePoints(1, i, price,
								arrayX, arrayY, currentX, path);
					}
				} else if (period == PERIOD[2]) {
					// Period 2: same routing with column index 2.
					if (functionId.equals(FUNCTION_ID[2])) {
						if (contentData.isStock) {
							if (!fullScreen) {
								collectPricePoints(2, i,
										price, arrayX, arrayY, currentX, path);
							}
						} else {
							onDrawIndexCOtherBrokenLine(2, i, arrayX, arrayY, price, true, currentX, path);
						}
					} else {
						collectPricePoints(2, i, price,
								arrayX, arrayY, currentX, path);
					}
				} else {
					// Any other period: same routing with column index 3.
					if (functionId.equals(FUNCTION_ID[2])) {
						if (contentData.isStock) {
							if (!fullScreen) {
								collectPricePoints(3, i,
										price, arrayX, arrayY, currentX, path);
							}
						} else {
							onDrawIndexCOtherBrokenLine(3, i, arrayX, arrayY, price, true, currentX, path);
						}
					} else {
						collectPricePoints(3, i,
								price, arrayX, arrayY, currentX, path);
					}
				}
			}

			// drawPriceLine runs once after every column has been visited and receives the path
			// and both lists built above.
			drawPriceLine(canvas, path, arrayX, arrayY);
		}
	}

	/**
	 * 依各區段的數值計算點位，畫出折線與各點
	 *
	 * @param canvas
	 */
	@Override
	public void onDrawOtherBrokenLine(Canvas canvas) {
		// With no contentData nothing is drawn, and only FUNCTION_ID[2] and FUNCTION_ID[3] produce
		// this second series.
		if (contentData != null) {
			if (functionId.equals(FUNCTION_ID[2])) {
				if (contentData.isStock) {	 // 股票時
					// Stock case: the value comes from field l and is placed against the five
					// RIGHT_PERCENT thresholds.
					Path path = new Path();
					int tempVerticalIdx = verticalDivideNum;
					ArrayList<Float> arrayX = new ArrayList<Float>();
					ArrayList<Float> arrayY = new ArrayList<Float>();

					// Same reverse walk as onDrawPrice: column i reads item verticalDivideNum - i.
					for (int i = 0; i < verticalDivideNum + 1 && tempVerticalIdx >= 0; i++, tempVerticalIdx--) {
						float price = 0.0f;
						if (contentData.isStock) {
							// Unlike onDrawPrice, the item lookup and trim happen outside the try,
							// so a short item list or a null field throws out of this draw call;
							// only a parse failure is caught and leaves price at 0.
							StringBuilder priceStringBuilder = new StringBuilder(contentData.item.get(tempVerticalIdx).l.trim().replaceAll(",", ""));
							try {
								price = Float.parseFloat(priceStringBuilder.toString());
							} catch (Exception e) {
							}
						} else {
							StringBuilder priceStringBuilder = new StringBuilder(contentData.item.get(tempVerticalIdx).h.trim().replaceAll(",", ""));
							try {
								price = Float.parseFloat(priceStringBuilder.toString());
							} catch (Exception e) {
							}
						}

						// 每個區段中點的x
						float currentX = (verticalLineX[i] + verticalLineX[i + 1]) / 2;
						// 依目前的週期選用contentData中對應的資料
						if (period == PERIOD[0]) {
							// The column index is passed for symmetry, but onDrawCOtherBrokenLine
							// reads only the RIGHT_PERCENT thresholds, so every period maps the
							// same way.
							onDrawCOtherBrokenLine(0, i, arrayX, arrayY, price, currentX, path);
						} else if (period == PERIOD[1]) {
							onDrawCOtherBrokenLine(1, i, arrayX, arrayY, price, currentX, path);
						} else if (period == PERIOD[2]) {
							onDrawCOtherBrokenLine(2, i, arrayX, arrayY, price, currentX, path);
						} else {
							onDrawCOtherBrokenLine(3, i, arrayX, arrayY, price, currentX, path);
						}
					}

					// The mappers add one x and one y per call, so both lists have the same
					// length.
					int count = arrayX.size();

					// The first point starts the path with moveTo and every later point extends it
					// with lineTo; with no points the path stays empty.
					for (int i = 0; i < count; i++) {
						if (i == 0) {
							path.moveTo(arrayX.get(i), arrayY.get(i));
						} else {
							path.lineTo(arrayX.get(i), arrayY.get(i));
						}
					}

					// The line is drawn before the dots so the dots appear on top of it.
					canvas.drawPath(path, twoOtherLinePaint);

					// A dot is drawn at every collected vertex with twoOtherPointPaint.
					for (int i = 0; i < count; i++) {
						canvas.drawPoint(arrayX.get(i), arrayY.get(i), twoOtherPointPaint);
					}
				} else {	// 大盤（指數）時

					// Index case: the value comes from field i and is mapped against the left
					// index references.
					Path path = new Path();
					int tempVerticalIdx = verticalDivideNum;
					ArrayList<Float> arrayX = new ArrayList<Float>();
					ArrayList<Float> arrayY = new ArrayList<Float>();

					for (int i = 0; i < verticalDivideNum + 1 && tempVerticalIdx >= 0; i++, tempVerticalIdx--) {
						// 使用左邊的數值
						float leftPrice = 0.0f;

						// A field that fails to parse leaves leftPrice at 0, which is then mapped
						// like any other value.
						StringBuilder leftPriceStringBuilder = new StringBuilder(contentData.item.get(tempVerticalIdx).i.trim().replaceAll(",", ""));
						try {
							leftPrice = Float.parseFloat(leftPriceStringBuilder.toString());
						} catch (Exception e) {
						}

						StringBuilder rightPriceStringBuilder = new StringBuilder(contentData.item.get(tempVerticalIdx).j.trim().replaceAll(",", ""));
						try {
							Float.parseFloat(rightPriceStringBuilder.toString());
						} catch (Exception e) {
						}

						// 每個區段中點的x
						float currentX = (verticalLineX[i] + verticalLineX[i + 1]) / 2;
						// 依目前的週期選用contentData中對應的資料
						if (period == PERIOD[0]) {
							// isStock false selects the left index arrays, the same ones printed
							// in the left column for index data.
							onDrawIndexCOtherBrokenLine(0, i, arrayX, arrayY, leftPrice, false, currentX, path);
						} else if (period == PERIOD[1]) {
							onDrawIndexCOtherBrokenLine(1, i, arrayX, arrayY, leftPrice, false, currentX, path);
						} else if (period == PERIOD[2]) {
							onDrawIndexCOtherBrokenLine(2, i, arrayX, arrayY, leftPrice, false, currentX, path);
						} else {
							onDrawIndexCOtherBrokenLine(3, i, arrayX, arrayY, leftPrice, false, currentX, path);
						}
					}

					// Path building and drawing match the stock case above.
					int count = arrayX.size();

					for (int i = 0; i < count; i++) {
						if (i == 0) {
							path.moveTo(arrayX.get(i), arrayY.get(i));
						} else {
							path.lineTo(arrayX.get(i), arrayY.get(i));
						}
					}

					canvas.drawPath(path, twoOtherLinePaint);
					for (int i = 0; i < count; i++) {
						canvas.drawPoint(arrayX.get(i), arrayY.get(i), twoOtherPointPaint);
					}
				}
			} else if (functionId.equals(FUNCTION_ID[3])) {
				// FUNCTION_ID[3] reads field m for stocks and h for index data and maps both
				// against the left D references.
				Path path = new Path();
				ArrayList<Float> arrayX = new ArrayList<Float>();
				ArrayList<Float> arrayY = new ArrayList<Float>();
				int tempVerticalIdx = verticalDivideNum;

				for (int i = 0; i < verticalDivideNum + 1 && tempVerticalIdx >= 0; i++, tempVerticalIdx--) {
					float price = 0.0f;

					StringBuilder priceStringBuilder;

					if (contentData.isStock) {
						// Besides thousands separators, a percent sign is removed here so values
						// written as percentages still parse.
						priceStringBuilder = new StringBuilder(contentData.item.get(tempVerticalIdx).m.trim().replaceAll(",", "").replace("%", ""));
					} else {
						priceStringBuilder = new StringBuilder(contentData.item.get(tempVerticalIdx).h.trim().replaceAll(",", "").replace("%", ""));
					}

					// A parse failure leaves price at 0.
					try {
						price = Float.parseFloat(priceStringBuilder.toString());
					} catch (Exception e) {
					}

					// 每個區段中點的x
					float currentX = (verticalLineX[i] + verticalLineX[i + 1]) / 2;
					// 依目前的週期選用contentData中對應的資料
					if (period == PERIOD[0]) {
						// The column index picks which leftD reference set onDrawDOtherBrokenLine
						// uses.
						onDrawDOtherBrokenLine(0, i, arrayX, arrayY, price, currentX, path);
					} else if (period == PERIOD[1]) {
						onDrawDOtherBrokenLine(1, i, arrayX, arrayY, price, currentX, path);

					} else if (period == PERIOD[2]) {
						onDrawDOtherBrokenLine(2, i, arrayX, arrayY, price, currentX, path);

					} else {
						onDrawDOtherBrokenLine(3, i, arrayX, arrayY, price, currentX, path);
					}
				}

				// The path is built from the collected points and drawn with the same line and
				// point paints as the FUNCTION_ID[2] series.
				int count = arrayX.size();
				for (int i = 0; i < count; i++) {
					if (i == 0) {
						path.moveTo(arrayX.get(i), arrayY.get(i));
					} else {
						path.lineTo(arrayX.get(i), arrayY.get(i));
					}
				}

				canvas.drawPath(path, twoOtherLinePaint);
				for (int i = 0; i < count; i++) {
					canvas.drawPoint(arrayX.get(i), arrayY.get(i), twoOtherPointPaint);
				}
			}
		}
	}

	/**
	 * 依RIGHT_PERCENT的比例把數值換算成Y座標，並加入座標陣列
	 *
	 * @param index      週期索引（未使用）
	 * @param current    目前的區段索引（未使用）
	 * @param arrayX     儲存X座標的陣列
	 * @param arrayY     儲存Y座標的陣列
	 * @param price      要標示的數值
	 * @param currentX   目前的x座標
	 * @param offsetPath 未使用
	 */
	private void onDrawCOtherBrokenLine(int index, int current, ArrayList<Float> arrayX, ArrayList<Float> arrayY,
										float price, float currentX, Path offsetPath) {
		String firstPercentString = RIGHT_PERCENT[2];  // 中間
		String secondPercentString = RIGHT_PERCENT[0];  // 最上
		String thirdPercentString = RIGHT_PERCENT[1];   // 上方第二
		String fourthPercentString = RIGHT_PERCENT[4]; // 最下
		String fiveithPercentString = RIGHT_PERCENT[3];// 下方第二
		// The strings are parsed on every call with no catch, so a non-numeric RIGHT_PERCENT entry
		// throws NumberFormatException out of the draw.
		float firstPercent = Float.parseFloat(firstPercentString);
		float secondPercent = Float.parseFloat(secondPercentString);
		float thirdPercent = Float.parseFloat(thirdPercentString);
		float fourthPercent = Float.parseFloat(fourthPercentString);
		float fiveithPercent = Float.parseFloat(fiveithPercentString);

		if (price > firstPercent) {
			// Equality is exact float comparison, so only values that parse to the same float as
			// the label snap directly to the line.
			if (price == secondPercent) {
				arrayY.add(horizontalLineY[1]);
			} else if (price == thirdPercent) {
				arrayY.add(horizontalLineY[3]);
			} else if (price < thirdPercent) {
				int _y = (int) ((thirdPercent - price) / ((thirdPercent - firstPercent) / (horizontalLineY[5] -
						horizontalLineY[3])));
				arrayY.add(horizontalLineY[3] + _y);
			} else {
				int _y = (int) ((secondPercent - price) / ((secondPercent - thirdPercent) / (horizontalLineY[3] -
						horizontalLineY[1])));
				arrayY.add(horizontalLineY[1] + _y);
			}
			arrayX.add(currentX);
		} else if (price == firstPercent) {
			arrayX.add(currentX);
			arrayY.add(horizontalLineY[5]);
		} else {
			if (price == fourthPercent) {
				arrayY.add(horizontalLineY[9]);
			} else if (price == fiveithPercent) {
				arrayY.add(horizontalLineY[7]);
			} else if (price > fourthPercent && price < fiveithPercent) {
				int _y = (int) ((fiveithPercent - price) / ((fiveithPercent - fourthPercent) / (horizontalLineY[9] -
						horizontalLineY[7])));
				arrayY.add(horizontalLineY[7] + _y);
			} else {
				int _y = (int) ((firstPercent - price) / ((firstPercent - fiveithPercent) / (horizontalLineY[7] -
						horizontalLineY[5])));
				arrayY.add(horizontalLineY[5] + _y);
			}
			arrayX.add(currentX);
		}
	}

	/**
	 * 依contentData左側D資料把數值換算成Y座標，並加入座標陣列
	 *
	 * @param index      週期索引（0~3）
	 * @param current    目前的區段索引（未使用）
	 * @param arrayX     儲存X座標的陣列
	 * @param arrayY     儲存Y座標的陣列
	 * @param price      要標示的數值
	 * @param currentX   目前的x座標
	 * @param offsetPath 未使用
	 */
	private void onDrawDOtherBrokenLine(int index, int current, ArrayList<Float> arrayX, ArrayList<Float> arrayY,
										float price, float currentX, Path offsetPath) {
		// The five references come from the leftD arrays at the given column, so the mapping
		// follows the same values the left column prints under FUNCTION_ID[3].
		float centerOtherPrice = contentData.leftDCenter[index];
		float firstOtherPrice = contentData.leftDFirstHigh[index];
		float secondOtherPrice = contentData.leftDSecondHigh[index];
		float firstOtherPriceForBadStop = contentData.leftDFirstLow[index];
		float secondOtherPriceForBadStop = contentData.leftDSecondLow[index];


		if (price > centerOtherPrice) { // 往上
			if (price == firstOtherPrice) {
				arrayY.add(horizontalLineY[1]);
			} else if (price == secondOtherPrice) {
				arrayY.add(horizontalLineY[3]);
			} else if (price < secondOtherPrice) {
				// If the second-high and center references are equal, the inner quotient is zero
				// and the float division yields an infinity, which the int cast clamps to
				// Integer.MAX_VALUE or Integer.MIN_VALUE.
				int _y = (int) ((secondOtherPrice - price) / ((secondOtherPrice - centerOtherPrice) / (horizontalLineY[5] -
						horizontalLineY[3])));
				arrayY.add(horizontalLineY[3] + _y);
			} else {
				int _y = (int) ((firstOtherPrice - price) / ((firstOtherPrice - secondOtherPrice) / (horizontalLineY[3]
						- horizontalLineY[1])));
				arrayY.add(horizontalLineY[1] + _y);
			}
			arrayX.add(currentX);
		} else if (price == centerOtherPrice) {
			arrayX.add(currentX);
			arrayY.add(horizontalLineY[5]);
		} else { // 往下的話
			if (price == firstOtherPriceForBadStop) {
				arrayY.add(horizontalLineY[9]);
			} else if (price == secondOtherPriceForBadStop) {
				arrayY.add(horizontalLineY[7]);
			} else if (price < secondOtherPriceForBadStop) {
				int _y = (int) ((secondOtherPriceForBadStop - price) / ((secondOtherPriceForBadStop -
						firstOtherPriceForBadStop) / (horizontalLineY[9] - horizontalLineY[7])));
				arrayY.add(horizontalLineY[7] + _y);
			} else {
				int _y = (int) ((centerOtherPrice - price) / ((centerOtherPrice - secondOtherPriceForBadStop) /
						(horizontalLineY[7] - horizontalLineY[5])));
				arrayY.add(horizontalLineY[5] + _y);
			}
			arrayX.add(currentX);
		}
	}

	/**
	 * 依contentData的指數資料把數值換算成Y座標，並加入座標陣列
	 *
	 * @param index      週期索引（0~3）
	 * @param current    目前的區段索引（未使用）
	 * @param arrayX     儲存X座標的陣列
	 * @param arrayY     儲存Y座標的陣列
	 * @param price      要標示的數值
	 * @param isStock    true時使用右側的指數資料，否則使用左側的指數資料
	 * @param currentX   目前的x座標
	 * @param offsetPath 未使用
	 */
	private void onDrawIndexCOtherBrokenLine(int index, int current, ArrayList<Float> arrayX, ArrayList<Float> arrayY,
											 float price, boolean isStock, float currentX, Path offsetPath) {
		float centerPercent;
		float firstPercent;
		float secondPercent;
		float firstPercentForBadStop;
		float secondPercentForBadStop;

		// The flag only chooses which index arrays supply the references: onDrawPrice passes true
		// (right set) and onDrawOtherBrokenLine passes false (left set).
		if (isStock) {  // 右側的指數資料
			centerPercent = contentData.rightIndexCCenter[index];
			firstPercent = contentData.rightIndexCFirstHigh[index];
			secondPercent = contentData.rightIndexCSecondHigh[index];
			firstPercentForBadStop = contentData.rightIndexCFirstLow[index];
			secondPercentForBadStop = contentData.rightIndexCSecondLow[index];
		} else {  // 左側的指數資料
			centerPercent = contentData.leftIndexCCenter[index];
			firstPercent = contentData.leftIndexCFirstHigh[index];
			secondPercent = contentData.leftIndexCSecondHigh[index];
			firstPercentForBadStop = contentData.leftIndexCFirstLow[index];
			secondPercentForBadStop = contentData.leftIndexCSecondLow[index];
		}


		// From here the placement matches onDrawDOtherBrokenLine, with the index references in
		// place of the D ones.
		if (price > centerPercent) { // 往上
			if (price == firstPercent) {
				arrayY.add(horizontalLineY[1]);
			} else if (price == secondPercent) {
				arrayY.add(horizontalLineY[3]);
			} else if (price < secondPercent) {
				// For example, with a center of 100, a second-high of 110, Y3 = 60 and Y5 = 100, a
				// value of 105 gives (110 - 105) / (10 / 40) = 20, so Y = 80.
				int _y = (int) ((secondPercent - price) / ((secondPercent - centerPercent) / (horizontalLineY[5] - horizontalLineY[3])));
				arrayY.add(horizontalLineY[3] + _y);
			} else {
				int _y = (int) ((firstPercent - price) / ((firstPercent - secondPercent) / (horizontalLineY[3] - horizontalLineY[1])));
				arrayY.add(horizontalLineY[1] + _y);
			}
			arrayX.add(currentX);
		} else if (price == centerPercent) {
			arrayX.add(currentX);
			arrayY.add(horizontalLineY[5]);
		} else {
			if (price == firstPercentForBadStop) {
				arrayY.add(horizontalLineY[9]);
			} else if (price == secondPercentForBadStop) {
				arrayY.add(horizontalLineY[7]);
			} else if (price < secondPercentForBadStop) {
				int _y = (int) ((secondPercentForBadStop - price) / ((secondPercentForBadStop - firstPercentForBadStop) / (horizontalLineY[9] - horizontalLineY[7])));
				arrayY.add(horizontalLineY[7] + _y);
			} else {
				int _y = (int) ((centerPercent - price) / ((centerPercent - secondPercentForBadStop) / (horizontalLineY[7] - horizontalLineY[5])));
				arrayY.add(horizontalLineY[5] + _y);
			}
			arrayX.add(currentX);
		}
	}
}
