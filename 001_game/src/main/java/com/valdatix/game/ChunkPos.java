package com.valdatix.game;

/**
 * Chunk coordinates used as the ChunkMap cache key; two positions are equal when their
 * coordinates are.
 */
class ChunkPos {
    final int x;
    final int y;

    ChunkPos(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChunkPos && ((ChunkPos) other).x == this.x && ((ChunkPos) other).y == this.y;
    }

    @Override
    public int hashCode() {
        return 31 * this.x + this.y;
    }
}
