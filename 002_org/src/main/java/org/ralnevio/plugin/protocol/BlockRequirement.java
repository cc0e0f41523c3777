/*
 * Chunk-store component that holds a BlockPlacement rule and named lists of RequirementDetail
 * checks around a block. isValid() checks the shape of the config, and isValid(World, x, y, z,
 * RotationTuple) runs the checks against the world, passing every detail the same position and
 * rotation. The lists are combined with OR, and the details inside one list with AND. The inverted
 * flag is only stored and exposed here.
 */
package org.ralnevio.plugin.protocol;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.codec.codecs.map.MapCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public class BlockRequirement implements Component<ChunkStore>
{
	protected boolean inverted;
	protected BlockPlacement blockPlacement;
	protected Map<String, RequirementDetail[]> requirementDetails;
	
	public static final BuilderCodec<BlockRequirement> CODEC;
	
	static
	{
		CODEC = BuilderCodec.builder(BlockRequirement.class, BlockRequirement::new)
			.append(new KeyedCodec<Boolean>("IsInverted", Codec.BOOLEAN),
				(requirement, o) -> requirement.inverted = o, requirement -> requirement.inverted)
			.documentation("Defines if the required block inverts the direction of the generator rotation speed")
			.add()
			.append(new KeyedCodec<BlockPlacement>("BlockPlacement", BlockPlacement.CODEC),
				(requirement, o) -> requirement.blockPlacement = o, requirement -> requirement.blockPlacement)
			.documentation("Defines the valid block placement required to trigger this requirement.")
			.add()
			.append(new KeyedCodec<Map<String, RequirementDetail[]>>("RequirementDetails",				new MapCodec<>(new ArrayCodec<>(RequirementDetail.CODEC, RequirementDetail[]::new), HashMap::new)),
				(requirement, o) -> requirement.requirementDetails = o, requirement -> requirement.requirementDetails)
			.documentation("Block requirements are a set of blocks and positions required to be present for the generator to work.\n" + "Each list is checked individually, every block present on the list must be present to be valid.")
			.add()
			.build();
	}
	
	/**
	 * Left empty for CODEC and clone, which fill the fields afterwards.
	 */
	protected BlockRequirement()
	{
	}
	
	public BlockRequirement(boolean inverted, BlockPlacement blockPlacement, Map<String, RequirementDetail[]> requirementDetails)
	{
		this.inverted = inverted;
		this.blockPlacement = blockPlacement;
		this.requirementDetails = requirementDetails;
	}
	
	/**
	 * This is a structural check only: it needs a placement that is set and valid and at least one
	 * detail list, and it does not look at the world.
	 */
	public boolean isValid()
	{
		if(this.getBlockPlacement() == null || !getBlockPlacement().isValid())
		{
			return false;
		}
		if(this.getRequirementDetails() == null || this.getRequirementDetails().isEmpty())
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns true at the first list whose every detail passes; inside a list, the first failing
	 * detail skips the rest. Example: {a: [d1, d2], b: [d3]} with d2 failing and d3 passing gives
	 * true through b. HashMap order decides which lists are evaluated before a pass.
	 */
	public boolean isValid(World world, int x, int y, int z, RotationTuple rotationTuple)
	{
		if(!this.isValid())
		{
			return false;
		}
		boolean validDetails = false;
		for(RequirementDetail[] details : this.getRequirementDetails().values()) {
			boolean allValid = true;
			// An empty detail array leaves allValid true, so that list passes at once.
			for(RequirementDetail detail : details) {
				if(!detail.isValid(world, x, y, z, rotationTuple)) {
					allValid = false;
					break;
				}
			}
			if(allValid) {
				return true;
			}
		}
		// Still false here, so reaching this line means no list passed.
		return validDetails;
	}
	
	public BlockPlacement getBlockPlacement()
	{
		return blockPlacement;
	}
	
	public void setBlockPlacement(BlockPlacement blockPlacement)
	{
		this.blockPlacement = blockPlacement;
	}
	
	public boolean isInverted()
	{
		return inverted;
	}
	
	public void setInverted(boolean inverted)
	{
		this.inverted = inverted;
	}
	
	public Map<String, RequirementDetail[]> getRequirementDetails()
	{
		return requirementDetails;
	}
	
	public void setRequirementDetails(Map<String, RequirementDetail[]> requirementDetails)
	{
		this.requirementDetails = requirementDetails;
	}
	
	@Override
	@Nonnull
	public Component<ChunkStore> clone()
	{
		// Shallow: the copy shares the same BlockPlacement object and detail map, so changes made
		// through either one are seen by both.
		BlockRequirement clone = new BlockRequirement();
		clone.inverted = this.inverted;
		clone.blockPlacement = this.blockPlacement;
		clone.requirementDetails = this.requirementDetails;
		return clone;
	}
	
	@Override
	public String toString()
	{
		return "BlockRequirement{" + "inverted=" + this.inverted + ", blockPlacement=" + this.blockPlacement + ", requirementDetails=" + this.requirementDetails + "}";
	}
}
