/*
 * Maps app-level event keys to Firebase Analytics events and sends them with a fixed set of extra
 * parameters. A static initializer fills two registries: one from view ids to event keys, and one
 * from event keys to AnalyticsEvent descriptions. The log methods look up the key, copy the
 * registered fields into a fresh Bundle, add at most one value under the key itself, append the
 * common parameters and send the event through FirebaseAnalytics. Keys that are not registered are
 * dropped without any error. Several methods send a fixed key back through the application event
 * bus instead of calling Firebase directly.
 */
package com.orange.vvm.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.R;
import com.orange.vvm.util.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class to track events in Firebase Analytics.
 */
public class FirebaseAnalyticsTracker implements AnalyticsTracker {
    /**
     * Used only by logVoicemailNotification to record the status it is about to report.
     */
    private static final Logger2 logger = Logger2.forClass(FirebaseAnalyticsTracker.class);

    /**
     * Per instance and initially true. When false, the registry-based log methods and logEventById
     * send nothing. The proxy holds a single instance, so this effectively acts as a global
     * switch.
     */
    private boolean enabled = true;

    /**
     * Maps a view id to a key that must also be registered in eventsByName; otherwise logEventById
     * resolves the id but logEvent drops the event. For example, R.id.share_button maps to
     * click_share, which is registered under view_message.
     */
    private static final Map<Integer, String> clickEventNames = new HashMap<>();

    /**
     * Keyed by itemId, except for miss_notification, which is keyed by its event name. Because
     * this is a HashMap, registering the same key twice keeps only the later entry.
     */
    private static final Map<String, AnalyticsEvent> eventsByName = new HashMap<>();


