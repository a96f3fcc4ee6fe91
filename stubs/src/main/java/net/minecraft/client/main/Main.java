// Stand-in host for Minecraft 1.21.1 (not the game itself): loads the mod, makes a small world, ticks it and reads console lines.
package net.minecraft.client.main;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.StreamSupport;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Main {
    public static final List<String> LOG = new ArrayList<>();
    private static final Set<String> WARNED = new HashSet<>();
    private static final String END_OF_INPUT = "\u0004";
    public static MinecraftServer server;
    public static ServerPlayer player;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        boot(args[0]);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
            }
            lines.add(END_OF_INPUT);
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long nextTick = System.currentTimeMillis() + 50L;
            String line = lines.poll();
            if (END_OF_INPUT.equals(line)) {
                return;
            } else if (line != null) {
                run(line);
            }
            tick(1);
            Thread.sleep(Math.max(0L, nextTick - System.currentTimeMillis()));
        }
    }

    public static void print(String line) {
        LOG.add(line);
        System.out.println(line);
    }

    public static void warnIfMissing(String path) {
        if (Main.class.getClassLoader().getResource(path) == null && WARNED.add(path)) {
            print("[warn] missing resource " + path);
        }
    }

    public static void boot(String modClassName) throws Exception {
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        Class<?> modClass = Class.forName(modClassName);
        Mod mod = modClass.getAnnotation(Mod.class);
        Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(resource("META-INF/neoforge.mods.toml").readAllBytes(), StandardCharsets.UTF_8));
        if (mod == null || !modId.find() || !mod.value().equals(modId.group(1))) {
            throw new IllegalStateException(modClassName + " is not the @Mod that META-INF/neoforge.mods.toml names");
        }
        String namespace = mod.value();
        IEventBus modBus = BusBuilder.builder().build();
        modClass.getConstructor(IEventBus.class, Dist.class).newInstance(modBus, Dist.CLIENT);
        print("[load] constructed " + modClass.getSimpleName() + " (" + namespace + ")");
        modBus.post(new RegisterEvent());
        print("[load] entity types: " + ids(BuiltInRegistries.ENTITY_TYPE, namespace));
        print("[load] items: " + ids(BuiltInRegistries.ITEM, namespace));
        print("[load] sounds: " + ids(BuiltInRegistries.SOUND_EVENT, namespace));
        print("[load] attributes: " + modBus.post(new EntityAttributeCreationEvent()).getTypes().stream().map(BuiltInRegistries.ENTITY_TYPE::getKey).toList());
        for (ResourceLocation tab : CreativeModeTabs.ALL) {
            print("[load] tab " + tab.path() + ": " + modBus.post(new BuildCreativeModeTabContentsEvent(tab)).getEntries());
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        print("[load] payloads: " + PayloadRegistrar.TO_CLIENT.keySet());
        Minecraft minecraft = Minecraft.getInstance();
        modBus.post(new EntityRenderersEvent.RegisterRenderers()).getProviders().forEach((type, provider) -> {
            EntityRenderer<?> renderer = provider.create(new EntityRendererProvider.Context());
            minecraft.renderers.put(type, renderer);
            ResourceLocation texture = renderer.getTextureLocation(null);
            print("[load] renderer " + BuiltInRegistries.ENTITY_TYPE.getKey(type) + ": " + renderer.getClass().getSimpleName() + " with " + texture);
            warnIfMissing("assets/" + texture.namespace() + "/" + texture.path());
        });
        checkAssets(namespace);
        server = new MinecraftServer();
        CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        print("[load] commands: " + dispatcher.getRoots().stream().map(root -> "/" + ((LiteralArgumentBuilder<?>) root).getLiteral()).toList());
        registerHostCommands(dispatcher);
        player = new ServerPlayer(server, "Player");
        BlockPos spawn = server.overworld().getSharedSpawnPos();
        player.moveTo(spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D);
        server.overworld().addFreshEntity(player);
        minecraft.level = server.overworld();
        minecraft.player = player;
        print("Player joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            Minecraft.getInstance().tick();
        }
    }

    public static void run(String line) {
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
        } else if (!line.isBlank()) {
            print("<" + player.getScoreboardName() + "> " + line);
            NeoForge.EVENT_BUS.post(new ServerChatEvent(player, Component.literal(line)));
        }
    }

    private static InputStream resource(String path) {
        return Main.class.getClassLoader().getResourceAsStream(path);
    }

    private static JsonObject json(String path) {
        InputStream in = resource(path);
        return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static List<ResourceLocation> ids(Registry<?> registry, String namespace) {
        return registry.keySet().stream().filter(id -> id.namespace().equals(namespace)).toList();
    }

    private static void checkAssets(String namespace) {
        JsonObject sounds = json("assets/" + namespace + "/sounds.json");
        for (ResourceLocation sound : ids(BuiltInRegistries.SOUND_EVENT, namespace)) {
            if (sounds == null || !sounds.has(sound.path())) {
                print("[warn] sound " + sound + " has no entry in sounds.json");
                continue;
            }
            sounds.getAsJsonObject(sound.path()).getAsJsonArray("sounds").forEach(file -> {
                ResourceLocation name = ResourceLocation.tryParse(file.getAsString());
                warnIfMissing("assets/" + name.namespace() + "/sounds/" + name.path() + ".ogg");
            });
        }
        for (ResourceLocation item : ids(BuiltInRegistries.ITEM, namespace)) {
            String modelPath = "assets/" + namespace + "/models/item/" + item.path() + ".json";
            JsonObject model = json(modelPath);
            if (model == null) {
                warnIfMissing(modelPath);
                continue;
            }
            ResourceLocation texture = ResourceLocation.tryParse(model.getAsJsonObject("textures").get("layer0").getAsString());
            warnIfMissing("assets/" + texture.namespace() + "/textures/" + texture.path() + ".png");
        }
    }

    private static void registerHostCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        Minecraft minecraft = Minecraft.getInstance();
        dispatcher.register(Commands.literal("time").then(Commands.literal("set").then(Commands.argument("ticks", StringArgumentType.word()).executes(context -> {
            server.overworld().setDayTime(Long.parseLong(word(context, "ticks")));
            print("Set the time to " + server.overworld().getDayTime());
            return 1;
        }))));
        dispatcher.register(Commands.literal("tp").then(position(point -> {
            player.teleportTo(point.x, point.y, point.z);
            print("Teleported " + player.getScoreboardName() + " to " + point.x + ", " + point.y + ", " + point.z);
        })));
        dispatcher.register(Commands.literal("look").then(position(point -> {
            Vec3 way = point.subtract(player.getEyePosition());
            player.setYRot((float) Math.toDegrees(Math.atan2(-way.x, way.z)));
            player.setXRot((float) -Math.toDegrees(Math.atan2(way.y, Math.sqrt(way.x * way.x + way.z * way.z))));
            print("Facing " + point.x + ", " + point.y + ", " + point.z);
        })));
        dispatcher.register(Commands.literal("give").then(Commands.argument("item", StringArgumentType.word())
                .executes(context -> give(context, 1))
                .then(Commands.argument("count", StringArgumentType.word()).executes(context -> give(context, Integer.parseInt(word(context, "count")))))));
        dispatcher.register(Commands.literal("summon").then(Commands.argument("entity", StringArgumentType.word()).executes(context -> {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.tryParse(word(context, "entity")));
            Entity entity = type == null ? null : type.create(server.overworld());
            if (entity == null) {
                throw new CommandSyntaxException("Unable to summon entity");
            }
            entity.moveTo(player.getX() + 5.0D, player.getY(), player.getZ());
            server.overworld().addFreshEntity(entity);
            print("Summoned new " + entity.getScoreboardName());
            return 1;
        })));
        dispatcher.register(Commands.literal("kill").then(Commands.argument("name", StringArgumentType.word()).executes(context -> {
            LivingEntity target = named(context);
            target.hurt(target.damageSources().genericKill(), Float.MAX_VALUE);
            return 1;
        })));
        dispatcher.register(Commands.literal("use").executes(context -> {
            ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
            if (held.isEmpty() || player.getCooldowns().isOnCooldown(held.getItem())) {
                return 0;
            }
            player.setItemInHand(InteractionHand.MAIN_HAND, held.getItem().use(player.level(), player, InteractionHand.MAIN_HAND).getObject());
            return 1;
        }).then(Commands.argument("name", StringArgumentType.word()).executes(context -> {
            named(context).interact(player, InteractionHand.MAIN_HAND);
            return 1;
        })));
        dispatcher.register(Commands.literal("drop").executes(context -> {
            ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
            if (held.isEmpty()) {
                return 0;
            }
            player.drop(held.copyWithCount(1), false);
            held.shrink(1);
            print("[drop] 1 " + held.getItem());
            return 1;
        }));
        dispatcher.register(Commands.literal("sleep").executes(context -> {
            ServerLevel level = server.overworld();
            BlockPos bed = StreamSupport.stream(BlockPos.betweenClosed(player.blockPosition().offset(-8, -2, -8), player.blockPosition().offset(8, 2, 8)).spliterator(), false)
                    .filter(pos -> level.getBlockState(pos).getBlock() instanceof BedBlock && level.getBlockState(pos).getValue(BedBlock.PART) == BedPart.HEAD)
                    .min(Comparator.comparingDouble(pos -> pos.distSqr(player.blockPosition())))
                    .orElseThrow(() -> new CommandSyntaxException("There is no bed nearby"));
            NeoForge.EVENT_BUS.post(new CanPlayerSleepEvent(player, bed));
            long time = level.getDayTime() % 24000L;
            if (time < 12542L || time > 23459L) {
                print("You can sleep only at night or during thunderstorms");
                return 0;
            }
            player.startSleeping(bed);
            print("[sleep] " + player.getScoreboardName() + " lies down in the bed");
            return 1;
        }));
        dispatcher.register(Commands.literal("options").executes(context -> {
            minecraft.setScreen(new OptionsScreen(null, minecraft.options));
            return 1;
        }));
        dispatcher.register(Commands.literal("click").then(Commands.argument("label", StringArgumentType.greedyString()).executes(context -> {
            String label = word(context, "label");
            Button button = minecraft.screen == null ? null : minecraft.screen.children().stream()
                    .filter(child -> child.getMessage().getString().equalsIgnoreCase(label)).findFirst().orElse(null);
            if (button == null) {
                throw new CommandSyntaxException("No button labelled " + label);
            }
            button.onPress();
            return 1;
        })));
        dispatcher.register(Commands.literal("close").executes(context -> {
            if (minecraft.screen != null) {
                minecraft.screen.onClose();
            }
            return 1;
        }));
        dispatcher.register(Commands.literal("screen").executes(context -> {
            minecraft.lastFrame.forEach(text -> print("[screen] " + text));
            return 1;
        }));
    }

    private static String word(CommandContext<CommandSourceStack> context, String name) {
        return StringArgumentType.getString(context, name);
    }

    private static RequiredArgumentBuilder<CommandSourceStack, String> position(Consumer<Vec3> action) {
        return Commands.argument("x", StringArgumentType.word()).then(Commands.argument("y", StringArgumentType.word())
                .then(Commands.argument("z", StringArgumentType.word()).executes(context -> {
                    action.accept(new Vec3(Double.parseDouble(word(context, "x")), Double.parseDouble(word(context, "y")), Double.parseDouble(word(context, "z"))));
                    return 1;
                })));
    }

    private static int give(CommandContext<CommandSourceStack> context, int count) throws CommandSyntaxException {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(word(context, "item")));
        if (item == null || item == Items.AIR) {
            throw new CommandSyntaxException("Unknown item " + word(context, "item"));
        }
        Inventory inventory = player.getInventory();
        inventory.add(new ItemStack(item, count));
        for (int slot = inventory.items.size() - 1; slot >= 0; slot--) {
            if (inventory.items.get(slot).is(item)) {
                inventory.selected = slot;
            }
        }
        print("Gave " + count + " [" + item + "] to " + player.getScoreboardName() + " (now held)");
        return 1;
    }

    private static LivingEntity named(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        String name = word(context, "name");
        return server.overworld().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(30_000_000.0D),
                        entity -> entity != player && entity.getScoreboardName().equalsIgnoreCase(name))
                .stream().min(Comparator.comparingDouble(player::distanceToSqr))
                .orElseThrow(() -> new CommandSyntaxException("No entity was found"));
    }
}
