/*
 * Tests the chunk map reached through the world field of a new game. The tests cover four things:
 * a save and load round trip, loading that stops at a malformed line, tile lookup at negative
 * coordinates, and whether generated neighbour chunks agree along their shared edges. Each test
 * takes the world of a fresh game, and the two file tests write only inside the JUnit temporary
 * directory.
 */
package com.valdatix.game;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChunkMapTest {
    @TempDir
    Path dir;

    @Test
    void editedChunkSurvivesSaveAndLoad() throws Exception {
        ChunkMap map = new game().world;
        map.getChunk(0, 0)[1][1] = 4;
        // Chunk (-2, 3) is also requested, so the round trip covers a negative chunk coordinate as
        // well as the edited chunk.
        map.getChunk(-2, 3);
        String file = dir.resolve("worldSave.corn").toString();
        map.saveMap(file);

        ChunkMap loaded = new game().world;
        loaded.loadMap(file);
        assertArrayEquals(map.getChunk(0, 0), loaded.getChunk(0, 0));
        assertArrayEquals(map.getChunk(-2, 3), loaded.getChunk(-2, 3));
    }

    @Test
    void malformedLineKeepsChunksReadBeforeIt() throws Exception {
        Path file = dir.resolve("worldSave.corn");
        // Three lines name chunks (7, 7), (8, 8) and (9, 9). The second line's data is not in the
        // form the other two use.
        Files.writeString(file, "7,7!25:4\n8,8!oops\n9,9!25:3\n");
        ChunkMap map = new game().world;
        map.loadMap(file.toString());
        // Chunks are five tiles wide, as the 7 * 5 arithmetic assumes, so tile (38, 36) is local
        // tile (3, 1) of chunk (7, 7).
        assertEquals(4, map.getTile(7 * 5 + 3, 7 * 5 + 1));
        assertEquals(0, map.getTile(9 * 5 + 2, 9 * 5 + 2), "lines after the bad one are not read");
    }

    @Test
    void negativeCoordinatesReadTheRightChunkAndTile() {
        ChunkMap map = new game().world;
        map.getChunk(-1, -2)[3][4] = 3;
        // Tile (-1, -7) splits by floor division: -1 = 5 * -1 + 4 and -7 = 5 * -2 + 3. That is
        // chunk (-1, -2), row 3 for y and column 4 for x, so the array is indexed [y][x].
        assertEquals(3, map.getTile(-1, -7));
    }

    @Test
    void generatedNeighboursShareTheirOpenings() {
        ChunkMap map = new game().world;
        ChunkMap again = new game().world;
        int seams = 0;
        int matching = 0;
        for (int cx = -6; cx < 6; cx++) {
            for (int cy = -6; cy < 6; cy++) {
                int[][] chunk = map.getChunk(cx, cy);
                // Two separate games must generate the same chunk at the same coordinates.
                assertArrayEquals(chunk, again.getChunk(cx, cy));
                // The smoothing pass may leave an edge open where no opening was carved, so a few
                // seams differ; openings drawn independently for each side would disagree far more.
                matching += (chunk[2][4] == 0) == (map.getChunk(cx + 1, cy)[2][0] == 0) ? 1 : 0;
                // The middle of this chunk's last row is checked against the middle of the first
                // row of the chunk below it, one greater in y.
                matching += (chunk[4][2] == 0) == (map.getChunk(cx, cy + 1)[0][2] == 0) ? 1 : 0;
                seams += 2;
            }
        }
        // The check passes when at least 85% of the seams match; with 288 seams, at least 245 must
        // match.
        assertTrue(matching >= seams * 0.85, matching + " of " + seams + " seams match");
    }
}
