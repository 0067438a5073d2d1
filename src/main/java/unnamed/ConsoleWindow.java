package unnamed;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Console window frame. Contains the output document panel, the command
 * input field, the name list panels, an optional preview panel and a row
 * of dialog buttons.
 */
public class ConsoleWindow extends AppFrame implements ActionListener, ImageConsumer, TextPanel, Context, LayoutHost, CommandSink, GameSession
{
    /** Upper bound for the command counter used to schedule repaints. */
    private static final int DIALOG_KEY_LIMIT = 65536;

    /** Main document display panel. */
    public DocumentPanel output;

    /** Optional preview panel shown above the output. */
    public DocumentPanel preview;

    /** Command input field. */
    private InputField input;

    /** List panels: [0] = name list, [1] = optional extra list. */
    public ColorUtil[] listPanels = new ColorUtil[2];

    /**
     * Drop-down whose selected entry the choice button acts on; setChoice swaps in a new instance
     * at index 0 of choicePanel.
     */
    public volatile Choice choice;
    /**
     * The buttons below are told apart by identity in action(); each sends its own request through
     * app.sendRequest, and setButtons decides which of them appear in buttonGrid.
     */
    public ActionButton choiceButton;
    public ActionButton dismissButton;
    public ActionButton saveButton;
    public ActionButton applyButton;
    public ActionButton closeButton;
    public ActionButton infoButton;

    /** Small font (12pt plain). */
    public Font smallFont = new Font(StringDecoder.decode(155), 0, 12);
    /** Bold small font (12pt bold). */
    public Font boldFont = new Font(StringDecoder.decode(155), 1, 12);
    /** Large font (16pt plain). */
    public Font largeFont = new Font(StringDecoder.decode(155), 0, 16);

    /** Play a sound on type 0 notifications. */
    public boolean modeA = false;

    /** Send a message on type 0 notifications. */
    public boolean modeB = false;

    /** Play a sound on other notifications. */
    public boolean modeC = false;

    /** Send a message on other notifications. */
    public boolean modeD = false;

    /** Toggled by a local command; cleared when lockMode is toggled. */
    public boolean pauseMode = false;

    /** Toggled by a local command; cleared when pauseMode is toggled. */
    public boolean lockMode = false;

    /** Sound passed to the application for notifications. */
    public static String defaultMessage = StringDecoder.decode(7170);

    /** Short lower-case form of the current location (at most 4 characters). */
    public String shortName;

    /** Lower-case form of the current location. */
    public String lowerName;

    /** True when the frame has been disposed. */
    public boolean disposed = false;

    /** True for embedded mode (rendered in a sub-panel). */
    private boolean embedded = false;

    /** When false, text clicked in the output panel is inserted into the input field. */
    public boolean showOnLoad = true;

    /** Reference to the main application. */
    public AppController app;

    /** Window name used as session identifier. */
    public String title;

    /** Last command sent, for duplicate detection. */
    private String lastCommand = "";

    /** History of entered commands. */
    Vector history = new Vector();

    /** Timestamps corresponding to history entries. */
    Vector historyTimes = new Vector();

    /** Recent commands (11 slots) for tab cycling. */
    private Vector recentCommands = new Vector(11);

    /** Index into recentCommands for the current tab-cycle position. -1 = none. */
    private int recentIndex = -1;

    /** Current position in history for arrow key navigation. */
    int historyPos = 1;

    String pendingText = "";

    /** Counts executed commands. */
    private int pressCount = 0;

    /** Value of pressCount at which the next repaint happens. */
    private int nextRefresh = 1;

    /**
     * Caps pressCount: once the counter reaches DIALOG_KEY_LIMIT the check in executeCommand
     * short-circuits, the counter stops growing and no more scheduled repaints happen.
     */
    private final int pressLimit = DIALOG_KEY_LIMIT;

    /**
     * currentPath, rootPath and homePath are the markers executeCommand puts around each line;
     * setPaths keeps the output panel's copies in step with these fields.
     */
    public String currentPath = StringDecoder.decode(6788);
    public String rootPath = StringDecoder.decode(6790);
    public String homePath = StringDecoder.decode(6792);

    /** Creation time in milliseconds. */
    public long startTime = 0L;

    // Current item lists
    private Vector leftList = null;
    /**
     * leftList and rightList hold the last lists given to layoutItems, so updateTheme can rebuild
     * the buttons with the merged theme.
     */
    private Vector rightList = null;

    // Cached data items and their keys in insertion order
    private Hashtable cache = new Hashtable();
    /**
     * Keys in the order they were first cached; cacheData evicts from the front of this vector.
     */
    private Vector cacheKeys = new Vector();

    /**
     * Registered in the constructor with AppController.propertyChanges and as a component listener
     * on mainPanel, reset by resetPanels and deregistered in dispose.
     */
    public final FloatingPanelController eventListener;

    /**
     * Only stored and returned by setHandler and getHandler.
     */
    private LabelFormatter handler;

    /** Filter applied to user input before processing. */
    private InputFilter inputFilter;

    /** Last notification time in milliseconds. */
    private long lastWarnTime = -1L;

    /** Last time a button request was sent, for rate limiting. */
    private long lastRunTime = 0L;

    /** Time of the last command sent from a list panel. */
    private long lastCommandTime = -1L;

    /**
     * Four slots with slot 2 left null; buckets and altBuckets are only passed together to
     * AppController.addTimedEntry by select and to AppController.findRecentElement by format.
     */
    private Vector[] buckets;
    private Vector[] altBuckets;

    boolean busy;

    /**
     * Starts true and is set again on every KEY_ACTION_RELEASE; while true, handleEvent offers
     * each event to app.handleKeyEvent, and it is cleared once the application consumes one.
     */
    private boolean keyPending;
    /**
     * Commands longer than this after trimming are refused by load; 4096 from the constructor
     * unless setInputLimit changes it.
     */
    private int maxLength;
    /**
     * Packed as x + (y << 16) in the constructor; dispose packs the current location the same way
     * to tell whether the window moved.
     */
    public int initialLocation;
    /**
     * Packed as width + (height << 16); dispose compares it with the current size.
     */
    private int initialSize;
    /**
     * Visible row count the window was created with; dispose reports the row count only when it
     * differs.
     */
    private int initialState;

    /**
     * Holds mainPanel in standalone mode; setEmbedded adds it there.
     */
    private Panel innerPanel;
    /**
     * Receives components from addComponent and removeComponent when not embedded.
     */
    private Panel outerPanel;
    private Panel mainPanel;
    private Panel commandPanel;
    /**
     * Holds the output panel and, at index 0, the detail panel when one is shown; other methods
     * treat more than one child as meaning a detail panel is present.
     */
    private Panel inputPanel;
    /**
     * Holds the left-aligned, spacer and right-aligned item containers built by layoutItems, or
     * the close button after showResult.
     */
    private ImagePanel listPanel;
    private Panel bottomPanel;
    public Panel choicePanel;
    public Container buttonPanel;
    public Panel rightPanel;
    public Panel buttonRow;
    public Panel buttonGrid;
    /**
     * Profile name used to resolve the list background colour; setEmbedded loads its archive once
     * for standalone windows and then clears it.
     */
    public String profile;

    private ConstraintLayout flowLayout;
    /**
     * Current detail panel, null when none; replaced wholesale by setDetailNode.
     */
    private DetailPanel detailPanel;
    /**
     * Colour set shared by the detail panel and the item buttons; null means setDetailNode falls
     * back to ColorTheme.create().
     */
    private ColorTheme theme;
    private Panel extraPanel;
    /**
     * Button above the extra list; clicking it sends a synthetic action from listPanels[1]
     * carrying its label.
     */
    public Button extraButton;

    /**
     * Only written by setDetached.
     */
    public boolean detached;

    /** Objects handed back to the application when the frame is disposed. */
    public Vector pendingObjects;

    /** Pending handlers by key. */
    private Hashtable pendingHandlers;

    /** Whether the window state is saved on dispose. */
    public boolean saveOnExit;

    /** Image source feeding the pixel buffer. */
    public ImageProducer imageSource;

    /**
     * Byte-per-pixel buffer filled by the ImageConsumer callbacks; imageComplete reads it back as
     * an 8-byte timestamp.
     */
    private byte[] pixels;
    /**
     * Row length for indexing pixels; -1 until setDimensions runs.
     */
    private int imageWidth;
    /**
     * Buttons built from the row list on the last layoutItems call, kept so the next call can
     * merge them into the new button group before clearing them.
     */
    private Vector rowPanels;

    /** True if the frame has been shown. */
    private boolean shown;

    /**
     * Cache for the class looked up by invokeBooleanSetter, so Class.forName runs at most once
     * after a successful lookup.
     */
    static Class methodClass;

    // --- Public accessors ---

    /** Set the current location paths. */
    public void setPaths(String current, String root, String home)
    {
        // The output panel keeps its own copies of the three markers, so both sets are written
        // here; its text colour is then derived from the current path through
        // DocumentPanel.colorFromName.
        currentPath = current;
        rootPath = root;
        homePath = home;
        output.currentPath = current;
        output.rootPath = root;
        output.homePath = home;
        output.textColor = DocumentPanel.colorFromName(current);
    }

    /** Walk backward from {@code cursor} to the first character that is not a letter or digit. */
    public static int findWordStart(String text, int cursor)
    {
        // A cursor at or past the end returns -1 at once. For "ab cd" with cursor 4 the loop
        // passes 'd' and 'c' and stops on the space, returning 2; if every character back to the
        // start is a letter or digit, the loop runs out and -1 is returned.
        if (cursor >= text.length())
        {
            return -1;
        }

        for (; cursor >= 0; cursor--)
        {
            char character = text.charAt(cursor);
            if (!Character.isLetter(character) && !Character.isDigit(character))
            {
                break;
            }
        }
        return cursor;
    }

    /** Complete a partial word by matching against the word list. If multiple matches exist,
      * their common prefix is returned in lower case. Otherwise the match gets a trailing space. */
    public static String completeWord(String partial, String[] words)
    {
        // Empty input is returned unchanged, and with no match the partial is returned as given.
        if (partial.length() <= 0)
        {
            return partial;
        }

        boolean first = true;
        String pattern = partial.toLowerCase();
        // For "ca" against {"Cat", "Car", "dog"}: the first match gives "Cat " (original case plus
        // a space); "Car" then trims both to the shared prefix, giving "ca". A single match keeps
        // its case and trailing space.
        String bestMatch = partial;

        for (int index = 0; index < words.length; index++)
        {
            if (words[index].toLowerCase().startsWith(pattern))
            {
                String match = words[index];
                if (!first)
                {
                    bestMatch = bestMatch.toLowerCase();
                    match = match.toLowerCase();
                    int length = bestMatch.length();
                    int matchLength = match.length();

                    // Both strings are cut to the shorter length before comparing; since each
                    // starts with the lower-case pattern, the shrinking loop below stops at or
                    // before the pattern's length.
                    if (length > matchLength)
                    {
                        bestMatch = bestMatch.substring(0, matchLength);
                        length = matchLength;
                    }
                    else
                    {
                        match = match.substring(0, length);
                    }

                    while (!match.equals(bestMatch))
                    {
                        length--;
                        match = match.substring(0, length);
                        bestMatch = bestMatch.substring(0, length);
                    }
                }
                else
                {
                    bestMatch = match + ' ';
                    first = false;
                }
            }
        }

        return bestMatch;
    }

    // --- String expansion helpers ---

