/*
 * Square text view whose text is drawn rotated about its centre by the angle given to setDegrees.
 * onMeasure sets the height equal to the measured width, and onLayout does nothing. A parent
 * places the view with setInFrame, which centres that square inside a given rectangle.
 */
package com.tormero.anlvassistant.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

@SuppressLint("AppCompatCustomView")
public class RotateTextView extends AppCompatTextView {

	private int degrees;

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		//先将画布的原点按内边距平移
		canvas.translate(getCompoundPaddingLeft(),
				getExtendedPaddingTop());
		//必须在规划了原点后在画布中作旋转
		canvas.rotate(degrees, getWidth() / 2f, getHeight() / 2f);
		//必须在画布旋转后绘制文字
		super.onDraw(canvas);
		//绘完即复原。
		canvas.restore();
	}

	/*
	 * 不在onLayout()中做任何事情，
	 * 大小和位置由setInFrame()分派给自己。
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		//do nothing
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 以测得的宽度为边长，测量为正方形：
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}

	/**
	 * Only stores the angle; the change shows at the next draw.
	 */
	public void setDegrees(int degrees) {
		this.degrees = degrees;
	}

	/*
	 * 在给定的frame中居中放置自身。
	 */
	public void setInFrame(Rect frame) {
		// Measured width serves both axes since the view is square: a 300×200 frame with width 100
		// insets left and right by 100 and top and bottom by 50.
		layout(
				frame.left + (frame.width() - getMeasuredWidth()) / 2,
				frame.top + (frame.height() - getMeasuredWidth()) / 2,
				frame.right - (frame.width() - getMeasuredWidth()) / 2,
				frame.bottom - (frame.height() - getMeasuredWidth()) / 2);
	}
}
