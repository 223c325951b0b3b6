package lof;

/**
 * Base for drawable page elements; each one returns its own XML fragment.
 */
public abstract class Shape {
    public abstract String getFileData();
}
