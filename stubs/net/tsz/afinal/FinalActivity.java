/*
 * Stand-in for afinal's FinalActivity (the library is not served): after each setContentView it
 * fills the @ViewInject fields with their views and binds each click to the named public method.
 */
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Unlike afinal, which catches and prints binding errors, a field or click method that cannot be
 * bound here throws IllegalStateException.
 */
public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		initInjectedView(this);
	}

	/** Fills the annotated fields of the activity's classes from its content view. */
	public static void initInjectedView(final Activity activity) {
		// This walks superclasses up to Activity, whereas afinal reads only the declared fields of
		// the activity's own class.
		for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = activity.findViewById(inject.id());
				try {
					field.setAccessible(true);
					field.set(activity, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				if (view != null && inject.click().length() > 0) {
					view.setOnClickListener(clickListener(activity, inject.click()));
				}
			}
		}
	}

	private static View.OnClickListener clickListener(final Activity activity, String methodName) {
		final Method method;
		try {
			method = activity.getClass().getMethod(methodName, View.class);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException("no public " + methodName + "(View) in " + activity.getClass(), e);
		}
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					method.invoke(activity, v);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				} catch (java.lang.reflect.InvocationTargetException e) {
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException) {
						throw (RuntimeException) cause;
					}
					throw new IllegalStateException(cause);
				}
			}
		};
	}
}
