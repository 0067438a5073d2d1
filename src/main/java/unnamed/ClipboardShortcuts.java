/*
 * Handles cut, copy and paste key combinations for the focused Swing text component through the
 * JNLP clipboard service. install registers one global key dispatcher. For each key press, the
 * dispatcher classifies the shortcut, finds the target text component (looking inside SpritePanel
 * wrappers), looks up and caches the clipboard service on first use, and applies the operation. A
 * handled shortcut is consumed and focus is pulled back to the component's frame, while anything
 * unhandled or failing passes on to normal key processing, with errors logged through the
 * controller given to install.
 */
package unnamed;

import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.jnlp.ClipboardService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/** 
 * Cut, copy and paste keyboard shortcuts for text components, backed by the JNLP clipboard service. 
 */

public class ClipboardShortcuts {

  private static AppController appController=null;
  private static ClipboardService clipboardService=null;




 /** Install clipboard keyboard shortcuts.
  */
  public static synchronized void install(AppController logger) {
    // A non-null controller marks the dispatcher as installed, so repeated calls add no second
    // dispatcher; the controller is stored before registration, so a failed registration still
    // blocks later attempts.
    if (appController!=null) 
      return;
    try {
      appController=logger;
      KeyboardFocusManager kfm=KeyboardFocusManager.getCurrentKeyboardFocusManager();
      kfm.addKeyEventDispatcher(dispatcher);
    } catch (Throwable t) {
      logger.logError(StringDecoder.decode(20923),t,"");
    }
  }



  /**
   * Acts only when the root is a Frame that is not the focus owner: the frame is shown and
   * focused, then focus is handed back to the text component inside it.
   */
  private static void focusWindowOf(JTextComponent comp) {
    Component parent=SwingUtilities.getRoot(comp);
    if (parent instanceof Frame) {
      Frame parentFrame=(Frame) parent;
      if (!parentFrame.isFocusOwner()) {
        parentFrame.setVisible(true);
        parentFrame.requestFocus();
        comp.requestFocusInWindow();
      }
    }
  }

  /** Keyboard shortcut listener.
   Applies the clipboard shortcut to the focused text component.
  */
  private final static KeyEventDispatcher dispatcher=new KeyEventDispatcher() {

    // Returning true consumes the event, and false lets normal key processing continue, as happens
    // for every key that is not a shortcut.
    public boolean dispatchKeyEvent(KeyEvent e) {

      if (e==null)
        return false;

      int operat=classifyShortcut(e);
      if (operat<=0) 
        return false;
      JTextComponent root=null;
      {
        Component focusedComponent=KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (!(focusedComponent instanceof JTextComponent)) 
          return false;
        else 
          root=(JTextComponent) focusedComponent;
        if (root.getDocument()==null) 
          return false;
        // A SpritePanel that embeds another component hands over to the text component inside it,
        // also through a JScrollPane's viewport view, so the shortcut acts on the embedded text.
        if (root instanceof SpritePanel) {
          BaseComponent content=((SpritePanel) root).getContent();
          if (content instanceof EmbeddedComponent) {
            Component deepFocus=((EmbeddedComponent) content).getComponent();
            if (deepFocus instanceof JScrollPane) 
              deepFocus=((JScrollPane) deepFocus).getViewport().getView();
            if (deepFocus instanceof JTextComponent && (JTextComponent) deepFocus!=null )
              root=(JTextComponent) deepFocus;
          }
        } 
      }
      try {
        // Looked up once, on the first shortcut, and kept for later events.
        if (getClipboardService()==null) 
          setClipboardService((ClipboardService) ServiceManager.lookup(StringDecoder.decode(20949)));
        if (operat==1 || operat==3) {
          // Text in password fields is never copied or cut.
          if (root instanceof JPasswordField) 
            return false;
          if (root.getSelectedText()!=null) {
            getClipboardService().setContents(new StringSelection(root.getSelectedText()));
            // A cut on a read-only component still copies the selection, so it acts as a plain
            // copy.
            if (operat==3 && root.isEditable()) 
              replaceSelection(root,"");
            ensureFocus(root); 
            return true; 
          } else 
            return false;
        } else {
          // Paste needs an editable target and clipboard contents that offer a string flavor;
          // otherwise the key passes through.
          if (!root.isEditable()) 
            return false;
          Transferable tc=getClipboardService().getContents();
          if (tc==null || !tc.isDataFlavorSupported(DataFlavor.stringFlavor)) 
            return false;
          String newField=(String) tc.getTransferData(DataFlavor.stringFlavor);
          replaceSelection(root,newField); 
          ensureFocus(root); 
          return true;
        }
      } catch (BadLocationException ex) {
        // Each failure is logged when a controller exists, then control falls through to return
        // false, so the key is processed normally.
        if(getLogger()!=null) 
          getLogger().logError(StringDecoder.decode(20977),ex,"");
      } catch(UnavailableServiceException ex1) {
        if(getLogger()!=null) 
          getLogger().logError(StringDecoder.decode(21022),ex1,"");
      } catch(UnsupportedFlavorException ex2) { 
        if(getLogger()!=null) 
          getLogger().logError(StringDecoder.decode(21048),ex2,"");
      } catch(IOException ex3) {
        if(getLogger()!=null) 
          getLogger().logError(StringDecoder.decode(21070),ex3,"");
      } 
      return false;
      
    }

    /** Return the keyboard shortcut the event encodes, if any.
     @return 0 if no clipboard request
    */
    private final int classifyShortcut(KeyEvent e) {
      // Returns 1 for copy (Ctrl+C, Ctrl+Insert), 2 for paste (Ctrl+V, Shift+Insert) and 3 for cut
      // (Ctrl+X, Shift+Delete), and only on key press; modifiers must match exactly, so
      // Ctrl+Shift+C gives 0.
      if (e.getID()==KeyEvent.KEY_PRESSED) {
        if (e.getModifiers()==KeyEvent.CTRL_MASK) {
          if (e.getKeyCode()==KeyEvent.VK_C || e.getKeyCode()==KeyEvent.VK_INSERT ) {
            return 1;
          }
          else if (e.getKeyCode()==KeyEvent.VK_V) 
            return 2;
          else if (e.getKeyCode()==KeyEvent.VK_X) 
            return 3;
        } else if (e.getModifiers()==KeyEvent.SHIFT_MASK) {
          if (e.getKeyCode()==KeyEvent.VK_INSERT) 
            return 2;
          else if (e.getKeyCode()==KeyEvent.VK_DELETE)
            return 3;
        }
          
      }
      return 0;
    }

    // Places the caret right after the inserted text; for example, a selection starting at 5
    // replaced by "abc" leaves the caret at 8, and a cut leaves it at 5.
    private final void replaceSelection(JTextComponent comp,String s) throws BadLocationException {
      int startPos=comp.getSelectionStart();
      comp.replaceSelection(s);
      comp.setSelectionStart(startPos+s.length());
      comp.setSelectionEnd(startPos+s.length());
    }
  };
  
  static AppController getLogger() {
    return appController;
  }

  static ClipboardService getClipboardService() {
    return clipboardService;
  }

  static void setClipboardService(ClipboardService newSer) {
     clipboardService=newSer;
  }

  static void ensureFocus(JTextComponent comp) {
    focusWindowOf(comp);
  }

}
