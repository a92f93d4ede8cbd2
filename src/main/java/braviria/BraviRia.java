/*
 * Formats chat, join and quit messages per permission group on a Bukkit server, and runs a
 * chat-driven wizard that adds new groups. Settings come from config.yml and group formats from
 * formats.yml. init loads both and fills in missing defaults, and the reload command runs it
 * again. Each handler starts from a default format, then takes the format of every group whose
 * ccf.<group> permission the player holds, so the last matching group that defines the key wins.
 * It then replaces %p, %m and the date and time codes. The wizard keeps its progress in instance
 * fields shared by onCommand, onChat and onQuit, which are synchronized on the plugin.
 */
package braviria;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Registered as its own listener in onEnable, so one instance both handles commands and receives
 * the player events below.
 */
public class BraviRia extends JavaPlugin implements Listener {
    /**
     * Static logger named "Minecraft" used for all plugin output; each message carries its
     * [BraviRia] or [BraviRiaDebug] prefix in the text itself.
     */
    public static final Logger _log = Logger.getLogger("Minecraft");
    /**
     * Settings from config.yml: global.enabled, global.debug, the two language codes and the
     * default formats under defaults; checkconfig fills in missing keys.
     */
    private FileConfiguration config;
    /**
     * Group formats from formats.yml; each top-level key is a group name with optional format,
     * JoinMessage and QuitMessage strings.
     */
    private FileConfiguration base;
    /**
     * Wizard mode: null when idle, "add" while a group is being created; one wizard at a time for
     * all senders.
     */
    private String operation = null;
    /**
     * Wizard step: 0 waits for the group name, 1 for the format, 2 for the yes/no confirmation;
     * set back to 0 whenever the wizard ends.
     */
    private Integer opstep = 0;
    private Integer oppage = 1;
    private Integer editsel = 0;
    private Integer op = 1;
    /**
     * Sender who started the wizard; that player's chat lines are taken as wizard answers instead
     * of being formatted.
     */
    private CommandSender opuser;
    /**
     * Group name and format collected at steps 0 and 1, written out by addnewgroup once the user
     * confirms.
     */
    private String groupname;
    private String format;
    /**
     * Read from global.enabled; when false, ordinary chat is left unformatted, while join and quit
     * messages are still formatted.
     */
    private Boolean enabled;
    private Boolean debug;
    /**
     * Public flag, false unless set elsewhere; when true, onEnable logs a warning and every
     * joining player is sent one.
     */
    public Boolean experemental = false;
    /**
     * Holds the localized message strings; its fields are filled only once init has called
     * lang.init.
     */
    Languages lang = new Languages();
    @Override
    public void onEnable(){
        // init must run first, because the debug and enabled flags and the language strings used
        // below are set there.
        init();
        this._log.info("[BraviRia] " + this.lang.Starting_plugin);
        if (this.debug){
            this._log.warning("[BraviRiaDebug] " + this.lang.Debug_enabled);
        }
        if (this.enabled){
            this._log.info("[BraviRia] " + this.lang.Chat_format_started);
        }
        if (this.experemental){
            this._log.warning("[BraviRiaExperemental] WARNING! YOU USING AN EXPEREMENTAL VERSION OF BraviRia");
        }
        // Registers this instance for the @EventHandler methods; joins, quits and chats are not
        // seen before this call.
        Bukkit.getPluginManager().registerEvents(this, this);
    }
    @Override
    public void onDisable(){
        if (this.enabled){
            this._log.info("[BraviRia] " + this.lang.Chat_format_ended);
        }
        this._log.info("[BraviRia] " + this.lang.Stop_plugin);
    }
    @Override
    public synchronized boolean onCommand(CommandSender sender, Command command, String label, String[] args){
        // Records whether op status was taken away, so it can be given back at the end; this local
        // shadows the field of the same name.
        Boolean op = false;
        // A non-console operator loses op for the length of the call, so the checks below see only
        // explicitly granted permissions, not ones that default to operators.
        if(sender.isOp()){
            if(!sender.getName().equals("CONSOLE")){
                op = true;
                if (this.debug){
                    this._log.info("[BraviRiaDebug] " + this.lang.Player_op_disabling);
                }
                sender.setOp(false);
            }
        }
        // Either permission opens the command, and each subcommand checks its own permission
        // again. A sender with only ccf.addgroup who types reload therefore gets the
        // unknown-command reply.
        if(sender.hasPermission("ccf.reload") || sender.hasPermission("ccf.addgroup")){
            if (command.getName().equalsIgnoreCase("braviria") || command.getName().equalsIgnoreCase("ccf")){
                if (args.length > 0){
                    if(args[0].equalsIgnoreCase("reload") && sender.hasPermission("ccf.reload")){
                        if (this.debug && this.enabled){
                            this._log.info("[BraviRiaDebug] " + this.lang.Chat_format_ended);
                        }
                        // Reloads both files and the language strings; a wizard in progress keeps
                        // its state.
                        init();
                        sender.sendMessage(ChatColor.GREEN + this.lang.Reloaded);
                        if (this.debug && this.enabled){
                            this._log.info("[BraviRiaDebug] " + this.lang.Chat_format_started);
                        }
                        this._log.info("[BraviRia] " + this.lang.Reloaded_by.replace("%1", sender.getName()));
                    } else if (args[0].equalsIgnoreCase("addgroup") && sender.hasPermission("ccf.addgroup")){
                        if (this.debug){
                            this._log.info("[BraviRiaDebug] " + this.lang.Creating_group.replace("%1", sender.getName()));
                        }
                        // Only one creation may run at a time; a second sender is refused while
                        // operation is set.
                        if (this.operation != null){
                            sender.sendMessage(ChatColor.GREEN + "[CCF] " + this.lang.Group_creator_already_creating_1);
                            sender.sendMessage(ChatColor.RED + this.lang.Group_creator_already_creating_2);
                        } else {
                            sender.sendMessage(ChatColor.GREEN + "[CCF] " + this.lang.Group_creating_step_1_1);
                            sender.sendMessage(ChatColor.WHITE + this.lang.Group_creating_step_1_2.replace("%1","\"exit\""));
                            sender.sendMessage(ChatColor.WHITE + this.lang.Group_creating_step_1_3);
                            // From here the sender's next chat line is taken by onChat as the
                            // group name for step 0.
                            this.operation = "add";
                            this.opuser = sender;
                        }
                    } else {
                        sender.sendMessage(ChatColor.GREEN + "[CCF] " + this.lang.Unknown_command);
                    }
                }else{
                    sender.sendMessage(ChatColor.GREEN + "[CCF] " + this.lang.Commands_1);
                    if (sender.hasPermission("ccf.addgroup")){
                        sender.sendMessage(ChatColor.WHITE + "/ccf addgroup - " + this.lang.Description_addgroup);
                    }
                    if (sender.hasPermission("ccf.reload")){
                        sender.sendMessage(ChatColor.WHITE + "/ccf reload - " + this.lang.Description_reload);
                    }
                    if (sender.hasPermission("ccf.edit")){
                        sender.sendMessage(ChatColor.WHITE + "/ccf edit - " + this.lang.Description_edit);
                    }
                }
            }else{
                sender.sendMessage(ChatColor.GREEN + "[CCF] " + this.lang.Unknown_command);
            }
        }else{
            sender.sendMessage(ChatColor.RED + this.lang.No_permission);
            // A sender with only the older ccf.commands permission is told which specific
            // permissions to use instead.
            if (sender.hasPermission("ccf.commands")){
                sender.sendMessage(ChatColor.GREEN + "[CCF] " + this.lang.Permission_not_supported.replace("%1", "ccf.commands"));
                sender.sendMessage(ChatColor.GREEN + "[CCF] " + this.lang.Use.replace("%1", "ccf.reload").replace("%2", "/ccf reload"));
                sender.sendMessage(ChatColor.GREEN + "[CCF] " + this.lang.Use.replace("%1", "ccf.addgroup").replace("%2", "/ccf addgroup"));
                sender.sendMessage(ChatColor.GREEN + "[CCF] " + this.lang.Use.replace("%1", "ccf.edit").replace("%2", "/ccf edit"));
            }
        }
        // Gives back the op status removed at the start; every branch above reaches this point.
        if (op){
            op = false;
            sender.setOp(true);
            if (this.debug){
                this._log.info("[BraviRiaDebug] " + this.lang.Restore_op);
            }
        }
        return true;
    }
    @EventHandler
    public synchronized void onQuit(PlayerQuitEvent event){
        // Identity comparison: the quitting Player must be the very object stored when the wizard
        // was started.
        if (this.opuser == event.getPlayer() && "add".equals(this.operation)){
            this.operation = null;
            this.opstep = 0;
            this.opuser = null;
            if (this.debug){
                this._log.info("[BraviRiaDebug] " + this.lang.Kicked_from_creator.replace("%1", event.getPlayer().getName()));
            }
        }
        Boolean op = false;
        if(event.getPlayer().isOp()){
            if(!event.getPlayer().getName().equals("CONSOLE")){
                op = true;
                if (this.debug){
                    this._log.info("[BraviRiaDebug] " + this.lang.Player_op_disabling);
                }
                event.getPlayer().setOp(false);
            }
        }
        // Group names are the top-level keys of formats.yml
        String[] groups = this.base.getKeys(false).toString().substring(1, this.base.getKeys(false).toString().length()-1).split(", ");
        // Starting value used when no group matches, for example "&e%p left the game" from the
        // defaults in checkconfig.
        String format = this.config.getString("defaults.leave_format");
        if (this.debug){
            this._log.info("[BraviRiaDebug] " + this.lang.Requested.replace("%1", event.getPlayer().getName()).replace("%2", this.lang.Leave));
        }
        // There is no break, so each matching group overwrites format. With keys vip then admin
        // and both permissions held, admin's QuitMessage is used if admin has one.
        for (int i=0;i<groups.length;i++){
            if ((event.getPlayer().hasPermission("ccf." + groups[i]))){
                if (this.debug){
                    this._log.info("[BraviRiaDebug] " + this.lang.Determed_group.replace("%1",groups[i]));
                }
                // A matching group without a QuitMessage keeps the value from the previous match
                // or the default.
                if (this.base.contains(groups[i] + ".QuitMessage")){
                    format = this.base.getString(groups[i] + ".QuitMessage");
                    if (this.debug){
                        this._log.info("[BraviRiaDebug] " + this.lang.Determining_format);
                    }
                }
            }
        }
        if (this.debug){
            this._log.info("[BraviRiaDebug] " + this.lang.Formated);
        }
        // & becomes the section-sign colour prefix and %dy, %dd, %dm, %th, %tm, %ts become year,
        // day, month, hour, minute and second. For Steve, "&e%p left the game" gives "§eSteve left
        // the game".
        String formattedtext = format.replace("%p",event.getPlayer().getName()).replace("&",String.valueOf('§')).replace("%dy", gettime("yyyy")).replace("%dd", gettime("dd")).replace("%dm", gettime("MM")).replace("%th", gettime("HH")).replace("%tm", gettime("mm")).replace("%ts", gettime("ss"));
        event.setQuitMessage(formattedtext);
        if (op){
            op = false;
            event.getPlayer().setOp(true);
            if (this.debug){
                this._log.info("[BraviRiaDebug] " + this.lang.Restore_op);
            }
        }
    }
    
