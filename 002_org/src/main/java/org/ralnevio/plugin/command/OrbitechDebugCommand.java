/*
 * Registers the player command "orbitechdebug". When run, it fetches the kinetic network resource
 * from the world's chunk store and broadcasts every network it holds as two raw chat messages: the
 * network's key, then its rotation reference. The resource is looked up on the calling thread.
 * Reading and looping over the network map happen inside a task passed to world.execute.
 */
package org.ralnevio.plugin.command;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;

import javax.annotation.Nonnull;

import org.ralnevio.plugin.resources.OrbitechFastAccessKineticNetwork;

public class OrbitechDebugCommand extends AbstractPlayerCommand {

    public OrbitechDebugCommand() {
        super("orbitechdebug", "Display the Orbitech guide", false);
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
        // The resource comes from the chunk store rather than the entity store, so the networks
        // are world-wide data and not tied to the player who ran the command.
        OrbitechFastAccessKineticNetwork fastAccessKineticNetwork = world.getChunkStore().getStore().getResource(OrbitechFastAccessKineticNetwork.getComponentType());

        world.execute(() -> {

            Map<String, OrbitechFastAccessKineticNetwork.FastAccessNetworkData> networks = fastAccessKineticNetwork.getNetworks();

            // A null map or a null entry is skipped silently. The messages go through
            // world.sendMessage, not back to the command sender.
            if (networks != null) {
                for (Map.Entry<String, OrbitechFastAccessKineticNetwork.FastAccessNetworkData> networkDataEntry : networks.entrySet()) {
                    OrbitechFastAccessKineticNetwork.FastAccessNetworkData networkData = networkDataEntry.getValue();
                    if (networkData != null) {
                        world.sendMessage(Message.raw(networkDataEntry.getKey()));
                        world.sendMessage(Message.raw(String.valueOf(networkData.getRotationReference())));
                    }
                }
            }
        });
    }
}
