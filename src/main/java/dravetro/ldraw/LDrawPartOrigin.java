package dravetro.ldraw;

/**
 * SELF: the model file read and its subfiles. LIBRARY: a file of the LDraw library folder.
 */
public enum LDrawPartOrigin {
    SELF, LIBRARY
}
