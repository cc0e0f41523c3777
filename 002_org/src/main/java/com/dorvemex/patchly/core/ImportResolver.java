package com.dorvemex.patchly.core;

import com.google.gson.JsonObject;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Host-supplied resolver for the {@code @Import} directive. Given the referencing source and the
 * {@code path}, returns the referenced source's JSON, or {@code null} if not found.
 */
@FunctionalInterface
public interface ImportResolver {
    /**
     * Null means the referenced source was not found; source identifies the file doing the import.
     */
    @Nullable
    JsonObject resolve(@Nonnull String source, @Nonnull String path);
}
