/*
 * Checks whether a newer release of the plug-in exists and logs the answer without waiting on the
 * network on the calling thread. checkNow schedules check on an async task. check asks
 * versionSupplier for a fetcher for the configured source, runs it over HTTP, strips a leading v
 * from both versions and compares them. The outcome goes into three volatile fields that the
 * getters expose to other threads, and any exception is routed to fail instead of being thrown.
 * Each call to checkNow starts a separate check whose outcome overwrites the fields.
 */
package com.selrolor.updatechecker;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selrolor.PlayerInv;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the newest version from the chosen source on an async task, compares it with the
 * plug-in's own version and logs the outcome. A failed check is logged, never thrown.
 */
public class UpdateChecker {
    /**
     * Used for both the connect timeout and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT_MILLIS = 5000;
    private static final String USER_AGENT = "PlayerInv-UpdateChecker";

    private final JavaPlugin plugin;
    private final UpdateCheckSource source;
    /**
     * Identifier inserted into the request address; for a source with no case of its own it is the
     * whole address.
     */
    private final String id;

    // Set by the async task; success stays null until a check has ended and logged, and is written last.
    private volatile UpdateCheckSuccess success;
    private volatile UpdateCheckResult result = UpdateCheckResult.UNKNOWN;
    private volatile String latestVersion;

    public UpdateChecker(JavaPlugin plugin, UpdateCheckSource source, String id) {
        this.plugin = plugin;
        this.source = source;
        this.id = id;
    }

    // Starts one check on an async task and returns at once.
    public void checkNow() {
        // Either scheduler runs check off the calling thread, so the HTTP wait never blocks it.
        if (PlayerInv.isFolia) {
            PlayerInv.FoliaLib.scheduling().asyncScheduler().run(this::check);
        } else {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, this::check);
        }
    }

    private void check() {
        try {
            String running = plugin.getDescription().getVersion();
            String fetched = versionSupplier().getLatestVersionString();
            // An empty or blank body counts as a failure, so no result is claimed from it.
            if (fetched == null || fetched.isBlank()) {
                throw new IOException("no version in the response");
            }
            fetched = fetched.trim();
            // Only a fetched version that compares strictly greater counts as new; an equal or
            // older one means latest. For example, fetched "v2.1" against running "2.0" compares
            // "2.1" with "2.0" and gives NEW_VERSION_AVAILABLE.
            boolean newer = new DefaultArtifactVersion(stripPrefix(fetched))
                    .compareTo(new DefaultArtifactVersion(stripPrefix(running))) > 0;
            // Keeps the trimmed text as fetched, with any prefix.
            latestVersion = fetched;
            result = newer ? UpdateCheckResult.NEW_VERSION_AVAILABLE : UpdateCheckResult.RUNNING_LATEST_VERSION;
            if (newer) {
                plugin.getLogger().info("A new version is available: " + fetched + " (running " + running + ")");
            } else {
                plugin.getLogger().info("You are running the latest version (" + running + ")");
            }
            success = UpdateCheckSuccess.SUCCESS;
        } catch (Exception e) {
            fail(e);
        }
    }

    private void fail(Exception e) {
        latestVersion = null;
        result = UpdateCheckResult.UNKNOWN;
        // An exception with no message, such as a bare NullPointerException, is logged by its
        // class name.
        String reason = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
        plugin.getLogger().warning("Could not check for updates: " + reason);
        success = UpdateCheckSuccess.FAIL;
    }

    private VersionSupplier versionSupplier() {
        // Reads only the first line of the body, for sources that answer with the version as plain
        // text.
        ThrowingFunction<BufferedReader, String, IOException> firstLine = BufferedReader::readLine;
        // Each source builds its own address from id. The release-tag source reads tag_name from a
        // JSON object parsed by Gson, the Spiget source hands the body to SpigetMapper, and the
        // others take the first line.
        switch (source) {
            case SPIGET:
                return supplier("https://api.spiget.org/v2/resources/" + id + "/versions/latest", new SpigetMapper());
            case GITHUB_RELEASE_TAG:
                return supplier("https://api.github.com/repos/" + id + "/releases/latest",
                        reader -> new Gson().fromJson(reader, JsonObject.class).get("tag_name").getAsString());
            case SPIGOT:
                return supplier("https://api.spigotmc.org/legacy/update.php?resource=" + id, firstLine);
            case POLYMART:
                return supplier("https://api.polymart.org/v1/getResourceInfoSimple/?resource_id=" + id + "&key=version", firstLine);
            case HANGAR:
                return supplier("https://hangar.papermc.io/api/v1/projects/" + id + "/latestrelease", firstLine);
            default:
                // Any other source uses id itself as the address.
                return supplier(id, firstLine);
        }
    }

    /**
     * Nothing is sent until the returned supplier is called, and each call opens a new connection.
     * A status other than 200 becomes an IOException naming the code and the address. The reader
     * is closed first, and finally disconnects even when reading throws.
     */
    private VersionSupplier supplier(String address, ThrowingFunction<BufferedReader, String, IOException> reader) {
        return () -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestProperty("User-Agent", USER_AGENT);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try {
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " from " + address);
                }
                try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    return reader.apply(in);
                }
            } finally {
                connection.disconnect();
            }
        };
    }

    // Tags such as "v1.2" would otherwise sort below "1.2".
    private static String stripPrefix(String version) {
        // For example, "v1.2" and "V1.2" both become "1.2", while "version" and a lone "v" stay as
        // they are because the second character must be a digit.
        return version.length() > 1 && (version.charAt(0) == 'v' || version.charAt(0) == 'V')
                && Character.isDigit(version.charAt(1)) ? version.substring(1) : version;
    }

    /**
     * Null until the first check has ended, then SUCCESS or FAIL from the most recent one.
     */
    public UpdateCheckSuccess getSuccess() {
        return success;
    }

    public UpdateCheckResult getResult() {
        return result;
    }

    public String getLatestVersion() {
        return latestVersion;
    }
}
