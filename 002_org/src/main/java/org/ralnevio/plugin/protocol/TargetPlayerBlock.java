/*
 * Finds the block the given entity is aimed at within a range of 5.0 through TargetUtil. It
 * returns that block's position only when the block is a projector or carries magic goggle data;
 * otherwise it returns null.
 */
package org.ralnevio.plugin.protocol;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.TargetUtil;

import javax.annotation.Nullable;

import org.joml.Vector3i;
import org.ralnevio.plugin.components.MagicGoggleDataComponent;
import org.ralnevio.plugin.components.ProjectorComponent;
import org.ralnevio.plugin.util.BlockUtil;

public class TargetPlayerBlock {
    @Nullable
    public static Vector3i getTargetPlayerBlock(World world, Ref<EntityStore> ref, CommandBuffer<EntityStore> commandBuffer) {
        Vector3i targetBlockPosition = TargetUtil.getTargetBlock(ref, 5.0D, commandBuffer);
        if (targetBlockPosition == null) return null;
        // Projector blocks are checked first, so a projector returns without the goggle lookup.
        // The target is rejected only when both lookups give null.
        ProjectorComponent projectorComponent = BlockUtil.getProjectorComponentBlock(world, targetBlockPosition.x, targetBlockPosition.y, targetBlockPosition.z);
        if (projectorComponent != null) {
            return targetBlockPosition;
        }
        MagicGoggleDataComponent magicGoggleDataComponent = BlockUtil.getMagicGoggleComponentBlock(world, targetBlockPosition.x, targetBlockPosition.y, targetBlockPosition.z);
        if (magicGoggleDataComponent == null) return null;
        return targetBlockPosition;
    }
}
