/*
 * Stand-in for afinal's ViewInject annotation (the library is not served): marks an Activity field
 * to be filled with the view of the given id; click names a public method taking a View.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Unlike afinal's, it lacks longClick, itemClick and itemLongClick.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	String click() default "";
}
