/*
 * Kept at runtime and allowed only on types, so code can read a fragment class's required
 * ActivityType by reflection.
 */
package com.mellario.plugin.api.fragment.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 声明Fragment需要的Activity类型
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AssociatedActivity {

	ActivityType type();
}
