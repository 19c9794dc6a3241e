/*
 * Adapts an UpdateConverter to Gson's JsonDeserializer interface, so Gson hands each JSON element
 * straight to the converter while the requested type and context go unused.
 */
package lanrerio.chain;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

class ConverterDeserializer implements JsonDeserializer {
    private UpdateConverter converter;

    public ConverterDeserializer(UpdateConverter converter) {
        this.converter = converter;
    }

    @Override
    public Update deserialize(JsonElement j, java.lang.reflect.Type t, JsonDeserializationContext c) {
        return converter.deserialize(j);
    }
}
