/*
 * Runs the server side of a night-time stalker game: it registers two entity types, two
 * single-stack items, two sounds and three server-to-client payloads, then drives everything from
 * a per-player tick handler. Every 20 ticks the player gets the day/night notice and a sanity
 * sync; every 100 ticks sanity, small scares, bait and fire events, the low-sanity climax and the
 * watcher and Benjamin spawns run in a fixed order. Sanity, schedules, flags and the remembered
 * bed live in each player's persistent data. One watcher and one Benjamin are kept per server,
 * found through cached UUIDs with a full-world scan as fallback and extra copies discarded. Chat
 * commands for Benjamin and communicator replies are queued in static per-player maps and
 * delivered on a later tick.
 */
package com.misalia.thenightwatcher;

import com.misalia.thenightwatcher.client.ClientEvents;
import com.misalia.thenightwatcher.common.BenjaminEntity;
import com.misalia.thenightwatcher.common.DistanceCommunicatorItem;
import com.misalia.thenightwatcher.common.NightWatcherEntity;
import com.misalia.thenightwatcher.common.PerspectiveVisualizerItem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.SleepFinishedTimeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(TheNightWatcher.MODID)
public class TheNightWatcher {
    public static final String MODID = "thenightwatcher";
    /**
     * Persistent-data key for the sanity value; other code reads and writes it only through the
     * helpers below, which clamp it to 0..100.
     */
    public static final String SANITY_KEY = "NightWatcherSanity";
    /**
     * At most one pending communicator reply per player UUID; a second query replaces the first.
     * playerTick delivers the reply once the player's tickCount reaches sendAtTick, then removes
     * it.
     */
    private static final Map<UUID, PendingCommunicatorResponse> PENDING_COMMUNICATOR_RESPONSES =
            new HashMap<>();
    /**
     * At most one delayed Benjamin command per player UUID, filled by queueBenjaminResponse and
     * drained by playerTick. A newer chat line overwrites one that has not run yet.
     */
    private static final Map<UUID, PendingBenjaminResponse> PENDING_BENJAMIN_RESPONSES =
            new HashMap<>();
    /**
     * UUID of the last watcher found or spawned. findServerWatcher tries this first in every level
     * before paying for a full-world entity scan, and clears it when no live watcher has that
     * UUID.
     */
    private static UUID cachedWatcherId;
    /**
     * Same lookup cache for Benjamin; entityJoined also sets it whenever a Benjamin enters a
     * level.
     */
    private static UUID cachedBenjaminId;

    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, MODID);

    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(BuiltInRegistries.ITEM, MODID);

    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, MODID);

    /**
     * Watcher entity type in the MONSTER category, player-sized at 0.6 by 1.8 blocks, with a
     * 192-block client tracking range that matches the FOLLOW_RANGE given in createAttributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NightWatcherEntity>> NIGHT_WATCHER =
            ENTITIES.register("night_watcher", () -> EntityType.Builder
                    .of(NightWatcherEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.8F)
                    .clientTrackingRange(192)
                    .updateInterval(2)
                    .build(id("night_watcher").toString())
            );

    /**
     * Benjamin entity type in the CREATURE category, slightly smaller than a player, tracked by
     * clients within 96 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BenjaminEntity>> BENJAMIN =
            ENTITIES.register("benjamin", () -> EntityType.Builder
                    .of(BenjaminEntity::new, MobCategory.CREATURE)
                    .sized(0.54F, 1.62F)
                    .clientTrackingRange(96)
                    .updateInterval(2)
                    .build(id("benjamin").toString())
            );

    /**
     * Both items stack to one. This item is also the starter gift in giveStarterCommunicator and
     * the item that runSmallSanityEvent looks for in the inventory.
     */
    public static final DeferredHolder<Item, Item> DISTANCE_COMMUNICATOR =
            ITEMS.register("distance_communicator", () -> new DistanceCommunicatorItem(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, Item> PERSPECTIVE_VISUALIZER =
            ITEMS.register("perspective_visualizer", () -> new PerspectiveVisualizerItem(new Item.Properties().stacksTo(1)));

    /**
     * Variable-range sound events whose ids match their registry names. DAISY_BELL plays during
     * the low-sanity climax; JUMPSCARE is only registered here.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> DAISY_BELL =
            SOUNDS.register("daisy_bell", () -> SoundEvent.createVariableRangeEvent(id("daisy_bell")));

    public static final DeferredHolder<SoundEvent, SoundEvent> JUMPSCARE =
            SOUNDS.register("jumpscare", () -> SoundEvent.createVariableRangeEvent(id("jumpscare")));

    public TheNightWatcher(IEventBus modBus, Dist dist) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        SOUNDS.register(modBus);

        modBus.addListener(this::createAttributes);
        modBus.addListener(this::addCreativeTabItems);
        modBus.addListener(this::registerNetwork);
        NeoForge.EVENT_BUS.register(this);

        if (dist == Dist.CLIENT) {
            ClientEvents.register(modBus);
        }
    }

    /**
     * Builds a resource location under this mod's namespace. Entity type ids, sound ids and
     * payload types all use it.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    /**
     * Starts from the generic mob attribute set and overrides health, speed, follow range and step
     * height. Each custom entity type is given its built attribute map here; the step height of
     * 1.0 lets both entities walk up full blocks.
     */
    private void createAttributes(EntityAttributeCreationEvent event) {
        var attributes = NightWatcherEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.42D)
                .add(Attributes.FOLLOW_RANGE, 192.0D)
                .add(Attributes.STEP_HEIGHT, 1.0D);
        event.put(NIGHT_WATCHER.get(), attributes.build());

        var benjaminAttributes = BenjaminEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 30.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.36D)
                .add(Attributes.FOLLOW_RANGE, 64.0D)
                .add(Attributes.STEP_HEIGHT, 1.0D);
        event.put(BENJAMIN.get(), benjaminAttributes.build());
    }

    /**
     * Adds both items to two creative tabs; the tab keys are compared by reference.
     */
    private void addCreativeTabItems(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES
                || event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            event.accept(DISTANCE_COMMUNICATOR.get());
            event.accept(PERSPECTIVE_VISUALIZER.get());
        }
    }

    /**
     * Registers the three payloads under version "1" and marks them optional. All three go server
     * to client, and each handler hands the values to ClientEvents.
     */
    private void registerNetwork(RegisterPayloadHandlersEvent event) {
        event.registrar("1")
                .optional()
                .playToClient(SanitySync.TYPE, SanitySync.STREAM_CODEC, this::handleSanitySync)
                .playToClient(LowSanityVisualSync.TYPE, LowSanityVisualSync.STREAM_CODEC, this::handleLowSanityVisual)
                .playToClient(WatcherVisionSync.TYPE, WatcherVisionSync.STREAM_CODEC, this::handleWatcherVision);
    }

    /**
     * Main server loop per player; client-side player ticks return at once. The work is tiered by
     * the player's own tickCount, which keeps the heavier routines at one run every 100 ticks per
     * player.
     */
    @SubscribeEvent
    public void playerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Runs every tick so the bed position is current whenever the player is asleep.
        rememberSleepingPosition(player);

        // Once a second: detect a day/night change and push the current sanity to the client HUD.
        if (player.tickCount % 20 == 0) {
            updatePeriodMessage(player);
            syncSanity(player);
        }

        PendingCommunicatorResponse pendingResponse = PENDING_COMMUNICATOR_RESPONSES.get(player.getUUID());
        // Delivered on the first tick at or after the target tick, so a queued entry is never
        // shown early, then removed so it fires once.
        if (pendingResponse != null && player.tickCount >= pendingResponse.sendAtTick()) {
            player.displayClientMessage(pendingResponse.message(), true);
            PENDING_COMMUNICATOR_RESPONSES.remove(player.getUUID());
        }

        PendingBenjaminResponse pendingBenjaminResponse = PENDING_BENJAMIN_RESPONSES.get(player.getUUID());
        // Same delivery rule for Benjamin commands; the command is parsed again when it runs
        // rather than when it was queued.
        if (pendingBenjaminResponse != null && player.tickCount >= pendingBenjaminResponse.sendAtTick()) {
            executeDelayedBenjaminChat(player, pendingBenjaminResponse.rawMessage());
            PENDING_BENJAMIN_RESPONSES.remove(player.getUUID());
        }

        // Every 5 seconds, in a fixed order: refresh the home, change sanity, then the random
        // events, which read that sanity and home. The low-sanity check comes after the drains,
        // and the entity upkeep runs last.
        if (player.tickCount % 100 == 0 && player.level() instanceof ServerLevel level) {
            StalkerLogic.updatePlayerHome(player);
            updateSanity(player);
            runSmallSanityEvent(player);
            maybeTriggerAutomaticBaitEvent(player);
            maybeTriggerHouseFireEvent(player);
            triggerLowSanityEventIfNeeded(player);
            StalkerLogic.ensureWatcher(level, player);
            ensureBenjamin(level, player);
        }

        // Runs every tick so the "it is coming" action-bar text does not fade during its 800-tick
        // window.
        keepLowSanityActionbar(player);
    }

    /**
     * The trimmed text is passed on for Benjamin parsing. The event is not cancelled, so the chat
     * line is still broadcast as normal.
     */
    @SubscribeEvent
    public void chat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        String message = event.getMessage().getString().trim();
        handleBenjaminChat(player, message);
    }

    /**
     * Schedules a red error reply 30 ticks out when no live watcher exists anywhere. Otherwise it
     * works out the distance now and sends it when the delay ends.
     */
    public static void queueCommunicatorResponse(ServerPlayer player) {
        Optional<NightWatcherEntity> watcher = findServerWatcher(player.server);
        if (watcher.isEmpty()) {
            PENDING_COMMUNICATOR_RESPONSES.put(
                    player.getUUID(),
                    new PendingCommunicatorResponse(player.tickCount + 30, Component.literal("error.response.nil").withStyle(ChatFormatting.RED))
            );
            return;
        }

        // -1 marks a watcher in another level, since distanceTo only makes sense within one level.
        // For example, a watcher 41.6 blocks away rounds to 42 and yields the literal text
        // "response.42.meters".
        int distanceMeters = watcher.get().level() == player.level()
                ? Math.round(player.distanceTo(watcher.get()))
                : -1;
        PENDING_COMMUNICATOR_RESPONSES.put(
                player.getUUID(),
                new PendingCommunicatorResponse(
                        player.tickCount + 30,
                        Component.literal(distanceMeters >= 0
                                ? "response." + distanceMeters + ".meters"
                                : "response.dimension_mismatch.meters")
                )
        );
    }

    /**
     * Gives the watcher's client-side entity id and a 200-tick duration to the client. That id
     * only means something in the same level, so a watcher in another dimension gets the same
     * error as no watcher.
     */
    public static void queueWatcherVision(ServerPlayer player) {
        Optional<NightWatcherEntity> watcher = findServerWatcher(player.server);
        if (watcher.isEmpty() || watcher.get().level() != player.level()) {
            player.displayClientMessage(Component.literal("error.response.nil").withStyle(ChatFormatting.RED), true);
            return;
        }

        PacketDistributor.sendToPlayer(player, new WatcherVisionSync(watcher.get().getId(), 200));
    }

    /**
     * Decides whether a chat line is meant for Benjamin, using the same lower-cased and trimmed
     * phrases that executeDelayedBenjaminChat matches later. While Benjamin is respawning, every
     * line is queued so the player later sees the "gone" notice.
     */
    private static boolean handleBenjaminChat(ServerPlayer player, String rawMessage) {
        String message = rawMessage.toLowerCase(Locale.ROOT).trim();
        if (isBenjaminRespawning(player)) {
            queueBenjaminResponse(player, rawMessage);
            return true;
        }
        if (message.equals("stay here") || message.equals("benjamin stay here")) {
            queueBenjaminResponse(player, rawMessage);
            return true;
        }
        if (message.equals("follow me") || message.equals("benjamin follow me")) {
            queueBenjaminResponse(player, rawMessage);
            return true;
        }
        if (message.equals("wake up") || message.equals("benjamin wake up") || message.equals("wake up benjamin")) {
            queueBenjaminResponse(player, rawMessage);
            return true;
        }
        if (message.equals("come here") || message.equals("benjamin come here")
                || message.equals("come to me") || message.equals("benjamin come to me")
                || message.equals("yo come here") || message.equals("yo come to me")) {
            queueBenjaminResponse(player, rawMessage);
            return true;
        }
        // Besides the exact questions, any line that contains "get wood" counts as the wood
        // command.
        if (message.equals("can you get wood?") || message.equals("benjamin can you get wood?") || message.contains("get wood")) {
            queueBenjaminResponse(player, rawMessage);
            return true;
        }
        if (message.equals("stop") || message.equals("benjamin stop")
                || message.equals("stop mining") || message.equals("benjamin stop mining")
                || message.equals("stop getting wood") || message.equals("benjamin stop getting wood")) {
            queueBenjaminResponse(player, rawMessage);
            return true;
        }
        if (message.equals("take this food") || message.equals("benjamin take this food")
                || message.equals("pick up this food") || message.equals("benjamin pick up this food")) {
            queueBenjaminResponse(player, rawMessage);
            return true;
        }
        // A line matching no command is queued only when CompanionDialogue has an answer for it;
        // anything else is left alone and false is returned.
        if (CompanionDialogue.answer(rawMessage) != null) {
            queueBenjaminResponse(player, rawMessage);
            return true;
        }
        return false;
    }

    /**
     * nextInt(41) yields 0..40, so the reply comes 20..60 ticks (one to three seconds) after the
     * chat line. A roll of 15 schedules it 35 ticks after the current tickCount.
     */
    private static void queueBenjaminResponse(ServerPlayer player, String rawMessage) {
        int delay = 20 + player.serverLevel().random.nextInt(41);
        PENDING_BENJAMIN_RESPONSES.put(player.getUUID(), new PendingBenjaminResponse(player.tickCount + delay, rawMessage));
    }

    /**
     * Runs the queued command. The respawn check is repeated because Benjamin may have died
     * between queuing and running.
     */
    private static void executeDelayedBenjaminChat(ServerPlayer player, String rawMessage) {
        String message = rawMessage.toLowerCase(Locale.ROOT).trim();
        if (isBenjaminRespawning(player)) {
            player.displayClientMessage(Component.literal("Benjamin is gone. He will return soon."), false);
            return;
        }
        // Spawns Benjamin if none exists. The branches are tested in order and the first match
        // wins, so a line that contains "get wood" starts the wood task before the stop phrases
        // are tried.
        BenjaminEntity benjamin = getOrSpawnBenjamin(player.serverLevel(), player);
        if (message.equals("stay here") || message.equals("benjamin stay here")) {
            benjamin.stay(player);
        } else if (message.equals("follow me") || message.equals("benjamin follow me")) {
            benjamin.follow(player);
        } else if (message.equals("wake up") || message.equals("benjamin wake up") || message.equals("wake up benjamin")) {
            benjamin.wakeUp(player);
        } else if (message.equals("come here") || message.equals("benjamin come here")
                || message.equals("come to me") || message.equals("benjamin come to me")
                || message.equals("yo come here") || message.equals("yo come to me")) {
            benjamin.comeHere(player);
        } else if (message.equals("can you get wood?") || message.equals("benjamin can you get wood?") || message.contains("get wood")) {
            benjamin.startWoodTask(player);
        } else if (message.equals("stop") || message.equals("benjamin stop")
                || message.equals("stop mining") || message.equals("benjamin stop mining")
                || message.equals("stop getting wood") || message.equals("benjamin stop getting wood")) {
            benjamin.stopWoodTask(player);
        } else if (message.equals("take this food") || message.equals("benjamin take this food")
                || message.equals("pick up this food") || message.equals("benjamin pick up this food")) {
            benjamin.takeDroppedFood(player);
        } else {
            // Only lines that CompanionDialogue answered reach this branch, because
            // handleBenjaminChat queues nothing else.
            benjamin.answer(player, rawMessage);
        }
    }

    @SubscribeEvent
    public void registerCommands(RegisterCommandsEvent event) {
        registerWatcherCommands(event.getDispatcher());
    }

    /**
     * Builds /watcher with subcommands spawn, locate and event <name>. Permission level 2 is
     * needed for the whole tree, because requires sits on the root literal.
     */
    private static void registerWatcherCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("watcher")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("spawn")
                        .executes(context -> spawnWatcher(context.getSource()))
                )
                .then(Commands.literal("locate")
                        .executes(context -> {
                            // Locate only reads the existing watcher and never spawns one. It sets
                            // the glowing tag so the player can see it, and returns 0 when there
                            // is none.
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            Optional<NightWatcherEntity> watcher = findServerWatcher(player.server);
                            if (watcher.isEmpty()) {
                                context.getSource().sendSuccess(() -> Component.literal("nil..."), false);
                                return 0;
                            }
                            watcher.get().setGlowingTag(true);
                            String info = watcher.get().level() == player.level()
                                    ? Math.round(player.distanceTo(watcher.get())) + " blocks away"
                                    : "in another dimension";
                            context.getSource().sendSuccess(() -> Component.literal("The Night Watcher is " + info + " and is now glowing."), false);
                            return 1;
                        })
                )
                .then(Commands.literal("event")
                        .then(Commands.argument("event", StringArgumentType.string())
                                .executes(context -> runWatcherEvent(context.getSource(), StringArgumentType.getString(context, "event")))
                        )
                )
        );
    }

    /**
     * Maps an event name to a debug action. The name is trimmed and lower-cased, so "Window" and "
     * window " pick the same case, and several names are aliases of one action. The return value
     * is the command result count.
     */
    private static int runWatcherEvent(CommandSourceStack source, String eventName) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = player.serverLevel();
        String event = eventName.trim().toLowerCase();
        switch (event) {
            case "spawn", "stalk" -> {
                return spawnWatcher(source);
            }
            case "window" -> {
                // The window case asks StalkerLogic for a spot with the flag set to true. Getting
                // or spawning the watcher comes first, so a watcher may appear even when no spot
                // is found.
                NightWatcherEntity watcher = getOrSpawnWatcher(player);
                Optional<BlockPos> spot = StalkerLogic.findWindowWatchingSpot(level, player, true);
                if (spot.isEmpty()) {
                    source.sendFailure(Component.literal("No window spot found. Stand inside the shelter first so it can be remembered."));
                    return 0;
                }
                watcher.teleportToStalkSpot(spot.get(), player);
                source.sendSuccess(() -> Component.literal("Triggered watcher window event."), true);
                return 1;
            }
            case "glow", "locate" -> {
                NightWatcherEntity watcher = getOrSpawnWatcher(player);
                watcher.setGlowingTag(true);
                source.sendSuccess(() -> Component.literal("Triggered watcher glow event."), true);
                return 1;
            }
            // Removes live watchers only within 4096 blocks of the player, in the player's level.
            // The one-element array lets the lambda raise the count, since a lambda cannot
            // reassign a local.
            case "vanish", "despawn" -> {
                int[] removed = {0};
                level.getEntitiesOfClass(NightWatcherEntity.class, player.getBoundingBox().inflate(4096.0D), LivingEntity::isAlive)
                        .forEach(watcher -> {
                            watcher.discard();
                            removed[0]++;
                        });
                source.sendSuccess(() -> Component.literal("Removed " + removed[0] + " watcher(s)."), true);
                return removed[0];
            }
            case "message" -> {
                player.displayClientMessage(Component.literal("Night time has fallen, find shelter."), true);
                return 1;
            }
            case "bait" -> {
                return triggerBaitEvent(source);
            }
            default -> {
                source.sendFailure(Component.literal("Unknown watcher event. Try spawn, stalk, window, glow, vanish, despawn, message, or bait."));
                return 0;
            }
        }
    }

    /**
     * Places the watcher, starts its ambush, then drops a marked diamond as bait. The watcher goes
     * under tree cover found by StalkerLogic with the arguments 55 and 120; failing that, on the
     * surface 80 blocks behind where the player is looking, or on the player's own block.
     */
    private static int triggerBaitEvent(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = player.serverLevel();
        NightWatcherEntity watcher = getOrSpawnWatcher(player);

        Optional<BlockPos> cover = StalkerLogic.findTreeCover(level, player, 55, 120);
        BlockPos watcherPos = cover.orElseGet(() -> {
            Vec3 spawn = player.position().add(player.getLookAngle().normalize().scale(-80.0D));
            BlockPos surface = StalkerLogic.findSurfaceGround(level, BlockPos.containing(spawn));
            return surface == null ? player.blockPosition() : surface;
        });

        watcher.moveTo(watcherPos.getX() + 0.5D, watcherPos.getY(), watcherPos.getZ() + 0.5D, player.getYRot(), 0.0F);
        watcher.beginBaitAmbush(player);

        // Prefers a spot by the home door; with no home it tries a point 20..30 blocks from the
        // watcher. If that also fails, the diamond lies on the watcher's own block.
        BlockPos diamondPos = findHomeDoorBaitPosition(level, player).orElseGet(() -> findBaitDiamondPosition(level, player, watcherPos));
        if (diamondPos == null) {
            diamondPos = watcherPos;
        }
        // The diamond sits 0.2 above the block's base at its centre. The NightWatcherBait flag is
        // what itemPickup checks, and unlimited lifetime keeps the bait from despawning before it
        // is picked up.
        ItemEntity diamond = new ItemEntity(level, diamondPos.getX() + 0.5D, diamondPos.getY() + 0.2D, diamondPos.getZ() + 0.5D, new ItemStack(Items.DIAMOND));
        diamond.getPersistentData().putBoolean("NightWatcherBait", true);
        diamond.setUnlimitedLifetime();
        level.addFreshEntity(diamond);

        source.sendSuccess(() -> Component.literal("Triggered watcher bait event."), true);
        return 1;
    }

    /**
     * Automatic form of the bait event. It needs a door-side spot, so it does nothing without one;
     * the watcher's fallback spot is the surface 26 blocks from the diamond, opposite the player's
     * look.
     */
    private static void triggerAutomaticBaitEvent(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Optional<BlockPos> diamondPos = findHomeDoorBaitPosition(level, player);
        if (diamondPos.isEmpty()) {
            return;
        }

        NightWatcherEntity watcher = getOrSpawnWatcher(player);
        Optional<BlockPos> cover = StalkerLogic.findTreeCover(level, player, 45, 110);
        BlockPos watcherPos = cover.orElseGet(() -> {
            Vec3 spawn = Vec3.atCenterOf(diamondPos.get()).add(player.getLookAngle().normalize().scale(-26.0D));
            BlockPos surface = StalkerLogic.findSurfaceGround(level, BlockPos.containing(spawn));
            return surface == null ? diamondPos.get() : surface;
        });

        watcher.moveTo(watcherPos.getX() + 0.5D, watcherPos.getY(), watcherPos.getZ() + 0.5D, player.getYRot(), 0.0F);
        watcher.beginBaitAmbush(player);

        ItemEntity diamond = new ItemEntity(level, diamondPos.get().getX() + 0.5D, diamondPos.get().getY() + 0.2D, diamondPos.get().getZ() + 0.5D, new ItemStack(Items.DIAMOND));
        diamond.getPersistentData().putBoolean("NightWatcherBait", true);
        diamond.setUnlimitedLifetime();
        level.addFreshEntity(diamond);
        // After a bait, the next automatic roll waits 6000..11999 ticks.
        player.getPersistentData().putLong("NightWatcherNextBaitTick", level.getGameTime() + 6_000 + level.random.nextInt(6_000));
    }

    /**
     * A stored value of 0 means no schedule yet, so the first call only sets the first roll
     * 2400..5999 ticks ahead. Rolls happen only once that time has passed and the player has a
     * home: 35% during stalking time, 18% otherwise, with a miss retried 1200..3599 ticks later.
     */
    private static void maybeTriggerAutomaticBaitEvent(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long next = player.getPersistentData().getLong("NightWatcherNextBaitTick");
        if (next == 0) {
            player.getPersistentData().putLong("NightWatcherNextBaitTick", level.getGameTime() + 2_400 + level.random.nextInt(3_600));
            return;
        }
        if (level.getGameTime() < next || StalkerLogic.getHome(player).isEmpty()) {
            return;
        }

        int chance = StalkerLogic.isStalkingTime(level) ? 35 : 18;
        if (level.random.nextInt(100) < chance) {
            triggerAutomaticBaitEvent(player);
        } else {
            player.getPersistentData().putLong("NightWatcherNextBaitTick", level.getGameTime() + 1_200 + level.random.nextInt(2_400));
        }
    }

    /**
     * Same scheduling pattern for house fires. The first call sets 12000..23999 ticks, rolls
     * happen only in stalking time, and a roll succeeds on 2 in 100; a miss or a missing home
     * retries after 1200..3599 ticks.
     */
    private static void maybeTriggerHouseFireEvent(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long next = player.getPersistentData().getLong("NightWatcherNextHouseFireTick");
        if (next == 0) {
            player.getPersistentData().putLong("NightWatcherNextHouseFireTick", level.getGameTime() + 12_000 + level.random.nextInt(12_000));
            return;
        }
        if (level.getGameTime() < next || !StalkerLogic.isStalkingTime(level)) {
            return;
        }

        Optional<BlockPos> home = StalkerLogic.getHome(player);
        if (home.isEmpty() || level.random.nextInt(100) >= 2) {
            player.getPersistentData().putLong("NightWatcherNextHouseFireTick", level.getGameTime() + 1_200 + level.random.nextInt(2_400));
            return;
        }

        // A lit fire broadcasts to all players and pushes the next try 24000..47999 ticks out.
        // When no spot was found, the retry comes sooner, at 2400..4799 ticks.
        if (igniteNearHome(level, home.get())) {
            player.server.getPlayerList().broadcastSystemMessage(Component.literal("your house is on fire."), false);
            player.getPersistentData().putLong("NightWatcherNextHouseFireTick", level.getGameTime() + 24_000 + level.random.nextInt(24_000));
        } else {
            player.getPersistentData().putLong("NightWatcherNextHouseFireTick", level.getGameTime() + 2_400 + level.random.nextInt(2_400));
        }
    }

    /**
     * Up to four searches of 32 random samples each, so at most 128 positions are tried before it
     * gives up. Only one fire block is placed.
     */
    private static boolean igniteNearHome(ServerLevel level, BlockPos home) {
        for (int attempt = 0; attempt < 4; attempt++) {
            BlockPos opening = findFireSpotNearHome(level, home);
            if (opening != null) {
                level.setBlockAndUpdate(opening, Blocks.FIRE.defaultBlockState());
                return true;
            }
        }
        return false;
    }

    /**
     * Samples x and z in home-6..home+6 and y in home-1..home+3, because nextInt(13)-6 spans -6..6
     * and nextInt(5)-1 spans -1..3. A spot needs air, a full solid block below and some non-air
     * horizontal neighbour.
     */
    private static BlockPos findFireSpotNearHome(ServerLevel level, BlockPos home) {
        for (int attempt = 0; attempt < 32; attempt++) {
            BlockPos pos = home.offset(
                    level.random.nextInt(13) - 6,
                    level.random.nextInt(5) - 1,
                    level.random.nextInt(13) - 6
            );
            if (!level.getBlockState(pos).isAir()) {
                continue;
            }
            if (!level.getBlockState(pos.below()).isSolidRender(level, pos.below())) {
                continue;
            }
            // Needs at least one non-air neighbour for the fire to catch on.
            if (!level.getBlockState(pos.north()).isAir()
                    || !level.getBlockState(pos.south()).isAir()
                    || !level.getBlockState(pos.east()).isAir()
                    || !level.getBlockState(pos.west()).isAir()) {
                // immutable() makes the returned position independent of the offset result.
                return pos.immutable();
            }
        }
        return null;
    }

    /**
     * Looks for an open-sky, two-high air gap on solid ground that borders a block lying toward
     * the home, and picks the one closest to the home centre. Returns empty only when the player
     * has no home and the fallback surface search also fails.
     */
    private static Optional<BlockPos> findHomeDoorBaitPosition(ServerLevel level, ServerPlayer player) {
        Optional<BlockPos> home = StalkerLogic.getHome(player);
        if (home.isEmpty()) {
            return Optional.empty();
        }

        BlockPos center = home.get();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        // Scans a 17 by 6 by 17 box (1734 positions) from 8 blocks out each way horizontally and
        // -2..+3 vertically. betweenClosed reuses one mutable position, so the winner is copied
        // with immutable().
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-8, -2, -8), center.offset(8, 3, 8))) {
            if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir()) {
                continue;
            }
            if (!level.getBlockState(pos.below()).isSolidRender(level, pos.below())) {
                continue;
            }
            if (!level.canSeeSky(pos) || !touchesLikelyDoorway(level, pos, center)) {
                continue;
            }

            // Squared distance is enough to rank candidates and saves a square root per position.
            double distance = pos.distSqr(center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = pos.immutable();
            }
        }

        if (best != null) {
            return Optional.of(best);
        }

        // When no candidate fits, it takes the surface 5 blocks from the home in the first
        // horizontal direction that has one.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos surface = StalkerLogic.findSurfaceGround(level, center.relative(direction, 5));
            if (surface != null) {
                return Optional.of(surface);
            }
        }
        return Optional.empty();
    }

    /**
     * Checks only neighbours strictly closer to the home than pos. For home (0,64,0) and pos
     * (5,64,0), the west neighbour at squared distance 16 is closer than 25 and is checked, while
     * the east one at 36 is skipped; one non-air such neighbour is enough.
     */
    private static boolean touchesLikelyDoorway(ServerLevel level, BlockPos pos, BlockPos home) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos wall = pos.relative(direction);
            if (wall.distSqr(home) >= pos.distSqr(home)) {
                continue;
            }
            if (!level.getBlockState(wall).isAir()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks a surface point 20..30 blocks from the watcher, within 40 degrees either side of the
     * direction toward the player, giving up after 24 tries.
     */
    private static BlockPos findBaitDiamondPosition(ServerLevel level, ServerPlayer player, BlockPos watcherPos) {
        Vec3 origin = Vec3.atCenterOf(watcherPos);
        Vec3 toPlayer = player.position().subtract(origin);
        // When the player stands almost on the watcher's block centre, the direction to them is
        // near zero and gives no usable angle, so the player's look vector is used instead.
        if (toPlayer.lengthSqr() < 0.01D) {
            toPlayer = player.getLookAngle();
        }
        // atan2(z, x) matches the cos-for-x and sin-for-z layout below, so an angle offset of zero
        // points straight at the player.
        double baseAngle = Math.atan2(toPlayer.z, toPlayer.x);

        for (int attempt = 0; attempt < 24; attempt++) {
            double distance = 20 + level.random.nextInt(11);
            double angle = baseAngle + (level.random.nextDouble() - 0.5D) * Math.toRadians(80.0D);
            Vec3 candidate = origin.add(Math.cos(angle) * distance, 0.0D, Math.sin(angle) * distance);
            BlockPos surface = StalkerLogic.findSurfaceGround(level, BlockPos.containing(candidate));
            if (surface == null) {
                continue;
            }
            // The check uses 3D squared distance to the surface block, so a large height change
            // can reject a point whose horizontal distance was in range. 20 squared is 400 and 31
            // squared is 961.
            if (surface.distSqr(watcherPos) >= 20.0D * 20.0D && surface.distSqr(watcherPos) <= 31.0D * 31.0D) {
                return surface;
            }
        }
        return null;
    }

    /**
     * Places the watcher under tree cover found with the arguments 70 and 150, or on the surface
     * 100 blocks behind the player's look. It then binds the watcher to the player and hands it
     * the player's home, when one is known.
     */
    private static int spawnWatcher(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        NightWatcherEntity watcher = getOrSpawnWatcher(player);
        ServerLevel level = player.serverLevel();

        Optional<BlockPos> cover = StalkerLogic.findTreeCover(level, player, 70, 150);
        if (cover.isPresent()) {
            watcher.moveTo(cover.get().getX() + 0.5D, cover.get().getY(), cover.get().getZ() + 0.5D, player.getYRot(), 0.0F);
        } else {
            Vec3 spawn = player.position().add(player.getLookAngle().normalize().scale(-100.0D));
            BlockPos surface = StalkerLogic.findSurfaceGround(level, BlockPos.containing(spawn));
            // getOrSpawnWatcher has already placed or found the watcher before this failure
            // branch, so on failure the watcher stays where it was put.
            if (surface == null) {
                source.sendFailure(Component.literal("No surface spawn spot found."));
                return 0;
            }
            watcher.moveTo(surface.getX() + 0.5D, surface.getY(), surface.getZ() + 0.5D, player.getYRot(), 0.0F);
        }

        watcher.setTargetPlayerId(player.getUUID());
        watcher.setCommandSpawned(true);
        StalkerLogic.getHome(player).ifPresent(watcher::setRememberedHome);
        source.sendSuccess(() -> Component.literal("The Night Watcher is now stalking."), true);
        return 1;
    }

    /**
     * Keeps one watcher on the server. A live watcher in the player's level is reused and given
     * this player as target; one in any other level is discarded and a new one is spawned 100
     * blocks behind the player's look, or at the player when no surface is found.
     */
    private static NightWatcherEntity getOrSpawnWatcher(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Optional<NightWatcherEntity> existing = findServerWatcher(player.server);
        if (existing.isPresent() && existing.get().level() == level) {
            NightWatcherEntity watcher = existing.get();
            cachedWatcherId = watcher.getUUID();
            watcher.setTargetPlayerId(player.getUUID());
            watcher.setCommandSpawned(true);
            return watcher;
        }
        if (existing.isPresent()) {
            NightWatcherEntity oldWatcher = existing.get();
            oldWatcher.discard();
            // The cache is cleared only when it pointed at the discarded watcher, so the next
            // lookup cannot return it.
            if (oldWatcher.getUUID().equals(cachedWatcherId)) {
                cachedWatcherId = null;
            }
        }

        NightWatcherEntity watcher = NIGHT_WATCHER.get().create(level);
        if (watcher == null) {
            // create can return null, and this is treated as fatal rather than carried on as a
            // missing watcher.
            throw new IllegalStateException("Could not create The Night Watcher.");
        }
        watcher.setTargetPlayerId(player.getUUID());
        watcher.setCommandSpawned(true);
        Vec3 spawn = player.position().add(player.getLookAngle().normalize().scale(-100.0D));
        BlockPos surface = StalkerLogic.findSurfaceGround(level, BlockPos.containing(spawn));
        if (surface == null) {
            surface = player.blockPosition();
        }
        watcher.moveTo(surface.getX() + 0.5D, surface.getY(), surface.getZ() + 0.5D, player.getYRot(), 0.0F);
        level.addFreshEntity(watcher);
        cachedWatcherId = watcher.getUUID();
        return watcher;
    }

    /**
     * The tick-time wrapper skips the respawn window so getOrSpawnBenjamin never throws from
     * playerTick.
     */
    private static void ensureBenjamin(ServerLevel level, ServerPlayer player) {
        if (isBenjaminRespawning(player)) {
            return;
        }
        getOrSpawnBenjamin(level, player);
    }

    /**
     * Callers must check isBenjaminRespawning first, because during the window this throws. An
     * existing Benjamin is reused, and one whose owner id has both halves at zero is given this
     * player as owner.
     */
    private static BenjaminEntity getOrSpawnBenjamin(ServerLevel level, ServerPlayer player) {
        if (isBenjaminRespawning(player)) {
            throw new IllegalStateException("Benjamin is respawning.");
        }
        Optional<BenjaminEntity> existing = findServerBenjamin(player.server);
        if (existing.isPresent()) {
            BenjaminEntity benjamin = existing.get();
            cachedBenjaminId = benjamin.getUUID();
            if (benjamin.getOwnerId().getLeastSignificantBits() == 0L
                    && benjamin.getOwnerId().getMostSignificantBits() == 0L) {
                benjamin.setOwner(player);
            }
            return benjamin;
        }

        BenjaminEntity benjamin = BENJAMIN.get().create(level);
        if (benjamin == null) {
            throw new IllegalStateException("Could not create Benjamin.");
        }
        benjamin.setOwner(player);
        // Reads back the item stacks saved to this player by benjaminDied, so a respawned Benjamin
        // gets the inventory he died with. Each entry is parsed with the level's registry access.
        List<ItemStack> items = player.getPersistentData().getList("NightWatcherBenjaminItems", Tag.TAG_COMPOUND).stream()
                .map(tag -> ItemStack.parseOptional(level.registryAccess(), (CompoundTag) tag)).toList();
        if (!items.isEmpty()) {
            benjamin.restoreItemSnapshot(items);
        }
        // Spawns two blocks behind the player's look direction, at the player's feet height and
        // not a searched surface.
        Vec3 spawn = player.position().add(player.getLookAngle().normalize().scale(-2.0D));
        benjamin.moveTo(spawn.x, player.getY(), spawn.z, player.getYRot(), 0.0F);
        level.addFreshEntity(benjamin);
        cachedBenjaminId = benjamin.getUUID();
        return benjamin;
    }

    /**
     * Looks up the cached UUID in every level first; only a live match counts. Otherwise it
     * gathers every live watcher in all levels within worldBounds, keeps the first and discards
     * the rest, then caches the survivor.
     */
    private static Optional<NightWatcherEntity> findServerWatcher(MinecraftServer server) {
        if (cachedWatcherId != null) {
            for (ServerLevel level : server.getAllLevels()) {
                Entity entity = level.getEntity(cachedWatcherId);
                if (entity instanceof NightWatcherEntity watcher && watcher.isAlive()) {
                    return Optional.of(watcher);
                }
            }
            cachedWatcherId = null;
        }

        List<NightWatcherEntity> watchers = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            watchers.addAll(level.getEntitiesOfClass(NightWatcherEntity.class, worldBounds(level), LivingEntity::isAlive));
        }

        Optional<NightWatcherEntity> watcher = keepSingle(watchers);
        watcher.ifPresent(value -> cachedWatcherId = value.getUUID());
        return watcher;
    }

    /**
     * Same two-step lookup for Benjamin, which also enforces one Benjamin per server.
     */
    private static Optional<BenjaminEntity> findServerBenjamin(MinecraftServer server) {
        if (cachedBenjaminId != null) {
            for (ServerLevel level : server.getAllLevels()) {
                Entity entity = level.getEntity(cachedBenjaminId);
                if (entity instanceof BenjaminEntity benjamin && benjamin.isAlive()) {
                    return Optional.of(benjamin);
                }
            }
            cachedBenjaminId = null;
        }

        List<BenjaminEntity> benjamins = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            benjamins.addAll(level.getEntitiesOfClass(BenjaminEntity.class, worldBounds(level), LivingEntity::isAlive));
        }

        Optional<BenjaminEntity> benjamin = keepSingle(benjamins);
        benjamin.ifPresent(value -> cachedBenjaminId = value.getUUID());
        return benjamin;
    }

    /**
     * Keeps the first entity and discards every later one. The list order comes from level
     * iteration and the entity query, so which copy survives is not chosen by any rule here.
     */
    private static <T extends Entity> Optional<T> keepSingle(List<T> entities) {
        if (entities.isEmpty()) {
            return Optional.empty();
        }
        T kept = entities.getFirst();
        for (int i = 1; i < entities.size(); i++) {
            entities.get(i).discard();
        }
        return Optional.of(kept);
    }

    /**
     * A box of ±30,000,000 horizontally and 16 blocks past the build limits, so the class query
     * covers every loaded entity of that type in the level.
     */
    private static AABB worldBounds(ServerLevel level) {
        return new AABB(-30_000_000.0D, level.getMinBuildHeight() - 16.0D, -30_000_000.0D,
                30_000_000.0D, level.getMaxBuildHeight() + 16.0D, 30_000_000.0D);
    }

    /**
     * On login, in order: default sanity to 100, show the current period notice, give the one-time
     * communicator, and spawn or claim Benjamin unless he is respawning. The first-join broadcast
     * and follow order happen once per player, guarded by a persistent flag; the final sync sends
     * the HUD its value.
     */
    @SubscribeEvent
    public void playerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ensureSanity(player);
            updatePeriodMessage(player);
            giveStarterCommunicator(player);
            if (!isBenjaminRespawning(player)) {
                BenjaminEntity benjamin = getOrSpawnBenjamin(player.serverLevel(), player);
                if (!player.getPersistentData().getBoolean("NightWatcherBenjaminFirstJoinMessage")) {
                    player.getPersistentData().putBoolean("NightWatcherBenjaminFirstJoinMessage", true);
                    player.server.getPlayerList().broadcastSystemMessage(BenjaminEntity.joinMessage(), false);
                    benjamin.follow(player);
                }
            }
            syncSanity(player);
        }
    }

    /**
     * Passes the current day time as the new time rather than a later one. Each sleeping player in
     * the level has their bed recorded and gains 10 sanity, followed by a sync.
     */
    @SubscribeEvent
    public void sleepFinished(SleepFinishedTimeEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        long currentTime = level.getDayTime();
        event.setTimeAddition(currentTime);
        for (ServerPlayer player : level.players()) {
            if (player.isSleeping()) {
                rememberSleepingPosition(player);
                restoreSanity(player, 10);
                syncSanity(player);
            }
        }
    }

    /**
     * Server-side only. A Benjamin entering a level replaces any other live Benjamin, which is
     * discarded, and becomes the cached one. Every hostile Mob gets a priority-3 target goal aimed
     * at Benjamin as it joins.
     */
    @SubscribeEvent
    public void entityJoined(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (event.getEntity() instanceof BenjaminEntity benjamin) {
            findServerBenjamin(level.getServer()).filter(other -> other != benjamin).ifPresent(Entity::discard);
            cachedBenjaminId = benjamin.getUUID();
        }
        if (event.getEntity() instanceof Mob mob && mob instanceof Enemy) {
            mob.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
                    mob, BenjaminEntity.class, true
            ));
        }
    }

    /**
     * On Benjamin's death, his item snapshot is saved and every online player loses 60 sanity.
     * Each player gets a respawn time 12000 ticks ahead, which at 20 ticks a second is the 10
     * minutes the broadcast names, and the same ListTag of saved items.
     */
    @SubscribeEvent
    public void benjaminDied(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof BenjaminEntity benjamin) || !(benjamin.level() instanceof ServerLevel level)) {
            return;
        }
        ListTag items = new ListTag();
        benjamin.createItemSnapshot().forEach(stack -> items.add(stack.saveOptional(level.registryAccess())));
        level.getServer().getPlayerList().broadcastSystemMessage(Component.literal("Benjamin will return in 10 minutes."), false);
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            drainSanity(player, 60);
            player.getPersistentData().putLong("NightWatcherBenjaminRespawnGameTime", level.getGameTime() + 12_000L);
            player.getPersistentData().put("NightWatcherBenjaminItems", items);
            syncSanity(player);
        }
    }

    /**
     * Records the bed position from this event only during stalking time, under the same keys that
     * rememberSleepingPosition writes.
     */
    @SubscribeEvent
    public void playerSleepInBed(CanPlayerSleepEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !StalkerLogic.isStalkingTime(player.level())) {
            return;
        }
        BlockPos pos = event.getPos();
        player.getPersistentData().putInt("NightWatcherSleepX", pos.getX());
        player.getPersistentData().putInt("NightWatcherSleepY", pos.getY());
        player.getPersistentData().putInt("NightWatcherSleepZ", pos.getZ());
    }

    /**
     * Only pickups of a diamond flagged as bait count. They cost 10 sanity and set off the ambush
     * of the nearest live watcher within 96 blocks of the player, in the same level.
     */
    @SubscribeEvent
    public void itemPickup(ItemEntityPickupEvent.Post event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)
                || !event.getItemEntity().getPersistentData().getBoolean("NightWatcherBait")) {
            return;
        }

        drainSanity(player, 10);
        syncSanity(player);
        List<NightWatcherEntity> watchers = player.serverLevel().getEntitiesOfClass(
                NightWatcherEntity.class,
                player.getBoundingBox().inflate(96.0D),
                LivingEntity::isAlive
        );
        watchers.stream()
                .min(Comparator.comparingDouble(player::distanceTo))
                .ifPresent(watcher -> watcher.triggerBaitAttack(player));
    }

    /**
     * Shows the notice only when the stored period differs from the current one, so it appears
     * once per switch. A player with no stored value, who reads back an empty string, sees the
     * notice at their first check.
     */
    private static void updatePeriodMessage(ServerPlayer player) {
        boolean stalking = StalkerLogic.isStalkingTime(player.level());
        String current = stalking ? "night" : "safe";
        String previous = player.getPersistentData().getString("NightWatcherPeriod");
        if (current.equals(previous)) {
            return;
        }
        player.getPersistentData().putString("NightWatcherPeriod", current);
        player.displayClientMessage(Component.literal(stalking
                ? "Night time has fallen, find shelter."
                : "Dawn has come. You are safe."), true);
    }

    /**
     * Only a missing key is set to 100; a stored 0 stays 0.
     */
    private static void ensureSanity(ServerPlayer player) {
        if (!player.getPersistentData().contains(SANITY_KEY)) {
            player.getPersistentData().putInt(SANITY_KEY, 100);
        }
    }

    /**
     * Clamps on read to 0..100 as well, so a value written out of range elsewhere still reads back
     * inside it.
     */
    public static int getSanity(ServerPlayer player) {
        ensureSanity(player);
        return Math.max(0, Math.min(100, player.getPersistentData().getInt(SANITY_KEY)));
    }

    /**
     * Never goes below 0. For example 8 - 10 stores 0. Each drain then runs the low-sanity check,
     * so a drain to zero can start the climax at once.
     */
    public static void drainSanity(ServerPlayer player, int amount) {
        ensureSanity(player);
        player.getPersistentData().putInt(SANITY_KEY, Math.max(0, getSanity(player) - amount));
        triggerLowSanityEventIfNeeded(player);
    }

    public static void syncPlayerSanity(ServerPlayer player) {
        syncSanity(player);
    }

    /**
     * Caps at 100. Unlike drainSanity, it does not run the low-sanity check.
     */
    private static void restoreSanity(ServerPlayer player, int amount) {
        ensureSanity(player);
        player.getPersistentData().putInt(SANITY_KEY, Math.min(100, getSanity(player) + amount));
    }

    /**
     * A stored 0 or missing value means not respawning. Otherwise Benjamin stays away until the
     * level's game time reaches the stored tick.
     */
    private static boolean isBenjaminRespawning(ServerPlayer player) {
        long respawnAt = player.getPersistentData().getLong("NightWatcherBenjaminRespawnGameTime");
        return respawnAt > 0L && player.serverLevel().getGameTime() < respawnAt;
    }

    /**
     * The flag is set before the item is given, so this runs once per player. A full inventory
     * drops the item at the player instead.
     */
    private static void giveStarterCommunicator(ServerPlayer player) {
        if (player.getPersistentData().getBoolean("NightWatcherStarterCommunicator")) {
            return;
        }
        player.getPersistentData().putBoolean("NightWatcherStarterCommunicator", true);
        ItemStack communicator = new ItemStack(DISTANCE_COMMUNICATOR.get());
        if (!player.getInventory().add(communicator)) {
            player.drop(communicator, false);
        }
    }

    /**
     * Adds up a per-5-second sanity change. Darkness at light 4 or less costs 2 whether or not the
     * player is sheltered; light 5..7 costs 1 only outside shelter. Bright light, shelter, an
     * owned Benjamin within 12 blocks and sleeping each add points.
     */
    private static void updateSanity(ServerPlayer player) {
        ensureSanity(player);
        int sanity = getSanity(player);
        boolean sheltered = StalkerLogic.isSheltered(player.level(), player.blockPosition());
        int light = player.level().getMaxLocalRawBrightness(player.blockPosition());
        boolean nearBenjamin = !player.level().getEntitiesOfClass(
                BenjaminEntity.class,
                player.getBoundingBox().inflate(12.0D),
                benjamin -> benjamin.isAlive() && benjamin.getOwnerId().equals(player.getUUID())
        ).isEmpty();

        // Example: at light 3, awake, sheltered, with Benjamin near, the change is -2 + 1 + 2 =
        // +1. At light 12 outside, alone, it is +1; at light 6, unsheltered and alone, it is -1.
        int delta = 0;
        if (light <= 4 && !player.isSleeping()) {
            delta -= 2;
        } else if (light <= 7 && !sheltered && !player.isSleeping()) {
            delta -= 1;
        }
        if (light >= 11) {
            delta += 1;
        }
        if (sheltered) {
            delta += 1;
        }
        if (nearBenjamin) {
            delta += 2;
        }
        if (player.isSleeping()) {
            delta += 2;
        }

        sanity += delta;
        player.getPersistentData().putInt(SANITY_KEY, Math.max(0, Math.min(100, sanity)));
        triggerLowSanityEventIfNeeded(player);
    }

    /**
     * Returns early until the stored next-event tick has passed; with no stored value that is 0,
     * so it runs at once. Benjamin counts as near here within 16 blocks, wider than the 12 used by
     * updateSanity.
     */
    private static void runSmallSanityEvent(ServerPlayer player) {
        if (player.level().isClientSide() || player.serverLevel().getGameTime() < player.getPersistentData().getLong("NightWatcherNextSmallEvent")) {
            return;
        }

        ServerLevel level = player.serverLevel();
        boolean night = StalkerLogic.isStalkingTime(level);
        boolean dark = level.getMaxLocalRawBrightness(player.blockPosition()) <= 7;
        boolean sheltered = StalkerLogic.isSheltered(level, player.blockPosition());
        boolean hasCommunicator = player.getInventory().contains(new ItemStack(DISTANCE_COMMUNICATOR.get()));
        boolean benjaminNear = !level.getEntitiesOfClass(
                BenjaminEntity.class,
                player.getBoundingBox().inflate(16.0D),
                benjamin -> benjamin.isAlive() && benjamin.getOwnerId().equals(player.getUUID())
        ).isEmpty();

        // The chance out of 100 is 4 plus each bad condition, so the worst case of night, dark,
        // unsheltered and alone gives 4 + 8 + 8 + 5 + 4 = 29. A miss waits 600..1199 ticks before
        // the next try.
        int chance = 4;
        if (night) {
            chance += 8;
        }
        if (dark) {
            chance += 8;
        }
        if (!sheltered) {
            chance += 5;
        }
        if (!benjaminNear) {
            chance += 4;
        }
        if (level.random.nextInt(100) >= chance) {
            player.getPersistentData().putLong(
                    "NightWatcherNextSmallEvent",
                    level.getGameTime() + 600 + level.random.nextInt(600)
            );
            return;
        }

        // Draws one of five scares. A scare whose condition fails falls through to the shadow
        // message, and a roll of 4 always gives the shadow. Every hit drains 10 and delays the
        // next try 900..1799 ticks.
        int event = level.random.nextInt(5);
        int drain = 10;
        Component message = Component.literal("The air goes still.");
        SoundEvent sound = SoundEvents.AMBIENT_CAVE.value();
        float pitch = 0.75F;

        if (event == 0 && dark) {
            message = Component.literal("You hear breathing behind you.");
            sound = SoundEvents.WARDEN_AMBIENT;
            pitch = 0.6F;
        } else if (event == 1 && night) {
            message = Component.literal("Something knocks nearby.");
            sound = SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR;
            pitch = 0.85F;
        } else if (event == 2 && hasCommunicator) {
            message = Component.literal("The communicator clicks by itself.");
            sound = SoundEvents.LEVER_CLICK;
            pitch = 0.55F;
        } else if (event == 3 && !benjaminNear) {
            message = Component.literal("You feel worse when Benjamin is far away.");
            sound = SoundEvents.SOUL_ESCAPE.value();
            pitch = 0.7F;
        } else {
            message = Component.literal("A shadow moves where nothing should move.");
            sound = SoundEvents.ENDERMAN_STARE;
            pitch = 0.7F;
        }

        drainSanity(player, drain);
        syncSanity(player);
        player.displayClientMessage(message, true);
        level.playSound(null, player.blockPosition(), sound, SoundSource.AMBIENT, 0.9F, pitch);
        player.getPersistentData().putLong(
                "NightWatcherNextSmallEvent",
                level.getGameTime() + 900 + level.random.nextInt(900)
        );
    }

    /**
     * Above 25 the flag is cleared, which re-arms the climax. It fires only when sanity reaches
     * exactly 0 and the flag is clear, so a player must climb above 25 before it can fire again.
     */
    private static void triggerLowSanityEventIfNeeded(ServerPlayer player) {
        int sanity = getSanity(player);
        if (sanity > 25) {
            player.getPersistentData().putBoolean("NightWatcherLowSanityTriggered", false);
            return;
        }
        if (sanity > 0 || player.getPersistentData().getBoolean("NightWatcherLowSanityTriggered")) {
            return;
        }

        player.getPersistentData().putBoolean("NightWatcherLowSanityTriggered", true);
        // Starts the 800-tick action-bar text that keepLowSanityActionbar shows.
        player.getPersistentData().putLong("NightWatcherLowSanityTextUntil", player.serverLevel().getGameTime() + 800);

        NightWatcherEntity watcher = getOrSpawnWatcher(player);
        Vec3 look = player.getLookAngle().normalize();
        // (-z, 0, x) is the look direction turned 90 degrees in the horizontal plane. With a
        // random sign, the watcher appears 24 blocks ahead, 7 blocks to the left or right and 14
        // blocks up, facing the player.
        Vec3 side = new Vec3(-look.z, 0.0D, look.x).normalize().scale(player.serverLevel().random.nextBoolean() ? 7.0D : -7.0D);
        Vec3 position = player.position().add(look.scale(24.0D)).add(side).add(0.0D, 14.0D, 0.0D);
        watcher.moveTo(position.x, position.y, position.z, player.getYRot() + 180.0F, 0.0F);
        watcher.beginLowSanityEvent(player);

        // Sets clear time 0 and a 12000-tick weather spell of rain and thunder across the whole
        // level. It then plays DAISY_BELL at the player and sends 860 warning ticks and 60 glitch
        // ticks to the client.
        player.serverLevel().setWeatherParameters(0, 12_000, true, true);
        player.serverLevel().playSound(null, player.blockPosition(), DAISY_BELL.get(), SoundSource.AMBIENT, 2.0F, 0.82F);
        PacketDistributor.sendToPlayer(player, new LowSanityVisualSync(860, 60));
    }

    /**
     * Shown while the stored end tick is still ahead of the level's game time.
     */
    private static void keepLowSanityActionbar(ServerPlayer player) {
        if (player.getPersistentData().getLong("NightWatcherLowSanityTextUntil") > player.serverLevel().getGameTime()) {
            player.displayClientMessage(Component.literal("it is coming"), true);
        }
    }

    /**
     * Sends the clamped value so the client never gets one outside 0..100.
     */
    private static void syncSanity(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new SanitySync(getSanity(player)));
    }

    /**
     * The three handlers below only pass the payload fields to ClientEvents, whose methods are
     * called only on the client, since all three payloads are registered as play-to-client.
     */
    private void handleSanitySync(SanitySync message, IPayloadContext context) {
        ClientEvents.setSanity(message.sanity());
    }

    private void handleLowSanityVisual(LowSanityVisualSync message, IPayloadContext context) {
        ClientEvents.startLowSanityVisuals(message.warningTicks(), message.glitchTicks());
    }

    private void handleWatcherVision(WatcherVisionSync message, IPayloadContext context) {
        ClientEvents.startWatcherVision(message.entityId(), message.ticks());
    }

    /**
     * Every tick while asleep, it copies the sleeping position into the same three keys the bed
     * event writes.
     */
    private static void rememberSleepingPosition(ServerPlayer player) {
        if (!player.isSleeping()) {
            return;
        }
        player.getSleepingPos().ifPresent(pos -> {
            player.getPersistentData().putInt("NightWatcherSleepX", pos.getX());
            player.getPersistentData().putInt("NightWatcherSleepY", pos.getY());
            player.getPersistentData().putInt("NightWatcherSleepZ", pos.getZ());
        });
    }

    /**
     * Sanity payload with a single var-int; values 0..100 fit in one byte.
     */
    private record SanitySync(int sanity) implements CustomPacketPayload {
        private static final CustomPacketPayload.Type<SanitySync> TYPE =
                new CustomPacketPayload.Type<>(TheNightWatcher.id("sanity_sync"));
        private static final StreamCodec<RegistryFriendlyByteBuf, SanitySync> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, SanitySync::sanity, SanitySync::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Durations in ticks for the client's warning and glitch effects, encoded as two var-ints in
     * the order of the record fields.
     */
    private record LowSanityVisualSync(int warningTicks, int glitchTicks) implements CustomPacketPayload {
        private static final CustomPacketPayload.Type<LowSanityVisualSync> TYPE =
                new CustomPacketPayload.Type<>(TheNightWatcher.id("low_sanity_visual"));
        private static final StreamCodec<RegistryFriendlyByteBuf, LowSanityVisualSync> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, LowSanityVisualSync::warningTicks,
                        ByteBufCodecs.VAR_INT, LowSanityVisualSync::glitchTicks,
                        LowSanityVisualSync::new
                );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Network entity id of the watcher, valid only in the receiving client's current level, and
     * the vision length in ticks.
     */
    private record WatcherVisionSync(int entityId, int ticks) implements CustomPacketPayload {
        private static final CustomPacketPayload.Type<WatcherVisionSync> TYPE =
                new CustomPacketPayload.Type<>(TheNightWatcher.id("watcher_vision"));
        private static final StreamCodec<RegistryFriendlyByteBuf, WatcherVisionSync> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, WatcherVisionSync::entityId,
                        ByteBufCodecs.VAR_INT, WatcherVisionSync::ticks,
                        WatcherVisionSync::new
                );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * A reply waiting for the player's tickCount to reach sendAtTick; compared against the same
     * player's tickCount in playerTick.
     */
    private record PendingCommunicatorResponse(int sendAtTick, Component message) {
    }

    /**
     * Stores the raw chat text, because executeDelayedBenjaminChat lower-cases it again and passes
     * the original to Benjamin's answer.
     */
    private record PendingBenjaminResponse(int sendAtTick, String rawMessage) {
    }
}
