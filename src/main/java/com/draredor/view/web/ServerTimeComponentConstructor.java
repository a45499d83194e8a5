/*
 * Aggregates one transaction profile into per-component statistics. The profile records are linked
 * into a node tree and walked from the root, and each method, external-call and SQL node is added
 * to one of three maps keyed by its name hash. Repeated occurrences of a key add to its count and
 * total time, and for methods also to its self time. The maps are then sorted by total time and
 * appended to the caller's lists; textMap supplies display names and apiMap optional API labels
 * for methods.
 */
package com.draredor.view.web;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.def.LanguageTypeDef;
import jennifer.lang.profile.PiData;
import jennifer.lang.profile.PiExternalCall;
import jennifer.lang.profile.PiMethod;
import jennifer.lang.profile.PiSql;
import jennifer.util.FullMethodDescriptionParser;
import jennifer.util.FullMethodDescriptionParserFactory;
import jennifer.util.LanguageTypeFromXType;
import jennifer.util.StarPatternMatch;

public class ServerTimeComponentConstructor {
    /**
     * The three output lists are appended to, not cleared, so callers should pass empty lists.
     * Each list receives its entries in descending totalTime order.
     */
    public static void construct(byte languageType, PiData[] profiles,
            Map<Integer, String>textMap, Map<StarPatternMatch, String> apiMap,
            List<ServerTimeComponentValue> methodList,
            List<ServerTimeComponentValue> sqlList,
            List<ServerTimeComponentValue> txList, byte xtype) {
        Map<Integer, ServerTimeComponentValue> method = new HashMap<Integer, ServerTimeComponentValue>();
        Map<Integer, ServerTimeComponentValue> sql = new HashMap<Integer, ServerTimeComponentValue>();
        Map<Integer, ServerTimeComponentValue> tx = new HashMap<Integer, ServerTimeComponentValue>();

        constructMap(languageType, profiles, textMap, apiMap, method, sql, tx, xtype);

        methodList.addAll(convertToSortedList(method));
        sqlList.addAll(convertToSortedList(sql));
        txList.addAll(convertToSortedList(tx));
    }

    protected static void constructMap(byte languageType, PiData[] profiles,
            Map<Integer, String> textMap, Map<StarPatternMatch, String> apiMap,
            Map<Integer, ServerTimeComponentValue> method,
            Map<Integer, ServerTimeComponentValue> sql,
            Map<Integer, ServerTimeComponentValue> tx, byte xtype) {
        // If no node map or no root can be built, the maps stay empty and construct adds nothing
        // to the lists.
        Map<Integer, ProfileNode> nodeMap = ProfileNodeConstructor.constructMap(profiles, null);
        if (nodeMap != null) {
            ProfileNode root = ProfileNodeConstructor.getRoot(nodeMap, null);
            if (root != null) {
                // Only this top-level call passes root=true and recursion passes false; the PHP
                // naming and the auto flag both depend on that distinction.
                constructMapRecursively(languageType, true, root, method, sql, tx, textMap, apiMap, xtype);
            }
        }
    }

