/*
 * Returns its fixed byte array as a String in the default charset.
 */
package com.elvaren.quickly.ins.net;

public class ByteStringC {
  private static byte[] b = {61};

  public static String getString() {
    return new String(b);
  }
}
