package io.bolt.mibwallet.ConvertUtil;

import java.util.Arrays;

public class Bytes {

  private Bytes() {}

  /**
   * Trims leading 0 bytes from a byte array.
   *
   * @param bytes The byte array to trim.
   * @return A new byte array containing the original with leading 0 bytes removed.
   */
  public static byte[] trimLeadingZeroes(final byte[] bytes) {
    return trimLeadingBytes(bytes, (byte) 0);
  }

  /**
   * Trims leading bytes with a given value from a byte array.
   *
   * @param bytes The byte array to trim.
   * @param b the byte to trim.
   * @return A new byte array containing the original with leading 'b' bytes removed.
   */
  public static byte[] trimLeadingBytes(final byte[] bytes, byte b) {
    int i = 0;
    // The loop stops one short of the end, so an array made entirely of b keeps its last byte:
    // {0,0,0} trims to {0}. An empty array gives an empty copy.
    while (i < bytes.length - 1 && bytes[i] == b) {
      i++;
    }
    return Arrays.copyOfRange(bytes, i, bytes.length);
  }
}
