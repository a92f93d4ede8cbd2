// Stand-in for a Minecraft server (not part of the plug-in): it loads the plug-in that plugin.yml names
// as a server would, shows its log, and takes console lines: op NAME, perm NAME PERMISSION, join NAME,
// chat NAME TEXT, quit NAME, /COMMAND ARGS (from the console) and stop.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
    private final Logger log = Logger.getLogger("Minecraft");
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Sender> players = new HashMap<>();
    private final PrintStream out;
    private final Sender console;
    private final Map<?, ?> commands;
    private final JavaPlugin plugin;

    /** Starts the server in folder: the plug-in gets folder/plugins/NAME as its data folder. */
    public StandInServer(File folder, PrintStream out) throws Exception {
        this.out = out;
        this.console = new Sender("CONSOLE", out);
        this.console.op = true;
        for (Handler handler : this.log.getHandlers()) {
            this.log.removeHandler(handler);
        }
        this.log.setUseParentHandlers(false);
        this.log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] " + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(out);
                }
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
            }
        });
        Map<?, ?> description;
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        this.commands = (Map<?, ?>) description.get("commands");
        Bukkit.setPluginManager(this.pluginManager);
        this.plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        this.plugin.setDataFolder(new File(folder, "plugins/" + description.get("name")));
        this.plugin.onEnable();
    }

    /** Takes one console line; returns false after stop, once the plug-in is disabled. */
    public boolean line(String line) {
        String[] words = line.trim().split(" ", 3);
        switch (words[0]) {
            case "stop":
                this.plugin.onDisable();
                return false;
            case "op":
                player(words[1]).op = true;
                break;
            case "perm":
                player(words[1]).permissions.add(words[2]);
                break;
            case "join":
                PlayerJoinEvent join = new PlayerJoinEvent(player(words[1]), ChatColor.YELLOW + words[1] + " joined the game");
                this.pluginManager.callEvent(join);
                this.out.println(join.getJoinMessage());
                break;
            case "quit":
                PlayerQuitEvent quit = new PlayerQuitEvent(player(words[1]), ChatColor.YELLOW + words[1] + " left the game");
                this.pluginManager.callEvent(quit);
                this.out.println(quit.getQuitMessage());
                break;
            case "chat":
                chat(player(words[1]), words[2]);
                break;
            default:
                if (line.startsWith("/")) {
                    command(this.console, line);
                } else {
                    this.out.println("Unknown console line: " + line);
                }
        }
        return true;
    }

    private void chat(Sender player, String text) {
        if (text.startsWith("/")) {
            command(player, text);
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        // The chat event runs on the calling thread in this stub, while a Bukkit server fires
        // AsyncPlayerChatEvent for player chat off its main thread.
        this.pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            this.out.println(String.format(event.getFormat(), player.getName(), text));
        }
    }

    /** Runs a command that plugin.yml names, by its name or an alias. */
    private void command(Sender sender, String text) {
        String[] words = text.substring(1).trim().split("\\s+");
        String label = words[0].toLowerCase();
        for (Map.Entry<?, ?> command : this.commands.entrySet()) {
            Object aliases = ((Map<?, ?>) command.getValue()).get("aliases");
            if (command.getKey().equals(label) || (aliases instanceof List && ((List<?>) aliases).contains(label))) {
                // The result of onCommand is ignored here, unlike Bukkit, which sends the
                // command's usage message from plugin.yml when onCommand returns false.
                this.plugin.onCommand(sender, new Command((String) command.getKey()), words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        this.out.println("Unknown command: /" + words[0]);
    }

    /** A player keeps one object for the server's life. */
    private Sender player(String name) {
        return this.players.computeIfAbsent(name, key -> new Sender(key, this.out));
    }

    private static final class Sender implements Player {
        private final String name;
        private final PrintStream out;
        private final Set<String> permissions = new HashSet<>();
        private boolean op;

        private Sender(String name, PrintStream out) {
            this.name = name;
            this.out = out;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public void sendMessage(String message) {
            this.out.println("[" + this.name + "] " + message);
        }

        @Override
        public boolean isOp() {
            return this.op;
        }

        @Override
        public void setOp(boolean op) {
            this.op = op;
        }

        @Override
        public boolean hasPermission(String permission) {
            // Permission defaults declared in plugin.yml are not read in this stub, so an operator
            // holds every permission. Bukkit instead applies each declared default, such as one
            // granted to all players or denied to operators.
            return this.permissions.contains(permission) || this.op;
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line = in.readLine();
        while (line != null && server.line(line)) {
            line = in.readLine();
        }
        if (line == null) {
            server.line("stop");
        }
    }
}
