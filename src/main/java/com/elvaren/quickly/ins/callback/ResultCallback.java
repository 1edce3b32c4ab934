/*
 * Reports an outcome to a caller as a success flag plus a message.
 */
package com.elvaren.quickly.ins.callback;

public interface ResultCallback {
    void onResult(boolean success, String message);
}
