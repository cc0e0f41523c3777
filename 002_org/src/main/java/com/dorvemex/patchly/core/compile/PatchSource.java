package com.dorvemex.patchly.core.compile;

import com.google.gson.JsonObject;
import com.dorvemex.patchly.source.SourceKind;

import java.nio.file.Path;

import javax.annotation.Nonnull;

/**
 * A pre-parsed source: its id, load-order index, target pack-relative path, kind, and parsed
 * patch JSON.
 */
public record PatchSource(
        @Nonnull Path id,
        int loadIndex,
        @Nonnull String targetRelative,
        @Nonnull SourceKind kind,
        @Nonnull JsonObject patchJson) {}
