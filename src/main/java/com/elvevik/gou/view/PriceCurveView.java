/*
 * Draws a price history as a stepped line over a 90-day window, with three guide lines labelled
 * from the rounded chart range and four date labels below them. init must run before the view is
 * measured or drawn, because onMeasure reads the paint and the history, and onDraw reads the path.
 * onMeasure reserves a left gutter for price labels and room for the date labels, and makes the
 * plot a third as tall as it is wide. onDraw maps the history to plot coordinates through
 * getCurvePoints, strokes the steps into mPath, and marks the ends with small circles placed by
 * getCirclePointY and getCirclePointY2.
 */
package com.elvevik.gou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.elvevik.gou.R;
import com.elvevik.gou.filter.ProductInfo.PriceHistory;
import com.elvevik.gou.filter.ProductInfo.PriceHistory.PricePoint;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

import java.util.ArrayList;

/**
 * 历史价格曲线视图
 */
public class PriceCurveView extends View {
	
	private static final boolean SHOULDE_DRAW_POINT=true; // true 画出点；false则不画出点
	private PriceHistory mPriceCurve=null;
	private Logger logger = LoggerFactory.getLogger("PriceCurveView");
	
	private Paint mPaint;
	
	private Path mPath;
	private float textWidth;
	private float textHeight;
	private float textTotalHeight;
	
	private int RADIUS = 0;// 监测点显示半径
	
	public PriceCurveView(Context context) {
		super(context);
	}

	public PriceCurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PriceCurveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Draws text centred on startX and returns its baseline point. Stroke width is zeroed for the
	 * text and then restored, but the alignment stays CENTER afterwards.
	 */
	private PointF drawCenterText(Canvas canvas,
			float startX, float startY, String text) {
		
		Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
		float lineWidth = mPaint.getStrokeWidth();// 改变画笔宽度
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStrokeWidth(0);
		float height = fontMetrics.bottom - fontMetrics.top;
		// This reduces to startY - (top + bottom) / 2. For example, with top -12, bottom 4 and
		// startY 20, height is 16 and the baseline is 24, which centres the glyph box on startY.
		float y = (startY * 2 - (startY * 2 - height)/ 2)- fontMetrics.bottom;// 上下居中
		canvas.drawText(text, startX,y, mPaint);
		mPaint.setStrokeWidth(lineWidth);// 用完后设回原画笔宽度
		return new PointF(startX,y);
	}
	
	/**
	 * Puts the end circle one RADIUS past the last point, along the direction from the
	 * second-to-last point, so its edge meets the line end. It needs at least two points.
	 */
	private void drawEndPoint(Canvas canvas, int progressFlingWidth,float radius, PointF[] points, int numPoints,PointF lastPoint) {
		// 沿倒数第二点到最后一点的方向确定终点圆圈的位置
		PointF point = getCirclePointY2(radius, points[numPoints - 2].y, lastPoint.y,
				points[numPoints - 2].x, lastPoint.x, progressFlingWidth);
		float originStyle = mPaint.getStrokeWidth();// 改变画笔宽度
		mPaint.setStrokeWidth(originStyle / 2);
		canvas.drawCircle(point.x, point.y, radius, mPaint);
		mPaint.setStrokeWidth(originStyle);// 用完后设回原画笔宽度
	}
	
	//画中间的直线
	private void drawLine(PointF[] points, int numPoints) {
		// Continues from the moveTo point as a staircase: a horizontal run to the next x at the
		// current y, then a vertical step to the next y. Each price therefore holds until the next
		// change. It reads points[1], so it needs at least two points.
		mPath.lineTo(points[1].x, points[0].y);
		mPath.lineTo(points[1].x, points[1].y);
	
		for (int i = 1; i < numPoints - 1; i++) {
			mPath.lineTo(points[i + 1].x, points[i].y);
			mPath.lineTo(points[i + 1].x, points[i + 1].y);
		}
	}
	
	//当只有1个点时，我们就只画一个点
	private void drawSinglePoint(Canvas canvas, float radius,PointF singlePoint) {
		// 1个点画出来
		float originStyle = mPaint.getStrokeWidth();// 改变画笔宽度
		mPaint.setStrokeWidth(originStyle / 2);
		// The canvas origin serves as the second point, so the circle is pushed RADIUS away from
		// the origin. getCurvePoints keeps y at 2R or more, so y never equals the origin's 0 while
		// RADIUS is positive.
		PointF pointF = getCirclePointY(radius, singlePoint.y, 0, singlePoint.x, 0);// 自己给定一点
		canvas.drawCircle(pointF.x, pointF.y, radius, mPaint);
		mPaint.setStrokeWidth(originStyle);// 用完后设回原画笔宽度
	}
	
