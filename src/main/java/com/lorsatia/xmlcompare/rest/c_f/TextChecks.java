/*
 * Static check that a string is non-null and not only whitespace.
 */
package com.lorsatia.xmlcompare.rest.c_f;

public interface TextChecks {
  
  public static boolean hasText(String s) {
    return s != null && !s.trim().isEmpty();
  }
  
}
