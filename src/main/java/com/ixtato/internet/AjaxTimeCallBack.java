/*
 * Response callback with an added boolean getIsContinue() query for callers.
 */
package com.ixtato.internet;

public interface AjaxTimeCallBack extends CallBack {
    boolean getIsContinue();
}
