/*
 * Shows a small AWT dialog that asks whether to quit, with Yes and No buttons placed at absolute
 * coordinates. The constructor builds the controls and connects two inner listeners. addNotify
 * grows the dialog and shifts its children by the window insets once the native peer exists.
 * setVisible centres the dialog over its parent before showing it. No and the close box only
 * dispose the dialog, while Yes posts a WINDOW_CLOSING event to the parent so that the parent's
 * own close handling decides what follows.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;

public class Quit extends Dialog {
    public Quit(Frame parent, boolean modal) {
        super(parent, modal);
        // With a null layout the setBounds values below are final positions measured from the
        // dialog's top-left corner; addNotify later offsets them by the insets.
        setLayout(null);
        setVisible(false);
        setSize(337,135);
        setBackground(Color.lightGray);
        yesButton = new java.awt.Button();
        yesButton.setLabel(" Yes ");
        yesButton.setBounds(72,80,79,22);
        yesButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        add(yesButton);
        noButton = new java.awt.Button();
        noButton.setLabel("  No  ");
        noButton.setBounds(185,80,79,22);
        noButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        add(noButton);
        label1 = new java.awt.Label("Do you really want to quit?", Label.CENTER);
        label1.setBounds(78,33,180,23);
        add(label1);
        setTitle("Quit");
        SymWindow aSymWindow = new SymWindow();
        this.addWindowListener(aSymWindow);
        SymAction lSymAction = new SymAction();
        noButton.addActionListener(lSymAction);
        yesButton.addActionListener(lSymAction);
    }

    public Quit(Frame parent, String title, boolean modal) {
        // Runs the full two-argument setup first, then replaces the default "Quit" title.
        this(parent, modal);
        setTitle(title);
    }

    public void addNotify() {
        // The size is read before super.addNotify because insets are only known once the peer
        // exists; it is treated as the client area to be enlarged, e.g. insets of 4, 4, 23 and 4
        // turn 337x135 into 345x162 and move Yes to (76,103).
        Dimension size = getSize();
        super.addNotify();
        // addNotify can run again if the peer is recreated, so this flag keeps the size and
        // positions from being enlarged and shifted a second time.
        if (fComponentsAdjusted)
            return;
        setSize(insets().left + insets().right + size.width,
                insets().top + insets().bottom + size.height);
        Component components[] = getComponents();
        for (int i = 0; i < components.length; i++) {
            Point p = components[i].getLocation();
            p.translate(insets().left, insets().top);
            components[i].setLocation(p);
        }
        fComponentsAdjusted = true;
    }

    public void setVisible(boolean b) {
        if (b) {
            // Centring uses integer division, e.g. a parent at (100,100) sized 800x600 puts the
            // 337x135 dialog at (331,332); hiding skips this and only calls the superclass.
            Rectangle r1 = getParent().getBounds();
            Rectangle r2 = getBounds();
            setLocation(r1.x + (r1.width - r2.width) / 2, r1.y + (r1.height - r2.height) / 2);
        }
        super.setVisible(b);
    }

    /**
     * Stays false until the first addNotify has applied the insets.
     */
    boolean fComponentsAdjusted = false;

    class SymWindow extends java.awt.event.WindowAdapter {
        public void windowClosing(java.awt.event.WindowEvent event) {
            Object object = event.getSource();
            // Only close requests aimed at this dialog are handled.
            if (object == Quit.this)
                Quit_WindowClosing(event);
        }
    }

    void Quit_WindowClosing(java.awt.event.WindowEvent event) {
        dispose();
    }

    class SymAction implements java.awt.event.ActionListener {
        public void actionPerformed(java.awt.event.ActionEvent event) {
            Object object = event.getSource();
            // One listener serves both buttons and tells them apart by comparing the event source
            // by identity.
            if (object == noButton)
                noButton_Clicked(event);
            else if (object == yesButton)
                yesButton_Clicked(event);
        }
    }

    /**
     * The close request is queued rather than handled directly, so the parent's window listeners
     * receive it later on the event thread; this dialog is not disposed here, and the cast needs
     * the parent to be a Window, which the Frame constructor argument guarantees.
     */
    void yesButton_Clicked(java.awt.event.ActionEvent event) {
         // ask the parent window to close itself
         Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent
             (new WindowEvent((Window) this.getParent(), WindowEvent.WINDOW_CLOSING));
    }

    void noButton_Clicked(java.awt.event.ActionEvent event) {
        // Closes only the dialog and leaves the parent open.
        dispose();
    }

    java.awt.Button yesButton;
    java.awt.Button noButton;
    java.awt.Label label1;
}
