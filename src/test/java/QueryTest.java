/*
 * Builds expression trees and queries by hand over a fixed column list of two aliased tables, emp
 * e and dept d, and checks the SQL text that their create methods emit. Column types are plain int
 * codes. The tests themselves show what some codes mean: 10 is what Constants.getResultType
 * returns for interval, and an interval column expands into separate start and end columns.
 * AccessDBTest.use switches the DBMS whose type names and function syntax the generated text
 * follows. One test creates the two tables on Derby and runs the generated conditions to check
 * which rows they select.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Column references, type rules and the SQL text of expressions and queries; the temporal
 * comparisons also run on Derby.
 */
public class QueryTest {
    /**
     * The time flag passed to every Query built in these tests.
     */
    static final TimeFlag VT = new TimeFlag("validtime");

    /**
     * Links the items through setNext in argument order and returns the first one, so it needs at
     * least one item.
     */
    static <T extends Item> T list(T... items) {
        for (int i = 0; i + 1 < items.length; i++)
            items[i].setNext(items[i + 1]);
        return items[0];
    }

    /** emp e (name, during, sal, vts_timeDB) and dept d (name, start). */
    static ColumnDesc columns() {
        // Each entry gives table, alias, column, type code and length, with -1 where no length
        // applies. Only vts_timeDB gets the extra true flag.
        ColumnDesc[] c = {
            new ColumnDesc("emp", "e", "e", "name", 12, 20),
            new ColumnDesc("emp", "e", "e", "during", 10, -1),
            new ColumnDesc("emp", "e", "e", "sal", 2, -1),
            new ColumnDesc("emp", "e", "e", "vts_timeDB", 10, -1, true),
            new ColumnDesc("dept", "d", "d", "name", 11, 10),
            new ColumnDesc("dept", "d", "d", "start", 9, -1)};
        for (int i = 0; i + 1 < c.length; i++)
            c[i].setNext(c[i + 1]);
        return c[0];
    }

    /**
     * Resolves a column the way the parser would: the qualifier may be an alias, a table name, or
     * empty for an unqualified reference.
     */
    static ScalarExp col(String table, String column) throws Error {
        return ScalarExp.check(columns(), table, column);
    }

    static Query query(SelectItem select, ScalarExp where) {
        // Every query here reads from emp e and dept d, with the given select list and where
        // clause.
        return new Query(VT, select, list(new TableItem("emp", "e"), new TableItem("dept", "d")), where);
    }

    static SelectItem item(ScalarExp value, String alias) {
        // The select item takes its type from the expression it wraps.
        return new SelectItem(value.getResultType(), value, alias, false);
    }

    @Test
    public void columnReferences() throws Error {
        ScalarExp q = col("e", "name");
        assertEquals("e.name", q.create());
        assertEquals(12, q.getResultType());
        assertEquals(20, q.getTypeLength());
        assertEquals("e.name", q.getOriginal());
        assertEquals("emp", col("emp", "sal").getOrigTable());
        // An unqualified reference resolves to the only table that has the column, while
        // getOriginal keeps the text as it was written.
        ScalarExp u = col("", "sal");
        assertEquals("e.sal", u.create());
        assertEquals("sal", u.getOriginal());
        // An interval column becomes two columns, its start and end, with s and e before the
        // _timeDB suffix.
        assertEquals("e.durings_timeDB, e.duringe_timeDB", col("", "during").create());
        assertEquals(10, col("e", "during").getResultType());
        assertEquals("e.durings_timeDB, e.duringe_timeDB", col("e", "during").create());
        assertEquals("e.vts_timeDB", col("", "vts_timeDB").create());
        // name exists in both emp and dept, so it cannot be resolved without a qualifier.
        assertEquals("column reference name is ambiguous", AccessDBTest.error(() -> col("", "name")));
        assertEquals("unknown column x", AccessDBTest.error(() -> col("", "x")));
        assertEquals("unknown column d.sal", AccessDBTest.error(() -> col("d", "sal")));
        assertEquals("reference validtime(d) not possible", AccessDBTest.error(() -> col("d", "vte_timeDB")));
    }