    static {
        // Runs once, when the class is loaded, so both maps are complete before any instance can
        // log. Each id here resolves to a key registered further down.
        clickEventNames.put(R.id.play_button, "click_play_list");
        clickEventNames.put(R.id.play_voicemail_button, "click_play_voicemail");
        clickEventNames.put(R.id.share_button, "click_share");
        clickEventNames.put(R.id.create_own_greeting_button, "click_personalize");
        clickEventNames.put(R.id.create_from_template_button, "click_nomprenom");
        clickEventNames.put(R.id.choose_app_btn, "click_notif_app");
        clickEventNames.put(R.id.choose_native_btn, "click_notif_calllog");
        clickEventNames.put(R.id.call_button, "click_phone_voicemail");
        clickEventNames.put(R.id.send_sms_button, "click_sms_voicemail");
        clickEventNames.put(R.id.delete_button, "click_delete_voicemail");
        clickEventNames.put(R.id.add_favorite_button, "click_favorite_voicemail");
        clickEventNames.put(R.id.contact_image, "click_contact_voicemail");
        clickEventNames.put(R.id.archive_button, "click_archive_voicemail");

        // Blocks of select_content events, grouped by content_type (the screen or area). Each uses
        // nr for item_name and item_category.
        addSelectContentEvent("a12_migration", "click_a12_install");
        addSelectContentEvent("a12_migration", "click_a12_update");
        addSelectContentEvent("a12_migration", "click_a12_launch");

        addSelectContentEvent("list_messages", "click_voicemail");
        addSelectContentEvent("list_messages", "click_play_list");
        addSelectContentEvent("list_messages", "click_contact_add_list");
        addSelectContentEvent("list_messages", "click_contact_show_list");
        addSelectContentEvent("list_messages", "click_phone_list");
        addSelectContentEvent("list_messages", "click_sms_list");
        addSelectContentEvent("list_messages", "click_delete_list");
        addSelectContentEvent("list_messages", "click_archive_list");
        addSelectContentEvent("list_messages", "click_favorite_on_list");
        addSelectContentEvent("list_messages", "click_favorite_off_list");
        addSelectContentEvent("list_messages", "click_seekbar_list");
        addSelectContentEvent("list_messages", "click_reload");
        addSelectContentEvent("list_messages", "click_voicemail_not_downloaded");
        addSelectContentEvent("list_messages", "click_small_play_voicemail");
        addSelectContentEvent("list_messages", "click_multiple_delete_yes");
        addSelectContentEvent("list_messages", "longpress_delete_list");
        addSelectContentEvent("list_messages", "click_select_none");
        addSelectContentEvent("list_messages", "click_select_all");
        // A key whose value is sent as an extra parameter. The last argument labels the value type
        // (count, boolean or string) in item_category, and item_name is null. For example,
        // logEventWithInt(ctx, "voicemail_duration", 12) sends select_content with content_type
        // list_messages, item_category count and voicemail_duration=12.
        addSelectContentWithParamEvent("select_content", "list_messages", "voicemail_duration", "count");

        addSelectContentEvent("view_message", "click_play_voicemail");
        addSelectContentEvent("view_message", "click_share");
        addSelectContentEvent("view_message", "click_phone_voicemail");
        addSelectContentEvent("view_message", "click_sms_voicemail");
        addSelectContentEvent("view_message", "click_delete_voicemail");
        addSelectContentEvent("view_message", "click_close_voicemail");
        addSelectContentEvent("view_message", "click_favorite_voicemail");
        addSelectContentEvent("view_message", "click_contact_voicemail");
        addSelectContentEvent("view_message", "click_archive_voicemail");
        addSelectContentEvent("view_message", "click_more_v2t");

        addSelectContentEvent("side_menu", "click_menu_v2t");
        addSelectContentEvent("side_menu", "click_greetings");
        addSelectContentEvent("side_menu", "click_pref");
        addSelectContentEvent("side_menu", "click_about");
        addSelectContentEvent("side_menu", "click_help");
        addSelectContentEvent("side_menu", "click_trust_badge");
        addSelectContentEvent("side_menu", "click_appsplus");
        addSelectContentEvent("side_menu", "click_rate");
        addSelectContentEvent("side_menu", "open_huawei_protected-apps_list");
        addSelectContentEvent("side_menu", "click_orange_telephone");

        addSelectContentEvent("subscribe_v2t", "click_subscribe_v2t");
        addSelectContentEvent("subscribe_v2t", "click_unsubscribe_v2t");

        addSelectContentEvent("greetings", "click_personalize");
        addSelectContentEvent("greetings", "click_nomprenom");

        // Intended for logEventWithBoolean: the value is stored as a boolean under the key
        // vvm_activate.
        addSelectContentWithParamEvent("select_content", "preferences", "vvm_activate", "boolean");
        addSelectContentEvent("preferences", "click_notif_app");
        addSelectContentEvent("preferences", "click_notif_calllog");
        addSelectContentEvent("preferences", "change_notif_sound");

        addSelectContentEvent("help", "click_support");
        addSelectContentEvent("help", "click_activate_support");
        addSelectContentEvent("help", "click_assist");

        addSelectContentEvent("three_dot_menu", "click_delete_menudot");
        addSelectContentEvent("three_dot_menu", "click_refresh_menudot");
        addSelectContentEvent("three_dot_menu", "click_speaker_off_menu");
        addSelectContentEvent("three_dot_menu", "click_speaker_on_menu");

        addSelectContentEvent("others", "autorisation_batterie");
        addSelectContentEvent("others", "click_to_add_vvm_into_data_saver_whitelist");
        addSelectContentWithParamEvent("select_content", "others", "use_remote_command", "string");
        addSelectContentEvent("others", "enable_notification");

        // Custom events use or_system as the Firebase event name instead of select_content, with
        // subscribe_v2t or erable as content_type.
        addCustomEvent("or_system", "subscribe_v2t", "v2t_not_subscribed");
        addCustomEvent("or_system", "subscribe_v2t", "v2t_subscribed");
        addCustomEvent("or_system", "subscribe_v2t", "authentication_error");
        addCustomEvent("or_system", "subscribe_v2t", "authentication_success");
        addCustomEvent("or_system", "subscribe_v2t", "authent_event_occur");

        addCustomEvent("or_system", "erable", "erable_init_request");
        addCustomEvent("or_system", "erable", "erable_versioning_request");
        addSelectContentWithParamEvent("or_system", "erable", "erable_response", "string");

        // The Firebase event name is accessibility_tools, and each measured setting becomes the
        // content_type. The key is the parameter name, so logEventWithStringParam(ctx,
        // "param_font_scale", v) sends param_font_scale=v.
        addSelectContentWithParamEvent("accessibility_tools", "a11y_talkback_enabled", "param_screen_reader", "string");
        addSelectContentWithParamEvent("accessibility_tools", "a11y_font_scale", "param_font_scale", "string");
        addSelectContentWithParamEvent("accessibility_tools", "a11y_orientation", "param_screen_orientation", "string");
        addSelectContentWithParamEvent("accessibility_tools", "a11y_screen_size", "param_screen_size", "string");
        addSelectContentWithParamEvent("accessibility_tools", "a11y_inverse_video", "param_inverse_video", "string");

        addCustomEvent("or_system", "others", "disclaimer_vvm_activated");
        addCustomEvent("or_system", "others", "pending_voicemail");
        addSelectContentWithParamEvent("or_system", "others", "dual_sim", "string");
        addSelectContentWithParamEvent("or_system", "others", "nb_voicemail", "count");
        addSelectContentWithParamEvent("or_system", "others", "nb_recovered_voicemails", "count");

        // Each error name is sent under the single Firebase event or_error, with content_type nr
        // and the error name as item_id.
        addErrorEvent("provision_status_unknown");
        addErrorEvent("activation_timeout");
        addErrorEvent("duration_minus_one_second");
        addErrorEvent("airplane_enabled");
        addErrorEvent("greeting_sync_failure");
        addErrorEvent("greeting_sync_internal_failure");
        addErrorEvent("vvm_service_disabled");
        addErrorEvent("sim_absent");
        addErrorEvent("sim_not_ready");
        addErrorEvent("connection_timeout");
        addErrorEvent("subscriber_blocked");
        addErrorEvent("account_disabled");
        addErrorEvent("service_unavailable");
        addErrorEvent("unknown_authentication_error");
        addErrorEvent("no_network");
        addErrorEvent("unknown_sync_error");
        addErrorEvent("box_full");
        addErrorEvent("box_almost_full");
        addErrorEvent("subscriber_unknown");

        // The only entry keyed by its event name instead of an itemId; item_id and item_name are
        // null in the sent bundle.
        addMissedNotificationEvent("miss_notification", "nr", "nr");

        // These keys are the targets of logOtInstallState, logVoicemailNotification and
        // logDeactivation, which send them through the event bus.
        addSelectContentEvent("others", "vvm_ot_installed");
        addSelectContentEvent("others", "vvm_ot_not_installed");
        addSelectContentEvent("others", "vvm_msg_notification");
        addSelectContentEvent("others", "vvm_msg_no_notification_ot_installed");
        addSelectContentEvent("others", "vvm_msg_no_notification_ot_not_installed");
        addSelectContentEvent("others", "vvm_deactivated_native");
        addSelectContentEvent("others", "vvm_deactivated_manual");

    }

