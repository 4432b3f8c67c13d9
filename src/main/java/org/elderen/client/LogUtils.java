package org.elderen.client;

/** 
*  日志工具类.
*/
public class LogUtils {
	/**
     * create log tag by classname.
     * @param clazz
     * @return  String
     **/
    public static String makeLogTag(Class<?> clazz) {
        // The tag is the simple class name behind the "Elderen_" prefix, so nested classes lose
        // their outer name.
        return "Elderen_" + clazz.getSimpleName();
    }
}
