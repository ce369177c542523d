/*
 * Declares an annotation allowed only on fields and kept at runtime, so reflection can read its
 * single string value, which defaults to empty.
 */
package com.quarora.commons.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.FIELD })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ConfigBind {
	public String value() default "";
}
