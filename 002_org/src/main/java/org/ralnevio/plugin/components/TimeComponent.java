/*
 * Holds a block's countdown timer: the remaining time, the amount added on each top-up, a cap on
 * remaining, and a speed value. addTime adds time up to the cap, and isActive reports whether any
 * time is left. Only DurationTime, MaxTime and Speed are serialised, so a decoded component starts
 * with remaining at 0 and inactive.
 */
package org.ralnevio.plugin.components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import javax.annotation.Nonnull;

import org.ralnevio.plugin.OrbitechPlugin;

public class TimeComponent implements Component<ChunkStore> {
   /**
    * Built in the static block at the end; its key MaxTime maps to the maxRemaining field.
    */
   public static final BuilderCodec<TimeComponent> CODEC;
   protected float remaining;
   protected float durationTime;
   /**
    * Upper bound applied by addTime, 1.0 second when MaxTime is not set.
    */
   protected float maxRemaining = 1.0F;
   protected float speed;

   /**
    * No-argument form used by the codec and by clone, which leaves remaining at 0.
    */
   protected TimeComponent() {
   }

   public TimeComponent(float initialTime) {
      this.remaining = initialTime;
   }

   public float getDurationTime() {
      return this.durationTime;
   }

   public void setDurationTime(float durationTime) {
      this.durationTime = durationTime;
   }

   public void setRemaining(float remaining) {
      this.remaining = remaining;
   }

   public float getRemaining() {
      return this.remaining;
   }

   /**
    * Clamps from above only. Example: remaining 0.8, maxRemaining 1.0 and timeAdded 0.5 give
    * min(1.3, 1.0) = 1.0. A negative timeAdded lowers remaining with no lower bound.
    */
   public void addTime(float timeAdded) {
      this.setRemaining(Math.min(this.getRemaining() + timeAdded, this.getMaxRemaining()));
   }

   public float getMaxRemaining() {
      return maxRemaining;
   }

   public void setMaxRemaining(float maxRemaining) {
      this.maxRemaining = maxRemaining;
   }

   public float getSpeed() {
      return speed;
   }

   public void setSpeed(float speed) {
      this.speed = speed;
   }

   /**
    * True only for a strictly positive remaining, so 0 and negative values both read as inactive.
    */
   public boolean isActive() {
      return this.getRemaining() > 0f;
   }

   public static ComponentType<ChunkStore, TimeComponent> getComponentType() {
      return OrbitechPlugin.get().getTimeComponentType();
   }

   /**
    * Copies all four fields, including remaining, which the codec does not carry.
    */
   @Override
   public @Nonnull Component<ChunkStore> clone() {
      TimeComponent clone = new TimeComponent();
      clone.remaining = this.remaining;
      clone.durationTime = this.durationTime;
      clone.maxRemaining = this.maxRemaining;
      clone.speed = this.speed;
      return clone;
   }

   @Override
   public String toString() {
      return "TimeComponent{remaining=" + this.remaining + ", durationTime=" + this.durationTime + ", maxRemaining=" + this.maxRemaining + ", speed=" + this.speed + '}';
   }

   static {
      CODEC = BuilderCodec.builder(TimeComponent.class, TimeComponent::new
      ).append(new KeyedCodec<>("DurationTime", Codec.FLOAT), (timeComponent, v) -> {
         timeComponent.durationTime = v;
      }, (timeComponent) -> {
         return timeComponent.durationTime;
      }).documentation("Set the duration that will be added in seconds to the timer each time.").add().append(new KeyedCodec<>("MaxTime", Codec.FLOAT), (timeComponent, v) -> {
         timeComponent.maxRemaining = v;
      }, (timeComponent) -> {
         return timeComponent.maxRemaining;
      }).documentation("Set the max time duration in seconds the timer will last").add().append(new KeyedCodec<>("Speed", Codec.FLOAT), (timeComponent, v) -> {
         timeComponent.speed = v;
      }, (timeComponent) -> {
         return timeComponent.speed;
      }).documentation("Set the max speed that will be applied to the Kinetic component, if there is any using the component.").add().build();
   }
}
