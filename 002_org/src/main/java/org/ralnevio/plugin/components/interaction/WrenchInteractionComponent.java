/*
 * Defines a chunk-store component that pairs two strings, an Action and a Component, with a block.
 * It also builds the data a wrench interaction sends for that block. generateWrenchInteractionData
 * checks that the world has an entity store and that the block has a type, a valid reference and a
 * wrench component. It then fills a WrenchInteractionKineticComponent only when this instance's
 * component string is "CreativeMotor" and the block has both kinetic and kinetic-generator
 * components. Every other path returns the same empty object it started with, so callers always
 * get a non-null result.
 */
package org.ralnevio.plugin.components.interaction;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.joml.Vector3i;
import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.components.KineticComponent;
import org.ralnevio.plugin.components.KineticGeneratorComponent;
import org.ralnevio.plugin.protocol.WrenchInteractionKineticComponent;
import org.ralnevio.plugin.util.BlockUtil;

public class WrenchInteractionComponent implements Component<ChunkStore> {

    /**
     * Decoded from "Action". Nothing in this file reads it apart from the accessor, clone and
     * toString.
     */
    protected String action;
    /**
     * Decoded from "Component". generateWrenchInteractionData switches on this value to pick which
     * UI data to build.
     */
    protected String component;

    /**
     * Both keys are plain strings. Each append pairs a setter lambda for decoding with a getter
     * lambda for encoding.
     */
    public static final BuilderCodec<WrenchInteractionComponent> CODEC = BuilderCodec.builder(WrenchInteractionComponent.class, WrenchInteractionComponent::new)
            .append(new KeyedCodec<>("Action", Codec.STRING),
                    (c, i) -> c.action = i, c -> c.action)
            .documentation("Sets the action to execute on the target.\n" +
                    "Current actions available:\n" +
                    "-ResetComponent (Available to reset Projectors)\n" +
                    "-ShowHUD (Available to display custom UI pages)").add()
            .append(new KeyedCodec<>("Component", Codec.STRING),
                    (c, i) -> c.component = i, c -> c.component)
            .documentation("Target details to execute the action.\n" +
                    "If action is set as 'ShowHUD', this will be the UI to display when interacting with the Wrench.").add()
            .build();

    // Used by the codec and for cloning
    private WrenchInteractionComponent() {
    }

    public WrenchInteractionComponent(String action, String component) {
        this.action = action;
        this.component = component;
    }

    /**
     * Every early return hands back the freshly created, unfilled wrenchData, so a failed lookup
     * and an unsupported component look the same to the caller. The block's own wrench component
     * is looked up only as a gate. The switch below reads this instance's component field, not the
     * one found on the block.
     */
    public WrenchInteractionKineticComponent generateWrenchInteractionData(int x, int y, int z, World world) {
        WrenchInteractionKineticComponent wrenchData = new WrenchInteractionKineticComponent();

        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        if (entityStore == null) {
            return wrenchData;
        }

        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();
        BlockType blockType = BlockUtil.getBlockType(world, x, y, z);
        if (blockType == null) {
            return wrenchData;
        }

        Ref<ChunkStore> blockRef = BlockUtil.getBlockRef(world, x, y, z);
        if (blockRef == null || !blockRef.isValid()) {
            return wrenchData;
        }

        WrenchInteractionComponent wrenchInteractionComponent = chunkStore.getComponent(blockRef, WrenchInteractionComponent.getComponentType());
        if (wrenchInteractionComponent == null) {
            return wrenchData;
        }

        // Starts with a fixed translation key and replaces it with the block item's key when the
        // block type has an item. For a block whose item has a translation key, that key becomes
        // the title.
        String title = "customUI.magicGoggles.title";
        if (blockType.getItem() != null) {
            title = blockType.getItem().getTranslationKey();
        }
        // The map always carries exactly one entry, "TitleText", when it reaches the switch. It is
        // attached to wrenchData only in the CreativeMotor case.
        Map<String, Message> dataMap = new HashMap<>();
        dataMap.put("TitleText", Message.translation(title)); // Default text

        // A null component (an asset that gives only the Action) and any value other than the
        // listed cases leave wrenchData empty.
        if (getComponent() == null) {
            return wrenchData;
        }
        // A switch on a String compares with equals, so the match is case-sensitive. For example,
        // "creativemotor" falls through and leaves wrenchData empty.
        switch (getComponent()) {

            case "CreativeMotor" -> {
                // Check if has both components creative motor and kinetic motor
                KineticComponent kineticComponent = chunkStore.getComponent(blockRef, KineticComponent.getComponentType());
                KineticGeneratorComponent generatorComponent = chunkStore.getComponent(blockRef, KineticGeneratorComponent.getComponentType());
                // Both components must be present. Either one missing returns the empty data
                // before the UI name, position or map is set.
                if (kineticComponent == null || generatorComponent == null) {
                    return wrenchData;
                }

                // These three setters fill the result only on this path. The position is the block
                // coordinate passed in, e.g. (12, 70, -4).
                wrenchData.setWrenchUi("CreativeMotor");
                wrenchData.setBlockPosition(new Vector3i(x, y, z));
                wrenchData.setDataToDisplay(dataMap);
            }

        }

        return wrenchData;
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Asks the plugin singleton for the registered type on each call.
     */
    @Nonnull
    public static ComponentType<ChunkStore, WrenchInteractionComponent> getComponentType() {
        return OrbitechPlugin.get().getWrenchInteractionComponentType();
    }

    /**
     * Copies the two string references into a new instance. Since Java strings are immutable, the
     * clone and the source never affect each other through them.
     */
    @Override
    public Component<ChunkStore> clone() {
        WrenchInteractionComponent clone = new WrenchInteractionComponent();
        clone.action = this.action;
        clone.component = this.component;
        return clone;
    }

    @Override
    public String toString() {
        return "WrenchInteractionComponent{" +
                "action='" + action + '\'' +
                ", component='" + component + '\'' +
                '}';
    }
}
