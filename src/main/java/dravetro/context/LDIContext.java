/*
 * Resolves LDraw file names to parsed parts, reading a file into a top part plus one subpart for
 * each FILE line after its first. getPart with a null owner reads a model path directly. Otherwise
 * the name becomes a lowercase, forward-slash key, tried in turn against the owner's subparts, the
 * readParts cache, the owner's folder and the library folders. readPart feeds every line through
 * LDrawLine.parse, appends it to the current part and lets readHeader fill that part's header
 * fields. Only parts found for an owner enter the cache; a model read with owner null does not.
 */
package dravetro.context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dravetro.base.LDILogger;
import dravetro.ldraw.LDrawHeaderKey;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawLineFile;
import dravetro.ldraw.LDrawLineStep;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

/**
 * Finds and reads LDraw files: the model, its subfiles, the files beside it and the library's.
 * Each file is read once.
 */
public class LDIContext {
    /**
     * Searched in this order below the library folder, and the first folder that holds the file
     * wins, so a name present in both parts and models resolves to parts.
     */
    private static final String[] LIBRARY_FOLDERS = { "parts", "p", "models" };

    /**
     * May be null, and then only the owner's folder is searched.
     */
    private File libraryFolder;
    /**
     * The key is the normalised name alone, so a hit skips every file lookup, whichever owner
     * asks.
     */
    private HashMap<String, LDrawPart> readParts = new HashMap<String, LDrawPart>();

    public LDIContext(File libraryFolder) {
        this.libraryFolder = libraryFolder;
    }

    /**
     * With owner null, name is the path of a model file. Otherwise name is looked up, ignoring
     * case and reading "\" as "/", in the owner's subparts, the files already read, the owner's
     * folder and the library. Returns null when nothing is found.
     */
    public LDrawPart getPart(LDrawPart owner, String name, LDILogger logger) {
        String key;
        File file;
        LDrawPartOrigin origin;
        LDrawPart part;

        if (owner == null)
            return readPart(new File(name), LDrawPartOrigin.SELF, logger);
        // Example: "S\Brick.DAT" becomes "s/brick.dat". Subpart names are compared with their
        // slashes normalised and case ignored.
        key = name.replace('\\', '/').toLowerCase();
        if (owner.subParts != null)
            for (LDrawPart sp : owner.subParts)
                if (sp.givenFilename != null && sp.givenFilename.replace('\\', '/').equalsIgnoreCase(key))
                    return sp;
        // The cache is checked after the subparts, so a file embedded in the owner shadows a
        // cached file of the same name.
        part = readParts.get(key);
        if (part != null)
            return part;
        file = null;
        // A file found beside the owner keeps the owner's origin, so subfiles of a SELF model stay
        // SELF; only a library hit switches to LIBRARY.
        origin = owner.origin;
        // getAbsoluteFile lets a bare file name such as "model.ldr" still yield a parent folder,
        // the working directory, instead of null.
        if (owner.loadedFromFilename != null)
            file = findFile(new File(owner.loadedFromFilename).getAbsoluteFile().getParentFile(), key);
        // The library is tried only when the owner's folder gave nothing, or when the owner has no
        // load path.
        if (file == null && libraryFolder != null) {
            origin = LDrawPartOrigin.LIBRARY;
            for (String folder : LIBRARY_FOLDERS)
                if (file == null)
                    file = findFile(new File(libraryFolder, folder), key);
        }
        if (file == null)
            return null;
        part = readPart(file, origin, logger);
        // A failed read returns null and is not cached, so a later request tries the disk again.
        if (part != null)
            readParts.put(key, part);
        return part;
    }

    /**
     * Walks the path one segment at a time, matching each segment case-insensitively against the
     * listing of the current folder. Once a segment has no match, or the current node cannot be
     * listed, found stays null for the rest of the walk. When several entries match a segment, the
     * last one listed wins. Only a regular file is returned, so a path that names a folder gives
     * null. Example: folder lib/parts and "s/x.dat" first match entry "S", giving lib/parts/S, and
     * then look for "x.dat" inside it.
     */
    private static File findFile(File folder, String path) {
        File found;
        String[] list;

        found = folder;
        for (String segment : path.split("/")) {
            list = (found == null) ? null : found.list();
            found = null;
            if (list != null)
                for (String entry : list)
                    if (entry.equalsIgnoreCase(segment))
                        found = new File(folder, entry);
            folder = found;
        }
        return (found != null && found.isFile()) ? found : null;
    }

