/*
 * A marker line; parse creates one for each STEP line, with nothing parsed.
 */
package dravetro.ldraw;

/**
 * "0 STEP": ends a step.
 */
public class LDrawLineStep extends LDrawLine {
    public LDrawLineStep(LDrawPart owner, int lineNr, String source) {
        super(owner, lineNr, source);
    }
}
