package com.drateto.finance.sqlite.record;

import com.drateto.finance.sqlite.module.DataCrypt;

/**
 * One stock of a custom (portfolio) group: product, user, group and the stock's code, name, types and sound flag.
 */
public class CustomListGroupRecordV2 implements DataCrypt {

	private int id;
	private String productId;
	private String userId;
	private String groupId;
	private String stkCode;
	private String stkName;
	private String stkType;
	private String stkMarketType;
	/** "false" until a stock is switched on: records written without a flag (names, types) read back as off */
	private String soundFlag = "false";
	private boolean delete;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getStkCode() {
		return stkCode;
	}

	public void setStkCode(String stkCode) {
		this.stkCode = stkCode;
	}

	public String getStkName() {
		return stkName;
	}

	public void setStkName(String stkName) {
		this.stkName = stkName;
	}

	public String getStkType() {
		return stkType;
	}

	public void setStkType(String stkType) {
		this.stkType = stkType;
	}

	public String getStkMarketType() {
		return stkMarketType;
	}

	public void setStkMarketType(String stkMarketType) {
		this.stkMarketType = stkMarketType;
	}

	public String getSoundFlag() {
		return soundFlag;
	}

	public void setSoundFlag(String soundFlag) {
		this.soundFlag = soundFlag;
	}

	/**
	 * True for a record marked as removed; such records are deleted instead of saved.
	 */
	public boolean isDelete() {
		return delete;
	}

	/**
	 * Same product, user and group.
	 */
	public boolean isEquals(String productId, String userId, String groupId) {
		return equalsText(this.productId, productId) && equalsText(this.userId, userId) && equalsText(this.groupId, groupId);
	}

	private static boolean equalsText(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * The columns of this record are stored as they are, so the record itself is written back.
	 */
	@Override
	public DataCrypt encrypt() {
		return this;
	}
}
