package com.orange.authentication.lowLevelApi.impl;

/**
 * Exception carrying a message readable by a human.
 */
public class LowLevelAuthenticationException extends Exception{

    /**
     * Instantiates a new low level authentication exception with a message readable by a human.
     * 
     * @param txt message
     */
    public LowLevelAuthenticationException(String txt) {
        // The text becomes the Throwable message, returned by getMessage().
        super(txt);
    }
}
