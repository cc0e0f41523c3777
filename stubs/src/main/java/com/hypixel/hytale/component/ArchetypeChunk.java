// Stand-in for the game server's API: the entities of one archetype that a system visits.
package com.hypixel.hytale.component;

import java.util.List;

public class ArchetypeChunk<ECS_TYPE> {
  private final Store<ECS_TYPE> store;
  private final List<Ref<ECS_TYPE>> refs;

  ArchetypeChunk(Store<ECS_TYPE> store, List<Ref<ECS_TYPE>> refs) {
    this.store = store;
    this.refs = refs;
  }

  public int size() {
    return refs.size();
  }

  public Ref<ECS_TYPE> getReferenceTo(int index) {
    return refs.get(index);
  }

  public <T extends Component<ECS_TYPE>> T getComponent(int index, ComponentType<ECS_TYPE, T> type) {
    return store.getComponent(refs.get(index), type);
  }
}
