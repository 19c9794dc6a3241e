package lanrerio.tags.bridge;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import lanrerio.tags.Item;
import lanrerio.tags.TagHierarchy;
import lanrerio.tags.TagInfo;
import lanrerio.util.IntTree;

/**
 * Ранг шрифта тега в дереве (0 - мелкий, 1 - обычный, 2 - крупный) по числу items с этим тегом
 * или его потомком: меньше половины среднего по тегам с items - 0, больше двух средних - 2.
 */
class TagRanking {

    static Map<Integer, Integer> rankFor(IntTree<TagInfo> tree, List<Item> items) {
        var counts = new HashMap<Integer, Integer>();
        for (var item : items) {
            var tags = new HashSet<Integer>();
            for (var tag : item.location.toList()) {
                if (tree.contains(tag)) {
                    tags.add(tag);
                    tags.addAll(TagHierarchy.ancestorsOf(tree, tag));
                }
            }
            tags.forEach(tag -> counts.merge(tag, 1, Integer::sum));
        }
        double average = counts.values().stream().mapToInt(Integer::intValue).average().orElse(0);
        var ranks = new HashMap<Integer, Integer>();
        for (var tag : tree.keys()) {
            int count = counts.getOrDefault(tag, 0);
            ranks.put(tag, count < average / 2 ? 0 : count > average * 2 ? 2 : 1);
        }
        return ranks;
    }
}
