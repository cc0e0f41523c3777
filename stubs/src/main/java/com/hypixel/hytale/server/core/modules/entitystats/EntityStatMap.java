// Stand-in for the game server's API: an entity's stat values, by stat index, kept within each stat's bounds.
package com.hypixel.hytale.server.core.modules.entitystats;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.modules.entitystats.asset.EntityStatType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.HashMap;
import java.util.Map;

public class EntityStatMap implements Component<EntityStore> {
  private final Map<Integer, Float> values = new HashMap<>();

  public static ComponentType<EntityStore, EntityStatMap> getComponentType() {
    return EntityStore.REGISTRY.getComponentType(EntityStatMap.class);
  }

  /** The stat's value; a stat never set holds its initial value. */
  public float getStatValue(int index) {
    Float value = values.get(index);
    if (value != null) {
      return value;
    }
    EntityStatType type = EntityStatType.getAssetMap().getAsset(index);
    return type == null ? 0 : type.getInitialValue();
  }

  public float setStatValue(int index, float value) {
    EntityStatType type = EntityStatType.getAssetMap().getAsset(index);
    if (type == null) {
      return 0;
    }
    float bounded = Math.max(type.getMin(), Math.min(type.getMax(), value));
    values.put(index, bounded);
    return bounded;
  }

  public float subtractStatValue(int index, float amount) {
    return setStatValue(index, getStatValue(index) - amount);
  }

  @Override
  public EntityStatMap clone() {
    EntityStatMap copy = new EntityStatMap();
    copy.values.putAll(values);
    return copy;
  }
}
