// Stand-in for the game server's API: told when a store is set up and when it shuts down.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.Store;

public abstract class StoreSystem<ECS_TYPE> implements ISystem<ECS_TYPE> {
  public abstract void onSystemAddedToStore(Store<ECS_TYPE> store);

  public abstract void onSystemRemovedFromStore(Store<ECS_TYPE> store);
}