    @Test
    public void typeRules() throws Error {
        ScalarExp span = new ScalarExp(8, "60"), date = new ScalarExp(9, "0"), integer = new ScalarExp(2, "1"),
            real = new ScalarExp(5, "1.5"), chr = new ScalarExp(11, "'a'"), vchr = new ScalarExp(12, "'b'"),
            interval = col("e", "during");
        // legalAlgebraOp returns the result type, or 100 when the operation is not allowed. For
        // example, span / integer gives a span while span * integer is refused, yet real * span
        // gives a span.
        assertEquals(8, span.legalAlgebraOp("-", span));
        assertEquals(8, span.legalAlgebraOp("/", integer));
        assertEquals(100, span.legalAlgebraOp("*", integer));
        assertEquals(8, real.legalAlgebraOp("*", span));
        assertEquals(9, date.legalAlgebraOp("+", span));
        assertEquals(100, chr.legalAlgebraOp("+", span));
        assertEquals(2, integer.legalAlgebraOp("+", real));
        assertEquals(100, integer.legalAlgebraOp("+", chr));

        // An interval may overlap an interval or contain a date, and a date may precede an
        // interval. Dates allow = but not <, and precedes does not apply to numbers.
        assertTrue(interval.legalComparison("overlaps", interval));
        assertTrue(interval.legalComparison("contains", date));
        assertFalse(interval.legalComparison("meets", date));
        assertTrue(date.legalComparison("precedes", interval));
        assertFalse(date.legalComparison("contains", interval));
        assertTrue(date.legalComparison("=", date));
        assertFalse(date.legalComparison("<", date));
        assertFalse(integer.legalComparison("precedes", real));
        assertTrue(integer.legalComparison("<", real));
        assertFalse(vchr.legalComparison("=", integer));

        // compatible accepts either an expression or a bare type code; char and varchar match,
        // date and span do not.
        assertTrue(chr.compatible(vchr));
        assertFalse(date.compatible(span));
        assertTrue(date.compatible(9));
        assertFalse(integer.compatible(12));
    }

    @Test
    public void typeNamesPerDBMS() {
        ParseTree date = new ParseTree(9), varchar = new ParseTree(12), dbl = new ParseTree(7);
        // use switches the target DBMS. A date, code 9, becomes number(19) on Oracle, numeric(19)
        // on Sybase and bigint on Derby.
        AccessDBTest.use("Oracle", "", "");
        assertEquals("number(19)", date.getSQLResultType());
        assertEquals("varchar2", varchar.getSQLResultType());
        AccessDBTest.use("Sybase", "", "");
        assertEquals("numeric(19)", date.getSQLResultType());
        assertEquals("varchar", varchar.getSQLResultType());
        AccessDBTest.use("Cloudscape's JBMS", "", "");
        assertEquals("bigint", date.getSQLResultType());
        assertEquals("double precision", dbl.getSQLResultType());
        // Code 13, the type of the conditions built in later tests, has no SQL column type.
        assertEquals("", new ParseTree(13).getSQLResultType());
        assertEquals("date", date.getTimeDBResultType());
        assertEquals("", new ParseTree().getTimeDBResultType());
        assertEquals(10, Constants.getResultType("interval"));
        assertEquals(100, Constants.getResultType("text"));
    }

    @Test
    public void temporalComparisons() throws Error {
        ScalarExp a = col("e", "during"), b = col("", "during"), date = col("d", "start");
        // Replacing b's sides with x.s and x.e makes the start and end of each operand easy to
        // tell apart in the output.
        b.setLeftSide(new ScalarExp(9, "x", "s"));
        b.setRightSide(new ScalarExp(9, "x", "e"));
        // Each operator becomes comparisons of start and end columns: for example, precedes is
        // a.end < b.start and meets is a.end = b.start.
        assertEquals("((e.durings_timeDB = x.s) and (e.duringe_timeDB = x.e))", a.translateComparisonOp("=", b).create());
        assertEquals("(e.duringe_timeDB < x.s)", a.translateComparisonOp("precedes", b).create());
        assertEquals("(e.duringe_timeDB = x.s)", a.translateComparisonOp("meets", b).create());
        assertEquals("((e.durings_timeDB < x.e) and (e.duringe_timeDB > x.s))", a.translateComparisonOp("overlaps", b).create());
        assertEquals("(((e.durings_timeDB < x.s) and (e.duringe_timeDB >= x.e)) or ((e.durings_timeDB <= x.s) and (e.duringe_timeDB > x.e)))",
                     a.translateComparisonOp("contains", b).create());
        // A date is contained when start <= date and end > date, so an interval includes its start
        // but not its end.
        assertEquals("((e.durings_timeDB <= d.start) and (e.duringe_timeDB > d.start))", a.translateComparisonOp("contains", date).create());
        assertEquals("(e.duringe_timeDB < d.start)", a.translateComparisonOp("precedes", date).create());
        assertEquals("(d.start < x.s)", date.translateComparisonOp("precedes", b).create());
        assertEquals("(d.start < d.start)", date.translateComparisonOp("precedes", date).create());
        assertEquals("(e.sal <> e.sal)", col("e", "sal").translateComparisonOp("<>", col("e", "sal")).create());
        // meets has no translation between an interval and a date, so null is returned.
        assertNull(a.translateComparisonOp("meets", date));
    }

