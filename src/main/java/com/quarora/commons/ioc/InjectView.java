package com.quarora.commons.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * View注解<br> 将Activity作为参数进行注解View<br> 将View作为参数进行注解子类View
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    /**
     * @return 控件Id
     */
    int value() default -1;
}
