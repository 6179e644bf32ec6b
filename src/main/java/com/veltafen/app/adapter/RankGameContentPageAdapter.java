/*
 * Feeds a pager of screenshots, one ImageView per url that loads its image from the network. Each
 * page is registered with the AnimationViewPager under its position when created and unregistered
 * when destroyed. This keeps the pager's position map matched to the pages that are attached.
 */
package com.veltafen.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltafen.app.application.MyApplication;
import com.veltafen.app.utils.MyImageLoaderListener;
import com.veltafen.app.utils.Utils;
import com.veltafen.app.view.AnimationViewPager;

import java.util.List;

/**
 * 游戏详情中游戏截图的ViewPager适配器，每页一张从网络加载的图片
 */
public class RankGameContentPageAdapter extends PagerAdapter {
	private Context context;
	private List<String> imgUrls;
	/**
	 * The pager that receives page registrations for its transition animation.
	 */
	private AnimationViewPager viewPager;

	public RankGameContentPageAdapter(Context context, List<String> imgUrls, AnimationViewPager viewPager) {
		this.context = context;
		this.imgUrls = imgUrls;
		this.viewPager = viewPager;
	}

	@Override
	public int getCount() {
		return imgUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		// FIT_CENTER shows the whole screenshot and keeps its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// displayImage需要已初始化的ImageLoader
		if (!ImageLoader.getInstance().isInited()) {
			MyApplication.getInstance().registImageLoader(context);
		}
		// displayImage loads asynchronously, so the empty page is added at once and the image
		// fills in later.
		ImageLoader.getInstance().displayImage(imgUrls.get(position), imageView, Utils.getImageLoaderOptions(20), new MyImageLoaderListener());
		// The page fills the pager in both directions.
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 登记页面，切换动画据此转动页面
		viewPager.setObjectForPosition(imageView, position);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Mirrors setObjectForPosition, so a destroyed page is not left in the pager's map.
		viewPager.removeObjectForPosition(position);
	}
}
