/*
 * Holds one band from min to max plus the tick size inside it, parsed from "min,max,tick" and kept
 * as strings. The match methods check whether a value lies inside the band, and the isMax/isMin
 * checks look at its edges. Each check re-parses the strings on every call. The object travels
 * through a Parcel or through Java serialization.
 */
package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.securities.utility.Logger;

import java.io.Serializable;
import java.math.BigDecimal;

public class TickInfo implements Parcelable, Serializable
{
    private static final long serialVersionUID = -6033602461875080150L;

    /**
     * This field is not written to the Parcel, so a copy rebuilt through CREATOR has index 0.
     */
    public int index;
    public String max = "";
    public String min = "";
    /**
     * Missing parts keep these defaults. Because max and min stay empty text, every comparison
     * method then returns false.
     */
    public String tick = DEFAULT_TICK;

    public static final String DEFAULT_TICK = "0.01";

    public TickInfo()
    {
        this(null);
    }

    /**
     * 
     * @param tickStr content format is "min,max,tick"
     */
    public TickInfo(String tickStr)
    {
        // Fields are filled by position, so "10,50,0.05" gives min "10", max "50" and tick "0.05".
        // Null or empty input keeps all the defaults.
        if(!TextUtils.isEmpty(tickStr))
        {
            String[] tmp = tickStr.split(",");
            
            if(tmp.length > 0)
            {
                min = tmp[0];
            }
            if(tmp.length > 1)
            {
                max = tmp[1];
            }
            if(tmp.length > 2)
            {
                tick = tmp[2];
            }
        }
    }

    /**
     * Returns the last tick step below max. The subtraction is done in BigDecimal so the decimal
     * result is exact before a single rounding to float; 50 − 0.05 therefore equals
     * Float.parseFloat("49.95"). A tick that is not a valid decimal throws NumberFormatException
     * here.
     */
    private float getMaxValue()
    {
        BigDecimal tickValue = new BigDecimal(tick);
        BigDecimal bigDecimal = new BigDecimal(max);
        return bigDecimal.subtract(tickValue).floatValue();
    }

    private float getMinValue()
    {
        return Float.parseFloat(min);
    }

    /**
     * Returns true only when the value lies in [min, max) and equals max minus one tick. For band
     * 10,50,0.05, "49.95" gives true and "50" gives false.
     */
    public boolean isMax(String value)
    {
        boolean isMaxValue = false;

        if (!match(value, true)) return false;

        float maxValue = getMaxValue();
        float currentValue = Float.parseFloat(value);

        if (currentValue == maxValue)
        {
            isMaxValue = true;
        }

        return isMaxValue;
    }

    /**
     * Compares against max itself with no band check, so "50" is true when max is "50". A parse
     * failure is printed and gives false.
     */
    public boolean isMaxBoundaryValue(String value)
    {
        boolean isMaxValue = false;

        if(TextUtils.isEmpty(value))
            return false;

        try
        {
            float currentValue = Float.parseFloat(value);
            float maxValue = Float.parseFloat(max);

            if (currentValue == maxValue)
            {
                isMaxValue = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }

        return isMaxValue;
    }

    public boolean isMin(String value)
    {
        boolean isMinValue = false;

        if (!match(value, true)) return false;

        float minValue = getMinValue();
        float currentValue = Float.parseFloat(value);
        
        if (currentValue == minValue)
        {
            isMinValue = true;
        }

        return isMinValue;
    }

    public boolean isMinBoundaryValue(String value)
    {
        boolean isMinValue = false;

        if(TextUtils.isEmpty(value))
            return false;

        try
        {
            float currentValue = Float.parseFloat(value);
            float minValue = Float.parseFloat(min);

            if (currentValue == minValue)
            {
                isMinValue = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return isMinValue;
    }

    /**
     * Behaves like match(value, true). For band 10,50, "10" matches and "50" does not, and any
     * parse failure is logged and gives false.
     */
    public boolean match(String value)
    {
        if (TextUtils.isEmpty(value)) return false;

        try
        {

            float max = Float.parseFloat(this.max);
            float min = Float.parseFloat(this.min);
            float current = Float.parseFloat(value);

            if (current >= min && current < max)
            {
                return true;
            }
        }
        catch (Exception e)
        {
            Logger.debug("Match Sub-brokerage tick info exception , max:" + this.max + ",min:" + this.min + ",tick:" + this.tick + ",current:" + value);
            e.printStackTrace();
        }

        return false;
    }

    /**
     * When considerMax is true the upper bound is excluded; when false it is included.
     */
    public boolean match(String value, boolean considerMax)
    {
        if (TextUtils.isEmpty(value)) return false;

        try
        {

            float max = Float.parseFloat(this.max);
            float min = Float.parseFloat(this.min);
            float current = Float.parseFloat(value);

            if (considerMax)
            {
                if (current >= min && current < max)
                {
                    return true;
                }
            }
            else
            {
                if (current >= min && current <= max)
                {
                    return true;
                }
            }

        }
        catch (Exception e)
        {
            Logger.debug("Match Sub-brokerage tick info exception , max:" + this.max + ",min:" + this.min + ",tick:" + this.tick + ",current:" + value);
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public String toString()
    {
        StringBuilder sb =new StringBuilder();
        sb.append("max=").append(max).append(";");
        sb.append("min=").append(min).append(";");
        sb.append("tick=").append(tick).append(";");
        return sb.toString();
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the fields in the order that createFromParcel reads them back, so the two must always
     * change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(max);
        dest.writeString(min);
        dest.writeString(tick);
    }

    public static final Parcelable.Creator<TickInfo> CREATOR = new Parcelable.Creator<TickInfo>()
    {
        @Override
        public TickInfo createFromParcel(Parcel in)
        {
            TickInfo tmp = new TickInfo();
            tmp.max = in.readString();
            tmp.min = in.readString();
            tmp.tick = in.readString();
            return tmp;
        }

        @Override
        public TickInfo[] newArray(int size)
        {
            return new TickInfo[size];
        }
    };
}