    @Test
    public void temporalComparisonsPickTheRightRowsOnDerby() throws Error {
        AccessDBTest.openDerby("Cloudscape's JBMS");
        AccessDB.execStmt("create table emp (name varchar(20), durings_timeDB bigint, duringe_timeDB bigint)");
        AccessDB.execStmt("create table dept (name char(10), start bigint)");
        // Creates the intervals early [0,10), late [20,30) and long [0,40), plus one dept row
        // whose start is 25.
        AccessDB.execStmt("insert into emp values ('early', 0, 10), ('late', 20, 30), ('long', 0, 40)");
        AccessDB.execStmt("insert into dept values ('d', 25)");
        ScalarExp during = col("e", "during"), day = col("d", "start");
        // An interval literal from 5 to 21.
        ScalarExp period = new ScalarExp(10, "intervalNode", new ScalarExp(9, "", "5"), new ScalarExp(9, "", "21"));
        SelectItem name = item(col("e", "name"), null);
        ColumnDesc header = new ColumnDesc("", "", "name", 12, 20, false);
        // For contains 25, early ends at 10 and drops out, while late and long hold 25. create()
        // ends with a newline, so order by can be appended. The column is as wide as its widest
        // value: four characters here, five below where early appears.
        assertEquals("name\n----\nlate\nlong\n",
                     AccessDB.execQuery(query(name, during.translateComparisonOp("contains", day)).create() + "order by 1", header));
        // overlaps [5,21) keeps all three rows: early (0<21 and 10>5), late (20<21 and 30>5) and
        // long.
        assertEquals("name \n-----\nearly\nlate \nlong \n",
                     AccessDB.execQuery(query(name, during.translateComparisonOp("overlaps", period)).create() + "order by 1", header));
        // precedes 25 keeps the rows ending before 25, which is only early (end 10); with a single
        // row no ordering is needed.
        assertEquals("name \n-----\nearly\n",
                     AccessDB.execQuery(query(name, during.translateComparisonOp("precedes", day)).create(), header));
    }

    @Test
    public void greatestAndLeastPerDBMS() {
        // The comma nodes nest to the left, with a as the outermost right side, so a is listed
        // first and c last.
        ScalarExp args = new ScalarExp(9, ",", new ScalarExp(9, ",", new ScalarExp(9, ",", null, new ScalarExp(9, "c")),
                                                               new ScalarExp(9, "b")), new ScalarExp(9, "a"));
        ScalarExp greatest = new ScalarExp(9, Constants.greatest, args, null);
        ScalarExp least = new ScalarExp(9, Constants.least, args, null);
        AccessDBTest.use("Cloudscape's JBMS", "", "");
        // Derby nests one greatest call per argument, Sybase expands pairwise case expressions,
        // and Oracle takes a flat argument list.
        assertEquals("greatest(a, greatest(b, greatest(c)))", greatest.create());
        AccessDBTest.use("Sybase", "", "");
        assertEquals(" case when  case when a > b then a else b end  > c then  case when a > b then a else b end  else c end ",
                     greatest.create());
        assertEquals(" case when  case when a < b then a else b end  < c then  case when a < b then a else b end  else c end ",
                     least.create());
        AccessDBTest.use("Oracle", "", "");
        assertEquals("least(a, b, c)", least.create());
    }

    @Test
    public void queryText() throws Error {
        SelectItem select = list(item(col("e", "name"), "n"), item(col("", "during"), null));
        Query q = query(select, new ScalarExp(13, ">", col("", "sal"), new ScalarExp(2, "5")));
        // The interval select item expands to its two columns, and the where comparison is
        // parenthesized.
        assertEquals("select e.name as n, e.durings_timeDB, e.duringe_timeDB\nfrom emp e, dept d\nwhere (e.sal > 5)\n", q.create());
        Query all = new Query(VT, null, new TableItem("emp", null), null);
        // With no select list and no alias, the query selects * from the bare table name.
        assertEquals("select * \nfrom emp\n", all.create());
        Query union = new Query(VT, "union", q, new Query(VT, "except", all, all));
        // Each set operation wraps its operands in parentheses, nested as the tree is.
        assertEquals("(" + q.create() + " union (" + all.create() + " except " + all.create() + "))", union.create());
        // The true constant is written as 1=1 so it stands as a condition.
        ScalarExp notExists = new ScalarExp(13, "not", null, new ScalarExp(13, "true", null, (ScalarExp) null));
        assertEquals("not (1=1)", notExists.create());
    }

