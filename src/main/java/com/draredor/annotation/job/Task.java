/*
 * Method annotation kept at runtime, carrying a timeout value that defaults to 60 * 1000, which is
 * 60000.
 */
package com.draredor.annotation.job;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Task {
    int timeout() default 60 * 1000;
}
