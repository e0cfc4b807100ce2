/*
 * Orders consent items alphabetically by translated name. Each item's name is translated,
 * decomposed to Unicode NFD form and then compared without regard to case.
 */
package io.didomi.sdk.consentui;

import io.didomi.sdk.LanguagesHelper;
import io.didomi.sdk.model.ConsentItem;

import java.text.Normalizer;
import java.util.Comparator;

public class NameComparator implements Comparator<ConsentItem> {
    private LanguagesHelper languagesHelper;

    public NameComparator(LanguagesHelper languagesHelper) {
        this.languagesHelper = languagesHelper;
    }

    @Override
    public int compare(ConsentItem o1, ConsentItem o2) {
        String name1 = languagesHelper.getTranslation(o1.getName());
        String name2 = languagesHelper.getTranslation(o2.getName());

        // NFD splits an accented letter into its base letter and a combining mark. An initial 'É'
        // is therefore compared as 'E' first and sorts among the E names instead of after 'Z'.
        return Normalizer.normalize(name1, Normalizer.Form.NFD)
                .compareToIgnoreCase(Normalizer.normalize(name2, Normalizer.Form.NFD));
    }
}
