package com.veltafen.app.handler;

import android.os.Handler;
import android.os.Message;

import com.veltafen.app.activity.GameContentActivity;
import com.veltafen.app.bean.GameInfo;

public class GameContentHandler extends Handler{

	private GameContentActivity gameContentActivity;
	
	public GameContentHandler(GameContentActivity gameContentActivity){
		this.gameContentActivity = gameContentActivity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The cast runs before the switch, so msg.obj must be a GameInfo or null for every code.
		// Code 4 ignores it.
		GameInfo gameInfo = (GameInfo)msg.obj;
		switch (msg.what) {
		case 1:
			gameContentActivity.setContentData(gameInfo);
			break;
		case 4:
			gameContentActivity.setErrorData();
			break;
		}
	}
}
