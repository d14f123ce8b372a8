/*
 * Stand-in for the ad SDK's unit-group info, which is not here: its value n.
 */
package com.anythink.core.c.d;

public class b {

    public int n;
}
