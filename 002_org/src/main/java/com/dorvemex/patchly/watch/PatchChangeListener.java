package com.dorvemex.patchly.watch;

import com.hypixel.hytale.assetstore.AssetPack;

import java.nio.file.Path;

import javax.annotation.Nonnull;

/**
 * Notified by the patch watcher about changes to watched files. {@link #isSourceFile} and
 * {@link #isBaseFile} classify a changed path.
 */
public interface PatchChangeListener {
    /** Whether a changed watched path is a patch source. */
    boolean isSourceFile(@Nonnull Path path);

    /** Whether a changed watched path is a base file. */
    boolean isBaseFile(@Nonnull Path path);

    /** A patch source of the pack changed. */
    void onPatchEvent(@Nonnull AssetPack pack, @Nonnull Path file);

    /** A base file of the pack changed. */
    void onBaseEvent(@Nonnull AssetPack pack, @Nonnull Path file);
}
