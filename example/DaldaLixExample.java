// The example: plays Forge's and the game's part (the stand-in in stubs/) to start DaldaLix on a client,
// play a second, press the settings key and use the mods list's Config button.
import java.nio.file.Files;
import java.nio.file.Path;

import com.daldalix.DaldaLixMod;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import org.lwjgl.glfw.GLFW;

public class DaldaLixExample {
    public static void main(String[] args) {
        // The game starts as a client with its window, then Forge constructs the mod and registers its keys
        FMLEnvironment.dist = Dist.CLIENT;
        Minecraft mc = new Minecraft(new Window(640, 360));
        new DaldaLixMod();
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterKeyMappingsEvent());
        Path config = Path.of("config", "daldalix.json");
        System.out.println("Settings file: " + config.toAbsolutePath() + (Files.exists(config) ? "" : " (missing)"));

        // Join a level and play for one second: 20 ticks, a frame after each
        mc.f_91073_ = new ClientLevel();
        mc.f_91074_ = new LocalPlayer();
        mc.f_91073_.addEntity(mc.f_91074_);
        for (int i = 0; i < 20; i++) {
            mc.tick();
            mc.render(0, 0);
        }

        // Home, pressed while playing, opens the settings; Esc closes them
        KeyMapping.click(GLFW.GLFW_KEY_HOME);
        mc.tick();
        System.out.println("Home key opened: " + name(mc.f_91080_));
        mc.f_91080_.m_7379_();

        // The mods list's Config button asks for the registered factory
        Screen modsList = new Screen(Component.m_237113_("Mods")) { };
        mc.m_91152_(modsList);
        ConfigScreenHandler.ConfigScreenFactory factory =
                ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class);
        mc.m_91152_(factory.screenFunction().apply(mc, modsList));
        System.out.println("Config button opened: " + name(mc.f_91080_));
    }

    private static String name(Screen screen) {
        return screen == null ? "nothing" : screen.getClass().getSimpleName();
    }
}
