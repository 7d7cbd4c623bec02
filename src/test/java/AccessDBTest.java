/*
 * Drives the static AccessDB, whose open connection, preferences and application folder are shared
 * by every test. Each test first calls use, which closes any open database, rewrites the prefs and
 * sets the application folder; openDerby then opens and initialises a new in-memory Derby
 * database. printed captures what a call writes to System.out, and error returns the message of
 * the Error a call must throw.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;

import org.junit.Test;

/**
 * AccessDB on Derby in memory: the prefs are written to the working directory under target/,
 * and the application folder is the project folder that holds scripts/.
 */
public class AccessDBTest {
    /**
     * The trailing separator matters: after setDir on this folder, initDB looks for files under
     * scripts/initDB/.
     */
    static final String APP_DIR = System.getProperty("basedir") + File.separator;
    static final String DERBY = "org.apache.derby.jdbc.EmbeddedDriver";
    /**
     * Counts databases so that each openDerby gets a new URL (the second call gives
     * jdbc:derby:memory:db2). In-memory Derby databases last for the whole JVM, so a reused name
     * would keep an older catalog.
     */
    static int databases = 0;

    /** Sets the preferences as Save does, with the project folder as application folder. */
    static void use(String dbms, String driver, String url) {
        AccessDB.closeDB();
        assertTrue(AccessDB.writePrefs(new File("").getAbsolutePath() + File.separator, dbms, driver, url));
        AccessDB.setDir(APP_DIR);
    }

    /** A new Derby database under the DBMS name, opened and initialized. */
    static void openDerby(String dbms) throws Error {
        // create=true makes Derby create the database on the first connection.
        use(dbms, DERBY, "jdbc:derby:memory:db" + (++databases) + ";create=true");
        AccessDB.openDB("app", "");
        AccessDB.initDB();
    }

    /**
     * Runnable cannot throw the checked Error, so this lets method references such as
     * AccessDB::initDB be passed in.
     */
    interface Call { void run() throws Error; }

    /** What the call prints. */
    static String printed(Call c) throws Error {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The finally block puts the real System.out back even when the call throws.
        System.setOut(new PrintStream(buf, true));
        try {
            c.run();
        } finally {
            System.setOut(out);
        }
        // Removes carriage returns, so the expected text can use \n on any platform.
        return buf.toString().replace("\r", "");
    }

