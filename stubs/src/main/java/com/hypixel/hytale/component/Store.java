// Stand-in for the game server's API: the entities of one world of one kind, their components, resources and systems.
package com.hypixel.hytale.component;

import java.util.function.BiConsumer;

import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.DelayedSystem;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.component.system.ISystem;
import com.hypixel.hytale.component.system.RefSystem;
import com.hypixel.hytale.component.system.StoreSystem;
import com.hypixel.hytale.component.system.tick.DelayedEntitySystem;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store<ECS_TYPE> {
  private final ComponentRegistry<ECS_TYPE> registry;
  private final ECS_TYPE externalData;
  private final Map<Integer, Ref<ECS_TYPE>> entities = new LinkedHashMap<>();
  private final Map<Integer, Resource<ECS_TYPE>> resources = new HashMap<>();
  private final Map<ISystem<ECS_TYPE>, Float> elapsed = new HashMap<>();
  private int nextId;

  public Store(ComponentRegistry<ECS_TYPE> registry, ECS_TYPE externalData) {
    this.registry = registry;
    this.externalData = externalData;
  }

  public ECS_TYPE getExternalData() {
    return externalData;
  }

  public ComponentRegistry<ECS_TYPE> getRegistry() {
    return registry;
  }

  /** Tells each store system that the store is set up. */
  public void start() {
    for (ISystem<ECS_TYPE> system : List.copyOf(registry.getSystems())) {
      if (system instanceof StoreSystem<ECS_TYPE> storeSystem) {
        storeSystem.onSystemAddedToStore(this);
      }
    }
  }

  /** Tells each store system that the store shuts down. */
  public void shutdown() {
    for (ISystem<ECS_TYPE> system : List.copyOf(registry.getSystems())) {
      if (system instanceof StoreSystem<ECS_TYPE> storeSystem) {
        storeSystem.onSystemRemovedFromStore(this);
      }
    }
  }

  @SuppressWarnings("unchecked")
  public <T extends Resource<ECS_TYPE>> T getResource(ResourceType<ECS_TYPE, T> type) {
    return (T) resources.computeIfAbsent(type.getIndex(), index -> type.newResource());
  }

  // ---- entities

  public Ref<ECS_TYPE> addEntity(Holder<ECS_TYPE> holder, AddReason reason) {
    Ref<ECS_TYPE> ref = new Ref<>(this, nextId++);
    holder.components.forEach((type, component) -> set(ref, type, component));
    ref.valid = true;
    entities.put(ref.getIndex(), ref);
    Archetype<ECS_TYPE> archetype = getArchetype(ref);
    for (RefSystem<ECS_TYPE> system : systems(RefSystem.class)) {
      if (ref.valid && system.getQuery().test(archetype)) {
        CommandBuffer<ECS_TYPE> buffer = new CommandBuffer<>(this);
        system.onEntityAdded(ref, reason, this, buffer);
        buffer.apply();
      }
    }
    return ref;
  }

  public void removeEntity(Ref<ECS_TYPE> ref, RemoveReason reason) {
    if (!ref.valid) {
      return;
    }
    Archetype<ECS_TYPE> archetype = getArchetype(ref);
    for (RefSystem<ECS_TYPE> system : systems(RefSystem.class)) {
      if (system.getQuery().test(archetype)) {
        CommandBuffer<ECS_TYPE> buffer = new CommandBuffer<>(this);
        system.onEntityRemove(ref, reason, this, buffer);
        buffer.apply();
      }
    }
    ref.valid = false;
    entities.remove(ref.getIndex());
  }

  /** The entities that the query matches, in the order they were added. */
  public List<Ref<ECS_TYPE>> getEntities(Query<ECS_TYPE> query) {
    List<Ref<ECS_TYPE>> matching = new ArrayList<>();
    for (Ref<ECS_TYPE> ref : entities.values()) {
      if (query.test(getArchetype(ref))) {
        matching.add(ref);
      }
    }
    return matching;
  }

  // ---- components

  public Archetype<ECS_TYPE> getArchetype(Ref<ECS_TYPE> ref) {
    BitSet bits = new BitSet();
    for (int i = 0; i < ref.components.length; i++) {
      if (ref.components[i] != null) {
        bits.set(i);
      }
    }
    return new Archetype<>(bits);
  }

  @SuppressWarnings("unchecked")
  public <T extends Component<ECS_TYPE>> T getComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type) {
    int index = type.getIndex();
    return index < ref.components.length ? (T) ref.components[index] : null;
  }

  /** Adds the component; the entity must not carry one of that kind already. */
  public <T extends Component<ECS_TYPE>> void addComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type, T component) {
    if (getComponent(ref, type) != null) {
      throw new IllegalArgumentException(ref + " already has " + type);
    }
    putComponent(ref, type, component);
  }

  /** Adds a new default component of the kind (ComponentType.newComponent()) and returns it. */
  public <T extends Component<ECS_TYPE>> T addComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type) {
    T component = type.newComponent();
    addComponent(ref, type, component);
    return component;
  }
  /** Runs the task with a command buffer whose queued changes are made after the task. */
  public void execute(java.util.function.Consumer<CommandBuffer<ECS_TYPE>> task) {
    CommandBuffer<ECS_TYPE> buffer = new CommandBuffer<>(this);
    task.accept(buffer);
    buffer.apply();
  }

  /** Calls the task once per chunk of matching entities, with a buffer applied after each call. */
  public void forEachChunk(Query<ECS_TYPE> query, BiConsumer<ArchetypeChunk<ECS_TYPE>, CommandBuffer<ECS_TYPE>> task) {
    for (ArchetypeChunk<ECS_TYPE> chunk : chunks(query, List.copyOf(entities.values()))) {
      CommandBuffer<ECS_TYPE> buffer = new CommandBuffer<>(this);
      task.accept(chunk, buffer);
      buffer.apply();
    }
  }
  public <T extends Component<ECS_TYPE>> void putComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type, T component) {
    change(ref, () -> set(ref, type, component));
  }

  public <T extends Component<ECS_TYPE>> T ensureAndGetComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type) {
    T component = getComponent(ref, type);
    if (component == null) {
      component = type.newComponent();
      putComponent(ref, type, component);
    }
    return component;
  }

  public <T extends Component<ECS_TYPE>> void ensureComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type) {
    ensureAndGetComponent(ref, type);
  }

  public void removeComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, ?> type) {
    if (getComponent(ref, type) == null) {
      throw new IllegalArgumentException(ref + " has no " + type);
    }
    removeComponentIfExists(ref, type);
  }

  public boolean removeComponentIfExists(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, ?> type) {
    if (getComponent(ref, type) == null) {
      return false;
    }
    change(ref, () -> ref.components[type.getIndex()] = null);
    return true;
  }

  private void set(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, ?> type, Component<ECS_TYPE> component) {
    if (type.getIndex() >= ref.components.length) {
      ref.components = Arrays.copyOf(ref.components, type.getIndex() + 1);
    }
    ref.components[type.getIndex()] = component;
  }

  /** Makes a change to an entity's components and tells the ref systems that it enters or leaves. */
  private void change(Ref<ECS_TYPE> ref, Runnable change) {
    if (!ref.valid) {
      throw new IllegalStateException(ref + " is not in the store");
    }
    Archetype<ECS_TYPE> before = getArchetype(ref);
    change.run();
    Archetype<ECS_TYPE> after = getArchetype(ref);
    if (before.equals(after)) {
      return;
    }
    for (RefSystem<ECS_TYPE> system : systems(RefSystem.class)) {
      boolean was = system.getQuery().test(before);
      boolean is = system.getQuery().test(after);
      if (was != is && ref.valid) {
        CommandBuffer<ECS_TYPE> buffer = new CommandBuffer<>(this);
        if (is) {
          system.onEntityAdded(ref, AddReason.SPAWN, this, buffer);
        } else {
          system.onEntityRemove(ref, RemoveReason.REMOVE, this, buffer);
        }
        buffer.apply();
      }
    }
  }

  // ---- systems

  @SuppressWarnings({"unchecked", "rawtypes"})
  private <S> List<S> systems(Class<? super S> kind) {
    List<S> list = new ArrayList<>();
    for (ISystem<ECS_TYPE> system : registry.getSystems()) {
      if (kind.isInstance(system)) {
        list.add((S) system);
      }
    }
    return list;
  }

  /** The matching entities, one chunk per archetype. */
  private List<ArchetypeChunk<ECS_TYPE>> chunks(Query<ECS_TYPE> query, List<Ref<ECS_TYPE>> refs) {
    Map<Archetype<ECS_TYPE>, List<Ref<ECS_TYPE>>> byArchetype = new LinkedHashMap<>();
    for (Ref<ECS_TYPE> ref : refs) {
      Archetype<ECS_TYPE> archetype = getArchetype(ref);
      if (query.test(archetype)) {
        byArchetype.computeIfAbsent(archetype, key -> new ArrayList<>()).add(ref);
      }
    }
    List<ArchetypeChunk<ECS_TYPE>> chunks = new ArrayList<>();
    byArchetype.values().forEach(list -> chunks.add(new ArchetypeChunk<>(this, list)));
    return chunks;
  }

  /** Runs every ticking and delayed system once, in registration order. */
  public void tick(float dt) {
    List<ISystem<ECS_TYPE>> all = List.copyOf(registry.getSystems());
    for (int systemIndex = 0; systemIndex < all.size(); systemIndex++) {
      ISystem<ECS_TYPE> system = all.get(systemIndex);
      float interval = system instanceof DelayedEntitySystem<ECS_TYPE> delayed ? delayed.getIntervalSec()
          : system instanceof DelayedSystem<ECS_TYPE> delayed ? delayed.getIntervalSec() : 0;
      float time = dt;
      if (interval > 0) {
        time = elapsed.merge(system, dt, Float::sum);
        if (time + 1e-4f < interval) {
          continue;
        }
        elapsed.put(system, 0f);
      }
      if (system instanceof EntityTickingSystem<ECS_TYPE> ticking) {
        CommandBuffer<ECS_TYPE> buffer = new CommandBuffer<>(this);
        for (ArchetypeChunk<ECS_TYPE> chunk : chunks(ticking.getQuery(), List.copyOf(entities.values()))) {
          for (int i = 0; i < chunk.size(); i++) {
            if (chunk.getReferenceTo(i).isValid()) {
              ticking.tick(time, i, chunk, this, buffer);
            }
          }
        }
        buffer.apply();
      } else if (system instanceof DelayedSystem<ECS_TYPE> delayed) {
        delayed.delayedTick(time, systemIndex, this);
      }
    }
  }

  /** Fires the event on the entity: each matching event system of its type handles it, by group. */
  public <E> void invoke(Ref<ECS_TYPE> ref, E event) {
    List<EntityEventSystem<ECS_TYPE, E>> handlers = new ArrayList<>();
    for (EntityEventSystem<ECS_TYPE, E> system : this.<EntityEventSystem<ECS_TYPE, E>>systems(EntityEventSystem.class)) {
      if (system.getEventType().isInstance(event)) {
        handlers.add(system);
      }
    }
    handlers.sort(Comparator.comparingInt(system -> system.getGroup() == null ? 0 : system.getGroup().getOrder()));
    for (EntityEventSystem<ECS_TYPE, E> system : handlers) {
      if (!ref.isValid()) {
        return;
      }
      for (ArchetypeChunk<ECS_TYPE> chunk : chunks(system.getQuery(), List.of(ref))) {
        CommandBuffer<ECS_TYPE> buffer = new CommandBuffer<>(this);
        system.handle(0, chunk, this, buffer, event);
        buffer.apply();
      }
    }
  }
}
