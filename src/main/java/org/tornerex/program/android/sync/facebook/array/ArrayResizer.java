/*
 * A byte-array helper; Arrays.copyOf does the cutting or the zero padding.
 */
package org.tornerex.program.android.sync.facebook.array;

import java.util.Arrays;

public class ArrayResizer {

  /**
   * A copy of the array at the new length, cut or padded with zeros.
   */
  public static byte[] resize(byte[] array, int newLength) {
    return Arrays.copyOf(array, newLength);
  }
}
