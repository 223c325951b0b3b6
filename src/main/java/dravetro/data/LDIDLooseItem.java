/*
 * An immutable record of one part name, colour number, count and origin. InstructionGenerator
 * reads it: the name's ".dat" ending picks the parts-list box, and the amount becomes the "Nx"
 * caption.
 */
package dravetro.data;

import dravetro.ldraw.LDrawPartOrigin;

/**
 * An amount of one part in one colour.
 */
public class LDIDLooseItem {
    private String name;
    private int colId;
    private int amount;
    private LDrawPartOrigin origin;

    public LDIDLooseItem(String name, int colId, int amount, LDrawPartOrigin origin) {
        this.name = name;
        this.colId = colId;
        this.amount = amount;
        this.origin = origin;
    }

    public String getName() {
        return name;
    }

    public int getColId() {
        return colId;
    }

    public int getAmount() {
        return amount;
    }

    public LDrawPartOrigin getOrigin() {
        return origin;
    }
}
