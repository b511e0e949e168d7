/*
 * Throws a RuntimeException carrying the given description whenever the condition is false.
 */
package io.bolt.mibwallet.ConvertUtil;

public class Assertions {

  public static void verifyPrecondition(boolean condition, String description) {
    if (!condition) {
      throw new RuntimeException(description);
    }
  }
}
