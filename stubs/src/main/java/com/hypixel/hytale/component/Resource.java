// Stand-in for the game server's API: data that a store carries once.
package com.hypixel.hytale.component;

public interface Resource<ECS_TYPE> extends Cloneable {
  Resource<ECS_TYPE> clone();
}
