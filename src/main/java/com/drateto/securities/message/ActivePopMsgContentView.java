/*
 * A horizontal LinearLayout that inflates a pop-up message row and sizes it once, inside init,
 * from the screen's pixel dimensions. The row holds an order-type label, a vertical divider and
 * one or two message lines. init runs from every constructor and scales each part against
 * reference sizes of 320 and 568, with different branches for pad portrait, pad landscape and
 * phone. Message text goes in through setMsgText, which uses one auto-resizing two-line view, or
 * through setTextView, which splits the text by a weighted length. The other setters only store
 * order data for callers to read back, except setOrderType, which also sets the label text.
 */
package com.drateto.securities.message;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.R;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.widget.textview.AutoResizeTextView;
import com.drateto.securities.utility.TPUtil;

import java.util.regex.Pattern;

public class ActivePopMsgContentView extends LinearLayout {

	private Context context;

	/**
	 * Only the four-argument constructor sets this before init runs. setIsPad just stores the
	 * flag, so it never recomputes the sizes that init already applied.
	 */
	private boolean isPad = false;

	/**
	 * Read only by setTextSize. The local variable of the same name in init shadows it, so the
	 * label width computed there never changes this value.
	 */
	private int typeTextSize = 33;

	/**
	 * setTextView doubles this into weighted units, where a Chinese character counts 2. The
	 * default of 20 gives a first-line limit of 40 units.
	 */
	private int msgTextLength = 20;// 訊息預計20個字
	/**
	 * Doubled to a cumulative limit of 78 units for the first and second lines together.
	 * setMsgTextLength keeps it at 2n-1.
	 */
	private int msgTextMaxLength = 39;// 訊息最長長度
	

	private View portraitLine;
	private AutoResizeTextView textView_orderType;
	private AutoResizeTextView textView_msg_line1;
	private TextView textView_msg_line2;
	private LinearLayout active_pop_msg_layout;

	private ActiveMessage activeMessage;
	private String BS, orderType, account, marketType;



	public ActivePopMsgContentView(Context context) {
		super(context);
		init(context);
	}

	public ActivePopMsgContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ActivePopMsgContentView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public ActivePopMsgContentView(Context context,boolean isPad) {
		super(context);
		this.isPad=isPad;
		init(context);
	}
	
	/**
	 * Returns true when any character of s lies in U+4E00 to U+9FA5. setTextView calls it with one
	 * character at a time.
	 */
	private boolean isChineseCharacter(String s) {
	    String tester = "[\\u4e00-\\u9fa5]";
	    return Pattern.compile(tester).matcher(s).find();
	}
	
	// 中文字算兩個長度，依長度拆成兩行顯示
	private void setTextView(String msg) {
        // Both limits are cumulative running totals. The second line ends where the total passes
        // 78, not 78 units after the first line.
        int maxLine1Length = msgTextLength * 2;
        int maxLine2Length = msgTextMaxLength * 2;
        int line1Length = 0;
        int line2Length = 0;
        
        // On null or empty input the views keep whatever text and visibility they already had.
        if (!TextUtils.isEmpty(msg)) {
            char[] array = msg.toCharArray();
            line1Length = 0;
            line2Length = 0;
            int tempLength = 0;
            for (int i = 0; i < msg.length(); i++) {
                String s = String.valueOf(array[i]);
                if (isChineseCharacter(s)) {
                    tempLength += 2;
                } else {
                    tempLength += 1;
                }
                // tempLength only grows, so the characters counted here form a prefix. Those
                // counted on the next check form the run right after it, so both counts work as
                // substring indices. A character that carries the total past 40 falls into the
                // second line.
                if (tempLength <= maxLine1Length) {
                    line1Length++;
                }
                if (tempLength > maxLine1Length && tempLength <= maxLine2Length) {
                    line2Length++;
                }
            }
            if (tempLength > maxLine1Length) {
                textView_msg_line1.setText(msg.substring(0, line1Length));
                textView_msg_line2.setVisibility(View.VISIBLE);
                if (tempLength > maxLine2Length) {
                    String line2Msg = msg.substring(line1Length, line2Length + line1Length);
                    textView_msg_line2.setText(line2Msg + "..");
                } else {
                    textView_msg_line2.setText(msg.substring(line1Length, line2Length + line1Length));
                }
            } else {
                textView_msg_line1.setText(msg);
                textView_msg_line2.setVisibility(View.GONE);
            }
        }
	}

