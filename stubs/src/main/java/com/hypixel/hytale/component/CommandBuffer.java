// Stand-in for the game server's API: changes that a system queues; they are made after it runs.
package com.hypixel.hytale.component;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class CommandBuffer<ECS_TYPE> {
  private final Store<ECS_TYPE> store;
  private final List<Runnable> queued = new ArrayList<>();

  public CommandBuffer(Store<ECS_TYPE> store) {
    this.store = store;
  }

  public Store<ECS_TYPE> getStore() {
    return store;
  }

  public ECS_TYPE getExternalData() {
    return store.getExternalData();
  }

  public <T extends Component<ECS_TYPE>> T getComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type) {
    return store.getComponent(ref, type);
  }

  public <T extends Resource<ECS_TYPE>> T getResource(ResourceType<ECS_TYPE, T> type) {
    return store.getResource(type);
  }

  public Archetype<ECS_TYPE> getArchetype(Ref<ECS_TYPE> ref) {
    return store.getArchetype(ref);
  }

  public <T extends Component<ECS_TYPE>> void addComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type, T component) {
    queued.add(() -> store.addComponent(ref, type, component));
  }

  public <T extends Component<ECS_TYPE>> void putComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type, T component) {
    queued.add(() -> store.putComponent(ref, type, component));
  }

  /** The entity's component, or a new one that is added when the buffer is applied. */
  public <T extends Component<ECS_TYPE>> T ensureAndGetComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type) {
    T component = store.getComponent(ref, type);
    if (component == null) {
      T added = type.newComponent();
      queued.add(() -> {
        if (ref.isValid() && store.getComponent(ref, type) == null) {
          store.putComponent(ref, type, added);
        }
      });
      component = added;
    }
    return component;
  }

  public <T extends Component<ECS_TYPE>> void ensureComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type) {
    ensureAndGetComponent(ref, type);
  }

  public void removeComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, ?> type) {
    queued.add(() -> store.removeComponent(ref, type));
  }

  public void removeComponentIfExists(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, ?> type) {
    queued.add(() -> {
      if (ref.isValid()) {
        store.removeComponentIfExists(ref, type);
      }
    });
  }

  public void tryRemoveComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, ?> type) {
    removeComponentIfExists(ref, type);
  }

  /** A ref for the new entity at once; it becomes valid when the buffer is applied. */
  public Ref<ECS_TYPE> addEntity(Holder<ECS_TYPE> holder, AddReason reason) {
    Ref<ECS_TYPE> ref = store.newRef();
    queued.add(() -> store.addEntity(ref, holder, reason));
    return ref;
  }

  public void removeEntity(Ref<ECS_TYPE> ref, RemoveReason reason) {
    queued.add(() -> store.removeEntity(ref, reason));
  }

  public void run(Consumer<Store<ECS_TYPE>> task) {
    queued.add(() -> task.accept(store));
  }

  public <E> void invoke(Ref<ECS_TYPE> ref, E event) {
    queued.add(() -> store.invoke(ref, event));
  }

  /** Makes the queued changes in order; changes queued meanwhile follow. */
  void apply() {
    for (int i = 0; i < queued.size(); i++) {
      queued.get(i).run();
    }
    queued.clear();
  }
}
