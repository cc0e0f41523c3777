// Stand-in for the game server's API: a system registered with a component registry.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.SystemGroup;

public interface ISystem<ECS_TYPE> {
  /** The group whose stage runs this system, or null for none. */
  default SystemGroup<ECS_TYPE> getGroup() {
    return null;
  }
}
