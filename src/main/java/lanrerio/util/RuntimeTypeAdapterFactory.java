/*
 * Gson factory for a polymorphic base type: each registered subtype is paired with a unique label
 * in two ordered maps. When Gson requests exactly the base type, create builds a
 * RuntimeTypeAdapter from the JsonElement adapter and two maps of per-subtype adapters keyed by
 * label and by class. That adapter also receives this factory, so it can read typeField, keepType
 * and labelsBySubtype, which are package-visible.
 */
package lanrerio.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {

    final Class<?> baseType;
    final String typeField;

    private final Map<String, Class<?>> subtypesByLabel = new LinkedHashMap<String, Class<?>>();
    final Map<Class<?>, String> labelsBySubtype = new LinkedHashMap<Class<?>, String>();
    final boolean keepType;

    private RuntimeTypeAdapterFactory(Class<?> baseType, String typeField, boolean keepType) {
        if (typeField == null || baseType == null) {
            throw new NullPointerException();
        }
        this.baseType = baseType;
        this.typeField = typeField;
        this.keepType = keepType;
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType, String typeFieldName) {
        // keepType is always false for factories built here.
        return new RuntimeTypeAdapterFactory<T>(baseType, typeFieldName, false);
    }

    public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> type, String label) {
        if (type == null || label == null) {
          throw new NullPointerException();
        }
        // Rejects a repeat on either side, so label-to-type stays one-to-one and both maps can be
        // inverted.
        if (labelsBySubtype.containsKey(type) || subtypesByLabel.containsKey(label)) {
          throw new IllegalArgumentException("types and labels must be unique");
        }
        subtypesByLabel.put(label, type);
        labelsBySubtype.put(type, label);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
        // Only the exact raw base type matches; subtypes and all other types return null, so Gson
        // moves on to its other factories.
        if (type.getRawType() != baseType) {
          return null;
        }

        final TypeAdapter<JsonElement> jsonElementAdapter = gson.getAdapter(JsonElement.class);
        final Map<String, TypeAdapter<?>> labelToDelegate = new LinkedHashMap<String, TypeAdapter<?>>();
        final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate = new LinkedHashMap<Class<?>, TypeAdapter<?>>();
        for (Map.Entry<String, Class<?>> entry : subtypesByLabel.entrySet()) {
          // getDelegateAdapter skips this factory, giving each subtype its ordinary adapter and
          // avoiding recursion into create.
          TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
          labelToDelegate.put(entry.getKey(), delegate);
          subtypeToDelegate.put(entry.getValue(), delegate);
        }

        // nullSafe maps JSON null to Java null and back without calling the wrapped adapter.
        return new RuntimeTypeAdapter(this, jsonElementAdapter, labelToDelegate, subtypeToDelegate).nullSafe();
    }
}
