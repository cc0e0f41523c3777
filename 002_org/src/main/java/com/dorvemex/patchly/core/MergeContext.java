package com.dorvemex.patchly.core;

import com.google.gson.JsonObject;
import com.dorvemex.patchly.core.compile.BaseResolver;
import com.dorvemex.patchly.core.compile.PatchSource;
import com.dorvemex.patchly.source.BasePolicy;

import javax.annotation.Nonnull;

/**
 * The merge of one source: the source itself and where its base comes from.
 */
public record MergeContext(@Nonnull PatchSource source, @Nonnull BaseResolver bases) {
    /**
     * The source's base, or an empty object when there is none and the source's kind
     * allows that. Throws {@link MergeException} when the kind requires a base that is absent.
     */
    @Nonnull
    public JsonObject base() {
        JsonObject base = bases.resolveBase(source.targetRelative());
        if (base != null) {
            return base;
        }
        if (source.kind().basePolicy() == BasePolicy.REQUIRED) {
            throw new MergeException(source.id() + ": no base for " + source.targetRelative());
        }
        return new JsonObject();
    }
}
