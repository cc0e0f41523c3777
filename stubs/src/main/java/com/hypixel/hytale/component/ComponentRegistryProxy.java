// Stand-in for the game server's API: a plug-in's way into a component registry.
package com.hypixel.hytale.component;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.system.ISystem;

import java.util.function.Supplier;

public class ComponentRegistryProxy<ECS_TYPE> {
  private final ComponentRegistry<ECS_TYPE> registry;

  public ComponentRegistryProxy(ComponentRegistry<ECS_TYPE> registry) {
    this.registry = registry;
  }

  public <T extends Component<ECS_TYPE>> ComponentType<ECS_TYPE, T> registerComponent(
      Class<T> typeClass, String id, BuilderCodec<T> codec) {
    return registry.registerComponent(typeClass, id, codec);
  }

  public <T extends Resource<ECS_TYPE>> ResourceType<ECS_TYPE, T> registerResource(
      Class<T> typeClass, Supplier<T> supplier) {
    return registry.registerResource(typeClass, supplier);
  }

  public void registerSystem(ISystem<ECS_TYPE> system) {
    registry.registerSystem(system);
  }
}
