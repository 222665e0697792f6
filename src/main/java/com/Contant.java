/*
 * Process-wide mutable date and time fields; MONTH holds 1-based months.
 */
package com;

public class Contant {
	public static int YEAR=2000;
	public static int MONTH=1;
	public static int DAY=1;
	public static int HOUR=0;
	public static int MINUTE=0;
}
