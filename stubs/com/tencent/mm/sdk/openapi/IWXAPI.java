package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/*
 * Stand-in for the WeChat SDK, which no registry serves: WeChat itself, the other app on the
 * phone, is not rebuilt; the api keeps the last request that it is sent.
 */
public interface IWXAPI {

    /** The int extra that carries a response's error code when WeChat calls the app back. */
    String EXTRA_ERR_CODE = "wx_err_code";
    /** The string extra that carries a response's error text. */
    String EXTRA_ERR_STR = "wx_err_str";

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    /** Hands handler the response that the intent's extras describe; false when they describe none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
