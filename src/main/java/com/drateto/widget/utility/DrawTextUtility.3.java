package com.drateto.widget.utility;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import java.text.DecimalFormat;

/**
 * Draws one cell of a quote row, chosen by a column id. The Rect and both Paints are static and
 * reused by every call, so two calls must never draw at the same time.
 */
public class DrawTextUtility {

	private static int fractionDistance;

	private static Rect rect = new Rect();
	private static Paint textPaint = new Paint();
	private static Paint bgPaint = new Paint();

	/**
	 * When set, the change column shows magnitude only, a zero change uses A08, and the bracketed
	 * volume in the combined columns always uses Z06.
	 */
	static boolean enabled = false;

	/**
	 * A null stkItem draws nothing. A null id draws marketPrice as plain text using the original
	 * edge coordinates. Each id reads its own slot in values, and the same index means different
	 * things for different ids. A non-null paint replaces the computed colors and skips the
	 * background.
	 */
	public static void drawTextByTick(Context context, String id, String[] values, String marketPrice, STKItem stkItem, float left, float top, float right, float bottom, Canvas canvas, float size, int align, Paint paint, int color) {
		if (stkItem == null)
			return;
		if (id == null)

			drawSimpleText(context, left, top, right, bottom, canvas, size, paint, marketPrice, align);
		else {
			// from here on right and bottom hold the width and height of the cell
			right = right - left;
			// For example, left 100 and right 260 give a width of 160.
			bottom = bottom - top;
			// This is 2 dp in pixels, recomputed on every keyed call. For example, density 3.0
			// gives 6.
			fractionDistance = (int) (2 * context.getResources().getDisplayMetrics().density);

			// The shared paints are reset so that no color, size or flag carries over from the
			// previous cell. The background defaults to Z04.
			textPaint.reset();
			bgPaint.reset();
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(color);
			textPaint.setTextSize(size);

			if (id.equals("DATE")) {
				String str1 = values[0];
				// The three-part placeholder replaces a null time in every mode, but replaces "--"
				// only in mode 0.
				if (str1 == null || (CommonInfo.showMode == 0 && str1.equals("--")))
					values[0] = "--" + ":" + "--" + ":" + "--";

				// Without a caller paint, the color argument is overridden by Z06.
				if (paint == null) {
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					drawNormal(canvas, values[0].trim(), left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, values[0].trim(), left, top, right, bottom, size, align, paint);

			} else if (id.equals("BUY")) {
				// In mode 0 a "--" price skips fraction conversion. Type "ZZ" always shows "--".
				String price = (CommonInfo.showMode == 0 && values[1] != null && values[1].equals("--")) ? "--" : STKItemUtility.convertFractionFormat(stkItem.specialTag, values[1]);
				if (stkItem.type != null && stkItem.type.equals("ZZ"))
					price = "--";
				if (paint == null) {
					// In mode 0, "--" is caught before the blank branch, so it keeps the default
					// background and is not passed to formatPrice.
					if (CommonInfo.showMode == 0 && price != null && price.equals("--"))
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else if (price == null || price.equals("0") || price.equals("--")) {
						if (CommonInfo.showMode == 3)
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						else
							textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
						price = FinanceFormat.formatPrice(stkItem.marketType, price);
					} else {
						// The limit prices are compared with the converted but still unformatted
						// price, so this check must come before the formatting call further down.
						if (stkItem.upPrice != null && stkItem.upPrice.equals(price)) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
							bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
						} else if (stkItem.downPrice != null && stkItem.downPrice.equals(price)) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
							bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
						} else {
							textPaint.setColor(getFinanceColor(stkItem.yClose, price));
						}
						// Formatting happens only after the colors are chosen. The 市價 check below
						// then overrides those colors when the formatted text is that label.
						price = FinanceFormat.formatPriceCheckMarketPrice(stkItem, price);

						if (price.equals("市價")) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
							bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
						}
					}

					// The background is inset by 1 dp on each side. For example, at density 2 a
					// 160x40 cell at (100,50) fills (102,52) to (258,88).
					canvas.drawRect(left + context.getResources().getDisplayMetrics().density,
							top + context.getResources().getDisplayMetrics().density,
							left + right - context.getResources().getDisplayMetrics().density,
							top + bottom - context.getResources().getDisplayMetrics().density,
							bgPaint);

					if (CommonUtility.isShowFraction(context, stkItem)) {
						drawFraction(canvas, price, stkItem, left, top, right, bottom, size, textPaint, align);
					} else
					drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				} else {

					if (CommonUtility.isShowFraction(context, stkItem)) {
						// The fraction path uses plain formatPrice, so the 市價 label is never
						// produced here. Only the normal path checks for it and recolors the
						// caller's paint.
						price = FinanceFormat.formatPrice(stkItem.marketType, price);
						drawFraction(canvas, price, stkItem, left, top, right, bottom, size, paint, align);
					} else {
						price = FinanceFormat.formatPriceCheckMarketPrice(stkItem, price);
						if (price.equals("市價")) {
							paint.setColor(SkinUtility.getColor(SkinKey.Z06));
						}
						drawNormal(canvas, price, left, top, right, bottom, size, align, paint);
					}
				}
			} else if (id.equals("SELL")) {
				// This mirrors BUY but reads values[2].
				String price = (CommonInfo.showMode == 0 && values[2] != null && values[2].equals("--")) ? "--" : STKItemUtility.convertFractionFormat(stkItem.specialTag, values[2]);
				if (stkItem.type != null && stkItem.type.equals("ZZ"))
					price = "--";

				if (paint == null) {
					if (CommonInfo.showMode == 0 && price != null && price.equals("--"))
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else if (price == null || price.equals("0") || price.equals("--")) {
						if (CommonInfo.showMode == 3)
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						else
							textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
						price = FinanceFormat.formatPrice(stkItem.marketType, price);
					} else {
						if (stkItem.upPrice != null && stkItem.upPrice.equals(price)) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
							bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
						} else if (stkItem.downPrice != null && stkItem.downPrice.equals(price)) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
							bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
						} else {
							textPaint.setColor(getFinanceColor(stkItem.yClose, price));
						}
						price = FinanceFormat.formatPriceCheckMarketPrice(stkItem, price);

						if (price.equals("市價")) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
							bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
						}
					}

					canvas.drawRect(left + context.getResources().getDisplayMetrics().density,
							top + context.getResources().getDisplayMetrics().density,
							left + right - context.getResources().getDisplayMetrics().density,
							top + bottom - context.getResources().getDisplayMetrics().density,
							bgPaint);

					if (CommonUtility.isShowFraction(context, stkItem)) {
						drawFraction(canvas, price, stkItem, left, top, right, bottom, size, textPaint, align);
					} else
						drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				} else {
					if (CommonUtility.isShowFraction(context, stkItem)) {
						price = FinanceFormat.formatPrice(stkItem.marketType, price);
						drawFraction(canvas, price, stkItem, left, top, right, bottom, size, paint, align);
					} else {
						price = FinanceFormat.formatPriceCheckMarketPrice(stkItem, price);
						if (price.equals("市價")) {
							paint.setColor(SkinUtility.getColor(SkinKey.Z06));
						}

						drawNormal(canvas, price, left, top, right, bottom, size, align, paint);
					}
				}
			} else if (id.equals("DEAL")) {
				// Unlike BUY and SELL, type "ZZ" does not blank the price here, and formatting is
				// applied only when drawing.
				String price = (CommonInfo.showMode == 0 && values[3] != null && values[3].equals("--")) ? "--" : STKItemUtility.convertFractionFormat(stkItem.specialTag, values[3]);

				if (paint == null) {
					if (CommonInfo.showMode == 0 && price != null && price.equals("--"))
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else if (price == null || price.equals("0") || price.equals("--")) {
						if (CommonInfo.showMode == 3)
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						else
							textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
					} else {
						if (stkItem.upPrice != null && stkItem.upPrice.equals(price)) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
							bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
						} else if (stkItem.downPrice != null && stkItem.downPrice.equals(price)) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
							bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
						} else {
							textPaint.setColor(getFinanceColor(stkItem.yClose, price));
						}
					}

					canvas.drawRect(left + context.getResources().getDisplayMetrics().density,
							top + context.getResources().getDisplayMetrics().density,
							left + right - context.getResources().getDisplayMetrics().density,
							top + bottom - context.getResources().getDisplayMetrics().density,
							bgPaint);
					if (CommonUtility.isShowFraction(context, stkItem))
						drawFraction(canvas, FinanceFormat.formatPrice(stkItem.marketType, price), stkItem, left, top, right, bottom, size, textPaint, align);
					else
						drawNormal(canvas, FinanceFormat.formatPrice(stkItem.marketType, price), left, top, right, bottom, size, align, textPaint);
				} else {
					if (CommonUtility.isShowFraction(context, stkItem))
						drawFraction(canvas, FinanceFormat.formatPrice(stkItem.marketType, price), stkItem, left, top, right, bottom, size, paint, align);
					else
						drawNormal(canvas, FinanceFormat.formatPrice(stkItem.marketType, price), left, top, right, bottom, size, align, paint);
				}
			} else if (id.equals("STARTDAY") || id.equals("ODD_STARTDAY") || id.equals("ODD_STARTDAY_AFTER")) {
				// The figure comes from marketPrice. values[5] only picks the color: "0" is green,
				// "1" is red, and other values use Z06 or A18.
				String price = formatVolume(context, marketPrice, stkItem.marketType, stkItem.type, stkItem.unit);
				if (paint == null) {
					if (id.equals("ODD_STARTDAY_AFTER")) {
						// The after-hours odd-lot column uses a fixed color regardless of the
						// remark.
						textPaint.setColor(0xFFFFB600);
					} else {
						String remark = values[5];
						if (remark == null)
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						else if (remark.equals("0"))
							textPaint.setColor(Color.GREEN);
						else if (values[5].equals("1"))
							textPaint.setColor(Color.RED);
						else if (CommonInfo.showMode == 0 && values[5].equals("--"))
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						else
							textPaint.setColor(SkinUtility.getColor(SkinKey.A18));
					}
					drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, price, left, top, right, bottom, size, align, paint);
			} else if (id.equals("UPDN_PRICE")) {
				String price = "--";
				// "--", "0" and "0.0" all mean there is no price, and the cell shows "--".
				if (marketPrice != null && (!marketPrice.equals("--") && !marketPrice.equals("0") && !marketPrice.equals("0.0"))) {
					// Market "06" with no reference close, or a reference close of "0", shows "--"
					// in the neutral color.
					if (stkItem.marketType != null && stkItem.marketType.equals("06") && (stkItem.yClose == null || (stkItem.yClose != null && stkItem.yClose.equals("0")))) {
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					} else {
						if (stkItem.yClose == null) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						} else {
							double temp = Double.parseDouble(marketPrice);
							double yClose = Double.parseDouble(stkItem.yClose);
							double result = temp - yClose;

							// An unchanged price stays "--".
							if (result != 0) {
								textPaint.setColor(FinanceFormat.getFinanceColor(stkItem.yClose, marketPrice));
								bgPaint.setColor(Color.TRANSPARENT);

								// The pattern drops trailing zeros and keeps at most nine fraction
								// digits. For example, 10.3 - 10.0 evaluates to about
								// 0.3000000000000007 and prints as "0.3". A negative result
								// already carries its own minus sign.
								DecimalFormat decimalFormat = new DecimalFormat("#.#########");
								if (enabled) {
									price = FinanceFormat.formatPrice(stkItem.marketType, decimalFormat.format(Math.abs(result)));
								} else
								price = (result > 0 ? "+" : "") + FinanceFormat.formatPrice(stkItem.marketType, decimalFormat.format(result));
							} else {
								if (enabled) {
									textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
								} else {
										textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
								}
							}
						}
					}
				} else {

					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				}
				if (paint == null) {

					// Unlike the other price cells, this background fills the whole cell. It is
					// transparent when the price has changed.
					canvas.drawRect(left, top, left + right, top + bottom, bgPaint);
					if (CommonUtility.isShowFraction(context, stkItem))
						drawFraction(canvas, price, stkItem, left, top, right, bottom, size, textPaint, align);
					else
					drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				} else {
					if (CommonUtility.isShowFraction(context, stkItem))
						drawFraction(canvas, price, stkItem, left, top, right, bottom, size, textPaint, align);
					else
					drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				}

			} else if (id.equals("RANGE")) {
				String price = "--";
				if (marketPrice != null && !marketPrice.equals("0") && !marketPrice.equals("0.0") && !marketPrice.equals("--")) {
					if (stkItem.marketType != null && stkItem.marketType.equals("06") && stkItem.yClose != null && stkItem.yClose.equals("0")) {
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					} else {
						// yClose is read here without a null check, unlike the change column.
						double yClose = Double.parseDouble(stkItem.yClose);
						double range = Double.parseDouble(marketPrice) - yClose;
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						if (range < 0) {
							range = range * -1;
							textPaint.setColor(Color.GREEN);
						} else if (range > 0)
							textPaint.setColor(Color.RED);
						// Percent change is range * 100 / yClose. For example, 105 against 100
						// gives "5.00%". A zero change, a result at or above 100000, or a negative
						// ratio all show "--".
						if ((range * 100 / yClose) > 0 && (range * 100 / yClose) < 100000) {
							price = String.format("%1.2f", range * 100 / yClose) + "%";
							// By this point range is already non-negative, so a fall also gets the
							// plus sign. Only the color tells direction, for example 95 against
							// 100 gives green "+5.00%".
							if (CommonInfo.showMode != 0)
								price = (range > 0 ? "+" : "") + String.format("%1.2f", range * 100 / yClose) + "%";
						} else
							price = "--";
					}
				} else {
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				}
				if (paint == null) {
					drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, price, left, top, right, bottom, size, align, paint);
			} else if (id.equals("VOLUME")) {
				String volume = formatVolume(context, marketPrice, stkItem.marketType, stkItem.type, stkItem.unit);

				if (paint == null) {
					drawNormal(canvas, volume, left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, volume, left, top, right, bottom, size, align, paint);
			} else if (id.equals("UP_STOCK_COUNT")) {
				// Count columns take values[1] through values[5] and show the raw string. In mode
				// 0 a zero count, or a "--" market price, shows "--".
				String price = (CommonInfo.showMode == 0 && ((marketPrice != null && marketPrice.equals("--")) || values[1].equals("0"))) ? "--" : values[1];
				if (paint == null) {
					if (CommonInfo.showMode == 0 && ((marketPrice != null && marketPrice.equals("--")) || values[1].equals("0"))) {
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					} else {
						textPaint.setColor(SkinUtility.getColor(SkinKey.A07));
					}
					drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, price, left, top, right, bottom, size, align, paint);
			} else if (id.equals("DN_STOCK_COUNT")) {
				String price = (CommonInfo.showMode == 0 && ((marketPrice != null && marketPrice.equals("--")) || values[2].equals("0"))) ? "--" : values[2];
				if (paint == null) {
					if (CommonInfo.showMode == 0 && ((marketPrice != null && marketPrice.equals("--")) || values[2].equals("0"))) {
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					} else {
						textPaint.setColor(SkinUtility.getColor(SkinKey.A06));
					}
					drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, price, left, top, right, bottom, size, align, paint);
			} else if (id.equals("UP_STOP_COUNT")) {
				String price = (CommonInfo.showMode == 0 && ((marketPrice != null && marketPrice.equals("--")) || values[3].equals("0"))) ? "--" : values[3];
				if (paint == null) {
					if (CommonInfo.showMode == 0 && ((marketPrice != null && marketPrice.equals("--")) || values[3].equals("0"))) {
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					} else {
						if (CommonInfo.showMode == 0) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.A07));
						} else {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
						}
					}
					drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, price, left, top, right, bottom, size, align, paint);
			} else if (id.equals("DN_STOP_COUNT")) {
				String price = (CommonInfo.showMode == 0 && ((marketPrice != null && marketPrice.equals("--")) || values[4].equals("0"))) ? "--" : values[4];
				if (paint == null) {
					if (CommonInfo.showMode == 0 && ((marketPrice != null && marketPrice.equals("--")) || values[4].equals("0"))) {
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					} else {
						if (CommonInfo.showMode == 0) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.A06));
						} else {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
						}
					}
					drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, price, left, top, right, bottom, size, align, paint);
			} else if (id.equals("MID_STOCK_COUNT")) {
				String price = (CommonInfo.showMode == 0 && ((marketPrice != null && marketPrice.equals("--")) || values[5].equals("0"))) ? "--" : values[5];
				if (paint == null) {
					if (CommonInfo.showMode == 0 && ((marketPrice != null && marketPrice.equals("--")) || values[5].equals("0"))) {
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					} else {
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
					}
					drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, price, left, top, right, bottom, size, align, paint);
			} else if (id.equals("TOTAL_DEAL_MONEY")||id.equals("SIMPLE_TOTAL_DEAL_MONEY")) {
				String price = null;
				// The mode 0 blank check always looks at values[6], even when the figure itself is
				// taken from values[4].
				if (CommonInfo.showMode == 0 && ((marketPrice != null && marketPrice.equals("--")) || values[6].equals("0")))
					price = "--";
				else if (stkItem.marketType != null && stkItem.type != null && ((stkItem.type.equals("ZZ") && (stkItem.marketType.equals("07") || stkItem.marketType.equals("08") || stkItem.marketType.equals("09"))) || (stkItem.marketType.equals("05") && (stkItem.type.equals("02") || stkItem.type.equals("03")))))
					price = values[4];
				else
					price = values[6];
				if (paint == null) {
					if (CommonInfo.showMode == 0 && ((marketPrice != null && marketPrice.equals("--")) || values[6].equals("0"))) {
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					} else {
						if (CommonInfo.showMode == 0) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));

						} else {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z13));
						}
					}

					drawNormal(canvas, formatVolume(context, price, stkItem.marketType, stkItem.type, stkItem.unit), left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, formatVolume(context, price, stkItem.marketType, stkItem.type, stkItem.unit), left, top, right, bottom, size, align, paint);
			} else if (id.equals("INDEX_PRICE")) {
				// && binds tighter than ||, so a values array shorter than eight entries gives
				// "--" in every mode, not just mode 0.
				String price = (CommonInfo.showMode == 0 && marketPrice != null && marketPrice.equals("--") || (values.length <= 7)) ? "--" : values[7];
				if (paint == null) {
					if (CommonInfo.showMode == 0 && marketPrice != null && marketPrice.equals("--"))
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(FinanceFormat.getFinanceColor(stkItem.yClose, (values.length > 7) ? price : ""));
					// Short arrays pass an empty string to formatPrice and to the color lookup
					// above, so index 7 is never read.
					drawNormal(canvas, FinanceFormat.formatPrice(stkItem.marketType, (values.length <= 7) ? "" : price), left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, FinanceFormat.formatPrice(stkItem.marketType, (values.length <= 7) ? "" : price), left, top, right, bottom, size, align, paint);
			} else if (id.equals("SIMPLE_VOLUME")) {
				String volume = formatVolume(context, marketPrice, stkItem.marketType, stkItem.type, stkItem.unit);

				if (paint == null) {
					drawNormal(canvas, volume, left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, volume, left, top, right, bottom, size, align, paint);

			} else if (id.equals("COMBINE_VOLUME")) {
				// With no market price, nothing is drawn in this cell.
				if (marketPrice == null)
					return;
				String startDay = formatVolume(context, stkItem.startDay, stkItem.marketType, stkItem.type, stkItem.unit);
				String volume = " (" + formatVolume(context, marketPrice, stkItem.marketType, stkItem.type, stkItem.unit) + ")";
				// Both parts are fitted together into the cell width and height, and each part is
				// then drawn at that one fitted size.
				float cal = calculateSize(startDay + volume, paint == null ? textPaint : paint, (int) right, (int) bottom, size);
				if (paint == null) {
					textPaint.setTextSize(cal);
					textPaint.getTextBounds(startDay, 0, startDay.length(), rect);
					int startWidth = rect.width();
					// "0" selects the first color pair. Any other value selects the second.
					if (stkItem.ioDishFlag.equals("0")) {
						if(CommonInfo.showMode == 0 && !CommonInfo.NewStockDetailMode){
							textPaint.setColor(0xFF009900);
						} else {
							textPaint.setColor(SkinUtility.getColor(SkinKey.A06));
						}
					} else {
						if(CommonInfo.showMode == 0 && !CommonInfo.NewStockDetailMode){
							textPaint.setColor(0xFF990000);
						} else {
							textPaint.setColor(SkinUtility.getColor(SkinKey.A07));
						}
					}
					drawNormal(canvas, startDay, left, top, startWidth, bottom, cal, align, textPaint);
					// The fitted size is applied again so the bracketed volume matches the
					// start-day part.
					textPaint.setTextSize(cal);

					// The volume part starts 5 px past the measured width of the start-day part
					// and 1 px lower. It gets the width that is left, right - startWidth.
					float x_v = left + startWidth + 5;
					float y_v = top + 1;
					if (enabled) {
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						drawNormal(canvas, volume, x_v, y_v, right - startWidth, bottom, cal, align, textPaint);
					} else {
						if (CommonInfo.showMode != 0) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						} else {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z05));
						}
						drawNormal(canvas, volume, x_v, y_v, right - startWidth, bottom, cal, align, textPaint);
					}
				} else
					drawNormal(canvas, startDay + volume, left, top, right, bottom, size, align, paint);

			} else if (id.equals("COMBINE_ODD_VOLUME")) {
				if (marketPrice == null)
					return;

				String startDay = "";
				if (values != null && values.length > 0) {
					// The first entry of values is preferred. Without it, both parts are formatted
					// from marketPrice.
					startDay = formatVolume(context, values[0], stkItem.marketType, stkItem.type, stkItem.unit);
				} else {
					startDay = formatVolume(context, marketPrice, stkItem.marketType, stkItem.type, stkItem.unit);
				}

				String volume = " (" + formatVolume(context, marketPrice, stkItem.marketType, stkItem.type, stkItem.unit) + ")";
				float cal = calculateSize(startDay + volume, paint == null ? textPaint : paint, (int) right, (int) bottom, size);
				if (paint == null) {
					textPaint.setTextSize(cal);
					textPaint.getTextBounds(startDay, 0, startDay.length(), rect);
					int startWidth = rect.width();
					// An empty flag leaves the color passed in by the caller.
					if (!TextUtils.isEmpty(stkItem.oddIntraIoDishFlag)) {
						if (stkItem.oddIntraIoDishFlag.equals("0")) {
							if (CommonInfo.showMode == 0 && !CommonInfo.NewStockDetailMode) {
								textPaint.setColor(0xFF009900);
							} else {
								textPaint.setColor(SkinUtility.getColor(SkinKey.A06));
							}
						} else {
							if (CommonInfo.showMode == 0 && !CommonInfo.NewStockDetailMode) {
								textPaint.setColor(0xFF990000);
							} else {
								textPaint.setColor(SkinUtility.getColor(SkinKey.A07));
							}
						}
					}
					drawNormal(canvas, startDay, left, top, startWidth, bottom, cal, align, textPaint);

					textPaint.setTextSize(cal);

					float x_v = left + startWidth + 5;
					float y_v = top + 1;
					if (enabled) {
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						drawNormal(canvas, volume, x_v, y_v, right - startWidth, bottom, cal, align, textPaint);
					} else {
						if (CommonInfo.showMode != 0) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						} else {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z05));
						}
						drawNormal(canvas, volume, x_v, y_v, right - startWidth, bottom, cal, align, textPaint);
					}
				} else
					drawNormal(canvas, startDay + volume, left, top, right, bottom, size, align, paint);

			} else if (id.equals("SPREAD")) {
				String price = "--";
				// Fewer than eight values leaves the spread as "--".
				if (values != null && values.length >= 8) {
					if (CommonInfo.showMode == 0 && values[7] != null && values[7].equals("--")) {
						price = "--";

					} else {
						price = values[7];
						price = STKItemUtility.convertFractionFormat(stkItem.specialTag, price);
					}
				}

				if (paint == null) {
					if (price != null && !price.equals("0") && !price.equals("--")) {
						// Comparing against "0" makes the color follow the sign of the spread
						// itself.
						textPaint.setColor(getFinanceColor("0", price));
					} else {
						if (CommonInfo.showMode == 3)
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						else
							textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
					}

					canvas.drawRect(left + context.getResources().getDisplayMetrics().density,
							top + context.getResources().getDisplayMetrics().density,
							left + right - context.getResources().getDisplayMetrics().density,
							top + bottom - context.getResources().getDisplayMetrics().density,
							bgPaint);
					// Zero shows as "--". Any other value without a leading minus gets "+", so the
					// sign always shows the spread's direction.
					price = FinanceFormat.formatPrice(stkItem.marketType, price, true);
					// The bare "0" check is applied after formatting, because formatPrice may turn
					// other zero forms into "0".
					if (price.equals("0")) {
						price = "--";
					} else if (!price.equals("--") && !price.startsWith("-") && !price.equals("0"))
						price = "+" + price;
					drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, price, left, top, right, bottom, size, align, paint);
			}
		}
	}
}
