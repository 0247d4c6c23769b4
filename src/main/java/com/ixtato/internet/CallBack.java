/*
 * Single-method listener that is handed a ResponseEntity through callBack.
 */
package com.ixtato.internet;

public interface CallBack {
    public void callBack(ResponseEntity res);
}
