package com.xc.hdscreen.bean;

/**
 * Playback position of a native player (message 4615): the player id (1..16) and the time being
 * played, as epoch milliseconds in text.
 */
public class PostCurrTime {

	private int playerId;
	private String currentTime;

	public PostCurrTime(int playerId, String currentTime) {
		this.playerId = playerId;
		this.currentTime = currentTime;
	}

	public int getPlayerId() {
		return playerId;
	}

	public String getCurrentTime() {
		return currentTime;
	}
}