    private void addCommonParams(Bundle bundle) {
        if (bundle == null ) {
            bundle = new Bundle();
        }
        // Common parameters are put after the event-specific ones, so a registered key with one of
        // these names would be overwritten by the fixed value.
        bundle.putString("dom", "com+");
        bundle.putString("canal", "mobile_and");
        bundle.putString("couleur", "");
        bundle.putString("univers", "ofr-app-mvv");
        bundle.putString("seg_marche", "");
        // Sends oui when OrangeVoicemailApplication.isActivated() returns true and non otherwise;
        // the value is read each time an event is sent.
        bundle.putString("authentifie", com.orange.vvm.OrangeVoicemailApplication.isActivated() ? "oui" : "non");
        bundle.putString("env", "prod");
    }

    /**
     * Register a new known error that can occurs.
     * @param errorName the error name
     */
    private static void addErrorEvent(String errorName) {
        // Example: addErrorEvent("box_full") registers the key box_full as event or_error,
        // content_type nr, item_id box_full, and nr for item_name and item_category.
        eventsByName.put(errorName, new AnalyticsEvent("or_error","nr", errorName));
    }

    /**
     * Register a new known missed notification.
     * @param eventName the missed notification name
     * @param contentType content type of the event
     * @param itemCategory item category
     */
    private static void addMissedNotificationEvent(String eventName, String contentType, String itemCategory) {
        // item_id and item_name are registered as null.
        eventsByName.put(eventName, new AnalyticsEvent(eventName,contentType, null, null, itemCategory));
    }

