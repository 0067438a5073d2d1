/*
 * Builds and shows a resizable 500 by 450 frame holding a fixed HTML message in a scrolling
 * FilteredTextPane. Empty panels fill the other four border sides, and a single StyledButton
 * labelled OK sits at the bottom. main only constructs the window: the constructor itself makes
 * the frame visible, so creating the object is enough to display it. Closing the window disposes
 * it.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class PopupWindow extends JFrame
{
	/**
	 * Each window has its own kit and document, installed into the text pane before setText so the
	 * markup is parsed into this document.
	 */
	private HTMLEditorKit editorKit = new HTMLEditorKit();
	private HTMLDocument document = new HTMLDocument();

	public static void main(String[] args)
	{
		// The reference is not used; the constructor does all the work, including
		// setVisible(true).
		@SuppressWarnings("unused")
		PopupWindow window = new PopupWindow();
	}

	public PopupWindow()
	{
		super("Popup2");

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setSize(new Dimension(500, 450));
		setResizable(true);

		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));

		{
			JScrollPane scrollPane = new JScrollPane();
			// 31 is ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, so no horizontal scroll bar is
			// ever shown.
			scrollPane.setHorizontalScrollBarPolicy(31);
			scrollPane.setBorder(null);
			scrollPane.setViewportBorder(null);
			panel.add(scrollPane, BorderLayout.CENTER);

			FilteredTextPane panel_2 = new FilteredTextPane();
			scrollPane.setViewportBorder(null);
			panel_2.setFont(new Font("Arial", Font.PLAIN, 12));
			panel_2.setContentType("text/html");
			panel_2.setEditable(false);

			// This must come before setDocument, because setEditorKit also installs a new default
			// document from the kit. In the other order the own document would be replaced.
			panel_2.setEditorKit(editorKit);
			panel_2.setDocument(document);

			panel_2.setBorder(null);
			// The markup uses \r line breaks and a CSS block with a body rule and two id rules.
			// The titel and message divs pick up the title and message styles by id, and the body
			// rule loads a background image from a remote address.
			panel_2.setText("\r<html>\r\r"
					+ "<head>\r\r"
					+ "  <style type=\"text/css\">\r\r"
					+ "         body {\r\r"
					+ "          background-image: url(http://chat.knuddels.de/pics/cloudsblue.gif);\r\r"
					+ "            color: #FFFFFF;\r\r"
					+ "            background-color: #000000;\r\r"
					+ "         }\r\r"
					+ "         #titel{\r\r"
					+ "            width:380px;\r\r"
					+ "            margin: 0px 0px;\r\r"
					+ "            text-align: left;\r\r"
					+ "            color: #000000;\r\r"
					+ "            font-family:Arial;\r\r"
					+ "            font-size:14px;\r\r"
					+ "            font-style:regular;\r\r"
					+ "            background-color: #f0f0f0;\r\r"
					+ "         }\r\r"
					+ "         #message{\r\r"
					+ "            width:380px;\r\r"
					+ "            margin: 0px 0px;\r\r"
					+ "            text-align: left;\r\r"
					+ "            color: #000000;\r\r"
					+ "            font-family:Arial;\r\r"
					+ "            font-size:14px;\r\r"
					+ "            font-style:regular;\r\r"
					+ "         }\r\r"
					+ "    </style>\r\r"
					+ "</body>\r\r"
					+ "<div id=\"titel\">Falsches Passwort</div>\r\r"
					+ "<br><br><div id=\"message\">Falsches Passwort f&uuml;r Demo verwendet. Achten Sie auf m&ouml;gliche Gro&szlig;-/Kleinschreibung Ihres Passwortes.<br><br><a style=\"color:blue\r\" href=\"#\">Passwort vergessen/funktioniert nicht mehr?</a><br><br><p>Um einen neuen Nicknamen zu registrieren, klicken Sie auf der Webseite den folgenden Button an:<br><img src=\"http://chat.knuddels.de/pics/sm_10.gif\"/>\r\n"
					+ "</div>\r\r"
					+ "</html>");

			// The pane scrolls only once it is the viewport view; the scroll pane was created
			// empty.
			scrollPane.setViewportView(panel_2);
		}

		JPanel panel_1 = new JPanel();
		panel.add(panel_1, BorderLayout.NORTH);

		JPanel panel_4 = new JPanel();
		panel.add(panel_4, BorderLayout.SOUTH);
		panel_4.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		final JPanel panel_3 = new JPanel();
		panel_4.add(panel_3);
		panel_3.add(new StyledButton("OK"));

		JPanel panel_5 = new JPanel();
		panel.add(panel_5, BorderLayout.EAST);

		JPanel panel_6 = new JPanel();
		panel.add(panel_6, BorderLayout.WEST);

		// Gives each direct child of the centre panel, meaning the scroll pane and the four border
		// panels, the colour (189, 189, 252). panel_3 sits inside panel_4, so the loop does not
		// reach it and it is coloured on its own.
		for (Component component : panel.getComponents())
		{
			component.setBackground(new Color(189, 189, 252));
		}
		panel_3.setBackground(new Color(189, 189, 252));

		// Shown last so the frame appears with all components and colours already in place.
		setVisible(true);
	}
}
