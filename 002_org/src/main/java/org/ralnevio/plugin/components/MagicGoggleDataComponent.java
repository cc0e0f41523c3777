/*
 * Builds the data a goggle overlay shows for one block, choosing the readout by the string this
 * component holds and stored per block in the chunk store. generateBlockData finds the block at
 * the given coordinates and returns an empty GoggleData if any lookup fails. It then fills a map
 * of translated messages in two kinetic passes. The first pass adds network capacity and can end
 * early with the overloaded UI. The second adds speed, RPM, power and, in developer mode,
 * orientation and network details. A final switch picks the UI name, adds entries for its own type
 * and attaches the map.
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.ralnevio.plugin.OrbitechPlugin;
import org.ralnevio.plugin.protocol.BlockOrientation;
import org.ralnevio.plugin.protocol.GoggleData;
import org.ralnevio.plugin.resources.KineticNetwork;
import org.ralnevio.plugin.resources.OrbitechFastAccessKineticNetwork;
import org.ralnevio.plugin.util.BlockUtil;

public class MagicGoggleDataComponent implements Component<ChunkStore> {

    /**
     * Persists only componentToDisplay, under the key ComponentToDisplay; decoding creates the
     * instance through the protected no-arg constructor and then sets the field through the setter
     * lambda.
     */
    public static final BuilderCodec<MagicGoggleDataComponent> CODEC =
            BuilderCodec.builder(MagicGoggleDataComponent.class, MagicGoggleDataComponent::new)
                    .append(new KeyedCodec<>("ComponentToDisplay", Codec.STRING),
                            (component, value) -> component.componentToDisplay = value,
                            component -> component.componentToDisplay)
                    .documentation("Component to display when Magic goggles trigger this block")
                    .add()
                    .build();
    /**
     * Must be non-null before generateBlockData runs, because the first check calls
     * equalsIgnoreCase on it. The two kinetic passes match it ignoring case, but the switch
     * matches exactly. So a value such as "kineticcomponent" gets speed entries but never gets a
     * UI name or attached data.
     */
    protected String componentToDisplay;

    /**
     * Leaves componentToDisplay null; used by the codec, which fills the field afterwards, and by
     * clone.
     */
    protected MagicGoggleDataComponent() {
    }

    public MagicGoggleDataComponent(String componentToDisplay){
        this.componentToDisplay = componentToDisplay;
    }

    /**
     * Every early exit returns a GoggleData with neither UI name nor data set. developerMode picks
     * the Developer UI variants and adds orientation, rotation, parent positions and network
     * identifier entries.
     */
    public GoggleData generateBlockData(int x, int y, int z, World world, boolean developerMode) {
        GoggleData goggleData = new GoggleData();
        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        // A missing entity store ends the call before any block lookup.
        if(entityStore == null) return goggleData;
        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();


        // A position without a block type, or without a valid block ref below, yields the empty
        // result.
        BlockType blockType = BlockUtil.getBlockType(world,x,y,z);
        if(blockType == null) {
            return goggleData;
        }

        Ref<ChunkStore> blockRef = BlockUtil.getBlockRef(world,x,y,z);
        if(blockRef == null || !blockRef.isValid()) {
            return goggleData;
        }


        // The block must carry a MagicGoggleDataComponent in the store to get any readout. The
        // string that picks the readout is still read from the receiver's own field, not from this
        // looked-up instance.
        MagicGoggleDataComponent magicGoggleDataComponent = chunkStore.getComponent(blockRef, MagicGoggleDataComponent.getComponentType());
        if(magicGoggleDataComponent == null) {
            return goggleData;
        }



        // May be null; the developer entries then show the unknown translation for orientation and
        // rotation.
        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);

        // Fallback title key, used only when the block type has no item to take a translation key
        // from.
        String title = "customUI.magicGoggles.title";
        if(blockType.getItem() != null){
            title = blockType.getItem().getTranslationKey();
        }
        Map<String, Message> dataMap = new HashMap<>();
        dataMap.put("TitleText", Message.translation(title));

        // First pass, which includes generators. It fetches the kinetic component through
        // BlockUtil rather than the store ref. A block in a known network gets a Capacity entry or
        // the overloaded UI. A block with no parent generator shows a capacity of 0. A parent
        // identifier missing from the fast-access map adds nothing.
        if(getComponentToDisplay().equalsIgnoreCase("KineticComponent") || getComponentToDisplay().equalsIgnoreCase("KineticBenchComponent") || getComponentToDisplay().equalsIgnoreCase("ProcessingContainerComponent") || getComponentToDisplay().equalsIgnoreCase("SpringClockComponent") || getComponentToDisplay().equalsIgnoreCase("KineticGeneratorComponent")) {
             KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, x, y, z);
            if (kineticComponent != null) {
                if(kineticComponent.getParentGeneratorIdentifier() != null) {
                    OrbitechFastAccessKineticNetwork fastAccessKineticNetwork = chunkStore.getResource(OrbitechFastAccessKineticNetwork.getComponentType());
                    if (fastAccessKineticNetwork.getNetworks() != null) {
                        if (fastAccessKineticNetwork.getNetworks().containsKey(kineticComponent.getParentGeneratorIdentifier())) {
                            OrbitechFastAccessKineticNetwork.FastAccessNetworkData networkData = fastAccessKineticNetwork.getNetworks().get(kineticComponent.getParentGeneratorIdentifier());
                            // Overload holds only when power exceeds capacity. For example, power
                            // 120 against capacity 100 returns at once with the
                            // OverloadedKineticComponent UI and only TitleText in the map,
                            // skipping the later passes and the switch. Power 100 against 100
                            // instead shows "100" of "100".
                            if (networkData.getPower() > networkData.getCapacity()) {
                                goggleData.setGoggleUi("OverloadedKineticComponent");
                                goggleData.setDataToDisplay(dataMap);
                                return goggleData;
                            } else {
                                dataMap.put("Capacity", Message.translation("server.customUI.generatorKinetic.capacity").param("capacity", String.format("%.0f", networkData.getPower())).param("maxCapacity", String.format("%.0f", networkData.getCapacity())));
                            }
                        }
                    }
                } else {
                    // Unconnected blocks use the plain kinetic capacity key with a fixed 0, not
                    // the generator key used above.
                    dataMap.put("Capacity", Message.translation("server.customUI.kinetic.capacity").param("capacity", String.format("%.0f", 0f)));
                }
            }
        }


        // Second pass leaves out generators, because the KineticGeneratorComponent case builds its
        // own speed and power entries without a maxSpeed or maxPower.
        if (getComponentToDisplay().equalsIgnoreCase("KineticComponent") || getComponentToDisplay().equalsIgnoreCase("KineticBenchComponent") || getComponentToDisplay().equalsIgnoreCase("ProcessingContainerComponent") || getComponentToDisplay().equalsIgnoreCase("SpringClockComponent")) {
            KineticComponent kineticComponent= chunkStore.getComponent(blockRef, KineticComponent.getComponentType());

            if (kineticComponent != null) {
                // The orientation is derived from the full rotation tuple by BlockOrientation,
                // while the rotation entry shows only the yaw name.
                if (developerMode) {
                    if (rotationTuple != null) {
                        dataMap.put("Orientation", Message.translation("server.customUI.block.orientation").param("orientation", BlockOrientation.getOrientation(rotationTuple).name()));
                        dataMap.put("Rotation", Message.translation("server.customUI.block.rotation").param("rotation", rotationTuple.yaw().name()));
                    } else {
                        dataMap.put("Orientation", Message.translation("server.customUI.block.orientation").param("orientation", Message.translation("server.customUI.unknown")));
                        dataMap.put("Rotation", Message.translation("server.customUI.block.rotation").param("rotation", Message.translation("server.customUI.unknown")));
                    }

                    if (kineticComponent.getRelativeParentNeighbor() != null) {
                        dataMap.put("ParentNeighborPosition", Message.translation("server.customUI.kinetic.parentNeighborPosition").param("position", "X: " + kineticComponent.getRelativeParentNeighbor().x + " Y: " + kineticComponent.getRelativeParentNeighbor().y + " Z: " + kineticComponent.getRelativeParentNeighbor().z));
                    }

                    if (kineticComponent.getParentGeneratorPosition() != null) {
                        dataMap.put("ParentGeneratorPosition", Message.translation("server.customUI.kinetic.parentGeneratorPosition").param("position", "X: " + kineticComponent.getParentGeneratorPosition().x + " Y: " + kineticComponent.getParentGeneratorPosition().y + " Z: " + kineticComponent.getParentGeneratorPosition().z));
                    }

                    dataMap.put("NetworkIdentifier", Message.translation("server.customUI.kinetic.identifier").param("identifier", kineticComponent.getParentGeneratorIdentifier()));
                }

                // Direction is +1 for zero or positive speed and -1 for negative speed.
                int direction = kineticComponent.getSpeed() >= 0.0f ? 1 : -1;
                // When the raw speed magnitude is below 1, the speed factor is shown as stored.
                // Otherwise it is multiplied by the direction. For example, speed -3 with factor
                // 1.5 shows -1.50, while speed -0.5 with the same factor shows 1.50. maxSpeed
                // follows the same rule.
                float speed = Math.abs(kineticComponent.getSpeed()) < 1 ? kineticComponent.getSpeedFactor() : kineticComponent.getSpeedFactor() * direction;
                float maxSpeed = Math.abs(kineticComponent.getSpeed()) < 1 ? kineticComponent.getMaxFactorSpeed() : kineticComponent.getMaxFactorSpeed() * direction;
                dataMap.put("Speed", Message.translation("server.customUI.kinetic.speed").param("speed", String.format("%.2f", speed)).param("maxSpeed", String.format("%.2f", maxSpeed)));
                // RPM is the speed factor magnitude times 8, so a factor of 1.5 shows 12 and -1.5
                // also shows 12.
                dataMap.put("RPM", Message.translation("server.customUI.kinetic.rpm").param("rpm", String.format("%.0f", Math.abs(kineticComponent.getSpeedFactor() * 8.0f))));
                // With a network identifier, power entries appear only if the KineticNetwork
                // resource holds non-null data for it that is not overloaded. maxPower is
                // theoretical power times max factor speed, so 16 × 2 shows 32.
                if (kineticComponent.getParentGeneratorIdentifier() != null) {
                    KineticNetwork kineticNetwork = chunkStore.getResource(KineticNetwork.getComponentType());
                    if (kineticNetwork.getNetworks().containsKey(kineticComponent.getParentGeneratorIdentifier())) {
                        KineticNetwork.NetworkData networkData = kineticNetwork.getNetworks().get(kineticComponent.getParentGeneratorIdentifier());
                        if (networkData != null && !networkData.isOverloaded()) {
                            dataMap.put("CurrentPower", Message.translation("server.customUI.kinetic.currentPower").param("currentPower", String.format("%.0f", kineticComponent.getPower())).param("maxPower", String.format("%.0f", kineticComponent.getTheoricalPower() * kineticComponent.getMaxFactorSpeed())));
                            dataMap.put("BasePower", Message.translation("server.customUI.kinetic.basePower").param("basePower", String.format("%.0f", kineticComponent.getTheoricalPower())));
                        }
                    }
                } else {
                    // Without an identifier, the generator from getGeneratorComponent decides. The
                    // entries are shown when there is no generator or the generator is not
                    // overloaded, so only an overloaded generator hides them.
                    KineticGeneratorComponent parentGenerator = kineticComponent.getGeneratorComponent(world);
                    if (parentGenerator != null && !parentGenerator.isOverloaded()) {
                        dataMap.put("CurrentPower", Message.translation("server.customUI.kinetic.currentPower").param("currentPower", String.format("%.0f", kineticComponent.getPower())).param("maxPower", String.format("%.0f", kineticComponent.getTheoricalPower() * kineticComponent.getMaxFactorSpeed())));
                        dataMap.put("BasePower", Message.translation("server.customUI.kinetic.basePower").param("basePower", String.format("%.0f", kineticComponent.getTheoricalPower())));
                    } else if (parentGenerator == null) {
                        dataMap.put("CurrentPower", Message.translation("server.customUI.kinetic.currentPower").param("currentPower", String.format("%.0f", kineticComponent.getPower())).param("maxPower", String.format("%.0f", kineticComponent.getTheoricalPower() * kineticComponent.getMaxFactorSpeed())));
                        dataMap.put("BasePower", Message.translation("server.customUI.kinetic.basePower").param("basePower", String.format("%.0f", kineticComponent.getTheoricalPower())));
                    }
                }
            }
        }
        // Exact, case-sensitive match on the stored name. Any other value sets no UI name and
        // attaches no data, even if the earlier passes filled the map. Each case attaches the map
        // only when the components it needs are present on the block.
        switch (getComponentToDisplay()) {
            case "KineticComponent" ->{
                KineticComponent kineticComponent = chunkStore.getComponent(blockRef, KineticComponent.getComponentType());
                if(kineticComponent != null){
                    if(developerMode){
                        goggleData.setGoggleUi("KineticComponentDeveloper");
                    } else {
                        goggleData.setGoggleUi("KineticComponent");
                    }
                    goggleData.setDataToDisplay(dataMap);
                }
            }

            // The lightning upgrade reads as active only when the projector does not display its
            // entity outright but does display it with goggles. The void upgrade mirrors
            // isBlocking.
            case "ProjectorComponent" -> {
                ProjectorComponent projectorComponent = chunkStore.getComponent(blockRef, ProjectorComponent.getComponentType());
                if(projectorComponent != null){
                    goggleData.setGoggleUi("ProjectorComponent");
                    dataMap.put("LightningEssenceUpgrade", Message.translation("server.customUI.projector.lightningUpgrade").param("active",!projectorComponent.isDisplayEntity() && projectorComponent.isDisplayEntityWithGoggles()));
                    dataMap.put("VoidEssenceUpgrade", Message.translation("server.customUI.projector.voidUpgrade").param("active",projectorComponent.isBlocking()));
                    goggleData.setDataToDisplay(dataMap);
                }
            }

            // Needs both a kinetic and a bench component. The developer view reuses the generic
            // KineticComponentDeveloper UI but still adds the required speed, rounded to a whole
            // number.
            case "KineticBenchComponent" ->{
                KineticComponent kineticComponent = chunkStore.getComponent(blockRef, KineticComponent.getComponentType());
                KineticBenchComponent kineticBenchComponent = chunkStore.getComponent(blockRef, KineticBenchComponent.getComponentType());
                if(kineticComponent != null && kineticBenchComponent != null){
                    if(developerMode){
                        goggleData.setGoggleUi("KineticComponentDeveloper");
                    } else {
                        goggleData.setGoggleUi("KineticBenchComponent");
                    }

                    dataMap.put("RequiredSpeed", Message.translation("server.customUI.kinetic.requiredSpeed").param("requiredSpeed", String.format("%.0f", kineticBenchComponent.getSpeedFactorRequired())));
                    goggleData.setDataToDisplay(dataMap);
                }
            }

            // The UI name depends on whether the container also has a kinetic component. The
            // processing entries are added in every case.
            case "ProcessingContainerComponent" -> {
               ProcessingContainer processingContainer = chunkStore.getComponent(blockRef, ProcessingContainer.getComponentType());
                if(processingContainer != null){
                    KineticComponent kineticComponent = chunkStore.getComponent(blockRef, KineticComponent.getComponentType());
                    if(kineticComponent != null){
                        if(developerMode){
                            goggleData.setGoggleUi("ProcessingContainerKineticComponentDeveloper");
                        } else {
                            goggleData.setGoggleUi("ProcessingContainerKineticComponent");
                        }

                    } else {
                        goggleData.setGoggleUi("ProcessingContainerComponent");
                    }

                    if(!goggleData.getGoggleUi().equalsIgnoreCase("OverloadedKineticComponent")) {
                        // Shows the time left against the recipe's total seconds, one decimal
                        // each, for example 2.5 of 4.0. Without a current recipe it shows the
                        // not-processing message instead.
                        if (processingContainer.getCurrentRecipe() != null) {
                            dataMap.put("Processing", Message.translation("server.customUI.processingContainer.processing").param("currentSeconds", String.format("%.1f", processingContainer.getProcessingTimeLeft())).param("maxSeconds", String.format("%.1f", processingContainer.getCurrentRecipe().getTimeSeconds())));
                        } else {
                            dataMap.put("Processing", Message.translation("server.customUI.processingContainer.notProcessing"));
                        }

                        // Fetched through BlockUtil by coordinates rather than the store ref.
                        // Without the component, no Blocked entry is added.
                        ItemTransportComponent itemTransportComponent = BlockUtil.getItemTransportComponentBlock(world, x, y, z);
                        if (itemTransportComponent != null) {
                            dataMap.put("Blocked", Message.translation("server.customUI.processingContainer.blocked").param("status", itemTransportComponent.isBlocked()));
                        }
                    }

                    goggleData.setDataToDisplay(dataMap);
                }
            }

            // Generators keep the Capacity entry from the first pass and get their own entries
            // here. Current power uses the generator key, which carries no maxPower. Developer
            // mode also reports whether this generator is the network root.
            case"KineticGeneratorComponent" -> {
                KineticComponent kineticComponent = chunkStore.getComponent(blockRef, KineticComponent.getComponentType());
                KineticGeneratorComponent kineticGeneratorComponent = chunkStore.getComponent(blockRef, KineticGeneratorComponent.getComponentType());
                if(kineticComponent != null && kineticGeneratorComponent != null){

                    if(developerMode){
                        goggleData.setGoggleUi("KineticComponentDeveloper");
                        dataMap.put("CurrentPower", Message.translation("server.customUI.kinetic.currentPowerGenerator").param("currentPower", String.format("%.0f", kineticComponent.getPower())));
                        dataMap.put("BasePower", Message.translation("server.customUI.kinetic.basePower").param("basePower", String.format("%.0f", kineticComponent.getTheoricalPower())));
                        if (rotationTuple != null) {
                            dataMap.put("Orientation", Message.translation("server.customUI.block.orientation").param("orientation", BlockOrientation.getOrientation(rotationTuple).name()));
                            dataMap.put("Rotation", Message.translation("server.customUI.block.rotation").param("rotation", rotationTuple.yaw().name()));
                        } else {
                            dataMap.put("Orientation", Message.translation("server.customUI.block.orientation").param("orientation", Message.translation("server.customUI.unknown")));
                            dataMap.put("Rotation", Message.translation("server.customUI.block.rotation").param("rotation", Message.translation("server.customUI.unknown")));
                        }
                        if(kineticComponent.getRelativeParentNeighbor() != null){
                            dataMap.put("ParentNeighborPosition", Message.translation("server.customUI.kinetic.parentNeighborPosition").param("position", "X: "+ kineticComponent.getRelativeParentNeighbor().x + " Y: " + kineticComponent.getRelativeParentNeighbor().y + " Z: " + kineticComponent.getRelativeParentNeighbor().z));
                        }
                        if(kineticComponent.getParentGeneratorPosition() != null){
                            dataMap.put("ParentGeneratorPosition", Message.translation("server.customUI.kinetic.parentGeneratorPosition").param("position", "X: "+ kineticComponent.getParentGeneratorPosition().x + " Y: " + kineticComponent.getParentGeneratorPosition().y + " Z: " + kineticComponent.getParentGeneratorPosition().z));
                        }
                        dataMap.put("GeneratorRoot", Message.translation("server.customUI.kinetic.isRootGenerator").param("isRoot", kineticGeneratorComponent.isRootGenerator()));
                        dataMap.put("NetworkIdentifier", Message.translation("server.customUI.kinetic.identifier").param("identifier", kineticComponent.getParentGeneratorIdentifier()));
                    } else {
                        goggleData.setGoggleUi("KineticGeneratorComponent");
                    }
                    // Same sign rule as in the second pass, for example speed -3 with factor 2
                    // shows -2.00. The generator key, however, carries no maxSpeed.
                    int direction = kineticComponent.getSpeed() >= 0.0f ? 1 : -1;
                    float speed = Math.abs(kineticComponent.getSpeed()) < 1 ? kineticComponent.getSpeedFactor() : kineticComponent.getSpeedFactor() * direction;
                    dataMap.put("Speed", Message.translation("server.customUI.kinetic.generatorSpeed").param("speed", String.format("%.2f", speed)));
                    dataMap.put("RPM", Message.translation("server.customUI.kinetic.rpm").param("rpm", String.format("%.0f", Math.abs(kineticComponent.getSpeedFactor() * 8.0f))));
                    goggleData.setDataToDisplay(dataMap);
                }

            }

            // Readouts need both the spring clock and a kinetic component. The clock computes max
            // capacity, required power and consumption from the passed kinetic component, each
            // shown with one decimal.
            case "SpringClockComponent" -> {
                SpringClockComponent springClockComponent = chunkStore.getComponent(blockRef, SpringClockComponent.getComponentType());
                if(springClockComponent != null){
                    KineticComponent kineticComponent = chunkStore.getComponent(blockRef, KineticComponent.getComponentType());
                    if(kineticComponent != null){
                        if(developerMode){
                            goggleData.setGoggleUi("SpringClockComponentDeveloper");
                        } else {
                            goggleData.setGoggleUi("SpringClockKineticComponent");
                        }
                        dataMap.put("KineticLoad", Message.translation("server.customUI.springClock.kineticLoad").param("current", String.format("%.1f", springClockComponent.getCurrentPower())).param("max", String.format("%.1f", springClockComponent.getCurrentMaxCapacity(kineticComponent))));
                        dataMap.put("RequiredPower", Message.translation("server.customUI.springClock.requiredPower").param("power", String.format("%.1f", springClockComponent.getCurrentRequiredPower(kineticComponent))));
                        dataMap.put("PowerConsume", Message.translation("server.customUI.springClock.powerConsume").param("cost", String.format("%.1f", springClockComponent.getCurrentPowerConsume(kineticComponent))));

                        goggleData.setDataToDisplay(dataMap);
                    }
                }
            }
        }

        // May still be the empty object, for example when the switch case found its components
        // missing.
        return goggleData;
    }

    @Nonnull
    public static ComponentType<ChunkStore, MagicGoggleDataComponent> getComponentType() {
        // Resolved through the plugin singleton on each call. The store lookup in
        // generateBlockData uses this same type handle.
        return OrbitechPlugin.get().getMagicGoggleDataComponentType();
    }

    public String getComponentToDisplay() {
        return componentToDisplay;
    }

    public void setComponentToDisplay(String componentToDisplay) {
        this.componentToDisplay = componentToDisplay;
    }

    @Nonnull
    @Override
    public Component<ChunkStore> clone() {
        // The copy shares the same immutable String, so later changes to either instance's field
        // do not affect the other.
        MagicGoggleDataComponent clone = new MagicGoggleDataComponent();
        clone.componentToDisplay = componentToDisplay;
        return clone;
    }

    @Override
    public String toString() {
        // Wraps the value in single quotes; a null field prints as the text null.
        return "MagicGoggleDataComponent{" +
                "componentToDisplay='" + componentToDisplay + '\'' +
                '}';
    }
}
