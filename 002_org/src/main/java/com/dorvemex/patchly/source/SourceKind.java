package com.dorvemex.patchly.source;

import javax.annotation.Nonnull;

/**
 * A kind of patch source, chosen by the file's extension: the source {@code <path>.json<extension>}
 * targets {@code <path>.json}, and its {@link BasePolicy} says whether that base must exist.
 */
public interface SourceKind {
    /** The file extension that maps to this kind, with its leading dot. */
    @Nonnull
    String extension();

    /** Whether a source of this kind needs an existing base. */
    @Nonnull
    BasePolicy basePolicy();
}
