// Stand-in for the host (the game with the Fabric loader): starts the mod's entrypoints, a server with one player, and the tick.
package net.fabricmc.loader.impl.launch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1132;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_5321;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7471;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Does the host's part: reads fabric.mod.json, creates the entrypoints (once per process, as the
 * game does), creates a server with the overworld, the nether and each dimension shipped under
 * data/NS/dimension/, fires command registration (adding the game's /spawnpoint and /time add),
 * joins one player with permission level 2 in the level asked for, and runs the tick.
 * {@link #main} reads commands and chat from standard input and prints what the player receives;
 * tests drive an instance directly.
 */
public final class Launcher {
    public static final int TICKS_PER_SECOND = 20;
    private static boolean initialized;
    private static volatile Launcher current;

    private final class_1132 server = new class_1132();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final class_3244 handler;
    private final PrintStream out;
    private class_3222 player;
    private int printed;
    private Object lastPayload;

    private Launcher(String playerName, String levelId, PrintStream out) {
        this.out = out;
        current = this;
        server.addLevel(class_1937.field_25179, class_1937.Terrain.OVERWORLD);
        server.addLevel(class_1937.field_25180, class_1937.Terrain.NETHER);
        for (Map.Entry<String, JsonObject> dimension : resources("dimension").entrySet()) {
            server.addLevel(class_5321.method_29179(class_7924.field_41223, class_2960.method_60655(dimension.getKey().split(":")[0], dimension.getKey().split(":")[1])), terrain(dimension.getValue()));
        }
        class_3218 level = null;
        List<String> known = new ArrayList<>();
        for (class_3218 each : server.method_3738()) {
            String id = each.method_27983().method_29177().toString();
            known.add(id);
            if (id.equals(levelId)) {
                level = each;
            }
        }
        if (level == null) {
            throw new IllegalArgumentException("Unknown dimension " + levelId + "; known: " + String.join(", ", known));
        }
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
        // Two of the game's own commands: a respawn point where the player stands, as a bed gives, and days passing.
        dispatcher.register(class_2170.method_9247("spawnpoint").executes(context -> {
            class_3222 source = context.getSource().method_9207();
            source.setSpawnPoint(source.method_51469().method_27983(), source.method_24515());
            source.method_43496(class_2561.method_43470("Set spawn point to " + source.method_24515() + " in " + source.method_51469().method_27983().method_29177()));
            return 1;
        }));
        dispatcher.register(class_2170.method_9247("time").then(class_2170.method_9247("add").then(class_2170.method_9244("ticks", IntegerArgumentType.integer(0, Integer.MAX_VALUE)).executes(context -> {
            int ticks = IntegerArgumentType.getInteger(context, "ticks");
            for (class_3218 each : server.method_3738()) {
                each.addTimeOfDay(ticks);
            }
            context.getSource().method_9207().method_43496(class_2561.method_43470("Added " + ticks + " to the time of day"));
            return 1;
        }))));

        player = new class_3222(server, level, new GameProfile(UUID.randomUUID(), playerName));
        player.setPermissionLevel(2);
        player.method_5808(0.5, class_1937.Terrain.GROUND_Y + 1, 0.5, 0.0F, 0.0F);
        server.method_3760().add(player);
        level.method_8649(player);
        handler = new class_3244(player);
        ClientPlayNetworking.connect(player);
        ServerPlayConnectionEvents.JOIN.invoker().onJoin(handler, null, server);
        class_638 clientWorld = new class_638(level.method_27983(), level.terrain());
        class_310.method_1551().join(server, clientWorld, new class_746(clientWorld, player.method_7334(), new class_634()));
        ClientPlayConnectionEvents.JOIN.invoker().onJoin(class_310.method_1551().method_1562(), null, class_310.method_1551());
        flush();
    }

    /** Starts the mod (the first time) and a new server with one player of that name; out, if not null, gets what the player receives. */
    public static Launcher start(String playerName, PrintStream out) {
        return start(playerName, "minecraft:overworld", out);
    }

    /** As above, with the player in the level of that id; an unknown id throws, naming the known ones. */
    public static synchronized Launcher start(String playerName, String dimension, PrintStream out) {
        if (!initialized) {
            initialized = true;
            ClientPlayNetworking.addDeliveryListener(payload -> {
                Launcher launcher = current;
                // A payload repeated tick after tick (the mod resends some every tick) prints once.
                if (launcher != null && launcher.out != null && !payload.equals(launcher.lastPayload)) {
                    launcher.out.println("[client] received " + payload);
                }
                if (launcher != null) {
                    launcher.lastPayload = payload;
                }
            });
            class_310.method_1551().addScreenListener(screen -> {
                Launcher launcher = current;
                if (launcher != null && launcher.out != null && screen != null) {
                    launcher.out.println("[client] screen opened: " + screen.title().getString());
                }
            });
            JsonObject mod = read("fabric.mod.json");
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            for (String name : entrypoints(entrypoints, "main")) {
                ((ModInitializer) create(name)).onInitialize();
            }
            for (String name : entrypoints(entrypoints, "client")) {
                ((ClientModInitializer) create(name)).onInitializeClient();
            }
        }
        return new Launcher(playerName, dimension, out);
    }

    public static void main(String[] args) throws InterruptedException {
        Launcher launcher;
        try {
            launcher = start(args.length > 0 ? args[0] : "Player", args.length > 1 ? args[1] : "minecraft:overworld", System.out);
        } catch (IllegalArgumentException e) {
            System.out.println(e.getMessage());
            return;
        }
        LinkedBlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    input.add(line);
                }
            } catch (IOException e) {
                // End of input as well.
            }
            input.add("\0");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long start = System.nanoTime();
            String line = input.poll();
            if ("\0".equals(line)) {
                break;
            }
            if (line != null && !line.isBlank()) {
                launcher.out.println("> " + line);
                launcher.type(line);
            }
            launcher.tick(1);
            // The connection closed (the mod's AFK kick, say): the player leaves the world, as in the game.
            if (launcher.handler.disconnectReason() != null) {
                launcher.out.println("[disconnected] " + launcher.handler.disconnectReason().getString());
                break;
            }
            long sleep = 1000 / TICKS_PER_SECOND - (System.nanoTime() - start) / 1_000_000;
            if (sleep > 0) {
                Thread.sleep(sleep);
            }
        }
        launcher.stop();
    }

    public MinecraftServer server() {
        return server;
    }

    public class_3222 player() {
        return player;
    }

    /** Runs a command line (with or without its slash) as the player, at its permission level; throws when it does not parse or is refused. */
    public int command(String line) throws CommandSyntaxException {
        try {
            return dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, new class_2168(player, player.permissionLevel()));
        } finally {
            flush();
        }
    }

    /** The player says this line in chat. */
    public void chat(String line) {
        player.method_43496(class_2561.method_43470("<" + player.method_7334().getName() + "> " + line));
        ServerMessageEvents.CHAT_MESSAGE.invoker().onChatMessage(new class_7471(line), player, null);
        flush();
    }

    /** A typed line: a command when it starts with a slash, chat otherwise. A refused command is shown to the player. */
    public void type(String line) {
        if (!line.startsWith("/")) {
            chat(line);
            return;
        }
        try {
            command(line);
        } catch (CommandSyntaxException e) {
            player.method_43496(class_2561.method_43470(e.getMessage()));
            flush();
        }
    }

    /** Runs n server ticks, each followed by the client's tick. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(class_310.method_1551());
            flush();
        }
    }

    /** Everything the player has received so far, as shown. */
    public List<String> messages() {
        List<String> shown = new ArrayList<>();
        for (class_3222.Message message : player.messages()) {
            shown.add(message.text().getString());
        }
        return shown;
    }

    /**
     * The player respawns as the game does after a death: a new player object with the same profile
     * at the overworld's spawn replaces the old one, AFTER_RESPAWN fires, and the client follows it.
     */
    public class_3222 respawn() {
        class_3222 old = player;
        class_3218 overworld = server.method_30002();
        player = new class_3222(server, overworld, old.method_7334());
        player.setPermissionLevel(old.permissionLevel());
        player.method_5808(0.5, overworld.method_43126().method_10264(), 0.5, 0.0F, 0.0F);
        server.method_3760().remove(old);
        old.method_51469().removeEntity(old);
        server.method_3760().add(player);
        overworld.method_8649(player);
        handler.field_14140 = player;
        player.field_13987 = handler;
        printed = 0;
        ClientPlayNetworking.connect(player);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, player, false);
        flush();
        return player;
    }

    /** The player leaves: the disconnect events fire and the client is no longer connected. */
    public void stop() {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onDisconnect(handler, server);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onDisconnect(class_310.method_1551().method_1562(), class_310.method_1551());
        class_310.method_1551().join(null, null, null);
        ClientPlayNetworking.connect(null);
        server.method_3760().remove(player);
        player.method_51469().removeEntity(player);
        flush();
    }

    private void flush() {
        List<class_3222.Message> messages = player.messages();
        for (; printed < messages.size(); printed++) {
            if (out != null) {
                class_3222.Message message = messages.get(printed);
                out.println((message.overlay() ? "[actionbar] " : "") + message.text().getString());
            }
        }
    }

    private static List<String> entrypoints(JsonObject entrypoints, String side) {
        List<String> names = new ArrayList<>();
        if (entrypoints != null && entrypoints.has(side)) {
            for (JsonElement name : entrypoints.getAsJsonArray(side)) {
                names.add(name.getAsString());
            }
        }
        return names;
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    /** A flat generator with no layers is the void; the nether noise settings give the nether; anything else the overworld's ground. */
    private static class_1937.Terrain terrain(JsonObject dimension) {
        JsonObject generator = dimension.getAsJsonObject("generator");
        String type = generator.get("type").getAsString();
        JsonObject settings = generator.has("settings") && generator.get("settings").isJsonObject() ? generator.getAsJsonObject("settings") : null;
        if (type.equals("minecraft:flat") && settings != null && settings.getAsJsonArray("layers").size() == 0) {
            return class_1937.Terrain.VOID;
        }
        if (generator.has("settings") && generator.get("settings").isJsonPrimitive() && generator.get("settings").getAsString().equals("minecraft:nether")) {
            return class_1937.Terrain.NETHER;
        }
        return class_1937.Terrain.OVERWORLD;
    }

    private static JsonObject read(String resource) {
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException(resource + " is not on the class path");
            }
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + resource, e);
        }
    }

    /** Every data/NS/KIND/NAME.json on the class path, by "NS:NAME". */
    private static Map<String, JsonObject> resources(String kind) {
        Map<String, JsonObject> found = new TreeMap<>();
        try {
            Enumeration<URL> roots = Launcher.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                List<String> paths = new ArrayList<>();
                if (root.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    for (Enumeration<JarEntry> entries = connection.getJarFile().entries(); entries.hasMoreElements(); ) {
                        paths.add(entries.nextElement().getName());
                    }
                } else {
                    Path base = Paths.get(root.toURI()).getParent();
                    try (Stream<Path> walk = Files.walk(base.resolve("data"))) {
                        walk.forEach(path -> paths.add(base.relativize(path).toString().replace('\\', '/')));
                    }
                }
                for (String path : paths) {
                    String[] parts = path.split("/");
                    if (parts.length == 4 && parts[0].equals("data") && parts[2].equals(kind) && parts[3].endsWith(".json")) {
                        found.put(parts[1] + ":" + parts[3].substring(0, parts[3].length() - 5), read(path));
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot list data/*/" + kind, e);
        }
        return found;
    }
}
