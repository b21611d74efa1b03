/*
 * Checks how DaldaLixConfig moves settings between memory and config/daldalix.json. A missing file
 * is created with defaults, a present file is laid over the defaults, and an unparsable one yields
 * defaults. Both save and reset rewrite the file. Each test starts from defaults with no file, so
 * no result depends on an earlier test's writes.
 */
package com.daldalix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import com.daldalix.client.DaldaLixConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J2: the settings file config/daldalix.json. */
class ConfigFileTest {

    @BeforeEach
    void defaultsAndNoFile() throws Exception {
        DaldaLixConfig.reset();
        // Files.delete throws when nothing is there; the last test shows reset writes the file, so
        // the line before guarantees one exists.
        Files.delete(Game.CONFIG);
    }

    private static JsonObject file() throws Exception {
        return JsonParser.parseString(Files.readString(Game.CONFIG)).getAsJsonObject();
    }

    @Test
    void missingFileIsWrittenWithDefaults() throws Exception {
        DaldaLixConfig.load();
        assertEquals(28, file().get("damageInnerRadius").getAsInt());
        assertFalse(file().get("vignetteEnabled").getAsBoolean());
    }

    @Test
    void presentFileIsRead() throws Exception {
        Files.createDirectories(Game.CONFIG.getParent());
        Files.writeString(Game.CONFIG, "{\"globalScale\": 2.5, \"vignetteEnabled\": true}");
        DaldaLixConfig.load();
        assertEquals(2.5f, DaldaLixConfig.get().globalScale);
        assertTrue(DaldaLixConfig.get().vignetteEnabled);
        // Keys absent from the file keep their defaults, here 48 for the outer radius.
        assertEquals(48, DaldaLixConfig.get().damageOuterRadius);
    }

    @Test
    void brokenFileGivesDefaults() throws Exception {
        Files.createDirectories(Game.CONFIG.getParent());
        Files.writeString(Game.CONFIG, "{\"globalScale\": ");
        // Set away from the default, so the assertion proves load replaced the in-memory value
        // instead of leaving it.
        DaldaLixConfig.get().globalScale = 3.0f;
        DaldaLixConfig.load();
        assertEquals(1.0f, DaldaLixConfig.get().globalScale);
    }

    @Test
    void saveWritesEveryFieldAndResetWritesDefaults() throws Exception {
        DaldaLixConfig.get().damageOffsetX = 12;
        DaldaLixConfig.save();
        // The file's keys must equal ConfigData's public fields exactly, so any public field added
        // there must also be written by save.
        Set<String> fields = Arrays.stream(DaldaLixConfig.ConfigData.class.getFields())
                .map(f -> f.getName()).collect(Collectors.toSet());
        assertEquals(fields, file().keySet());
        assertEquals(12, file().get("damageOffsetX").getAsInt());

        DaldaLixConfig.reset();
        assertEquals(0, file().get("damageOffsetX").getAsInt());
        assertEquals(0, DaldaLixConfig.get().damageOffsetX);
    }
}
