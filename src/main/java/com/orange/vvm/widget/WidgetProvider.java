package com.orange.vvm.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.orange.labs.uk.omtp.voicemail.VoicemailStore2;
import com.orange.vvm.R;
import com.orange.vvm.activities.VoicemailsActivity;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.util.Logger2;

public class WidgetProvider extends AppWidgetProvider {
    private static final Logger2 LOG = Logger2.forClass(WidgetProvider.class);

    private static int countUnreadMessages() {
        int nb_unread_messages = DependencyResolver.getInstance().getPreferenceStore().listVoicemails(
                false,
                VoicemailStore2.SortOrder.DESCENDING
        ).size();

        LOG.info(nb_unread_messages + " unread messages");
        return nb_unread_messages;
    }

    private static void updateViews(Context context, RemoteViews remote_views, int nb_unread_messages) {
        // Initialiser les intents, les associer à une actions sur le layout général
        Intent intent = new Intent(context, VoicemailsActivity.class);
        PendingIntent pending_intent = PendingIntent.getActivity(context, 0, intent, 0);
        remote_views.setOnClickPendingIntent(R.id.root_layout, pending_intent);

        // Adapter la vue aux données
        remote_views.setImageViewResource(R.id.image, nb_unread_messages == 0 ? R.drawable.widget_bg_no_vm : R.drawable.widget_bg);
        remote_views.setViewVisibility(R.id.nb_unread_voicemails, nb_unread_messages == 0 ? View.GONE : View.VISIBLE);
        remote_views.setTextViewText(R.id.nb_unread_voicemails, String.valueOf(nb_unread_messages));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.orange.vvm.action.PROVIDER_CHANGED".equals(action)) {
            // Créer une vue qui sera adaptée par la suite
            RemoteViews remote_views = new RemoteViews(context.getPackageName(), R.layout.widget);
            int nb_unread_messages = countUnreadMessages();

            // Adapter la vue aux données
            updateViews(context, remote_views, nb_unread_messages);

            ComponentName component_name = new ComponentName(context, WidgetProvider.class);
            AppWidgetManager app_widget_manager = AppWidgetManager.getInstance(context);
            app_widget_manager.updateAppWidget(component_name, remote_views);
        }
        else {
            // Afin de pouvoir capturer les action predefinies
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager app_widget_manager, int[] app_widget_ids) {
        LOG.info("Update Widget");
        int nb_unread_messages = countUnreadMessages();

        for (int widget_index = 0; widget_index < app_widget_ids.length; widget_index += 1) {
            int app_widget_id = app_widget_ids[widget_index];

            // Determiner si ce widget se situe sur l'ecran de lock ~
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Bundle bundle = app_widget_manager.getAppWidgetOptions(app_widget_id);
                boolean is_from_lockscreen = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1) == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD;
                LOG.info("is widget from lockscreen = " + is_from_lockscreen);
            }

            // Créer une vue qui sera adaptée par la suite
            RemoteViews remote_views = new RemoteViews(context.getPackageName(), R.layout.widget);

            // Adapter la vue aux données
            updateViews(context, remote_views, nb_unread_messages);

            // Mettre à jour la vue
            app_widget_manager.updateAppWidget(app_widget_id, remote_views);

        }
    }

}
