/*
 * Stand-in for the HAL library's unchecked exception.
 */
package fr.m2m.hal.exceptions;

public class HALException extends RuntimeException {
	
	public HALException(Throwable cause) {
		super(cause);
	}
}
