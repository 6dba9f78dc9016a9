/*
 * Checked exception that carries no message or fields of its own.
 */
package com.lornetor.billing.model.exceptions;

public class WrongSignatureException extends Exception {
	private static final long serialVersionUID = 1L;
}
