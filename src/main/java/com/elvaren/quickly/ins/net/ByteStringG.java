/*
 * Returns its fixed byte array as a String in the default charset.
 */
package com.elvaren.quickly.ins.net;

public class ByteStringG {
  private static byte[] b = {115, 105, 103, 110};

  public static String getString() {
    return new String(b);
  }
}
