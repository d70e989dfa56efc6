package com.gallavex.util;

/**
 * exception for Web Wrong Status request.
 * 
 */
public class WebServiceWrongStatusException extends Exception {
	
	/**
	 * Serial version UID for the Serializable class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The no-argument form leaves both message and cause null; the others set only one.
	 */
	public WebServiceWrongStatusException() {

	}

	public WebServiceWrongStatusException(String message) {
		super(message);
	}

	public WebServiceWrongStatusException(Throwable cause) {
		super(cause);
	}
}
