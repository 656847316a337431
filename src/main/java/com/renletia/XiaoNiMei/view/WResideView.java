/*
 * Slides its second child aside to reveal its first, scaling both as it goes. The offset lives in
 * count, from 0 (closed) to scrollWidth (open); drags change it through move, while release and
 * show run the Scroller, whose frames computeScroll copies back into count. scale applies both the
 * scroll and the sizes. Dragging only works while isInterceptEvent is set, which opening sets and
 * closing clears.
 */
package com.renletia.XiaoNiMei.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.umeng.analytics.MobclickAgent;

public class WResideView extends FrameLayout {
	public static final String TAG = "WResideView";
	private boolean first_flag = true;// 第一次加载
	private View leftView, rightView;// 左右视图
	private int scrollWidth = 0, totalWidth = 0; // 滚动的宽度,总的宽度
	private Scroller scroller;
	private float lastX;
	private boolean first_layout = true;
	int count = 0;
	private boolean isInterceptEvent = false;
	private boolean isShow = false;


	private View childView = null ;

	public WResideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}


	public WResideView(Context context) {
		this(context, null);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public WResideView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	private void init() {
		scroller = new Scroller(getContext());
		totalWidth = ScreenUtils.getScreenWidth(getContext());
		// Three fifths of totalWidth; 1080 gives 648, the farthest the content slides.
		scrollWidth = totalWidth*3/5;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs once: the first two children become the left and right views, so at least two are
		// needed, and setChildView must come before the first measure for the padding to apply.
		if (first_flag) {
			first_flag = false;
			int count = getChildCount();
			leftView = getChildAt(0);// 左边
			rightView = getChildAt(1);// 右边
			if (childView != null) {
			int wi = childView.getMeasuredWidth();
			// Reduces to scrollWidth minus wi, doubled; with scrollWidth 648 and wi 400 the left
			// view gets 496 px of right padding, and none once wi reaches 648.
			int padding = totalWidth - (totalWidth-scrollWidth) -wi ;
			padding = 2*padding;
			if (padding > 0) {
				leftView.setPadding(0, 0, padding, 0);
			}
			}
		}
	}
	

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// The left view starts 1.5 scrollWidth left of the origin, at -972 for 648, so scrolling
		// by -count moves both views together.
		leftView.layout((int)(-scrollWidth*1.5), 0, (int)(-scrollWidth*1.5 + leftView.getMeasuredWidth()),
				leftView.getMeasuredHeight());
		rightView.layout(0, 0, rightView.getMeasuredWidth(),
				rightView.getMeasuredHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isInterceptEvent) {// 是否拦截事件
				return super.dispatchTouchEvent(ev);
			}
			// The delta is measured from the previous event, not from ACTION_DOWN, because lastX
			// is updated each time.
			int movex = (int) (ev.getX() - lastX);
			lastX = ev.getX();
			move(movex);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scroller();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			// Scroll x is the negated offset, so count is recovered here to stay in step for the
			// next drag or release.
			count = -scroller.getCurrX();
			scale();
			postInvalidate(); // 刷新
		}
		super.computeScroll();
	}

	private void scroller() {
		int final_scroll = 0;
		// Under half of scrollWidth closes, otherwise opens. With 648, count 200 runs from -200 by
		// 200 to 0; count 400 runs from -400 by -248 to -648.
		if (Math.abs(count) < scrollWidth / 2) {
			final_scroll = 0 + count;
			isShow = false;
			isInterceptEvent = false;
		} else {
			final_scroll = -scrollWidth + count;
			isShow = true;
			isInterceptEvent = true;
		}
		scroller.startScroll(-count, 0, final_scroll, 0);
		invalidate();

	}

	private void move(int movex) {
		// A step that would leave 0..scrollWidth is undone whole, so the panel stops at either
		// edge.
		count += movex;
		if (count >= 0 && count <= scrollWidth) {// 注意居左值为负值
			scale();
		} else {
			count -= movex;
		}
	}

	private void scale() {
		scrollTo(-count, 0);
		float f = scrollWidth / 1000f;
		float scale_f = 1 - f;
		// Linear in count: with scrollWidth 648, count 0 gives right 1.0 and left 0.352, count 648
		// the reverse.
		float scale = 1 - count / 1000f;
		float scale_left = scale_f + count / 1000f;
		ViewHelper.setScaleX(rightView, scale);
		ViewHelper.setScaleY(rightView, scale);
		ViewHelper.setScaleX(leftView, scale_left);
		ViewHelper.setScaleY(leftView, scale_left);
	}

	/**
	 * 侧边栏是否已经显示
	 * 
	 * @return
	 */
	public boolean isShow() {
		return isShow;
	}

	/**
	 * 侧边栏动画模式
	 */
	public void show() {
		MobclickAgent.onEvent(getContext(), "home_press");
		if (isShow) {
			isInterceptEvent = false;
			// Runs from the open position -scrollWidth back to 0; isShow flips at once, before the
			// animation ends.
			scroller.startScroll(-scrollWidth, 0, scrollWidth, 0);
			setFocusable(false);
		} else {
			isInterceptEvent = true;
			scroller.startScroll(0, 0, -scrollWidth, 0);
		}
		invalidate();
		isShow = !isShow;
	}

	public boolean isInterceptEvent() {
		return isInterceptEvent;
	}

	public void setInterceptEvent(boolean isInterceptEvent) {
		this.isInterceptEvent = isInterceptEvent;
	}
	

	
	public void setChildView(View mView){
		childView = mView;
	}
}