    /** The message of the Error that the call must throw. */
    static String error(Call c) {
        try {
            c.run();
        } catch (Error e) {
            return e.getMessage();
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("no Error");
        return null;
    }

    @Test
    public void initDBCreatesTheCatalogPerDBMS() throws Error {
        openDerby("Cloudscape's JBMS");
        assertNull(AccessDB.checkExists("emp"));
        // Deleting from an empty catalog table counts 0 rows, which shows that the script created
        // it.
        assertEquals("0", AccessDB.execStmt("delete from views"));
        // any other DBMS name falls back to scripts/initDB/initDB, with Derby standing in
        openDerby("PostgreSQL");
        assertNull(AccessDB.checkExists("emp"));
        assertEquals("0", AccessDB.execStmt("delete from table_view_schemes"));
    }

    @Test
    public void initDBErrors() throws Error {
        use("Cloudscape's JBMS", DERBY, "jdbc:derby:memory:noinit;create=true");
        assertEquals("No database opened", error(AccessDB::initDB));
        AccessDB.openDB("app", "");
        // The working directory has no scripts/ folder, so the init script is not found.
        AccessDB.setDir(new File("").getAbsolutePath() + File.separator);
        assertTrue(error(AccessDB::initDB).endsWith("scripts/initDB/initJBMS not found"));
        AccessDB.setDir(APP_DIR);
        AccessDB.initDB();
        // a statement that fails stops the script and is reported
        assertTrue(error(AccessDB::initDB).contains("TABLE_TYPES"));
    }

    @Test
    public void openErrors() throws Error {
        use("None", "", "");
        assertEquals("No DBMS selected in preferences", error(() -> AccessDB.openDB("app", "")));
        use("Oracle", "", "jdbc:derby:memory:x;create=true");
        assertTrue(error(() -> AccessDB.openDB("app", "")).startsWith("you must set a driver and an url"));
        use("Oracle", "no.such.Driver", "jdbc:derby:memory:x;create=true");
        // The message is only the driver's class name.
        assertEquals("no.such.Driver", error(() -> AccessDB.openDB("app", "")));
        use("Oracle", DERBY, "jdbc:derby:memory:x;create=true");
        AccessDB.openDB("app", "");
        assertEquals("app", AccessDB.getLogin());
        assertEquals("close open database first", error(() -> AccessDB.openDB("app", "")));

        // a database that asks for a password refuses a wrong one
        System.setProperty("derby.connection.requireAuthentication", "true");
        System.setProperty("derby.authentication.provider", "BUILTIN");
        System.setProperty("derby.user.tester", "secret");
        try {
            use("Oracle", DERBY, "jdbc:derby:memory:locked;create=true");
            assertTrue(error(() -> AccessDB.openDB("tester", "wrong")).contains("authentication"));
            // A failed open leaves nothing open, so the next openDB is not refused.
            assertFalse(AccessDB.checkOpenDB());
            AccessDB.openDB("tester", "secret");
        } finally {
            System.clearProperty("derby.connection.requireAuthentication");
            System.clearProperty("derby.authentication.provider");
        }
    }

    @Test
    public void writePrefsIntoANewFolder() {
        File dir = new File("fresh");
        dir.mkdir();
        // The old prefs file is deleted first, so writePrefs has to create it. mkdir just returns
        // false when the folder already exists.
        new File(dir, "prefs").delete();
        assertTrue(AccessDB.writePrefs(dir.getAbsolutePath() + File.separator, "None", "", ""));
        assertTrue(new File(dir, "prefs").length() > 0);
    }

    @Test
    public void closeAndShutdown() throws Error, java.sql.SQLException {
        openDerby("Cloudscape's JBMS");
        // The connection is kept here so the test can check afterwards that closing really closed
        // it.
        Connection con = AccessDB.getConnection();
        AccessDB.closeDB();
        assertFalse(AccessDB.checkOpenDB());
        assertTrue(con.isClosed());
        AccessDB.openDB("app", "");
        con = AccessDB.getConnection();
        assertTrue(printed(AccessDB::shutdownDB).contains("shutdown"));
        assertFalse(AccessDB.checkOpenDB());
        assertTrue(con.isClosed());
    }

    @Test
    public void tableCatalog() throws Error {
        openDerby("Cloudscape's JBMS");
        AccessDB.addTable("emp", 1, "validtime");
        TableDesc t = AccessDB.checkExists("emp");
        assertEquals("emp", t.getName());
        assertEquals("validtime", t.getTimeType());
        assertEquals(1, t.getTableType());
        AccessDB.saveMetadata("emp", "name", "varchar", 12, 1);
        AccessDB.deleteTable("emp");
        assertNull(AccessDB.checkExists("emp"));
        // readMetadata gives null after deleteTable, so the table's column schemes are removed
        // with it.
        assertNull(AccessDB.readMetadata(null, "emp", "e", "e", true));
    }

    @Test
    public void columnSchemes() throws Error {
        openDerby("Cloudscape's JBMS");
        AccessDB.saveMetadata("emp", "vte_timeDB", "interval", -1, 4);
        AccessDB.saveMetadata("emp", "during", "interval", -1, 2);
        AccessDB.saveMetadata("emp", "name", "varchar", 12, 1);
        AccessDB.saveMetadata("emp", "vts_timeDB", "interval", -1, 3);
        AccessDB.saveMetadata("dept", "name", "char", 4, 1);
        ColumnDesc rest = AccessDB.readMetadata(null, "dept", "d", "d", false);
        // The new columns come before rest, which keeps its own node. The fourth argument becomes
        // their aliasRef.
        ColumnDesc cd = AccessDB.readMetadata(rest, "emp", "e", "e1", false);
        assertEquals("name", cd.getColumn());
        assertEquals(12, cd.getType());
        assertEquals(12, cd.getTypeLength());
        assertEquals("e1", cd.getAliasRef());
        assertEquals("during", cd.getNext().getColumn());
        assertEquals(10, cd.getNext().getType());
        assertSame(rest, cd.getNext().getNext());
        assertEquals(11, rest.getType());
        assertNull(rest.getNext());

        cd = AccessDB.readMetadata(null, "emp", "e", "e", true).getNext().getNext();
        assertEquals("vts_timeDB", cd.getColumn());
        assertTrue(cd.getIsTimestamp());
        assertEquals("vte_timeDB", cd.getNext().getColumn());
        assertTrue(cd.getNext().getIsTimestamp());
    }

    @Test
    public void viewCatalog() throws Error {
        openDerby("Cloudscape's JBMS");
        AccessDB.addView("v", "select * from emp");
        assertEquals("select * from emp", AccessDB.getView("v"));
        AccessDB.deleteView("v");
        error(() -> AccessDB.getView("v"));
    }

    @Test
    public void statements() throws Error {
        openDerby("Cloudscape's JBMS");
        assertEquals("0", AccessDB.execStmt("create table t (i integer)"));
        // With one argument, eval returns the update count; with two, it returns the given text.
        assertEquals("1", new PlainStmt("insert into t values (1)").eval());
        assertEquals("inserted", new PlainStmt("insert into t values (2)", "inserted").eval());
        assertEquals("2", AccessDB.execStmt("update t set i = i + 1"));
        assertTrue(error(() -> new PlainStmt("insert into nosuch values (1)").eval()).contains("NOSUCH"));
    }

    @Test
    public void execQueryRendersDatesIntervalsAndSpans() throws Error {
        openDerby("Cloudscape's JBMS");
        AccessDB.execStmt("create table emp (name varchar(12), hired bigint, vte_timeDB bigint, worked bigint)");
        AccessDB.execStmt("insert into emp values ('ann', 86400, 93784, 93784)");
        AccessDB.execStmt("insert into emp values ('bob', 0, 0, 59)");
        AccessDB.execStmt("insert into emp values ('cy', null, null, null)");
        // The types are 12 varchar, 9 date, 10 interval as a timestamp and 8 span. Tracing ann:
        // hired 86400 gives 1970-01-02 00:00:00, and 93784 gives 1970-01-02 02:03:04 as an
        // interval end and 1 02:03:04 as a span.
        ColumnDesc cd = new ColumnDesc("", "", "name", 12, 12, false);
        cd.setNext(new ColumnDesc("", "", "hired", 9, -1, false));
        cd.getNext().setNext(new ColumnDesc("", "", "vte_timeDB", 10, -1, true));
        cd.getNext().getNext().setNext(new ColumnDesc("", "", "worked", 8, -1, false));
        String[] out = new String[1];
        // The lambda cannot assign a local variable, so the result goes into the array. printed
        // throws away what execQuery writes to System.out.
        printed(() -> out[0] = AccessDB.execQuery("select * from emp order by name", cd));
        // The column widths are 4, 19, 19 and 10, so a row is 52 characters plus 3 blanks, 55 in
        // all. cy's NULL values all print as blanks.
        assertEquals("name hired               vte_timeDB          worked    \n"
                     + "---- ------------------- ------------------- ----------\n"
                     + "ann  1970-01-02 00:00:00 1970-01-02 02:03:04 1 02:03:04\n"
                     + "bob  1970-01-01 00:00:00 1970-01-01 00:00:00 0 00:00:59\n"
                     + String.format("%-55s\n", "cy"), out[0]);
        assertTrue(error(() -> AccessDB.execQuery("select nothing from emp", cd)).contains("NOTHING"));
    }

    @Test
    public void noneAnswers() throws Error {
        // With the DBMS set to None and no database open, checkExists still answers validtime for
        // emp, and readMetadata gives a fixed list.
        use("None", "", "");
        assertEquals("validtime", AccessDB.checkExists("emp").getTimeType());
        ColumnDesc cd = AccessDB.readMetadata(null, "emp", "e", "e", false);
        String cols = "";
        for (; cd != null; cd = cd.getNext())
            cols += cd.getColumn() + ":" + cd.getType() + (cd.getIsTimestamp() ? "t " : " ");
        // Here the timestamp columns come first, even though false was passed.
        assertEquals("vts_timeDB:10t vte_timeDB:10t c:11 i:10 ", cols);
        String[] answer = new String[2];
        String out = printed(() -> {
            answer[0] = AccessDB.execStmt("delete from emp");
            answer[1] = AccessDB.execQuery("select * from emp", null);
        });
        // Under None, statements and queries are only printed, and they answer "0" and "".
        assertEquals("delete from emp\nselect * from emp\n", out);
        assertEquals("0", answer[0]);
        assertEquals("", answer[1]);
        assertEquals("No DBMS selected in preferences", error(() -> AccessDB.addTable("emp", 1, "validtime")));
        assertEquals("No DBMS selected in preferences", error(AccessDB::initDB));
    }
}
