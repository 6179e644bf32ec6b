/*
 * String keys for JSON objects, grouped by module: news, player updates, registration, game data,
 * gift data and gift-request parameters. Keys are case-sensitive, so each value must match the
 * other side's spelling exactly, whatever the constant is called.
 */
package com.veltafen.app.utils;

/*
 * Json Key manager
 */
public class JsonKeyManager {

    /**
     * Stands apart from the module groups, and its value uses underscores unlike most other keys.
     */
    public static final String KEY_ISBINDPHONE = "is_bind_phone";

    /**
     * 新闻模块
     */
    public static final String JSON_CONTENT_NETID = "netid";
    /**
     * Several values repeat across groups, such as title, iconUrl, name, addtime, downsum and
     * jifen, so two constants can name the same key; compare values, not constant names.
     */
    public static final String JSON_CONTENT_TITLE = "title";
    public static final String JSON_CONTENT_ICONURL = "iconUrl";
    public static final String JSON_CONTENT_CONTENT = "content";
    public static final String JSON_CONTENT_ADDTIME = "addtime";
    public static final String JSON_CONTENT_ARTICLEID = "articleid";
    public static final String JSON_CONTENT_NAME = "name";
    public static final String JSON_CONTENT_JIFEN = "jifen";
    public static final String JSON_CONTENT_DOWNSUM = "downsum";
    public static final String JSON_CONTENT_ANDROID = "android";

    /**
     * 玩家动态模块
     */
    public static final String JSON_RAIDER_NEWS_ID = "id";
    public static final String JSON_RAIDER_NEWS_TITLE = "title";
    public static final String JSON_RAIDER_NEWS_CLICKSUM = "clicksum";
    public static final String JSON_RAIDER_NEWS_CLASSNAME = "classname";
    public static final String JSON_RAIDER_NEWS_ADDTIME = "addtime";

    /**
     * 注册用户模块
     */
    public static final String JSON_REGISTER_NICKNAME = "nickname";
    public static final String JSON_REGISTER_ACCOUNT = "account";
    public static final String JSON_REGISTER_MID = "mid";
    public static final String JSON_REGISTER_AUTHTOKEN = "authtoken";
    /**
     * Differs from authtoken only by the cp prefix and a capital A; both spellings must stay exact
     * because the keys are case-sensitive.
     */
    public static final String JSON_REGISTER_CPAUTHTOKEN = "cpAuthtoken";

    /**
     * 游戏数据模块
     */
    public static final String JSON_GAME_ICONURL = "iconUrl";
    public static final String JSON_GAME_CURRENTSTATE = "currentState";
    public static final String JSON_GAME_ID = "id";
    public static final String JSON_GAME_NAME = "name";
    public static final String JSON_GAME_VERSION = "version";
    public static final String JSON_GAME_INTRO = "intro";
    public static final String JSON_GAME_DOWN_SUM = "downsum";
    public static final String JSON_GAME_DOWNURL = "downUrl";
    public static final String JSON_GAME_SITEURL = "siteUrl";
    public static final String JSON_GAME_PACKAGE = "package";
    public static final String JSON_GAME_VERSIONCODE = "versioncode";
    public static final String JSON_GAME_USERCOUNT = "userCount";
    public static final String JSON_GAME_INTROIMGNUM = "introImgNum";
    public static final String JSON_GAME_INTROIMGURLS = "introImgUrls";
    /**
     * Singular form beside the plural introImgUrls above; the two are distinct keys.
     */
    public static final String JSON_GAME_INTROIMGURL = "introImgUrl";
    public static final String JSON_GAME_TYPE = "type";
    public static final String JSON_GAME_CONFIG = "config";
    public static final String JSON_GAME_CLASSNAME = "classname";
    public static final String JSON_GAME_OPERATETIME = "operateTime";
    public static final String JSON_GAME_JIFEN = "jifen";

    /**
     * 礼包数据模块
     */
    public static final String JSON_GIFT_GAMEDOWNURL = "gameDownUrl";
    /**
     * The capital P in surPlusCount is part of the key.
     */
    public static final String JSON_GIFT_SURPLUSCOUNT = "surPlusCount";
    public static final String JSON_GIFT_GAMENAME = "gameName";
    public static final String JSON_GIFT_GIFTINTRO = "giftIntro";
    public static final String JSON_GIFT_ICONURL = "iconUrl";
    public static final String JSON_GIFT_NAME = "name";
    public static final String JSON_GIFT_PRODID = "prodID";
    public static final String JSON_GIFT_USERCOUNT = "userCount";
    public static final String JSON_GIFT_SITEURL = "siteUrl";
    public static final String JSON_GIFT_OPERATETIME = "operateTime";
    public static final String JSON_GIFT_BEGINROBTIME = "beginRobTime";

    /**
     * 获取礼包请求参数
     */
    public static final String JSON_GIFT_GET_ACCOUNT = "username";
    public static final String JSON_GIFT_GET_NICKNAME = "nickname";
    public static final String JSON_GIFT_GET_USERMID = "userid";
    public static final String JSON_GIFT_GET_DEVICESID = "device";
    public static final String JSON_GIFT_CAPTCHA = "vcode";
    public static final String JSON_GIFT_GET_CODE = "code";
}
