/*
 * Feeds an expandable list of downloads: group 0 holds tasks still in progress and group 1 holds
 * finished files. Each group's rows come from the inner list at the same index of elvData, and its
 * title comes from elvDataGroup. getChildView builds a different row layout for each of the two
 * groups and returns null for any other group. Row buttons act on tasks through the shared
 * DownloadTaskManager. Long presses open a confirm dialog that deletes the task or file, removes
 * its bean from the list the adapter reads, and calls notifyDataSetChanged to redraw.
 */
package com.veltafen.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.veltafen.R;
import com.veltafen.app.dialog.MyDialog;
import com.veltafen.app.download.DownloadBean;
import com.veltafen.app.download.DownloadTaskManager;
import com.veltafen.app.utils.FileUtils;
import com.veltafen.app.utils.IntentUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 下载管理界面的适配器
 * 
 */
@SuppressLint("SimpleDateFormat")
public class DownloadAdapter extends BaseExpandableListAdapter {
	/**
	 * Singleton obtained in the constructor; the pause/start button and the delete dialog call it
	 * to pause, start and delete tasks.
	 */
	private DownloadTaskManager dtMgr;// 下载任务管理类对象
	private Context context;
	/**
	 * Built once with the pattern yyyy/MM/dd HH:mm:ss and used only for a finished file's
	 * last-modified time.
	 */
	private SimpleDateFormat format;// 时间格式化器
	private LayoutInflater inflater;
	private String elvDataGroup[];// EL的组标题数据
	/**
	 * Inner list i holds the rows of title i; these lists belong to the caller and are changed in
	 * place when an item is deleted.
	 */
	private ArrayList<ArrayList<DownloadBean>> elvData;// EL的组标题对应的项目数据

	// 构造函数
	public DownloadAdapter(Context context, String elvDataGroup[], ArrayList<ArrayList<DownloadBean>> elvData) {
		this.context = context;
		this.elvDataGroup = elvDataGroup;
		this.elvData = elvData;
		format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		inflater = LayoutInflater.from(context);
		dtMgr = DownloadTaskManager.getInstance(context);
	}

	@Override
	public int getGroupCount() {
		return elvDataGroup.length;
	}

