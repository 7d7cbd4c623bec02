/**
 * A statement that is run by eval(), which returns its answer as text.
 */
public abstract class Stmt {
    public abstract String eval () throws Error;
}
