package jennifer.util;

/**
 * The language (LanguageTypeDef) of a transaction's xtype: xtype 2 is .NET (2), xtype 5 is PHP
 * (3), every other xtype is Java (1); ActiveServiceServiceImpl.getXType maps them the other way.
 */
public class LanguageTypeFromXType {
	public static byte toLanguageType(byte xtype) {
		switch (xtype) {
		case 2:
			return 2;
		case 5:
			return 3;
		default:
			return 1;
		}
	}
}
