package com.valrevio.kdtk.util;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's event bus. A registered object receives every posted event through its public
 * one-argument methods named onEvent (or onEvent followed by more letters) whose parameter type the
 * event is an instance of. Delivery is synchronous, on the thread that posts, in the order of
 * registration, so a subscriber that touches views moves the work to the UI thread itself.
 * Subscribers are held until they unregister.
 */
public class EventBus {

    private static final String TAG = "EventBus";

    private static final String METHOD_PREFIX = "onEvent";

    /**
     * Registered objects with their handler methods, in registration order.
     */
    private static final Map<Object, List<Method>> subscribers = new LinkedHashMap<Object, List<Method>>();

    protected EventBus() {
    }

    /**
     * Registering an object twice has no further effect.
     */
    public static void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        List<Method> methods = findHandlers(subscriber.getClass());
        synchronized (subscribers) {
            if (!subscribers.containsKey(subscriber)) {
                subscribers.put(subscriber, methods);
            }
        }
    }

    public static void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (subscribers) {
            subscribers.remove(subscriber);
        }
    }

    public static boolean isRegistered(Object subscriber) {
        synchronized (subscribers) {
            return subscribers.containsKey(subscriber);
        }
    }

    /**
     * Calls every registered handler that takes this event's type. An exception thrown by one
     * handler is logged and does not stop the others.
     */
    public static void postEvent(Object event) {
        if (event == null) {
            return;
        }
        List<Map.Entry<Object, List<Method>>> targets;
        synchronized (subscribers) {
            targets = new ArrayList<Map.Entry<Object, List<Method>>>(subscribers.entrySet());
        }
        for (Map.Entry<Object, List<Method>> target : targets) {
            Object subscriber = target.getKey();
            for (Method method : target.getValue()) {
                if (!method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                // A subscriber that unregistered while this event was being delivered gets no more.
                if (!isRegistered(subscriber)) {
                    break;
                }
                try {
                    method.invoke(subscriber, event);
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "handler " + method + " failed", e.getCause());
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "handler " + method + " not callable", e);
                }
            }
        }
    }

    private static List<Method> findHandlers(Class<?> cls) {
        List<Method> result = new ArrayList<Method>();
        for (Method method : cls.getMethods()) {
            if (!method.getName().startsWith(METHOD_PREFIX) || method.getParameterTypes().length != 1
                    || Modifier.isStatic(method.getModifiers()) || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            if (method.getParameterTypes()[0].isPrimitive()) {
                continue;
            }
            method.setAccessible(true);
            result.add(method);
        }
        return Collections.unmodifiableList(result);
    }
}
