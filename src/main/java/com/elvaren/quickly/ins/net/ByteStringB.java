/*
 * Returns array b as a String in the default charset.
 */
package com.elvaren.quickly.ins.net;

public class ByteStringB {
  private static byte[] b = {99, 111, 100, 101};
  private static byte[] b2 = {52, 51, 53};

  public static String getString() {
    return new String(b);
  }
}
