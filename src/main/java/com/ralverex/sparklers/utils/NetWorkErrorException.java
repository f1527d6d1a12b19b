/*
 * Checked exception that only carries a message string up to Exception.
 */
package com.ralverex.sparklers.utils;

public class NetWorkErrorException extends Exception {
    public NetWorkErrorException(String message) {
        super(message);
    }
}
