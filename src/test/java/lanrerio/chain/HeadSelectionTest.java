package lanrerio.chain;

import static lanrerio.tags.AppDriver.openTree;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanrerio.tags.TagInfo;
import lanrerio.tags.sync.HistoryAction;
import lanrerio.tags.sync.TagTree;

// Which block a database opens at: the head files in Database/ as FileBlockStorage and Blockchain read them.
class HeadSelectionTest {

	@TempDir
	Path tmp;
	Path db;

	@BeforeEach
	void setUp() {
		System.setProperty("user.home", tmp.toString());
		db = tmp.resolve("Tags4info/test/Database");
	}

	static TagInfo newTag(TagTree tree, String name) {
		TagInfo tag = tree.addTag(-1, TagInfo.empty().withName(name));
		tree.applyAction(HistoryAction.NEW_TAG);
		return tag;
	}

	static BlockStorage storage(TagTree tree) {
		return tree.getHistory().getStorage();
	}

	@Test
	void oneHeadFollowsTheLastBlock() throws Exception {
		TagTree tree = openTree(db, "a");
		assertTrue(storage(tree).getHeads().isEmpty());
		assertTrue(tree.getTagIndex().isEmpty());

		newTag(tree, "One");
		newTag(tree, "Two");
		List<Head> heads = storage(tree).getHeads();
		assertEquals(1, heads.size());
		Block last = ChainUtils.getLeaves(storage(tree)).get(0);
		assertEquals(last.id, heads.get(0).blockId);
		assertEquals(1, BlockId.getIndex(last.id));

		// a head file that can't be read doesn't count
		Files.writeString(db.resolve("head_0000000000001.json"), "{broken");
		assertEquals(1, storage(tree).getHeads().size());
		assertEquals(2, openTree(db, "a").getTagIndex().size());
	}

	@Test
	void headMovedByAnotherWriterIsSeen() {
		TagTree a = openTree(db, "a");
		TagTree b = openTree(db, "b");
		assertTrue(a.isHeadCurrent());
		newTag(b, "One");
		assertFalse(a.isHeadCurrent());
		assertTrue(b.isHeadCurrent());
		assertTrue(openTree(db, "a").isHeadCurrent());
	}

	@Test
	void leavesAreTheTipsAtTheLastIndex() {
		assertTrue(ChainUtils.getLeaves(storage(openTree(db, "a"))).isEmpty(), "no blocks yet");
		newTag(openTree(db, "a"), "Base");
		TagTree a = openTree(db, "a");
		TagTree b = openTree(db, "b");
		newTag(a, "FromA");
		newTag(b, "FromB");
		Set<Long> tips = storage(a).getHeads().stream().map(h -> h.blockId).collect(Collectors.toSet());
		Set<Long> leaves = ChainUtils.getLeaves(storage(a)).stream().map(bl -> bl.id).collect(Collectors.toSet());
		assertEquals(2, leaves.size());
		assertEquals(tips, leaves);
	}
}
