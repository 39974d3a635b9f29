/*
 * Base adapter for a cover-flow view: it holds the item size and reflection settings the view
 * reads, and builds item views from a template. getItem makes a view with the abstract
 * createItemView and then calls the prepareItemView hook. getView reuses a recycled view or else
 * takes a new one from getItem, and in both cases calls bindItemView. Subclasses supply getCount
 * and createItemView.
 */
package com.drateto.securities.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class AbstractCoverflowAdapter extends BaseAdapter {

    private float mItemWidth = 0;
    private float mItemHeight = 0;
    private boolean useReflectionImage = false;

    private float mReflectionGap = 10.0F;

    /**
     * Reflection ratio, 0.5 by default; setImageReflectionRatio rejects values above 1.
     */
    private float mImageReflectionRatio = 0.5F;

    public AbstractCoverflowAdapter(Context context) {
    }

    public float getImageReflectionRatio() {
        return mImageReflectionRatio;
    }

    /**
     * Builds a new view on every call; nothing is cached.
     */
    @Override
    public Object getItem(int position) {
        View view = createItemView(position);
        prepareItemView(view,position);
        return view;
    }

    protected abstract View createItemView(int position);

    public float getItemHeight() {
        return mItemHeight;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public float getItemWidth() {
        return mItemWidth;
    }

    public float getReflectionGap() {
        return mReflectionGap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a newly made view goes through prepareItemView, while a recycled one only gets
        // bindItemView, so data that changes with position belongs in bindItemView.
        if (convertView == null) {
            convertView = (View) getItem(position);
        }
        bindItemView(convertView, position);
        return convertView;
    }

    public int isImageVisibile(int position) {
    	return 0;
    }

    public boolean isUseReflectionImage() {
        return useReflectionImage;
    }

    /**
     * Allow preparing the views after creating the item element.
     */
    protected void prepareItemView(final View item, int position){

    }

    public void setImageReflectionRatio(float mImageReflectionRatio) {
        // Only values above 1 throw; 1, zero and negative values are accepted.
        if (mImageReflectionRatio > 1) {
            throw new IllegalArgumentException(
                    "Reflection ratio must less or equals to 1.");
        }
        this.mImageReflectionRatio = mImageReflectionRatio;
    }

    public void setItemHeight(float itemHeight) {
        this.mItemHeight = itemHeight;
    }

    public void setItemWidth(float itemWidth) {
        this.mItemWidth = itemWidth;
    }

    public void setReflectionGap(float mReflectionGap) {
        this.mReflectionGap = mReflectionGap;
    }

    public void setUseReflectionImage(boolean useReflectionImage) {
        this.useReflectionImage = useReflectionImage;
    }

    /**
     * Allow bind data and modify the item element.
     */
    protected void bindItemView(final View item, int position) {

    }
}
