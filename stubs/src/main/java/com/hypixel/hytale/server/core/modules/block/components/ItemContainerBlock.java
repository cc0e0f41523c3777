package com.hypixel.hytale.server.core.modules.block.components;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.inventory.container.SimpleItemContainer;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

/** Stand-in: a block entity with an item container (chest and the like). */
public class ItemContainerBlock implements Component<ChunkStore> {
  public static ComponentType<ChunkStore, ItemContainerBlock> getComponentType() { return null; }
  public SimpleItemContainer getItemContainer() { return null; }
  public short getCapacity() { return 0; }
  @Override public ItemContainerBlock clone() { return this; }
}
