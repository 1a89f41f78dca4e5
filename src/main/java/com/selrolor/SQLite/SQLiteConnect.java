/*
 * Keeps each player's points, share count and share list, plus vault contents as text, in one
 * SQLite file whose four tables connect creates. connect must run first: it opens the file and
 * sets con, while every other method takes a Connection argument. Reads go through read or
 * readVaults and writes through write, and all three bind their values with prepare and close
 * their statements. Most writes are upserts on the primary key, so the first write for a player or
 * vault inserts the row and later writes change only the named column.
 */
package com.selrolor.SQLite;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;

/**
 * The plug-in's SQLite database: points, share records, and the contents of every vault as Base64
 * text. A write to a row that isn't there yet inserts it.
 */
public class SQLiteConnect {
    /**
     * Set only by connect, and null until it has run.
     */
    public static Connection con;

    /**
     * Opens or creates the database file at the file's absolute path and makes sure every table
     * exists. IF NOT EXISTS leaves tables and rows already in the file untouched, so calling this
     * on each start keeps saved data. An SQLException from opening or from any CREATE reaches the
     * caller; if only a CREATE fails, con is already assigned.
     */
    public static void connect(File file) throws SQLException {
        con = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
        try (Statement statement = con.createStatement()) {
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS player_data (uuid TEXT PRIMARY KEY, points INTEGER NOT NULL DEFAULT 0, share_amount INTEGER NOT NULL DEFAULT 0, share_set TEXT)");
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS vault_large (uuid TEXT NOT NULL, num INTEGER NOT NULL, code TEXT, PRIMARY KEY (uuid, num))");
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS vault_medium (uuid TEXT NOT NULL, num INTEGER NOT NULL, code TEXT, PRIMARY KEY (uuid, num))");
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS vault_sharing (uuid TEXT NOT NULL, num INTEGER NOT NULL, code TEXT, share_map TEXT, PRIMARY KEY (uuid, num))");
        }
    }

    /**
     * Binds values to the ? markers in the order given, starting at index 1, so the arguments must
     * follow the SQL's marker order rather than the caller's parameter order. The statement is
     * returned open; write and read close it.
     */
    private static PreparedStatement prepare(Connection con, String sql, Object... values) throws SQLException {
        PreparedStatement statement = con.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
        return statement;
    }

    /**
     * Runs one insert or update and closes the statement even when it throws.
     */
    private static void write(Connection con, String sql, Object... values) throws SQLException {
        try (PreparedStatement statement = prepare(con, sql, values)) {
            statement.executeUpdate();
        }
    }

    /**
     * The first column of the first row, or null when there is no row.
     */
    private static Object read(Connection con, String sql, Object... values) throws SQLException {
        // A row whose first column is SQL NULL also gives null, so callers can't tell that apart
        // from a missing row.
        try (PreparedStatement statement = prepare(con, sql, values); ResultSet result = statement.executeQuery()) {
            return result.next() ? result.getObject(1) : null;
        }
    }

    /**
     * Expects the query to select the number and then the contents; the LinkedHashMap keeps the
     * ORDER BY order. The (uuid, num) primary key makes numbers unique per player, so put never
     * overwrites, and a NULL code is kept as a null value. A player with no rows gets an empty
     * map.
     */
    private static LinkedHashMap<Integer, String> readVaults(Connection con, String sql, String uuid) throws SQLException {
        LinkedHashMap<Integer, String> map = new LinkedHashMap<>();
        try (PreparedStatement statement = prepare(con, sql, uuid); ResultSet result = statement.executeQuery()) {
            while (result.next()) {
                map.put(result.getInt(1), result.getString(2));
            }
        }
        return map;
    }

    public static int getPlayerPoints(Connection con, String uuid) throws SQLException {
        Object points = read(con, "SELECT points FROM player_data WHERE uuid = ?", uuid);
        // Casting to Number accepts whichever integer class the driver returns; a missing row
        // gives 0.
        return points == null ? 0 : ((Number) points).intValue();
    }

    public static void updatePlayerPoints(Connection con, String uuid, int points) throws SQLException {
        // A new row gets share_amount 0 from the column default and a NULL share_set.
        write(con, "INSERT INTO player_data (uuid, points) VALUES (?, ?) ON CONFLICT(uuid) DO UPDATE SET points = excluded.points", uuid, points);
    }

