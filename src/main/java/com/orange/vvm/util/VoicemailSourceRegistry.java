package com.orange.vvm.util;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.VoicemailContract;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import app.voicemail.account.Account;
import app.voicemail.control.VoicemailStore;
import app.voicemail.utils.CursorUtils;
import app.voicemail.utils.PermissionUtils;

/**
 * Keeps this app's single row in the platform voicemail status table, matched by SOURCE_PACKAGE.
 */
public class VoicemailSourceRegistry {
  private static final Logger2 LOG = Logger2.forClass(VoicemailSourceRegistry.class);

  private final VoicemailStore account;
  private final String packageName;
  private final TelephonyManager telephonyManager;
  private final Uri sourceUri;
  private final Context context;
  /**
   * Set only by register() and cleared only by unregister(), when that call deletes at least one
   * row.
   */
  private boolean registered;
  private final ContentResolver resolver;

  private VoicemailSourceRegistry(final String packageName, final VoicemailStore voicemailStore, final TelephonyManager telephonyManager, final Context context) {
    this.packageName = packageName;
    this.account = voicemailStore;
    this.telephonyManager = telephonyManager;
    this.context = context;
    resolver = context.getContentResolver();
    sourceUri = VoicemailContract.Status.buildSourceUri(packageName);
    registered = false;
  }

  public static VoicemailSourceRegistry create(final TelephonyManager telephonyManager, final Context context, final VoicemailStore voicemailStore) {
    return new VoicemailSourceRegistry(context.getPackageName(), voicemailStore, telephonyManager, context);
  }

  /**
   * The default values to be inserted into the voicemail status table.
   *
   * @return default values for voicemail status table
   * @see VoicemailContract.Status
   */
  private ContentValues defaultValues() {
    LOG.info("defaultValues()");
    final ContentValues sourceValues = new ContentValues();

    sourceValues.put(VoicemailContract.Status.SOURCE_PACKAGE, packageName);

    final String ctdUri = getTuiNumber();
    // "tel:/" alone means no number was found, so the access URI column is left out.
    if (!ctdUri.equals("tel:/")) {
      LOG.info(String.format("defaultValues() : Acme TUI Number: %s", ctdUri));
      sourceValues.put(VoicemailContract.Status.VOICEMAIL_ACCESS_URI, ctdUri);
    }

    sourceValues.put(VoicemailContract.Status.SETTINGS_URI, "appOvvm://launch_acme_source.example");
    // New rows start as not configured, with both channels reported as OK.
    sourceValues.put(VoicemailContract.Status.CONFIGURATION_STATE, VoicemailContract.Status.CONFIGURATION_STATE_NOT_CONFIGURED);
    sourceValues.put(VoicemailContract.Status.DATA_CHANNEL_STATE, VoicemailContract.Status.DATA_CHANNEL_STATE_OK);
    sourceValues.put(VoicemailContract.Status.NOTIFICATION_CHANNEL_STATE, VoicemailContract.Status.NOTIFICATION_CHANNEL_STATE_OK);

    return sourceValues;
  }

  private void ensureSourceIsRegistered() {
    LOG.info("ensureSourceIsRegistered()");
    // A row found in the table does not set the flag, so the table is queried on each call until
    // register() runs.
    if (!this.registered) {
      if (!this.isRegisteredInStatusTable()) {
        this.register();
      }
    }
  }

