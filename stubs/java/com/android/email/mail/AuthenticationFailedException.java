/*
 * Stands in for com.android.email.mail.AuthenticationFailedException of the AOSP Email app
 * (Apache-2.0), which no Maven repository serves: the server refused the login. The server's
 * reply text is carried as the cause.
 */
package com.android.email.mail;

public class AuthenticationFailedException extends MessagingException {

    public AuthenticationFailedException(String message) {
        super(message);
    }

    public AuthenticationFailedException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
