/*
 * Keeps app settings and login state in one private preferences file, reached through a single
 * shared instance with one typed getter and setter per key. Every setter opens an editor, writes
 * one value and calls commit, so each write is stored synchronously before it returns and writes
 * are never batched. Getters give per-key defaults when a key is absent: true for the first-run
 * flags, empty strings for tokens and names, "0" for the user id and 0 for stored times. needLogin
 * reads the stored login time back and decides from it whether a fresh login is due.
 */
package com.veltafen.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * @ClassName: SharedPreferenceUtils
 * @Description: SP工具类
 */
public class SharedPreferenceUtils {

    /**
     * 缓存文件名
     */
    private static final String SP_FILE_NAME = "config";
    // 只使用一次的数据
    /** 首次进入gamefragment获取游戏存储数据和更新信息 */
    private static final String KEY_FIRST_TIME_GET_GAME_DATA = "firstTimeGetGameData";
    /** 首次使用下载中心 */
    private static final String KEY_FIRST_VISIT_DOWNLOAD_FRAG = "firstVisitDownloadFrag";
    /** 可以进行apk更新的时间 */
    private static final String KEY_CAN_UPDATE_APK = "canUpateApk";
    /** 登录成功的标志(只是用来判断是否已经登录成功) */
    private static final String KEY_IS_LOGIN_SUCCESS = "isLoginSuccess";
    /** 记录本次使用时的authToken(没有登录为""或无此key) */
    private static final String KEY_AUTHTOKEN = "authtoken";
    /** 会员登陆(cp)后AuthToken */
    private static final String KEY_CP_AUTHTOKEN = "cpAuthToken";
    /** 会员账号 */
    private static final String KEY_USER_ACCOUNT = "userAccount";
    /** 会员id */
    private static final String KEY_USER_ID = "userId";
    /** 用户昵称 */
    private static final String KEY_USER_NICKNAME = "userNickName";
    /** 是否绑定手机号 */
    private static final String KEY_ISBINDPHONE = "is_bind_phone";
    /** 是否退出登录 */
    private static final String KEY_IS_LOGUOUT = "isLogout";
    /** 是否登录 */
    public static final String KEY_HAS_LOGINED = "hasLogined";
    /** 上次登录成功的系统时间 */
    public static final String KEY_LOGIN_SUCCESS_TIME = "loginSuccessTime";
    /** 会员头像的长度 */
    private static final String KEY_USER_PHOTO_LENGTH = "userPhotoLength";
    /** 统计本地玩过的游戏是否上传成功 */
    private static final String KEY_HAS_COUNT_USER_GAME = "hasCountUserGame";
    /** 文件的默认下载路径 */
    public static final String KEY_DOWNLOAD_FILE_DEFAULT_PATH = "downloadFileDefaultPath";

    /**
     * Bound once in the constructor; every getter and setter reads and writes through this one
     * handle.
     */
    private SharedPreferences sp;

    /** 线程锁对象·用于SharedPreferenceUtils单例创建 */
    private static Object object = new Object();
    /** SharedPreferenceUtils的单一实例 */
    private static SharedPreferenceUtils instance;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    private SharedPreferenceUtils(Context context) {
        // MODE_PRIVATE limits the file to this app, and any code reading these keys directly must
        // open the same "config" file name.
        sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 得到 SharedPreferenceUtils 单一实例的方法
     *
     * @param context 上下文
     * @return SharedPreferenceUtils的单一实例
     */
    public static SharedPreferenceUtils getInstance(Context context) {
        // Only the first call builds the instance, so later calls get the file opened with the
        // first context whatever context they pass; the context is not stored, only used to open
        // the file.
        if (instance == null) {
            synchronized (object) {
                instance = new SharedPreferenceUtils(context);
            }
        }
        return instance;
    }

    /***
     * 设置首次进入应用页面
     *
     * @param value
     */
    public void setFirstTimeGetGameData(boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_FIRST_TIME_GET_GAME_DATA, value);
        editor.commit();
    }

