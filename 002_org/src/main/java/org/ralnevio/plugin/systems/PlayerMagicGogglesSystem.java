/*
 * Each tick, for every player, checks the armor slots for magic goggles and, if they are worn,
 * looks at the block the player targets. A projector there is told to update its display with the
 * goggles flag on, and a ProjectorMagicGogglesComponent on the player records that projector's
 * position so it can be updated with the flag off once the player looks away. A block with goggle
 * data gets its data generated and shown in a custom HUD. Store changes run through world.execute,
 * and HUD changes through CompletableFuture.runAsync with the world as executor. When no goggles
 * are worn or nothing is targeted, both the HUD and the stored projector are cleared.
 */
package org.ralnevio.plugin.systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.protocol.ItemResourceType;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

import org.joml.Vector3i;
import org.ralnevio.plugin.components.MagicGoggleDataComponent;
import org.ralnevio.plugin.components.ProjectorComponent;
import org.ralnevio.plugin.components.ProjectorMagicGogglesComponent;
import org.ralnevio.plugin.hud.MagicGogglesHud;
import org.ralnevio.plugin.protocol.GoggleData;
import org.ralnevio.plugin.protocol.TargetPlayerBlock;
import org.ralnevio.plugin.util.BlockUtil;

public class PlayerMagicGogglesSystem extends EntityTickingSystem<EntityStore> {

