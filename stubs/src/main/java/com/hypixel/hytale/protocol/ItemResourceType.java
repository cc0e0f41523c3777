package com.hypixel.hytale.protocol;

public class ItemResourceType {
  public String id;
}
