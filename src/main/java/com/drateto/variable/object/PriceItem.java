package com.drateto.variable.object;

/**
 * One row of the deal statistics: price and volume as shown (price, vol) and as numbers.
 */
public class PriceItem implements Cloneable {
	public String price;
	public String vol;
	public double deal;
	public long volume;

	@Override
	public PriceItem clone() {
		try {
			return (PriceItem) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
