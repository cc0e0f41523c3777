// Stand-in for the game server's API: a system that visits the entities that its query matches.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.query.Query;

public interface QuerySystem<ECS_TYPE> extends ISystem<ECS_TYPE> {
  Query<ECS_TYPE> getQuery();
}
