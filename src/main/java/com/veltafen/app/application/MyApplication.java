/*
 * Acts as the process-wide Application: onCreate stores the instance for getInstance, installs the
 * crash handler, configures ImageLoader, reads the package version into static fields, and sets up
 * push and feedback. Activities register through addActivity so that quit can finish them all in
 * one pass. Push messages go through two handlers: the message handler saves each incoming message
 * to PushDao and signals MainActivity's red-dot handler, and the click handler opens a web page
 * when the message's custom JSON holds a "url" key. Both handlers use getUrl to read that key.
 */
package com.veltafen.app.application;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.veltafen.app.activity.FeedBackActivity;
import com.veltafen.app.activity.MainActivity;
import com.veltafen.app.activity.OfficialWebPageActivity;
import com.veltafen.app.bean.PushInfo;
import com.veltafen.app.dao.PushDao;
import com.veltafen.app.fragment.PersonalFragment;
import com.veltafen.app.handler.CrashHandler;
import com.veltafen.app.utils.AppLocalFileUtils;
import com.veltafen.app.utils.TimeUtils;
import com.umeng.fb.push.FeedbackPush;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

//应用的全局入口
public class MyApplication extends Application{
	//申明一个全局对象
	private static MyApplication myApplication;
	//用于存放所有Activity
	private ArrayList<Activity> activities = new ArrayList<Activity>();
	
	//版本号
	public static int versionCode;
	//版本名称
	public static String versionName;

