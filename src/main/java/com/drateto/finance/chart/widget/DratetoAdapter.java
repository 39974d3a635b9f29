package com.drateto.finance.chart.widget;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * List adapter over a list of items; subclasses supply getView.
 */
public abstract class DratetoAdapter<T> extends BaseAdapter {

	protected ArrayList<T> items = new ArrayList<T>();

	/**
	 * Shows this list itself, so changes made through the adapter reach the caller's list.
	 */
	public void setItems(ArrayList<T> items) {
		this.items = items != null ? items : new ArrayList<T>();
		notifyDataSetChanged();
	}

	public void setItems(T[] items) {
		this.items = items != null ? new ArrayList<T>(Arrays.asList(items)) : new ArrayList<T>();
		notifyDataSetChanged();
	}

	public void addItem(T item) {
		items.add(item);
		notifyDataSetChanged();
	}

	public void removeItem(T item) {
		items.remove(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
