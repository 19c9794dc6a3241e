/*
 * Keeps an in-memory view of a chain on top of a BlockStorage: the node map, the head block id,
 * and a cursor built by replaying updates from the nearest state block up to the head. setFactory,
 * setStorage and setPath must be called before load, which reads heads and blocks and rebuilds the
 * cursor. Appends, undo and redo write to storage first and only then change the in-memory fields.
 * A storage IO failure sets inError, and methods that check it refuse to work until load runs
 * again.
 */
package lanrerio.chain;

import lanrerio.paths.FileOps;
import lanrerio.util.Utils;

import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Blockchain implements StorageHolder {
	private CursorFactory factory;
	private Cursor2 current;
	private BlockStorage storage;
	private Map<Long, BlockNode> nodes = new HashMap<>();
	/**
	 * -1 means there is no head, so the chain is empty.
	 */
	private long headId = -1;
	private boolean inError = false;

	public void setFactory(CursorFactory factory) {
		this.factory = factory;
		// Creates a fresh cursor at once, so getCurrent is usable even before load.
		current = factory.create();
	}

	public Cursor2 getCurrent() {
		return current;
	}

	public void setStorage(BlockStorage storage) {
		this.storage = storage;
	}

	@Override
	public BlockStorage getStorage() {
		return storage;
	}

	public void setAuthor(String author) {
		storage.setAuthor(author);
	}

	public void setPath(Path path) {
		storage.setPath(path);
	}

	public Path getPath() {
		return storage.getPath();
	}

	/**
	 * An empty directory, with no head files and no block files, gives an empty chain with headId
	 * -1. Otherwise exactly one head must exist. A successful load clears inError.
	 */
	public void load() {
		ensureDirectory(getPath());
		List<Head> heads = storage.getHeads();
		if (heads.isEmpty() && storage.getNodes().isEmpty()) {
			nodes = new HashMap<Long, BlockNode>();
			headId = -1;
		} else {
			checkHeads(heads);
			nodes = storage.getNodes();
			headId = heads.get(0).blockId;
		}
		// With headId -1, pathTo returns an empty list, so current becomes a fresh cursor.
		current = loadSnapshot(headId);
		inError = false;
	}

	private void ensureDirectory(Path path) {
		if (FileOps.exists(path) && FileOps.isDirectory(path)) {
			return;
		}
		try {
			FileOps.createDirectories(path);
		} catch (UncheckedIOException e) {
			throw new IoStorageException(e, path);
		}
	}

	private void checkHeads(List<Head> heads) {
		if (heads.isEmpty()) {
			throw new NoHeadsException();
		}
		if (heads.size() > 1) {
			throw new MultipleHeadsException();
		}
	}

	/**
	 * Replays every update from the nearest state block up to headId into a fresh cursor. A gap in
	 * the chain is reported as ChainLoadException, carrying the file path of the missing block.
	 */
	private Cursor2 loadSnapshot(long headId) {
		try {
			Cursor2 c = factory.create();
			for (long x : BlockLists.pathTo(nodes, headId)) {
				c.put(nodes.get(x).block.update, true);
			}
			return c;
		} catch (MissingBlockException e) {
			throw new ChainLoadException(e, storage.pathOf(e.blockId));
		}
	}

	public boolean isInError() {
		return inError;
	}

	/**
	 * Tells whether the head files on disk still match headId: either one head points at it, or
	 * there is no head while the chain is empty.
	 */
	public boolean isHeadCurrent() {
		checkNotInError();
		List<Head> heads = storage.getHeads();
		if (heads.size() == 1 && headId == heads.get(0).blockId) {
			return true;
		}
		if (heads.size() == 0 && headId == -1) {
			return true;
		}
		return false;
	}

	private void checkNotInError() {
		if (inError) {
			throw new IllegalStateException("Blockchain in error state. Need to be reloaded");
		}
	}

	/**
	 * Asks current for the Update that leads to state. When that update is empty, nothing is
	 * written and null is returned.
	 */
	public Block appendState(Cursor2 state) {
		Update update = current.get(state);
		if (update.isEmpty()) {
			return null;
		}
		return appendBlock(state, update, false);
	}

	/**
	 * Storage is written first, and current, nodes and headId change only after the write
	 * succeeds. A failed write therefore leaves the in-memory view as it was but marks the chain
	 * as in error. The commit flag becomes the new block's isState.
	 */
	private Block appendBlock(Cursor2 state, Update update, boolean commit) {
		checkNotInError();
		try {
			Block b = storage.appendBlock(headId, commit, update);
			current = state;
			nodes.put(b.id, new BlockNode(b));
			if (headId != -1) {
				nodes.get(headId).children.add(b.id);
			}
			headId = b.id;
			return b;
		} catch (IoStorageException e) {
			inError = true;
			throw e;
		}
	}

	/**
	 * Takes the update against a fresh cursor rather than current and stores it as a state block,
	 * so later replays start from here.
	 */
	public void commitState(Cursor2 state) {
		appendBlock(state, factory.create().get(state), true);
	}

	private long getPrevId(long blockId) {
		Block block = blockOf(nodeOf(blockId));
		return block != null ? block.prevId : -1;
	}

	/**
	 * For the empty head (-1) the children are the blocks at index 0, returned as a new list;
	 * otherwise the node's own child set is returned.
	 */
	private Collection<Long> childrenOf(long blockId) {
		if (blockId == -1) {
			return BlockLists.blocksAtIndex(nodes, 0).stream().map(n -> n.block.id).collect(Collectors.toCollection(ArrayList::new));
		}
		return nodeOf(blockId).children;
	}

	private BlockNode nodeOf(long blockId) {
		return blockId != -1 ? nodes.get(blockId) : null;
	}

	private Block blockOf(BlockNode node) {
		return node != null ? node.block : null;
	}

	private Update updateOf(Block block) {
		return block != null ? block.update : null;
	}

	/**
	 * Undo is refused on an empty chain and at a state block, since replay starts there.
	 */
	public boolean canUndo() {
		Block block = blockOf(nodeOf(headId));
		if (block == null) {
			return false;
		}
		return !block.isState;
	}

	public Update currentUpdate() {
		return updateOf(blockOf(nodeOf(headId)));
	}

	/**
	 * Rebuilds the snapshot at the previous block without moving the head, and returns null when
	 * undo is not possible.
	 */
	public Cursor2 previousState() {
		return canUndo() ? loadSnapshot(getPrevId(headId)) : null;
	}

	/**
	 * The new head file is written before headId changes. If the previous id is -1, the head
	 * points at the empty chain and current becomes a fresh cursor.
	 */
	public void undo() {
		if (!canUndo()) {
			throw new IllegalArgumentException();
		}
		long prevId = getPrevId(headId);
		moveHead(prevId, headId);
		headId = prevId;
		current = loadSnapshot(headId);
	}

	private void moveHead(long newHeadId, long oldHeadId) {
		checkNotInError();
		try {
			storage.addHead(newHeadId, Arrays.asList(oldHeadId));
		} catch (IoStorageException e) {
			inError = true;
			throw e;
		}
	}

	/**
	 * A redo exists when the head has children; at -1 these children are the index-0 blocks.
	 */
	public boolean hasRedo() {
		return !childrenOf(headId).isEmpty();
	}

	public List<Update> nextUpdates() {
		return childrenOf(headId).stream().map(id -> nodes.get(id).block.update).collect(Collectors.toCollection(ArrayList::new));
	}

	/**
	 * Applies u to a copy of current and leaves current untouched. u must be one of the objects
	 * returned by nextUpdates.
	 */
	public Cursor2 stateAfter(Update u) {
		if (!hasRedo()) {
			return null;
		}
		checkPresent(findChildId(u));
		Cursor2 c = current.copy();
		c.put(u, true);
		return c;
	}

	/**
	 * Unlike undo, this advances current in place with u instead of rebuilding it by replay.
	 */
	public void redo(Update u) {
		if (!hasRedo()) {
			throw new IllegalArgumentException();
		}
		Long blockId = findChildId(u);
		checkPresent(blockId);
		moveHead(blockId, headId);
		headId = blockId;
		current.put(u, true);
	}

	/**
	 * Matches updates by reference (==), so only Update objects taken from nextUpdates are found.
	 * With no match the result is null, which checkPresent rejects.
	 */
	private Long findChildId(Update u) {
		return Utils.orNull(childrenOf(headId).stream().filter(id -> nodes.get(id).block.update == u).findFirst());
	}

	private void checkPresent(Long childId) {
		if (childId == null) {
			throw new IllegalArgumentException();
		}
	}
}
