import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Panel;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class DocumentPanel extends Panel implements ComponentListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, SetHandler, PropertyChangeListener
{
	private static final Object specialTag = StringTable.get(25585);
	public PageController controller = null;
	public LayoutCanvas canvas = null;
	private ImageWrapper selection = null;
	private Blinker model;
	private int mode = 0;
	private ImageWrapper hoverNode = null;
	private ImageWrapper focusNode = null;
	private String label = null;
	private String cachedText = null;
	public Color highlightColor = null;
	private String styleName;
	private Color highlightColor2;
	private int anchorX;
	private int lineHeight2;
	public String baseHref = StringDecoder.decode(6788);
	public String fontStyleName = StringDecoder.decode(6790);
	public String hintText = StringDecoder.decode(6792);
	private static final String defaultEncoding = emptyString();
	private static final String attrName = emptyString();
	private static final Color black = new Color(0, 0, 0);
	private static final String classAttr = emptyString();
	private static final String emptyFooter = emptyString();
	private static final String emptySeparator = emptyString();
	private static final String emptyTag = emptyString();
	private static final String emptyOpen = emptyString();
	private static final String closeTag = emptyString();
	private static final String emptyQuote = emptyString();
	private static final String emptyEscape = emptyString();
	public static final String emptyNewline = emptyString();
	private static final String customColorTag = emptyString();
	private static final String emptyKey = emptyString();
	private static final String alignAttr = emptyString();
	private static final String blankToken = emptyString();
	private static final String gapToken = emptyString();
	private static final String colorAttr = emptyString();
	private static final String coloredBreakToken = emptyString();
	private static final String specialToken = emptyString();
	private static final String suffixToken = emptyString();
	private static final String prefixToken = emptyString();
	private static final String ruleToken = emptyString();
	private static final String offToken = emptyString();
	private static final String onToken = emptyString();
	private static final String levelLowToken = emptyString();
	private static final String levelMidToken = emptyString();
	private static final String levelHighToken = emptyString();
	private static final String levelFullToken = emptyString();
	public static final String breakTag = emptyString();
	private ClientApplet controller2 = null;
	private TextPanel controller3;
	private Object monitor = new Object();
	private boolean dirtyFlag = false;
	private Hashtable dataMap = new Hashtable();
	private boolean restricted;
	private int flagBits;
	public static final Font defaultFont = new Font(StringDecoder.decode(12537), 0, 1);
	private Color baseColor = Color.black;
	public int lineHeight = 16;
	private short fontSizeDelta = (short)0;
	private Vector itemList = new Vector();
	private boolean busy = false;
	private KeyNormalizer eventSink = null;

	public void showMessage(String text, boolean updateDirty, boolean reset)
	{
	    if (canvas == null) return;
	    synchronized (monitor)
	    {
	        flagBits = 0;
	        busy = true;
	        canvas.resetAllPages();
	        if (!canvas.autoScroll && ((Component)canvas).getSize().width <= 10)
	        {
	            // not laid out yet: queue the text together with its flags
	            itemList.addElement(text);
	            itemList.addElement(new Boolean(updateDirty));
	            itemList.addElement(new Boolean(reset));
	        }
	        else
	        {
	            if (eventSink != null) text = eventSink.normalizeKey(text);
	            dirtyFlag = true;
	            text = replaceLiteral(text, StringDecoder.decode(24526), StringDecoder.decode(437));
	            text = replaceLiteral(text, StringDecoder.decode(5893), StringDecoder.decode(437));
	            text = replaceLiteral(text, StringDecoder.decode(12227), StringDecoder.decode(437));
	            text = replaceLiteralFromEnd(text, ResultPanelManager.transformText("\u657b"), StringDecoder.decode(362));
	            try
	            {
	                Color color = baseColor;
	                StringBuffer wordBuffer = new StringBuffer(20);
	                int bold = 0, italic = 0;
	                int size = lineHeight;
	                int spanOpen = 0;
	                int length = text.length();
	                for (int x = 0; x < length; x++)
	                {
	                    char ch = text.charAt(x);
	                    switch (ch)
	                    {
	                        case 32:
	                            wordBuffer.append(' ');
	                            if (wordBuffer.length() > 1 && wordBuffer.charAt(wordBuffer.length() - 2) != ' ' || wordBuffer.length() > 10)
	                            {
	                                LayoutCanvas.drawStyledTextOf(canvas, stripChars(wordBuffer.toString()), getStyledFontByFlags(bold, italic, size), color, (short)0);
	                                wordBuffer = new StringBuffer(20);
	                            }
	                            break;
	                        case 95:
	                        case 34:
	                            if (x + 1 < length && ch == text.charAt(x + 1))
	                            {
	                                x++;
	                                wordBuffer.append(ch);
	                                break;
	                            }
	                            // a single mark falls through to the style handling
	                        case 167:
	                        case 176:
	                            if (wordBuffer.length() > 0)
	                            {
	                                LayoutCanvas.drawStyledTextOf(canvas, stripChars(wordBuffer.toString()), getStyledFontByFlags(bold, italic, size), color, (short)0);
	                                wordBuffer = new StringBuffer(20);
	                            }
	                            switch (ch)
	                            {
	                                case 95:
	                                    bold = 1 - bold;
	                                    break;
	                                case 34:
	                                    italic = 1 - italic;
	                                    break;
	                                case 167:
	                                    bold = 0;
	                                    italic = 0;
	                                    size = lineHeight;
	                                    color = baseColor;
	                                    flagBits = 0;
	                                    if (spanOpen != 0)
	                                    {
	                                        LayoutCanvas.drawTextOf(canvas, StringDecoder.decode(24529), null, baseColor);
	                                        spanOpen = 0;
	                                    }
	                                    break;
	                                case 176:
	                                {
	                                    // control sequence, ended by the next 176 or by 167 (which also resets the style)
	                                    if (x + 1 >= length) break;
	                                    int end = text.indexOf(176, x + 1);
	                                    int sectionEnd = text.indexOf(167, x + 1);
	                                    boolean resetAfter = false;
	                                    if (sectionEnd >= 0 && (sectionEnd < end || end < 0))
	                                    {
	                                        end = sectionEnd;
	                                        resetAfter = true;
	                                    }
	                                    if (end < 0)
	                                    {
	                                        x = length;
	                                        break;
	                                    }
	                                    int pos = x + 1;
	                                    if (text.charAt(pos) == 176)
	                                    {
	                                        color = baseColor;
	                                        x = pos;
	                                        break;
	                                    }
	                                    boolean valid = true;
	                                    for (; pos < end && valid; pos++)
	                                    {
	                                        char code = text.charAt(pos);
	                                        switch (code)
	                                        {
	                                            case 33:
	                                                LayoutCanvas.drawTextOf(canvas, StringDecoder.decode(25061), getStyledFontByFlags(0, 0, lineHeight), baseColor);
	                                                break;
	                                            case 45:
	                                                LayoutCanvas.drawTextOf(canvas, null, null, color);
	                                            case 35:
	                                                canvas.paintBlank();
	                                                break;
	                                            case 37:
	                                            case 43:
	                                                if (pos + 2 < end)
	                                                {
	                                                    try
	                                                    {
	                                                        boolean plus = code == 43;
	                                                        int value = Integer.parseInt(text.substring(pos + 1, pos + (plus ? 5 : 3)));
	                                                        String spanTag = (plus ? StringDecoder.decode(15372) : "") + value;
	                                                        pos += plus ? 4 : 2;
	                                                        if (restricted && plus) break;
	                                                        spanOpen = value == 0 ? 0 : 1;
	                                                        LayoutCanvas.drawTextOf(canvas, spanTag, null, color);
	                                                        break;
	                                                    }
	                                                    catch (Exception ignored) {}
	                                                }
	                                                valid = false;
	                                                break;
	                                            case 48:
	                                            case 49:
	                                            case 50:
	                                            case 51:
	                                            case 52:
	                                            case 53:
	                                            case 54:
	                                            case 55:
	                                            case 56:
	                                            case 57:
	                                            {
	                                                int newSize = 0;
	                                                int digitEnd = pos;
	                                                for (char digit = text.charAt(digitEnd); digit >= '0' && digit <= '9'; digit = text.charAt(digitEnd))
	                                                {
	                                                    newSize = newSize * 10 + (digit - 48);
	                                                    digitEnd++;
	                                                }
	                                                if (newSize < 1 || newSize > (restricted ? 30 : 300)) valid = false;
	                                                else
	                                                {
	                                                    size = newSize;
	                                                    pos = digitEnd - 1;
	                                                }
	                                                break;
	                                            }
	                                            case 62:
	                                            {
	                                                int close = pos;
	                                                do
	                                                    close = text.indexOf('<', close + 1);
	                                                while (isEscaped(text, close));

	                                                if (close < 0 || close >= end)
	                                                {
	                                                    valid = false;
	                                                    break;
	                                                }
	                                                String tag = text.substring(pos + 1, close);
	                                                if (controller2 != null)
	                                                {
	                                                    String lowerTag = tag.toLowerCase();
	                                                    if (lowerTag.equals(StringDecoder.decode(24532))) canvas.release();
	                                                    else if (!lowerTag.startsWith(StringDecoder.decode(24535)) && (lowerTag.endsWith(StringDecoder.decode(13393)) || lowerTag.endsWith(StringDecoder.decode(13398)) || lowerTag.endsWith(StringDecoder.decode(12639)) || lowerTag.endsWith(StringDecoder.decode(24537))))
	                                                    {
	                                                        String parts[] = splitOnChar(tag, '|', false);
	                                                        String prefix = StringDecoder.decode(341);
	                                                        if (parts[0].startsWith(StringDecoder.decode(12401))) prefix = "";
	                                                        String source = prefix + parts[0];
	                                                        if (parts[1] != null)
	                                                        {
	                                                            source = source + StringDecoder.decode(5836) + prefix + parts[1];
	                                                            if (parts[1].indexOf(StringDecoder.decode(24542)) >= 0) controller2.addAttribute(prefix + parts[1], canvas);
	                                                        }
	                                                        LayoutCanvas.drawStyledTextOf(canvas, source, defaultFont, null, canvas.acquire());
	                                                    }
	                                                    else if (lowerTag.endsWith(StringDecoder.decode(24553)) || lowerTag.endsWith(StringDecoder.decode(24557)))
	                                                    {
	                                                        try
	                                                        {
	                                                            if (!restricted)
	                                                            {
	                                                                if (tag.startsWith(StringDecoder.decode(24562))) controller2.stopAllAudio();
	                                                                else controller2.loadAudioClip(tag).play();
	                                                            }
	                                                        }
	                                                        catch (Exception exception1)
	                                                        {
	                                                            ClientApplet.appendLog(StringDecoder.decode(24565) + tag + StringDecoder.decode(15522) + exception1);
	                                                        }
	                                                    }
	                                                    else if (lowerTag.equals(StringDecoder.decode(22120))) LayoutCanvas.drawTextOf(canvas, emptyFooter, defaultFont, Color.black);
	                                                    else if (lowerTag.equals(StringDecoder.decode(22128))) LayoutCanvas.drawTextOf(canvas, emptySeparator, defaultFont, Color.black);
	                                                    else if (lowerTag.equals(StringDecoder.decode(24519))) LayoutCanvas.drawTextOf(canvas, emptyTag, defaultFont, Color.black);
	                                                    else if (lowerTag.equals(StringDecoder.decode(24598))) LayoutCanvas.drawTextOf(canvas, emptyOpen, defaultFont, Color.black);
	                                                    else if (lowerTag.equals(StringDecoder.decode(24606)))
	                                                    {
	                                                        if (!restricted) updateDirty = false;
	                                                    }
	                                                    else if (((lowerTag.startsWith(StringDecoder.decode(24614)) || lowerTag.startsWith(StringDecoder.decode(24629))) && !restricted))
	                                                    {
	                                                        StringTokenizer stringtokenizer = new StringTokenizer(tag.substring(1), StringDecoder.decode(5836));
	                                                        try
	                                                        {
	                                                            stringtokenizer.nextToken();
	                                                            String name = stringtokenizer.nextToken();
	                                                            String title = stringtokenizer.nextToken();
	                                                            String style = stringtokenizer.nextToken();
	                                                            String target = stringtokenizer.nextToken();
	                                                            int x1 = Integer.parseInt(stringtokenizer.nextToken());
	                                                            int y1 = Integer.parseInt(stringtokenizer.nextToken());
	                                                            int x2 = Integer.parseInt(stringtokenizer.nextToken());
	                                                            int y2 = Integer.parseInt(stringtokenizer.nextToken());
	                                                            int minValue = Integer.parseInt(stringtokenizer.nextToken());
	                                                            int maxValue = Integer.parseInt(stringtokenizer.nextToken());
	                                                            String caption = stringtokenizer.nextToken();
	                                                            String hint = null;
	                                                            Color fromColor = null, toColor = null;
	                                                            int steps = 0, delay = 0, flags = 0;
	                                                            if (stringtokenizer.hasMoreTokens())
	                                                            {
	                                                                hint = stringtokenizer.nextToken();
	                                                                fromColor = parseColor(stringtokenizer.nextToken());
	                                                                toColor = parseColor(stringtokenizer.nextToken());
	                                                                steps = Integer.parseInt(stringtokenizer.nextToken());
	                                                                delay = Integer.parseInt(stringtokenizer.nextToken());
	                                                                flags = Integer.parseInt(stringtokenizer.nextToken());
	                                                            }
	                                                            setHighlight(name, title, style, target, x1, y1, x2, y2, minValue, maxValue, caption, hint, fromColor, toColor, steps, delay, flags);
	                                                        }
	                                                        catch (Exception exception)
	                                                        {
	                                                            exception.printStackTrace();
	                                                        }
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24643)) && !restricted)
	                                                    {
	                                                        String idText = lowerTag.substring(9);
	                                                        boolean toggle = idText.startsWith(StringDecoder.decode(6601));
	                                                        if (toggle) idText = idText.substring(1);
	                                                        short id = nextId();
	                                                        int colorId = idText.length() > 0 ? Integer.parseInt(idText) : id;
	                                                        fontSizeDelta = id;
	                                                        LayoutCanvas.drawTextOf(canvas, closeTag, defaultFont, intToColor(colorId));
	                                                        if (toggle) LayoutCanvas.toggleFlagOf(canvas, id);
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24653)))
	                                                    {
	                                                        String fields[] = ClientApplet.splitOn(tag.substring(StringDecoder.decode(24653).length()), '|');
	                                                        String idText = fields[0];
	                                                        String caption = "";
	                                                        if (fields.length > 1) caption = unescapeSpecial(fields[1]);
	                                                        Hashtable attributes = new Hashtable();
	                                                        for (int f = 2; f < fields.length - 1; f += 2) attributes.put(fields[f], fields[f + 1]);

	                                                        int buttonId = idText.length() > 0 ? Integer.parseInt(idText) : nextId();
	                                                        LayoutCanvas.addButtonOf(canvas, buttonId, caption, size, attributes);
	                                                        LayoutCanvas.drawTextOf(canvas, emptyQuote, getStyledFontByFlags(bold, italic, size), intToColor(buttonId));
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24665)))
	                                                    {
	                                                        String fields[] = ClientApplet.splitOn(tag.substring(StringDecoder.decode(24665).length(), tag.length() - 1), '|');
	                                                        int type = Integer.parseInt(unescapeSpecial(fields[0]));
	                                                        String idText = fields[1];
	                                                        Hashtable options = new Hashtable();
	                                                        for (int f = 2; f < fields.length - 1; f += 2) options.put(fields[f], unescapeSpecial(fields[f + 1]));

	                                                        DropDown choice = DropDown.create(type, options, this, getStyledFontByFlags(bold, italic, size));
	                                                        int choiceId = idText.length() > 0 ? Integer.parseInt(idText) : nextId();
	                                                        Font font = getStyledFontByFlags(bold, italic, size);
	                                                        LayoutCanvas.getComponentsOf(canvas).put(new Integer(choiceId), choice);
	                                                        LayoutCanvas.drawTextOf(canvas, emptyNewline, font, intToColor(choiceId));
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24674)))
	                                                    {
	                                                        String fields[] = ClientApplet.splitOn(tag.substring(StringDecoder.decode(24674).length()), '|');
	                                                        String caption = unescapeSpecial(fields[0]);
	                                                        String idText = fields[1];
	                                                        Hashtable attributes = new Hashtable();
	                                                        for (int f = 2; f < fields.length - 1; f += 2) attributes.put(fields[f], unescapeSpecial(fields[f + 1]));

	                                                        int labelId = idText.length() > 0 ? Integer.parseInt(idText) : nextId();
	                                                        Font font = getStyledFontByFlags(bold, italic, size);
	                                                        LayoutCanvas.addLabelOf(canvas, labelId, caption, font, attributes);
	                                                        LayoutCanvas.drawTextOf(canvas, emptyEscape, font, intToColor(labelId));
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24683)))
	                                                    {
	                                                        String spec = tag.substring(StringDecoder.decode(24683).length());
	                                                        Hashtable attributes = ClientApplet.parseTable(StringDecoder.decode(981) + spec + StringDecoder.decode(981));
	                                                        Integer integer = (Integer)attributes.get(StringDecoder.decode(20638));
	                                                        int areaId = integer != null && integer.intValue() > 0 ? integer.intValue() : nextId();
	                                                        Font font = getStyledFontByFlags(bold, italic, size);
	                                                        LayoutCanvas.addTextAreaOf(canvas, areaId, font, attributes);
	                                                        LayoutCanvas.drawTextOf(canvas, customColorTag, font, intToColor(areaId));
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24692)))
	                                                    {
	                                                        int level = Integer.parseInt(lowerTag.substring(StringDecoder.decode(24692).length()));
	                                                        LayoutCanvas.drawTextOf(canvas, level <= 25 ? levelLowToken : level <= 50 ? levelMidToken : level <= 75 ? levelHighToken : levelFullToken, defaultFont, color);
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24708)))
	                                                    {
	                                                        if (lowerTag.substring(StringDecoder.decode(24708).length()).startsWith(StringDecoder.decode(14016))) LayoutCanvas.drawTextOf(canvas, onToken, defaultFont, color);
	                                                        else LayoutCanvas.drawTextOf(canvas, offToken, defaultFont, color);
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24729)))
	                                                    {
	                                                        try
	                                                        {
	                                                            SkinBorder border = SkinBorder.getBorder(tag.substring(StringDecoder.decode(24729).length()));
	                                                            updateForEvent(new RegionPainter(border, null, canvas));
	                                                            canvas.repaint();
	                                                        }
	                                                        catch (Exception exception2)
	                                                        {
	                                                            exception2.printStackTrace();
	                                                        }
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24750)))
	                                                    {
	                                                        try
	                                                        {
	                                                            setDecorator(SkinBorder.getBorder(tag.substring(StringDecoder.decode(24750).length())));
	                                                            canvas.repaint();
	                                                        }
	                                                        catch (Exception exception3)
	                                                        {
	                                                            exception3.printStackTrace();
	                                                        }
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24771)))
	                                                    {
	                                                        try
	                                                        {
	                                                            String spec = tag.substring(StringDecoder.decode(24771).length());
	                                                            if (!spec.startsWith(StringDecoder.decode(5836))) spec = StringDecoder.decode(24780) + spec;
	                                                            ConsoleWindow console = controller3 instanceof ConsoleWindow ? (ConsoleWindow)controller3 : null;
	                                                            ColorUtil coloredList = console == null ? null : console.getPrimaryList();
	                                                            Hashtable pairs = ClientApplet.splitPairs(spec + StringDecoder.decode(5836), '|', ':');
	                                                            SizedItem monsterSprite = new SizedItem(controller2, coloredList, pairs);
	                                                            dataMap.put(new Integer(monsterSprite.getId()), monsterSprite);
	                                                            LayoutCanvas.drawTextOf(canvas, emptyKey, defaultFont, intToColor(monsterSprite.getId()));
	                                                        }
	                                                        catch (Exception exception4)
	                                                        {
	                                                            exception4.printStackTrace();
	                                                        }
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24783))) LayoutCanvas.drawTextOf(canvas, defaultEncoding, defaultFont, color);
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24799))) LayoutCanvas.drawTextOf(canvas, attrName, defaultFont, color);
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24813))) LayoutCanvas.drawTextOf(canvas, tag.substring(StringDecoder.decode(24813).length()), defaultFont, black);
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24829))) LayoutCanvas.drawTextOf(canvas, classAttr, defaultFont, color);
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24843)) && !restricted) canvas.selectPage(lowerTag.substring(StringDecoder.decode(24843).length()));
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24855)) && !restricted) canvas.showPage(lowerTag.substring(StringDecoder.decode(24855).length()));
	                                                    else if (lowerTag.equals(StringDecoder.decode(24865))) LayoutCanvas.drawTextOf(canvas, ruleToken, defaultFont, Color.black);
	                                                    else if (lowerTag.equals(StringDecoder.decode(24874))) LayoutCanvas.drawTextOf(canvas, blankToken, defaultFont, Color.black);
	                                                    else if (lowerTag.equals(StringDecoder.decode(24882))) LayoutCanvas.drawTextOf(canvas, gapToken, defaultFont, Color.black);
	                                                    else if (lowerTag.equals(StringDecoder.decode(24891))) LayoutCanvas.drawTextOf(canvas, colorAttr, defaultFont, Color.black);
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24902))) LayoutCanvas.drawTextOf(canvas, lowerTag, null, null);
	                                                    else if (lowerTag.equals(StringDecoder.decode(24909))) LayoutCanvas.drawTextOf(canvas, alignAttr, defaultFont, Color.black);
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24920))) LayoutCanvas.drawTextOf(canvas, prefixToken, defaultFont, Color.black);
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24925))) LayoutCanvas.drawTextOf(canvas, suffixToken, defaultFont, Color.black);
	                                                    else if (lowerTag.equals(StringDecoder.decode(24930))) flagBits ^= 1;
	                                                    else if (lowerTag.equals(StringDecoder.decode(24943))) flagBits |= 1;
	                                                    else if (lowerTag.equals(StringDecoder.decode(24957))) clearFlagBit();
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24971)))
	                                                    {
	                                                        try
	                                                        {
	                                                            setSpacing(Integer.parseInt(lowerTag.substring(StringDecoder.decode(24971).length())));
	                                                        }
	                                                        catch (Exception ignored) {}
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24988))) controller2.openLink(tag.substring(StringDecoder.decode(24988).length()), this, "", "");
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(25002))) LayoutCanvas.drawTextOf(canvas, breakTag, null, null);
	                                                    else if (lowerTag.equals(StringDecoder.decode(25014))) LayoutCanvas.drawTextOf(canvas, coloredBreakToken, null, color);
	                                                    else if (lowerTag.equals(specialTag)) LayoutCanvas.drawTextOf(canvas, specialToken, null, null);
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(25031)))
	                                                    {
	                                                        // the body up to the matching closing tag defines a macro; scanning resumes after it
	                                                        String rest = tag.substring(StringDecoder.decode(25031).length());
	                                                        String macroName = rest.substring(0, rest.indexOf(125));
	                                                        int bodyStart = pos + tag.length() + 2;
	                                                        boolean addPrefix = !text.substring(pos + 1, bodyStart + 1).endsWith(StringDecoder.decode(2246));
	                                                        String name = macroName;
	                                                        int closeStart = text.indexOf(tag, bodyStart + 1);
	                                                        String body = text.substring(bodyStart + (addPrefix ? 0 : 1), closeStart - 1).toString();
	                                                        if (addPrefix) body = StringDecoder.decode(2246) + body;
	                                                        if (text.charAt(closeStart - 2) == '\260') body = body.substring(0, body.length() - 1);
	                                                        defineMacro(name, body);
	                                                        end = closeStart + tag.length() + 1;
	                                                        valid = false;
	                                                    }
	                                                    else if (!lowerTag.startsWith(StringDecoder.decode(24535)))
	                                                    {
	                                                        if (lowerTag.equals(StringDecoder.decode(25044)) && !restricted) fontSizeDelta = 0;
	                                                        else if (lowerTag.startsWith(StringDecoder.decode(25054)))
	                                                        {
	                                                        }
	                                                        else
	                                                        {
	                                                            String marker = "";
	                                                            if (tag.length() >= 2 && tag.charAt(0) == '_')
	                                                            {
	                                                                marker = tag.substring(0, 2);
	                                                                tag = tag.substring(2);
	                                                            }
	                                                            String linkParts[] = splitOnChar(tag, '|', true);
	                                                            if (linkParts[1] == null)
	                                                            {
	                                                                linkParts[1] = linkParts[0];
	                                                                linkParts[0] = StringDecoder.decode(25056);
	                                                            }
	                                                            String linkText = linkParts[0];
	                                                            String commands = "";
	                                                            String commandParts[] = new String[] { null, linkParts[1] };
	                                                            while (commandParts[1] != null)
	                                                            {
	                                                                if (commandParts[0] != null) commands = commands.concat(StringDecoder.decode(5836));
	                                                                commandParts = splitOnChar(commandParts[1], '|', true);
	                                                                String command = commandParts[0];
	                                                                int quote = -1;
	                                                                do
	                                                                {
	                                                                    quote = command.indexOf('"', quote + 1);
	                                                                    // an unescaped quote stands for the link text
	                                                                    if (quote >= 0 && !isEscaped(command, quote))
	                                                                    {
	                                                                        command = command.substring(0, quote) + linkText + command.substring(quote + 1);
	                                                                        quote += linkText.length() - 1;
	                                                                    }
	                                                                }
	                                                                while (quote >= 0);
	                                                                commands = commands.concat(command);
	                                                            }

	                                                            short word1 = canvas.acquire();
	                                                            String words[] = new String[] { null, linkParts[0] };
	                                                            while (words[1] != null)
	                                                            {
	                                                                words = splitOnChar(words[1], ' ', true);
	                                                                words[0] = unescapeSpecial(words[0]);
	                                                                LayoutCanvas.drawStyledTextOf(canvas, ResultPanelManager.transformText("\u657b") + marker + stripChars(words[0]) + (words[1] != null ? StringDecoder.decode(362) : "") + '\u657a' + commands, getStyledFontByFlags(bold, italic, size), color, word1);
	                                                            }
	                                                        }
	                                                    }
	                                                }
	                                                pos = close;
	                                                break;
	                                            }
	                                            case 66:
	                                            case 71:
	                                            case 82:
	                                                if (pos + 1 < end && text.charAt(pos + 1) == code)
	                                                {
	                                                    pos++;
	                                                    color = colorFromName(code == 82 ? baseHref : code == 71 ? fontStyleName : code == 66 ? hintText : "" + code);
	                                                    break;
	                                                }
	                                            case 65:
	                                            case 67:
	                                            case 68:
	                                            case 69:
	                                            case 75:
	                                            case 76:
	                                            case 77:
	                                            case 78:
	                                            case 79:
	                                            case 80:
	                                            case 87:
	                                            case 89:
	                                                color = colorFromName(code + "");
	                                                break;
	                                            case 91:
	                                            {
	                                                int bracketEnd = text.indexOf(93, pos + 1);
	                                                if (bracketEnd >= 0 && bracketEnd < end)
	                                                {
	                                                    Color parsed = parseColor(text.substring(pos + 1, bracketEnd));
	                                                    if (parsed != null)
	                                                    {
	                                                        pos = bracketEnd;
	                                                        color = parsed;
	                                                        break;
	                                                    }
	                                                }
	                                                valid = false;
	                                                break;
	                                            }
	                                            case 98:
	                                                bold = 0;
	                                                break;
	                                            case 105:
	                                                italic = 0;
	                                                break;
	                                            case 109:
	                                                break;
	                                            case 112:
	                                                bold = 0;
	                                                italic = 0;
	                                                clearFlagBit();
	                                                break;
	                                            case 114:
	                                                color = baseColor;
	                                                size = lineHeight;
	                                                break;
	                                            default:
	                                                valid = false;
	                                                break;
	                                        }
	                                    }
	                                    x = end;
	                                    if (resetAfter)
	                                    {
	                                        bold = 0;
	                                        italic = 0;
	                                        size = lineHeight;
	                                        color = baseColor;
	                                        flagBits = 0;
	                                    }
	                                    break;
	                                }
	                                default:
	                                    break;
	                            }
	                            break;
	                        case 35:
	                            if (wordBuffer.length() > 0) LayoutCanvas.drawStyledTextOf(canvas, stripChars(wordBuffer.toString()), getStyledFontByFlags(bold, italic, size), color, (short)0);
	                            wordBuffer = new StringBuffer(20);
	                            canvas.paintBlank();
	                            break;
	                        case 92:
	                            if (++x < length) wordBuffer.append(text.charAt(x));
	                            break;
	                        default:
	                            if (wordBuffer.length() == 1 && wordBuffer.charAt(0) == ' ')
	                            {
	                                LayoutCanvas.drawTextOf(canvas, StringDecoder.decode(362), getStyledFontByFlags(bold, italic, size), color);
	                                wordBuffer = new StringBuffer(20);
	                            }
	                            wordBuffer.append(ch);
	                            break;
	                    }
	                }

	                if (wordBuffer.length() > 0) LayoutCanvas.drawStyledTextOf(canvas, stripChars(wordBuffer.toString()), getStyledFontByFlags(bold, italic, size), color, (short)0);
	                if (spanOpen != 0) LayoutCanvas.drawTextOf(canvas, StringDecoder.decode(24529), null, baseColor);
	                if (reset) reset2();
	            }
	            catch (Exception exception)
	            {
	                ClientApplet.appendLog(StringDecoder.decode(25071) + exception);
	                exception.printStackTrace();
	            }
	        }
	        canvas.setAllDrawing(updateDirty);
	        busy = false;
	        canvas.repaint();
	    }
	}
}
