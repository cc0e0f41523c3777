// Stand-in for the game server's API: data that an entity of a store carries.
package com.hypixel.hytale.component;

public interface Component<ECS_TYPE> extends Cloneable {
  Component<ECS_TYPE> clone();
}
