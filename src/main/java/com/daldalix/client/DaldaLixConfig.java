/*
 * Keeps all settings in one shared static ConfigData instance, stored as pretty-printed JSON at
 * config/daldalix.json relative to the working directory. load replaces that instance with the
 * parsed file, or writes defaults when the file is absent. Any failure while loading falls back to
 * fresh defaults. get returns the live instance, whose fields are public, so callers change values
 * in place and then call save to persist them. reset restores defaults and saves.
 */
package com.daldalix.client;

import com.daldalix.DaldaLixMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class DaldaLixConfig {

    private static final Path CONFIG_PATH = Paths.get("config", "daldalix.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Gson matches JSON keys to these field names. Because the class has a no-arg constructor,
     * keys missing from the file keep the initializer defaults, and unknown keys are ignored.
     */
    public static class ConfigData {
        // Master switch
        public boolean enabled = true;

        // --- Damage direction ---
        public boolean damageDirectionEnabled = true;
        public int damageInnerRadius = 28;
        public int damageOuterRadius = 48;
        public float damageMinArcDeg = 14.0f;
        public float damageMaxArcDeg = 40.0f;
        public int damageDurationMs = 1500;
        public float damageBaseAlpha = 1.0f;
        /**
         * Colour components and offsets are not clamped or validated here, so a file can hold
         * values outside 0 to 255.
         */
        public int damageColorR = 255, damageColorG = 20, damageColorB = 10;
        public int damageOffsetX = 0, damageOffsetY = 0;

        // --- Near miss ---
        public boolean nearMissEnabled = true;
        public double nearMissMaxDist = 8.0;
        public double nearMissMinDist = 0.5;
        public int nearMissDurationMs = 1100;
        public float nearMissBaseScale = 1.0f;
        public float nearMissAlphaOuter = 0.45f;
        public float nearMissAlphaInner = 0.08f;
        public float nearMissArcDeg = 22.0f;
        public int nearMissColorR = 255, nearMissColorG = 255, nearMissColorB = 255;
        public int nearMissOffsetX = 0, nearMissOffsetY = 0;

        // --- Vignette ---
        public boolean vignetteEnabled = false;
        public float vignetteThreshold = 0.4f;
        public float vignetteMaxAlpha = 0.22f;
        public boolean vignettePulse = true;
        public int vignetteColorR = 160, vignetteColorG = 15, vignetteColorB = 10;
        public float vignetteEdgeRatio = 0.10f;
        public float vignetteEdgeSoftness = 1.5f;

        // --- Extra damage sources ---
        public boolean detectFallDamage = false;
        public boolean detectFireDamage = false;
        public boolean detectExplosionDamage = false;
        public boolean detectOtherEnvDamage = false;

        // Extra near-miss triggers.
        public boolean nearMissOnAnyHurt = false;
        public boolean nearMissOnFallDamage = false;
        public boolean nearMissOnFireDamage = false;
        public boolean nearMissOnExplosionDamage = false;
        public boolean nearMissOnOtherEnvDamage = false;
        public boolean nearMissOnLowHealth = false;
        public int nearMissLowHealthIntervalMs = 1200;

        // Global offsets and scale
        public int centerOffsetX = 0;
        public int centerOffsetY = 0;
        public float globalScale = 1.0f;
    }

    /**
     * Replaced by load and reset rather than mutated, so a reference obtained from get before
     * either call keeps pointing at the old object.
     */
    private static ConfigData data = new ConfigData();

    public static ConfigData get() {
        return data;
    }

    public static void load() {
        try {
            if (Files.exists(CONFIG_PATH)) {
                String json = Files.readString(CONFIG_PATH);
                ConfigData loaded = GSON.fromJson(json, ConfigData.class);
                // Gson returns null for empty input. In that case the current data is kept, yet
                // the loaded message is still logged.
                if (loaded != null) {
                    data = loaded;
                }
                DaldaLixMod.LOGGER.info("[DaldaLix] Config loaded from {}", CONFIG_PATH);
            } else {
                // With no file present, this writes whatever data currently holds, which is the
                // defaults on first start, and creates the config directory.
                save();
                DaldaLixMod.LOGGER.info("[DaldaLix] Default config created at {}", CONFIG_PATH);
            }
        } catch (Exception e) {
            // Catches malformed JSON as well as read errors. The defaults replace data in memory
            // only, so the bad file is left on disk until the next save.
            DaldaLixMod.LOGGER.warn("[DaldaLix] Failed to load config, using defaults", e);
            data = new ConfigData();
        }
    }

    public static void save() {
        try {
            // The parent here is the config directory. createDirectories does nothing if it
            // already exists.
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, GSON.toJson(data));
        } catch (IOException e) {
            // Write failures are logged, not rethrown, and the in-memory settings stay as they
            // were.
            DaldaLixMod.LOGGER.warn("[DaldaLix] Failed to save config", e);
        }
    }

    /**
     * Discards every setting, including the master switch, and immediately overwrites the file.
     */
    public static void reset() {
        data = new ConfigData();
        save();
    }
}
