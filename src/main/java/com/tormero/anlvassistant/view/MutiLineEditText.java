/*
 * Multi-line edit text that draws light grey ruled lines, at least 100 of them, before the normal
 * text drawing so the text sits on top.
 */
package com.tormero.anlvassistant.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

@SuppressLint("AppCompatCustomView")
public class MutiLineEditText extends AppCompatEditText {

	private Rect lineBounds;//行区域
	private Paint linePaint;
	public MutiLineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		lineBounds = new Rect();
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(Color.LTGRAY);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		int count = getLineCount();
		if (count < 100) {
			count = 100;//至少画100行
		}
		Rect bounds = lineBounds;
		Paint paint = linePaint;
		int baseline = getLineHeight();//行底坐标基数
		getLineBounds(0, bounds);//获得某行区域
		//逐行画出相应数量的横线
		for (int i = 0; i < count; i++) {
			if (i >= 100) getLineBounds(i, bounds);//当前行下边区域坐标
			// With a 48 px line height, i = 2 gives y = 144, measured from the canvas top.
			int lineY = baseline * (i + 1);
			canvas.drawLine(
					bounds.left + getCompoundPaddingLeft(),//我们不希望线太长，于是手动控制左端点
					lineY,
					bounds.right - getCompoundPaddingRight(),//对称
					lineY,
					paint);
			canvas.save();
		}
		super.onDraw(canvas);
	}
}
