/*
 * Runs as a queued background job that turns intents sent by the voicemail stack into
 * notifications, toasts, stored settings and follow-up requests to the voicemail store. Callers
 * queue work through enqueueNotification, onCreate fetches four collaborators from
 * DependencyResolver, and onHandleWork picks one handler per action string. The handlers for
 * provider, connectivity and data connectivity errors share the stored server sync attempt counter
 * and post on NOTIFICATION_ID_GROUP, which the channel CONNECTIVITY_OK cases cancel. Status and
 * authentication handling call activateComponents to switch the network change receiver from the
 * provisioning status, and status handling also posts a SubscriberStatusEvent on the default
 * EventBus.
 */
package com.orange.vvm.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.SafeJobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.voicemail.account.Account;
import app.voicemail.settings.ActivationMode;
import app.voicemail.control.VoicemailStore;
import app.voicemail.greeting.GreetingData;
import app.greeting.SyncItem;
import app.notification.NotificationCodes;
import omtp.stack.client.vvm.core.parser.BundleParser;
import app.voicemail.provisioning.ProvisioningStatus;
import omtp.stack.client.vvm.core.status.ReturnCode;

import com.orange.labs.uk.omtp.provider.OmtpProviderInfo;
import com.orange.labs.uk.omtp.voicemail.Voicemail;
import com.orange.labs.uk.omtp.voicemail.VoicemailStore2;
import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.R;
import com.orange.vvm.activities.VoicemailsActivity;
import com.orange.vvm.settings.SourceSettings;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.contact.Contact;
import com.orange.vvm.notification.NotificationFactory;
import com.orange.vvm.notification.NotificationHelper;
import com.orange.vvm.sync.SyncScheduler;
import com.orange.vvm.util.Logger2;
import com.orange.vvm.util.Preferences;
import com.orange.vvm.util.VoicemailSourceRegistry;
import com.orange.vvm.util.VoicemailUtils;
import com.orange.vvm.receiver.NetworkChangeReceiver;

import org.greenrobot.eventbus.EventBus;

import vvm.sdk.client.api.core.event.SubscriberStatusEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Dispatcher of notifications received from the voicemail stack
 */
public class StackNotificationHandler extends SafeJobIntentService
{
	// LOG
	private final static Logger2 log = Logger2.forClass( StackNotificationHandler.class );

	/**
	 * Set in onCreate like the other three fields. It receives channel state calls (data and
	 * notification channel up or down, message waiting), TUI number updates and configured,
	 * notConfigured or canBeConfigured calls during status handling.
	 */
	private VoicemailSourceRegistry voicemailManager;
	/**
	 * Holds the stored flags this class reads and writes: service activated, user deactivation,
	 * quota notified, first launch, network failure, server sync attempts, greeting upload pending
	 * and greeting ability flags.
	 */
	private SourceSettings settings;
	/**
	 * Supplies the sync mode, the voicemail list, the provider info and the account status, and
	 * receives sync, activation, status and close requests.
	 */
	private VoicemailStore  voicemailService;
	/**
	 * Called for activation and sync retries and to reset those attempt counts when the data
	 * channel comes back.
	 */
	private SyncScheduler errorTracker;

	/**
	 * Created when the service object is constructed, which Android does on the main thread, so
	 * runnables posted here run on the main looper rather than on the work thread.
	 */
	private final Handler handler = new Handler();


	/**
	 * Maps a provisioning status to the enabled state of NetworkChangeReceiver. Status handling
	 * calls it after its own switch, and authentication handling calls it with the account's
	 * current status.
	 */
	private void activateComponents(final ProvisioningStatus status)
	{
		log.info( String.format( "activateComponents() : status = %s", status ) );

		// Activate or deactivate the network listener service regarding status
		// The network listener should be activated on first activation
		// It should be deactivated when status is blocked
		switch ( status )
		{
			// Provisioned, new and ready subscribers all turn the network listener on, so
			// connectivity changes keep reaching the app.
			case SUBSCRIBER_PROVISIONED:
			case SUBSCRIBER_NEW:
			case SUBSCRIBER_READY:
				log.info( "activateComponents() : network listener ON" );
				NetworkChangeReceiver.setEnabled( getApplicationContext(), true );
				break;

			// Blocked and unknown subscribers turn the listener off.
			case SUBSCRIBER_BLOCKED:
			case SUBSCRIBER_UNKNOWN:
				log.info( "activateComponents() : network listener OFF" );
				NetworkChangeReceiver.setEnabled( getApplicationContext(), false );
				break;

			// Any other status changes nothing and is only logged.
			default:
				log.warn( String.format( "activateComponents() : Unknown provisioning status: %s", status ) );
		}
	}


	/**
	 * Passes the result of NotificationHelper.postNotification back, but none of the callers here
	 * check it.
	 */
	private boolean showNotification(final Notification notification, final int notifId)
	{
		return NotificationHelper.postNotification( this, notification, notifId );
	}

