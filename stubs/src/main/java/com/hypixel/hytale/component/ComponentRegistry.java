// Stand-in for the game server's API: the component kinds, resource kinds and systems of one kind of store, in registration order.
package com.hypixel.hytale.component;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.system.ISystem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class ComponentRegistry<ECS_TYPE> {
  private final List<ComponentType<ECS_TYPE, ?>> componentTypes = new ArrayList<>();
  private final List<ResourceType<ECS_TYPE, ?>> resourceTypes = new ArrayList<>();
  private final List<ISystem<ECS_TYPE>> systems = new ArrayList<>();

  public <T extends Component<ECS_TYPE>> ComponentType<ECS_TYPE, T> registerComponent(
      Class<T> typeClass, String id, BuilderCodec<T> codec) {
    return addComponentType(typeClass, id, codec, null);
  }

  public <T extends Component<ECS_TYPE>> ComponentType<ECS_TYPE, T> registerComponent(
      Class<T> typeClass, Supplier<T> supplier) {
    return addComponentType(typeClass, typeClass.getSimpleName(), null, supplier);
  }

  private <T extends Component<ECS_TYPE>> ComponentType<ECS_TYPE, T> addComponentType(
      Class<T> typeClass, String id, BuilderCodec<T> codec, Supplier<T> supplier) {
    ComponentType<ECS_TYPE, T> type =
        new ComponentType<>(componentTypes.size(), typeClass, id, codec, supplier);
    componentTypes.add(type);
    return type;
  }

  public <T extends Resource<ECS_TYPE>> ResourceType<ECS_TYPE, T> registerResource(
      Class<T> typeClass, Supplier<T> supplier) {
    ResourceType<ECS_TYPE, T> type = new ResourceType<>(resourceTypes.size(), typeClass, supplier);
    resourceTypes.add(type);
    return type;
  }

  public void registerSystem(ISystem<ECS_TYPE> system) {
    systems.add(system);
  }

  public Holder<ECS_TYPE> newHolder() {
    return new Holder<>();
  }

  /** The component kind registered for the class, or null. */
  @SuppressWarnings("unchecked")
  public <T extends Component<ECS_TYPE>> ComponentType<ECS_TYPE, T> getComponentType(Class<T> typeClass) {
    for (ComponentType<ECS_TYPE, ?> type : componentTypes) {
      if (type.getTypeClass() == typeClass) {
        return (ComponentType<ECS_TYPE, T>) type;
      }
    }
    return null;
  }

  /** The component kind registered under the id, or null. */
  public ComponentType<ECS_TYPE, ?> getComponentType(String id) {
    for (ComponentType<ECS_TYPE, ?> type : componentTypes) {
      if (type.getId().equals(id)) {
        return type;
      }
    }
    return null;
  }

  public List<ComponentType<ECS_TYPE, ?>> getComponentTypes() {
    return componentTypes;
  }

  public List<ResourceType<ECS_TYPE, ?>> getResourceTypes() {
    return resourceTypes;
  }

  public List<ISystem<ECS_TYPE>> getSystems() {
    return systems;
  }

  /** Forgets every registration, so that a new server in the same process starts empty. */
  public void clear() {
    componentTypes.clear();
    resourceTypes.clear();
    systems.clear();
  }
}
