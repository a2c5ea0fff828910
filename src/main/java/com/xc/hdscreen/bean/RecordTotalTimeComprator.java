/*
 * Orders RecordTimeBean values by start time compared as text, so "10" sorts before "9".
 */
package com.xc.hdscreen.bean;

import java.util.Comparator;

public class RecordTotalTimeComprator implements Comparator<RecordTimeBean> {
    /**
     * 按开始时间（字符串形式）升序
     */
    public int compare(RecordTimeBean o1, RecordTimeBean o2) {
        String startTime1 = o1.getStartTime()+"";
        String endTime1 = o2.getStartTime()+"";
        return startTime1.compareTo(endTime1);
    }
}
