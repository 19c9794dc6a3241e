package lanrerio.tags.bridge;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import lanrerio.tags.ItemData;

class ItemListToken extends TypeToken<List<ItemData>> {
    final AppRunner runner;

    ItemListToken(AppRunner runner) {
        this.runner = runner;
    }
}
