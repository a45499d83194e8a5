package com.draredor.view.util;

import java.text.NumberFormat;

import jennifer.def.MxDef;
import jennifer.lang.TYPE;

/**
 * Screen 에 표현될 값들에 대한 변환 담당<br>
 * 		- TODO oid -> name 데이터 각 형변환 모듈 매핑 및 구현
 */
public class ScreenFormatUtils {
	/**
	 * millisecond 단위 long값을 xview 형식 format 으로 변환
	 * 		- HH:mm:ss SSS
	 */
	public static String xviewTime(long time){
		return String.format("%1$tT %1$tL", time);
	}

	public static String createString(byte[] guid){
		return guid != null ? new String(guid) : "";
	}

	/**
	 * object type OID 기준 명칭 리턴<br>
	 */
	public static String findTypeName(int otype){
		return otype + "";
	}

	/**
	 * object OID 기준 명칭 리턴<br>
	 */
	public static String findOidName(int oid, int otype){
		return otype + "";
	}

	/**
	 * metric type ID 기준 명칭 리턴
	 */
	public static String findMxName(int mxid){
		return MxDef.names.getName(mxid);
	}

	public static String formatType(TYPE val){
		return formatNumber(val.getNumberValue(), 2);
	}

	/**
	 * locale 별 number format 리턴<br>
	 *
	 *  	0 -> 0<br>
	 *  	15000 -> 15,000
	 */
	public static String formatNumber(long val){
		return NumberFormat.getInstance().format(val);
	}

	public static String formatNumber(float val, int fraction){
		NumberFormat format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(fraction);
		return format.format(val);
	}

	public static String formatNumber(double val, int fraction){
		NumberFormat format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(fraction);
		return format.format(val);
	}

	public static void main(String[] args) {
		double d = 2.8E-45;
		System.out.println((int)d);	// 0

		System.out.println((float)d);

		System.out.println(formatNumber(2.8E-45, 2));	// 0

		System.out.println(String.format("%1$,2f", 2.8E-45));
	}
}
