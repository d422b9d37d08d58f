// Stand-in for NeoForge's mod loader (not served by any registry): finds the @Mod classes of every
// mod on the class path, constructs them with a mod event bus and a container, posts the
// registration events in the game's order, loads the mods' configs and language files, and starts
// the server and ticks it and the client. Booting happens once per JVM, as the registries are global.
package net.neoforged.fml.loading;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerResources;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class StandInLoader {
    /**
     * Only the first modId line of a neoforge.mods.toml is read, so a file that declares several
     * mods yields one container here, whereas NeoForge builds one for each [[mods]] entry.
     */
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
    private static final String MOD_ANNOTATION = Type.getDescriptor(net.neoforged.fml.common.Mod.class);
    private static StandInLoader booted;

    private final Dist dist;
    private final Path configDir;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final RegisterGameTestsEvent gameTests = new RegisterGameTestsEvent();
    private final List<URL> modFiles = new ArrayList<>();
    private MinecraftServer server;

    private StandInLoader(Dist dist, Path configDir) {
        this.dist = dist;
        this.configDir = configDir;
    }

    /** Boots every mod on the class path for {@code dist}, once; a later call returns the same loader. */
    public static synchronized StandInLoader boot(Dist dist, Path configDir) {
        if (booted == null) {
            booted = new StandInLoader(dist, configDir);
            booted.load();
        }
        return booted;
    }

    public Dist dist() {
        return dist;
    }

    /** The in-game tests the mods registered. */
    public RegisterGameTestsEvent gameTests() {
        return gameTests;
    }

    private void load() {
        Bootstrap.bootStrap();
        if (dist == Dist.CLIENT) {
            new Minecraft();
        }
        try {
            for (URL toml : Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                constructMods(toml);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Registry<?> registry : BuiltInRegistries.all()) {
            postToMods(new RegisterEvent(registry.key(), registry));
        }
        postToMods(new EntityAttributeModificationEvent());
        postToMods(new RegisterPayloadHandlersEvent());
        if (dist == Dist.CLIENT) {
            postToMods(new RegisterClientPayloadHandlersEvent());
            postToMods(new RegisterRenderStateModifiersEvent());
        }
        postToMods(gameTests);
        loadLanguage("minecraft");
        mods.keySet().forEach(StandInLoader::loadLanguage);
        loadConfigs(false);
    }

    private void postToMods(Event event) {
        mods.values().forEach(mod -> mod.getEventBus().post(event));
    }

    /** Constructs the @Mod classes found beside {@code toml} that belong on this side. */
    private void constructMods(URL toml) throws IOException {
        String modId;
        try (InputStream in = toml.openStream()) {
            Matcher matcher = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!matcher.find()) {
                return;
            }
            modId = matcher.group(1);
        }
        IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId, bus);
        mods.put(modId, container);
        modFiles.add(toml);
        for (byte[] bytes : filesBeside(toml, path -> path.endsWith(".class")).values()) {
            ClassNode node = read(bytes);
            if (node.visibleAnnotations == null) {
                continue;
            }
            for (AnnotationNode annotation : node.visibleAnnotations) {
                // The @Mod value is never compared with modId, so every @Mod class beside the toml
                // gets this container; NeoForge pairs each class with the mod whose id its value
                // names.
                if (annotation.desc.equals(MOD_ANNOTATION) && forThisSide(annotation)) {
                    construct(node.name.replace('/', '.'), bus, container);
                }
            }
        }
    }

    private boolean forThisSide(AnnotationNode annotation) {
        if (annotation.values == null) {
            return true;
        }
        for (int i = 0; i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals("dist")) {
                List<?> sides = (List<?>) annotation.values.get(i + 1);
                return sides.stream().anyMatch(side -> ((String[]) side)[1].equals(dist.name()));
            }
        }
        return true;
    }

    private static void construct(String className, IEventBus bus, ModContainer container) {
        try {
            // Only a public (IEventBus, ModContainer) constructor is accepted; NeoForge's loader
            // also takes constructors with none or some of these parameters, or a Dist, in any
            // order.
            Class.forName(className).getConstructor(IEventBus.class, ModContainer.class).newInstance(bus, container);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + className + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + className, e);
        }
    }

    /** The files in the jar or folder that holds {@code toml} whose paths pass {@code wanted}, by path. */
    private static Map<String, byte[]> filesBeside(URL toml, Predicate<String> wanted) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                for (var entry : Collections.list(jar.entries())) {
                    if (wanted.test(entry.getName())) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            files.put(entry.getName(), in.readAllBytes());
                        }
                    }
                }
            }
            return files;
        }
        Path root;
        try {
            root = Paths.get(toml.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path file : walk.filter(Files::isRegularFile).toList()) {
                String path = root.relativize(file).toString().replace('\\', '/');
                if (wanted.test(path)) {
                    files.put(path, Files.readAllBytes(file));
                }
            }
        }
        return files;
    }

    private static ClassNode read(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return node;
    }

    /**
     * Only en_us is read, for minecraft and for each mod, whereas the game loads the selected
     * language over en_us.
     */
    private static void loadLanguage(String namespace) {
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader()
                    .getResources("assets/" + namespace + "/lang/en_us.json"))) {
                try (InputStream in = url.openStream()) {
                    Map<String, String> entries = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                            new TypeToken<Map<String, String>>() { }.getType());
                    Language.getInstance().load(entries);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- configs ------------------------------------------------------------------------------

    /** Reads every mod config from its file in the config folder, posting Loading or Reloading. */
    private void loadConfigs(boolean reloading) {
        for (ModContainer mod : mods.values()) {
            for (ModConfig config : mod.getConfigs()) {
                config.getSpec().load(readConfigFile(configDir.resolve(config.getFileName())));
                mod.getEventBus().post(reloading ? new ModConfigEvent.Reloading(config) : new ModConfigEvent.Loading(config));
            }
        }
    }

    /** Reads the config files again, as the game does when one of them changes. */
    public void reloadConfigs() {
        loadConfigs(true);
    }

    /** The {@code key = value} lines of a config file; none if there is no file. */
    private static Map<String, String> readConfigFile(Path file) {
        Map<String, String> values = new LinkedHashMap<>();
        // A missing file gives no values, whereas NeoForge writes the file out with the spec's
        // defaults.
        if (!Files.isRegularFile(file)) {
            return values;
        }
        try {
            for (String line : Files.readAllLines(file)) {
                int equals = line.indexOf('=');
                // Lines are split at the first equals sign and section headers are skipped, so
                // keys carry no section prefix and values keep their TOML quotes, unlike NeoForge,
                // which parses the file as TOML by dotted path.
                if (!line.isBlank() && !line.trim().startsWith("#") && !line.trim().startsWith("[") && equals > 0) {
                    values.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return values;
    }

    // ---- running --------------------------------------------------------------------------------

    /**
     * Starts the server: it reads the mods' data (recipes, loot tables, item tags), its commands are
     * registered, then ServerAboutToStartEvent is posted.
     */
    public MinecraftServer startServer() {
        server = new MinecraftServer();
        Map<String, byte[]> data = new LinkedHashMap<>();
        try {
            for (URL toml : modFiles) {
                data.putAll(filesBeside(toml, path -> path.startsWith("data/") && path.endsWith(".json")));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ServerResources.load(server, data);
        ServerLifecycleHooks.setCurrentServer(server);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        return server;
    }

    public MinecraftServer server() {
        return server;
    }

    /** One client tick, between ClientTickEvent.Pre and ClientTickEvent.Post. */
    public void tickClient() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        Minecraft.getInstance().tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
