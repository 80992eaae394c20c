/*
 * Runtime-visible marker that makes EntityMapper's field scan skip a field entirely.
 */
package com.lanrorio.framework.database.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Ignore {
	String name() default "";
}
