/*
 * Normalizes a scope name to one of five known scopes, matched without regard to case and stored
 * in its lowercase form. Anything else, null included, stays "all". scopeValues lists the five
 * scopes plus "all".
 */
package com.orange.authentication.lowLevelApi.impl;

import java.io.Serializable;

public class IdentityScope implements Serializable {
    private static String principalScope = "principal";
    private static String multibalScope = "multibal";
    private static String nsruScope = "nsru";
    private static String externalScope = "external";
    private static String collectiveScope = "collective";
    private static String allScope = "all";
    private static final String scopeValues[] = {principalScope, multibalScope, nsruScope, externalScope, collectiveScope, allScope};
    /**
     * Default kept when the constructor finds no match: "PRINCIPAL" becomes "principal", but
     * "guest" stays "all".
     */
    private String scope = allScope;

    /**
     * constructor for - Scope VAR.
     */
    public IdentityScope(String scope) {

        if (principalScope.equalsIgnoreCase(scope)) {
            this.scope = principalScope;
        } else if (multibalScope.equalsIgnoreCase(scope)) {
            this.scope = multibalScope;
        } else if (nsruScope.equalsIgnoreCase(scope)) {
            this.scope = nsruScope;
        } else if (externalScope.equalsIgnoreCase(scope)) {
            this.scope = externalScope;
        } else if (collectiveScope.equalsIgnoreCase(scope)) {
            this.scope = collectiveScope;
        }
    }

    /**
     * get scope values.
     */
    protected static String[] getScopeValues() {
        return scopeValues;
    }

    /**
     * get scope.
     */
    protected String getScope() {
        return scope;
    }
}
