package com.orange.authentication.lowLevelApi.impl;

import java.io.Serializable;

public class ConnectionType implements Serializable {
    private static final String networkValues[] = {"mobile", "internet", "merged", "nsru", "all"};
    private String network = "all";
    private int code;

    /**
     * constructor for -  CODE VAR. : connection type.
     */
    public ConnectionType(int tech) {
        // Codes map as 0 to nsru, 1 to internet, 2 to mobile and 3 to merged. Other codes keep
        // network "all" while code stores the raw value, e.g. 7 gives "all" and getCode() 7.
        this.code = tech;
        if (tech == 2)
            this.network = "mobile";
        else if (tech == 1)
            this.network = "internet";
        else if (tech == 3)
            this.network = "merged";
        else if (tech == 0)
            this.network = "nsru";
    }

    /**
     * Get connection types for Network.
     */
    protected static String[] getNetworkValues() {
        // Returns the shared array, not a copy.
        return networkValues;
    }

    /**
     * get network.
     */
    protected String getNetwork() {
        return network;
    }

    /**
     * get code.
     */
    protected int getCode() {
        return code;
    }

    /**
     * check is mobile.
     */
    protected boolean isMobile() {
        return "mobile".equals(this.network);
    }

    /**
     * check  is internet.
     */
    protected boolean isInternet() {
        return "internet".equals(this.network);
    }

    /**
     * check is merged connection.
     */
    protected boolean isMerged() {
        return "merged".equals(this.network);
    }

    /**
     * check is nsru.
     */
    protected boolean isNsru() {
        return "nsru".equals(this.network);
    }

    /**
     * check for  all connections.
     */
    protected boolean isAll() {
        return "all".equals(this.network);
    }
}
