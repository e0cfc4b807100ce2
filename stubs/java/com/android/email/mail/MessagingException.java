/*
 * Stands in for com.android.email.mail.MessagingException of the AOSP Email app (Apache-2.0),
 * which no Maven repository serves: the failure of an exchange with the mail (IMAP) server.
 */
package com.android.email.mail;

public class MessagingException extends Exception {

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