	private void drawStartPoint(Canvas canvas,float radius, PointF[] points,PointF startPoint) {
		// 沿第二点到起点的方向确定起点圆圈的位置
		float originStyle = mPaint.getStrokeWidth();// 改变画笔宽度
		mPaint.setStrokeWidth(originStyle / 2);
		// The start circle is pushed away from the second point, so it sits just before the line
		// begins.
		PointF pointF = getCirclePointY(radius, startPoint.y, points[1].y, startPoint.x, points[1].x);
		canvas.drawCircle(pointF.x,pointF.y, radius, mPaint);
		mPaint.setStrokeWidth(originStyle);// 用完后设回原画笔宽度
	}
	
	/**
	 * 求从第一点出发、沿远离第二点的方向、距离为RADIUS的点 <br>
	 * 两点纵坐标相同时，直接向左偏移RADIUS<br>
	 * 
	 * @param radius
	 *            半径
	 * @param y1
	 *            第一点
	 * @param y2
	 *            第二点
	 * @param x1
	 *            第一点
	 * @param x2
	 *            第二点
	 */
	private PointF getCirclePointY(float radius, float y1, float y2, float x1,float x2) {
		// Normalises the vector from point 1 to point 2 and steps RADIUS units the opposite way.
		// For example, from (10,10) toward (13,14) the distance is 5, and with RADIUS 4 the result
		// is (7.6, 6.8). The step uses the RADIUS field; onDraw passes the same value as radius.
		PointF ptF = new PointF();
		// Equal y values take the plain horizontal shift, which also avoids dividing by a zero
		// distance when both points coincide.
		if (y2 != y1) {
			double value = Math.sqrt(Math.pow((y2 - y1), 2)+ Math.pow((x2 - x1), 2));
			double pi_x = x1 - RADIUS * (x2 - x1) / value;// 平面计算
			double pi_y = y1 - RADIUS * (y2 - y1) / value;
			ptF.x = (float) pi_x;
			ptF.y = (float) pi_y;
		} else {
			ptF.x = x1 - RADIUS;
			ptF.y = y1;
		}
		return ptF;
	}
	
