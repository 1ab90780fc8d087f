// Stand-in for the maker's com.transsion JSON library: Tson, written from its callers in this
// project. It hands the work to Gson.
package com.transsion.json;

import com.google.gson.Gson;

public class Tson {

    private static final Gson GSON = new Gson();

    /**
     * Fills the fields of cls, including nested objects and collections; malformed JSON throws
     * Gson's unchecked JsonSyntaxException.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
