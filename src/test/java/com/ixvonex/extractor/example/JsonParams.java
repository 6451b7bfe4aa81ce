/*
 * Turns JSON objects into working implementations of param interfaces, and turns job answers back
 * into JSON. proxy wraps a JsonObject in a ParamHandler. Each getter call picks a key with readKey
 * and shapes the value to the getter's generic return type with convert, convertItem, number and
 * typeArgument. Setters pick their key with writeKey and store both the object and its JSON form.
 * On output, response and toJson hand values to one shared Gson whose ProxyAdapterFactory writes
 * proxies as their backing JSON. When Gson throws or overflows the stack, they fall back to
 * viaGetters.
 */
package com.ixvonex.extractor.example;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ixvonex.extractor.base.ytb.model.IBaseResponse;

import java.beans.Introspector;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON in and out for the example host: request params built from a JSON object as a
 * {@link Proxy} of the param interface, and responses written as JSON.
 *
 * <p>Param proxies: {@code getX()} reads key {@code x}; {@code isX()} reads {@code isX}, else {@code x};
 * {@code setX(v)} writes back to the key its getter reads (kept as the object given, and as JSON in the
 * backing object). Values are converted to the getter's return type (String, Boolean, Int, Long,
 * List, an interface, or Any); a JSON object becomes a nested proxy when that type is an interface.
 * Missing keys give {@code ""} for String, {@code false}, 0, an empty list, and null for other types;
 * {@code toString/equals/hashCode} work on the proxy.
 */
public final class JsonParams {

    private JsonParams() {
    }

    /** A proxy of interface {@code type} reading and writing {@code json}. */
    public static <T> T proxy(Class<T> type, JsonObject json) {
        // Proxy.newProxyInstance only accepts interfaces, so a class is rejected here with a
        // message that names it.
        if (!type.isInterface()) {
            throw new IllegalArgumentException(type + " is not an interface");
        }
        // A null json gets an empty backing object, so every getter returns its default and
        // setters still have somewhere to write.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                new ParamHandler(type, json == null ? new JsonObject() : json)));
    }

    /** The JSON object behind a proxy made by {@link #proxy}, or null for any other object. */
    public static JsonObject backingJson(Object maybeProxy) {
        // Only proxies whose handler is a ParamHandler count. Any other proxy or plain object
        // gives null, which is how the proxy adapter and viaGetters tell the two apart.
        if (maybeProxy != null && Proxy.isProxyClass(maybeProxy.getClass())) {
            InvocationHandler h = Proxy.getInvocationHandler(maybeProxy);
            if (h instanceof ParamHandler) {
                return ((ParamHandler) h).json;
            }
        }
        return null;
    }

    /**
     * serializeNulls keeps null fields as explicit nulls, so an answer without data still shows
     * "data": null. disableHtmlEscaping leaves characters such as < and = in URLs as they are. The
     * factory makes proxies write as their backing JSON.
     */
    private static final Gson GSON = new GsonBuilder()
            .serializeNulls()
            .disableHtmlEscaping()
            .setPrettyPrinting()
            .registerTypeAdapterFactory(new ProxyAdapterFactory())
            .create();

    /** Pretty JSON text of {@code element}. */
    public static String pretty(JsonElement element) {
        return GSON.toJson(element);
    }

    /**
     * A job's answer (an {@link IBaseResponse}, or null for a job without one) as JSON:
     * {@code {"code":..,"msg":..,"data":..}}.
     */
    public static JsonObject response(Object response) {
        JsonObject out = new JsonObject();
        // A null response still yields all three keys as JSON null, so the output always has the
        // same shape.
        if (response == null) {
            out.add("code", JsonNull.INSTANCE);
            out.add("msg", JsonNull.INSTANCE);
            out.add("data", JsonNull.INSTANCE);
            return out;
        }
        // A non-null object that is not an IBaseResponse fails here with a ClassCastException.
        IBaseResponse<?> answer = (IBaseResponse<?>) response;
        out.add("code", toJson(answer.getCode()));
        out.add("msg", toJson(answer.getMsg()));
        out.add("data", toJson(answer.getData()));
        return out;
    }

    /** {@code value} as JSON: with Gson (proxies as their backing JSON), else through its getters. */
    public static JsonElement toJson(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        try {
            // Gson can fail either by throwing or by recursing without end on a cyclic object
            // graph, so StackOverflowError is caught too. The fallback walks getters with a depth
            // limit and cycle guard.
            return GSON.toJsonTree(value);
        } catch (RuntimeException | StackOverflowError e) {
            return viaGetters(value, new IdentityHashMap<>(), 0);
        }
    }

    // ---------------------------------------------------------------------------------------------

