/*
 * Serializable call-log entry for one remote number. Its individual calls are grouped in callList,
 * and count starts at 1.
 */
package com.tormeria.data.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallLogInfo implements Serializable {
    /**
     * These constants are the values meant for Call.type.
     */
    public static final int TYPE_INCOMING = 1;
    public static final int TYPE_OUTCOMING = 2;
    public static final int TYPE_MISSED = 3;

    public long id;

    /**
     * 对方号码
     */
    public String number;
    /**
     * 当前个人id
     */
    public String cardId;
    /**
     * voiperId
     */
    public String voiperId;

    public String name;
    public String photo;

    /**
     * Starts at 1, so a newly created entry already counts one call; nothing in this class ties
     * count to callList.size().
     */
    public int count = 1;

    public List<Call> callList = new ArrayList<>();

    public static class Call implements Serializable {
        /**
         * 通话id
         */
        public String callId;
        /**
         * 通话时长
         */
        public int duration;
        /**
         * 通话时间
         */
        public long time;
        /**
         * 呼叫类型 来电，拨出，未接听
         */
        public int type;
    }
}
