/*
 * Shows downloads in an expandable list with two groups: running tasks from the task manager and
 * finished files found in the default download directory. onActivityCreated sets up the views, the
 * data, the expand listener and then the per-task listeners; the listeners come last because they
 * are built from group 0 of elvData. Expanding a group reloads it and collapses the other. Each
 * MyDownloadListener writes progress into its shared DownloadBean and asks for a redraw on the UI
 * thread; a finished task reloads the finished group from disk.
 */
package com.veltafen.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.app.veltafen.R;
import com.veltafen.app.activity.MainActivity;
import com.veltafen.app.adapter.DownloadAdapter;
import com.veltafen.app.download.DownloadBean;
import com.veltafen.app.download.DownloadDBMgr;
import com.veltafen.app.download.DownloadListenerInterface;
import com.veltafen.app.download.DownloadNotificationListener;
import com.veltafen.app.download.DownloadTaskManager;
import com.veltafen.app.utils.ApkUtils;
import com.veltafen.app.utils.ContentTypeUtils;
import com.veltafen.app.utils.SharedPreferenceUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadFragment extends Fragment {
	private MainActivity activity;
	private DownloadAdapter downloadAdapter;
	private View view;
	public ExpandableListView elv_download;
	private SharedPreferenceUtils spUtils;
	private DownloadTaskManager dtMgr;
	/**
	 * Titles for the two groups; index 0 matches elvData.get(0), the running tasks, and index 1
	 * matches the finished files.
	 */
	private String[] elvDataGroup = {"正在下载","下载完成"};
	/**
	 * After initData this holds exactly two inner lists that the adapter and the listeners share,
	 * so groups are refreshed with clear and addAll, never by replacing the inner lists.
	 */
	public ArrayList<ArrayList<DownloadBean>> elvData = new ArrayList<ArrayList<DownloadBean>>();
	/**
	 * Values of this map are the file suffixes a finished file may have to be listed.
	 */
	private HashMap<String,String> mime_type = ContentTypeUtils.getMIME_TYPE();
	/**
	 * Time of the last progress redraw; every MyDownloadListener shares it, so the throttle
	 * applies to all tasks together.
	 */
	private long startTime = 0;
	private final int per_update_time = 1000;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_download, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		activity = (MainActivity)getActivity();
		dtMgr = DownloadTaskManager.getInstance(activity);
		spUtils = SharedPreferenceUtils.getInstance(activity);
		// Order matters: initData needs elv_download from initViews, and registeDownloadListener
		// reads the running group that initData fills.
		initViews();
		initData();
		setListener();
		registeDownloadListener();
	}
	private void initViews(){
		elv_download = (ExpandableListView)view.findViewById(R.id.elv_download);
	}
	private void initData(){
		elvData.clear();
		elvData.add(dtMgr.queryDownloadTask());//正在下载任务
		elvData.add(getDownloadFinishTask());//下载完成任务
		downloadAdapter = new DownloadAdapter(activity,elvDataGroup,elvData);
		elv_download.setAdapter(downloadAdapter);
	}
	private void setListener(){
		elv_download.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
			@Override
			public void onGroupExpand(int groupPosition) {
				if(groupPosition == 0){//正在下载
					elvData.get(0).clear();
					elvData.get(0).addAll(dtMgr.queryDownloadTask());
					// The reloaded running group may hold new bean objects, so listeners are
					// attached again to the current ones.
					registeDownloadListener();
					elv_download.collapseGroup(1);
				}else if(groupPosition == 1){//下载完成
					elvData.get(1).clear();
					elvData.get(1).addAll(getDownloadFinishTask());
					elv_download.collapseGroup(0);
				}
				downloadAdapter.notifyDataSetChanged();
			}
		});
	}
	private void registeDownloadListener(){
		// Only running tasks get listeners. One updates this list and the other drives the
		// notification; they replace those set before, so each event is handled once.
		if(elvData.size() > 0){
			ArrayList<DownloadBean> tempList = elvData.get(0);
			final int size = tempList.size();
			if(size > 0 && tempList != null){
				for(DownloadBean task : tempList){
					dtMgr.getListeners(task).clear();
					dtMgr.registerListener(task, new MyDownloadListener(task));
					dtMgr.registerListener(task, new DownloadNotificationListener(activity,task));
				}
			}
		}
	}
	
	/**
	 * A file is listed only when its name has a dot after the first character, its suffix is not
	 * .temp and its suffix is a value in mime_type. The suffix runs from the last dot to the end,
	 * so "game.v2.apk" gives ".apk" and ".hidden" is rejected. listFiles returns null if the
	 * directory does not exist, which yields an empty list.
	 */
	private ArrayList<DownloadBean> getDownloadFinishTask(){
		ArrayList<DownloadBean> list = new ArrayList<DownloadBean>();
		String directoryPath = spUtils.getDownloadFileDefaultPath(activity);
		File file = new File(directoryPath);
		File[] files = file.listFiles(new FileFilter(){
			@Override
			public boolean accept(File pathname) {
				if(pathname.getName().indexOf(".") > 0){
					String fileName = pathname.getName();
					String suffix = fileName.substring(fileName.lastIndexOf("."), fileName.length());
					if(!suffix.equals(".temp")){
						if(mime_type.containsValue(suffix)){
							return true;
						}
					}
				}
				return false;
			}
		});
		
		if(files != null && files.length > 0){
			for(File item : files){
				//解析apk信息
				if(item.getName().endsWith(".apk") && ApkUtils.isApkOk(activity, item.getPath())){
					DownloadBean info = ApkUtils.buildApkInfo(activity, item.getPath());
					list.add(info);
				}else{//其他文件
					DownloadBean info = new DownloadBean();
					info.setFileLength(item.length());
					info.setDownloaded_filePath(item.getPath());
					info.setIcon(getResources().getDrawable(R.drawable.filemanager_classification_other_icon));
					info.setDownloaded_fileName(item.getName());
					// Non-apk entries carry an empty package name and version 0 and "".
					info.setPackageName("");
					info.setVersionCode(0);
					info.setVersionName("");
					info.setLastModifield(item.lastModified());
					list.add(info);
				}
			}
			return list;
		}
		return list;
	}
	
	/**
	 * Set in onPause so that onResume redraws only when coming back from a pause, not on the first
	 * resume right after the adapter was built.
	 */
	private boolean pause = false;
	
	@Override
	public void onPause(){
		super.onPause();
		pause = true;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if(pause){
			pause = false;
			downloadAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// this list's own listeners go with it; the notifications go on
		if(elvData.size() > 0){
			for(DownloadBean task : elvData.get(0)){
				for(DownloadListenerInterface listener : dtMgr.getListeners(task)){
					if(listener instanceof MyDownloadListener){
						dtMgr.getListeners(task).remove(listener);
					}
				}
			}
		}
		elvData.clear();
		// Closes the download database obtained from DownloadDBMgr.
		DownloadDBMgr.getInstance(activity).getReadableDatabase().close();
	}
	
	/**
	 * Bound to one running task. Callbacks change the bean on the caller's thread and post the
	 * list changes and redraws to the UI thread.
	 */
	private class MyDownloadListener implements DownloadListenerInterface{
		
		private DownloadBean task;
		
		public MyDownloadListener(DownloadBean task){
			this.task = task;
		}
		@Override
		public void onDownloadStart() {
			task.setDownloadState("downloading");
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					downloadAdapter.notifyDataSetChanged();
				}
			});
		}
		@Override
		public void onDownloadPause(long finishedSize, long totalSize) {
			task.setDownloadState("pause");
			task.setFinishedSize(finishedSize);
			int percent = 0;
			if(totalSize != 0){
				// The product is computed in long, so large files do not overflow; 512 of 2048
				// bytes gives 51200 / 2048 = 25. A total of 0 leaves 0.
				percent = (int)(finishedSize * 100 / totalSize);
			}
			task.setPercent(percent);
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					downloadAdapter.notifyDataSetChanged();
				}
			});
		}
		
		@Override
		public void onDownloadProgress(long finishedSize, long totalSize,long speed) {
			task.setFinishedSize(finishedSize);
			int rate = 0;
			if(totalSize != 0){
				rate = (int)(finishedSize * 100 / totalSize);
			}
			task.setPercent(rate);
			task.setSpeed(speed);
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// Values are stored on every callback, but the list redraws at most once per
					// second; with the last redraw at 0 ms, a callback at 600 ms is skipped and
					// one at 1200 ms redraws with the latest values.
					if(System.currentTimeMillis() - startTime > per_update_time){
						downloadAdapter.notifyDataSetChanged();
						startTime = System.currentTimeMillis();
					}
				}
			});
		}
		
		@Override
		public void onDownloadFinish(String filepath) {
			task.setDownloadState("finished");
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// Finished files are read back from disk rather than moving the bean, so the
					// new file appears with its real details.
					elvData.get(0).remove(task);
					elvData.get(1).clear();
					elvData.get(1).addAll(getDownloadFinishTask());
					downloadAdapter.notifyDataSetChanged();
				}
			});
		}
		@Override
		public void onDownloadFail(final String msg) {
			task.setDownloadState("failed");
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					elvData.get(0).remove(task);
					downloadAdapter.notifyDataSetChanged();
					// The partial file lives at the task's directory plus its file name plus
					// ".temp", the suffix the finished-file filter excludes.
					File file = new File(task.getDownloading_fileDir() + File.separator + task.getDownloading_fileName() + ".temp");
					if(file.exists()) file.delete();
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onDownloadDeleted(String filepath) {
			task.setDownloadState("delete");
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					elvData.get(0).remove(task);
					downloadAdapter.notifyDataSetChanged();
					File file = new File(task.getDownloading_fileDir() + File.separator + task.getDownloading_fileName() + ".temp");
					if(file.exists()) file.delete();
				}
			});
		}
	}
}
