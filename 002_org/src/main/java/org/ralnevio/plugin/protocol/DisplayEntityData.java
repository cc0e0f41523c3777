/*
 * Holds the setup for an entity shown on a block: an offset from the block, a rotation, a model
 * asset name and scale, plus a persistent reference to the entity once it has been spawned. CODEC
 * reads and writes these fields, and ModelAsset can be inherited from a parent config.
 * getEntityTransform turns block coordinates and block rotation into a world transform, and the
 * item overload then adjusts position based on the block's hitbox size. removeEntity puts a
 * removal request on the linked entity and drops the link. The copy constructor and clone leave
 * the link null.
 */
package org.ralnevio.plugin.protocol;

import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.schema.metadata.ui.UIDisplayMode;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.shape.Box;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.math.vector.Vector3dUtil;
import com.hypixel.hytale.server.core.asset.type.blockhitbox.BlockBoundingBoxes;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.asset.type.model.config.ModelAsset;
import com.hypixel.hytale.server.core.entity.reference.PersistentRef;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3d;
import org.ralnevio.plugin.components.OrbitechEntityRemoveRequestComponent;
import org.ralnevio.plugin.util.BlockUtil;

/**
 * Stores information needed to spawn a display entity for a block.
 */
public class DisplayEntityData implements Component <ChunkStore> {

    /**
     * Offset from the block origin, rotated by the block's rotation in getEntityTransform before
     * it is added to the block coordinates.
     */
    protected Vector3d position = new Vector3d(0,0,0);
    protected Rotation3f rotation = new Rotation3f(0,0,0);
    protected String modelAsset;
    protected float modelScale = 1f;

    /**
     * Set to the spawned entity and hidden in the UI; removeEntity clears it, and copies start
     * without it so they never point at another block's entity.
     */
    protected PersistentRef linkedPersistentRef;

    /**
     * ModelAsset uses appendInherited, so a child config that omits it takes the parent's value,
     * and the late validator checks the name against the ModelAsset assets.
     */
    public static final BuilderCodec<DisplayEntityData> CODEC =
            BuilderCodec.builder(DisplayEntityData.class, DisplayEntityData::new)
                    .append(new KeyedCodec("Position", Vector3dUtil.CODEC), (c,v)->c.position=v,c->c.position)
                    .documentation("Defines the relative position the entity will be displayed on")
                    .add()
                    .append(new KeyedCodec("Rotation", Rotation3f.CODEC), (c,v)->c.rotation=v, c->c.rotation)
                    .documentation("Defines the initial rotation the entity will be displayed with")
                    .add()
                    .appendInherited(new KeyedCodec("ModelAsset", Codec.STRING), (c, v)->c.modelAsset=v, c->c.modelAsset, (c,v)->c.modelAsset=v.modelAsset)
                    .documentation("Defines the model asset name the entity will use to display itself.")
                    .addValidatorLate(()-> ModelAsset.VALIDATOR_CACHE.getValidator().late())
                    .add()
                    .append(new KeyedCodec("ModelScale", Codec.FLOAT), (c,v)->c.modelScale=v,c->c.modelScale)
                    .documentation("Defines the model scale to display")
                    .add()
                    .append(new KeyedCodec("PersistentRef", PersistentRef.CODEC), (c, v)->c.linkedPersistentRef=v, c->c.linkedPersistentRef)
                    .metadata(UIDisplayMode.HIDDEN)
                    .add()
                    .build();


    /**
     * Used by the codec factory and by clone; fields keep their defaults and modelAsset stays
     * null.
     */
    protected DisplayEntityData() {
    }

    public DisplayEntityData(Vector3d position, Rotation3f rotation, String modelAsset, float modelScale, PersistentRef linkedPersistentRef) {
        this.position = position;
        this.rotation = rotation;
        this.modelAsset = modelAsset;
        this.modelScale = modelScale;
        this.linkedPersistentRef=  linkedPersistentRef;
    }

    /**
     * A null source leaves every default in place; position and rotation are copied into new
     * objects, and a null vector in the source keeps the (0,0,0) default instead of null.
     */
    public DisplayEntityData(DisplayEntityData other) {
        if (other == null) return;

        if (other.getPosition()!=null) {
            this.position = new Vector3d(other.getPosition().x, other.getPosition().y, other.getPosition().z);
        }

        if (other.getRotation()!=null) {
            this.rotation = new Rotation3f(other.getRotation().x, other.getRotation().y, other.getRotation().z);
        }

        this.modelAsset = other.getModelAsset();
        this.modelScale = other.getModelScale();
        this.linkedPersistentRef = null;
    }

    /**
     * Unlike isValid, needs no model asset name and does no asset lookup; only position and
     * rotation must be present.
     */
    public boolean isInheritDisplayValid() {
        if (getPosition() == null) return false;
        if (getRotation() == null) return false;
        return true;
    }

    /**
     * Fails on a null position or rotation, a null or empty model name, or a name missing from the
     * global ModelAsset map.
     */
    public boolean isValid() {
        if (getPosition() == null) return false;
        if (getRotation() == null) return false;
        if (getModelAsset() == null || getModelAsset().isEmpty()) return false;

        DefaultAssetMap<String, ModelAsset> assetMap = ModelAsset.getAssetMap();
        if (assetMap.getAsset(getModelAsset()) == null) return false;
        return true;
    }


    /**
     * Same checks as isValid(), but against a map the caller passes in instead of the global
     * lookup.
     */
    public boolean isValid(@Nonnull DefaultAssetMap<String, ModelAsset> assetMap) {
        if (getPosition() == null) return false;
        if (getRotation() == null) return false;
        if (getModelAsset() == null || getModelAsset().isEmpty()) return false;

        if (assetMap.getAsset(getModelAsset()) == null) return false;
        return true;
    }

