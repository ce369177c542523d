package com.quarora.commons.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 点击事件注解<br>
 * 将时间监听 {@link android.view.View.OnClickListener} 注解到声明为该注解的方法
 * 例：<pre>@OnClick(R.id.btn)<pre/>
 * <pre>public void clickMethod(View view){} </pre>
 * 在Activity的被{@link ContentView}注解的onCreate中调用 {@link Injector#inject(Object)}使其生效
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    int[] value() default {-1};
}
