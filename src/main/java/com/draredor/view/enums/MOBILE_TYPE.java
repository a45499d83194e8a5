/*
 * Gives each listed mobile device kind a fixed text token: every public constant holds a private
 * Type constant, and getType and equals(String) both delegate to that Type's overridden getType,
 * so the string constants below are the one source of the tokens.
 */
package com.draredor.view.enums;

public enum MOBILE_TYPE {
    iPhone(Type.iPhone),
    iPod(Type.iPod),
    iPad(Type.iPad),
    BlackBerry(Type.BlackBerry),
    Android(Type.Android),
    Windows_CE(Type.WindowsCE),
    LG(Type.LG),
    MOT(Type.MOT),
    SAMSUNG(Type.SAMSUNG),
    SonyEricsson(Type.SonyEricsson);

    /**
     * Set once by the constructor; each public constant pairs with the Type of matching name, such
     * as Windows_CE with WindowsCE.
     */
    private Type type;

    private static final String IPHONE_TYPE = "iPhone";
    private static final String IPOD_TYPE = "iPod";
    private static final String IPAD_TYPE = "iPad";
    private static final String BLACKBERRY_TYPE = "BlackBerry";
    private static final String ANDROID_TYPE = "Android";
    /**
     * Holds a space, so Windows_CE.getType() yields "Windows CE" rather than the constant's name.
     */
    private static final String WINDOW_CE_TYPE = "Windows CE";
    private static final String LG_TYPE = "LG";
    private static final String MOT_TYPE = "MOT";
    private static final String SAMSUNG_TYPE = "SAMSUNG";
    private static final String SONYERICSSON_TYPE = "SonyEricsson";

    MOBILE_TYPE(Type type) {
        this.type = type;
    }

    private enum Type {
        iPhone {
            @Override
            String getType() {return IPHONE_TYPE;} },
        iPod {
            @Override
            String getType() {return IPOD_TYPE;}},
        iPad {
            @Override
            String getType() {return IPAD_TYPE;}},
        BlackBerry {
            @Override
            String getType() {return BLACKBERRY_TYPE;}},
        Android {
            @Override
            String getType() {return ANDROID_TYPE;}},
        WindowsCE {
            @Override
            String getType() {return WINDOW_CE_TYPE;}},
        LG {
            @Override
            String getType() {return LG_TYPE;}},
        MOT {
            @Override
            String getType() {return MOT_TYPE;}},
        SAMSUNG {
            @Override
            String getType() {return SAMSUNG_TYPE;}},
        SonyEricsson {
            @Override
            String getType() {return SONYERICSSON_TYPE;}};

        abstract String getType();
    }

    public String getType() {
        return type.getType();
    }

    /**
     * Overloads rather than overrides Object.equals; matches the token exactly and
     * case-sensitively, so SAMSUNG.equals("SAMSUNG") is true, "Samsung" is false, and null gives
     * false.
     */
    public boolean equals(String value) { return type.getType().equals(value); }
}
