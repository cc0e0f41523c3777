package com.hypixel.hytale.server.core.entity.reference;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import java.util.UUID;

/** Stand-in: a saved reference to an entity by UUID, resolved to a Ref on demand. */
public class PersistentRef {
  public static final BuilderCodec<PersistentRef> CODEC = null;

  private UUID uuid;
  private Ref<EntityStore> entity;

  public PersistentRef() {}

  public PersistentRef(UUID uuid) {
    this.uuid = uuid;
  }

  public UUID getUuid() { return uuid; }
  /** True when it holds a UUID. */
  public boolean isValid() { return uuid != null; }
  /** The entity's ref: the bound one if still valid, else looked up by UUID in the store; or null. */
  public Ref<EntityStore> getEntity(Store<EntityStore> store) { return entity; }
  public void setEntity(Ref<EntityStore> entity, UUID uuid) { this.entity = entity; this.uuid = uuid; }
}
