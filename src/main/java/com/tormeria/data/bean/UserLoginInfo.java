/*
 * Login response model with SIP credentials, user profile, IM account and a free-form config map;
 * UserDataCache parses it from JSON and keeps it. getConfigValue reads config entries as strings,
 * with a fallback.
 */
package com.tormeria.data.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UserLoginInfo implements Serializable {

    public SipInfo sip = new SipInfo();
    public UserInfo user = new UserInfo();

    public Map<String, Object> config = new HashMap<>();

    public IMInfo im = new IMInfo();

    /**
     * IMInfo is an inner, non-static class, so each instance is tied to an enclosing
     * UserLoginInfo.
     */
    public class IMInfo implements Serializable{
        public String communicateId;
        public String password;
    }

    public static class SipInfo implements Serializable {
        public String domain;
        public String ip;
        public String port;
        public String userId;
        public String pwd;
        /**
         * reg defaults to 0 and expires to 3600 when the JSON omits them.
         */
        public int reg = 0;
        public int expires = 3600;
    }

    public static class UserInfo implements Serializable {

        public String  id = "";
        public String phone;
        public String area;
        public String nick;
        public String name;
        public String email;
        public String avatar;
        public String gender;
        public String userSign;
        public String birthday;
        public String agentId;
        public String oemId;
        public String expired;
        public boolean isBinded;
    }

    /**
     * For example, with config {"a":5}, getConfigValue("a","x") returns "5", and a missing key
     * returns defValue. A key mapped to null returns the string "null", because String.valueOf is
     * applied.
     */
    public String getConfigValue(String key, String defValue) {
        return config.containsKey(key) ? String.valueOf(config.get(key)) : defValue;
    }
}