	public ActiveMessage getActiveMessage() {
		return activeMessage;
	}

	public String getBS() {
		return TextUtils.isEmpty(BS) ? "" : BS;
	}

	/**
	 * 取得此訊息顯示的container view
	 */
	public View getItemLayout() {
		// Returns the same child that init stored in active_pop_msg_layout, found again by id.
		return findViewById(R.id.active_pop_msg_layout);
	}

	public String getMarketType() {
		return TextUtils.isEmpty(marketType) ? "" : marketType;
	}

	public String getOrderType() {
		return TextUtils.isEmpty(orderType) ? "" : orderType;
	}

	public View getView() {
		return this;
	}

	public void init(Context context) {

		// inflate UI 並且加入到this中
		this.context = context;
		// The layout is inflated with this view as its root, so its children attach directly here.
		// The findViewById lookups below must come after this call.
		View.inflate(context,R.layout.active_pop_msg_content_view, this);

		// 載入layout參數
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		
		
		textView_orderType = (AutoResizeTextView) findViewById(R.id.active_pop_msg_order_type);
		textView_msg_line1 = (AutoResizeTextView) findViewById(R.id.active_pop_msg1);
		textView_msg_line2 = (TextView) findViewById(R.id.active_pop_msg2);
		portraitLine = findViewById(R.id.view1);
		active_pop_msg_layout = (LinearLayout) findViewById(R.id.active_pop_msg_layout);
		
		//長/寬
		int screenHight = context.getResources().getDisplayMetrics().heightPixels;
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// This local shadows the typeTextSize field and ends up as the label's width, not its text
		// size.
		int typeTextSize = 0;//type
		int typeHight = 0;
		int typeMargin = 0;
		int pcAllMsgWidth = 0;
		int pcAllMsgHight = 0;
		int msgLineHeight = 0;
		// Pad portrait scales from height/568. Pad landscape scales the size from height/320 but
		// the margin from width/568. Phone uses width/320 for size and margin and height/568 for
		// height. Example on a 1080x1920 phone: width = round(3.375*33) = 111, height =
		// round(3.380*36) = 122, margin = 27.
		if (isPad) {
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				typeTextSize = Math.round((float) screenHight / 568f * 36f);
				typeHight = Math.round((float) screenHight / 568f * 36f);
				typeMargin = Math.round((float) screenHight / 568f * 8f);
			} else {
				typeTextSize = Math.round((float) screenHight / 320f * 36f);
				typeHight = Math.round((float) screenHight / 320f * 36f);
				typeMargin = Math.round((float) screenWidth / 568f * 8f);
			}

		} else {
			typeTextSize = Math.round((float) screenWidth / 320f * 33f);
			typeHight = Math.round((float) screenHight / 568f * 36f);
			typeMargin = Math.round((float) screenWidth / 320f * 8f);
		}
		