    /**
     * Children are visited only under method nodes, so anything beneath an external-call node, an
     * SQL node or a node of another type is never counted.
     */
    private static void constructMapRecursively(byte languageType, boolean root,
            ProfileNode node, Map<Integer, ServerTimeComponentValue> method,
            Map<Integer, ServerTimeComponentValue> sql,
            Map<Integer, ServerTimeComponentValue> tx,
            Map<Integer, String> textMap, Map<StarPatternMatch, String> apiMap, byte xtype) {
        int duration = ProfileTimeExtractor.getDuration(node.data);
        Map<Integer, ServerTimeComponentValue> map;
        int nameKey;
        int time;
        int methodTime = 0;
        String api = "";
        switch (node.data.type) {
        case 16: // method
            map = method;
            nameKey = ((PiMethod) node.data).key;
            time = duration;

            // Self time is the method's duration minus each child's duration, with a negative
            // child duration counted as 0. For example, a 100 ms method with children of 30 and 50
            // ms gets methodTime 20, while its time stays 100.
            methodTime = duration;
            for (ProfileNode child : node.childrenOrderByTime) {
                constructMapRecursively(languageType, false, child, method, sql, tx, textMap, apiMap, xtype);
                methodTime -= Math.max(0, ProfileTimeExtractor.getDuration(child.data));
            }
            break;
        case 32: // external call
            map = tx;
            nameKey = ((PiExternalCall) node.data).namingHash;
            time = duration;
            break;
        case 48: // sql
            map = sql;
            nameKey = ((PiSql) node.data).key;
            time = duration;
            break;
        default:
            return;
        }
        // The display text and API label are resolved only when a key is first seen, and later
        // occurrences reuse that entry's text.
        if(map.containsKey(nameKey) == false) {
            String text;
            switch (node.data.type) {
            case 16:
                // language type 3 is PHP
                if(root && LanguageTypeFromXType.toLanguageType(xtype) == LanguageTypeDef.PHP) {
                    text = "PHP Transaction";
                } else if(textMap.containsKey(nameKey)) {
                    // For a known method, the full description is rewritten as a readable
                    // signature and also matched against apiMap for a label.
                    String fullMethodDescription = getText(textMap, nameKey, null);
                    text = toPrettyMethodDescription(languageType, fullMethodDescription);
                    api = obtainApiNameField(apiMap, languageType, fullMethodDescription);
                } else {
                    text = "Unknown";
                }
                break;
            case 32:
            case 48:
                text = getText(textMap, nameKey, "Unknown");
                break;
            default:
                // Cannot be reached, because the first switch already returned for every type
                // other than 16, 32 and 48.
                throw new RuntimeException();
            }
            map.put(nameKey,
                    new ServerTimeComponentValue(text, node.data.type));
        }
        ServerTimeComponentValue value = map.get(nameKey);
        ++value.count;
        value.totalTime += time;
        value.methodTime += methodTime;
        // api is computed only in the creation branch, so copying it on the first count keeps the
        // first occurrence's label.
        if(value.count == 1) {
            value.api = api;
        }
        // The root node never sets auto, and each later non-root occurrence overwrites it, so the
        // entry holds the flag of the last non-root method node visited.
        if(!root && node.data instanceof PiMethod) {
            value.setAuto(((PiMethod)node.data).auto);
        }
    }

    private static String obtainApiNameField(Map<StarPatternMatch, String> apiMap,
            byte languageType, String fullMethodDescription) {
        FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByLanguageType(languageType);
        String packageNameOrEmpty = parser.getPackageName(fullMethodDescription, "");
        String classNameOrEmpty = parser.getSimpleClassName(fullMethodDescription, "");
        String methodName = parser.getMethodName(fullMethodDescription);

        // Patterns are tried in apiMap's iteration order and the first match wins; if none
        // matches, the label is empty.
        for(StarPatternMatch k : apiMap.keySet()){
            if(k.match(getMethodPath(packageNameOrEmpty, classNameOrEmpty, methodName))) {
                return apiMap.get(k);
            }
        }
        return "";
    }

    private static String getMethodPath(String packageNameOrEmpty,
            String classNameOrEmpty, String methodName) {
        // For example, package "com.app", class "Svc" and method "run" give "com.app.Svc.run". An
        // empty package gives "Svc.run", and an empty package and class give just "run".
        String r = "";
        if(packageNameOrEmpty.length() > 0) {
            r += packageNameOrEmpty + ".";
        }
        if(classNameOrEmpty.length() > 0) {
            r += classNameOrEmpty + ".";
        }
        r += methodName;
        return r;
    }

    private static String toPrettyMethodDescription(byte languageType,
            String fullMethodDescription) {
        FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByLanguageType(languageType);
        // A missing return type defaults to "void" and a missing package or class to empty text,
        // so the pieces are still joined with their separators.
        return  parser.getReturnTypeDescription(fullMethodDescription, "void") +
                " " + parser.getPackageName(fullMethodDescription, "") +
                "." + parser.getSimpleClassName(fullMethodDescription, "") +
                "." + parser.getMethodName(fullMethodDescription) +
                " " + parser.getAllParameterDescription(fullMethodDescription, false);
    }

    private static String getText(Map<Integer, String> textMap, int key, String def) {
        String text = textMap.get(key);
        return text != null ? text : def;
    }

    private static List<ServerTimeComponentValue> convertToSortedList(
            Map<Integer, ServerTimeComponentValue> map) {
        List<ServerTimeComponentValue> list = new ArrayList<ServerTimeComponentValue>(map.values());
        Collections.sort(list, new Comparator<ServerTimeComponentValue>() {
            @Override
            public int compare(ServerTimeComponentValue o1, ServerTimeComponentValue o2) {
                // Subtracting o1's total from o2's sorts in descending order, e.g. entries with
                // totals 40 and 90 end up with the 90 entry first.
                return o2.totalTime - o1.totalTime;
            }
        });

        return list;
    }
}
