/*
 * Static helpers for item stacks used by bench machines and processing benches. They check fuel
 * against a bench's fuel slots, match stacks against the recipes of a block's bench, turn slot
 * lists into BSON metadata and back, tag stacks with persistence, position and captured-entity
 * metadata, and spawn item drops. Recipe lookup follows one of two paths: the list path gathers
 * stacks from the world or the processing container through BenchMachine and matches them
 * directly, while the crate path first decodes each crate's "items" metadata with
 * itemsFromBsonDocument, the inverse of loadBsonDocument. The "ItemPersistence" and "PositionData"
 * keys added by the update methods are the ones removeItemStackComponentMetadata strips. Drops are
 * queued with world.execute, so they happen later on the world thread, not during the call.
 */
package org.ralnevio.plugin.util;

import com.hypixel.hytale.builtin.crafting.CraftingPlugin;
import com.hypixel.hytale.builtin.crafting.component.ProcessingBenchBlock;
import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.protocol.ItemResourceType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.bench.Bench;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.bench.ProcessingBench;
import com.hypixel.hytale.server.core.asset.type.item.config.CraftingRecipe;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.MaterialQuantity;
import com.hypixel.hytale.server.core.inventory.container.SimpleItemContainer;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import org.bson.BsonDocument;
import org.bson.BsonDouble;
import org.bson.BsonInt32;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.joml.Vector3d;
import org.joml.Vector3i;
import org.ralnevio.plugin.components.BenchMachine;
import org.ralnevio.plugin.protocol.SlotData;

/**
 * Every member is static, and the only shared state is the reflective field handle resolved once
 * at class load.
 */
public class ItemUtil {
    // Reflective access to the private 'mergeDelay' field in ItemComponent.
    private static final Field MERGE_DELAY_FIELD;

    static {
        // The lookup runs once during class initialization. If the field is missing, the
        // RuntimeException aborts initialization, so every later use of ItemUtil fails, not just
        // setMergeDelay.
        try {
            MERGE_DELAY_FIELD = ItemComponent.class.getDeclaredField("mergeDelay");
            // setAccessible is what lets Field.set write a private field; without it each set
            // would throw IllegalAccessException.
            MERGE_DELAY_FIELD.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException("Failed to access ItemComponent.mergeDelay", e);
        }
    }

    /**
     * Writes straight into the component instance through the cached field, with no setter
     * involved. The float is boxed and unwrapped by Field.set, so the field's declared type must
     * accept a float value.
     */
    public static void setMergeDelay(ItemComponent itemComponent, float mergeDelay) {
        try {
            MERGE_DELAY_FIELD.set(itemComponent, mergeDelay);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Failed to set merge delay on ItemComponent", e);
        }
    }

    public static boolean isBlock(ItemStack itemStack) {
        // True only for a non-null, non-empty block key; an empty string counts as not a block.
        return itemStack.getBlockKey() != null && !itemStack.getBlockKey().isEmpty();
    }

    public static ItemStack removeItemStackComponentMetadata(ItemStack itemStack) {
        BsonDocument metadata = itemStack.getMetadata();
        // When metadata exists, a new stack is always built, even if neither tracking key was
        // present, and the caller's document is left as it was. With no metadata, the same
        // instance is returned.
        if (metadata != null) {
            // clone to prevent code from having side effects
            BsonDocument cloneMetadata = metadata.clone();

            // remove component tracking metadata
            cloneMetadata.remove("ItemPersistence");
            cloneMetadata.remove("PositionData");

            // An emptied document becomes null, so a stack that only carried tracking keys ends up
            // with no metadata rather than an empty document.
            if (cloneMetadata.isEmpty()) {
                return new ItemStack(itemStack.getItemId(), itemStack.getQuantity(),
                        itemStack.getDurability(), itemStack.getMaxDurability(), null);
            } else {
                return new ItemStack(itemStack.getItemId(), itemStack.getQuantity(),
                        itemStack.getDurability(), itemStack.getMaxDurability(), cloneMetadata);
            }
        }

        return itemStack;
    }

