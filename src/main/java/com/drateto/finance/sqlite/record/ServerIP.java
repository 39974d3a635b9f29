package com.drateto.finance.sqlite.record;

import com.drateto.finance.sqlite.module.DataCrypt;

/**
 * One server address of a product: product id, server type and IP.
 */
public class ServerIP implements DataCrypt {

	private int id;
	private String pId;
	private String type;
	private String ip;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * The columns of this record are stored as they are, so the record itself is written back.
	 */
	@Override
	public DataCrypt encrypt() {
		return this;
	}
}
