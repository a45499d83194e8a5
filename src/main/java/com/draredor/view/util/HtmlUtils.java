/*
 * Builds HTML fragments as StringBuffers: an image-edged button, a label, and select boxes for
 * months, hours and five-minute steps. All three select builders read the name argument the same
 * way. "a|b" sets the id to a and the name to b, and any other text is used for both.
 */
package com.draredor.view.util;

public final class HtmlUtils {

    private HtmlUtils() {
    }

    /**
     * 버튼을 만들어서 반환함.
     *
     * @param name
     * @param onclick
     * @return
     */
    public static StringBuffer button(String name, String onclick) {
        StringBuffer result = new StringBuffer();
        // The caller's script is followed by " return false;", so "save();" becomes "save();
        // return false;".
        result.append("<span id='" + name + "' class='button' onclick='" + onclick + " return false;'>");
        result.append("<img src='image/button/btn_left.gif' alt=''>");
        // name is both the span id and the visible caption, padded with two non-breaking spaces on
        // each side.
        result.append("<span>&nbsp;&nbsp;" + name + "&nbsp;&nbsp;</span>");
        result.append("<img src='image/button/btn_right.gif' alt=''></span>");
        return result;
    }

    /**
     * 월(Month)을 선택된 값 없이 얻어옴.
     *
     * @param name
     * @return
     */
    public static StringBuffer selectMonth(String name) {
        // -1 never equals a month from 1 to 12, so no option is preselected.
        return selectMonth(name, -1);
    }

    /**
     * 월(Month)을 얻어옴.
     *
     * @param name
     * @param defaultValue
     * @return
     */
    public static StringBuffer selectMonth(String name, int defaultValue) {
        StringBuffer result = new StringBuffer();
        // Only the first '|' splits the text: "m|month|x" gives id "m" and name "month|x".
        int idx = name.indexOf("|");
        if (idx < 0) {
            result.append("<select id='" + name + "' name='" + name + "'>");
        } else {
            result.append("<select id='" + name.substring(0, idx) + "' name='" + name.substring(idx + 1) + "'>");
        }
        for (int i = 1; i <= 12; i++) {
            String month = "";
            // Pads to two digits, so 3 becomes "03".
            if (i < 10) {
                month = "0";
            }
            month = month + i;
            // defaultValue is compared with the unpadded number, so pass 3 to preselect "03".
            if (defaultValue == i) {
                result.append("<option value='" + month + "' selected='selected'>" + month + "</option>");
            } else {
                result.append("<option value='" + month + "'>" + month + "</option>");
            }
        }
        result.append("</select>");
        return result;
    }

    /**
     * 시간을 얻어옴.
     *
     * @param name
     * @return
     */
    public static StringBuffer selectHH(String name) {
        // -1 never equals an hour from 0 to 24, so nothing is preselected.
        return selectHH(name, -1);
    }

    /**
     * 시 (Hour)를 얻어옴.
     *
     * @param name
     * @param defaultValue
     * @return
     */
    public static StringBuffer selectHH(String name, int defaultValue) {
        StringBuffer result = new StringBuffer();
        int idx = name.indexOf("|");
        if (idx < 0) {
            result.append("<select id='" + name + "' name='" + name + "'>");
        } else {
            result.append("<select id='" + name.substring(0, idx) + "' name='" + name.substring(idx + 1) + "'>");
        }
        // Runs from 0 through 24 inclusive, which gives 25 options from "00" to "24".
        for (int i = 0; i <= 24; i++) {
            String hour = "";
            if (i < 10) {
                hour = "0";
            }
            hour = hour + i;

            if (i == defaultValue) {
                result.append("<option value='" + hour + "' selected='selected'>" + hour + "</option>");
            } else {
                result.append("<option value='" + hour + "'>" + hour + "</option>");
            }
        }
        result.append("</select>");
        return result;
    }

    /**
     * label을 얻어옴.
     *
     * @param name
     * @param forId
     * @return
     */
    public static StringBuffer label(String name, String forId) {
        StringBuffer result = new StringBuffer();
        result.append("<label for='" + forId + "'>" + name + "</label>");
        return result;
    }

    public static StringBuffer selectMM(String name) {
        StringBuffer result = new StringBuffer();
        int idx = name.indexOf("|");
        if (idx < 0) {
            result.append("<select id='" + name + "' name='" + name + "'>");
        } else {
            result.append("<select id='" + name.substring(0, idx) + "' name='" + name.substring(idx + 1) + "'>");
        }
        // Steps by 5 from "00" to "55", twelve options in all. This builder has no way to
        // preselect an option.
        for (int i = 0; i <= 55; i += 5) {
            String minute = "";
            if (i < 10) {
                minute = "0";
            }
            minute = minute + i;
            result.append("<option value='" + minute + "'>" + minute + "</option>");
        }
        result.append("</select>");
        return result;
    }
}
