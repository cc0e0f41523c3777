// Stand-in for the game server's API: a group of systems that run at one stage, groups in order.
package com.hypixel.hytale.component;

public class SystemGroup<ECS_TYPE> {
  private final String name;
  private final int order;

  public SystemGroup(String name, int order) {
    this.name = name;
    this.order = order;
  }

  public int getOrder() {
    return order;
  }

  @Override
  public String toString() {
    return name;
  }
}