	/**
	 * 获取当前应用对象
	 * @return 当前的Application对象
	 */
	public static MyApplication getInstance(){
		// Returns null until onCreate has run, because the field is assigned there.
		return myApplication;
	}
	/**
	 * An Activity already in the list is not added twice, so quit() finishes each one once.
	 * Activities destroyed since they were added leave the list first.
	 */
	public void addActivity(Activity activity){
		// The loop walks backwards so that removing an entry does not shift the indexes still to
		// be visited.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isDestroyed()) {
				activities.remove(i);
			}
		}
		if(activities!=null && activities.size()>0){
			if(!activities.contains(activity)){
				activities.add(activity);
			}
		}else {
			activities.add(activity);
		}
	}
	/**
	 * Finishes every registered Activity in the order it was added, then empties the list.
	 */
	public void quit(){
		int size = activities.size();//activities的size数，表示不重复Activity的size
		if(activities!=null && size>0){
			// Each Activity is asked to finish, and the list is then cleared so that later
			// addActivity calls start from an empty list.
			for (Activity activity : activities) {
				activity.finish();
			}
			activities.clear();
		}
	}
	
	
	@Override
	public void onCreate() {//全局对象的初始化
		super.onCreate();
		//初始化myApplication
		myApplication = this;
		//注册异常捕获，将其放在应用的入口处，就能捕获到应用出现异常的信息
		CrashHandler.getInst().init(this);
				
		// 自定义配置网络图片缓存
		registImageLoader(this);
		/**
		 * 获取应用版本名称
		 * 获取应用版本号 
		 */
		PackageManager packageManager = getApplicationContext()
				.getPackageManager();
		// If the package lookup fails, versionCode stays 0 and versionName stays null, which are
		// their static defaults.
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionCode = packInfo.versionCode;
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		/**
		 * 初始化友盟推送
		 */
		PushAgent mPushAgent = PushAgent.getInstance(this);
		// Sets the push quiet period from 23:00 to 07:00, with the arguments given as start hour,
		// start minute, end hour and end minute.
		mPushAgent.setNoDisturbMode(23, 0, 7, 0);
		setUmeng(mPushAgent);
		
		//友盟反馈下拉刷新
		FeedbackPush.getInstance(this).init(FeedBackActivity.class, true);
		
	}
	
	/**
	 * 注册 ImageLoader
	 * @param mContext 上下文关系
	 */
	public void registImageLoader(Context mContext) {
		// Disc-cached images go to the app's temp icon path, and Md5FileNameGenerator names each
		// file by an MD5 hash of its image URI.
		File cacheDir = new File(
				AppLocalFileUtils.getInstance(mContext).APP_TEMP_ICON_PATH);
		// Limits decoded images in memory to 480x800, keeps up to 2 MB in a usage-frequency cache
		// and loads with 3 threads. It runs the newest queued task first (LIFO), so recently
		// requested images load before older requests.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mContext)
				.memoryCacheExtraOptions(480, 800)
				// max width, max height，即保存的每个缓存文件的最大长宽
				.threadPoolSize(3)
				// 设置线程池大小
				.threadPriority(3)
				// 设置线程优先级
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				// You can pass your own memory cache implementation/你可以通过自己的内存缓存实现
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024).discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)// LIFO 后进先出
				// 根据缓存策略的不同，如果图片缓存过大，所以需要在手机的SD卡生成缓存文件
				.discCacheFileCount(500)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		// Must run before ImageLoader is used anywhere else, which is why onCreate calls it early.
		ImageLoader.getInstance().init(config);
	}
	
	private void setUmeng(PushAgent mPushAgent){
		
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){
			@Override
			public void launchApp(Context context, UMessage msg) {
				super.launchApp(context, msg);
			}
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				// Only messages with a non-empty custom field are checked for a url; every message
				// still reaches the push-list refresh below.
				if(msg.custom!=null && !"".equals(msg.custom))
				{
					String url=null;
					url = getUrl(msg, url);
					if(url!=null && !"".equals(url)){
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), OfficialWebPageActivity.class);
						// The context here is the Application and not an Activity, so the new-task
						// flag is needed to start an Activity from it.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("type", 1);
						intent.putExtra("name","");
						intent.putExtra("siteUrl", url);
						startActivity(intent);
					}
				}
				// Refreshes the push list when its fragment is added; this relies on
				// MainActivity.personalFrag having been set.
				PersonalFragment personalFragment = MainActivity.personalFrag;
				if(personalFragment.myPushFrag.isAdded()){
					personalFragment.myPushFrag.onResume();
				}

			}
		};
		
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
		
		UmengMessageHandler handler = new UmengMessageHandler(){
			@Override
			public Notification getNotification(Context context, UMessage msg) {
				String url = null;
				url = getUrl(msg, url);
				
				// Each received message is stored before it is shown, with extra "0" marking it
				// unread and the current time formatted as "MM-dd HH:mm".
				PushDao dao = new PushDao(getApplicationContext());
				PushInfo info = new PushInfo();
				info.setTitle(msg.title);//设置推送消息标题
				info.setContent(msg.text);//设置推送消息内容
				info.setExtra("0");//默认为0即未读
				try {//设置时间
					info.setTime(TimeUtils.getInst().date2Str(new Date(System.currentTimeMillis()), "MM-dd HH:mm"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				//推送
				if(url!=null && !"".equals(url)){
					info.setUrl(url);//设置推送文章网页的url
					dao.inseart(info);//插入数据库
				}else{
					// Without a url, the row stores "0" in its url field.
					info.setUrl("0");//设置推送文章网页的url
					dao.inseart(info);//插入数据库
				}
				
				//更新MainActivity中捕获handler中红点消息
				Message message = MainActivity.pointHandler.obtainMessage();
				message.what = 1;
				message.obj = true;
				message.sendToTarget();
				return super.getNotification(context, msg);//弹出默认样式通知
			}
		};
		
		mPushAgent.setMessageHandler(handler);
	}
	
	/**
	 * Returns the "url" value of msg.custom parsed as JSON. If the text is not valid JSON or has
	 * no "url" key, it returns the url that was passed in, so custom {"url":"a","id":2} returns
	 * "a". Both callers pass null, so null means there is no link.
	 */
	private String getUrl(UMessage msg, String url){
		try {
			JSONObject object = new JSONObject(msg.custom);
			if(object!=null){
				Iterator<String> it = object.keys();
				while(it.hasNext()){
					if("url".equals(it.next())){
						url = object.getString("url");//获取推送信息网页的url，用于跳转
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}
}
