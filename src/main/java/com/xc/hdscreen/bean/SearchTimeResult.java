package com.xc.hdscreen.bean;

/**
 * A record_search reply together with the native player id (1..16) of the screen that asked.
 */
public class SearchTimeResult {

	private int playerId;
	private JniResponseBean response;

	public int getPlayerId() {
		return playerId;
	}

	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}

	public JniResponseBean getResponse() {
		return response;
	}

	public void setResponse(JniResponseBean response) {
		this.response = response;
	}

	@Override
	public String toString() {
		return "SearchTimeResult [playerId=" + playerId + ", response=" + response + "]";
	}
}
