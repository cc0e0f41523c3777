/*
 * Defines a chat command named orbitest that, when run, sends the caller a fixed message
 * confirming the plugin loaded.
 */
package org.ralnevio.plugin;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.CommandBase;

import javax.annotation.Nonnull;

public class OrbitechCommand extends CommandBase {

    private final String pluginName;
    private final String pluginVersion;

    public OrbitechCommand(String pluginName, String pluginVersion) {
        // Passes the command name and its description to CommandBase. The plugin name and version
        // are kept in fields alongside.
        super("orbitest", "Test if Orbitech loaded correctly");

        this.pluginName = pluginName;
        this.pluginVersion = pluginVersion;
    }

    @Override
    protected void executeSync(@Nonnull CommandContext ctx) {
        ctx.sendMessage(Message.raw("Orbitech loaded correctly, time to automate!"));
    }
}