    public void removeEntity(World world) {
        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        removeEntity(world, entityStore);
    }

    /**
     * Does nothing when either argument is null or no valid link is held.
     */
    public void removeEntity(World world, Store<EntityStore> entityStore) {
        if (world == null || entityStore == null) return;

        //Request removal through a component instead of removing the entity immediately
        if (getLinkedPersistentRef() != null && getLinkedPersistentRef().isValid()) {
            // A valid persistent ref can still fail to resolve in this store, so the resolved Ref
            // is checked as well.
            Ref<EntityStore> ref = getLinkedPersistentRef().getEntity(entityStore);
            if (ref != null && ref.isValid()) {
                entityStore.ensureComponent(ref, OrbitechEntityRemoveRequestComponent.getComponentType());
            }

            // The link is dropped even when the entity could not be resolved, so later calls do
            // nothing.
            setLinkedPersistentRef(null);
        }
    }

    /**
     * Starts from the base transform, then looks up the item's block type and its hitbox for this
     * rotation index; if either lookup returns null, the base transform is returned unchanged.
     */
    public TransformComponent getEntityTransform(int x, int y, int z, RotationTuple rotationTuple, ItemStack itemStack) {
        BlockType itemBlockType = BlockType.getAssetMap().getAsset(itemStack.getItem().getBlockId());
        TransformComponent transformComponent = getEntityTransform(x, y, z, rotationTuple);
        float newScale = getModelScale();
        if (itemBlockType != null) {
            BlockBoundingBoxes hitboxAsset = BlockBoundingBoxes.getAssetMap().getAsset(itemBlockType.getHitboxTypeIndex());
            if (hitboxAsset != null) {
                BlockBoundingBoxes.RotatedVariantBoxes hitbox = hitboxAsset.get(rotationTuple.index());
                Box boundingBox = hitbox.getBoundingBox();
                Vector3d boxMin = boundingBox.getMin();
                Vector3d boxMax = boundingBox.getMax();
                double boxX = boxMax.x - boxMin.x;
                double boxZ = boxMax.z - boxMin.z;
                double boxY = boxMax.y - boxMin.y;

                // Scale follows the X extent only: X 3 gives modelScale times 1.5, and X 1.5 gives
                // times 0.75. The result is used only by the offsets below.
                if (boxX > 1) {
                    newScale *= (boxX/2d);
                }

                // Shift the entity back for hitboxes between one and two blocks in size
                if (boxX > 1 && boxX < 2) {
                    // Example: X extent 1.5 and modelScale 1 give newScale 0.75, so x drops by 1.5
                    // / 4 * 0.75 / 2 = 0.140625.
                    float transformOffsetX = (float) (boxX / 4d * newScale / 2d);
                    transformComponent.getPosition().x -= transformOffsetX;
                }

                // Z and Y use the same formula with their own extent, but with the scale derived
                // from X.
                if (boxZ > 1 && boxZ < 2) {
                    float transformOffsetZ = (float) (boxZ / 4d * newScale / 2d);
                    transformComponent.getPosition().z -= transformOffsetZ;
                }

                if (boxY > 1 && boxY < 2) {
                    float transformOffsetY = (float) (boxY / 4d * newScale / 2d);
                    transformComponent.getPosition().y -= transformOffsetY;
                }
            }
        }
        return transformComponent;
    }

    /**
     * The offset is rotated by BlockUtil, then added to the integer block position. Example: block
     * (10,64,5) with offset (0.5,0,0.5) and a rotation that leaves the offset as it is gives
     * (10.5,64,5.5).
     */
    public TransformComponent getEntityTransform(int x, int y, int z, RotationTuple rotationTuple) {
        Vector3d blockPos = new Vector3d(x, y, z);
        Vector3d relativePosition = BlockUtil.getTransformedPosition(getPosition(), rotationTuple);
        Vector3d newPosition = blockPos.add(relativePosition);
        return new TransformComponent(newPosition, getRotation());
    }

    public Vector3d getPosition() {
        return position;
    }

    public void setPosition(Vector3d position) {
        this.position = position;
    }

    public Rotation3f getRotation() {
        return rotation;
    }

    public void setRotation(Rotation3f rotation) {
        this.rotation = rotation;
    }

    public String getModelAsset() {
        return modelAsset;
    }

    public void setModelAsset(String modelAsset) {
        this.modelAsset = modelAsset;
    }

    public float getModelScale() {
        return modelScale;
    }

    public void setModelScale(float modelScale) {
        this.modelScale = modelScale;
    }

    public PersistentRef getLinkedPersistentRef() {
        return linkedPersistentRef;
    }

    public void setLinkedPersistentRef(PersistentRef linkedPersistentRef) {
        this.linkedPersistentRef = linkedPersistentRef;
    }

    @Nonnull
    @Override
    public Component<ChunkStore> clone() {
        // Unlike the copy constructor, position and rotation are the same objects as in this
        // instance, so changing them in place affects both; the link is left null.
        DisplayEntityData clone = new DisplayEntityData();
        clone.position = this.position;
        clone.rotation = this.rotation;
        clone.modelAsset = this.modelAsset;
        clone.modelScale = this.modelScale;
        clone.linkedPersistentRef=  null;
        return clone;
    }

    @Override
    public String toString() {
        return "DisplayEntityData{" +
                "position=" + position +
                ", rotation=" + rotation +
                ", modelAsset='" + modelAsset + '\'' +
                ", modelScale=" + modelScale +
                ", linkedPersistentRef=" + linkedPersistentRef +
                '}';
    }
}
