package lanrerio.tags.scroll;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntFunction;

import lanrerio.tags.ui.view.scroll.cell.CellRenderer;

/** One kind of cell (0 visual, 1 name, 2 tags, 3 date, 4 other): its settings and a cell per item index. */
public class ColumnHandler {

    private final Object settings;
    private final IntFunction<CellRenderer> factory;
    private final Map<Integer, CellRenderer> cells = new HashMap<>();

    ColumnHandler(Object settings, IntFunction<CellRenderer> factory) {
        this.settings = settings;
        this.factory = factory;
    }

    public Object getSettings() {
        return settings;
    }

    public CellRenderer getCell(int index) {
        return cells.computeIfAbsent(index, factory::apply);
    }

    void clear() {
        cells.values().forEach(CellRenderer::dispose);
        cells.clear();
    }
}
