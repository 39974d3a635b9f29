package com.drateto.trade.speedorder.widget.tooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A pop-up bubble under an anchor view, with an arrow pointing at the anchor's center. Built and
 * shown through Builder.
 */
public final class Tooltip {

  private final PopupWindow popupWindow;
  private final View anchorView;
  private final ArrowView arrowView;
  private final int width;

  private final ViewTreeObserver.OnGlobalLayoutListener locationListener =
      new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          ViewTreeObserverCompat.removeOnGlobalLayoutListener(
              popupWindow.getContentView().getViewTreeObserver(), this);
          // The arrow points at the anchor's horizontal center, within the bubble.
          RectF anchorRect = Utils.calculateRectOnScreen(anchorView);
          RectF bubbleRect = Utils.calculateRectOnScreen(popupWindow.getContentView());
          float x = anchorRect.centerX() - bubbleRect.left;
          arrowView.setArrowX(Math.max(0, Math.min(x, bubbleRect.width())));
        }
      };

  private Tooltip(final Builder builder) {
    anchorView = builder.anchorView;
    width = builder.width;
    Context context = anchorView.getContext();

    LinearLayout container = new LinearLayout(context);
    container.setOrientation(LinearLayout.VERTICAL);

    arrowView = new ArrowView(context, builder.backgroundColor, builder.arrowWidth);
    container.addView(arrowView, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, (int) builder.arrowHeight));

    FrameLayout content = new FrameLayout(context);
    content.setBackgroundColor(builder.backgroundColor);
    if (builder.contentView != null) {
      if (builder.contentView.getParent() instanceof ViewGroup) {
        ((ViewGroup) builder.contentView.getParent()).removeView(builder.contentView);
      }
      content.addView(builder.contentView);
    }
    container.addView(content, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    popupWindow = new PopupWindow(container, builder.width, builder.height);
    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    popupWindow.setOutsideTouchable(builder.cancelable);
    popupWindow.setFocusable(builder.cancelable);

    final OnClickListener clickListener = builder.onClickListener;
    final OnLongClickListener longClickListener = builder.onLongClickListener;
    final boolean dismissOnClick = builder.dismissOnClick;
    container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (clickListener != null) {
          clickListener.onClick(Tooltip.this);
        }
        if (dismissOnClick) {
          dismiss();
        }
      }
    });
    container.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return longClickListener != null && longClickListener.onLongClick(Tooltip.this);
      }
    });

    final OnDismissListener dismissListener = builder.onDismissListener;
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        if (dismissListener != null) {
          dismissListener.onDismiss();
        }
      }
    });
  }

  private void show() {
    popupWindow.getContentView().getViewTreeObserver().addOnGlobalLayoutListener(locationListener);
    // Centered under the anchor; a width of -1/-2 (match/wrap) starts at the anchor's left.
    int xOff = width > 0 ? (anchorView.getWidth() - width) / 2 : 0;
    popupWindow.showAsDropDown(anchorView, xOff, 0, Gravity.START);
  }

  public boolean isShowing() {
    return popupWindow.isShowing();
  }

  public void dismiss() {
    popupWindow.dismiss();
  }

  /** The arrow strip above the bubble. */
  private static final class ArrowView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float arrowWidth;
    private float arrowX = -1;

    ArrowView(Context context, int color, float arrowWidth) {
      super(context);
      this.arrowWidth = arrowWidth;
      paint.setColor(color);
      paint.setStyle(Paint.Style.FILL);
    }

    void setArrowX(float x) {
      arrowX = x;
      invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
      float x = arrowX < 0 ? getWidth() / 2f : arrowX;
      path.reset();
      path.moveTo(x, 0);
      path.lineTo(x + arrowWidth / 2f, getHeight());
      path.lineTo(x - arrowWidth / 2f, getHeight());
      path.close();
      canvas.drawPath(path, paint);
    }
  }

  public static final class Builder {
    private final View anchorView;
    private boolean cancelable = true;
    private boolean dismissOnClick;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private View contentView;
    private int backgroundColor = Color.DKGRAY;
    private float arrowHeight = Utils.dpToPx(8);
    private float arrowWidth = Utils.dpToPx(12);
    private OnClickListener onClickListener;
    private OnLongClickListener onLongClickListener;
    private OnDismissListener onDismissListener;

    public Builder(View anchorView) {
      this.anchorView = anchorView;
    }

    public Builder setCancelable(boolean cancelable) {
      this.cancelable = cancelable;
      return this;
    }

    public Builder setDismissOnClick(boolean dismissOnClick) {
      this.dismissOnClick = dismissOnClick;
      return this;
    }

    public Builder setWidth(int width) {
      this.width = width;
      return this;
    }

    public Builder setHeight(int height) {
      this.height = height;
      return this;
    }

    public Builder setContentView(View contentView) {
      this.contentView = contentView;
      return this;
    }

    public Builder setBackgroundColor(int color) {
      this.backgroundColor = color;
      return this;
    }

    public Builder setArrowHeight(float arrowHeight) {
      this.arrowHeight = arrowHeight;
      return this;
    }

    public Builder setArrowWidth(float arrowWidth) {
      this.arrowWidth = arrowWidth;
      return this;
    }

    public Builder setOnClickListener(OnClickListener listener) {
      this.onClickListener = listener;
      return this;
    }

    public Builder setOnLongClickListener(OnLongClickListener listener) {
      this.onLongClickListener = listener;
      return this;
    }

    public Builder setOnDismissListener(OnDismissListener listener) {
      this.onDismissListener = listener;
      return this;
    }

    public Tooltip show() {
      Tooltip tooltip = new Tooltip(this);
      tooltip.show();
      return tooltip;
    }
  }
}
