package com.xc.hdscreen.bean;

/**
 * Size in pixels of the decoded frames of a stream (message 7826).
 */
public class FrameSize {

	private int frameWidth;
	private int frameHeight;

	public FrameSize(int frameWidth, int frameHeight) {
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	public int getFrameHeight() {
		return frameHeight;
	}
}
