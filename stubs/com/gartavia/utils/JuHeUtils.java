// Stand-in for the JuHe host's utilities (the host's own SDK version).
package com.gartavia.utils;

public class JuHeUtils {
    private static final String JUHE_SDK_VERSION = "3.0.0";

    public static String getJuHeSdkVersion() {
        return JUHE_SDK_VERSION;
    }
}
