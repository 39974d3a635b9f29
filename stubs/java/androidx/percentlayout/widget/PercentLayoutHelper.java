// Stands in for androidx.percentlayout.widget.PercentLayoutHelper (library androidx.percentlayout,
// not served): the percent sizes of a child of PercentRelativeLayout, applied before measuring.
package androidx.percentlayout.widget;

import android.view.ViewGroup;

public class PercentLayoutHelper {

    /** Sizes as fractions of the parent (0.5 = half); a negative value leaves that size alone. */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float leftMarginPercent = -1f;

        /** Sets the child's size and left margin from the parent's width and height. */
        public void fillLayoutParams(ViewGroup.LayoutParams params, int parentWidth, int parentHeight) {
            if (widthPercent >= 0) {
                params.width = Math.round(parentWidth * widthPercent);
            }
            if (heightPercent >= 0) {
                params.height = Math.round(parentHeight * heightPercent);
            }
            if (leftMarginPercent >= 0 && params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).leftMargin = Math.round(parentWidth * leftMarginPercent);
            }
        }
    }
}
