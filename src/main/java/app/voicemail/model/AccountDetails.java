/*
 * Read-only view of account contact details with a numeric type code.
 */
package app.voicemail.model;

public interface AccountDetails {

    int getType();

    String getLabel();

    String getAddress();
}
