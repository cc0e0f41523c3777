// Stand-in for the game server's API: decodes a document into an object field by field, and back.
package com.hypixel.hytale.codec.builder;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.validation.Validator;
import com.hypixel.hytale.logger.HytaleLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bson.BsonDocument;
import org.bson.BsonValue;

public class BuilderCodec<T> implements Codec<T> {
  private static final HytaleLogger LOGGER = HytaleLogger.get("Codec");
  /** Late checks of values decoded before the late validation pass, run by that pass. */
  private static final List<Runnable> PENDING_LATE_CHECKS = new ArrayList<>();
  private static boolean lateValidationDone;

  private final Supplier<T> supplier;
  private final BuilderCodec<? super T> parent;
  private final List<Field<T, ?>> fields;

  protected BuilderCodec(BuilderBase<T, ?> builder) {
    this.supplier = builder.supplier;
    this.parent = builder.parent;
    this.fields = List.copyOf(builder.fields);
  }

  public static <T> Builder<T> builder(Class<T> type, Supplier<T> supplier) {
    return new Builder<>(supplier, null);
  }

  /** A builder whose documents also carry the fields of the parent's codec. */
  public static <T> Builder<T> builder(
      Class<T> type, Supplier<T> supplier, BuilderCodec<? super T> parent) {
    return new Builder<>(supplier, parent);
  }

  public static <T> Builder<T> abstractBuilder(Class<T> type) {
    return new Builder<>(null, null);
  }

  public T getDefaultValue() {
    return supplier.get();
  }

  @Override
  public T decode(BsonValue value, ExtraInfo extraInfo) {
    T instance = supplier.get();
    decode(value.asDocument(), instance, extraInfo);
    return instance;
  }

  /** Sets on the instance each field that the document holds; the others keep their values. */
  @SuppressWarnings("unchecked")
  public void decode(BsonDocument document, T instance, ExtraInfo extraInfo) {
    if (parent != null) {
      ((BuilderCodec<Object>) parent).decode(document, instance, extraInfo);
    }
    for (Field<T, ?> field : fields) {
      field.decode(document, instance, extraInfo);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public BsonDocument encode(T value, ExtraInfo extraInfo) {
    BsonDocument document = parent == null
        ? new BsonDocument()
        : ((BuilderCodec<Object>) parent).encode(value, extraInfo);
    for (Field<T, ?> field : fields) {
      field.encode(document, value, extraInfo);
    }
    return document;
  }

  /**
   * The late validation pass, once every asset is loaded: runs the late checks of the values
   * decoded so far; values decoded afterwards are checked at once.
   */
  public static void runLateValidation() {
    lateValidationDone = true;
    List<Runnable> checks = List.copyOf(PENDING_LATE_CHECKS);
    PENDING_LATE_CHECKS.clear();
    checks.forEach(Runnable::run);
  }

  /** Forgets the late checks, so that a new server in the same process starts a new pass. */
  public static void resetLateValidation() {
    lateValidationDone = false;
    PENDING_LATE_CHECKS.clear();
  }

  private static <F> void check(String key, Validator<? super F> validator, F value) {
    String problem = validator.check(value);
    if (problem != null) {
      LOGGER.atWarning().log("Field %s: %s", key, problem);
    }
  }

  private record Field<T, F>(
      KeyedCodec<F> codec, BiConsumer<T, F> setter, Function<T, F> getter,
      List<Validator<? super F>> validators,
      List<Supplier<? extends Validator<? super F>>> lateValidators) {
    void decode(BsonDocument document, T instance, ExtraInfo extraInfo) {
      F value;
      try {
        value = codec.get(document, extraInfo);
      } catch (RuntimeException e) {
        LOGGER.atWarning().log("Field %s could not be read: %s", codec.getKey(), e.getMessage());
        return;
      }
      if (value == null) {
        return;
      }
      for (Validator<? super F> validator : validators) {
        check(codec.getKey(), validator, value);
      }
      for (Supplier<? extends Validator<? super F>> late : lateValidators) {
        Runnable lateCheck = () -> check(codec.getKey(), late.get(), value);
        if (lateValidationDone) {
          lateCheck.run();
        } else {
          PENDING_LATE_CHECKS.add(lateCheck);
        }
      }
      setter.accept(instance, value);
    }

    void encode(BsonDocument document, T instance, ExtraInfo extraInfo) {
      codec.put(document, getter.apply(instance), extraInfo);
    }
  }

  /** The fields of a codec being built; S is the builder's own type, which add() gives back. */
  public abstract static class BuilderBase<T, S extends BuilderBase<T, S>> {
    private final Supplier<T> supplier;
    private final BuilderCodec<? super T> parent;
    private final List<Field<T, ?>> fields = new ArrayList<>();

    protected BuilderBase(Supplier<T> supplier, BuilderCodec<? super T> parent) {
      this.supplier = supplier;
      this.parent = parent;
    }

    @SuppressWarnings("unchecked")
    public <F> FieldBuilder<T, F, S> append(
        KeyedCodec<?> codec, BiConsumer<T, F> setter, Function<T, F> getter) {
      return new FieldBuilder<>((S) this, (KeyedCodec<F>) codec, setter, getter);
    }

    /**
     * A field whose value a child asset inherits from its parent when it omits it. The stand-in's
     * assets have no parents, so it is decoded and encoded as a plain field.
     */
    @SuppressWarnings("unchecked")
    public <F> FieldBuilder<T, F, S> appendInherited(
        KeyedCodec<?> codec, BiConsumer<T, F> setter, Function<T, F> getter, BiConsumer<T, T> inherit) {
      return new FieldBuilder<>((S) this, (KeyedCodec<F>) codec, setter, getter);
    }
    @SuppressWarnings("unchecked")
    public S documentation(String documentation) {
      return (S) this;
    }
  }

  public static class Builder<T> extends BuilderBase<T, Builder<T>> {
    protected Builder(Supplier<T> supplier, BuilderCodec<? super T> parent) {
      super(supplier, parent);
    }

    public BuilderCodec<T> build() {
      return new BuilderCodec<>(this);
    }
  }

  /** One field being declared; add() puts it into the builder that it came from. */
  public static class FieldBuilder<T, F, B extends BuilderBase<T, B>> {
    private final B owner;
    private final KeyedCodec<F> codec;
    private final BiConsumer<T, F> setter;
    private final Function<T, F> getter;
    private final List<Validator<? super F>> validators = new ArrayList<>();
    private final List<Supplier<? extends Validator<? super F>>> lateValidators = new ArrayList<>();

    FieldBuilder(B owner, KeyedCodec<F> codec, BiConsumer<T, F> setter, Function<T, F> getter) {
      this.owner = owner;
      this.codec = codec;
      this.setter = setter;
      this.getter = getter;
    }

    public FieldBuilder<T, F, B> documentation(String documentation) {
      return this;
    }

    public FieldBuilder<T, F, B> metadata(Object metadata) {
      return this;
    }

    public FieldBuilder<T, F, B> addValidator(Validator<? super F> validator) {
      validators.add(validator);
      return this;
    }

    /**
     * A validator made and run in the late validation pass, once every asset is loaded (so that it
     * may look up assets loaded after this value).
     */
    public FieldBuilder<T, F, B> addValidatorLate(Supplier<? extends Validator<? super F>> validator) {
      lateValidators.add(validator);
      return this;
    }

    public B add() {
      ((BuilderBase<T, B>) owner).fields.add(new Field<>(codec, setter, getter, List.copyOf(validators), List.copyOf(lateValidators)));
      return owner;
    }
  }
}
