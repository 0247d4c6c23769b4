package com.android.pc.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectPLayer;
import com.android.pc.ioc.inject.InjectPullRefresh;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.PullToRefreshManager;
import com.android.pc.ioc.view.listener.OnClick;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Replacement for the com.android.pc.ioc injection framework, which no registry serves:
 * only the members that this app uses, doing their work by reflection.
 */
public class Handler_Inject {

    /** Sets the layouts, fills the views, wires the clicks, then runs the @InjectInit methods. */
    public static void injectActivity(Activity activity) {
        List<Class<?>> classes = ownClasses(activity.getClass());
        for (Class<?> c : classes) {
            InjectPLayer base = c.getAnnotation(InjectPLayer.class);
            if (base != null) {
                activity.setContentView(base.value());
            }
        }
        InjectLayer layer = activity.getClass().getAnnotation(InjectLayer.class);
        if (layer != null) {
            if (layer.parent() == -1) {
                activity.setContentView(layer.value());
            } else {
                ViewGroup parent = (ViewGroup) activity.findViewById(layer.parent());
                LayoutInflater.from(activity).inflate(layer.value(), parent, true);
            }
        }
        inject(activity, activity.getWindow().getDecorView(), classes);
        for (Class<?> c : classes) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(InjectInit.class)) {
                    invoke(activity, m);
                }
            }
        }
    }

    /** The same injection for a fragment against its view. */
    public static void injectFragment(Object fragment, View view) {
        if (view != null) {
            inject(fragment, view, ownClasses(fragment.getClass()));
        }
    }

    /** The class and its superclasses up to the platform's, superclasses first. */
    private static List<Class<?>> ownClasses(Class<?> c) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (; c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            classes.add(0, c);
        }
        return classes;
    }

    private static View find(View root, String name) {
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        return id == 0 ? null : root.findViewById(id);
    }

    private static void inject(Object target, View root, List<Class<?>> classes) {
        Method refresh = null;
        for (Class<?> c : classes) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(InjectPullRefresh.class)) {
                    refresh = m;
                }
            }
        }
        try {
            for (Class<?> c : classes) {
                for (Field field : c.getDeclaredFields()) {
                    field.setAccessible(true);
                    InjectView injectView = field.getAnnotation(InjectView.class);
                    if (injectView != null) {
                        View view = find(root, field.getName());
                        field.set(target, view);
                        if ((injectView.pull() || injectView.down()) && view instanceof ListView) {
                            PullToRefreshManager.getInstance().register((ListView) view, target, refresh,
                                    injectView.pull(), injectView.down());
                        }
                    } else if (field.isAnnotationPresent(InjectAll.class)) {
                        field.set(target, fill(target, root, field.getType()));
                    }
                }
                for (Method m : c.getDeclaredMethods()) {
                    InjectMethod injectMethod = m.getAnnotation(InjectMethod.class);
                    if (injectMethod != null) {
                        for (InjectListener listener : injectMethod.value()) {
                            if (Arrays.asList(listener.listeners()).contains(OnClick.class)) {
                                for (int id : listener.ids()) {
                                    click(target, root.findViewById(id), m);
                                }
                            }
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new instance of the views class (an inner class or not) with each field found by name. */
    private static Object fill(Object outer, View root, Class<?> type) throws ReflectiveOperationException {
        Object views;
        Constructor<?> constructor = type.getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        views = constructor.getParameterTypes().length == 0 ? constructor.newInstance() : constructor.newInstance(outer);
        for (Field field : type.getDeclaredFields()) {
            if (View.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                field.set(views, find(root, field.getName()));
            }
        }
        return views;
    }

    private static void click(final Object target, View view, final Method m) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    invoke(target, m, v);
                }
            });
        }
    }

    /** Calls m with the arguments that it takes of these. */
    public static void invoke(Object target, Method m, Object... args) {
        try {
            m.setAccessible(true);
            m.invoke(target, m.getParameterTypes().length == 0 ? new Object[0] : args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }
}
