/*
 * Lists the meta-command forms that can name another part, and looks that name up in a parsed meta
 * line. Each row of META_PARTREF holds a meta system, a meta type and the option key that carries
 * the reference. getFirstPartRefInMeta checks a line's system and type against the rows in order.
 * The first row belongs to this program's own !DRAVETRO system and the rest to !LDCAD commands.
 */
package dravetro.ldraw;

public class LDrawMetaDefinitions {
    /**
     * System tag for this program's own meta lines; it is also the system in the first
     * META_PARTREF row.
     */
    public static final String META_PARAMSYS = "!DRAVETRO";
    
    public static final String MPAR_PARTSOURCE = "PART_SOURCE";
    public static final String MPAR_WEBCACHE   = "WEB_CACHE";
    public static final String MPAR_DEFAUTHOR  = "DEF_AUTHOR";
    public static final String MPAR_DATAITEM   = "DATA_ITEM";
    public static final String MPAR_DATALIST   = "DATA_LIST";
    public static final String MPAR_INTCOLORS  = "INT_COLORS";
    public static final String MPAR_INSTRUCT   = "INSTR";
    public static final String MPAR_INSTRUCTSC = "INSTRSC";
    
    public static final String MPKEY_TYPE    = "type";
    public static final String MPKEY_DEST    = "dest";
    public static final String MPKEY_ORIGIN  = "origin";
    public static final String MPKEY_COLID   = "colId";
    public static final String MPKEY_AMOUNT  = "amount";
    public static final String MPKEY_SOURCE  = "source";
    public static final String MPKEY_DATA    = "data";
    
    /**
     * Each row is {system, type, option key}, and the system and type pairs are all different, so
     * at most one row can match a line.
     */
    public static final String META_PARTREF[][] = new String[][] {
            new String[] { META_PARAMSYS,  MPAR_DATALIST,      MPKEY_SOURCE },
            new String[] { "!LDCAD",       "GENERATED",        "master"     },
            new String[] { "!LDCAD",       "PATH_CAP",         "part"       },
            new String[] { "!LDCAD",       "PATH_SKIN",        "donPart"    },
            new String[] { "!LDCAD",       "PATH_LENGTH",      "partName"   },
            new String[] { "!LDCAD",       "SPRING_CAP",       "part"       },
            new String[] { "!LDCAD",       "SNAP_INCL",        "ref"        }
        };
    
    /**
     * Returns options.get(key) for the matching row; for an !LDCAD PATH_CAP line this is its part
     * option. Returns null when no row matches, and the comparison is case-sensitive.
     */
    public static String getFirstPartRefInMeta(LDrawLineParMeta meta) {
        for (String[] chk : META_PARTREF)
            if (chk[0].equals(meta.system)
             && chk[1].equals(meta.type))
                return meta.options.get(chk[2]);
        return null;
    }
}
