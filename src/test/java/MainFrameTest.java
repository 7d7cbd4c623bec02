/*
 * Drives the main window by posting the same action, mouse and window events that a user's clicks
 * produce onto the AWT event queue. After each posted event, the test polls until the expected
 * dialog appears, closes or changes the database state. Before each test, start writes a fresh
 * prefs file with an in-memory Derby URL and launches a new MainFrame, and stop disposes it
 * afterwards. The helpers return only after their condition holds and the event queue has drained,
 * so assertions read state after the handlers have run. Quitting with Yes is checked in a child
 * JVM that runs this class's main.
 */
import static org.junit.Assert.*;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The main window and its dialogs under Xvfb, driven by the events that a user's clicks post.
 */
public class MainFrameTest {
    /**
     * The working directory with a trailing separator. The folder field must show this form after
     * the file dialog picks the directory, and setDir is given the same form.
     */
    static final String CWD = new File("").getAbsolutePath() + File.separator;
    MainFrame frame;

    /**
     * Posting instead of calling the listeners directly makes the handlers run on the event
     * dispatch thread, in order with the other queued events, just as real input would.
     */
    static void post(AWTEvent e) {
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
    }

    static void click(Object source) {
        post(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, ""));
    }

    /**
     * Polls at most 200 times, 50 ms apart, so about ten seconds, then fails if the condition
     * still does not hold. The empty invokeAndWait returns only after every event already queued
     * has been dispatched, so events posted by a handler finish before the caller goes on.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(done.getAsBoolean());
        EventQueue.invokeAndWait(() -> { });
    }

    /** The window of that class now showing, with that title when one is given. */
    static <T extends Window> T await(Class<T> type, String title) throws Exception {
        // The window is kept in a one-element array because the lambda cannot assign a local
        // variable. If several windows match, the last one in Window.getWindows is returned.
        Window[] found = new Window[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing() && (title == null
                    || title.equals(w instanceof Dialog ? ((Dialog) w).getTitle() : ((Frame) w).getTitle())))
                    found[0] = w;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** Writes the prefs file as Save does, with the project folder, which holds scripts/. */
    static void writePrefs(String url) throws Exception {
        // Writes four lines in this order: project folder, DBMS name, JDBC driver and URL. The
        // file is prefs in the working directory.
        Files.write(Path.of("prefs"), List.of(AccessDBTest.APP_DIR, "Cloudscape's JBMS", AccessDBTest.DERBY, url));
    }

    @Before
    public void start() throws Exception {
        // Closes any connection left open by an earlier test, so the open and close steps in
        // menusDriveTheDatabase start from a closed database.
        AccessDB.closeDB();
        writePrefs("jdbc:derby:memory:gui;create=true");
        MainFrame.main(new String[0]);
        // main does not return the window, so it is looked up among the showing windows.
        frame = await(MainFrame.class, null);
    }

    @After
    public void stop() {
        frame.dispose();
    }

    @Test
    public void menusDriveTheDatabase() throws Exception {
        assertEquals(AccessDBTest.APP_DIR, AccessDB.getDir());
        click(frame.openItem);
        Password pwd = await(Password.class, null);
        pwd.Login.setText("app");
        click(pwd.OK);
        waitFor(AccessDB::checkOpenDB);
        assertEquals("app", AccessDB.getLogin());
        click(frame.initItem);
        // The init handler runs on the event thread; waiting behind it makes the table check below
        // see its result.
        EventQueue.invokeAndWait(() -> { });
        assertNull(AccessDB.checkExists("emp"));
        click(frame.closeItem);
        waitFor(() -> !AccessDB.checkOpenDB());
        // With the database closed, init must report an ERROR message with this text instead of
        // running.
        click(frame.initItem);
        Message err = await(Message.class, "ERROR");
        assertEquals("No database opened", err.textArea.getText());
        click(err.okButton);
        waitFor(() -> !err.isDisplayable());
    }

    @Test
    public void aboutClosesWithOKOrTheCloseBox() throws Exception {
        click(frame.aboutItem);
        AboutDialog about = await(AboutDialog.class, null);
        click(about.okButton);
        waitFor(() -> !about.isDisplayable());
        click(frame.aboutItem);
        AboutDialog again = await(AboutDialog.class, null);
        post(new WindowEvent(again, WindowEvent.WINDOW_CLOSING));
        waitFor(() -> !again.isDisplayable());
    }

    @Test
    public void preferencesSaveOrQuit() throws Exception {
        click(frame.prefsItem);
        Preferences prefs = await(Preferences.class, null);
        assertEquals(AccessDBTest.APP_DIR, prefs.appDir.getText());
        assertEquals("Cloudscape's JBMS", prefs.DBMSSelect.getSelectedItem());
        assertEquals(AccessDBTest.DERBY, prefs.JDBCDriver.getText());
        assertEquals("jdbc:derby:memory:gui;create=true", prefs.url.getText());
        // the folder is picked with the file dialog, here the working directory
        post(new MouseEvent(prefs.appDir, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
        // Hiding the FileDialog on the event thread ends its modal show, so the code that opened
        // it can read the chosen directory and put it into the folder field.
        FileDialog fd = await(FileDialog.class, null);
        EventQueue.invokeAndWait(() -> {
            fd.setDirectory(CWD);
            fd.setFile("prefs");
            fd.setVisible(false);
        });
        waitFor(() -> CWD.equals(prefs.appDir.getText()));
        // Quit must discard this edit: the prefs file read back afterwards still holds the
        // in-memory URL.
        prefs.url.setText("jdbc:derby:db;create=true");
        click(prefs.Quit);
        waitFor(() -> !prefs.isDisplayable());
        assertTrue(AccessDB.readPrefs());
        assertEquals("jdbc:derby:memory:gui;create=true", AccessDB.getURL());

        // Save writes into the folder set here. The reread below must return this folder, the DBMS
        // picked in the dialog and the edited URL.
        AccessDB.setDir(CWD);
        click(frame.prefsItem);
        Preferences saved = await(Preferences.class, null);
        saved.DBMSSelect.select("Sybase");
        saved.url.setText("jdbc:derby:db;create=true");
        click(saved.Save);
        waitFor(() -> !saved.isDisplayable());
        assertTrue(AccessDB.readPrefs());
        assertEquals(CWD, AccessDB.getDir());
        assertEquals("Sybase", AccessDB.getDBMS());
        assertEquals("jdbc:derby:db;create=true", AccessDB.getURL());

        // A directory named prefs inside unwritable makes writing the file unwritable/prefs fail.
        // Save must report this as a WARNING with the full path, and pressing OK on it also closes
        // the Preferences dialog.
        new File("unwritable/prefs").mkdirs();
        AccessDB.setDir(CWD + "unwritable/");
        click(frame.prefsItem);
        Preferences failed = await(Preferences.class, null);
        click(failed.Save);
        Message warning = await(Message.class, "WARNING");
        assertEquals("Could not write file " + CWD + "unwritable/prefs", warning.textArea.getText());
        click(warning.okButton);
        waitFor(() -> !failed.isDisplayable());
    }

    @Test
    public void quitNoKeepsTheWindow() throws Exception {
        click(frame.quitItem);
        Quit quit = await(Quit.class, null);
        click(quit.noButton);
        waitFor(() -> !quit.isDisplayable());
        assertTrue(frame.isShowing());
    }

    @Test
    public void quitYesShutsDownAndEnds() throws Exception {
        // Yes ends the whole program, so it runs in a child JVM that uses the same java and class
        // path and starts this class's main. The child's errors are merged into its output stream.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                                       "-cp", System.getProperty("java.class.path"), "MainFrameTest")
            .redirectErrorStream(true).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        // The merged output must name the in-memory database from the prefs URL.
        assertTrue(new String(p.getInputStream().readAllBytes()).contains("Database 'memory:gui'"));
    }

    /** Run by quitYesShutsDownAndEnds as a program of its own: starts, then answers Yes in Quit. */
    public static void main(String[] args) throws Exception {
        MainFrame.main(args);
        click(await(MainFrame.class, null).quitItem);
        click(await(Quit.class, null).yesButton);
        // If Yes does not end the process within 30 seconds, the exit code 1 makes
        // quitYesShutsDownAndEnds fail.
        Thread.sleep(30000);
        System.exit(1);
    }
}
