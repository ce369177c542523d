/*
 * Wires annotated layouts, views, click handlers and preference-change handlers into a host object
 * by reflection. inject runs four steps in a fixed order: the layout is set first so that the view
 * and click steps can find their views by id. Click proxies and preference callbacks hold their
 * host only through a WeakReference. Preference callbacks live in one static map keyed by
 * preference name, and mSharedPreferenceChangeListener reads that map, so it only fires once
 * registered with a SharedPreferences instance.
 */
package com.quarora.commons.ioc;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.View;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * IOC注入,见 {@link ContentView} {@link InjectView} {@link OnClick} {@link OnConfigChange}
 */
public class Injector {
    /**
     * Maps a preference key to (weak host, method) pairs. Injecting the same object twice adds a
     * second pair, so its method then runs twice per change.
     */
    private static final HashMap<String,ArrayList<Pair<WeakReference<Object>, Method>>> configChanges =
            new HashMap<String, ArrayList<Pair<WeakReference<Object>, Method>>>();

    /**
     * Calls each method registered for the changed key with (key, the key's string value, "" if
     * absent). Any exception marks the entry invalid, including the ClassCastException getString
     * throws for a non-string value.
     */
    public static SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener=new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            ArrayList<Pair<WeakReference<Object>, Method>> listeners=configChanges.get(key);
            ArrayList<Pair<WeakReference<Object>, Method>> invalids=new ArrayList<Pair<WeakReference<Object>, Method>>();
            // For a key with no registrations, listeners is null but invalids stays empty, so the
            // removal loop below does nothing.
            if(listeners!=null){
                for(Pair<WeakReference<Object>, Method> tmap:listeners){
                    Object target=tmap.first.get();
                    Method method=tmap.second;
                    if(target!=null){
                        try{
                            Type[] types = method.getGenericParameterTypes();
                            // Only two-parameter methods are called, and one with another count is
                            // dropped on the first change. Parameter types are not checked: a
                            // mismatch makes invoke throw, and the entry is removed in the catch.
                            if(types.length==2){
                                method.setAccessible(true);
                                method.invoke(target,key,sharedPreferences.getString(key, ""));
                            }
                            else
                                invalids.add(tmap);
                        }catch (Exception e) {
                            e.printStackTrace();
                            invalids.add(tmap);
                        }
                    }else
                        invalids.add(tmap);
                }
            }

            //自动删除无效的回调
            for(Pair<WeakReference<Object>, Method> pair:invalids){
                // Removal runs after the loop because removing inside the for-each would throw
                // ConcurrentModificationException.
                listeners.remove(pair);
            }
            invalids.clear();
        }
    };


    /**
     * Order matters: injectContentView must run before the lookups that need the inflated views. A
     * NullPointerException from injectClick ends the call before the preference methods are
     * registered.
     */
    public static final synchronized void inject(Object object) {
        injectContentView(object);
        injectViews(object);
        injectClick(object);
        injectConfigurationChange(object);
    }

    static void injectConfigurationChange(Object object){
        Class<?> clazz = object.getClass();
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            OnConfigChange injectChange = method.getAnnotation(OnConfigChange.class);
            if (injectChange != null) {
                String[] keys = injectChange.value();
                for (String key : keys) {
                    ArrayList<Pair<WeakReference<Object>, Method>> list=configChanges.get(key);
                    if (list==null) {
                        list=new ArrayList<Pair<WeakReference<Object>, Method>>();
                        configChanges.put(key,list);
                    }
                    list.add(new Pair<WeakReference<Object>, Method>(new WeakReference<Object>(object), method));
                }
            }
        }
    }

    /**
     * Only Activity hosts get a layout. For any other host type the annotation is ignored.
     */
    static void injectContentView(Object object) {
        Class<?> clazz = object.getClass();
        ContentView contentView = clazz.getAnnotation(ContentView.class);
        if (contentView != null) {
            int layoutId = contentView.value();
            if (object instanceof Activity) {
                ((Activity) object).setContentView(layoutId);
            }
        }
    }

    /**
     * Field lookup depends on the host type. Hosts of any other type leave the field untouched,
     * and a missing view assigns null without error.
     */
    static void injectViews(Object object) {
        Class<?> clazz = object.getClass();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            InjectView injectView = field.getAnnotation(InjectView.class);
            if (injectView != null) {
                int viewid = injectView.value();

                // Lets private fields be written. A view whose type does not fit the field makes
                // set throw, and the error is printed and skipped.
                field.setAccessible(true);
                try {
                    if (object instanceof Activity) {
                        field.set(object, ((Activity) object).findViewById(viewid));
                    } else if (object instanceof View) {
                        field.set(object, ((View) object).findViewById(viewid));
                    }else if(object instanceof Dialog) {
                        field.set(object, ((Dialog) object).findViewById(viewid));
                    } else if (object instanceof PopupWindow) {
                        // Relies on the popup already having a content view; otherwise the
                        // NullPointerException is caught and printed.
                        field.set(object, ((PopupWindow) object).getContentView().findViewById(viewid));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
    
    /**
     * Fragments are handled apart from inject: their fields are filled from the rootView the
     * caller passes in, typically the view it has just inflated.
     */
    public static void injectFragmentViews(Fragment object,View rootView) {
        Class<?> clazz = object.getClass();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            InjectView injectView = field.getAnnotation(InjectView.class);
            if (injectView != null) {
                int viewid = injectView.value();

                field.setAccessible(true);
                try {
					field.set(object,  rootView.findViewById(viewid));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Unlike injectViews, a missing view here is fatal. A host of an unsupported type also leaves
     * view null and throws.
     */
    static void injectClick(Object object) {
        Class<?> clazz = object.getClass();
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            OnClick injectClick = method.getAnnotation(OnClick.class);
            if (injectClick != null) {
                int[] viewIds = injectClick.value();
                for (int viewId : viewIds) {
                    View view = null;
                    if (object instanceof Activity) {
                        view = ((Activity) object).findViewById(viewId);
                    } else if (object instanceof View) {
                        view = ((View) object).findViewById(viewId);
                    } else if (object instanceof Dialog) {
                        view = ((Dialog) object).findViewById(viewId);
                    } else if (object instanceof PopupWindow) {
                        view = ((PopupWindow) object).getContentView().findViewById(viewId);
                    }
                    if (view == null) {
                        throw new NullPointerException(object.getClass().getSimpleName()+" click method "+method.getName()+": target view is null");
                    } else {
                        // Each id gets its own proxy, and setOnClickListener replaces any listener
                        // already on that view.
                        OnClickProxy onClickProxy = new OnClickProxy(method, object);
                        view.setOnClickListener(onClickProxy);
                    }
                }
            }
        }
    }


    /**
     * Holds the host weakly. After the host is collected, the next click detaches this proxy from
     * the view.
     */
    static class OnClickProxy implements View.OnClickListener {

        WeakReference<Object> target;
        Method method;

        private OnClickProxy(Method method, Object target) {
            this.method = method;
            this.target = new WeakReference<Object>(target);
        }

        @Override
        public void onClick(View v) {
            Object target = this.target.get();
            if(target==null){
                v.setOnClickListener(null);
            }else {
                // A zero-parameter method gets no arguments and a one-parameter method gets the
                // clicked view. Methods with more parameters are never called.
                Type[] types = method.getGenericParameterTypes();
                method.setAccessible(true);
                try {
                    if (types.length == 0) {
                        method.invoke(target);
                    } else if (types.length == 1) {
                        method.invoke(target, v);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
