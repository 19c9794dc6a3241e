/*
 * Declares the persistence that Blockchain uses: the directory path, the author, reading all
 * blocks and heads, and appending blocks with or without moving a head.
 */
package lanrerio.chain;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

public interface BlockStorage {
	void setPath(Path path);

	Path getPath();

	void setAuthor(String email);

	Map<Long, BlockNode> getNodes();
	
	Path pathOf(long blockId);

	List<Head> getHeads();

	Block appendBlock(long prevId, boolean isState, Update update);

	Block appendDetached(long prevId, boolean isState, Update update);
	
	Head addHead(long blockId, List<Long> prevIds);
}