    /**
     * Register a new firebase select_content event.
     * @param contentType content type of the event
     * @param itemId item id
     */
    private static void addSelectContentEvent(String contentType, String itemId) {
        // Uses the three-argument constructor, so item_name and item_category are nr.
        eventsByName.put(itemId, new AnalyticsEvent("select_content",contentType, itemId));
    }

    /**
     * Add a Custom event
     */
    private static void addCustomEvent(String eventName, String contentType, String itemId) {
        // Like addSelectContentEvent but with a caller-chosen Firebase event name.
        eventsByName.put(itemId, new AnalyticsEvent(eventName,contentType,itemId));
    }

    /**
     * item_name is null, and item_category holds the value-type label.
     */
    private static void addSelectContentWithParamEvent(String eventName, String contentType, String itemId, String itemCategory) {
        eventsByName.put(itemId, new AnalyticsEvent(eventName,contentType, itemId, null, itemCategory));
    }

    @Override
    public void logEvent(Context context, String event, Bundle params) {
        // When disabled, nothing is looked up or sent.
        if (this.enabled){

            // An unknown key gives null, and the call does nothing.
            AnalyticsEvent eventForKey  = eventsByName.get(event);
            if (eventForKey != null) {
                Bundle eventBundle = new Bundle();
                // fill Required params
                eventBundle.putString("content_type", eventForKey.contentType);
                eventBundle.putString("item_id", eventForKey.itemId);
                eventBundle.putString("item_name", eventForKey.itemName);
                eventBundle.putString("item_category", eventForKey.itemCategory);

                // Runs after the four item fields so that the common parameters are added to the
                // same bundle that is sent.
                addCommonParams(eventBundle);

                // The Firebase event name comes from the registry, not from the key. For example,
                // the key click_share is sent as select_content with item_id click_share.
                FirebaseAnalytics.getInstance(context).logEvent(eventForKey.eventName, eventBundle);
            }

        }
    }

    @Override
    public void setEnabled(Context context, boolean enabled) {
        // Only the flag is changed; context is not used.
        this.enabled = enabled;
    }

    @Override
    public void logViewItem(Context context, String itemId) {
        // Builds the bundle directly, without the registry or the common parameters, and sends a
        // Firebase view_item event whose item_id is the given tab.
        Bundle params = new Bundle();
        params.putString("item_id", itemId);
        params.putString("item_name", "nr");
        params.putString("item_category", "nr");

        FirebaseAnalytics.getInstance(context).logEvent("view_item", params);
    }

    @Override
    public void logOtInstallState(Context context, boolean otInstalled) {
        // Chooses one of two registered keys and sends it through the application event bus with
        // no params.
        com.orange.vvm.OrangeVoicemailApplication.getEventBus().logEvent(context, otInstalled ? "vvm_ot_installed" : "vvm_ot_not_installed", null);
    }

    @Override
    public void logEventWithOptionalParam(Context context, String event, String value) {
        if (this.enabled) {

            // Same lookup and bundle layout as logEvent; only the extra value below differs.
            AnalyticsEvent eventForKey  = eventsByName.get(event);
            if (eventForKey != null) {
                Bundle bundle = new Bundle();
                // fill Required params
                bundle.putString("content_type", eventForKey.contentType);
                bundle.putString("item_id", eventForKey.itemId);
                bundle.putString("item_name", eventForKey.itemName);
                bundle.putString("item_category", eventForKey.itemCategory);
                // fill optional params
                if (value != null) {
                    // The value is stored under the event key itself. A null value leaves the key
                    // out, which makes the parameter optional.
                    bundle.putString(event,value);
                }
                addCommonParams(bundle);

                FirebaseAnalytics.getInstance(context).logEvent(eventForKey.eventName, bundle);
            }

        }

    }

