package com.selrolor;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.configuration.ConfigurationSection;

import standin.StandInServer;

/** One stand-in server for the whole test JVM (the plug-in keeps static state); tests use their own player names. */
public final class TestServer {
    private static StandInServer server;
    private static File dir;

    public static synchronized StandInServer get() {
        if (server == null) {
            try {
                dir = Files.createTempDirectory("playerinv-test").toFile();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // The server echoes every line to System.out; tests read them from run() instead.
            System.setOut(new PrintStream(OutputStream.nullOutputStream()));
            server = StandInServer.start(dir);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                server.stop();
                try (Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
                    files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                } catch (IOException ignored) {
                }
            }));
        }
        return server;
    }

    public static File dataFolder() {
        get();
        return new File(dir, "plugins/PlayerInv");
    }

    /** Runs the actions in order and returns every line printed; a handler exception or a refused action fails. */
    public static List<String> act(String... actions) {
        List<String> lines = new ArrayList<>();
        for (String action : actions) lines.addAll(get().run(action));
        for (String line : lines) {
            if (Stream.of("[Server] ERROR", "Bad action", "Unknown action", "No player online", "Raw slot", "Inventory full", "Unknown material")
                    .anyMatch(line::startsWith)) fail("\"" + line + "\" in:\n" + String.join("\n", lines));
        }
        return lines;
    }

    public static void has(List<String> lines, String... texts) {
        for (String text : texts)
            assertTrue(lines.stream().anyMatch(l -> l.contains(text)), () -> "no \"" + text + "\" in:\n" + String.join("\n", lines));
    }

    public static void lacks(List<String> lines, String... texts) {
        for (String text : texts)
            assertTrue(lines.stream().noneMatch(l -> l.contains(text)), () -> "\"" + text + "\" in:\n" + String.join("\n", lines));
    }

    /** OWNER joins as an op, gets a point and creates shared vault #1. */
    public static void ownerWithVault(String owner) {
        act("join " + owner, "op " + owner, owner + " /playerinv points " + owner + " 1", owner + " /playerinv",
                owner + " click 14", owner + " click 49", owner + " click 15", owner + " close");
    }

    /** As ownerWithVault, then MEMBER joins and accepts an invitation to vault #1 (level 1). */
    public static void shareVault(String owner, String member) {
        ownerWithVault(owner);
        act("join " + member, owner + " /playerinv invite " + member + " 1", member + " /playerinv invite accept");
    }

    /** Sets a config value for the length of body, then puts the old one back. */
    public static void withConfig(String path, Object value, Runnable body) {
        get();
        withConfig(PlayerInv.plugin.getConfig(), path, value, body);
    }

    /** As withConfig, in another of the plug-in's files, such as PlayerInv.SharingMenuConfig. */
    public static void withConfig(ConfigurationSection config, String path, Object value, Runnable body) {
        Object old = config.get(path);
        config.set(path, value);
        try {
            body.run();
        } finally {
            config.set(path, old);
        }
    }
}
