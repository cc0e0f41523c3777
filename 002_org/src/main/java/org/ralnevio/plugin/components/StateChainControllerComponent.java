/*
 * Drives a block through a sequence of named state steps stored with the chunk. The map holds
 * template StateChainInteraction entries, and the controller clones the default or next entry into
 * currentChainInteraction, so timers count down on the copy while the templates keep their
 * configured values. A trigger does one of three things: it starts the step's cooldown, it starts
 * the step's duration, or it applies the block state and moves on at once. runBlockAction is fed a
 * time step dt and counts down whichever timer is running; when a cooldown ends the state is
 * applied, and when a duration ends nextChain is called. nextChain follows the step's Next key and
 * triggers that step, or falls back to the default step without triggering it. Every
 * state-changing method queues its work through world.execute instead of acting inline.
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.map.MapCodec;
import com.hypixel.hytale.codec.schema.metadata.ui.UIDisplayMode;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3i;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.util.BlockUtil;

public class StateChainControllerComponent implements Component<ChunkStore> {
    /**
     * The active step is persisted, including its hidden DurationLeft and CooldownLeft, so a step
     * in progress comes back with its remaining timers after a load. HIDDEN keeps it out of the
     * editing UI, while the map and the default key stay editable.
     */
    public static final BuilderCodec<StateChainControllerComponent> CODEC = BuilderCodec
            .builder(StateChainControllerComponent.class, StateChainControllerComponent::new)
            .append(
                    new KeyedCodec<>(
                            "ChainInteractionMap",
                            new MapCodec<>(StateChainInteraction.CODEC, HashMap::new)),
                    (chainComponent, v) -> chainComponent.chainInteractionMap = v,
                    (chainComponent) -> chainComponent.chainInteractionMap)
            .documentation(
                    "Define the collection of state chains available for this controller to use.\n"
                            + "Chain state interactions together with they key name set in this map.")
            .add()
            .append(
                    new KeyedCodec<>("DefaultChainInteraction", Codec.STRING),
                    (chainComponent, v) -> chainComponent.defaultChainInteraction = v,
                    (chainComponent) -> chainComponent.defaultChainInteraction)
            .documentation(
                    "Define the first interaction that will be triggered when the action of the block is executed.")
            .add()
            .append(
                    new KeyedCodec<>("CurrentChainInteraction", StateChainInteraction.CODEC),
                    (chainComponent, v) -> chainComponent.currentChainInteraction = v,
                    (chainComponent) -> chainComponent.currentChainInteraction)
            .metadata(UIDisplayMode.HIDDEN)
            .add()
            .build();

    /**
     * Template steps keyed by name, which the Next and DefaultChainInteraction strings refer to.
     * The controller only ever runs clones of these entries, so its timers never change them.
     */
    protected Map<String, StateChainInteraction> chainInteractionMap;
    protected String defaultChainInteraction;
    /**
     * The running copy of a template step, or null before the first trigger; its StateChain
     * carries the live cooldownLeft and durationLeft counters.
     */
    protected StateChainInteraction currentChainInteraction;

    public StateChainControllerComponent() {

    }

    public StateChainControllerComponent(
            Map<String, StateChainInteraction> chainInteractionMap,
            String defaultChainInteraction,
            StateChainInteraction currentChainInteraction) {
        this.chainInteractionMap = chainInteractionMap;
        this.defaultChainInteraction = defaultChainInteraction;
        this.currentChainInteraction = currentChainInteraction;
    }

    /**
     * Per-tick entry point that counts down at most one timer per call, with the cooldown taking
     * precedence, so a step's duration is only counted once its cooldown has reached zero. It does
     * nothing while no step is active, so the default step is loaded only by triggerChain.
     */
    public void runBlockAction(
            World world,
            int x,
            int y,
            int z,
            float dt) {
        if (getCurrentChain() == null) {
            return;
        }
        // The update methods repeat the null and timer checks inside their own queued tasks before
        // touching the counters.
        world.execute(() -> {
            if (getCurrentChain().isOnCooldown()) {
                updateCooldownTime(world, x, y, z, dt);
            } else if (getCurrentChain().isOnDuration()) {
                updateDurationTime(world, x, y, z, dt);
            }
        });
    }

    /**
     * Consumes power from a spring clock at the event position when one is found there, then
     * triggers the chain at that same position whether or not a spring clock was found.
     */
    public void triggerSpringClockEvent(
            @Nonnull World world,
            @Nonnull Vector3i eventPosition) {
        SpringClockComponent springClockComponent = BlockUtil
                .getSpringClockComponentBlock(
                        world,
                        eventPosition.x,
                        eventPosition.y,
                        eventPosition.z);
        if (springClockComponent != null) {
            springClockComponent.consumePower();
        }
        triggerChain(world, eventPosition.x, eventPosition.y, eventPosition.z);
    }

    /**
     * Starts the active step, first cloning the default step in when none is active. Example with
     * cooldown 2 and duration 3: the trigger only sets cooldownLeft to 2. runBlockAction then
     * counts that down, and at zero the state is applied and durationLeft is set to 3. A step with
     * both timers at 0 applies its state and advances within the same task.
     */
    public void triggerChain(World world, int x, int y, int z) {
        world.execute(() -> {
            // The default is loaded only when no step is active, so triggering while a step is
            // running restarts that step's timers instead of returning to the default.
            if (getCurrentChain() == null
                    && getChainInteractionMap() != null
                    && getChainInteractionMap().containsKey(getDefaultChainInteraction())) {
                setCurrentChainInteraction(
                        getChainInteractionMap().get(getDefaultChainInteraction()).clone());
            }
            // Nothing to trigger without an active chain
            if (getCurrentChain() == null) {
                return;
            }
            // A step with a cooldown ignores its duration here; the duration is started by
            // updateCooldownTime once the cooldown ends.
            if (getCurrentChain().getCooldown() > 0) {
                getCurrentChain().setCooldownLeft(getCurrentChain().getCooldown());
            } else if (getCurrentChain().getDuration() > 0) {
                getCurrentChain().triggerDurationChain(world, x, y, z);
            } else {
                getCurrentChain().triggerStateChange(world, x, y, z);
                // A step with no timers moves on at once, and if its Next step has no timers
                // either, advancing continues through queued tasks until a step with a timer, or
                // one without a valid Next, is reached.
                nextChain(world, x, y, z);
            }
        });
    }

    /**
     * Advances from the current step. When its Next key names an entry in the map, a fresh clone
     * of that entry becomes current and is triggered right away. Otherwise the default entry is
     * cloned back in but not triggered, so the chain rests on it until the next triggerChain. When
     * neither key matches, the finished step stays current with its counters at 0.
     */
    public void nextChain(World world, int x, int y, int z) {
        world.execute(() -> {
            if (getChainInteractionMap() == null) {
                return;
            }
            if (getCurrentChainInteraction().getNext() != null
                    && getChainInteractionMap()
                            .containsKey(getCurrentChainInteraction().getNext())) {
                setCurrentChainInteraction(
                        getChainInteractionMap()
                                .get(getCurrentChainInteraction().getNext())
                                .clone());
                triggerChain(world, x, y, z);
                return;
            }
            if (getDefaultChainInteraction() != null
                    && getChainInteractionMap().containsKey(getDefaultChainInteraction())) {
                setCurrentChainInteraction(getChainInteractionMap().get(getDefaultChainInteraction()).clone());
            }
        });
    }

    /**
     * Counts the active step's duration down by dt, clamped at 0, and calls nextChain in the same
     * task once it reaches 0. Example: durationLeft 0.3 and dt 0.5 give max(0, -0.2) = 0, which
     * ends the step on this tick.
     */
    public void updateDurationTime(
            World world,
            int x,
            int y,
            int z,
            float dt) {
        world.execute(() -> {
            if (getCurrentChain() == null) {
                return;
            }
            // Returning early when no duration is running keeps an idle or zero-duration step from
            // calling nextChain on every tick.
            if (!getCurrentChain().isOnDuration()) {
                return;
            }

            getCurrentChain()
                    .setDurationLeft(
                            Math.max(0f, getCurrentChain().getDurationLeft() - dt));
            if (!getCurrentChain().isOnDuration()) {
                nextChain(world, x, y, z);
            }
        });
    }

    /**
     * Counts the cooldown down by dt, clamped at 0. Example: cooldownLeft 1.0 with dt 0.25 reaches
     * 0 on the fourth call, which applies the state and starts the duration, if any.
     */
    public void updateCooldownTime(
            World world,
            int x,
            int y,
            int z,
            float dt) {
        world.execute(() -> {
            if (getCurrentChain() == null) {
                return;
            }
            // Without this return an expired cooldown would reapply the block state on every tick.
            if (!getCurrentChain().isOnCooldown()) {
                return;
            }

            getCurrentChain()
                    .setCooldownLeft(
                            Math.max(0f, getCurrentChain().getCooldownLeft() - dt));
            if (!getCurrentChain().isOnCooldown()) {
                // A step with a duration advances when it runs out, in updateDurationTime; one
                // without a duration advances here.
                getCurrentChain().triggerDurationChain(world, x, y, z);
                if (!getCurrentChain().isOnDuration()) {
                    nextChain(world, x, y, z);
                }
            }
        });
    }

    public Map<String, StateChainInteraction> getChainInteractionMap() {
        return chainInteractionMap;
    }

    public void setChainInteractionMap(
            Map<String, StateChainInteraction> chainInteractionMap) {
        this.chainInteractionMap = chainInteractionMap;
    }

    public String getDefaultChainInteraction() {
        return defaultChainInteraction;
    }

    public void setDefaultChainInteraction(String defaultChainInteraction) {
        this.defaultChainInteraction = defaultChainInteraction;
    }

    /**
     * Returns null both when no step is active and when the active interaction has no StateChain,
     * so callers treat both cases as nothing running.
     */
    @Nullable
    public StateChain getCurrentChain() {
        if (getCurrentChainInteraction() != null) {
            return getCurrentChainInteraction().getStateChain();
        }
        return null;
    }

    public StateChainInteraction getCurrentChainInteraction() {
        return currentChainInteraction;
    }

    public void setCurrentChainInteraction(
            StateChainInteraction currentChainInteraction) {
        this.currentChainInteraction = currentChainInteraction;
    }

    /**
     * Looks the type up through OrbitechPlugin.get() on every call instead of caching it.
     */
    @Nonnull
    public static ComponentType<ChunkStore, StateChainControllerComponent> getComponentType() {
        return OrbitechPlugin.get().getStateChainControllerComponentType();
    }

    /**
     * Deep copy: each template entry and the active step are cloned, so timers running on the copy
     * do not affect this component. A null map or a null current step stays null in the copy.
     */
    @Nullable
    @Override
    public Component<ChunkStore> clone() {
        StateChainControllerComponent clone = new StateChainControllerComponent();
        clone.defaultChainInteraction = this.defaultChainInteraction;
        if (this.chainInteractionMap != null) {
            clone.chainInteractionMap = new HashMap<>();
            for (Map.Entry<String, StateChainInteraction> entry : this.chainInteractionMap.entrySet()) {
                clone.chainInteractionMap.put(entry.getKey(), entry.getValue().clone());
            }
        }
        if (currentChainInteraction != null) {
            clone.currentChainInteraction = currentChainInteraction.clone();
        }
        return clone;
    }

    /**
     * One step of the chain: the StateChain to run and the map key of the step that follows. A
     * null or unknown Next makes nextChain fall back to the default step.
     */
    public static class StateChainInteraction {
        public static final BuilderCodec<StateChainInteraction> CODEC = BuilderCodec
                .builder(StateChainInteraction.class, StateChainInteraction::new)
                .append(
                        new KeyedCodec<>("StateChain", StateChain.CODEC),
                        (chainComponent, v) -> chainComponent.stateChain = v,
                        (chainComponent) -> chainComponent.stateChain)
                .documentation(
                        "Defines the state chain that will be triggered by this interaction.")
                .add()
                .append(
                        new KeyedCodec<>("Next", Codec.STRING),
                        (chainComponent, v) -> chainComponent.next = v,
                        (chainComponent) -> chainComponent.next)
                .documentation(
                        "Defines the next state chain to trigger when the current state duration finishes.")
                .add()
                .build();

        protected StateChain stateChain;
        protected String next;

        public StateChainInteraction() {
        }

        public StateChainInteraction(
                StateChain stateChain,
                String next) {
            this.stateChain = stateChain;
            this.next = next;
        }

        public StateChain getStateChain() {
            return stateChain;
        }

        public void setStateChain(StateChain stateChain) {
            this.stateChain = stateChain;
        }

        public String getNext() {
            return next;
        }

        public void setNext(String next) {
            this.next = next;
        }

        /**
         * The StateChain is cloned so the copy's counters are independent; next is a String and is
         * shared.
         */
        @Nullable
        @Override
        public StateChainInteraction clone() {
            StateChainInteraction clone = new StateChainInteraction();
            if (this.stateChain != null) {
                clone.stateChain = this.stateChain.clone();
            }
            clone.next = this.next;
            return clone;
        }

        @Override
        public String toString() {
            return "StateChainInteraction{" +
                    "stateChain=" + stateChain +
                    ", next=" + next +
                    '}';
        }
    }

    /**
     * Timing and block-state data for one step. duration and cooldown are the configured lengths;
     * durationLeft and cooldownLeft are the running counters, and a timer counts as running only
     * while its counter is above 0.
     */
    public static class StateChain {
        public static final BuilderCodec<StateChain> CODEC = BuilderCodec
                .builder(StateChain.class, StateChain::new)
                .append(
                        new KeyedCodec<>("ChainId", Codec.STRING),
                        (chainComponent, v) -> chainComponent.chainId = v,
                        (chainComponent) -> chainComponent.chainId)
                .documentation(
                        "Defines the chain ID, used to identify the active chain when the chain events are triggered.")
                .add()
                .append(
                        new KeyedCodec<>("State", Codec.STRING),
                        (chainComponent, v) -> chainComponent.state = v,
                        (chainComponent) -> chainComponent.state)
                .documentation(
                        "Defines the state the block will change when the chain is triggered.")
                .add()
                .append(
                        new KeyedCodec<>("ChangeState", Codec.BOOLEAN),
                        (chainComponent, v) -> chainComponent.changeState = v,
                        (chainComponent) -> chainComponent.changeState)
                .documentation(
                        "Define if the state of the block is updated when the chain is triggered")
                .add()
                .append(
                        new KeyedCodec<>("Duration", Codec.FLOAT),
                        (chainComponent, v) -> chainComponent.duration = v,
                        (chainComponent) -> chainComponent.duration)
                .documentation(
                        "Defines the duration of the state before triggering the next in the chain.")
                .add()
                .append(
                        new KeyedCodec<>("DurationLeft", Codec.FLOAT),
                        (chainComponent, v) -> chainComponent.durationLeft = v,
                        (chainComponent) -> chainComponent.durationLeft)
                .metadata(UIDisplayMode.HIDDEN)
                .add()
                .append(
                        new KeyedCodec<>("Cooldown", Codec.FLOAT),
                        (chainComponent, v) -> chainComponent.cooldown = v,
                        (chainComponent) -> chainComponent.cooldown)
                .documentation(
                        "Defines the time of cooldown in seconds before the state defined by this chain is triggered.")
                .add()
                .append(
                        new KeyedCodec<>("CooldownLeft", Codec.FLOAT),
                        (chainComponent, v) -> chainComponent.cooldownLeft = v,
                        (chainComponent) -> chainComponent.cooldownLeft)
                .metadata(UIDisplayMode.HIDDEN)
                .add()
                .build();

        /**
         * Defaults for any field that is not set give a step with no cooldown and no duration,
         * which applies its state and advances immediately when triggered.
         */
        protected String chainId = "Undefined";
        protected String state = "default";
        protected boolean changeState = false;
        protected float duration = 0.0f;
        protected float durationLeft = 0.0f;
        protected float cooldown = 0.0f;
        protected float cooldownLeft = 0.0f;

        public StateChain() {

        }

        public StateChain(
                String chainId,
                String state,
                boolean changeState,
                float duration,
                float durationLeft,
                float cooldown,
                float cooldownLeft) {
            this.chainId = chainId;
            this.state = state;
            this.changeState = changeState;
            this.duration = duration;
            this.durationLeft = durationLeft;
            this.cooldown = cooldown;
            this.cooldownLeft = cooldownLeft;
        }

        /**
         * Copies the same seven fields as clone, running counters included.
         */
        public StateChain(@Nonnull StateChain other) {
            this(
                    other.getChainId(),
                    other.getState(),
                    other.isChangeState(),
                    other.getDuration(),
                    other.getDurationLeft(),
                    other.getCooldown(),
                    other.getCooldownLeft());
        }

        /**
         * Starts the duration only when one is configured and always applies the block state; with
         * a duration of 0, durationLeft is left untouched.
         */
        public void triggerDurationChain(World world, int x, int y, int z) {
            if (getDuration() > 0) {
                setDurationLeft(getDuration());
            }
            triggerStateChange(world, x, y, z);
        }

        /**
         * Applies this step's state to the block at the position and passes the changeState flag
         * through to BlockUtil; when no block type is found there, nothing changes.
         */
        public void triggerStateChange(World world, int x, int y, int z) {
            BlockType blockType = BlockUtil.getBlockType(world, x, y, z);
            if (blockType != null) {
                BlockUtil.changeBlockState(world, x, y, z, blockType, getState(),
                        isChangeState());
            }
        }

        public String getChainId() {
            return chainId;
        }

        public void setChainId(String chainId) {
            this.chainId = chainId;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public boolean isChangeState() {
            return changeState;
        }

        public void setChangeState(boolean changeState) {
            this.changeState = changeState;
        }

        public float getDuration() {
            return duration;
        }

        public void setDuration(float duration) {
            this.duration = duration;
        }

        public float getDurationLeft() {
            return durationLeft;
        }

        public void setDurationLeft(float durationLeft) {
            this.durationLeft = durationLeft;
        }

        /**
         * A counter at or below 0 counts as finished, which is why the update methods clamp to 0.
         */
        public boolean isOnDuration() {
            return getDurationLeft() > 0;
        }

        public float getCooldown() {
            return cooldown;
        }

        public void setCooldown(float cooldown) {
            this.cooldown = cooldown;
        }

        public float getCooldownLeft() {
            return cooldownLeft;
        }

        public void setCooldownLeft(float cooldownLeft) {
            this.cooldownLeft = cooldownLeft;
        }

        public boolean isOnCooldown() {
            return getCooldownLeft() > 0;
        }

        /**
         * Field-by-field copy; every field is a primitive or a String, so the copy shares no
         * mutable state with this one.
         */
        @Nullable
        @Override
        public StateChain clone() {
            StateChain clone = new StateChain();
            clone.chainId = this.chainId;
            clone.state = this.state;
            clone.changeState = this.changeState;
            clone.duration = this.duration;
            clone.durationLeft = this.durationLeft;
            clone.cooldown = this.cooldown;
            clone.cooldownLeft = this.cooldownLeft;
            return clone;
        }

        @Override
        public String toString() {
            return "StateChain{" +
                    "chainId='" + chainId + '\'' +
                    ", state='" + state + '\'' +
                    ", duration=" + duration +
                    ", durationLeft=" + durationLeft +
                    ", cooldown=" + cooldown +
                    ", cooldownLeft=" + cooldownLeft +
                    '}';
        }
    }
}
