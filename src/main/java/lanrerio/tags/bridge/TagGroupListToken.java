package lanrerio.tags.bridge;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import lanrerio.tags.TitledEntry;

class TagGroupListToken extends TypeToken<List<List<TitledEntry>>> {
    final AppRunner runner;

    TagGroupListToken(AppRunner runner) {
        this.runner = runner;
    }
}
