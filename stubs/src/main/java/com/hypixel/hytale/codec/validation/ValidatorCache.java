// Stand-in for the game server's API: a validator of values and one of a map's keys built on it.
package com.hypixel.hytale.codec.validation;

import java.util.Map;

public class ValidatorCache<K> {
  private final Validator<K> validator;

  public ValidatorCache(Validator<K> validator) {
    this.validator = validator;
  }

  public Validator<K> getValidator() {
    return validator;
  }

  public Validator<Map<K, ?>> getMapKeyValidator() {
    return map -> {
      for (K key : map.keySet()) {
        String problem = validator.check(key);
        if (problem != null) {
          return problem;
        }
      }
      return null;
    };
  }
}
