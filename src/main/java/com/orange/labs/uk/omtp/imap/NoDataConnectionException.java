/*
 * Exception whose exact class makes ImapSyncCallback.shouldRetry refuse a retry.
 */
package com.orange.labs.uk.omtp.imap;

public class NoDataConnectionException extends Exception {
}
