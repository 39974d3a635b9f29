package com.drateto.mls;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drateto.function.Menu;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The version check from the app's start: the stand-in serves a CONFIG.txt whose VersionSN is newer
 * than the app's own (R.string.app_sn); the login flow fetches it and, in the same start, shows
 * VersionUpdateMessage; its OK goes on to the login and the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionFlowTest {

    @Test
    public void aServedNewerVersionShowsTheUpdatePrompt() throws Exception {
        File assets = Files.createTempDirectory("assets").toFile();
        for (File file : new File("src/main/assets").listFiles()) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            if (file.getName().equals("CONFIG.txt")) {
                text = text.replaceAll("(?m)^VersionSN;.*$", "VersionSN;29991231235959");
            }
            Files.write(new File(assets, file.getName()).toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty("standin.assets", assets.getPath());
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            List<String> messages = new ArrayList<>();
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", messages);
            assertTrue(String.valueOf(messages), messages.contains("有新版本，請至商店更新"));
            assertTrue(StartApp.currentFragment(activity) instanceof Menu);
        } finally {
            System.clearProperty("standin.assets");
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }
}
