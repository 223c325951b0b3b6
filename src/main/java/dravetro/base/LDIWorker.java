package dravetro.base;

import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawLineParMeta;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawLineStep;
import dravetro.ldraw.LDrawMatrix;
import dravetro.ldraw.LDrawPart;

/**
 * Walks a part's lines in order. A part that handlePartRef returns is walked in turn, with the
 * combined matrix and the ref's colour; colour 16 takes the parent's.
 */
public abstract class LDIWorker {
    public void work(LDrawPart part, LDrawMatrix m, int colId) {
        LDrawPart dest;

        for (LDrawLine line : part.content) {
            if (line instanceof LDrawLineStep step) {
                handleStep(step);
            } else if (line instanceof LDrawLinePartRef ref) {
                dest = handlePartRef(ref, ref.partName, ref.colId, colId);
                if (dest != null)
                    work(dest, m.multiply(ref.matrix), (ref.colId == 16) ? colId : ref.colId);
            } else if (line instanceof LDrawLineParMeta meta) {
                handleParMeta(meta);
            }
        }
    }

    public void handleStep(LDrawLineStep step) {
    }

    public abstract LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol);

    public void handleParMeta(LDrawLineParMeta meta) {
    }
}
