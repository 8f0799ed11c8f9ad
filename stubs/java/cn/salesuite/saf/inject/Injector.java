/*
 * Stand-in for the SAF framework's Injector (cn.salesuite.saf), which no registry serves under
 * this package: fills @InjectView and @InjectExtra fields.
 */
package cn.salesuite.saf.inject;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.lang.reflect.Field;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;

public class Injector {

	/**
	 * Fills the activity's view fields from its content and its extra fields from its intent; an
	 * absent extra leaves the field as it is.
	 */
	public static void injectInto(Activity activity) {
		Bundle extras = activity.getIntent() == null ? null : activity.getIntent().getExtras();
		for (Field field : activity.getClass().getDeclaredFields()) {
			InjectView view = field.getAnnotation(InjectView.class);
			if (view != null) {
				set(field, activity, activity.findViewById(view.id()));
			}
			InjectExtra extra = field.getAnnotation(InjectExtra.class);
			if (extra != null && extras != null && extras.containsKey(extra.key())) {
				set(field, activity, extras.get(extra.key()));
			}
		}
	}

	/**
	 * Fills the object's view fields from the given view.
	 */
	public static void injectInto(Object target, View root) {
		for (Field field : target.getClass().getDeclaredFields()) {
			InjectView view = field.getAnnotation(InjectView.class);
			if (view != null) {
				set(field, target, root.findViewById(view.id()));
			}
		}
	}

	private static void set(Field field, Object target, Object value) {
		try {
			field.setAccessible(true);
			field.set(target, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
