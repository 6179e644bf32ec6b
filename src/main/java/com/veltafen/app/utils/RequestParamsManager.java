/*
 * String names of HTTP request parameters, plus two int values for article types.
 */
package com.veltafen.app.utils;

public class RequestParamsManager {
    /*
     * Request parameters
     */
    public final static String ACTION = "action";
    public static final String TYPE = "type";
    public static final String SCLASSID = "sclassid";
    public static final String CLASSID = "classid";
    public static final String MID = "mid";
    public static final String CONTENT = "content";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_USER_TYPE = "userType";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_REGTYPE = "regType";
    public static final String NETID = "netid";
    public static final String NETIDLIST = "netIdList";
    public final static String ACTION_GIFTBAGNUM = "getGiftbagNum";
    public final static String ARTICLEID = "articleid";
    public static final String KEYWORD = "keyword";
    public static final String PRODID = "prodId";

    /**
     * Paging keys; CURPAGECOUNT is sent under the name perPageCount.
     */
    public static final String CURPAGE = "curPage";
    public static final String CURPAGECOUNT = "perPageCount";
    public static final String SUM = "sum";

    /**
     * define the int type article
     */
    public static final int INT_NEWS = 1;
    public static final int INT_RAIDER = 2;

}
