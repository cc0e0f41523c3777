/*
 * Holds a block's spring-clock power values. Each runBlockAction call charges the block by one
 * unit and dispatches a SpringClockEvent once the charge reaches the threshold. The work runs on
 * the world's execute queue. It stops early while the block's kinetic speed is 0, or while a bench
 * machine or state chain at the same position is busy or cooling down. Capacity and threshold
 * shrink as the speed factor rises, never below 1. runBlockAction never spends charge, so it
 * dispatches again on each run until consumePower lowers the charge.
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.schema.metadata.ui.UIDisplayMode;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import javax.annotation.Nonnull;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.joml.Vector3i;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.events.SpringClockEvent;
import org.ralnevio.plugin.util.BlockUtil;

public class SpringClockComponent implements Component<ChunkStore> {

    /**
     * Stored charge, serialized but hidden in the UI. It rises by 1 per run up to the
     * speed-adjusted capacity and falls through consumePower, with a floor of 0.
     */
    protected float currentPower;
    protected float maxPowerCapacity;
    protected float requiredPower;
    protected float powerConsume;

    public static final BuilderCodec<SpringClockComponent> CODEC = BuilderCodec.builder(SpringClockComponent.class, SpringClockComponent::new)
            .append(new KeyedCodec<>("CurrentPower", Codec.FLOAT), (c, v) -> c.currentPower = v, c -> c.currentPower).metadata(UIDisplayMode.HIDDEN).add()
            .append(new KeyedCodec<>("MaxPowerCapacity", Codec.FLOAT), (c, v) -> c.maxPowerCapacity = v, c -> c.maxPowerCapacity).documentation("Defines the maximum energy the spring clock can store. The maximum energy is reduced by 1 for each speed level.").add()
            .append(new KeyedCodec<>("RequiredPower", Codec.FLOAT), (c, v) -> c.requiredPower = v, c -> c.requiredPower).documentation("Defines the minimum required energy to trigger an action. The required energy is reduced by 1 for each speed level." ).add()
            .append(new KeyedCodec<>("PowerConsumption", Codec.FLOAT), (c, v) -> c.powerConsume = v, c -> c.powerConsume).documentation("Defines the power consumed when an action is triggered").add()
            .build();

    /**
     * Used by the codec and by clone, and all fields stay 0 until they are decoded or copied.
     */
    protected SpringClockComponent() {
    }

    public SpringClockComponent(float currentPower, float maxPowerCapacity, float requiredPower, float powerConsume) {
        this.currentPower = currentPower;
        this.maxPowerCapacity = maxPowerCapacity;
        this.requiredPower = requiredPower;
        this.powerConsume = powerConsume;
    }

    /**
     * Looks up the neighbouring components at these coordinates on every run, so the checks follow
     * the current block state. Example: capacity 10, required 5 and speed factor 3 give capacity 8
     * and threshold 3. From charge 2, a run raises the charge to 3 and dispatches.
     */
    public void runBlockAction(int x, int y, int z, World world) {
        world.execute(() -> {
            KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, x, y, z);
            if (kineticComponent == null) {
                return;
            }
            if (kineticComponent.getSpeed() == 0) {
                return;
            }
            BenchMachine benchMachine = BlockUtil.getBenchMachineBlock(world, x, y, z);
            // A bench machine is optional and blocks the run only when it is present and
            // processing, cooling down, or has a connected machine processing.
            if (benchMachine != null && (benchMachine.isProcessing() || benchMachine.isOnCooldown() || benchMachine.connectedMachinesProcessing(world, x, y, z))) {
                return;
            }
            StateChainControllerComponent stateChainController = BlockUtil.getStateChainControllerBlock(world, x, y, z);
            // A controller with no current chain does not block the run.
            if (stateChainController != null &&
                    stateChainController.getCurrentChain() != null &&
                    (stateChainController.getCurrentChain().isOnCooldown() ||
                    stateChainController.getCurrentChain().isOnDuration())) {
                return;
            }
            float currentMaxCapacity = getCurrentMaxCapacity(kineticComponent);
            float currentRequiredPower = getCurrentRequiredPower(kineticComponent);
            // If the capacity has dropped below the stored charge, the charge is left above it
            // rather than reduced.
            if (getCurrentPower() < currentMaxCapacity) {
                setCurrentPower(Math.min(currentMaxCapacity, getCurrentPower() + 1.0f));
            }
            if (getCurrentPower() >= currentRequiredPower) {
                SpringClockEvent springClockEvent = new SpringClockEvent(world, new Vector3i(x, y, z));
                HytaleServer.get().getEventBus().dispatchFor(SpringClockEvent.class).dispatch(springClockEvent);
            }
        });
    }

    /**
     * Clamps at 0, so charge 3 with consume 5 leaves 0.
     */
    public void consumePower() {
        setCurrentPower(Math.max(0, getCurrentPower() - getPowerConsume()));
    }

    /**
     * A speed with magnitude under 1, including negative values such as -0.5, uses the base value.
     * Otherwise the theoretical speed factor minus 1 is subtracted, so a factor of 1 leaves the
     * base unchanged. For example, base 4 with factor 6 gives max(1, -1) = 1.
     */
    public float getCurrentMaxCapacity(KineticComponent kineticComponent) {
        if (kineticComponent == null || Math.abs(kineticComponent.getSpeed()) < 1.0f) {
            return getMaxPowerCapacity();
        }
        float speedFactor = kineticComponent.getTheoricalSpeedFactor() - 1.0f;
        return Math.max(1.0f, getMaxPowerCapacity() - speedFactor);
    }

    /**
     * The same rule applies to the trigger threshold, so with equal base values the capacity and
     * threshold fall together.
     */
    public float getCurrentRequiredPower(KineticComponent kineticComponent) {
        if (kineticComponent == null || Math.abs(kineticComponent.getSpeed()) < 1.0f) {
            return getRequiredPower();
        }
        float speedFactor = kineticComponent.getTheoricalSpeedFactor() - 1.0f;
        return Math.max(1.0f, getRequiredPower() - speedFactor);
    }

    /**
     * Caps consumption at the current capacity, so consume 10 with capacity 8 yields 8.
     */
    public float getCurrentPowerConsume(KineticComponent kineticComponent) {
        if (kineticComponent != null) {
            return Math.min(getCurrentMaxCapacity(kineticComponent), getPowerConsume());
        }
        return getPowerConsume();
    }

    public float getCurrentPower() {
        return currentPower;
    }

    public void setCurrentPower(float currentPower) {
        this.currentPower = currentPower;
    }

    public float getMaxPowerCapacity() {
        return maxPowerCapacity;
    }

    public void setMaxPowerCapacity(float maxPowerCapacity) {
        this.maxPowerCapacity = maxPowerCapacity;
    }

    public float getRequiredPower() {
        return requiredPower;
    }

    public void setRequiredPower(float requiredPower) {
        this.requiredPower = requiredPower;
    }

    public float getPowerConsume() {
        return powerConsume;
    }

    public void setPowerConsume(float powerConsume) {
        this.powerConsume = powerConsume;
    }

    @Nonnull
    public static ComponentType<ChunkStore, SpringClockComponent> getComponentType() {
        return OrbitechPlugin.get().getSpringClockComponentType();
    }

    @NullableDecl
    @Override
    public Component<ChunkStore> clone() {
        SpringClockComponent clone = new SpringClockComponent();
        clone.currentPower = currentPower;
        clone.maxPowerCapacity = maxPowerCapacity;
        clone.requiredPower = requiredPower;
        clone.powerConsume = powerConsume;
        return clone;
    }

    @Override
    public String toString() {
        return "SpringClockComponent{currentPower=" + currentPower + ", maxPowerCapacity=" + maxPowerCapacity + ", requiredPower=" + requiredPower + ", powerConsume=" + powerConsume + "}";
    }
}
