/*
 * Chunk-store component that configures one selector node: a relative position, whether the node
 * claims new entities, and the size of its scan area. CODEC reads these under NodePosition,
 * IsClaimNode and Size. The class only stores the values and exposes them through accessors.
 */
package org.ralnevio.plugin.protocol;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.math.vector.Vector3dUtil;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

public class ClaimNode implements Component<ChunkStore>
{
	/**
	 * A mutable JOML vector; the getter hands out this same instance, so changing it changes this
	 * node's position.
	 */
	protected Vector3d nodePosition;
	protected boolean claimNode;
	protected float size;
	
	public static final BuilderCodec<ClaimNode> CODEC;
	
	static
	{
		CODEC = BuilderCodec.builder(ClaimNode.class, ClaimNode::new)
			.append(new KeyedCodec<Vector3d>("NodePosition", Vector3dUtil.CODEC),
				(node, value) -> node.nodePosition = value, node -> node.nodePosition)
			.documentation("Defines the relative position where the entity Selector will be positioned")
			.add()
			.append(new KeyedCodec<Boolean>("IsClaimNode", Codec.BOOLEAN),
				(node, value) -> node.claimNode = value, node -> node.claimNode)
			.documentation("Defines if the Selector node is meant to claim new entities")
			.add()
			.append(new KeyedCodec<Float>("Size", Codec.FLOAT),
				(node, value) -> node.size = value, node -> node.size)
			.documentation("Defines the size of the node that will scan for entities on its area")
			.add()
			.build();
	}
	
	/**
	 * Left empty for CODEC and clone, which set the fields afterwards; until then the position is
	 * null.
	 */
	protected ClaimNode()
	{
	}
	
	public ClaimNode(Vector3d nodePosition, boolean claimNode, float size)
	{
		this.nodePosition = nodePosition;
		this.claimNode = claimNode;
		this.size = size;
	}
	
	public Vector3d getNodePosition()
	{
		return nodePosition;
	}
	
	public void setNodePosition(Vector3d nodePosition)
	{
		this.nodePosition = nodePosition;
	}
	
	public boolean isClaimNode()
	{
		return claimNode;
	}
	
	public void setClaimNode(boolean claimNode)
	{
		this.claimNode = claimNode;
	}
	
	public float getSize()
	{
		return size;
	}
	
	public void setSize(float size)
	{
		this.size = size;
	}
	
	@Override
	@Nonnull
	public Component<ChunkStore> clone()
	{
		// The position is copied shallowly: the copy and the original share one Vector3d, so
		// mutating it through either affects both, while the flag and size are copied by value.
		ClaimNode clone = new ClaimNode();
		clone.nodePosition = this.nodePosition;
		clone.claimNode = this.claimNode;
		clone.size = this.size;
		return clone;
	}
	
	@Override
	public String toString()
	{
		return "ClaimNode{" + "nodePosition=" + this.nodePosition + ", claimNode=" + this.claimNode + ", size=" + this.size + "}";
	}
}