    @EventHandler
    public void onJoin(PlayerJoinEvent event){
        Boolean op = false;
        if(event.getPlayer().isOp()){
            if(!event.getPlayer().getName().equals("CONSOLE")){
                op = true;
                if (this.debug){
                    this._log.info("[BraviRiaDebug] " + this.lang.Player_op_disabling);
                }
                event.getPlayer().setOp(false);
            }
        }
        // Group names come from the key set's string form: keys vip and admin print as "[vip,
        // admin]", the brackets are cut off and the rest is split on ", ". With no groups the
        // result is one empty string, so the permission tested is "ccf.".
        String[] groups = this.base.getKeys(false).toString().substring(1, this.base.getKeys(false).toString().length()-1).split(", ");
        String format = this.config.getString("defaults.join_format");
        if (this.debug){
            this._log.info("[BraviRiaDebug] " + this.lang.Requested.replace("%1", event.getPlayer().getName()).replace("%2", this.lang.Join));
        }
        if (this.experemental){
            event.getPlayer().sendMessage(ChatColor.RED + "WARNING! Worked experemetal version of BraviRia!");
        }
        for (int i=0;i<groups.length;i++){
            if ((event.getPlayer().hasPermission("ccf." + groups[i]))){
                if (this.debug){
                    this._log.info("[BraviRiaDebug] " + this.lang.Determed_group.replace("%1", groups[i]));
                }
                if (this.base.contains(groups[i] + ".JoinMessage")){
                    format = this.base.getString(groups[i] + ".JoinMessage");
                    if (this.debug){
                        this._log.info("[BraviRiaDebug] " + this.lang.Determining_format);
                    }
                }
            }
        }
        if (this.debug){
            this._log.info("[BraviRiaDebug] " + this.lang.Formated);
        }
        String formattedtext = format.replace("%p",event.getPlayer().getName()).replace("&",String.valueOf('§')).replace("%dy", gettime("yyyy")).replace("%dd", gettime("dd")).replace("%dm", gettime("MM")).replace("%th", gettime("HH")).replace("%tm", gettime("mm")).replace("%ts", gettime("ss"));
        event.setJoinMessage(formattedtext);
        if (op){
            op = false;
            event.getPlayer().setOp(true);
            if (this.debug){
                this._log.info("[BraviRiaDebug] " + this.lang.Restore_op);
            }
        }
    }
    @EventHandler
    public synchronized void onChat(AsyncPlayerChatEvent event) throws IOException{
        // When formatting is disabled this branch is skipped, and unless the player owns the
        // wizard the message passes through unchanged.
        if (this.enabled && this.opuser != event.getPlayer()){
            Boolean op = false;
            // Operators are de-opped only for the group permission checks and get op back once the
            // format has been set.
            if(event.getPlayer().isOp()){
                op = true;
                event.getPlayer().setOp(false);
                if (this.debug){
                    this._log.info("[BraviRiaDebug] " + this.lang.Player_op_disabling);
                }
            }
            if (this.debug){
                this._log.info("[BraviRiaDebug] " + this.lang.Requested.replace("%1", event.getPlayer().getName()).replace("%2", this.lang.Writed_message));
            }
            String[] groups = this.base.getKeys(false).toString().substring(1, this.base.getKeys(false).toString().length()-1).split(", ");
            // Default chat format, "%p: %m" unless config.yml says otherwise; groups' format keys
            // override it in key order, as in onQuit.
            String format = this.config.getString("defaults.message_format");

            for (Integer i=0;i<groups.length;i++){
                if ((event.getPlayer().hasPermission("ccf." + groups[i]))){
                    if (this.debug){
                        this._log.info("[BraviRiaDebug] " + this.lang.Determed_group.replace("%1",groups[i]));
                    }
                    if (this.base.contains(groups[i] + ".format")){
                        format = this.base.getString(groups[i] + ".format");
                        if (this.debug){
                            this._log.info("[BraviRiaDebug] " + this.lang.Determining_format);
                        }
                    }
                }
            }
            if (this.debug){
                this._log.info("[BraviRiaDebug] " + this.lang.Replacing_variables);
            }
            String formattedtext;
            // Only players with ccf.cmr get color codes in their own message
            if (event.getPlayer().hasPermission("ccf.cmr")){
                // %m is inserted before & turns into §, so any & the player typed becomes a colour
                // code: with "&4%p&f: %m" and the message "&ahi", hi shows in green.
                formattedtext = format.replace("%p",event.getPlayer().getName()).replace("%m",event.getMessage()).replace("&",String.valueOf('§')).replace("%dy", gettime("yyyy")).replace("%dd", gettime("dd")).replace("%dm", gettime("MM")).replace("%th", gettime("HH")).replace("%tm", gettime("mm")).replace("%ts", gettime("ss"));
            } else {
                // Here & is converted first and %m inserted afterwards, so the player's &
                // characters stay literal: "&ahi" is shown as typed.
                formattedtext = format.replace("&",String.valueOf('§')).replace("%p",event.getPlayer().getName()).replace("%m",event.getMessage()).replace("%dy", gettime("yyyy")).replace("%dd", gettime("dd")).replace("%dm", gettime("MM")).replace("%th", gettime("HH")).replace("%tm", gettime("mm")).replace("%ts", gettime("ss"));
            }
            // The chat format is a format string, so any remaining '%' must be escaped
            event.setFormat(formattedtext.replace("%", "%%"));
            if (op){
                op = false;
                event.getPlayer().setOp(true);
                if (this.debug){
                    this._log.info("[BraviRiaDebug] " + this.lang.Restore_op);
                }
            }
            if (this.debug){
                this._log.info("[BraviRiaDebug] " + this.lang.Formated);
            }
        } else if ("add".equals(this.operation) && (this.opuser == event.getPlayer())){
            event.setCancelled(true);
            // "exit" is matched exactly and before any step check, so it aborts at every step and
            // can never become a group name.
            if ((event.getMessage().equals("exit"))){
                this.operation = null;
                this.opstep = 0;
                this.opuser.sendMessage(ChatColor.GREEN + this.lang.Creation_canceled);
                this.opuser = null;
                if (this.debug){
                    this._log.info("[BraviRiaDebug] " + this.lang.Exit_from_creator.replace("%1", event.getPlayer().getName()));
                }
            } else {
                // Answering "no" at the confirmation step goes back to entering the format
                if ((this.opstep == 2) && (event.getMessage().toLowerCase().equals("no"))){
                    // Back to step 1, so the next message is read as a new format; no prompt is
                    // sent here.
                    this.opstep--;
                }
                else if (this.opstep == 0){
                    // The whole message is taken as the name and later used as a configuration
                    // path prefix and as the permission suffix.
                    this.groupname = event.getMessage();
                    // An existing top-level section with this name ends the wizard entirely,
                    // rather than asking for another name.
                    if (this.base.isConfigurationSection(this.groupname)){
                        this.operation = null;
                        this.opstep = 0;
                        this.opuser.sendMessage(ChatColor.RED + this.lang.Group_exists);
                        this.opuser = null;
                        if (this.debug){
                            this._log.info("[BraviRiaDebug] " + this.lang.Kicked_from_creator.replace("%1", event.getPlayer().getName()));
                        }
                    }else {
                        this.opuser.sendMessage(ChatColor.GREEN + this.lang.Group_creating_step_2_1);
                        // Legend of the sixteen colour codes: each code is shown in white and its
                        // colour name in that colour.
                        this.opuser.sendMessage(ChatColor.WHITE + "&0 - " + ChatColor.BLACK + this.lang.Black);
                        this.opuser.sendMessage(ChatColor.WHITE + "&1 - " + ChatColor.DARK_BLUE + this.lang.Dark_Blue);
                        this.opuser.sendMessage(ChatColor.WHITE + "&2 - " + ChatColor.DARK_GREEN + this.lang.Dark_Green);
                        this.opuser.sendMessage(ChatColor.WHITE + "&3 - " + ChatColor.DARK_AQUA + this.lang.Dark_Aqua);
                        this.opuser.sendMessage(ChatColor.WHITE + "&4 - " + ChatColor.DARK_RED + this.lang.Dark_Red);
                        this.opuser.sendMessage(ChatColor.WHITE + "&5 - " + ChatColor.DARK_PURPLE + this.lang.Dark_Purple);
                        this.opuser.sendMessage(ChatColor.WHITE + "&6 - " + ChatColor.GOLD + this.lang.Gold);
                        this.opuser.sendMessage(ChatColor.WHITE + "&7 - " + ChatColor.GRAY + this.lang.Gray);
                        this.opuser.sendMessage(ChatColor.WHITE + "&8 - " + ChatColor.DARK_GRAY + this.lang.Dark_Gray);
                        this.opuser.sendMessage(ChatColor.WHITE + "&9 - " + ChatColor.BLUE + this.lang.Blue);
                        this.opuser.sendMessage(ChatColor.WHITE + "&a - " + ChatColor.GREEN + this.lang.Green);
                        this.opuser.sendMessage(ChatColor.WHITE + "&b - " + ChatColor.AQUA + this.lang.Aqua);
                        this.opuser.sendMessage(ChatColor.WHITE + "&c - " + ChatColor.RED + this.lang.Red);
                        this.opuser.sendMessage(ChatColor.WHITE + "&d - " + ChatColor.LIGHT_PURPLE + this.lang.Light_Purple);
                        this.opuser.sendMessage(ChatColor.WHITE + "&e - " + ChatColor.YELLOW + this.lang.Yellow);
                        this.opuser.sendMessage(ChatColor.WHITE + "&f - " + ChatColor.WHITE + this.lang.White);
                        this.opuser.sendMessage(ChatColor.GREEN + this.lang.Group_creating_step_2_2);
                        this.opuser.sendMessage(ChatColor.GREEN + this.lang.Group_creating_step_2_3);
                        this.opuser.sendMessage(ChatColor.GREEN + this.lang.Group_creating_step_2_4);
                        this.opuser.sendMessage(ChatColor.GREEN + this.lang.Group_creating_step_2_5);
                        this.opuser.sendMessage(ChatColor.GREEN + this.lang.Group_creating_step_2_6.replace("%1", "&4%p&f: %m"));
                        this.opstep++;
                    }
                } else if (this.opstep == 1){
                    this.opuser.sendMessage(this.lang.Group_creating_step_2_6.replace("%1", ""));
                    // The format is stored raw, with & still in place; it is converted to § only
                    // when the format is used.
                    this.format = event.getMessage();
                    // Preview with localized sample text for %p and %m and the current date and
                    // time filled in.
                    this.opuser.sendMessage(this.format.replace("%p", this.lang.Nickname).replace("%m", this.lang.Message).replace("&",String.valueOf('§')).replace("%dy", gettime("yyyy")).replace("%dd", gettime("dd")).replace("%dm", gettime("MM")).replace("%th", gettime("HH")).replace("%tm", gettime("mm")).replace("%ts", gettime("ss")));
                    this.opuser.sendMessage(this.lang.Group_creating_step_3_1.replace("%1", "yes").replace("%2", "no"));
                    this.opstep++;
                } else if ((this.opstep == 2) && (event.getMessage().toLowerCase().equals("yes"))){
                    // Writes into base, which the handlers read on every event, so the new group
                    // takes effect without a reload.
                    addnewgroup(this.groupname, this.format);
                    if (this.debug){
                        this._log.info("[BraviRiaDebug] " + this.lang.Created_group.replace("%1", event.getPlayer().getName()));
                        this._log.info("[BraviRiaDebug] " + this.lang.Group_name.replace("%1", this.groupname));
                        this._log.info("[BraviRiaDebug] " + this.lang.Group_format.replace("%1", this.format));
                    }
                    this.opuser.sendMessage(ChatColor.GREEN + this.lang.Group_added_succesfully_1);
                    this.opuser.sendMessage(ChatColor.GOLD + this.lang.Group_added_succesfully_2);
                    // Shows the permission that puts players into the new group.
                    this.opuser.sendMessage(ChatColor.GOLD + "ccf." + this.groupname);
                    this.operation = null;
                    this.opstep = 0;
                    this.opuser = null;
                }
            }
        }
    }
    /**
     * Sets groupname.format in the in-memory base and writes all of base back to formats.yml; an
     * IOException from saving propagates to onChat.
     */
    private void addnewgroup(String groupname, String format) throws IOException {
        // Root section of base, obtained with the empty path.
        ConfigurationSection cfg = this.base.getConfigurationSection("");

        FileConfiguration.createPath(cfg, groupname + ".format");

        this.base.set(groupname + ".format", format);
        this.base.save(this.getDataFolder() + "/formats.yml");
    }
    /**
     * Loads config.yml, fills in defaults, reads the flags, starts the language strings and loads
     * formats.yml, in that order. lang.init needs the language settings, and checkconfig runs
     * before the flags are read so they are never missing.
     */
    private void init(){
        this.config = this.getConfig();

        // A missing config.yml is created empty here; checkconfig then fills it with defaults and
        // saves it again.
        try{
            this.config.load(this.getDataFolder().toString() + "/config.yml");
        } catch (FileNotFoundException ex) {
            _log.info("[BraviRiaDebug] Config not found. Creating...");
            try {
                this.config.save(this.getDataFolder() + "/config.yml");
            } catch (IOException ex1) {
                Logger.getLogger(BraviRia.class.getName()).log(Level.SEVERE, "Error while loading config.yml", ex1);
            }
        } catch (IOException ex) {
            Logger.getLogger(BraviRia.class.getName()).log(Level.SEVERE, "Error while loading config.yml", ex);
        } catch (InvalidConfigurationException ex) {
            Logger.getLogger(BraviRia.class.getName()).log(Level.SEVERE, "Error while loading config.yml", ex);
        }

        this.checkconfig();

        // getBoolean gives false for a missing key, but checkconfig has set both keys by this
        // point.
        this.enabled = this.config.getBoolean("global.enabled");
        this.debug = this.config.getBoolean("global.debug");

        this.lang.init(this.config.getString("global.lang"), this.config.getString("global.console_lang"), this.getDataFolder());

        // Reads formats.yml into a new configuration; the explicit load below tells a missing file
        // apart so it can be created.
        this.base = YamlConfiguration.loadConfiguration(new File(this.getDataFolder(), "formats.yml"));

        try {
            this.base.load(this.getDataFolder().toString() + "/formats.yml");
        } catch (FileNotFoundException ex) {
            try {
                _log.info("[BraviRiaDebug] Base not found. Creating...");
                // Creates an empty formats.yml and reads it back, so base starts with no groups.
                this.base.save(this.getDataFolder() + "/formats.yml");
            } catch (IOException ex1) {
                Logger.getLogger(BraviRia.class.getName()).log(Level.SEVERE, "Error while loading base.yml", ex1);
            }
            try {
                this.base.load(this.getDataFolder().toString() + "/formats.yml");
            } catch (FileNotFoundException ex1) {
                Logger.getLogger(BraviRia.class.getName()).log(Level.SEVERE, "Error while loading base.yml", ex1);
            } catch (IOException ex1) {
                Logger.getLogger(BraviRia.class.getName()).log(Level.SEVERE, "Error while loading base.yml", ex1);
            } catch (InvalidConfigurationException ex1) {
                Logger.getLogger(BraviRia.class.getName()).log(Level.SEVERE, "Error while loading base.yml", ex1);
            }
        } catch (IOException ex) {
            Logger.getLogger(BraviRia.class.getName()).log(Level.SEVERE, "Error while loading base.yml", ex);
        } catch (InvalidConfigurationException ex) {
            Logger.getLogger(BraviRia.class.getName()).log(Level.SEVERE, "Error while loading base.yml", ex);
        }
        if (this.debug){
            this._log.info("[BraviRiaDebug] " + this.lang.Initialization_complete);
        }
    }
    /**
     * Adds each missing setting with its default and always saves config.yml, so a new install
     * gets a complete file to edit.
     */
    private void checkconfig(){
        if (!this.config.contains("global.enabled")){
            this.config.set("global.enabled", true);
        }
        if (!this.config.contains("global.debug")){
            this.config.set("global.debug", false);
        }
        if (!this.config.contains("global.lang")){
            this.config.set("global.lang", "en");
        }
        if (!this.config.contains("global.console_lang")){
            this.config.set("global.console_lang", "en");
        }
        if (!this.config.contains("defaults.message_format")){
            this.config.set("defaults.message_format", "%p: %m");
        }
        if (!this.config.contains("defaults.join_format")){
            this.config.set("defaults.join_format", "&e%p joined the game");
        }
        if (!this.config.contains("defaults.leave_format")){
            this.config.set("defaults.leave_format", "&e%p left the game");
        }
        try {
            this.config.save(this.getDataFolder() + "/config.yml");
        } catch (IOException ex) {
            Logger.getLogger(BraviRia.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Formats the current moment with a SimpleDateFormat pattern in the default time zone, for
     * example "HH" at 14:05 gives "14"; a new formatter is built on every call.
     */
    private String gettime (String param){
        return new SimpleDateFormat(param).format(System.currentTimeMillis());
    }
}
