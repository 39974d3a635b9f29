package com.drateto.widget.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import com.drateto.variable.object.STKItem;

public class DrawTextUtility {

	/**
	 * One shared scratch Rect, overwritten by every measurement in this class.
	 */
	private static Rect rect = new Rect();

	private static void drawNormal(Canvas canvas, String text, float startX, float startY, float width, float height, float textSize, int align,Paint paint, boolean autoDecrease, boolean fourChineseCharacter) {
		if (text == null) return;

		if (autoDecrease) {
			if (fourChineseCharacter) { // 當字數小於等於四個，以四個字為最小大小
				if (text.length() <= 4) {
					// Short labels are sized as a four-character sample, so every label of four or
					// fewer characters ends at the same size.
					paint.getTextBounds("難難難難", 0, 4, rect);
					// The first measurement uses the paint's current size, not textSize. Each pass
					// shrinks by 1 until the bounds fit.
					while (rect.width() > width || rect.height() > height) {
						textSize--;

						// Stops before applying a size of 0 or less, so the paint keeps its last
						// positive size and the text may still overflow.
						if (textSize <= 0)
							break;

						paint.setTextSize(textSize);
						paint.getTextBounds("難難難難", 0, 4, rect);
					}
				} else {
					paint.getTextBounds(text, 0, text.length(), rect);
					while (rect.width() > width || rect.height() > height) {
						textSize--;

						if (textSize <= 0)
							break;

						paint.setTextSize(textSize);
						paint.getTextBounds(text, 0, text.length(), rect);
					}
				}
			} else { // 一律穩抓 bound
				paint.getTextBounds(text, 0, text.length(), rect);
				while (rect.width() > width || rect.height() > height) {
					textSize--;

					if (textSize <= 0)
						break;

					paint.setTextSize(textSize);
					paint.getTextBounds(text, 0, text.length(), rect);
				}
			}

			if (align == Gravity.LEFT) {
				paint.setTextAlign(Paint.Align.LEFT);
				// Centers the measured bounds vertically, since rect.bottom is the descent below
				// the baseline. With height 40, top -20 and bottom 4: startY + 20 + 12 - 4 =
				// startY + 28.
				canvas.drawText(text, startX, startY + height / 2 + rect.height() / 2 - rect.bottom, paint);
			} else if (align == Gravity.RIGHT) {
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(text, startX + width, startY + height / 2 + rect.height() / 2 - rect.bottom, paint);
			} else {
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(text, startX + width / 2, startY + height / 2 + rect.height() / 2 - rect.bottom, paint);
			}
		} else {
			if (align == Gravity.LEFT) {
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(text, startX, startY + height / 2 + rect.height() / 2 - rect.bottom, paint);
			} else if (align == Gravity.RIGHT) {
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(text, startX + width, startY + height / 2 + rect.height() / 2 - rect.bottom, paint);
			} else {
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(text, startX + width / 2, startY + height / 2 + rect.height() / 2 - rect.bottom, paint);
			}
		}
	}

	public static void drawTextBySTK(Context context, STKItem stkey, String text_1, String text_2, float startX, float startY, float width, float height, Canvas canvas, float textSize, int align,Paint paint, int[] colors, boolean autoDecrease, boolean fourCC, boolean vertical) {
		// Draws without a third text.
		drawTextBySTK(context, stkey, text_1, text_2, null, startX, startY, width, height, canvas, textSize, align, paint, colors, autoDecrease, fourCC, vertical);
	}

	public static void drawTextBySTK(Context context, STKItem stkey, String text_1, String text_2, String text_3, float startX, float startY, float width, float height, Canvas canvas, float textSize, int align,Paint paint, int[] colors, boolean autoDecrease, boolean fourCC, boolean vertical) {
		// Passes false for the trailing flag.
		drawTextBySTK(context, stkey, text_1, text_2, text_3, startX, startY, width, height, canvas, textSize, align, paint, colors, autoDecrease, fourCC, vertical, false);
	}

	public static void drawTextBySTK(Context context, STKItem stkey, String text_1, String text_2, float startX, float startY, float width, float height, Canvas canvas, float textSize, int align,Paint paint, int[] colors, boolean autoDecrease) {
		drawTextBySTK(context, stkey, text_1, text_2, null, startX, startY, width, height, canvas, textSize, align, paint, colors, autoDecrease, false);
	}

	public static void drawTextBySTK(Context context, STKItem stkey, String text_1, String text_2, String text_3, float startX, float startY, float width, float height, Canvas canvas, float textSize, int align,Paint paint, int[] colors, boolean autoDecrease) {
		drawTextBySTK(context, stkey, text_1, text_2, startX, startY, width, height, canvas, textSize, align, paint, colors, autoDecrease, false);
	}

	static class FractionSizeInfo {
		Rect bounds;
		int numeratorWidth;
		int denominatorWidth;
		int leftWidth;
		int bottomHeight;

		public FractionSizeInfo(Rect bounds) {
			// Stores the given Rect itself, not a copy.
			this.bounds = bounds;
		}
	}
}
