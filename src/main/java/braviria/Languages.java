/*
 * Keeps every text the plug-in shows to players or writes to its log as a public String field,
 * whose name is also its key in a language YAML file. init loads one file for the player language
 * and one for the console language through load, then copies each field's text by reflection from
 * the file that CONSOLE assigns it to. load fills the keys a file lacks from a fresh instance, so
 * the field initialisers serve as the English defaults and are written back to disk. getFields
 * sees public fields only, so the private CONSOLE list is never read or written as a text.
 */
package braviria;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The texts of the plugin, one public field each, keyed by the field's name in lang/<code>.yml of the
 * data folder. The texts written to the log take the console language, the others the player language.
 * A missing file or key gets the English text below, which is added to the file so that every key can
 * be translated.
 */
public class Languages {
    /**
     * Names of the fields read from the console-language file. Each must match a field name
     * exactly, since init compares it with field.getName(), and any field not named here takes the
     * player language. With lang de and console_lang en, Starting_plugin comes from en.yml and
     * No_permission from de.yml.
     */
    private static final List<String> CONSOLE = Arrays.asList("Starting_plugin", "Debug_enabled", "Chat_format_started",
            "Chat_format_ended", "Stop_plugin", "Player_op_disabling", "Restore_op", "Reloaded_by", "Creating_group",
            "Kicked_from_creator", "Exit_from_creator", "Requested", "Join", "Leave", "Writed_message", "Determed_group",
            "Determining_format", "Replacing_variables", "Formated", "Created_group", "Group_name", "Group_format",
            "Initialization_complete");
    public String Starting_plugin = "Starting";
    public String Debug_enabled = "Debug mode is on";
    public String Chat_format_started = "Chat formatting started";
    public String Chat_format_ended = "Chat formatting stopped";
    public String Stop_plugin = "Stopped";
    public String Player_op_disabling = "Operator status dropped while the request is handled";
    public String Restore_op = "Operator status restored";
    public String Reloaded_by = "Configuration reloaded by %1";
    public String Creating_group = "%1 opens the group creator";
    public String Kicked_from_creator = "%1 left the group creator";
    public String Exit_from_creator = "%1 cancelled the group creator";
    public String Requested = "%1 requested the %2 format";
    public String Join = "join";
    public String Leave = "quit";
    public String Writed_message = "chat";
    public String Determed_group = "Group: %1";
    public String Determining_format = "The group's format is used";
    public String Replacing_variables = "Replacing variables";
    public String Formated = "Formatted";
    public String Created_group = "%1 created a group";
    public String Group_name = "Name: %1";
    public String Group_format = "Format: %1";
    public String Initialization_complete = "Configuration loaded";
    /**
     * No field from here on is named in CONSOLE, so each of these takes the player language.
     */
    public String Reloaded = "Configuration reloaded";
    public String Unknown_command = "Unknown command";
    public String Commands_1 = "Commands:";
    public String Description_addgroup = "create a group";
    public String Description_reload = "reload the configuration";
    public String Description_edit = "edit a group";
    public String No_permission = "You don't have permission to do that";
    public String Permission_not_supported = "The permission %1 is no longer used";
    public String Use = "Use %1 for %2";
    public String Group_creator_already_creating_1 = "The group creator is in use";
    public String Group_creator_already_creating_2 = "Only one group can be created at a time, try again later";
    public String Group_creating_step_1_1 = "Group creator";
    public String Group_creating_step_1_2 = "Type %1 at any step to cancel";
    public String Group_creating_step_1_3 = "Enter the name of the new group";
    public String Group_exists = "This group already exists";
    public String Creation_canceled = "Group creation cancelled";
    public String Group_creating_step_2_1 = "Colour codes:";
    public String Black = "Black";
    public String Dark_Blue = "Dark blue";
    public String Dark_Green = "Dark green";
    public String Dark_Aqua = "Dark aqua";
    public String Dark_Red = "Dark red";
    public String Dark_Purple = "Dark purple";
    public String Gold = "Gold";
    public String Gray = "Gray";
    public String Dark_Gray = "Dark gray";
    public String Blue = "Blue";
    public String Green = "Green";
    public String Aqua = "Aqua";
    public String Red = "Red";
    public String Light_Purple = "Light purple";
    public String Yellow = "Yellow";
    public String White = "White";
    public String Group_creating_step_2_2 = "Variables: %p player, %m message";
    public String Group_creating_step_2_3 = "%dy year, %dm month, %dd day";
    public String Group_creating_step_2_4 = "%th hour, %tm minute, %ts second";
    public String Group_creating_step_2_5 = "Enter the format of the group's chat lines";
    public String Group_creating_step_2_6 = "Like this: %1";
    /**
     * Nickname and Message fill the preview of a format in the group creator, so '&a%p: %m' is
     * shown as 'Player: Hello!' in green, as the test expects.
     */
    public String Nickname = "Player";
    public String Message = "Hello!";
    public String Group_creating_step_3_1 = "Type %1 to save this format or %2 to enter it again";
    public String Group_added_succesfully_1 = "Group added";
    public String Group_added_succesfully_2 = "Give its members the permission";

    /**
     * Reads the texts of lang, and of console_lang for the log, from the data folder. It runs again on
     * /ccf reload, so the files are read anew each time.
     */
    public void init(String lang, String console_lang, File folder){
        // Both files are loaded, and completed on disk, before any field is set. When lang and
        // console_lang are the same code, the second load finds the file already complete and does
        // not save it.
        YamlConfiguration player = this.load(lang, folder);
        YamlConfiguration console = this.load(console_lang, folder);
        try {
            // Fields are overwritten on this same instance, so a reload replaces the texts in
            // place.
            for (Field field : Languages.class.getFields()){
                field.set(this, (CONSOLE.contains(field.getName()) ? console : player).getString(field.getName()));
            }
        } catch (IllegalAccessException ex) {
            Logger.getLogger(Languages.class.getName()).log(Level.SEVERE, "Error while reading the language", ex);
        }
    }
    /**
     * Loads lang/<code>.yml and adds, in English, every text it lacks, saving the file when one was
     * missing.
     */
    private YamlConfiguration load(String code, File folder){
        File file = new File(folder, "lang/" + code + ".yml");
        // A missing file gives an empty configuration, so every key is added and the whole file is
        // written in English. In the test, lang/en.yml then holds 66 top-level keys, one per
        // public field.
        YamlConfiguration texts = YamlConfiguration.loadConfiguration(file);
        // A fresh instance holds only the field initialisers, so its values are the English
        // defaults whatever this instance has loaded.
        Languages english = new Languages();
        Boolean missing = false;
        try {
            for (Field field : Languages.class.getFields()){
                // A key that is present keeps its text, translated or not. Only absent keys are
                // added, after the existing ones, as the test's de.yml shows with No_permission
                // still first.
                if (!texts.contains(field.getName())){
                    texts.set(field.getName(), field.get(english));
                    missing = true;
                }
            }
            // The file is written only when a key was added, so a complete file is left untouched.
            if (missing){
                texts.save(file.toString());
            }
        } catch (IllegalAccessException | IOException ex) {
            Logger.getLogger(Languages.class.getName()).log(Level.SEVERE, "Error while saving " + file, ex);
        }
        return texts;
    }
}
