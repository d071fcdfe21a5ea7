/*
 * Serializable holder for one client app entry: id, icon, txt and the url to visit.
 */
package com.tormeria.data.bean;

import java.io.Serializable;

public class ClientAppBean implements Serializable {
    /**
     * 图标
     */
    public String ico;
    /**
     * 访问的url
     */
    public String url;
    public int id;
    public String txt;
}
