// Stand-in for the game server's API: changes that a system queues; they are made after it runs.
package com.hypixel.hytale.component;

import java.util.ArrayList;
import java.util.List;

public class CommandBuffer<ECS_TYPE> {
  private final Store<ECS_TYPE> store;
  private final List<Runnable> queued = new ArrayList<>();

  public CommandBuffer(Store<ECS_TYPE> store) {
    this.store = store;
  }

  public ECS_TYPE getExternalData() {
    return store.getExternalData();
  }

  public <T extends Component<ECS_TYPE>> T getComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type) {
    return store.getComponent(ref, type);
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

  public void removeEntity(Ref<ECS_TYPE> ref, RemoveReason reason) {
    queued.add(() -> store.removeEntity(ref, reason));
  }

  /** Makes the queued changes in order; changes queued meanwhile follow. */
  void apply() {
    for (int i = 0; i < queued.size(); i++) {
      queued.get(i).run();
    }
    queued.clear();
  }
}
