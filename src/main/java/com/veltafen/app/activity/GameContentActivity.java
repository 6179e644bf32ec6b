/*
 * Shows details for one game, loaded by the net id passed in the intent. The screen starts with
 * its content hidden behind a loading view. loadData fetches a GameInfo on a worker thread and
 * posts the result to GameContentHandler. The public setContentData and setErrorData swap the
 * loading view for the filled content or for the empty background. Touch listeners turn the
 * SlidingFinishView's sliding mode off when the image pager is touched and back on when the body
 * is touched. The download button works out a file name, then measures the file and shows a
 * DownloadDialog on a thread with its own Looper.
 */
package com.veltafen.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.veltafen.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltafen.app.adapter.RankGameContentPageAdapter;
import com.veltafen.app.application.MyApplication;
import com.veltafen.app.bean.GameInfo;
import com.veltafen.app.download.DownloadDialog;
import com.veltafen.app.handler.GameContentHandler;
import com.veltafen.app.net.NetServer;
import com.veltafen.app.utils.MessageWhatManager;
import com.veltafen.app.utils.MyImageLoaderListener;
import com.veltafen.app.utils.NetWorkUtils;
import com.veltafen.app.utils.Utils;
import com.veltafen.app.view.AnimationViewPager;
import com.veltafen.app.view.SlidingFinishView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 游戏内容详情Activity
 */
@SuppressLint("ClickableViewAccessibility")
public class GameContentActivity extends BaseFinishActivity{
    private ImageView back;
    private ImageView icon;
    private TextView gameName;
    private TextView type;
    private TextView stat;
    private TextView officalWeb;
    private TextView download;
    private TextView info;
    private AnimationViewPager viewPager;
    private RankGameContentPageAdapter adapter;
    private String netIdString;
    public static final String INTETN_KEY_EETID="netid";
    private GameContentHandler handler;
    private LinearLayout allBody;
    private SlidingFinishView finishView;
    private LinearLayout allContent;
    private RelativeLayout progress;
    private TextView data_null;

    private static final String TAG = GameContentActivity.class.getSimpleName();
    @Override
    public void setContentView(SlidingFinishView view) {
        // The view is kept for the touch listeners. This hook runs before initMyViewListener, so
        // finishView is set by the time they use it.
        this.finishView=view;
        setContentView(R.layout.activity_game_content);
        MyApplication.getInstance().addActivity(this);
        // 集成推送
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        // 获得NETID
        netIdString=getIntent().getExtras().getString(INTETN_KEY_EETID);
        // 自定义Handler
        handler=new GameContentHandler(this);
    }