    @Override
    public void tick(float dt, int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {

        Ref<EntityStore> ref = archetypeChunk.getReferenceTo(index);
        Player player = archetypeChunk.getComponent(index, Player.getComponentType());
        PlayerRef playerRef = archetypeChunk.getComponent(index, PlayerRef.getComponentType());

        // A missing player component, a missing player reference or an invalid player reference
        // stops the tick before any world or inventory access.
        if (player == null || playerRef == null || !playerRef.isValid()) return;

        World world = player.getWorld();

        if (world == null) return;

        // Only the armor inventory is checked, so goggles held in the hand or carried in other
        // containers do not count.
        InventoryComponent inventoryComponent = archetypeChunk.getComponent(index, InventoryComponent.Armor.getComponentType());
        if (inventoryComponent == null) return;

        if (!ref.isValid()) return;

        boolean magicGogglesEquipped = false;
        boolean developerMode = false;
        ItemContainer armorContainer = inventoryComponent.getInventory();

        if (armorContainer != null) {
            // Slots are scanned in order and the scan stops at the first slot that counts as
            // goggles, so only that item decides developerMode.
            for (short slot = 0; slot < armorContainer.getCapacity(); slot++) {
                ItemStack currentItemStack = armorContainer.getItemStack(slot);
                if (currentItemStack != null) {
                    // Item ids are compared exactly and case-sensitively.
                    if (currentItemStack.getItemId().equals("Orbitech_Magic_Goggles")) {
                        magicGogglesEquipped = true;
                        break;
                    } else if (currentItemStack.getItemId().equals("Orbitech_Magic_Goggles_Developer")) {
                        magicGogglesEquipped = true;
                        developerMode = true;
                        break;
                    } else if (currentItemStack.getItem().getResourceTypes() != null) {
                        for (ItemResourceType itemResourceType : currentItemStack.getItem().getResourceTypes()) {
                            if (itemResourceType.id != null && itemResourceType.id.equalsIgnoreCase("Orbitech_Magic_Goggles")) {
                                magicGogglesEquipped = true;
                                break;
                            }
                        }
                        // The inner break only leaves the resource-type loop, so this second break
                        // is needed to stop the slot scan as well.
                        if (magicGogglesEquipped) break;
                    }
                }
            }
        }

        if (magicGogglesEquipped) {

            // A null target means the player is not looking at a block, which leads to both HUD
            // and projector data being cleared below.
            Vector3i targetBlock = TargetPlayerBlock.getTargetPlayerBlock(world, ref, commandBuffer);

            if (targetBlock != null) {

                ProjectorComponent projectorComponent = BlockUtil.getProjectorComponentBlock(world, targetBlock.x, targetBlock.y, targetBlock.z);
                if (projectorComponent != null) {
                    // The projector update and the component changes on the player are deferred to
                    // the world's task queue rather than made during this tick.
                    world.execute(() -> {
                        // A projector only updates with the goggles flag on when it is set to
                        // display its entity with goggles.
                        if (projectorComponent.isDisplayEntityWithGoggles()) {
                            projectorComponent.triggerEntityUpdate(world, targetBlock.x, targetBlock.y, targetBlock.z, true);
                        }
                        // The component is read again inside the task, when it runs, so a
                        // component added by an earlier queued task is found here.
                        ProjectorMagicGogglesComponent projectorMagicGogglesComponent = store.getComponent(ref, ProjectorMagicGogglesComponent.getComponentType());
                        if (projectorMagicGogglesComponent != null) {
                            // When the target changed, the previous projector is updated with its
                            // goggles flag off (hiding a goggles-only display) before the new
                            // position is recorded.
                            if (projectorMagicGogglesComponent.getProjectorPosition() == null || !projectorMagicGogglesComponent.getProjectorPosition().equals(targetBlock)) {
                                if (projectorMagicGogglesComponent.getProjectorPosition() != null) {
                                    ProjectorComponent oldTargetProjector = BlockUtil.getProjectorComponentBlock(world, projectorMagicGogglesComponent.getProjectorPosition().x, projectorMagicGogglesComponent.getProjectorPosition().y, projectorMagicGogglesComponent.getProjectorPosition().z);
                                    if (oldTargetProjector != null) {
                                        oldTargetProjector.triggerEntityUpdate(world, projectorMagicGogglesComponent.getProjectorPosition().x, projectorMagicGogglesComponent.getProjectorPosition().y, projectorMagicGogglesComponent.getProjectorPosition().z, false);
                                    }
                                }
                                projectorMagicGogglesComponent.setProjectorPosition(targetBlock);
                            }
                        } else {
                            // The first projector a player targets adds the component with that
                            // position; later changes of target go through the branch above.
                            store.addComponent(ref, ProjectorMagicGogglesComponent.getComponentType(), new ProjectorMagicGogglesComponent(targetBlock));
                        }
                    });
                } else {
                    // The target is a block but not a projector, so any projector remembered from
                    // earlier ticks is switched back off.
                    clearProjectorData(world, ref, store);
                }

                // The projector check and the goggle data check are independent, so one block can
                // both drive a projector and show a HUD.
                MagicGoggleDataComponent magicGoggleDataComponent = BlockUtil.getMagicGoggleComponentBlock(world, targetBlock.x, targetBlock.y, targetBlock.z);
                if (magicGoggleDataComponent != null) {

                    // The data is generated now, on the ticking thread; only adding the HUD is
                    // deferred to the world executor. Example: developer goggles give
                    // generateBlockData true, resource-type goggles give false.
                    GoggleData goggleData = magicGoggleDataComponent.generateBlockData(targetBlock.x, targetBlock.y, targetBlock.z, world, developerMode);
                    CompletableFuture.runAsync(() -> {
                        // A new MagicGogglesHud is built and added every tick while the player
                        // keeps looking at a block with goggle data.
                        player.getHudManager().addCustomHud(playerRef, new MagicGogglesHud(playerRef, goggleData));
                    }, world);

                } else {
                    // Looking at a block without goggle data removes the HUD but leaves projector
                    // handling to the branch above.
                    clearMagicGoggleHud(player, playerRef, world);
                }
            } else {
                clearMagicGoggleHud(player, playerRef, world);
                clearProjectorData(world, ref, store);
            }
        } else {
            // Without goggles both are cleared on every tick, even when nothing was shown before.
            clearMagicGoggleHud(player, playerRef, world);
            clearProjectorData(world, ref, store);
        }
    }

    // Clear the player's magic goggle HUD
    public void clearMagicGoggleHud(Player player, PlayerRef playerRef, World world) {
        // The HUD is removed by the id "OrbitechMagicGoggles" on the world executor, the same way
        // it is added.
        CompletableFuture.runAsync(() -> {
            player.getHudManager().removeCustomHud(playerRef, "OrbitechMagicGoggles");
        }, world);
    }

    /**
     * Switches the remembered projector back off and drops the player's component, but only when a
     * position is recorded and that block still has a projector. If the block no longer has a
     * projector, the component stays on the player with its old position.
     */
    public void clearProjectorData(World world, Ref<EntityStore> ref, Store<EntityStore> store) {
        //Clear any previous ProjectorComponent block we targeted
        ProjectorMagicGogglesComponent projectorMagicGogglesComponent = store.getComponent(ref, ProjectorMagicGogglesComponent.getComponentType());
        if (projectorMagicGogglesComponent != null) {
            if (projectorMagicGogglesComponent.getProjectorPosition() != null) {
                ProjectorComponent oldProjectorComponent = BlockUtil.getProjectorComponentBlock(world, projectorMagicGogglesComponent.getProjectorPosition().x, projectorMagicGogglesComponent.getProjectorPosition().y, projectorMagicGogglesComponent.getProjectorPosition().z);
                if (oldProjectorComponent != null) {
                    // The projector update and the component removal run together in one world
                    // task, so the position read inside the task still exists when the update uses
                    // it.
                    world.execute(() -> {
                        oldProjectorComponent.triggerEntityUpdate(world, projectorMagicGogglesComponent.getProjectorPosition().x, projectorMagicGogglesComponent.getProjectorPosition().y, projectorMagicGogglesComponent.getProjectorPosition().z, false);
                        store.removeComponentIfExists(ref, ProjectorMagicGogglesComponent.getComponentType());
                    });
                }
            }
        }
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        // Every entity with a Player component is ticked; the other components are checked for
        // null inside tick.
        return Query.and(Player.getComponentType());
    }
}
