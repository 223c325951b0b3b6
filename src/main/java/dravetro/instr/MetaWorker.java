/*
 * Walks a part tree and gathers the option values of meta lines of the DRAVETRO parameter system.
 * Step boundaries split settings into one map per step, while scope lines fill maps keyed by a
 * lowercased scope name. Each raw option value is converted by InstructionSettings.evalMeta before
 * it is stored.
 */
package dravetro.instr;

import java.util.ArrayList;
import java.util.HashMap;

import dravetro.base.LDILogger;
import dravetro.base.LDIWorker;
import dravetro.ldraw.LDrawLineParMeta;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawLineStep;
import dravetro.ldraw.LDrawMatrix;
import dravetro.ldraw.LDrawMetaDefinitions;
import dravetro.ldraw.LDrawPart;

/**
 * Collects !DRAVETRO meta settings: one map per step and one map per named scope.
 */
public class MetaWorker extends LDIWorker {
    /**
     * The list index is the step number; index 0 holds settings found before the first step line.
     */
    public ArrayList<HashMap<String, Object>> steppedMetas;
    public HashMap<String, HashMap<String, Object>> scopedMetas;

    /**
     * Map of the step being read; nextStep swaps in a fresh one.
     */
    private HashMap<String, Object> curMetas;

    private LDILogger logger;

    public MetaWorker(LDILogger logger) {
        this.logger = logger;
    }

    public void rebuildMetas(LDrawPart startPart) {
        steppedMetas = new ArrayList<HashMap<String, Object>>();
        scopedMetas = new HashMap<String, HashMap<String, Object>>();
        // Opens the map for step 0 before the walk, so curMetas is never null inside
        // handleParMeta.
        nextStep();
        work(startPart, LDrawMatrix.ID, 16);
    }

    private void nextStep() {
        steppedMetas.add(curMetas = new HashMap<String, Object>());
    }

    @Override
    public void handleStep(LDrawLineStep step) {
        nextStep();
    }

    @Override
    public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
        return null;
    }

    @Override
    public void handleParMeta(LDrawLineParMeta meta) {
        String scope;
        HashMap<String, Object> options;
        Object res;

        // Lines without a system or type, or from another system, are ignored.
        if ((meta.system == null) || (meta.type == null)) {
            return;
        }
        if (!meta.system.equals(LDrawMetaDefinitions.META_PARAMSYS))
            return;
        switch (meta.type) {
            case LDrawMetaDefinitions.MPAR_INSTRUCT:
                for (String key : meta.options.keySet()) {
                    // The first value for a key within a step wins; later lines in the same step
                    // that repeat it are logged and skipped.
                    if (curMetas.containsKey(key)) {
                        logger.log("skipped key \"" + key + "\": duplicate key");
                        continue;
                    }
                    try {
                        // A value that fails numeric conversion is logged and dropped without
                        // stopping the other keys.
                        res = InstructionSettings.evalMeta(key, meta.options.get(key));
                        curMetas.put(key, res);
                    } catch (NumberFormatException e) {
                        logger.log("skipped key \"" + key + "\": " + e.getMessage());
                    }
                }
                break;
            case LDrawMetaDefinitions.MPAR_INSTRUCTSC:
                if (!meta.options.containsKey("scope")) {
                    logger.log("scope-line does not contain scope key");
                    break;
                }
                // Lowercasing makes scope names case-insensitive, so "Cover" and "cover" share one
                // entry.
                scope = meta.options.get("scope").toLowerCase();
                options = new HashMap<String, Object>();
                for (String key : meta.options.keySet()) {
                    if (key.equals("scope"))
                        continue;
                    if (options.containsKey(key)) {
                        logger.log("skipped key \"" + key + "\": duplicate key");
                        continue;
                    }
                    try {
                        res = InstructionSettings.evalMeta(key, meta.options.get(key));
                        options.put(key, res);
                    } catch (NumberFormatException e) {
                        logger.log("skipped key \"" + key + "\": " + e.getMessage());
                    }
                }
                // A later line with the same scope replaces the whole earlier map rather than
                // merging into it.
                scopedMetas.put(scope, options);
                break;
        }
    }
}
