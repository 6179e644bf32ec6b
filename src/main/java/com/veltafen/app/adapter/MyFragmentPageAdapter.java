/*
 * Pages a fixed list of fragments and keeps each one alive after first use. The first
 * instantiateItem for a position goes through FragmentPagerAdapter; later calls return the same
 * instance and turn its menu and visibility hint back on. destroyItem does not call the
 * superclass, so a page leaving the pager is only marked hidden, not removed.
 */
package com.veltafen.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * 继承FragmentPagerAdapter，复用已实例化的Fragment
 *
 */
public class MyFragmentPageAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragList;
	/**
	 * Holds one flag per fragment, sized at construction; the list must not grow afterwards or
	 * instantiateItem indexes past the end.
	 */
	private final boolean [] hasUse;

	public MyFragmentPageAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.fragList = list;
		hasUse = new boolean[fragList.size()];
	}

	@Override
	public Fragment getItem(int poi) {
		return fragList.get(poi);
	}

	@Override
	public int getCount() {
		return fragList.size();
	}
	
	@Override
   public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = fragList.get(position);
		fragment.setMenuVisibility(false);
		fragment.setUserVisibleHint(false);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
	  Fragment fm = fragList.get(position);
	  if(fm != null){
		  if(hasUse[position]){
			  fm.setMenuVisibility(true);
			  fm.setUserVisibleHint(true);
			  return fragList.get(position);
		  }else{
			  hasUse[position] = true;
			  return super.instantiateItem(container, position);
		  }
	  }
	  // A null list entry yields null and no page is added.
	  return null;
  }
}
