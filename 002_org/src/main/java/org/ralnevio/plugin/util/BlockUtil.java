/*
 * Static helpers for reading and changing blocks in a world, built on the engine's chunk store.
 * Position lookups turn a cell into the owning block's entity ref: getBaseBlock follows filler
 * offsets, getBlockRef finds the entity, and each typed getter reads one component from it. A
 * second group maps local offsets through a block's orientation and yaw and tests orientation and
 * rotation filters. Replacing, re-stating, breaking and harvesting blocks keep rotation and move
 * container contents across. changeBlock (without drops) and changeBlockState apply their changes
 * later through world.execute, so their true result means only that the change was queued.
 */
package org.ralnevio.plugin.util;

import com.hypixel.hytale.builtin.adventure.farming.states.FarmingBlock;
import com.hypixel.hytale.builtin.crafting.component.BenchBlock;
import com.hypixel.hytale.builtin.crafting.component.ProcessingBenchBlock;
import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.math.vector.Vector3dUtil;
import com.hypixel.hytale.protocol.BlockPosition;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockPlacementSettings;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.Rotation;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.bench.Bench;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.bench.BenchTierLevel;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.farming.FarmingData;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.farming.FarmingStageData;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.inventory.container.SimpleItemContainer;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.modules.block.components.ItemContainerBlock;
import com.hypixel.hytale.server.core.modules.interaction.BlockHarvestUtils;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.BlockOperations;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockComponentSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.FillerBlockUtil;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.Map;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;
import org.joml.Vector3i;
import org.ralnevio.plugin.components.AdamantiteCageComponent;
import org.ralnevio.plugin.components.BenchMachine;
import org.ralnevio.plugin.components.ChuteComponent;
import org.ralnevio.plugin.components.ChuteIgnoreComponent;
import org.ralnevio.plugin.components.ConditionalBlockStateComponent;
import org.ralnevio.plugin.components.ContainerDisplayComponent;
import org.ralnevio.plugin.components.DamagingBlockComponent;
import org.ralnevio.plugin.components.DrillComponent;
import org.ralnevio.plugin.components.ItemCrateComponent;
import org.ralnevio.plugin.components.ItemTransportComponent;
import org.ralnevio.plugin.components.KineticBenchComponent;
import org.ralnevio.plugin.components.KineticComponent;
import org.ralnevio.plugin.components.KineticGeneratorComponent;
import org.ralnevio.plugin.components.KineticLauncher;
import org.ralnevio.plugin.components.MagicGoggleDataComponent;
import org.ralnevio.plugin.components.MovableBlockComponent;
import org.ralnevio.plugin.components.PackagerComponent;
import org.ralnevio.plugin.components.PistonComponent;
import org.ralnevio.plugin.components.ProcessingContainer;
import org.ralnevio.plugin.components.ProjectorComponent;
import org.ralnevio.plugin.components.SpringClockComponent;
import org.ralnevio.plugin.components.StateChainControllerComponent;
import org.ralnevio.plugin.components.interaction.LightningInteractionComponent;
import org.ralnevio.plugin.components.interaction.VoidInteractionComponent;
import org.ralnevio.plugin.components.interaction.WrenchInteractionComponent;
import org.ralnevio.plugin.protocol.BlockOrientation;
import org.ralnevio.plugin.protocol.BlockRotation;
import org.ralnevio.plugin.protocol.KineticEntityData;

/**
 * Only static members; the private constructor blocks instantiation. Loading the class runs the
 * static initializer below, so every method depends on those reflective lookups succeeding.
 */
public class BlockUtil {
    /**
     * Used only by the reflective accessors, to log access failures at SEVERE before they return
     * their fallback value.
     */
    @Nonnull
    public static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();

    /**
     * Reflective handle on the Bench field holding its tier level array; read and written by
     * getTierLevels and setTierLevels.
     */
    private static final Field TIER_LEVELS;
    /**
     * Reflective handle on the float progress field of ProcessingBenchBlock, used by
     * getInputProgress and setInputProgress.
     */
    private static final Field PROCESSING_BENCH_INPUT_PROGRESS;
    /**
     * Reflective handle on the boolean placement flag read by getAllowReplace.
     */
    private static final Field ALLOW_BREAK_REPLACE;

    static {
        // Each field is looked up by its exact declared name and made accessible. If a name is
        // missing, the RuntimeException escapes the static initializer, so the class fails to
        // initialize and every later use of BlockUtil fails with it.
        try {
            TIER_LEVELS = Bench.class.getDeclaredField("tierLevels");
            TIER_LEVELS.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException("Failed to access Bench.tierLevels", e);
        }
        try {
            PROCESSING_BENCH_INPUT_PROGRESS = ProcessingBenchBlock.class.getDeclaredField("inputProgress");
            PROCESSING_BENCH_INPUT_PROGRESS.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException("Failed to access Bench.tierLevels", e);
        }
        try {
            ALLOW_BREAK_REPLACE = BlockPlacementSettings.class.getDeclaredField("allowBreakReplace");
            ALLOW_BREAK_REPLACE.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException("Failed to access BlockPlacementSettings.allowBreakReplace", e);
        }
    }

    /**
     * Overwrites the Bench's array reference with the one passed in; callers that change it later
     * change the bench too. An IllegalAccessException is logged and reported as false. Other
     * reflection errors, such as a null bench, are not caught here.
     */
    public static boolean setTierLevels(Bench bench, BenchTierLevel[] tierLevels) {
        try {
            TIER_LEVELS.set(bench, tierLevels);
            return true;
        } catch (IllegalAccessException e) {
            LOGGER.at(Level.SEVERE).log("Failed to set tier levels on Bench. Error %s", e);
            return false;
        }
    }