	/**
	 * Returns 0 when elvData has no list for this group instead of throwing. For example, with two
	 * titles and a single inner list, group 1 reports 0 children.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// 数据存在 && 索引合法
		if (elvData.size() > 0 && groupPosition <= elvData.size() - 1)
			return elvData.get(groupPosition).size();
		else
			return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return elvDataGroup[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return elvData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * hasStableIds returns true, so a child's id comes from its bean's hashCode rather than its
	 * position, while a group's id is simply its index.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return elvData.get(groupPosition).get(childPosition).hashCode();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Reuses convertView through the holder stored in its tag and inflates the group layout only
	 * when there is nothing to recycle.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_download_group_item, null);
			holder = new GroupViewHolder();
			holder.tv_groupName = (TextView) convertView.findViewById(R.id.tv_group_name_download);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		// 数据装载
		holder.tv_groupName.setText(elvDataGroup[groupPosition]);
		// The right-hand drawable follows the expanded state, switching between the expand and
		// collapse images; the left icon never changes.
		if (isExpanded)
			holder.tv_groupName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_options_eif_sel, 0,
					R.drawable.img_expand, 0);
		else
			holder.tv_groupName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_options_eif_sel, 0,
					R.drawable.img_collapse, 0);
		return convertView;
	}

	/**
	 * Picks the row layout by group index and inflates a fresh row on each call, ignoring
	 * convertView. A childPosition beyond the current list size returns null.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildViewHolderDownloading holderDownloading;
		ChildViewHolderDownloaded holderDownloaded;

		// 展开正在下载的项目
		if (groupPosition == 0) {
			int size = elvData.get(groupPosition).size();
			// 数据存在 && 索引合法
			if (size > 0 && childPosition <= size - 1) {
				final DownloadBean downloadTask = elvData.get(groupPosition).get(childPosition);
				convertView = inflater.inflate(R.layout.fragment_downloading_item, null);
				holderDownloading = new ChildViewHolderDownloading();
				holderDownloading.ll_downloading = (LinearLayout) convertView.findViewById(R.id.ll_downloading_item);
				holderDownloading.img_file_type = (ImageView) convertView
						.findViewById(R.id.img_file_type_downloading_item);
				holderDownloading.tv_name = (TextView) convertView.findViewById(R.id.tv_name_downloading_item);
				holderDownloading.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar_downloading_item);
				holderDownloading.tv_finishedSize_totalSize = (TextView) convertView
						.findViewById(R.id.tv_finishedSize_totalSize_downloading_item);
				holderDownloading.tv_speed = (TextView) convertView.findViewById(R.id.tv_speed_downloading_item);
				holderDownloading.img_start_pause = (ImageView) convertView
						.findViewById(R.id.img_start_pause_downloading_item);

				// 数据装载
				holderDownloading.img_file_type.setImageResource(R.drawable.download_icon);// 下载中的图标总是同一个
				holderDownloading.tv_name.setText(downloadTask.getDownloading_fileName());
				holderDownloading.progressBar.setProgress(downloadTask.getPercent());
				holderDownloading.tv_finishedSize_totalSize.setText(FileUtils
						.formatFileSize(downloadTask.getFinishedSize())
						+ "/"
						+ FileUtils.formatFileSize(downloadTask.getTotalSize()));
				// Only the "downloading" and "pause" states are bound; any other state leaves the
				// speed text and button image as the layout inflated them.
				String state = downloadTask.getDownloadState();
				if (state.equals("downloading")) {
					holderDownloading.tv_speed.setText(FileUtils.formatSpeed(downloadTask.getSpeed()) + "/s");
					holderDownloading.img_start_pause.setImageResource(R.drawable.ic_download_continue);
				} else if (state.equals("pause")) {
					holderDownloading.tv_speed.setText("暂停下载");
					holderDownloading.img_start_pause.setImageResource(R.drawable.ic_download);
				}

				// 开始下载/暂停下载按钮的点击事件
				holderDownloading.img_start_pause.setOnClickListener(new View.OnClickListener() {

					// Moves the task through the manager, then writes the new state onto the bean.
					// The redraw from notifyDataSetChanged then shows the other icon and speed
					// text.
					@Override
					public void onClick(View v) {
						if (downloadTask.getDownloadState().equals("downloading")) {
							dtMgr.pauseDownload(downloadTask);
							downloadTask.setDownloadState("pause");
						} else if (downloadTask.getDownloadState().equals("pause")) {
							dtMgr.startDownload(downloadTask);
							downloadTask.setDownloadState("downloading");
						}
						notifyDataSetChanged();
					}
				});

				// 项目的长按事件
				holderDownloading.ll_downloading.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Hands over the live group list and the position captured when the row
						// was built; the dialog reads the bean at that position only after the
						// user confirms.
						showDeleteDownloadingItemDialog(context, elvData.get(groupPosition), childPosition);
						return true;
					}
				});
				return convertView;
			} else {
				return null;
			}
		}

		// 展开已经下载完成的项目
		else if (groupPosition == 1) {
			int size = elvData.get(groupPosition).size();
			if (size > 0 && childPosition <= size - 1) {
				convertView = inflater.inflate(R.layout.fragment_download_finish_item, null);
				holderDownloaded = new ChildViewHolderDownloaded();
				holderDownloaded.ll_downloaded = (LinearLayout) convertView.findViewById(R.id.ll_downloaded_item);
				holderDownloaded.img_file_icon = (ImageView) convertView.findViewById(R.id.img_file_icon_downloaded_item);
				holderDownloaded.tv_file_name = (TextView) convertView.findViewById(R.id.tv_file_name_downloaded_item);
				holderDownloaded.tv_file_size = (TextView) convertView.findViewById(R.id.tv_file_size_downloaded_item);
				holderDownloaded.tv_file_last_modifytime = (TextView) convertView
						.findViewById(R.id.tv_file_last_modifytime_downloaded_item);
				holderDownloaded.tv_open_file = (TextView) convertView.findViewById(R.id.tv_open_file_downloaded_item);
				// Finished rows show the bean's own icon, name, size and modification time; the
				// size is formatted by the platform Formatter rather than FileUtils.
				final DownloadBean downloadTask = elvData.get(groupPosition).get(childPosition);

				// 数据装载
				holderDownloaded.img_file_icon.setImageDrawable(downloadTask.getIcon());
				holderDownloaded.tv_file_name.setText(downloadTask.getDownloaded_fileName());
				holderDownloaded.tv_file_size.setText(Formatter.formatFileSize(context, downloadTask.getFileLength()));
				// The value from getLastModifield goes to SimpleDateFormat.format, which accepts a
				// Date or a Number such as epoch milliseconds.
				holderDownloaded.tv_file_last_modifytime.setText(format.format(downloadTask.getLastModifield()));

				// 打开下载完成的文件
				holderDownloaded.tv_open_file.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// IntentUtils builds the open intent from the saved file path, and the
						// adapter's context starts it.
						Intent intent = IntentUtils.openFile(downloadTask.getDownloaded_filePath());
						context.startActivity(intent);
					}
				});

				// 项目的长按事件
				holderDownloaded.ll_downloaded.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						showDeleteDownloadedItemDialog(context, elvData.get(groupPosition), childPosition);
						return true;
					}
				});
				return convertView;
			} else {
				return null;
			}
		}

		// 其他组没有子项视图
		else
			return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class GroupViewHolder {
		TextView tv_groupName;
	}

	/**
	 * Holds the views of an in-progress row; each row is inflated anew, so one holder is created
	 * per call and never stored in a tag.
	 */
	private class ChildViewHolderDownloading {
		LinearLayout ll_downloading;
		ProgressBar progressBar;
		ImageView img_file_type, img_start_pause;
		TextView tv_name, tv_finishedSize_totalSize, tv_speed;
	}

