package com.tencent.mm.sdk.modelmsg;

/*
 * Stand-in for the WeChat SDK, which no registry serves: WeChat itself, the other app on the
 * phone, is not rebuilt; the api keeps the last request that it is sent.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
