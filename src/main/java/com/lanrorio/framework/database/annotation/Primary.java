/*
 * Runtime-visible marker for the primary key field, which EntityMapper also infers for fields
 * named "id".
 */
package com.lanrorio.framework.database.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Primary {
	String name() default "";
}
