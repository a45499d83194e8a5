package com.draredor.view.util;

public class StringUtils {
	private final static String IS_TRUE = "1";
	private final static String IS_FALSE = "0";
	private final static String ON = "on";

	/**
	 * linearSearchData 배열에서 value 값을 찾는다. ( O(n) )
	 */
	public static int linearSearch(String[] data, String value) {
		if (data == null)
			throw new IllegalArgumentException("data cannot be null");
		if (value == null)
			throw new IllegalArgumentException("value cannot be null");

		int index = -1;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == null)
				throw new IllegalArgumentException("data[" + i + "] cannot be null");
			if (data[i].equals(value)) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Model attribute on/off 상태를 value 값으로 받아 boolean 값 변환
	 */
	public static boolean convertOnOffToBoolean(String onOff) {
		if (isNotEmpty(onOff) && ON.equals(onOff))
			return true;
		else
			return false;
	}

	/**
	 * boolean 형을 "1" or "0" 값으로 변환
	 */
	public static String convertorBooleanToString(boolean bool) {
		return bool ? IS_TRUE : IS_FALSE;
	}

	/**
	 * String 형 "0" or "1" 을 boolean 형으로 변환
	 */
	public static boolean convertorStringToBoolean(String bool) {
		if (isNotEmpty(bool) && IS_TRUE.equals(bool))
			return true;
		else
			return false;
	}

	/**
	 * String 형 "0" or "1" 스트링 반환
	 */
	public static String convertorStringToBooleanString(String bool) {
		if (isNotEmpty(bool) && IS_TRUE.equals(bool))
			return IS_TRUE;
		else
			return IS_FALSE;
	}

	/**
	 * String 형 null 값을 replace값으로 변환하여 반환
	 */
	public static String convertNulltoString(String str, String replace) {
		if (isEmpty(str))
			return replace;
		else
			return str;
	}

	/**
	 * String 이 비어있다면 true 아니면 false
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * String 값들이 모두 비어있다면 true 아니면 false
	 */
	public static boolean isEmpty(String... args) {
		int count = args.length;
		boolean isEmpty = true;

		for (int i = 0; i < count; i++) {
			isEmpty &= isEmpty(args[i]);
		}

		return isEmpty;
	}

	/**
	 * String 이 비어있지 않다면 true 아니면 false
	 */
	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * String 값들이 모두 비어있지 않다면 true 아니면 false
	 */
	public static boolean isNotEmpty(String... args) {
		int count = args.length;
		boolean isNotEmpty = true;

		for (int i = 0; i < count; i++) {
			isNotEmpty &= isNotEmpty(args[i]);
		}

		return isNotEmpty;
	}

	/**
	 * String[] 배열데이터를 첫번째 데이터 추출
	 */
	public static String firstArray(String[] arr) {
		return firstArray(arr, null);
	}

	/**
	 * String[] 배열데이터를 첫번째 데이터 추출. 빈 데이터일경우 대체 값 반환
	 */
	public static String firstArray(String[] arr, String alternate) {
		if (arr != null && arr.length > 0) {
			return arr[0];
		}

		return alternate;
	}
}