    /**
     * Reads the whole file as UTF-8. On an I/O error it logs, when a logger is given, and returns
     * null. Lines before the first FILE line, and that line itself, go to top. Each later FILE
     * line starts a new subpart of top, and that subpart receives the lines that follow it.
     */
    private LDrawPart readPart(File file, LDrawPartOrigin origin, LDILogger logger) {
        List<String> lines;
        LDrawPart top;
        LDrawPart cur;
        LDrawLine line;
        boolean fileSeen;
        int lineNr;

        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            if (logger != null)
                logger.log("cannot read " + file + ": " + e);
            return null;
        }
        top = newPart(null, file, origin);
        top.subParts = new ArrayList<LDrawPart>();
        cur = top;
        // The first FILE line only renames top; a new subpart is created from the second FILE line
        // on.
        fileSeen = false;
        lineNr = 0;
        for (String source : lines) {
            // Every line records top as its owner and gets its line number in the whole file, even
            // when it is stored in a subpart.
            line = LDrawLine.parse(top, ++lineNr, source);
            if (line instanceof LDrawLineFile lf) {
                if (fileSeen)
                    top.subParts.add(cur = newPart(top, file, origin));
                fileSeen = true;
                // This runs after any new part is created, so the FILE name lands on the part that
                // the line starts.
                cur.givenFilename = lf.filename;
            }
            // The FILE line is stored in the part it starts, and readHeader relies on this to find
            // the description line.
            cur.content.add(line);
            readHeader(cur, line);
        }
        return top;
    }

    /**
     * A top part is its own owner and subparts point to top. givenFilename starts as the disk name
     * and is replaced by a FILE name when one is seen. Every part keeps the disk path, so subparts
     * resolve their references from the same folder.
     */
    private static LDrawPart newPart(LDrawPart owner, File file, LDrawPartOrigin origin) {
        LDrawPart part;

        part = new LDrawPart();
        part.owner = (owner == null) ? part : owner;
        part.origin = origin;
        part.givenFilename = file.getName();
        part.loadedFromFilename = file.getPath();
        return part;
    }

    /**
     * The description is the first line after any FILE line, when it is a "0 " line. Other
     * header fields take their first line.
     */
    private static void readHeader(LDrawPart part, LDrawLine line) {
        String text;
        String lower;
        boolean first;

        if (line instanceof LDrawLineStep)
            part.steps.add((LDrawLineStep) line);
        // STEP lines were recorded just above; FILE lines and lines not starting with "0 " set no
        // header field.
        if (line instanceof LDrawLineFile || !line.source.startsWith("0 "))
            return;
        text = line.source.substring(2).trim();
        lower = text.toLowerCase();
        // readHeader runs right after the line is appended, so a size of 1 means the part's first
        // line, and a size of 2 with a FILE line at index 0 means the first line after it.
        first = part.content.size() == 1 || (part.content.size() == 2 && part.content.get(0) instanceof LDrawLineFile);
        // Each field is taken from its first matching line only, and later lines of that kind get
        // no headerKey. A "bfc certify" line is keyed every time, so the last one decides isCw.
        if (first && part.description == null) {
            part.description = text;
            line.headerKey = LDrawHeaderKey.DESCRIPTION;
        } else if (lower.startsWith("name:") && part.givenName == null) {
            // The offsets 5, 7 and 8 are the lengths of "name:", "author:" and "!license".
            // Example: "0 Name: foo.dat" gives the text "Name: foo.dat" and givenName "foo.dat".
            part.givenName = text.substring(5).trim();
            line.headerKey = LDrawHeaderKey.NAME;
        } else if (lower.startsWith("author:") && part.author == null) {
            part.author = text.substring(7).trim();
            line.headerKey = LDrawHeaderKey.AUTHOR;
        } else if (lower.startsWith("!license") && part.license == null) {
            part.license = text.substring(8).trim();
            line.headerKey = LDrawHeaderKey.LICENSE;
        } else if (lower.startsWith("bfc certify")) {
            // Example: "BFC CERTIFY CW" lowercases to a text ending in " cw", giving true; "BFC
            // CERTIFY CCW" ends in "ccw" and "BFC CERTIFY" ends in neither, so both give false.
            part.isCw = lower.endsWith(" cw");
            line.headerKey = LDrawHeaderKey.BFC;
        }
        if (line.headerKey != null)
            part.headerKeys.add(line);
    }
}