	private class ChildViewHolderDownloaded {
		LinearLayout ll_downloaded;
		ImageView img_file_icon;
		TextView tv_file_name, tv_file_size, tv_file_last_modifytime, tv_open_file;
	}

	/**
	 * 正在下载界面中，长按删除下载任务项时，弹出的Dialog
	 * 
	 * @param context
	 * @param list
	 * @param childPosition
	 */
	private void showDeleteDownloadingItemDialog(final Context context, final ArrayList<DownloadBean> list,
			final int childPosition) {
		// On confirm, the task is stopped and removed through the manager, its partial file is
		// deleted, and its bean is dropped from the list before the redraw. Cancel only dismisses
		// the dialog.
		final MyDialog dialog = new MyDialog(context);
		dialog.show();
		dialog.setMyOnClickListener(new MyDialog.MyViewClickListener() {

			@Override
			public void setOkOnClickListener() {
				dialog.dismiss();
				DownloadBean tempBean = list.get(childPosition);
				if (tempBean.getDownloadState().equals("downloading"))
					dtMgr.deleteDownload(tempBean);
				else if (tempBean.getDownloadState().equals("pause")) {
					dtMgr.startDownload(tempBean);
					dtMgr.deleteDownload(tempBean);
				}
				dtMgr.deleteDownloadTask(tempBean);
				// Partial data sits in the downloading directory under the file name plus .temp.
				// For example, directory /sdcard/d and name a.apk give /sdcard/d/a.apk.temp.
				File file = new File(tempBean.getDownloading_fileDir() + File.separator
						+ tempBean.getDownloading_fileName() + ".temp");
				if (file.exists())
					file.delete();
				// Removes the bean by object, so the element dropped is the same one fetched at
				// childPosition above.
				list.remove(tempBean);
				notifyDataSetChanged();
			}

			@Override
			public void setNoOnClickListener() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 下载完成界面中，长按删除下载文件项时，弹出的Dialog
	 * 
	 * @param context
	 * @param list
	 * @param childPosition
	 */
	private void showDeleteDownloadedItemDialog(final Context context, final ArrayList<DownloadBean> list,
			final int childPosition) {
		// On confirm, deletes the finished file from disk if it exists, then removes the entry at
		// childPosition by index and redraws; cancel only dismisses.
		final MyDialog dialog = new MyDialog(context);
		dialog.show();
		dialog.setMyOnClickListener(new MyDialog.MyViewClickListener() {

			@Override
			public void setOkOnClickListener() {
				dialog.dismiss();
				File file = new File(list.get(childPosition).getDownloaded_filePath());
				if (file.exists())
					file.delete();
				list.remove(childPosition);
				notifyDataSetChanged();
			}

			@Override
			public void setNoOnClickListener() {
				dialog.dismiss();
			}
		});
	}
}
