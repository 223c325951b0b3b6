/*
 * Checks how instruction settings are parsed from meta text and how three workers gather data from
 * a model. MetaWorker collects metas per step and per scope, PartStepWorker counts the parts in
 * each step, and PartSumWorker sums the parts and colours over MPD subfiles. ListLogger keeps
 * every logged message, so the tests can assert on the exact warnings and on how many there are.
 * The read helper writes text into the temp folder and loads it through the shared LDIContext with
 * no parent part.
 */
package dravetro.instr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dravetro.base.LDILogger;
import dravetro.context.LDIContext;
import dravetro.data.LDIDLooseItem;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

class SettingsAndWorkersTest {
    /**
     * Collects messages in place of printing them. has matches substrings, so tests can check part
     * of a message.
     */
    static class ListLogger extends LDILogger {
        final List<String> messages = new ArrayList<String>();

        @Override
        public void log(String message) {
            messages.add(message);
        }

        boolean has(String part) {
            return messages.stream().anyMatch(m -> m.contains(part));
        }
    }

    @TempDir
    Path dir;

    private final ListLogger logger = new ListLogger();
    /**
     * JUnit builds a new test instance for each test method by default, so this logger starts each
     * test with no messages.
     */
    private final LDIContext ctx = new LDIContext(new File("stubs/ldraw"));

    private LDrawPart read(String name, String text) throws IOException {
        Path file = dir.resolve(name);
        Files.writeString(file, text);
        return ctx.getPart(null, file.toString(), logger);
    }

    /**
     * Builds a type-1 line: the colour, position 0 0 0, the identity matrix and the file name,
     * ending with a newline.
     */
    private static String ref(int col, String name) {
        return "1 " + col + " 0 0 0 1 0 0 0 1 0 0 0 1 " + name + "\n";
    }

    @Test
    void settingsFromMetaTextGoToGlobalOrLocal() {
        HashMap<String, Object> opts = new HashMap<String, Object>();
        // evalMeta turns each value into a typed object by its key. The assertions below show the
        // results, for example "step/newPage" = "1" later reads as true.
        for (String[] kv : new String[][] { { "doc/width", "30000" }, { "doc/bgModel", "FFCFEFFF" },
                { "step/newPage", "1" }, { "inl/zoom", "1.5" }, { "zoom", "3" }, { "pli/rotY", "10" },
                { "step/zoom", "2" } })
            opts.put(kv[0], InstructionSettings.evalMeta(kv[0], kv[1]));
        // A key with an unknown scope is put in directly, bypassing evalMeta. Both getGlobalFrom
        // and getLocalFrom log it.
        opts.put("foo/x", 1);

        InstructionSettings global = new InstructionSettings();
        // The global read applies the doc keys: width 30000 is taken, while stepNewPage and the
        // model zoom keep their defaults.
        global.getGlobalFrom(opts, logger);
        assertEquals(30000, global.pageWidth);
        assertEquals(0xcfefff, global.backgroundModel);
        assertFalse(global.stepNewPage);
        assertEquals(InstructionSettings.INIT_RENDER_MODEL_ZOOM, global.model.zoom);
        assertTrue(logger.has("unknown scope foo"));

        logger.messages.clear();
        InstructionSettings local = new InstructionSettings();
        // The local read takes the step, inl and pli keys and the bare zoom, and leaves the page
        // width at its default. It also logs a message that names "zoom".
        local.getLocalFrom(opts, logger);
        assertEquals(InstructionSettings.INIT_PAGE_WIDTH, local.pageWidth);
        assertTrue(local.stepNewPage);
        assertEquals(1.5, local.inlZoom);
        assertEquals(3.0, local.model.zoom);
        assertEquals(10, local.pli.rotY);
        assertTrue(logger.has("\"zoom\""), logger.messages.toString());
        assertTrue(logger.has("unknown scope foo"));

        // A value that is not a number throws, and so does a key in an unknown scope.
        assertThrows(NumberFormatException.class, () -> InstructionSettings.evalMeta("doc/dpi", "x"));
        assertThrows(NumberFormatException.class, () -> InstructionSettings.evalMeta("foo/dpi", "1"));
    }