    /**
     * Returns the Bench's own array, not a copy. Null means either a null bench or a logged access
     * failure, and callers cannot tell the two apart.
     */
    @Nullable
    public static BenchTierLevel[] getTierLevels(Bench bench) {
        try {
            if (bench == null) return null;

            return (BenchTierLevel[]) TIER_LEVELS.get(bench);
        } catch (IllegalAccessException e) {
            LOGGER.at(Level.SEVERE).log("Failed to get tier levels on Bench. Error %s", e);
            return null;
        }
    }

    /**
     * Writes the float through Field.set, which boxes it and unboxes it into the primitive field.
     * Access failure is logged and returns false; there is no null check on the block.
     */
    public static boolean setInputProgress(ProcessingBenchBlock processingBenchBlock, float inputProgress) {
        try {
            PROCESSING_BENCH_INPUT_PROGRESS.set(processingBenchBlock, inputProgress);
            return true;
        } catch (IllegalAccessException e) {
            LOGGER.at(Level.SEVERE).log("Failed to set input progress on ProcessingBench. Error %s", e);
            return false;
        }
    }

    /**
     * Boxed Float, so that null can stand for a missing block or a failed read.
     */
    @Nullable
    public static Float getInputProgress(ProcessingBenchBlock processingBenchBlock) {
        try {
            if (processingBenchBlock == null) return null;

            // Field.get returns a boxed Float; the cast unboxes it and the return boxes it again.
            return (float) PROCESSING_BENCH_INPUT_PROGRESS.get(processingBenchBlock);
        } catch (IllegalAccessException e) {
            LOGGER.at(Level.SEVERE).log("Failed to get input progress on ProcessingBench. Error %s", e);
            return null;
        }
    }

    /**
     * False covers three cases: null settings, a failed read, and a flag that is really false.
     */
    public static boolean getAllowReplace(BlockPlacementSettings blockPlacementSettings) {
        try {
            if (blockPlacementSettings == null) return false;

            return (boolean) ALLOW_BREAK_REPLACE.get(blockPlacementSettings);
        } catch (IllegalAccessException e) {
            LOGGER.at(Level.SEVERE).log("Failed to get allow break replace on BlockPlacementSettings. Error %s", e);
            return false;
        }
    }

    /**
     * Blocks construction; all members are static.
     */
    private BlockUtil() { }

    /**
     * Works from the base block, so any filler cell of a multi-cell block gives the same entity
     * ref as its origin. It returns null when the base cell has no section, when the section lacks
     * either the BlockSection or the BlockComponentSection component, or when no entity is stored
     * at that index.
     */
    @Nullable
    public static Ref<ChunkStore> getBlockRef(World world, int x, int y, int z) {
        ChunkStore chunkStore = world.getChunkStore();

        BlockPosition baseBlock = getBaseBlock(world, x, y, z);
        if (baseBlock == null) return null;

        Store<ChunkStore> chunkComponentStore = world.getChunkStore().getStore();
        // The section is looked up at the base coordinates, not the queried ones, because the base
        // block may sit in a neighbouring section.
        Ref<ChunkStore> sectionRef = chunkStore.getChunkSectionReferenceAtBlock(baseBlock.x, baseBlock.y, baseBlock.z);
        if (sectionRef == null) return null;
        
        BlockSection blockSection = chunkComponentStore.getComponent(sectionRef, BlockSection.getComponentType());
        if (blockSection == null) return null;
        
        BlockComponentSection blockComponentSection = chunkComponentStore.getComponent(sectionRef, BlockComponentSection.getComponentType());
        if (blockComponentSection == null) return null;

        // ChunkUtil.indexBlock turns the world coordinates into the block's index within its
        // section, and that index is the key of the entity in the component section.
        return blockComponentSection.getBlockReference(ChunkUtil.indexBlock(baseBlock.x, baseBlock.y, baseBlock.z));
    }

    /**
     * Maps any cell of a multi-cell block to the cell that owns it. A zero filler marks a cell
     * that is its own base. Null means no loaded, valid section.
     */
    @Nullable
    public static BlockPosition getBaseBlock(World world, int x, int y, int z) {
        ChunkStore chunkStore = world.getChunkStore();

        Ref<ChunkStore> sectionReference = chunkStore.getChunkSectionReferenceAtBlock(x, y, z);
        if (sectionReference == null || !sectionReference.isValid()) return null;

        BlockSection section = chunkStore.getStore().getComponent(sectionReference, BlockSection.getComponentType());
        if (section == null) return null;
        
        // The filler value packs the offset from the base block to this cell; FillerBlockUtil
        // unpacks each axis.
        int filler = section.getFiller(x, y, z);
        if (filler == 0) return new BlockPosition(x, y, z);

        // Worked example: at (10, 64, 7) a filler that unpacks to (1, 0, 2) gives the base (9, 64,
        // 5).
        return new BlockPosition(
            x - FillerBlockUtil.unpackX(filler),
            y - FillerBlockUtil.unpackY(filler),
            z - FillerBlockUtil.unpackZ(filler));
    }

