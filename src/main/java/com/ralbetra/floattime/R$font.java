/*
 * Holds one font resource ID: type byte 0x08, entry index 0.
 */
package com.ralbetra.floattime;

public final class R$font {
    public static final int mono = 0x7f080000;

    private R$font() {
    }
}
