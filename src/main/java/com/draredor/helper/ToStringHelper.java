/*
 * Builds a string of the object's class name and each PrintToString-annotated field's value, read
 * through its bean getter; a field whose getter fails is logged and skipped.
 */
package com.draredor.helper;

import com.draredor.annotation.PrintToString;
import com.draredor.view.LogUtil;

import java.lang.reflect.Field;

public class ToStringHelper {

    public static String toString(Object obj) {
        StringBuffer buffer = new StringBuffer();

        try {
            Class<? extends Object> clazz = obj.getClass();

            buffer.append(clazz.getName()).append(" { ");

            // Only the runtime class's own declared fields are read, so annotated superclass
            // fields are left out.
            for (Field field : clazz.getDeclaredFields()) {
                PrintToString pts = field.getAnnotation(PrintToString.class);
                if (pts != null) {
                    try {
                        Object value = BeansHelper.getGetterMethod(clazz, field).invoke(obj);
                        // Each pair ends with a comma, e.g. "a=1,b=2, }".
                        buffer.append(field.getName()).append("=").append(value).append(",");
                    } catch (Exception e) {
                        LogUtil.error(e);
                    }
                }
            }

            buffer.append(" }");
        } catch (Exception e) {
            LogUtil.error(e);
        }

        return buffer.toString();
    }
}