    @Test
    public void normalizeMakesAUnionOfQueries() throws Error {
        ScalarExp p = new ScalarExp(13, "p"), q = new ScalarExp(13, "q"), r = new ScalarExp(13, "r"), s = new ScalarExp(13, "s");
        ScalarExp where = new ScalarExp(13, "and", new ScalarExp(13, "or", p, q),
                                        new ScalarExp(13, "not", null, new ScalarExp(13, "and", r, s)));
        Query qry = query(item(col("e", "sal"), null), where);
        qry.setHasExists();
        // The where clause (p or q) and not (r and s) becomes (p and not r) or (p and not s) or (q
        // and not r) or (q and not s). Each disjunct gets its own copy of the query, and the
        // copies are joined by union in pairs.
        Query n = qry.normalize(where);
        String head = "select e.sal\nfrom emp e, dept d\nwhere ";
        assertEquals("((" + head + "(p and not (r))\n union " + head + "(p and not (s))\n) union ("
                     + head + "(q and not (r))\n union " + head + "(q and not (s))\n))", n.create());
        assertEquals("union", n.getOperator());
        // The exists flag set on the original query is carried over to each copy.
        assertTrue(((Query) n.getLeftSide().getLeftSide()).hasExists());
        // Without a condition, normalize returns the query itself.
        assertSame(qry, qry.normalize(null));
        ScalarExp doubleNot = new ScalarExp(13, "not", null, new ScalarExp(13, "not", null, new ScalarExp(13, "or", p, q)));
        // The two nots cancel, leaving p or q, which splits into two queries.
        assertEquals("(" + head + "p\n union " + head + "q\n)", qry.normalize(doubleNot).create());
    }

    @Test
    public void unionCompatibility() throws Error {
        Query a = query(list(item(col("e", "sal"), null), item(col("e", "name"), null)), null);
        Query shorter = query(item(col("e", "sal"), null), null);
        Query swapped = query(list(item(col("e", "name"), null), item(col("e", "sal"), null)), null);
        // Select lists are compared item by item on type and count. An integer constant matches
        // sal, but a shorter list or a swapped order does not.
        assertTrue(a.unionCompatible(query(list(item(new ScalarExp(2, "1"), null), item(col("e", "name"), null)), null)));
        assertFalse(a.unionCompatible(shorter));
        assertFalse(a.unionCompatible(swapped));
        Query union = new Query(VT, "union", a, swapped);
        // A union takes its schema from the left operand's select list.
        assertSame(a.getSelect(), union.getSchema());
        assertTrue(union.unionCompatible(a));
    }

    @Test
    public void allAndAnySubqueries() throws Error {
        Query sub = query(item(col("e", "sal"), null), new ScalarExp(13, "q"));
        ScalarExp five = new ScalarExp(2, "5");
        // 5 > all sub becomes not exists of the subquery restricted to rows where the comparison
        // fails, keeping the subquery's own condition q. With any, it becomes exists with the
        // comparison as the where clause.
        ScalarExp all = sub.translateALLorANY(five, ">", "all");
        assertEquals("not (exists (select e.sal\nfrom emp e, dept d\nwhere (not ((e.sal > 5)) and q)\n))", all.create());
        Query sub2 = query(item(col("e", "sal"), null), null);
        assertEquals("exists (select e.sal\nfrom emp e, dept d\nwhere (e.sal = 5)\n)", sub2.translateALLorANY(five, "=", "any").create());
        // precedes is not a legal comparison between integers, so null is returned.
        assertNull(sub2.translateALLorANY(five, "precedes", "any"));
        Query two = query(list(item(col("e", "sal"), null), item(col("e", "name"), null)), null);
        assertEquals("only single select item allowed in subquery",
                     AccessDBTest.error(() -> two.translateALLorANY(five, "=", "any")));
    }

    @Test
    public void referenceAndResultTypeLists() throws Error {
        Query q = query(list(item(col("e", "sal"), "s"), item(col("e", "name"), null), item(col("d", "start"), null)), null);
        // The reference list renames the select items to the given column names and keeps their
        // aliases. Two names over three items yield a as s, b.
        SelectItem refs = q.createReferenceList(list(new ColDefItem("a"), new ColDefItem("b")));
        assertEquals("a as s, b", SelectItem.create(refs));
        // The renamed items keep the original column text, its length and the table alias.
        assertEquals("e.name", ((SelectItem) refs.getNext()).getValue().getOriginal());
        assertEquals(20, ((SelectItem) refs.getNext()).getValue().getTypeLength());
        assertEquals("e", refs.getValue().getOrigTable());
        // Builds one ColumnDesc per select item, named by the item's qualified text and carrying
        // its type code; the list ends after the third entry.
        ColumnDesc types = q.createResultTypeList();
        assertEquals("e.sal", types.getColumn());
        assertEquals(2, types.getType());
        assertEquals("e.name", types.getNext().getColumn());
        assertEquals(6, types.getNext().getTypeLength());
        assertEquals(9, types.getNext().getNext().getType());
        assertNull(types.getNext().getNext().getNext());
    }
}
