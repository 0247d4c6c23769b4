/*
 * Response callback with an added boolean stop() query for its caller.
 */
package com.ixtato.internet;

public interface AjaxCallBack extends CallBack {
    boolean stop();
}
