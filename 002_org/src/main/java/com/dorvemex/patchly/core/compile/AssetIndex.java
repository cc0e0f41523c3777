package com.dorvemex.patchly.core.compile;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Host-supplied resolver for {@code @Ref}: given the requesting file's pack id and the path,
 * resolves the referenced asset, or returns {@code null} if unresolvable.
 */
@FunctionalInterface
public interface AssetIndex {
    /**
     * Null means the reference could not be resolved for that pack.
     */
    @Nullable
    String resolveRef(@Nonnull String requestingPackId, @Nonnull String path);
}
