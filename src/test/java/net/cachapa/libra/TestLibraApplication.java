package net.cachapa.libra;

/**
 * Robolectric starts this in place of LibraApplication (it looks for "Test" + the application's
 * name): the singletons left by the previous test are reset before the application starts.
 */
public class TestLibraApplication extends LibraApplication {
	@Override
	public void onCreate() {
		Singletons.reset();
		super.onCreate();
	}
}
