/*
 * Subclasses the AndroidX FileProvider without adding or changing any behaviour.
 */
package com.orange.vvm.provider;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
