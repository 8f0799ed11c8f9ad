/*
 * Stand-in for the SAF framework's extra injection annotation (cn.salesuite.saf), which no
 * registry serves under this package.
 */
package cn.salesuite.saf.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field gets the launching intent's extra of this key, when there is one.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectExtra {
	String key();
}
