/*
 * Each test runs the plug-in inside a StandInServer over a fresh temporary folder, feeds it
 * console lines and compares the printed text, or the files the plug-in wrote, exactly. The server
 * starts lazily on the first run, so files written before that are what the plug-in reads on
 * enable. start is called directly only where the startup log is checked. run clears out first, so
 * each result holds only that call's lines, while the server, with its players and their
 * permissions, lasts for the whole test.
 */
package braviria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Drives the plug-in through the stand-in server, as console lines. */
class BraviRiaTest {
    @TempDir
    File folder;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;

    /** Starts the server; returns what it printed. */
    private String start() throws Exception {
        this.server = new StandInServer(this.folder, new PrintStream(this.out, true, StandardCharsets.UTF_8));
        return this.out.toString(StandardCharsets.UTF_8);
    }

    /** Starts the server unless it runs; returns what the lines printed. */
    private String run(String... lines) throws Exception {
        if (this.server == null) {
            start();
        }
        // Cleared after a possible start, so the startup log never appears in run's result.
        this.out.reset();
        for (String line : lines) {
            this.server.line(line);
        }
        return this.out.toString(StandardCharsets.UTF_8);
    }

    private File file(String name) {
        // plugins/BraviRia is the data folder StandInServer derives from the name in plugin.yml.
        return new File(this.folder, "plugins/BraviRia/" + name);
    }

    private void write(String name, String text) throws Exception {
        file(name).getParentFile().mkdirs();
        Files.writeString(file(name).toPath(), text);
    }

    private String read(String name) throws Exception {
        return Files.readString(file(name).toPath());
    }

    @Test
    void startWritesTheDefaultsAndStopIsLogged() throws Exception {
        String start = start();
        // The level tag comes from the server's log handler. The [BraviRia] prefix is part of the
        // logged message itself.
        assertTrue(start.contains("[INFO] [BraviRia] Starting\n[INFO] [BraviRia] Chat formatting started"), start);
        assertEquals("global:\n  enabled: true\n  debug: false\n  lang: en\n  console_lang: en\ndefaults:\n"
                + "  message_format: '%p: %m'\n  join_format: '&e%p joined the game'\n  leave_format: '&e%p left the game'\n",
                read("config.yml"));
        assertEquals("", read("formats.yml"));
        assertTrue(run("stop").endsWith("Chat formatting stopped\n[INFO] [BraviRia] Stopped\n"));
    }

    @Test
    void aPartialConfigKeepsItsValues() throws Exception {
        write("config.yml", "global:\n  enabled: false\ndefaults:\n  message_format: '[%p] %m'\n");
        // With enabled false, chat keeps the server's own '<name> message' format, yet the file
        // still gains the missing keys such as lang and leave_format.
        assertEquals("<Alex> hello\n", run("chat Alex hello"));
        String config = read("config.yml");
        assertTrue(config.contains("enabled: false") && config.contains("message_format: '[%p] %m'")
                && config.contains("lang: en") && config.contains("leave_format"), config);
    }

    @Test
    void chatFillsInTheVariables() throws Exception {
        write("config.yml", "defaults:\n  message_format: '&a%p %m %dy-%dm-%dd %th:%tm:%ts'\n");
        // The time is read both before and after the line, and either one matches. The test
        // therefore still holds when a second boundary falls during the line, e.g. 12:00:00 before
        // and 12:00:01 after.
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String before = time.format(System.currentTimeMillis());
        String line = run("chat Alex hello");
        String after = time.format(System.currentTimeMillis());
        assertTrue(line.equals("§aAlex hello " + before + "\n") || line.equals("§aAlex hello " + after + "\n"), line);
    }

    @Test
    void theLastMatchingGroupWithAFormatWins() throws Exception {
        // mod has a join line but no format. So for Alex, who holds all three, vip decides as the
        // last group in the file with a format. Bob holds only admin.
        write("formats.yml", "admin:\n  format: 'A %p: %m'\nvip:\n  format: 'V %p: %m'\nmod:\n  JoinMessage: M\n");
        assertEquals("V Alex: hi\nA Bob: hi\n",
                run("perm Alex ccf.admin", "perm Alex ccf.vip", "perm Alex ccf.mod", "perm Bob ccf.admin", "chat Alex hi", "chat Bob hi"));
    }

    @Test
    void onlyCcfCmrColoursTheMessageAndPercentStays() throws Exception {
        // Without ccf.cmr, Bob's &c stays literal, and the 100% comes out unchanged.
        assertEquals("Bob: &cHi 100%\nAnn: §cHi\n", run("perm Ann ccf.cmr", "chat Bob &cHi 100%", "chat Ann &cHi"));
    }

    @Test
    void joinAndQuitUseTheDefaultOrTheGroupsLines() throws Exception {
        write("formats.yml", "vip:\n  JoinMessage: '&6%p is here'\n  QuitMessage: '&6%p is gone'\n");
        assertEquals("§eAlex joined the game\n§6Vip is here\n§eAlex left the game\n§6Vip is gone\n",
                run("perm Vip ccf.vip", "join Alex", "join Vip", "quit Alex", "quit Vip"));
    }

    @Test
    void reloadReadsTheFilesAgain() throws Exception {
        run("perm Alex ccf.reload");
        // The file changes after enable, so chat keeps the old format until /ccf reload reads the
        // file again.
        write("formats.yml", "vip:\n  format: 'V %p: %m'\n");
        assertEquals("Alex: hi\n", run("perm Alex ccf.vip", "chat Alex hi"));
        assertEquals("[Alex] §aConfiguration reloaded\n[INFO] [BraviRia] Configuration reloaded by Alex\nV Alex: hi\n",
                run("chat Alex /ccf reload", "chat Alex hi"));
    }