    /***
     * 首次进入应用页面
     */
    public boolean getFirstTimeGetGameData() {
        // An absent key reads as true, so a fresh install counts as the first time until
        // setFirstTimeGetGameData(false) is written.
        return sp.getBoolean(KEY_FIRST_TIME_GET_GAME_DATA, true);
    }

    /***
     * 设置首次使用下载中心
     *
     * @param value
     */
    public void setFirstVisitDownloadFrag(boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_FIRST_VISIT_DOWNLOAD_FRAG, value);
        editor.commit();
    }

    /***
     * 首次使用下载中心
     */
    public boolean getFirstVisitDownloadFrag() {
        return sp.getBoolean(KEY_FIRST_VISIT_DOWNLOAD_FRAG, true);
    }

    /**
     * 将可以进行检查更新的时间记录到preference中
     *
     * @param value long型（跟当前时间比较，看是否需要检查更新）
     */
    public void setCanUpdateApk(long value) {
        // The value is a point in time in milliseconds that callers later compare with the current
        // time.
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_CAN_UPDATE_APK, value);
        editor.commit();
    }

    /** 取出可以进行检查更新的时间 */
    public long getCanUpdateApk() {
        // 0 means no time was ever recorded, so any current time is already past it.
        return sp.getLong(KEY_CAN_UPDATE_APK, 0L);
    }

    /**
     * 将会员是否登录成功的系统标志记录到preference中
     *
     * @param value boolean型（记录是否登录成功）
     */
    public void setIsLoginSuccess(boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_IS_LOGIN_SUCCESS, value);
        editor.commit();
    }

    /**
     * 查询会员是否登录成功
     *
     * @return boolean
     */
    public boolean getIsLoginSuccess() {
        // Defaults to false, so an install that never logged in reads as not logged in.
        return sp.getBoolean(KEY_IS_LOGIN_SUCCESS, false);
    }

    /***
     * 设置授权码认证记录
     *
     * @param value
     */
    public void setAuthToken(String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_AUTHTOKEN, value);
        editor.commit();
    }

    /** 获得AUTHTOKEN */
    public String getAuthToken() {
        return sp.getString(KEY_AUTHTOKEN, "");
    }

    /***
     * 设置登录(cp)后认证授权码
     *
     * @param value
     */
    public void setCpAuthToken(String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_CP_AUTHTOKEN, value);
        editor.commit();
    }

    /***
     * 获取登录(cp)后认证授权码
     *
     * @return value
     */
    public String getCpAuthToken() {
        return sp.getString(KEY_CP_AUTHTOKEN, "");
    }

    /***
     * 设置会员账号
     *
     * @param value
     */
    public void setUserAccount(String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_USER_ACCOUNT, value);
        editor.commit();
    }

    /***
     * 获取会员账号
     *
     * @return value
     */
    public String getUserAccount() {
        return sp.getString(KEY_USER_ACCOUNT, "");
    }

    /***
     * 设置会员ID
     *
     * @param value
     */
    public void setUserId(String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_USER_ID, value);
        editor.commit();
    }

    /***
     * 获取会员ID
     *
     * @return value
     */
    public String getUserId() {
        // The default is "0", not empty; UserWebViewUtils treats "0" as no user and builds no page
        // URL for it.
        return sp.getString(KEY_USER_ID, "0");
    }

    /***
     * 设置会员昵称
     *
     * @param value
     */
    public void setUserNickName(String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_USER_NICKNAME, value);
        editor.commit();
    }

    /***
     * 获取会员昵称
     *
     * @return value
     */
    public String getUserNickName() {
        return sp.getString(KEY_USER_NICKNAME, "");
    }

    /***
     * 设置是否绑定手机号
     *
     * @param val
     */
    public void setBindPhone(boolean val) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_ISBINDPHONE, val);
        editor.commit();
    }

    /***
     * 查询是否绑定手机号
     *
     * @return value
     */
    public boolean isBindPhone() {
        return sp.getBoolean(KEY_ISBINDPHONE, false);
    }

    /***
     * 设置是否退出登录
     *
     * @param value
     */
    public void setIsLogout(boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_IS_LOGUOUT, value);
        editor.commit();
    }

    /***
     * 获取是否退出登录
     *
     * @return value
     */
    public boolean getIsLogout() {
        return sp.getBoolean(KEY_IS_LOGUOUT, false);
    }

    /***
     * 设置会员图像文件的大小
     *
     * @param value
     */
    public void setUserPhotoLength(long value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_USER_PHOTO_LENGTH, value);
        editor.commit();
    }

    /***
     * 获取会员图像文件的大小
     *
     * @return value 本地会员图像的文件的大小
     */
    public long getUserPhotoLength() {
        return sp.getLong(KEY_USER_PHOTO_LENGTH, 0L);
    }

    /***
     * 设置本地打包的游戏是否计数
     *
     * @param value
     */
    public void setHasCountUserGame(boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_HAS_COUNT_USER_GAME, value);
        editor.commit();
    }

    /***
     * 获取本地打包的游戏是否计数
     *
     * @return true-count过 false-没有count过
     */
    public boolean getHasCountUserGame() {
        return sp.getBoolean(KEY_HAS_COUNT_USER_GAME, false);
    }

    /***
     * 设置文件的默认下载路径
     *
     * @param value 文件的默认下载路径
     */
    public void setDownloadFileDefaultPath(String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_DOWNLOAD_FILE_DEFAULT_PATH, value);
        editor.commit();
    }

    /***
     * 获取文件默认的下载路径
     *
     * @param context 上下文
     * @return 文件默认下载路径。如果没有保存路径则使用AppLocalFileUtils.APP_DOWN_FILE_PATH的默认路径
     */
    public String getDownloadFileDefaultPath(Context context) {
        // Java evaluates the fallback argument on every call, so AppLocalFileUtils is reached even
        // when a path is stored; a stored path always wins over it.
        return sp.getString(KEY_DOWNLOAD_FILE_DEFAULT_PATH, AppLocalFileUtils.getInstance(context).APP_DOWN_FILE_PATH);
    }

    /***
     * 设置是否已登陆的标记
     *
     * @param value true-已登录 false-未登录
     */
    public void setHasLogined(boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_HAS_LOGINED, value);
        editor.commit();
    }

    /***
     * 获取是否已登陆的标记
     *
     * @return true-已登录 false-未登录
     */
    public boolean getHasLogined() {
        return sp.getBoolean(KEY_HAS_LOGINED, false);
    }

    /***
     * 设置登录成功的系统时间
     *
     * @param time 登录成功的系统时间
     */
    public void setLoginSuccessTime(long time) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_LOGIN_SUCCESS_TIME, time);
        editor.commit();
    }

    /***
     * 获取登录成功的系统时间
     *
     * @return 上次登录成功的系统时间
     */
    public long getLoginSuccessTime() {
        // 0 is the "never logged in" value that needLogin checks for.
        return sp.getLong(KEY_LOGIN_SUCCESS_TIME, 0);
    }

    /**
     * 判断是否需要重新登录（距上次登录成功超过25分钟则需要）
     *
     * @return true 需要重新登录 false 不需要重新登录
     */
    public boolean needLogin() {
        // Starts as true, so a login time of 0 (never recorded) always yields "login needed".
        boolean result = true;
        long login_success_time = getLoginSuccessTime();
        // Prints the stored time to standard output on every call.
        System.out.println("登录时间:" + login_success_time);
        if (login_success_time != 0) {
            // Current epoch milliseconds; the stored login time must be on the same scale for the
            // difference to be elapsed time.
            Calendar calendar = Calendar.getInstance();
            long cur = calendar.getTimeInMillis();
            // The window is 1000*60*25 = 1,500,000 ms. For a stored time of 10,000,000 and now
            // 11,400,000 the difference is 1,400,000, so no login is needed; at 11,600,000 it is
            // 1,600,000 and result stays true. A stored time later than now gives a negative
            // difference, which also counts as inside the window.
            if ((cur - login_success_time) <= 1000 * 60 * 25) {
                result = false;
            }
        }
        return result;
    }
}
