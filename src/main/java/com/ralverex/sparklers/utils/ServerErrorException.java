/*
 * Checked exception that carries a server-reported error message.
 */
package com.ralverex.sparklers.utils;

public class ServerErrorException extends Exception {
	public ServerErrorException(String msg) {
		super(msg);
	}
	
}
