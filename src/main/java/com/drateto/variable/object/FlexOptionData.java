/*
 * Serializable holder for one flex option entry. All fields are strings except the symmetry flag,
 * and they are read and written through plain getters and setters with no checks or conversion.
 */
package com.drateto.variable.object;

import java.io.Serializable;

public class FlexOptionData implements Serializable,Comparable<FlexOptionData> {
	private String targetCode;
	private String targetName;
	private String catID;
	private String flexOption;
	private String type;
	private String expiryDate;
	private String strikePrice;
	private String digits;
	private boolean isSymmetry;
	
	public String getCatID() {
		return catID;
	}
	public String getDigits() {
		return digits;
	}
	public String getExpiryDate() {
		return expiryDate;
	}
	public String getFlexOption() {
		return flexOption;
	}
	public String getStrikePrice() {
		return strikePrice;
	}
	public String getTargetCode() {
		return targetCode;
	}
	public String getTargetName() {
		return targetName;
	}
	public String getType() {
		return type;
	}
	public boolean isSymmetry() {
		return isSymmetry;
	}
	public void setCatID(String catID) {
		this.catID = catID;
	}
	public void setDigits(String digits) {
		this.digits = digits;
	}
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	public void setFlexOption(String flexOption) {
		this.flexOption = flexOption;
	}
	public void setStrikePrice(String strikePrice) {
		this.strikePrice = strikePrice;
	}
	public void setSymmetry(boolean isSymmetry) {
		this.isSymmetry = isSymmetry;
	}
	public void setTargetCode(String targetCode) {
		this.targetCode = targetCode;
	}
	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * Always returns 0, so every instance compares equal to every other, and a stable sort such as
	 * Collections.sort leaves the order unchanged.
	 */
	@Override
	public int compareTo(FlexOptionData FlexOption) {
		return 0;
	}
	

}
