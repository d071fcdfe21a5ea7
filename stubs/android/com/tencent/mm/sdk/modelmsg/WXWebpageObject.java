// Plain stand-in for the old WeChat open SDK: a web page to share so that the app's code runs;
// it only holds the link.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
