package com.ralsavel;

/** Automatically generated file. DO NOT MODIFY */
public final class R {

    public static final class drawable {
        public final static int ic_launcher = 0x7f02003b;
    }
    public static final class string {
        public final static int app_name = 0x7f0a002a;
    }
}
