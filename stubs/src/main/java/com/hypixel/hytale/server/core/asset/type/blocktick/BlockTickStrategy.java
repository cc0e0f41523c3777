// Stand-in for the game server's API: what a visitor of BlockSection.forEachTicking reports for a ticking block.
package com.hypixel.hytale.server.core.asset.type.blocktick;

/** CONTINUE: the block was ticked and keeps ticking; IGNORED: the visitor had nothing to do with it. Neither changes the block. */
public enum BlockTickStrategy {
  CONTINUE,
  IGNORED
}