    public static int getPlayerShareAmount(Connection con, String uuid) throws SQLException {
        Object amount = read(con, "SELECT share_amount FROM player_data WHERE uuid = ?", uuid);
        return amount == null ? 0 : ((Number) amount).intValue();
    }

    public static void updatePlayerShareAmount(Connection con, String uuid, int amount) throws SQLException {
        write(con, "INSERT INTO player_data (uuid, share_amount) VALUES (?, ?) ON CONFLICT(uuid) DO UPDATE SET share_amount = excluded.share_amount", uuid, amount);
    }

    /**
     * The JSON array of "ownerUUID:number" for every shared vault the player owns or shares, null
     * when there is none.
     */
    public static String getPlayerShareSet(Connection con, String uuid) throws SQLException {
        // Also null when the row exists but no share set was ever written.
        return (String) read(con, "SELECT share_set FROM player_data WHERE uuid = ?", uuid);
    }

    public static void updatePlayerShareSet(Connection con, String uuid, String set) throws SQLException {
        write(con, "INSERT INTO player_data (uuid, share_set) VALUES (?, ?) ON CONFLICT(uuid) DO UPDATE SET share_set = excluded.share_set", uuid, set);
    }

    /**
     * The JSON object of member name to level for one shared vault, null when it doesn't exist.
     */
    public static String getShareMap(Connection con, String uuid, int num) throws SQLException {
        // Also null when the row exists with a NULL share_map, for example after updateInv_Share
        // created it with only code.
        return (String) read(con, "SELECT share_map FROM vault_sharing WHERE uuid = ? AND num = ?", uuid, num);
    }

    public static void updateShareMap(Connection con, String uuid, int num, String map) throws SQLException {
        // A row created here keeps code NULL until updateInv_Share or insert_vault_sharing sets
        // it.
        write(con, "INSERT INTO vault_sharing (uuid, num, share_map) VALUES (?, ?, ?) ON CONFLICT(uuid, num) DO UPDATE SET share_map = excluded.share_map", uuid, num, map);
    }

    public static void insert_vault_sharing(Connection con, String uuid, int num, String code, String map) throws SQLException {
        // INSERT OR REPLACE deletes any row with the same owner and number and writes a new one,
        // so code and share_map are both replaced, null arguments included.
        write(con, "INSERT OR REPLACE INTO vault_sharing (uuid, num, code, share_map) VALUES (?, ?, ?, ?)", uuid, num, code, map);
    }

    public static String InvCode_Share(Connection con, String uuid, int num) throws SQLException {
        return (String) read(con, "SELECT code FROM vault_sharing WHERE uuid = ? AND num = ?", uuid, num);
    }

    public static void updateInv_Share(Connection con, String uuid, String code, int num) throws SQLException {
        // The parameters arrive as (uuid, code, num) but are bound as uuid, num, code to match the
        // column list.
        write(con, "INSERT INTO vault_sharing (uuid, num, code) VALUES (?, ?, ?) ON CONFLICT(uuid, num) DO UPDATE SET code = excluded.code", uuid, num, code);
    }

    /**
     * Vault number to contents, in number order.
     */
    public static LinkedHashMap<Integer, String> getAllLargeInvCode(Connection con, String uuid) throws SQLException {
        // A vault number with no saved row is absent from the map, not present as null.
        return readVaults(con, "SELECT num, code FROM vault_large WHERE uuid = ? ORDER BY num", uuid);
    }

    public static LinkedHashMap<Integer, String> getAllMediumInvCode(Connection con, String uuid) throws SQLException {
        return readVaults(con, "SELECT num, code FROM vault_medium WHERE uuid = ? ORDER BY num", uuid);
    }

    public static void updateInv_Large(Connection con, String uuid, String code, int num) throws SQLException {
        // One row per owner and vault number; the upsert replaces only the contents.
        write(con, "INSERT INTO vault_large (uuid, num, code) VALUES (?, ?, ?) ON CONFLICT(uuid, num) DO UPDATE SET code = excluded.code", uuid, num, code);
    }

    public static void updateInv_Medium(Connection con, String uuid, String code, int num) throws SQLException {
        write(con, "INSERT INTO vault_medium (uuid, num, code) VALUES (?, ?, ?) ON CONFLICT(uuid, num) DO UPDATE SET code = excluded.code", uuid, num, code);
    }
}
