/*
 * Checks that a plan is not valid when its goal date comes before its start date, or when the goal
 * weight equals the start weight even with dates in order.
 */
package net.cachapa.libra.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import net.cachapa.libra.util.LDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlanTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void planEndingBeforeItStartsIsNotValid() {
		Plan plan = new Plan(app);
		plan.setStartWeight(80f);
		plan.setStartDate(new LDate(2016, 3, 29));
		plan.setGoalWeight(76f);
		plan.setGoalDate(new LDate(2016, 3, 1));
		assertFalse(plan.isValid());
		// An invalid plan gives no change value at all, only null.
		assertNull(plan.getChange());
		plan.setGoalDate(new LDate(2016, 4, 1));
		plan.setGoalWeight(80f);
		assertFalse(plan.isValid());
	}
}
