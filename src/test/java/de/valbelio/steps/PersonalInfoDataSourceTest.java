/*
 * Checks how PersonalInfoDataSource orders and groups a profile's entries after reading them back.
 * Entries are written through one instance and queried through a fresh one, so the assertions test
 * what was persisted. The two helpers turn results into comment strings so whole lists compare as
 * text.
 */
package de.valbelio.steps;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoDataSourceTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Maps each entry to its comment, except the id -1 entry that stands for today's placeholder,
	 * which is written as "today" so its own comment never matters.
	 */
	private static List<String> comments(List<PersonalInfo> infos) {
		List<String> comments = new ArrayList<String>();
		for (PersonalInfo info : infos) {
			comments.add(info.getId() == -1 ? "today" : info.getComment());
		}
		return comments;
	}

	/**
	 * Renders each group as its key followed by its comment list, e.g. "2026-09[february]",
	 * separated by single spaces; TreeMap iteration gives keys in ascending string order.
	 */
	private static String groups(TreeMap<String, List<PersonalInfo>> map) {
		StringBuilder groups = new StringBuilder();
		for (Map.Entry<String, List<PersonalInfo>> group : map.entrySet()) {
			groups.append(group.getKey()).append(comments(group.getValue())).append(' ');
		}
		return groups.toString().trim();
	}

	@Test
	public void entriesComeNewestFirstBehindTodaysPlaceholderPerProfile() {
		PersonalInfoDataSource source = new PersonalInfoDataSource(app);
		source.addInfo("old", ReportActivityTest.day(2026, 3, 4), 1, 1, 1, 1, -2, 1);
		source.addInfo("newer", ReportActivityTest.day(2026, 3, 9), 1, 1, 1, 1, -2, 1);
		source.addInfo("other profile", ReportActivityTest.day(2026, 3, 5), 2, 1, -2, 1, 1, 1);
		PersonalInfoDataSource reloaded = new PersonalInfoDataSource(app);
		assertEquals("[today, newer, old]", comments(reloaded.getAllInfo(1)).toString());
		assertEquals("[today, other profile]", comments(reloaded.getAllInfo(2)).toString());

		// An entry stamped with the current second takes the placeholder's place instead of adding
		// to it.
		source.addInfo("now", String.valueOf(System.currentTimeMillis() / 1000), 2, 1, -2, 1, 1, 1);
		assertEquals("[now, other profile]", comments(new PersonalInfoDataSource(app).getAllInfo(2)).toString());
	}

	@Test
	public void entriesAreGroupedBySundayWeeksAndByMonths() {
		PersonalInfoDataSource source = new PersonalInfoDataSource(app);
		source.addInfo("sunday", ReportActivityTest.day(2026, 3, 1), 1, 1, 1, 1, -2, 1);
		source.addInfo("saturday", ReportActivityTest.day(2026, 3, 14), 1, 1, 1, 1, -2, 1);
		source.addInfo("next sunday", ReportActivityTest.day(2026, 3, 15), 1, 1, 1, 1, -2, 1);
		source.addInfo("february", ReportActivityTest.day(2026, 2, 28), 1, 1, 1, 1, -2, 1);
		source.addInfo("2.1.25", ReportActivityTest.day(2025, 1, 2), 1, 1, 1, 1, -2, 1);
		source.addInfo("30.12.25", ReportActivityTest.day(2025, 12, 30), 1, 1, 1, 1, -2, 1);
		source.addInfo("2.1.26", ReportActivityTest.day(2026, 1, 2), 1, 1, 1, 1, -2, 1);
		PersonalInfoDataSource reloaded = new PersonalInfoDataSource(app);
		TreeMap<String, List<PersonalInfo>> weeks = reloaded.getByWeek(1);
		// The greatest key sorts after every fixed date and is dropped, so only the groups of the
		// fixed dates are compared.
		weeks.remove(weeks.lastKey());
		// Weeks start on Sunday, so 30 December 2025 shares week 2026-01 with 2 January 2026 and
		// follows it as the older entry; Saturday 14 March ends week 11 and Sunday 15 March opens
		// week 12.
		assertEquals("2025-01[2.1.25] 2026-01[2.1.26, 30.12.25] 2026-09[february] 2026-10[sunday] 2026-11[saturday] 2026-12[next sunday]", groups(weeks));
		TreeMap<String, List<PersonalInfo>> months = reloaded.getByMonth(1);
		months.remove(months.lastKey());
		// Month keys count January as 00, so March 2026 is 2026-02.
		assertEquals("2025-00[2.1.25] 2025-11[30.12.25] 2026-00[2.1.26] 2026-01[february] 2026-02[next sunday, saturday, sunday]", groups(months));
	}
}
