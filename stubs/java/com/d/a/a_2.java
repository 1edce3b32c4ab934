// Stand-in for the rounded-corner transformation's options: corner radius and which corners are rounded.
package com.d.a;

public class a_2 {
    int radius;
    a_3 corners = a_3.ALL;

    public a_2 a(int radiusPx) {
        radius = radiusPx;
        return this;
    }

    public a_2 a(a_3 cornerType) {
        corners = cornerType;
        return this;
    }

    /** Which corners are rounded. */
    public enum a_3 {
        ALL, TOP
    }
}