    @Test
    void addGroupTakesANewFormatAfterNoAndSavesOnYes() throws Exception {
        // The creator's steps are: open it, give a name, give a format, answer 'no' to enter the
        // format again, give a second format, and answer 'yes' to save.
        String creator = run("perm Alex ccf.addgroup", "chat Alex /ccf addgroup", "chat Alex vip", "chat Alex &a%p: %m", "chat Alex no",
                "chat Alex &b%p> %m", "chat Alex yes");
        assertTrue(creator.contains("[Alex] §aPlayer: Hello!\n") && creator.contains("[Alex] §bPlayer> Hello!\n"), creator);
        // Nothing typed during the session reaches the chat as a normal line.
        assertFalse(creator.contains("[Alex] no\n") || creator.contains("Alex: "), creator);
        assertTrue(creator.endsWith("[Alex] §6ccf.vip\n"), creator);
        assertEquals("vip:\n  format: '&b%p> %m'\n", read("formats.yml"));
        assertEquals("§bBob> hi\n", run("perm Bob ccf.vip", "chat Bob hi"));
    }

    @Test
    void oneCreatorAtATimeUntilExitOrQuit() throws Exception {
        run("perm Alex ccf.addgroup", "perm Bob ccf.addgroup", "chat Alex /ccf addgroup");
        assertTrue(run("chat Bob /ccf addgroup").contains("[Bob] §cOnly one group can be created at a time"));
        assertTrue(run("quit Alex", "chat Bob /ccf addgroup").startsWith("§eAlex left the game\n[Bob] §a[CCF] Group creator\n"));
        assertTrue(run("chat Bob vip", "chat Bob exit").endsWith("[Bob] §aGroup creation cancelled\n"));
        assertEquals("Bob: hi\n", run("chat Bob hi"));
        assertEquals("", read("formats.yml"));
    }

    @Test
    void anExistingNameEndsTheSession() throws Exception {
        write("formats.yml", "vip:\n  format: 'V %p: %m'\n");
        run("perm Alex ccf.addgroup", "chat Alex /ccf addgroup");
        assertEquals("[Alex] §cThis group already exists\nAlex: hi\n", run("chat Alex vip", "chat Alex hi"));
    }

    @Test
    void aBareCcfListsTheSendersCommands() throws Exception {
        assertEquals("[Alex] §a[CCF] Commands:\n[Alex] §f/ccf reload - reload the configuration\n",
                run("perm Alex ccf.reload", "chat Alex /ccf"));
        // Permissions accumulate over the test, so Alex's second list also holds reload, granted
        // before the first list.
        assertEquals("[Alex] §a[CCF] Commands:\n[Alex] §f/ccf addgroup - create a group\n[Alex] §f/ccf reload - reload the configuration\n",
                run("perm Alex ccf.addgroup", "chat Alex /braviria"));
    }

    @Test
    void withoutPermissionTheSenderIsRefusedAndOldPermissionHinted() throws Exception {
        assertEquals("[Alex] §cYou don't have permission to do that\n", run("chat Alex /ccf reload"));
        // ccf.commands alone grants nothing, but it brings hints for the permissions now used.
        String hints = run("perm Alex ccf.commands", "chat Alex /ccf");
        assertTrue(hints.contains("The permission ccf.commands is no longer used") && hints.contains("Use ccf.reload for /ccf reload")
                && hints.contains("Use ccf.addgroup for /ccf addgroup"), hints);
    }

    @Test
    void operatorStatusIsDroppedWhileHandledAndRestored() throws Exception {
        write("config.yml", "global:\n  debug: true\n");
        assertTrue(start().contains("[BraviRiaDebug] Debug mode is on"));
        // Alex is an operator but holds no permission. The refusal shows that operator status is
        // dropped before the check, and the log shows it set back afterwards.
        assertEquals("[INFO] [BraviRiaDebug] Operator status dropped while the request is handled\n"
                + "[Alex] §cYou don't have permission to do that\n[INFO] [BraviRiaDebug] Operator status restored\n",
                run("op Alex", "chat Alex /ccf reload"));
        String chat = run("chat Alex &cHi");
        assertTrue(chat.contains("[BraviRiaDebug] Alex requested the chat format") && chat.contains("Alex: &cHi\n")
                && chat.contains("Operator status restored"), chat);
        assertTrue(run("/ccf reload").contains("[CONSOLE] §aConfiguration reloaded"));
    }

    @Test
    void playerTextsTakeLangAndTheLogConsoleLang() throws Exception {
        write("config.yml", "global:\n  lang: de\n");
        write("lang/de.yml", "No_permission: Keine Berechtigung\n");
        assertTrue(start().contains("[INFO] [BraviRia] Starting"));
        assertEquals("[Alex] §cKeine Berechtigung\n", run("chat Alex /ccf"));
        // The English texts for the missing keys are added after the translated one.
        assertTrue(read("lang/de.yml").startsWith("No_permission: Keine Berechtigung\nStarting_plugin: Starting\n"));
        // These are 66 keys, one per public field of Languages, written when en.yml was first
        // loaded as the console language.
        assertEquals(66, read("lang/en.yml").lines().filter(line -> !line.startsWith(" ")).count());
    }
}
