package io.didomi.sdk.utils

import io.didomi.sdk.ui.helpers.ListFormatter

/**
 * One line per item, each after the prefix and a space ("•" unless told otherwise).
 */
internal fun List<String>.joinLinesOrDefault(prefix: String? = "•"): String = ListFormatter.joinLines(this, prefix)
