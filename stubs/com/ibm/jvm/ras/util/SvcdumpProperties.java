// Stand-in for the property reader of the outside dump library (svcdump.jar), which cannot be
// had here. Properties are read from the Java system properties.
package com.ibm.jvm.ras.util;

public class SvcdumpProperties {

    public static boolean getBooleanProperty(String name, boolean defaultValue) {
        String value = System.getProperty(name);
        return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }
}
