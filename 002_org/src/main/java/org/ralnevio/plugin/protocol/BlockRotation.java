/*
 * Names the local yaw rotations a BlockPlacement config can require.
 */
package org.ralnevio.plugin.protocol;

public enum BlockRotation
{
	All,
	None,
	Ninety,
	OneEighty,
	TwoSeventy,
	AxisX,
	AxisY,
	AxisZ
}
