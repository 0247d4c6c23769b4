package com.android.pc.ioc.event;

import android.os.Handler;
import android.os.Looper;

import com.android.pc.util.Handler_Inject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/*
 * Replacement for the com.android.pc.ioc injection framework, which no registry serves:
 * only the members that this app uses, doing their work by reflection.
 */
/** Hands each posted event to every registered object's onEventMainThread that takes it, on the main thread. */
public class EventBus {

    private static final EventBus DEFAULT = new EventBus();
    private final List<Object> subscribers = new ArrayList<Object>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
            return;
        }
        List<Object> now;
        synchronized (this) {
            now = new ArrayList<Object>(subscribers);
        }
        for (Object subscriber : now) {
            for (Method m : subscriber.getClass().getMethods()) {
                if (m.getName().equals("onEventMainThread") && m.getParameterTypes().length == 1
                        && m.getParameterTypes()[0].isInstance(event)) {
                    Handler_Inject.invoke(subscriber, m, event);
                }
            }
        }
    }
}
