/*
 * Subclasses the AndroidX FileProvider without adding or overriding any behaviour.
 */
package com.pelterix.hyprapro.utils;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
