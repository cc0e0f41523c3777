// Stand-in for the game server's API: settings of a velocity instruction (none are used here).
package com.hypixel.hytale.server.core.modules.splitvelocity;

public class VelocityConfig {}
