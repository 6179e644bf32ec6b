/*
 * Turns the user's game list into a comma-separated id string and sends it to the server for a
 * logged-in user. userLoginAddupGames reads the user id and an already-counted flag from
 * SharedPreferenceUtils, builds the string with addUpUserGames and passes it to
 * NetServer.addUserInstallGames; network and JSON exceptions propagate to the caller, and the flag
 * is not set here.
 */
package com.veltafen.app.utils;

import android.content.Context;

import com.veltafen.app.bean.GameInfo;
import com.veltafen.app.net.NetServer;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 将我的游戏列表的数据上传服务器
 */
public class MyGamesUtils {

    /**
     * Ids are joined with commas and no trailing comma: ids 3, 7 and 9 give 3,7,9; a null or empty
     * list gives an empty string.
     */
    public String addUpUserGames(List<GameInfo> myGamesList) {
        StringBuilder builder = new StringBuilder();
        if (myGamesList != null && myGamesList.size() > 0) {
            int size = myGamesList.size();
            for (int i = 0; i < size; i++) {
                GameInfo info = myGamesList.get(i);
                String gameId = info.getId();
                builder.append(gameId);
                if (i != size - 1) {//最后一个不需要添加逗号
                    builder.append(",");
                }
            }
        }
        return builder.toString();
    }

    public void userLoginAddupGames(Context context, List<GameInfo> myGamesList) throws ClientProtocolException,
            IOException, JSONException {
        SharedPreferenceUtils manager = SharedPreferenceUtils.getInstance(context);
        String mid = manager.getUserId();
        // Upload is skipped for an empty list, when the preference says games were already
        // counted, and when no user id is stored or it is "0".
        if (myGamesList != null && myGamesList.size() > 0 && !manager.getHasCountUserGame() && mid != null
                && !"0".equals(mid)) {
            String games = addUpUserGames(myGamesList);
            NetServer server = new NetServer();
            server.addUserInstallGames(context, mid, games);
        }
    }

}
