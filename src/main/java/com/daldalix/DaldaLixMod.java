/*
 * On the client distribution only, the constructor loads the config, subscribes DamageOverlay,
 * FeedbackRenderer and this class to the Forge event bus, and adds key registration on the mod
 * event bus. It also registers a factory that opens ConfigScreen from the mods list.
 * onRegisterKeys stores the key mapping in a static field, and onClientTick reads that field, so
 * the tick handler does nothing until registration has run. On any other distribution nothing is
 * registered.
 */
package com.daldalix;

import com.daldalix.client.DaldaLixConfig;
import com.daldalix.client.ConfigScreen;
import com.daldalix.client.DamageOverlay;
import com.daldalix.client.FeedbackRenderer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.glfw.GLFW;

@Mod(DaldaLixMod.MOD_ID)
public class DaldaLixMod {
    public static final String MOD_ID = "daldalix";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);
    private static KeyMapping configKey;

    public DaldaLixMod() {
        if (FMLEnvironment.dist == Dist.CLIENT) {
            DaldaLixConfig.load();

            MinecraftForge.EVENT_BUS.register(DamageOverlay.class);
            MinecraftForge.EVENT_BUS.register(FeedbackRenderer.class);
            // Registering the class rather than an instance subscribes only static @SubscribeEvent
            // methods, which is why onClientTick is static.
            MinecraftForge.EVENT_BUS.register(DaldaLixMod.class);

            // Register key mapping via mod event bus
            FMLJavaModLoadingContext.get().getModEventBus().addListener(DaldaLixMod::onRegisterKeys);

            // Register the config GUI screen in the mods list
            ModLoadingContext.get().registerExtensionPoint(
                    ConfigScreenHandler.ConfigScreenFactory.class,
                    () -> new ConfigScreenHandler.ConfigScreenFactory(
                            (mc, parent) -> new ConfigScreen(parent)
                    )
            );

            LOGGER.info("[DaldaLix] Combat feedback mod loaded");
        }
    }

    /**
     * Runs on the mod event bus, not the Forge bus. The name and category strings are translation
     * keys.
     */
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        configKey = new KeyMapping(
                "key.daldalix.config",
                GLFW.GLFW_KEY_HOME, // default key Home
                "key.categories.daldalix"
        );
        event.register(configKey);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // ClientTickEvent fires in both START and END phases each tick, so handling only END keeps
        // the key check to once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // configKey stays null until the registration event has fired.
        if (configKey != null && configKey.m_90859_()) {
            Minecraft mc = Minecraft.m_91087_();
            // The screen is opened only while f_91080_ is null, and it gets a null parent, unlike
            // the mods-list factory, which passes the calling screen.
            if (mc.f_91080_ == null) {
                mc.m_91152_(new ConfigScreen(null));
            }
        }
    }
}
