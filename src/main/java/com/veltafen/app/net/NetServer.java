/*
 * Wraps every server call the app makes: each method builds a list of NameValuePair parameters,
 * sends it through a new NetGetResult, and turns the JSON reply into bean objects. Game-center
 * calls go through build4Result and are checked against the code "1"; account calls go through
 * buildUserResult, which takes the Context, and are checked against the respCode "success".
 * Besides returning data, several methods write shared state: GameDao and UserDao tables, the
 * SharedPreferenceUtils singleton, and the static lists MyGiftFragment.giftInfoList and
 * MyGameFragment.myGamesList. Login is the one place where order matters: it stores the user id
 * and cpAuthToken in preferences before getUserAllGifts reads them back. All network, JSON and
 * date errors propagate to the caller, and no method catches them.
 */
package com.veltafen.app.net;

import android.content.Context;

import com.veltafen.app.bean.CustomerInfo;
import com.veltafen.app.bean.GameInfo;
import com.veltafen.app.bean.GetGiftInfo;
import com.veltafen.app.bean.GiftContentInfo;
import com.veltafen.app.bean.GiftPackageInfo;
import com.veltafen.app.bean.NetResultInfo;
import com.veltafen.app.bean.NetUserResultInfo;
import com.veltafen.app.bean.RaiderNewsContentInfo;
import com.veltafen.app.bean.RaiderNewsInfo;
import com.veltafen.app.bean.UserInfo;
import com.veltafen.app.bean.UserNetInfo;
import com.veltafen.app.dao.GameDao;
import com.veltafen.app.dao.UserDao;
import com.veltafen.app.fragment.MyGameFragment;
import com.veltafen.app.fragment.MyGiftFragment;
import com.veltafen.app.utils.AppLocalFileUtils;
import com.veltafen.app.utils.JsonParser;
import com.veltafen.app.utils.MyGamesUtils;
import com.veltafen.app.utils.SharedPreferenceUtils;
import com.veltafen.app.utils.TimeUtils;
import com.veltafen.app.utils.UserUtils;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields, so one instance can be reused or a new one created per call with the
 * same effect; the only per-call object is the NetGetResult each method creates.
 */
public class NetServer {

    /**
     * 下载数据返回来的结果 失败  ("0" -- 失败  ;  "1" -- 成功)
     */
    public static final String CODE_ERROR = "0";
    /**
     * 下载数据返回来的结果 成功
     */
    public static final String CODE_SUCCES = "1";

    /**
     * 游戏或礼包未绑定  ("2" -- 未绑定)
     */
    public static final String CODE_UNBIND = "2";
    /**
     * 用户接口统一执行成功返回的标志
     */
    public static final String CODE_USER_SUCCESS = "success";

    /**
     * 获取所有游戏，并按类型写入数据库<br>
     * 类型说明:<br>
     * 50 --> 插入游戏信息<br>
     * 51 --> 更新游戏信息<br>
     * 
     * @param context 
     * @param type 类型 如上列所示
     * @return 游戏列表
     * @throws IOException
     * @throws ClientProtocolException
     * @throws JSONException
     */
    public List<GameInfo> getVeltafenGames(Context context, int type) throws ClientProtocolException, IOException,
            JSONException {

        // Shares its endpoint with getGamesRank and getGamesSearch, but this call sends only
        // perPageCount "0" and no curPage parameter, while the paged calls send both.
        final String url = "http://api.gamecenter.example/v1/netgame/netgamelist";
        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("perPageCount", "0"));

        NetGetResult httpResult = new NetGetResult();
        // build4Result supplies a code, a result and a msg; when the code is CODE_SUCCES, the
        // result holds the text of a JSON array of game objects, which is parsed below.
        NetResultInfo info = httpResult.build4Result(url, lstParams);

