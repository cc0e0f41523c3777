// Stand-in for the game server's API: a world with its entity and block stores and its task queue.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.modules.interaction.BlockHarvestUtils;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Queue;

import org.joml.Vector3i;

public class World implements java.util.concurrent.Executor {
  /** Seconds of one tick. */
  public static final float TICK_SECONDS = 1f / 30f;

  private final String name;
  private final Path savePath;
  private final EntityStore entityStore;
  private final ChunkStore chunkStore;
  private final Queue<Runnable> tasks = new ArrayDeque<>();
  private final GameplayConfig gameplayConfig = new GameplayConfig();
  private long tick;

  public World(String name, Path savePath) {
    this.name = name;
    this.savePath = savePath;
    this.entityStore = new EntityStore(this);
    this.chunkStore = new ChunkStore(this);
  }

  public String getName() {
    return name;
  }

  /** The folder that this world saves into. */
  public Path getSavePath() {
    return savePath;
  }

  public EntityStore getEntityStore() {
    return entityStore;
  }

  public ChunkStore getChunkStore() {
    return chunkStore;
  }

  public long getTick() {
    return tick;
  }

  /** True while the server runs (the stand-in never stops a world before the process ends). */
  public boolean isAlive() {
    return true;
  }

  /** The block id (BlockType asset index) at the position; 0 for empty. */
  public int getBlock(int x, int y, int z) {
    BlockSection section = chunkStore.findBlockSection(x, y, z);
    return section == null ? 0 : section.get(x, y, z);
  }

  public int getBlock(Vector3i position) {
    return getBlock(position.x, position.y, position.z);
  }

  /** The type of the block at the position ("Empty" for an empty cell). */
  public BlockType getBlockType(Vector3i position) {
    return BlockType.getAssetMap().getAsset(getBlock(position));
  }

  /** The fluid id (Fluid asset index) at the position; 0 for none. */
  public int getFluidId(int x, int y, int z) {
    BlockSection section = chunkStore.findBlockSection(x, y, z);
    return section == null ? 0 : section.getFluid(x, y, z);
  }

  /** Breaks the block as the world would (BlockHarvestUtils.breakBlock): its block entity goes and its drops spawn. False when the cell is empty. */
  public boolean breakBlock(int x, int y, int z, int settings) {
    int blockId = getBlock(x, y, z);
    BlockType blockType = BlockType.getAssetMap().getAsset(blockId);
    if (blockId == 0 || blockType == null) {
      return false;
    }
    BlockHarvestUtils.breakBlock(new Vector3i(x, y, z), blockType, null, null, settings,
        chunkStore.getChunkSectionReferenceAtBlock(x, y, z), entityStore.getStore(), chunkStore.getStore());
    return true;
  }

  /** Sends the message to every player in the world. */
  public void sendMessage(Message message) {
    Store<EntityStore> store = entityStore.getStore();
    for (Ref<EntityStore> ref : store.getEntities(PlayerRef.getComponentType())) {
      store.getComponent(ref, PlayerRef.getComponentType()).sendMessage(message);
    }
  }

  public GameplayConfig getGameplayConfig() {
    return gameplayConfig;
  }

  /** Queues the task; tasks run first in, first out, on the world's thread. */
  @Override
  public void execute(Runnable task) {
    tasks.add(task);
  }

  /** Runs the queued tasks, and those that they queue. */
  public void runTasks() {
    Runnable task;
    while ((task = tasks.poll()) != null) {
      task.run();
    }
  }

  /** One tick: the queued tasks, then the block store's systems, then the entity store's. */
  public void tick() {
    runTasks();
    chunkStore.getStore().tick(TICK_SECONDS);
    entityStore.getStore().tick(TICK_SECONDS);
    tick++;
  }
}
