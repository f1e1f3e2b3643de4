package net.cachapa.libra;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields from one test to the next, while each test gets a new
 * application and data folder: tests call reset() first so the app's singletons start anew.
 */
public class Singletons {
	private static final String[] HOLDERS = {
			"net.cachapa.libra.business.manager.ValuesManager",
			"net.cachapa.libra.business.repository.Settings",
			"net.cachapa.libra.business.repository.WithingsApi",
			"net.cachapa.libra.util.PrefsManager",
			"net.cachapa.libra.util.UnitManager",
			"net.cachapa.libra.util.Bmi",
			"appstore.AppStore",
	};

	public static void reset() {
		try {
			for (String holder : HOLDERS) {
				Field field = Class.forName(holder).getDeclaredField("instance");
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
