// Stand-in for a Minecraft server's console (the host's part): the stand-in jar's main. It loads the plugin
// jar it is given, ticks 20 times a second and runs each line read from standard input on the tick thread.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;

public final class Console {

    private static final String HELP = "Console: <plugin command> | drop <world> <chunkX> <chunkZ> <MATERIAL> [count]"
            + " | orb <world> <chunkX> <chunkZ> [count] | entities | join <player> [permission...]"
            + " | as <player> <command line> | tab <command line> | stop";

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java -jar bukkit-standin-1.0.0.jar <plugin jar>");
            System.exit(2);
        }
        Host host = new Host(System.out);
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                Console.class.getClassLoader());
        host.load(loader, new File("plugins"));
        System.out.println(HELP);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        while (true) {
            long next = System.nanoTime() + 50_000_000L;
            for (String line; (line = lines.poll()) != null; ) {
                if (line.trim().equals("stop")) {
                    host.stop();
                    return;
                }
                try {
                    run(host, line.stripLeading());
                } catch (RuntimeException e) {
                    System.out.println("Error: " + e);
                }
            }
            host.tick();
            long wait = next - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        }
    }

    private static void run(Host host, String line) {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "" -> { }
            case "drop" -> {
                Material material = Material.valueOf(words[4].toUpperCase());
                int count = words.length > 5 ? Integer.parseInt(words[5]) : 1;
                for (int i = 0; i < count; i++) {
                    host.dropItem(words[1], Integer.parseInt(words[2]), Integer.parseInt(words[3]), material);
                }
                System.out.println("Dropped " + count + " " + material + " in " + words[1]);
            }
            case "orb" -> {
                int count = words.length > 4 ? Integer.parseInt(words[4]) : 1;
                for (int i = 0; i < count; i++) {
                    host.dropOrb(words[1], Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                }
                System.out.println("Dropped " + count + " XP orbs in " + words[1]);
            }
            case "entities" -> {
                for (World world : host.getWorlds()) {
                    System.out.println(world.getName() + ": " + world.getEntitiesByClass(Item.class).size() + " items, "
                            + world.getEntitiesByClass(ExperienceOrb.class).size() + " XP orbs");
                }
            }
            case "join" -> {
                host.join(words[1], Arrays.copyOfRange(words, 2, words.length));
                System.out.println(words[1] + " joined");
            }
            case "as" -> host.dispatch(host.player(words[1]), line.trim().split(" +", 3)[2]);
            case "tab" -> System.out.println(host.tabComplete(host.console, line.substring(4)));
            default -> {
                // Only the one loaded plugin's commands are reached from the console; a real
                // server also has built-in commands such as help, which here fall through to the
                // unknown-command reply.
                if (!host.dispatch(host.console, line)) {
                    System.out.println("Unknown command. " + HELP);
                }
            }
        }
    }
}