    @Override
    public void logEventWithBoolean(Context context, String event, boolean value) {
        if (this.enabled) {

            AnalyticsEvent eventForKey  = eventsByName.get(event);
            if (eventForKey != null) {
                Bundle bundle = new Bundle();
                // fill Required params
                bundle.putString("content_type", eventForKey.contentType);
                bundle.putString("item_id", eventForKey.itemId);
                bundle.putString("item_name", eventForKey.itemName);
                bundle.putString("item_category", eventForKey.itemCategory);
                // fill optional params
                bundle.putBoolean(event,value);
                // The boolean has already been put under the event key, for example
                // vvm_activate=true, before the common parameters are added.
                addCommonParams(bundle);

                FirebaseAnalytics.getInstance(context).logEvent(eventForKey.eventName, bundle);
            }

        }
    }

    @Override
    public void logEventWithInt(Context context, String event, int value) {
        if (this.enabled) {

            AnalyticsEvent eventForKey  = eventsByName.get(event);
            if (eventForKey != null) {
                Bundle bundle = new Bundle();
                // fill Required params
                bundle.putString("content_type", eventForKey.contentType);
                bundle.putString("item_id", eventForKey.itemId);
                bundle.putString("item_name", eventForKey.itemName);
                bundle.putString("item_category", eventForKey.itemCategory);
                // fill optional params
                bundle.putInt(event,value);
                // Example: logEventWithInt(ctx, "nb_voicemail", 3) sends or_system with
                // content_type others, item_id nb_voicemail, item_category count and
                // nb_voicemail=3.
                addCommonParams(bundle);

                FirebaseAnalytics.getInstance(context).logEvent(eventForKey.eventName, bundle);
            }

        }
    }

    @Override
    public void logEventById(Context context, int id, Bundle params) {
        // Ids that are not mapped, or a disabled tracker, make this a no-op.
        if (this.enabled && clickEventNames.containsKey(id)) {
            String contentEventName = clickEventNames.get(id);
            // Passes the resolved key to logEvent, which checks enabled again and performs the
            // registry lookup.
            logEvent(context, contentEventName, params);
        }
    }

    @Override
    public void logVoicemailNotification(Context context, boolean withVoicemail) {
        // Chooses between the two no-notification keys based on this check; it is ignored when
        // withVoicemail is true.
        boolean otInstall = com.orange.vvm.util.VoicemailUtils.isDialerInstalled(context);
        logger.info("setVoicemailNotification() : track event - status = " + withVoicemail + ", OT installed = " + otInstall);

        // true gives vvm_msg_notification; false gives one of the two no-notification keys,
        // depending on the dialer check above.
        com.orange.vvm.OrangeVoicemailApplication.getEventBus().logEvent(context,
                withVoicemail ? "vvm_msg_notification" :
                        (otInstall ? "vvm_msg_no_notification_ot_installed" : "vvm_msg_no_notification_ot_not_installed"), null
        );
    }

    @Override
    public void logEventWithStringParam(Context context, String event, String value) {
        if (this.enabled) {

            AnalyticsEvent eventForKey  = eventsByName.get(event);
            if (eventForKey != null) {
                Bundle bundle = new Bundle();
                // fill Required params
                bundle.putString("content_type", eventForKey.contentType);
                bundle.putString("item_id", eventForKey.itemId);
                bundle.putString("item_name", eventForKey.itemName);
                bundle.putString("item_category", eventForKey.itemCategory);
                // fill optional params
                bundle.putString(event,value);
                // Unlike logEventWithOptionalParam, the value is put even when it is null.
                addCommonParams(bundle);

                FirebaseAnalytics.getInstance(context).logEvent(eventForKey.eventName, bundle);
            }

        }
    }

    @Override
    public void logDeactivation(Context context, boolean native_deactivation) {
        // Both keys are registered under others as select_content events.
        String eventName = (native_deactivation) ? "vvm_deactivated_native" : "vvm_deactivated_manual";
        OrangeVoicemailApplication.getEventBus().logEvent(context, eventName, null);
    }
}
