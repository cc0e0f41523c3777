/*
 * Associates a required speed with a tool item id, read from data through its codec. The tool id
 * supports inheritance from a parent definition and gets a late validator from Item's validator
 * cache. The speed is a plain float with no inheritance.
 */
package org.ralnevio.plugin.protocol;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;

import javax.annotation.Nullable;

public class ToolAssignment {
    protected float speed;
    protected String toolId;

    public static final BuilderCodec<ToolAssignment> CODEC = BuilderCodec.builder(ToolAssignment.class, ToolAssignment::new)
            .append(new KeyedCodec<>("Speed", Codec.FLOAT), (i, d) -> i.speed = d, i -> i.speed)
            .documentation("Set the required speed for this tool to be used when executing an action blocks.").add()
            .appendInherited(new KeyedCodec<>("ToolId", Codec.STRING), (i, v) -> i.toolId = v, i -> i.toolId, (i, d) -> i.toolId = d.toolId)
            .documentation("Defines the model asset name the entity will use to display itself.")
            .addValidatorLate(() -> Item.VALIDATOR_CACHE.getValidator().late()).add()
            .build();

    protected ToolAssignment() {
    }

    public ToolAssignment(float speed, String toolId) {
        this.speed = speed;
        this.toolId = toolId;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public String getToolId() {
        return toolId;
    }

    public void setToolId(String toolId) {
        this.toolId = toolId;
    }

    @Nullable
    @Override
    public ToolAssignment clone() {
        // Both fields are a float and an immutable String, so copying them fully separates the
        // clone from the original.
        ToolAssignment clone = new ToolAssignment();
        clone.speed = this.speed;
        clone.toolId = this.toolId;
        return clone;
    }

    @Override
    public String toString() {
        return "ToolAssignment{" +
                "speed=" + speed +
                ", toolId='" + toolId + '\'' +
                '}';
    }
}