	/**
	 * 求从第二点出发、沿第一点到第二点的方向、距离为RADIUS的点 <br>
	 * 两点纵坐标相同时，直接向右偏移RADIUS<br>
	 * 
	 * @param radius
	 *            半径
	 * @param y1
	 *            第一点
	 * @param y2
	 *            第二点
	 * @param x1
	 *            第一点
	 * @param x2
	 *            第二点
	 */
	private PointF getCirclePointY2(float radius, float y1, float y2, float x1, float x2,int progressFlingWidth) {
		// Steps RADIUS units beyond point 2, continuing the direction from point 1. With the same
		// example, (13,14) plus (2.4, 3.2) gives (15.4, 17.2).
		PointF ptF = new PointF();
		if (y2 != y1) {
			double value = Math.sqrt(Math.pow((y2 - y1), 2) + Math.pow((x2 - x1), 2));
			double pi_x = x2 + RADIUS * (x2 - x1) / value;// 平面计算
			double pi_y = y2 + RADIUS * (y2 - y1) / value;
			ptF.x = (float) pi_x;
			ptF.y = (float) pi_y;
		} else {
			ptF.x = x2 + RADIUS;
			ptF.y = y2;
		}
		return ptF;
	}
	

	
	/**
	 * 历史价格曲线图中点的横纵坐标
	 */
	private PointF[] getCurvePoints(PriceHistory priceCurve, int drawWidth,int drawHeight) {
		// Converts history points to plot coordinates, clamps them to keep the end circles inside
		// the plot, and thins the middle points. The first and last points are never dropped, so
		// the result has at least one entry whenever the history does.
		int numPoints = priceCurve.points.size();
		// Integer arithmetic applies until the division by stroke width. For example, drawWidth
		// 900, RADIUS 4 and stroke 4 give (900-16)/90 = 9, then 9/4 = 2.25 px as the minimum gap
		// between kept middle points.
		float minDeltaX=(drawWidth-4*RADIUS)/90/mPaint.getStrokeWidth();
		ArrayList<PointF> result=new ArrayList<PointF>(numPoints);
		// The 90l long literal keeps the 90-day millisecond span from overflowing int arithmetic.
		long startTime=priceCurve.endTime-90l*24*3600*1000;
		long endTime=priceCurve.endTime;
		float[] chart_range = priceCurve.getChartRange();
		float x, y;
		PointF lastPoint = null;
		for (int i = 0; i < numPoints; i++) {
			PricePoint p = (PriceHistory.PricePoint) priceCurve.points.get(i);
			// Time maps linearly, so a point 45 days before endTime lands at drawWidth/2. Only the
			// first point is clamped against the left edge.
			x = drawWidth * (p.time - startTime) / (endTime - startTime);
			// The price axis is inverted: chart_range[2] maps to y 0 at the top and chart_range[0]
			// maps to drawHeight. For example, with a range of 100..200 and a height of 300, price
			// 150 gives 150, and price 200 gives 0, which the clamp below raises to 2R.
			y = drawHeight * (chart_range[2] - p.price)/ (chart_range[2] - chart_range[0]);
			if (y < RADIUS * 2) {
				y = RADIUS * 2;
			}
			if (y > drawHeight - 2 * RADIUS) {
				y = drawHeight - 2 * RADIUS;
			}
			// A middle point is dropped when it is closer than minDeltaX to the last kept point,
			// or when it would crowd the final point near the right edge.
			if(i==0){
				if(x<RADIUS*2){
					x=RADIUS*2;
				}
				if(x>drawWidth-RADIUS*2){
					x=drawWidth-RADIUS*2;
				}
			}else if(i==numPoints-1){
				if(x>drawWidth-RADIUS*2){
					x=drawWidth-RADIUS*2;
				}
			}else{
				// The i == 0 pass always sets lastPoint, so it is non-null here.
				if(x-lastPoint.x<minDeltaX){
					continue;
				}
				if(x>drawWidth-RADIUS*2-minDeltaX){
					continue;
				}
			}
			lastPoint = new PointF(x, y);
			result.add(lastPoint);
		}
		PointF[] resultPoints = new PointF[result.size()];
		resultPoints = result.toArray(resultPoints);
		return resultPoints;
	}

