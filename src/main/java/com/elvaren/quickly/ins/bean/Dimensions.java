/*
 * Plain holder for a width, height and density, all public ints.
 */
package com.elvaren.quickly.ins.bean;

public class Dimensions {
    public int width;
    public int height;
    public int density;
}