    /**
     * Compares the item's resource type ids case-insensitively. A null resourceType never matches
     * because equalsIgnoreCase(null) is false, and an item with no resource types returns false.
     */
    public static boolean matchingResourceType(ItemStack itemStack, String resourceType) {
        if (itemStack.getItem().getResourceTypes() != null) {
            for (ItemResourceType itemResourceType : itemStack.getItem().getResourceTypes()) {
                if (itemResourceType.id != null && itemResourceType.id.equalsIgnoreCase(resourceType)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns false unless the coordinates resolve to a valid block ref that carries a
     * ProcessingBenchBlock component; only then does the overload decide.
     */
    public static boolean isValidFuel(World world, int x, int y, int z, ItemStack itemStack) {
        Store<ChunkStore> chunkStore = world.getChunkStore().getStore();
        Ref<ChunkStore> blockRef = BlockUtil.getBlockRef(world, x, y, z);

        if (blockRef != null && blockRef.isValid()) {
            ProcessingBenchBlock processingBlock = chunkStore.getComponent(blockRef,
                    ProcessingBenchBlock.getComponentType());

            if (processingBlock != null) {
                return isValidFuel(itemStack, processingBlock);
            }
        }

        return false;
    }

    /**
     * A stack is fuel when any fuel slot's resource type id matches one of the item's resource
     * types. A bench with no processing bench config or no fuel slots accepts nothing.
     */
    public static boolean isValidFuel(ItemStack itemStack, ProcessingBenchBlock processingBenchBlock) {
        if (processingBenchBlock.getProcessingBench() != null && processingBenchBlock.getProcessingBench().getFuel() != null) {
            for (ProcessingBench.ProcessingSlot slot : processingBenchBlock.getProcessingBench().getFuel()) {
                if (matchingResourceType(itemStack, slot.getResourceTypeId())) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean hasMetadataItemsList(ItemStack itemStack) {
        BsonDocument metadata = itemStack.getMetadata();
        if (metadata != null) {
            // Only checks that the key is present, not that its value is a document, which
            // itemsFromBsonDocument later requires.
            return metadata.containsKey("items");
        }

        return false;
    }

    /**
     * Writes the list under "items" as a sub-document with one entry per non-null stack, each
     * keyed by a random UUID. The slot index is stored inside each entry because the keys carry no
     * position.
     */
    public static void loadBsonDocument(List<SlotData> itemList, BsonDocument document) {
        // An empty list leaves the document untouched, so any older "items" entry survives. A list
        // holding only empty slots replaces it with an empty sub-document.
        if (!itemList.isEmpty()) {
            BsonDocument itemsDoc = new BsonDocument();

            for (SlotData slotData : itemList) {
                ItemStack item = slotData.getItemStack();
                if (item == null) {
                    continue;
                }

                BsonDocument itemData = new BsonDocument();
                itemData.put("itemId", new BsonString(item.getItemId()));
                itemData.put("quantity", new BsonInt32(item.getQuantity()));
                itemData.put("durability", new BsonDouble(item.getDurability()));
                itemData.put("maxDurability", new BsonDouble(item.getMaxDurability()));


                if (item.getMetadata() != null) {
                    // The stack's own metadata is nested unchanged, so a crate stored inside a
                    // crate keeps its own "items" list.
                    itemData.put("metadata", item.getMetadata());
                }

                itemData.put("slot", new BsonInt32(slotData.getSlot()));
                // Keys differ on every call, so two writes of the same list give different
                // documents; readers must rely on the stored slot, never on the key.
                itemsDoc.put(UUID.randomUUID().toString(), itemData);
            }

            document.put("items", itemsDoc);
        }
    }

    /**
     * Inverse of loadBsonDocument; a null document or one without "items" gives an empty list.
     * Each entry must hold itemId, quantity, durability, maxDurability and slot with the BSON
     * types written there, or the getters throw. A missing "metadata" entry gives a stack with
     * null metadata.
     */
    public static List<SlotData> itemsFromBsonDocument(BsonDocument document) {
        List<SlotData> result = new ArrayList<>();
        if (document == null) {
            return result;
        }

        if (document.containsKey("items")) {
            BsonDocument itemsDoc = document.getDocument("items");
            for (Map.Entry<String, BsonValue> entry : itemsDoc.entrySet()) {
                BsonDocument itemData = entry.getValue().asDocument();
                String itemId = itemData.getString("itemId").getValue();
                int quantity = itemData.getInt32("quantity").getValue();
                double durability = itemData.getDouble("durability").getValue();
                double maxDurability = itemData.getDouble("maxDurability").getValue();
                // The slot is narrowed to short, so a stored value outside -32768..32767 wraps;
                // for example, 40000 becomes -25536.
                short slot = (short) itemData.getInt32("slot").getValue();

                BsonDocument metadata = null;
                if (itemData.containsKey("metadata")) {
                    metadata = itemData.getDocument("metadata");
                }

                ItemStack itemStack = new ItemStack(itemId, quantity, durability, maxDurability, metadata);
                result.add(new SlotData(itemStack, slot));
            }
        }

        return result;
    }

    @Nullable
    public static String getCapturedEntityName(BsonDocument document) {
        if (document != null && document.containsKey("CapturedEntity")) {
            BsonDocument capturedEntity = document.getDocument("CapturedEntity");
            if (capturedEntity != null) {
                BsonValue capturedEntityBsonValue = capturedEntity.get("NpcNameKey");
                if (capturedEntityBsonValue != null) {
                    BsonString capturedEntityValue = capturedEntityBsonValue.asString();
                    if (capturedEntityValue != null) {
                        return capturedEntityValue.getValue();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Mutates and returns the given document, creating one when it is null, so callers must use
     * the return value. An existing CapturedEntity entry is kept, so a second call with a
     * different name changes nothing.
     */
    public static BsonDocument loadCapturedEntityMetadata(BsonDocument metadata, String capturedEntity) {
        if (metadata == null) {
            metadata = new BsonDocument();
        }

        if (!metadata.containsKey("CapturedEntity")) {
            BsonDocument capturedEntityDocument = new BsonDocument();
            capturedEntityDocument.put("NpcNameKey", new BsonString(capturedEntity));
            metadata.put("CapturedEntity", capturedEntityDocument);
        }

        return metadata;
    }

    @Nullable
    public static CraftingRecipe getItemsListRecipe(World world, int x, int y, int z, boolean ignoreQuantity, String listType) {
        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        BenchMachine benchMachine = BlockUtil.getBenchMachineBlock(world, x, y, z);
        if (benchMachine == null){
            return null;
        }

        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) {
            return null;
        }

        List<ItemStack> itemStackList = new ArrayList<>();
        if (listType.equalsIgnoreCase("World")) {
            // The false flag here, against true in getCrateItemsListRecipe, is the only difference
            // between the two paths' zone queries.
            List<Ref<EntityStore>> validItems = benchMachine.getItemsInsideZones(world, x, y, z, rotationTuple, false);
            itemStackList = benchMachine.getItemStackList(entityStore, validItems);
        } else if (listType.equalsIgnoreCase("ProcessingContainer")) {
            itemStackList = benchMachine.getItemStackList(world, x, y, z);
        }

        return getItemsListRecipe(world, x, y, z, itemStackList, ignoreQuantity);
    }


    @Nullable
    public static CraftingRecipe getItemsListRecipe(World world, int x, int y, int z, List<ItemStack> itemStackList, boolean ignoreQuantity) {
        CraftingRecipe craftingRecipe = null;

        BlockType blockType = BlockUtil.getBlockType(world, x, y, z);
        if (blockType == null) {
            return craftingRecipe;
        }

        // The block type's own bench wins; the bench machine's bench is consulted only when the
        // block type has none.
        Bench bench = blockType.getBench();
        if (bench == null) {
            // fall back to the bench of a bench machine
            BenchMachine benchMachine = BlockUtil.getBenchMachineBlock(world, x, y, z);

            if (benchMachine != null && benchMachine.getBench() != null) {
                bench = benchMachine.getBench();
            }

            if (bench == null) {
                return craftingRecipe;
            }
        }

        List<CraftingRecipe> recipes = CraftingPlugin.getBenchRecipes(bench.getType(), bench.getId());
        if (!recipes.isEmpty() && !itemStackList.isEmpty()) {
            for (CraftingRecipe recipe : recipes) {
                // keep track to not reuse the same ItemStacks
                List<ItemStack> alreadyVisitedItemstack = new ArrayList<>();

                MaterialQuantity[] input = recipe.getInput();

                int matches = 0;
                // The first unused stack that fits the current input is counted and claimed, so
                // matches counts inputs. Example: inputs A×2 and B×1 with stacks [A×3, A×2, B×1]
                // give 2 matches, which equals the 2 inputs.
                for (MaterialQuantity craftingMaterial : input) {
                    for (ItemStack itemStack : itemStackList) {
                        if (itemStack == null) {
                            continue;
                        }

                        if (alreadyVisitedItemstack.contains(itemStack)) {
                            continue;
                        }

                        boolean currentMatch = true;

                        if (!itemStack.getItemId().equalsIgnoreCase(craftingMaterial.getItemId())) {
                            currentMatch = false;
                        }

                        // When the item has resource types and the input names a resource type,
                        // this result replaces the item id check entirely. A stack whose id
                        // differs still matches if one of its resource types equals the input's,
                        // and a stack whose id matches fails if none does. For example, an input
                        // of resource type Wood accepts any stack tagged Wood, whatever its id.
                        if (itemStack.getItem().getResourceTypes() != null && craftingMaterial.getResourceTypeId() != null) {
                            boolean resourceTypeMatches = false;
                            for (ItemResourceType resourceType : itemStack.getItem().getResourceTypes()) {
                                if (resourceType.id != null && resourceType.id.equalsIgnoreCase(craftingMaterial.getResourceTypeId())) {
                                    resourceTypeMatches = true;
                                    break;
                                }
                            }

                            if (!resourceTypeMatches) {
                                currentMatch = false;
                            } else {
                                currentMatch = true;
                            }
                        }

                        // The quantity test runs last and can only turn a match off. With
                        // ignoreQuantity true, a stack of 1 satisfies an input of 4.
                        if (!ignoreQuantity) {
                            if (itemStack.getQuantity() < craftingMaterial.getQuantity()) {
                                currentMatch = false;
                            }
                        }

                        if (currentMatch) {
                            matches++;
                            alreadyVisitedItemstack.add(itemStack);
                            break;
                        }
                    }
                }

                // A recipe with no inputs gives 0 == 0 and is taken as soon as the list is
                // non-empty. Claims are never revisited: once an earlier input takes a stack, a
                // later input cannot use it even if no other stack fits.
                if (matches == recipe.getInput().length) {
                    craftingRecipe = recipe;
                    break;
                }
            }
        }

        return craftingRecipe;
    }

    @Nullable
    public static CraftingRecipe getCrateItemsListRecipe(World world, int x, int y, int z, boolean ignoreQuantity, String listType) {
        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        BenchMachine benchMachine = BlockUtil.getBenchMachineBlock(world, x, y, z);
        if (benchMachine == null){
            return null;
        }

        RotationTuple rotationTuple = BlockUtil.getBlockRotationTuple(world, x, y, z);
        if (rotationTuple == null) {
            return null;
        }

        List<ItemStack> itemStackList = new ArrayList<>();
        if (listType.equalsIgnoreCase("World")) {
            List<Ref<EntityStore>> validItems = benchMachine.getItemsInsideZones(world, x, y, z, rotationTuple, true);
            itemStackList = benchMachine.getCrateItemStackList(entityStore, validItems);
        } else if (listType.equalsIgnoreCase("ProcessingContainer")) {
            itemStackList = benchMachine.getCrateItemStackList(world, x, y, z);
        }

        return getCrateItemsListRecipe(world, x, y, z, itemStackList, ignoreQuantity);
    }


    @Nullable
    public static CraftingRecipe getCrateItemsListRecipe(World world, int x, int y, int z, List<ItemStack> itemStackList, boolean ignoreQuantity) {
        CraftingRecipe craftingRecipe = null;

        for (ItemStack currentItemStack : itemStackList) {
            CraftingRecipe recipe = getItemCrateRecipe(world, x, y, z, currentItemStack, ignoreQuantity);
            if (recipe != null) {
                craftingRecipe = recipe;
                break;
            }
        }

        return craftingRecipe;
    }

    @Nullable
    public static CraftingRecipe getItemCrateRecipe(World world, int x, int y, int z, ItemStack itemStack, boolean ignoreQuantity) {
        CraftingRecipe craftingRecipe = null;

        BlockType blockType = BlockUtil.getBlockType(world, x, y, z);
        if (blockType == null) {
            return craftingRecipe;
        }

        Bench bench = blockType.getBench();
        if (bench == null) {
            // fall back to the bench of a bench machine
            BenchMachine benchMachine = BlockUtil.getBenchMachineBlock(world, x, y, z);

            if (benchMachine != null && benchMachine.getBench() != null) {
                bench = benchMachine.getBench();
            }

            if (bench == null) {
                return craftingRecipe;
            }
        }

        if (!hasMetadataItemsList(itemStack)) {
            return craftingRecipe;
        }

        BsonDocument metadata = itemStack.getMetadata();
        List<SlotData> slotDataList = itemsFromBsonDocument(metadata);

        List<ItemStack> itemStackList = new ArrayList<>();
        for (SlotData slotData : slotDataList) {
            if (slotData.getItemStack() != null) {
                itemStackList.add(slotData.getItemStack());
            }
        }

        List<CraftingRecipe> recipes = CraftingPlugin.getBenchRecipes(bench.getType(), bench.getId());
        if (!recipes.isEmpty() && !itemStackList.isEmpty()) {
            for (CraftingRecipe recipe : recipes) {
                // The loop does not stop at a match, so when several recipes fit, the last one in
                // bench order is returned, unlike getItemsListRecipe, which takes the first.
                if (recipeValidForCrate(recipe, itemStackList, ignoreQuantity)) {
                    craftingRecipe = recipe;
                }
            }
        }

        return craftingRecipe;
    }


    /**
     * Decodes the crate's "items" metadata and checks the recipe against those contents; returns
     * false when the stack has no such key.
     */
    public static boolean recipeValidForCrate(CraftingRecipe craftingRecipe, ItemStack crateItemStack, boolean ignoreQuantity) {
        if (!hasMetadataItemsList(crateItemStack)) {
            return false;
        }

        BsonDocument metadata = crateItemStack.getMetadata();
        List<SlotData> slotDataList = itemsFromBsonDocument(metadata);

        List<ItemStack> itemStackList = new ArrayList<>();
        for (SlotData slotData : slotDataList) {
            if (slotData.getItemStack() != null) {
                itemStackList.add(slotData.getItemStack());
            }
        }

        return recipeValidForCrate(craftingRecipe, itemStackList, ignoreQuantity);
    }

    /**
     * Applies the same matching rules as the inner loop of getItemsListRecipe, for one recipe.
     * Each input claims the first unused stack whose id or resource type fits and, unless
     * ignoreQuantity is set, whose quantity reaches the input's. For example, an item input Ore×3
     * with no resource type, against contents [Ore×2, Ore×5], skips Ore×2 and claims Ore×5; with
     * ignoreQuantity it claims Ore×2.
     */
    public static boolean recipeValidForCrate(CraftingRecipe craftingRecipe, List<ItemStack> itemStackList, boolean ignoreQuantity) {
        // keep track to not reuse the same ItemStacks
        List<ItemStack> alreadyVisitedItemstack = new ArrayList<>();

        MaterialQuantity[] input = craftingRecipe.getInput();

        int matches = 0;
        for (MaterialQuantity craftingMaterial : input) {
            for (ItemStack currentItemStack : itemStackList) {
                if (currentItemStack == null) {
                    continue;
                }

                if (alreadyVisitedItemstack.contains(currentItemStack)) {
                    continue;
                }

                boolean currentMatch = true;

                if (!currentItemStack.getItemId().equalsIgnoreCase(craftingMaterial.getItemId())) {
                    currentMatch = false;
                }

                // The resource type result overrides the id comparison above whenever both sides
                // carry resource type data.
                if (currentItemStack.getItem().getResourceTypes() != null && craftingMaterial.getResourceTypeId() != null) {
                    boolean resourceTypeMatches = false;
                    for (ItemResourceType resourceType : currentItemStack.getItem().getResourceTypes()) {
                        if (resourceType.id != null && resourceType.id.equalsIgnoreCase(craftingMaterial.getResourceTypeId())) {
                            resourceTypeMatches = true;
                            break;
                        }
                    }

                    if (!resourceTypeMatches) {
                        currentMatch = false;
                    } else {
                        currentMatch = true;
                    }
                }

                if (!ignoreQuantity) {
                    if (currentItemStack.getQuantity() < craftingMaterial.getQuantity()) {
                        currentMatch = false;
                    }
                }

                if (currentMatch) {
                    matches++;
                    alreadyVisitedItemstack.add(currentItemStack);
                    break;
                }
            }
        }

        // An input array of length zero always passes.
        return matches == craftingRecipe.getInput().length;
    }

    /**
     * Tags the stack with the UUID under "ItemPersistence" unless the key already exists; in that
     * case the stack comes back unchanged and uuid is ignored. Existing metadata gets the key
     * through put before withMetadata is called, so callers must keep the returned stack.
     */
    public static ItemStack updateItemStackWithPersistenceMetadata(ItemStack itemStack, UUID uuid) {
        BsonDocument metadata = itemStack.getMetadata();
        if (metadata != null) {
            if (!metadata.containsKey("ItemPersistence")) {
                metadata.put("ItemPersistence", new BsonString(uuid.toString()));
                itemStack = itemStack.withMetadata(metadata);
            }
        } else {
            metadata = new BsonDocument();
            metadata.put("ItemPersistence", new BsonString(uuid.toString()));
            itemStack = itemStack.withMetadata(metadata);
        }

        return itemStack;
    }

    /**
     * Follows the same pattern for "PositionData", encoded as one string with letters between the
     * axes; for example, position (12, 64, -3) gives "X12Y64Z-3". An existing entry is never
     * overwritten, so a stack keeps its first recorded position.
     */
    public static ItemStack updateItemStackWithPositionMetadata(ItemStack itemStack, Vector3i position) {
        BsonDocument metadata = itemStack.getMetadata();
        if (metadata != null) {
            if (!metadata.containsKey("PositionData")) {
                metadata.put("PositionData", new BsonString("X" + position.x + "Y" + position.y + "Z" + position.z));
                itemStack = itemStack.withMetadata(metadata);
            }
        } else {
            metadata = new BsonDocument();
            metadata.put("PositionData", new BsonString("X" + position.x + "Y" + position.y + "Z" + position.z));
            itemStack = itemStack.withMetadata(metadata);
        }

        return itemStack;
    }

    /**
     * Schedules the stack in the slot to be taken out of the container and dropped at the block's
     * centre. A null container, a slot at or beyond capacity, or an empty slot at call time does
     * nothing.
     */
    public static void dropItemStackFromContainer(World world, int x, int y, int z, SimpleItemContainer itemContainer, short slot) {
        if (itemContainer == null) {
            return;
        }

        if (itemContainer.getCapacity() > slot){
            // The stack is checked now, but it is read again, removed from the slot and spawned
            // later on the world thread: what spawns is what the slot holds by then.
            final ItemStack itemStack = itemContainer.getItemStack(slot);
            if (itemStack == null) {
                return;
            }

            world.execute(() -> {
               Store<EntityStore> entityStore = world.getEntityStore().getStore();
               if (entityStore == null) {
                   return;
               }

               ItemStack slotItemStack = itemContainer.getItemStack(slot);
               if (slotItemStack == null) {
                   return;
               }
               // The slot is emptied before the drop holder is built, and the entity is added only
               // when a holder comes back.
               itemContainer.removeItemStackFromSlot(slot);
               // Each coordinate is offset by half a block to reach the centre; for example, block
               // (10, 64, -3) gives (10.5, 64.5, -2.5).
               Holder<EntityStore> itemHolder = ItemComponent.generateItemDrop(entityStore, slotItemStack, new Vector3d(x + 0.5, y + 0.5, z + 0.5), Rotation3f.ZERO, 0.f, 0.f, 0.f);
               if (itemHolder != null) {
                   entityStore.addEntity(itemHolder, AddReason.SPAWN);
               }
            });
        }
    }

    /**
     * Queues a drop of exactly the given stack at the block's centre on the world thread. Nothing
     * is removed from any container, so the caller must take the stack out of wherever it came
     * from. A null stack does nothing.
     */
    public static void dropItemStackToWorld(World world, int x, int y, int z, ItemStack itemStack) {
        if (itemStack == null) {
            return;
        }

        world.execute(() -> {
            Store<EntityStore> entityStore = world.getEntityStore().getStore();
            if (entityStore == null) {
                return;
            }

            Holder<EntityStore> itemHolder = ItemComponent.generateItemDrop(entityStore, itemStack, new Vector3d(x + 0.5, y + 0.5, z + 0.5), Rotation3f.ZERO, 0.f, 0.f, 0.f);
            if (itemHolder != null) {
                entityStore.addEntity(itemHolder, AddReason.SPAWN);
            }
        });
    }
}
