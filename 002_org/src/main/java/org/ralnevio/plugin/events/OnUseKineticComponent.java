/*
 * Reacts after a player uses a block: if the block's type has a block entity with a stamina-cost
 * component and the placed block holds a kinetic component, the player pays stamina and their
 * regeneration delay stat is reset. The block-side work then runs later through world.execute.
 * There, a generator with a time component starts at the time component's speed if it is stopped,
 * and its time is extended by one duration. Any generator then triggers a kinetic update from its
 * position. The kinetic component looked up in the handler is the same object the deferred task
 * changes.
 */
package org.ralnevio.plugin.events;

import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.event.events.ecs.UseBlockEvent;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.modules.entitystats.asset.EntityStatType;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3i;
import org.ralnevio.plugin.components.KineticComponent;
import org.ralnevio.plugin.components.KineticGeneratorComponent;
import org.ralnevio.plugin.components.TimeComponent;
import org.ralnevio.plugin.components.interaction.InteractionStaminaConsumerComponent;
import org.ralnevio.plugin.util.BlockUtil;

public class OnUseKineticComponent extends EntityEventSystem<EntityStore, UseBlockEvent.Post> {
    public OnUseKineticComponent() {
        super(UseBlockEvent.Post.class);
    }

    @Override
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull UseBlockEvent.Post post) {
        // The world comes from the entity store's external data and serves both the block lookups
        // here and the deferred task below.
        World world = store.getExternalData().getWorld();
        Vector3i targetPosition = post.getTargetBlock();
        BlockType placedBlockType = BlockUtil.getBlockType(world, targetPosition.x, targetPosition.y, targetPosition.z);
        if (placedBlockType == null) {
            return;
        }
        // The stamina cost is read from the block type's block-entity holder, not from the placed
        // block's own store, while the kinetic component below is read from the placed block.
        Holder<ChunkStore> blockEntityHolder = placedBlockType.getBlockEntity();
        if (blockEntityHolder == null) {
            return;
        }

        var blockRef = BlockUtil.getBlockRef(world, targetPosition.x, targetPosition.y, targetPosition.z);
        if (blockRef == null || !blockRef.isValid()) {
            return;
        }
        // This reference is captured by the lambda below and reused there without a fresh lookup,
        // unlike the generator and time components.
        KineticComponent kineticComponent = world.getChunkStore().getStore().getComponent(blockRef, KineticComponent.getComponentType());
        if (kineticComponent == null) {
            return;
        }

        var interactionStaminaConsumerComponent = blockEntityHolder.getComponent(InteractionStaminaConsumerComponent.getComponentType());
        if (interactionStaminaConsumerComponent == null) {
            return;
        }

        // The event's entity is the one that used the block, and its stat map holds the stamina
        // being charged.
        Ref<EntityStore> playerRef = archetypeChunk.getReferenceTo(index);
        EntityStatMap entityStatMap = store.getComponent(playerRef, EntityStatMap.getComponentType());
        if (entityStatMap == null) {
            return;
        }
        int staminaIndex = DefaultEntityStatTypes.getStamina();
        // Consume stamina
        entityStatMap.subtractStatValue(staminaIndex, interactionStaminaConsumerComponent.getStaminaConsumption());
        // The stat is set to the negated delay, so a component delay of 2 stores -2 rather than
        // adding to the current value.
        int regenerationDelayIndex = EntityStatType.getAssetMap().getIndex("StaminaRegenDelay");
        // Reset regeneration delay
        entityStatMap.setStatValue(regenerationDelayIndex, -interactionStaminaConsumerComponent.getStaminaRegenDelay());

        world.execute(() -> {
            // The task runs after the handler returns, so the block reference is checked again
            // before the chunk store is read.
            if (!blockRef.isValid()) {
                return;
            }
            KineticGeneratorComponent kineticGeneratorComponent = world.getChunkStore().getStore().getComponent(blockRef, KineticGeneratorComponent.getComponentType());
            TimeComponent timeComponent = world.getChunkStore().getStore().getComponent(blockRef, TimeComponent.getComponentType());
            if (timeComponent != null && kineticGeneratorComponent != null) {
                // Only a block at exactly 0.0 speed takes the time component's speed; a running
                // block keeps its own. Each use adds one more duration, so two uses add twice the
                // duration.
                if (kineticComponent.getSpeed() == 0.0f) {
                    kineticComponent.setSpeed(timeComponent.getSpeed());
                }
                timeComponent.addTime(timeComponent.getDurationTime());
            }
            // This runs for any generator, even one without a time component, in which case only
            // the update fires.
            if (kineticGeneratorComponent != null) {
                kineticComponent.triggerUpdate(world, targetPosition.x, targetPosition.y, targetPosition.z, false);
            }
        });
    }

    @Override
    public Query<EntityStore> getQuery() {
        // An empty archetype is returned as this system's query.
        return Archetype.empty();
    }
}