    @Test
    void metasPerStepAndPerScope() throws IOException {
        MetaWorker worker = new MetaWorker(logger);
        // doc/width comes before the first STEP and so falls in step 0. Both INSTR lines of the
        // second step merge into one map, in which the second pli/zoom is a duplicate and the
        // first value, 0.5, is kept; step/bogus is dropped. The !OTHER line is ignored. An INSTRSC
        // line with a scope is stored under the scope name in lower case, and one without a scope
        // is only logged. The third, empty map stands for the text after the last STEP.
        worker.rebuildMetas(read("m.ldr", "0 Model\n"
                + "0 !DRAVETRO INSTR [doc/width=30000]\n"
                + ref(16, "3001.dat")
                + "0 STEP\n"
                + "0 !DRAVETRO INSTR [step/newPage=1] [pli/zoom=0.5]\n"
                + "0 !DRAVETRO INSTR [pli/zoom=2] [step/bogus=1]\n"
                + "0 !OTHER INSTR [zoom=5]\n"
                + "0 !DRAVETRO INSTRSC [scope=Wing.ldr] [width=4000]\n"
                + "0 !DRAVETRO INSTRSC [width=1]\n"
                + "0 STEP\n"));

        assertEquals(List.of(Map.of("doc/width", 30000), Map.of("step/newPage", true, "pli/zoom", 0.5), Map.of()),
                worker.steppedMetas);
        assertEquals(Map.of("wing.ldr", Map.of("width", 4000)), worker.scopedMetas);
        assertTrue(logger.has("skipped key \"pli/zoom\": duplicate key"));
        assertTrue(logger.has("skipped key \"step/bogus\""));
        assertTrue(logger.has("scope-line does not contain scope key"));
        // Exactly three messages: the duplicate key, the bogus key and the missing scope. So the
        // !OTHER line logs nothing.
        assertEquals(3, logger.messages.size(), logger.messages.toString());
    }

    @Test
    void partsPerStepByNameAndColour() throws IOException {
        PartStepWorker worker = new PartStepWorker(ctx, logger);
        // Step 0 holds one 3001 in colour 4. In step 1 the two 3003 in colour 16 merge into an
        // amount of 2, the 3003 in colour 1 stays separate, and missing.dat is logged and left
        // out.
        worker.rebuildInventory(read("m.ldr", "0 Model\n" + ref(4, "3001.dat") + "0 STEP\n"
                + ref(16, "3003.dat") + ref(1, "3003.dat") + ref(16, "3003.dat") + ref(4, "missing.dat")));

        assertEquals(2, worker.steppedParts.size());
        assertEquals(List.of("3001.dat/4/1"), describe(worker.steppedParts.get(0)));
        assertEquals(List.of("3003.dat/1/1", "3003.dat/16/2"), describe(worker.steppedParts.get(1)));
        assertEquals(LDrawPartOrigin.LIBRARY, worker.steppedParts.get(0).get(0).getOrigin());
        assertEquals(List.of("part not found: missing.dat"), logger.messages);
    }

    @Test
    void usedPartsAndColoursWalkIntoMpdSubfiles() throws IOException {
        PartSumWorker worker = new PartSumWorker(ctx, logger);
        // main.ldr refers to sub.ldr, and the parts inside sub.ldr are counted as well. The part
        // nope.dat cannot be found and is only logged.
        worker.rebuildInventory(read("m.mpd", "0 FILE main.ldr\n0 Main\n0 Name: main.ldr\n"
                + ref(4, "sub.ldr") + ref(16, "3023.dat") + ref(4, "3023.dat") + ref(2, "nope.dat")
                + "0 FILE sub.ldr\n0 Sub\n0 Name: sub.ldr\n" + ref(16, "3001.dat") + ref(14, "3003.dat")));

        // The subfile comes first and has origin SELF, followed by the library parts.
        assertEquals(List.of("sub.ldr", "3001.dat", "3003.dat", "3023.dat"),
                worker.usedParts.stream().map(LDIDLooseItem::getName).toList());
        assertEquals(LDrawPartOrigin.SELF, worker.usedParts.get(0).getOrigin());
        // Colour 16 is absent from the list, and colour 2 appears only on the part that was not
        // found.
        assertEquals(List.of(4, 14), worker.usedColors);
        assertEquals(List.of("part not found: nope.dat"), logger.messages);
    }

    /**
     * Items are turned into name/colour/amount strings and sorted, so the worker's output order
     * does not affect the comparison.
     */
    private static List<String> describe(List<LDIDLooseItem> items) {
        return items.stream().map(i -> i.getName() + "/" + i.getColId() + "/" + i.getAmount()).sorted().toList();
    }
}
