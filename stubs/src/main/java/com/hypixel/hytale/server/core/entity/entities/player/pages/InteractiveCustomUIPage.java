// Stand-in for the game server's API: a custom page that a player opens.
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bson.BsonDocument;

/**
 * The UI events that it binds come back as data decoded with its data codec. Nothing is drawn: the
 * page prints what its builders append, set and bind.
 */
public abstract class InteractiveCustomUIPage<T> {
  protected final PlayerRef playerRef;
  protected final BuilderCodec<T> eventDataCodec;
  private Ref<EntityStore> ref;
  private Store<EntityStore> store;
  /** The keys that the page's valid event bindings send. */
  private final Set<String> boundKeys = new LinkedHashSet<>();

  protected InteractiveCustomUIPage(PlayerRef playerRef, CustomPageLifetime lifetime,
      BuilderCodec<T> eventDataCodec) {
    this.playerRef = playerRef;
    this.eventDataCodec = eventDataCodec;
  }

  public abstract void build(Ref<EntityStore> ref, UICommandBuilder commandBuilder,
      UIEventBuilder eventBuilder, Store<EntityStore> store);

  /** Called with the decoded data of a UI event; the base does nothing. */
  public void handleDataEvent(Ref<EntityStore> ref, Store<EntityStore> store, T data) {}

  /** Builds the page again and sends (prints) it. */
  protected void sendUpdate() {
    show("updated");
  }

  /** The name that the page is printed under. */
  public String getName() {
    return getClass().getSimpleName();
  }

  void open(Ref<EntityStore> ref, Store<EntityStore> store) {
    this.ref = ref;
    this.store = store;
    show("opened");
  }

  /** Builds the page and prints its commands and bindings; a binding to no element is refused. */
  private void show(String what) {
    UICommandBuilder commands = new UICommandBuilder();
    UIEventBuilder events = new UIEventBuilder();
    build(ref, commands, events, store);
    print(what);
    commands.getCommands().forEach(this::print);
    boundKeys.clear();
    for (UIEventBuilder.Binding binding : events.getBindings()) {
      if (commands.elementOf(binding.selector()) == null) {
        print("error: no element " + binding.selector() + " in the appended documents");
      } else {
        boundKeys.addAll(binding.data().getEntries().keySet());
        print(binding.toString());
      }
    }
  }

  /**
   * Receives a UI event's data, as the client would send it: each key must be one that a binding
   * of the page sends; the data is decoded with the page's codec and handed to handleDataEvent.
   */
  void receive(BsonDocument document) {
    for (String key : document.keySet()) {
      if (!boundKeys.contains(key)) {
        throw new IllegalArgumentException("The page " + getName() + " binds no event data " + key
            + " (it binds " + boundKeys + ")");
      }
    }
    print("event " + document.toJson());
    T data = eventDataCodec.decode(document, ExtraInfo.THREAD_LOCAL.get());
    handleDataEvent(ref, store, data);
  }

  private void print(String line) {
    System.out.println("[page " + playerRef.getUsername() + " " + getName() + "] " + line);
  }
}
