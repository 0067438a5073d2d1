/*
 * Converts one line of chat markup into an HTML fragment. format walks the input character by
 * character, appending to the shared output builder and flipping the escape, bold and italic flags
 * as control characters appear. Sequences starting with ° set font size or color and write links
 * or images, resolving color letters through colorName and passing link parts through escapeHtml.
 * Each call resets that field state first, so one instance must not serve two calls at once.
 */
package tools;

import java.awt.Color;
import java.awt.Font;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextPane;

public final class ChatTextFormatter 
{
	/**
	 * Default text color, written as a hex font color at the start of format, after each § and for
	 * the r color letter.
	 */
	private Color color;
	/**
	 * Default font size in pixels, used for the opening span and after each §.
	 */
	private int fontSize = 12;
	
	private StringBuilder output = new StringBuilder();
	
	/**
	 * Only the font's size is taken from the Font.
	 */
	public ChatTextFormatter(Color color, Font font)
	{
	    JTextPane tempPane = new JTextPane();
	    
		output = new StringBuilder();

		this.color = color;
		this.fontSize = font.getSize();
	}

	public ChatTextFormatter()
	{
	    JTextPane tempPane = new JTextPane();
	    
		output = new StringBuilder();
		Font font = new Font("Arial", Font.PLAIN, 12);
		this.color = new Color(0, 0, 0);
		this.fontSize = 12;
	}

	/**
	 * True only for the character right after a single backslash, so that character is written
	 * literally instead of acting as markup.
	 */
	private boolean escape = false;
	private boolean underline = false;
	private boolean italics = false;

