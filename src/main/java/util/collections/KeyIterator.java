package util.collections;

import iterators.IntIteratorBase;

/**
 * Uses size() and keyAt(), which compact the map, so indexes skip deleted entries.
 */
public final class KeyIterator extends IntIteratorBase {

	public int index;
	public final IntObjectMap map;

	public KeyIterator(IntObjectMap map) {
		this.map = map;
	}

	@Override
	public final boolean hasNext() {
		return index < map.size();
	}

	@Override
	public final int nextInt() {
		return map.keyAt(index++);
	}
}
