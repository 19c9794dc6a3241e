/*
 * Packs a block id into a long, with the top 22 bits holding the index (0..4194303) and the low 42
 * bits a hash (0..4398046511103). It also converts ids to and from the text form <7-digit
 * index>_<13-digit hash>. The value -1 means no block and maps to the empty string in both
 * directions.
 */
package lanrerio.chain;

import java.util.Random;

public class BlockId {
	private static Random random = new Random();

	public static int getIndex(long id) {
		return (int) (id >>> 42);
	}

	public static long getHash(long id) {
		return id & 0x3ffffffffffL;
	}

	/**
	 * Example: compose(3, 5) = (3 << 42) + 5 = 13194139533317, which formats as
	 * 0000003_0000000000005.
	 */
	public static long compose(int index, long hash) {
		if (index > 4194303) {
			throw new IllegalArgumentException("blockIndex > MAX_INDEX, " + index);
		}
		if (hash > 4398046511103L) {
			throw new IllegalArgumentException("blockHash > MAX_HASH, " + hash);
		}
		return ((long) index << 42) + hash;
	}

	public static long randomHash() {
		return (random.nextLong() & 0x3ffffffffffL);
	}

	public static String format(long id) {
		if (id == -1) {
			return "";
		}
		return formatIndex(getIndex(id)) + "_" + formatHash(getHash(id));
	}
	
	public static String formatIndex(int index) {
		return String.format("%07d", index);
	}

	public static String formatHash(long hash) {
		return String.format("%013d", hash);
	}

	/**
	 * Characters 0-6 are the index and 8-20 the hash, after the underscore at position 7. A
	 * 13-digit hash above the maximum passes isValid but is then rejected by compose.
	 */
	public static long parse(String blockIdStr) {
		if (blockIdStr.isEmpty()) {
			return -1;
		}
		if (!isValid(blockIdStr)) {
			throw new IllegalArgumentException("str = " + blockIdStr);
		}
		return compose(Integer.parseInt(blockIdStr.substring(0, 7)), parseLong(blockIdStr.substring(8, 21)));
	}

	public static long parseHash(String hashIdStr) {
		try {
			return parseLong(hashIdStr);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("str = " + hashIdStr);
		}
	}

	private static long parseLong(String s) {
		return Long.parseLong(s);
	}

	public static boolean isValid(String blockIdStr) {
		return blockIdStr.matches("[0-9]{7}_[0-9]{13}");
	}
}
