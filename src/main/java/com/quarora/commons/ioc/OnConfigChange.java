package com.quarora.commons.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SharedPreference{@link android.content.SharedPreferences} OnSharedPreferenceChangeListener {@link android.content.SharedPreferences.OnSharedPreferenceChangeListener} 注解
 * 将时间监听 OnSharedPreferenceChangeListener 注解到声明为该注解的方法
 * 例：<pre>@OnConfigChange("config_user_sid")<pre/>
 * <pre>public void MyMethod(String key,String value){} </pre>
 * <br>
 * 也可以是：<pre>@OnConfigChange({"config_user_sid","config_location_city_name"})<pre/>
 * <pre>public void MyMethod(String key,String value){} </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnConfigChange {

    String[] value();
}
