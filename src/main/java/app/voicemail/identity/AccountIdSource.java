package app.voicemail.identity;

/**
 * Gives the id of the current account (the subscriber's MSISDN), or null when it is not known.
 */
public interface AccountIdSource {

    String getAccountId();
}
