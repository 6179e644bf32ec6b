/*
 * A pull-to-refresh list that hides a header above its rows with a negative top padding on the
 * header. onTouchEvent turns a downward drag at the top of the list into that padding and steps
 * through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. changeHeadView sets the tip
 * text and spinner for each state, and on DONE starts a collapse animation. Releasing past the
 * threshold posts a runnable that settles the padding at 0 and calls the listener's toRefresh. The
 * caller must then call onRefreshFinished to hide the header again.
 */
package com.veltafen.app.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.veltafen.R;

/**
 * @类名称：PullDownListview
 * @类描述：可下拉刷新的ListView
 */
public class PullDownListview extends ListView implements AbsListView.OnScrollListener {
	private static final String TAG = "PullDownListview===>";
	/** 原始状态，显示下拉刷新tip，headView收起 */
	private static final int DONE = 1;
	/** 可松开刷新状态，显示松开刷新tip，显示cycle */
	private static final int RELEASE_TO_REFRESH = 2;
	/** 下拉刷新状态，显示下拉刷新tip，显示cycle，cycle随下拉距离转动 */
	private static final int PULL_TO_REFRESH = 3;
	/** 刷新状态，显示正在刷新tip，显示cycle，cycle转动 */
	private static final int REFRESHING = 4;
	/** 手指滑动距离/headView下拉距离比率 */
	private static final int RATIO = 3;

	private LinearLayout headView;

	private ImageView imgCycle;
	private TextView txtHeadTip;

	/** 按下时触摸点的y坐标 */
	private int startY;
	/** 刷新state */
	private int refreshState;
	/** 是否已开始记录下拉 */
	private boolean isRecored = false;

	/** 可下拉刷新状态下，是由松开刷新状态回退到下拉刷新状态 */
	private boolean isBack = false;

	private Animation cycleAnim;

	/** headView 宽度和高度，及超出屏幕上部的距离(不点击为负长度，点击不放 负值递减,松开瞬变正值,随后恒定) */
	private int headContentHeight, headContentWidth, lessDisPadding,
			moreDisPadding;

	/**
	 * Kept current by onScroll; a pull is recorded only while this is 0, that is, while the header
	 * position is the first one shown.
	 */
	private int firstItemIndex;

	/**
	 * At most one of each animation is held, so it can be stopped before another runnable takes
	 * over the header padding.
	 */
	private MorePaddingSetRunnable morePaddingSetRunnable;
	private LessPaddingSetRunnable lessPaddingSetRunnable;

	public PullDownListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化操作
	 */
	private void init(Context context) {
		Log.i(TAG, "init()...");
		headView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.view_pull_to_refresh_header, null);
		imgCycle = (ImageView) headView.findViewById(R.id.imgCycle);
		txtHeadTip = (TextView) headView.findViewById(R.id.txtHeadTip);

		// The header is measured before any layout so that its height is known when it is hidden.
		measureView(headView);
		headContentWidth = headView.getMeasuredWidth();
		headContentHeight = headView.getMeasuredHeight();
		Log.i(TAG, "headView宽:[" + headContentWidth + "],高:["
				+ headContentHeight + "]");
		/* 用负的顶部padding把headView隐藏在列表上方 */
		headView.setPadding(0, -headContentHeight, 0, 0);
		headView.invalidate();

