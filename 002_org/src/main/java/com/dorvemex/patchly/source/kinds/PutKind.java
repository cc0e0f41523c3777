/*
 * Source kind for files with the .put extension. Its base policy is OPTIONAL, so a put source
 * declares that it does not need an existing base.
 */
package com.dorvemex.patchly.source.kinds;

import com.dorvemex.patchly.source.BasePolicy;
import com.dorvemex.patchly.source.SourceKind;

import javax.annotation.Nonnull;

/** Base is optional. See {@link SourceKind}. */
public final class PutKind implements SourceKind {
    @Override
    @Nonnull
    public String extension() {
        return ".put";
    }

    @Override
    @Nonnull
    public BasePolicy basePolicy() {
        return BasePolicy.OPTIONAL;
    }
}
