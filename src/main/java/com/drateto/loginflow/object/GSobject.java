package com.drateto.loginflow.object;

/**
 * One GetServer address of a GSGroup: its URL and a description shown while it is asked.
 */
public class GSobject {
	public String uri;
	public String desc;

	public GSobject(String uri, String desc) {
		this.uri = uri;
		this.desc = desc;
	}
}
