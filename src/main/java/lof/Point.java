package lof;

/**
 * Immutable integer x/y pair; the shapes use thousandths of a centimetre.
 */
public class Point {
    public final int x;
    public final int y;
    
    public Point(int ix, int iy) {
        x = ix;
        y = iy;
    }
}
