// Stand-in for the game server's API: an asset codec that picks the codec named by a document's "Type".
package com.hypixel.hytale.assetstore.codec;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.JsonAsset;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.lookup.Priority;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;

/** A type registered with Priority.DEFAULT takes documents of no type or an unknown one. */
public class AssetCodecMapCodec<K, T extends JsonAsset<K>> implements AssetCodec<K, T> {
  private static final String TYPE_KEY = "Type";

  private final BiConsumer<T, K> idSetter;
  private final BiConsumer<T, AssetExtraInfo.Data> dataSetter;
  private final boolean allowDefault;
  private final Map<String, Codec<?>> codecs = new LinkedHashMap<>();
  private final Map<Class<?>, String> types = new LinkedHashMap<>();
  private String defaultType;

  public AssetCodecMapCodec(Codec<K> keyCodec, BiConsumer<T, K> idSetter, Function<T, K> idGetter,
      BiConsumer<T, AssetExtraInfo.Data> dataSetter, Function<T, AssetExtraInfo.Data> dataGetter,
      boolean allowDefault) {
    this.idSetter = idSetter;
    this.dataSetter = dataSetter;
    this.allowDefault = allowDefault;
  }

  public void register(String type, Class<?> clazz, Codec<?> codec) {
    register(Priority.NORMAL, type, clazz, codec);
  }

  public void register(Priority priority, String type, Class<?> clazz, Codec<?> codec) {
    codecs.put(type, codec);
    types.put(clazz, type);
    if (priority == Priority.DEFAULT) {
      defaultType = type;
    }
  }

  @SuppressWarnings("unchecked")
  private Codec<T> codecFor(BsonValue value) {
    BsonValue type = value.isDocument() ? value.asDocument().get(TYPE_KEY) : null;
    Codec<?> codec = type != null && type.isString() ? codecs.get(type.asString().getValue()) : null;
    if (codec == null && allowDefault && defaultType != null) {
      codec = codecs.get(defaultType);
    }
    if (codec == null) {
      throw new IllegalArgumentException(type == null || !type.isString() ? "No \"Type\" given"
          : "No codec is registered for the Type " + type.asString().getValue());
    }
    return (Codec<T>) codec;
  }

  @Override
  public T decode(BsonValue value, ExtraInfo extraInfo) {
    return codecFor(value).decode(value, extraInfo);
  }

  @Override
  @SuppressWarnings("unchecked")
  public BsonValue encode(T value, ExtraInfo extraInfo) {
    String type = types.get(value.getClass());
    BsonValue encoded = ((Codec<T>) codecs.get(type)).encode(value, extraInfo);
    if (encoded.isDocument()) {
      encoded.asDocument().put(TYPE_KEY, new BsonString(type));
    }
    return encoded;
  }

  @Override
  public T decodeAsset(K id, BsonDocument document, AssetExtraInfo.Data data) {
    return AssetCodec.decodeAsset(this, document, idSetter, id, dataSetter, data);
  }
}
