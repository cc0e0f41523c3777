/*
 * Holds one placement rule, an orientation plus a local yaw rotation, that a block's RotationTuple
 * must satisfy, and reads it from config through CODEC. isValid(RotationTuple) first rejects a
 * rule with a null field, then requires both the orientation test and the rotation test in
 * BlockUtil to pass. BlockRequirement embeds one of these under its BlockPlacement key.
 */
package org.ralnevio.plugin.protocol;

import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.EnumCodec;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;

import javax.annotation.Nullable;

import org.ralnevio.plugin.util.BlockUtil;

public class BlockPlacement
{
	protected BlockOrientation orientation;
	protected BlockRotation localYawRotation;
	
	public static final BuilderCodec<BlockPlacement> CODEC;
	
	static
	{
		// Decoding starts from the no-arg constructor, so the fields begin at ALL and All before
		// the Orientation and LocalYawRotation keys are applied.
		CODEC = BuilderCodec.builder(BlockPlacement.class, BlockPlacement::new)
			.append(new KeyedCodec<BlockOrientation>("Orientation", new EnumCodec<BlockOrientation>(BlockOrientation.class)),
				(placement, o) -> placement.orientation = o, placement -> placement.orientation)
			.documentation("Defines block orientation required for this config to be valid.\n" + "(This is case insensitive)\n" + "- Ground\n" + "- Ceiling\n" + "- Vertical\n" + "- Wall_North\n" + "- Wall_South\n" + "- Wall_West\n" + "- Wall_East\n" + "- Walls\n" + "- North_South\n" + "- East_West\n" + "- All")
			.add()
			.append(new KeyedCodec<BlockRotation>("LocalYawRotation", new EnumCodec<BlockRotation>(BlockRotation.class)),
				(placement, o) -> placement.localYawRotation = o, placement -> placement.localYawRotation)
			.documentation("Defines the block local yaw rotation for this config to be valid.\n" + "(This is case insensitive)\n" + "- None\n" + "- Ninety\n" + "- OneEighty\n" + "- TwoSeventy\n" + "- AxisX\n" + "- AxisZ\n" + "- All")
			.add()
			.build();
	}
	
	public BlockPlacement()
	{
		orientation = BlockOrientation.ALL;
		localYawRotation = BlockRotation.All;
	}
	
	/**
	 * Accepts null values as given; a rule built that way is later rejected by isValid.
	 */
	public BlockPlacement(BlockOrientation orientation, BlockRotation localYawRotation)
	{
		this.orientation = orientation;
		this.localYawRotation = localYawRotation;
	}
	
	/**
	 * Short-circuits: a null field returns false before BlockUtil is reached, and the rotation
	 * test does not run when the orientation test fails.
	 */
	public boolean isValid(RotationTuple rotationTuple)
	{
		if(!this.isValid())
		{
			return false;
		}
		if(orientationMatches(rotationTuple) && rotationMatches(rotationTuple))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Only checks that both fields are set; it says nothing about whether they match any rotation.
	 */
	public boolean isValid()
	{
		if(getOrientation() == null)
		{
			return false;
		}
		if(getLocalYawRotation() == null)
		{
			return false;
		}
		return true;
	}
	
	public boolean orientationMatches(RotationTuple rotationTuple)
	{
		return BlockUtil.orientationMatches(getOrientation(), rotationTuple);
	}
	
	public boolean  rotationMatches(RotationTuple rotationTuple)
	{
		return BlockUtil.rotationMatches(getLocalYawRotation(), rotationTuple);
	}
	
	public BlockOrientation getOrientation()
	{
		return orientation;
	}
	
	public void setOrientation(BlockOrientation orientation)
	{
		this.orientation = orientation;
	}
	
	public BlockRotation getLocalYawRotation()
	{
		return localYawRotation;
	}
	
	public void setLocalYawRotation(BlockRotation localYawRotation)
	{
		this.localYawRotation = localYawRotation;
	}
	
	/**
	 * Enum constants carry no state, so copying the two references gives a copy that later setter
	 * calls on the original do not change.
	 */
	@Override
	@Nullable
	public BlockPlacement clone()
	{
		BlockPlacement clone = new BlockPlacement();
		clone.orientation = this.orientation;
		clone.localYawRotation = this.localYawRotation;
		return clone;
	}
	
	@Override
	public String toString()
	{
		return "BlockPlacement{" + "orientation='" + this.orientation + "', localYawRotation='" + this.localYawRotation + "'}";
	}
}
