package com.gallavex.util;

/**
 * Empty input data exception thrown for web service requests.
 * 
 */
public class WebServiceEmptyDataException extends Exception {
	
	/**
	 * Serial version UID for the Serializable class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The no-argument form leaves both message and cause null; the others set only one.
	 */
	public WebServiceEmptyDataException() {

	}

	public WebServiceEmptyDataException(String message) {
		super(message);
	}

	public WebServiceEmptyDataException(Throwable cause) {
		super(cause);
	}
}
