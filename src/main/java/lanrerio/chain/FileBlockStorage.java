/*
 * Persists a chain as JSON files in one directory: each block as <index>_<hash>.json and each head
 * as head_<hash>.json. Files are read and written through a Gson instance whose Update handling
 * comes from an UpdateConverter. setConverter and setPath must be called before any read or write.
 * Appending writes the new block file and, for attached blocks, a new head file that replaces the
 * head of the previous block. IO failures become IoStorageException, unparsable JSON becomes
 * CorruptFileException, and files with a newer version become UnsupportedVersionException.
 */
package lanrerio.chain;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import lanrerio.paths.FileNameUtils;
import lanrerio.paths.FileOps;
import lanrerio.paths.PathUtils;

import java.io.UncheckedIOException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FileBlockStorage implements BlockStorage {
	private UpdateConverter converter;
	private Gson gson;
	private Path path;
	private String author;

	/**
	 * This version is stamped on every written block and head; files with a higher version are
	 * refused on read.
	 */
	int currentVersion() {
		return 1;
	}

	public void setConverter(UpdateConverter converter) {
		this.converter = converter;
		// gson is built here, so no block or head can be read or written before this call.
		this.gson = new GsonBuilder()
				.registerTypeAdapter(Update.class, new ConverterSerializer(converter))
				.registerTypeAdapter(Update.class, new ConverterDeserializer(converter))
				.create();
	}

	@Override
	public void setPath(Path path) {
		this.path = path;
	}

	@Override
	public Path getPath() {
		return this.path;
	}

	@Override
	public void setAuthor(String author) {
		this.author = author;
	}

	@Override
	public Map<Long, BlockNode> getNodes() {
		// Corrupt blocks are dropped silently, and files that vanish after listing come back as
		// null and are filtered out. IO and version errors, by contrast, abort the whole read.
		return toNodes(listIds().stream().map(id -> {
			try {
				return readBlock(id);
			} catch (IoStorageException | UnsupportedVersionException e) {
				throw e;
			} catch (CorruptFileException e) {
				return null;
			}
		}).filter(b -> b != null).collect(Collectors.toCollection(ArrayList::new)));
	}
	
	private Map<Long, BlockNode> toNodes(List<Block> list) {
		Map<Long, BlockNode> result = new HashMap<>(list.size());
		for (Block b : list) {
			result.put(b.id, new BlockNode(b));
		}
		// Links children in a second pass, once every block is in the map. A block whose parent is
		// absent, or whose prevId is -1, stays a root without raising an error.
		for (BlockNode node : result.values()) {
			if (node.block.prevId != -1) {
				BlockNode parent = result.get(node.block.prevId);
				if (parent != null) {
					parent.children.add(node.block.id);
				}
			}
		}
		return result;
	}

	private List<Long> listIds() {
		try (Stream<Path> files = FileOps.list(path)) {
			// Only names that pass isBlockFile are parsed, so other files in the directory are
			// ignored.
			return files.filter(this::isBlockFile).map(p -> BlockId.parse(PathUtils.getFileNameKey(p)))
					.collect(Collectors.toCollection(ArrayList::new));
		} catch (UncheckedIOException e1) {
			throw wrapIo(e1);
		}
	}

	private boolean isBlockFile(Path path) {
		String name = PathUtils.getFileNameString(path);
		return BlockId.isValid(FileNameUtils.getBaseName(name)) && FileNameUtils.hasExtension(name, "json");
	}

	private IoStorageException wrapIo(UncheckedIOException e) {
		return new IoStorageException(e, path);
	}

	private Block readBlock(long blockId) {
		return parseBlock(pathOf(blockId));
	}

	@Override
	public Path pathOf(long blockId) {
		return path.resolve(BlockId.format(blockId) + ".json");
	}

	/**
	 * Reads the version from the raw JSON before binding, so a file in a newer format is refused
	 * rather than half-read. A missing file gives null.
	 */
	private Block parseBlock(Path filePath) {
		try {
			JsonElement je = JsonParser.parseString(FileOps.readString(filePath));
			if (versionOf(je) > currentVersion()) {
				// Thrown without a path and caught below, where it is rethrown with filePath.
				throw new UnsupportedVersionException(null);
			}
			return gson.fromJson(je, Block.class);
		} catch (UncheckedIOException e) {
			if (e.getCause() instanceof NoSuchFileException) {
				return null;
			}
			throw new IoStorageException(e, filePath);
		} catch (JsonParseException e1) {
			throw new CorruptFileException(e1, filePath);
		} catch (UnsupportedVersionException e) {
			throw new UnsupportedVersionException(filePath);
		} catch (CorruptFileException e) {
			throw new CorruptFileException(e.getCause(), filePath);
		}
	}

	/**
	 * Turns any failure (not an object, no version field, not a number) into JsonSyntaxException,
	 * which is a JsonParseException, so callers treat such files as corrupt.
	 */
	public static int versionOf(JsonElement je) {
		try {
			return je.getAsJsonObject().get("version").getAsInt();
		} catch (Exception e) {
			throw new JsonSyntaxException("Can't get version value");
		}
	}

	@Override
	public List<Head> getHeads() {
		return listHeadFiles().stream().map(p -> parseHead(p))
				.filter(h -> h != null)
				.collect(Collectors.toCollection(ArrayList::new));
	}

	private List<Path> listHeadFiles() {
		try {
			return FileOps.listMatching(path, "head_*.json");
		} catch (UncheckedIOException e) {
			throw wrapIo(e);
		}
	}
	
	/**
	 * Unlike parseBlock, this skips an unparsable head file by returning null, yet a head with a
	 * newer version still throws.
	 */
	private Head parseHead(Path filePath) {
		try {
			JsonElement je = JsonParser.parseString(FileOps.readString(filePath));
			if (versionOf(je) > currentVersion()) {
				throw new UnsupportedVersionException(filePath);
			}
			return gson.fromJson(je, Head.class);
		} catch (UncheckedIOException e) {
			if (e.getCause() instanceof NoSuchFileException) {
				return null;
			}
			throw new IoStorageException(e, filePath);
		} catch (JsonParseException e1) {
			return null;
		}
	}

	@Override
	public Block appendBlock(long prevId, boolean isState, Update update) {
		return createBlock(prevId, isState, update, true);
	}

	@Override
	public Block appendDetached(long prevId, boolean isState, Update update) {
		return createBlock(prevId, isState, update, false);
	}
	
	/**
	 * The block and its head share one timestamp. The block file is written before the head, and
	 * with createHead false no head is written or deleted.
	 */
	private Block createBlock(long prevId, boolean isState, Update update, boolean createHead) {
		long blockId = nextBlockId(prevId);
		long date = now();
		Block b = new Block(currentVersion(), blockId, prevId, author, date, isState, update);
		writeBlock(b);
		if (createHead) {
			createHead(blockId, date, Arrays.asList(prevId));
		}
		return b;
	}

	private long nextBlockId(long prevId) {
		// A block after prevId takes the next index, while the first block, with prevId -1, takes
		// index 0. Example: a previous index of 6 gives index 7 with a new random hash.
		return generateId(prevId != -1 ? nextIndex(BlockId.getIndex(prevId)) : 0);
	}

	// wraps around to 0 past the largest block index
	private int nextIndex(int index) {
		if (++index > 4194303) {
			index = 0;
		}
		return index;
	}

	private long generateId(int index) {
		// Tries three random hashes at the index and keeps the first one with no existing file;
		// after three collisions it gives up with IllegalArgumentException.
		for (int i = 0; i < 3; i++) {
			long id = BlockId.compose(index, BlockId.randomHash());
			if (!blockExists(id)) {
				return id;
			}
		}
		throw new IllegalArgumentException("Can't genarate hash");
	}

	private boolean blockExists(long blockId) {
		return FileOps.exists(pathOf(blockId));
	}
	
	private long now() {
		return System.currentTimeMillis();
	}

	void writeBlock(Block b) {
		String s = gson.toJson(b);
		Path p = pathOf(b.id);
		try {
			// Overwrites any file at the block's path, and IO failures carry that path.
			FileOps.writeString(p, s);
		} catch (UncheckedIOException e1) {
			throw new IoStorageException(e1, p);
		}
	}

	@Override
	public Head addHead(long blockId, List<Long> prevIds) {
		return createHead(blockId, now(), prevIds);
	}
	
	/**
	 * Deletes head files whose blockId is in prevIds before writing the new head, so a merge
	 * listing both heads' blocks ends with one head. Example: after undo to the empty chain a head
	 * points at -1, and appending with prevId -1 then removes it.
	 */
	private Head createHead(long blockId, long date, List<Long> prevIds) {
		long headId = generateHeadId();
		if (prevIds != null && !prevIds.isEmpty()) {
			List<Head> heads = getHeads();
			deleteFiles(prevIds.stream()
					.map(id -> findHead(heads, id))
					.filter(h -> h != null)
					.map(h -> headPath(h.id))
					.collect(Collectors.toCollection(ArrayList::new)));
		}
		Head head = new Head(currentVersion(), headId, blockId, author, date);
		writeHead(head);
		return head;
	}

	/**
	 * Head ids are bare random hashes, each tried against existing head files, up to three times.
	 */
	private long generateHeadId() {
		for (int i = 0; i < 3; i++) {
			long id = BlockId.randomHash();
			if (!headExists(id)) {
				return id;
			}
		}
		throw new IllegalArgumentException("Can't genarate id");
	}
	
	private boolean headExists(long headId) {
		return FileOps.exists(headPath(headId));
	}
	
	private Path headPath(long headId) {
		return path.resolve("head_" + BlockId.formatHash(headId) + ".json");
	}

	/**
	 * Returns one head that points at id, or null. If several heads point at it, only that one is
	 * deleted.
	 */
	private Head findHead(List<Head> heads, long id) {
		Optional<Head> opt = heads.stream().filter(h -> h.blockId == id).findAny();
		return opt.isPresent() ? opt.get() : null;
	}
	
	/**
	 * Stops at the first failed delete and wraps it with that file's path; any earlier deletes
	 * stay done.
	 */
	private void deleteFiles(List<Path> filePaths) {
		for (Path filePath : filePaths) {
			try {
				FileOps.delete(filePath);
			} catch (UncheckedIOException e1) {
				throw new IoStorageException(e1, filePath);
			}
		}
	}

	void writeHead(Head head) {
		String s = gson.toJson(head);
		Path filePath = headPath(head.id);
		try {
			FileOps.writeString(filePath, s);
		} catch (UncheckedIOException e1) {
			throw new IoStorageException(e1, filePath);
		}
	}
}