    /** Find a target string at a position that is not escaped. */
    private static int indexOfUnescaped(String text, String target, int start)
    {
        // Each hit that DocumentPanel.isEscaped reports as escaped is skipped by searching again
        // one character later; -1 when no unescaped occurrence remains.
        int pos;
        for (pos = text.indexOf(target, start); pos >= 0 && DocumentPanel.isEscaped(text, pos);
             pos = text.indexOf(target, pos + 1))
        {
        }

        return pos;
    }

    /** Find the tag range containing the given position, or null. */
    private static int[] findTagRange(String text, int position)
    {
        // Tags are scanned left to right: each begins at an unescaped StringDecoder token 2246 and
        // ends at the first unescaped token 591 after it, or at the next opening if that comes
        // first, or at the end of the text. Both ends are inclusive; the first range covering the
        // position wins, and null comes back once an opening lies past the position.
        int endPos;
        for (int startTag = indexOfUnescaped(text, StringDecoder.decode(2246), 0); startTag >= 0;
             startTag = indexOfUnescaped(text, StringDecoder.decode(2246), endPos + 1))
        {
            if (position < startTag)
            {
                return null;
            }

            int closeBracket = indexOfUnescaped(text, StringDecoder.decode(591), startTag + 1);
            int nextOpen = indexOfUnescaped(text, StringDecoder.decode(2246), startTag + 1);
            endPos = text.length();

            if (closeBracket >= 0)
            {
                endPos = closeBracket;
            }

            if (nextOpen >= 0 && nextOpen < endPos)
            {
                endPos = nextOpen;
            }

            if (startTag <= position && endPos >= position)
            {
                return new int[] {startTag, endPos};
            }
        }

        return null;
    }

    /** Drop tagged characters and underscores, turn '#' into spaces, then unescape the result. */
    public static String cleanText(String raw)
    {
        // Each position is tested with findTagRange on its own, so characters inside any tag range
        // are dropped. For "a#b_c" with no tags the buffer becomes "a bc" before
        // DocumentPanel.unescapeSpecial runs on it.
        StringBuffer result = new StringBuffer(raw.length());
        int pos = 0;

        for (pos = 0; pos < raw.length(); pos++)
        {
            if (findTagRange(raw, pos) == null)
            {
                char ch = raw.charAt(pos);
                if (ch == '#')
                {
                    ch = ' ';
                }

                if (ch != '_')
                {
                    result.append(ch);
                }
            }
        }

        return DocumentPanel.unescapeSpecial(result.toString());
    }

    /** Check whether the character at position is ']' or an upper-case letter. */
    private final boolean isTagBoundary(String text, int position)
    {
        // Out-of-range positions, including -1 when a tag starts the text, count as no boundary.
        if (position >= 0 && position < text.length())
        {
            return text.charAt(position) == ']' ? true :
                   (text.charAt(position) >= 'A' && text.charAt(position) <= 'Z');
        }

        return false;
    }

    /** Walk backward from position to check whether the text there belongs to a preceding tag. */
    private final boolean isPrecededByTag(String text, int position)
    {
        // Scans leftward: separators are skipped (an escaped one also skips the character before
        // it), an unescaped underscore means the text belongs to a tag, and any other character
        // ends the scan with false. Reaching the start of the text also gives false.
        for (int pos = position - 1; pos >= 0; pos--)
        {
            boolean escaped = DocumentPanel.isEscaped(text, pos);
            switch (text.charAt(pos))
            {
                case ' ':
                case ',':
                case '.':
                case ':':
                    if (escaped)
                    {
                        pos--;
                    }

                    continue;
                case '_':
                    if (!escaped)
                    {
                        return true;
                    }

                    break;
                // At one of these two marker characters the enclosing tag decides: a ']' or
                // capital letter just before the marker means true, a token 595 inside the tag
                // means false, and otherwise the scan resumes to the left of the tag.
                case '\u00a7':
                case '\u00b0':
                    if (escaped)
                    {
                        return false;
                    }

                    int[] tag = findTagRange(text, pos);
                    if (tag == null)
                    {
                        return false;
                    }

                    if (isTagBoundary(text, pos - 1))
                    {
                        return true;
                    }

                    int origin = indexOfUnescaped(text, StringDecoder.decode(595), tag[0]);
                    if (origin >= 0 && origin < tag[1])
                    {
                        return false;
                    }

                    // Jumping to the tag start lets the loop's decrement continue from the
                    // character before the tag.
                    pos = tag[0];
                    break;
                default:
                    return false;
            }
        }

        return false;
    }

    // --- Status notification ---

    /** Notify the user, at most once per 5 seconds, by sound or by a message.
      * @param type 0 selects modeA/modeB, any other value modeC/modeD. */
    public void notifyStatus(int type, String text)
    {
        // lastWarnTime starts at -1, so the first call always passes the five-second check. A
        // sound takes precedence over a message, and when neither flag for the type is set the
        // timestamp is left alone, so a later call can still notify.
        long currentTime = System.currentTimeMillis();

        if (lastWarnTime < currentTime - 5000L)
        {
            boolean soundEnabled = type == 0 ? modeA : modeC;
            boolean browserEnabled = type == 0 ? modeB : modeD;
            int messageId = type == 0 ? 17 : 20;

            if (soundEnabled)
            {
                try
                {
                    // The timestamp is set before playing, so even a failed sound counts toward
                    // the five-second gap.
                    lastWarnTime = currentTime;
                    AppController.appendLog(StringDecoder.decode(7151));
                    app.playSound(ConsoleWindow.defaultMessage);
                }
                catch (Exception e)
                {
                    AppController.appendLog(e.toString());
                }
            }
            else if (browserEnabled)
            {
                lastWarnTime = currentTime;
                AppController.appendLog(StringDecoder.decode(7157));
                // The template chosen by messageId (17 for type 0, otherwise 20) has StringDecoder
                // token 1917 replaced with the given text before it is dispatched under this
                // window's title.
                app.dispatchMessage(title,
                    DocumentPanel.replaceLiteral(app.getMessage(messageId),
                                                 StringDecoder.decode(1917), text));
            }
        }
    }

    // --- Command execution ---

    /** Show a line of text in the output panel. */
    public void runCommand(String command)
    {
        // Plain display: no caption or suffix, the opening marker left at its default unless the
        // text starts with a home token, and the history flag set for the output panel.
        executeCommand(command, "", "", false, true, false);
    }

    /** Format a command line with its path markers and append it, with optional
      * prefix and suffix, to the output panel. */
    public void executeCommand(String command, String caption, String suffix,
                               boolean force, boolean history, boolean silent)
    {
        // Runs first so the window is at least as wide as the preview before new text lays out.
        refreshLayout();

        // Repaint the extra button and preview after 1, 2, 4, ... commands.

        if (pressCount < pressLimit && pressCount++ >= nextRefresh)
        {
            if (extraButton != null)
            {
                extraButton.setLabel(extraButton.getLabel());
                extraButton.repaint();
            }

            if (preview != null)
            {
                preview.repaint();
            }

            // nextRefresh doubles after each repaint, so repaints fall on calls 2, 3, 5, 9, 17 and
            // so on; with pressLimit at 65536 the last one comes when nextRefresh is 32768.
            nextRefresh <<= 1;
        }

        // Both markers start as the same default token; force swaps the opening one for
        // currentPath, and a command starting with token 7046 or token 595 uses homePath for both,
        // overriding force.
        String open = StringDecoder.decode(7044);
        String close = StringDecoder.decode(7044);

        try
        {
            if (force)
            {
                open = currentPath;
            }

            if (command.startsWith(StringDecoder.decode(7046)))
            {
                close = homePath;
                open = homePath;
            }

            if (command.startsWith(StringDecoder.decode(595)))
            {
                close = homePath;
                open = homePath;
            }
        }
        catch (Exception ex)
        {
        }

        // Split off a leading prefix from the command.

        String remainder = "";
        // Four cases: a leading token 595 keeps the text whole; a separator at position 0 is
        // dropped; with no separator and an opening marker other than currentPath, everything up
        // to and including the first token 362 becomes the remainder. Otherwise the text up to and
        // including the separator becomes the remainder; with no separator this leaves the
        // remainder empty and the command unchanged.
        int separatorPos = command.indexOf(StringDecoder.decode(446));

        if (command.startsWith(StringDecoder.decode(595)))
        {
            // keep command unchanged
        }
        else if (separatorPos == 0)
        {
            command = command.substring(1);
        }
        else if (separatorPos == -1 && !open.equals(currentPath))
        {
            if (!command.startsWith(StringDecoder.decode(595)) &&
                command.indexOf(StringDecoder.decode(362)) != -1)
            {
                remainder = command.substring(0, command.indexOf(StringDecoder.decode(362)) + 1);
                command = command.substring(command.indexOf(StringDecoder.decode(362)) + 1);
            }
        }
        else
        {
            remainder = command.substring(0, command.indexOf(StringDecoder.decode(446)) + 1);
            command = command.substring(command.indexOf(StringDecoder.decode(446)) + 1);
        }

        // Mark the own name and the application's highlight words.

        command = replaceWord(command, shortName, lowerName);

        // Each highlight word from the application is marked in turn; a null list from the
        // application or no application at all skips this step.
        Vector associatedWords = app != null ? app.getHighlightWords() : null;
        if (associatedWords != null)
        {
            for (int index = 0; index < associatedWords.size(); index++)
            {
                command = replaceKeyword(command, (String) associatedWords.elementAt(index));
            }
        }

        // The displayed line is the opening marker, the remainder, then the closing marker ahead
        // of the command text, each marker preceded by token 2246 and followed by its own token.
        command = "" + StringDecoder.decode(2246) + open + StringDecoder.decode(7050) +
                  remainder + StringDecoder.decode(2246) + close +
                  StringDecoder.decode(7053) + command;

        // Any caption or suffix text switches the output panel to compact mode with the two affix
        // tokens; with neither, the affixes are cleared and noCaption is passed on.
        boolean hasCaption = caption.length() + suffix.length() > 0;

        boolean noCaption = !hasCaption;

        output.setCompact(hasCaption);
        output.setAffixes(hasCaption ? StringDecoder.decode(7056) : null,
                          hasCaption ? StringDecoder.decode(7122) : null);

        output.setCaption("" + caption + command + suffix, history, noCaption);
    }

    /** Mark a keyword in a command string. */
    private final String replaceKeyword(String text, String keyword)
    {
        // Using the keyword as its own replacement means a match ends exactly after the keyword
        // when the text agrees.
        return replaceWord(text, keyword, keyword);
    }

