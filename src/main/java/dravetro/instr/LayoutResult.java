/*
 * Plain data holder with three flags, a next LayoutContainer link and two int limits.
 */
package dravetro.instr;

public class LayoutResult {
    public boolean complete;
    public boolean newRowOnPage;
    public boolean retry;
    public LayoutContainer next;
    public int minHeight;
    public int maxRowsAfter;
}
