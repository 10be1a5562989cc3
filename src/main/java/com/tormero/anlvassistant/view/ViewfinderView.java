package com.tormero.anlvassistant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * This view is overlaid on top of the camera preview. It adds partial
 * transparency outside the viewfinder rectangle.
 *
 */
public class ViewfinderView extends View {

	private float widthRatio = 0.7f;//扫描框占屏幕宽度比例
	private float heightRatio = 0.5f;//扫描框占屏幕高度比例
	private int frameWidth = 574;//扫描框真实宽度
	private int frameHeight = 766;//扫描框真实高度
	private final Paint maskPaint;
	// 扫描刷新时间间隔
	private static final long ANIMATION_DELAY = 50L;

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint = new Paint();
	}

	public void setRatio(float widthRatio, float heightRatio){
		this.widthRatio = widthRatio;
		this.heightRatio = heightRatio;
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// 画扫描框外的阴影部分
		frameWidth = (int) (width * widthRatio);
		frameHeight = (int) (height * heightRatio);

		// The frame is centred. For example, a width of 1000 with ratio 0.7 gives 700, so the
		// frame spans 150 to 850.
		Rect frame = new Rect((width - frameWidth) / 2, (height - frameHeight) / 2,
				(width + frameWidth) / 2, (height + frameHeight) / 2);

		// 设置画笔的颜色与透明度
		maskPaint.setColor(Color.argb(48, 0, 0, 0));
		// 上部阴影
		canvas.drawRect(0, 0, width, frame.top, maskPaint);
		// 左侧阴影
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, maskPaint);
		// 右侧阴影
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, maskPaint);
		// 底部阴影
		canvas.drawRect(0, frame.bottom + 1, width, height, maskPaint);

		// 定时刷新
		postInvalidateDelayed(ANIMATION_DELAY, 0, 0, width, height);
	}
}
