package app.voicemail.settings;

/**
 * The stack's own settings: where the voicemails live and the voicemail address.
 */
public interface VoicemailSettings {

    String getVoicemailAddress();

    ActivationMode getManagementMode();

    void setVoicemailAddress(String address);

    void setManagementMode(ActivationMode mode);
}