    /**
     * Pattern shared by every typed getter below: resolve the position to the block's entity ref,
     * which also handles filler cells, reject a missing or invalid ref, then read one component
     * type. Null means no block entity or an entity without that component. changeBlock uses this
     * getter to find a bench whose fuel and input it carries over.
     */
    @Nullable
    public static ProcessingBenchBlock getProcessingBenchBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            ProcessingBenchBlock.getComponentType());
    }

    /**
     * Same lookup as getProcessingBenchBlock, reading the PistonComponent.
     */
    @Nullable
    public static PistonComponent getPistonComponent(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            PistonComponent.getComponentType());
    }

    @Nullable
    public static DrillComponent getDrillComponent(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            DrillComponent.getComponentType());
    }

    @Nullable
    public static DamagingBlockComponent getDamagingBlockComponent(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            DamagingBlockComponent.getComponentType());
    }

    /**
     * Same pattern; the method name says "Block" but it returns the controller component on the
     * block's entity.
     */
    @Nullable
    public static StateChainControllerComponent getStateChainControllerBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            StateChainControllerComponent.getComponentType());
    }

    @Nullable
    public static KineticBenchComponent getKineticBenchComponentBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            KineticBenchComponent.getComponentType());
    }

    @Nullable
    public static AdamantiteCageComponent getAdamantiteCageComponentBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            AdamantiteCageComponent.getComponentType());
    }

    @Nullable
    public static ItemCrateComponent getItemCrateComponentBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            ItemCrateComponent.getComponentType());
    }

    @Nullable
    public static MovableBlockComponent getMovableBlockComponent(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            MovableBlockComponent.getComponentType());
    }

    /**
     * Used by changeBlock to capture the generic item container before a replacement and to
     * restore it afterwards.
     */
    @Nullable
    public static ItemContainerBlock getItemContainerComponentBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            ItemContainerBlock.getComponentType());
    }

    /**
     * Reads the built-in BenchBlock component of the crafting module.
     */
    @Nullable
    public static BenchBlock getBenchBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            BenchBlock.getComponentType());
    }

    @Nullable
    public static KineticLauncher getKineticLauncherBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            KineticLauncher.getComponentType());
    }

    @Nullable
    public static ContainerDisplayComponent getContainerDisplayBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            ContainerDisplayComponent.getComponentType());
    }

    /**
     * Same lookup; callers get null both for a block with no entity and for an entity without a
     * kinetic component.
     */
    @Nullable
    public static KineticComponent getKineticComponentBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            KineticComponent.getComponentType());
    }

    @Nullable
    public static KineticGeneratorComponent getKineticGeneratorComponentBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            KineticGeneratorComponent.getComponentType());
    }

    @Nullable
    public static MagicGoggleDataComponent getMagicGoggleComponentBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            MagicGoggleDataComponent.getComponentType());
    }

    @Nullable
    public static WrenchInteractionComponent getWrenchInteractionComponentBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            WrenchInteractionComponent.getComponentType());
    }

    @Nullable
    public static LightningInteractionComponent getLightningInteractionComponentBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            LightningInteractionComponent.getComponentType());
    }

    @Nullable
    public static VoidInteractionComponent getVoidInteractionComponentBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            VoidInteractionComponent.getComponentType());
    }

    @Nullable
    public static ProjectorComponent getProjectorComponentBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            ProjectorComponent.getComponentType());
    }

    @Nullable
    public static PackagerComponent getPackagerComponentBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            PackagerComponent.getComponentType());
    }

    @Nullable
    public static BenchMachine getBenchMachineBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            BenchMachine.getComponentType());
    }

    @Nullable
    public static ChuteComponent getChuteComponentBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            ChuteComponent.getComponentType());
    }

    @Nullable
    public static ChuteIgnoreComponent getChuteIgnoreComponentBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            ChuteIgnoreComponent.getComponentType());
    }

    /**
     * breakBlockInPosition reads the same component type from the store directly, using the ref it
     * already holds.
     */
    @Nullable
    public static ItemTransportComponent getItemTransportComponentBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            ItemTransportComponent.getComponentType());
    }

    @Nullable
    public static SpringClockComponent getSpringClockComponentBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            SpringClockComponent.getComponentType());
    }

    @Nullable
    public static ConditionalBlockStateComponent getConditionalStateBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            ConditionalBlockStateComponent.getComponentType());
    }
        
    /**
     * Used by changeBlock to carry over the input and output containers of a processing block
     * across a replacement.
     */
    @Nullable
    public static ProcessingContainer getProcessingContainerBlock(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            ProcessingContainer.getComponentType());
    }

    /**
     * Reads the engine's BlockStateInfo component, which ties a block entity to its section and
     * index (harvest builds one the same way).
     */
    @Nullable
    public static BlockModule.BlockStateInfo getBlockStateInfo(World world, int x, int y, int z) {
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) return null;

        return world.getChunkStore().getStore().getComponent(
            blockRef,
            BlockModule.BlockStateInfo.getComponentType());
    }

    /**
     * Returns null when the block has no type or when its type has no item. Otherwise it asks the
     * type's state data for the state name that matches the type's own id.
     */
    @Nullable
    public static String getBlockCurrentState(World world, int x, int y, int z) {
        BlockType blockType = getBlockType(world, x, y, z);
        if (blockType == null || blockType.getItem() == null) return null;

        return blockType.getState().getStateForBlock(blockType.getId());
    }

    /**
     * Reads the raw block id stored at this exact cell and looks it up in the BlockType asset map.
     * Unlike getBlockRef it does not resolve filler cells to their base, and it returns null when
     * the section or its BlockSection is missing.
     */
    @Nullable
    public static BlockType getBlockType(World world, int x, int y, int z) {
        Store<ChunkStore> chunkComponentStore = world.getChunkStore().getStore();
        ChunkStore chunkStore = world.getChunkStore();

        Ref<ChunkStore> sectionRef = chunkStore.getChunkSectionReferenceAtBlock(x, y, z);
        if (sectionRef == null) return null;

        BlockSection blockSection = chunkComponentStore.getComponent(sectionRef, BlockSection.getComponentType());
        if (blockSection == null) return null;

        return BlockType.getAssetMap().getAsset(blockSection.get(x, y, z));
    }

    /**
     * Never returns null: it falls back to "Undefined" when there is no block type or the type has
     * no item.
     */
    public static String getBlockItemId(World world, int x, int y, int z) {
        String itemId = "Undefined";
        BlockType blockType = getBlockType(world, x, y, z);

        if (blockType != null && blockType.getItem() != null) {
            itemId = blockType.getItem().getId();
        }

        return itemId;
    }

    /**
     * Reads the rotation stored at this exact cell. Filler cells are not resolved to their base.
     * Null means the section or its BlockSection is missing.
     */
    @Nullable
    public static RotationTuple getBlockRotationTuple(World world, int x, int y, int z) {
        ChunkStore chunkStore = world.getChunkStore();
        Store<ChunkStore> chunkStoreStore = chunkStore.getStore();
        // Converts world block coordinates to section coordinates, because
        // getChunkSectionReference takes section indices rather than block positions.
        int chunkX = ChunkUtil.chunkCoordinate(x);
        int chunkY = ChunkUtil.chunkCoordinate(y);
        int chunkZ = ChunkUtil.chunkCoordinate(z);

        Ref<ChunkStore> chunkSectionRef = chunkStore.getChunkSectionReference(chunkX, chunkY, chunkZ);
        if (chunkSectionRef == null) return null;

        BlockSection blockSection = chunkStoreStore.getComponent(chunkSectionRef, BlockSection.getComponentType());
        if (blockSection == null) return null;
        
        return blockSection.getRotation(x, y, z);
    }

    /**
     * Integer overload. Every branch below only swaps axes or flips signs, so whole-number input
     * comes back as whole numbers and the round trip through Vector3d keeps the exact values.
     */
    public static Vector3i getTransformedPosition(Vector3i position, RotationTuple rotationTuple) {
        return Vector3dUtil.toVector3i(getTransformedPosition(new Vector3d(position), rotationTuple));
    }

    /**
     * Maps an offset given in the block's local frame into world axes, choosing the mapping from
     * the block's orientation and, on ground and ceiling, from its yaw. The input vector is left
     * unchanged and a new vector is returned.
     */
    public static Vector3d getTransformedPosition(Vector3d position, RotationTuple rotationTuple) {
        // Without this fallback a null yaw would make the switches below throw
        // NullPointerException; a null yaw is handled like None.
        Rotation yaw = rotationTuple.yaw() == null ? Rotation.None : rotationTuple.yaw();
        // Wall orientations ignore yaw: each takes the fixed mapping in its branch, while ceiling
        // and ground branch again on yaw.
        return switch (BlockOrientation.getOrientation(rotationTuple)) {
            // Local y and z trade places, so a local up offset (0, 1, 0) becomes (0, 0, 1) in
            // world space.
            case WALL_NORTH -> // North Wall (Vertical)
                new Vector3d(
                    position.x,
                    position.z,
                    position.y
                );
            case WALL_SOUTH -> // South Wall (Vertical)
                new Vector3d(
                    -position.x,
                    position.z,
                    -position.y
                );
            case WALL_EAST -> // East Wall (Vertical)
                new Vector3d(
                    -position.y,
                    position.z,
                    -position.x
                );
            case WALL_WEST -> // West Wall (Vertical)
                new Vector3d(
                    position.y,
                    position.z,
                    position.x
                );
            // The ceiling mappings all negate y, so local up points down.
            case CEILING -> // Ceiling
                switch (yaw) {
                    case None -> // Default rotation
                        new Vector3d(
                            -position.x,
                            -position.y,
                            -position.z
                        );
                    case Ninety -> // 90 °
                        new Vector3d(
                            position.z,
                            -position.y,
                            position.x
                        );
                    case OneEighty -> // 180 °
                        new Vector3d(
                            position.x,
                            -position.y,
                            position.z
                        );
                    case TwoSeventy -> // 270 °
                        new Vector3d(
                            -position.z,
                            -position.y,
                            -position.x
                        );
                };
            // Covers GROUND and any orientation not named above. Worked example: with yaw Ninety
            // the local offset (1, 0, 2) becomes (-2, 0, -1).
            default -> // Ground
                switch (yaw) {
                    case None -> // Default rotation
                        new Vector3d(
                            position.x,
                            position.y,
                            position.z
                        );
                    case Ninety -> // 90 °
                        new Vector3d(
                            -position.z,
                            position.y,
                            -position.x
                        );
                    case OneEighty -> // 180 °
                        new Vector3d(
                            -position.x,
                            position.y,
                            -position.z
                        );
                    case TwoSeventy -> // 270 °
                        new Vector3d(
                            position.z,
                            position.y,
                            position.x
                        );
                };
        };
    }

    /**
     * Decides from the parity of the block's coordinates whether a rotation offset applies here,
     * so that alternating blocks along a line of kinetic parts can be offset. Returns false when
     * the block has no rotation data.
     */
    public static boolean canApplyRotationOffset(World world, int x, int y, int z, KineticEntityData.RotationOffsetConfig rotationOffsetConfig) {
        RotationTuple rotationTuple = getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null)
            return false;

        // Each flag is true when the two named coordinates are both even or both odd. Java's %
        // gives -1 for negative odd values, and the != 0 test still counts those as odd. Example:
        // x = -3 and z = 5 are both odd, so vertical is true.
        boolean vertical = x % 2 == 0 && z % 2 == 0 || (x % 2 != 0 && z % 2 != 0);
        boolean north_south = x % 2 == 0 && y % 2 == 0 || (x % 2 != 0 && y % 2 != 0);
        boolean east_west = z % 2 == 0 && y % 2 == 0 || (z % 2 != 0 && y % 2 != 0);

        // Which flag is used depends on both the block's orientation and the orientation in the
        // placement config. On walls the config orientation picks the flag, with a default suited
        // to the wall's own facing.
        return switch (BlockOrientation.getOrientation(rotationTuple)) {
            case WALL_NORTH, WALL_SOUTH ->
                switch (rotationOffsetConfig.getBlockPlacement().getOrientation()) {
                    case EAST_WEST -> east_west;
                    case VERTICAL -> vertical;
                    default -> north_south;
                };
            case WALL_EAST, WALL_WEST ->
                switch (rotationOffsetConfig.getBlockPlacement().getOrientation()) {
                    case NORTH_SOUTH -> north_south;
                    case VERTICAL -> vertical;
                    default -> east_west;
                };
            default ->
                switch (rotationOffsetConfig.getBlockPlacement().getOrientation()) {
                    case NORTH_SOUTH -> north_south;
                    case EAST_WEST -> east_west;
                    // On ground, ceiling and other orientations with no matching config
                    // orientation, the local yaw decides. Example: with yaw Ninety the east_west
                    // flag is used, so a block at (4, 7, 6) gives false (z even, y odd), while one
                    // at (4, 8, 6) gives true.
                    default ->
                        switch (rotationOffsetConfig.getBlockPlacement().getLocalYawRotation()) {
                            case None, OneEighty, AxisX -> north_south;
                            case Ninety, TwoSeventy, AxisZ -> east_west;
                            default -> vertical;
                        };
                };
        };
    }

    /**
     * Substitui um bloco na posição especificada mantendo orientação e inventário.
     *
     * @param world o mundo onde o bloco será substituído
     * @param x a coordenada x da posição do bloco
     * @param y a coordenada y da posição do bloco
     * @param z a coordenada z da posição do bloco
     * @param blockType o tipo de bloco atual
     * @param block o bloco para substituir
     * @param dropReplaced se deve derrubar o bloco substituído
     * @return true se o bloco foi substituído com sucesso, false caso contrário
     */
    public static boolean changeBlock(World world, int x, int y, int z, @Nonnull BlockType blockType, String block, boolean dropReplaced) {
        // Replaces the block at the position with the block key in block, keeping the old rotation
        // index. It returns false only before anything changes: no section, an unknown block key,
        // or no rotation data. Otherwise it returns true, and on the non-drop path the swap
        // happens later inside world.execute.
        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();
        Ref<ChunkStore> sectionRef = world.getChunkStore().getChunkSectionReferenceAtBlock(x, y, z);
        if (sectionRef == null)
            return false;

        // The new type is found by key first; its id is then turned into the numeric index that
        // setBlock stores in the section.
        BlockType newBlockType = BlockType.getAssetMap().getAsset(block);
        if (newBlockType == null) return false;
        int newBlockId = BlockType.getAssetMap().getIndex(newBlockType.getId());

        // The old block's rotation is read before any change, so the new block is placed facing
        // the same way.
        RotationTuple rotationTuple = getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) return false;
        int rotation = rotationTuple.index();
        // Flag bits passed unchanged to setBlock; changeBlockState starts from the same value.
        int settings = 4 | 256;

        // With dropReplaced, the old block is broken with its drops, the new block takes its
        // place, and none of the container carry-over below runs.
        if (dropReplaced) {
            // Runs at once on the calling thread, with drops, and passes the same section ref and
            // rotation to setBlock.
            breakBlockInPosition(world, x, y, z, true);
            BlockOperations.setBlock(world.getChunkStore(), sectionRef, x, y, z, newBlockId, newBlockType, rotation, 0, settings);
        } else {
            // Runs on the world's own task queue. Every component lookup and mutation happens
            // inside the lambda, so nothing has been captured when this method returns.
            world.execute(() -> {
                // Each container is copied and its original cleared before setBlock, so while the
                // block is replaced its items exist only in the copies. They are moved into the
                // new block's matching containers afterwards, and what none of them takes is
                // dropped.
                ItemContainerBlock itemContainerBlock = getItemContainerComponentBlock(world, x, y, z);
                SimpleItemContainer itemContainer = null;
                if (itemContainerBlock != null) {
                    // Only the cloned container reaches the new block or the ground; the live
                    // container is cleared before the block it belongs to is replaced.
                    itemContainer = itemContainerBlock.getItemContainer().clone();
                    itemContainerBlock.getItemContainer().clear();
                }

                ProcessingBenchBlock processingBenchBlock = getProcessingBenchBlock(world, x, y, z);
                ItemContainer processingFuelContainer = null;
                ItemContainer processingInputContainer = null;
                if (processingBenchBlock != null) {
                    processingFuelContainer = processingBenchBlock.getFuelContainer().clone();
                    processingInputContainer = processingBenchBlock.getInputContainer().clone();
                    processingBenchBlock.getFuelContainer().clear();
                    processingBenchBlock.getInputContainer().clear();
                }

                ProcessingContainer processingContainer = getProcessingContainerBlock(world, x, y, z);
                SimpleItemContainer processingContainerInputContainer = null;
                SimpleItemContainer processingContainerOutputContainer = null;
                if (processingContainer != null) {
                    processingContainerInputContainer = processingContainer.getInputContainer().clone();
                    processingContainerOutputContainer = processingContainer.getOutputContainer().clone();
                    processingContainer.getInputContainer().clear();
                    processingContainer.getOutputContainer().clear();
                }

                BlockOperations.setBlock(world.getChunkStore(), sectionRef, x, y, z, newBlockId, newBlockType, rotation, 0, settings);
                // Components are looked up again after setBlock because the new block carries its
                // own. A saved container is restored only when the new block has the same
                // component type; otherwise its items are dropped at the end.
                Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
                // If the new block has no entity, none of the restores runs and every saved copy
                // falls through to the drop loop at the end.
                if (blockRef != null) {
                    if (itemContainerBlock != null) {
                        ItemContainerBlock newItemContainerBlock = chunkStore.getComponent(blockRef, ItemContainerBlock.getComponentType());
                        if (newItemContainerBlock != null && itemContainer != null) {
                            // Items move only when the old capacity fits inside the new one.
                            // Otherwise every slot of the copy is dropped at the position and
                            // nothing is moved. For example, an 18-slot container replaced by a
                            // 9-slot one drops all 18 slots.
                            if (itemContainer.getCapacity() <= newItemContainerBlock.getItemContainer().getCapacity()) {
                                itemContainer.moveAllItemStacksTo(newItemContainerBlock.getItemContainer());
                                chunkStore.putComponent(blockRef, ItemContainerBlock.getComponentType(), newItemContainerBlock);
                            } else {
                                for (short i = 0; i < itemContainer.getCapacity(); ++i)
                                    ItemUtil.dropItemStackFromContainer(world, x, y, z, itemContainer, i);
                            }
                        }
                    }

                    // The bench's fuel and input containers are checked on their own: one can be
                    // moved while the other is dropped.
                    if (processingBenchBlock != null) {
                        ProcessingBenchBlock newProcessingBenchBlock = chunkStore.getComponent(blockRef, ProcessingBenchBlock.getComponentType());
                        if (newProcessingBenchBlock != null) {
                            if (processingFuelContainer != null) {
                                if (processingFuelContainer.getCapacity() <= newProcessingBenchBlock.getFuelContainer().getCapacity()) {
                                    processingFuelContainer.moveAllItemStacksTo(newProcessingBenchBlock.getFuelContainer());
                                } else {
                                    for (short i = 0; i < processingFuelContainer.getCapacity(); ++i)
                                        ItemUtil.dropItemStackFromContainer(world, x, y, z, (SimpleItemContainer) processingFuelContainer, i);
                                }
                            }

                            if (processingInputContainer != null) {
                                if (processingInputContainer.getCapacity() <= newProcessingBenchBlock.getInputContainer().getCapacity()) {
                                    processingInputContainer.moveAllItemStacksTo(newProcessingBenchBlock.getInputContainer());
                                } else {
                                    for (short i = 0; i < processingInputContainer.getCapacity(); ++i)
                                        ItemUtil.dropItemStackFromContainer(world, x, y, z, (SimpleItemContainer) processingInputContainer, i);
                                }
                            }

                            // The changed component is written back to the store under its type
                            // after both containers have been handled.
                            chunkStore.putComponent(blockRef, ProcessingBenchBlock.getComponentType(), newProcessingBenchBlock);
                        }
                    }

                    // Same capacity rule for the processing container's input and output, each
                    // handled on its own.
                    if (processingContainer != null) {
                        ProcessingContainer newProcessingContainer = chunkStore.getComponent(blockRef, ProcessingContainer.getComponentType());
                        if (newProcessingContainer != null) {
                            if (processingContainerInputContainer != null) {
                                if (processingContainerInputContainer.getCapacity() <= newProcessingContainer.getInputContainer().getCapacity()) {
                                    processingContainerInputContainer.moveAllItemStacksTo(newProcessingContainer.getInputContainer());
                                } else {
                                    for (short i = 0; i < processingContainerInputContainer.getCapacity(); ++i)
                                        ItemUtil.dropItemStackFromContainer(world, x, y, z, processingContainerInputContainer, i);
                                }
                            }

                            if (processingContainerOutputContainer != null) {
                                if (processingContainerOutputContainer.getCapacity() <= newProcessingContainer.getOutputContainer().getCapacity()) {
                                    processingContainerOutputContainer.moveAllItemStacksTo(newProcessingContainer.getOutputContainer());
                                } else {
                                    for (short i = 0; i < processingContainerOutputContainer.getCapacity(); ++i)
                                        ItemUtil.dropItemStackFromContainer(world, x, y, z, processingContainerOutputContainer, i);
                                }
                            }

                            chunkStore.putComponent(blockRef, ProcessingContainer.getComponentType(), newProcessingContainer);
                        }
                    }
                }

                // Copies the new block did not take, with no such container or no block entity at
                // all, are dropped at the position too; slots already emptied drop nothing.
                for (ItemContainer savedContainer : new ItemContainer[] {itemContainer, processingFuelContainer, processingInputContainer, processingContainerInputContainer, processingContainerOutputContainer}) {
                    // Null entries are skipped: a copy exists only for a component the old block
                    // had.
                    if (savedContainer != null)
                        for (short i = 0; i < savedContainer.getCapacity(); ++i)
                            ItemUtil.dropItemStackFromContainer(world, x, y, z, (SimpleItemContainer) savedContainer, i);
                }
            });
        }

        return true;
    }

    /**
     * Muda o estado de um bloco na posição especificada mantendo a orientação do bloco.
     *
     * @param world o mundo onde o bloco será atualizado
     * @param x a coordenada x da posição do bloco
     * @param y a coordenada y da posição do bloco
     * @param z a coordenada z da posição do bloco
     * @param blockType o tipo de bloco atual
     * @param state o novo estado para aplicar ao bloco
     * @param isChangeBlockState se deve acionar a mudança de estado do bloco
     * @return true se o estado do bloco foi mudado com sucesso, false caso contrário
     */
    public static boolean changeBlockState(World world, int x, int y, int z, @Nonnull BlockType blockType, String state, boolean isChangeBlockState) {
        // Switches the block to the variant its current type defines for the named state, keeping
        // the old rotation index. It returns false when the section is missing, the state is null,
        // the type has no key for that state, or the key, rotation or new type cannot be resolved.
        // A true result means the setBlock call has been queued on the world.
        Ref<ChunkStore> sectionRef = world.getChunkStore().getChunkSectionReferenceAtBlock(x, y, z);
        if (sectionRef == null || state == null)
            return false;

        // The state name is resolved through the passed blockType, not through the block at the
        // position, so callers must pass the type that is really there.
        String newBlock = blockType.getBlockKeyForState(state);
        if (newBlock == null)
            return false;

        int newBlockId = BlockType.getAssetMap().getIndex(newBlock);
        // Integer.MIN_VALUE is the value this check treats as "not in the asset map".
        if (newBlockId == Integer.MIN_VALUE)
            return false;

        RotationTuple rotationTuple = getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) return false;
        int rotation = rotationTuple.index();
        BlockType newBlockType = BlockType.getAssetMap().getAsset(newBlockId);
        if (newBlockType == null)
            return false;
        
        // Same base flags as changeBlock. Worked value: 4 | 256 = 260, and with isChangeBlockState
        // the extra bit 2 makes 262.
        int settings = 4 | 256;
        if (isChangeBlockState)
            settings |= 2;

        // The lambda can only capture effectively final locals, and settings is reassigned above,
        // so its final value is copied first.
        int finalSettings = settings;
        // Unlike changeBlock, no container contents are saved or moved here.
        world.execute(() -> BlockOperations.setBlock(world.getChunkStore(), sectionRef, x, y, z, newBlockId, newBlockType, rotation, 0, finalSettings));
        return true;
    }

    /**
     * Breaks the block through the engine's harvest path and does nothing when the section or
     * block type is missing. The drop item and quantity come from the block's gathering config
     * when it has a breaking entry; dropItem only turns the quantity to zero.
     */
    public static void breakBlockInPosition(World world, int x, int y, int z, boolean dropItem) {
        ChunkStore chunkStore = world.getChunkStore();
        EntityStore entityStore = world.getEntityStore();

        Ref<ChunkStore> sectionRef = world.getChunkStore().getChunkSectionReferenceAtBlock(x, y, z);
        if (sectionRef == null)
            return;

        BlockType blockType = getBlockType(world, x, y, z);
        if (blockType == null)
            return;

        // Item id fallback order: the block type id, then the type's item id, then the breaking
        // config's item id, each overriding the one before.
        String itemId = blockType.getId();
        if (blockType.getItem() != null)
            itemId = blockType.getItem().getId();

        int dropQuantity = 1;
        String dropListId = null;
        if (blockType.getGathering() != null && blockType.getGathering().getBreaking() != null) {
            itemId = blockType.getGathering().getBreaking().getItemId();
            dropQuantity = blockType.getGathering().getBreaking().getQuantity();
            dropListId = blockType.getGathering().getBreaking().getDropListId();
        }
        
        // Only the quantity is cleared; the drop list id from the breaking config is still passed
        // on.
        if (!dropItem)
            dropQuantity = 0;

        // Item transport blocks are handled before the break: claimed items are released and any
        // processing is finished with false. A ProcessingContainer is looked at only when the
        // block also has an ItemTransportComponent.
        Ref<ChunkStore> blockRef = getBlockRef(world, x, y, z);
        if (blockRef != null) {
            Store<ChunkStore> chunkStoreStore = chunkStore.getStore();
            ItemTransportComponent transportComponent = chunkStoreStore.getComponent(blockRef, ItemTransportComponent.getComponentType());
            if (transportComponent != null) {
                transportComponent.clearClaimedItems(world, x, y, z);

                ProcessingContainer processingContainer = chunkStoreStore.getComponent(blockRef, ProcessingContainer.getComponentType());
                if (processingContainer != null)
                    processingContainer.finishProcessing(world, x, y, z, false);
            }
        }

        // The second argument is the block type read at this exact cell; the remaining arguments
        // are passed through to the engine's break routine.
        BlockHarvestUtils.performBlockBreak(
            new Vector3i(x, y, z),
            blockType,
            null,
            dropQuantity,
            itemId,
            dropListId,
            256,
            null,
            sectionRef,
            entityStore.getStore(),
            chunkStore.getStore());
    }

    /**
     * Tests whether a block with the given rotation meets a required orientation. ALL matches
     * everything, and an exact orientation match succeeds.
     */
    public static boolean orientationMatches(BlockOrientation orientation, RotationTuple selfTuple) {
        if (orientation.equals(BlockOrientation.ALL))
            return true;

        if (orientation.equals(BlockOrientation.getOrientation(selfTuple)))
            return true;

        // Group matches: north and south walls also satisfy WALLS or NORTH_SOUTH, east and west
        // walls satisfy WALLS or EAST_WEST, and ceiling or ground satisfy VERTICAL. Example: a
        // WALL_EAST block meets EAST_WEST but not NORTH_SOUTH.
        return switch (BlockOrientation.getOrientation(selfTuple)) {
            case WALL_NORTH, WALL_SOUTH ->
                orientation.equals(BlockOrientation.WALLS) || orientation.equals(BlockOrientation.NORTH_SOUTH);
            case WALL_EAST, WALL_WEST ->
                orientation.equals(BlockOrientation.WALLS) || orientation.equals(BlockOrientation.EAST_WEST);
            case CEILING, GROUND ->
                orientation.equals(BlockOrientation.VERTICAL);
            default -> false;
        };
    }

    /**
     * Tests the block's yaw against a required rotation. All matches any yaw, AxisX matches None
     * or OneEighty, and AxisZ matches Ninety or TwoSeventy. Example: yaw OneEighty meets AxisX but
     * not AxisZ.
     */
    public static boolean rotationMatches(BlockRotation yawRotation, RotationTuple targetTuple) {
        if (yawRotation.equals(BlockRotation.All))
            return true;

        // The switch lists the four Rotation values with no default. A null yaw throws
        // NullPointerException here, whereas getTransformedPosition treats a null yaw as None.
        return switch (targetTuple.yaw()) {
            case None -> {
                yield yawRotation.equals(BlockRotation.None) || yawRotation.equals(BlockRotation.AxisX);
            }
            case OneEighty -> {
                yield yawRotation.equals(BlockRotation.OneEighty) || yawRotation.equals(BlockRotation.AxisX);
            }
            case Ninety -> {
                yield yawRotation.equals(BlockRotation.Ninety) || yawRotation.equals(BlockRotation.AxisZ);
            }
            case TwoSeventy -> {
                yield yawRotation.equals(BlockRotation.TwoSeventy) || yawRotation.equals(BlockRotation.AxisZ);
            }
        };
    }

    /**
     * Unrotated offset from the block origin. The sum is written into the new vector, so the
     * caller's offset is not changed.
     */
    public static Vector3d getWorldPosition(int x, int y, int z, Vector3d position) {
        return new Vector3d(x, y, z).add(position);
    }

    /**
     * Integer form of the same sum; JOML's add writes into the freshly created vector.
     */
    public static Vector3i getWorldPosition(int x, int y, int z, Vector3i position) {
        return new Vector3i(x, y, z).add(position);
    }

    /**
     * Rotates the offset with getTransformedPosition, then adds it to the block origin. Example:
     * origin (10, 64, 5), offset (1, 0, 2), ground with yaw Ninety gives (-2, 0, -1) and the world
     * position (8, 64, 4).
     */
    public static Vector3d getWorldPosition(int x, int y, int z, Vector3d position, RotationTuple rotationTuple) {
        Vector3d transformedPosition = getTransformedPosition(position, rotationTuple);
        return new Vector3d(x, y, z).add(transformedPosition);
    }

    /**
     * Integer version of the rotated world position, exact because the transform only swaps and
     * negates axes.
     */
    public static Vector3i getWorldPosition(int x, int y, int z, Vector3i position, RotationTuple rotationTuple) {
        Vector3i transformedPosition = getTransformedPosition(position, rotationTuple);
        return new Vector3i(x, y, z).add(transformedPosition);
    }

    /**
     * Harvests a crop by resetting its farming state to the first stage of the stage set used
     * after harvest. If that set is missing or empty, the block is broken instead. The method
     * returns early when the chunk, the stage map, the starting set or the section is missing.
     */
    public static void harvest(World world, int x, int y, int z, Store<ChunkStore> chunkStore, FarmingData farmingConfig) {
        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        // The chunk index uses only x and z, so this checks that the column holding the block is
        // loaded.
        long chunkIndex = ChunkUtil.indexChunkFromBlock(x, z);
        Ref<ChunkStore> chunkRef = world.getChunkStore().getChunkReference(chunkIndex);
        if (chunkRef == null) return;

        // The starting stage set must hold at least one stage, because its last entry is read as
        // the stage being harvested.
        Map<String, FarmingStageData[]> stageSets = farmingConfig.getStages();
        if (stageSets == null) return;
        FarmingStageData[] stages = stageSets.get(farmingConfig.getStartingStageSet());
        if (stages == null)
            return;

        // The final stage of the starting set is taken as the current one and is later given to
        // the new first stage as the previous stage.
        int currentStageIndex = stages.length - 1;
        FarmingStageData previousStage = stages[currentStageIndex];

        String newStageSet = farmingConfig.getStageSetAfterHarvest();
        FarmingStageData[] newStages = stageSets.get(newStageSet);
        // Breaks the block through the world, passing 0, and returns without touching any farming
        // component.
        if (newStages == null || newStages.length == 0) {
            world.breakBlock(x, y, z, 0);
            return;
        }

        Ref<ChunkStore> sectionRef = world.getChunkStore().getChunkSectionReferenceAtBlock(x, y, z);
        if (sectionRef == null)
            return;

        Instant now = entityStore.getResource(WorldTimeResource.getResourceType()).getGameTime();
        int blockIndex = ChunkUtil.indexBlock(x, y, z);
        // Looks up the block's entity. If there is none, a new one is built holding
        // BlockStateInfo, which links it to its section and index, and a FarmingBlock stamped with
        // the current game time.
        Ref<ChunkStore> blockRef = BlockModule.getBlockEntity(chunkStore, sectionRef, x, y, z);
        FarmingBlock farmingBlock;
        if (blockRef == null) {
            Holder<ChunkStore> blockEntity = ChunkStore.REGISTRY.newHolder();
            blockEntity.putComponent(BlockModule.BlockStateInfo.getComponentType(), new BlockModule.BlockStateInfo(blockIndex, sectionRef));
            farmingBlock = new FarmingBlock();
            farmingBlock.setLastTickGameTime(now);
            farmingBlock.setCurrentStageSet(newStageSet);
            blockEntity.addComponent(FarmingBlock.getComponentType(), farmingBlock);
            blockRef = chunkStore.addEntity(blockEntity, AddReason.SPAWN);
        } else {
            // ensureAndGetComponent adds a FarmingBlock to an existing entity that lacks one, so
            // the resets below always have a component to write to.
            farmingBlock = chunkStore.ensureAndGetComponent(blockRef, FarmingBlock.getComponentType());
        }

        // Growth progress and execution count are reset for the new stage set, and the generation
        // counter goes up by one; for example 3 becomes 4.
        farmingBlock.setCurrentStageSet(newStageSet);
        farmingBlock.setGrowthProgress(0f);
        farmingBlock.setExecutions(0);
        farmingBlock.setGeneration(farmingBlock.getGeneration() + 1);
        farmingBlock.setLastTickGameTime(now);

        if (blockRef == null)
            return;

        // Schedules the block for a tick at the current game time so that growth resumes from the
        // reset state.
        BlockSection section = chunkStore.getComponent(sectionRef, BlockSection.getComponentType());
        if (section != null)
            section.scheduleTick(blockIndex, now);

        // Applies the first stage of the new set at the block's section-local coordinates, passing
        // the harvested stage as the previous one.
        newStages[0].apply(
            chunkStore,
            sectionRef,
            blockRef,
            ChunkUtil.localCoordinate(x),
            ChunkUtil.localCoordinate(y),
            ChunkUtil.localCoordinate(z),
            previousStage);
    }
}
