/*
 * Pull-to-refresh list with a footer for loading more, all driven from onTouchEvent. Finger
 * movement changes the height of the header's text view, and setHeaderHeight picks the label from
 * that height and the refreshing flag. mPullRefreshing and mPullLoading stay true from the start
 * call until stopRefresh or stopLoadMore, and they block a second start in the meantime. The
 * footer is only added when setAdapter is called.
 */
package com.talvalor.officetwo.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView. Pulling the first row down shows a header; released past
 * its full height it calls onRefresh. The footer (shown when setPullLoadEnable(true)) calls
 * onLoadMore when clicked or when the last row is pulled up. stopRefresh / stopLoadMore put
 * the header and footer back. Header and footer are built in code.
 */
public class XListView extends ListView {

	/** 刷新和加载更多的回调 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * Finger distance is divided by this value, so a 90 px pull opens the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 下拉阻尼
	/**
	 * Converted once to pixels as mReadyHeight in initWithContext.
	 */
	private static final int READY_DP = 60; // 松开即刷新/加载的距离

	private IXListViewListener mListViewListener;

	private TextView mHeaderText;
	private LinearLayout mFooterLayout;
	private TextView mFooterText;
	private boolean mFooterAdded = false;

	private boolean mEnablePullLoad = false;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;

	private int mReadyHeight;
	/**
	 * -1 means no gesture is under way; the next event seeds it, so the first delta is 0.
	 */
	private float mLastY = -1;
	/**
	 * Upward finger distance summed while the last row is shown; it is compared against the ready
	 * height on release.
	 */
	private float mPullUp = 0;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mReadyHeight = MathUtil.dip2px(context, READY_DP);

		// 头部: a container whose text child grows with the pull
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setTextColor(Color.GRAY);
		mHeaderText.setText("下拉刷新");
		// Height 0 keeps the header closed until setHeaderHeight grows it.
		header.addView(mHeaderText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added as not selectable, so the header takes no clicks or selection.
		addHeaderView(header, null, false);

		// 底部: "查看更多", hidden until setPullLoadEnable(true)
		mFooterLayout = new LinearLayout(context);
		mFooterLayout.setOrientation(LinearLayout.VERTICAL);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setTextColor(Color.GRAY);
		mFooterText.setText("查看更多");
		mFooterText.setVisibility(View.GONE);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer text is three quarters of the ready height, e.g. 60 dp gives 45 dp.
		mFooterLayout.addView(mFooterText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mReadyHeight * 3 / 4));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次, and always as the last footer
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterLayout, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否开启上拉加载更多 (shows or hides the footer)
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			// Clearing the loading flag here lets a later re-enable start a new load even if
			// stopLoadMore never came.
			mPullLoading = false;
		}
		mFooterText.setText("查看更多");
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 停止刷新, 收起头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		// The flag is cleared before the height is set, so the label goes back to "下拉刷新" and not
		// "正在刷新...".
		setHeaderHeight(0);
	}

	/**
	 * 停止加载更多, 底部恢复
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterText.setText("查看更多");
		}
	}

	private int getHeaderHeight() {
		return mHeaderText.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
		// Negative heights from pushing up are clamped to 0. The refreshing label takes priority
		// over the height-based ones.
		lp.height = Math.max(0, height);
		mHeaderText.setLayoutParams(lp);
		if (mPullRefreshing) {
			mHeaderText.setText("正在刷新...");
		} else if (lp.height >= mReadyHeight) {
			mHeaderText.setText("松开刷新数据");
		} else {
			mHeaderText.setText("下拉刷新");
		}
	}

	private void startRefresh() {
		// Set before setHeaderHeight so the label reads refreshing. The header stays open at the
		// ready height until stopRefresh.
		mPullRefreshing = true;
		setHeaderHeight(mReadyHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Both the footer click and an upward pull arrive here; the guard keeps either one from
		// calling onLoadMore a second time while loading.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterText.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Moves reach the header only when the first row is shown and no refresh is running.
			// An already open header also follows upward moves, so it can be pushed closed. The
			// cast truncates, so a move under 1.8 px leaves the height unchanged.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 第一项在顶部, 下拉显示头部
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				// Keeps the list at the top while the header grows.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// 最后一项在底部, 上拉
				mPullUp -= deltaY;
			}
			break;
		default:
			// UP, CANCEL and every other action end the pull. The header refreshes only if
			// released at the ready height with the first row still shown; otherwise it closes.
			// Loading needs the upward distance divided by the ratio to reach the ready height,
			// e.g. 324 px of pull for a 180 px ready height.
			mLastY = -1;
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				if (getFirstVisiblePosition() == 0 && getHeaderHeight() >= mReadyHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (mPullUp / OFFSET_RADIO >= mReadyHeight) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		// super still gets every event, so normal scrolling and clicks carry on.
		return super.onTouchEvent(ev);
	}
}
