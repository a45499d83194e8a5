/*
 * Finds, by reflection, a class's public JavaBeans-style accessor for a given field. Getters use
 * the prefix is for boolean and Boolean fields and get for all other types. Setters use set plus
 * the parameter types the caller supplies.
 */
package com.draredor.helper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BeansHelper {

    private static final String GET = "get";
    private static final String SET = "set";
    private static final String IS = "is";

    public static Method getGetterMethod(Class<?> clazz, Field field) throws Exception {
        String prefix = GET;
        if (Boolean.class == field.getType() || Boolean.TYPE == field.getType()) {
            prefix = IS;
        }

        return getBeansMethod(clazz, field, prefix);
    }

    public static Method getSetterMethod(Class<?> clazz, Field field, Class<?>... paramType) throws Exception {
        return getBeansMethod(clazz, field, SET, paramType);
    }

    private static Method getBeansMethod(Class<?> clazz, Field field, String prefix, Class<?>... params) throws Exception {
        String fieldName = field.getName();
        // The first letter of the field name is upper-cased, so the field count with prefix get
        // becomes getCount.
        fieldName = prefix + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
        // getMethod finds public methods only, including inherited ones, and throws
        // NoSuchMethodException if the name or parameters do not match.
        return clazz.getMethod(fieldName, params);
    }

}
