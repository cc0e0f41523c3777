/*
 * Holds one flag per block in the chunk store that says whether the block may be moved. The codec
 * documentation ties that flag to pistons. The codec persists it under CanMove, clone copies it,
 * and the type handle for store lookups comes from the plugin singleton.
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.ralnevio.plugin.OrbitechPlugin;

public class MovableBlockComponent implements Component<ChunkStore> {
    /**
     * Starts true, so an instance built through the no-arg constructor allows movement until set
     * otherwise.
     */
    protected boolean canMove = true;

    public static final BuilderCodec<MovableBlockComponent> CODEC;
    static {
        CODEC = BuilderCodec.builder(MovableBlockComponent.class, MovableBlockComponent::new)
                .append(new KeyedCodec<>("CanMove", Codec.BOOLEAN),
                        (c, value) -> c.canMove = value,
                        c -> c.canMove)
                .documentation("Set rules for to allow pistons to move this block.")
                .add()
                .build();
    }

    public MovableBlockComponent() {
    }

    public MovableBlockComponent(boolean canMove) {
        this.canMove = canMove;
    }

    public boolean isCanMove() {
        return canMove;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    @Nonnull
    public static ComponentType<ChunkStore, MovableBlockComponent> getComponentType() {
        return OrbitechPlugin.get().getMovableBlockComponentType();
    }

    @Nullable
    @Override
    public Component<ChunkStore> clone() {
        // The copy gets only the current flag value, so later changes to either instance leave the
        // other unchanged.
        MovableBlockComponent clone = new MovableBlockComponent();
        clone.canMove = canMove;
        return clone;
    }
}
