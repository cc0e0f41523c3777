/*
 * Source kind for files with the .patch extension. Its base policy is REQUIRED, so each such
 * source declares that it needs an existing base.
 */
package com.dorvemex.patchly.source.kinds;

import com.dorvemex.patchly.source.BasePolicy;
import com.dorvemex.patchly.source.SourceKind;

import javax.annotation.Nonnull;

/** Requires a base. See {@link SourceKind}. */
public final class PatchKind implements SourceKind {
    @Override
    @Nonnull
    public String extension() {
        return ".patch";
    }

    @Override
    @Nonnull
    public BasePolicy basePolicy() {
        return BasePolicy.REQUIRED;
    }
}
