/*
 * Constructs the mod once as a dedicated server and once as a client. Only the client start should
 * write the settings file, register the config screen factory and add one key mapping. It then
 * checks that the game bus delivers the settings key, the hit ring and the melee hit marker.
 */
package com.daldalix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import com.daldalix.client.ConfigScreen;
import com.mojang.blaze3d.vertex.BufferUploader;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J1: the mod starts on the client only. */
class ModStartTest {

    @Test
    void startsOnTheClientOnly() throws Exception {
        Files.deleteIfExists(Game.CONFIG);
        // These checks hold only while no client start has run in this JVM, since Game.join starts
        // the mod just once, while its Minecraft is still null.
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        new DaldaLixMod();
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterKeyMappingsEvent());
        assertFalse(Files.exists(Game.CONFIG));
        assertNull(ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class));
        assertTrue(KeyMapping.ALL.isEmpty());

        Game.join();
        assertTrue(Files.exists(Game.CONFIG));
        assertNotNull(ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class));
        assertEquals(1, KeyMapping.ALL.size());

        // The game bus carries the mod's handlers: the settings key, the hit ring and the hit marker
        KeyMapping.click(GLFW.GLFW_KEY_HOME);
        Game.ticks(1);
        // The Home key's click opens ConfigScreen only once a tick processes it.
        assertInstanceOf(ConfigScreen.class, Game.mc.f_91080_);
        Game.mc.m_91152_(null);

        Mob zombie = Game.spawn(new Mob(1.95f, 20f), 0, 64, 5);
        zombie.setTarget(Game.player);
        Game.player.hurt(new DamageSource("mob", zombie), 4f);
        Game.ticks(1);
        Game.frame();
        // Any vertex draw after the hurt is taken as the hit ring.
        assertFalse(BufferUploader.drawn.isEmpty());

        Game.player.setMainHandItem(new ItemStack(new SwordItem()));
        MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(Game.player, zombie));
        // The melee hit marker shows up as fills.
        assertFalse(Game.frame().fills.isEmpty());
    }
}
