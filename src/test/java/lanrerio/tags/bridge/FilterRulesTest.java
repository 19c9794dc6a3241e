package lanrerio.tags.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanrerio.tags.AppDriver;
import lanrerio.tags.FileItem;
import lanrerio.tags.Item;
import lanrerio.tags.ItemFilter;
import lanrerio.tags.LinkItem;
import lanrerio.tags.TagInfo;
import lanrerio.tags.TagSet;
import lanrerio.util.IntTree;
import lanrerio.util.MutableIntTree;

// The rules browsing rests on (issue 6): the type grid's filter rules, the tag font ranks.
class FilterRulesTest {
	@TempDir
	static Path home;

	@BeforeAll
	static void setHome() throws Exception {
		AppDriver.home(home, AppDriver.COMMON);
	}

	// Animals(1) > Cats(2), Dogs(3) > Puppies(4); Work(5)
	static IntTree<TagInfo> tree() {
		MutableIntTree<TagInfo> tree = new MutableIntTree<>();
		String[] names = {"Animals", "Cats", "Dogs", "Puppies", "Work"};
		int[] parents = {-1, 1, 1, 3, -1};
		for (int i = 0; i < names.length; i++)
			tree.add(parents[i], i + 1, TagInfo.empty().withId(i + 1).withName(names[i]));
		return tree;
	}

	// Rules from the grid of type_control.json: Web links, Video, Other / Files, Images, Documents, Folders, Other
	@Test
	void typeGridMasksBuildFilterRules() throws Throwable {
		FileItem png = FileItem.empty().withName("cat.PNG"), txt = FileItem.empty().withName("a.txt"), bin = FileItem.empty().withName("a.bin");
		FileItem folder = FileItem.empty().withName("album").withDirectory(true);
		LinkItem video = LinkItem.empty().withUrl("https://youtu.be/x").withTitle("v"), page = LinkItem.empty().withUrl("http://a.example/").withTitle("p");
		List<Item> items = List.of(png, txt, bin, folder, video, page);
		boolean T = true, F = false;
		boolean[][][] cases = {
				{{T, T, T}, {T, T, T, T, T}}, // all
				{{F, F, F}, {F, F, F, F, F}}, // none: nothing filtered either
				{{T, F, F}, {F, F, F, F, F}}, // web links only
				{{F, F, F}, {F, T, F, F, F}}, // images only
				{{F, F, T}, {F, F, T, T, T}}, // all but videos and images
				{{F, F, F}, {F, F, F, T, F}}}; // folders only
		List<List<Item>> kept = new ArrayList<>();
		new AppDriver().run(a -> a.ui(() -> {
			for (boolean[][] masks : cases) {
				ItemFilter filter = new ItemFilter(a.controller.getCoreTags().buildPatterns(List.of(masks)), "");
				kept.add(items.stream().filter(filter::matches).collect(java.util.stream.Collectors.toList()));
			}
		}));
		assertEquals(List.of(items, items, List.of(video, page), List.of(png), List.of(txt, bin, folder, page), List.of(folder)), kept);
	}

	@Test
	void tagRanksFollowHowManyItemsCarryATag() {
		List<Item> items = new ArrayList<>();
		for (int i = 0; i < 6; i++)
			items.add(LinkItem.empty().withLocation2(TagSet.of(4))); // Puppies, so Dogs and Animals too
		items.add(LinkItem.empty().withLocation2(TagSet.of(2, 5)));
		items.add(LinkItem.empty().withLocation2(TagSet.of(99))); // a tag not in the tree
		Map<Integer, Integer> ranks = TagRanking.rankFor(tree(), items);
		// counts: Animals 7, Cats 1, Dogs 6, Puppies 6, Work 1; mean 4.2
		assertEquals(Map.of(1, 1, 2, 0, 3, 1, 4, 1, 5, 0), ranks);
		items.clear();
		for (int i = 0; i < 10; i++)
			items.add(LinkItem.empty().withLocation2(TagSet.of(5)));
		items.add(LinkItem.empty().withLocation2(TagSet.of(2, 3))); // Animals once
		// counts: Work 10, Cats 1, Dogs 1, Animals 1; mean 3.25
		assertEquals(Map.of(1, 0, 2, 0, 3, 0, 4, 0, 5, 2), TagRanking.rankFor(tree(), items));
	}
}