	/**
	 * Toasts are shown only while the application reports itself in the foreground. Otherwise the
	 * message is dropped without a trace.
	 */
	private void showToast(final int stringId)
	{
		// Show Toast in Main thread
		if ( OrangeVoicemailApplication.isInForeground() )
		{
			// onHandleWork runs on a background thread, so the toast is posted to the main-thread
			// handler to create and show it there.
			handler.post( new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText( getApplicationContext(), stringId, Toast.LENGTH_LONG ).show();
				}
			} );
		}
	}


	/**
	 * Enqueue the given Intent in the JobIntentService
	 *
	 * @param context the application context
	 * @param intent  the intent
	 */
	public static void enqueueNotification(@NonNull final Context context, @NonNull final Intent intent)
	{
		// The job id 1001 must stay the same for every enqueue of this class, because
		// JobIntentService ties queued work to a single id per service class.
		JobIntentService.enqueueWork( context, StackNotificationHandler.class, 1001, intent );
	}

	/**
	 * Returns a Spanned from a String HTML text
	 */
	@SuppressWarnings( "deprecation" )
	private Spanned toSpanned(final String text)
	{
		// On API 24 and later the flag-taking overload with legacy mode is used. Older platforms
		// only have the single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			return Html.fromHtml( text, Html.FROM_HTML_MODE_LEGACY );
		}
		else
		{
			return Html.fromHtml( text );
		}
	}


	// MESSAGE_NOTIFICATION
	// ====================

	/**
	 * Handle new voicemail (displays a notification)
	 */
	private void handleMessageNotification(final Bundle extras)
	{
		// is OneTime installed on the device ?
		final boolean isOneTime = VoicemailUtils.isDialerInstalled( getApplicationContext() );
		// has the caller just left a new message ?
		final boolean hasLeftVoicemail = extras.getBoolean( "new_message_deposited", false );

		// True only when the extras carry new_message_deposited. If the key is absent, the else
		// branch runs and builds one notification straight from the extras.
		if ( hasLeftVoicemail )
		{
			// user just leaved a new message
			log.info( "handleMessageNotification() : Just new message notification received, setting SynchronisationNeeded as true" );
			// Marks a sync as needed before reading the list, so the flag is set even when the
			// list turns out empty and the method returns early.
			settings.setSyncNeeded( true );

			log.info( "handleMessageNotification() : VM mode is " + voicemailService.getSyncMode() );

			final Context context = getApplicationContext();

			// get the new voicemails, sorted in reverse order
			final List<Voicemail> voicemailList = voicemailService.listVoicemails( false, VoicemailStore2.SortOrder.DESCENDING );
			// The list comes from listVoicemails(false, DESCENDING). Its size drives the
			// per-voicemail loop, the five-line inbox limit and the summary counter text.
			final int count = voicemailList.size();
			log.info( "handleMessageNotification() : nb of unread VM is " + count );

			// With no voicemails, nothing is posted and last_notify_time is left unchanged.
			if ( count == 0 )
			{
				log.info( "handleMessageNotification() : nop" );
				return;
			}

			final String tickerText = getString( R.string.notif_new_msg_ticker );
			// The ticker string is the fallback title when a voicemail has no caller number.
			String displayName = tickerText;

			final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			// Tracks the largest voicemail timestamp seen in the loop. It is stored as
			// last_notify_time after the loop.
			long timestampLatest = 0;

			// using the native voicemail management, the Orange apps are told about the new voicemail

			if ( isOneTime && ( voicemailService.getSyncMode() == ActivationMode.NATIVE_AND_LOCAL ) )
			{
				// Broadcast once per call, before the loop, and only when the dialer check passed
				// and the sync mode is NATIVE_AND_LOCAL.
				log.info( "handleMessageNotification() : send NEW_VOICEMAIL notification to orange apps" );
				NotificationFactory.sendIntentToOrangeApps( StackNotificationHandler.this, "com.orange.vvm.action.NEW_VOICEMAIL" );
			}

			// Each voicemail in the list gets its own contact lookup, analytics event and, outside
			// NATIVE_AND_LOCAL mode, its own notification.
			for ( int i = 0; i < count; i++ )
			{
				// Reset each pass, so a voicemail without a number does not inherit the previous
				// caller's name.
				displayName = tickerText;

				// get the new voicemail
				final Voicemail voicemail = voicemailList.get( i );

				// get time
				if ( voicemail.getTimestamp() > timestampLatest )
				{
					timestampLatest = voicemail.getTimestamp();
				}

				// Kept as a string because setOpenVoicemailIntent takes the voicemail id in that
				// form.
				final String id = String.valueOf( voicemail.getId() );

				final String callerNumber = voicemail.getNumber();
				final Contact contact2;
				final Uri uriPerson2;

				// A null number skips both the contact lookup and the inbox line. The loop index
				// still advances, so fewer than five lines can appear even when five or more
				// voicemails exist.
				if ( callerNumber != null )
				{
					// The hidden-number label is passed to the lookup. When the contact has no
					// display name, the raw number is shown instead.
					contact2 = Contact.lookup( this, callerNumber, getString( R.string.name_hidden_number ) );
					if ( contact2 != null )
					{
						// A found contact supplies the display name and a lookup URI. The URI is
						// later added as a person on the notification.
						displayName = contact2.getDisplayName() != null ? contact2.getDisplayName() : callerNumber;
						uriPerson2 = Contact.lookupUri( contact2 );
					}
					else
					{
						displayName = callerNumber;
						uriPerson2 = null;
					}

					// add contact to inbox style
					if ( i < 5 )
					{
						// must have a max of 5 lines
						inboxStyle.addLine( toSpanned( "<strong>" + displayName + "</strong>   " + DateUtils.getRelativeTimeSpanString( voicemail.getTimestamp(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS ) ) );
					}

				}
				else
				{
					contact2 = null;
					uriPerson2 = null;
				}

				// In NATIVE_AND_LOCAL mode no per-voicemail notification is built. Only a
				// notification analytics event with false is logged.
				if ( voicemailService.getSyncMode() == ActivationMode.NATIVE_AND_LOCAL )
				{
					log.info( "handleMessageNotification() : [1] send analytics NO_VOICEMAIL_NOTIFICATION, OT installed = " + isOneTime );
					OrangeVoicemailApplication.getEventBus().logVoicemailNotification( getApplicationContext(), false );
				}
				else
				{
					/*
					 * Build notification
					 */

					final NotificationCompat.Builder builder = NotificationFactory.createBuilder( this, R.drawable.ic_notification );
					// Mark as a call notification, and as important
					builder.setCategory( Notification.CATEGORY_CALL );
					// The call category and high priority affect how the system ranks and may
					// surface the notification.
					builder.setPriority( Notification.PRIORITY_HIGH );

					// try to set contact large icon
					if ( contact2 != null )
					{
						// The photo becomes the large icon only when the contact exists and
						// loadPhoto returns a bitmap.
						final Bitmap icon = contact2.loadPhoto( this );
						if ( icon != null )
						{
							builder.setLargeIcon( icon );
						}
					}

					// add person. Many Android launchers match this URI to a contact and draw a "badge".
					if ( uriPerson2 != null )
					{
						builder.addPerson( uriPerson2.toString() );
						log.info( "Adding person: " + uriPerson2.toString() );
					}

					// The caller name is the title, and the ticker text doubles as the body and
					// the ticker.
					builder.setContentTitle( displayName );
					builder.setContentText( tickerText );
					builder.setTicker( tickerText );
					builder.setWhen( voicemail.getTimestamp() );

					// intent to open the voicemail, and call back actions
					log.info( "handleMessageNotification() : send VVM notification" );
					// The tap opens this voicemail by id. The call-back, SMS and wearable
					// extensions use the raw caller number, which can be null here.
					NotificationFactory.setOpenVoicemailIntent( builder, this, id );
					NotificationFactory.addCallBackAction( builder, this, callerNumber );
					NotificationFactory.addSmsAction( builder, this, callerNumber );

					// Make actions available on Wear.
					NotificationFactory.extendWearable( builder, this, callerNumber );

					log.info( "handleMessageNotification() : build notification for VM id " + voicemail.getId() + ", sender = " + voicemail.getNumber() );

					// set public version, shown when notification is in "lock screen mode"
					NotificationFactory.applyPublicVersion( builder, this, R.drawable.ic_notification, getString( R.string.notif_new_msg_ticker ), getString( R.string.notif_new_msg_tap_to_consult ), getString( R.string.notif_new_msg_ticker ) );

					// one notification per voicemail, in the group the summary below heads
					builder.setGroup( "group_key_voicemails" );
					// Each voicemail posts under NOTIFICATION_ID_BASE plus its id, so the same
					// voicemail replaces its own notification. The summary below uses
					// NOTIFICATION_ID_BASE itself. Example: a voicemail with id 12 posts at
					// NOTIFICATION_ID_BASE + 12.
					showNotification( builder.build(), NotificationHelper.NOTIFICATION_ID_BASE + (int) voicemail.getId() );

					log.info( "handleMessageNotification() : [1] send analytics VOICEMAIL_NOTIFICATION" );
					OrangeVoicemailApplication.getEventBus().logVoicemailNotification( getApplicationContext(), true );
				}
			}


			// count is at least 1 here because of the early return above, so this block runs on
			// every pass that reaches it.
			if ( count > 0 )
			{
				// is there any waiting new message ?
				// if so, we must notify them manually

				log.info( "handleMessageNotification() : several unread new VMs. Build notification accordingly" );

				// the summary notification is only built outside the native voicemail management
				if ( voicemailService.getSyncMode() != ActivationMode.NATIVE_AND_LOCAL )
				{
					// The summary carries the group key, sound and vibration, and the inbox style
					// filled in the loop.
					final NotificationCompat.Builder builder = NotificationFactory.createBuilder( StackNotificationHandler.this, R.drawable.ic_notification );
					// set group of notifications under same key
					NotificationFactory.groupNotifications( builder, "group_key_voicemails" );
					// set sound and vibration
					NotificationFactory.applySoundAndVibration( builder );

					// build text and title
					final String contentText2 = getString( R.string.notif_new_msg_counter_plural, "" + count );
					final String contentText;
					// The plural text is always computed. The singular resource replaces it only
					// when exactly one voicemail exists.
					if ( count == 1 )
					{
						// display singular version
						contentText = getString( R.string.notif_new_msg_counter, "" + count );
					}
					else
					{
						contentText = contentText2;
					}

					builder.setContentTitle( contentText );
					builder.setContentText( getString( R.string.notif_new_msg_tap_to_consult ) );
					builder.setTicker( contentText );

					inboxStyle.setBigContentTitle( contentText );

					// add summary if > 5 messages
					if ( count > 5 )
					{
						// Lines beyond the first five are counted in the summary text. Example:
						// count 8 gives extraCount 3 and the plural "others" string, while count 6
						// gives extraCount 1 and the singular one.
						final int extraCount = count - 5;
						final String summary = extraCount == 1 ? getString( R.string.notif_new_msg_counter_others, "" + extraCount ) : getString( R.string.notif_new_msg_counter_others_plural, "" + extraCount );
						inboxStyle.setSummaryText( summary );
					}

					// set style
					builder.setStyle( inboxStyle );

					log.info( "handleMessageNotification() : send VVM notification" );

					// general actions
					NotificationFactory.setContentIntentToVoicemails( builder, this );

					// set public version, shown when notification is in "lock screen mode"
					NotificationFactory.applyPublicVersion( builder, this, R.drawable.ic_notification, contentText, getString( R.string.notif_new_msg_tap_to_consult ), contentText );

					// send the notification
					NotificationHelper.postNotification( this, builder.build(), NotificationHelper.NOTIFICATION_ID_BASE );
				}
			}

			// save the most recent voicemail time
			Preferences.getInstance( context ).putLong( "last_notify_time", timestampLatest );

		}
		else
		{
			// not a new message left by a caller:
			// in this case, no account has been set up

			log.info( "handleMessageNotification() : no account setup" );

			// build notification
			final NotificationCompat.Builder builder = NotificationFactory.buildNotification( this, R.drawable.ic_notification, getString( R.string.notif_new_msg_ticker ), null, getString( R.string.notif_new_msg_ticker ) );

			// In this branch the sender, message id and time come straight from the extras rather
			// than from the voicemail store.
			final String messageId = extras.getString( "id" );
			final String sender = extras.getString( "sender" );
			// A missing time key reads as 0. That value is formatted and stored as
			// last_notify_time like any other.
			final long timestamp = extras.getLong( "time" );
			String senderTimestamp = null;

			// The date format comes from the provider info. Without provider info no timestamp
			// text is produced.
			OmtpProviderInfo info = voicemailService.getProviderInfo();

			if ( info != null )
			{
				Date date = new Date( timestamp );
				// The provider's date format pattern is applied with the UK locale, independent of
				// the device locale.
				senderTimestamp = new SimpleDateFormat( info.getDateFormat(), Locale.UK ).format( date );
			}

			// Four content texts cover the cases: sender and time, sender only, time only, or the
			// plain ticker when both are missing.
			if ( sender != null )
			{
				if ( senderTimestamp != null )
				{
					builder.setContentText( String.format( getString( R.string.notif_new_msg ), sender, senderTimestamp ) );
				}
				else
				{
					builder.setContentText( String.format( getString( R.string.notif_new_msg_no_time ), sender ) );
				}
			}
			else
			{
				if ( senderTimestamp != null )
				{
					builder.setContentText( String.format( getString( R.string.notif_new_msg_no_sender ), senderTimestamp ) );
				}
				else
				{
					builder.setContentText( getString( R.string.notif_new_msg_ticker ) );
				}
			}

			// intent to open the voicemail, and call back actions
			NotificationFactory.setOpenVoicemailIntent( builder, this, messageId );
			// The call-back and SMS actions use the sender from the extras, which can be null when
			// the key is absent.
			NotificationFactory.addCallBackAction( builder, this, sender );
			NotificationFactory.addSmsAction( builder, this, sender );

			// Make actions available on Wear.
			NotificationFactory.extendWearable( builder, this, sender );

			NotificationFactory.applyPublicVersion( builder, this, R.drawable.ic_notification, null, getString( R.string.notif_new_msg_tap_to_consult ), getString( R.string.notif_new_msg_ticker ) );

			// Uses the same NOTIFICATION_ID_BASE as the multi-voicemail summary, so each replaces
			// the other.
			showNotification( builder.build(), NotificationHelper.NOTIFICATION_ID_BASE );
			// Stores the timestamp from the extras, unlike the first branch, which stores the
			// newest voicemail time.
			Preferences.getInstance( getApplicationContext() ).putLong( "last_notify_time", timestamp );
			log.info( "handleMessageNotification() : [2] send analytics VOICEMAIL_NOTIFICATION" );
			OrangeVoicemailApplication.getEventBus().logVoicemailNotification( getApplicationContext(), true );
		}
	}


	// ERROR_NOTIFICATION
	// ==================

	/**
	 * Handle provider errors
	 */
	private void handleProviderError(final Bundle extras)
	{
		// build notification
		final NotificationCompat.Builder builder = NotificationFactory.buildNotification( this, R.drawable.ic_notification, getString( R.string.app_name ), null, getString( R.string.app_name ) );

		// A missing or unparsable cause ends the method before the attempt counter is touched.
		final NotificationCodes.ErrorCause cause = BundleParser.getErrorCause( extras );

		if ( cause == null )
		{
			log.error( "handleProviderErrorNotification(): error cause not found" );
			return;
		}

		switch ( cause )
		{
			// Each handled cause only sets the body text, and the airplane case also sets a tap
			// action. Unlisted causes return without posting.
			case SIM_NOT_READY:
				log.info( "handleProviderErrorNotification() : SIM_NOT_READY" );
				builder.setContentText( getString( R.string.notif_sim_not_ready_error ) );
				break;

			case SIM_ABSENT:
				log.info( "handleProviderErrorNotification() : SIM_ABSENT" );
				builder.setContentText( getString( R.string.notif_sim_absent_error ) );
				break;

			case AIRPLANE:
				log.info( "handleProviderErrorNotification() : AIRPLANE" );
				// Tapping the airplane notification opens the system airplane mode settings
				// screen.
				builder.setContentIntent( NotificationFactory.createActionIntent( this, Settings.ACTION_AIRPLANE_MODE_SETTINGS ) );
				builder.setContentText( getString( R.string.notif_airplane_error ) );
				break;

			case UNKNOWN:
				log.info( "handleProviderErrorNotification() : UNKNOWN" );
				builder.setContentText( getString( R.string.notif_unknown_provider_error ) );
				break;

			default:
				log.error( "Unrecognized error cause " + cause.name() );
				return;
		}

		// retry, and maximum n times

		int attempts = settings.getServerSyncAttempts();

		// The counter is shared with the other two connectivity error handlers, and this class
		// only ever increments it. Stored values 0 to 3 each allow one post and raise it to 1
		// through 4, so together the handlers post at most four error notifications.
		if ( attempts <= 3 )
		{
			settings.setServerSyncAttempts( ++attempts );
			log.info( "handleProviderErrorNotification() : #" + settings.getServerSyncAttempts() );
			try
			{
				// Delays posting by three seconds on the work thread, which also holds up the next
				// queued intent for that long.
				Thread.sleep( 3000 );
			}
			catch (final InterruptedException e)
			{
				// Restores the interrupt flag so the job framework can still see the interruption.
				// The notification is posted anyway.
				Thread.currentThread().interrupt();
			}

			// Posts on the shared group id, so each new error replaces the previous one until a
			// CONNECTIVITY_OK case cancels it.
			showNotification( builder.build(), NotificationHelper.NOTIFICATION_ID_GROUP );
		}
		else
		{
			log.info( "handleProviderErrorNotification() : max attempts reached" );
		}
	}

	/**
	 * Handle notification channel connectivity errors
	 */
	private void handleConnectivityError(final Bundle extras)
	{
		// build notification
		final NotificationCompat.Builder builder = NotificationFactory.buildNotification( this, R.drawable.ic_notification, getString( R.string.app_name ), null, getString( R.string.app_name ) );

		// Same structure as handleProviderError, with a different set of causes: no SIM_NOT_READY,
		// but TIMEOUT added.
		final NotificationCodes.ErrorCause cause = BundleParser.getErrorCause( extras );

		if ( cause == null )
		{
			log.error( "handleConnectivityErrorNotification(): error cause not found" );
			return;
		}

		switch ( cause )
		{
			case SIM_ABSENT:
				log.info( "handleConnectivityErrorNotification() : SIM_ABSENT" );
				builder.setContentText( getString( R.string.notif_sim_absent_error ) );
				break;

			case AIRPLANE:
				log.info( "handleConnectivityErrorNotification() : AIRPLANE" );
				builder.setContentIntent( NotificationFactory.createActionIntent( this, Settings.ACTION_AIRPLANE_MODE_SETTINGS ) );
				builder.setContentText( getString( R.string.notif_airplane_error ) );
				break;

			// A timeout notification opens VoicemailsActivity. FLAG_CANCEL_CURRENT replaces any
			// earlier pending intent with request code 0.
			case TIMEOUT:
				log.info( "handleConnectivityErrorNotification() : TIMEOUT" );
				builder.setContentText( getString( R.string.connection_timeout ) );
				// set pending intent to voicemails
				builder.setContentIntent( PendingIntent.getActivity( this, 0, new Intent( this, VoicemailsActivity.class ),
						PendingIntent.FLAG_CANCEL_CURRENT ) );
				break;

			// An unknown cause both asks errorTracker to retry activation and still posts the
			// notification, subject to the attempt limit.
			case UNKNOWN:
				log.info( "handleConnectivityErrorNotification() : UNKNOWN" );
				builder.setContentText( getString( R.string.notif_sms_platform_error ) );
				errorTracker.tryToActivate();
				break;

			default:
				log.error( "Unrecognized error cause " + cause.name() );
				return;
		}

		// retry, and maximum n times

		int attempts = settings.getServerSyncAttempts();

		// Shares the server sync attempt counter and the four-post limit with the provider and
		// data connectivity handlers.
		if ( attempts <= 3 )
		{
			settings.setServerSyncAttempts( ++attempts );
			log.info( "handleConnectivityErrorNotification() : #" + settings.getServerSyncAttempts() );
			try
			{
				Thread.sleep( 3000 );
			}
			catch (final InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}

			showNotification( builder.build(), NotificationHelper.NOTIFICATION_ID_GROUP );
		}
		else
		{
			log.info( "handleConnectivityErrorNotification() : max attempts reached" );
		}
	}



	/**
	 * Handle QUOTA notification (displays a notification to warn user the inbox is almost full or full)
	 */
	private void handleQuota(final Bundle intent)
	{
		// A missing quota key reads as 0, which falls in the below-80 branch and clears the quota
		// state.
		final int quota = intent.getInt( "quota_value", 0 );
		log.info( "handleQuotaNotification() : quota = " + quota );

		// The thresholds split quota into below 80, 80 to 96, and 97 or more. Example: 85 then 98
		// posts the almost-full and then the full notice, a second 98 posts nothing, and 50 resets
		// both flags so a later 85 posts again.
		if ( quota < 80 )
		{
			// Removes any quota notice, since both quota notices share
			// NOTIFICATION_ID_NEW_VOICEMAIL.
			NotificationHelper.cancelNotification( this, NotificationHelper.NOTIFICATION_ID_NEW_VOICEMAIL );

			// reset HomeScreen counters
			settings.setAlmostQuotaNotifiedHomeScreen( false );
			settings.setFullQuotaNotifiedHomeScreen( false );

			log.info( "handleQuotaNotification() : quota < almost full" );
		}
		else if ( quota >= 80 && quota < 97 )
		{
			final NotificationCompat.Builder builder = NotificationFactory.buildNotification( this, R.drawable.ic_notification, getString( R.string.app_name ), null, getString( R.string.app_name ) );
			// Posted once per stay in this range. Clearing the full flag lets a later rise to 97
			// or more post the full notice again.
			if ( !settings.isAlmostQuotaNotifiedHomeScreen() )
			{
				builder.setContentText( getString( R.string.notif_inbox_almost_full ) );

				// HomeScreen notification
				settings.setAlmostQuotaNotifiedHomeScreen( true );
				settings.setFullQuotaNotifiedHomeScreen( false );
				log.info( "handleQuotaNotification() : notify quota is almost full" );
				showNotification( builder.build(), NotificationHelper.NOTIFICATION_ID_NEW_VOICEMAIL );
			}
			else
			{
				log.info( "handleQuotaNotification() : quota almost full already notified" );
			}
		}
		else if ( quota >= 97 )
		{
			final NotificationCompat.Builder builder = NotificationFactory.buildNotification( this, R.drawable.ic_notification, getString( R.string.app_name ), null, getString( R.string.app_name ) );
			// Sets both flags, so dropping from full back to 80–96 does not post the almost-full
			// notice.
			if ( !settings.isFullQuotaNotifiedHomeScreen() )
			{
				builder.setContentText( getString( R.string.notif_inbox_full ) );

				// HomeScreen notification
				settings.setAlmostQuotaNotifiedHomeScreen( true );
				settings.setFullQuotaNotifiedHomeScreen( true );
				log.info( "handleQuotaNotification() : notify quota is full" );
				showNotification( builder.build(), NotificationHelper.NOTIFICATION_ID_NEW_VOICEMAIL );
			}
			else
			{
				log.info( "handleQuotaNotification() : quota full already notified" );
			}
		}
	}




	/**
	 * Handle STATUS_NOTIFICATION
	 */
	private void handleStatus(final Bundle extras)
	{
		// Read once at the start, so every later mode check in this method sees the same value.
		final ActivationMode mode = voicemailService.getSyncMode();

		//
		// tui_number
		//

		if ( extras.containsKey( "tui_number" ) )
		{
			final String tuiNumber = extras.getString( "tui_number" );
			log.info( String.format( "handleStatusNotification() : Updating TUI number of Orange Source with : %s", tuiNumber ) );
			// Only a tui_number key in the extras triggers the update. The value can still be
			// null.
			voicemailManager.updateTuiNumber( tuiNumber );
		}

		//
		// provisionning status / return code
		//
		if ( extras.containsKey( "provisioning_status" ) &&
				extras.containsKey( "return_code" ) )
		{
			// check return code (only logged)

			final ReturnCode code = BundleParser.getReturnCode( extras );
			// The return code is only logged and never changes the flow below.
			if ( code != null )
			{
				switch ( code )
				{

					case SUCCESS:
						log.info( "handleStatusNotification() : rc = SUCCESS" );
						break;

					case SYSTEM_ERROR:
						log.info( "handleStatusNotification() : rc = SYSTEM_ERROR" );
						break;

					case MAILBOX_UNKNOWN:
						log.info( "handleStatusNotification() : rc = MAILBOX_UNKNOWN" );
						break;

					case SUBSCRIBER_ERROR:
						log.info( "handleStatusNotification() : rc = SUBSCRIBER_ERROR" );
						break;

					case VVM_NOT_ACTIVATED:
						log.info( "handleStatusNotification() : rc = VVM_NOT_ACTIVATED" );
						break;

					case VVM_NOT_PROVISIONED:
						log.info( "handleStatusNotification() : rc = VVM_NOT_PROVISIONED" );
						break;

					case VVM_CLIENT_UKNOWN:
						log.info( "handleStatusNotification() : rc = VVM_CLIENT_UKNOWN" );
						break;

					case VVM_MAILBOX_NOT_INITIALIZED:
						log.info( "handleStatusNotification() : rc = VVM_MAILBOX_NOT_INITIALIZED" );
						break;

					default:
						log.error( "handleStatusNotification() : rc = nothing received" );
						break;
				}
			}
			else
			{
				log.error( "handleStatusNotification() : return code not found" );
			}

			// These log lines record the activation flags before this status changes them.
			log.info( "handleStatusNotification() : activation pending = " + settings.isServiceActivationUiConfirmationPending() );
			log.info( "handleStatusNotification() : user has deactivated = " + settings.isUserDeactivate() );
			log.info( "handleStatusNotification() : has been activated = " + settings.isServiceActivated() );
			final OmtpProviderInfo info = voicemailService.getProviderInfo();
			if ( info != null )
			{
				log.info( "handleStatusNotification() : current provider = \n" + info.toString() );
			}

			// check provisionning status
			final ProvisioningStatus status = BundleParser.getProvisioningStatus( extras );
			// A missing status returns before activateComponents and the event post, so the
			// network listener and any waiting screen are left unchanged.
			if ( status == null )
			{
				log.error( "handleStatusNotification(): provisioning status not found" );
				return;
			}

			// Only some statuses set a notification. It is shown after activateComponents, which
			// toggles the network receiver from the status whether or not the service is
			// activated.
			Notification notification = null;

			// Holds the notification chosen by either switch. It is posted only after the
			// components are updated and the event is sent.
			if ( settings.isServiceActivated() )
			{
				// VVM is activated
				// => activate/deactivate the components
				//    regarding the provisioning status given by the server

				switch ( status )
				{
					case SUBSCRIBER_READY:
						log.info( "handleStatusNotification() [ON] : SUBSCRIBER_READY" );
						// user can now fetch greetings
						if ( settings.isFirstLaunch() )
						{
							// Greetings are fetched on first launch only. A full sync follows
							// whenever the sync mode is known.
							voicemailService.triggerGreetingsSync( EnumSet.of( SyncItem.FETCH_GREETINGS_CONTENT ) );
						}
						if ( mode != ActivationMode.UNKNOWN )
						{
							voicemailService.triggerFullSync();
						}
						log.info( "handleStatusNotification() [ON] : VVM activated" );
						break;

					case SUBSCRIBER_NEW:
						log.info( "handleStatusNotification() [ON] : SUBSCRIBER_NEW" );
						// A new subscriber is told through an app notification, and the store is
						// asked to close the new-user state.
						notification = NotificationFactory.buildAppNotification( this, R.string.notif_new_subscriber );
						voicemailService.requestNutClose();
						break;

					case SUBSCRIBER_PROVISIONED:
						log.info( "handleStatusNotification() [ON] : SUBSCRIBER_PROVISIONED" );
						// For any current version code other than 40500063, activation is
						// requested directly. Only for that code does the user deactivation flag
						// decide.
						if ( settings.getCurrentVersionCode() != 40500063 )
						{
							// register VVM to the server !
							requestServiceActivation3();
						}
						else
						{
							// A deactivation from the user clears the activated flag and consumes
							// the user flag, so the next provisioned status with this version code
							// requests activation.
							if ( settings.isUserDeactivate() )
							{
								log.info( "handleStatusNotification() [ON] : comes from the user, no activation requested" );
								OrangeVoicemailApplication.getEventBus().logDeactivation( getApplicationContext(), false );
								settings.setServiceActivated( false );
								settings.setUserDeactivate( false );
								log.info( "handleStatusNotification() [ON] : setServiceActivated(false)" );
							}
							else
							{
								if ( !settings.isUserDeactivate() )
								{
									log.info( "handleStatusNotification() [ON] : comes from an external event, activation requested" );
									OrangeVoicemailApplication.getEventBus().logDeactivation( getApplicationContext(), true );
									// register VVM to the server !
									requestServiceActivation3();
								}
							}
						}
						break;

					case SUBSCRIBER_BLOCKED:
						log.info( "handleStatusNotification() [ON] : SUBSCRIBER_BLOCKED" );
						notification = NotificationFactory.buildAppNotification( this, R.string.notif_blocked_subscriber );
						break;

					// Blocked and unknown subscribers only get a notification here. The listener
					// is switched off by activateComponents afterwards.
					case SUBSCRIBER_UNKNOWN:
						log.info( "handleStatusNotification() [ON] : SUBSCRIBER_UNKNOWN" );
						notification = NotificationFactory.buildAppNotification( this, R.string.notif_unknown_subscriber );
						break;

					default:
						log.error( String.format( "handleStatusNotification() [ON] : unknown status %s", status ) );
				}
			}
			else
			{
				// VVM is not activated
				// 1) try to configure VVM
				// 2) Regarding status, set components

				switch ( status )
				{
					// With the service not activated, each status first updates the mailbox
					// configuration when the mode is NATIVE_AND_LOCAL.
					case SUBSCRIBER_UNKNOWN:
						log.info( "handleStatusNotification() [OFF] : SUBSCRIBER_UNKNOWN" );

						// configure VVM
						if ( mode == ActivationMode.NATIVE_AND_LOCAL )
						{
							voicemailManager.notConfigured();
						}

						log.info( "handleStatusNotification() : set disclaimer = false" );
						// Clears the disclaimer, greeting screen and management selection flags
						// for an unknown subscriber.
						settings.setDisclaimerAccepted( false );
						settings.setGreetingScreenDisplayed( false );
						settings.setVoicemailManagementSelected( false );
						break;

					case SUBSCRIBER_BLOCKED:
						log.info( "handleStatusNotification() [OFF] : SUBSCRIBER_BLOCKED" );

						if ( mode == ActivationMode.NATIVE_AND_LOCAL )
						{
							voicemailManager.notConfigured();
						}

						break;

					// A new subscriber marks the service as activated here. That is why a later
					// status arrives in the activated branch.
					case SUBSCRIBER_NEW:
						log.info( "handleStatusNotification() [OFF] : SUBSCRIBER_NEW" );

						// display init notification
						notification = NotificationFactory.buildAppNotification( this, R.string.notif_new_subscriber );

						// configure VVM
						if ( mode == ActivationMode.NATIVE_AND_LOCAL )
						{
							voicemailManager.configured();
						}

						// Set before the close request, so a status received while that request is
						// running takes the activated branch.
						settings.setServiceActivated( true );

						voicemailService.requestNutClose();
						break;

					// A provisioned subscriber gets activation requested unless the user
					// deactivated. In that case the flag is consumed and nothing is requested.
					case SUBSCRIBER_PROVISIONED:
						log.info( "handleStatusNotification() [OFF] : SUBSCRIBER_PROVISIONED" );

						// configure VVM
						if ( mode == ActivationMode.NATIVE_AND_LOCAL )
						{
							log.info( "handleStatusNotification() [OFF] : VVM can be configured" );
							voicemailManager.canBeConfigured();
						}

						if ( settings.isUserDeactivate() )
						{
							log.info( "handleStatusNotification() [OFF] : comes from the user, no activation requested" );
							OrangeVoicemailApplication.getEventBus().logDeactivation( getApplicationContext(), false );
							settings.setUserDeactivate( false );
						}
						else
						{
							if ( !settings.isUserDeactivate() )
							{
								OrangeVoicemailApplication.getEventBus().logDeactivation( getApplicationContext(), true );
								log.info( "handleStatusNotification() [OFF] : comes from an external event, activation requested" );
								// register VVM to the server !
								log.info( "handleStatusNotification() [OFF] : request service activation" );
								requestServiceActivation3();
							}
						}
						break;

					// A ready subscriber becomes activated and always fetches greetings, unlike
					// the activated branch, which fetches them on first launch only.
					case SUBSCRIBER_READY:
						log.info( "handleStatusNotification() [OFF] : SUBSCRIBER_READY" );

						// configure VVM
						if ( mode == ActivationMode.NATIVE_AND_LOCAL )
						{
							voicemailManager.configured();
						}

						settings.setServiceActivated( true );
						log.info( "handleStatusNotification() [OFF] : VVM activated" );

						// user can now fetch greetings
						voicemailService.triggerGreetingsSync( EnumSet.of( SyncItem.FETCH_GREETINGS_CONTENT ) );
						break;

					default:
						log.warn( String.format( "handleStatusNotification() [OFF] : unknown status %s", status ) );
						break;
				}
			}

			// we can now set the behavior of various components regarding the status

			activateComponents( status );

			// the disclaimer screen waits for the subscriber status
			EventBus.getDefault().post( new SubscriberStatusEvent( status ) );

			// display the notification if not null
			if ( notification != null )
			{
				// Status notifications use NOTIFICATION_ID_ERROR, a different slot from the
				// connectivity errors, so channel recovery does not cancel them.
				showNotification( notification, NotificationHelper.NOTIFICATION_ID_ERROR );
			}
		}
	}


	private void requestServiceActivation3()
	{
		log.info( "requestServiceActivation()" );

		// requestActivation runs on a new thread that is started and not joined. It can still be
		// running after the current work item ends.
		final Thread thread = new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				voicemailService.requestActivation();
			}
		} );
		thread.start();
	}

	/**
	 * Request a refresh of the voicemail list through a local broadcast
	 */
	private void requestVoicemailListRefresh()
	{
		log.info( "requestVoicemailListRefresh()" );

		final Intent intent = new Intent();

		// The category and action are what local receivers must match. A change here must be made
		// on the receiving side as well.
		intent.addCategory( "com.orange.labs.uk.omtp.vvm.CATEGORY_LOCAL_BROADCASTER" );
		intent.setAction( "com.orange.labs.uk.omtp.vvm.ACTION_REFRESH_CALL_LOG_VIEW" );
		final boolean res = LocalBroadcastManager.getInstance( getApplicationContext() ).sendBroadcast( intent );

		// LocalBroadcastManager.sendBroadcast returns false when no registered receiver matched,
		// so a false result is only logged.
		if ( !res )
		{
			log.info( "requestVoicemailListRefresh(): ***failed*** broadcasting ACTION_VOICEMAIL_DATABASE_CHANGE" );
		}
	}




	// DATA CHANNEL (TCP)
	// ==================

	private void handleDataChannel(final Bundle extras)
	{
		// A missing connectivity status ends the method with no state change.
		final NotificationCodes.ConnectivityStatus cs = BundleParser.getConnectivityStatus( extras );
		if ( cs == null )
		{
			log.error( "handleDataChannelNotification(): connectivity status not found" );
			return;
		}

		switch ( cs )
		{
			case CONNECTIVITY_OK:
				log.info( "handleDataChannelNotification() : CONNECTIVITY_OK" );

				// connection is active: reset the number of attempts
				errorTracker.resetActivateAttempts();
				// Connectivity is back, so both errorTracker attempt counts restart from zero. The
				// server sync attempt setting used by the error handlers is a separate counter.
				errorTracker.resetSyncAttempts();

				// The mailbox state is updated before the error notification is removed and the
				// status is checked.
				voicemailManager.dataChannelOk();

				// remove error notification
				NotificationHelper.cancelNotification( this, NotificationHelper.NOTIFICATION_ID_GROUP );
				// A status request is sent only when an account exists, its status is neither NEW
				// nor READY, and the service is activated.
				final Account account = voicemailService.getServiceStatus();
				if ( account != null )
				{
					final ProvisioningStatus status = account.getProvisioningStatus();
					// request the service status unless the subscriber is new or ready
					if ( !( status.equals( ProvisioningStatus.SUBSCRIBER_NEW ) || status.equals( ProvisioningStatus.SUBSCRIBER_READY ) ) )
					{
						if ( settings.isServiceActivated() )
						{
							log.info( "handleDataChannelNotification() : service is activated. Request service status" );
							voicemailService.requestServiceStatus2();
						}
						else
						{
							log.info( "handleDataChannelNotification() :service not activated. NOP" );
						}
					}
				}

				// unset the initial setup network failure flag
				if ( settings.isFirstLaunch() && settings.isFirstLaunchNetFailure() )
				{
					// The first-launch network failure flag set by handleDataConnectivityError is
					// cleared once the data channel works.
					log.info( "Remove initial setup error flag." );
					settings.setFirstLaunchNetFailure( false );
				}

				// reload the voicemail list as network connectivity comes back
				requestVoicemailListRefresh();
				break;

			case CONNECTIVITY_KO:
				log.info( "handleDataChannelNotification() : CONNECTIVITY_KO" );

				// The mailbox state is updated before the cause is examined, so it changes even
				// when no notification follows.
				voicemailManager.noDataChannel();

				handleDataConnectivityError( extras );
				break;

			default:
				break;
		}
	}

	// DATA_CONNECTIVITY_ERROR_NOTIFICATION
	// =====================================

	/**
	 * Handle data channel errors
	 */
	private void handleDataConnectivityError(final Bundle extras)
	{
		// Set the exceptional behavior for our setup
		if ( settings.isFirstLaunch() )
		{
			// Only during first launch is the failure flag set. CONNECTIVITY_OK on the data
			// channel clears it again.
			log.info( "Set an initial setup error flag, for a message that will be displayed on Home Screen" );
			settings.setFirstLaunchNetFailure( true );
		}

		// build notification
		final NotificationCompat.Builder builder = NotificationFactory.buildNotification( this, R.drawable.ic_notification, getString( R.string.app_name ), null, getString( R.string.app_name ) );

		// A missing cause returns after the first-launch flag has already been set.
		final NotificationCodes.ErrorCause cause = BundleParser.getErrorCause( extras );

		if ( cause == null )
		{
			log.error( "handleDataConnectivityError(): error cause not found" );
			return;
		}

		switch ( cause )
		{
			case SIM_ABSENT:
				log.info( "handleDataConnectivityError() : SIM_ABSENT" );
				builder.setContentText( getString( R.string.notif_sim_absent_error ) );
				break;

			case AIRPLANE:
				log.info( "handleDataConnectivityError() : AIRPLANE" );
				builder.setContentIntent( NotificationFactory.createActionIntent( this, Settings.ACTION_AIRPLANE_MODE_SETTINGS ) );
				builder.setContentText( getString( R.string.notif_airplane_error ) );
				break;

			// Sets the no-network text and then falls through into UNKNOWN, which returns. Neither
			// cause posts a notification; both trigger activation and sync retries.
			case NO_NETWORK:
				log.info( "handleDataConnectivityError() : NO_NETWORK" );
				builder.setContentText( getString( R.string.notif_no_network ) );
				// continue on UNKNOWN error

			case UNKNOWN:
				// Both retries are requested on errorTracker. The return skips the attempt counter
				// and notification code below.
				log.info( "handleDataConnectivityError() : UNKNOWN" );
				errorTracker.tryToActivate();
				errorTracker.tryToSync();
				// no notification displayed
				return;

			case AUTHENTICATION:
				log.info( "handleDataConnectivityError() : AUTHENTICATION" );
				// A status request follows only when handleAuthenticationError returns true, which
				// happens only for INVALID_PASSWORD.
				if ( handleAuthenticationError( extras ) )
				{
					// if handleAuthenticationError return true, we have to retry the authentication
					log.info( "handleDataConnectivityError() : request service status" );
					voicemailService.requestServiceStatus2();
				}
				return;

			default:
				log.error( "Unrecognized error cause " + cause.name() );
				return;
		}

		// retry, and maximum n times

		int attempts = settings.getServerSyncAttempts();

		// The same four-post limit on the shared server sync attempt counter as in the other two
		// error handlers.
		if ( attempts <= 3 )
		{
			settings.setServerSyncAttempts( ++attempts );
			log.info( "handleDataConnectivityError() : #" + settings.getServerSyncAttempts() );
			try
			{
				Thread.sleep( 3000 );
			}
			catch (final InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}

			showNotification( builder.build(), NotificationHelper.NOTIFICATION_ID_GROUP );
		}
		else
		{
			log.info( "handleDataConnectivityError() : max attempts reached" );
		}
	}

	///// AUTH ERROR ///

	private boolean handleAuthenticationError(final Bundle extras)
	{
		// A missing auth error returns false, so the caller neither requests a status nor updates
		// the components.
		final NotificationCodes.AuthError authError = BundleParser.getAuthError( extras );
		if ( authError == null )
		{
			log.error( "handleAuthenticationErrorNotification() : auth error not found" );
			return false;
		}

		Notification notification = null;

		// If the notification is still null, just update the provisionning status and leave.

		switch ( authError )
		{
			case NOT_INITIALIZED:
				log.info( "handleAuthenticationErrorNotification() : NOT_INITIALIZED" );

				// VM is not initialized
				if ( settings.isGreetingScreenDisplayed() )
				{
					// The close request is sent only once the greeting screen has been displayed.
					log.info( "Mailbox not initialized, sending XCLOSE_NUT" );
					voicemailService.requestNutClose();
				}

				break;

			case INVALID_PASSWORD:
				log.info( "handleAuthenticationErrorNotification() : INVALID_PASSWORD" );

				// invalid password: ask for new credentials
				log.info( "Invalid password, retrieving new credentials." );
				// Returns before the component update and notification, handing the retry to the
				// caller's status request.
				return true;

			case UNKNOWN_CLIENT:
				log.info( "handleAuthenticationErrorNotification() : UNKNOWN_CLIENT" );

				// no notification should be displayed here
				break;

			case NOT_PROVISIONED:
				log.info( "handleAuthenticationErrorNotification() : NOT_PROVISIONED" );

				notification = NotificationFactory.buildAppNotification( this, R.string.notif_unknown_subscriber );

				break;

			case NOT_ACTIVATED:
				log.info( "handleAuthenticationErrorNotification() : NOT_ACTIVATED" );
				// Activation is requested only when the version code is not 40500063 and the
				// service is already activated. Otherwise a provisioned-subscriber notification is
				// shown.
				if ( settings.getCurrentVersionCode() != 40500063 && settings.isServiceActivated() )
				{
					requestServiceActivation3();
				}
				else
				{
					notification = NotificationFactory.buildAppNotification( this, R.string.notif_provisioned_subscriber );
				}

				log.info( "handleAuthenticationErrorNotification() : VVM not activated" );
				break;

			case BLOCKED_USER:
				log.info( "handleAuthenticationErrorNotification() : BLOCKED_USER" );

				notification = NotificationFactory.buildAppNotification( this, R.string.notif_blocked_subscriber );

				break;

			case UNKNOWN_USER:
				log.info( "handleAuthenticationErrorNotification() : UNKNOWN_USER" );
				notification = NotificationFactory.buildAppNotification( this, R.string.notif_unknown_subscriber );
				break;

			default:
				log.error( "handleAuthenticationErrorNotification(): unkown authentication error " + authError.name() );
				break;
		}

		// set components activation regarding provisionning status
		final Account mailbox = voicemailService.getServiceStatus();
		// After every non-password case, the components follow the account's current provisioning
		// status, not a status derived from the auth error.
		if ( mailbox != null )
		{
			activateComponents( mailbox.getProvisioningStatus() );
		}

		// The notification replaces any connectivity error in the shared group slot.
		if ( notification != null )
		{
			showNotification( notification, NotificationHelper.NOTIFICATION_ID_GROUP );
		}

		// Every case that reaches this point returns false, so the caller does not request a
		// status.
		return false;
	}



	// GREETINGS_ERROR_NOTIFICATION
	// ============================

	private void handleGreetingsError(final Bundle extras)
	{
		// The retry flag is read under a key equal to the greetings error action string.
		// getBoolean returns false when the key is absent.
		final boolean retry = extras.getBoolean( "com.orange.labs.uk.omtp.notification.GREETINGS_ERROR" );
		final NotificationCodes.ErrorCause cause = BundleParser.getErrorCause( extras );
		if ( cause == null )
		{
			log.error( "handleGreetingsErrorNotification(): error cause not found" );
			return;
		}
		switch ( cause )
		{
			// A file access failure posts a fixed notification in the shared group slot, then
			// still honours the retry flag.
			case GREETING_FILES_ACCESS:
			{
				// greetings could not be saved
				showNotification( NotificationFactory.buildNotification( this, R.drawable.ic_notification, getString( R.string.app_name ), getString( R.string.notif_impossible_to_save_greetings ), getString( R.string.app_name ) ).build(), NotificationHelper.NOTIFICATION_ID_GROUP );
			}
			break;

			case GREETING_UPLOAD_ERROR:
				// get the greeting update type
				final SyncItem updateType = BundleParser.getGreetingUpdateType( extras );
				// Early returns in this switch also skip the greetings retry at the end.
				if ( updateType == null )
				{
					log.error( "handleGreetingsErrorNotification() : greeting update type not found" );
					return;
				}

				// get the greeting in error
				if ( updateType == SyncItem.ONLY_CHANGE_REQUIRED || updateType == SyncItem.UPLOAD_REQUIRED )
				{
					// Only upload or change updates name a greeting. Other update types fall
					// through to the retry check with nothing saved.
					final GreetingData greetingType = BundleParser.getGreetingType( extras );
					if ( greetingType == null )
					{
						log.error( "handleGreetingsErrorNotification() : greeting type not found" );
						return;
					}

					// remember we have to update this greeting
					final Set<SyncItem> savedUpdateType = EnumSet.of( updateType );
					// The saved set holds the update type plus the greeting kind. Example:
					// UPLOAD_REQUIRED for NORMAL stores {UPLOAD_REQUIRED, NORMAL}. Other greeting
					// kinds store the update type alone.
					switch ( greetingType )
					{
						case VOICE_SIGNATURE:
							savedUpdateType.add( SyncItem.VOICE_SIGNATURE );
							break;
						case NORMAL:
							savedUpdateType.add( SyncItem.NORMAL );
							break;
						default:
							break;

					}
					log.info( String.format( "Trying to set pending greeting setting type:%s for:%s", updateType.getValue(), greetingType.getValue() ) );
					// The pending set is saved before the sync call, so the sync can see which
					// greeting still needs sending.
					settings.setGreetingUploadPending( savedUpdateType );
					// Asks errorTracker to check connectivity and synchronize, passing false.
					errorTracker.verifyConnectivityAndSynchronize( false );
				}
				break;

			case GREETING_FETCHING_ERROR:
				log.info( "Greeting fetching error notification received" );
				break;

			default:
				log.warn( String.format( "Unknown greeting notification %s", cause ) );
				break;
		}

		// A retry fetches greeting content whatever the cause was, except after the early returns
		// above.
		if ( retry )
		{
			voicemailService.triggerGreetingsSync( EnumSet.of( SyncItem.FETCH_GREETINGS_CONTENT ) );
		}
	}


	// NOTIFICATION CHANNEL (TCP) : line status management
	// ===================================================

	private void handleNotifChannel(final Bundle extras)
	{
		// A missing status ends the method with no state change.
		final NotificationCodes.ConnectivityStatus cs = BundleParser.getConnectivityStatus( extras );
		if ( cs == null )
		{
			log.error( "handleNotifChannelNotification(): connectivity status not found" );
			return;
		}

		switch ( cs )
		{
			case CONNECTIVITY_OK:
				log.info( "handleNotifChannelNotification() : CONNECTIVITY_OK" );

				// The mailbox state is updated first. Then the shared group error notification is
				// removed, the same slot handleConnectivityError posts on.
				voicemailManager.notificationChannelOk();

				// remove error notification
				NotificationHelper.cancelNotification( this, NotificationHelper.NOTIFICATION_ID_GROUP );
				break;

			case CONNECTIVITY_KO:
				log.info( "handleNotifChannelNotification() : CONNECTIVITY_KO" );

				// After the mailbox update, the cause in the same extras decides the text of the
				// error notification.
				voicemailManager.noNotificationChannel();

				// notify user of the connectivity error
				handleConnectivityError( extras );

				break;

			case MESSAGE_WAITING:
				log.info( "handleNotifChannelNotification() : MESSAGE_WAITING" );

				// Message waiting only updates the mailbox state. No notification or sync is
				// started here.
				voicemailManager.messageWaiting();
				break;

			default:
				break;
		}
	}


	// METADATA_ACTION
	// ===============

	/**
	 * Handle METADATA_ACTION: stores which greetings are available
	 */

	private void handleMetadataAction(final Bundle extras)
	{
		// extract string
		final String metadataValue = extras.getString( "metadata_value", "" );

		// Each greeting name found in the text sets one bit: personal 1, voiceSignature 2,
		// busyGreeting 4, extendedAbsenceGreeting 8. Example: "personal,busyGreeting" gives 1 | 4
		// = 5. A missing key gives the empty string and 0.
		int flags = 0;
		// contains matches substrings, so a name anywhere in the text sets its bit, whatever the
		// separators.
		if ( metadataValue.contains( "personal" ) )
		{
			flags = flags | 1;
		}
		if ( metadataValue.contains( "voiceSignature" ) )
		{
			flags = flags | 2;
		}
		if ( metadataValue.contains( "busyGreeting" ) )
		{
			flags = flags | 4;
		}
		if ( metadataValue.contains( "extendedAbsenceGreeting" ) )
		{
			flags = flags | 8;
		}
		// The whole mask is overwritten each time, so greetings absent from the latest metadata
		// lose their bit.
		settings.setFlagGreetingAbility( flags );
	}


	@Override
	public void onCreate()
	{
		// The superclass must be set up before the fields are resolved.
		super.onCreate();

		// All four fields are filled here. Android calls onCreate before any work reaches
		// onHandleWork, so the handlers can use them.
		final DependencyResolver d = DependencyResolver.getInstance();
		this.voicemailManager = d.getMailboxManager();
		this.settings = d.getNetworkClient();
		this.voicemailService = d.getPreferenceStore();
		this.errorTracker = d.getSyncManager();

	}

	/**
	 * This function will dispatch the notification received from the library to a function to handle it
	 */
	@Override
	protected void onHandleWork(@NonNull final Intent intent)
	{
		//
		// get the notification intent
		//

		if ( intent == null )
		{
			log.info( "onHandleWork() : intent is null" );
			return;
		}

		// The account and activation state are only logged. Dispatch below does not depend on
		// them.
		final Account account = voicemailService.getServiceStatus();
		if ( account != null )
		{
			log.info( "onHandleWork() : mobile service is activated = " + settings.isServiceActivated() );
			final ProvisioningStatus status = account.getProvisioningStatus();
			if ( status != null )
			{
				log.info( "onHandleWork() : provisionning status = " + status.toString() );
			}
			else
			{
				log.info( "onHandleWork() : no status available" );
			}
		}
		else
		{
			log.info( "onHandleWork() : no account" );
		}

		// The action chooses the handler and the extras go to it. An action not listed falls out
		// of the switch with no effect.
		final String action = intent.getAction();
		final Bundle extras = intent.getExtras();
		log.info( String.format( "onHandleWork() : Processing the incoming intent with action: %s", action ) );

		// discriminate using action
		switch ( action )
		{
			// Each stack action maps to exactly one handler. The channel actions can lead to
			// nested error handling inside their handlers.
			case "com.orange.labs.uk.omtp.notification.MESSAGE":
				handleMessageNotification( extras );
				break;

			case "com.orange.labs.uk.omtp.notification.PROVIDER":
				handleProviderError( extras );
				break;

			case "com.orange.labs.uk.omtp.notification.QUOTA":
				handleQuota( extras );
				break;

			case "com.orange.labs.uk.omtp.notification.GREETINGS_ERROR":
				handleGreetingsError( extras );
				break;

			// A TUI language change failure only shows a toast, and only when the app is in the
			// foreground.
			case "com.orange.labs.uk.omtp.notification.CHANGE_TUI_LANGUAGE_FAILURE":
				showToast( R.string.change_tui_failure );
				break;

			case "com.orange.labs.uk.omtp.notification.METADATA_ACTION":
				handleMetadataAction( extras );
				break;

			case "com.orange.labs.uk.omtp.notification.STATUS":
				handleStatus( extras );
				break;

			case "com.orange.labs.uk.omtp.notification.NOTIF_CHANNEL":
				handleNotifChannel( extras );
				break;

			case "com.orange.labs.uk.omtp.notification.DATA_CHANNEL":
				handleDataChannel( extras );
				break;
		}

	}

}
