package com.orange.vvm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What Android does and Robolectric does not: each delivery of an ordered broadcast has its own
 * result. Robolectric sets a receiver's result when it queues the delivery, so a second ordered
 * broadcast queued for the same receiver (the stack's threads send them one after the other)
 * replaces the first one's, and the second delivery then finds its result finished ("Broadcast
 * already finished"). Here a receiver keeps its queued results in order and each delivery gets
 * the oldest. Registered for every test in robolectric.properties.
 */
@Implements(BroadcastReceiver.class)
public class OrderedBroadcastResults extends ShadowBroadcastReceiver {

    @RealObject
    private BroadcastReceiver self;

    private final Deque<BroadcastReceiver.PendingResult> queued = new ArrayDeque<>();

    @Implementation
    protected void setPendingResult(BroadcastReceiver.PendingResult result) {
        synchronized (queued) {
            if (result != null) {
                queued.add(result);
            }
            ReflectionHelpers.setField(BroadcastReceiver.class, self, "mPendingResult", queued.peek());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        try {
            super.onReceive(context, intent, abort);
        } finally {
            synchronized (queued) {
                queued.poll();
                ReflectionHelpers.setField(BroadcastReceiver.class, self, "mPendingResult", queued.peek());
            }
        }
    }
}
