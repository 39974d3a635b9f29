package com.drateto.finance.sqlite.record;

import com.drateto.finance.sqlite.module.DataCrypt;

/**
 * One row of the stock profit calculator.
 */
public class TBStockProfit implements DataCrypt {

	private int id;
	private String calculateType;
	private String productName;
	private String productID;
	private String productType;
	private String stockAmount;
	private String currentPrice;
	private String costPrice;
	private String profit;
	private String profitRate;
	private String closeDate;
	private String closePrice;
	private String totalCostPrice;
	private String stocksNetValue;
	private String price;
	private String closedTotalCost;
	private String closedNetProfit;
	private boolean delete;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCalculateType() {
		return calculateType;
	}

	public void setCalculateType(String calculateType) {
		this.calculateType = calculateType;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getStockAmount() {
		return stockAmount;
	}

	public void setStockAmount(String stockAmount) {
		this.stockAmount = stockAmount;
	}

	public String getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(String currentPrice) {
		this.currentPrice = currentPrice;
	}

	public String getCostPrice() {
		return costPrice;
	}

	public void setCostPrice(String costPrice) {
		this.costPrice = costPrice;
	}

	public String getProfit() {
		return profit;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}

	public String getProfitRate() {
		return profitRate;
	}

	public void setProfitRate(String profitRate) {
		this.profitRate = profitRate;
	}

	public String getCloseDate() {
		return closeDate;
	}

	public void setCloseDate(String closeDate) {
		this.closeDate = closeDate;
	}

	public String getClosePrice() {
		return closePrice;
	}

	public void setClosePrice(String closePrice) {
		this.closePrice = closePrice;
	}

	public String getTotalCostPrice() {
		return totalCostPrice;
	}

	public void setTotalCostPrice(String totalCostPrice) {
		this.totalCostPrice = totalCostPrice;
	}

	public String getStocksNetValue() {
		return stocksNetValue;
	}

	public void setStocksNetValue(String stocksNetValue) {
		this.stocksNetValue = stocksNetValue;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getClosedTotalCost() {
		return closedTotalCost;
	}

	public void setClosedTotalCost(String closedTotalCost) {
		this.closedTotalCost = closedTotalCost;
	}

	public String getClosedNetProfit() {
		return closedNetProfit;
	}

	public void setClosedNetProfit(String closedNetProfit) {
		this.closedNetProfit = closedNetProfit;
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
