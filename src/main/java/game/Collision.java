/*
 * Tests on axis-aligned boxes held in four-int arrays.
 */
package game;

/**
 * Boxes are left, top, right, bottom; the right and bottom edges lie outside the box.
 */
public final class Collision {
    public static boolean overlaps(final int[] a, final int[] b) {
        // Boxes that only touch do not overlap: if a's right edge is 10 and b's left edge is 10,
        // then 10 < 10 fails.
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    public static boolean contains(final int x, final int y, final int[] box) {
        // A point on the left or top edge counts as inside, and one on the right or bottom edge
        // does not.
        return x >= box[0] && x < box[2] && y >= box[1] && y < box[3];
    }
}
