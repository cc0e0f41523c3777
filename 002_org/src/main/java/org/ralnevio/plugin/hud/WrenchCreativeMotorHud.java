/*
 * Interactive page opened by a wrench on a kinetic generator block. build loads the UI named by
 * the interaction data, fills its labels and binds the SpeedInput field, so each change sends the
 * field's integer back through Data.CODEC. handleDataEvent turns that integer into a signed power
 * of two and writes it into the generator and kinetic components at the stored block position. It
 * then triggers the chain update and the kinetic update and resends the page. The interaction
 * object supplies the UI name, the labels and the block position to both methods.
 */
package org.ralnevio.plugin.hud;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;

import javax.annotation.Nonnull;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;
import org.ralnevio.plugin.components.KineticComponent;
import org.ralnevio.plugin.components.KineticGeneratorComponent;
import org.ralnevio.plugin.protocol.WrenchInteractionKineticComponent;
import org.ralnevio.plugin.util.BlockUtil;

public class WrenchCreativeMotorHud extends InteractiveCustomUIPage<WrenchCreativeMotorHud.Data> {
    /**
     * Shared by build and handleDataEvent: build reads its UI name and labels, and handleDataEvent
     * reads its block position.
     */
    WrenchInteractionKineticComponent wrenchInteractionKineticComponent;

    public WrenchCreativeMotorHud(@Nonnull PlayerRef playerRef, @Nonnull CustomPageLifetime lifetime, WrenchInteractionKineticComponent wrenchInteractionKineticComponent) {
        super(playerRef, lifetime, Data.CODEC);
        this.wrenchInteractionKineticComponent = wrenchInteractionKineticComponent;
    }

    @Override
    public void build(@NonNullDecl Ref<EntityStore> ref, @NonNullDecl UICommandBuilder uiCommandBuilder, @NonNullDecl UIEventBuilder uiEventBuilder, @NonNullDecl Store<EntityStore> store) {
        // A null or empty UI name returns early, so neither labels nor the speed event binding are
        // set up.
        if (wrenchInteractionKineticComponent.getWrenchUi() == null || wrenchInteractionKineticComponent.getWrenchUi().isEmpty()) {
            return;
        }
        uiCommandBuilder.append("Hud/Wrench/" + wrenchInteractionKineticComponent.getWrenchUi() + ".ui");
        for (Map.Entry<String, Message> stringMessageEntry : wrenchInteractionKineticComponent.getDataToDisplay().entrySet()) {
            var label = stringMessageEntry.getKey();
            var value = stringMessageEntry.getValue();
            if (label == null || label.isEmpty() || value == null) {
                continue;
            }
            uiCommandBuilder.set("#" + label + ".TextSpans", value); // Set Value of label UI element
        }

        // The event payload maps the key "@SpeedInput" to the field's current value, which
        // Data.CODEC decodes as an integer into Data.speed.
        uiEventBuilder.addEventBinding(CustomUIEventBindingType.ValueChanged, "#SpeedInput", EventData.of("@SpeedInput", "#SpeedInput.Value"), false);
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store, @Nonnull Data data) {
        super.handleDataEvent(ref, store, data);
        // The world is taken from the player's entity store, and the block lookups below use the
        // position stored at construction.
        World world = ref.getStore().getExternalData().getWorld();
        KineticComponent kineticComponent = BlockUtil.getKineticComponentBlock(world, wrenchInteractionKineticComponent.getBlockPosition().x, wrenchInteractionKineticComponent.getBlockPosition().y, wrenchInteractionKineticComponent.getBlockPosition().z);
        KineticGeneratorComponent kineticGeneratorComponent = BlockUtil.getKineticGeneratorComponentBlock(world, wrenchInteractionKineticComponent.getBlockPosition().x, wrenchInteractionKineticComponent.getBlockPosition().y, wrenchInteractionKineticComponent.getBlockPosition().z);
        // Both components must exist at the position; otherwise nothing is written, but the page
        // is still resent below.
        if (kineticComponent != null && kineticGeneratorComponent != null) {
            int rpmValue = data.speed;
            int sign = 1;
            // An input of 0 stays 0; otherwise the result is 2 to the power of (abs(input) - 1)
            // with the input's sign. So 1 gives 1, 3 gives 4, 5 gives 16 and -3 gives -4. For an
            // abs(input) of 32 or more the double exceeds the int range, and the cast clamps it to
            // Integer.MAX_VALUE before the sign is applied.
            if (data.speed != 0) {
                if (data.speed < 0) {
                    sign = -1;
                }
                rpmValue = sign * (int) Math.pow(2, Math.abs(data.speed) - 1);
            }
            // All four speed fields get the same value before the two update calls below are made
            // from the block's position.
            kineticGeneratorComponent.setOriginalSpeed(rpmValue);
            kineticGeneratorComponent.setCurrentSpeed(rpmValue);
            kineticComponent.setTheoricalSpeed(rpmValue);
            kineticComponent.setSpeed(rpmValue);
            kineticGeneratorComponent.triggerChainUpdate(wrenchInteractionKineticComponent.getBlockPosition().x, wrenchInteractionKineticComponent.getBlockPosition().y, wrenchInteractionKineticComponent.getBlockPosition().z, world);
            kineticComponent.triggerUpdate(world, wrenchInteractionKineticComponent.getBlockPosition().x, wrenchInteractionKineticComponent.getBlockPosition().y, wrenchInteractionKineticComponent.getBlockPosition().z, false);
        }
        // The page is resent after every data event, whether or not the block's components were
        // found.
        this.sendUpdate();
    }

    /**
     * Payload decoded from the page's event data; a new Data starts with speed 0 before the codec
     * sets the field.
     */
    public static class Data {
        public static final BuilderCodec<Data> CODEC = BuilderCodec.builder(Data.class, Data::new)
            .append(new KeyedCodec<>("@SpeedInput", Codec.INTEGER),
                (data, value) -> data.speed = value,
                data -> data.speed)
            .add()
            .build();

        private int speed;
    }
}