  /**
   * The TUI number which is used to access the voicemail service.
   *
   * @return TUI number as a "tel:/" URI
   * @see VoicemailContract.Status
   */
  private String getTuiNumber() {
    LOG.info("getTuiNumber()");
    final Account acc = account.getServiceStatus();
    // The account's TUI number takes precedence. Otherwise the telephony voicemail number is used.
    // If neither is found, the result is "tel:/" with nothing after it.
    if ((acc != null) && (acc.getTuiNumber() != null)) {
      return "tel:/" + acc.getTuiNumber();
    }

    String number = "";
    if (PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
      // Both permission checks must pass before the telephony voicemail number is read.
      if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PERMISSION_GRANTED) {
        return "tel:/"+number;
      }
      final String voiceMailNumber = telephonyManager.getVoiceMailNumber();
      if (voiceMailNumber != null) {
        number = voiceMailNumber;
      }
    }
    return "tel:/"+number;
  }

  /**
   * Returns SQL 'where' clause based on the package name.
   * @return package-based 'where' clause
   */
  private String registrationSelection() {
    // Matches rows whose SOURCE_PACKAGE equals this app's package name, written as a quoted SQL
    // literal.
    return VoicemailContract.Status.SOURCE_PACKAGE + "='" + this.packageName + '\'';
  }

  /**
   * Inserts this source in Android's Voicemail status table
   *
   * @param values values of the status
   * @return true if the source was registered, false otherwise
   */
  private synchronized boolean insertVoicemailStatus(final ContentValues values) {
    LOG.info("insertVoicemailStatus()");

    Uri uri = null;
    try {
      // Any exception is logged and reported as false, as is a null URI.
      uri = resolver.insert(this.sourceUri, values);
      LOG.info(String.format("insertVoicemailStatus() : Voicemail source inserted, URI: %s", uri));
    } catch (final Exception exc) {
      LOG.error(exc.getMessage());
      exc.printStackTrace();
    }

    return (uri != null);
  }

  /**
   * Checks if the source is registered in the status table
   *
   * @return true if source is registered, false otherwise
   */
  private synchronized boolean isRegisteredInStatusTable() {
    LOG.info("isRegisteredInStatusTable() : Checking if Acme source is registered in Android status table");

    Cursor cursor = null;
    try {
      cursor = resolver.query(sourceUri, new String[]{VoicemailContract.Status.SOURCE_PACKAGE}, registrationSelection(), null, null);
      // A query failure, including a null cursor, is treated as not registered. This leads the
      // caller to insert a row.
      return cursor.getCount() > 0;
    } catch (final Exception exc) {
      LOG.warnWithThrowable("Could not check if the source is registered.", exc);
      return false;
    } finally {
      // Closes the cursor on every path, including the return and the exception.
      CursorUtils.close(cursor);
    }
  }

  /**
   * Registers this application in the database so other applications know it
   * exists as a voicemail source.
   */
  private synchronized void register() {
    LOG.info("register() : Registering Acme Source in Android status table...");
    final ContentValues sourceValues = this.defaultValues();

    // Set only when the insert returned a row URI, so a failed insert is retried on the next
    // status update.
    this.registered = this.insertVoicemailStatus(sourceValues);
  }

  /**
   * Updates this source's entry in the status table, registering the source first if needed.
   *
   * @param values status values to update
   */
  private synchronized void updateVoicemailStatus(final ContentValues values) {
    LOG.info("updateVoicemailStatus()");
    // Without a row, the update below would match nothing.
    this.ensureSourceIsRegistered();
    // Adds the package to the caller's ContentValues, which changes the object passed in.
    values.put(VoicemailContract.Status.SOURCE_PACKAGE, this.packageName);

    LOG.info(String.format("updateVoicemailStatus() : Updating Acme source status: %s", values.toString()));
    try {
      // Update failures are logged only; callers are not told.
      resolver.update(sourceUri, values, registrationSelection(), null);
    } catch (final Exception exc) {
      LOG.warnWithThrowable(String.format("updateVoicemailStatus() : Impossible to update the voicemail status for %s", this.packageName), exc);
    }
  }

  /**
   * Updates the voicemail status table entry for this source:
   * <br/>Account is ready to be configured.
   */
  public void canBeConfigured() {
    LOG.info("canBeConfigured()");
    final ContentValues values = new ContentValues();
    values.put(VoicemailContract.Status.CONFIGURATION_STATE, VoicemailContract.Status.CONFIGURATION_STATE_CAN_BE_CONFIGURED);
    this.updateVoicemailStatus(values);
  }

  /**
   * Updates the voicemail status table entry for this source:
   * <br/>Account is configured.
   */
  public void configured() {
    LOG.info("configured()");
    final ContentValues values = new ContentValues();
    values.put(VoicemailContract.Status.CONFIGURATION_STATE, VoicemailContract.Status.CONFIGURATION_STATE_OK);
    this.updateVoicemailStatus(values);
  }

  /**
   * Updates the voicemail status table entry for this source:
   * <br/>Data channel is able to receive voicemails (notification was received).
   */
  public void dataChannelOk() {
    LOG.info("dataChannelOk()");
    final ContentValues values = new ContentValues();
    values.put(VoicemailContract.Status.DATA_CHANNEL_STATE, VoicemailContract.Status.DATA_CHANNEL_STATE_OK);
    this.updateVoicemailStatus(values);
  }

  /**
   * Updates the voicemail status table entry for this source:
   * <br/>Data channel is unable to receive voicemails (no notification received).
   */
  public void noDataChannel() {
    LOG.info("noDataChannel()");
    final ContentValues values = new ContentValues();
    values.put(VoicemailContract.Status.DATA_CHANNEL_STATE, VoicemailContract.Status.DATA_CHANNEL_STATE_NO_CONNECTION);
    this.updateVoicemailStatus(values);
  }

  /**
   * Updates the voicemail status table entry for this source:
   * <br/>Notification channel is not able to receive notifications (no connection).
   */
  public void noNotificationChannel() {
    LOG.info("noNotificationChannel()");
    final ContentValues values = new ContentValues();
    values.put(VoicemailContract.Status.NOTIFICATION_CHANNEL_STATE, VoicemailContract.Status.NOTIFICATION_CHANNEL_STATE_NO_CONNECTION);
    this.updateVoicemailStatus(values);
  }

  /**
   * Updates the voicemail status table entry for this source:
   * <br/>Account is not yet configured.
   */
  public void notConfigured() {
    LOG.info("notConfigured()");
    final ContentValues values = new ContentValues();
    values.put(VoicemailContract.Status.CONFIGURATION_STATE, VoicemailContract.Status.CONFIGURATION_STATE_NOT_CONFIGURED);
    this.updateVoicemailStatus(values);
  }

  /**
   * Updates the voicemail status table entry for this source:
   * <br/>Notification channel is able to receive notifications.
   */
  public void notificationChannelOk() {
    LOG.info("notificationChannelOk()");
    final ContentValues values = new ContentValues();
    values.put(VoicemailContract.Status.NOTIFICATION_CHANNEL_STATE, VoicemailContract.Status.NOTIFICATION_CHANNEL_STATE_OK);
    this.updateVoicemailStatus(values);
  }

  /**
   * Updates the voicemail status table entry for this source:
   * <br/>Voicemails are currently being received and have not yet been read.
   */
  public void messageWaiting() {
    LOG.info("messageWaiting()");
    final ContentValues values = new ContentValues();
    values.put(VoicemailContract.Status.NOTIFICATION_CHANNEL_STATE, VoicemailContract.Status.NOTIFICATION_CHANNEL_STATE_MESSAGE_WAITING);
    this.updateVoicemailStatus(values);
  }

  /**
   * Removes the registration from the status table.
   *
   * @return number of rows deleted
   */
  public synchronized int unregister() {
    int deletions = 0;

    LOG.info("unregister() : Unregistering Acme source from Android status table");
    final ContentValues values = new ContentValues();
    values.put(VoicemailContract.Status.SOURCE_PACKAGE, this.packageName);
    deletions = resolver.delete(sourceUri, registrationSelection(), null);
    // The flag is kept when no row was deleted.
    if (deletions > 0) {
      this.registered = false;
    }

    return deletions;
  }

  public void updateTuiNumber(final String voicemailAccessUri) {
    LOG.info("updateTuiNumber()");
    final ContentValues values = new ContentValues();
    // Expects a bare number and adds the "tel:/" prefix here.
    final String ctdUri = "tel:/" + voicemailAccessUri;
    values.put(VoicemailContract.Status.VOICEMAIL_ACCESS_URI, ctdUri);
    this.updateVoicemailStatus(values);
  }

}

/*
* This class handles events associated with the VoicemailSource and is responsible for registering,
* deregistering and updating the sources status.
*/
