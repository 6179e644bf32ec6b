/*
 * Int result codes grouped by screen or operation: list loading, searching, ranking, gifts,
 * registration, login, logout, nickname and phone binding, news, updates and the game detail
 * screen. Every value from 1 to 49 is used exactly once, so each constant can be told apart by
 * value, and a new code needs an unused number such as 50.
 */
package com.veltafen.app.utils;

public class MessageWhatManager {

    /**
     * Generic list states: first load, refresh, load more and failure.
     */
    public static final int INT_TYPE_LOAD_DEAFULT_DATA = 1;
    public static final int INT_TYPE_REFLASH_DATA = 2;
    public static final int INT_TYPE_LOAD_MORE_DATA = 3;
    public static final int INT_TYPE_LOAD_ERROR = 4;
    /**
     * 搜索信息
     */
    public static final int INT_TYPE_SEARCH_DEFAULT = 5;
    public static final int INT_TYPE_SEARCH_MORE_DATA = 6;
    public static final int INT_TYPE_SEARCH_WITHOUT_MORE = 7;

    /**
     * 排行榜
     */
    public static final int INT_TYPE_GAME_RANK_DEFAULT = 41;
    public static final int INT_TYPE_GAME_RANK_MORE = 42;
    public static final int INT_TYPE_GAME_RANK_ERROR = 43;
    public static final int INT_TYPE_GAME_RANK_WITOUT_MORE = 44;

    /**
     * 首页礼包逻辑
     */
    public static final int INT_TYPE_HOME_GET_GIFT_SUCESS = 8;
    public static final int INT_TYPE_HOME_GET_GIFT_ERROR = 9;
    public static final int INT_TYPE_HOME_WITHOUT_LOGIN = 10;
    public static final int INT_TYPE_HOME_UNBIND = 11;
    /**
     * 官方礼包逻辑
     */
    public static final int INT_TYPE_OFFICAL_GET_GIFT_SUCESS = 12;
    public static final int INT_TYPE_OFFICAL_GET_GIFT_ERROR = 13;
    public static final int INT_TYPE_OFFICAL_WITHOUT_LOGIN = 14;
    /**
     * 礼包信息
     */
    public static final int INT_TYPE_GET_GIFT_SUCESS = 15;
    public static final int INT_TYPE_GET_GIFT_ERROR = 16;
    public static final int INT_TYPE_GET_GIFT_UNBIND = 17;

    /**
     * 注册信息
     */
    public static final int INT_TYPE_REGISTER_SUCESS = 18;
    public static final int INT_TYPE_REGISTER_ERROR = 19;

    /**
     * 登录信息
     */
    public static final int INT_TYPE_LOGIN_SUCCESS = 20;
    public static final int INT_TYPE_LOGIN_ERROR = 21;

    /**
     * 退出信息
     */
    public static final int INT_TYPE_LOGOUT_SUCESS = 22;
    public static final int INT_TYPE_LOGOUT_ERROR = 23;

    /**
     * 绑定信息
     */
    public static final int INT_TYPE_RENICKNAME_SUCESS = 24;
    public static final int INT_TYPE_RENICKNAME_ERROR = 25;
    public static final int INT_TYPE_FAST_REGIST_SUCESS = 26;
    public static final int INT_TYPE_FAST_REGIST_ERROR = 27;

    /**
     * 绑定手机
     */
    public static final int INT_TYPE_GET_CAPTCHA_DONE = 28;
    public static final int INT_TYPE_GET_CAPTCHA_ERROR = 29;
    public static final int INT_TYPE_BIND_DONE = 30;
    public static final int INT_TYPE_BIND_ERROR = 31;
    public static final int INT_TYPE_RELOGIN_SUCESS = 32;
    /**
     * 搜索界面
     */
    public static final int INE_TYPE_SEARCH_DAFATULT = 33;
    public static final int INT_TYPE_SEARCH_REFLASH = 34;
    public static final int INT_TYPE_SEARCH_MORE = 35;
    public static final int INT_TYPE_SEARCH_ERROR = 36;
    public static final int INT_TYPE_SEARCH_KEYWORD_ERROR = 37;

    /**
     * 攻略界面
     */
    public static final int INT_TYPE_NEWS_ADVISIORY_DEFAULT = 38;
    public static final int INT_TYPE_NEWS_ADVISIORY_LOAD_MORE = 39;
    public static final int INT_TYPE_NEWS_ADVISIORY_ERROR = 40;

    /**
     * 更新信息
     */
    public static final int INT_TYPE_APKINFO_UPDATE_SUCESS = 45;
    public static final int INT_TYPE_APKINFO_UPDATE_ERROR = 46;

    /**
     * 游戏详情界面
     */
    public static final int INT_TYPE_WITHOUT_LOGIN = 47;

    public static final int INT_TYPE_GAMECONTENT_IMGS = 48;
    /**
     * Highest code in use; 0 is never assigned, so a zero value matches none of these constants.
     */
    public static final int UNKNOWN_ERROR = 49;

}
