/*
 * Holds one custom permission name as a string constant inside a nested permission class.
 */
package com.telveno.pdmm;

public final class Manifest { 
    public static final class permission {
        public static final String pdmm="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.dic.pdmm";
    }
}
