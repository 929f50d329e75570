// Part of the forgeport stand-in: starts a mod as the loader would. construct(modId) scans the mod's
// classes, builds its @Mod class, registers its @Mod.EventBusSubscriber classes and fires registration
// and common setup; client(modId) registers the client-only subscribers and fires the client events.
package com.zemobaki.forgeport.boot;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.EntityRenderersEvent;
import com.zemobaki.forgeport.client.event.RegisterClientReloadListenersEvent;
import com.zemobaki.forgeport.client.event.RegisterKeyMappingsEvent;
import com.zemobaki.forgeport.client.event.RegisterShadersEvent;
import com.zemobaki.forgeport.common.MinecraftForge;
import com.zemobaki.forgeport.event.BuildCreativeModeTabContentsEvent;
import com.zemobaki.forgeport.event.entity.EntityAttributeCreationEvent;
import com.zemobaki.forgeport.eventbus.EventBus;
import com.zemobaki.forgeport.eventbus.api.Event;
import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.fml.config.ModConfig;
import com.zemobaki.forgeport.fml.event.lifecycle.FMLClientSetupEvent;
import com.zemobaki.forgeport.fml.event.lifecycle.FMLCommonSetupEvent;
import com.zemobaki.forgeport.fml.event.lifecycle.ParallelDispatchEvent;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.IForgeRegistry;
import com.zemobaki.forgeport.registries.RegisterEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class ModLoading {
    private static final String MOD_DESC = "Lcom/zemobaki/forgeport/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lcom/zemobaki/forgeport/fml/common/Mod$EventBusSubscriber;";

    private static final Map<String, Container> MODS = new LinkedHashMap<>();
    private static final ThreadLocal<Container> ACTIVE = new ThreadLocal<>();
    private static volatile Container last;

    /** What a host may hand the client events before calling client(): player renderers by skin name. */
    public static volatile Map<String, Object> playerSkins = Collections.emptyMap();
    /** What a host may set to build the registered entity and block entity renderers before AddLayers fires (as the game's reload does). */
    public static volatile Consumer<EntityRenderersEvent.RegisterRenderers> buildRenderers;
    /** Entity renderers by entity type, handed to EntityRenderersEvent.AddLayers. */
    public static volatile Map<Object, Object> entityRenderers = Collections.emptyMap();
    /** The entity model set handed to EntityRenderersEvent.AddLayers (may stay null). */
    public static volatile Object entityModels;
    /** The resource provider handed to RegisterShadersEvent (may stay null). */
    public static volatile Object resourceProvider;

    private ModLoading() {
    }

    /** One loaded mod: its main class and instance, mod bus, subscribers and what its events collected. */
    public static final class Container {
        private final String modId;
        private final Class<?> mainClass;
        private final EventBus modBus;
        private final List<Class<?>> commonSubscribers = new ArrayList<>();
        private final List<Class<?>> clientSubscribers = new ArrayList<>();
        private final List<ModConfig> configs = new ArrayList<>();
        private final List<Class<?>> scanned = new ArrayList<>();
        private Object instance;
        private boolean clientDone;
        private RegisterKeyMappingsEvent keyMappings;
        private EntityRenderersEvent.RegisterRenderers renderers;
        private RegisterShadersEvent shaders;
        private RegisterClientReloadListenersEvent reloadListeners;
        private EntityAttributeCreationEvent attributes;
        private final List<BuildCreativeModeTabContentsEvent> tabs = new ArrayList<>();

        Container(String modId, Class<?> mainClass) {
            this.modId = modId;
            this.mainClass = mainClass;
            this.modBus = new EventBus(modId + "-mod");
        }

        public String modId() {
            return modId;
        }

        public Class<?> mainClass() {
            return mainClass;
        }

        public Object instance() {
            return instance;
        }

        public IEventBus modBus() {
            return modBus;
        }

        public List<Class<?>> commonSubscribers() {
            return Collections.unmodifiableList(commonSubscribers);
        }

        public List<Class<?>> clientSubscribers() {
            return Collections.unmodifiableList(clientSubscribers);
        }

        /** Every @Mod.EventBusSubscriber class found for this mod id, before side filtering. */
        public List<Class<?>> scannedSubscribers() {
            return Collections.unmodifiableList(scanned);
        }

        public List<ModConfig> configs() {
            return configs;
        }

        public RegisterKeyMappingsEvent keyMappings() {
            return keyMappings;
        }

        public EntityRenderersEvent.RegisterRenderers renderers() {
            return renderers;
        }

        public RegisterShadersEvent shaders() {
            return shaders;
        }

        public RegisterClientReloadListenersEvent reloadListeners() {
            return reloadListeners;
        }

        public EntityAttributeCreationEvent attributes() {
            return attributes;
        }

        public List<BuildCreativeModeTabContentsEvent> tabs() {
            return Collections.unmodifiableList(tabs);
        }

        /** Posts an event on this mod's bus with this mod active (for hosts firing further mod-bus events). */
        public boolean post(Event event) {
            Container before = ACTIVE.get();
            ACTIVE.set(this);
            try {
                boolean cancelled = modBus.post(event);
                if (event instanceof ParallelDispatchEvent p) {
                    p.runEnqueuedWork();
                }
                return cancelled;
            } finally {
                ACTIVE.set(before);
            }
        }
    }

    /** The mod being loaded on this thread, or else the last mod loaded. */
    public static Container active() {
        Container c = ACTIVE.get();
        return c != null ? c : last;
    }

    public static synchronized Container container(String modId) {
        return MODS.get(modId);
    }

    public static synchronized Set<String> loadedMods() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(MODS.keySet()));
    }

    /**
     * Loads the mod: finds the @Mod(modId) class beside the caller (or anywhere on the class path), scans
     * the classes of its package in the same class path entry, constructs the main class with its mod bus
     * active, registers the common subscribers, then fires registration for every registry, entity
     * attribute creation, creative tab contents and common setup on the mod bus. Returns the container;
     * a second call returns the same container.
     */
    public static Container construct(String modId) {
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        synchronized (ModLoading.class) {
            Container existing = MODS.get(modId);
            if (existing != null) {
                return existing;
            }
        }
        ClassLoader loader = caller != null && caller.getClassLoader() != null ? caller.getClassLoader()
                : Thread.currentThread().getContextClassLoader();
        Found found = find(modId, caller, loader);
        Container container = new Container(modId, found.main);
        synchronized (ModLoading.class) {
            MODS.put(modId, container);
        }
        last = container;
        Container before = ACTIVE.get();
        ACTIVE.set(container);
        try {
            // Subscribers of this mod id, split by side.
            for (Class<?> c : found.subscribers) {
                Mod.EventBusSubscriber info = c.getAnnotation(Mod.EventBusSubscriber.class);
                container.scanned.add(c);
                List<Dist> sides = Arrays.asList(info.value());
                // Here a subscriber whose side list is explicitly empty is registered as common,
                // on both sides, unlike Forge, which registers a subscriber only on the sides its
                // list names, so it would register such a class on neither.
                if (sides.contains(Dist.DEDICATED_SERVER) || sides.isEmpty()) {
                    if (sides.contains(Dist.CLIENT) || sides.isEmpty()) {
                        container.commonSubscribers.add(c);
                    }
                    // dedicated-server-only classes are never registered: this host is a client
                } else {
                    container.clientSubscribers.add(c);
                }
            }
            container.instance = instantiate(found.main, container);
            for (Class<?> c : container.commonSubscribers) {
                subscribe(c, container);
            }
            for (IForgeRegistry<?> registry : ForgeRegistries.all()) {
                container.post(new RegisterEvent(registry));
            }
            container.attributes = new EntityAttributeCreationEvent();
            container.post(container.attributes);
            for (Object tab : BuildCreativeModeTabContentsEvent.tabKeys()) {
                BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab);
                container.post(event);
                container.tabs.add(event);
            }
            container.post(new FMLCommonSetupEvent());
        } finally {
            ACTIVE.set(before);
        }
        return container;
    }

    /**
     * Client start: registers the client-only subscribers of the mod (running their static
     * initialisers), then fires on the mod bus key mappings, client reload listeners, entity renderers,
     * entity layers, shaders and client setup. Constructs the mod first if construct has not run.
     */
    public static Container client(String modId) {
        Container container;
        synchronized (ModLoading.class) {
            container = MODS.get(modId);
        }
        if (container == null) {
            container = construct(modId);
        }
        synchronized (container) {
            if (container.clientDone) {
                return container;
            }
            container.clientDone = true;
        }
        Container before = ACTIVE.get();
        ACTIVE.set(container);
        try {
            for (Class<?> c : container.clientSubscribers) {
                subscribe(c, container);
            }
            container.keyMappings = new RegisterKeyMappingsEvent();
            container.post(container.keyMappings);
            container.reloadListeners = new RegisterClientReloadListenersEvent();
            container.post(container.reloadListeners);
            container.renderers = new EntityRenderersEvent.RegisterRenderers();
            container.post(container.renderers);
            if (buildRenderers != null) {
                buildRenderers.accept(container.renderers);
            }
            container.post(new EntityRenderersEvent.AddLayers(playerSkins, entityRenderers, entityModels));
            container.shaders = new RegisterShadersEvent(resourceProvider);
            container.post(container.shaders);
            container.post(new FMLClientSetupEvent());
        } finally {
            ACTIVE.set(before);
        }
        return container;
    }

    /** Registers a subscriber class (this loads and initialises it) on the bus its annotation names. */
    private static void subscribe(Class<?> type, Container container) {
        Mod.EventBusSubscriber info = type.getAnnotation(Mod.EventBusSubscriber.class);
        try {
            Class.forName(type.getName(), true, type.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        IEventBus bus = info.bus() == Mod.EventBusSubscriber.Bus.MOD ? container.modBus : MinecraftForge.EVENT_BUS;
        bus.register(type);
    }

    private static Object instantiate(Class<?> main, Container container) {
        try {
            Constructor<?> chosen = null;
            for (Constructor<?> c : main.getDeclaredConstructors()) {
                if (c.getParameterCount() == 0) {
                    chosen = c;
                }
            }
            if (chosen != null) {
                chosen.setAccessible(true);
                return chosen.newInstance();
            }
            for (Constructor<?> c : main.getDeclaredConstructors()) {
                if (c.getParameterCount() == 1 && c.getParameterTypes()[0].isAssignableFrom(IEventBus.class)) {
                    c.setAccessible(true);
                    return c.newInstance(container.modBus);
                }
            }
            throw new IllegalStateException("No usable constructor on " + main.getName());
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) {
                throw r;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new IllegalStateException("Constructing " + main.getName() + " failed", cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Constructing " + main.getName() + " failed", e);
        }
    }

    // ---- class scanning ----

    private record Found(Class<?> main, List<Class<?>> subscribers) {
    }

    /** A class path entry (directory or jar) and the class names it holds, as a/b/C.class paths. */
    private record Entry(Path path, List<String> classFiles, Map<String, byte[]> jarBytes) {
    }

    private static Found find(String modId, Class<?> caller, ClassLoader loader) {
        List<Path> candidates = new ArrayList<>();
        if (caller != null) {
            addPath(candidates, codeSource(caller));
        }
        Path self = codeSource(ModLoading.class);
        for (ClassLoader l = loader; l != null; l = l.getParent()) {
            if (l instanceof URLClassLoader u) {
                for (URL url : u.getURLs()) {
                    addPath(candidates, toPath(url));
                }
            }
        }
        for (String part : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!part.isEmpty()) {
                addPath(candidates, Paths.get(part));
            }
        }
        if (self != null && candidates.size() > 1) {
            // the stand-ins' own entry is searched last
            if (candidates.remove(self)) {
                candidates.add(self);
            }
        }
        for (Path path : candidates) {
            Entry entry = list(path);
            if (entry == null) {
                continue;
            }
            Class<?> main = null;
            for (String file : entry.classFiles) {
                if (file.startsWith("java/") || file.startsWith("com/zemobaki/forgeport/")) {
                    continue;
                }
                byte[] bytes = read(entry, file);
                if (bytes == null || !contains(bytes, MOD_DESC) || !contains(bytes, modId)) {
                    continue;
                }
                Class<?> c = load(file, loader);
                Mod mod = c == null ? null : c.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    main = c;
                    break;
                }
            }
            if (main == null) {
                continue;
            }
            // The mod's classes: every class of the main class's package (and below) in this entry.
            String pkg = main.getPackageName().replace('.', '/') + "/";
            List<Class<?>> subscribers = new ArrayList<>();
            for (String file : new TreeSet<>(entry.classFiles)) {
                if (!file.startsWith(pkg)) {
                    continue;
                }
                byte[] bytes = read(entry, file);
                if (bytes == null || !contains(bytes, SUBSCRIBER_DESC)) {
                    continue;
                }
                Class<?> c = load(file, loader);
                Mod.EventBusSubscriber info = c == null ? null : c.getAnnotation(Mod.EventBusSubscriber.class);
                if (info != null && (info.modid().isEmpty() || info.modid().equals(modId))) {
                    subscribers.add(c);
                }
            }
            return new Found(main, subscribers);
        }
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class found on the class path");
    }

    private static void addPath(List<Path> list, Path path) {
        if (path != null) {
            Path p = path.toAbsolutePath().normalize();
            if (!list.contains(p)) {
                list.add(p);
            }
        }
    }

    private static Path codeSource(Class<?> type) {
        try {
            CodeSource source = type.getProtectionDomain().getCodeSource();
            return source == null || source.getLocation() == null ? null : toPath(source.getLocation());
        } catch (SecurityException e) {
            return null;
        }
    }

    private static Path toPath(URL url) {
        try {
            return "file".equals(url.getProtocol()) ? Paths.get(url.toURI()).toAbsolutePath().normalize() : null;
        } catch (URISyntaxException | RuntimeException e) {
            return null;
        }
    }

    private static Entry list(Path path) {
        List<String> files = new ArrayList<>();
        Map<String, byte[]> bytes = null;
        if (Files.isDirectory(path)) {
            try (Stream<Path> walk = Files.walk(path)) {
                walk.filter(p -> p.toString().endsWith(".class"))
                        .forEach(p -> files.add(path.relativize(p).toString().replace(File.separatorChar, '/')));
            } catch (IOException e) {
                return null;
            }
        } else if (Files.isRegularFile(path) && path.toString().endsWith(".jar")) {
            bytes = new LinkedHashMap<>();
            try (JarFile jar = new JarFile(path.toFile())) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry je = entries.nextElement();
                    String name = je.getName();
                    if (name.endsWith(".class") && !name.startsWith("META-INF/")) {
                        files.add(name);
                        try (InputStream in = jar.getInputStream(je)) {
                            bytes.put(name, in.readAllBytes());
                        }
                    }
                }
            } catch (IOException e) {
                return null;
            }
        } else {
            return null;
        }
        return new Entry(path, files, bytes);
    }

    private static byte[] read(Entry entry, String file) {
        if (entry.jarBytes != null) {
            return entry.jarBytes.get(file);
        }
        try {
            return Files.readAllBytes(entry.path.resolve(file));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static Class<?> load(String file, ClassLoader loader) {
        String name = file.substring(0, file.length() - ".class".length()).replace('/', '.');
        if (name.endsWith("module-info") || name.endsWith("package-info")) {
            return null;
        }
        try {
            return Class.forName(name, false, loader);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    private static boolean contains(byte[] haystack, String needle) {
        byte[] n = needle.getBytes(StandardCharsets.UTF_8);
        outer:
        for (int i = 0, end = haystack.length - n.length; i <= end; i++) {
            for (int j = 0; j < n.length; j++) {
                if (haystack[i + j] != n[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    /** For hosts and tests: runs action with the mod's container active (e.g. to fetch its mod bus). */
    public static void withActive(String modId, Consumer<Container> action) {
        Container c = container(modId);
        Container before = ACTIVE.get();
        ACTIVE.set(c);
        try {
            action.accept(c);
        } finally {
            ACTIVE.set(before);
        }
    }
}
