/*
 * Unchecked exception carrying only a message, so throwers need not declare it.
 */
package com.jalvator.fproxy.exception;

public class ProxyException extends RuntimeException {
    public ProxyException(String message) {
        super(message);
    }
}