    /** Mark all word-aligned occurrences of a word in a string, except where escaped
      * or part of a preceding tag. The replacement word sets how far a match extends. */
    private final String replaceWord(String text, String original, String replacement)
    {
        // One-character or empty words are never marked. Matching is case-insensitive, done on a
        // lower-cased copy while inserting into the original text, so positions stay aligned.
        if (original.length() <= 1)
        {
            return text;
        }

        String searchTerm = original.toLowerCase();
        String replacementTerm = replacement.toLowerCase();
        int searchPos = text.toLowerCase().indexOf(searchTerm);

        while (searchPos != -1)
        {
            int[] tagRange = findTagRange(text, searchPos);

            // Because && binds tighter than ||, a match at position 0 is marked without the tag
            // and escape checks. Elsewhere the match needs a non-alphanumeric character before it,
            // or must sit four characters into a tag with an underscore two characters before it,
            // and must pass both the preceding-tag and escape checks.
            if (searchPos == 0 ||
                (!Character.isLetterOrDigit(text.charAt(searchPos - 1)) ||
                 tagRange != null && searchPos - 4 == tagRange[0] &&
                 text.charAt(searchPos - 2) == '_') &&
                !isPrecededByTag(text, tagRange == null ? searchPos : tagRange[0]) &&
                !DocumentPanel.isEscaped(text, searchPos))
            {
                if (tagRange != null)
                {
                    // Inside a tag the start marker goes before the whole tag and the search skips
                    // past the tag's end, adding one for the inserted character.
                    text = DocumentPanel.insertAt(text, StringDecoder.decode(602), tagRange[0]);
                    searchPos = tagRange[1] + 2;
                }
                else
                {
                    text = DocumentPanel.insertAt(text, StringDecoder.decode(602), searchPos);
                    searchPos++;
                    // The replacement decides how far the mark extends. With shortName "serv" and
                    // lowerName "server", a match in "server up" is followed by "server", so the
                    // closing marker goes after the full word instead of after "serv".
                    int matchEnd = searchPos + replacementTerm.length();

                    if (matchEnd <= text.length() &&
                        text.substring(searchPos, matchEnd).toLowerCase()
                            .equals(replacementTerm))
                    {
                        searchPos = searchPos + replacementTerm.length();
                    }
                    else
                    {
                        // Skip to the end of the matched word.

                        char wordChar = text.charAt(searchPos++);
                        // Otherwise the scan runs to the end of the word, stepping back onto the
                        // first non-alphanumeric character; a word running to the end of the text
                        // leaves searchPos at the length, so no closing marker is added.
                        while (Character.isLetterOrDigit(wordChar) && searchPos < text.length())
                        {
                            wordChar = text.charAt(searchPos++);
                        }

                        if (!Character.isLetterOrDigit(wordChar))
                        {
                            searchPos--;
                        }
                    }
                }

                // Close the marked section.

                if (searchPos > 0 && searchPos < text.length())
                {
                    // A following underscore gets token 2243 as the closing marker, anything else
                    // token 602, the same token used to open the mark.
                    String nestChar = text.charAt(searchPos) == '_' ?
                        StringDecoder.decode(2243) : StringDecoder.decode(602);
                    text = DocumentPanel.insertAt(text, nestChar, searchPos);
                }
            }

            if (searchPos != -1)
            {
                // Searching from searchPos + 1 steps over the closing marker just inserted.
                searchPos = text.toLowerCase().indexOf(searchTerm, searchPos + 1);
            }
        }

        return text;
    }

    // --- Core behavior ---

    public String getWindowName()
    {
        return title;
    }

    /**
     * Editability doubles as the window's active state: showResult locks the field and enableInput
     * unlocks it, and handleCommand and load refuse to send while it is locked.
     */
    public boolean isInputEditable()
    {
        return input.isEditable();
    }

    /** Lock the input field showing the given text. If the window is visible, replace the
      * list area with a close button; otherwise show the output detached. Returns true when
      * no objects or handlers are pending. */
    public boolean showResult(String documentType)
    {
        // Locking the field with the given text marks the session as finished; lastCommand is
        // cleared and saveOnExit turned off, so dispose reports the -4096 status instead of the
        // window geometry.
        input.setEditable(false);
        input.setBackground(Color.lightGray);
        input.setText(documentType);

        lastCommand = "";
        saveOnExit = false;

        app.pruneCaches();

        // popOut is true only when no pending objects or handlers remain; the dismiss listener
        // then gets no window reference.
        boolean popOut = pendingObjects.size() + pendingHandlers.size() == 0;

        if (isVisible())
        {
            ActionButton closeButton = new ActionButton(app, app.getMessage(118));
            Dimension buttonSize = new Dimension(150, 40);

            ActionButton.activate(closeButton);
            closeButton.setFont(DocumentPanel.getStyledFont(false, false, 18));

            Container buttonPanel = new FixedSizePanel(buttonSize);
            buttonPanel.setLayout(new GridLayout());
            closeButton.addListener(new DismissListener(app, title,
                popOut ? null : this, null));
            buttonPanel.add(closeButton);

            // A second child in inputPanel is the detail panel at index 0, removed so only the
            // output stays.
            if (inputPanel.countComponents() > 1)
            {
                inputPanel.remove(0);
            }

            listPanel.removeAll();
            listPanel.add(buttonPanel);
        }
        else
        {
            // A hidden window shows its output detached under the title instead of swapping in a
            // close button.
            output.showDetached(title);
        }

        AppController.validateComponent(this);

        return popOut;
    }

    /** Let the application refresh this window. */
    public void refresh()
    {
        if (app != null)
        {
            app.refreshWindow(this);
        }
    }

    /** Focus the command input field. */
    public void focusInput()
    {
        if (input != null)
        {
            input.requestFocus();
        }
    }

    /** Reset the panels and make the command input field editable again. */
    public void enableInput()
    {
        // Detail panel, list items, theme and output state are reset before the field is unlocked.
        resetPanels();

        // Only a locked field is emptied, which drops the text showResult put there; text typed
        // into an editable field is kept.
        if (!input.isEditable())
        {
            input.setText("");
        }

        input.setEditable(true);
        input.setBackground(Color.white);

        // Re-enables the geometry report in dispose that showResult turned off.
        saveOnExit = true;

        updateTitle();
    }

    /**
     * panelIndex must be 0 or 1, the length of listPanels; a slot left null (the extra list when
     * none was added) makes these list methods do nothing.
     */
    public void setListItem(String itemKey, int panelIndex)
    {
        if (listPanels[panelIndex] != null)
        {
            listPanels[panelIndex].addItem(itemKey);
        }
    }

    public void clearList(int panelIndex)
    {
        if (listPanels[panelIndex] != null)
        {
            listPanels[panelIndex].clearItems();
        }
    }

    /**
     * Only the first item equal to the key is replaced; a null replacement leaves the list
     * unchanged.
     */
    public void replaceListItem(String itemKey, ImageWrapper replacement, Integer scrollTarget, int panelIndex)
    {
        if (listPanels[panelIndex] == null || replacement == null)
        {
            return;
        }

        for (int index = 0; index < listPanels[panelIndex].itemCount(); index++)
        {
            if (listPanels[panelIndex].getItem(index).equals(itemKey))
            {
                listPanels[panelIndex].setItem(index, replacement, scrollTarget);
                break;
            }
        }
    }

    /**
     * Only the first item equal to the key gets the button, and a null button is ignored.
     */
    public void setListItemAction(String itemKey, ImageWrapper button, int panelIndex)
    {
        if (listPanels[panelIndex] == null || button == null)
        {
            return;
        }

        for (int index = 0; index < listPanels[panelIndex].itemCount(); index++)
        {
            if (listPanels[panelIndex].getItem(index).equals(itemKey))
            {
                listPanels[panelIndex].setItem(index, button);
                break;
            }
        }
    }

    /**
     * Only the first item equal to the key has its flag set.
     */
    public void setListItemFlag(String itemKey, boolean enabled, int panelIndex)
    {
        if (listPanels[panelIndex] != null)
        {
            for (int index = 0; index < listPanels[panelIndex].itemCount(); index++)
            {
                if (listPanels[panelIndex].getItem(index).equals(itemKey))
                {
                    listPanels[panelIndex].setFlag(index, enabled);
                    break;
                }
            }
        }
    }

    /** Widen the window to the preview's fixed width if it is narrower. */
    public void refreshLayout()
    {
        // The window is only ever widened: for example a 400-pixel-wide window with the 468-pixel
        // preview set in the constructor becomes 468 wide; a wider window is left alone.
        if (preview == null)
        {
            return;
        }

        Dimension size = getSize();
        Dimension fixedSize = preview.getFixedSize();

        if (size.width < fixedSize.width)
        {
            size.width = fixedSize.width;

            setSize(size);

            // After the resize, the frame, name list and both document panes are laid out and
            // repainted so the new width shows at once.
            doLayout();
            show();
            repaint();

            listPanels[0].repaint();
            preview.pane.repaint();
            output.pane.repaint();
        }
    }

    /**
     * A locked input field refuses every command without consulting either handler. Otherwise load
     * runs only when AppController.submitCommand returns false, and the result is true when either
     * of them took the command.
     */
    public boolean handleCommand(String input, boolean filter, boolean immediate)
    {
        if (isInputEditable() &&
            (AppController.submitCommand(app, this, this, output, input, filter) ||
             load(input, filter, immediate)))
        {
            return true;
        }

        return false;
    }

    /**
     * Old-style AWT action dispatch: buttons are recognised by identity, the input field's text
     * arrives as the argument, and any other ActionButton's argument is run as a command.
     */
    public boolean action(Event event, Object argument)
    {
        if (event.target == input)
        {
            if (isInputEditable())
            {
                // The tab-cycle position and the field are reset before the command runs, so a
                // refused long command is put back by load itself.
                recentIndex = -1;
                input.setText("");

                if (handleCommand(app.encodeText(argument.toString()), true, false))
                {
                    return true;
                }
            }
        }
        else if (event.target == closeButton)
        {
            // The close request is rate limited, and the window is refreshed only when it was
            // actually sent.
            if (isThrottleExpired())
            {
                app.sendRequest(title, StringDecoder.decode(7011));

                refresh();
            }
            return true;
        }
        else if (event.target == dismissButton || event.target == applyButton)
        {
            // Dismiss and apply share a handler; the two requests differ only in their token, and
            // the refresh happens even when throttled.
            if (isThrottleExpired())
            {
                app.sendRequest(title,
                    event.target == applyButton ? StringDecoder.decode(5572) : StringDecoder.decode(7017));
            }

            refresh();
            return true;
        }
        else if (event.target == saveButton)
        {
            if (isThrottleExpired())
            {
                // Holding shift while clicking save sends the alternative request token 7033.
                if (event.shiftDown())
                {
                    app.sendRequest(title, StringDecoder.decode(7033));
                }
                else
                {
                    app.sendRequest(title, StringDecoder.decode(6805));
                }
            }

            refresh();
            return true;
        }
        else if (event.target == choiceButton)
        {
            // Act on the entry selected in the choice.

            String selectedLabel = choice.getSelectedItem();
            // Labels starting with token 7038 are ignored. Indices below app.frameCount send a
            // request with the label appended to token 6797, and later entries are handed to
            // app.selectMode.
            int selectedIndex = choice.getSelectedIndex();

            if (selectedLabel.startsWith(StringDecoder.decode(7038)))
            {
                return true;
            }

            if (selectedIndex < app.frameCount)
            {
                app.sendRequest(title,
                    StringDecoder.decode(6797) + selectedLabel);
            }
            else
            {
                app.selectMode(selectedLabel);
            }

            refresh();
            return true;
        }
        else if (event.target == extraButton)
        {
            // The click is turned into an action from listPanels[1] whose command is token 7042
            // plus the label; actionPerformed then takes its first character as the key into
            // keyMap.
            if (listPanels[1] != null)
            {
                actionPerformed(new ActionEvent(listPanels[1], 0,
                    StringDecoder.decode(7042) + extraButton.getLabel()));
            }

            return true;
        }

        // Other ActionButtons run their argument as a command without input filtering and with the
        // immediate flag set.
        return event.target instanceof ActionButton ? handleCommand(String.valueOf(argument), false, true) : super.action(event, argument);
    }

