// Stand-in for the game server's API: one hit on an entity, which the damage systems may change.
package com.hypixel.hytale.server.core.modules.entity.damage;

public class Damage {
  private final int damageCauseIndex;
  private float amount;
  private boolean cancelled;

  public Damage(int damageCauseIndex, float amount) {
    this.damageCauseIndex = damageCauseIndex;
    this.amount = amount;
  }

  public int getDamageCauseIndex() {
    return damageCauseIndex;
  }

  public DamageCause getCause() {
    return DamageCause.getAssetMap().getAsset(damageCauseIndex);
  }

  public float getAmount() {
    return amount;
  }

  public void setAmount(float amount) {
    this.amount = amount;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }
}
