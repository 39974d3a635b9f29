package com.drateto.loginflow;

/**
 * One step of the login flow. Status 1, 3 and 5 report the setting-file download: 1 a file is
 * asked for, 3 a file arrived, 5 the last file arrived; they carry the index of the file, the
 * number of files and the id of the file server (-1 when there is none).
 */
public class FlowState {
	private int status;
	private int filesIndex;
	private int filesLen;
	private int fileServerID = -1;

	public FlowState(int status) {
		this.status = status;
	}

	FlowState(int status, int filesIndex, int filesLen, int fileServerID) {
		this.status = status;
		this.filesIndex = filesIndex;
		this.filesLen = filesLen;
		this.fileServerID = fileServerID;
	}

	public int getStatus() {
		return status;
	}

	public int getFilesIndex() {
		return filesIndex;
	}

	public int getFilesLen() {
		return filesLen;
	}

	public int getFileServer_ID() {
		return fileServerID;
	}
}