	public final String format(String inString)
	{
		output = new StringBuilder();
		escape = false;
		underline = false;
		italics = false;

		// getRGB includes alpha, so the mask keeps the 24 color bits; base-16 toString drops
		// leading zeros, e.g. (0,0,255) becomes "ff" and black becomes "0".
		output.append("<span style=\"font-size:" + fontSize + "px\">");
		output.append("<font color=\"" + Integer.toString(color.getRGB() & 0xffffff, 16) + "\">");

		for(int i = 0; i < inString.length(); i++)
		{
			char ch = inString.charAt(i);

			// Any exception in a step, such as charAt past the end when ° is the last character or
			// indexOf giving -1 when a link has no closing '<', is swallowed below; text already
			// appended stays, and the escape update is skipped, so the flag keeps its old value.
			try
			{
				switch(ch)
				{
					case ':':
                        // ":)" becomes a smiley image, and i++ consumes the ')'.
                        if(inString.startsWith(":)", i) && !escape)
						{
							i++;
							output.append("<img src=\"http://chat.knuddels.de/pics/sm_classic_00.gif\" alt=\":)\"/>");
						}
						else
							output.append(":");
                        break;
					case '#':
						if(escape)
						{
							output.append("#");
						}
						else
						{
							output.append("<br>");
						}
						break;
					case '§':
					{
						// § clears the flags and reopens the default size and color without
						// closing earlier tags.
						escape = false;
						underline = false;
						italics = false;
						output.append("<span style=\"font-size:" + fontSize + "px\">");
						output.append("<font color=\"" + Integer.toString(color.getRGB() & 0xffffff, 16) + "\">");
						break;
					}
                    // HTML metacharacters in plain text are escaped so they cannot open tags.
                    case '&':
 						output.append("&amp;");
						break;
					case '<':
						output.append("&lt;");
						break;
					case '>':
						output.append("&gt;");
						break;
					case '_':
						if(escape)
							output.append("_");
						else
						{
							// Unescaped underscores alternately open and close <b>.
							if(underline)
							{
								output.append("</b>");
								underline = false;
							}
							else
							{
								output.append("<b>");
								underline = true;
							}
							break;
						}
						break;
					case '"':
						if(escape)
							output.append("\"");
						else
						{
							if(italics)
							{
								output.append("</i>");
							}
							else
							{
								output.append("<i>");
							}
							italics = !italics;
						}
						break;
					// A backslash writes nothing; its only effect is on the escape flag set after
					// the switch.
					case '\\':
					       break;
					// The branches test the following characters in order: a doubled °, a size
					// starting with a digit (with or without a link), a bare link or image, then a
					// color.
					case '°':
						if(escape)
							output.append("°");
						else
						if(inString.charAt(i + 1) == '°' && !escape)
						{
							// a doubled ° produces no output
						}
						else
						if(isDigit(inString.charAt(i + 1)))
						{
							// °NN>text<: two-digit size plus a link. For °12>example.com< the link
							// has 11 chars, i grows by 2 + 11 + 2, and the loop's i++ then steps
							// past the closing '<'.
							if(inString.charAt(i + 3) == '>')
							{
								StringBuilder size = new StringBuilder();	
								size.append(inString.charAt(i + 1));
								size.append(inString.charAt(i + 2));
								output.append("<span style=\"font-size:" + size.toString() + "px\">");
                                                                int sizeLength = size.toString().length();
                                                                String temp = inString.substring(i + 4);
                                                                String link = temp.substring(0, temp.indexOf('<'));
                                                                String linkText = link;

								//BEGIN OPTIONAL LINK
								if(link.split("\\|").length > 1)
								{
									String cut1 = link.split("\\|")[0];
									String cut2 = link.split("\\|")[1];
										output.append("<a href=\"http://" + escapeHtml(cut1) + "\">" + escapeHtml(cut2) + "</a>");
								}
								else
								{
									output.append("<a href=\"http://" + escapeHtml(linkText) + "\">" + escapeHtml(linkText) + "</a>");
								}
								i += sizeLength + link.length() + 2;
							//END OPTIONAL LINK
							}
							else 
							if(isDigit(inString.charAt(i + 2)))
							{
								StringBuilder size = new StringBuilder();	
								size.append(inString.charAt(i + 1));
								size.append(inString.charAt(i + 2));
								output.append("<span style=\"font-size:" + size.toString() + "px\">");
								i += size.toString().length();
							}
							else
							if(inString.charAt(i + 2) == '°')
							{
								String temp = inString.substring(i + 1);
								int last = temp.indexOf('°');
								String size = temp.substring(0, last);
								output.append("<span style=\"font-size:" + size + "px\">");
								i += size.length() + 1;
							}
							else
							if(inString.charAt(i + 2) == '>')
							{
								StringBuilder size = new StringBuilder();
								size.append(inString.charAt(i + 1));
								output.append("<span style=\"font-size:" + size.toString() + "px\">");
								int sizeLength = size.toString().length();
								String temp = inString.substring(i + 3);
								String link = temp.substring(0, temp.indexOf('<'));
                                                                String linkText = link;
								//BEGIN OPTIONAL LINK
								if(link.split("\\|").length > 1)
								{
									String cut1 = link.split("\\|")[0];
									String cut2 = link.split("\\|")[1];
										output.append("<a href=\"http://" + escapeHtml(cut1) + "\">" + escapeHtml(cut2) + "</a>");
								}
								else
								{
									output.append("<a href=\"http://" + escapeHtml(linkText) + "\">" + escapeHtml(linkText) + "</a>");
								}
								i += sizeLength + link.length() + 2;
							//END OPTIONAL LINK
							}
						}
						else 
						if(inString.charAt(i + 1) == '>')
						{
							String link = inString.substring(i + 2);
							link = link.substring(0, link.indexOf('<'));
                                                        String linkText = link;

							// °>_hLABEL|TARGET< shows LABEL (with every _h removed) and links to
							// TARGET with each double quote replaced by LABEL, e.g.
							// _hfoo|site/?q=" links to site/?q=foo. Without a pipe nothing is
							// written but the sequence is still skipped.
							if(inString.charAt(i + 2) == '_' && inString.charAt(i + 3) == 'h')
							{
								if(link.split("\\|").length > 1)
								{
									String cut1 = link.replace("_h", "").split("\\|")[0];
									String cut2 = link.split("\\|")[1];
										String cut3 = cut2.replace("\"", cut1);
										output.append("<a href=\"http://" + escapeHtml(cut3) + "\">" + escapeHtml(cut1) + "</a>");
								}
								i += link.length() + 2;
							}
							else
							if(link.split("\\|").length > 1)
							{
								    String cut1 = link.split("\\|")[0];
								    String cut2 = link.split("\\|")[1];
									output.append("<a href=\"http://" + escapeHtml(cut1) + "\">" + escapeHtml(cut2) + "</a>");
							        i += link.length() + 2;
								    
							}
							else
							if(link.contains(".gif") | link.contains(".png") | link.contains(".jpg"))
							{
								output.append("<img src=\"http://chat.knuddels.de/pics/");
								output.append(escapeHtml(link));
								output.append("\"/>");
								i += link.length() + 2;
							}
							else
							{
								output.append("<a href=\"http://" + escapeHtml(linkText) + "\">" + escapeHtml(linkText) + "</a>");
								i += link.length() + 2;
							}
						}
						else
						{
							// Only these letters may be followed by '>' to form a colored link.
							boolean isColorValue = false;
							switch(inString.charAt(i + 1))
							{
								case 'r':
								case 'K':
								case 'L':
								case 'O':
								case 'M':
								case 'N':
								case 'B':
								case 'D':
								case 'C':
								case 'E':
								case 'W':
								case 'Y':
								case 'P':
								case 'G':
								case 'R':
								case 'A':
									isColorValue = true;
							}
							// °R>text< sets a color then writes a link; length starts at 2 for the
							// letter and '>' and grows by the link length plus 2.
							if(isColorValue && inString.charAt(i + 2) == '>')
							{
								    String test = String.valueOf(inString.charAt(i + 1));
								    int length = test.length() + 1;
								    output.append("<font color=\"" + colorName(test.charAt(0)) + "\">");
							if(inString.charAt(i + 2) == '>')
							{
								String link = inString.substring(i + 3);
								link = link.substring(0, link.indexOf('<'));
								String linkText = link;

								//BEGIN OPTIONAL LINK
								if(link.split("\\|").length > 1)
								{
									String cut1 = link.split("\\|")[0];
									String cut2 = link.split("\\|")[1];
										output.append("<a href=\"http://" + escapeHtml(cut2) + "\">" + escapeHtml(cut1) + "</a>");
								}
								else
								{
										output.append("<a href=\"http://" + escapeHtml(linkText) + "\">" + escapeHtml(linkText) + "</a>");
								}
								length += link.length() + 2;
							//END OPTIONAL LINK
							}
							i += length;
							}
							else
							if(inString.charAt(i + 2) == '°')
							{
								String temp = inString.substring(i + 1);
								int last = temp.indexOf('°');
								String test = temp.substring(0, last);
								if(test.isEmpty())
								{
									break;
								}
								output.append("<font color=\"" + colorName(test.charAt(0)) + "\">");
								i += test.length() + 1;
							}
							else
							if(inString.charAt(i + 1) == '[')
							{
								String test = inString.substring(i + 1);
								int n = test.indexOf('°');
								String temp = test.substring(0, n);
								Pattern pattern = Pattern.compile("(\\d{1,3}),(\\d{1,3}),(\\d{1,3})");
								Matcher matcher = pattern.matcher(temp);
								String rgbString = null;
								if(matcher.find())
								{
									String matchStr = matcher.group();
									int r = Integer.parseInt(matchStr.split(",")[0]);
									int g = Integer.parseInt(matchStr.split(",")[1]);
									int b = Integer.parseInt(matchStr.split(",")[2]);
									rgbString = Integer.toString(new Color(r, g, b).getRGB() & 0xffffff, 16);
								}
								output.append("<font color=\"" + rgbString + "\">");
								i += temp.length() + 1;
							}
						}
						break;
					default:
						output.append(ch);
						break;
				}

				// One backslash before _ yields a literal underscore; two backslashes cancel, so
				// the following _ toggles bold again.
				escape = ch == '\\' ? !escape : false;
			}
			catch (Exception ignored) {}
			}
			
			return output.toString();
		}

