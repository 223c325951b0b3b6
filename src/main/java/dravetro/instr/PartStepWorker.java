/*
 * Builds a per-step parts list for the top-level model: each step line of the start part opens a
 * new list. The walk follows references at most one level below the start part, and part
 * references are only counted while no .dat file is open. Entries are merged by name and colour,
 * with the merged count kept.
 */
package dravetro.instr;

import java.util.ArrayList;

import dravetro.base.LDILogger;
import dravetro.base.LDIWorker;
import dravetro.context.LDIContext;
import dravetro.data.LDIDLooseItem;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawLineStep;
import dravetro.ldraw.LDrawMatrix;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

public class PartStepWorker extends LDIWorker {
    public ArrayList<ArrayList<LDIDLooseItem>> steppedParts;

    private LDIContext ctx;
    private LDILogger logger;

    private ArrayList<LDIDLooseItem> curParts;
    /**
     * Depth of the current work call; the start part is level 1.
     */
    private int level;
    /**
     * Set once a .dat file is entered and restored on leaving it, so pieces inside a part file are
     * not counted.
     */
    private boolean inPart;

    public PartStepWorker(LDIContext ctx, LDILogger logger) {
        this.ctx = ctx;
        this.logger = logger;
    }

    public void rebuildInventory(LDrawPart startPart) {
        steppedParts = new ArrayList<ArrayList<LDIDLooseItem>>();
        steppedParts.add(curParts = new ArrayList<LDIDLooseItem>());
        work(startPart, LDrawMatrix.ID, 16);
    }

    private void nextStep(LDrawLineStep step) {
        steppedParts.add(curParts = new ArrayList<LDIDLooseItem>());
    }

    @Override
    public void work(LDrawPart curPart, LDrawMatrix m, int colId) {
        boolean oldInPart;

        oldInPart = inPart;
        level++;
        if (curPart.getBestFilename().endsWith(".dat"))
            inPart = true;
        // Parts at depth three or deeper are entered but not read.
        if (level <= 2)
            super.work(curPart, m, colId);
        level--;
        inPart = oldInPart;
    }

    @Override
    public void handleStep(LDrawLineStep step) {
        // Only step lines of the start part split the inventory.
        if (level == 1)
            nextStep(step);
    }

    @Override
    public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
        LDrawPart dest;

        dest = ctx.getPart(ref.owner, partName, null);
        if (dest == null) {
            logger.log("part not found: " + partName);
        } else {
            if (!inPart)
                addIncPart(curParts, partName, (colId == 16) ? pcol : colId, 1, dest.origin);
        }
        return null;
    }

    /**
     * An item of the same name and colour is removed and re-added with the summed count, so it
     * moves to the end: (3001, 4, 2) plus 1 becomes (3001, 4, 3) last.
     */
    public static void addIncPart(ArrayList<LDIDLooseItem> ps, String partName, int col, int amount,
            LDrawPartOrigin origin) {
        int count;

        count = amount;
        for (LDIDLooseItem li : ps) {
            if ((li.getName().equals(partName)) && (li.getColId() == col)) {
                count += li.getAmount();
                ps.remove(li);
                break;
            }
        }
        ps.add(new LDIDLooseItem(partName, col, count, origin));
    }
}
