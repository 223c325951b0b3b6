package dravetro.ldraw;

/**
 * The header field that a line fills.
 */
public enum LDrawHeaderKey {
    DESCRIPTION, NAME, AUTHOR, LICENSE, BFC
}