		// The false argument makes the header row not selectable.
		this.addHeaderView(headView, null, false);
		// The list registers itself so that onScroll can track firstItemIndex.
		this.setOnScrollListener(this);
		cycleAnim = AnimationUtils.loadAnimation(context,
				R.anim.cus_progress_rotate);
		refreshState = DONE;
	}

	/**
	 * 测量ListView头部view的宽度高度
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		Log.i(TAG, "measureView()...");
		ViewGroup.LayoutParams p = child.getLayoutParams(); /* 获取LayoutParams */
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// With a parent spec of 0, an exact width in the params gives an EXACTLY spec, and
		// MATCH_PARENT or WRAP_CONTENT measure the header with no width limit.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width); /* 获取宽度 */
		int lpHeight = p.height; /* 获取高度 */
		int childHeightSpec;
		// A positive height is forced exactly. MATCH_PARENT and WRAP_CONTENT are negative
		// constants and fall to UNSPECIFIED, so the header reports its natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec); /* 测量子元素的宽,高 */
	}
	 
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
 
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        firstItemIndex = firstVisibleItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: /* 按下时存储触摸点的y坐标 */
			// A press lower in the list records nothing here; ACTION_MOVE can still start
			// recording once the list reaches the top.
			if (firstItemIndex == 0) {
				isRecored = true;
				startY = (int) ev.getY();
				Log.i(TAG, "从首次触摸点就开始记录...");
			} else {
				Log.i(TAG, "首次触摸时firstItemIndex不为0,不执行下拉刷新");
			}
			Log.i(TAG, "记录状态isRecored:" + isRecored);
			break;
		
		case MotionEvent.ACTION_UP: /* 松手时根据当前状态决定后续状态 */
			isRecored = false; 
			Log.i(TAG, "停止记录...,isRecored:" + isRecored);
			// A release before the threshold returns to DONE, which collapses the header from
			// lessDisPadding.
			if (refreshState == PULL_TO_REFRESH) { /* 下拉刷新状态下放手恢复原来状态 */
				Log.i(TAG, "PULL_TO_REFRESH状态松手,回到原始状态");
				refreshState = DONE;
				changeHeadView();
			} else if (refreshState == RELEASE_TO_REFRESH) { /* 松开刷新状态下放手进入刷新状态 */
				Log.i(TAG, "RELEASE_TO_REFRESH状态松手,进入REFRESHING状态");
				refreshState = REFRESHING;
				changeHeadView();
				// The old expand animation is stopped so that two runnables never set the padding
				// at once. The new one eases the padding from moreDisPadding to 0 before the
				// listener's work is shown.
				if (morePaddingSetRunnable != null)
					morePaddingSetRunnable.stop();
				morePaddingSetRunnable = new MorePaddingSetRunnable(
						moreDisPadding);
				post(morePaddingSetRunnable);
				onRefreshing();
			} else if (refreshState == REFRESHING) {
                // A drag during a refresh may have pushed the padding above 0. It is animated back
                // to 0 only while the header is still at the top.
                if (firstItemIndex == 0) {
                    Log.i(TAG, "REFRESHING状态松手,保持该状态,headView仍在顶部");
                    if (morePaddingSetRunnable != null)
                        morePaddingSetRunnable.stop();
                    if (lessPaddingSetRunnable != null)
                        lessPaddingSetRunnable.stop();
                    morePaddingSetRunnable = new MorePaddingSetRunnable(moreDisPadding);
                    post(morePaddingSetRunnable);
                } else {
                    Log.i(TAG, "REFRESHING状态松手,保持该状态,headView被推出顶部");
                }
            }
			break;
		
		case MotionEvent.ACTION_MOVE: /* 移动时若首项可见则开始记录，并根据下拉距离切换状态 */
			int curY = (int) ev.getY();
			// Starting the record here covers gestures that began lower down and scrolled up to
			// the first row.
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true; /* 从移动状态开始执行下拉刷新 */
				Log.i(TAG, "从移动状态执行下拉刷新,开始记录...,isRecored:" + isRecored);
				startY = curY;
			}
			if (isRecored) {
				// The state checks below are separate ifs, so one move event can pass from DONE to
				// PULL_TO_REFRESH and then, if far enough, on to RELEASE_TO_REFRESH.
				if (refreshState == DONE && curY - startY > 0) {
					refreshState = PULL_TO_REFRESH;
					changeHeadView();
				}
				if (refreshState == PULL_TO_REFRESH) {
					setSelection(0); /* 手势向下拉的时候 ，保持ListView在首项 */
					// Only a third of the finger distance moves the header. With a header height
					// of 60, a 90 px drag gives 30 - 60 = -30 (half shown), and a 180 px drag
					// gives 0 (fully shown), which switches the state to RELEASE_TO_REFRESH.
					headView.setPadding(0, (curY - startY) / RATIO
							- headContentHeight, 0, 0);
					rotateCycle(curY - startY);
					// This is the start value for the collapse if the finger lifts now. It is
					// floored at the fully hidden value -headContentHeight.
					lessDisPadding = (curY - startY) / RATIO - headContentHeight;
					if (lessDisPadding <= -headContentHeight)
                        lessDisPadding = -headContentHeight;
					if ((curY - startY) / RATIO >= headContentHeight) { /* 手势向下拉 ,距离足够 */
						refreshState = RELEASE_TO_REFRESH;
						isBack = true;
						changeHeadView();
					} else if (curY - startY <= 0) { /* 下拉距离<=0直接变回原始状态,说明刷新取消 */
						refreshState = DONE;
						changeHeadView();
					}
				}
				if (refreshState == RELEASE_TO_REFRESH) {
					setSelection(0);
					headView.setPadding(0, (curY - startY) / RATIO
							- headContentHeight, 0, 0);
					lessDisPadding = (curY - startY) / RATIO - headContentHeight;
					if (lessDisPadding <= -headContentHeight)
                        lessDisPadding = -headContentHeight;
					// Padding beyond the fully shown header, floored at 0. A 240 px drag gives 80
					// - 60 = 20, and the expand animation later brings that back to 0.
					moreDisPadding = (curY - startY) / RATIO - headContentHeight;
					if (moreDisPadding <= 0)
                        moreDisPadding = 0;
					// Dragging back under the threshold returns to PULL_TO_REFRESH without
					// cancelling the gesture.
					if ((curY - startY) / RATIO < headContentHeight) {
						refreshState = PULL_TO_REFRESH;
						changeHeadView();
					}
				}
				if (refreshState == REFRESHING) { /* 执行刷新状态下的 下拉操作 */
					if (curY - startY > 0) {
						// During a refresh the header already sits at padding 0, so the drag adds
						// padding without subtracting the header height.
						headView.setPadding(0, (curY - startY) / RATIO, 0, 0);
						lessDisPadding = (curY - startY) / RATIO;
						if (lessDisPadding <= -headContentHeight)
                            lessDisPadding = -headContentHeight;
						moreDisPadding = (curY - startY) / RATIO;
						if (moreDisPadding <= 0)
                            moreDisPadding = 0;
					}
				}
			}
			break;
		}
		// The event always reaches ListView as well, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	/*
	 * 逐帧减小headView的顶部padding，直至headView完全隐藏
	 */
	private class LessPaddingSetRunnable implements Runnable { /* 缩小headView滑出部分 */
		/**
		 * A startTime of -1 makes the first run only read the clock. currentPadding starts at -1,
		 * so that run reposts whenever the header is taller than 1 px.
		 */
		private long startTime = -1;
		private int disP, currentPadding = -1;
		private boolean canRunning = true;
		private Interpolator interpolator = new DecelerateInterpolator();

		public LessPaddingSetRunnable(int disPadding) {
			disP = disPadding;
		}

		@Override
		public void run() {
			if (startTime == -1) {
				startTime = System.currentTimeMillis();
			} else {
				/* 用于设置数值变化情况 */
				long normalizedTime = (System.currentTimeMillis() - startTime)
						* 1000 / 200;
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
				// The distance covered runs from disP down to -headContentHeight. With disP -30
				// and a height of 60, at t = 0.5 deltaP = round(30 * 0.75) = 23 and the padding is
				// -53. At 200 ms the padding reaches -60 and the loop ends.
				int deltaP = Math.round((disP + headContentHeight)
						* interpolator.getInterpolation(normalizedTime / 1000f));
				currentPadding = disP - deltaP;
				headView.setPadding(0, currentPadding, 0, 0);
			}
			// The runnable reposts itself about every 16 ms until the header is hidden or stop was
			// called.
			if (canRunning && currentPadding > -headContentHeight) {
				postDelayed(this, 16); /*
										 * 递归调用本Runable对象，16ms后重绘 理想状态下1000ms/60
										 * ＝ 16.6ms重绘一次
										 */
			} else {
				stop();
			}
		}

		/**
		 * canRunning keeps a run already in progress from reposting, and removeCallbacks drops a
		 * run that is already queued.
		 */
		public void stop() {
			canRunning = false;
			removeCallbacks(this);
		}
	}

	private class MorePaddingSetRunnable implements Runnable { /* 将headView顶部padding回弹至0 */
		private long startTime = -1;
		/**
		 * Starting at 1 makes the clock-only first run repost.
		 */
		private int disP, currentPadding = 1;
		private boolean canRunning = true;
		private Interpolator interpolator = new DecelerateInterpolator();

		public MorePaddingSetRunnable(int disPadding) {
			disP = disPadding;
		}

		@Override
		public void run() {
			if (startTime == -1) {
				startTime = System.currentTimeMillis();
			} else {
				long normalizedTime = (System.currentTimeMillis() - startTime)
						* 1000 / 200;
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
				// With disP 20, at t = 0.5 the padding is 20 - 15 = 5, and at 200 ms it is 0,
				// which ends the loop. With disP 0 the second run already gives 0 and stops.
				int deltaP = Math.round(disP
						* interpolator.getInterpolation(normalizedTime / 1000f));
				currentPadding = disP - deltaP;
				headView.setPadding(0, currentPadding, 0, 0);
			}
			if (canRunning && currentPadding > 0) {
				postDelayed(this, 16);
			} else {
				stop();
			}
		}

		public void stop() {
			canRunning = false;
			removeCallbacks(this);
		}
	}

	/**
	 * 给headerView中的图片旋转
	 */
	private void rotateCycle(int del) {
		// Two degrees per pixel of drag, pivoted at half the layout width and height; a 45 px drag
		// turns the spinner 90 degrees.
		float angle = del * 2;
		ViewGroup.LayoutParams lp = imgCycle.getLayoutParams();
		imgCycle.setScaleType(ImageView.ScaleType.MATRIX);
		Matrix matrix = new Matrix();
		matrix.postRotate(angle, lp.width / 2.0f, lp.height / 2.0f);
		imgCycle.setImageMatrix(matrix);
	}

	/**
	 * 通知使用者将要刷新
	 */
	private void onRefreshing() {
		if (refreshListener != null) 
			refreshListener.toRefresh();
	}

	private OnRefreshListener refreshListener;

	// 刷新数据接口
	public interface OnRefreshListener {
		public void toRefresh();
	}

	/**
	 * 设置刷新回调，进入刷新状态时调用其toRefresh函数.
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * The listener's user calls this once the refresh work is done. Entering DONE stops the
	 * spinner and collapses the header.
	 */
	public void onRefreshFinished() {
		refreshState = DONE;
		changeHeadView();
	}

	/**
	 * 改变下拉刷新的样式,根据不同的状态
	 */
	private void changeHeadView() {
		switch (refreshState) {
		case DONE:/* 原始状态 */
			Log.i(TAG, "当前状态:DONE");
			// A DONE reached during a drag ends the recording. Otherwise, for example from
			// onRefreshFinished, a positive lessDisPadding is clamped to 0, so the collapse starts
			// from the fully shown position.
			if (isRecored) {
				isRecored = false;
			} else {
				if (lessDisPadding >= 0)
                    lessDisPadding = 0;
			}
			isBack = false;
			imgCycle.clearAnimation();
			txtHeadTip.setText("下拉刷新...");
			// Both runnables are stopped so that only the new collapse drives the padding.
			if (lessPaddingSetRunnable != null)
				lessPaddingSetRunnable.stop();
			if (morePaddingSetRunnable != null)
				morePaddingSetRunnable.stop();
			lessPaddingSetRunnable = new LessPaddingSetRunnable(lessDisPadding);
			post(lessPaddingSetRunnable);
			break;
		case PULL_TO_REFRESH: /* 下拉刷新状态 */
			Log.i(TAG, "当前状态:PULL_TO_REFRESH");
			Log.i(TAG, "是否从松开刷新回到下拉刷新...isBack:" + isBack);
			txtHeadTip.setText("下拉刷新...");
			break;

		case RELEASE_TO_REFRESH: { /* 松开刷新状态 */
			Log.i(TAG, "当前状态:RELEASE_TO_REFRESH");
			txtHeadTip.setText("松开刷新...");
			break;
		}

		case REFRESHING: {/* 刷新状态 */
			Log.i(TAG, "当前状态:REFRESHING");
			// The spinner turns continuously only in REFRESHING; DONE clears the animation.
			imgCycle.startAnimation(cycleAnim);
			txtHeadTip.setText("正在刷新...");
			break;
		}
		default:
			break;
		}
	}
}
