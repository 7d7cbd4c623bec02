import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Toolkit;

/**
 * The main window: its menus open the dialogs and drive AccessDB. Closing it, by its close box
 * or by Yes in Quit, shuts the database down and ends the program.
 */
public class MainFrame extends Frame {

    public MainFrame()
    {
	//{{INIT_CONTROLS
	setLayout(null);
	setVisible(false);
	setSize(500,300);
	fileMenu = new Menu("File");
	aboutItem = new MenuItem("About...");
	fileMenu.add(aboutItem);
	prefsItem = new MenuItem("Preferences...");
	fileMenu.add(prefsItem);
	quitItem = new MenuItem("Quit");
	fileMenu.add(quitItem);
	dbMenu = new Menu("Database");
	openItem = new MenuItem("Open...");
	dbMenu.add(openItem);
	initItem = new MenuItem("Initialize");
	dbMenu.add(initItem);
	closeItem = new MenuItem("Close");
	dbMenu.add(closeItem);
	mainMenuBar = new MenuBar();
	mainMenuBar.add(fileMenu);
	mainMenuBar.add(dbMenu);
	setMenuBar(mainMenuBar);
	//}}

	//{{REGISTER_LISTENERS
	setTitle("Temporal Query Front End");
	addWindowListener(new SymWindow(this));
	SymAction lSymAction = new SymAction();
	aboutItem.addActionListener(lSymAction);
	prefsItem.addActionListener(lSymAction);
	quitItem.addActionListener(lSymAction);
	openItem.addActionListener(lSymAction);
	initItem.addActionListener(lSymAction);
	closeItem.addActionListener(lSymAction);
	//}}
    }

    /**
     * Reads the prefs file in the folder the program starts in, then shows the window.
     */
    public static void main(String[] args)
    {
	AccessDB.readPrefs();
	new MainFrame().setVisible(true);
    }

    static class SymWindow extends java.awt.event.WindowAdapter
    {
	private MainFrame owner;

	public void windowClosing(java.awt.event.WindowEvent event)
	{
	    Object object = event.getSource();
	    if (object == owner)
		owner.MainFrame_WindowClosing(event);
	}

	SymWindow(MainFrame f) {
	    owner = f;
	}
    }

    boolean fComponentsAdjusted = false;

    public void addNotify()
    {
	// Record the size of the window prior to calling parents addNotify.
	Dimension size = getSize();

	super.addNotify();

	if (fComponentsAdjusted)
	    return;

	// Adjust components according to the insets
	setSize(insets().left + insets().right + size.width, insets().top + insets().bottom + size.height);
	Component components[] = getComponents();
	for (int i = 0; i < components.length; i++)
	{
	    Point p = components[i].getLocation();
	    p.translate(insets().left, insets().top);
	    components[i].setLocation(p);
	}
	fComponentsAdjusted = true;
    }

    /**
     * Centres the window on the screen when it is shown.
     */
    public void setVisible(boolean b)
    {
	if (b)
	{
	    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
	    setLocation((screen.width - getSize().width) / 2, (screen.height - getSize().height) / 2);
	}
	super.setVisible(b);
    }

    void MainFrame_WindowClosing(java.awt.event.WindowEvent event)
    {
	AccessDB.shutdownDB();
	System.exit(0);
    }

    //{{DECLARE_CONTROLS
    java.awt.MenuBar mainMenuBar;
    java.awt.Menu fileMenu;
    java.awt.MenuItem aboutItem;
    java.awt.MenuItem prefsItem;
    java.awt.MenuItem quitItem;
    java.awt.Menu dbMenu;
    java.awt.MenuItem openItem;
    java.awt.MenuItem initItem;
    java.awt.MenuItem closeItem;
    //}}

    class SymAction implements java.awt.event.ActionListener
    {
	public void actionPerformed(java.awt.event.ActionEvent event)
	{
	    Object object = event.getSource();
	    if (object == aboutItem)
		aboutItem_ActionPerformed(event);
	    else if (object == prefsItem)
		prefsItem_ActionPerformed(event);
	    else if (object == quitItem)
		quitItem_ActionPerformed(event);
	    else if (object == openItem)
		openItem_ActionPerformed(event);
	    else if (object == initItem)
		initItem_ActionPerformed(event);
	    else if (object == closeItem)
		closeItem_ActionPerformed(event);
	}
    }

    void aboutItem_ActionPerformed(java.awt.event.ActionEvent event)
    {
	new AboutDialog(this, true).setVisible(true);
    }

    void prefsItem_ActionPerformed(java.awt.event.ActionEvent event)
    {
	new Preferences().setVisible(true);
    }

    /**
     * Quit is not modal: a modal dialog would block the WINDOW_CLOSING that its Yes posts here.
     */
    void quitItem_ActionPerformed(java.awt.event.ActionEvent event)
    {
	new Quit(this, false).setVisible(true);
    }

    /**
     * Password is modal, so the login and password are read once it is closed.
     */
    void openItem_ActionPerformed(java.awt.event.ActionEvent event)
    {
	Password pwd = new Password(this, true);
	pwd.setVisible(true);
	try {
	    AccessDB.openDB(pwd.getLogin(), pwd.getPassword());
	} catch (Error e) {
	    new Message(this, "ERROR", e.getMessage()).setVisible(true);
	}
    }

    void initItem_ActionPerformed(java.awt.event.ActionEvent event)
    {
	try {
	    AccessDB.initDB();
	} catch (Error e) {
	    new Message(this, "ERROR", e.getMessage()).setVisible(true);
	}
    }

    void closeItem_ActionPerformed(java.awt.event.ActionEvent event)
    {
	AccessDB.closeDB();
    }
}
