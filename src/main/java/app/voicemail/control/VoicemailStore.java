package app.voicemail.control;

import android.net.Uri;

import app.greeting.SyncItem;
import app.voicemail.account.Account;
import app.voicemail.greeting.GreetingData;
import app.voicemail.settings.ActivationMode;

import com.orange.labs.uk.omtp.provider.OmtpProviderInfo;
import com.orange.labs.uk.omtp.voicemail.Voicemail;
import com.orange.labs.uk.omtp.voicemail.VoicemailStore2.SortOrder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** What the app asks of the voicemail stack: voicemails, greetings, account, activation, sync. */
public interface VoicemailStore {

    List<Voicemail> listVoicemails(boolean syncFlag, SortOrder sortOrder);

    void requestActivation();

    String getGreetingPath(GreetingData gd);

    void importNativeVoicemails() throws IOException;

    void requestDeactivation();

    int markAsImportant(Uri uri, Voicemail imputVoicemail) throws IOException;

    void deleteAllVoicemails();

    void wipeGreetingsData();

    Account getServiceStatus();

    boolean updateProviderInfo(OmtpProviderInfo info);

    String getSettingsString();

    List<Account> listServiceStatuses();

    ActivationMode getSyncMode();

    void setSettingsString(String newString);

    void close();

    int markAsRead(Uri uri, Voicemail imputVoicemail) throws IOException;

    int getTotalVoicemailCount();

    void requestServiceStatus2();

    int getUnreadVoicemailCount();

    void unregisterReceivers();

    int updateVoicemail(Uri voicemailUri, Voicemail voicemail) throws IOException;

    void requestNutClose();

    long getGreetingLength(GreetingData gd);

    int deleteVoicemail(Voicemail voicemailToDelete) throws IOException;

    void exportLocalVoicemails() throws IOException;

    void triggerGreetingsSync(Set<SyncItem> outgoingGreetings);

    void triggerFullSync();

    void registerReceivers();

    OmtpProviderInfo getProviderInfo();

    void wipeVoicemailData();

    int deleteVoicemails(List<Voicemail> listOfVoicemailToDelete) throws IOException;

    GreetingData getGreetingData();

    boolean updateProviderList(ArrayList<OmtpProviderInfo> list);

    boolean setGreeting(GreetingData outGoingGreeting);

    void setSyncMode(ActivationMode activationMode);

    List<Voicemail> queryVoicemails(SortOrder sortOrder);

    /**
     * Opens the stack's voicemail database, creating or upgrading its tables.
     */
    void init();

    boolean removeProvider(OmtpProviderInfo info);

    /**
     * Forgets the device's recording of this greeting: it reads as not recorded again.
     */
    void resetGreeting(GreetingData greetingData);

    /**
     * Asks the platform for the service's state when the stack knows no account for the SIM.
     */
    void checkState();

    /**
     * Marks the voicemail as archived under its archive name.
     */
    int archive(Uri uri, Voicemail voicemail) throws IOException;

    /**
     * The longest normal greeting the mailbox takes, in seconds; 0 when unknown.
     */
    int getNormalMaxDuration();

    /**
     * The longest voice signature the mailbox takes, in seconds; 0 when unknown.
     */
    int getVoiceSignatureMaxDuration();
}
