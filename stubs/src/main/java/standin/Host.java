// Stand-in for a Minecraft server (the host's part): loads one plugin from its plugin.yml, holds the
// worlds and players, ticks the scheduler, dispatches events and commands.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class Host implements Server, PluginManager, BukkitScheduler {

    private final PrintStream out;
    private final List<World> worlds = new ArrayList<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<Registered> handlers = new ArrayList<>();
    private long currentTick;
    private JavaPlugin plugin;

    /** What the console was sent, replies and the plugin's log alike, colours stripped. */
    public final List<String> consoleLines = new ArrayList<>();

    /** The console sender, which holds every permission. */
    public final CommandSender console = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            toConsole(message);
        }
    };

    public Host(PrintStream out) {
        this.out = out;
        for (String name : List.of("world", "world_nether", "world_the_end")) {
            worlds.add(new StandInWorld(name));
        }
        Bukkit.setServer(this);
    }

    private void toConsole(String message) {
        String line = ChatColor.stripColor(message);
        consoleLines.add(line);
        out.println(line);
    }

    // ── Plugin loading ────────────────────────────────────────────────────────

    /**
     * Reads plugin.yml through the loader, creates the main class with its data folder
     * pluginsFolder/name, and enables it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader, File pluginsFolder) throws ReflectiveOperationException {
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("No plugin.yml found");
            }
            yml = new Yaml().load(in);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read plugin.yml", e);
        }
        Map<String, Object> commands = (Map<String, Object>) yml.getOrDefault("commands", Map.of());
        String name = (String) yml.get("name");
        PluginDescriptionFile description = new PluginDescriptionFile(String.valueOf(yml.get("version")),
                List.copyOf(commands.keySet()));

        plugin = (JavaPlugin) Class.forName((String) yml.get("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, name));
        plugin.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
                toConsole("[" + name + "] " + level + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugin.onEnable();
        return plugin;
    }

    /** Disables the plugin, as a server does when it stops. */
    public void stop() {
        if (plugin != null) {
            disablePlugin(plugin);
        }
    }

    // ── Server ────────────────────────────────────────────────────────────────

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public List<World> getWorlds() {
        return List.copyOf(worlds);
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    public StandInWorld world(String name) {
        for (World world : worlds) {
            if (world.getName().equals(name)) {
                return (StandInWorld) world;
            }
        }
        throw new IllegalArgumentException("No world named " + name);
    }

    /** Brings a player online holding just these permissions; what it is sent prints as [to name]. */
    public StandInPlayer join(String name, String... permissions) {
        StandInPlayer player = new StandInPlayer(Set.of(permissions),
                message -> out.println("[to " + name + "] " + ChatColor.stripColor(message)));
        players.put(name, player);
        return player;
    }

    public StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name);
        }
        return player;
    }

    /** Drops an item: ItemSpawnEvent goes to the listeners first, then the item lies in its chunk unless cancelled. */
    public void dropItem(String worldName, int chunkX, int chunkZ, Material material) {
        StandInWorld.DroppedItem item = new StandInWorld.DroppedItem(world(worldName).chunkAt(chunkX, chunkZ),
                new ItemStack(material));
        ItemSpawnEvent event = new ItemSpawnEvent();
        callEvent(event);
        if (!event.isCancelled()) {
            item.addToChunk();
        }
    }

    public void dropOrb(String worldName, int chunkX, int chunkZ) {
        new StandInWorld.Orb(world(worldName).chunkAt(chunkX, chunkZ)).addToChunk();
    }

    // ── Commands ──────────────────────────────────────────────────────────────

    /** Runs a command line such as "clearquick status"; false when no plugin declares its command. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = plugin == null ? null : plugin.getCommand(words[0].toLowerCase());
        if (command == null) {
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** The completions for the last word of a command line; "clearquick " asks for the first argument. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.stripLeading().split(" ", -1);
        PluginCommand command = plugin == null ? null : plugin.getCommand(words[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // ── Events ────────────────────────────────────────────────────────────────

    private record Registered(Plugin plugin, Listener listener, Method method, EventPriority priority,
            boolean ignoreCancelled) {
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods are scanned, so an @EventHandler on a private or package-private
        // method is never registered, whereas Bukkit also scans the listener class's declared
        // methods. A one-parameter method is accepted even if its parameter is not an event type.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Registered(owner, listener, method, handler.priority(), handler.ignoreCancelled()));
            }
        }
        handlers.sort(Comparator.comparing(Registered::priority));
    }

    /** Hands the event to each handler that takes it, from LOWEST to MONITOR, but a cancelled one only to those
     * that do not ignore cancelled events. */
    private void callEvent(Object event) {
        for (Registered handler : List.copyOf(handlers)) {
            boolean skip = handler.ignoreCancelled() && event instanceof Cancellable cancellable
                    && cancellable.isCancelled();
            if (!skip && handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // A failing handler ends the whole call here: later handlers do not run, and
                    // the exception reaches the caller, so dropItem adds no item. Bukkit instead
                    // logs the failure and goes on to the next handler.
                    throw new IllegalStateException("Event handler failed: " + handler.method(), e);
                }
            }
        }
    }

    @Override
    public void disablePlugin(Plugin target) {
        if (target != plugin) {
            return;
        }
        plugin = null;
        target.onDisable();
        for (Task task : tasks) {
            if (task.owner == target) {
                task.cancel();
            }
        }
        handlers.removeIf(handler -> handler.plugin() == target);
    }

    // ── Scheduler ─────────────────────────────────────────────────────────────

    private static final class Task implements BukkitTask {
        final Plugin owner;
        final Runnable runnable;
        final long period;
        long due;
        boolean cancelled;

        Task(Plugin owner, Runnable runnable, long due, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private BukkitTask schedule(Plugin owner, Runnable runnable, long delay, long period) {
        Task task = new Task(owner, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin owner, Runnable task) {
        return schedule(owner, task, 1, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin owner, Runnable task, long delay) {
        return schedule(owner, task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable task, long delay, long period) {
        return schedule(owner, task, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin owner, Runnable task) {
        // The owner is ignored and the thread is kept nowhere, so disablePlugin cannot cancel it,
        // unlike Bukkit, which cancels a plugin's tasks when it is disabled. Each call here also
        // starts a fresh thread rather than using a shared pool.
        Thread thread = new Thread(task);
        thread.start();
        return thread::interrupt;
    }

    /** Advances one tick: runs, in the order they were scheduled, the tasks that are due. */
    public void tick() {
        currentTick++;
        for (Task task : List.copyOf(tasks)) {
            if (!task.cancelled && task.due <= currentTick) {
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    e.printStackTrace(out);
                }
                task.due += task.period;
            }
            if (task.cancelled || task.period == 0 && task.due <= currentTick) {
                tasks.remove(task);
            }
        }
    }
}
