// Stand-in for the game server's API: a handle on an entity of a store; invalid once removed.
package com.hypixel.hytale.component;

public final class Ref<ECS_TYPE> {
  private final Store<ECS_TYPE> store;
  private final int id;
  boolean valid;
  Component<ECS_TYPE>[] components;

  @SuppressWarnings("unchecked")
  Ref(Store<ECS_TYPE> store, int id) {
    this.store = store;
    this.id = id;
    this.components = new Component[0];
  }

  public Store<ECS_TYPE> getStore() {
    return store;
  }

  public boolean isValid() {
    return valid;
  }

  public int getIndex() {
    return id;
  }

  @Override
  public String toString() {
    return "Ref#" + id;
  }
}
