package com.fenleto.kurentowrapper;

/**
 * An error whose message is meant to be shown to the user as it is.
 */
public class ToastableException extends Exception {
    public ToastableException(String message) {
        super(message);
    }
}
