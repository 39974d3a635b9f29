/*
 * Renders a list of trade ticks as table rows, one String array per row, filling time, price,
 * change, volume and unit views. The caller hands in a TickData whose tick list the adapter reads,
 * and which setDefaultTick clears and refills in place, so the caller's object changes too.
 * setTickRowLimit caps how many rows are shown, and setStkitem supplies the prices and unit codes
 * that binding compares against. Until a stock item is set, every bound row shows "--"
 * placeholders. isOddLot and setStkitem only store values, so rows change only when they are next
 * bound.
 */
package com.drateto.trade.order;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;

public class PriceDetailViewAdapter extends RecyclerView.Adapter<PriceDetailViewHolder> {
    private STKItem stkitem;
    private Context context;
    /**
     * Tick arrays are read by index: 0 fills the time view, 3 the price and change, 6 the volume,
     * and 1, 2 and 5 only pick the volume colour, so every array needs at least seven entries.
     */
    private TickData mTransactionData;
    /**
     * Starts at 0, so until setTickRowLimit is called getItemCount returns 0 and setDefaultTick
     * adds no rows.
     */
    private int tickRowLimit;
    private boolean isOddLot = false;

    public PriceDetailViewAdapter(Context context, TickData mTransactionData) {
        this.context = context;
        this.mTransactionData = mTransactionData;
    }

    /**
     * Needs stkitem to be non-null. The type "GD" is checked first, then the market type groups,
     * and odd-lot only after those groups, so market type "06" with isOddLot true still yields
     * "張". A null or unknown marketType falls through to the last branch unless isOddLot is set.
     */
    private String getUnit() {
        String unit = "";
        if (TextUtils.equals("GD", stkitem.type)) {
            if ("1".equals(stkitem.unit))
                unit = "台錢";
            else
                unit = "台兩";
        } else if (TextUtils.equals("07", stkitem.marketType) || TextUtils.equals("08", stkitem.marketType) || TextUtils.equals("06", stkitem.marketType)) {
            unit = "張";
        } else if (TextUtils.equals("03", stkitem.marketType) || TextUtils.equals("04", stkitem.marketType) || TextUtils.equals("10", stkitem.marketType)) {
            unit = "口";
        } else if (TextUtils.equals("09", stkitem.marketType) || TextUtils.equals("11", stkitem.marketType) || TextUtils.equals("12", stkitem.marketType) || TextUtils.equals("13", stkitem.marketType) || isOddLot) {
            unit = "股";
        } else {
            unit = "張";
        }
        return unit;
    }

    /**
     * Resets size, colour, gravity and text on every view, so a holder reused from an earlier bind
     * keeps none of its old styling.
     */
    private void setDefaultText(PriceDetailViewHolder holder, int dataPosition) {
        int textSize = (int) UICalculator.getRatioWidth(context, 16);
        holder.tv_time.setTextSize(textSize);
        holder.tv_deal.setTextSize(textSize);
        holder.tv_updn.setTextSize(textSize);
        holder.tv_volume.setTextSize(textSize);
        holder.tv_unit.setTextSize(textSize);
        holder.tv_time.setTextColor(Color.WHITE);
        holder.tv_volume.setTextColor(Color.WHITE);
        holder.tv_unit.setTextColor(Color.WHITE);

        holder.tv_time.setGravity(Gravity.LEFT);
        holder.tv_deal.setGravity(Gravity.RIGHT);
        holder.tv_updn.setGravity(Gravity.CENTER);
        holder.tv_volume.setGravity(Gravity.CENTER);
        holder.tv_unit.setGravity(Gravity.CENTER);

        holder.tv_time.setText("--");
        holder.tv_deal.setText("--");
        holder.tv_updn.setText("--");
        holder.tv_volume.setText("--");
        holder.tv_unit.setText("--");
    }

