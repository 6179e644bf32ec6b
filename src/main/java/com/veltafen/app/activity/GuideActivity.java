/*
 * Shows a three-page swipe guide with a row of indicator dots, and the last page leads on to the
 * main screen. initViews inflates the pages into views, which the inner adapter hands to the
 * ViewPager. setPoint recolors the dots whenever a page is selected. The start button on the third
 * page clears the guide flag through UpdateManager, opens MainActivity and finishes this activity.
 */
package com.veltafen.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.veltafen.R;
import com.veltafen.app.application.MyApplication;
import com.veltafen.app.utils.UpdateManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 首次启动的引导页：三个引导页面和对应的圆点，最后一页的按钮进入主界面
 */
public class GuideActivity extends Activity {
	private static final String TAG = GuideActivity.class.getSimpleName();
	private ViewPager viewPager;
	/** 圆点，第i个对应第i页 */
	private LinearLayout points;
	/**
	 * Pages in display order. The adapter adds these same instances rather than inflating a new
	 * view for each position.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	private TextView startUse;

	/** 当前页圆点颜色 */
	private static final int COLOR_POINT_SELECTED = 0xFFFFFFFF;
	/** 其他页圆点颜色 */
	private static final int COLOR_POINT_NORMAL = 0xFF555555;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		MyApplication.getInstance().addActivity(this);
		// initViews must come first, because setListener attaches listeners to viewPager and
		// startUse, which initViews assigns.
		initViews();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.vp_guide_activity);
		points = (LinearLayout) findViewById(R.id.img_point_guide_activity);
		LayoutInflater inflater = LayoutInflater.from(this);
		views.add(inflater.inflate(R.layout.view_guide_01, null));
		views.add(inflater.inflate(R.layout.view_guide_02, null));
		views.add(inflater.inflate(R.layout.view_guide_03, null));
		// The start button belongs to the third page's layout, so it is found on that inflated
		// view, not through the activity's findViewById.
		startUse = (TextView) views.get(2).findViewById(R.id.tv_start_use_guide_activity);
		viewPager.setAdapter(new GuidePagerAdapter());
		// Colors the dots for the first page, because the listener only recolors them when a page
		// is selected.
		setPoint(0);
	}

	private void setListener() {
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setPoint(position);
			}
		});
		// 开始使用：以后不再显示引导页，进入主界面
		startUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new UpdateManager(GuideActivity.this).setNeedGuilde(false);
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				// Finishing removes the guide from the back stack, so pressing back in
				// MainActivity does not come back here.
				finish();
			}
		});
	}

	/**
	 * 高亮第position页的圆点
	 */
	private void setPoint(int position) {
		// Walks every child of points. For position 1, child 1 turns white and children 0 and 2
		// turn grey. Any extra dot beyond the page count stays grey.
		for (int i = 0; i < points.getChildCount(); i++) {
			points.getChildAt(i).setBackgroundColor(i == position ? COLOR_POINT_SELECTED : COLOR_POINT_NORMAL);
		}
	}

	/**
	 * Each preinflated view serves as both the page and its key object, which is why
	 * isViewFromObject compares identity.
	 */
	class GuidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the stored instance for this position. destroyItem removes the same view again
			// before it can be re-added.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
