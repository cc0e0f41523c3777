// Stand-in for the game server's API: a block entity component with an item container (chest and the like).
package com.hypixel.hytale.server.core.modules.block.components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.inventory.container.SimpleItemContainer;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import org.bson.BsonValue;

/**
 * Registered as "ItemContainerBlock"; its settings in a block type: {@code {"Capacity": 18}}, and
 * its saved form adds "Container" (SimpleItemContainer's). Breaking the block drops its items.
 */
public class ItemContainerBlock implements Component<ChunkStore> {
  /** SimpleItemContainer's own codec, looked up when used. */
  private static final Codec<SimpleItemContainer> CONTAINER = new Codec<>() {
    @Override
    public SimpleItemContainer decode(BsonValue value, ExtraInfo extraInfo) {
      return SimpleItemContainer.CODEC.decode(value, extraInfo);
    }

    @Override
    public BsonValue encode(SimpleItemContainer value, ExtraInfo extraInfo) {
      return SimpleItemContainer.CODEC.encode(value, extraInfo);
    }
  };

  public static final BuilderCodec<ItemContainerBlock> CODEC = BuilderCodec.builder(ItemContainerBlock.class, ItemContainerBlock::new)
      .append(new KeyedCodec<>("Capacity", Codec.SHORT), (c, v) -> c.capacity = (Short) v, c -> c.capacity).add()
      .append(new KeyedCodec<>("Container", CONTAINER), (c, v) -> c.container = (SimpleItemContainer) v, ItemContainerBlock::getItemContainer).add()
      .build();

  private short capacity = 1;
  private SimpleItemContainer container;

  public static ComponentType<ChunkStore, ItemContainerBlock> getComponentType() {
    return ChunkStore.REGISTRY.getComponentType(ItemContainerBlock.class);
  }

  /** The container, made empty with the capacity when first asked for. */
  public SimpleItemContainer getItemContainer() {
    if (container == null) {
      container = new SimpleItemContainer(capacity);
    }
    return container;
  }

  public short getCapacity() {
    return container != null ? container.getCapacity() : capacity;
  }

  @Override
  public ItemContainerBlock clone() {
    ItemContainerBlock copy = new ItemContainerBlock();
    copy.capacity = capacity;
    copy.container = container == null ? null : new SimpleItemContainer(container);
    return copy;
  }
}