        List<GameInfo> gameList = new ArrayList<GameInfo>();
        String code = info.getCode();
        // Any other code, including CODE_ERROR or CODE_UNBIND, returns an empty list and leaves
        // the database untouched, so a caller cannot tell a failure from an empty catalogue.
        if (CODE_SUCCES.equals(code)) {
            JSONArray array = new JSONArray(info.getResult());
            final int length = array.length();
            for (int i = 0; i < length; i++) {
                // Each getString throws JSONException when a key is missing. That aborts the whole
                // call, but rows already inserted or updated for earlier games stay in the
                // database, because writes happen inside the loop, one game at a time.
                JSONObject jsonObject = (JSONObject) array.get(i);
                String id = jsonObject.getString("id");
                String name = jsonObject.getString("name");
                String iconUrl = jsonObject.getString("iconUrl");
                String packageName = jsonObject.getString("package");
                String config = jsonObject.getString("config");
                String userCount = jsonObject.getString("userCount");
                String downUrl = jsonObject.getString("downUrl");
                String version = jsonObject.getString("version");
                String versionCode = jsonObject.getString("versioncode");
                String siteUrl = jsonObject.getString("siteUrl");
                GameInfo gameInfo = new GameInfo();
                gameInfo.setId(id);
                gameInfo.setName(name);
                gameInfo.setIconUrl(iconUrl);
                gameInfo.setPackageName(packageName);
                gameInfo.setConfig(config);
                gameInfo.setUserCount(userCount);
                gameInfo.setDownUrl(downUrl);
                gameInfo.setVersionName(version);
                gameInfo.setVersionCode(versionCode);
                gameInfo.setSiteUrl(siteUrl);
                // The file name is the last "/"-separated segment of downUrl. "a/b/game.apk" gives
                // "game.apk". Because split drops trailing empty strings, "a/b/" gives "b", and an
                // empty downUrl gives "".
                String[] gamefiles = downUrl.split("/");
                String gamefileName = gamefiles[gamefiles.length - 1];
                gameInfo.setGameFileName(gamefileName);
                gameList.add(gameInfo);

                /*** 插入数据库 begin *****/
                GameDao gd = new GameDao(context);
                // The insert constant stores a new row, with the id as its first argument. The
                // refresh constant updates the row, passing packageName as the first argument. Any
                // other type only fills the returned list. A new GameDao is created for every game
                // in the loop.
                switch (type) {
                    case MyGameFragment.TYPE_GET_ALL_GAME:
                        gd.insertAllGameInfo(id, name, iconUrl, packageName, config, userCount, downUrl, version,
                                versionCode, gamefileName, siteUrl);
                        break;
                    case MyGameFragment.TYPE_REFLASH_ALL_GAME:
                        gd.updataGameInfo(packageName, id, name, iconUrl, config, userCount, downUrl, version,
                                versionCode, gamefileName, siteUrl);
                        break;
                    default:
                        break;
                }
                /*** 插入数据库 end *****/
            }
        }
        // The list keeps server order and has one entry per array element, whichever database
        // branch ran.
        return gameList;
    }

    /**
     * 获取 ： 游戏排行
     * 
     * @param page
     *            页码
     * @param pageCount
     *            每页的数据量
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @throws JSONException
     */
    public List<GameInfo> getGamesRank(int page, int pageCount) throws ClientProtocolException, IOException,
            JSONException {
        // Pages the same list endpoint. page and pageCount go out as decimal strings, so page 2
        // with 20 per page sends curPage "2" and perPageCount "20".
        final String url = "http://api.gamecenter.example/v1/netgame/netgamelist";
        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("curPage", String.valueOf(page)));
        lstParams.add(new BasicNameValuePair("perPageCount", String.valueOf(pageCount)));

        NetGetResult httpResult = new NetGetResult();
        NetResultInfo info = httpResult.build4Result(url, lstParams);

        List<GameInfo> mDatas = new ArrayList<GameInfo>();
        String code = info.getCode();
        // The literal "1" is the same value as CODE_SUCCES.
        if ("1".equals(code)) {
            JSONArray array = new JSONArray(info.getResult());
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = (JSONObject) array.get(i);
                GameInfo game = new GameInfo();
                game.setDownSum(jsonObject.getString("downsum"));
                game.setId(jsonObject.getString("id"));
                game.setDownUrl(jsonObject.getString("downUrl"));
                // The server's "jifen" value is stored as the user count, and "classname" becomes
                // the game type.
                game.setUserCount(jsonObject.getString("jifen"));
                game.setType(jsonObject.getString("classname"));
                game.setIconUrl(jsonObject.getString("iconUrl"));
                game.setName(jsonObject.getString("name"));

                mDatas.add(game);
            }
            return mDatas;
        } else {
            // Both branches return the same list, which is empty on any non-success code, just as
            // for a successful but empty page.
            return mDatas;
        }
    }

    /***
     * 游戏搜索接口 api/netgame/netgamelist
     * 
     * @param page
     *            页码
     * @param pageCount
     *            每页的数据量
     * @param keyword
     *            搜索关键字
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @throws JSONException
     * 
     */
    public List<GameInfo> getGamesSearch(int page, int pageCount, String keyword) throws ClientProtocolException, IOException,
            JSONException {
        // Identical to getGamesRank except for the added keyword parameter; the reply is parsed
        // the same way, field for field.
        final String url = "http://api.gamecenter.example/v1/netgame/netgamelist";
        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("curPage", String.valueOf(page)));
        lstParams.add(new BasicNameValuePair("perPageCount", String.valueOf(pageCount)));
        // The keyword is passed as given, with no trimming or empty check here.
        lstParams.add(new BasicNameValuePair("keyword", keyword));

        NetGetResult httpResult = new NetGetResult();
        NetResultInfo info = httpResult.build4Result(url, lstParams);

        List<GameInfo> mDatas = new ArrayList<GameInfo>();
        String code = info.getCode();
        if ("1".equals(code)) {
            JSONArray array = new JSONArray(info.getResult());
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = (JSONObject) array.get(i);
                GameInfo game = new GameInfo();
                game.setDownSum(jsonObject.getString("downsum"));
                game.setId(jsonObject.getString("id"));
                game.setDownUrl(jsonObject.getString("downUrl"));
                game.setUserCount(jsonObject.getString("jifen"));
                game.setType(jsonObject.getString("classname"));
                game.setIconUrl(jsonObject.getString("iconUrl"));
                game.setName(jsonObject.getString("name"));

                mDatas.add(game);
            }
            return mDatas;
        } else {
            return mDatas;
        }
    }

    /**
     * 取一个游戏的内容介绍信息
     * 
     * @param netId
     *            : 网游id
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @throws JSONException
     * @throws ParseException
     */
    public GameInfo getGameContent(String netId) throws ClientProtocolException, IOException, JSONException,
            ParseException {
        // Fetches one game's detail object by its net id; unlike the list calls, the result is a
        // single JSON object, not an array.
        final String url = "http://api.gamecenter.example/v1/netgame/gameinfo";
        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("netid", netId));

        NetGetResult httpResult = new NetGetResult();
        NetResultInfo info = httpResult.build4Result(url, lstParams);

        // Stays null when the code is not CODE_SUCCES, so callers must null-check before using the
        // detail.
        GameInfo gameInfo = null;
        String code = info.getCode(); // 1 -- 成功 ; 0 -- 失败
        if (CODE_SUCCES.equals(code)) {
            JSONObject net = new JSONObject(info.getResult());
            gameInfo = new GameInfo();
            gameInfo.setId(net.getString("id"));
            gameInfo.setName(net.getString("name"));
            gameInfo.setGameOfficalWeb(net.getString("siteUrl"));
            gameInfo.setType(net.getString("type"));
            gameInfo.setIntro(net.getString("intro"));
            gameInfo.setCurrentState(net.getString("currentState"));
            gameInfo.setIconUrl(net.getString("iconUrl"));
            gameInfo.setUserCount(net.getString("userCount"));
            gameInfo.setDownUrl(net.getString("downUrl"));

            // introImgNum comes as a string. trim strips spaces, so " 3 " becomes 3. A non-numeric
            // value throws NumberFormatException, which is unchecked and not declared.
            String img_num = net.getString("introImgNum");
            Integer imgNum = Integer.valueOf(img_num.trim());
            // With a count of 0 or less, the image list is never set on the GameInfo. With a
            // positive count, the loop follows the length of the array, not the count, so a count
            // of 2 with three entries still collects three URLs.
            if (imgNum > 0) { // 即有图片介绍
                List<String> introImgUrl = new ArrayList<String>();
                // introImgUrls is read as a string and parsed again as an array, whose elements
                // are objects keyed "introImgUrl".
                JSONArray introImgUrls = new JSONArray(net.getString("introImgUrls"));
                int lenth = introImgUrls.length();
                for (int i = 0; i < lenth; i++) {
                    JSONObject jsonImg = (JSONObject) introImgUrls.get(i);
                    introImgUrl.add(jsonImg.getString("introImgUrl"));
                }
                gameInfo.setIntroImgUrls(introImgUrl);
            }
        }

        // Returns null on failure; on success, the detail is filled field by field as read above.
        return gameInfo;
    }

    /**
     * 获取礼包列表<br>
     * /v1/gift/giftlist?curPage=1&perPageCount=10<br>
     * 
     * @param page
     * @param pageSize
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @throws JSONException
     * @throws ParseException
     */
    public List<GiftPackageInfo> getAllGifts(int page, int pageSize) throws ClientProtocolException, IOException,
            JSONException, ParseException {

        // Paged gift list; curPage and perPageCount are sent as decimal strings of page and
        // pageSize.
        final String url = "http://api.gamecenter.example/v1/gift/giftlist";

        NetGetResult httpResult = new NetGetResult();
        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("curPage", String.valueOf(page)));
        lstParams.add(new BasicNameValuePair("perPageCount", String.valueOf(pageSize)));

        List<GiftPackageInfo> list = new ArrayList<GiftPackageInfo>();
        NetResultInfo net = httpResult.build4Result(url, lstParams);
        String rsp_code;
        rsp_code = net.getCode(); // 1 -- 成功 ; 0 -- 失败
        if (CODE_SUCCES.equals(rsp_code)) { // 获取礼包列表成功
            JSONArray ja_data = new JSONArray(net.getResult());
            GiftPackageInfo giftPkgInfo;
            int len_data = ja_data.length();
            for (int i = 0; i < len_data; i++) {
                giftPkgInfo = new GiftPackageInfo();
                JSONObject jo_data = (JSONObject) ja_data.get(i);
                giftPkgInfo.setProdID(jo_data.getString("prodID"));
                giftPkgInfo.setName(jo_data.getString("name"));
                giftPkgInfo.setIconUrl(jo_data.getString("iconUrl"));
                String opeStr = jo_data.getString("operateTime");
                // Both timestamps must match "yyyy-MM-dd HH:mm:ss", for example "2000-01-02
                // 03:04:05". The declared ParseException reaches the caller and drops the whole
                // page.
                Date ope = TimeUtils.getInst().parseDate(opeStr, "yyyy-MM-dd HH:mm:ss");
                giftPkgInfo.setOperateTime(ope);
                String beginRob = jo_data.getString("beginRobTime");
                Date begin = TimeUtils.getInst().parseDate(beginRob, "yyyy-MM-dd HH:mm:ss");
                giftPkgInfo.setBeginRobTime(begin);
                giftPkgInfo.setUserCount(jo_data.getString("userCount"));
                // The remaining count is kept as the server's string, with no numeric check.
                giftPkgInfo.setSurPlusCount(jo_data.getString("surPlusCount"));
                list.add(giftPkgInfo);
            }
            return list; // 返回礼包列表的list
        } else {
            // An empty list means either a failure code or an empty page.
            return list;
        }
    }

    /**
     * 获取礼包搜索结果
     * 
     * @param page
     * @param pageSize
     * @param keyword : 搜索关键字
     * @return : 礼包列表的list
     * @throws ClientProtocolException
     * @throws IOException
     * @throws JSONException
     * @throws ParseException
     */
    public List<GiftPackageInfo> getGiftSearch(int page, int pageSize, String keyword) throws ClientProtocolException,
            IOException, JSONException, ParseException {

        // Same endpoint and the same per-gift parsing as getAllGifts, plus the keyword parameter;
        // any change to gift fields has to be made in both methods.
        final String url = "http://api.gamecenter.example/v1/gift/giftlist";

        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("curPage", String.valueOf(page)));
        lstParams.add(new BasicNameValuePair("perPageCount", String.valueOf(pageSize)));
        lstParams.add(new BasicNameValuePair("keyword", keyword));

        List<GiftPackageInfo> list = new ArrayList<GiftPackageInfo>();
        NetGetResult httpResult = new NetGetResult();
        NetResultInfo info = httpResult.build4Result(url, lstParams);
        String code = info.getCode(); // 1 -- 成功 ; 0 -- 失败
        if (CODE_SUCCES.equals(code)) { // 获取礼包列表成功
            JSONArray giftArray = new JSONArray(info.getResult());
            GiftPackageInfo giftPkgInfo;
            int giftPkgNum = giftArray.length();
            for (int i = 0; i < giftPkgNum; i++) { // 解析礼包列表
                giftPkgInfo = new GiftPackageInfo();
                JSONObject gift = (JSONObject) giftArray.get(i);
                giftPkgInfo.setProdID(gift.getString("prodID"));
                giftPkgInfo.setName(gift.getString("name"));
                giftPkgInfo.setIconUrl(gift.getString("iconUrl"));
                String opeStr = gift.getString("operateTime");
                // Uses the same date pattern as getAllGifts, and the same exception rule: one bad
                // timestamp fails the whole search page.
                Date ope = TimeUtils.getInst().parseDate(opeStr, "yyyy-MM-dd HH:mm:ss");
                giftPkgInfo.setOperateTime(ope);
                String beginRob = gift.getString("beginRobTime");
                Date begin = TimeUtils.getInst().parseDate(beginRob, "yyyy-MM-dd HH:mm:ss");
                giftPkgInfo.setBeginRobTime(begin);
                giftPkgInfo.setUserCount(gift.getString("userCount"));
                giftPkgInfo.setSurPlusCount(gift.getString("surPlusCount"));
                list.add(giftPkgInfo);
            }
            return list; // 返回礼包列表的list
        } else {
            return list;
        }

    }

    /**
     * 礼包获取礼包码<br>
     * 
     * @param context
     * @param prodID
     *            : 礼包产品id
     * @return 未登录时返回 null
     * @throws ClientProtocolException
     * @throws IOException
     * @throws JSONException
     */
    public NetResultInfo getGiftNumber(Context context, String prodID) throws ClientProtocolException, IOException,
            JSONException {

        // Claims a code for one gift. The result decides what the caller sees and also updates the
        // shared My Gift list.
        final String url = "http://api.gamecenter.example/v1/gift/getgift";

        // 领取礼包需要先判定用户是否登录
        NetResultInfo net = null;
        SharedPreferenceUtils manager = SharedPreferenceUtils.getInstance(context);
        // When the preference flag says the user is not logged in, no request is sent and net
        // stays null.
        if (manager.getIsLoginSuccess()) {
            List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
            // User id, account, nickname and cpAuthToken all come from what loginUser stored in
            // preferences; the device id comes from UserUtils.
            lstParams.add(new BasicNameValuePair("userid", manager.getUserId()));
            lstParams.add(new BasicNameValuePair("username", manager.getUserAccount()));
            lstParams.add(new BasicNameValuePair("nickname", manager.getUserNickName()));
            lstParams.add(new BasicNameValuePair("device", UserUtils.getDeviceId(context)));
            lstParams.add(new BasicNameValuePair("cpAuthtoken", manager.getCpAuthToken()));
            lstParams.add(new BasicNameValuePair("prodID", prodID));

            NetGetResult httpResult = new NetGetResult();
            net = httpResult.build4Result(url, lstParams);
            String code = net.getCode();
            System.out.println("resp code:" + code);
            if (CODE_SUCCES.equals(code)) {
                // On success, the whole NetResultInfo is handed to JsonParser. The parsed gift is
                // appended to the static MyGiftFragment list, so it appears there without another
                // call to getUserAllGifts.
                GetGiftInfo getGiftInfo = JsonParser.parseGetGiftCode(net);
                MyGiftFragment.addMyGift(getGiftInfo);
            }
        }
        // Returns null when logged out. Otherwise it returns the server's reply whatever its code,
        // so callers check getCode themselves.
        return net;
    }

    /**
     * 取礼包内容
     * 
     * @param prodID
     * @return : GiftContentInfo 对象
     * @throws ClientProtocolException
     * @throws IOException
     * @throws JSONException
     * @throws ParseException
     */
    public GiftContentInfo getGiftContent(String prodID) throws ClientProtocolException, IOException, JSONException,
            ParseException {

        // The request key is "prodId", while the reply carries "prodID"; each spelling is used
        // where it appears.
        String url = "http://api.gamecenter.example/v1/gift/giftinfo";
        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("prodId", prodID));

        NetGetResult httpResult = new NetGetResult();
        NetResultInfo net = httpResult.build4Result(url, lstParams);

        // Stays null unless the code is CODE_SUCCES.
        GiftContentInfo contentInfo = null;
        String code = net.getCode(); // 1 -- 成功 ; 0 -- 失败
        if (CODE_SUCCES.equals(code)) {
            JSONObject content = new JSONObject(net.getResult());
            contentInfo = new GiftContentInfo();
            contentInfo.setProdId(content.getString("prodID"));
            contentInfo.setName(content.getString("name"));
            contentInfo.setGameName(content.getString("gameName"));
            contentInfo.setGameOfficalWeb(content.getString("siteUrl"));
            contentInfo.setIconUrl(content.getString("iconUrl"));
            String opeStr = content.getString("operateTime");
            // The same date pattern and exception rule as the gift lists apply to both times here.
            Date ope = TimeUtils.getInst().parseDate(opeStr, "yyyy-MM-dd HH:mm:ss");
            contentInfo.setOperateTime(ope);
            String beginRob = content.getString("beginRobTime");
            Date begin = TimeUtils.getInst().parseDate(beginRob, "yyyy-MM-dd HH:mm:ss");
            contentInfo.setBeginRobTime(begin);
            contentInfo.setUserCount(content.getString("userCount"));
            contentInfo.setSurPlusCount(content.getString("surPlusCount"));
            contentInfo.setGameDownUrl(content.getString("gameDownUrl"));
            contentInfo.setGiftIntro(content.getString("giftIntro"));
        }
        // Returns null on failure, like getGameContent.
        return contentInfo;
    }

    /**
     * 获取用户的所有礼包
     * 
     * @param context
     * @throws ClientProtocolException
     * @throws IOException
     * @throws JSONException
     */
    public void getUserAllGifts(Context context) throws ClientProtocolException, IOException, JSONException {
        // Reads the user id and cpAuthToken from preferences instead of taking them as arguments,
        // so it only works after a login has stored them.
        final String url = "http://api.gamecenter.example/v1/user/mygift";

        NetGetResult httpResult = new NetGetResult();
        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        SharedPreferenceUtils manager = SharedPreferenceUtils.getInstance(context);
        lstParams.add(new BasicNameValuePair("userid", manager.getUserId()));
        lstParams.add(new BasicNameValuePair("cpAuthtoken", manager.getCpAuthToken()));

        NetResultInfo info = httpResult.build4Result(url, lstParams);
        String code = info.getCode();
        // On a non-success code the static gift list is left as it was, including gifts from an
        // earlier fetch.
        if (CODE_SUCCES.equals(code)) {
            JSONArray array = new JSONArray(info.getResult());
            // The clear happens only after the success check and before parsing. A JSONException
            // partway through leaves the list holding only the gifts parsed so far.
            MyGiftFragment.giftInfoList.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject ob = (JSONObject) array.get(i);
                String name = ob.getString("name");
                // The reply's "code" field is the gift code and is stored as giftNum. No prodID or
                // dates are read here.
                String giftNum = ob.getString("code");
                String iconUrl = ob.getString("iconUrl");
                GiftPackageInfo giftPack = new GiftPackageInfo();
                giftPack.setName(name);
                giftPack.setGiftNum(giftNum);
                giftPack.setIconUrl(iconUrl);
                MyGiftFragment.giftInfoList.add(giftPack);
            }
        }
    }

    /**
     * 游戏问答
     * 
     * @param gameId
     * @param content
     *            : 问题
     * @param gameName
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @throws JSONException
     */
    public CustomerInfo getAnswer4Eif(String gameId, String content, String gameName) throws ClientProtocolException,
            IOException, JSONException {

        // Asks the server to answer one question about a game; "sum" is always sent as "1".
        final String url = "http://api.gamecenter.example/v1/comment/robot";
        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("netid", gameId));
        lstParams.add(new BasicNameValuePair("sum", "1"));
        lstParams.add(new BasicNameValuePair("content", content)); // 问题

        NetGetResult httpResult = new NetGetResult();
        NetResultInfo info = httpResult.build4Result(url, lstParams);

        // Always returns a non-null CustomerInfo. On failure its fields are simply left unset, so
        // callers cannot rely on null to detect an error.
        CustomerInfo cInfo = new CustomerInfo();
        String code = info.getCode(); // 1 -- 成功 ; 0 -- 失败
        if (CODE_SUCCES.equals(code)) {
            // The whole result string becomes the message text, with no JSON parsing.
            cInfo.setMessage(info.getResult());
            cInfo.setGameId(gameId);
            // Type 0 marks the entry as the server's side of the dialogue, and the game name takes
            // the place of a user name.
            cInfo.setType(0);
            cInfo.setUsername(gameName); // 存储 游戏名
            // The time is current epoch milliseconds as a decimal string, for example "1000" for
            // one second after the epoch.
            cInfo.setMilltime(System.currentTimeMillis() + ""); // 存储对话时间
        }
        return cInfo;
    }

    /**
     * 获取某款游戏的相关文章(攻略、新闻、etc..)
     * 
     * @param curPage
     * @param perPageCount
     * @param gameId
     * @param raiderOrNews
     * @param sclassId
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @throws JSONException
     */
    public List<RaiderNewsInfo> getTheGameRaider(int curPage, int perPageCount, String gameId, int raiderOrNews,
            String sclassId) throws ClientProtocolException, IOException, JSONException {

        // Lists the articles for a game, paged like the other lists.
        final String url = "http://api.gamecenter.example/v1/article/articlelist";

        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("curPage", String.valueOf(curPage)));
        lstParams.add(new BasicNameValuePair("perPageCount", String.valueOf(perPageCount)));
        // raiderOrNews is sent as "classid" and sclassId as "sclassid"; their values are passed
        // through unchanged.
        lstParams.add(new BasicNameValuePair("classid", String.valueOf(raiderOrNews)));
        lstParams.add(new BasicNameValuePair("netid", gameId));
        lstParams.add(new BasicNameValuePair("sclassid", sclassId));

        NetGetResult httpResult = new NetGetResult();
        List<RaiderNewsInfo> raiderList = new ArrayList<RaiderNewsInfo>();
        NetResultInfo info = httpResult.build4Result(url, lstParams);
        String code = info.getCode(); // 1 -- 成功 ; 0 -- 失败
        if (CODE_SUCCES.equals(code)) {
            JSONArray jrPages = new JSONArray(info.getResult());
            int length = jrPages.length();
            for (int i = 0; i < length; i++) {
                JSONObject raNews = (JSONObject) jrPages.get(i);
                RaiderNewsInfo rNItem = new RaiderNewsInfo();
                rNItem.setId(raNews.getString("id"));
                rNItem.setTitle(raNews.getString("title"));
                rNItem.setClassName(raNews.getString("classname"));
                rNItem.setClickSum(raNews.getString("clicksum"));
                rNItem.setAddTime(raNews.getString("addtime"));
                // The reply's msg is copied into every item, so all items on one page share the
                // same allType value.
                rNItem.setAllType(info.getMsg());
                raiderList.add(rNItem);
            }
            return raiderList;
        } else {
            // Returns an empty list on any non-success code.
            return raiderList;
        }
    }

    /**
     * 搜索某款游戏的文章
     * 
     * @param curPage
     * @param perPageCount
     * @param classid
     * @param sclassId
     * @param netid
     * @param keyword
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @throws JSONException
     */
    public List<RaiderNewsInfo> getTheGameRaiderFromSearch(int curPage, int perPageCount, int classid, String sclassId,
            String netid, String keyword) throws ClientProtocolException, IOException, JSONException {
        // Same endpoint as getTheGameRaider plus the keyword parameter. This variant never sets
        // allType on its items.
        String url = "http://api.gamecenter.example/v1/article/articlelist";

        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("curPage", String.valueOf(curPage)));
        lstParams.add(new BasicNameValuePair("perPageCount", String.valueOf(perPageCount)));
        lstParams.add(new BasicNameValuePair("classid", String.valueOf(classid)));
        lstParams.add(new BasicNameValuePair("sclassid", sclassId));
        lstParams.add(new BasicNameValuePair("netid", netid));
        lstParams.add(new BasicNameValuePair("keyword", keyword));

        List<RaiderNewsInfo> raiderList = new ArrayList<RaiderNewsInfo>();
        NetGetResult httpResult = new NetGetResult();
        NetResultInfo info = httpResult.build4Result(url, lstParams);
        String code = info.getCode(); // 1 -- 成功 ; 0 -- 失败
        if (CODE_SUCCES.equals(code)) {
            JSONArray jrPages = new JSONArray(info.getResult());
            int length = jrPages.length();
            for (int i = 0; i < length; i++) {
                // getJSONObject throws JSONException for a non-object element, where the cast in
                // getTheGameRaider would throw ClassCastException.
                JSONObject jo = jrPages.getJSONObject(i);
                String id = jo.getString("id");
                String title = jo.getString("title");
                String className = jo.getString("classname");
                String clickSum = jo.getString("clicksum");
                String date = jo.getString("addtime");
                RaiderNewsInfo rNews = new RaiderNewsInfo();
                rNews.setId(id);
                rNews.setTitle(title);
                rNews.setClassName(className);
                rNews.setClickSum(clickSum);
                rNews.setAddTime(date);
                raiderList.add(rNews);
            }
            return raiderList;
        } else {
            return raiderList;
        }
    }

    /**
     * 获取某篇攻略 or 新闻的内容
     * 
     * @param articleid
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @throws JSONException
     */
    public RaiderNewsContentInfo getRaiderOrNewsContent(String articleid) throws ClientProtocolException, IOException,
            JSONException {

        // Fetches one article's full content by its id.
        String url = "http://api.gamecenter.example/v1/article/articleinfo";

        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("articleid", articleid));

        NetGetResult httpResult = new NetGetResult();
        NetResultInfo info = httpResult.build4Result(url, lstParams);

        // Created before the code check, so failure returns an empty object rather than null,
        // unlike getGameContent and getGiftContent.
        RaiderNewsContentInfo rConInfo = new RaiderNewsContentInfo();
        String code = info.getCode(); // 1 -- 成功 ; 0 -- 失败
        if (CODE_SUCCES.equals(code)) { // 成功
            JSONObject jo = new JSONObject(info.getResult());
            rConInfo.setArticleid(jo.getString("articleid"));
            rConInfo.setTitle(jo.getString("title"));
            rConInfo.setContent(jo.getString("content"));
            rConInfo.setAddtime(jo.getString("addtime"));
            rConInfo.setNetid(jo.getString("netid"));
            rConInfo.setName(jo.getString("name"));
            rConInfo.setJifen(jo.getString("jifen"));
            rConInfo.setDownsum(jo.getString("downsum"));
            rConInfo.setIconurl(jo.getString("iconUrl"));
            // "iconUrl" is the only mixed-case key read here; the other keys are all lowercase.
            rConInfo.setAndroid(jo.getString("android"));
        }
        return rConInfo;
    }

    /**
     * 注册用户
     * 
     * @param context
     * @param userInfo
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @throws ParseException
     * @throws JSONException
     */
    public UserNetInfo registerUser(final Context context, UserInfo userInfo) throws ClientProtocolException,
            IOException, ParseException, JSONException {
        // Registration goes through buildUserResult, whose respCode is compared with
        // CODE_USER_SUCCESS.
        final String url = "http://pay.usercenter.example/paysdk/appuser/reg.json";
        ArrayList<NameValuePair> pList = new ArrayList<NameValuePair>();
        pList.add(new BasicNameValuePair("account", userInfo.getAccount()));
        pList.add(new BasicNameValuePair("password", userInfo.getPassword()));
        pList.add(new BasicNameValuePair("nickname", userInfo.getNickName()));
        // userType and regType are both sent as "100".
        pList.add(new BasicNameValuePair("userType", String.valueOf(100)));
        pList.add(new BasicNameValuePair("regType", String.valueOf(100)));

        // The common parameters from UserUtils are appended after the account fields, so they
        // travel with every registration request.
        pList.addAll(UserUtils.getInstance(context).buildParams());
        NetGetResult httpResult = new NetGetResult();

        NetUserResultInfo info = httpResult.buildUserResult(context, url, pList);
        UserNetInfo userNetInfo = new UserNetInfo();
        if (CODE_USER_SUCCESS.equals(info.getRespCode())) {
            // On success, respMsg holds a JSON object with the new account's tokens and mid; on
            // failure, the same field carries the error text shown to the user.
            JSONObject jo = new JSONObject(info.getRespMsg());
            userNetInfo.setSucess(true);
            userNetInfo.setAccount(jo.getString("account"));
            userNetInfo.setAuthtoken(jo.getString("authtoken"));
            userNetInfo.setCpAuthtoken(jo.getString("cpAuthtoken"));
            userNetInfo.setMid(jo.getString("mid"));
        } else {
            userNetInfo.setSucess(false);
            // Registration writes nothing to preferences or the database; only loginUser stores a
            // session.
            userNetInfo.setErrorInfo(info.getRespMsg());
        }
        return userNetInfo;
    }

    /**
     * 快速注册用户
     * 
     * @param context
     * @return
     * @throws android.net.ParseException
     * @throws IOException
     * @throws JSONException
     * 
     */
    public UserNetInfo fastRegistUser(final Context context) throws android.net.ParseException, IOException,
            JSONException {
        // Sends no parameters of its own. On success, respMsg is the generated account name
        // itself, not JSON.
        final String url = "http://pay.usercenter.example/paysdk/appuser/generateAccount.json";
        NetGetResult httpResult = new NetGetResult();
        
        NetUserResultInfo info = httpResult.buildUserResult(context, url, null);
        UserNetInfo userNetInfo = new UserNetInfo();
        if (CODE_USER_SUCCESS.equals(info.getRespCode())) {
            userNetInfo.setSucess(true);
            userNetInfo.setAccount(info.getRespMsg());
        } else {
            userNetInfo.setSucess(false);
            userNetInfo.setErrorInfo(info.getRespMsg());
        }
        return userNetInfo;
    }

    /**
     * 用户登出
     * 
     * @param context
     * @return
     * @throws ParseException
     * @throws IOException
     * @throws JSONException
     */
    public UserNetInfo logoutUser(final Context context) throws ParseException, IOException, JSONException {
        // Logs out on the server, then clears local login state.
        final String url = "http://pay.usercenter.example/paysdk/appuser/logout.json";
        NetGetResult httpResult = new NetGetResult();

        NetUserResultInfo info = httpResult.buildUserResult(context, url, null);
        UserNetInfo userNetInfo = new UserNetInfo();
        // The server's answer only sets the returned flag and error text.
        if (CODE_USER_SUCCESS.equals(info.getRespCode())) {
            userNetInfo.setSucess(true);
        } else {
            userNetInfo.setSucess(false);
            userNetInfo.setErrorInfo(info.getRespMsg());
        }
        // 用户登出后，清除登录状态并将存储成功登陆时间置0
        SharedPreferenceUtils manage = SharedPreferenceUtils.getInstance(context);
        // Local state is cleared whether or not the server reported success. The clearing is
        // skipped only when the request throws, because it comes after the call.
        manage.setIsLoginSuccess(false);
        manage.setHasLogined(false);
        manage.setIsLogout(true);
        // The stored login time is reset to 0L, as the existing note requires.
        manage.setLoginSuccessTime(0L);
        MyGiftFragment.giftInfoList.clear(); // 用户退出清空之前的礼包数据
        return userNetInfo;
    }

    /**
     * 修改用户昵称
     * 
     * @param context
     * @param userInfo
     * @return
     * @throws ParseException
     * @throws IOException
     * @throws JSONException
     */
    public UserNetInfo reUserNickName(final Context context, UserInfo userInfo) throws ParseException, IOException,
            JSONException {
        // Only the nickname is sent; anything else the request needs is left to buildUserResult.
        final String url = "http://pay.usercenter.example/paysdk/appuser/editinfo.do";
        NetGetResult httpResult = new NetGetResult();
        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("nickname", userInfo.getNickName()));
        NetUserResultInfo info = httpResult.buildUserResult(context, url, lstParams);
        
        UserNetInfo userNetInfo = new UserNetInfo();
        if (CODE_USER_SUCCESS.equals(info.getRespCode())) {
            userNetInfo.setSucess(true);
            SharedPreferenceUtils monitor = SharedPreferenceUtils.getInstance(context);
            // The stored nickname changes only after the server accepts it, so a rejected name
            // leaves the old one in preferences.
            monitor.setUserNickName(userInfo.getNickName());
        } else {
            userNetInfo.setSucess(false);
            userNetInfo.setErrorInfo(info.getRespMsg());
        }
        return userNetInfo;
    }

    /**
     * 用户登录
     * @param context
     * @param userInfo
     * @return
     * @throws ParseException
     * @throws IOException
     * @throws JSONException
     *
     */
    public UserNetInfo loginUser(final Context context, UserInfo userInfo) throws ParseException, IOException,
            JSONException {

        System.out.println("\u7528\u6237\u767b\u5f55................");
        final String url = "http://pay.usercenter.example/paysdk/appuser/login.json";
        ArrayList<NameValuePair> pList = new ArrayList<NameValuePair>();
        pList.add(new BasicNameValuePair("account", userInfo.getAccount()));
        pList.add(new BasicNameValuePair("password", userInfo.getPassword()));

        // The same UserUtils parameters as in registerUser are appended after the account and
        // password.
        pList.addAll(UserUtils.getInstance(context).buildParams());
        NetGetResult httpResult = new NetGetResult();
        NetUserResultInfo info = httpResult.buildUserResult(context, url, pList);

        UserNetInfo userNetInfo = new UserNetInfo();
        // Taken before the branch, because the failure path also writes the login flag.
        SharedPreferenceUtils monitor = SharedPreferenceUtils.getInstance(context);
        if (CODE_USER_SUCCESS.equals(info.getRespCode())) {
            JSONObject jo = new JSONObject(info.getRespMsg());
            String authtoken = jo.getString("authtoken");
            String cpAuthToken = jo.getString("cpAuthtoken");
            String mid = jo.getString("mid"); // 作为用户id
            String nickName = jo.getString("nickname");
            boolean isBindPhone = false;
            // is_bind_phone is optional in the reply; when absent the flag stays false, and a
            // present key must hold a boolean or getBoolean throws.
            if (jo.has("is_bind_phone")) {
                isBindPhone = jo.getBoolean("is_bind_phone");
            }
            System.out.println("\u767b\u5f55 isbindphone:.............." + isBindPhone);
            
            // An empty nickname is replaced by a fixed label, a colon and the mid. A mid of "1024"
            // gives the label followed by ":1024".
            if ((nickName == null) || "".equals(nickName)) {
                userInfo.setNickName("\u7528\u6237:" + mid);
            } else {
                userInfo.setNickName(nickName);
            }
            // The mid must be set first, because the DAO lookup on the next lines keys on
            // userInfo.getMid().
            userInfo.setMid(mid);

            UserDao userDao = new UserDao(context);
            // Inserts the user the first time this mid is seen and updates the row afterwards, so
            // logging in twice does not create duplicate rows.
            if (!userDao.hadThisUserInit(userInfo.getMid())) {
                userDao.insertUser(userInfo);
            } else {
                userDao.updataUser(userInfo.getMid(), userInfo);
            }

            // Every preference here is written before getUserAllGifts, which reads the user id and
            // cpAuthToken back from preferences; moving those calls after it would send stale or
            // empty credentials.
            monitor.setIsLoginSuccess(true);
            monitor.setHasLogined(true);
            monitor.setUserAccount(userInfo.getAccount());
            monitor.setUserNickName(userInfo.getNickName());
            monitor.setAuthToken(authtoken);
            monitor.setCpAuthToken(cpAuthToken);
            monitor.setUserId(mid);
            monitor.setIsLogout(false);
            monitor.setBindPhone(isBindPhone);

            userNetInfo.setBindPhone(isBindPhone);
            userNetInfo.setSucess(true);
            // Exceptions from here on reach the caller after login state is already saved, so a
            // failed gift or icon fetch still leaves the user logged in locally.
            getUserAllGifts(context); // 获取用户所有礼包
            PushAgent mPushAgent = PushAgent.getInstance(context);
            // Registers the mid as a push alias of type "mid", so pushes can be addressed to this
            // user.
            mPushAgent.addAlias(mid, "mid");
            
            // 获取用户头像
            getUserIcon(context, mid);
            // Passes the static MyGameFragment.myGamesList to MyGamesUtils once the session is
            // established.
            MyGamesUtils myGamesUtils = new MyGamesUtils();
            myGamesUtils.userLoginAddupGames(context, MyGameFragment.myGamesList);
        } else {
            userNetInfo.setSucess(false);
            userNetInfo.setErrorInfo(info.getRespMsg());
            // Only the login flag is reset on failure; the other stored fields keep their previous
            // values.
            monitor.setIsLoginSuccess(false);
        }
        return userNetInfo;
    }
    
    /**
     * Downloads the user's avatar into the app's photo folder; only loginUser calls it, after the
     * session is saved.
     */
    private void getUserIcon(final Context context, final String mid) throws android.net.ParseException, IOException,
            JSONException {
        final String url = "http://pay.usercenter.example/paysdk/user/avatar/find.do";
        NetGetResult httpResult = new NetGetResult();
        ArrayList<NameValuePair> iconParams = new ArrayList<NameValuePair>();
        iconParams.add(new BasicNameValuePair("mid", mid));
        NetUserResultInfo iconInfo = httpResult.buildUserResult(context, url, iconParams);
        // On success, respMsg is the avatar URL itself; on failure nothing is touched, so any old
        // icon file stays.
        if (CODE_USER_SUCCESS.equals(iconInfo.getRespCode())) {
            String iconUrl = iconInfo.getRespMsg();
            AppLocalFileUtils appFileutils = AppLocalFileUtils.getInstance(context);
            // The file is named after the mid, so mid "1024" gives "1024.png" under
            // APP_USER_PHOTO_PATH, and each user keeps a separate icon.
            File userIcon = new File(appFileutils.APP_USER_PHOTO_PATH + "/" + mid + ".png");
            // An existing icon is deleted and an empty file created, so the download below always
            // writes into a fresh file.
            if (userIcon.exists())
                userIcon.delete();
            userIcon.createNewFile();
            // NetBase.downloadUserIcon fills that file from the URL the server returned.
            new NetBase().downloadUserIcon(context, userIcon, iconUrl);
        }
    }
    
    /**
     * 下载数量加１
     * @param netId
     * @throws ClientProtocolException
     * @throws IOException
     * @throws JSONException
     */
    public void addDownloadCount(String netId) throws ClientProtocolException, IOException,
            JSONException {

        // Reports one download of a game; the reply is ignored, so a server failure goes unnoticed
        // and only exceptions reach the caller.
        final String url = "http://api.gamecenter.example/v1/count/netgame";

        NetGetResult httpResult = new NetGetResult();
        // 下载数据只加１
        List<NameValuePair> pList = new ArrayList<NameValuePair>();
        // The "down" type tells the count endpoint which counter to raise.
        pList.add(new BasicNameValuePair("type", "down"));
        pList.add(new BasicNameValuePair("netid", netId));
        httpResult.build4Result(url, pList);
    }

    /**
     * 游戏点击量
     * @param netId
     * @param mid
     * @throws ClientProtocolException
     * @throws IOException
     * @throws JSONException
     */
    public void addGameClickCount(String netId, String mid) throws ClientProtocolException, IOException, JSONException {
        // Reports that a user opened a game; as with addDownloadCount, the reply is discarded.
        final String url = "http://api.gamecenter.example/v1/netgame/countuserhitgame";

        NetGetResult httpResult = new NetGetResult();
        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("netid", netId));
        lstParams.add(new BasicNameValuePair("mid", mid));
        httpResult.build4Result(url, lstParams);
    }

    /**
     * 记录每个用户安装的游戏
     * @param context
     * @param mid
     * @param netIdList
     * @throws ClientProtocolException
     * @throws IOException
     * @throws JSONException
     */
    public void addUserInstallGames(Context context, String mid, String netIdList) throws ClientProtocolException, IOException, JSONException {
        // netIdList is sent as one string, exactly as the caller built it; this method does no
        // splitting or joining.
        final String url = "http://api.gamecenter.example/v1/netgame/installgame";

        NetGetResult httpResult = new NetGetResult();
        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("mid", mid));
        lstParams.add(new BasicNameValuePair("netIdList", netIdList));
        NetResultInfo info = httpResult.build4Result(url, lstParams);
        // The "counted" flag is set only on a success code, so a failed report leaves it unset.
        if (CODE_SUCCES.equals(info.getCode())) {
            SharedPreferenceUtils manager = SharedPreferenceUtils.getInstance(context);
            manager.setHasCountUserGame(true);
        }
    }
}
