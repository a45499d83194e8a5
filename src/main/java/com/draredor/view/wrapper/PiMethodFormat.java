/*
 * Wraps one profiled method and renders its signature, followed by the elapsed time in
 * milliseconds when it is positive. The signature text is found by key in a method text map and
 * parsed according to the xtype's language. The static formatMethod overloads are also used by the
 * parameter and return wrappers. The first overload resolves the text or a fallback label, and the
 * second reorders the parsed parts into the form "return package.Class.method(params)".
 */
package com.draredor.view.wrapper;

import jennifer.def.LanguageTypeDef;
import jennifer.lang.INT;
import jennifer.lang.TYPE;
import jennifer.lang.TYPE_MAP;
import jennifer.lang.profile.PiMethod;
import jennifer.util.FullMethodDescriptionParser;
import jennifer.util.FullMethodDescriptionParserFactory;
import jennifer.util.LanguageTypeFromXType;

public class PiMethodFormat extends PiDataFormat {
    private final PiMethod method;
    private final TYPE_MAP methodTextMap;
    private final byte xtype;
    
    public PiMethodFormat(PiMethod method, TYPE_MAP methodTextMap, byte xtype) {
        this.method = method;
        this.methodTextMap = methodTextMap;
        this.xtype = xtype;
    }

    public String getFormat()
    {
        StringBuilder format = new StringBuilder();

        // A zero or negative time drops the bracket. For example, 0 gives only the signature and
        // 15 adds " [15 ms]".
        if (method.time > 0) {
            format.append(String.format(" [%,d ms]", method.time));
        }
        return String.format("%1$s%2$s", getKeyValue(), format);
    }

    private String getKeyValue() {
        // A pidx of -1 marks the root entry. Only for PHP does that change the output, to the
        // label "PHP Transaction".
        return formatMethod(xtype, method.pidx == -1, methodTextMap, method.key);
    }

    public static String formatMethod(byte xtype, boolean root, TYPE_MAP methodTextMap, int textKey) {
        // The map must be non-null here, unlike in the external call and SQL wrappers, which check
        // for a null map.
        TYPE methodTextOrNull = methodTextMap.get(new INT(textKey));
        byte lang = LanguageTypeFromXType.toLanguageType(xtype);
        
        // The root check comes before the map lookup, so a PHP root is labelled even when its text
        // is present in the map.
        if (root && lang == LanguageTypeDef.PHP) {
            // PHP root type
            return "PHP Transaction";
        }
        else if (methodTextOrNull != null) {
            // JAVA/PHP default type
            return formatMethod(xtype, methodTextOrNull.getStringValue());
        }
        else {
            return "Unknown";
        }
    }

    /**
     * Empty parts are skipped together with their separator. If the parser returns "void", "a.b",
     * "C", "run" and "()", the result is "void a.b.C.run()". With no package or class it becomes
     * "void run()", and with no return type it starts at the package.
     */
    public static String formatMethod(byte xtype, String methodText) {
        FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByXType(xtype);
        String paramPart = parser.getAllParameterDescription(methodText, false);
        String returnPart = parser.getReturnTypeDescription(methodText, "");
        String methodName = parser.getMethodName(methodText);
        String packageName = parser.getPackageName(methodText, "");
        String className = parser.getSimpleClassName(methodText, "");
        
        String r = "";
        if (returnPart.length() > 0) {
            r += returnPart + " ";
        }
        if (packageName.length() > 0) {
            r += packageName + ".";
        }
        if (className.length() > 0) {
            r += className + ".";
        }
        r += methodName + paramPart;
        return r;
    }

    public int getType() {
        return method.type;
    }
    
    public PiMethod getData() {
        return method;
    }
    
    public int getIdx() {
        return this.method.idx;
    }
    
    public long getSTime(){
        return this.method.stime;
    }
    
    public long getTime() {
        return method.time;
    }
    
    public long getCPU() {
        return method.cpu;
    }
    
    public long getSCPU(){
        return this.method.scpu;
    }
}
