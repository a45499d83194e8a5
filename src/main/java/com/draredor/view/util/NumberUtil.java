/*
 * Digit-only parsing, and splitting a long by 100000, so 1234567 gives div 12 and mod 34567.
 */
package com.draredor.view.util;

public class NumberUtil {
	private static final int DEFAULT_LONG_MOD_NUMBER = 100000;

	public static boolean isNumber(String val){
		// No sign or blank is allowed, so "-5" gets -1 from parseInt; null throws here.
		return val.matches("^\\d+$");
	}

	public static Integer parseInt(String val){
		if(isNumber(val)) return Integer.parseInt(val);
		else return -1;
	}
	
	public static int mod(long value) {
		return mod(value, DEFAULT_LONG_MOD_NUMBER);
	}
	
	public static int mod(long value, int DefaultLongModNumber) {
		// abs makes -1234567 give 34567, while div gives -12.
		return (int) ( Math.abs(value) %  DefaultLongModNumber);
	}
	
	public static long div(long value) {
		return div(value, DEFAULT_LONG_MOD_NUMBER);
	}
	
	public static long div(long value, int DefaultLongModNumber) {
		return value / DefaultLongModNumber;
	}
}
