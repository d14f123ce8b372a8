/*
 * Stand-in for the ad SDK's tracking info, which is not here: two of its values, L() and B().
 */
package com.anythink.core.common.d;

public class d {

    private final String l;
    private final int b;

    public d(String l, int b) {
        this.l = l;
        this.b = b;
    }

    public String L() {
        return l;
    }

    public int B() {
        return b;
    }
}
