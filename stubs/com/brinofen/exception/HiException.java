package com.brinofen.exception;

/** Stand-in for the host's checked exception. */
public class HiException extends Exception {
	public HiException(String message) { super(message); }

	public HiException(Throwable cause) { super(cause); }
}
