// The example that does the host's part for the mod: it loads the mod as the Fabric loader would,
// applies its mixins as the mixin system would, and plays a script in which each line is something
// the player does or the server sends (commands in README.md). It prints what the game would show or send.
package example;

import com.daldelin.crime.client.net.CrimePayload;
import com.daldelin.crime.client.render.keyring.KeyringIcon;
import com.daldelin.crime.mixin.DoorInteractMixin;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.kosmx.emotes.api.events.client.ClientEmoteAPI;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_7204;
import net.minecraft.class_9279;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

public final class Play {
    /**
     * Key names a "key" line may use, mapped to the codes passed to the open screen's press and
     * release calls; a name that is missing gives null, and unboxing it to int throws
     * NullPointerException.
     */
    private static final Map<String, Integer> KEYS = Map.of("space", 32, "a", 65, "d", 68, "left", 263,
            "right", 262, "r", 82, "escape", 256);

    /**
     * The single client for the whole run: every script line acts on it, so blocks, hands and the
     * open screen carry over from line to line.
     */
    private final class_310 client = new class_310();

    public static void main(String[] args) throws Exception {
        // In the same JVM as `mvn -q`, whose quiet level would otherwise hide the mod's warnings.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        // The path is tried first as given and then against the example.dir property, whose
        // default is the working directory.
        Path script = Path.of(args[0]);
        if (!Files.exists(script)) script = Path.of(System.getProperty("example.dir", ".")).resolve(args[0]);
        new Play().run(script);
    }

    /** The loader's part: fabric.mod.json names the client entrypoints and the mixin configs. */
    private void load() throws Exception {
        // Entrypoints run in the order the file lists them, each built through its public
        // no-argument constructor before onInitializeClient is called.
        JsonObject mod = json("/fabric.mod.json");
        for (JsonElement e : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(e.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }
        // Each named config is read as its own resource, and each class in its client list is only
        // loaded by name; that runs its static initialisers but weaves nothing, so both mixins are
        // applied by hand below.
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            JsonObject mixins = json("/" + config.getAsString());
            for (JsonElement name : mixins.getAsJsonArray("client")) {
                Class.forName(mixins.get("package").getAsString() + "." + name.getAsString());
            }
        }
        // Wrapping field_1761 binds the door mixin's shadow call to that same object.
        client.field_1761.inject(new AppliedDoorMixin(client.field_1761));
        // KeyringIconMixin casts `this` to the draw context, which only real weaving allows: its single call.
        class_332.head = (ctx, stack, x, y, ci) -> {
            // Cancelling once tryDraw reports a drawn icon keeps the plain item from being drawn
            // as well.
            if (KeyringIcon.tryDraw(ctx, stack, x, y)) ci.cancel();
        };
    }

