package lanrerio.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

class RuntimeTypeAdapter<R> extends TypeAdapter<R> {

    private final RuntimeTypeAdapterFactory<?> factory;
    private final TypeAdapter<JsonElement> jsonElementAdapter;
    private final Map<String, TypeAdapter<?>> labelToDelegate;
    private final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate;

    RuntimeTypeAdapter(RuntimeTypeAdapterFactory<?> factory, TypeAdapter<JsonElement> jsonElementAdapter,
                       Map<String, TypeAdapter<?>> labelToDelegate, Map<Class<?>, TypeAdapter<?>> subtypeToDelegate) {
        this.factory = factory;
        this.jsonElementAdapter = jsonElementAdapter;
        this.labelToDelegate = labelToDelegate;
        this.subtypeToDelegate = subtypeToDelegate;
    }

    @Override
    public R read(JsonReader in) throws IOException {
        JsonElement jsonElement = jsonElementAdapter.read(in);
        JsonElement labelJsonElement = factory.keepType
                ? jsonElement.getAsJsonObject().get(factory.typeField)
                : jsonElement.getAsJsonObject().remove(factory.typeField);
        if (labelJsonElement == null) {
            throw new JsonParseException("cannot deserialize " + factory.baseType
                    + " because it does not define a field named " + factory.typeField);
        }
        String label = labelJsonElement.getAsString();
        @SuppressWarnings("unchecked")
        TypeAdapter<R> delegate = (TypeAdapter<R>) labelToDelegate.get(label);
        if (delegate == null) {
            throw new JsonParseException("cannot deserialize " + factory.baseType + " subtype named "
                    + label + "; did you forget to register a subtype?");
        }
        return delegate.fromJsonTree(jsonElement);
    }

    @Override
    public void write(JsonWriter out, R value) throws IOException {
        Class<?> srcType = value.getClass();
        String label = factory.labelsBySubtype.get(srcType);
        @SuppressWarnings("unchecked")
        TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToDelegate.get(srcType);
        if (delegate == null) {
            throw new JsonParseException("cannot serialize " + srcType.getName()
                    + "; did you forget to register a subtype?");
        }
        JsonObject jsonObject = delegate.toJsonTree(value).getAsJsonObject();
        if (factory.keepType) {
            jsonElementAdapter.write(out, jsonObject);
            return;
        }
        JsonObject clone = new JsonObject();
        if (jsonObject.has(factory.typeField)) {
            throw new JsonParseException("cannot serialize " + srcType.getName()
                    + " because it already defines a field named " + factory.typeField);
        }
        clone.add(factory.typeField, new JsonPrimitive(label));
        for (Map.Entry<String, JsonElement> e : jsonObject.entrySet()) {
            clone.add(e.getKey(), e.getValue());
        }
        jsonElementAdapter.write(out, clone);
    }
}
