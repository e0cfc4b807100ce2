/*
 * Builds newline-separated text lists, optionally prefixing each line. formatDataProcessingNames
 * translates each item's name key and joins the results with a bullet prefix. joinLines and
 * joinLinesWithPrefix produce the same text from a list. The $default variants substitute a bullet
 * as the prefix when bit 2 of the mask is set.
 */
package io.didomi.sdk.ui.helpers;

import io.didomi.sdk.LanguagesHelper;
import io.didomi.sdk.model.ConsentItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ListFormatter {
    public static final ListFormatter instance = new ListFormatter();

    private ListFormatter() {
    }

    public static final String formatDataProcessingNames(LanguagesHelper languagesHelper, Collection<? extends ConsentItem> dataProcessings) {
        Intrinsics.checkNotNullParameter(languagesHelper, "languagesHelper");
        Intrinsics.checkNotNullParameter(dataProcessings, "dataProcessings");
        // The list is presized to the input size, and the translations keep the collection's
        // iteration order.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(dataProcessings, 10));
        Iterator<? extends ConsentItem> it = dataProcessings.iterator();
        while (it.hasNext()) {
            arrayList.add(languagesHelper.getTranslation(it.next().getNameKey()));
        }
        // Mask 2 selects the bullet prefix, so the names A and B become "• A\n• B". An empty
        // collection gives an empty string.
        return joinLinesWithPrefixOrDefault$default(arrayList, null, 2, null);
    }

    public static final String joinLines(List<String> list, String prefix) {
        Intrinsics.checkNotNullParameter(list, "list");
        Iterable iterable;
        // A null prefix leaves the lines unchanged; otherwise each line gets the prefix followed
        // by one space.
        if (prefix != null) {
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
            for (String line : list) {
                arrayList.add(prefix + " " + line);
            }
            iterable = arrayList;
        } else {
            iterable = list;
        }
        // A limit of -1 never truncates, so the "..." marker is never used, and no trailing
        // newline is added.
        return CollectionsKt.joinToString(iterable, "\n", "", "", -1, "...", null);
    }

    public static /* synthetic */ String joinLinesOrDefault$default(List list, String prefix, int mask, Object marker) {
        // Bit 2 marks the prefix as omitted by the caller and replaces whatever was passed,
        // including null.
        if ((mask & 2) != 0) {
            prefix = "•";
        }
        return joinLines(list, prefix);
    }

    public static final String joinLinesWithPrefix(List<String> list, String prefix) {
        Intrinsics.checkNotNullParameter(list, "list");
        List<String> lines;
        if (prefix != null) {
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
            for (String line : list) {
                arrayList.add(prefix + " " + line);
            }
            lines = CollectionsKt.toList(arrayList);
        } else {
            lines = CollectionsKt.toList(list);
        }
        return CollectionsKt.joinToString(lines, "\n", "", "", -1, "...", null);
    }

    public static /* synthetic */ String joinLinesWithPrefixOrDefault$default(List list, String prefix, int mask, Object marker) {
        if ((mask & 2) != 0) {
            prefix = "•";
        }
        return joinLinesWithPrefix(list, prefix);
    }
}
