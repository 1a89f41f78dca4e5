/*
 * Reads a JSON object from the reader and returns its "name" member as the latest version string.
 */
package com.selrolor.updatechecker;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;

class SpigetMapper implements ThrowingFunction<BufferedReader, String, IOException> {
    @Override
    public String apply(BufferedReader bufferedReader) {
        JsonObject jsonObject = new Gson().fromJson(bufferedReader, JsonObject.class);
        return jsonObject.get("name").getAsString();
    }
}
