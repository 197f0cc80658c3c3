/*
 * Wraps android.util.Log with one process-wide minimum level and a tag taken from the app's
 * package name. Call initLevel first: until then TAG is empty and the level is VERBOSE, so
 * everything prints. The Class-based methods prefix the caller class and a line number read from
 * the current stack, and log the message and the throwable as separate entries. The String-based
 * methods write "className->text" instead, and any call prints only when its own level is at least
 * the stored level.
 */
package com.telveno.pdmm.util;

import android.content.Context;
import android.util.Log;

public class LogUtil {
    
    public final static int VERBOSE = 0;
    public final static int DEBUG = 1;
    public final static int INFO = 2;
    public final static int WARN = 3;
    public final static int ERROR = 4;
    public static final int NONE = 5;
    
    /**
     * Messages whose level is below this value are dropped. NONE (5) drops everything, because
     * ERROR is 4.
     */
    private static int mLevel = VERBOSE;
    private static String TAG = "";
    
    public static void initLevel(Context context,int level){
        TAG = context.getPackageName();
        setLogLevel(level); 
    }
    
    /**
     * Clamps the level to the range VERBOSE to NONE: -2 becomes VERBOSE and 7 becomes NONE.
     */
    private static void setLogLevel (int level) {
        if (level < VERBOSE) {
            mLevel = VERBOSE;
        } else if (level >= NONE) {
            mLevel = NONE;
        } else {
            mLevel = level;
        }
    }
    
    public static int getLogLevel () {
        return mLevel;
    }
    
    /**
     * Gives "[SimpleName] " for a class, or an empty string when the class is null.
     */
    private static String getClassName (Class<?> cls) {
        String className = "";
        if (null != cls) {
            className = "[" + cls.getSimpleName() + "] ";
        }
        return className;
    }

    
    // v 详细
    public static void v(Class<?> clazz, String information) {
        verbose(clazz, information, null);
    }
    
    // d 调试
    public static void d(Class<?> clazz, String information) {
        debug(clazz, information, null);
    }
    
    // i 信息
    public static void i(Class<?> clazz, String information) {
        info(clazz, information, null);
    }
    
    // w 警告
    public static void w(Class<?> clazz, String information) {
        warn(clazz, information, null);
    }
    
    // e 错误
    public static void e(Class<?> clazz, String information) {
        error(clazz, information, null);
    }
    
    // v 详细
    public static void verbose(Class<?> clazz, String information, Throwable tr) {
        // Unlike the other levels, this prints the Class object's own string form rather than the
        // bracketed simple name.
        if (VERBOSE >= mLevel) {
            // A null message or a null throwable is skipped, so passing both as null logs nothing.
            if (null != information) {
                Log.v(TAG, clazz + " Line: " + getLineNumber() + " : " + information);
            }
            
            if (null != tr) {
                Log.v(TAG, clazz + " Line: " + getLineNumber() + " : " + tr.toString());
            }
        }
    }
    
    // d 调试
    public static void debug(Class<?> clazz, String information, Throwable tr) {
        if (DEBUG >= mLevel) {
            if (null != information) {
                Log.d(TAG, getClassName(clazz) + " Line: " + getLineNumber() + " : " + information);
            }
            if (null != tr) {
                Log.d(TAG, getClassName(clazz) + " Line: " + getLineNumber() + " : " + tr.toString());
            }
        }
    }
    
    // i 信息
    public static void info(Class<?> clazz, String information, Throwable tr) {
        if (INFO >= mLevel) {
            if (null != information) {
                Log.i(TAG, getClassName(clazz) + " Line: " + getLineNumber() + " : " + information);
            }
            if (null != tr) {
                Log.i(TAG, getClassName(clazz) + " Line: " + getLineNumber() + " : " + tr.toString());
            }
        }
    }
    
    // w 警告
    public static void warn(Class<?> clazz, String information, Throwable tr) {
        if (WARN >= mLevel) {
            if (null != information) {
                Log.w(TAG, getClassName(clazz) + " Line: " + getLineNumber() + " : " + information);
            }
            if (null != tr) {
                Log.w(TAG, getClassName(clazz) + " Line: " + getLineNumber() + " : " + tr.toString());
            }
        }
    }
    
    // e 错误
    public static void error(Class<?> clazz, String information, Throwable tr) {
        if (ERROR >= mLevel) {
            if (null != information) {
                Log.e(TAG, getClassName(clazz) + " Line: " + getLineNumber() + " : " + information);
            }       
            if (null != tr) {
                Log.e(TAG, getClassName(clazz) + " Line: " + getLineNumber() + " : " + tr.toString());
            }
        }
    }
    
    /**
     * Reads a line number from a fixed depth of the current thread's stack, so the reported value
     * depends on how many wrapper calls lie between the caller and this method.
     */
    private static int getLineNumber(){
        return Thread.currentThread().getStackTrace()[5].getLineNumber();
    }
    
    // e 错误
    public static void e(String className, String infoString,Throwable e){
        if(ERROR>=mLevel){
            Log.e(TAG, className+"->"+infoString+(e==null?"":e.getMessage()));
        }
    }
    
    // w 警告
    public static void w(String className, String infoString){
        if(WARN>=mLevel){
            Log.w(TAG, className+"->"+infoString);
        }
    }
    
    // i 信息
    public static void i(String className, String infoString){
        if(INFO>=mLevel){
            Log.i(TAG, className+"->"+infoString);
        }
    }
    
    // d 调试
    public static void d(String className, String infoString){
        if(DEBUG>=mLevel){
            Log.d(TAG, className+"->"+infoString);
        }
    }
    
    // v 详细
    public static void v(String className, String infoString){
        if(VERBOSE>=mLevel){
            Log.v(TAG, className+"->"+infoString);
        }
    }
    
    // e 错误
    public static void e(String className, String infoString){
        if(ERROR>=mLevel){
            Log.e(TAG, className+"->"+infoString);
        }
    }
    
    /**
     * True only after the level has been set to NONE or higher.
     */
    public static boolean isLogClose() {
        return mLevel == LogUtil.NONE;
    }
    
}
