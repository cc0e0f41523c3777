package com.hypixel.hytale.server.core.asset.type.blocktype.config.bench;

public class BenchTierLevel {
}
