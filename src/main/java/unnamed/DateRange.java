/*
 * Parses a semicolon-separated period pattern into a PeriodFilter plus an optional day count,
 * start and end dates and a history flag, all read back through getters. Without a pattern, or for
 * an unknown keyword, the period stays Today and the other values stay empty.
 */
package unnamed;

import pl.com.galnolix.pos72db.PeriodFilter;

public class DateRange {
	private PeriodFilter period = PeriodFilter.Today;
	private DateTimeValue fromDate = null;
	private DateTimeValue toDate = null;
	private Integer days = null;

	public DateRange(String pattern) {
		if (pattern != null)
			parse(pattern);
	}

	public DateRange() {
	}

	/**
	 * Set only by a trailing "Y" token on Today, LastDay or FromDate patterns; Beetwen patterns
	 * never set it.
	 */
	private boolean withHistory = false;

	public DateTimeValue getFromDate() {
		return fromDate;
	}

	public DateTimeValue getToDate() {
		return toDate;
	}

	public Integer getDays() {
		return days;
	}

	public PeriodFilter getPeriod() {
		return period;
	}

	public boolean isWithHistory() {
		return withHistory;
	}

	/**
	 * The first token picks the case, ignoring letter case; for example "LastDay;7;Y" gives
	 * LastDay, days 7 and history on. Only a bad date is caught here, and fields set before it
	 * keep their new values; a missing token or a non-numeric day count throws out of this method.
	 */
	public void parse(String pattern) {
		try {
			String[] v = pattern.split(";");
			if (v[0].equalsIgnoreCase("All")) {
				period = PeriodFilter.All;
			} else if (v[0].equalsIgnoreCase("Today")) {
				period = PeriodFilter.Today;
				// History needs exactly two tokens here and three in the cases below, so an extra
				// token leaves it off.
				if (v.length == 2 && v[1].equalsIgnoreCase("Y")) {
					withHistory = true;
				}
			} else if (v[0].equalsIgnoreCase("LastDay")) {
				period = PeriodFilter.LastDay;
				days = Integer.valueOf(v[1]);
				if (v.length == 3 && v[2].equalsIgnoreCase("Y")) {
					withHistory = true;
				}
			} else if (v[0].equalsIgnoreCase("FromDate")) {
				period = PeriodFilter.FromDate;
				// Dates use a two-digit day, a two-digit month and a four-digit year separated by
				// dots.
				fromDate = DateUtils.parse("dd.MM.yyyy", v[1]);
				if (v.length == 3 && v[2].equalsIgnoreCase("Y")) {
					withHistory = true;
				}
			} else if (v[0].equalsIgnoreCase("Beetwen")) {
				period = PeriodFilter.Beetwen;
				fromDate = DateUtils.parse("dd.MM.yyyy", v[1]);
				toDate = DateUtils.parse("dd.MM.yyyy", v[2]);
			}
		} catch (InvalidTimeException e) {
			e.printStackTrace();
		}
	}
}
