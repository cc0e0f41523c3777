/*
 * Maps a block's rotation tuple to an orientation constant by comparing pitch, then yaw, in
 * radians against fixed angles with a 0.01 tolerance. Only GROUND, CEILING and the four WALL_*
 * values can come out of it; the other constants are names that BlockPlacement configs can use.
 */
package org.ralnevio.plugin.protocol;

import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;

import javax.annotation.Nonnull;

public enum BlockOrientation
{
	ALL,
	GROUND,
	CEILING,
	VERTICAL,
	WALL_NORTH,
	WALL_SOUTH,
	WALL_EAST,
	WALL_WEST,
	WALLS,
	NORTH_SOUTH,
	EAST_WEST;
	
	@SuppressWarnings("removal")
	public static BlockOrientation getOrientation(@Nonnull RotationTuple rotationTuple)
	{
		final double pitch = rotationTuple.pitch().getRadians();
		final double yaw = rotationTuple.yaw().getRadians();
		
		//Ground
		if(Math.abs(pitch) < 0.01)
		{
			return BlockOrientation.GROUND;
		}
		//Ceiling
		if(Math.abs(pitch - Math.PI) < 0.01)
		{
			return BlockOrientation.CEILING;
		}
		//Walls
		//North
		if(Math.abs(yaw) < 0.01)
		{
			return BlockOrientation.WALL_NORTH;
		}
		//East
		if(Math.abs(yaw - (3 * Math.PI / 2)) < 0.01)
		{
			return BlockOrientation.WALL_EAST;
		}
		//South
		if(Math.abs(yaw - (Math.PI)) < 0.01)
		{
			return BlockOrientation.WALL_SOUTH;
		}
		//West
		if(Math.abs(yaw - (Math.PI / 2)) < 0.01)
		{
			return BlockOrientation.WALL_WEST;
		}
		return BlockOrientation.GROUND;
	}
}
