/*
 * Test application subclass that clears every singleton before the normal context attachment, so
 * no state carries over between tests.
 */
package net.cachapa.libra;

import android.content.Context;

/**
 * Robolectric starts this in place of LibraApplication (it looks for "Test" + the application's
 * name): what the previous test left in static fields is reset before the application starts.
 */
public class TestLibraApplication extends LibraApplication {
	@Override
	protected void attachBaseContext(Context base) {
		Singletons.resetAll();
		super.attachBaseContext(base);
	}
}
