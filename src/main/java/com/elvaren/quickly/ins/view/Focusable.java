/*
 * Lets a view be told whether it has focus, through a single setter.
 */
package com.elvaren.quickly.ins.view;

public interface Focusable {
    void setFocus(boolean focus);
}
