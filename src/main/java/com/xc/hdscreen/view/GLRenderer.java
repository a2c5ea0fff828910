package com.xc.hdscreen.view;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where each native player's picture is drawn inside its GLPlayView, kept per player id (1..16).
 * The values are a GL viewport: x and y are measured from the bottom left corner of the view, and
 * width and height are the picture's size. A picture larger than its view with a negative offset
 * is the digital zoom and pan.
 */
public class GLRenderer {

	private static final Map<Integer, int[]> viewports = new ConcurrentHashMap<Integer, int[]>();

	public static void renderVideo(int playerId, int x, int y, int width, int height) {
		viewports.put(playerId, new int[] { x, y, width, height });
	}

	/**
	 * x, y, width, height of the player's picture, or null when none was set.
	 */
	static int[] getViewport(int playerId) {
		return viewports.get(playerId);
	}
}
