package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list whose rows can be reordered by dragging them by their right end (the grabber, the last
 * fifth of the row). While the row passes other rows the DragListener is told each move (from,
 * to), so the data can follow at once; at the end the DropListener gets the first and the last
 * position.
 */
public class TouchInterceptor extends ListView {

    public interface DragListener {
        void drag(int from, int to);
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    private DragListener dragListener;
    private DropListener dropListener;
    private int startPosition = INVALID_POSITION;
    private int dragPosition = INVALID_POSITION;

    public TouchInterceptor(Context context) {
        super(context);
    }

    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && (dragListener != null || dropListener != null)
                && event.getX() > getWidth() * 4 / 5f) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position != INVALID_POSITION) {
                startPosition = dragPosition = position;
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (startPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (position != INVALID_POSITION && position != dragPosition) {
                    if (dragListener != null) {
                        dragListener.drag(dragPosition, position);
                    }
                    dragPosition = position;
                }
                // Scroll when the row is dragged to the top or bottom edge.
                int edge = getHeight() / 8;
                if (event.getY() < edge) {
                    smoothScrollBy(-edge / 2, 50);
                } else if (event.getY() > getHeight() - edge) {
                    smoothScrollBy(edge / 2, 50);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dropListener != null) {
                    dropListener.drop(startPosition, dragPosition);
                }
                startPosition = dragPosition = INVALID_POSITION;
                return true;
            default:
                return true;
        }
    }
}
