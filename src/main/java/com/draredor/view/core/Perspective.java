/*
 * Names the monitored platforms with a byte code each (java 1, net 2, php 3) and holds a mutable
 * static current platform that starts as java.
 */
package com.draredor.view.core;

public class Perspective {
    public static enum Platform {
        java((byte)1),
        php((byte)3),
        net((byte)2);
        private byte value;
        Platform(byte value) {
            this.value = value;
        }
        public byte getValue() {
            return value;
        }
    }

    public static Platform currentPlatform = Platform.java;
}
