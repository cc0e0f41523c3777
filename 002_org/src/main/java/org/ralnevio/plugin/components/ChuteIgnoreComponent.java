/*
 * Chunk-store component that holds two boolean flags for a block: one to skip chute interaction
 * and one to use the block's position for item output. Its values come only from CODEC under the
 * keys IgnoreChuteInteraction and IgnoreItemOutputPosition, or from the setters. Code elsewhere
 * reads the flags through the getters and looks the component up through getComponentType. It
 * holds no other state and has no logic beyond copying and printing its flags.
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.ralnevio.plugin.OrbitechPlugin;

public class ChuteIgnoreComponent implements Component<ChunkStore> {

    /**
     * Both flags start false, as Java booleans do. A block whose configuration omits a key
     * therefore keeps the normal chute behaviour for that flag.
     */
    protected boolean ignoreItemOutputPosition;
    protected boolean ignoreChuteInteraction;

    /**
     * Protected, so outside its package and subclasses new instances come from CODEC decoding or
     * from clone.
     */
    protected ChuteIgnoreComponent() {
    }

    public static final BuilderCodec<ChuteIgnoreComponent> CODEC;

    static {
        // The order in which keys are appended does not depend on the order of the fields. Each
        // key maps straight to one field through its setter and getter lambdas.
        CODEC = BuilderCodec.builder(ChuteIgnoreComponent.class, ChuteIgnoreComponent::new)
                .append(new KeyedCodec<>("IgnoreChuteInteraction", Codec.BOOLEAN), (c, v) -> c.ignoreChuteInteraction = v, c -> c.ignoreChuteInteraction)
                .documentation("If set to true, Chutes will not interact with the block.")
                .add()
                .append(new KeyedCodec<>("IgnoreItemOutputPosition", Codec.BOOLEAN), (c, v) -> c.ignoreItemOutputPosition = v, c -> c.ignoreItemOutputPosition)
                .documentation("If set to true, Chutes will drop items in the position of the block.")
                .add()
                .build();
    }

    public boolean isIgnoreItemOutputPosition() {
        return ignoreItemOutputPosition;
    }

    public void setIgnoreItemOutputPosition(boolean ignoreItemOutputPosition) {
        this.ignoreItemOutputPosition = ignoreItemOutputPosition;
    }

    public boolean isIgnoreChuteInteraction() {
        return ignoreChuteInteraction;
    }

    public void setIgnoreChuteInteraction(boolean ignoreChuteInteraction) {
        this.ignoreChuteInteraction = ignoreChuteInteraction;
    }

    /**
     * Returns the type registered on the plugin instance, so the plugin must be available through
     * OrbitechPlugin.get() before any lookup.
     */
    @Nonnull
    public static ComponentType<ChunkStore, ChuteIgnoreComponent> getComponentType() {
        return OrbitechPlugin.get().getChuteIgnoreComponentType();
    }

    /**
     * Copies both flags into a new instance. Two booleans share no mutable state, so the clone is
     * independent of the original.
     */
    @Nullable
    @Override
    public Component<ChunkStore> clone() {
        ChuteIgnoreComponent clone = new ChuteIgnoreComponent();
        clone.ignoreChuteInteraction = this.ignoreChuteInteraction;
        clone.ignoreItemOutputPosition = this.ignoreItemOutputPosition;
        return clone;
    }

    /**
     * Prints both flags by field name, which helps when comparing the component with its
     * configuration.
     */
    @Override
    public String toString() {
        return "ChuteIgnoreComponent{" +
                "ignoreItemOutputPosition=" + ignoreItemOutputPosition +
                ", ignoreChuteInteraction=" + ignoreChuteInteraction +
                '}';
    }
}
