/*
 * A plain record for one message in a game helper chat, with getters and setters and no logic.
 */
package com.veltafen.app.bean;

/**
 * 游戏小精灵的一条聊天记录(customerEif表)
 */
public class CustomerInfo {
	private int _id;//记录id
	private String gameId;//网游id
	private String username;//说话人：用户或游戏名
	private String message;//消息内容
	private int type;//0 小精灵，1 用户
	/**
	 * Stored as text, so ordering needs parsing to a number. Compared as strings, "999" sorts
	 * after "1000".
	 */
	private String milltime;//消息时间(毫秒)

	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getGameId() {
		return gameId;
	}
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getMilltime() {
		return milltime;
	}
	public void setMilltime(String milltime) {
		this.milltime = milltime;
	}
}
