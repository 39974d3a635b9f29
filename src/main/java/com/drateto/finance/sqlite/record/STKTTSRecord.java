package com.drateto.finance.sqlite.record;

import com.drateto.finance.sqlite.module.DataCrypt;

/**
 * Text-to-speech setting of one stock in a group.
 */
public class STKTTSRecord implements DataCrypt {

	private int id;
	private String pid;
	private String group;
	private String sName;
	private String sId;
	private String TTS;
	private boolean delete;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getSName() {
		return sName;
	}

	public void setSName(String sName) {
		this.sName = sName;
	}

	public String getSId() {
		return sId;
	}

	public void setSId(String sId) {
		this.sId = sId;
	}

	public String getTTS() {
		return TTS;
	}

	public void setTTS(String TTS) {
		this.TTS = TTS;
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
