package com.orange.vvm.greeting;

import app.voicemail.greeting.GreetingData;

import com.orange.vvm.dependency.DependencyResolver;

/**
 * Recording state of a greeting: RECORDED once the store holds a non-empty file for it.
 */
public enum GreetingStatus {
    RECORDED,
    NOT_RECORDED;

    public static GreetingStatus fromMessage(GreetingData greeting) {
        return DependencyResolver.getInstance().getPreferenceStore().getGreetingLength(greeting) > 0 ? RECORDED : NOT_RECORDED;
    }
}
