/*
 * Lists five period choices, from All to FromDate, with no fields or methods.
 */
package pl.com.galnolix.pos72db;

public enum PeriodFilter {
	All,
	Today,
	LastDay,
	Beetwen,
	FromDate
}
