package com.drateto.finance.sqlite.record;

import com.drateto.finance.sqlite.module.DataCrypt;

/**
 * A custom list group: name, code, type, position, TP type and user.
 */
public class CustomListGroupData implements DataCrypt {

	private int id;
	private String groupName;
	private String groupCode;
	private String groupType;
	private int index;
	private String tp;
	private String userId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getTp() {
		return tp;
	}

	public void setTp(String tp) {
		this.tp = tp;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * The columns of this record are stored as they are, so the record itself is written back.
	 */
	@Override
	public DataCrypt encrypt() {
		return this;
	}
}
