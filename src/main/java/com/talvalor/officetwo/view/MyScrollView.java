/*
 * A scroll view that lets the user pull its single child and a separate header image downward at
 * different speeds, but only while the content is scrolled to the top. On release it either
 * reports a refresh and springs both views back, or snaps them to fixed resting positions.
 * onFinishInflate captures the child, setImageView supplies the image, and onTouchEvent passes
 * every event through commOnTouchEvent before normal scrolling. The move and release branches
 * share the touch fields and the saved rectangles, and animation() resets them.
 */
package com.talvalor.officetwo.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.talvalor.officetwo.util.MathUtil;

public class MyScrollView extends ScrollView {

	/**
	 * Resting top of the header image in pixels, set by setImageView; the move branch also uses it
	 * as the upward limit.
	 */
	private int initTop;
	private int initbottom;
	private int initInnerTop;
	private int initInnerBottom;
	private ImageView imageView;

	private int top;
	private int bottom;
	/**
	 * Finger Y at ACTION_DOWN; the release branch compares it with y2 to find the net direction of
	 * the gesture.
	 */
	private float y1;
	private float y2;
	/**
	 * Y of the previous move event, used to turn each move into a step distance.
	 */
	private float y;
	private View inner;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private Rect normal = new Rect();// 矩形(这里只是个形式,只是用于判断是否需要动画.)
	private Rect bkgImg = new Rect();
	private boolean isCount = false;// 是否开始计算
	private boolean isMoveing = false;// 是否正在向下移动
	/**
	 * Must be called before the first touch, because every branch of commOnTouchEvent reads
	 * imageView; the resting top becomes -50 dp converted to pixels.
	 */
	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
		initTop=MathUtil.dip2px(getContext(),-50);
		initInnerTop=0;
	}

	public interface OnHeaderRefreshListener {

		public void onHeaderRefresh(MyScrollView view);
	}

	public void setOnHeaderRefreshListener(
			OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			inner = getChildAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (inner != null) {
			commOnTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	public void commOnTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {

		case MotionEvent.ACTION_DOWN:
			// 记录按下时的坐标
			y1 = ev.getY();
			top = imageView.getTop();
			bottom = imageView.getBottom();
			break;

		case MotionEvent.ACTION_MOVE:
			// 在移动的时候,用moveY - y来获取Y轴的移动距离

			float preY = y;// 上一次的Y坐标
			float nowY = ev.getY();// 时时Y坐标
			int deltaY = (int) (nowY - preY);// 滑动距离

			if (!isCount) {// 是否开始计算
				// The first move after a reset has no valid previous Y, so it counts as zero
				// instead of jumping by the gap to a stale y.
				deltaY = 0;// 在这里要归零.
			}

			// An upward drag with the header already above its resting top is ignored, and
			// counting restarts on the next move.
			if (deltaY < 0 && imageView.getTop() < initTop) {// 如果继续上滑
				y = nowY;
				isCount = false;
				break;
			}

			// isMoveing only turns true when scrollY is 0, so dragging begins only at the top, and
			// it stays true until release.
			isNeedMove();// 是否需要移动.

			if (isMoveing) {
				// The snapshot is taken once per drag, so animation() can return both views to
				// where they were before the pull.
				if (normal.isEmpty()) {// 如果normal为空,则表示第一次执行,这个时候记录正常的布局位置.
					// getLeft:获取子类View左边坐标,相对于其父容器
					normal.set(inner.getLeft(), inner.getTop(),
							inner.getRight(), inner.getBottom());

					bkgImg.set(imageView.getLeft(), imageView.getTop(),
							imageView.getRight(), imageView.getBottom());

				}

				/*
				 * 在垂直移动时，移动距离只影响top和bottom，left和right不会受影响，
				 * 只需要将原始的上下左右坐标信息传递回来即可。
				 */
				// 移动布局
				inner.layout(inner.getLeft(), inner.getTop() + deltaY / 3,
						inner.getRight(), inner.getBottom() + deltaY / 3);

				// The image moves a tenth of the step and the content a third, so the content
				// moves faster than the header. A 30 px step moves the content 10 px and the image
				// 3 px; with integer division, a step under 10 px moves the image by nothing.
				top += deltaY / 10;
				bottom += deltaY / 10;
				imageView.layout(imageView.getLeft(),
						imageView.getTop() + deltaY / 10,
						imageView.getRight(), imageView.getBottom() + deltaY
								/ 10);

			}
			isCount = true;// 开始计算
			y = nowY;
			break;

		case MotionEvent.ACTION_UP:
			// 手指松开.
			// 开始位移动画

			y2 = ev.getY();// 放手时的Y坐标

			// A net downward gesture since ACTION_DOWN counts as a pull; the listener has no null
			// check here, so it must be set before such a release.
			if (isMoveing && y2 - y1 > 0) {// 表示下拉刷新.
				mOnHeaderRefreshListener.onHeaderRefresh(this);
				animation();

			} else if (isMoveing && imageView.getTop() < initTop) {
				// Resting bounds keep the current heights: the image goes to
				// initTop..initTop+height and the content to 0..height.
				initbottom=initTop+imageView.getHeight();
				initInnerBottom=initInnerTop+inner.getHeight();
				imageView.layout(imageView.getLeft(), initTop ,
						imageView.getRight(),initbottom);
				inner.layout(inner.getLeft(), initInnerTop, inner.getRight(),  initInnerBottom);
			}

			isCount = false;// 停止计算
			isMoveing = false;// 停止移动
			break;
		}
	}

	/**
	 * 开启移动动画
	 */
	public void animation() {

		// 开启移动动画
		TranslateAnimation taa = new TranslateAnimation(0, 0, imageView.getTop()
				- bkgImg.top, 0);
		// The image is laid out at its saved place as soon as the animation starts, so the
		// animation only draws the slide back. If the image was dragged 12 px below its saved top,
		// it appears to move up 12 px over 200 ms.
		taa.setDuration(200);
		imageView.startAnimation(taa);
		imageView.layout(bkgImg.left, bkgImg.top, bkgImg.right, bkgImg.bottom);

		// 开启移动动画
		TranslateAnimation ta = new TranslateAnimation(0, 0, inner.getTop(),
				normal.top);

		ta.setDuration(200);
		inner.startAnimation(ta);
		inner.layout(normal.left, normal.top, normal.right, normal.bottom);

		// 3.设置空矩形,
		normal.setEmpty();
		// With both rectangles cleared, the next drag takes a fresh snapshot, and the reset
		// isCount and y make its first move count as zero.
		bkgImg.setEmpty();

		isCount = false;
		y = 0;
	}

	/**
	 * 是否需要开启动画
	 */
	public boolean isNeedAnimation() {
		// True between the first dragging move that saves the snapshot and the next call to
		// animation().
		return !normal.isEmpty();
	}

	/**
	 * Only ever sets isMoveing to true; the release branch is the only code shown that clears it.
	 */
	public void isNeedMove() {
		int scrollY = getScrollY();
		if (scrollY == 0) {
			isMoveing = true;
			return;
		}

	}


}
