/*
 * Wraps one shared Gson instance for reading JSON from strings, UTF-8 bytes or readers, and for
 * writing it to the same three targets. Every parse overload funnels into parseJsonReader and
 * every build overload into the three-argument buildJsonWriter, so the Gson settings apply to all
 * of them. Overloads without a type argument parse into a generic JsonElement tree or serialize
 * using the object's runtime class.
 */
package it.torriro.jdigitalsign.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;

public class JsonUtils
{
    /**
     * serializeNulls writes null fields as explicit nulls instead of dropping them, and
     * disableHtmlEscaping leaves characters such as < and = unescaped in the output.
     */
    private static final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /**
     * Hands out the same configured instance for callers that need other Gson calls.
     */
    public static Gson gson() { return gson; }

    public static JsonElement parseJsonString(String json) throws JsonParseException {
        return parseJsonString(json, JsonElement.class);
    }

    public static JsonElement parseJsonBytes(byte[] json) throws IOException, JsonParseException {
        return parseJsonBytes(json, JsonElement.class);
    }

    public static JsonElement parseJsonReader(Reader json) throws JsonParseException {
        return parseJsonReader(json, JsonElement.class);
    }

    public static <T> T parseJsonString(String json, Class<T> clazz) throws JsonParseException {
        return parseJsonReader(new StringReader(json), clazz);
    }

    public static <T> T parseJsonBytes(byte[] json, Class<T> clazz) throws IOException, JsonParseException {
        // Bytes are always decoded as UTF-8 rather than the platform default, matching the
        // encoding used by buildJsonBytes.
        return parseJsonReader(new InputStreamReader(new ByteArrayInputStream(json), "UTF-8"), clazz);
    }

    public static <T> T parseJsonReader(Reader json, Class<T> clazz) throws JsonParseException {
        return gson.fromJson(json, clazz);
    }

    public static String buildJsonString(Object obj) throws JsonParseException {
        // Uses the runtime class, so obj must be non-null; pass a Type explicitly to keep generic
        // type arguments that getClass cannot see.
        return buildJsonString(obj, obj.getClass());
    }

    public static byte[] buildJsonBytes(Object obj) throws IOException, JsonParseException {
        return buildJsonBytes(obj, obj.getClass());
    }

    public static void buildJsonWriter(Writer w, Object obj) throws JsonParseException {
        buildJsonWriter(w, obj, obj.getClass());
    }

    public static String buildJsonString(Object obj, Type typeOfSrc) throws JsonParseException {
        StringWriter w = new StringWriter();
        buildJsonWriter(w, obj, typeOfSrc);
        return w.toString();
    }

    public static byte[] buildJsonBytes(Object obj, Type typeOfSrc) throws IOException, JsonParseException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStreamWriter w = new OutputStreamWriter(baos, "UTF-8");
        buildJsonWriter(w, obj, typeOfSrc);
        // Needed because OutputStreamWriter buffers encoded characters; without it the returned
        // array could lack the tail of the JSON.
        w.flush();
        return baos.toByteArray();
    }

    public static void buildJsonWriter(Writer w, Object obj, Type typeOfSrc) throws JsonParseException {
        // The wrapping JsonWriter is neither closed nor flushed here, so the underlying writer
        // stays open for the caller.
        JsonWriter writer = new JsonWriter(w);
        gson.toJson(obj, typeOfSrc, writer);
    }

    /**
     * Turns a JSON null or primitive into a Java null, Boolean, Number or String; an array or
     * object element makes getAsJsonPrimitive throw.
     */
    public static Object optPrimitive(JsonElement element) {
        if (element.isJsonNull())
            return null;
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean())
            return primitive.getAsBoolean();
        else if (primitive.isNumber())
            return primitive.getAsNumber();
        else
            return primitive.getAsString();
    }
}
