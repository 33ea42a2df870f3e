/*
 * Tests the mine subcommands through a dispatcher filled by the mod's
 * ClientCommandRegistrationCallback, starting from a deleted config file so the default mine list
 * and a fresh save are used. The dispatcher is static and shared, while feedback and source are
 * instance fields that JUnit recreates for each test, so each test sees only its own output.
 */
package com.aldelin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J9: the mine commands, through the dispatcher the registration callback receives. */
class MineCommandTest {
    static final Path CONFIG = FabricLoader.getInstance().getGameDir().resolve("config/aldelin.json");
    static final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    final List<String> feedback = new ArrayList<>();
    final FabricClientCommandSource source = text -> feedback.add(text.getString());

    @BeforeAll
    static void load() throws Exception {
        // Deleted before the mod starts, so the defaults load and the file read back later is the
        // one the set command wrote.
        Files.deleteIfExists(CONFIG);
        new AldeLinClient().onInitializeClient();
        // The callback gets null as its second argument.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
    }

    @Test
    void setChangesTheListAndIsSaved() throws Exception {
        dispatcher.execute("aldelin mine set Gold 100 -200", source);
        dispatcher.execute("aldelin mine list", source);
        assertTrue(feedback.contains("  🟡 Gold -> 100, -200"), feedback.toString());
        // LoadModTest finds 13 lines for the default list, header plus twelve, so twelve mines
        // here means set replaced Gold rather than adding a mine.
        assertEquals(14, feedback.size(), "the set line, the header and twelve mines");
        JsonObject saved = JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
        // Saved under the lower-case key as an [x, z] array.
        assertEquals("[100,-200]", saved.getAsJsonObject("mineOverrides").get("gold").toString());
    }

    @Test
    void badArgumentIsRefused() {
        CommandSyntaxException e = assertThrows(CommandSyntaxException.class,
            () -> dispatcher.execute("aldelin mine set Gold abc 5", source));
        // The integer argument's refusal reaches the caller and names the bad word; feedback stays
        // empty because no command ran.
        assertTrue(e.getMessage().contains("abc"), e.getMessage());
        assertTrue(feedback.isEmpty());
    }
}
