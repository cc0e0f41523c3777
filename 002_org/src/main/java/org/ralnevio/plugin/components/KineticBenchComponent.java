/*
 * Gates a processing bench on the rotation delivered by the KineticComponent on the same block.
 * runBlockAction starts the bench once the absolute integer speed reaches speedRequired, and
 * zeroes input progress while the bench is active and the speed is below it. updateBenchData sets
 * the bench's tier level from the kinetic speed factor, capped at the highest tier the bench
 * defines. Both methods look up the same four block-side objects and do nothing if any of them is
 * missing. CODEC saves only speedRequired, under the key "Required speed".
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.builtin.crafting.component.BenchBlock;
import com.hypixel.hytale.builtin.crafting.component.ProcessingBenchBlock;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.util.Objects;

import javax.annotation.Nonnull;

import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.util.BlockUtil;

public class KineticBenchComponent implements Component<ChunkStore> {

    /**
     * The threshold is compared with the absolute truncated speed, so the direction of rotation
     * does not matter.
     */
    protected float speedRequired;

    protected KineticBenchComponent() {}

    public KineticBenchComponent(float speedRequired) {
        this.speedRequired = speedRequired;
    }

    /**
     * This void checks whether the bench
     * receives the required rotational speed,
     * and if so, allows crafting to proceed.
     *
     * @param x        X position of the block.
     * @param y        Y position of the block.
     * @param z        Z position of the block.
     * @param world    World reference to access block state.
     */
    public void runBlockAction(int x, int y, int z, World world) {
        // All four lookups use the same coordinates; a block missing any of them is skipped
        // without changes.
        BlockModule.BlockStateInfo info = BlockUtil.getBlockStateInfo(world, x, y, z);
        if (info == null) return;

        ProcessingBenchBlock processingBenchBlock = BlockUtil.getProcessingBenchBlock(world, x, y, z);
        if (processingBenchBlock == null) return;

        KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, x, y, z);
        if (kineticComponent == null) return;

        BenchBlock benchBlock = BlockUtil.getBenchBlock(world, x, y, z);
        if (benchBlock == null) return;

        // The cast truncates before abs is applied, so -7.9 becomes -7 and then 7; with
        // speedRequired 7.5, that speed counts as too slow.
        int speed = Math.abs((int) kineticComponent.getSpeed());

        // Only changes of state act here. A fast enough, inactive bench is activated. A slow,
        // active bench keeps its active flag, but its progress is set to 0 on every call while the
        // speed stays low.
        if (speed >= this.getSpeedRequired() && !processingBenchBlock.isActive()) {
            // Allow crafting to proceed.
            processingBenchBlock.setActive(true, benchBlock, info);
        } else if (speed < this.getSpeedRequired() && processingBenchBlock.isActive()) {
            // Reset crafting progress.
            BlockUtil.setInputProgress(processingBenchBlock, 0f);
        }
    }

    /**
     * This void updates a specific benches tier based on rotational speed.
     *
     * @param x        X position of the block.
     * @param y        Y position of the block.
     * @param z        Z position of the block.
     * @param world    World reference to access block state.
     */
    public void updateBenchData(int x, int y, int z, World world) {
        BlockModule.BlockStateInfo info = BlockUtil.getBlockStateInfo(world, x, y, z);
        if (info == null) return;

        ProcessingBenchBlock processingBenchBlock = BlockUtil.getProcessingBenchBlock(world, x, y, z);
        if (processingBenchBlock == null) return;

        KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, x, y, z);
        if (kineticComponent == null) return;

        BenchBlock benchBlock = BlockUtil.getBenchBlock(world, x, y, z);
        if (benchBlock == null) return;

        // Truncated and made positive like the speed; for example, a factor of -2.6 gives 2.
        int speedFactor = Math.abs((int) kineticComponent.getSpeedFactor());
        // A bench with no bench definition or no tier table cannot be tiered, so it keeps its
        // current level.
        if (processingBenchBlock.getBench() == null || BlockUtil.getTierLevels(processingBenchBlock.getBench()) == null) {
            return;
        }

        // The highest index in the tier table; with 3 tiers, maxLevel is 2.
        int maxLevel = Objects.requireNonNull(BlockUtil.getTierLevels(processingBenchBlock.getBench())).length - 1;
        // The speed factor is capped at the top tier: factor 5 with maxLevel 2 gives 2, and factor
        // 1 gives 1.
        int nextLevel = Math.min(maxLevel, speedFactor);

        // The tier is only set when the bench definition has an entry at that level.
        if (processingBenchBlock.getBench() != null &&
                processingBenchBlock.getBench().getTierLevel(nextLevel) != null) {
            benchBlock.setTierLevel(nextLevel);
        }
    }

    @Nonnull
    public static ComponentType<ChunkStore, KineticBenchComponent> getComponentType() {
        return OrbitechPlugin.get().getKineticBenchComponentType();
    }

    public float getSpeedRequired() {
        return this.speedRequired;
    }

    /**
     * The cast applies to the log2 quotient before the +1. For 12, log2 is about 3.58, which gives
     * 3 and then 4. For 5 it gives 2 and then 3. For 0.3, log2 is about -1.74, which truncates to
     * -1 and gives 0. For 0, the log is negative infinity, the cast gives Integer.MIN_VALUE, and
     * max clamps the result to 0.
     */
    public float getSpeedFactorRequired() {
        return Math.max(0, (int) (Math.log(Math.abs(this.getSpeedRequired())) / Math.log(2)) + 1);
    }

    public void setSpeedRequired(float speedRequired) {
        this.speedRequired = speedRequired;
    }

    @Override
    @Nonnull
    public Component<ChunkStore> clone() {
        // speedRequired is the only state, so copying it gives an equivalent component.
        final KineticBenchComponent clone = new KineticBenchComponent();

        clone.speedRequired = this.speedRequired;

        return clone;
    }

    @Override
    public String toString() {
        return "KineticBenchComponent{" +
                "speedRequired=" + this.speedRequired +
                '}';
    }

    //region Codecs
    public static final BuilderCodec<KineticBenchComponent> CODEC = BuilderCodec.<KineticBenchComponent>builder(KineticBenchComponent.class, KineticBenchComponent::new)
            .append(new KeyedCodec<>("Required speed", Codec.FLOAT),
                    (c, v) -> c.speedRequired = v,
                    c -> c.speedRequired)
            .documentation("The required speed determines the minimum speed the bench must receive to be active")
            .add()
            .build();
    //endregion
}
