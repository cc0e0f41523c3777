/*
 * Dispatches a spring clock event to every machine component found at the trigger position. Each
 * lookup is independent, so a block holding several of these components gets each action in this
 * order: packager, bench, launcher, piston push, drill harvest or attack, damaging block, then
 * state chain controller. A missing component is skipped because its lookup returns null. The
 * state chain controller only runs when no piston was found at the same position.
 */
package org.ralnevio.plugin.events;

import org.ralnevio.plugin.components.BenchMachine;
import org.ralnevio.plugin.components.DamagingBlockComponent;
import org.ralnevio.plugin.components.DrillComponent;
import org.ralnevio.plugin.components.KineticLauncher;
import org.ralnevio.plugin.components.PackagerComponent;
import org.ralnevio.plugin.components.PistonComponent;
import org.ralnevio.plugin.components.StateChainControllerComponent;
import org.ralnevio.plugin.util.BlockUtil;

public class SpringClockTrigger {

    /**
     * Every lookup reuses the event's world and trigger coordinates; nothing is returned, and the
     * outcome is whatever the called components do.
     */
    public static void onSpringClockTrigger(SpringClockEvent event) {
        PackagerComponent packagerComponent = BlockUtil.getPackagerComponentBlock(event.getWorld(), event.getTriggerPosition().x, event.getTriggerPosition().y, event.getTriggerPosition().z);
        if (packagerComponent != null) {
            packagerComponent.triggerSpringClockEvent(event.getWorld(), event.getTriggerPosition());
        }
        BenchMachine bench = BlockUtil.getBenchMachineBlock(event.getWorld(), event.getTriggerPosition().x, event.getTriggerPosition().y, event.getTriggerPosition().z);
        if (bench != null) {
            bench.triggerSpringClockEvent(event.getWorld(), event.getTriggerPosition());
        }
        KineticLauncher kineticLauncher = BlockUtil.getKineticLauncherBlock(event.getWorld(), event.getTriggerPosition().x, event.getTriggerPosition().y, event.getTriggerPosition().z);
        if (kineticLauncher != null) {
            kineticLauncher.triggerSpringClockEvent(event.getWorld(), event.getTriggerPosition());
        }
        // The piston result is kept in a local variable because the state chain controller check
        // at the end reads it again.
        PistonComponent pistonComponent = BlockUtil.getPistonComponent(event.getWorld(), event.getTriggerPosition().x, event.getTriggerPosition().y, event.getTriggerPosition().z);
        if (pistonComponent != null) {
            pistonComponent.pushBlock(event.getWorld(), event.getTriggerPosition().x, event.getTriggerPosition().y, event.getTriggerPosition().z);
        }
        DrillComponent drillComponent = BlockUtil.getDrillComponent(event.getWorld(), event.getTriggerPosition().x, event.getTriggerPosition().y, event.getTriggerPosition().z);
        if (drillComponent != null) {
            // The drill's harvest flag picks exactly one action: harvest when it is true, attack
            // when it is false, never both in one trigger.
            if (drillComponent.isHarvest()) {
                drillComponent.harvestBlock(event.getWorld(), event.getTriggerPosition().x, event.getTriggerPosition().y, event.getTriggerPosition().z);
            } else {
                drillComponent.attackBlock(event.getWorld(), event.getTriggerPosition().x, event.getTriggerPosition().y, event.getTriggerPosition().z);
            }
        }
        DamagingBlockComponent damagingBlockComponent = BlockUtil.getDamagingBlockComponent(event.getWorld(), event.getTriggerPosition().x, event.getTriggerPosition().y, event.getTriggerPosition().z);
        if (damagingBlockComponent != null) {
            damagingBlockComponent.attackEntity(event.getWorld(), event.getTriggerPosition().x, event.getTriggerPosition().y, event.getTriggerPosition().z);
        }
        StateChainControllerComponent stateChainControllerComponent = BlockUtil.getStateChainControllerBlock(event.getWorld(), event.getTriggerPosition().x, event.getTriggerPosition().y, event.getTriggerPosition().z);
        // If a piston and a state chain controller share a position, only the piston push happens;
        // without a piston the controller receives the event.
        if (stateChainControllerComponent != null && pistonComponent == null) {
            stateChainControllerComponent.triggerSpringClockEvent(event.getWorld(), event.getTriggerPosition());
        }
    }
}
