/*
 * Orders GridItem entries by their time values in descending order by reversing the natural
 * comparison.
 */
package com.xc.hdscreen.image;

import com.xc.hdscreen.bean.GridItem;

import java.util.Comparator;

public class YMComparator implements Comparator<GridItem> {

	@Override
	public int compare(GridItem lhs, GridItem rhs) {
		return rhs.getTime().compareTo(lhs.getTime());
	}

}
