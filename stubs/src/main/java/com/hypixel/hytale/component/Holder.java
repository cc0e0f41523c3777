// Stand-in for the game server's API: the components of an entity that is not in a store yet.
package com.hypixel.hytale.component;

import java.util.LinkedHashMap;
import java.util.Map;

public class Holder<ECS_TYPE> {
  final Map<ComponentType<ECS_TYPE, ?>, Component<ECS_TYPE>> components = new LinkedHashMap<>();

  @SuppressWarnings("unchecked")
  public <T extends Component<ECS_TYPE>> T getComponent(ComponentType<ECS_TYPE, T> type) {
    return (T) components.get(type);
  }

  public <T extends Component<ECS_TYPE>> void addComponent(ComponentType<ECS_TYPE, T> type, T component) {
    if (components.containsKey(type)) {
      throw new IllegalArgumentException("Entity already has " + type);
    }
    components.put(type, component);
  }

  public <T extends Component<ECS_TYPE>> void putComponent(ComponentType<ECS_TYPE, T> type, T component) {
    components.put(type, component);
  }

  public <T extends Component<ECS_TYPE>> T ensureAndGetComponent(ComponentType<ECS_TYPE, T> type) {
    T component = getComponent(type);
    if (component == null) {
      component = type.newComponent();
      components.put(type, component);
    }
    return component;
  }

  public <T extends Component<ECS_TYPE>> void ensureComponent(ComponentType<ECS_TYPE, T> type) {
    ensureAndGetComponent(type);
  }
}
