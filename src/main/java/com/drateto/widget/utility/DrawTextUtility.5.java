package com.drateto.widget.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.R;
import com.drateto.widget.object.FractionRect;
import java.math.RoundingMode;

import org.json.JSONObject;

// Draws one text cell of the stock grid: picks the colours and the text for each column type and paints it.
public class DrawTextUtility
{
	/**
	 * The fields below are shared by every call and are reset or overwritten at the start of each
	 * one. A call must finish before the next starts, or one cell's colour, size or bounds would
	 * leak into another.
	 */
	private static int fractionDistance;
	private static Rect rect = new Rect();
	private static FractionRect fractionRect = new FractionRect();
	private static Paint textPaint = new Paint();
	private static Paint bgPaint = new Paint();
	private static Paint bgSimplePaint = new Paint();

	/**
	 * Set only by the UPDN_PRICE_RANGE branches to the total width they drew (price, gap and
	 * range). Callers read it after the call, so any other branch leaves the previous value in
	 * place.
	 */
	public static int tmpWidth;

	/**
	 * Paints one grid cell for the column kind given in type: it picks the text and background
	 * colours, builds the text, fills the cell and draws it. Where the branches below decide
	 * alignment themselves, align 3 means left, 5 means right and any other value centres. When id
	 * is null, most branches read the value from the matching item field instead. When paint is
	 * null, the branch uses the shared textPaint; a non-null paint can have its size, colour and
	 * alignment changed by the call.
	 */
	public static void drawTextBySTK(Context context, STKItem item, String id, String type, String module, float left, float top, float right, float botton, Canvas canvas, float textSize, int align, Paint paint, int[] productStatusArray, int bgColor, boolean checkWarrants, boolean showMarketPriceHL, boolean showShapes, boolean showParentheses, RoundingMode roundingMode, int priceRate)
	{
		String value = "--";
		float width = right - left;
		Resources res = context.getResources();
		float height = botton - top;
		// The fraction drawers use this as a gap of 2 dp in pixels. For example, density 3.0 gives
		// 6 px and density 1.5 gives 3 px. The cast drops the fraction.
		fractionDistance = (int)(2 * res.getDisplayMetrics().density);
		// Both shared paints are reset here so the previous cell's colour, size and alignment
		// cannot carry over. bgSimplePaint is not reset; each SIMPLE branch sets its colour, style
		// and antialias before using it.
		textPaint.reset();
		bgPaint.reset();

		// -1 means "use the skin background". As an ARGB int, -1 is opaque white, so a caller
		// cannot ask for pure white through bgColor.
		if(bgColor != -1)
			bgPaint.setColor(bgColor);
		else
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
		textPaint.setTextSize(textSize);

		if(type == null)
		{
			if(paint == null)
				drawSimpleText(context, left, top, right, botton, canvas, textSize, textPaint, id, align);
			else
				drawSimpleText(context, left, top, right, botton, canvas, textSize, paint, id, align);
		}
		else if(type.equals("SIMPLE_PRICE_TEXT"))
		{
			// This branch sets the size on the caller's paint and draws with it, so paint must not
			// be null here.
			paint.setTextSize(textSize);

			if(item != null)
			{
				if(id == null)
					id = "--";

				// "0", "--" and "-" all count as no price, so value stays "--".
				if(!id.equals("0") && !id.equals("--") && !id.equals("-"))
					value = FinanceFormat.formatPrice(item.marketType, id);
			}

			canvas.drawRect(left, top, right, botton, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
			{
				// A leading sign is passed apart from the number
				String sign = null;
				String number = value;

				// Only a single leading "-" or "+" is split off; "--" is the empty placeholder and
				// stays whole. For example, "-1.25" becomes sign "-" and number "1.25", and "+0.5"
				// becomes "+" and "0.5".
				if(value.startsWith("-") && !value.equals("--") || value.startsWith("+"))
				{
					sign = value.substring(0, 1);
					number = value.substring(1);
				}

				drawFraction(canvas, number, item, left, top, width, height, textSize, paint, align, sign, roundingMode, priceRate);
			}
			else
			{
				float drawLeft = left;
				float drawWidth = width;

				// Some warrant items are drawn shifted right by a fixed ratio width
				if(item != null && checkWarrants && item.classes != null && !item.classes.equals("0"))
				{
					boolean shift = true;

					if(item.productStatus != null && !item.productStatus.equals(""))
					{
						long productStatus;

						try
						{
							productStatus = Long.parseLong(item.productStatus);
						}
						catch(Exception e)
						{
							productStatus = 0;
						}

						// Shift unless both of these hold: the status is not positive or has 0x80,
						// 0x100 or 0x200 set, and 0x400 is clear. For example, "128" gives no
						// shift and "1024" shifts. A status that does not parse counts as 0, so it
						// gives no shift. An empty or null status always shifts. The same test
						// appears in four branches and must be kept in step.
						if((productStatus <= 0 || (productStatus & 0x00000080) > 0 || (productStatus & 0x00000100) > 0 || (productStatus & 0x00000200) > 0) && (productStatus & 0x00000400) <= 0)
							shift = false;
					}

					if(shift)
					{
						// The shift needs an Activity for the ratio width, so when this path is
						// taken the context passed in must be an Activity. The same ratio width
						// both narrows the drawing area and moves its left edge, so the text keeps
						// its right edge.
						Activity activity = (Activity)context;
						drawWidth = width - UICalculator.getRatioWidth(activity, 25);
						drawLeft = UICalculator.getRatioWidth(activity, 25) + left;
					}
				}

				drawNormal(canvas, value, drawLeft, top, drawWidth, height, textSize, align, paint);
			}
		}
		else if(type.equals("RECOMMEND_NOTE"))
		{
			if(item != null)
			{
				// The note comes from the JSON text under the key "I_A0" in specialTag, read from
				// its "note" field. A missing key, bad JSON or a missing field is swallowed below
				// and leaves value as "--".
				String i_a0 = (String)item.specialTag.get("I_A0");

				if(!TextUtils.isEmpty(i_a0))
				{
					try
					{
						String note = new JSONObject(i_a0).getString("note");
						StringBuilder tmp = new StringBuilder();

						char[] ch = note.toCharArray();
						int checkNumber = 0;

						// A line break goes in where the count reaches 24; Chinese characters count 2
						for(int i = 0; i < note.length(); i++)
						{
							// The break goes in only when the running count equals 24 exactly, and
							// the count only grows, so there is at most one break. Twelve Chinese
							// characters bring the count to 24, so the 13th character starts the
							// second line. If a 2-wide character takes the count from 23 to 25, no
							// break is added.
							if(checkNumber == 24)
								tmp.append("\n");

							if(isChineseCharacter(String.valueOf(ch[i])))
								checkNumber = checkNumber + 2;
							else
								checkNumber++;

							tmp.append(ch[i]);
						}

						value = tmp.toString();
					}
					catch(Exception e)
					{
					}
				}
			}

			textPaint.setColor(Color.WHITE);
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			// Text with a line break is laid out by StaticLayout, which wraps and stacks the
			// lines. The local TextPaint hides the shared field of the same name. Its width is the
			// whole canvas width, not the cell width.
			if(value.contains("\n"))
			{
				TextPaint textPaint = new TextPaint();
				textPaint.setColor(Color.WHITE);
				textPaint.setTextSize(textSize);

				canvas.drawRect(left, top, right, botton, bgPaint);
				StaticLayout staticLayout = new StaticLayout(value, textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

				// The save and restore pair keeps the translate to the cell origin from moving
				// anything drawn after this cell.
				canvas.save();
				textPaint.setTextAlign(Paint.Align.LEFT);
				canvas.translate(left, top);
				staticLayout.draw(canvas);
				canvas.restore();
			}
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("DEAL") || type.equals("ODD_INTRA_DEAL"))
		{
			if(item == null)
			{
				// This pair is the empty-value colour used across most branches: Z06 when showMode
				// is 3, otherwise A08. Keep it in step with the branches below if the rule
				// changes.
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			}
			else
			{
				if(id == null)
				{
					if(type.equals("ODD_INTRA_DEAL"))
						id = item.oddIntraDeal;
					else
						id = item.deal;
				}

				if(id != null && !id.equals("0") && !id.equals("--") && !id.equals("-"))
				{
					// A price equal to the limit-up or limit-down price gets the Z01 or Z02
					// background with Z06 text, instead of an up or down text colour. The match is
					// a plain string compare, so the two strings must be formatted the same way to
					// match.
					if(item.upPrice != null && item.upPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
					}
					else if(item.downPrice != null && item.downPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
					}
					else if(item.yClose != null)
						textPaint.setColor(getFinanceColor(item.yClose, id));
					else
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

					value = FinanceFormat.formatPrice(item.marketType, id);
				}
				else
				{
					if(CommonInfo.showMode == 3)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
				}
			}

			canvas.drawRect(left, top, right, botton, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
			{
				float drawLeft = left;
				float drawWidth = width;

				// Some warrant items are drawn shifted right by a fixed ratio width
				if(item != null && checkWarrants && item.classes != null && !item.classes.equals("0"))
				{
					boolean shift = true;

					if(item.productStatus != null && !item.productStatus.equals(""))
					{
						long productStatus;

						try
						{
							productStatus = Long.parseLong(item.productStatus);
						}
						catch(Exception e)
						{
							productStatus = 0;
						}

						if((productStatus <= 0 || (productStatus & 0x00000080) > 0 || (productStatus & 0x00000100) > 0 || (productStatus & 0x00000200) > 0) && (productStatus & 0x00000400) <= 0)
							shift = false;
					}

					if(shift)
					{
						Activity activity = (Activity)context;
						drawWidth = width - UICalculator.getRatioWidth(activity, 25);
						drawLeft = UICalculator.getRatioWidth(activity, 25) + left;
					}
				}

				drawNormal(canvas, value, drawLeft, top, drawWidth, height, textSize, align, textPaint);
			}
		}
		else if(type.equals("DEAL_LAND"))
		{
			if(item == null)
			{
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			}
			else
			{
				if(id == null)
					id = item.deal;

				if(id == null || id.equals("0") || id.equals("--") || id.equals("-"))
				{
					if(CommonInfo.showMode == 3)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A02));

					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
				}
				else
				{
					if(item.upPrice != null && item.upPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
					}
					else if(item.downPrice != null && item.downPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
					}
					else if(item.yClose != null)
					{
						int color = Color.WHITE;

						if(item.upDnFlag != null)
						{
							// In DEAL_LAND, "*" counts as up and "/" as down, the same as "+" and
							// "-". "=" is yellow, and any other flag stays white.
							if(item.upDnFlag.equals("+") || item.upDnFlag.equals("*"))
								color = Color.RED;
							else if(item.upDnFlag.equals("-") || item.upDnFlag.equals("/"))
								color = Color.GREEN;
							else if(item.upDnFlag.equals("="))
								color = Color.YELLOW;
						}

						textPaint.setColor(color);
					}
					else
					{
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
					}

					value = FinanceFormat.formatPrice(item.marketType, id);
				}
			}

			canvas.drawRect(left, top, right, botton, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
			{
				// The caller's paint wins only in showMode 0. In every other mode the colour
				// chosen above in textPaint is used.
				if(paint != null && CommonInfo.showMode == 0)
					drawFraction_land(canvas, value, item, left, top, width, height, textSize, paint, align);
				else
					drawFraction_land(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			}
			else
			{
				float drawLeft = left;
				float drawWidth = width;

				// Some warrant items are drawn shifted right by a fixed ratio width
				if(item != null && checkWarrants && item.classes != null && !item.classes.equals("0"))
				{
					boolean shift = true;

					if(item.productStatus != null && !item.productStatus.equals(""))
					{
						long productStatus;

						try
						{
							productStatus = Long.parseLong(item.productStatus);
						}
						catch(Exception e)
						{
							productStatus = 0;
						}

						if((productStatus <= 0 || (productStatus & 0x00000080) > 0 || (productStatus & 0x00000100) > 0 || (productStatus & 0x00000200) > 0) && (productStatus & 0x00000400) <= 0)
							shift = false;
					}

					if(shift)
					{
						Activity activity = (Activity)context;
						drawWidth = width - UICalculator.getRatioWidth(activity, 25);
						drawLeft = UICalculator.getRatioWidth(activity, 25) + left;
					}
				}

				drawNormal(canvas, value, drawLeft, top, drawWidth, height, textSize, align, textPaint);
			}
		}
		else if(type.equals("DEAL_LAND_GRID"))
		{
			if(item == null)
			{
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			}
			else
			{
				if(id == null)
					id = item.deal;

				if(id == null || id.equals("0") || id.equals("--") || id.equals("-"))
				{
					if(CommonInfo.showMode == 3)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A02));

					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
				}
				else
				{
					int color = Color.WHITE;

					// Unlike DEAL_LAND, "*" and "/" are left out here, so they stay white rather
					// than red or green.
					if(item.upDnFlag != null && !item.upDnFlag.equals("*") && !item.upDnFlag.equals("/"))
					{
						if(item.upDnFlag.equals("+"))
							color = Color.RED;
						else if(item.upDnFlag.equals("-"))
							color = Color.GREEN;
						else if(item.upDnFlag.equals("="))
							color = 0xFFFFB600;
					}

					textPaint.setColor(color);
					value = FinanceFormat.formatPrice(item.marketType, id);
				}
			}

			canvas.drawRect(left, top, right, botton, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction_land(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
			{
				float drawLeft = left;
				float drawWidth = width;

				// Some warrant items are drawn shifted right by a fixed ratio width
				if(item != null && checkWarrants && item.classes != null && !item.classes.equals("0"))
				{
					boolean shift = true;

					if(item.productStatus != null && !item.productStatus.equals(""))
					{
						long productStatus;

						try
						{
							productStatus = Long.parseLong(item.productStatus);
						}
						catch(Exception e)
						{
							productStatus = 0;
						}

						if((productStatus <= 0 || (productStatus & 0x00000080) > 0 || (productStatus & 0x00000100) > 0 || (productStatus & 0x00000200) > 0) && (productStatus & 0x00000400) <= 0)
							shift = false;
					}

					if(shift)
					{
						Activity activity = (Activity)context;
						drawWidth = width - UICalculator.getRatioWidth(activity, 25);
						drawLeft = UICalculator.getRatioWidth(activity, 25) + left;
					}
				}

				drawNormal(canvas, value, drawLeft, top, drawWidth, height, textSize, align, textPaint);
			}
		}
		else if(type.equals("DEAL_MINUTE"))
		{
			if(item == null)
			{
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			}
			else
			{
				// The text is checked after fraction conversion and formatting, but the limit-up
				// and limit-down compares below use the raw id.
				String price = FinanceFormat.formatPrice(item.marketType, STKItemUtility.convertFractionFormat(item.specialTag, id));

				if(price != null && !price.equals("0") && !price.equals("--"))
				{
					if(item.upPrice != null && item.upPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
					}
					else if(item.downPrice != null && item.downPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
					}
					else
					{
						// The ordinary case clears the fill to transparent, so whatever is under
						// the cell shows through and only the coloured text marks it.
						bgPaint.setColor(Color.TRANSPARENT);
						textPaint.setColor(getFinanceColor(item.yClose, id));
					}

					value = price;
				}
				else
				{
					if(CommonInfo.showMode == 3)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("CODE"))
		{
			// 0 means "leave the paint's own colour". The setColor calls below are skipped for it,
			// so the "else 0" case keeps the caller's or default colour.
			int color = 0;

			if(item != null)
			{
				if(item.marketType != null)
				{
					if(item.marketType.equals("05"))
						color = SkinUtility.getColor(SkinKey.A16);
					else if(item.marketType.equals("04"))
						color = SkinUtility.getColor(SkinKey.Z06);
					else
						color = 0;
				}

				// The colour rules apply in order. A non-"0" classes value is red. Otherwise
				// status bit 0x20 or 0x40 is red, and bit 0x400 is white or yellow depending on
				// isNewLaw. A status that does not parse keeps the market-type colour.
				if(item.classes != null && !item.classes.equals("0"))
				{
					color = Color.RED;
				}
				else if(item.productStatus != null && item.productStatus.length() > 0)
				{
					try
					{
						long productStatus = Long.parseLong(item.productStatus);

						if((productStatus & 0x00000020) > 0 || (productStatus & 0x00000040) > 0)
						{
							color = Color.RED;
						}
						else if((productStatus & 0x00000400) > 0)
						{
							if(CommonInfo.isNewLaw)
								color = Color.WHITE;
							else
								color = Color.YELLOW;
						}
					}
					catch(Exception e)
					{

					}
				}
			}

			if(paint == null)
			{
				if(color != 0)
					textPaint.setColor(color);

				// This draws item.code, so the CODE column needs a non-null item.
				drawSimpleText(context, left, top, right, botton, canvas, textSize, textPaint, item.code, align);
			}
			else
			{
				if(color != 0)
					paint.setColor(color);

				drawSimpleText(context, left, top, right, botton, canvas, textSize, paint, item.code, align);
			}
		}
		else if(type.equals("UPDN_PRICE") || type.equals("ODD_INTRA_UPDN_PRICE"))
		{
			String plusMinus = "";
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				if(id == null)
				{
					if(type.equals("ODD_INTRA_UPDN_PRICE"))
						id = item.oddIntraUpDnFlag;
					else
						id = item.upDnFlag;
				}

				// "=" and "!" mean there is no change to show, so value stays "--" and only the
				// empty-value colour is set.
				if(id != null && !id.equals("=") && !id.equals("!"))
				{
					int color;

					if(type.equals("ODD_INTRA_UPDN_PRICE"))
						color = getFinanceColor(item.yClose, item.oddIntraDeal);
					else
						color = getFinanceColor(item.yClose, item.deal);

					textPaint.setColor(color);

					if(id.equals("+") || id.equals("*"))
						plusMinus = "+";
					else if(id.equals("-") || id.equals("/"))
						plusMinus = "-";

					if(type.equals("ODD_INTRA_UPDN_PRICE"))
						value = plusMinus + FinanceFormat.formatPrice(item.marketType, item.oddIntraUpDnPrice);
					else
						value = plusMinus + FinanceFormat.formatPrice(item.marketType, item.upDnPrice);

					if(showShapes)
					{
						StringBuilder sb = new StringBuilder(value);

						// The shape follows the colour already chosen, not the flag. Only colours
						// equal to the skin's ColorDown or ColorUp get triangles; any other
						// colour, such as a flat one, gets the circle.
						if(color == SkinUtility.getColor(SkinKey.ColorDown))
							sb.insert(0, context.getResources().getString(R.string.TriangleDown));
						else if(color == SkinUtility.getColor(SkinKey.ColorUp))
							sb.insert(0, context.getResources().getString(R.string.TriangleUp));
						else
							sb.insert(0, context.getResources().getString(R.string.Circle));

						value = sb.toString();
					}
				}
				else
				{
					if(CommonInfo.showMode == 3)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align, plusMinus);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("ODD_INTRA_SPREAD"))
		{
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				if(id == null)
					id = item.oddIntraSpreadFlag;

				if(id == null || id.equals("=") || id.equals("!"))
				{
					if(CommonInfo.showMode == 3)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
				}
				else
				{
					// A flag outside the known set still shows the number, with no sign and the
					// flat colour.
					String plusMinus = "+";

					if(id.equals("+") || id.equals("*"))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.ColorUp));
					}
					else if(id.equals("-") || id.equals("/"))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.ColorDown));
						plusMinus = "-";
					}
					else
					{
						if(CommonInfo.showMode == 3)
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						else
							textPaint.setColor(SkinUtility.getColor(SkinKey.ColorFlap));

						plusMinus = "";
					}

					value = plusMinus + FinanceFormat.formatPrice(item.marketType, item.oddIntraSpread);
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("ODD_INTRA_SPREAD_RATE"))
		{
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				textPaint.setColor(Color.YELLOW);
			}
			else
			{
				if(id == null)
					id = item.oddIntraSpreadRate;

				// The pattern matches all-zero rates such as "0", "000" and "0.00", which show as
				// "--" in yellow. "0." and "-0.00" do not match.
				if(id == null || id.matches("^[0]+(\\.[0]+)?$"))
				{
					textPaint.setColor(Color.YELLOW);
				}
				else
				{
					String intraSpreadFlag = item.oddIntraSpreadFlag;

					if(!TextUtils.isEmpty(intraSpreadFlag) && !intraSpreadFlag.equals("=") && !intraSpreadFlag.equals("!"))
					{
						if(intraSpreadFlag.equals("+") || intraSpreadFlag.equals("*"))
							textPaint.setColor(Color.RED);
						else if(intraSpreadFlag.equals("-") || intraSpreadFlag.equals("/"))
							textPaint.setColor(0xFF00C900);
						else
							textPaint.setColor(Color.YELLOW);

						// The "%" is added only when a spread flag is present. Without one, the
						// rate itself is not shown and value stays "--".
						value = new StringBuffer().append(id).append("%").toString();
					}
					else
					{
						textPaint.setColor(Color.YELLOW);
					}
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("UPDN_PRICE_LAND_GRID"))
		{
			String plusMinus = "";
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				String flag = id == null ? item.upDnFlag : id;

				if(flag != null && !flag.equals("=") && !flag.equals("!"))
				{
					// A "--" id paired with an item flag of "!" shows the placeholder itself in
					// Z06 rather than a formatted price.
					if(flag.equals("--") && item.upDnFlag != null && item.upDnFlag.equals("!"))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						value = flag;
					}
					else
					{
						int color = Color.WHITE;

						if(item.upDnFlag != null && !item.upDnFlag.equals("*") && !item.upDnFlag.equals("/"))
						{
							if(item.upDnFlag.equals("+"))
								color = Color.RED;
							else if(item.upDnFlag.equals("-"))
								color = Color.GREEN;
							else if(item.upDnFlag.equals("="))
								color = 0xFFFFB600;
						}

						textPaint.setColor(color);

						String sign;

						if(flag.equals("+") || flag.equals("*"))
							sign = "+";
						else if(flag.equals("-") || flag.equals("/"))
							sign = "-";
						else
							sign = "";

						// Signs are shown only in showMode 0. Other modes rely on colour alone,
						// and plusMinus below stays empty to match.
						if(CommonInfo.showMode != 0)
							sign = "";

						String text = sign + FinanceFormat.formatPrice(item.marketType, item.upDnPrice);

						if(showShapes)
						{
							StringBuilder sb = new StringBuilder(text);

							if(color == SkinUtility.getColor(SkinKey.ColorDown))
								sb.insert(0, context.getResources().getString(R.string.TriangleDown));
							else if(color == SkinUtility.getColor(SkinKey.ColorUp))
								sb.insert(0, context.getResources().getString(R.string.TriangleUp));
							else
								sb.insert(0, context.getResources().getString(R.string.Circle));

							text = sb.toString();
						}

						value = text;
						plusMinus = sign;
					}
				}
				else
				{
					if(CommonInfo.showMode == 3)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(0xFFFFB600);
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
			{
				if(paint != null && CommonInfo.showMode == 0)
					drawFraction_land(canvas, value, item, left, top, width, height, textSize, paint, align, plusMinus);
				else
					drawFraction_land(canvas, value, item, left, top, width, height, textSize, textPaint, align, plusMinus);
			}
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("UPDN_PRICE_LAND") || type.equals("ODD_INTRA_UPDN_PRICE_LAND"))
		{
			String plusMinus = "";
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				if(id == null)
				{
					if(type.equals("ODD_INTRA_UPDN_PRICE_LAND"))
						id = item.oddIntraUpDnFlag;
					else
						id = item.upDnFlag;
				}

				if(id == null || id.equals("=") || id.equals("!"))
				{
					if(CommonInfo.showMode == 3)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(Color.YELLOW);
				}
				else
				{
					int color = Color.WHITE;

					if(id.equals("+") || id.equals("*"))
						color = Color.RED;
					else if(id.equals("-") || id.equals("/"))
						color = Color.GREEN;
					else if(id.equals("="))
						color = Color.YELLOW;

					textPaint.setColor(color);

					// The sign starts as "-". "+" and "*" turn it to "+", "-" and "/" keep it, and
					// any other flag clears it.
					String sign = "-";

					if(id.equals("+") || id.equals("*"))
						sign = "+";
					else if(!id.equals("-") && !id.equals("/"))
						sign = "";

					if(CommonInfo.showMode != 0)
						sign = "";

					String text;

					if(type.equals("ODD_INTRA_UPDN_PRICE_LAND"))
					{
						// The odd-lot text never carries a sign, so plusMinus stays "" for the
						// fraction drawer.
						text = "" + FinanceFormat.formatPrice(item.marketType, item.oddIntraUpDnPrice);
					}
					else
					{
						text = sign + FinanceFormat.formatPrice(item.marketType, item.upDnPrice);
						plusMinus = sign;
					}

					if(showShapes)
					{
						StringBuilder sb = new StringBuilder(text);

						if(color == SkinUtility.getColor(SkinKey.ColorDown))
							sb.insert(0, context.getResources().getString(R.string.TriangleDown));
						else if(color == SkinUtility.getColor(SkinKey.ColorUp))
							sb.insert(0, context.getResources().getString(R.string.TriangleUp));
						else
							sb.insert(0, context.getResources().getString(R.string.Circle));

						text = sb.toString();
					}

					value = text;
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
			{
				if(paint != null && CommonInfo.showMode == 0)
					drawFraction_land(canvas, value, item, left, top, width, height, textSize, paint, align, plusMinus);
				else
					drawFraction_land(canvas, value, item, left, top, width, height, textSize, textPaint, align, plusMinus);
			}
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("RANGE") || type.equals("ODD_INTRA_RANGE"))
		{
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				value = "--";
			}
			else
			{
				if(id == null)
				{
					if(type.equals("ODD_INTRA_RANGE"))
						id = item.oddIntraRange;
					else
						id = item.range;
				}

				if(id == null || id.equals("0"))
				{
					if(CommonInfo.showMode == 3)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

					value = "--";
				}
				else
				{
					if(type.equals("ODD_INTRA_RANGE"))
						textPaint.setColor(getFinanceColor(item.yClose, item.oddIntraDeal));
					else
						textPaint.setColor(getFinanceColor(item.yClose, item.deal));

					value = id;

					if(showParentheses)
					{
						StringBuilder sb = new StringBuilder(value);
						// The second insert happens after "(" is already in the builder, so it
						// lands at the very end. For example, "1.5%" becomes "(1.5%)".
						sb.insert(0, "(").insert(sb.toString().length(), ")");
						value = sb.toString();
					}
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("FLAP") || type.equals("ODD_INTRA_FLAP"))
		{
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				// FLAP uses the same colour whether or not a value is present. Only the text
				// changes.
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.A02));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				if(id == null)
				{
					if(type.equals("ODD_INTRA_FLAP"))
						id = item.oddIntraFlap;
					else
						id = item.flap;
				}

				if(id == null || id.equals("0"))
				{
					if(CommonInfo.showMode == 3)
						textPaint.setColor(SkinUtility.getColor(SkinKey.A02));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
				}
				else
				{
					if(CommonInfo.showMode == 3)
						textPaint.setColor(SkinUtility.getColor(SkinKey.A02));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

					value = id;
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("VOLUME") || type.equals("ODD_INTRA_VOLUME"))
		{
			textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				// For odd-lot volume, the first entry of productStatusArray is taken as a colour
				// when the array is given.
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else if(type.equals("ODD_INTRA_VOLUME") && productStatusArray != null)
					textPaint.setColor(productStatusArray[0]);
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				if(id == null)
				{
					if(type.equals("ODD_INTRA_VOLUME"))
					{
						if(productStatusArray != null)
							textPaint.setColor(productStatusArray[0]);
						else
							textPaint.setColor(0xFFFFB600);

						id = item.oddIntraVolume;
					}
					else if(item.type != null && item.type.equals("ZZ"))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
						id = item.buy;
					}
					else
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
						id = item.volume;
					}
				}

				if(id != null && !id.equals("0"))
				{
					value = formatVolume(context, id, item.marketType, item.type, item.unit);
				}
				else
				{
					if(CommonInfo.showMode == 3)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("BUY"))
		{
			if(item == null)
			{
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			}
			else
			{
				if(id == null)
					id = item.buy;

				if(id == null || id.equals("0") || id.equals("--"))
				{
					if(CommonInfo.showMode == 3)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
				}
				else if(item.type != null && item.type.equals("ZZ"))
				{
					if(CommonInfo.showMode == 3)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
				}
				else
				{
					if(item.upPrice != null && item.upPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
					}
					else if(item.downPrice != null && item.downPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
					}
					else
					{
						textPaint.setColor(getFinanceColor(item.yClose, id));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
					}

					String price = FinanceFormat.formatPriceCheckMarketPrice(item, id, "buy");

					// When the formatter returns the literal 市價 text, the limit and up/down
					// colours set above are replaced by plain Z06 on Z04.
					if(price.equals("市價"))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
					}

					value = price;
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("SELL"))
		{
			if(item == null)
			{
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			}
			else
			{
				if(id == null)
					id = item.sell;

				if(id == null || id.equals("0") || id.equals("--"))
				{
					if(CommonInfo.showMode == 3)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
				}
				else if(item.type != null && item.type.equals("ZZ"))
				{
					if(CommonInfo.showMode == 3)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
				}
				else
				{
					if(item.upPrice != null && item.upPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
					}
					else if(item.downPrice != null && item.downPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
					}
					else
					{
						textPaint.setColor(getFinanceColor(item.yClose, id));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
					}

					String price = FinanceFormat.formatPriceCheckMarketPrice(item, id, "sell");

					if(price.equals("市價"))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
					}

					value = price;
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("OPEN") || type.equals("ODD_INTRA_OPEN"))
		{
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				if(id == null)
				{
					if(type.equals("ODD_INTRA_OPEN"))
						id = item.oddIntraOpen;
					else
						id = item.open;
				}

				if(id == null || id.equals("0") || id.equals("--"))
				{
					if(CommonInfo.showMode == 3)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
				}
				else
				{
					if(item.upPrice != null && item.upPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
					}
					else if(item.downPrice != null && item.downPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
					}
					else if(item.yClose != null)
						textPaint.setColor(getFinanceColor(item.yClose, id));
					else
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

					value = FinanceFormat.formatPrice(item.marketType, id);
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("YCLOSE"))
		{
			if(CommonInfo.showMode == 3)
				textPaint.setColor(SkinUtility.getColor(SkinKey.A02));
			else
				textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				String price = FinanceFormat.formatPrice(item.marketType, id == null ? item.yClose : id);

				if(price != null && !price.equals("0") && !price.equals("--"))
				{
					// The price is formatted a second time, this time from the already formatted
					// text.
					value = FinanceFormat.formatPrice(item.marketType, price);
				}
				else
				{
					if(CommonInfo.showMode == 3)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("YCLOSE_2"))
		{
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				// YCLOSE_2 always uses A02, whether the value is present or not.
				textPaint.setColor(SkinUtility.getColor(SkinKey.A02));
			}
			else
			{
				String price = FinanceFormat.formatPrice(item.marketType, id == null ? item.yClose : id);

				textPaint.setColor(SkinUtility.getColor(SkinKey.A02));

				if(price != null && !price.equals("0") && !price.equals("--"))
					value = FinanceFormat.formatPrice(item.marketType, price);
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("HI") || type.equals("ODD_INTRA_HI"))
		{
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				if(id == null)
				{
					if(type.equals("ODD_INTRA_HI"))
						id = item.oddIntraHi;
					else
						id = item.hi;
				}

				if(id == null || id.equals("0") || id.equals("--"))
				{
					if(CommonInfo.showMode == 3)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
				}
				else
				{
					if(item.upPrice != null && item.upPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
					}
					else if(item.downPrice != null && item.downPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
					}
					else if(item.yClose != null)
						textPaint.setColor(getFinanceColor(item.yClose, id));
					else
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

					value = FinanceFormat.formatPrice(item.marketType, id);
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("LOW") || type.equals("ODD_INTRA_LOW"))
		{
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				if(id == null)
				{
					if(type.equals("ODD_INTRA_LOW"))
						id = item.oddIntraLow;
					else
						id = item.low;
				}

				if(id == null || id.equals("0") || id.equals("--"))
				{
					if(CommonInfo.showMode == 3)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
				}
				else
				{
					if(item.upPrice != null && item.upPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
					}
					else if(item.downPrice != null && item.downPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
					}
					else if(item.yClose != null)
						textPaint.setColor(getFinanceColor(item.yClose, id));
					else
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

					value = FinanceFormat.formatPrice(item.marketType, id);
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("DATE") || type.equals("ODD_INTRA_DATE"))
		{
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

			if(id == null)
			{
				String hour = null;
				String minute = null;
				String second = null;

				if(type.equals("ODD_INTRA_DATE"))
				{
					if(item != null)
						hour = item.oddIntraHour;

					if(item != null)
						minute = item.oddIntraMinute;

					if(item != null)
						second = item.oddIntraSecond;
				}
				else
				{
					if(item != null)
						hour = item.hour;

					if(item != null)
						minute = item.minute;

					if(item != null)
						second = item.second;
				}

				// Missing time parts show as "00". For example, hour "09" with minute and second
				// null gives "09:00:00".
				value = (hour == null ? "00" : hour) + ":" + (minute == null ? "00" : minute) + ":" + (second == null ? "00" : second);
			}
			else
			{
				value = id;
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(paint == null)
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
			else
			{
				paint.setTextSize(textSize);
				drawNormal(canvas, value, left, top, width, height, textSize, align, paint);
			}
		}
		else if(type.equals("CB_VOLUME"))
		{
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

			if(item == null)
			{
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				value = formatVolume(context, id == null ? item.cBVolume : id, item.marketType, item.type, item.unit);
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("CS_VOLUME"))
		{
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

			if(item == null)
			{
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				value = formatVolume(context, id == null ? item.cSVolume : id, item.marketType, item.type, item.unit);
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("STARTDAY") || type.equals("ODD_INTRA_STARTDAY"))
		{
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			}
			else if(type.equals("ODD_INTRA_STARTDAY") && item.oddIntraProductStatus != null && (Long.valueOf(item.oddIntraProductStatus) & 0x00000100) > 0)
			{
				textPaint.setColor(0xFFE1E1E1);
			}
			else
			{
				String ioDishFlag;

				if(type.equals("ODD_INTRA_STARTDAY"))
					ioDishFlag = item.oddIntraIoDishFlag;
				else
					ioDishFlag = item.ioDishFlag;

				if(ioDishFlag == null)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else if(ioDishFlag.equals("0"))
					textPaint.setColor(Color.GREEN);
				else if(ioDishFlag.equals("1"))
					textPaint.setColor(Color.RED);
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}

			// This second pass runs after the flag colour is set. For an item whose start day is
			// empty it replaces that colour with A08.
			if(item == null)
			{
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				if(id == null)
				{
					if(type.equals("ODD_INTRA_STARTDAY"))
						id = item.oddIntraStartDay;
					else
						id = item.startDay;
				}

				if(id == null || id.equals("0") || id.equals("--"))
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				value = formatVolume(context, id, item.marketType, item.type, item.unit);
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("ADV_PRICE") || type.equals("ODD_INTRA_ADV_PRICE"))
		{
			// The average price is recalculated before advDeal is read, so the value is current.
			// This branch needs a non-null item.
			STKItemUtility.calAdveragePrice(item);

			if(id == null)
			{
				if(type.equals("ODD_INTRA_ADV_PRICE"))
					id = item.oddIntraAdvDeal;
				else
					id = item.advDeal;
			}

			if(id == null || id.equals("0") || id.equals("--"))
			{
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				id = "--";
			}
			else
			{
				textPaint.setColor(FinanceFormat.getFinanceColor(item.yClose, id));
			}

			drawNormal(canvas, id, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("NOFFSET"))
		{
			// NOFFSET is yellow when it has a value and white when it shows "--". This branch
			// needs a non-null item.
			if(id == null)
				id = item.nOffset;

			if(id == null || id.equals("0") || id.equals("--"))
			{
				textPaint.setColor(Color.WHITE);
				id = "--";
			}
			else
			{
				textPaint.setColor(Color.YELLOW);
			}

			drawNormal(canvas, id, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("RECKON"))
		{
			// RECKON is read only after the average recalculation, and it is always drawn in Z06.
			STKItemUtility.calAdveragePrice(item);

			if(id == null)
				id = item.reckon;

			if(id != null && !id.equals("0") && !id.equals("--"))
				value = id;

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("INSIDE") || type.equals("ODD_INTRA_INSIDE"))
		{
			if(id == null)
			{
				if(type.equals("ODD_INTRA_INSIDE"))
					id = item.oddIntraInsideVolume;
				else
					id = item.insideVolume;
			}

			// Inside volume is green when present and outside volume below is red. Both need a
			// non-null item for formatVolume.
			if(id == null || id.equals("0") || id.equals("--"))
				textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			else
				textPaint.setColor(Color.GREEN);

			drawNormal(canvas, formatVolume(context, id, item.marketType, item.type, item.unit), left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("OUTSIDE") || type.equals("ODD_INTRA_OUTSIDE"))
		{
			if(id == null)
			{
				if(type.equals("ODD_INTRA_OUTSIDE"))
					id = item.oddIntraOutsideVolume;
				else
					id = item.outsideVolume;
			}

			if(id == null || id.equals("0") || id.equals("--"))
				textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			else
				textPaint.setColor(Color.RED);

			drawNormal(canvas, formatVolume(context, id, item.marketType, item.type, item.unit), left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("NAME"))
		{
			int color = SkinUtility.getColor(SkinKey.Z06);

			if(item != null)
			{
				if(item.marketType != null)
				{
					if(item.marketType.equals("05"))
						color = SkinUtility.getColor(SkinKey.A16);
					else if(item.marketType.equals("04"))
						color = SkinUtility.getColor(SkinKey.Z06);
				}

				// The warrant and status colours apply only in the "Portfolio" module. Elsewhere
				// NAME keeps the market-type colour.
				if(module != null && module.equals("Portfolio"))
				{
					if(item.classes != null && !item.classes.equals("0"))
					{
						color = Color.RED;
					}
					else if(item.productStatus != null && item.productStatus.length() > 0)
					{
						try
						{
							long productStatus = Long.parseLong(item.productStatus);

							if((productStatus & 0x00000020) > 0 || (productStatus & 0x00000040) > 0)
							{
								color = Color.RED;
							}
							else if((productStatus & 0x00000400) > 0)
							{
								if(CommonInfo.isNewLaw)
									color = Color.WHITE;
								else
									color = Color.YELLOW;
							}
						}
						catch(Exception e)
						{

						}
					}
				}
			}

			if(paint != null)
			{
				// A caller paint that is already yellow keeps its colour; any other caller paint
				// takes the computed one.
				if(paint.getColor() != Color.YELLOW)
					paint.setColor(color);
			}
			else
			{
				textPaint.setColor(color);
			}

			if(item != null)
			{
				// A two-line name is drawn when name2 exists and market high/low is not shown.
				// name2 must then hold at least two entries.
				if(item.name2 != null && !showMarketPriceHL)
				{
					textPaint.setTextSize(textSize);

					int width1 = 0;
					int height1 = 0;
					int defaultHeight = 0;

					// Short names are measured as the four-character sample, so a line never sizes
					// to less than four wide characters. This stops short names from growing the
					// text.
					if(item.name2[0].length() > 4)
						textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
					else
						textPaint.getTextBounds("難難難難", 0, 4, rect);

					width1 = rect.width();
					height1 = rect.height();

					if(item.name2[1].length() > 4)
						textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), rect);
					else
						textPaint.getTextBounds("難難難難", 0, 4, rect);

					if(rect.width() > width1)
						width1 = rect.width();

					defaultHeight = height1 + rect.height();

					// Shrinks the text until both lines fit the cell
					while(width1 > width || defaultHeight > height)
					{
						textSize = textSize - 1;
						textPaint.setTextSize(textSize);

						if(item.name2[0].length() > 4)
							textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
						else
							textPaint.getTextBounds("難難難難", 0, 4, rect);

						width1 = rect.width();
						height1 = rect.height();

						if(item.name2[1].length() > 4)
							textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), rect);
						else
							textPaint.getTextBounds("難難難難", 0, 4, rect);

						if(rect.width() > width1)
							width1 = rect.width();

						defaultHeight = height1 + rect.height();
					}

					if(align == 3)
					{
						if(paint != null)
						{
							paint.setTextSize(textSize);
							paint.setTextAlign(Paint.Align.LEFT);
							paint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
							// Each line is centred on its own quarter. The first is centred at
							// height/4 and the second at 3*height/4, adjusted by half the text
							// height minus the descent. For example, height 40, bounds height 12
							// and bottom 2 give a baseline of top + 10 + 6 - 2 = top + 14.
							// rect.height() / 2 is integer division.
							canvas.drawText(item.name2[0], left, top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, paint);
						}
						else
						{
							textPaint.setTextAlign(Paint.Align.LEFT);
							textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
							canvas.drawText(item.name2[0], left, top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, textPaint);
						}

						// The second line is measured with textPaint even when the caller's paint
						// draws it, so both paints are assumed to share the shrunk size.
						textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), rect);

						// In showMode 3 with a single column, the second line drops a further 2
						// px.
						if(CommonInfo.showMode == 3 && !CommonInfo.isMultipleColumn)
						{
							if(paint != null)
								canvas.drawText(item.name2[1], left, top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom + 2, paint);
							else
								canvas.drawText(item.name2[1], left, top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom + 2, textPaint);
						}
						else
						{
							if(paint != null)
								canvas.drawText(item.name2[1], left, top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom, paint);
							else
								canvas.drawText(item.name2[1], left, top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom, textPaint);
						}
					}
					else if(align == 5)
					{
						if(paint != null)
						{
							paint.setTextSize(textSize);
							paint.setTextAlign(Paint.Align.RIGHT);
							paint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
							canvas.drawText(item.name2[0], left + width, top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, paint);
						}
						else
						{
							textPaint.setTextAlign(Paint.Align.RIGHT);
							textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
							canvas.drawText(item.name2[0], left + width, top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, textPaint);
						}

						textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), rect);

						if(CommonInfo.showMode == 3 && !CommonInfo.isMultipleColumn)
						{
							if(paint != null)
								canvas.drawText(item.name2[1], left + width, top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom + 2, paint);
							else
								canvas.drawText(item.name2[1], left + width, top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom + 2, textPaint);
						}
						else
						{
							if(paint != null)
								canvas.drawText(item.name2[1], left + width, top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom, paint);
							else
								canvas.drawText(item.name2[1], left + width, top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom, textPaint);
						}
					}
					else
					{
						if(paint != null)
						{
							paint.setTextSize(textSize);
							paint.setTextAlign(Paint.Align.CENTER);
							paint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
							canvas.drawText(item.name2[0], left + (width / 2.0f), top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, paint);
						}
						else
						{
							textPaint.setTextAlign(Paint.Align.CENTER);
							textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
							canvas.drawText(item.name2[0], left + (width / 2.0f), top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, textPaint);
						}

						textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), rect);

						if(CommonInfo.showMode == 3 && !CommonInfo.isMultipleColumn)
						{
							if(paint != null)
								canvas.drawText(item.name2[1], left + (width / 2.0f), top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom + 2, paint);
							else
								canvas.drawText(item.name2[1], left + (width / 2.0f), top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom + 2, textPaint);
						}
						else
						{
							if(paint != null)
								canvas.drawText(item.name2[1], left + (width / 2.0f), top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom, paint);
							else
								canvas.drawText(item.name2[1], left + (width / 2.0f), top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom, textPaint);
						}
					}
				}
				else
				{
					String text;

					// With no name, the code is shown instead.
					if(item.name != null)
						text = item.name;
					else
						text = item.code;

					if(item.error != null)
					{
						if(paint != null)
						{
							paint.setTextSize(textSize);
							drawNormal(canvas, text, left, top, width, height, textSize, align, paint);
						}
						else
						{
							drawNormal(canvas, text, left, top, width, height, textSize, align, textPaint);
						}
					}
					else
					{
						if(paint != null)
						{
							paint.setTextSize(textSize);
							drawNormal(canvas, text, left, top, width, height, textSize, align, paint, true);
						}
						else
						{
							drawNormal(canvas, text, left, top, width, height, textSize, align, textPaint, true, true);
						}
					}
				}
			}
		}
		else if(type.equals("SIMPLE_VOLUME"))
		{
			if(paint == null)
				drawNormal(canvas, formatVolume(context, id, item.marketType, item.type, item.unit), left, top, width, height, textSize, align, textPaint);
			else
				drawNormal(canvas, formatVolume(context, id, item.marketType, item.type, item.unit), left, top, width, height, textSize, align, paint);
		}
		else if(type.equals("TOTAL_VOLUME"))
		{
			String volume;

			if(CommonInfo.showMode == 0 && !CommonInfo.NewStockDetailMode)
				volume = formatVolume(context, id, item.marketType, item.type, item.unit);
			else
				volume = String.format("(%s)", formatVolume(context, id, item.marketType, item.type, item.unit));

			if(paint == null)
				drawNormal(canvas, volume, left, top, width, height, textSize, align, textPaint);
			else
				drawNormal(canvas, volume, left, top, width, height, textSize, align, paint);
		}
		else if(type.equals("DESCRIPTION"))
		{
			if(productStatusArray != null)
			{
				// id is a comma-separated list. Each part is drawn in the colour at the same index
				// of productStatusArray. Only as many parts as there are colours are drawn.
				String[] parts = id.split(",");
				float size = calculateSize(id, paint, (int)width, (int)height, textSize);

				Paint descriptionPaint = paint;

				if(paint == null)
					descriptionPaint = new Paint();

				descriptionPaint.setTextSize(size);
				descriptionPaint.setTextAlign(Paint.Align.LEFT);
				descriptionPaint.getTextBounds(id, 0, id.length(), rect);
				int textHeight = rect.height();

				// The start point uses the width of the whole id string, commas included, so the
				// coloured parts together follow the requested alignment.
				float startX;

				if(align == 3)
					startX = left;
				else if(align == 5)
					startX = right - rect.width();
				else
					startX = (left + right) / 2.0f - rect.width() / 2;

				int count = Math.min(parts != null ? parts.length : 0, productStatusArray.length);
				float drawX = startX;

				// Each part gets its own colour, separated by commas
				for(int index = 0; index < count; index++)
				{
					descriptionPaint.setColor(productStatusArray[index]);
					descriptionPaint.setTextSize(size);
					descriptionPaint.getTextBounds(parts[index], 0, parts[index].length(), rect);
					drawNormal(canvas, parts[index], drawX, top, rect.width(), height, size, 3, descriptionPaint, false);

					// The gap is a tenth of the text size. For example, size 30 gives 3 px on each
					// side of a comma.
					float gap = size / 10.0f;
					drawX = drawX + rect.width() + gap;

					// No comma is drawn after the last part. The test is against the number of
					// parts, not colours, so a shorter colour array still leaves a trailing comma.
					if(index < parts.length - 1)
					{
						descriptionPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						descriptionPaint.setTextSize(size);
						descriptionPaint.setTextAlign(Paint.Align.LEFT);
						descriptionPaint.getTextBounds(",", 0, 1, rect);

						float commaX = drawX + rect.width() + gap;
						canvas.drawText(",", commaX, top + height / 2.0f + textHeight / 2 - rect.bottom, descriptionPaint);
						drawX = commaX + rect.width() + gap;
					}
				}
			}
		}
		else if(type.equals("UPDN_PRICE_RANGE"))
		{
			String[] texts = new String[2];
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			String sign;

			// "=" and "!" flags, or no item, show "--" with no sign.
			if(item != null && item.upDnFlag != null && !item.upDnFlag.equals("=") && !item.upDnFlag.equals("!"))
			{
				textPaint.setColor(getFinanceColor(item.yClose, item.deal));

				if(item.upDnFlag.equals("+") || item.upDnFlag.equals("*"))
					sign = "+";
				else if(item.upDnFlag.equals("-") || item.upDnFlag.equals("/"))
					sign = "-";
				else
					sign = "";

				texts[0] = FinanceFormat.formatPrice(item.marketType, item.upDnPrice);
			}
			else
			{
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				texts[0] = "--";
				sign = "";
			}

			// A zero or missing range shows "(0.00%)" when there is a change flag, and "(--%)"
			// when there is none.
			if(item != null && item.range != null && !item.range.equals("0"))
			{
				texts[1] = String.format("(%s)", item.range);

				if(paint == null)
					textPaint.setColor(getFinanceColor(item.yClose, item.deal));
				else
					paint.setColor(getFinanceColor(item.yClose, item.deal));
			}
			else if(item != null && item.upDnFlag != null && !item.upDnFlag.equals("=") && !item.upDnFlag.equals("!"))
			{
				texts[1] = "(0.00%)";
			}
			else
			{
				texts[1] = "(--%)";
			}

			float size = textSize;
			textPaint.setTextSize(size);

			// Shrinks the text until price and range fit side by side
			while(true)
			{
				int priceWidth;
				int rangeWidth;
				int priceHeight;
				int rangeHeight;

				if(CommonUtility.isShowFraction(context, item))
				{
					// In fraction display, the size comes from the fraction layout including its
					// sign, so both the fit test and the drawing use that same measure.
					calculateFractionSize(texts[0], item, size, textPaint, fractionRect, sign);
					textPaint.getTextBounds(texts[1], 0, texts[1].length(), rect);
					priceWidth = fractionRect.width;
					rangeWidth = rect.width();
					priceHeight = fractionRect.height;
					rangeHeight = rect.height();
				}
				else
				{
					textPaint.getTextBounds(sign + texts[0], 0, (sign + texts[0]).length(), rect);
					priceWidth = rect.width();
					priceHeight = rect.height();
					textPaint.getTextBounds(texts[1], 0, texts[1].length(), rect);
					rangeWidth = rect.width();
					rangeHeight = rect.height();
				}

				float gap = size / 10.0f;
				float totalWidth = priceWidth + rangeWidth + gap;

				if(!(totalWidth > width) && !(priceHeight > height))
				{
					if(CommonUtility.isShowFraction(context, item))
					{
						drawFraction(canvas, texts[0], item, left, top, priceWidth, rangeHeight, size, textPaint, 3, sign);
						drawNormal(canvas, texts[1], priceWidth + left + gap, top, rangeWidth, rangeHeight, size, 3, textPaint, false);
					}
					else
					{
						drawNormal(canvas, sign + texts[0], left, top, priceWidth, height, size, 3, textPaint, false);
						drawNormal(canvas, texts[1], priceWidth + left + gap, top, rangeWidth, height, size, 3, textPaint, false);
					}

					// Records the width actually used for callers that place something after this
					// cell.
					tmpWidth = (int)totalWidth;
					break;
				}

				size = size - 1;
				textPaint.setTextSize(size);
			}
		}
		else if(type.equals("ODD_INTRA_UPDN_PRICE_RANGE"))
		{
			String[] texts = new String[2];
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item != null && item.oddIntraUpDnFlag != null && !item.oddIntraUpDnFlag.equals("=") && !item.oddIntraUpDnFlag.equals("!"))
			{
				textPaint.setColor(getFinanceColor(item.yClose, item.oddIntraDeal));
				texts[0] = FinanceFormat.formatPrice(item.marketType, item.oddIntraUpDnPrice);
			}
			else
			{
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				texts[0] = "--";
			}

			if(item != null && item.oddIntraRange != null && !item.oddIntraRange.equals("0"))
			{
				texts[1] = String.format("(%s)", item.oddIntraRange);

				if(paint == null)
					textPaint.setColor(getFinanceColor(item.yClose, item.oddIntraDeal));
				else
					paint.setColor(getFinanceColor(item.yClose, item.oddIntraDeal));
			}
			else if(item != null && item.oddIntraUpDnFlag != null && !item.oddIntraUpDnFlag.equals("=") && !item.oddIntraUpDnFlag.equals("!"))
			{
				texts[1] = "(0.00%)";
			}
			else
			{
				texts[1] = "(--%)";
			}

			float size = textSize;
			textPaint.setTextSize(size);

			// Shrinks the text until price and range fit side by side
			while(true)
			{
				int priceWidth;
				int rangeWidth;
				int priceHeight;
				int rangeHeight;

				if(CommonUtility.isShowFraction(context, item))
				{
					calculateFractionSize(texts[0], item, size, textPaint, fractionRect, "");
					textPaint.getTextBounds(texts[1], 0, texts[1].length(), rect);
					priceWidth = fractionRect.width;
					rangeWidth = rect.width();
					priceHeight = fractionRect.height;
					rangeHeight = rect.height();
				}
				else
				{
					textPaint.getTextBounds("" + texts[0], 0, ("" + texts[0]).length(), rect);
					priceWidth = rect.width();
					priceHeight = rect.height();
					textPaint.getTextBounds(texts[1], 0, texts[1].length(), rect);
					rangeWidth = rect.width();
					rangeHeight = rect.height();
				}

				float gap = size / 10.0f;
				float totalWidth = priceWidth + rangeWidth + gap;

				if(!(totalWidth > width) && !(priceHeight > height))
				{
					if(CommonUtility.isShowFraction(context, item))
					{
						drawFraction(canvas, texts[0], item, left, top, priceWidth, rangeHeight, size, textPaint, 3, "");
						drawNormal(canvas, texts[1], priceWidth + left + gap, top, rangeWidth, rangeHeight, size, 3, textPaint, false);
					}
					else if(align == 5)
					{
						float end = width - left;
						drawNormal(canvas, "" + texts[0], end - priceWidth - rangeWidth, top, priceWidth, height, size, 3, textPaint, false);
						drawNormal(canvas, texts[1], end - rangeWidth + gap, top, rangeWidth, height, size, 3, textPaint, false);
					}
					else
					{
						drawNormal(canvas, "" + texts[0], left, top, priceWidth, height, size, 3, textPaint, false);
						drawNormal(canvas, texts[1], priceWidth + left + gap, top, rangeWidth, height, size, 3, textPaint, false);
					}

					tmpWidth = (int)totalWidth;
					break;
				}

				size = size - 1;
				textPaint.setTextSize(size);
			}
		}
		else if(type.equals("TRIANGLE_AND_UPDN_PRICE"))
		{
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			String triangle = "";

			if(item != null && item.upDnFlag != null && !item.upDnFlag.equals("=") && !item.upDnFlag.equals("!"))
			{
				textPaint.setColor(getFinanceColor(item.yClose, item.deal));

				// U+25B2 and U+25BC are the black up- and down-pointing triangles. Flags outside
				// the up and down sets get no triangle.
				if(item.upDnFlag.equals("+") || item.upDnFlag.equals("*"))
					triangle = "\u25b2";
				else if(item.upDnFlag.equals("-") || item.upDnFlag.equals("/"))
					triangle = "\u25bc";

				value = triangle + FinanceFormat.formatPrice(item.marketType, item.upDnPrice);
			}
			else
			{
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align, triangle);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("SIMPLE_PRICE"))
		{
			if(paint == null)
			{
				// With no caller paint, this path picks the colours itself. It needs a non-null
				// item, as does the caller-paint path below.
				if(id != null && !id.equals("0") && !id.equals("--"))
				{
					if(item.type != null && item.type.equals("ZZ"))
					{
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
					}
					else if(item.upPrice != null && item.upPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
					}
					else if(item.downPrice != null && item.downPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
					}
					else
					{
						textPaint.setColor(FinanceFormat.getFinanceColor(item.yClose, id));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
					}
				}
				else
				{
					if(CommonInfo.showMode == 3)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
				}

				canvas.drawRect(left, top, left + width, top + height, bgPaint);
				String price = FinanceFormat.formatPrice(item.marketType, id);

				if(CommonUtility.isShowFraction(context, item))
					drawFraction(canvas, price, item, left, top, width, height, textSize, textPaint, align);
				else
					drawNormal(canvas, price, left, top, width, height, textSize, align, textPaint);
			}
			else
			{
				String price = FinanceFormat.formatPrice(item.marketType, id);

				if(CommonUtility.isShowFraction(context, item))
					drawFraction(canvas, price, item, left, top, width, height, textSize, paint, align);
				else
					drawNormal(canvas, price, left, top, width, height, textSize, align, paint);
			}
		}
		else if(type.equals("RANGESIMPLE"))
		{
			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			// The SIMPLE variants colour a rounded box by comparing deal with yClose. The box uses
			// the fixed dark colour when either is missing or deal is "0" or "--".
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			if(item != null)
			{
				String range = id == null ? item.range : id;

				if(range != null && !range.equals("0"))
					value = range;
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			// The box is inset 10 px top and bottom with 4 px corner radius. For example, a 60 px
			// cell gives a 40 px tall box.
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("FLAPSIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item != null)
			{
				String flap = id == null ? item.flap : id;

				if(flap != null && !flap.equals("0"))
					value = flap;
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("VOLUMESIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item != null)
			{
				String volume;

				if(id == null)
				{
					if(item.type != null && item.type.equals("ZZ"))
						volume = item.buy;
					else
						volume = item.volume;
				}
				else
				{
					volume = id;
				}

				if(volume != null && !volume.equals("0"))
					value = formatVolume(context, volume, item.marketType, item.type, item.unit);
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("BUYSIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));

			if(item != null)
			{
				String buy = id == null ? item.buy : id;

				if(buy != null && !buy.equals("0") && !buy.equals("--"))
				{
					// A "ZZ" item never shows a buy price here. The same holds for sell in
					// SELLSIMPLE.
					if(item.type == null || !item.type.equals("ZZ"))
						value = FinanceFormat.formatPrice(item.marketType, buy);
				}
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("SELLSIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));

			if(item != null)
			{
				String sell = id == null ? item.sell : id;

				if(sell != null && !sell.equals("0") && !sell.equals("--"))
				{
					if(item.type == null || !item.type.equals("ZZ"))
						value = FinanceFormat.formatPrice(item.marketType, sell);
				}
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("OPENSIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item != null)
			{
				String price = FinanceFormat.formatPrice(item.marketType, id == null ? item.open : id);

				if(price != null && !price.equals("0") && !price.equals("--"))
					value = FinanceFormat.formatPrice(item.marketType, price);
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("YCLOSESIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item != null)
			{
				String price = FinanceFormat.formatPrice(item.marketType, id == null ? item.yClose : id);

				if(price != null && !price.equals("0") && !price.equals("--"))
					value = FinanceFormat.formatPrice(item.marketType, price);
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("HISIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item != null)
			{
				String price = FinanceFormat.formatPrice(item.marketType, id == null ? item.hi : id);

				if(price != null && !price.equals("0") && !price.equals("--"))
					value = FinanceFormat.formatPrice(item.marketType, price);
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("LOWSIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item != null)
			{
				String price = FinanceFormat.formatPrice(item.marketType, id == null ? item.low : id);

				if(price != null && !price.equals("0") && !price.equals("--"))
					value = FinanceFormat.formatPrice(item.marketType, price);
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("DATESIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(id == null)
			{
				String hour = null;
				String minute = null;
				String second = null;

				if(item != null)
					hour = item.hour;

				if(item != null)
					minute = item.minute;

				if(item != null)
					second = item.second;

				value = (hour == null ? "00" : hour) + ":" + (minute == null ? "00" : minute) + ":" + (second == null ? "00" : second);
			}
			else
			{
				value = id;
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("CB_VOLUMESIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item != null)
				value = formatVolume(context, id == null ? item.cBVolume : id, item.marketType, item.type, item.unit);

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("CS_VOLUMESIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item != null)
				value = formatVolume(context, id == null ? item.cSVolume : id, item.marketType, item.type, item.unit);

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("STARTDAYSIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item != null)
			{
				String startDay = id == null ? item.startDay : id;

				if(startDay != null && !startDay.equals("0"))
				{
					startDay.equals("--");
				}

				value = formatVolume(context, startDay, item.marketType, item.type, item.unit);
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("ADV_PRICESIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			STKItemUtility.calAdveragePrice(item);

			// This branch needs a non-null item, both for the recalculation and for reading
			// advDeal.
			String advDeal = id == null ? item.advDeal : id;

			if(advDeal == null || advDeal.equals("0") || advDeal.equals("--"))
				advDeal = "--";

			if(!advDeal.equals("0") && !advDeal.equals("--"))
			{
				textPaint.setColor(FinanceFormat.getFinanceColor(item.yClose, advDeal));
			}
			else
			{
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				advDeal = "--";
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			drawNormal(canvas, advDeal, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("INSIDESIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			value = formatVolume(context, id == null ? item.insideVolume : id, item.marketType, item.type, item.unit);

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("OUTSIDESIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			String volume = id == null ? item.outsideVolume : id;

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			drawNormal(canvas, formatVolume(context, volume, item.marketType, item.type, item.unit), left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("SINGLE_NAME"))
		{
			int color = SkinUtility.getColor(SkinKey.Z06);

			if(item != null)
			{
				if(item.classes != null && !item.classes.equals("0"))
				{
					if(item.productStatus != null && !item.productStatus.equals(""))
					{
						long productStatus;

						try
						{
							productStatus = Long.parseLong(item.productStatus);
						}
						catch(Exception e)
						{
							productStatus = 0;
						}

						if(productStatus > 0 && (productStatus & 0x00000080) <= 0 && (productStatus & 0x00000100) <= 0 && (productStatus & 0x00000200) <= 0)
							color = Color.RED;
					}
					else
					{
						color = Color.RED;
					}
				}
				else if(item.marketType != null)
				{
					if(item.marketType.equals("05"))
						color = SkinUtility.getColor(SkinKey.A16);
					else if(item.marketType.equals("04"))
						color = SkinUtility.getColor(SkinKey.Z06);
				}
			}

			textPaint.setColor(color);

			if(item != null)
				drawNormal(canvas, item.name == null ? item.code : item.name, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("DEAL_ADV"))
		{
			// Shows volume divided by sell to two decimals. For example, volume "150" and sell
			// "60" give "2.50". A null, "0" or missing sell keeps "--".
			if(item.sell != null && !item.sell.equals("0"))
				value = String.format("%1.2f", Float.valueOf(Float.parseFloat(item.volume) / Float.parseFloat(item.sell)));

			// In showMode 0 an empty value is white. Everything else, including a present value in
			// mode 0, is yellow.
			if(CommonInfo.showMode == 0 && value.equals("--"))
				textPaint.setColor(Color.WHITE);
			else
				textPaint.setColor(Color.YELLOW);

			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("BUY_ADV"))
		{
			// The buy and sell advantage values are recalculated into the item before being read.
			STKItemUtility.calBuyAdvantageValue(item);
			String buyAdv = item.buyAdv;

			if(buyAdv == null)
				buyAdv = "--";

			if(CommonInfo.showMode == 0 && buyAdv.equals("--"))
				textPaint.setColor(Color.WHITE);
			else
				textPaint.setColor(Color.YELLOW);

			drawNormal(canvas, buyAdv, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("SELL_ADV"))
		{
			STKItemUtility.calSellAdvantageValue(item);
			String sellAdv = item.sellAdv;

			if(sellAdv == null)
				sellAdv = "--";

			if(CommonInfo.showMode == 0 && sellAdv.equals("--"))
				textPaint.setColor(Color.WHITE);
			else
				textPaint.setColor(Color.YELLOW);

			drawNormal(canvas, sellAdv, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("BEST_PRICE"))
		{
			// BEST_PRICE needs a non-null item whenever id holds a price.
			if(id != null && !id.equals("0") && !id.equals("--"))
			{
				if(item.upPrice != null && item.upPrice.equals(id))
				{
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
				}
				else if(item.downPrice != null && item.downPrice.equals(id))
				{
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
				}
				else
				{
					textPaint.setColor(getFinanceColor(item.yClose, id));
				}

				value = FinanceFormat.formatPrice(item.marketType, id);
			}
			else
			{
				if(CommonInfo.showMode == 3)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			}

			canvas.drawRect(left, top, right, botton, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("NEAR_MONTH"))
		{
			if(paint == null)
				drawNormal(canvas, "--", left, top, width, height, textSize, align, textPaint);
			else
				drawNormal(canvas, "--", left, top, width, height, textSize, align, paint);
		}
		else if(type.equals("PRICE_DIFF"))
		{
			if(paint == null)
				drawNormal(canvas, "--", left, top, width, height, textSize, align, textPaint);
			else
				drawNormal(canvas, "--", left, top, width, height, textSize, align, paint);
		}
		else if(type.equals("NAME2"))
		{
			// id must contain a line break. The limit of 2 keeps any further breaks inside the
			// second line.
			String[] lines = id.split("\n", 2);
			textPaint.setTextSize(textSize);

			int width1 = 0;
			int height1 = 0;
			int defaultHeight = 0;

			// This uses the same four-character minimum and 1 px shrink rule as the two-line NAME
			// layout above.
			if(lines[0].length() > 4)
				textPaint.getTextBounds(lines[0], 0, lines[0].length(), rect);
			else
				textPaint.getTextBounds("難難難難", 0, 4, rect);

			width1 = rect.width();
			height1 = rect.height();

			if(lines[1].length() > 4)
				textPaint.getTextBounds(lines[1], 0, lines[1].length(), rect);
			else
				textPaint.getTextBounds("難難難難", 0, 4, rect);

			if(rect.width() > width1)
				width1 = rect.width();

			defaultHeight = height1 + rect.height();

			// Shrinks the text until both lines fit the cell
			while(width1 > width || defaultHeight > height)
			{
				textSize = textSize - 1;
				textPaint.setTextSize(textSize);

				if(lines[0].length() > 4)
					textPaint.getTextBounds(lines[0], 0, lines[0].length(), rect);
				else
					textPaint.getTextBounds("難難難難", 0, 4, rect);

				width1 = rect.width();
				height1 = rect.height();

				if(lines[1].length() > 4)
					textPaint.getTextBounds(lines[1], 0, lines[1].length(), rect);
				else
					textPaint.getTextBounds("難難難難", 0, 4, rect);

				if(rect.width() > width1)
					width1 = rect.width();

				defaultHeight = rect.height() + height1;
			}

			if(align == 3)
			{
				if(paint != null)
				{
					paint.setTextSize(textSize);
					paint.setTextAlign(Paint.Align.LEFT);
					paint.getTextBounds(lines[0], 0, lines[0].length(), rect);
					canvas.drawText(lines[0], left, top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, paint);
				}
				else
				{
					textPaint.setTextAlign(Paint.Align.LEFT);
					textPaint.getTextBounds(lines[0], 0, lines[0].length(), rect);
					canvas.drawText(lines[0], left, top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, textPaint);
				}

				textPaint.getTextBounds(lines[1], 0, lines[1].length(), rect);

				if(CommonInfo.showMode == 3 && !CommonInfo.isMultipleColumn)
				{
					if(paint != null)
						canvas.drawText(lines[1], left, (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom + 2, paint);
					else
						canvas.drawText(lines[1], left, (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom + 2, textPaint);
				}
				else
				{
					if(paint != null)
						canvas.drawText(lines[1], left, (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom, paint);
					else
						canvas.drawText(lines[1], left, (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom, textPaint);
				}
			}
			else if(align == 5)
			{
				if(paint != null)
				{
					paint.setTextSize(textSize);
					paint.setTextAlign(Paint.Align.RIGHT);
					paint.getTextBounds(lines[0], 0, lines[0].length(), rect);
					canvas.drawText(lines[0], left + width, top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, paint);
				}
				else
				{
					textPaint.setTextAlign(Paint.Align.RIGHT);
					textPaint.getTextBounds(lines[0], 0, lines[0].length(), rect);
					canvas.drawText(lines[0], left + width, top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, textPaint);
				}

				textPaint.getTextBounds(lines[1], 0, lines[1].length(), rect);

				if(CommonInfo.showMode == 3 && !CommonInfo.isMultipleColumn)
				{
					if(paint != null)
						canvas.drawText(lines[1], left + width, (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom + 2, paint);
					else
						canvas.drawText(lines[1], left + width, (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom + 2, textPaint);
				}
				else
				{
					if(paint != null)
						canvas.drawText(lines[1], left + width, (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom, paint);
					else
						canvas.drawText(lines[1], left + width, (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom, textPaint);
				}
			}
			else
			{
				if(paint != null)
				{
					paint.setTextSize(textSize);
					paint.setTextAlign(Paint.Align.CENTER);
					paint.getTextBounds(lines[0], 0, lines[0].length(), rect);
					canvas.drawText(lines[0], left + (width / 2.0f), top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, paint);
				}
				else
				{
					textPaint.setTextAlign(Paint.Align.CENTER);
					textPaint.getTextBounds(lines[0], 0, lines[0].length(), rect);
					canvas.drawText(lines[0], left + (width / 2.0f), top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, textPaint);
				}

				textPaint.getTextBounds(lines[1], 0, lines[1].length(), rect);

				if(CommonInfo.showMode == 3 && !CommonInfo.isMultipleColumn)
				{
					if(paint != null)
						canvas.drawText(lines[1], left + (width / 2.0f), (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom + 2, paint);
					else
						canvas.drawText(lines[1], left + (width / 2.0f), (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom + 2, textPaint);
				}
				else
				{
					if(paint != null)
						canvas.drawText(lines[1], left + (width / 2.0f), (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom, paint);
					else
						canvas.drawText(lines[1], left + (width / 2.0f), (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom, textPaint);
				}
			}
		}
		else if(type.equals("SIMPLE_UPDN_PRICE"))
		{
			if(paint == null)
			{
				if(id != null && !id.equals("0") && !id.equals("--"))
				{
					if(item.type != null && item.type.equals("ZZ"))
					{
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
					}
					else
					{
						// The colour is taken against "0", so the price's own sign decides up or
						// down.
						textPaint.setColor(FinanceFormat.getFinanceColor("0", id));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
					}
				}
				else
				{
					if(CommonInfo.showMode == 3)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
				}

				canvas.drawRect(left, top, left + width, top + height, bgPaint);
				String price = FinanceFormat.formatPrice(item.marketType, id);
				String sign = "-";

				// "--" is tested first so it never reaches parseDouble. Only a price that parses
				// below zero keeps the "-" sign, which goes to the fraction drawer.
				if(TextUtils.equals("--", price) || !(Double.parseDouble(price) < 0.0))
					sign = "";

				if(CommonUtility.isShowFraction(context, item))
					drawFraction(canvas, price, item, left, top, width, height, textSize, textPaint, align, sign);
				else
					drawNormal(canvas, price, left, top, width, height, textSize, align, textPaint);
			}
			else
			{
				String price = FinanceFormat.formatPrice(item.marketType, id);

				if(CommonUtility.isShowFraction(context, item))
					drawFraction(canvas, price, item, left, top, width, height, textSize, paint, align);
				else
					drawNormal(canvas, price, left, top, width, height, textSize, align, paint);
			}
		}
		else if(type.equals("TEXT"))
		{
			// TEXT fills with the background chosen at the top: bgColor, or Z04 when bgColor is
			// -1.
			canvas.drawRect(left, top, right, botton, bgPaint);

			if(paint == null)
				drawNormal(canvas, id, left, top, width, height, textSize, align, textPaint);
			else
				drawNormal(canvas, id, left, top, width, height, textSize, align, paint);
		}
		else if(type.equals("CURRENT_PRICE"))
		{
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item != null)
			{
				if(id == null)
				{
					value = item.currentPrice;

					// A missing current price shows as "--". It is compared against the limit
					// prices like any other value.
					if(value == null)
						value = "--";
				}
				else
				{
					value = id;
				}

				if(item.upPrice != null && item.upPrice.equals(value))
				{
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
				}
				else if(item.downPrice != null && item.downPrice.equals(value))
				{
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
				}
				else if(item.yesterdayReceive != null && item.currentPrice != null)
				{
					// The colour compares against yesterdayReceive. This branch also requires
					// currentPrice to be present, even when id supplies the value.
					textPaint.setColor(getFinanceColor(item.yesterdayReceive, value));
				}
				else
				{
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
	}

}
