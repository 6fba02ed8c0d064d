/*
 * Signed fixed-point arithmetic on ints with a shared, settable number of fraction bits (12 by
 * default, so 1.0 is 4096). setPrecision rewrites the scale fields that parse, toInt, multiply and
 * divide all read, so values built at one precision are misread after a change. multiply and
 * divide shift operands right when they would overflow, trading low bits for range.
 */
package unnamed;

public abstract class FixedMath {
  // default to 4K steps
  private static int fractionBits = 12;
  private static int decimalDigits = 4;
  private static int one = 1 << fractionBits;
  private static int fractionMask = one - 1;
  private static int decimalScale = 10000;

  private static int guardShift = 0;
  private static int maxValue = 12868;

  private static int[] thresholds = {
      one,
      11134,
      30266,
      82270,
      223636
  };

  /**
   * Returns the decimal digits the precision supports, e.g. 8 bits: one=256, loop 256→25→2→0 gives
   * 3 digits and scale 1000; out-of-range bits change nothing.
   */
  public static int setPrecision(int bits) {
    if (bits > 12 || bits < 0) return decimalDigits;

    fractionBits = bits;
    one = 1 << bits;
    guardShift = 12 - bits;
    decimalDigits = 0;
    decimalScale = 1;
    fractionMask = one - 1;

    for (int n = one; n != 0; decimalDigits++) {
        n /= 10;
        decimalScale *= 10;
    }

    return decimalDigits;
  }

  public static int toInt(int value) {
      // Adds one half away from zero, then shifts: 6144 (1.5) gives (6144+2048)>>12 = 2, and -6144
      // gives -2.
      return value < 0 ? -(round(-value, 0) >> fractionBits)
        : round(value, 0) >> fractionBits;
  }

  public static int fromInt(int value) {
    return value << fractionBits;
  }

  public static int parse(String float_value) {
    int sign = 0;

    if (float_value.charAt(sign) == '-') {
        sign = 1;
    }

    int dot = float_value.indexOf('.');
    int intPart;
    String fracPart;

    if (dot >= 0) {
      fracPart = float_value.substring(dot + 1, float_value.length());
      
      while (fracPart.length() < decimalDigits)
        fracPart = fracPart+"0";

      if (fracPart.length() > decimalDigits)
        fracPart = fracPart.substring(0, decimalDigits);
    }
    else {
      dot = float_value.length();
      fracPart = "-1";  // we add 1 later: -1 + 1 = 0
    }

    intPart = 0;
    if (sign != dot)
      intPart = Integer.parseInt(float_value.substring(sign,dot));

    int afterDot = Integer.parseInt(fracPart) + 1;

    // Worked: "1.5" pads to 5000, afterDot 5001, (5001<<12)/10000 = 2048, plus 4096 gives 6144.
    int value = (intPart << fractionBits) +
                (afterDot << fractionBits) / decimalScale;

    if (sign == 1) value = -value;
    return value;
  }

  public static int max(int n1, int n2) {
      return n1 < n2 ? n2 : n1;
  }

  public static int min(int n1, int n2) {
      return n2 < n1 ? n2 : n1;
  }

  public static int round(int value, int places) {
      int scale = 10;

      for (int i = 0; i < places; i++)
        scale *= 10;

      // places 0 gives delta 0.5 (2048), places 1 gives 0.05; the value is only shifted, and
      // truncation is left to the caller.
      int delta = FixedMath.divide(fromInt(5), fromInt(scale));

      if (value < 0) delta = -delta;

      return value + delta;
  }

  public static int multiply(int x, int y) {
    int sign = 0;
    int shift = fractionBits;
    int mask = fractionMask;

    // A whole-number operand skips the split: 2.0 times 1.5 is (8192>>12)*6144 = 12288 = 3.0.
    if ((x & mask) == 0) return (x >> shift) * y;
    if ((y & mask) == 0) return x * (y >> shift);

    if ((x < 0 && y > 0) || (x > 0 && y < 0))
      sign = 1;

    if (x < 0) x = -x;
    if (y < 0) y = -y;

    while (max(x, y) >= (1 << (31 - shift))) {
      x >>= 1;
      y >>= 1;
      mask >>= 1;
      shift--;
    }

    int a = x >> shift;
    int b = x & mask;
    int c = y >> shift;
    int d = y & mask;
    int ac = a * c;
    // cross terms use the unshifted high parts
    int bc = b * (y & ~mask);
    int ad = (x & ~mask) * d;
    int bd = b * d;

    // Worked for 1.5 times 1.5: a=c=1, b=d=2048, both cross terms 8388608, bd=4194304, so
    // 4096+2048+2048+1024 = 9216 = 2.25.
    int multHi = (ac << shift) + (ad >> shift) + (bc >> shift);
    int multLo = bd >> shift;
    int result = (multHi + multLo) << (fractionBits - shift);

    // A negative magnitude here means the product passed the int range.
    if (result < 0) throw new ArithmeticException("Overflow");

    return sign == 1 ? -result : result;
  }

  public static int divide(int numer, int div) {
    int sign = 0;
    int shift = fractionBits;

    if (div == one) return numer;
    if ((div & fractionMask) == 0) return numer / (div >> shift);

    if ((numer < 0 && div > 0) || (numer > 0 && div < 0))
      sign = 1;

    if (numer < 0) numer = -numer;
    if (div < 0) div = -div;

    while (max(numer, div) >= (1<<(31-shift))) {
      numer >>= 1;
      div >>= 1;
      shift--;
    }

    // Worked: 1.0/1.5 is (4096<<12)/6144 = 2730, about 0.6665.
    int result = (numer << shift) / div;
    result = result << (fractionBits - shift);

    return sign == 1 ? -result : result;
  }

  public static int add(int x, int y) {
    return x + y;
  }

  public static int subtract(int x, int y) {
    return x - y;
  }
  
}
