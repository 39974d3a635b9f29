package com.drateto.finance.sqlite.record;

import com.drateto.finance.sqlite.module.DataCrypt;

/**
 * Trading charge settings: charge, discount, trade tax rate and loan rate.
 */
public class TBChargeRecord implements DataCrypt {

	private int id;
	private String charge;
	private String discount;
	private String tradeRate;
	private String loanRate;
	private boolean delete;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getTradeRate() {
		return tradeRate;
	}

	public void setTradeRate(String tradeRate) {
		this.tradeRate = tradeRate;
	}

	public String getLoanRate() {
		return loanRate;
	}

	public void setLoanRate(String loanRate) {
		this.loanRate = loanRate;
	}

	/**
	 * True for a record marked as removed; such records are deleted instead of saved.
	 */
	public boolean isDelete() {
		return delete;
	}

	/**
	 * The columns of this record are stored as they are, so the record itself is written back.
	 */
	@Override
	public DataCrypt encrypt() {
		return this;
	}
}
