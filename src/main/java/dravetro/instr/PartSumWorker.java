/*
 * Collects, across the whole model, each distinct part name and each colour used. Model subfiles,
 * those not ending in .dat, are matched among the owner's subParts, recorded and returned; other
 * references are resolved through the context and recorded only when no .dat file is being walked.
 */
package dravetro.instr;

import java.util.ArrayList;

import dravetro.base.LDILogger;
import dravetro.base.LDIWorker;
import dravetro.context.LDIContext;
import dravetro.data.LDIDLooseItem;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawMatrix;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

public class PartSumWorker extends LDIWorker {
    /**
     * One entry per name, always with colour 16 and amount 1; no counts are kept.
     */
    public ArrayList<LDIDLooseItem> usedParts;
    /**
     * Distinct colours other than the inherited colour 16.
     */
    public ArrayList<Integer> usedColors;

    private LDIContext ctx;
    private LDILogger logger;

    private boolean inPart;

    public PartSumWorker(LDIContext ctx, LDILogger logger) {
        this.ctx = ctx;
        this.logger = logger;
    }

    public void rebuildInventory(LDrawPart startPart) {
        usedParts = new ArrayList<LDIDLooseItem>();
        usedColors = new ArrayList<Integer>();
        work(startPart, LDrawMatrix.ID, 16);
    }

    @Override
    public void work(LDrawPart curPart, LDrawMatrix m, int colId) {
        boolean oldInPart;

        oldInPart = inPart;
        // inPart is restored after the walk, so only references within a .dat file's subtree are
        // skipped.
        if (curPart.getBestFilename().endsWith(".dat"))
            inPart = true;
        super.work(curPart, m, colId);
        inPart = oldInPart;
    }

    @Override
    public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
        LDrawPart dest;
        String lcn;

        lcn = partName.toLowerCase();
        // Non-.dat names are matched case-insensitively against the owner's subfiles and are
        // recorded whether or not a .dat file is open.
        if (!lcn.endsWith(".dat")) {
            for (LDrawPart sp : ref.owner.subParts) {
                if (sp.givenFilename.equalsIgnoreCase(partName)) {
                    addIncPart(partName, (colId != 16) ? colId : pcol, sp.origin);
                    return sp;
                }
            }
            // An unmatched subfile name is neither logged nor recorded.
            return null;
        }

        dest = ctx.getPart(ref.owner, partName, null);
        if (dest == null) {
            logger.log("part not found: " + partName);
        } else {
            if (!inPart)
                addIncPart(partName, (colId == 16) ? pcol : colId, dest.origin);
        }
        return null;
    }

    private void addIncPart(String partName, int col, LDrawPartOrigin origin) {
        boolean found;

        found = false;
        for (LDIDLooseItem li : usedParts) {
            // The name match is case-sensitive, so differently cased names make separate entries.
            if (li.getName().equals(partName)) {
                found = true;
                break;
            }
        }
        if (!found)
            usedParts.add(new LDIDLooseItem(partName, 16, 1, origin));
        // A reference in colour 16 whose parent colour is also 16 adds no colour.
        if (col != 16) {
            found = false;
            for (Integer co : usedColors) {
                if (co == col) {
                    found = true;
                    break;
                }
            }
            if (!found)
                usedColors.add(col);
        }
    }
}
