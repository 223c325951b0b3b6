/*
 * Checks how LDIContext reads LDraw files into LDrawPart trees. It covers MPD files split into
 * subparts, header fields and BFC winding, copying a part under a new name, and finding a part
 * named in a meta. It also covers name lookups that ignore case and path separators and that
 * return the same part object on a repeated lookup.
 */
package dravetro.ldraw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dravetro.base.LDILogger;
import dravetro.context.LDIContext;

class LDrawPartTest {
    /**
     * The main file refers to wing.ldr. Wing has its own Author line and an LDCAD GENERATED meta
     * that names a master part.
     */
    private static final String MPD = "0 FILE 10179-2 - Set.ldr\n0 Set\n0 Name: 10179-2 - Set.ldr\n"
            + "1 4 0 0 0 1 0 0 0 1 0 0 0 1 wing.ldr\n"
            + "0 FILE wing.ldr\n0 Wing\n0 Name: wing.ldr\n0 Author: Me\n"
            + "1 16 10 0 0 1 0 0 0 1 0 0 0 1 3001.dat\n"
            + "0 !LDCAD GENERATED [generator=x] [master=3023.dat]\n";

    @TempDir
    Path dir;

    private final LDIContext ctx = new LDIContext(new File("stubs/ldraw"));

    private LDrawPart read(String name, String text) throws IOException {
        Path file = dir.resolve(name);
        // Creating the parent folders lets tests write names such as "sub/Wing.ldr".
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
        return ctx.getPart(null, file.toString(), new LDILogger());
    }

    @Test
    void partOfReadFile() throws IOException {
        LDrawPart top = read("set.mpd", MPD);
        LDrawPart wing = top.subParts.get(0);

        // getSource gives back the read text unchanged.
        assertEquals(MPD, top.getSource());
        assertEquals("10179-2 - Set.ldr", top.getBestFilename());
        // The set id is guessed from the file name: "10179-2 - Set.ldr" gives "10179-2", while
        // "wing.ldr" gives an empty string.
        assertEquals("10179-2", LDrawPart.getBestGuessSetId(top.getBestFilename()));
        assertEquals("", LDrawPart.getBestGuessSetId(wing.getBestFilename()));

        // The copy rewrites the FILE and Name lines to the new name and keeps every other line. It
        // has null subParts, not an empty list.
        LDrawPart copy = wing.copyWithoutSubs(null, "copy.ldr", 10);
        assertEquals("0 FILE copy.ldr\n0 Wing\n0 Name: copy.ldr\n0 Author: Me\n"
                + "1 16 10 0 0 1 0 0 0 1 0 0 0 1 3001.dat\n0 !LDCAD GENERATED [generator=x] [master=3023.dat]\n",
                copy.getSource());
        assertEquals("copy.ldr", copy.givenName);
        assertNull(copy.subParts);
        LDrawLine body = copy.content.get(4);
        assertInstanceOf(LDrawLinePartRef.class, body);
        // The line at index 4 gets number 14, so the numbers start from the 10 that was passed in.
        assertEquals(14, body.lineNr);
        assertSame(copy, body.owner);

        LDrawLineParMeta meta = (LDrawLineParMeta) wing.content.get(5);
        // The master value is returned for the LDCAD GENERATED meta, and null for a DRAVETRO INSTR
        // meta that has a source key.
        assertEquals("3023.dat", LDrawMetaDefinitions.getFirstPartRefInMeta(meta));
        assertNull(LDrawMetaDefinitions.getFirstPartRefInMeta(
                (LDrawLineParMeta) LDrawLine.parse(top, 1, "0 !DRAVETRO INSTR [source=3001.dat]")));
    }

    @Test
    void contextReadsHeadersSubfilesAndFindsNames() throws IOException {
        LDrawPart top = read("set.mpd", MPD);
        // The first comment line becomes the description, "Name:" gives givenName and "Author:"
        // gives author. BFC CERTIFY CW sets isCw, and the single STEP gives one step.
        LDrawPart model = read("m.ldr", "0 My Model\n0 Name: Model\n0 Author: Me\n0 BFC CERTIFY CW\n0 STEP\n");
        read("sub/Wing.ldr", "0 Side wing\n");

        assertEquals(List.of("My Model", "Model", "Me"), List.of(model.description, model.givenName, model.author));
        assertTrue(model.isCw);
        assertEquals(1, model.steps.size());
        // A file without FILE lines has an empty list of subparts, unlike the null list of a copy.
        assertEquals(List.of(), model.subParts);
        assertEquals("Set", top.description);
        assertEquals(List.of("wing.ldr"), top.subParts.stream().map(p -> p.givenFilename).toList());
        assertEquals("Wing", top.subParts.get(0).description);
        assertEquals("Me", top.subParts.get(0).author);
        // The main file has no Author line, and wing's author does not carry over to it.
        assertNull(top.author);

        // Lookup ignores case and finds the very same subpart object; a null logger is accepted.
        assertSame(top.subParts.get(0), ctx.getPart(top, "WING.LDR", null));
        // A backslash path with different case is resolved against the model's folder and finds
        // sub/Wing.ldr.
        assertEquals("Side wing", ctx.getPart(model, "SUB\\wing.LDR", null).description);
        LDrawPart brick = ctx.getPart(model, "3001.DAT", null);
        assertEquals(LDrawPartOrigin.LIBRARY, brick.origin);
        assertFalse(brick.isCw);
        // A second lookup with different case returns the same cached library part, and a missing
        // part gives null.
        assertSame(brick, ctx.getPart(model, "3001.dat", null));
        assertNull(ctx.getPart(model, "missing.dat", null));
    }
}
