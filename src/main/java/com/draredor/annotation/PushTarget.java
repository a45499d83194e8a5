/*
 * Method annotation kept at runtime with a single flag, enabled, which is true unless set
 * otherwise.
 */
package com.draredor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface PushTarget {
    boolean enabled() default true;
}
