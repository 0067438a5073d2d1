/*
 * Shows a one-off message window described by a compact settings string. The public constructor
 * stores the client and hands the string to the static parseSettings, which builds and shows a new
 * frame through the private constructor. parseSettings strips an optional "k" and NUL prefix and
 * takes the text before the first char with code 245 as the title. It then walks the rest one char
 * at a time, reading single-letter markers followed either by raw char values (colours, sizes) or
 * by strings ending in 'õ' (headline, text, image name). The private constructor lays out spacer
 * panels around a headline label, a scrolling HTML pane and an OK button, tints the spacer panels
 * and shows the window.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import tools.ChatTextFormatter;
import tools.ImageCache;

public class MessageFrame extends JFrame
{
  private ChatApplet client;
  /**
   * The background image stays null unless the message names a .gif, .png or .jpg file.
   */
  Image image = null;
  public static void main(String[] args)
  {
    EventQueue.invokeLater(new AppLauncher2());
  }

  public MessageFrame(String settings, ChatApplet client)
  {
    this.client = client;
    parseSettings(settings);
  }

  private static void parseSettings(String body)
  {
    if (body.startsWith("k\000"))
      body = body.replace("k\000", "");
    // This default decoration colour is replaced only by an 'h' block that ends in 'ã'. r, g and b
    // are scratch values reused for every colour that is read.
    char r1 = 189; char g1 = 189; char b1 = 252;
    Color decorationForecolor = new Color(r1, g1, b1);
    char r = 0; char g = 0; char b = 0;
    new Color(r, g, b);
    String headline = null;
    String messageText = "";
    String messageImage = "";
    Color messageForecolor = null;
    Color messageBackcolor = null;
    int fontsize = 0;
    int sizex = 0;
    int sizey = 0;
    // With no char of code 245, indexOf returns -1 and substring throws
    // StringIndexOutOfBoundsException.
    int idx = body.indexOf(245);
    String nick = body.substring(0, idx);
    body = body.substring(nick.length() + 1);
    // Every char outside the spans skipped below is tested as a marker. Markers read at fixed
    // offsets ahead of themselves, so a marker too close to the end throws
    // StringIndexOutOfBoundsException.
    for (int i = 0; i < body.length(); i++)
    {
      char c = body.charAt(i);
      // a case whose marker does not match falls through to the next case
      switch (c)
      {
      // An 'f' counts only when an 'h' sits four chars later. Its three colour chars are skipped,
      // so the next pass reads that 'h'.
      case 'f':
        if (body.charAt(i + 4) == 'h')
        {
          r = body.charAt(i + 1);
          g = body.charAt(i + 2);
          b = body.charAt(i + 3);
          new Color(r, g, b);
          i += 3;
          break;
        }
      // Each raw char value becomes one colour component and must be from 0 to 255, or Color
      // throws IllegalArgumentException.
      case 'h':
        if (body.charAt(i + 4) == 'ã')
        {
          r = body.charAt(i + 1);
          g = body.charAt(i + 2);
          b = body.charAt(i + 3);
          decorationForecolor = new Color(r, g, b);
          i += 3;
          break;
        }
      // The headline runs to the next 'õ'. A 'g' two chars after it carries the font size as an
      // offset from 'A', so 'N' gives 13. Without the 'g', the index lands on the 'õ' and the loop
      // step moves past it.
      case 'C':
        if (body.charAt(i + 1) == 'l')
        {
          String temp = body.substring(i + 2);
          headline = temp.substring(0, temp.indexOf('õ'));
          if (body.charAt(i + 4 + headline.length()) == 'g')
          {
            fontsize = body.charAt(i + 5 + headline.length()) - 'A';
            i += 3;
          }
          i += 2 + headline.length();
          continue;
        }

        if (body.charAt(i + 1) != 'c')
          continue;
        String temp = body.substring(i + 2);
        // After the text and its 'õ' the layout is fixed: 's' plus four size chars, 'f' plus three
        // colour chars, 'h' plus three more, then an optional 'i' with an image name.
        messageText = temp.substring(0, temp.indexOf('õ'));

        // window size is sent as two 16-bit values
        if (body.charAt(i + 3 + messageText.length()) == 's')
        {
          // The high char is shifted left by 8 and the low char added, so chars 1 and 144 give 256
          // + 144 = 400.
          sizex = (short)body.charAt(i + 4 + messageText.length()) << 8;
          sizex += (short)body.charAt(i + 5 + messageText.length());
          sizey = (short)body.charAt(i + 6 + messageText.length()) << 8;
          sizey += (short)body.charAt(i + 7 + messageText.length());
        }

        // These offsets are read even when no 's' marker is present, so the block always takes its
        // full width.
        if (body.charAt(i + 8 + messageText.length()) == 'f')
        {
          r = body.charAt(i + 9 + messageText.length());
          g = body.charAt(i + 10 + messageText.length());
          b = body.charAt(i + 11 + messageText.length());
          messageForecolor = new Color(r, g, b);
        }
        if (body.charAt(i + 12 + messageText.length()) == 'h')
        {
          r = body.charAt(i + 13 + messageText.length());
          g = body.charAt(i + 14 + messageText.length());
          b = body.charAt(i + 15 + messageText.length());
          messageBackcolor = new Color(r, g, b);
        }

        // Without an image, scanning resumes at the char where the 'i' would have been.
        if (body.charAt(i + 16 + messageText.length()) != 'i')
        {
          i += 15 + messageText.length();
          continue;
        }
        temp = body.substring(i + 17 + messageText.length());
        messageImage = temp.substring(0, temp.indexOf('õ')).replace("pics/", "");
        // The index lands on the 'õ' that closes the image name, and the loop step skips it.
        i += 17 + messageText.length() + temp.indexOf('õ');
        break;
      case 'õ':
        if (i + 1 == body.length() || body.charAt(i + 1) != 's') break;
      }

    }

    // Values that were never set keep their defaults: a size of 0 by 0, font size 0, null message
    // colours and an empty image name.
    new MessageFrame(nick, headline, fontsize, messageText, messageBackcolor, messageForecolor, sizex, sizey, decorationForecolor, messageImage);
  }

  private MessageFrame(String title, String headline, int fontsize, String messageText, Color messageBackcolor, Color messageForecolor, int sizex, int sizey, Color decorationForecolor, String messageImage)
  {
    super(title);
    // The height gets 100 extra, so a 400 by 300 message opens at 400 by 400.
    setSize(new Dimension(sizex, sizey + 100));
    setResizable(false);
    // 2 is dispose-on-close, so closing disposes this frame instead of exiting the program.
    setDefaultCloseOperation(2);

    String imagename = messageImage;
    if ((imagename.contains(".gif")) | (imagename.contains(".png")) | (imagename.contains(".jpg")))
      this.image = new ImageCache(100, "imgsj10a.zip").getImage(messageImage);
    MessageImagePanel imagePanel = new MessageImagePanel(this, this.image);
    imagePanel.setLayout(new BorderLayout());
    setContentPane(imagePanel);

    // Empty panels on each side act as margins and are tinted with the decoration colour further
    // down.
    JPanel northPanel = new JPanel();
    getContentPane().add(northPanel, "North");

    northPanel.setLayout(new BorderLayout(0, 0));

    JPanel topSpacer = new JPanel();
    northPanel.add(topSpacer, "North");

    JPanel leftSpacer = new JPanel();
    northPanel.add(leftSpacer, "West");

    JPanel rightSpacer = new JPanel();
    northPanel.add(rightSpacer, "East");

    JPanel bottomSpacer = new JPanel();
    northPanel.add(bottomSpacer, "South");

    JPanel headerPanel = new JPanel();
    northPanel.add(headerPanel, "Center");
    headerPanel.setLayout(new BorderLayout(0, 0));

    JLabel label = new JLabel(headline);
    label.setFont(new Font("Arial", 0, fontsize));
    headerPanel.add(label, "North");

    JPanel Center = new JPanel();
    getContentPane().add(Center, "Center");
    Center.setLayout(new BorderLayout(0, 0));

    JPanel centerTopSpacer = new JPanel();
    Center.add(centerTopSpacer, "North");

    JPanel centerRightSpacer = new JPanel();
    Center.add(centerRightSpacer, "East");

    JPanel southPanel = new JPanel();
    Center.add(southPanel, "South");
    southPanel.setLayout(new BorderLayout(0, 0));

    JPanel southBottomSpacer = new JPanel();
    southPanel.add(southBottomSpacer, "South");

    JPanel buttonRow = new JPanel();
    southPanel.add(buttonRow, "North");
    buttonRow.setLayout(new BorderLayout(0, 0));

    JPanel buttonLeftSpacer = new JPanel();
    buttonRow.add(buttonLeftSpacer, "West");

    JPanel buttonRightSpacer = new JPanel();
    buttonRow.add(buttonRightSpacer, "East");

    JPanel Center2 = new JPanel();
    buttonRow.add(Center2, "Center");

    JButton btnNewButton = new JButton("    OK     ");
    btnNewButton.addActionListener(new OwnerActionListener(this));
    Center2.add(btnNewButton);

    JPanel centerLeftSpacer = new JPanel();
    Center.add(centerLeftSpacer, "West");

    JPanel messagePanel = new JPanel();
    messagePanel.setBorder(new EmptyBorder(0, 0, 0, 0));
    Center.add(messagePanel, "Center");
    messagePanel.setLayout(new BorderLayout(0, 0));

    JScrollPane jsp = new JScrollPane();
    jsp.setBorder(null);
    jsp.setViewportBorder(null);
    messagePanel.add(jsp, "Center");

    ChatTextFormatter messageFormatter = new ChatTextFormatter(messageForecolor, 
      new Font("Arial", 0, 13));

    ChatApplet localclient = this.client; 
    HtmlImagePane htmlImagePaneClient = new HtmlImagePane();
    htmlImagePaneClient.setBorder(null);
    htmlImagePaneClient.setFont(new Font("Arial", 0, 13));
    // The pane is non-opaque with a fully transparent background, so the viewport colour set below
    // shows behind the image and the text.
    htmlImagePaneClient.setBackgroundImage(this.image, BackgroundStyle.REPEAT);
    htmlImagePaneClient.setOpaque(false);
    htmlImagePaneClient.setContentType("text/html");
    htmlImagePaneClient.setBackground(new Color(0, 0, 0, 0));
    htmlImagePaneClient.setText(messageFormatter.format(messageText));
    htmlImagePaneClient.setEditable(false);
    jsp.getViewport().setBackground(messageBackcolor);
    jsp.setViewportView(htmlImagePaneClient);

    // Each loop tints only the direct JPanel children of one container, so each nested container
    // needs its own loop.
    for (Component o2 : imagePanel.getComponents())
    {
      if ((o2 instanceof JPanel))
        o2.setBackground(decorationForecolor);
    }
    for (Component o2 : northPanel.getComponents())
    {
      if ((o2 instanceof JPanel))
        o2.setBackground(decorationForecolor);
    }
    for (Component o2: Center.getComponents())
    {
      if ((o2 instanceof JPanel))
        o2.setBackground(decorationForecolor);
    }
    for (Component o2 : southPanel.getComponents())
    {
      if ((o2 instanceof JPanel))
        o2.setBackground(decorationForecolor);
    }
    for (Component o2: buttonRow.getComponents())
    {
      if ((o2 instanceof JPanel))
        o2.setBackground(decorationForecolor);
    }
    for (Component o2 : Center2.getComponents())
    {
      if ((o2 instanceof JPanel))
        o2.setBackground(decorationForecolor);
    }
    // This reset must come after the loops, which tinted the header along with the other children
    // of the north panel.
    headerPanel.setBackground(SystemColor.control);
    

    setVisible(true);
  }

  public final void postClose()
  {
    // Posting a window-closing event, rather than disposing directly, sends it through the same
    // listeners and default close operation as a user closing the window.
    WindowEvent closingEvent = new WindowEvent(this, 201);
    Toolkit tk = Toolkit.getDefaultToolkit();
    tk.getSystemEventQueue().postEvent(closingEvent);
  }
}
