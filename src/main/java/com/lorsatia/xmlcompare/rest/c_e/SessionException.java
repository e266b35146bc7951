/*
 * Unchecked exception type with no members beyond those inherited from RuntimeException.
 */
package com.lorsatia.xmlcompare.rest.c_e;

public final class SessionException extends RuntimeException {

}
