/*
 * Produces random delays, uniform over min to max inclusive.
 */
package com.xk72.charles.http2;

import java.util.Random;

final class RandomDelay {
  private final int min, max, range;
  private final Random random;

  RandomDelay(int min, int max) {
    this.min = min;
    this.max = Math.max(min, max);
    range = this.max - this.min;
    random = (range == 0) ? null : new Random();
  }

  public final int nextDelay() {
    if (range == 0) {
      return min;
    } else {
      // nextInt(range + 1) makes max reachable: min 100, max 300 gives range 200 and results from
      // 100 to 300.
      return min + random.nextInt(range + 1);
    }
  }
}
