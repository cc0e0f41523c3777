// Stand-in for the game server's API: a lasting reference to an entity by its UUID.
package com.hypixel.hytale.server.core.entity.reference;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.UUID;

public class PersistentRef {
  /** {"UUID": "..."}; the bound entity is not saved. */
  public static final BuilderCodec<PersistentRef> CODEC = BuilderCodec.builder(PersistentRef.class, PersistentRef::new)
      .append(new KeyedCodec<>("UUID", Codec.UUID_BINARY), (r, v) -> r.uuid = v, r -> r.uuid).add()
      .build();

  private UUID uuid;
  private Ref<EntityStore> entity;

  public PersistentRef() {}

  public PersistentRef(UUID uuid) {
    this.uuid = uuid;
  }

  public UUID getUuid() {
    return uuid;
  }

  /** True when it holds a UUID. */
  public boolean isValid() {
    return uuid != null;
  }

  /**
   * The entity: the bound one while it is in the store, else the one of the store whose
   * UUIDComponent holds the UUID (which is then bound); null when there is none.
   */
  public Ref<EntityStore> getEntity(Store<EntityStore> store) {
    if (uuid == null) {
      return null;
    }
    if (entity != null && entity.isValid() && entity.getStore() == store) {
      return entity;
    }
    entity = store.getExternalData().getRefFromUUID(uuid);
    return entity;
  }

  /** Binds the reference to the entity and its UUID. */
  public void setEntity(Ref<EntityStore> entity, UUID uuid) {
    this.entity = entity;
    this.uuid = uuid;
  }
}
