package com.tencent.mm.sdk.modelbase;

/*
 * Stand-in for the WeChat SDK, which no registry serves: WeChat itself, the other app on the
 * phone, is not rebuilt; the api keeps the last request that it is sent.
 */
public class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
    public String errStr;
    public String transaction;
}
