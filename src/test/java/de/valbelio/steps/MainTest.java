/*
 * Checks that Main's tab host holds five tabs in a fixed order, each with its label, an icon and
 * an Intent for its activity.
 */
package de.valbelio.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void holdsTheFiveTabsWithTheirActivities() {
		// A profile is stored first, as FromMain.tab does before starting Main.
		FromMain.chooseProfile(1);
		TabHost tabs = Robolectric.buildActivity(Main.class).setup().get().getTabHost();
		ShadowTabHost shadow = shadowOf(tabs);
		String[] tags = { "diary", "report", "game", "reminder", "more" };
		Class<?>[] activities = { DiaryActivity.class, ReportActivity.class, GameActivity.class,
				AlarmActivity.class, MoreActivity.class };
		for (int i = 0; i < tags.length; i++) {
			// Tabs are selected by index, so both arrays must follow the order in which Main adds
			// them.
			tabs.setCurrentTab(i);
			ShadowTabSpec spec = shadowOf(shadow.getCurrentTabSpec());
			assertEquals(tags[i], spec.getIndicatorLabel());
			assertNotNull(spec.getIndicatorIcon());
			assertEquals(activities[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
		}
	}
}
