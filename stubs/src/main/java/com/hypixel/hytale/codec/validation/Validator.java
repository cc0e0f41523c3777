// Stand-in for the game server's API: checks a decoded value; a failed check is reported.
package com.hypixel.hytale.codec.validation;

public interface Validator<T> {
  /** Returns null when the value is fine, otherwise what is wrong with it. */
  String check(T value);

  /** The same check, run in the late validation pass (after every asset is loaded). */
  default Validator<T> late() {
    return this;
  }
}
