/*
 * Keeps the tile world as a map of square chunks, filled on first access. getTile maps global
 * coordinates to a chunk and a tile, and getChunk either returns the cached chunk or generates it
 * from hashed coordinates. Generation places random walls, smooths them with one neighbour-count
 * pass, then opens the seams shared with neighbouring chunks. saveMap and loadMap move the whole
 * cache to and from a text file, one run-length-encoded chunk per line, and a load replaces what
 * was cached.
 */
package com.valdatix.game;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches chunks of chunkSize by chunkSize tile ids keyed by ChunkPos. Uncached chunks are generated
 * from their coordinates alone, so a chunk regenerates the same way.
 */
public class ChunkMap {
    /**
     * Holds both generated and loaded chunks; lookups rely on ChunkPos equality, and returned
     * arrays are the stored ones, so edits to them persist and are saved.
     */
    private HashMap<ChunkPos, int[][]> cache;
    final game game;

    public ChunkMap(game owner) {
        this.game = owner;
        this.cache = new HashMap<>();
    }

    // Run-length encodes a chunk as "count:value" pairs separated by ';'
    private String encodeRle(int[][] data) {
        // Example: a chunk whose first row is 2,2,0 begins "2:2;1:0", and an all-zero 5 by 5 chunk
        // encodes as "25:0".
        StringBuilder encoded = new StringBuilder();
        // The run starts at the first tile with count 0, so the first loop step raises it to 1;
        // this reads data[0][0], so the chunk must not be empty.
        int currentVal = data[0][0];
        int count = 0;

        for (int y = 0; y < this.game.chunkSize; y++) {
            for (int x = 0; x < this.game.chunkSize; x++) {
                int val = data[y][x];
                if (val == currentVal) {
                    count++;
                } else {
                    encoded.append(count).append(":").append(currentVal).append(";");
                    currentVal = val;
                    count = 1;
                }
            }
        }
        // The last run has no trailing ';', so a split on ';' yields no empty pair.
        encoded.append(count).append(":").append(currentVal);
        return encoded.toString();
    }

    /**
     * Fills row by row. Counts summing past chunkSize squared throw, fewer leave the remaining
     * tiles 0, and a pair without ':' or with a non-number also throws.
     */
    private int[][] decodeRle(String encodedData) {
        int[][] result = new int[this.game.chunkSize][this.game.chunkSize];
        // A pair's count spreads its value over consecutive row-major indices, so runs may cross
        // row ends.
        String[] pairs = encodedData.split(";");
        int index = 0;

        for (String pair : pairs) {
            String[] parts = pair.split(":");
            int count = Integer.parseInt(parts[0]);
            int val = Integer.parseInt(parts[1]);

            for (int i = 0; i < count; i++) {
                // With chunkSize 5, index 7 lands at row 1, column 2.
                int y = index / this.game.chunkSize;
                int x = index % this.game.chunkSize;
                result[y][x] = val;
                index++;
            }
        }
        return result;
    }

