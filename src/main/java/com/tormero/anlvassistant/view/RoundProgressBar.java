package com.tormero.anlvassistant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.tormero.anlvassistant.R;

/**
 * 带进度百分比的进度条，线程安全
 *
 * @params
 * roundColor  원형 트랙 색깔
 * roundProgressColor.  완성표시 부분호의 색깔，단색만 지원
 * textColor  폰트 색깔
 * textSize  폰트 크키
 * roundWidth  진행률트랙의 사이즈
 * max  최대 진행률
 * textIsDisplayable  가운데에 숫자가 표시되는 여부
 * style  진행 부분의 style，0: STROKE（기본값）, 1: FILL_AND_STROKE
 */
public class RoundProgressBar extends View {
	//트랙부 색깔
	private int circleColor;
	//부채꼴 색깔，단색지원
	private int circleProgressColor;
	//숫자 색깔
	private int textColor;
	//숫자 크기
	private float textSize;
	//퍼센트 기호 색깔
	private int percentColor;
	//퍼센트 기호 크기
	private float percentTextSize;
	//궤도 폭
	private float roundWidth;
	//총 진행률
	private int max;
	//표시 진행률,0~max
	private int progress = 0;
	//안에 숫자가 표시 되느냐
	private boolean showText;
	//진행 부분의 style，0: STROKE, 1: FILL_AND_STROKE
	private int style;
	//원고리, 숫자, 부채꼴 공용 브러쉬
	private Paint paint;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		paint = new Paint();
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);

		//속성값을 읽는다, 기본값 포함
		circleColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.RED);
		circleProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		percentColor = mTypedArray.getColor(R.styleable.RoundProgressBar_percentColor, Color.GREEN);
		percentTextSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_percentTextSize, 15);
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		showText = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);

		mTypedArray.recycle();
	}

	public int getCricleColor() {
		return circleColor;
	}

	public int getCricleProgressColor() {
		return circleProgressColor;
	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * 获取进度，需要同步
	 */
	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 获取临带的厚度
	 */
	public float getRoundWidth() {
		return roundWidth;
	}
	public int getTextColor() {return textColor;}
	public float getTextSize() {return textSize;}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//중심점 x座표
		int centreX = getWidth() / 2;
		//중심점 y좌표
		int centreY = getWidth() / 2;
		//臨帶 半径
		int radius = (int) (centreX - roundWidth / 2);

		// 먼저 바깥 원고리를 그린다
		//색깔 설정
		paint.setColor(circleColor);
		//style 설정, 속이 빈 원
		paint.setStyle(Paint.Style.STROKE);
		//설정厚度
		paint.setStrokeWidth(roundWidth);
		//안티앨리어싱 설정
		paint.setAntiAlias(true);
		//先画出圆輪:
		canvas.drawCircle(centreX, centreY, radius, paint);

		//백분율 텍스트 설정：
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
		//占总进展率的百分比
		int percent = (int) (((float)progress / (float)max) * 100);
		Paint percentTextPaint = new Paint();
		percentTextPaint.setColor(percentColor);
		percentTextPaint.setTextSize(percentTextSize);
		percentTextPaint.setTypeface(Typeface.DEFAULT); // 设置字体

		float percentWidth = paint.measureText(percent + "");
		float symbolWidth = percentTextPaint.measureText("%");
		float textWidth = percentWidth + symbolWidth;


		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		//确定居中时的底边高
		float baseline = centreY + (fontMetrics.top - fontMetrics.bottom) / 2 - fontMetrics.bottom / 2;
		//가운데에 백분율을 그린다
		if(showText && percent != 0&&style==0){
			float fontLeft = centreX - textWidth/2;
			// The baseline already includes centreY.
			float fontTop = baseline;
			float symbolLeft = fontLeft + percentWidth;
			float symbolTop = fontTop;
			canvas.drawText(percent + "", fontLeft, fontTop, paint);
			canvas.drawText("%", symbolLeft, symbolTop, percentTextPaint);
		}

		/**
		 * 부채꼴부분을 그린다
		 */
		paint.setStrokeWidth(roundWidth); // 设置圆弧宽度
		paint.setColor(circleProgressColor);
		RectF oval = new RectF(centreX - radius, centreX - radius, centreX
				+ radius, centreX + radius);

		switch (style) {
		case 0:
			paint.setStyle(Paint.Style.STROKE);
			// The sweep uses integer maths. For example, 50 * 360 / 100 gives 180 degrees,
			// starting from the 3 o'clock position.
			canvas.drawArc(oval, 0, progress * 360 / max, false, paint);
			break;
		case 1:
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// In fill style a zero sweep is skipped, so no wedge is drawn.
			if(progress!=0)
				canvas.drawArc(oval, 0, progress * 360 / max, true, paint);
			break;
		}

	}
	public void setCricleColor(int cricleColor) {this.circleColor = cricleColor;}
	public void setCricleProgressColor(int cricleProgressColor) {this.circleProgressColor = cricleProgressColor;}
	public synchronized void setMax(int max) {
		// onDraw divides by max, so it must be more than 0.
		if (max <= 0) {
			throw new IllegalArgumentException("max must be more than 0");
		}
		this.max = max;
	}
	/**
	 * 进度应该是可以在各线程中改变的，需要同步 刷新界面调用postInvalidate（）
	 * 能在非UI线程刷新
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		// Values above max are clamped to max, so progress stays within 0..max.
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			// postInvalidate lets callers on any thread request a redraw.
			postInvalidate();
		}

	}
	public void setRoundWidth(float roundWidth) {this.roundWidth = roundWidth;}

	public void setTextColor(int textColor) {this.textColor = textColor;}

	public void setTextSize(float textSize) {this.textSize = textSize;}

}
