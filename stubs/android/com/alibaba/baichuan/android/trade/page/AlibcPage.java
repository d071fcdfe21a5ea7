// Plain stand-in for the Alibaba Baichuan trade SDK: a page given by its link, so that the app's
// code runs; it holds the link.
package com.alibaba.baichuan.android.trade.page;

public class AlibcPage extends AlibcBasePage {
    private final String url;

    public AlibcPage(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