    /** Returns true when more than 2 seconds have elapsed since the last
      * request, and updates the timestamp if so. */
    private final boolean isThrottleExpired()
    {
        // One timestamp guards close, dismiss, apply and save together. With a request sent at
        // 1000 ms, a click at 2500 ms is refused and one at 3100 ms is accepted, since 2100
        // exceeds 2000.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastRunTime > 2000L)
        {
            lastRunTime = currentTime;
            return true;
        }

        return false;
    }

    /**
     * Compares the trimmed command with each history entry; the trailing placeholder has time -1
     * and never matches, and only entries stored less than 5000 ms ago count.
     */
    private final boolean wasRecentlyEntered(String command)
    {
        long currentTime = System.currentTimeMillis();

        for (int index = 0; index < history.size(); index++)
        {
            if (command.equals(history.elementAt(index)))
            {
                long timestamp = ((Long) historyTimes.elementAt(index)).longValue();

                if (timestamp > 0L && currentTime - timestamp < 5000L)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true when the command was sent or handled locally, and false when it was too long,
     * empty or a repeat.
     */
    public boolean load(String command, boolean viaInput, boolean system)
    {
        output.setActive(true);
        command = command.trim();

        if (command.length() > maxLength)
        {
            // An overlong command shows message 69 and goes back into the input field so it can be
            // shortened.
            output.showText(app.getMessage(69));
            input.setText(command);
        }
        else
        {
            boolean isLocal = false;
            // commandType is the lower-cased command with token 3447 replaced by token 362; it is
            // what gets compared with lastCommand and with the local command names.
            String commandType = DocumentPanel.replaceLiteral(command.toLowerCase(),
                StringDecoder.decode(3447), StringDecoder.decode(362));

            // Ignore a repeat of the last command or of one entered within the last five seconds.

            if (lastCommand.equals(commandType) || wasRecentlyEntered(command))
            {
                // A refused repeat still resets the history cursor to the newest slot.
                historyPos = 1;

                return false;
            }

            // Empty commands are caught here, after the repeat check; an empty command equals the
            // empty lastCommand, so it is usually already refused above.
            if (command.length() == 0)
            {
                return false;
            }

            if (inputFilter != null)
            {
                // The filter may rewrite the command; lastCommand still records the unfiltered
                // commandType.
                command = inputFilter.filter(command, viaInput, system);
            }

            // Only non-system commands longer than one character become lastCommand; anything else
            // clears it, so a following command is not blocked as a repeat.
            if (!system && command.length() > 1)
            {
                lastCommand = commandType;
            }
            else
            {
                lastCommand = "";
            }

            if (!command.startsWith(StringDecoder.decode(470)))
            {
                // Prefix the command with the names selected in the name list.

                String[] names = listPanels[0].getNames();

                // Commands not starting with token 470 are prefixed when the name list has
                // selected names and is not in single mode: the names are joined with token 2254,
                // the last character of the joined string is cut off, and the result sits between
                // token 2239 and token 446.
                if (names.length != 0 && !listPanels[0].isSingle())
                {
                    String prefix = "";

                    for (int index = 0; index < names.length; index++)
                    {
                        prefix = prefix + names[index] + StringDecoder.decode(2254);
                    }

                    command = StringDecoder.decode(2239) +
                        prefix.substring(0, prefix.length() - 1) +
                        StringDecoder.decode(446) + command;
                }
            }
            else if (commandType.equals(StringDecoder.decode(6819)))
            {
                // Commands starting with token 470 may toggle a notification flag; these four are
                // only echoed locally and never sent to the application.
                modeA = !modeA;
                runCommand(modeA ? StringDecoder.decode(6825) : StringDecoder.decode(6833));
                isLocal = true;
            }
            else if (commandType.equals(StringDecoder.decode(6842)))
            {
                modeB = !modeB;
                runCommand(modeB ? StringDecoder.decode(6849) : StringDecoder.decode(6864));
                isLocal = true;
            }
            else if (commandType.equals(StringDecoder.decode(6880)))
            {
                modeC = !modeC;
                runCommand(modeC ? StringDecoder.decode(6887) : StringDecoder.decode(6903));
                isLocal = true;
            }
            else if (commandType.equals(StringDecoder.decode(6920)))
            {
                modeD = !modeD;
                runCommand(modeD ? StringDecoder.decode(6928) : StringDecoder.decode(6951));
                isLocal = true;
            }
            else if (commandType.equals(StringDecoder.decode(6975)) ||
                     commandType.equals(StringDecoder.decode(6988)))
            {
                // Pause and lock exclude each other; unlike the four flags above, these toggles do
                // not set isLocal, so the command is still sent.
                pauseMode = !pauseMode;
                lockMode = false;
                runCommand(pauseMode ? app.getMessage(50) : app.getMessage(51));
            }
            else if (commandType.equals(StringDecoder.decode(6992)) ||
                     commandType.equals(StringDecoder.decode(7007)))
            {
                lockMode = !lockMode;
                pauseMode = false;
                runCommand(lockMode ? app.getMessage(52) : app.getMessage(51));
            }

            if (viaInput)
            {
                // Only commands from the input field enter the arrow-key history.
                hideMessage(command);
            }

            // Only send when the command was not handled locally and the input field is editable.

            if (command != null && !isLocal && isInputEditable())
            {
                // The filtered command is sent under this window's title.
                app.sendRequest(title, command);
            }

            return true;
        }

        return false;
    }

    /** Record a command in the history, keeping at most about 20 entries. */
    public void hideMessage(String command)
    {
        // The history always ends in an empty placeholder whose time is -1. When more than 20
        // entries exist the oldest is dropped first, so the vectors stay at 21 entries: 20
        // commands plus the placeholder.
        if (history.size() > 20)
        {
            history.removeElementAt(0);
            historyTimes.removeElementAt(0);
        }

        // The placeholder is overwritten with the decoded command and its time, then a fresh
        // placeholder is appended.
        history.setElementAt(app.decodeText(command), history.size() - 1);
        historyTimes.setElementAt(new Long(System.currentTimeMillis()), historyTimes.size() - 1);

        history.addElement("");
        historyTimes.addElement(new Long(-1L));

        // Resets the arrow-key cursor to the placeholder.
        historyPos = 1;
    }

    /**
     * Actions come from the two list panels, the output panel or other components. The action
     * command must hold at least one character: its first character is a key and the rest its
     * argument.
     */
    public void actionPerformed(ActionEvent e)
    {
        refresh();

        // Forget the last command after 15 seconds.

        long currentTime = System.currentTimeMillis();

        // lastCommand is forgotten 15 seconds after the last list-panel command, so the same
        // command can be sent again: one sent at 0 s blocks repeats until a later action after 15
        // s clears it.
        if (lastCommandTime > 0L && currentTime - lastCommandTime > 15000L)
        {
            lastCommandTime = -1L;
            lastCommand = "";
        }

        // Split the action command into a key char and the remaining parameter text.

        String actionCommand = e.getActionCommand();
        char key = actionCommand.charAt(0);
        String argument = actionCommand.substring(1);

        if (e.getSource() == listPanels[1])
        {
            // Without a keyMap the extra list cannot turn keys into commands, so its actions are
            // dropped.
            if (listPanels[1].keyMap == null)
            {
                return;
            }

            String commandStr =
                (String) listPanels[1].keyMap.get("" + key);
            if (commandStr != null)
            {
                commandStr = commandStr + argument;

                // The key's command prefix plus the argument is sent only when it differs from
                // lastCommand.
                if (!lastCommand.equals(commandStr))
                {
                    lastCommand = commandStr;

                    app.sendRequest(title, commandStr);
                    lastCommandTime = currentTime;
                }
            }
        }
        else if (e.getSource() == listPanels[0])
        {
            if (key == 'r' || key == 'R' || key == 'm' || key == 'M')
            {
                // Bit 1 is ActionEvent.SHIFT_MASK: shift-clicking an r/R/m/M entry inserts the
                // argument into the input field instead of sending token 4770 plus the argument.
                if ((e.getModifiers() & 1) != 0)
                {
                    setLabel(argument);
                }
                else
                {
                    String commandStr = StringDecoder.decode(4770) + argument;

                    if (!lastCommand.equals(commandStr))
                    {
                        app.sendRequest(title, commandStr);

                        lastCommand = commandStr;
                        lastCommandTime = currentTime;
                    }
                }
            }
            else if (key == 'L')
            {
                // An 'L' action is run as a command made of token 6808 and the argument.
                handleCommand(StringDecoder.decode(6808) + argument, false, true);
            }
        }
        else if (e.getSource() == output)
        {
            // Clicked output text goes into the input field only when showOnLoad is false.
            if (!showOnLoad)
            {
                setLabel(argument);
            }
        }
        else
        {
            // Any other source is turned into an old-style Event carrying the same modifiers and
            // routed through action.
            Event evt = new Event(e.getSource(), 0, e.getActionCommand());
            evt.modifiers = e.getModifiers();
            action(evt, e.getActionCommand());
        }
    }

    /** Insert text into the command input field at the current caret position. */
    public void setLabel(String text)
    {
        // Does nothing while the field is locked.
        if (!isInputEditable())
        {
            return;
        }

        int position = input.getCaretPosition();
        String existing = input.getText();
        int length = existing.length();

        // A space is added when the field's last character, not the one before the caret, is a
        // letter or digit and the text does not start with token 362. With "hi" and the caret at
        // 2, inserting "bob" gives "hi bob" and puts the caret at 6.
        if (length > 0 && Character.isLetterOrDigit(existing.charAt(length - 1)) &&
            !text.startsWith(StringDecoder.decode(362)))
        {
            text = ' ' + text;
        }

        String currentText = existing.substring(0, position) + text +
                             existing.substring(position);

        input.setText(currentText);
        input.setCaretPosition(position + text.length());
    }

    /**
     * Move-to-front over exactly 11 slots, which initHistory fills. An existing entry moves to
     * slot 0 with the ones above it shifting down; a new command pushes everything down and drops
     * slot 10. For [a, b, c, …] pushing c gives [c, a, b, …].
     */
    public void pushRecent(String command)
    {
        int lastIndex = 10;

        int index;
        for (index = 0; index < 11; index++)
        {
            if (recentCommands.elementAt(index).equals(command))
            {
                lastIndex = index;
                break;
            }
        }

        for (index = lastIndex; index > 0; index--)
        {
            recentCommands.setElementAt(recentCommands.elementAt(index - 1), index);
        }

        recentCommands.setElementAt(command, 0);
        // Tab cycling restarts from the most recent command.
        recentIndex = -1;
    }

    /**
     * select and format only forward to AppController with altBuckets and buckets as the shared
     * store.
     */
    public void select(String category, int value)
    {
        AppController.addTimedEntry(altBuckets, buckets, category, value);
    }

    public String format(int category, long value)
    {
        return AppController.findRecentElement(altBuckets, buckets, category, value);
    }

    // --- Event handling ---

    public void processEvent(AWTEvent e)
    {
        // A closing window is turned into an old-style Event with the same id, which equals
        // Event.WINDOW_DESTROY, so handleEvent ends up calling dispose.
        if (e.getSource() == this && e instanceof WindowEvent &&
            e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            handleEvent(new Event(null, WindowEvent.WINDOW_CLOSING, null));
        }
        else
        {
            super.processEvent(e);
        }
    }

    /**
     * Every event is first offered to the application while keyPending is set; then arrow keys,
     * Enter, Tab, Escape and Ctrl+A in the input field are handled here, and other window events
     * refresh, dispose or pass focus loss to the output.
     */
    public boolean handleEvent(Event event)
    {
        int historyCount = history.size();

        if (event.id == Event.KEY_ACTION_RELEASE)
        {
            keyPending = true;
        }

        if (keyPending &&
            app.handleKeyEvent(this, event.id, event.key, event.modifiers))
        {
            keyPending = false;
            return true;
        }

        // Up and down arrows walk through the command history.

        if (event.id == Event.KEY_ACTION && event.target == input)
        {
            // historyPos counts back from the end, with 1 meaning the placeholder. With history
            // ["ls", "cd", ""], UP saves the typed text into the placeholder and shows "cd", UP
            // again shows "ls" and a third UP is ignored; DOWN steps back, ending on the saved
            // text.
            if (event.key == Event.UP && historyCount > historyPos)
            {
                if (historyPos == 1)
                {
                    history.setElementAt(input.getText(), historyCount - 1);
                }

                historyPos++;
                input.setText(
                    (String) history.elementAt(historyCount - historyPos));
                return true;
            }
            else if (event.key == Event.DOWN && historyPos > 1)
            {
                historyPos--;
                input.setText(
                    (String) history.elementAt(historyCount - historyPos));
                return true;
            }
        }

        if (event.id == Event.KEY_PRESS && event.target == input)
        {
            // Enter (key 10) submits the field's text through action.
            if (event.key == 10)
            {
                action(event, input.getText());
            }
            else if (event.key == 9 || event.key == 27)
            {
                if (!event.shiftDown() && event.key == Event.TAB)
                {
                    // Cycle through the recent commands.

                    String nextCommand;

                    // recentIndex runs from -1 to 10 and wraps, control reversing the direction;
                    // empty slots are skipped, and -1 stands for no recent command.
                    do
                    {
                        if (event.controlDown())
                        {
                            recentIndex--;

                            if (recentIndex < -1)
                            {
                                recentIndex = 10;
                            }
                        }
                        else
                        {
                            recentIndex++;

                            if (recentIndex > 10)
                            {
                                recentIndex = -1;
                            }
                        }

                        nextCommand = recentIndex >= 0 ?
                            (String) recentCommands.elementAt(recentIndex) : "";
                    } while (nextCommand.equals("") && recentIndex >= 0);

                    String inputLower = input.getText().toLowerCase();

                    // When the input starts with token 6802, 6805 or 595, the recent command
                    // replaces the text up to and including the first token 446 and the rest is
                    // kept; without that separator the text is replaced entirely. Any other input
                    // is appended after the recent command.
                    if (inputLower.startsWith(StringDecoder.decode(6802)) ||
                        inputLower.startsWith(StringDecoder.decode(6805)) ||
                        inputLower.startsWith(StringDecoder.decode(595)))
                    {
                        int separatorIndex = inputLower.indexOf(StringDecoder.decode(446));

                        if (separatorIndex != -1)
                        {
                            nextCommand = nextCommand + input.getText().substring(separatorIndex + 1);
                        }
                    }
                    else
                    {
                        nextCommand = nextCommand + input.getText();
                    }

                    input.setText(nextCommand);
                    input.setCaretPosition(input.getText().length());
                }
                else
                {
                    completeAtCaret(input, listPanels[0].getCompletions());
                }
                return true;
            }
            else if (event.key == 1 && event.controlDown())
            {
                input.selectAll();
                return true;
            }
        }
        else if (event.id != Event.WINDOW_MOVED && event.id != Event.WINDOW_DEICONIFY &&
                 event.id != Event.WINDOW_EXPOSE && event.id != Event.GOT_FOCUS)
        {
            // Events other than moves, de-iconify, exposes and focus gains get these specific
            // reactions; a Tab released on the choice refreshes the window.
            if (event.id == Event.LOST_FOCUS)
            {
                output.onFocusLost();
            }
            else if (event.id == Event.KEY_RELEASE && event.target == choice && event.key == 9)
            {
                refresh();
            }
            else if (event.id == Event.WINDOW_DESTROY)
            {
                dispose();
            }
        }
        else if (event.target != choice && event.target != choiceButton &&
                 event.target != dismissButton && event.target != saveButton &&
                 event.target != closeButton && event.target != infoButton &&
                 event.target != applyButton && event.target != extraButton &&
                 !(event.id == Event.GOT_FOCUS && event.target == input))
        {
            // Moves, de-iconify, exposes and focus gains refresh the window unless they target the
            // choice, a dialog button, or are focus gains on the input field.
            refresh();
        }

        return super.handleEvent(event);
    }

    public boolean isReady()
    {
        return false;
    }

    // --- Input completion helpers ---

    /** Complete the word at the current caret position from an array of names. */
    private static void completeAtCaret(InputField field, String[] names)
    {
        // Only the text before the caret is completed; the text after it is kept, and the caret
        // goes to the end of the completed part.
        int caret = field.getCaretPosition();
        String history = field.getText();

        String prefix = history.substring(0, caret);
        String suffix = history.substring(caret);

        String result = completeLastWord(names, prefix);

        field.setText(result + suffix);
        field.setCaretPosition(result.length());
    }

    /** Complete the last word in a command string by matching against a name array.
      * Returns the modified command string with the completed word appended. */
    public static String completeLastWord(String[] names, String command)
    {
        // Phase 0 takes word starts at spaces, phase 1 at any non-alphanumeric character. Within a
        // phase the start moves further left while the completion adds nothing, so names made of
        // several words can match. With {"Alice"}, "hi al" becomes "hi Alice "; "hi,al" has no
        // space, so phase 1 gives "hi,Alice ".
        if (command.length() <= 0)
        {
            return command;
        }

        String pattern = "";
        int index = -1;

        for (int phase = 0; phase < 2; phase++)
        {
            index = command.length();

            do
            {
                if (phase == 0)
                {
                    index = command.lastIndexOf(' ', index - 1);
                }
                else
                {
                    index = findWordStart(command, index - 1);
                }

                // A start of -1 means the candidate is the whole command; phase 0 then falls
                // through to phase 1.
                if (index < 0)
                {
                    index = -1;
                }

                pattern = completeWord(command.substring(index + 1), names);
            }
            while (index > 0 && pattern.length() == command.length() - index - 1);

            if (index >= 0)
            {
                break;
            }
        }

        // Text up to and including the boundary is kept, and the completion replaces the rest.
        command = (index < 0 ? "" : command.substring(0, index + 1)) + pattern;
        return command;
    }

    // --- Constructors ---

    public ConsoleWindow(String name, AppController parent, int displayMode, int width,
                         int height, int x, int y)
    {
        this(name, parent, displayMode, width, height, x, y, 0, null, false);
    }

    /**
     * The panel tree is built here, but mainPanel is attached to the frame only by setEmbedded.
     * Any exception is printed and logged, which can leave the window partly built.
     */
    public ConsoleWindow(String name, AppController parent, int displayMode, int width,
                         int height, int x, int y, int backgroundIndex,
                         String serverProfile, boolean usePreview)
    {
        // Both bucket arrays have four slots with slot 2 left null; they are only handed to
        // AppController by select and format.
        buckets = new Vector[] {new Vector(), new Vector(), null,
                                new Vector()};

        altBuckets = new Vector[] {new Vector(), new Vector(),
                                   null, new Vector()};
        busy = false;
        keyPending = true;
        maxLength = 4096;
        initialLocation = -1;
        initialSize = -1;
        initialState = -1;
        theme = null;
        detached = false;
        pendingObjects = new Vector();
        pendingHandlers = new Hashtable();
        saveOnExit = true;
        imageWidth = -1;
        eventListener = new FloatingPanelController(parent, this);

        try
        {
            startTime = System.currentTimeMillis();

            setLayout(new ConstraintLayout(64, 5, 20));

            outerPanel = new Panel();
            outerPanel.setLayout(new ConstraintLayout(64, 5, 20));

            innerPanel = new Panel();
            innerPanel.setLayout(new BorderLayout());

            outerPanel.add(innerPanel);
            add(outerPanel);

            mainPanel = new Panel(new BorderLayout());
            commandPanel = new Panel(new BorderLayout());
            inputPanel = new Panel(flowLayout = new ConstraintLayout());
            listPanel = new ImagePanel(new BorderLayout());

            // app and title are set before the panels that read them, including updateViewFlags,
            // which tests the title.
            app = parent;
            title = name;

            if (usePreview)
            {
                preview = new DocumentPanel(app, 0, 0, true, true,
                    false, null, this, this);
                // The preview is fixed at 468 by 60; refreshLayout widens the window to this
                // width.
                preview.setFixedSize(468, 60);
                preview.autoScroll2 = true;
                mainPanel.add(StringDecoder.decode(2266), preview);
            }

            Color initialFillColor = null;

            output = new DocumentPanel(app, 2000, 10000,
                               false, false, false, null, this, this);

            output.setShadowBase(Color.gray);
            output.setFlags(false, false, true, false);
            output.setOwnerFrame((Frame) this);

            output.pane.configure(app, false, false, 14);

            profile = serverProfile;

            if (profile != null)
            {
                // With a server profile the list background colour is resolved from it using
                // backgroundIndex; without one it stays null.
                initialFillColor = output.resolveColor(profile, (ImageWrapper) null, backgroundIndex);
            }

            updateViewFlags();

            // Must run before any history or tab-cycle use, since those index into the pre-filled
            // slots.
            initHistory();
            buildCommandRow();

            mainPanel.add(StringDecoder.decode(355), commandPanel);
            commandPanel.add(StringDecoder.decode(355), inputPanel);
            commandPanel.add(StringDecoder.decode(2272), listPanel);
            inputPanel.add(output);

            bottomPanel = new Panel(new BorderLayout());
            rightPanel = new Panel(new BorderLayout());
            mainPanel.add(StringDecoder.decode(2862), bottomPanel);
            bottomPanel.add(StringDecoder.decode(355), rightPanel);

            listPanels[0] = new ColorUtil(app, this, 2,
                Color.lightGray, false, false, false, this);

            // 200 pixels wide while alone; addExtraPanel narrows it to 140 and removeExtraPanel
            // restores 200.
            listPanels[0].setPreferredSize(200, 80);

            choicePanel = new Panel(new BorderLayout());

            choiceButton = ActionButton.create(StringDecoder.decode(6794), true);
            choiceButton.setFont(smallFont);
            choiceButton.addListener((ActionListener) this);

            dismissButton = ActionButton.create(app.getMessage(73), true);
            dismissButton.setFont(boldFont);
            dismissButton.addListener((ActionListener) this);

            saveButton = ActionButton.create(app, "", true);
            saveButton.setFont(boldFont);
            saveButton.addListener((ActionListener) this);

            closeButton = ActionButton.create(app.getMessage(111), true);
            closeButton.setFont(boldFont);
            closeButton.addListener((ActionListener) this);

            // Unlike the other buttons, the info button targets this window with token 6797 plus
            // the session key text, the same prefix the choice button sends for frame entries.
            infoButton = ActionButton.create(app.getSessionKeyText(), true);
            infoButton.setFont(boldFont);
            infoButton.setActionTarget(this,
                StringDecoder.decode(6797) + app.getSessionKeyText());

            applyButton = ActionButton.create(app.getMessage(74), true);
            applyButton.setFont(smallFont);
            applyButton.addListener((ActionListener) this);

            buttonGrid = new Panel(new GridLayout(1, 2, 4, 4));
            buttonRow = new Panel(new BorderLayout());
            buttonRow.add(buttonGrid);
            rightPanel.add(StringDecoder.decode(2272), buttonRow);

            // Panel holding the choice button with spacers around it.

            buttonPanel = new Panel(new BorderLayout());
            buttonPanel.add(StringDecoder.decode(355), choiceButton);
            buttonPanel.add(StringDecoder.decode(2266), TabButton.create(3, 3));
            buttonPanel.add(StringDecoder.decode(2272), TabButton.create(3, 3));
            buttonPanel.add(StringDecoder.decode(2862), TabButton.create(3, 3));
            buttonPanel.add(StringDecoder.decode(2318), TabButton.create(3, 3));

            choice = new LazyChoice();

            choicePanel.add(choice, StringDecoder.decode(355), 0);
            choicePanel.add(StringDecoder.decode(2862), buttonPanel);
            rightPanel.add(StringDecoder.decode(355), listPanels[0]);

            setFont(largeFont);

            resize(width, height);
            move(x, y);

            // Remember the initial size and location, packed into one int each.

            initialSize = width + (height << 16);
            // For 640 by 480 the packed size is 640 + 480 × 65536 = 31457920; dispose compares the
            // same packing, which keeps the two values apart while width and x stay below 65536.
            initialLocation = x + (y << 16);

            output.setVisibleRows(displayMode);
            // Saved so dispose can report the visible rows only when they changed.
            initialState = displayMode;

            setBackgrounds(initialFillColor);

            // Registered last, after all panels exist; dispose removes the property change
            // listener.
            AppController.propertyChanges.addPropertyChangeListener(eventListener);
            mainPanel.addComponentListener(eventListener);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

            AppController.appendLog(ex.toString());
        }
    }

    /** Fill the recent command slots and start the history. */
    private final void initHistory()
    {
        // recentCommands needs all 11 slots present because pushRecent and Tab cycling address
        // them by index up to 10.
        for (int index = 0; index < 11; index++)
        {
            recentCommands.addElement("");
        }

        // The initial empty placeholder with time -1 is the slot hideMessage fills and the UP key
        // saves typed text into.
        history.addElement("");
        historyTimes.addElement(new Long(-1L));
    }

    private final void buildCommandRow()
    {
        setInputField(new CommandField());
    }

    /** Set the command input field to the specified field component. */
    public void setInputField(InputField field)
    {
        // A previous field is removed from mainPanel before the new one is placed in the same
        // region, so only one input field is ever attached.
        if (input != null)
        {
            mainPanel.remove(input.asComponent());
        }

        input = field;

        field.setBackground(Color.white);
        field.setForeground(Color.black);
        field.attach(this);

        // The reflective boolean setter is called with false on both the field and the frame.
        invokeBooleanSetter(field);
        invokeBooleanSetter(this);

        mainPanel.add(StringDecoder.decode(2272), field.asComponent());
    }

    /** Reflectively call a boolean method, looked up by name, with false on the given object.
      * Failures are only logged. */
    public static void invokeBooleanSetter(Object component)
    {
        // The class is looked up by name once and cached in methodClass; the method is looked up
        // on every call. A missing class becomes a NoClassDefFoundError, which the Exception
        // handler does not catch, while failures of getMethod or invoke are only logged.
        try
        {
            Class[] paramTypes = new Class[] {Boolean.TYPE};
            Object[] args = new Object[] {Boolean.FALSE};
            Class clazz = methodClass;

            if (clazz == null)
            {
                try
                {
                    clazz = Class.forName(StringDecoder.decode(6728));
                }
                catch (ClassNotFoundException cnfe)
                {
                    throw new NoClassDefFoundError(cnfe.getMessage());
                }

                methodClass = clazz;
            }

            clazz.getMethod(StringDecoder.decode(6747), paramTypes).invoke(component, args);
        }
        catch (Exception ex)
        {
            AppController.appendLog(StringDecoder.decode(6776) + ex);
        }
    }

    /** Update the output panel's background flags from the window name and text. */
    public void updateViewFlags()
    {
        // The first flag is set when the title contains token 6695 or 6702 or the output text
        // contains token 6707; the second depends only on token 6717 in the output text.
        output.setBackgroundEnabled(
            title.indexOf(StringDecoder.decode(6695)) >= 0 ||
            title.indexOf(StringDecoder.decode(6702)) >= 0 ||
            output.getText().indexOf(StringDecoder.decode(6707)) >= 0,
            output.getText().indexOf(StringDecoder.decode(6717)) >= 0);
    }

    /** Fill the detail panel from a node and refresh the layout if it changed. */
    public void showData(ConfigNode node)
    {
        // Re-layout and the change event happen only when fillDetail reports a change, which only
        // its last branch can report.
        if (fillDetail(node, detailPanel))
        {
            AppController.validateComponent(inputPanel);
            repaint();
            fireDataChanged();
        }
    }

    /** Fill the detail panel from a node. */
    public static boolean fillDetail(ConfigNode node, DetailPanel panel)
    {
        // Three node shapes: one carrying token 6656 sets the level, one carrying token 6679 sets
        // the alternative heading and body, and any other sets heading and body and then the item
        // from its sub-node. Without a panel nothing happens and false is returned.
        if (panel != null)
        {
            if (node.has(StringDecoder.decode(6656)))
            {
                panel.setLevel(node.getInt(StringDecoder.decode(3000)));
            }
            else if (node.has(StringDecoder.decode(6679)))
            {
                panel.setAltHeading(node.getString(StringDecoder.decode(3175)));
                panel.setBody(node.getString(StringDecoder.decode(3184)));
            }
            else
            {
                panel.setHeading(node.getString(StringDecoder.decode(3175)));
                panel.setBody(node.getString(StringDecoder.decode(3184)));

                return panel.setItem(node.getNode((Object) StringDecoder.decode(3153)).
                                 getString(StringDecoder.decode(208)),
                             node.getNode((Object) StringDecoder.decode(3153)).
                                 getInt(StringDecoder.decode(3164)));
            }
        }

        return false;
    }

    /** Close the detail panel. */
    public void hideDetail()
    {
        // Without a detail panel there is nothing to close and no event is fired.
        if (detailPanel != null)
        {
            detailPanel.close();
            fireDataChanged();
        }
    }

    /** Remove the detail panel and all list items and reset the theme. */
    public void resetPanels()
    {
        // The order matters: layoutItems(null, null) creates a theme, which is then dropped, so
        // the next detail panel starts from ColorTheme.create(). The indexed property change
        // carries this window as its new value.
        setDetailNode((ConfigNode) null);

        layoutItems((Vector) null, (Vector) null);

        theme = null;
        output.resetState();
        eventListener.reset();

        AppController.propertyChanges.fireIndexedPropertyChange(StringDecoder.decode(1669), 0,
            null, this);
    }

    /** Replace the detail panel with one for the given node, or remove it for null. */
    public void setDetailNode(ConfigNode node)
    {
        boolean needsLayout = false;

        // The detail panel always sits at index 0 in front of the output, so more than one child
        // means an old detail panel to remove.
        if (inputPanel.countComponents() > 1)
        {
            inputPanel.remove(0);
            needsLayout = true;
        }

        detailPanel = null;
        // A change event is fired after removal and again after a new panel is added, so listeners
        // see both steps.
        fireDataChanged();

        if (node != null)
        {
            // The theme built by applyTheme or updateTheme is reused when present.
            ColorTheme activeTheme = theme == null ? ColorTheme.create() : theme;

            detailPanel = new DetailPanel(app, this, node, activeTheme);

            inputPanel.add(detailPanel, 0);
            needsLayout = true;
            fireDataChanged();
        }

        if (needsLayout)
        {
            AppController.validateComponent(this);
        }
    }

    /** Load a node into the theme and update the detail panel. */
    public void applyTheme(ConfigNode node)
    {
        // applyTheme replaces the theme's values with load, where updateTheme merges; a null node
        // only repaints.
        if (node != null)
        {
            if (theme == null)
            {
                theme = new ColorTheme();
            }

            theme.load(node);

            if (detailPanel != null)
            {
                detailPanel.applyTheme();
                fireDataChanged();
            }
        }

        repaint();
    }

    /** Return true if the detail panel exists and is visible. */
    public boolean isDetailVisible()
    {
        return detailPanel == null ? false : detailPanel.isVisible();
    }

    /** Merge a node into the theme and lay out the items again. */
    public void updateTheme(ConfigNode node)
    {
        // Rebuilds the buttons from the remembered lists; if none were set, the list panel is just
        // emptied.
        if (node != null)
        {
            if (theme == null)
            {
                theme = new ColorTheme();
            }

            theme.merge(node);
            layoutItems(leftList, rightList);
        }

        repaint();
    }

    /** Lay out the given item and row lists as buttons in the list panel. */
    public void layoutItems(Vector leftItems, Vector rightItems)
    {
        // Remembered for updateTheme. A null left list, or two empty lists, empties the list
        // panel; a non-null left list must come with a non-null right list.
        leftList = leftItems;
        rightList = rightItems;

        if (theme == null)
        {
            theme = new ColorTheme();
        }

        Vector existingButtons = rowPanels;

        if (leftItems == null || leftItems.size() <= 0 && rightItems.size() <= 0)
        {
            listPanel.removeAll();

            AppController.validateComponent(this);
            return;
        }
        else
        {
            // The background uses shade 9, so the theme must supply at least ten shades.
            listPanel.setBackground(theme.getShades()[9]);

            // Two containers for left and right aligned buttons.

            Container leftPanel;
            Container rightPanel;

            // Three children mean the left container, spacer and right container from an earlier
            // call, which are emptied and reused.
            if (listPanel.getComponentCount() == 3)
            {
                leftPanel = (Container) listPanel.getComponent(0);
                rightPanel = (Container) listPanel.getComponent(2);

                leftPanel.removeAll();
                rightPanel.removeAll();
            }
            else
            {
                leftPanel = newContainer();
                leftPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
                rightPanel = newContainer();
                rightPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

                listPanel.add(StringDecoder.decode(2318), leftPanel);
                listPanel.add(StringDecoder.decode(355), TabButton.create(1, 1));
                listPanel.add(StringDecoder.decode(2862), rightPanel);
            }

            // Shades are only applied when the containers are not Panels.

            listPanel.setShades(leftPanel instanceof Panel ? null : theme.getShades());

            // Plain items go left unless they match token 2867 with token 2880, in which case they
            // go right.
            for (int index = 0; index < leftItems.size(); index++)
            {
                ConfigNode item = (ConfigNode) leftItems.elementAt(index);
                ActionButton button = createItem(item, theme);

                if (item.matches(StringDecoder.decode(2867), StringDecoder.decode(2880)))
                {
                    rightPanel.add(button);
                }
                else
                {
                    leftPanel.add(button);
                }
            }

            // Rows carry an item sub-node plus value, duration and total time read as ints. The
            // previous row buttons are merged into a group with the new ones through
            // ActionButton.appendToGroup and then cleared.
            rowPanels = new Vector(rightItems.size());

            for (int index = 0; index < rightItems.size(); index++)
            {
                ConfigNode row = (ConfigNode) rightItems.elementAt(index);

                ConfigNode item = row.getNode((Object) StringDecoder.decode(2886));
                ActionButton button = createItem(item, theme);

                button.setValue(row.getInt(StringDecoder.decode(2893)));
                button.setDuration((long) row.getInt(StringDecoder.decode(2912)));
                button.setTotalTime((long) row.getInt(StringDecoder.decode(2933)));

                if (item.matches(StringDecoder.decode(2867), StringDecoder.decode(2880)))
                {
                    rightPanel.add(button);
                }
                else
                {
                    leftPanel.add(button);
                }

                rowPanels.addElement(button);

                if (existingButtons != null)
                {
                    existingButtons = ActionButton.appendToGroup(existingButtons, button);
                }
            }

            if (existingButtons != null)
            {
                ActionButton.clearGroup(existingButtons);
            }

            AppController.validateComponent(this);
        }
    }

    /** Create a button for an item node. */
    private final ActionButton createItem(ConfigNode node, ColorTheme theme)
    {
        ActionButton button = new ActionButton(app,
            node.getString(StringDecoder.decode(208)));

        // Gradient between the shades 20% in from each end of the palette.

        Color[] colors = theme.getShades();
        // With 10 shades, ratio is 20 / 10 = 2, so the gradient runs from shade 7 to shade 2.
        int ratio = (colors.length << 1) / 10;

        button.setGradient(colors[colors.length - ratio - 1], colors[ratio]);

        // Tooltip and action come from two fields of the node; the action string is what the
        // button later sends back to this window.
        button.setTooltipText(node.getString(StringDecoder.decode(2383)));
        button.setActionTarget(this, node.getString(StringDecoder.decode(2389)));
        button.setColorSet(theme.getTextColor(), theme.getFillColor(), theme.getEdgeColor());
        button.setPressedColors(theme.getPressedTextColor(), theme.getPressedFillColor(),
            theme.getPressedEdgeColor());

        return button;
    }

    /** Create a new Container, or a black Panel if that fails. */
    public static Container newContainer()
    {
        // Any Throwable from creating a Container, errors included, falls back to a black Panel.
        try
        {
            return new Container();
        }
        catch (Throwable t)
        {
            Panel panel = new Panel();

            panel.setBackground(Color.black);

            return panel;
        }
    }

    /** Set the maximum command length. */
    public void setInputLimit(int limit)
    {
        this.maxLength = limit;
    }

    /** Replace the choice control. */
    public void setChoice(Choice newChoice)
    {
        // The new choice takes its colours from the name list and the output before it replaces
        // the old one at index 0 of choicePanel.
        choice = newChoice;

        newChoice.setBackground(listPanels[0].panelColor);
        newChoice.setForeground(output.getBaseColor());

        choicePanel.remove(0);
        choicePanel.add(newChoice, StringDecoder.decode(355), 0);

        AppController.validateComponent(this);
    }

    /** Configure the window buttons based on the specified flags. */
    public void setButtons(boolean hasDismiss, boolean hasOneShot,
                           boolean hasClose, boolean hasInfo,
                           boolean hasHistory, int historyCount)
    {
        // A BorderLayout is used when none of dismiss, one-shot, close or info is wanted; the
        // history flag alone does not change the layout. Buttons go in the order save, info,
        // close, dismiss, apply.
        buttonRow.setLayout(!hasDismiss && !hasOneShot && !hasClose && !hasInfo ?
            new BorderLayout() : new FlowLayout(FlowLayout.CENTER, 3, 3));

        buttonGrid.removeAll();

        if (hasHistory)
        {
            updateHistoryButton(historyCount);

            buttonGrid.add(saveButton);
        }

        if (hasInfo)
        {
            buttonGrid.add(infoButton);
        }

        if (hasClose)
        {
            buttonGrid.add(closeButton);
        }

        if (hasDismiss)
        {
            buttonGrid.add(dismissButton);
        }

        if (hasOneShot)
        {
            buttonGrid.add(applyButton);
        }

        AppController.validateComponent(this);
    }

    /** Show a count on the save button. */
    public void updateHistoryButton(int count)
    {
        // The caption shows the count itself, and the tooltip text differs only between zero and
        // nonzero.
        if (saveButton != null)
        {
            String status = count == 0 ? StringDecoder.decode(2323) :
                                         StringDecoder.decode(2353);

            saveButton.setCaption("" + count);
            saveButton.setTooltip(0, status);
        }
    }

    /** Add the choice panel to the layout. */
    public void showChoice()
    {
        // The choice panel goes into the bottom panel's token 2272 region.
        bottomPanel.add(StringDecoder.decode(2272), choicePanel);
        AppController.validateComponent(this);
    }

    /** Add the extra list panel with its button, replacing an existing one. */
    public void addExtraPanel(Hashtable extraItems)
    {
        // Replaces any existing extra list first. keyMap maps one-character keys to the command
        // prefixes actionPerformed sends, and the two list widths of 140 and 180 replace the
        // single 200.
        if (listPanels[1] != null)
        {
            removeExtraPanel();
        }

        extraPanel = new Panel(new BorderLayout());
        extraButton = new Button(StringDecoder.decode(362));
        listPanels[1] = new ColorUtil(app, this, 1,
            Color.lightGray, false, false, false);
        listPanels[1].keyMap = extraItems;
        listPanels[0].setPreferredSize(140, 80);
        listPanels[1].setPreferredSize(180, 80);

        // Colours are copied from the name list so both lists match.
        listPanels[1].textColor = listPanels[0].textColor;
        listPanels[1].panelColor = listPanels[0].panelColor;
        listPanels[1].background = listPanels[0].background;
        listPanels[1].list.setBackground(listPanels[0].panelColor);

        extraPanel.add(StringDecoder.decode(2266), extraButton);
        extraPanel.add(StringDecoder.decode(355), listPanels[1]);
        rightPanel.add(StringDecoder.decode(2318), extraPanel);

        AppController.validateComponent(this);
    }

    /** Apply the given background color to each list panel. */
    public void setBackgrounds(Color fillColor)
    {
        // needsRedraw is set before repainting each list that exists.
        for (int index = 0; index < listPanels.length; index++)
        {
            if (listPanels[index] != null)
            {
                listPanels[index].background = fillColor;
                listPanels[index].needsRedraw = true;
                listPanels[index].repaint();
            }
        }
    }

    /** Remove the extra list panel from the layout. */
    public void removeExtraPanel()
    {
        // Also clears listPanels[1], which makes the list methods and actionPerformed ignore the
        // extra list from then on.
        if (extraPanel != null)
        {
            rightPanel.remove(extraPanel);

            extraPanel = null;
            extraButton = null;
            listPanels[1] = null;

            listPanels[0].setPreferredSize(200, 80);
            AppController.validateComponent(this);
        }
    }

    /**
     * Only stores the flag.
     */
    public void setDetached(boolean alwaysNew)
    {
        detached = alwaysNew;
    }

    /** Register a pending object. Handlers are kept by key; a replaced handler is cancelled. */
    public void addPendingObject(Object target)
    {
        // Handlers are keyed by getKey; a different handler already stored under the same key is
        // cancelled. Anything else is queued in pendingObjects until flushPending hands it back.
        if (target instanceof ActionHandler2)
        {
            Object existing = pendingHandlers.put(((ActionHandler2) target).getKey(), target);

            if (existing instanceof ActionHandler2)
            {
                ((ActionHandler2) existing).cancel();
            }
        }
        else
        {
            pendingObjects.addElement(target);
        }
    }

    /** Deliver a node to the handler registered under the key. With a null key,
      * the node goes to the only handler, if there is exactly one. */
    public void deliverData(String key, ConfigNode node)
    {
        // With a null key the node is delivered only when exactly one handler exists; an unknown
        // key is ignored.
        if (key == null)
        {
            if (pendingHandlers.size() == 1)
            {
                ((ActionHandler2) pendingHandlers.elements().nextElement()).deliver(node);
            }
        }
        else
        {
            ActionHandler2 handler = (ActionHandler2) pendingHandlers.get(key);
            if (handler != null)
            {
                handler.deliver(node);
            }
        }
    }

    /** Dispose the frame, release pending objects and report the window state. */
    public void dispose()
    {
        // The frame is disposed before the listeners are removed and the cache cleared; the
        // geometry report below still reads the size, location and row count afterwards.
        AppController.disposeWindows(this);
        super.dispose();

        AppController.propertyChanges.removePropertyChangeListener(eventListener);
        removeComponentListener(eventListener);

        cache.clear();
        cacheKeys.removeAllElements();

        AppController.appendLog(StringDecoder.decode(379) + pendingObjects.size() +
                     StringDecoder.decode(393) + pendingHandlers.size() +
                     StringDecoder.decode(399));

        // Whether anything was pending decides which status fields are reported below.
        boolean flushed = flushPending();

        if (saveOnExit)
        {
            int width = getSize().width;
            int height = getSize().height;
            int xPos = getLocation().x;
            int yPos = getLocation().y;
            int scrollPos = output.getVisibleRows();

            // -100 marks values that are unchanged.

            if (initialLocation == xPos + (yPos << 16))
            {
                // For a window created at (100, 50) and left there, the position is sent as -100
                // twice; moved to (120, 60) with size 640 by 480 and something flushed, the centre
                // (440, 300) is sent instead.
                xPos = -100;
                yPos = -100;
            }

            if (flushed)
            {
                if (xPos != -100 && yPos != -100)
                {
                    xPos += width / 2;
                    yPos += height / 2;
                }

                // When pending items were released, only the position is reported and the other
                // three values are sent as -100.
                app.sendStatus(title, -100, -100, -100, xPos, yPos);
            }
            else
            {
                // Otherwise size and rows are each reported only when changed, with -100 for
                // unchanged values.
                if (initialSize == width + (height << 16))
                {
                    width = -100;
                    height = -100;
                }

                if (scrollPos == initialState)
                {
                    scrollPos = -100;
                }

                app.sendStatus(title, scrollPos, width, height, xPos, yPos);
            }
        }
        else
        {
            // With saving turned off, as after showResult, a -4096 status with zeros is sent
            // instead of geometry.
            app.sendStatus(title, -4096, 0, 0, 0, 0);
        }

        // The disposed flag is set only after the status report.
        disposed = true;

        app.pruneCaches();
        ResourceCache.flush();
    }

    /** Hand pending objects back to the application and cancel pending handlers.
      * Returns true if there was anything to release. */
    public boolean flushPending()
    {
        // Objects are handed to app.removeTask oldest first. Each handler is removed from the
        // table by its key before it is cancelled, so the loop always ends.
        boolean flushed = false;

        while (pendingObjects.size() > 0)
        {
            Object task = pendingObjects.elementAt(0);
            pendingObjects.removeElementAt(0);
            app.removeTask(task);
            flushed = true;
        }

        while (pendingHandlers.size() > 0)
        {
            ActionHandler2 handler = (ActionHandler2) pendingHandlers.elements().nextElement();
            pendingHandlers.remove(handler.getKey());
            handler.cancel();
            flushed = true;
        }

        return flushed;
    }

    /** Get the content panel in embedded mode, otherwise null. */
    public Panel getContentPanel()
    {
        // Standalone windows return null; embedded ones return mainPanel, logging a message first
        // when it is missing.
        if (embedded)
        {
            if (mainPanel == null)
            {
                AppController.appendLog(StringDecoder.decode(364));
            }

            return mainPanel;
        }

        return null;
    }

    /** Mark the application as initialized and record a timestamp. */
    public static void markSessionTime(AppController app, long sessionTime)
    {
        // Marks the application initialized and records the time through recordTime.
        app.initialized = true;
        recordTime(sessionTime);
    }

    /** Add a timestamp to the set of recorded times. */
    public static void recordTime(long timestamp)
    {
        // Times are stored boxed in the shared DocumentPanel.openViews vector, and a value already
        // present is not added again.
        Long boxedTimestamp = new Long(timestamp);

        if (!DocumentPanel.openViews.contains(boxedTimestamp))
        {
            DocumentPanel.openViews.addElement(boxedTimestamp);
        }
    }

    /** Set up the frame for embedded or standalone use. */
    public void setEmbedded(boolean embedded, boolean shown)
    {
        // Must run once after construction: it attaches mainPanel, sets the colours and computes
        // the names replaceWord uses.
        this.embedded = embedded;

        setBackground(Color.lightGray);
        output.setBackgroundColor(Color.lightGray);
        input.setBackground(Color.white);
        listPanels[0].setBackground(Color.lightGray);

        // For a standalone window the profile archive is loaded once to resolve the output colour,
        // then the profile is cleared so it is not loaded again.
        if (!embedded && profile != null)
        {
            output.resolveColor(profile, app.loadArchive(profile, output.pane), -1);

            profile = null;
        }

        if (!embedded)
        {
            innerPanel.add(StringDecoder.decode(355), mainPanel);
        }
        else
        {
            setLayout(new BorderLayout());
        }

        // Only a standalone window can be shown, and only when asked.
        setShown(!embedded && shown);

        if (isShown())
        {
            show();
        }

        lowerName = app.currentLocation.toLowerCase();
        // shortName is the current location up to its first token 362, lower-cased and cut to four
        // characters; a location "Lobby" without that token gives "lobb", and lowerName is
        // "lobby".
        shortName = (app.currentLocation.indexOf(StringDecoder.decode(362)) == -1 ?
            app.currentLocation :
            app.currentLocation.substring(0, app.currentLocation.indexOf(StringDecoder.decode(362)))).
            toLowerCase();

        if (shortName.length() > 4)
        {
            shortName = shortName.substring(0, 4);
        }

        updateTitle();
    }

    /** Update the frame title. */
    public void updateTitle()
    {
        // Title is message 72, the window name, message 71 and the current location.
        setTitle(app.getMessage(72) + title + app.getMessage(71) +
            app.currentLocation);
    }

    /** Allocate the pixel buffer. */
    public void setDimensions(int width, int height)
    {
        // One byte per pixel; imageComplete only records a time when the buffer is exactly 8
        // bytes, for example an 8 by 1 or 2 by 4 image.
        pixels = new byte[width * height];
        imageWidth = width;
    }

    /**
     * The ImageConsumer callbacks for properties, colour model and hints are empty: the pixels are
     * stored raw, whatever the colour model.
     */
    public void setProperties(Hashtable properties)
    {
    }

    public void setColorModel(ColorModel model)
    {
    }

    public void setHints(int hints)
    {
    }

    /** Copy the given pixels into the buffer. */
    public void setPixels(int x, int y, int width, int height,
                          ColorModel model, byte[] data, int offset,
                          int stride)
    {
        // The source block is copied row-major into the buffer, offset by (x, y) and addressed
        // with imageWidth; setDimensions must have run first.
        for (int column = 0; column < width; column++)
        {
            for (int row = 0; row < height; row++)
            {
                pixels[x + column + (row + y) * imageWidth] =
                    data[row * stride + column + offset];
            }
        }
    }

    /** Copy the given pixels into the buffer, keeping the low byte of each. */
    public void setPixels(int x, int y, int width, int height,
                          ColorModel model, int[] data, int offset,
                          int stride)
    {
        for (int column = 0; column < width; column++)
        {
            for (int row = 0; row < height; row++)
            {
                // Only the low 8 bits of each int pixel are kept.
                pixels[x + column + (row + y) * imageWidth] =
                    (byte) data[row * stride + column + offset];
            }
        }
    }

    /** Stop consuming the image and record the timestamp held in its pixels. */
    public void imageComplete(int flags)
    {
        // The consumer detaches and clears imageSource whatever the status flags are, then turns
        // the buffer into a time.
        imageSource.removeConsumer(this);
        imageSource = null;

        recordTimeFromBytes(pixels);
    }

    /** Record a time decoded from an 8-byte little-endian buffer. */
    private static void recordTimeFromBytes(byte[] data)
    {
        // Buffers other than 8 bytes are ignored.
        if (data.length != 8)
        {
            return;
        }

        long timestamp = 0L;

        for (int index = 7; index >= 0; index--)
        {
            // Little-endian: data[0] is the lowest byte, so {1,0,0,0,0,0,0,0} gives 1 and
            // {0,1,0,0,0,0,0,0} gives 256. The & 255 stops negative bytes from sign-extending.
            timestamp = timestamp << 8 | data[index] & 255;
        }

        recordTime(timestamp);
    }

    // --- TextPanel, Context and LayoutHost methods ---

    public void setPrompt(String prompt)
    {
        // Prompts go to the name list.
        listPanels[0].setPrompt(prompt);
    }

    public Font getLargeFont()
    {
        return largeFont;
    }

    public DocumentPanel getOutput()
    {
        return output;
    }

    public ColorUtil getNameList()
    {
        return listPanels[0];
    }

    public boolean isDisposed()
    {
        return disposed;
    }

    /**
     * This window is its only member, in a new vector each call.
     */
    public Vector getWindowList()
    {
        Vector result = new Vector();
        result.addElement(this);

        return result;
    }

    /**
     * Goes straight to load, bypassing AppController.submitCommand and the editability check in
     * handleCommand, although load still checks editability before sending.
     */
    public boolean processCommand(String command, boolean trusted, boolean silent)
    {
        return load(command, trusted, silent);
    }

    // The room of a game opened from this channel (GameSession): the game window shows its text,
    // its input line and a status panel with the channel's name.

    public DocumentPanel getMessagePane()
    {
        // The game window shows this session's output panel.
        return output;
    }

    /** The game window's input line for the room: Enter runs its line as if typed here. */
    public void setOverlay(final TextHandle line)
    {
        ((javax.swing.JTextField) line).addActionListener(new ActionListener()
        {
            // Enter on the game line runs its text like the input field does: encoded, with
            // filtering on, then the line is cleared. The line must be a JTextField, since it is
            // cast to one.
            public void actionPerformed(ActionEvent event)
            {
                handleCommand(app.encodeText(line.getText()), true, false);
                line.setText("");
            }
        });
    }

    public LoadingBar getLoadingBar()
    {
        // A new bar labelled with the window title is made on every call.
        return new LoadingBar(new javax.swing.JLabel(title), null);
    }

    /** The game window closed: its text shows here again, and the window stays open. */
    public void release()
    {
        // The canvas takes back its own focus, event and parent roles, and the fixed size is
        // dropped, so the output lays out in this window again.
        output.canvas.setFocusComponent(output.canvas);
        output.canvas.setEventComponent(output.canvas);
        output.canvas.setParentComponent(output.canvas);
        output.setFixedSize(-1, -1);
        updateViewFlags();
        output.invalidate();
        validate();
    }

    /**
     * Reflects setShown and show, not the frame's visibility; setEmbedded sets it.
     */
    public boolean isShown()
    {
        return shown;
    }

    public void setShown(boolean shown)
    {
        this.shown = shown;
    }

    /**
     * super.show runs first, then the shown flag is set.
     */
    public void show()
    {
        super.show();

        setShown(true);
    }

    /**
     * Components are added one by one through addComponent, each going to index 0.
     */
    public void addComponents(Component[] components)
    {
        for (int index = 0; index < components.length; index++)
        {
            addComponent(components[index]);
        }
    }

    public void removeComponents(Component[] components)
    {
        for (int index = 0; index < components.length; index++)
        {
            removeComponent(components[index]);
        }
    }

    /**
     * Index 0 puts the component first among the container's children: the frame itself when
     * embedded, outerPanel otherwise.
     */
    public void addComponent(Component component)
    {
        if (embedded)
        {
            add(component, 0);
        }
        else
        {
            outerPanel.add(component, 0);
        }
    }

    /**
     * Removes from the same container addComponent used.
     */
    public void removeComponent(Component component)
    {
        if (embedded)
        {
            remove(component);
        }
        else
        {
            outerPanel.remove(component);
        }
    }

    public Dimension getContentSize()
    {
        return getSizeWithLists(true);
    }

    /**
     * Same size as getContentSize.
     */
    public Dimension getAvailableSize() { return getContentSize(); }

    /**
     * Embedded windows report the frame size. Otherwise the output size is used, and the loop
     * starts at index 1, so only the extra list's width is ever added: a 500-pixel output with the
     * 180-pixel extra list gives 680.
     */
    public Dimension getSizeWithLists(boolean includeExtra)
    {
        if (embedded)
        {
            return getSize();
        }

        Dimension docSize = getOutput().getSize();

        if (includeExtra)
        {
            for (int index = 1; index < listPanels.length; index++)
            {
                if (listPanels[index] != null)
                {
                    docSize.width += listPanels[index].getSize().width;
                }
            }

            return docSize;
        }

        return docSize;
    }

    /**
     * The frame itself when embedded, otherwise outerPanel.
     */
    public Container getContainer()
    {
        if (embedded)
        {
            return this;
        }

        return outerPanel;
    }

    /** Look up a name in the name list, ignoring case. When found, it is passed to the
      * list model with its index and true is returned. */
    public boolean contains(String name)
    {
        // Despite the name, the first case-insensitive match is removed from the model by value
        // and by index before true is returned.
        for (int index = 0; index < listPanels[0].model.values.size(); index++)
        {
            Object entry = listPanels[0].model.values.elementAt(index);

            if ((entry != null) && entry.toString().equalsIgnoreCase(name))
            {
                listPanels[0].model.removeValue(name);
                listPanels[0].model.removeAt(index);

                return true;
            }
        }

        return false;
    }

    /** Cache a node. Past 200 keys, one old key is dropped, preferring keys
      * not indexed by the name list. */
    public void cacheData(String key, ConfigNode data)
    {
        // Only a key not already cached is appended to the order, so replacing a value keeps its
        // place.
        if (cache.put(key, data) == null)
        {
            cacheKeys.add(key);

            for (int pass = 0; pass < 2; pass++)
            {
                boolean removeAny = pass > 0;

                // At most one key is dropped per call, keeping the cache at 200. The first pass
                // drops the oldest key the name list does not index; if every key is indexed, the
                // second pass drops the oldest. The new key comes last, so it goes only when all
                // older keys are indexed and it is not.
                if (cacheKeys.size() > 200)
                {
                    for (int index = 0; index < cacheKeys.size(); index++)
                    {
                        Object cachedKey = cacheKeys.elementAt(index);

                        if (removeAny || !listPanels[0].model.index.containsKey(cachedKey))
                        {
                            cache.remove(cachedKey);
                            cacheKeys.removeElementAt(index);
                            return;
                        }
                    }
                }
            }

            return;
        }
    }

    public ConfigNode getCachedData(String key)
    {
        // A null key returns null before reaching the Hashtable.
        if (key == null)
        {
            return null;
        }

        return (ConfigNode) cache.get(key);
    }

    public TextPanel getLayoutOwner()
    {
        return this;
    }

    public void fireDataChanged()
    {
        // The property named by token 347 goes out with null as old value and this window as new
        // value.
        AppController.propertyChanges.firePropertyChange(StringDecoder.decode(347), null, this);
    }

    public Color getPanelColor()
    {
        // The panel colour comes from the name list.
        return listPanels[0].panelColor;
    }

    public Color getBaseColor()
    {
        // The base colour comes from the output panel.
        return output.getBaseColor();
    }

    public void setHandler(LabelFormatter handler)
    {
        this.handler = handler;
    }

    public LabelFormatter getHandler()
    {
        return handler;
    }

    /** Set the input text filter, replacing any previously set one. */
    public void setInputFilter(InputFilter filter)
    {
        // A null filter makes load pass commands through unfiltered.
        this.inputFilter = filter;
    }
}
