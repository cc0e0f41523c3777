// Stand-in for the game server's API: a world's blocks kept on disk between runs (name invented), in blocks.json under the world's save folder.
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.fluid.Fluid;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.BlockOperations;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockComponentSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.ChunkSection;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bson.BsonArray;
import org.bson.BsonBoolean;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonString;
import org.bson.BsonValue;

/**
 * Each section that holds something, with its cells: block id, rotation, filler, fluid, ticking,
 * and the block entity's components as their codecs write them. Loading puts the cells back and
 * adds each block entity (AddReason.LOAD) with the type's components, replaced by the saved ones;
 * a block id or component that no longer exists is skipped.
 */
public final class BlockStorage {
  private static final int CELLS = ChunkUtil.SIZE * ChunkUtil.SIZE * ChunkUtil.SIZE;

  private BlockStorage() {}

  private static Path file(World world) {
    return world.getSavePath().resolve("blocks.json");
  }

  /** Writes the world's blocks; the world's folder is made if needed. */
  public static void save(World world) throws IOException {
    Store<ChunkStore> store = world.getChunkStore().getStore();
    BsonArray sections = new BsonArray();
    for (Ref<ChunkStore> sectionRef : store.getEntities(ChunkSection.getComponentType())) {
      ChunkSection position = store.getComponent(sectionRef, ChunkSection.getComponentType());
      BlockSection blocks = store.getComponent(sectionRef, BlockSection.getComponentType());
      BlockComponentSection entities = store.getComponent(sectionRef, BlockComponentSection.getComponentType());
      BsonArray cells = new BsonArray();
      for (int index = 0; index < CELLS; index++) {
        int x = ChunkUtil.xFromIndex(index);
        int y = ChunkUtil.yFromIndex(index);
        int z = ChunkUtil.zFromIndex(index);
        if (blocks.get(x, y, z) == 0 && blocks.getFluid(x, y, z) == 0) {
          continue;
        }
        BsonDocument cell = new BsonDocument("Index", new BsonInt32(index))
            .append("Block", new BsonString(BlockType.getAssetMap().getAsset(blocks.get(x, y, z)).getId()))
            .append("Rotation", new BsonInt32(blocks.getRotation(x, y, z).index()))
            .append("Filler", new BsonInt32(blocks.getFiller(x, y, z)))
            .append("Fluid", new BsonString(Fluid.getAssetMap().getAsset(blocks.getFluid(x, y, z)).getId()))
            .append("Ticking", new BsonBoolean(blocks.isTicking(x, y, z)));
        Ref<ChunkStore> blockRef = entities.getBlockReference(index);
        if (blockRef != null && blockRef.isValid()) {
          cell.append("Components", components(store, blockRef));
        }
        cells.add(cell);
      }
      if (!cells.isEmpty()) {
        sections.add(new BsonDocument("X", new BsonInt32(position.getX())).append("Y", new BsonInt32(position.getY()))
            .append("Z", new BsonInt32(position.getZ())).append("Cells", cells));
      }
    }
    Files.createDirectories(world.getSavePath());
    Files.writeString(file(world), new BsonDocument("Sections", sections).toJson());
  }

  @SuppressWarnings("unchecked")
  private static BsonDocument components(Store<ChunkStore> store, Ref<ChunkStore> blockRef) {
    BsonDocument components = new BsonDocument();
    for (ComponentType<ChunkStore, ?> type : ChunkStore.REGISTRY.getComponentTypes()) {
      Object component = store.getComponent(blockRef, type);
      if (component != null && type.getCodec() != null) {
        components.append(type.getId(), ((BuilderCodec<Object>) (BuilderCodec<?>) type.getCodec())
            .encode(component, ExtraInfo.THREAD_LOCAL.get()));
      }
    }
    return components;
  }

  /** Reads the world's blocks back, if it saved any; the world's folder is made if needed. */
  public static void load(World world) throws IOException {
    Files.createDirectories(world.getSavePath());
    if (!Files.exists(file(world))) {
      return;
    }
    ChunkStore chunkStore = world.getChunkStore();
    Store<ChunkStore> store = chunkStore.getStore();
    for (BsonValue savedSection : BsonDocument.parse(Files.readString(file(world))).getArray("Sections")) {
      BsonDocument section = savedSection.asDocument();
      Ref<ChunkStore> sectionRef = chunkStore.getChunkSectionReference(section.getInt32("X").getValue(),
          section.getInt32("Y").getValue(), section.getInt32("Z").getValue());
      BlockSection blocks = store.getComponent(sectionRef, BlockSection.getComponentType());
      for (BsonValue savedCell : section.getArray("Cells")) {
        BsonDocument cell = savedCell.asDocument();
        int index = cell.getInt32("Index").getValue();
        int x = ChunkUtil.xFromIndex(index);
        int y = ChunkUtil.yFromIndex(index);
        int z = ChunkUtil.zFromIndex(index);
        int fluid = Fluid.getAssetMap().getIndex(cell.getString("Fluid").getValue());
        blocks.setFluid(x, y, z, fluid == Integer.MIN_VALUE ? 0 : fluid);
        int blockId = BlockType.getAssetMap().getIndex(cell.getString("Block").getValue());
        if (blockId == Integer.MIN_VALUE || blockId == 0) {
          continue;
        }
        blocks.set(x, y, z, blockId, cell.getInt32("Rotation").getValue(), cell.getInt32("Filler").getValue());
        blocks.setTicking(x, y, z, cell.getBoolean("Ticking").getValue());
        Holder<ChunkStore> blockEntity = BlockOperations.newBlockEntity(BlockType.getAssetMap().getAsset(blockId), index, sectionRef);
        if (blockEntity != null) {
          if (cell.containsKey("Components")) {
            cell.getDocument("Components").forEach((id, saved) -> put(blockEntity, ChunkStore.REGISTRY.getComponentType(id), saved));
          }
          store.addEntity(blockEntity, AddReason.LOAD);
        }
      }
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Component<ChunkStore>> void put(Holder<ChunkStore> holder, ComponentType<ChunkStore, ?> type, BsonValue saved) {
    if (type != null && type.getCodec() != null) {
      ComponentType<ChunkStore, T> typed = (ComponentType<ChunkStore, T>) type;
      holder.putComponent(typed, typed.getCodec().decode(saved, ExtraInfo.THREAD_LOCAL.get()));
    }
  }
}