		// The cast assumes the label sits in a parent that gives it margin layout params. The same
		// margin goes on its left and right.
		LinearLayout.MarginLayoutParams type_mlp = (MarginLayoutParams) textView_orderType.getLayoutParams();type_mlp.setMargins(typeMargin, 0, typeMargin, 0);
		textView_orderType.getLayoutParams().width = typeTextSize;
		textView_orderType.getLayoutParams().height = typeHight;
		((LinearLayout.LayoutParams)textView_orderType.getLayoutParams()).gravity = Gravity.CENTER;
		textView_orderType.setGravity(Gravity.CENTER);
		
		
		if (isPad) {
		    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	            // The container width is always screenWidth/320*240, which is three quarters of
	            // the width, for example 810 on a 1080-pixel screen. Only the height differs by
	            // branch; on phones it matches the label height.
	            pcAllMsgWidth = Math.round((float) screenWidth / 320f * 240f);
	            pcAllMsgHight = Math.round((float) screenHight / 568f * 30f);
	        } else {
	            pcAllMsgWidth = Math.round((float) screenWidth / 320f * 240f);
	            pcAllMsgHight = Math.round((float) screenHight / 320f * 30f);
	        }
		} else {
			pcAllMsgWidth = Math.round((float) screenWidth / 320f * 240f);	
			pcAllMsgHight = typeHight;
		}
	
		active_pop_msg_layout.getLayoutParams().height = pcAllMsgHight;
		active_pop_msg_layout.getLayoutParams().width = pcAllMsgWidth;


		
		//INFO 直
		int portraitLineWidth = 0;
		// Despite its name, this value sets the divider's height, for example round(1920/568*30) =
		// 101 on a 1920-pixel-high phone.
		if (isPad) {
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				portraitLineWidth = Math.round((float) screenHight / 568f * 30f);
			} else {
				portraitLineWidth = Math.round((float) screenHight / 320f * 30f);
			}
		} else {
			portraitLineWidth = Math.round((float) screenHight / 568f * 30f);
		}
		
	
		portraitLine.getLayoutParams().height = portraitLineWidth;
		LinearLayout.MarginLayoutParams portraitLine_mlp = (MarginLayoutParams) portraitLine.getLayoutParams();
		// A right margin only, equal to the label's side margin, so the gap after the divider
		// matches the gap around the label.
		portraitLine_mlp.setMargins(0, 0, typeMargin, 0);
				
		textView_orderType.setTypeface(null, Typeface.BOLD);
	}

	public void setActiveMessage(ActiveMessage activeMessage) {
		this.activeMessage = activeMessage;
	}

	public void setBS(String BS) {
		this.BS = BS;
	}

	public void setBackGroundColor(int color) {
		// Colors this whole row, while setBackgroundRes below sets a resource on the child
		// active_pop_msg_item.
		this.setBackgroundColor(color);
	}

	public void setBackgroundRes(int resourceId) {
		View view = findViewById(R.id.active_pop_msg_item);
		view.setBackgroundResource(resourceId);
	}

	public void setIsPad(boolean isPad) {
		this.isPad = isPad;
	}

	public void setMarketType(String marketType) {
		this.marketType = marketType;
	}

	/**
	 * This bypasses the weighted split. The whole message goes into the first view, limited to two
	 * lines and ellipsized at the end. It may shrink down to a minimum size of 12 ratio units, or
	 * 10 on pads. The second line is always hidden.
	 */
	public void setMsgText(String msg) {
	    textView_msg_line1.setLines(2);
	    textView_msg_line1.setMaxLines(2);
	    if(!isPad){
			textView_msg_line1.setMinTextSize(TPUtil.getRatioWidth(context,12));
		}else{
			textView_msg_line1.setMinTextSize(TPUtil.getRatioWidth(context,10));
		}
	    textView_msg_line1.setEllipsize(TruncateAt.END);
	    textView_msg_line1.setText(msg);
        textView_msg_line2.setVisibility(View.GONE);
        
    }
	
	public void setMsgTextLength(int msgTextLength) {
		// Example: 20 gives a max of 39, and 15 gives 29. This keeps the weighted second-line
		// limit at one unit short of twice the first-line limit.
		this.msgTextLength = msgTextLength;
		this.msgTextMaxLength = msgTextLength*2-1;
	}

	public void setOrderType(String orderType, String orderTypeName) {
		// The code is kept for getOrderType, while the label shows only orderTypeName.
		this.orderType = orderType;
		 textView_orderType.setText(orderTypeName);
	}

	public void setTextSize(float size) {
		// Both message lines take the size in raw pixels. The label instead uses the typeTextSize
		// field (33 by default) through TPUtil.getRatioWidth and ignores the size argument.
		textView_msg_line1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		textView_msg_line2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		textView_orderType.setTextSize(TypedValue.COMPLEX_UNIT_PX, TPUtil.getRatioWidth(context, typeTextSize));
	}


}
