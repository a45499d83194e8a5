/*
 * Builds call-tree node data for a method call record. The record's key is looked up in the text
 * map to get a full method description. A language-specific parser splits that description into
 * package, class, method name, parameters and return type. These parts feed the label, a tooltip,
 * and an API name found by matching the dotted method path against pattern keys. Parameter and
 * return values come from the node's children, not from the record itself.
 */
package com.draredor.view.web.profile;

import com.draredor.view.LogUtil;
import com.draredor.view.web.ProfileNode;

import java.util.ArrayList;
import java.util.Map;

import jennifer.def.LanguageTypeDef;
import jennifer.lang.INT;
import jennifer.lang.profile.BoundParameter;
import jennifer.lang.profile.InlineParameter;
import jennifer.lang.profile.PiMethod;
import jennifer.lang.profile.PiMethodParameter;
import jennifer.lang.profile.PiMethodReturn;
import jennifer.util.FullMethodDescriptionParser;
import jennifer.util.FullMethodDescriptionParserFactory;
import jennifer.util.StarPatternMatch;

public class PiMethodAction {
    public static ProfileAction create(final PiMethod pi) {
        return new ProfileAction() {
            public Map<String, Object> createCallTreeNodeDataOrNull(byte languageType, boolean root, ArrayList<ProfileNode> childrenOrderByTime, Map<Integer, String> textMap, Map<StarPatternMatch, String> apiMap, INT fetchCountKeeper) {
                String packageName;
                String className;
                String description;
                String fullMethodDescriptionOrEmpty;
                String toolTip;
                String api;
                int time = pi.time;
                // CPU time becomes -1 when the CPU start offset is -1, marking it as absent.
                int cpuTimeOrN1 = (pi.scpu == -1) ? -1 : pi.cpu;

                // language type 3: PHP
                if (root && languageType == LanguageTypeDef.PHP) {
                    packageName = "";
                    className = "";
                    description = "PHP Transaction";
                    fullMethodDescriptionOrEmpty = "";
                    toolTip = "";
                    api = "";
                } else {
                    // A key with no entry in the text map takes the else branch below, where the
                    // description is the key's decimal value and the API is "Unknown".
                    String fullDescriptionNull = textMap.get(pi.key);

                    if (fullDescriptionNull != null) {
                        FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByLanguageType(languageType);
                        packageName = parser.getPackageName(fullDescriptionNull, "");
                        // A failure to parse the class name is logged with the offending
                        // description and then rethrown, so node creation still fails.
                        try {
                            className = parser.getSimpleClassName(fullDescriptionNull, "");
                        } catch (RuntimeException e) {
                            LogUtil.error("Parse error. desc='" + fullDescriptionNull + "'");
                            throw e;
                        }
                        String methodName = parser.getMethodName(fullDescriptionNull);
                        // The description shows the method name and its parameter list. The
                        // tooltip below uses the same list with the other flag, and puts in front
                        // of it the return type, then the non-empty package and class, such as
                        // "com.x.Foo.bar".
                        description = methodName + " " + parser.getAllParameterDescription(fullDescriptionNull, true);
                        fullMethodDescriptionOrEmpty = fullDescriptionNull;
                        toolTip = parser.getReturnTypeDescription(fullDescriptionNull, "") + " ";
                        if (packageName.length() > 0) {
                            toolTip += packageName + ".";
                        }
                        if (className.length() > 0) {
                            toolTip += className + ".";
                        }
                        toolTip += methodName + " " + parser.getAllParameterDescription(fullDescriptionNull, false);
                        api = obtainApiNameField(apiMap, packageName, className, methodName);
                    } else {
                        packageName = "";
                        className = "";
                        description = pi.key + "";
                        fullMethodDescriptionOrEmpty = "";
                        toolTip = "";
                        api = "Unknown";
                    }
                }

                String parameter = "";
                String ret = "";
                // Every child is scanned and later matches overwrite earlier ones, so with several
                // parameter or return children the last one in time order wins; with none, both
                // stay empty.
                for (ProfileNode n : childrenOrderByTime) {
                    // -48: method parameter, -32: method return
                    if (n.data.type == -48) {
                        parameter = ((PiMethodParameter) n.data).param;
                    }
                    if (n.data.type == -32) {
                        ret = ((PiMethodReturn) n.data).ret;
                    }
                }

                return CallTreeNodeDataMapFactory.create("METHOD", description, packageName, className, true, time, cpuTimeOrN1, api, parameter, ret, fullMethodDescriptionOrEmpty, toolTip, "", 0L, "", new InlineParameter[0], new BoundParameter[0], 0L, pi.idx);
            }

            public int getFetchCountOrZero() {
                return 0;
            }
        };
    }

    private static String obtainApiNameField(Map<StarPatternMatch, String> apiMap, String packageNameOrEmpty, String classNameOrEmpty, String methodName) {
        // The first pattern matching the dotted path wins, so when several patterns match, the
        // map's iteration order decides the API name; no match yields an empty string.
        for (StarPatternMatch k : apiMap.keySet()) {
            if (k.match(getMethodPath(packageNameOrEmpty, classNameOrEmpty, methodName))) {
                return apiMap.get(k);
            }
        }

        return "";
    }

    /**
     * Joins the non-empty parts with dots, so package "com.x", an empty class and method "run"
     * give "com.x.run" with no stray dot.
     */
    private static String getMethodPath(String packageNameOrEmpty, String classNameOrEmpty, String methodName) {
        String r = "";

        if (packageNameOrEmpty.length() > 0) {
            r += packageNameOrEmpty + ".";
        }
        if (classNameOrEmpty.length() > 0) {
            r += classNameOrEmpty + ".";
        }

        return r + methodName;
    }
}