    /**
     * The branches are checked in order and the first match wins: index 3 null or "0", then index
     * 3 equal to index 1 (green), then equal to index 2 (red), then the index 5 flag. With
     * setDefaultTick's rows, index 3 "--" equals index 1 "--", so placeholder volumes come out
     * green.
     */
    private void setVolumeTextColor(DratetoTextView tv_volume, int position) {
        if (mTransactionData.tick.get(position)[3] == null || mTransactionData.tick.get(position)[3].equals("0")) {
            tv_volume.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        } else if (mTransactionData.tick.get(position)[3].equals(mTransactionData.tick.get(position)[1])) {
            tv_volume.setTextColor(Color.GREEN);
        } else if (mTransactionData.tick.get(position)[3].equals(mTransactionData.tick.get(position)[2])) {
            tv_volume.setTextColor(Color.RED);
        } else {
            if (mTransactionData.tick.get(position)[5] == null) {
                tv_volume.setTextColor(SkinUtility.getColor(SkinKey.Z06));
            } else if (mTransactionData.tick.get(position)[5].equals("0")) {
                tv_volume.setTextColor(Color.GREEN);
            } else if (mTransactionData.tick.get(position)[5].equals("1")) {
                tv_volume.setTextColor(Color.RED);
            } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && mTransactionData.tick.get(position)[3].equals("--")) {
                tv_volume.setTextColor(SkinUtility.getColor(SkinKey.Z06));
            } else {
                tv_volume.setTextColor(SkinUtility.getColor(SkinKey.A18));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A list longer than tickRowLimit shows tickRowLimit rows. A shorter or equal list
        // shows every tick.
        if (mTransactionData != null && mTransactionData.tick != null) {
            if (mTransactionData.tick.size() > tickRowLimit) {
                return tickRowLimit;
            } else {
                return mTransactionData.tick.size();
            }
        }
        // A null TickData or a null tick list gives an empty list instead of an exception.
        return 0;
    }

    /**
     * Read only by getUnit during binding, and nothing is redrawn here, so visible rows pick up
     * the new value when they are next bound.
     */
    public void isOddLot(boolean isOddLot) {
        this.isOddLot = isOddLot;
    }

    /**
     * Dereferences mTransactionData.tick, so it throws if either is null. Each placeholder has
     * seven "--" entries, so every index that binding reads exists.
     */
    public void setDefaultTick() {
        mTransactionData.tick.clear();
        for (int i = 0; i < tickRowLimit; i++) {
            mTransactionData.tick.add(new String[]{"--", "--", "--", "--", "--", "--", "--"});
        }
        notifyDataSetChanged();
    }

    public void setStkitem(STKItem stkitem) {
        this.stkitem = stkitem;
    }

    public void setTickRowLimit(int row) {
        tickRowLimit = row;
    }

    @Override
    public void onBindViewHolder(@NonNull PriceDetailViewHolder holder, int position) {
        // Without a stock item the row gets placeholders even when tick data is present, because
        // the price and unit logic below reads stkitem fields.
        if (stkitem == null) {
            setDefaultText(holder, position);
        } else {
            if (mTransactionData == null || mTransactionData.tick == null || mTransactionData.tick.size() <= 0)
                return;

            int textSize = (int) UICalculator.getRatioWidth(context, 16);
            holder.tv_deal.setStkItemKey("SIMPLE_PRICE_TEXT");
            holder.tv_updn.setStkItemKey("SIMPLE_UPDN_PRICE");
            holder.tv_time.setTextSize(textSize);
            holder.tv_deal.setTextSize(textSize);
            holder.tv_updn.setTextSize(textSize);
            holder.tv_volume.setTextSize(textSize);
            holder.tv_unit.setTextSize(textSize);

            holder.tv_time.setText(mTransactionData.tick.get(position)[0]);
            holder.tv_time.setGravity(Gravity.LEFT);

            holder.tv_deal.setSTKItem(stkitem);
            holder.tv_deal.setText(mTransactionData.tick.get(position)[3]);
            holder.tv_deal.setGravity(Gravity.RIGHT);
            int financeColor = FinanceFormat.getFinanceColor(stkitem.yClose, mTransactionData.tick.get(position)[3]);
            holder.tv_deal.setTextColor(financeColor);
            // The background is reset on every bind before the limit-price check, so a reused row
            // doesn't keep a limit highlight.
            holder.tv_deal.setBackgroundColor(SkinUtility.getColor(SkinKey.Z04));

            // The match is plain string equality, so it works only when the tick price and upPrice
            // or downPrice are written the same way: "100" does not equal "100.0".
            if (stkitem.upPrice != null && stkitem.upPrice.equals(mTransactionData.tick.get(position)[3])) {
                holder.tv_deal.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.tv_deal.setBackgroundColor(SkinUtility.getColor(SkinKey.Z01));
            } else if (stkitem.downPrice != null && stkitem.downPrice.equals(mTransactionData.tick.get(position)[3])) {
                holder.tv_deal.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.tv_deal.setBackgroundColor(SkinUtility.getColor(SkinKey.Z02));
            }

            holder.tv_updn.setSTKItem(stkitem);
            holder.tv_updn.setGravity(Gravity.CENTER);
            holder.tv_updn.setTextColor(financeColor);
            String changeText = "--";
            try {
                // The scale comes from the difference's double string, e.g. 105.5 - 100 = 5.5
                // gives "5.5", one digit after the point, scale 1. A "--" price or null yClose
                // throws, and the row shows "--".
                String diff = String.valueOf(new BigDecimal(mTransactionData.tick.get(position)[3]).subtract(new BigDecimal(stkitem.yClose)).doubleValue());
                // A whole-number difference still gives a scale of 1: 105 - 100 becomes 5.0, then
                // "5.0", and 3 - 1 - 1 = 1.
                int digit = diff.length() - diff.indexOf('.') - 1;
                changeText = TPUtil.Math_Sub(digit, mTransactionData.tick.get(position)[3], stkitem.yClose);
                // A result of zeros only, such as "0" or "0.00", counts as no change and shows
                // "--".
                if (changeText.matches("^[0]+(\\.[0]+)?$")) {
                    changeText = "--";
                }
            } catch (Exception e) {
                changeText = "--";
            }
            holder.tv_updn.setText(changeText);

            holder.tv_volume.setGravity(Gravity.CENTER);
            holder.tv_volume.setText(mTransactionData.tick.get(position)[6]);

            // Only market type "06" rescales volume, dividing it by stkitem.unit or by 1000 when
            // that is null. For example, "5000" / 1000 gives "5.0", which is trimmed to "5", while
            // "1500" gives "1.5". A parse failure gives "--", which has no ".0" to trim.
            if (!TextUtils.isEmpty(stkitem.marketType)) {
                if (stkitem.marketType.equals("06")) {
                    String mUnit = stkitem.unit;
                    if (mUnit == null) {
                        mUnit = "1000";
                    }
                    String mVolumeString;
                    try {
                        mVolumeString = String.valueOf(Double.parseDouble(mTransactionData.tick.get(position)[6]) / Double.parseDouble(mUnit));
                    } catch (Exception e) {
                        mVolumeString = "--";
                    }
                    if (mVolumeString.endsWith(".0")) {
                        holder.tv_volume.setText(mVolumeString.substring(0, mVolumeString.indexOf(".")));
                    } else {
                        holder.tv_volume.setText(mVolumeString);
                    }
                }
            }

            setVolumeTextColor(holder.tv_volume, position);

            String unit = getUnit();
            // Rows whose time is null or "--" (placeholder rows) show "--" as the unit. Other rows
            // copy whatever colours the time view already holds, since this branch never sets the
            // time colour itself.
            if ((mTransactionData.tick.get(position)[0] == null)
                    || (mTransactionData.tick.get(position)[0].equals("--"))) {
                holder.tv_unit.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.tv_unit.setText("--");
            } else {
                holder.tv_unit.setTextColor(holder.tv_time.getTextColors());
                holder.tv_unit.setText(unit);
            }
            holder.tv_unit.setGravity(Gravity.CENTER);
        }
    }

    @NonNull
    @Override
    public PriceDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.price_detail_item, parent, false);
        return new PriceDetailViewHolder(view);
    }
}