	/**
	 * Sets RADIUS to 2 dp and sizes the text from a unit and a value, such as COMPLEX_UNIT_SP and
	 * 12. It then invalidates so the new history is drawn. The RIGHT alignment set here is
	 * replaced by CENTER once drawCenterText runs.
	 */
	public void init(PriceHistory chart, int mTypedValue, float value) {
		setDrawingCacheEnabled(true);
		mPriceCurve = chart;
		RADIUS = AppUtils.DpUtils.dpToPx(getContext(), 2);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(TypedValue.applyDimension(mTypedValue,value,getResources().getDisplayMetrics()));
		mPaint.setTextAlign(Paint.Align.RIGHT);
		mPath=new Path();
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius;
		// A missing or empty history draws nothing beyond the base view.
		if (mPriceCurve != null && mPriceCurve.points.size() > 0 ) {
			canvas.save();
			int drawWidth=(int) (getMeasuredWidth()-textWidth-getPaddingRight()-getPaddingLeft());
			int drawHeight=(int) (getMeasuredHeight()-(getPaddingTop()+getPaddingBottom()+textTotalHeight+textHeight));
			
			int scolor = getResources().getColor(R.color.mlg_baby_detail_viewpager_tv_color);
			mPaint.setColor(scolor);
			mPaint.setStrokeWidth(AppUtils.DpUtils.dpToPx(getContext(),2));//设置画笔宽度
			mPaint.setStyle(Paint.Style.STROKE);// 画线
			Drawable splitLine=getResources().getDrawable(R.drawable.mlg_split);
			//将画布向中心移动
			canvas.translate(getPaddingLeft()+textWidth, getPaddingTop()+textHeight/2);
			int curY=0;
			// 绘制横切线，分为最高点、中点、最低点
			float textStartx=0-(getPaddingLeft()+textWidth)/2;
			// Index 2 labels the top line, index 1 the middle line and index 0 the bottom line.
			int max = mPriceCurve.getChartRangeRounded()[2];
			splitLine.setBounds(0, curY, curY+ drawWidth, curY+ splitLine.getIntrinsicHeight());
			splitLine.draw(canvas);
			drawCenterText(canvas, textStartx,(curY+ splitLine.getIntrinsicHeight()) / 2, "" + max);
			splitLine.setBounds(0, curY+ drawHeight/2, curY+ drawWidth, curY+ splitLine.getIntrinsicHeight()+ drawHeight/2);
			splitLine.draw(canvas);
			max = mPriceCurve.getChartRangeRounded()[1];
			drawCenterText(canvas,textStartx, (curY+ splitLine.getIntrinsicHeight()) / 2+ drawHeight/2, "" + max);
			splitLine.setBounds(0, curY+ drawHeight, curY+ drawWidth, curY+ splitLine.getIntrinsicHeight()+ drawHeight);
			splitLine.draw(canvas);
			max = mPriceCurve.getChartRangeRounded()[0];
			drawCenterText(canvas, textStartx, (curY+ splitLine.getIntrinsicHeight()) / 2+ drawHeight, "" + max);
			
			//画日期
			float dataY=getPaddingTop()+drawHeight+textHeight-splitLine.getIntrinsicHeight();
			// The first label's left edge sits at 0 and the last label's right edge at drawWidth;
			// the middle two are centred at the thirds.
			drawCenterText(canvas,mPaint.measureText(mPriceCurve.getDateLabels()[0])/2, dataY,mPriceCurve.getDateLabels()[0] );
			drawCenterText(canvas, drawWidth / 3, dataY,mPriceCurve.getDateLabels()[1]);
			drawCenterText(canvas, drawWidth * 2 / 3,dataY,mPriceCurve.getDateLabels()[2]);
			drawCenterText(canvas, drawWidth-mPaint.measureText(mPriceCurve.getDateLabels()[3])/2,dataY, mPriceCurve.getDateLabels()[3]);
			
			radius = RADIUS;
			mPaint.setColor(Color.RED);
			mPaint.setStyle(Paint.Style.STROKE);
			mPath.reset();
			// Shifting by half the split-line thickness puts curve y 0 and drawHeight on the
			// centres of the top and bottom lines.
			canvas.translate(0, splitLine.getIntrinsicHeight()/2);
			PointF[] curvePoints = getCurvePoints(mPriceCurve, drawWidth,drawHeight);
			int numPoints = curvePoints.length;
			// Index 0 exists here because the history is non-empty and getCurvePoints keeps its
			// first point.
			PointF firstPoint=curvePoints[0];
			if(numPoints==1){
				drawSinglePoint(canvas, radius, firstPoint);
			}else{
				PointF lastPoint = curvePoints[numPoints - 1];
				// 把path自身的点移动到指定的点
				mPath.moveTo(firstPoint.x, firstPoint.y);
				drawStartPoint(canvas, radius, curvePoints, firstPoint);//画起点
				drawLine(curvePoints, numPoints);//画中间的直线
				drawEndPoint(canvas, drawWidth, radius, curvePoints,numPoints, lastPoint);//画终点
				// 按照path的路径来进行绘制
				canvas.drawPath(mPath, mPaint);
			}
			// Undoes both translations, so later drawing uses the view's own coordinates.
			canvas.restore();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	
		// Width comes from the spec, and height is derived from it. For example, width 900, zero
		// padding, textWidth 60 and textHeight 30 give 840/3 + 30 + 30 = 340.
		int thisWidth =getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int thisHeight=0;
		// In edit mode, textWidth and textHeight keep their previous values, which start at 0.
		if (!isInEditMode()) {
			textWidth = (int)(mPaint.measureText(""+mPriceCurve.maxPrice)+getPaddingLeft());
			textHeight=(mPaint.getFontMetrics().bottom-mPaint.getFontMetrics().top);
		}
		textTotalHeight=getPaddingBottom()+textHeight;
		thisHeight=(int) ((thisWidth-getPaddingLeft()-textWidth-getPaddingRight())/3+getPaddingTop()+getPaddingBottom()+textHeight+textTotalHeight);
		logger.debug("onMeasure(width:" + thisWidth + ",height:" + thisHeight
				+ ")");
		setMeasuredDimension(thisWidth, thisHeight);
		
	}
	
}
