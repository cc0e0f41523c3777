package com.hypixel.hytale.server.core.asset.type.item.config;

/** Stand-in (name invented: the plug-in never names this type): what Item.getTool() returns; only passed to BlockHarvestUtils.performBlockDamage. */
public class ItemTool {
}
