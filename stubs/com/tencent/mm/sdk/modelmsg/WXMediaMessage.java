package com.tencent.mm.sdk.modelmsg;

/*
 * Stand-in for the WeChat SDK, which no registry serves: WeChat itself, the other app on the
 * phone, is not rebuilt; the api keeps the last request that it is sent.
 */
public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
