// Plain stand-in for the Alibaba Baichuan trade SDK: the base of its pages so that the app's code
// runs; a page is either a link or a local HTML text.
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {

    /** The link to open, or null for a local page. */
    public String getUrl() {
        return null;
    }

    /** The local page's HTML, or null for a link. */
    public String getHtml() {
        return null;
    }

    public String getTitle() {
        return null;
    }
}
