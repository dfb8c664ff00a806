/*
 * A fixed grid of square tiles that answers whether a pixel position is blocked.
 */
package game;

public final class GameMap {
    public static final class Bounds {
        public int width;
        public int height;
    }

    public final Bounds bounds = new Bounds();
    // tiles[row][column]: 0 is free, anything else is blocked.
    private final int[][] tiles;
    private final int tileSize;

    public GameMap(final int[][] tiles, final int tileSize) {
        this.tiles = tiles;
        this.tileSize = tileSize;
        // The grid needs at least one row, and the width comes from row 0 alone. With 20 rows of
        // 30 tiles of 32 px the bounds are 960x640.
        bounds.height = tiles.length * tileSize;
        bounds.width = tiles[0].length * tileSize;
    }

    /**
     * True on a blocked tile and everywhere outside the grid.
     */
    public boolean isBlocked(final int x, final int y) {
        if (x < 0 || y < 0 || x >= bounds.width || y >= bounds.height) {
            return true;
        }
        // Integer division turns pixels into tile indices: with 32 px tiles, (100, 50) reads
        // tiles[1][3].
        return tiles[y / tileSize][x / tileSize] != 0;
    }
}
