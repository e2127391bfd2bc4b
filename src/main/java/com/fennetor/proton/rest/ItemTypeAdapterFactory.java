/*
 * Makes Gson turn a JSON object whose "cod" field is 404 into an IllegalArgumentException carrying
 * its "message" text, for every type this Gson instance reads. The factory wraps the adapter Gson
 * would otherwise use: reading parses the whole value into a tree, checks it, then hands the tree
 * on, while writing passes straight through.
 */
package com.fennetor.proton.rest;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ItemTypeAdapterFactory implements TypeAdapterFactory {

    public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type) {

        // getDelegateAdapter skips this factory, so the wrapped adapter is the next one in line
        // rather than this wrapper again.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);


        TypeAdapter<T> t = new TypeAdapter<T>() {
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            public T read(JsonReader in) throws IOException {
                JsonElement tree = elementAdapter.read(in);
                if (tree.isJsonObject()) {
                    JsonObject obj = tree.getAsJsonObject();
                    // A "cod" that is not numeric makes getAsInt throw before the comparison.
                    if (obj.has("cod") &&
                            obj.get("cod").getAsInt() == 404) {
                        throw new IllegalArgumentException(obj.get("message").getAsString());
                    }
                }
                return delegate.fromJsonTree(tree);

            }
        };

        // nullSafe handles JSON null itself, so read only runs for non-null values.
        return t.nullSafe();
    }
}
