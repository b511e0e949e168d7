package io.bolt.mibwallet.ConvertUtil;

import java.math.BigDecimal;

public final class Convert {

  private Convert() {
  }

  /**
   * new BigDecimal(String) throws NumberFormatException on malformed text.
   */
  public static BigDecimal fromJaden(final String jaden, final Unit toUnit) {
    return fromJaden(new BigDecimal(jaden), toUnit);
  }

  /**
   * Converts an amount in Jaden to the specified unit.
   *
   * @param amount Amount in Jaden.
   * @param toUnit Unit to convert into.
   * @return The amount in the specified unit.
   */
  public static BigDecimal fromJaden(final BigDecimal amount, final Unit toUnit) {
    // divide() without a MathContext throws on a non-terminating quotient, but a power of ten
    // always divides exactly. For example, 1500 jaden to KJADEN is 1.5.
    return amount.divide(toUnit.getWeiFactor());
  }

  public static BigDecimal toJaden(final String amount, Unit fromUnit) {
    return toJaden(new BigDecimal(amount), fromUnit);
  }

  /**
   * Converts a specific amount from the specified unit to jaden.
   *
   * @param amount Amount of this unit.
   * @param fromUnit Unit to convert from.
   * @return The amount in Jaden.
   */
  public static BigDecimal toJaden(final BigDecimal amount, final Unit fromUnit) {
    return amount.multiply(fromUnit.getWeiFactor());
  }

  public enum Unit {
    JADEN("jaden", 0),
    KJADEN("kjaden", 3),
    MOUSE("mouse", 3),
    FEMTOMIB("femtomib", 3),
    MJADEN("mjaden", 6),
    RABBIT("rabbit", 6),
    PICOMIB("picomib", 6),
    GJADEN("gjaden", 9),
    CAT("cat", 9),
    NANOMIB("nanomib", 9),
    NANO("nano", 9),
    DOG("dog", 12),
    MICROMIB("micromib", 12),
    MICRO("micro", 12),
    TIGER("tiger", 15),
    MILLIMIB("millimib", 15),
    MILLI("milli", 15),
    MIB("mib", 18),
    KMIB("kmib", 21),
    GRAND("grand", 21),
    EINSTEIN("einstein", 21),
    MMIB("mmib", 24),
    GMIB("gmib", 27),
    TMIB("tmib", 30);

    private BigDecimal weiFactor;
    private String label;

    Unit(String label, int factor) {
      this.label = label;
      // factor is a decimal exponent, so MIB gets 10^18. Several labels share an exponent, for
      // example KJADEN, MOUSE and FEMTOMIB, so converting between them leaves the amount
      // unchanged.
      this.weiFactor = BigDecimal.TEN.pow(factor);
    }

    public BigDecimal getWeiFactor() {
      return weiFactor;
    }

    @Override
    public String toString() {
      return label;
    }

    /**
     * Labels match case-insensitively first. Otherwise valueOf needs the exact constant name and
     * throws IllegalArgumentException if there is none, or NullPointerException for null.
     */
    public static Unit fromString(final String name) {
      if (name != null) {
        for (final Unit unit : Unit.values()) {
          if (name.equalsIgnoreCase(unit.label)) {
            return unit;
          }
        }
      }
      return Unit.valueOf(name);
    }
  }
}
