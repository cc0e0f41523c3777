package com.hypixel.hytale.protocol;

public enum ChangeVelocityType {
  Add, Set;
  public static ChangeVelocityType fromValue(int value) { return values()[value]; }
}
