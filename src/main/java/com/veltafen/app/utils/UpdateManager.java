/*
 * Keeps two values in its own "apkConfig" preferences file: whether the guide pages are still
 * needed and when the full game data was last updated. needUpdateAllGame measures the time since
 * that stored value in whole days. The recording method writes the time the next check counts
 * from.
 */
package com.veltafen.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/***
 * 更新管理
 * <p>
 * sp存储数据
 */
public class UpdateManager {
    public String name = "apkConfig";
    public String key_veltafenAllGameUpdateTime = "veltafenAllGameUpdateTime";
    public String key_needGuilde = "needGuilde";

    private SharedPreferences preferences;

    /**
     * Each new instance opens the file named by the name field, so changing that field changes
     * which file is read.
     */
    public UpdateManager(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }

    /**
     * 是否需要引导页面
     */
    public boolean isNeedGuilde() {
        // Defaults to true, so the guide stays due until setNeedGuilde(false) is written.
        return preferences.getBoolean(key_needGuilde, true);
    }

    /**
     * 设置记录
     *
     * @param needOrNot
     */
    public void setNeedGuilde(boolean needOrNot) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key_needGuilde, needOrNot);
        editor.commit();
    }

    /***
     * @return 是否需要更新全局游戏的xml文件
     */
    public boolean needUpdateAllGame(Context context) {
        // Holds the curTime passed to updateVeltafenInfoSuccess. A value of 0 when never recorded
        // makes an update due at once.
        long nextUpdateTime = preferences.getLong(key_veltafenAllGameUpdateTime, 0);
        long thisDate = Calendar.getInstance().getTimeInMillis();
        // Integer division drops partial days: 86,399,999 ms elapsed gives 0 and no update, while
        // 86,400,000 ms gives 1 and an update is due. A stored time later than now gives a
        // negative count and no update.
        long s = (thisDate - nextUpdateTime) / 1000 / 60 / 60 / 24;
        if (s > 0) {
            return true;
        }
        return false;
    }

    /***
     * 记录全局游戏xml更新信息
     *
     * @param context
     * @param curTime
     */
    public void updateVeltafenInfoSuccess(Context context, long curTime) {
        SharedPreferences.Editor editor = preferences.edit();
        // curTime is stored as passed; the check subtracts it from the current epoch milliseconds,
        // so it must be on that scale.
        editor.putLong(key_veltafenAllGameUpdateTime, curTime);
        editor.commit();
    }
}
