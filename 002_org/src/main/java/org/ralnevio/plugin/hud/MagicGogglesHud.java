/*
 * Builds a custom HUD for one player from GoggleData. It loads the UI file named by the data, then
 * writes each labelled message into the text spans of the element with the matching ID.
 */
package org.ralnevio.plugin.hud;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.player.hud.CustomUIHud;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.Map;

import javax.annotation.Nonnull;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;
import org.ralnevio.plugin.protocol.GoggleData;

public class MagicGogglesHud extends CustomUIHud {
    /**
     * Held from construction and read on each build call.
     */
    GoggleData goggleData;

    public MagicGogglesHud(@Nonnull PlayerRef playerRef, GoggleData goggleData) {
        super(playerRef, "OrbitechMagicGoggles");
        this.goggleData = goggleData;
    }

    @Override
    protected void build(@NonNullDecl UICommandBuilder uiCommandBuilder) {
        // A null or empty UI name leaves the HUD empty: no file is appended and no labels are set.
        if (goggleData.getGoggleUi() == null || goggleData.getGoggleUi().isEmpty()) {
            return;
        }
        // A UI name of "Speed", for example, appends "Hud/MagicGoggles/Speed.ui".
        uiCommandBuilder.append("Hud/MagicGoggles/" + goggleData.getGoggleUi() + ".ui");
        for (Map.Entry<String, Message> stringMessageEntry : goggleData.getDataToDisplay().entrySet()) {
            var label = stringMessageEntry.getKey();
            var value = stringMessageEntry.getValue();
            // An entry with a null or empty key, or a null message, is skipped, so no bare
            // "#.TextSpans" selector is ever built; a label "Rpm" targets "#Rpm.TextSpans".
            if (label == null || label.isEmpty() || value == null) {
                continue;
            }
            uiCommandBuilder.set("#" + label + ".TextSpans", value); // Set Value of label UI element
        }

    }

}
