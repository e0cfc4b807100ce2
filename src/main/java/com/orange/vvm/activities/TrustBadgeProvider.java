/*
 * Supplies the terms and trust-badge elements for a trust badge screen; each list is built on its
 * first request and cached after that.
 */
package com.orange.vvm.activities;

import android.content.Context;

import com.orange.essentials.otb.manager.TrustBadgeElementFactory;
import com.orange.essentials.otb.model.Term;
import com.orange.essentials.otb.model.TrustBadgeElement;
import com.orange.essentials.otb.model.type.TermType;
import com.orange.vvm.R;

import java.util.ArrayList;
import java.util.List;

public class TrustBadgeProvider {

    /**
     * transient keeps the context out of Java serialization of this object.
     */
    private transient final Context context;
    private List<TrustBadgeElement> trustBadgeElements = null;
    private List<Term> terms = null;

    public TrustBadgeProvider(final Context context) {
        this.context = context;
    }

    public List<Term> getTerms() {

        // Three text terms, each made from a title and a content string resource, are created on
        // the first call; later calls return the same list.
        if (null == terms) {
            terms = new ArrayList<>();
            terms.add(new Term(TermType.TEXT, R.string.my_otb_terms_video_title, R.string.my_otb_terms_video_content));
            terms.add(new Term(TermType.TEXT, R.string.my_otb_terms_usage_title, R.string.my_otb_terms_usage_content));
            terms.add(new Term(TermType.TEXT, R.string.my_otb_terms_more_info_title, R.string.my_otb_terms_more_info_content));
        }

        return terms;
    }

    public List<TrustBadgeElement> getTrustBadgeElements() {

        // With a null context, null is returned and nothing is cached, so a later call tries
        // again; otherwise the default permission elements are cached, followed by the default app
        // data elements.
        if (null == trustBadgeElements && null != context) {
            trustBadgeElements = new ArrayList<>();
            trustBadgeElements.addAll(TrustBadgeElementFactory.getDefaultPermissionElements(context));
            trustBadgeElements.addAll(TrustBadgeElementFactory.getDefaultAppDataElements(context));
        }

        return trustBadgeElements;
    }
}
