package com.android.pc.ioc.view.listener;

/*
 * Replacement for the com.android.pc.ioc injection framework, which no registry serves:
 * only the members that this app uses, doing their work by reflection.
 */
/** Names the click listener in InjectListener.listeners. */
public interface OnClick {
}