    private static final class ParamHandler implements InvocationHandler {
        /**
         * Used for the toString prefix and for writeKey's search for an is-getter on the
         * interface.
         */
        private final Class<?> type;
        /**
         * Package-private so backingJson can return it. It is the live object, so setter writes
         * show up in what backingJson and the proxy adapter give.
         */
        final JsonObject json;
        /** Values given to setters, and nested proxies made, by key. */
        private final Map<String, Object> values = new HashMap<>();

        ParamHandler(Class<?> type, JsonObject json) {
            this.type = type;
            this.json = json;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            int argc = args == null ? 0 : args.length;
            // Object's methods are answered before the getter logic runs, so toString, equals and
            // hashCode never read or convert JSON.
            if (method.getDeclaringClass() == Object.class) {
                switch (name) {
                    case "equals":
                        // Equality is identity: two proxies over equal JSON are not equal, which
                        // matches the identity hash below.
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "toString":
                        // The simple name is followed by the JSON text, e.g.
                        // IRequestHomeParam{"tabTag":"home"}.
                        return type.getSimpleName() + json;
                    default:
                        throw new UnsupportedOperationException(name);
                }
            }
            // Locking on the handler keeps a getter that caches a nested proxy from interleaving
            // with a setter that writes to values and json on the same proxy.
            synchronized (this) {
                if (argc == 0 && method.getReturnType() != void.class) {
                    String key = readKey(method);
                    if (key != null) {
                        // A key set by a setter, or an already-built nested proxy, is returned as
                        // stored rather than reconverted. So a setter's object comes back
                        // unchanged, and a nested proxy keeps its identity and its own writes.
                        if (values.containsKey(key)) {
                            return values.get(key);
                        }
                        Object value = convert(json.get(key), method.getGenericReturnType());
                        // Only proxies are cached. Other values are converted afresh on each call,
                        // so a List getter gives a new list every time, and changing that list
                        // never reaches json.
                        if (value != null && Proxy.isProxyClass(value.getClass())) {
                            values.put(key, value);
                        }
                        return value;
                    }
                }
                // Any one-argument method named set followed by at least one character counts as a
                // setter, whatever the case of its fourth letter. Returning null suits void
                // setters.
                if (argc == 1 && name.length() > 3 && name.startsWith("set")) {
                    String key = writeKey(name.substring(3));
                    values.put(key, args[0]);
                    // toJsonQuiet keeps the JSON copy in step even when Gson cannot write the
                    // value, falling back to the value's string.
                    json.add(key, toJsonQuiet(args[0]));
                    return null;
                }
            }
            // Everything else gets the default for its return type. This covers a non-getter with
            // a result, a method named just "get", and a method with arguments. Void methods get
            // null, because defaultValue matches no case for void.
            return defaultValue(method.getGenericReturnType());
        }

        /** The key a getter reads, or null when the method is no getter. */
        private String readKey(Method method) {
            String name = method.getName();
            // getTabTag reads tabTag. Only when tabTag is absent and TabTag is present is the
            // capitalized key read. Introspector.decapitalize keeps a leading pair of capitals, so
            // getURL reads URL.
            if (name.length() > 3 && name.startsWith("get") && Character.isUpperCase(name.charAt(3))) {
                String property = Introspector.decapitalize(name.substring(3));
                if (!json.has(property) && json.has(name.substring(3))) {
                    return name.substring(3);
                }
                return property;
            }
            if (name.length() > 2 && name.startsWith("is") && Character.isUpperCase(name.charAt(2))) {
                String property = Introspector.decapitalize(name.substring(2));
                // isRequestMore reads the key isRequestMore when it exists, or when requestMore is
                // also absent. Only when requestMore alone exists is that key read. So
                // {"isRequestMore":true} gives true.
                return json.has(name) || !json.has(property) ? name : property;
            }
            return null;
        }

        /** The key a setter {@code set<Suffix>} writes: the key its getter reads. */
        private String writeKey(String suffix) {
            String isName = "is" + suffix;
            String property = Introspector.decapitalize(suffix);
            // The order mirrors readKey for is-getters: an existing isX key, then an existing x
            // key, then an isX method on the interface. So setRequestMore on an interface with
            // isRequestMore writes isRequestMore even into empty JSON.
            if (json.has(isName)) {
                return isName;
            }
            if (json.has(property)) {
                return property;
            }
            for (Method m : type.getMethods()) {
                if (m.getName().equals(isName) && m.getParameterCount() == 0) {
                    return isName;
                }
            }
            return property;
        }
    }

    /**
     * Any RuntimeException still escaping toJson becomes the value's string, so a setter never
     * fails because of its argument's shape.
     */
    private static JsonElement toJsonQuiet(Object value) {
        try {
            return toJson(value);
        } catch (RuntimeException e) {
            return new JsonPrimitive(String.valueOf(value));
        }
    }

