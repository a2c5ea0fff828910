package com.xc.hdscreen.bean;

import java.io.Serializable;

/**
 * A finished stream switch (message 1922): the native player id and the stream now playing
 * (0 HD, 1 SD, 2 fluent).
 */
public class ChangeStreamBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int playerId;
	private int streamId;

	public ChangeStreamBean(int playerId, int streamId) {
		this.playerId = playerId;
		this.streamId = streamId;
	}

	public int getPlayerId() {
		return playerId;
	}

	public int getStreamId() {
		return streamId;
	}
}
