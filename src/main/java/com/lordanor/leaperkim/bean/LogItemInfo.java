/*
 * Holds one log record as raw fields: an index, a content value (as two bytes plus an int), four
 * time bytes, five extra bytes, and, for cmd33 records, a list of longs with a text label. Setters
 * fill the fields and the getShow* methods turn them into display strings. getShowTime and
 * getShowTimeWithoutN rebuild timeStamp from the four time bytes on every call. That overwrites
 * whatever setTimeStamp stored, so the time bytes, not timeStamp, are what decide the shown time.
 */
package com.lordanor.leaperkim.bean;

import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.Util;

import java.io.Serializable;
import java.util.List;

public class LogItemInfo implements Serializable {
    private int index;
    private byte content1;
    private byte content2;
    private int content;
    private byte time1, time2, time3, time4;
    private long timeStamp;
    private byte extra1, extra2, extra3, extra4, extra5;
    private int totalLogNum;
    private List<Long> extraList;
    private String extraStr;
    /**
     * Set and read only through its accessors.
     */
    private boolean cmd33;

    public boolean isCmd33() {
        return cmd33;
    }

    public void setCmd33(boolean cmd33) {
        this.cmd33 = cmd33;
    }

    public int getTotalLogNum() {
        return totalLogNum;
    }

    public void setTotalLogNum(int totalLogNum) {
        this.totalLogNum = totalLogNum;
    }

    public List<Long> getExtraList() {
        return extraList;
    }

    public void setExtraList(List<Long> extraList) {
        this.extraList = extraList;
    }

    public String getExtraStr() {
        return extraStr;
    }

    public void setExtraStr(String extraStr) {
        this.extraStr = extraStr;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public byte getContent1() {
        return content1;
    }

    public void setContent1(byte content1) {
        this.content1 = content1;
    }

    public byte getContent2() {
        return content2;
    }

    public void setContent2(byte content2) {
        this.content2 = content2;
    }

    public int getContent() {
        return content;
    }

    public void setContent(int content) {
        this.content = content;
    }

    public byte getTime1() {
        return time1;
    }

    public void setTime1(byte time1) {
        this.time1 = time1;
    }

    public byte getTime2() {
        return time2;
    }

    public void setTime2(byte time2) {
        this.time2 = time2;
    }

    public byte getTime3() {
        return time3;
    }

    public void setTime3(byte time3) {
        this.time3 = time3;
    }

    public byte getTime4() {
        return time4;
    }

    public void setTime4(byte time4) {
        this.time4 = time4;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public byte getExtra1() {
        return extra1;
    }

    public void setExtra1(byte extra1) {
        this.extra1 = extra1;
    }

    public byte getExtra2() {
        return extra2;
    }

    public void setExtra2(byte extra2) {
        this.extra2 = extra2;
    }

    public byte getExtra3() {
        return extra3;
    }

    public void setExtra3(byte extra3) {
        this.extra3 = extra3;
    }

    public byte getExtra4() {
        return extra4;
    }

    public void setExtra4(byte extra4) {
        this.extra4 = extra4;
    }

    public byte getExtra5() {
        return extra5;
    }

    public void setExtra5(byte extra5) {
        this.extra5 = extra5;
    }

    public String getShowIndex() {
        return "" + index;
    }

    public String getShowContent() {
        return "" + content;
    }

    /**
     * Each extra byte is printed as a signed Java byte, so a raw 0xFF shows as -1. The five values
     * are joined by single spaces.
     */
    public String getShowExtra() {
        return extra1 + " " + extra2 + " " + extra3 + " " + extra4 + " " + extra5;
    }

    /**
     * Output is extraStr, a tab, then exactly eight slots joined by single spaces, where slots
     * past the end of extraList print "-". For example, extraStr "A" and extraList [5, 9] give
     * "A\t5 9 - - - - - -". extraList must be set before this is called, since a null list throws
     * NullPointerException. Entries past the eighth are not shown.
     */
    public String getShowExtraMode33() {
        StringBuffer sb=new StringBuffer();
        sb.append(extraStr);
        sb.append("\t");
        for (int i = 0; i < 8; i++) {
            if (extraList.size() > i) {
                sb.append(extraList.get(i));
            }else {
                sb.append("-");
            }
            // Skips the separator after the eighth slot, so there is no trailing space.
            if (i != 7) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }


    public String getShowTime() {
        // Reassembles the stored timestamp from time1..time4 in that order via
        // BtManager.bytesToLong. A zero result shows as "0" instead of being passed to the
        // formatter.
        timeStamp = BtManager.bytesToLong(new byte[]{time1, time2, time3, time4});
        if (timeStamp == 0) {
            return "0";
        } else {
            return Util.formatTimeWithSeconds(timeStamp);
        }
    }

    /**
     * Same reconstruction and zero check as getShowTime, but formatted through
     * Util.formatTimeWithSecondsWithoutN.
     */
    public String getShowTimeWithoutN() {
        timeStamp = BtManager.bytesToLong(new byte[]{time1, time2, time3, time4});
        if (timeStamp == 0) {
            return "0";
        } else {
            return Util.formatTimeWithSecondsWithoutN(timeStamp);
        }
    }

}