    /**
     * Type variables, wildcards and generic arrays give Object, so convert treats them as Any and
     * hands them to Gson.
     */
    private static Class<?> rawType(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    /**
     * A wildcard yields its first upper bound, so List<? extends Item> converts its items as Item.
     * A raw List, or an index past the arguments, gives Object.
     */
    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) {
                Type arg = args[index];
                if (arg instanceof WildcardType) {
                    Type[] upper = ((WildcardType) arg).getUpperBounds();
                    return upper.length == 0 ? Object.class : upper[0];
                }
                return arg;
            }
        }
        return Object.class;
    }

    /** The value for a missing key. */
    static Object defaultValue(Type type) {
        // Primitive and boxed types share defaults, so a missing Int? comes back 0, not null.
        // Interfaces, Object and every other type give null. List gives a fresh mutable list each
        // call.
        Class<?> raw = rawType(type);
        if (raw == String.class) {
            return "";
        }
        if (raw == boolean.class || raw == Boolean.class) {
            return false;
        }
        if (raw == int.class || raw == Integer.class) {
            return 0;
        }
        if (raw == long.class || raw == Long.class) {
            return 0L;
        }
        if (raw == List.class) {
            return new ArrayList<>();
        }
        return null;
    }

    /** {@code element} as a value of {@code type}. */
    static Object convert(JsonElement element, Type type) {
        // An absent key (JsonObject.get gives null) and an explicit JSON null both give the type's
        // default.
        if (element == null || element.isJsonNull()) {
            return defaultValue(type);
        }
        Class<?> raw = rawType(type);
        if (raw == String.class) {
            // A non-primitive asked for as String gives its JSON text, e.g. the object {"a":1}
            // becomes the string {"a":1}.
            return element.isJsonPrimitive() ? element.getAsString() : element.toString();
        }
        if (raw == boolean.class || raw == Boolean.class) {
            if (element.isJsonPrimitive()) {
                JsonPrimitive p = element.getAsJsonPrimitive();
                // A string matching true in any case gives true. Any other string, and any number
                // (whose string form is e.g. "1"), gives false.
                return p.isBoolean() ? p.getAsBoolean() : Boolean.parseBoolean(p.getAsString());
            }
            return false;
        }
        if (raw == int.class || raw == Integer.class || raw == long.class || raw == Long.class) {
            return number(element, raw);
        }
        if (raw == List.class) {
            List<Object> out = new ArrayList<>();
            Type itemType = typeArgument(type, 0);
            // A single non-array value becomes a one-item list, e.g. "a" for List<String> gives
            // ["a"].
            if (element.isJsonArray()) {
                for (JsonElement item : element.getAsJsonArray()) {
                    out.add(convertItem(item, itemType));
                }
            } else {
                out.add(convertItem(element, itemType));
            }
            return out;
        }
        if (raw.isInterface()) {
            // As with a missing key, a non-object for an interface type gives null rather than a
            // proxy. Any other type falls through to Gson below. For Object, Gson gives maps,
            // lists, strings, doubles and booleans.
            return element.isJsonObject() ? proxy(raw, element.getAsJsonObject()) : null;
        }
        // Any? (Object): the JSON as plain values.
        return GSON.fromJson(element, type);
    }

    /** A list item: like {@link #convert}, but null stays null. */
    private static Object convertItem(JsonElement element, Type type) {
        // Inside a list, null entries stay null instead of taking a default, so [null,"a"] as
        // List<String> gives [null,"a"], not ["","a"].
        return element == null || element.isJsonNull() ? null : convert(element, type);
    }

    private static Object number(JsonElement element, Class<?> raw) {
        // Objects and arrays give 0 or 0L.
        if (!element.isJsonPrimitive()) {
            return defaultValue(raw);
        }
        JsonPrimitive p = element.getAsJsonPrimitive();
        double d;
        try {
            // Booleans count as 1 and 0. Numeric strings are trimmed and parsed, so " 42 " gives
            // 42. An unparsable string gives the default 0.
            d = p.isBoolean() ? (p.getAsBoolean() ? 1 : 0) : Double.parseDouble(p.getAsString().trim());
        } catch (NumberFormatException e) {
            return defaultValue(raw);
        }
        if (raw == int.class || raw == Integer.class) {
            // The cast to int truncates and saturates: "3.9" gives 3, and 1e12 gives
            // Integer.MAX_VALUE.
            return (int) d;
        }
        // A JSON number is read with getAsLong, which keeps values beyond a double's 53-bit
        // precision exact, e.g. 9007199254740993. A numeric string goes through the double and can
        // lose those digits.
        return p.isNumber() ? p.getAsLong() : (long) d;
    }

    /** Writes a param proxy as its backing JSON. */
    private static final class ProxyAdapterFactory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // A value declared as an interface, other than a collection or map (which Gson has its
            // own adapters for), is written with the adapter of its runtime class. That way a
            // proxy held in such a field reaches the proxy branch below.
            Class<?> raw = typeToken.getRawType();
            if (raw.isInterface() && !Collection.class.isAssignableFrom(raw) && !Map.class.isAssignableFrom(raw)) {
                // An interface-typed value (e.g. the elements of a Kotlin List<out I> field, seen
                // as "? extends I") is written as its runtime class.
                return new TypeAdapter<T>() {
                    @Override
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    public void write(JsonWriter out, T value) throws java.io.IOException {
                        if (value == null) {
                            out.nullValue();
                        } else {
                            ((TypeAdapter) gson.getAdapter(value.getClass())).write(out, value);
                        }
                    }

                    @Override
                    public T read(JsonReader in) {
                        throw new UnsupportedOperationException("interfaces are not read");
                    }
                };
            }
            // Returning null tells Gson this factory does not handle the type, so Gson moves on to
            // its other factories.
            if (!Proxy.isProxyClass(raw)) {
                return null;
            }
            // The backing JSON goes through Gson's own JsonElement adapter, so it nests inside the
            // surrounding output under the same settings.
            TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws java.io.IOException {
                    JsonObject json = backingJson(value);
                    // A proxy with some other handler is written as its toString text.
                    elements.write(out, json != null ? json : new JsonPrimitive(String.valueOf(value)));
                }

                @Override
                public T read(JsonReader in) {
                    throw new UnsupportedOperationException("proxies are not read");
                }
            };
        }
    }

    /** Fallback when Gson cannot write {@code value}: public getters, at most 12 levels, no cycles. */
    private static JsonElement viaGetters(Object value, IdentityHashMap<Object, Boolean> seen, int depth) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof String || value instanceof Character) {
            return new JsonPrimitive(value.toString());
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof Enum) {
            return new JsonPrimitive(((Enum<?>) value).name());
        }
        if (value instanceof JsonElement) {
            // A JsonElement is returned as is, not copied.
            return (JsonElement) value;
        }
        // A param proxy is written as its backing object, shared rather than copied. This check
        // comes before the cycle guard, so the same proxy may appear many times.
        JsonObject backing = backingJson(value);
        if (backing != null) {
            return backing;
        }
        // Past depth 12, or for an object already on the current path, the value's string is
        // written instead. Because seen is emptied on the way out, an object reached along two
        // different paths is written twice; only a true cycle is cut.
        if (depth > 12 || seen.containsKey(value)) {
            return new JsonPrimitive(String.valueOf(value));
        }
        seen.put(value, true);
        try {
            if (value instanceof Map) {
                JsonObject out = new JsonObject();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    // Keys become strings through String.valueOf, so keys 1 and "1" collide and
                    // the later entry replaces the earlier.
                    out.add(String.valueOf(e.getKey()), viaGetters(e.getValue(), seen, depth + 1));
                }
                return out;
            }
            if (value instanceof Iterable) {
                JsonArray out = new JsonArray();
                for (Object item : (Iterable<?>) value) {
                    out.add(viaGetters(item, seen, depth + 1));
                }
                return out;
            }
            if (value.getClass().isArray()) {
                JsonArray out = new JsonArray();
                for (int i = 0; i < Array.getLength(value); i++) {
                    out.add(viaGetters(Array.get(value, i), seen, depth + 1));
                }
                return out;
            }
            JsonObject out = new JsonObject();
            // getMethods lists public methods, inherited ones included, in no set order, so
            // property order in the output can differ between runs.
            for (Method m : value.getClass().getMethods()) {
                String name = m.getName();
                if (m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers())
                        || m.getDeclaringClass() == Object.class || m.getReturnType() == void.class) {
                    continue;
                }
                String property;
                if (name.length() > 3 && name.startsWith("get") && Character.isUpperCase(name.charAt(3))) {
                    property = Introspector.decapitalize(name.substring(3));
                } else if (name.length() > 2 && name.startsWith("is") && Character.isUpperCase(name.charAt(2))) {
                    // An is-getter keeps its full name as the key, e.g. isSubscribed, which is the
                    // key readKey tries first.
                    property = name;
                } else {
                    continue;
                }
                try {
                    // setAccessible lets invoke call public methods declared on a non-public
                    // class. Without it, invoke throws IllegalAccessException.
                    m.setAccessible(true);
                    out.add(property, viaGetters(m.invoke(value), seen, depth + 1));
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // A getter that throws is written as its exception's name, which for a failure
                    // inside the getter is <InvocationTargetException>. One bad getter does not
                    // lose the others.
                    out.addProperty(property, "<" + e.getClass().getSimpleName() + ">");
                }
            }
            return out;
        } finally {
            // Removing the value on the way out keeps seen limited to the current path.
            seen.remove(value);
        }
    }
}
