/*
 * Adapts an UpdateConverter to Gson's JsonSerializer interface, so each value Gson passes in is
 * cast to Update and handed to the converter.
 */
package lanrerio.chain;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

class ConverterSerializer implements JsonSerializer {

    private UpdateConverter converter;

    public ConverterSerializer(UpdateConverter converter) {
        this.converter = converter;
    }

    @Override
    public JsonElement serialize(Object src, java.lang.reflect.Type typeOfSrc, JsonSerializationContext context) {
        return converter.serialize((Update) src);
    }

}
