/*
 * Resets static singleton fields by reflection, using "class#field" names.
 */
package net.cachapa.libra;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric keeps static fields from one test to the next, while each test gets a new
 * application and data folder: TestLibraApplication clears them before each application starts,
 * and a test calls reset() to have the app's singletons read its data anew.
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

	/** The libraries' own, reset only before an application starts (TestLibraApplication). */
	private static final String[] LIBRARY_HOLDERS = {
			// WorkManager, started on first use through LibraApplication's configuration
			"androidx.work.impl.WorkManagerImpl#sDelegatedInstance",
			"androidx.work.impl.WorkManagerImpl#sDefaultInstance",
			// FileProvider's roots, which name the former test's data folder (a map: cleared)
			"androidx.core.content.FileProvider#sCache",
	};

	public static void reset() {
		reset(HOLDERS);
	}

	static void resetAll() {
		reset(HOLDERS);
		reset(LIBRARY_HOLDERS);
	}

	private static void reset(String[] holders) {
		try {
			for (String holder : holders) {
				// Appending "#instance" gives a class without "#" the field name instance. For
				// "class#field", the appended part is a third piece that is never read.
				String[] parts = (holder + "#instance").split("#");
				Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
				field.setAccessible(true);
				// A field holding a Map is cleared rather than set to null.
				if (field.get(null) instanceof Map) {
					((Map<?, ?>) field.get(null)).clear();
				} else {
					field.set(null, null);
				}
			}
		} catch (ReflectiveOperationException e) {
			// A holder class or field that cannot be found fails the caller with
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
