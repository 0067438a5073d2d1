/*
 * Routes the copy, cut and paste key strokes through the JNLP clipboard service instead of the
 * text components' own handling. install adds one shared KeyEventDispatcher to the current
 * KeyboardFocusManager, but only while no logger has been stored yet. For each key press the
 * dispatcher classifies the stroke and checks the focused JTextComponent. It then looks up the
 * ClipboardService on first use and caches it in a static field. Finally it copies the selection
 * out or splices clipboard text in, and brings the component's window forward. Errors go to the
 * stored ClientApplet, or to standard output when none is set.
 */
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
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class ClipboardHelper
{
	/**
	 * Set by install; once it is non-null, later install calls skip adding the dispatcher again.
	 */
	private static ClientApplet logger=null;
	/**
	 * Filled lazily by the dispatcher on the first clipboard stroke and reused for every later
	 * one.
	 */
	private static ClipboardService clipboardService=null;
	/**
	 * Returning true consumes the key event, so the component's own key bindings never see it;
	 * every path that does not finish a clipboard operation returns false and lets normal dispatch
	 * continue.
	 */
	private final static KeyEventDispatcher clipboardDispatcher=new KeyEventDispatcher() {
		public boolean dispatchKeyEvent(KeyEvent e)
		{
			Component c;
			JTextComponent target;
			Transferable transferred;
			int action;

			// The assignment inside the condition classifies the stroke; 0 means the event is not
			// a clipboard key and passes on untouched.
			if (e != null&&(action=this.getClipboardAction(e))>0) {
				c=KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
				if (c instanceof JTextComponent&&((JTextComponent)c).getDocument()!=null) {
					target=(JTextComponent)c;
					// Copy and cut in a password field fall through to normal handling; only paste
					// is intercepted there.
					if (action!=2&&target instanceof JPasswordField)
						return false;
					// A read-only component still allows copy (action 1), while paste and cut,
					// which change the text, fall through.
					if (action!=1&&!target.isEditable())
						return false;
					try {
						if (ClipboardHelper.getClipboardService()==null)
							ClipboardHelper.setClipboardService((ClipboardService)ServiceManager.lookup(StringDecoder.decode(19667)));
						if (action==1||action==3) {
							// With no selection there is nothing to copy, so the event is left
							// unconsumed.
							if (target.getSelectedText()!=null) {
								ClipboardHelper.getClipboardService().setContents(new StringSelection(target.getSelectedText()));
								// Cut puts the selection on the clipboard first, then removes it
								// by splicing in an empty string.
								if (action==3)
									this.replaceSelection(target,"");
								ClipboardHelper.focusComponentWindow(target);
								return true;
							}
							return false;
						} else {
							// Only plain-text content is pasted; other clipboard flavours leave
							// the event to normal handling.
							transferred=ClipboardHelper.getClipboardService().getContents();
							if (transferred!=null&&transferred.isDataFlavorSupported(DataFlavor.stringFlavor)) {
								this.replaceSelection(target,(String)transferred.getTransferData(DataFlavor.stringFlavor));
								ClipboardHelper.focusComponentWindow(target);
								return true;
							}
							return false;
						}
					} catch (BadLocationException e1) {
						if (ClipboardHelper.getLogger() != null) {
							ClipboardHelper.getLogger().reportError(StringDecoder.decode(19695),e1,"");
							return false;
						}
						System.out.println(StringDecoder.decode(19695));
						e1.printStackTrace();
						return false;
					} catch (UnavailableServiceException e2) {
						if (ClipboardHelper.getLogger() != null) {
							ClipboardHelper.getLogger().reportError(StringDecoder.decode(19740),e2,"");
							return false;
						}
						System.out.println(StringDecoder.decode(19740));
						e2.printStackTrace();
						return false;
					} catch (UnsupportedFlavorException e3) {
						if (ClipboardHelper.getLogger() != null) {
							ClipboardHelper.getLogger().reportError(StringDecoder.decode(19766),e3,"");
							return false;
						}
						System.out.println(StringDecoder.decode(19766));
						e3.printStackTrace();
						return false;
					} catch (IOException e4) {
						if (ClipboardHelper.getLogger() != null) {
							ClipboardHelper.getLogger().reportError(StringDecoder.decode(19788),e4,"");
							return false;
						}
						System.out.println(StringDecoder.decode(19788));
						e4.printStackTrace();
						return false;
					}
				}
			}
			return false;
		}

		// 1 = copy, 2 = paste, 3 = cut, 0 = none
		private final int getClipboardAction(KeyEvent e)
		{
			if (e.getID()==KeyEvent.KEY_PRESSED) {
				// The modifiers must equal the mask exactly, so Ctrl+Shift+C or Ctrl+Alt+V are not
				// treated as clipboard strokes.
				if (e.getModifiers()==KeyEvent.CTRL_MASK) {
					if (e.getKeyCode()==KeyEvent.VK_C||e.getKeyCode()==KeyEvent.VK_INSERT)
						return 1;
					else if (e.getKeyCode()==KeyEvent.VK_V)
						return 2;
					else if (e.getKeyCode()==KeyEvent.VK_X)
						return 3;
				} else if (e.getModifiers()==KeyEvent.SHIFT_MASK) {
					if (e.getKeyCode()==KeyEvent.VK_INSERT)
						return 2;
					else if (e.getKeyCode()==KeyEvent.VK_DELETE) {
						return 3;
					}
				}
			}
			return 0;
		}

		// Rebuilds the whole text as prefix, inserted string and suffix, then puts the caret after
		// the insertion: text "abcdef" with start 2, end 4 and "XY" inserted gives "abXYef" with
		// the caret at 4.
		private final void replaceSelection(JTextComponent component,String toInsert)
			throws BadLocationException
		{
			StringBuilder sb=new StringBuilder();
			int start,end;

			start=component.getSelectionStart();
			end=component.getSelectionEnd();
			sb.append(component.getText(0,start));
			sb.append(toInsert);
			sb.append(component.getText(end,component.getText().length()-end));
			component.setText(sb.toString());
			component.setSelectionStart(start+toInsert.length());
			component.setSelectionEnd(start+toInsert.length());
		}
	};

	/**
	 * Throwable is caught, so a failure while registering the dispatcher is reported through the
	 * given applet instead of reaching the caller.
	 */
	public synchronized static void install(ClientApplet logger)
	{
		if (ClipboardHelper.logger==null) {
			try {
				ClipboardHelper.logger=logger;
				KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(ClipboardHelper.clipboardDispatcher);
			} catch (Throwable t) {
				logger.reportError(StringDecoder.decode(19641),t,"");
			}
		}
	}

	private static void activateWindow(JTextComponent component)
	{
		// Only a Frame root that does not hold focus is shown and focused, after which focus is
		// requested back onto the component within that window.
		Component frame=SwingUtilities.getRoot(component);

		if (frame instanceof Frame) {
			frame=(Frame)frame;
			if (!((Frame)frame).isFocusOwner()) {
				((Frame)frame).setVisible(true);
				((Frame)frame).requestFocus();
				component.requestFocusInWindow();
			}
		}
	}

	static ClipboardService getClipboardService()
	{
		return ClipboardHelper.clipboardService;
	}

	static void setClipboardService(ClipboardService service)
	{
		ClipboardHelper.clipboardService=service;
	}

	static void focusComponentWindow(JTextComponent c)
	{
		activateWindow(c);
	}

	static ClientApplet getLogger()
	{
		return ClipboardHelper.logger;
	}
}
