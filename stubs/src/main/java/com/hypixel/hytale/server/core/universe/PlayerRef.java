// Stand-in for the game server's API: a connected player: name, id and entity.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandSender;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class PlayerRef implements Component<EntityStore>, CommandSender {
  private final String username;
  private final UUID uuid;
  private final Set<String> permissionGroups = new LinkedHashSet<>();
  private Ref<EntityStore> reference;

  public PlayerRef(String username, UUID uuid) {
    this.username = username;
    this.uuid = uuid;
  }

  public static ComponentType<EntityStore, PlayerRef> getComponentType() {
    return EntityStore.REGISTRY.getComponentType(PlayerRef.class);
  }

  public String getUsername() {
    return username;
  }

  public UUID getUuid() {
    return uuid;
  }

  /** True while the player is connected. */
  public boolean isValid() {
    return true;
  }
  public Ref<EntityStore> getReference() {
    return reference;
  }

  public void setReference(Ref<EntityStore> reference) {
    this.reference = reference;
  }

  /** The permission groups that the player is in. */
  @Override
  public Set<String> getPermissionGroups() {
    return permissionGroups;
  }

  /** A message to the player's chat; here it is printed. */
  @Override
  public void sendMessage(Message message) {
    System.out.println("[to " + username + "] " + message.getText());
  }

  @Override
  public PlayerRef clone() {
    return this;
  }
}
