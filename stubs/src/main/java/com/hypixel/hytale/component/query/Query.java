// Stand-in for the game server's API: which archetypes a system visits.
package com.hypixel.hytale.component.query;

import com.hypixel.hytale.component.Archetype;

public interface Query<ECS_TYPE> {
  boolean test(Archetype<ECS_TYPE> archetype);

  @SafeVarargs
  static <ECS_TYPE> Query<ECS_TYPE> and(Query<ECS_TYPE>... queries) {
    return archetype -> {
      for (Query<ECS_TYPE> query : queries) {
        if (!query.test(archetype)) {
          return false;
        }
      }
      return true;
    };
  }

  @SafeVarargs
  static <ECS_TYPE> Query<ECS_TYPE> or(Query<ECS_TYPE>... queries) {
    return archetype -> {
      for (Query<ECS_TYPE> query : queries) {
        if (query.test(archetype)) {
          return true;
        }
      }
      return false;
    };
  }

  static <ECS_TYPE> Query<ECS_TYPE> not(Query<ECS_TYPE> query) {
    return archetype -> !query.test(archetype);
  }
}
