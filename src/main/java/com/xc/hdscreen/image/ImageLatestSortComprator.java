/*
 * Orders ImageInfo items by the text after the first "!" in their time string, with commas turned
 * into colons, compared in reverse string order.
 */
package com.xc.hdscreen.image;

import com.xc.hdscreen.bean.ImageInfo;

import java.util.Comparator;

public class ImageLatestSortComprator implements Comparator<ImageInfo> {

	@Override
	public int compare(ImageInfo lhs, ImageInfo rhs) {
		String lhsTime = lhs.getTime().split("!")[1].replace(",", ":");
		String rhsTime = rhs.getTime().split("!")[1].replace(",", ":");
		return rhsTime.compareTo(lhsTime);
	}

}
