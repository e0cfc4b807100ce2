package com.orange.labs.uk.omtp.service.fetch;

import android.content.Intent;

/**
 * Handles a greeting fetch request (action com.orange.labs.uk.omtp.GREETING_FETCH).
 */
public interface GreetingHandler {

    void handle(Intent intent);
}
