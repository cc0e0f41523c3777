/*
 * Every field may be null. The no-arg constructor leaves all three null, and the position-only
 * constructor leaves the UI and map null until their setters run. The fields are package-private,
 * so code in this package can read and write them without the accessors.
 */
package org.ralnevio.plugin.protocol;

import com.hypixel.hytale.server.core.Message;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.joml.Vector3i;

/**
 * Holds the wrench UI, the kinetic data to display in it and the position of the inspected block.
 */
public class WrenchInteractionKineticComponent {
    String wrenchUi;
    /**
     * Keyed by String. setDataToDisplay stores the caller's map itself, so later changes to that
     * map show here.
     */
    Map<String, Message> dataToDisplay;
    Vector3i blockPosition;

    public WrenchInteractionKineticComponent() {
        this(null, null, null);
    }

    public WrenchInteractionKineticComponent(Vector3i blockPosition) {
        this(null, null, blockPosition);
    }

    public WrenchInteractionKineticComponent(String wrenchUi, Map<String, Message> dataToDisplay, Vector3i blockPosition) {
        this.wrenchUi = wrenchUi;
        this.dataToDisplay = dataToDisplay;
        this.blockPosition = blockPosition;
    }

    public String getWrenchUi() {
        return wrenchUi;
    }

    public void setWrenchUi(String wrenchUi) {
        this.wrenchUi = wrenchUi;
    }

    public Map<String, Message> getDataToDisplay() {
        return dataToDisplay;
    }

    public void setDataToDisplay(Map<String, Message> dataToDisplay) {
        this.dataToDisplay = dataToDisplay;
    }

    public Vector3i getBlockPosition() {
        return blockPosition;
    }

    public void setBlockPosition(Vector3i blockPosition) {
        this.blockPosition = blockPosition;
    }

    @Nullable
    @Override
    public WrenchInteractionKineticComponent clone() {
        // Starts from the all-null constructor, so a null map in the source stays null in the
        // clone.
        WrenchInteractionKineticComponent clone = new WrenchInteractionKineticComponent();
        clone.wrenchUi = this.wrenchUi;
        clone.blockPosition = this.blockPosition;
        if(this.dataToDisplay != null) {
            // The copy gets its own HashMap, so adding or removing entries does not affect the
            // original, but the Message values themselves are the same objects in both.
            clone.dataToDisplay = new HashMap<>();
            clone.dataToDisplay.putAll(this.dataToDisplay);
        }
        return clone;
    }

    @Override
    public String toString() {
        return "WrenchInteractionKineticComponent{" +
                "wrenchUi='" + wrenchUi + '\'' +
                ", dataToDisplay=" + dataToDisplay +
                ", blockPosition=" + blockPosition +
                '}';
    }
}
