// Stand-in for the game server's API: a resource type that an item counts as (Wood_All...).
package com.hypixel.hytale.protocol;

public class ItemResourceType {
  public String id;
}
