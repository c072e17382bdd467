package me.himanshusoni.chatmessageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Stand-in for the chat-bubble layout library, which no registry here serves: a RelativeLayout on
 * a rounded bubble in a normal and a pressed colour, with or without a small arrow on its left.
 */
public class ChatMessageView extends RelativeLayout {

    private static final int ARROW_DP = 8;
    private static final int PADDING_DP = 8;
    private static final int CORNER_DP = 6;

    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrowPath = new Path();
    private boolean showArrow = true;
    private int backgroundColor;
    private int pressedColor;

    public ChatMessageView(Context context) {
        this(context, null);
    }

    public ChatMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** The bubble sets its own padding: the arrow's width on the left plus 8dp all round. */
    public ChatMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Unlike the library, which reads its own styled attributes from attrs (such as the
        // arrow's position and the bubble colours), this stub reads none of them and can put the
        // arrow only on the left.
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setPadding(dp(ARROW_DP + PADDING_DP), dp(PADDING_DP), dp(PADDING_DP), dp(PADDING_DP));
        setBackgroundColors(Color.WHITE, Color.LTGRAY);
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
        invalidate();
    }

    public void setBackgroundColors(int backgroundColor, int pressedColor) {
        this.backgroundColor = backgroundColor;
        this.pressedColor = pressedColor;
        StateListDrawable bubble = new StateListDrawable();
        bubble.addState(new int[] {android.R.attr.state_pressed}, roundedRect(pressedColor));
        bubble.addState(new int[0], roundedRect(backgroundColor));
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        // The bubble leaves room for the arrow; setBackground would take that inset as padding.
        setBackground(new InsetDrawable(bubble, dp(ARROW_DP), 0, 0, 0));
        setPadding(left, top, right, bottom);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showArrow) {
            return;
        }
        float arrow = dp(ARROW_DP);
        float top = dp(PADDING_DP);
        arrowPath.reset();
        arrowPath.moveTo(0, top + arrow);
        arrowPath.lineTo(arrow + 1, top);
        arrowPath.lineTo(arrow + 1, top + 2 * arrow);
        arrowPath.close();
        arrowPaint.setColor(isPressed() ? pressedColor : backgroundColor);
        canvas.drawPath(arrowPath, arrowPaint);
    }

    private GradientDrawable roundedRect(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(dp(CORNER_DP));
        shape.setColor(color);
        return shape;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
