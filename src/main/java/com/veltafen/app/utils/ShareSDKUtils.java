package com.veltafen.app.utils;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.app.veltafen.R;

public class ShareSDKUtils {
    
    private static final String DOWNLOAD_URL = "http://dl.gamecenter.example/app/client.apk";

    /**
     * Initialises ShareSDK on every call, then builds and shows a one-key share panel.
     */
    public void showShare(Context mContext) {
        ShareSDK.initSDK(mContext);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize(); 

        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher, mContext.getString(R.string.app_name));
        // title标题
        oks.setTitle( mContext.getString(R.string.share));
        // titleUrl是标题的网络链接
        oks.setTitleUrl(DOWNLOAD_URL);
        // The same banner, a newline and the download link are used as the text and comment; the
        // links are the download link alone.
        String text = "※手游之家游戏中心※\n"+DOWNLOAD_URL;
        oks.setText(text);
        oks.setUrl(DOWNLOAD_URL);
        oks.setComment("※手游之家游戏中心※\n"+DOWNLOAD_URL);
        // site是分享此内容的网站名称
        oks.setSite( mContext.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(DOWNLOAD_URL);
        oks.show(mContext);
    }
}
