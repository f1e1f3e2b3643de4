package net.cachapa.libra.business.manager;

import static org.junit.Assert.assertEquals;

import java.util.List;

import net.cachapa.libra.Singletons;
import net.cachapa.libra.business.entity.Value;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValuesManagerTest {
	@Before
	public void setUp() {
		Singletons.reset();
	}

	@Test
	public void storedValuesAreReadBack() {
		ValuesManager manager = ValuesManager.getInstance(RuntimeEnvironment.getApplication());
		manager.insert(new Value(1000L, 80f));
		manager.insert(new Value(2000L, 79f));
		List<Value> values = manager.getValues();
		assertEquals(2, values.size());
		assertEquals(80f, values.get(0).getWeight(), 0.001f);
	}
}
