/*
 * Returns its fixed byte array as a String in the default charset.
 */
package com.elvaren.quickly.ins.net;

public class ByteStringF {
  private static byte[] b = {110, 111, 110, 99, 101, 95, 115, 116, 114};

  public static String getString() {
    return new String(b);
  }
}
