package com.dorvemex.patchly.core.compile;

import com.google.gson.JsonObject;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Host-supplied resolver for {@code @Base}: returns the base JSON for the given {@code path}, or
 * {@code null} if absent.
 */
@FunctionalInterface
public interface BaseResolver {
    /**
     * Null means no base exists at that path.
     */
    @Nullable
    JsonObject resolveBase(@Nonnull String path);
}
