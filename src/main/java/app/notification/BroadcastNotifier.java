/*
 * Sends each notification as an ordered broadcast limited to this app's package, using the
 * notification's action as the intent action and its extras as the intent extras.
 */
package app.notification;

import android.content.Context;
import android.content.Intent;
import com.orange.vvm.util.Logger2;

public class BroadcastNotifier implements NotificationListener {
    private static final Logger2 LOG = Logger2.forClass(BroadcastNotifier.class);

    private final Context context;
    public BroadcastNotifier(Context context) {
        this.context = context;
    }

    @Override
    public void onNotification(Notification notification) {
        LOG.info(String.format("Broadcasting notification: %s", notification));
        Intent intent = new Intent(notification.getAction());
        // Only receivers inside this app's own package get the intent.
        intent.setPackage(context.getPackageName());
        intent.putExtras(notification.getExtras());
        // A null permission means receivers need no permission. Ordered delivery runs them one at
        // a time.
        context.sendOrderedBroadcast(intent, null /* receiverPermission */);
    }
}
