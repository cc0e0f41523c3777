package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** Stand-in: a page whose UI events come back decoded with the data codec. */
public abstract class InteractiveCustomUIPage<T> {
  protected final PlayerRef playerRef;
  protected final CustomPageLifetime lifetime;
  protected final BuilderCodec<T> eventDataCodec;

  protected InteractiveCustomUIPage(PlayerRef playerRef, CustomPageLifetime lifetime, BuilderCodec<T> eventDataCodec) {
    this.playerRef = playerRef;
    this.lifetime = lifetime;
    this.eventDataCodec = eventDataCodec;
  }

  public abstract void build(Ref<EntityStore> ref, UICommandBuilder commandBuilder, UIEventBuilder eventBuilder, Store<EntityStore> store);

  /** Called with the decoded data of a UI event; the plug-in calls super. */
  public void handleDataEvent(Ref<EntityStore> ref, Store<EntityStore> store, T data) {}

  /** Rebuilds the page and sends it again. */
  protected void sendUpdate() {}
}
