package com.orange.authentication.lowLevelApi.impl;

import java.io.Serializable;

/**
 * Serializable holder for a single int set at construction.
 */
public class IntHolder implements Serializable {

    private int value;

    /**
     * holds the given value.
     *
     * @param value the value to set
     */
    public IntHolder(int value) {
        this.value = value;
    }
}
