/*
 * Saves the kinetic network, block version and fast access network resources of a chunk store on a
 * repeating delay. Each resource saves itself for the store's world in that order, the same order
 * used when the store system is removed.
 */
package org.ralnevio.plugin.systems;

import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.system.DelayedSystem;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import org.jspecify.annotations.NonNull;
import org.ralnevio.plugin.resources.KineticNetwork;
import org.ralnevio.plugin.resources.OrbitechBlockVersion;
import org.ralnevio.plugin.resources.OrbitechFastAccessKineticNetwork;

public class OrbitechSaveResourcesSystem extends DelayedSystem<ChunkStore> {

    public OrbitechSaveResourcesSystem() {
        // The 10.0f passed to DelayedSystem is the wait between calls to delayedTick, so saving
        // runs on that interval rather than every tick.
        super(10.0f);
    }

    @Override
    public void delayedTick(float dt, int index, @NonNull Store<ChunkStore> store) {
        KineticNetwork kineticNetwork = store.getResource(KineticNetwork.getComponentType());
        kineticNetwork.saveKineticNetwork(store.getExternalData().getWorld());
        OrbitechBlockVersion orbitechBlockVersion = store.getResource(OrbitechBlockVersion.getComponentType());
        orbitechBlockVersion.saveBlockVersion(store.getExternalData().getWorld());
        OrbitechFastAccessKineticNetwork orbitechFastAccessKineticNetwork = store.getResource(OrbitechFastAccessKineticNetwork.getComponentType());
        orbitechFastAccessKineticNetwork.saveFastAccessNetwork(store.getExternalData().getWorld());
    }
}
