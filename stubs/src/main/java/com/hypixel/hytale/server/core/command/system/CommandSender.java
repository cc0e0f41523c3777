// Stand-in for the game server's API: who runs a command: the console or a player.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;

import java.util.Set;

public interface CommandSender {
  void sendMessage(Message message);

  /** The permission groups of the sender; null for the console, which may run everything. */
  Set<String> getPermissionGroups();
}
