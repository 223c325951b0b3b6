package dravetro.ldraw;

/**
 * The 12 numbers of a type 1 line: position x y z, then the rotation a b c d e f g h i by rows.
 */
public class LDrawMatrix {
    public static final LDrawMatrix ID = new LDrawMatrix(new double[] { 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1 });

    public final double[] values;

    public LDrawMatrix(double[] values) {
        this.values = values;
    }

    /**
     * Places child within this: the child's position and rotation, seen from this one's parent.
     */
    public LDrawMatrix multiply(LDrawMatrix child) {
        double[] res;
        double[] c;

        res = new double[12];
        c = child.values;
        for (int r = 0; r < 3; r++) {
            res[r] = values[r];
            for (int k = 0; k < 3; k++) {
                res[r] += values[3 + 3 * r + k] * c[k];
                for (int col = 0; col < 3; col++)
                    res[3 + 3 * r + col] += values[3 + 3 * r + k] * c[3 + 3 * k + col];
            }
        }
        return new LDrawMatrix(res);
    }
}
