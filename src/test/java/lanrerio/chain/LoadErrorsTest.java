package lanrerio.chain;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanrerio.tags.Item;
import lanrerio.tags.LinkItem;
import lanrerio.tags.TagInfo;
import lanrerio.tags.TagSet;
import lanrerio.tags.sync.HistoryAction;
import lanrerio.tags.sync.TagSnapshot;
import lanrerio.tags.sync.TagTree;
import lanrerio.util.Pair;

// Load errors of a database as sync.TagTree opens it, and their repairs as LicenseCoordinator does them.
class LoadErrorsTest {

	@TempDir
	Path tmp;
	Path db;

	@BeforeEach
	void setUp() {
		System.setProperty("user.home", tmp.toString());
		db = tmp.resolve("Tags4info/test/Database");
	}

	static TagTree open(Path db, String author) {
		TagTree tree = new TagTree();
		tree.load(db);
		tree.saveAs(author);
		tree.reset();
		return tree;
	}

	static TagInfo newTag(TagTree tree, String name) {
		TagInfo tag = tree.addTag(-1, TagInfo.empty().withName(name));
		tree.applyAction(HistoryAction.NEW_TAG);
		return tag;
	}

	static Set<String> tagNames(TagTree tree) {
		return tree.getTagIndex().getChildValues(-1).stream().map(t -> t.name).collect(Collectors.toSet());
	}

	static BlockStorage storage(TagTree tree) {
		return tree.getHistory().getStorage();
	}

	@Test
	void twoHeadsAreMergedOrOneIsPicked() {
		TagInfo base = newTag(open(db, "a"), "Base");
		TagTree a = open(db, "a");
		TagTree b = open(db, "b");
		newTag(a, "FromA");
		newTag(b, "FromB");
		assertThrows(MultipleHeadsException.class, () -> open(db, "c"));

		BlockStorage storage = storage(a);
		List<Head> heads = storage.getHeads();
		Map<Long, BlockNode> nodes = storage.getNodes();
		Pair<List<Long>, List<Long>> tails = Merger.findMergePoint(heads, nodes, TagSnapshot::new);
		assertNotNull(tails);
		Merger.replay(heads, nodes, tails.first, tails.second, storage);
		TagTree merged = open(db, "c");
		assertEquals(Set.of("Base", "FromA", "FromB"), tagNames(merged));
		assertEquals(1, storage.getHeads().size());

		// the same tag renamed apart on both sides: no merge, one head is kept
		TagTree x = open(db, "x");
		TagTree y = open(db, "y");
		x.updateTag(base.withName("X"));
		x.applyAction(HistoryAction.EDIT_TAG);
		y.updateTag(base.withName("Y"));
		y.applyAction(HistoryAction.EDIT_TAG);
		heads = storage.getHeads();
		assertNull(Merger.findMergePoint(heads, storage.getNodes(), TagSnapshot::new));
		Head kept = heads.stream().filter(h -> h.author.equals("y")).findFirst().get();
		storage.addHead(kept.blockId, ChainUtils.headIds(heads));
		assertEquals(Set.of("Y", "FromA", "FromB"), tagNames(open(db, "z")));
	}

	@Test
	void missingHeadIsRebuiltFromTheLastBlock() throws Exception {
		TagTree tree = open(db, "a");
		newTag(tree, "One");
		newTag(tree, "Two");
		for (Head h : storage(tree).getHeads()) {
			Files.delete(db.resolve("head_" + BlockId.formatHash(h.id) + ".json"));
		}
		assertThrows(NoHeadsException.class, () -> open(db, "a"));

		List<Block> leaves = ChainUtils.getLeaves(storage(tree));
		assertEquals(1, leaves.size());
		storage(tree).addHead(leaves.get(0).id, null);
		assertEquals(Set.of("One", "Two"), tagNames(open(db, "a")));
	}

	@Test
	void missingBlockIsSquashedWithLostTags() throws Exception {
		TagTree tree = open(db, "a");
		TagInfo lost = newTag(tree, "Lost");
		long lostBlock = storage(tree).getHeads().get(0).blockId;
		Item link = LinkItem.empty().withUrl("https://example.org").withTitle("Example").withLocation(TagSet.of(lost.id));
		link = tree.addItem(link);
		tree.applyAction(HistoryAction.ADD_LINK);
		newTag(tree, "Kept");
		Files.delete(storage(tree).pathOf(lostBlock));

		ChainLoadException e = assertThrows(ChainLoadException.class, () -> open(db, "a"));
		assertEquals(storage(tree).pathOf(lostBlock), e.path);

		ChainUtils.squashHead(storage(tree), () -> {
			TagSnapshot state = new TagSnapshot();
			state.kind = HistoryAction.STATE;
			return state;
		});
		TagTree repaired = open(db, "a");
		assertEquals(Set.of("_Lost1", "Kept"), tagNames(repaired));
		assertEquals("_Lost1", repaired.getTagIndex().get(lost.id).name);
		assertEquals(TagSet.of(lost.id), repaired.getItem(link.driveId).location);
		assertFalse(repaired.hasUnsaved()); // a state block: nothing to undo before it
	}

	@Test
	void headOfNewerVersionIsRefused() throws Exception {
		TagTree tree = open(db, "a");
		newTag(tree, "One");
		Head head = storage(tree).getHeads().get(0);
		Path file = db.resolve("head_" + BlockId.formatHash(head.id) + ".json");
		Files.writeString(file, Files.readString(file).replace("\"version\":1", "\"version\":2"));

		UnsupportedVersionException e = assertThrows(UnsupportedVersionException.class, () -> open(db, "a"));
		assertEquals(file, e.path);
	}
}