    // Each line: "chunkX,chunkY!<rle data>"
    public void saveMap(String filePath) {
        // FileWriter truncates the file, so the file holds only the current cache; line order
        // follows HashMap iteration and is not fixed.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(filePath))) {
            for (Map.Entry<ChunkPos, int[][]> entry : this.cache.entrySet()) {
                ChunkPos pos = entry.getKey();
                int[][] data = entry.getValue();
                String encodedLine = this.encodeRle(data);
                writer.write(pos.x + "," + pos.y + "!" + encodedLine);
                writer.newLine();
            }
            System.out.println("Map saved as custom RLE text file!");
        } catch (Exception e) {
            System.err.println("Failed to save map: " + e.getMessage());
        }
    }

    public void loadMap(String filePath) {
        File file = new File(filePath);
        // A missing file leaves the cache untouched, so chunks keep generating as before.
        if (!file.exists()) {
            return;
        }

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            // Cleared before parsing, so a load replaces the cache; if a later line throws, the
            // chunks read before it stay and the rest regenerate on demand.
            this.cache.clear();
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) continue;

                // Splits "cx,cy!data" once on '!' and then the coordinates on ','; for example
                // "-1,0!25:0" gives chunk (-1, 0) with all tiles 0.
                String[] split = line.split("!");
                String[] coords = split[0].split(",");
                int chunkX = Integer.parseInt(coords[0]);
                int chunkY = Integer.parseInt(coords[1]);

                String encodedData = split[1];
                int[][] decodedTiles = this.decodeRle(encodedData);

                this.cache.put(new ChunkPos(chunkX, chunkY), decodedTiles);
            }
            System.out.println("Custom RLE map successfully loaded!");
        } catch (Exception e) {
            System.err.println("Failed to load map: " + e.getMessage());
        }
    }

    public int getTile(int gx, int gy) {
        // floorDiv and floorMod keep negative coordinates in the right chunk: with chunkSize 5, gx
        // -1 gives chunk -1, tile 4.
        int cx = Math.floorDiv(gx, this.game.chunkSize);
        int cy = Math.floorDiv(gy, this.game.chunkSize);
        int tx = Math.floorMod(gx, this.game.chunkSize);
        int ty = Math.floorMod(gy, this.game.chunkSize);
        return this.getChunk(cx, cy)[ty][tx];
    }

    public int[][] getChunk(int cx, int cy) {
        ChunkPos pos = new ChunkPos(cx, cy);
        // Loaded chunks take priority, because generation runs only on a cache miss.
        if (!this.cache.containsKey(pos)) {
            int[][] generated = this.generateChunk(cx, cy);
            this.cache.put(pos, generated);
        }

        return this.cache.get(pos);
    }

    // Whether the seam east of chunk (seamX, seamY) has an opening; always open around the spawn chunk
    private boolean isGapH(int seamX, int seamY) {
        // Keeps the seams east of chunk (-1, 0) and east of chunk (0, 0) open, matching the open
        // middle row of the fixed spawn chunk.
        if (seamY == 0 && (seamX == -1 || seamX == 0)) {
            return true;
        } else {
            // floorMod keeps the result in 0..99 for negative hashes, so about 65 in 100 seams are
            // open.
            return Math.floorMod(this.hash(seamX, seamY, 1001), 100) < 65;
        }
    }

    // Whether the seam south of chunk (seamX, seamY) has an opening; always open around the spawn chunk
    private boolean isGapV(int seamX, int seamY) {
        if (seamX == 0 && (seamY == -1 || seamY == 0)) {
            return true;
        } else {
            return Math.floorMod(this.hash(seamX, seamY, 2003), 100) < 65;
        }
    }

    // Deterministic 64-bit mix of the coordinates and salt
    private long hash(int cx, int cy, int salt) {
        // Multiplies and xor-shifts so that nearby coordinates give unrelated values, and the same
        // inputs always give the same output across runs.
        long h = 0x36f08ea5L;
        h ^= (long) cx * 341873128712L;
        h ^= (long) cy * 132897987541L;
        h ^= (long) salt * 42317861L;
        h = (h ^ h >>> 30) * -4658895280553007687L;
        h = (h ^ h >>> 27) * -7723592293110705685L;
        return h ^ h >>> 31;
    }

    private int[][] generateChunk(int cx, int cy) {
        // The spawn chunk is fixed: a plus-shaped open cross from edge to edge, so all four seams
        // next to it line up with its openings.
        if (cx == 0 && cy == 0) {
            return new int[][]{
                    {2, 2, 0, 2, 2},
                    {2, 0, 0, 0, 2},
                    {0, 0, 0, 0, 0},
                    {2, 0, 0, 0, 2},
                    {2, 2, 0, 2, 2}
            };
        } else {
            // North uses the seam south of the chunk above, and west uses the seam east of the
            // chunk to the left, so two neighbours read the same seam value and agree on an
            // opening.
            boolean gapN = this.isGapV(cx, cy - 1);
            boolean gapS = this.isGapV(cx, cy);
            boolean gapW = this.isGapH(cx - 1, cy);
            boolean gapE = this.isGapH(cx, cy);
            int[][] noise = new int[this.game.chunkSize][this.game.chunkSize];

            for (int y = 0; y < this.game.chunkSize; y++) {
                for (int x = 0; x < this.game.chunkSize; x++) {
                    int gx = cx * this.game.chunkSize + x;
                    int gy = cy * this.game.chunkSize + y;
                    // Each tile hashes its global position, so the noise does not depend on which
                    // chunk is generated first.
                    int r = Math.floorMod(this.hash(gx, gy, 1234), 100);
                    // Values 0..44 become 2, so about 45 percent of tiles start as walls.
                    noise[y][x] = r < 45 ? 2 : 0;
                }
            }

            int[][] smooth = new int[this.game.chunkSize][this.game.chunkSize];

            // One cellular-automaton pass; cells outside the chunk count as walls
            for (int y = 0; y < this.game.chunkSize; y++) {
                for (int x = 0; x < this.game.chunkSize; x++) {
                    int wallNbrs = 0;

                    // The 3 by 3 window includes the cell itself, so 9 cells are counted.
                    for (int oy = -1; oy <= 1; oy++) {
                        for (int ox = -1; ox <= 1; ox++) {
                            int nx = x + ox;
                            int ny = y + oy;
                            if (nx < 0 || nx >= this.game.chunkSize || ny < 0 || ny >= this.game.chunkSize || noise[ny][nx] == 2) {
                                wallNbrs++;
                            }
                        }
                    }

                    // Five or more walls out of nine make a wall; a corner already sees 5 outside
                    // cells, so corners always end as walls, while an edge cell sees 3 and needs 2
                    // more.
                    smooth[y][x] = wallNbrs >= 5 ? 2 : 0;
                }
            }

            // The fixed indices carve a two-tile corridor from each chosen edge midpoint toward
            // the centre, and they assume a 5-wide chunk like the spawn literal.
            if (gapN) {
                smooth[0][2] = 0;
                smooth[1][2] = 0;
            }

            if (gapS) {
                smooth[4][2] = 0;
                smooth[3][2] = 0;
            }

            if (gapW) {
                smooth[2][0] = 0;
                smooth[2][1] = 0;
            }

            if (gapE) {
                smooth[2][4] = 0;
                smooth[2][3] = 0;
            }

            // The centre is always cleared, so any open corridor joins the others there.
            smooth[2][2] = 0;
            return smooth;
        }
    }
}
