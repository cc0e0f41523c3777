/*
 * Contract for a listener that decides whether a path is a source or base file, and takes patch
 * and base events, each with an asset pack and path.
 */
package org.ralnevio.plugin.shaded.patchly.watch;

import com.hypixel.hytale.assetstore.AssetPack;

import java.nio.file.Path;

import javax.annotation.Nonnull;

public interface PatchChangeListener {
    boolean isSourceFile(@Nonnull final Path filePath);
    boolean isBaseFile(@Nonnull final Path filePath);
    void onPatchEvent(@Nonnull final AssetPack pack, @Nonnull final Path path);
    void onBaseEvent(@Nonnull final AssetPack pack, @Nonnull final Path path);
}
