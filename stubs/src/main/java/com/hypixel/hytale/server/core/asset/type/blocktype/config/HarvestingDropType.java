package com.hypixel.hytale.server.core.asset.type.blocktype.config;

public class HarvestingDropType {
  public String getItemId() { return null; }
  public String getDropListId() { return null; }
}
