package com.drateto.appwidget.sqlite.object;

/**
 * A widget stock group: row id, name and position.
 */
public class Group {

	private long id;
	private String name;
	private int index;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
