// Stand-in for the game server's API: one hit on an entity, which the damage systems may change.
package com.hypixel.hytale.server.core.modules.entity.damage;

public class Damage {
  private final int damageCauseIndex;
  private float amount;

  public Damage(int damageCauseIndex, float amount) {
    this.damageCauseIndex = damageCauseIndex;
    this.amount = amount;
  }

  public int getDamageCauseIndex() {
    return damageCauseIndex;
  }

  public float getAmount() {
    return amount;
  }

  public void setAmount(float amount) {
    this.amount = amount;
  }
}