    private static JsonObject json(String resource) throws Exception {
        try (var in = new InputStreamReader(Play.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            // The root of the JSON must be an object; getAsJsonObject throws IllegalStateException
            // for any other root.
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** DoorInteractMixin with its shadow bound to the interaction manager it is applied to. */
    private static final class AppliedDoorMixin extends DoorInteractMixin {
        private final class_636 target;

        AppliedDoorMixin(class_636 target) {
            this.target = target;
        }

        /**
         * The shadow override forwards each call to target, the object the mixin was injected
         * into.
         */
        @Override
        protected void method_41931(class_638 world, class_7204 factory) {
            target.method_41931(world, factory);
        }
    }

    private void run(Path script) throws Exception {
        // The event sink is set before load(), so anything the entrypoints emit while starting is
        // printed too.
        client.events = System.out::println;
        load();
        for (String raw : Files.readAllLines(script)) {
            // Everything from the first # onward is dropped, so "tick 5 # wait" becomes "tick 5"
            // and lines holding only a comment are skipped.
            String line = raw.replaceAll("#.*", "").trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            String[] a = line.split("\\s+");
            // The screen is read once before the command runs, so key and mouse presses go to the
            // screen open when the line starts, and those commands need one open.
            class_437 screen = client.field_1755;
            switch (a[0]) {
                case "join" -> client.join(a.length > 1 ? Integer.parseInt(a[1]) : 0);
                case "disconnect" -> client.disconnect();
                case "server" -> ClientPlayNetworking.receive(CrimePayload.ID, HexFormat.of().parseHex(a[1]));
                case "tick" -> {
                    // The count defaults to 1 and the frame is printed once, after the last tick;
                    // "tick 0" runs no tick but still prints.
                    for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) client.tick();
                    printFrame();
                }
                case "block" -> {
                    // The layout is "block x y z id props…": a[4] is the block id and any words
                    // after it are properties, so "block 1 64 1 oak_door" uses the default state.
                    class_2680 state = class_2246.BY_ID.get(a[4]).method_9564().with(Arrays.copyOfRange(a, 5, a.length));
                    client.field_1687.method_8501(pos(a, 1), state);
                }
                // "main" picks field_5808 and any other word picks field_5810.
                case "hand" -> client.field_1724.method_6122(a[1].equals("main") ? class_1268.field_5808 : class_1268.field_5810, stack(a));
                case "eye" -> {
                    client.field_1724.eye = new class_243(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                    // The camera moves to the same position so that it and the eye agree.
                    client.camera.pos = client.field_1724.eye;
                }
                // "look none" builds its result with method_17778 at the origin; otherwise the
                // layout is "look x y z face", and the hit starts from the current eye.
                case "look" -> client.field_1765 = a[1].equals("none")
                        ? class_3965.method_17778(client.field_1724.eye, class_2350.field_11036, class_2338.method_49637(0, 0, 0))
                        : new class_3965(client.field_1724.eye, face(a[4]), pos(a, 1), false);
                case "sneak" -> client.field_1724.sneaking = a[1].equals("on");
                case "spectator" -> client.field_1724.spectator = a[1].equals("on");
                // The word is inverted: "hud off" sets field_1842 to true, and any other word sets
                // it to false.
                case "hud" -> client.field_1690.field_1842 = a[1].equals("off");
                case "use" -> client.method_1583();
                case "key" -> {
                    // Any word other than "press" releases the key.
                    if (a[2].equals("press")) screen.method_25404(KEYS.get(a[1]), 0, 0);
                    else screen.method_16803(KEYS.get(a[1]), 0, 0);
                }
                case "mouse" -> {
                    // "move" only stores the position; press and release use the last stored
                    // position, with button 0.
                    if (a[1].equals("move")) {
                        client.mouseX = Integer.parseInt(a[2]);
                        client.mouseY = Integer.parseInt(a[3]);
                    } else if (a[1].equals("press")) screen.method_25402(client.mouseX, client.mouseY, 0);
                    else screen.method_25406(client.mouseX, client.mouseY, 0);
                }
                // Any word other than "load" unloads the chunk at x z.
                case "chunk" -> client.chunk(a[1].equals("load"), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                // Pack folders are resolved against the script's own folder.
                case "pack" -> client.method_1478().addPack(script.toAbsolutePath().getParent().resolve(a[1]));
                case "reload" -> client.reload();
                case "slot" -> {
                    // Old quads are cleared so the printed counts belong to this one draw, which
                    // goes through method_51427 and therefore through the head hook.
                    client.frameQuads.clear();
                    new class_332(client).method_51427(a[1].equals("main") ? client.field_1724.method_6047() : client.field_1724.method_6079(), 0, 0);
                    printFrame();
                }
                case "emotes" -> {
                    ClientEmoteAPI.LOADED.clear();
                    for (int i = 1; i < a.length; i++) ClientEmoteAPI.LOADED.add(new ClientEmoteAPI.Emote(a[i]));
                }
                default -> throw new IllegalArgumentException("unknown command: " + line);
            }
        }
    }

    private void printFrame() {
        // Neither collection is cleared here.
        client.frameQuads.forEach((what, quads) -> System.out.println(what + ": " + quads + " quads"));
        client.frameText.forEach(System.out::println);
    }

    private static class_2338 pos(String[] a, int from) {
        return new class_2338(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static class_2350 face(String name) {
        // A name that matches no toString throws NoSuchElementException.
        return Arrays.stream(class_2350.values()).filter(d -> d.toString().equals(name)).findFirst().orElseThrow();
    }

    /**
     * a[2] is either "empty" or the model data, and each later word is a key=value pair: "hand
     * main 100395 lock_id=42" gives paper with that model data and crime_lock_id 42.
     */
    private static class_1799 stack(String[] a) {
        if (a[2].equals("empty")) return class_1799.field_8037;
        class_1799 stack = new class_1799("paper");
        stack.method_57379(class_9334.field_49637, new class_9280(Integer.parseInt(a[2])));
        class_2487 pdc = new class_2487();
        for (int i = 3; i < a.length; i++) {
            String[] kv = a[i].split("=");
            switch (kv[0]) {
                case "lock_id" -> pdc.method_10544("votivecrime:crime_lock_id", Long.parseLong(kv[1]));
                case "keyring" -> pdc.method_10564("votivecrime:keyring_ids", Arrays.stream(kv[1].split(",")).mapToLong(Long::parseLong).toArray());
                case "view" -> pdc.method_10539("votivecrime:keyring_view", Arrays.stream(kv[1].split(",")).mapToInt(Integer::parseInt).toArray());
                default -> throw new IllegalArgumentException("unknown item data: " + a[i]);
            }
        }
        // The custom data is added only when at least one pair was given, so a bare number yields
        // model data alone.
        if (a.length > 3) {
            class_2487 root = new class_2487();
            root.method_10566("PublicBukkitValues", pdc);
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(root));
        }
        return stack;
    }
}
