/*
 * Passes game detail load results to GameContentActivity: a GameInfo fills the page, and an error
 * code shows the error state.
 */
package com.veltafen.app.handler;

import android.os.Handler;
import android.os.Message;

import com.veltafen.app.activity.GameContentActivity;
import com.veltafen.app.bean.GameInfo;
import com.veltafen.app.utils.MessageWhatManager;

public class GameContentHandler extends Handler{

	private GameContentActivity gameContentActivity;
	
	public GameContentHandler(GameContentActivity gameContentActivity){
		this.gameContentActivity = gameContentActivity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The cast runs before the switch, so obj must be a GameInfo or null for every what,
		// including the error code.
		GameInfo gameInfo = (GameInfo)msg.obj;
		switch (msg.what) {
		case MessageWhatManager.INT_TYPE_LOAD_DEAFULT_DATA:
			gameContentActivity.setContentData(gameInfo);
			break;
		case MessageWhatManager.INT_TYPE_LOAD_ERROR:
			gameContentActivity.setErrorData();
			break;
		}
	}
}