    @Override
    public void initViews() {
        back=(ImageView) findViewById(R.id.content_back);
        icon=(ImageView) findViewById(R.id.content_icon);
        gameName=(TextView)findViewById(R.id.content_gamename);
        type=(TextView)findViewById(R.id.content_type);
        stat=(TextView)findViewById(R.id.content_stat);
        officalWeb=(TextView)findViewById(R.id.content_officalweb);
        download=(TextView) findViewById(R.id.content_download);
        info=(TextView)findViewById(R.id.content_info);
        viewPager=(AnimationViewPager) findViewById(R.id.content_viewpager);
        allBody=(LinearLayout)findViewById(R.id.content_body);
        allContent=(LinearLayout) findViewById(R.id.all_content);
        progress=(RelativeLayout) findViewById(R.id.loading_progress);
        data_null=(TextView) findViewById(R.id.content_null_background);
        // Starting state: only the loading view is visible until one of the two result methods
        // runs.
        data_null.setVisibility(View.GONE);
        allContent.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadDefaultData() {
        loadData(netIdString);
    }

    @Override
    public void initMyViewListener() {
        //点击事件的监听
        MyListener listener=new MyListener();
        // This listener has a null gameInfo. It is wired only to back, whose case never reads
        // gameInfo.
        back.setOnClickListener(listener);
        //viewPager的触摸事件
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both touch listeners return false. The event is not consumed, so the pager and
                // body still handle it normally.
                if (finishView.getSlipingMode()) {
                    finishView.setSlipingMode(false);
                }
                return false;
            }
        });
        //整体布局的触摸事件
        allBody.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!finishView.getSlipingMode()) {
                    finishView.setSlipingMode(true);
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }

    private void loadData(final String netIdString) {
        // 开启线程从网络加载数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetServer server=new NetServer();
                // The message is obtained before the try, so the success and error paths send the
                // same message object.
                Message msg=handler.obtainMessage();
                try {
                    GameInfo gameInfo=server.getGameContent(netIdString);
                    // 1: 加载成功, 4: 加载失败
                    if (gameInfo!=null) {
                        msg.what=MessageWhatManager.INT_TYPE_LOAD_DEAFULT_DATA;
                        msg.obj=gameInfo;
                    }
                } catch (Exception e) {
                    msg.what=MessageWhatManager.INT_TYPE_LOAD_ERROR;
                    e.printStackTrace();
                }
                msg.sendToTarget();

            }
        }).start();
    }

    /**
     * 对GAMEINFO的数据进行详细数据的设置
     * @param gameInfo
     */
    public void setContentData(GameInfo gameInfo) {
        allContent.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        data_null.setVisibility(View.GONE);

        // 判断Imageloader是否初始化，如果没有初始化，在这里初始化一次
        if (!ImageLoader.getInstance().isInited()) {
            MyApplication.getInstance().registImageLoader(this);
        }
        // 初始化游戏内容数据
        ImageLoader.getInstance().displayImage(gameInfo.getIconUrl(), icon, Utils.getImageLoaderOptions(20),new MyImageLoaderListener());
        gameName.setText(gameInfo.getName());
        type.setText("类型:  "+gameInfo.getType());
        stat.setText(gameInfo.getCurrentState());
        info.setText(gameInfo.getIntro());
        // 设置viewPager的大小
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,(int) (Utils.getWidthPixels(this)*0.8));
        viewPager.setLayoutParams(params);

        //数据的监听
        MyListener listener=new MyListener(gameInfo);
        officalWeb.setOnClickListener(listener);
        download.setOnClickListener(listener);

        //viewpager中的界面
        int imgNum=gameInfo.getIntroImgUrls().size();
        viewPager.setPadding(20, 10, 20, 10);
        viewPager.setOffscreenPageLimit(imgNum);

        //初始化adapter
        adapter=new RankGameContentPageAdapter(this, gameInfo.getIntroImgUrls(),viewPager);
        //动画效果
        viewPager.setTransitionEffect(AnimationViewPager.TransitionEffect.CubeOut);
        viewPager.setAdapter(adapter);
        //设置间隔
        viewPager.setPageMargin(0);
    }

    /**
     * 显示错误页面
     */
    public void setErrorData() {
        allContent.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        data_null.setVisibility(View.VISIBLE);
    }


    /**
     * 点击事件的监听
     */
    class MyListener implements View.OnClickListener{
        private GameInfo gameInfo;
        public MyListener(GameInfo gameInfo) {
            this.gameInfo=gameInfo;
        }
        public MyListener() {
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.content_back:
                    finish();
                    overridePendingTransition(0, R.anim.anim_translate_to_right);
                    break;
                case R.id.content_officalweb:
                    // OfficialWebPageActivity is started with extras type 0, the game name and its
                    // site URL.
                    Intent intent = new Intent(GameContentActivity.this,
                            OfficialWebPageActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("name", gameInfo.getName());
                    intent.putExtra("siteUrl", gameInfo.getGameOfficalWeb());
                    startActivity(intent);
                    break;
                case R.id.content_download:
                    final String downloadUrl=gameInfo.getDownUrl();
                    // Guesses the file name with the APK MIME type. With no filename found in the
                    // second argument, a URL ending in "/game.apk" gives "game.apk".
                    final String fileName= URLUtil.guessFileName(downloadUrl,
                            "Content-Disposition", "application/vnd.android.package-archive");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is built on this worker thread, which needs a Looper.
                            // loop() then runs this thread's queue and blocks, keeping the thread
                            // alive while the dialog is in use.
                            Looper.prepare();
                            // The file length is fetched here, off the UI thread, before the
                            // dialog is created with it.
                            long length= NetWorkUtils.getFileLength(downloadUrl);
                            DownloadDialog downloadDialog = new DownloadDialog(
                                    GameContentActivity.this, downloadUrl, fileName,length);
                            downloadDialog.show();
                            Looper.loop();
                        }
                    }).start();
                    break;
            }
        }
    }
}
