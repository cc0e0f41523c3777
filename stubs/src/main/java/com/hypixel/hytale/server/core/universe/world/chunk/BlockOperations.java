// Stand-in for the game server's API: sets blocks in a section, with their block entities.
package com.hypixel.hytale.server.core.universe.world.chunk;

import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.util.Map;

public final class BlockOperations {
  private BlockOperations() {}

  /**
   * Sets the block at world (x, y, z), in the given section (only the cell's place in the section
   * counts); blockId 0 with BlockType.EMPTY clears it. When the new block is the old one or another
   * state of it, the block entity stays; otherwise the old block entity is removed (REMOVE) while
   * the cell still holds the old block, and a new one is added with a copy of each component that
   * the new type declares. A type that ticks is set ticking. The settings flags change nothing
   * here. Prints the change; false when nothing changed or the block id is unknown.
   */
  public static boolean setBlock(ChunkStore chunkStore, Ref<ChunkStore> sectionRef, int x, int y, int z,
      int blockId, BlockType blockType, int rotation, int filler, int settings) {
    Store<ChunkStore> store = chunkStore.getStore();
    BlockSection section = sectionRef == null || !sectionRef.isValid() ? null : store.getComponent(sectionRef, BlockSection.getComponentType());
    BlockType newType = blockId == 0 ? BlockType.EMPTY : BlockType.getAssetMap().getAsset(blockId);
    if (section == null || newType == null) {
      return false;
    }
    int oldId = section.get(x, y, z);
    int oldRotation = section.getRotation(x, y, z).index();
    if (oldId == blockId && oldRotation == rotation && section.getFiller(x, y, z) == filler) {
      return false;
    }
    BlockType oldType = oldId == 0 ? BlockType.EMPTY : BlockType.getAssetMap().getAsset(oldId);
    boolean sameBlock = oldId != 0 && blockId != 0 && oldType != null && oldType.getBaseType() == newType.getBaseType();
    if (!sameBlock) {
      Ref<ChunkStore> old = BlockModule.getBlockEntity(store, sectionRef, x, y, z);
      if (old != null && old.isValid()) {
        store.removeEntity(old, RemoveReason.REMOVE);
      }
    }
    boolean wasTicking = section.isTicking(x, y, z);
    section.set(x, y, z, blockId, rotation, filler);
    if (blockId != 0 && (newType.isTicking() || sameBlock && wasTicking)) {
      section.setTicking(x, y, z, true);
    }
    System.out.println("block " + x + " " + y + " " + z + ": " + describe(oldType, oldRotation) + " -> " + describe(newType, rotation));
    if (!sameBlock && blockId != 0) {
      Holder<ChunkStore> blockEntity = newBlockEntity(newType, ChunkUtil.indexBlock(x, y, z), sectionRef);
      if (blockEntity != null) {
        store.addEntity(blockEntity, AddReason.SPAWN);
      }
    }
    return true;
  }

  private static String describe(BlockType type, int rotation) {
    String id = type == null ? "?" : type.getId();
    return rotation == 0 ? id : id + " rotation " + RotationTuple.get(rotation);
  }

  /** A block entity for the cell: BlockStateInfo and a copy of each component the type declares; null when it declares none. */
  public static Holder<ChunkStore> newBlockEntity(BlockType type, int blockIndex, Ref<ChunkStore> sectionRef) {
    Map<ComponentType<ChunkStore, ?>, Component<ChunkStore>> components = type.getBlockEntityComponents();
    if (components.isEmpty()) {
      return null;
    }
    Holder<ChunkStore> holder = ChunkStore.REGISTRY.newHolder();
    holder.addComponent(BlockModule.BlockStateInfo.getComponentType(), new BlockModule.BlockStateInfo(blockIndex, sectionRef));
    components.forEach((componentType, component) -> put(holder, componentType, component.clone()));
    return holder;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Component<ChunkStore>> void put(Holder<ChunkStore> holder, ComponentType<ChunkStore, T> type, Component<ChunkStore> component) {
    holder.putComponent(type, (T) component);
  }
}
