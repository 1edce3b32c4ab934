/*
 * Returns its fixed byte array as a String in the default charset.
 */
package com.elvaren.quickly.ins.net;

public class ByteStringA {
  private static byte[] b = {38};

  public static String getString() {
    return new String(b);
  }
}
