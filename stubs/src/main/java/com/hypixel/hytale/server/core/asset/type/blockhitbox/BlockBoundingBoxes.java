// Stand-in for the game server's API: a block hitbox asset, read from Server/Item/BlockHitboxes/.
package com.hypixel.hytale.server.core.asset.type.blockhitbox;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.AssetRegistry;
import com.hypixel.hytale.assetstore.AssetStore;
import com.hypixel.hytale.assetstore.codec.AssetBuilderCodec;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.math.shape.Box;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;

import org.bson.BsonArray;
import org.bson.BsonDouble;
import org.joml.Vector3d;

/** As JSON: {@code {"Min": [0, 0, 0], "Max": [1, 0.5, 1]}}, in block units, for the unrotated block. */
public class BlockBoundingBoxes implements JsonAssetWithMap<String, DefaultAssetMap<String, BlockBoundingBoxes>> {
  /** The whole cell; the server puts it first (index 0), as "Full". */
  public static final BlockBoundingBoxes FULL = new BlockBoundingBoxes("Full", new Vector3d(0, 0, 0), new Vector3d(1, 1, 1));

  private static final Codec<Vector3d> VECTOR = Codec.of(
      value -> {
        BsonArray array = value.asArray();
        return new Vector3d(array.get(0).asNumber().doubleValue(), array.get(1).asNumber().doubleValue(),
            array.get(2).asNumber().doubleValue());
      },
      v -> new BsonArray(java.util.List.of(new BsonDouble(v.x), new BsonDouble(v.y), new BsonDouble(v.z))));

  public static final AssetBuilderCodec<String, BlockBoundingBoxes> CODEC = AssetBuilderCodec.builder(
          BlockBoundingBoxes.class, BlockBoundingBoxes::new, Codec.STRING, (b, id) -> b.id = id, b -> b.id,
          (b, data) -> b.data = data, b -> b.data)
      .append(new KeyedCodec<>("Min", VECTOR), (b, v) -> b.min = (Vector3d) v, b -> b.min).add()
      .append(new KeyedCodec<>("Max", VECTOR), (b, v) -> b.max = (Vector3d) v, b -> b.max).add()
      .build();

  protected String id;
  private AssetExtraInfo.Data data;
  private Vector3d min = new Vector3d(0, 0, 0);
  private Vector3d max = new Vector3d(1, 1, 1);

  public BlockBoundingBoxes() {}

  private BlockBoundingBoxes(String id, Vector3d min, Vector3d max) {
    this.id = id;
    this.min = min;
    this.max = max;
  }

  public static AssetStore<String, BlockBoundingBoxes, DefaultAssetMap<String, BlockBoundingBoxes>> getAssetStore() {
    return AssetRegistry.getAssetStore(BlockBoundingBoxes.class);
  }

  public static DefaultAssetMap<String, BlockBoundingBoxes> getAssetMap() {
    return getAssetStore().getAssetMap();
  }

  @Override
  public String getId() {
    return id;
  }

  /** The box turned about the cell's centre by the rotation with this RotationTuple index. */
  public RotatedVariantBoxes get(int rotationIndex) {
    RotationTuple rotation = RotationTuple.get(rotationIndex);
    Vector3d centre = new Vector3d(0.5, 0.5, 0.5);
    Vector3d low = new Vector3d(Double.MAX_VALUE);
    Vector3d high = new Vector3d(-Double.MAX_VALUE);
    for (int corner = 0; corner < 8; corner++) {
      Vector3d point = new Vector3d((corner & 1) == 0 ? min.x : max.x, (corner & 2) == 0 ? min.y : max.y,
          (corner & 4) == 0 ? min.z : max.z);
      point = rotation == null ? point : rotation.rotate(point.sub(centre)).add(centre);
      low.min(point);
      high.max(point);
    }
    return new RotatedVariantBoxes(new Box(low, high));
  }

  /** The hitbox of one rotation of the block. */
  public static class RotatedVariantBoxes {
    private final Box box;

    RotatedVariantBoxes(Box box) {
      this.box = box;
    }

    public Box getBoundingBox() {
      return box;
    }
  }
}
