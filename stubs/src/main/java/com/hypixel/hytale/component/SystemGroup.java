// Stand-in for the game server's API: a group of systems that run at one stage, groups in order.
package com.hypixel.hytale.component;

public class SystemGroup<ECS_TYPE> {
  private final int order;

  public SystemGroup(int order) {
    this.order = order;
  }

  public int getOrder() {
    return order;
  }
}
