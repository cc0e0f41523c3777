package com.hypixel.hytale.server.core.asset.type.blocktick;

public enum BlockTickStrategy {
  CONTINUE,
  IGNORED
}
