// Stand-in for the game server's API: the settings of a bench that processes by itself (furnace and the like).
package com.hypixel.hytale.server.core.asset.type.blocktype.config.bench;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;

/**
 * As JSON, a Bench of Type "Processing" with: {@code "Fuel": [{"ResourceTypeId": "Fuel"}]} (one
 * entry per fuel slot; none for a bench that needs no fuel), {@code "InputSlotsCount": 2} and
 * {@code "OutputSlotsCount": 1} (1 when left out).
 */
public class ProcessingBench extends Bench {
  static final BuilderCodec<ProcessingBench> CODEC =
      BuilderCodec.builder(ProcessingBench.class, ProcessingBench::new, Bench.BASE_CODEC)
          .<ProcessingSlot[]>append(new KeyedCodec<>("Fuel",
                  new ArrayCodec<>(ProcessingSlot.CODEC, ProcessingSlot[]::new)),
              (b, v) -> b.fuel = v, b -> b.fuel).add()
          .<Integer>append(new KeyedCodec<>("InputSlotsCount", Codec.INTEGER),
              (b, v) -> b.inputSlotsCount = v, b -> b.inputSlotsCount).add()
          .<Integer>append(new KeyedCodec<>("OutputSlotsCount", Codec.INTEGER),
              (b, v) -> b.outputSlotsCount = v, b -> b.outputSlotsCount).add()
          .build();

  private ProcessingSlot[] fuel;
  private int inputSlotsCount = 1;
  private int outputSlotsCount = 1;

  /** The fuel slots, or null. */
  public ProcessingSlot[] getFuel() { return fuel; }
  public int getInputSlotsCount() { return inputSlotsCount; }
  public int getOutputSlotsCount() { return outputSlotsCount; }

  /** A fuel slot: the resource type that it takes. */
  public static class ProcessingSlot {
    static final BuilderCodec<ProcessingSlot> CODEC =
        BuilderCodec.builder(ProcessingSlot.class, ProcessingSlot::new)
            .<String>append(new KeyedCodec<>("ResourceTypeId", Codec.STRING),
                (s, v) -> s.resourceTypeId = v, s -> s.resourceTypeId).add()
            .build();

    private String resourceTypeId;

    public String getResourceTypeId() { return resourceTypeId; }
  }
}