		/**
		 * Maps a color letter to an HTML color name; r gives the default color in hex and unknown
		 * letters give BLACK.
		 */
		private String colorName(char chColor)
		{
			if(chColor == 'A') return "GRAY";
			else
			if(chColor == 'B') return "BLUE";
			else
			if(chColor == 'C') return "CYAN";
			else
			if(chColor == 'D') return "DARKGRAY";
			else
			if(chColor == 'E') return "DARKGREEN";
			else
			if(chColor == 'G') return "GREEN";
			else
			if(chColor == 'K') return "BLACK";
			else
			if(chColor == 'Y') return "YELLOW";
			else
			if(chColor == 'L') return "LIGHTBLUE";
			else
			if(chColor == 'M') return "VIOLET";
			else
			if(chColor == 'N') return "BROWN";
			else
			if(chColor == 'O') return "ORANGE";
			else
			if(chColor == 'P') return "PINK";
			else
			if(chColor == 'R') return "RED";
			else
			if(chColor == 'W') return "WHITE";
			else
			if(chColor == 'Y') return "YELLOW";
			else
			if(chColor == 'r') return Integer.toString(this.color.getRGB() & 0xffffff, 16);
			else return "BLACK";
		}

        /**
         * True only for ASCII '0' to '9' (codes 48 to 57).
         */
        private static boolean isDigit(int chr)
        {
            if(chr < 48 || chr > 57)
                return false;
            return true;
        }

        /**
         * Escapes the characters that matter in HTML text and in single- or double-quoted
         * attributes.
         */
        private static String escapeHtml(String text)
        {
            StringBuilder sb = new StringBuilder(text.length());
            for(int k = 0; k < text.length(); k++)
            {
                char c = text.charAt(k);
                switch(c)
                {
                    case '&': sb.append("&amp;"); break;
                    case '<': sb.append("&lt;"); break;
                    case '>': sb.append("&gt;"); break;
                    case '"': sb.append("&quot;"); break;
                    case '\'': sb.append("&#39;"); break;
                    default: sb.append(c); break;
                }
            }
            return sb.toString();
        }
}
