/*
 * AWT dialog that asks for a login name and a masked password, and lays out its controls at fixed
 * pixel positions. Events reach handler methods through the small Sym* listener classes. OK hides
 * and disposes the dialog, while closing the window only hides it. Callers read the entered values
 * through getLogin and getPassword. addNotify grows the window by its border insets once, so that
 * the fixed layout is not covered by the frame decorations.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;

public class Password extends Dialog {
    
    public Password(Frame parent, boolean modal)
    {
	super(parent, modal);
	//{{INIT_CONTROLS
	setLayout(null);
	// Goes through the overridden setVisible with false, so the centering step does not run during
	// construction.
	setVisible(false);
	setSize(330,110);
	setBackground(Color.lightGray);
	OK = new Button();
	OK.setLabel("OK");
	OK.setBounds(126,80,60,20);
	add(OK);
	Login = new TextField();
	Login.setBounds(110,10,200,25);
	Login.setBackground(Color.white);
	add(Login);
	Password = new Label("Password :");
	Password.setBounds(20,45,80,20);
	add(Password);
	login = new Label("Login :");
	login.setBounds(20,15,80,20);
	add(login);
	PWD = new TextField();
	// The echo char shows each typed character as '*', but getPassword still returns the real
	// text.
	PWD.setEchoChar('*');
	PWD.setBounds(110,40,200,25);
	PWD.setBackground(Color.white);
	add(PWD);
	//}}

	//{{REGISTER_LISTENERS
	setTitle("Password");
	// SymWindow is static, so it is given the dialog explicitly instead of reaching it through an
	// enclosing instance.
	addWindowListener(new SymWindow(this));
	SymText lSymText = new SymText();
	Login.addTextListener(lSymText);
	PWD.addTextListener(lSymText);
	SymAction lSymAction = new SymAction();
	OK.addActionListener(lSymAction);
	//}}
    }

    static class SymWindow extends java.awt.event.WindowAdapter
    {
	private Password owner;

	public void windowClosing(java.awt.event.WindowEvent event)
	{
	    Object object = event.getSource();
	    // Forwards only close events whose source is this dialog.
	    if (object == owner )
		owner.Password_WindowClosing(event);
	}

	SymWindow(Password p) {
	    owner = p;
	}
    }

    //{{DECLARE_CONTROLS
    java.awt.Button OK;
    java.awt.TextField Login;
    java.awt.Label Password;
    java.awt.Label login;
    java.awt.TextField PWD;
    //}}

    public void addNotify()
    {
	// Record the size of the window prior to calling parents addNotify.
	Dimension size = getSize();

	// Insets are only reliable once the native peer exists, which super.addNotify creates.
	super.addNotify();

	// The flag makes the inset padding happen once, even if addNotify runs again later.
	if (fComponentsAdjusted)
	    return;

	// Adjust components according to the insets
	setSize(insets().left + insets().right + size.width, insets().top + insets().bottom + size.height);
	Component components[] = getComponents();
	for (int i = 0; i < components.length; i++)
	{
	    // Shifts each child by the top-left inset; with insets left 4 and top 23, OK at (126,80)
	    // moves to (130,103).
	    Point p = components[i].getLocation();
	    p.translate(insets().left, insets().top);
	    components[i].setLocation(p);
	}
	fComponentsAdjusted = true;
    }

    // Used for addNotify check.
    boolean fComponentsAdjusted = false;

    public Password(Frame parent, String title, boolean modal)
    {
	this (parent, modal);
	setTitle(title);
    }

    /**
     * Shows or hides the component depending on the boolean flag b.
     * @param b  if true, show the component; otherwise, hide the component.
     * @see java.awt.Component#isVisible
     */
    public void setVisible(boolean b)
    {
	if (b)
	{
	    Rectangle bounds = getParent().getBounds();
	    Rectangle abounds = getBounds();
	    // Centers the dialog on its parent; a parent of 800x600 at (0,0) puts this 330x110 dialog
	    // at (235,245).
	    setLocation(bounds.x + (bounds.width - abounds.width)/ 2, bounds.y + (bounds.height - abounds.height)/2);
	}
	super.setVisible(b);
    }

    void Password_WindowClosing(java.awt.event.WindowEvent event)
    {
	setVisible(false);
    }

    void Login_TextValueChanged(java.awt.event.TextEvent event)
    {
    }

    void PWD_TextValueChanged(java.awt.event.TextEvent event)
    {
    }

    public String getLogin() {
	return Login.getText();
    }

    public String getPassword() {
	return PWD.getText();
    }

    class SymText implements java.awt.event.TextListener
    {
	public void textValueChanged(java.awt.event.TextEvent event)
	{
	    Object object = event.getSource();
	    // One listener serves both text fields, so the event source picks the handler.
	    if (object == Login)
		Login_TextValueChanged(event);
	    else if (object == PWD)
		PWD_TextValueChanged(event);
	}
    }

    void OK_ActionPerformed(java.awt.event.ActionEvent event)
    {
	// Hides and then disposes the dialog, which releases its native resources.
	setVisible(false);
	dispose();
    }

    class SymAction implements java.awt.event.ActionListener
    {
	public void actionPerformed(java.awt.event.ActionEvent event)
	{
	    Object object = event.getSource();
	    // OK is the only control registered with this listener.
	    if (object == OK)
		OK_ActionPerformed(event);
	}
    }
}
