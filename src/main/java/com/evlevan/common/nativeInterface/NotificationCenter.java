/*
 * Routes value-change callbacks from native code to Java listener methods, which it finds by
 * reflection. All listeners for one key (target type, target index, parameter index) share a
 * single NotificationParamListener. That object is created from a registry keyed by JNI method
 * signature and kept in a map, and native code calls it back through parameterHasChanged. Adding,
 * removing and dispatching all run inside runnables posted to a main-looper Handler, so each key's
 * list is only touched on the main thread, in post order. Native registration happens when a key's
 * list gains its first entry, and unregistration when the list becomes empty.
 */
package com.evlevan.common.nativeInterface;

import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class NotificationCenter {

    /**
     * Dispatcher for parameters whose native callback takes one double; the static block registers
     * this class under the signature "(D)V".
     */
    private class NotificationParamDoubleListener extends NotificationParamListener {

        /**
         * createNotificationParamListener builds instances from the constructor whose only
         * reflective parameter is the enclosing NotificationCenter, so this form is required; the
         * listenable info is set afterwards.
         */
        NotificationParamDoubleListener() {
        }

        NotificationParamDoubleListener(ListenableInfo listenableInfo) {
            super(listenableInfo);
        }

        /**
         * Must equal both this class's key in the signature registry and the descriptor of
         * parameterHasChanged(double), because addListener hands it to the native registration.
         */
        @Override
        String getSignature() {
            return "(D)V";
        }

        /**
         * ListenerInfo.setMethod looks up a method taking a primitive double, so a listener method
         * declared with a Double parameter would not be found.
         */
        @Override
        Class<?> getParamClass() {
            return Double.TYPE;
        }

        /**
         * The value is captured for the posted runnable, so listeners receive it later, on the
         * main thread, in post order.
         */
        void parameterHasChanged(final double value) {
            uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ListenerInfo listenerInfo : listeners) {
                        // The double is boxed for the generic callListener, and Method.invoke
                        // unboxes it again for the primitive parameter.
                        listenerInfo.callListener(value);
                    }
                }
            });
        }
    }

    /**
     * Base dispatcher for one key: it holds the key's ListenerInfo list and the key itself, and it
     * is the object handed to native code as the callback target.
     */
    private abstract class NotificationParamListener {

        /**
         * Read and changed only inside runnables posted to uiThreadHandler, so all access to this
         * unsynchronized LinkedList happens one step at a time on the main thread.
         */
        protected List<ListenerInfo> listeners = new LinkedList<ListenerInfo>();

        NotificationParamListener() {
        }

        NotificationParamListener(ListenableInfo listenableInfo) {
            setListenableInfo(listenableInfo);
        }

        /**
         * Null until it is set by the constructor or by setListenableInfo. addListener and
         * removeListener dereference it, so it must be set first, as registerListener does before
         * the first addListener.
         */
        private ListenableInfo listenableInfo;

        abstract Class<?> getParamClass();

        abstract String getSignature();

        void setListenableInfo(ListenableInfo listenableInfo) {
            this.listenableInfo = listenableInfo;
        }

        private void addListener(ListenerInfo listenerInfo) {
            // The reflective lookup runs on the calling thread before posting, so a missing method
            // is printed at registration time rather than at dispatch.
            listenerInfo.setMethod(getParamClass());
            uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // the native side is only registered once, for the first listener
                    if (listeners.isEmpty())
                        registerListener(listenableInfo.targetType, listenableInfo.targetIndex, listenableInfo.paramIndex, getClassName(NotificationParamListener.this), "parameterHasChanged", getSignature(), NotificationParamListener.this);
                    // Posted runnables run in order, so when two adds come in quick succession
                    // only the first sees an empty list, and native registration happens once.
                    listeners.add(listenerInfo);
                }
            });
        }

        private void addListenerToHead() {

        }

        private void addListenerToTail() {

        }

        /**
         * Compares listener objects by identity, so one call drops every entry registered for that
         * object, whatever method name each entry uses.
         */
        void removeListener(final Object listener) {
            uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    Iterator<ListenerInfo> iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().object == listener) iterator.remove();
                    }
                    // This check runs even when nothing was removed, so a removal on an already
                    // empty list unregisters again. The call passes the target type and index but
                    // no parameter index.
                    if (listeners.isEmpty())
                        unRegisterListener(listenableInfo.targetType, listenableInfo.targetIndex, NotificationParamListener.this);
                }
            });
        }
    }

    /**
     * Key of notificationParamListenerSet. equals and hashCode both cover all three fields, so
     * equal keys from separate registrations reach the same dispatcher.
     */
    public static class ListenableInfo {
        TargetType targetType;
        int targetIndex;
        int paramIndex;

        ListenableInfo(TargetType _targetType, int _targetIndex, int _paramIndex) {
            targetType = _targetType;
            targetIndex = _targetIndex;
            paramIndex = _paramIndex;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ListenableInfo that = (ListenableInfo) o;

            return targetIndex == that.targetIndex && paramIndex == that.paramIndex && targetType == that.targetType;
        }

        @Override
        public int hashCode() {
            // Computes 31 * (31 * typeHash + targetIndex) + paramIndex; targetType must be
            // non-null or this throws.
            int result = targetType.hashCode();
            result = 31 * result + targetIndex;
            result = 31 * result + paramIndex;
            return result;
        }
    }

    /**
     * Describes one Java callback: the receiving object, the name of its one-argument method, and
     * the JNI signature that selects the dispatcher class.
     */
    public static class ListenerInfo {
        String callbackSignature;
        Method method;
        Object object;
        String methodName;

        ListenerInfo(String _methodName, Object _object, String _callbackSignature) {
            callbackSignature = _callbackSignature;
            object = _object;
            methodName = _methodName;
        }

        void setMethod(Class<?> param) {
            try {
                // getMethod finds only public methods, inherited ones included; on failure the
                // exception is printed and method keeps its previous value.
                method = object.getClass().getMethod(methodName, param);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        <T> void callListener(T t) {
            try {
                method.invoke(object, t);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }


    protected static NotificationCenter instance = new NotificationCenter();
    /**
     * Maps a JNI callback signature to the dispatcher class for it; when a signature has no entry,
     * registerListener returns without registering anything.
     */
    private static ArrayMap<String, Class<? extends NotificationParamListener>> concreteNotificationParamListenerClasses = new ArrayMap<String, Class<? extends NotificationParamListener>>();

    static {
        registerNotificationParamListenerClass("(D)V", NotificationParamDoubleListener.class);
    }
    /**
     * Entries are created on the first registration for a key, and no method removes them. After
     * the last listener leaves, a later registration reuses the same dispatcher, finds its list
     * empty and registers it natively again.
     */
    private HashMap<ListenableInfo, NotificationParamListener> notificationParamListenerSet = new HashMap<ListenableInfo, NotificationParamListener>();
    /**
     * Every list change and every dispatch goes through this main-looper handler.
     */
    private Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    NotificationCenter() {
    }

    private static void registerNotificationParamListenerClass(String _signature, Class<? extends NotificationParamListener> _class) {
        concreteNotificationParamListenerClasses.put(_signature, _class);
    }

    /**
     * Returns null when no class is registered for the signature or when instantiation fails. The
     * class, an inner class, is made with its no-argument constructor for this center.
     */
    private NotificationParamListener createNotificationParamListener(String signature) {
        Class<? extends NotificationParamListener> concreteClass = concreteNotificationParamListenerClasses.get(signature);
        if (concreteClass == null) return null;
        NotificationParamListener ret = null;
        try {
            ret = concreteClass.getDeclaredConstructor(NotificationCenter.class).newInstance(this);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Looks up the key's dispatcher or creates one, then adds the listener. A new dispatcher is
     * stored only after creation succeeds, so an unknown signature leaves no map entry.
     */
    void registerListener(ListenableInfo listenableInfo, ListenerInfo param) {
        NotificationParamListener listener = notificationParamListenerSet.get(listenableInfo);
        if (listener == null) {
            listener = createNotificationParamListener(param.callbackSignature);
            if (listener == null) return;

            listener.setListenableInfo(listenableInfo);
            notificationParamListenerSet.put(listenableInfo, listener);
        }
        listener.addListener(param);
    }

    /**
     * Does nothing for a key that was never registered; otherwise the removal, and any native
     * unregistration, happen later on the main thread.
     */
    void unRegisterListener(ListenableInfo listenableInfo, Object listener) {
        NotificationParamListener notificationParamListener = notificationParamListenerSet.get(listenableInfo);
        if (notificationParamListener != null)
            notificationParamListener.removeListener(listener);
    }

    // JNI class names use '/' as package separator
    protected static String getClassName(Object obj) {
        String className = obj.getClass().getName();
        // For example a.b.C$D becomes a/b/C$D; the '$' of nested classes is left as is.
        className = className.replace('.', '/');
        return className;
    }

    /**
     * Passed unchanged to native code and compared by identity in ListenableInfo.
     */
    public enum TargetType {
        ENGINE,
        TRACK,
        PLAYER,
        RECORDER,
        SONG_TRACK
    }



	/*
     * ################################################################################
	 * JNI INTERFACE
	 * ################################################################################
	 */

    protected native boolean registerListener(TargetType targetType, int targetIndex, int whatIndex, String listeningClass, String callbackMethodName, String callbackMethodSignature, Object listener);

    /**
     * Same as registerListener, but the native side keeps the last value and calls the listener
     * from RLEngine.refreshAllListeners, once per display frame.
     */
    protected native boolean registerTimeSyncedListener(TargetType targetType, int targetIndex, int whatIndex, String listeningClass, String callbackMethodName, String callbackMethodSignature, Object listener);

    /**
     * Takes no parameter index, unlike unRegisterListenerForOneParam;
     * NotificationParamListener.removeListener uses this form once a key's list is empty.
     */
    protected native boolean unRegisterListener(TargetType targetType, int targetIndex, Object listener);

    /**
     * RLEngine uses this to drop a listener for a single parameter ordinal of the engine target.
     */
    protected native boolean unRegisterListenerForOneParam(TargetType targetType, int targetIndex, int whatIndex, Object listener);
}
