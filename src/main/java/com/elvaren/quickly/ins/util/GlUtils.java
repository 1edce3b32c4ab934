package com.elvaren.quickly.ins.util;

import android.opengl.Matrix;

public class GlUtils {

    /** A new 4x4 identity matrix. */
    public static float[] getOriginalMatrix() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        return matrix;
    }

    /** Mirrors the matrix in place along the given axes and returns it. */
    public static float[] flip(float[] matrix, boolean x, boolean y) {
        Matrix.scaleM(matrix, 0, x ? -1 : 1, y ? -1 : 1, 1);
        return matrix;
    }
}
