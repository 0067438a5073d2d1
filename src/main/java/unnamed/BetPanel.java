/*
 * Builds and runs a Swing bet-amount panel in which a slider, a text field, step buttons and
 * preset buttons all edit one amount, `value`, which adjustAmount keeps between `minimum` and
 * `maximum`. The constructor only creates the managed component; calling buildPanel with a
 * non-null size lays out the layers and widgets. The outside setters store state and, when it
 * changed, call refreshButtons and then updateLabels, which recompute each button's alpha and each
 * label's text. User input goes through applyAmount or adjustAmount, which clamp the amount, move
 * the slider and refresh, while some button clicks instead call submit with `sessionId` and an
 * amount.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BetPanel extends BaseFrame implements ChangeListener, KeyListener, MouseListener
{
    /**
     * Three colours given as packed RGB ints, used as the base frame's button colours, as the
     * palette passed to setPalette and for the help button in setupIcons.
     */
    private static final Color[] chipColors =
    {
            new Color(14661816),
            new Color(10780029),
            new Color(7884880),
    };
    /**
     * Amount set through setSelected and submitted by the MAXBET and FRACTION buttons; together
     * with `balance` it decides which of those paired buttons is shown.
     */
    private int selected;
    /**
     * Shown in the MAXBET label and, when the range is fixed, in the amount field; a zero balance
     * switches the button pairs in refreshButtons.
     */
    private int balance;
    private int minimum;
    private int maximum;
    /**
     * When true, it changes the ALLIN, SLICE3 and MAXBET labels at the maximum and lets the DOUBLE
     * preset show at full alpha.
     */
    private boolean extended;
    /**
     * The amount being edited; adjustAmount clamps it into [minimum, maximum], and stateChanged
     * sets it from the slider position.
     */
    private int value;
    /**
     * Chooses the format in formatAmount; in keyReleased, mode 0 takes typed numbers as whole
     * units and other modes multiply them by 100.
     */
    private byte displayMode;
    /**
     * First argument to every submit call made from actionPerformed.
     */
    private long sessionId;
    /**
     * Chooses which preset group is enabled: HALF_AUTO, FRACTION_AUTO and DEFAULT_AUTO when false,
     * DOUBLE_AUTO, DOUBLE_1 and QUARTER when true.
     */
    private boolean autoMode;
    /**
     * Set only by activate and cleared by hidePanel and showLayer; while false, refreshButtons
     * gives every button alpha 0 and stateChanged ignores the slider.
     */
    private boolean active;
    /**
     * Slider position last handled by stateChanged, so a change event that reports the same
     * position again is ignored.
     */
    private int lastSliderValue;
    /**
     * One past the highest row index added by addRow; setRowCount removes row widgets at or above
     * its new count.
     */
    int itemCount;
    /**
     * True while keyReleased applies a non-Enter key, so updateLabels does not overwrite the text
     * the user is still typing.
     */
    private boolean editing;
    /**
     * Set by setAmountValue; a maximum below six times this value selects the linear slider
     * mapping. While it is 0, any non-negative maximum uses the other mapping.
     */
    private int rangeFactor;
    /**
     * Amount subtracted or added by DECREASE, INCREASE and clicks on the slider track.
     */
    private int stepAmount;
    /**
     * Clamped into the range by setTargetValue; the preset amounts are derived from it, and the
     * non-linear slider mapping uses three times it.
     */
    private int targetValue;

    /**
     * A null size makes buildPanel stop after creating `managed`. The enable flags are stored as
     * modeB and the visible flags as modeA, and the title is set only when a session is given.
     */
    public BetPanel(GameContext registry, GameSession context, String caption, Request data, SocketClient callback, boolean[] enableFlags, boolean[] visibleFlags)
    {
        super.buttonColors = chipColors;
        buildPanel(null, registry, context, caption, data, callback);
        this.modeB = enableFlags;
        this.modeA = visibleFlags;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        if(context != null)
        {
            this.setTitleText(StringTable.get(-1672));
        }
    }

    /**
     * With a null size it returns right after creating `managed` and leaves the fields and layers
     * untouched. Otherwise it resets the amount state and builds layers in this order: BACKGROUND1
     * (title, slider, step buttons, amount field, header), BACKGROUND2, MICROPANEL, then ROWS with
     * the preset buttons. Each beginLayer comes before the slots that are attached to that layer.
     */
    public void buildPanel(Dimension size, GameContext registry, GameSession context, String caption, Request data, SocketClient callback)
    {
        managed = new ManagedComponent(context, registry, caption, data, callback);

        if(size == null)
        {
            return;
        }

        this.addComponentListener(this);
        setPanelSize(size);

        // Initialize fields

        this.selected = 0;
        this.balance = 0;
        this.minimum = 0;
        this.maximum = 0;
        this.extended = false;
        this.value = 0;

        this.lastSliderValue = 0;
        this.displayMode = 0;
        this.itemCount = 0;

        // Main background

        beginLayer(BACKGROUND1);
        place(BACKGROUND1, 0, 0, 0, 0, 0, 0, false);
        setCanvasSize(284, 855);
        resizeTo(284, 855);
        this.addIconSlot(TITLE, 1, loadIcon(StringTable.get(-1839)), null, null, null, BACKGROUND1);
        place(TITLE, 0, 200, 583, 255, 1f, 0f, false);

        Rectangle r = this.boundsFor(SLIDER);
        // The slider runs from 0 to 100000000 so that positions map finely onto amounts;
        // adjustAmount and stateChanged read sl.getMaximum() rather than this constant.
        JSlider slider = new JSlider(0, 0, 100000000, 0);
        slider.setOpaque(false);
        // The mouse listener lets mouseClicked step the amount when the track is clicked, and the
        // change listener below sends drags to stateChanged.
        slider.addMouseListener(this);
        ComponentSlot slot = new ComponentSlot(1000, this.context, idFor(SLIDER), r.width, r.height, slider);
        slider.addChangeListener(this);
        this.addSlot(slot);
        this.attach(BACKGROUND1, SLIDER);
        place(SLIDER, 0, r.x, r.y, 255, 1.0f, 0f, false);

        // DECREASE and INCREASE take their positions from boundsFor, and because they have icon
        // images, createButton makes them icon slots.
        this.addButton(DECREASE, 1000, null, "", StringTable.get(2396), false, false, null, null);

        this.addButton(INCREASE, 1000, null, "", StringTable.get(19988), false, false, null, null);

        // The bounds are read before any existing AMOUNT widget is removed and the input field is
        // created under the same id.
        r = this.boundsFor(AMOUNT);
        this.removeWidget(AMOUNT);
        FocusTarget field = this.context.createInputField(1000, idFor(AMOUNT), "", 15, r.width, r.height, new Offset(0, 0), false);

        // Only a JTextField gets the font, key and mouse listeners; keyReleased parses its text
        // and mouseClicked selects all of it.
        if(field instanceof JTextField)
        {
            Font font = DocumentPanel.getStyledFont(true, false, 16);
            field.getComponent().setFont(font);
            field.setAlignmentX(1f);
            ((JTextField)field).addKeyListener(this);
            field.setHint(StringTable.startsWith(" U.\"3Q}%K!?*I?>?D7fG04E/mx\u001fimz\u001a4ba\u20e7bs", 40));
            ((JTextField)field).addMouseListener(this);
        }

        this.attach(BACKGROUND1, AMOUNT);
        place(AMOUNT, 0, r.x, r.y, 255, 1.0f, 0f, false);

        r = this.boundsFor(HEADER);
        this.addIconSlot(HEADER, 2, loadIcon(StringTable.get(-1814)), null, null, null, BACKGROUND1);
        place(HEADER, 0, r.x, r.y, 255, 1.0f, 0f, false);

        // Second background

        beginLayer(BACKGROUND2);
        place(BACKGROUND2, 0, 0, 0, 0, 0, 0, false);
        this.addIconSlot(PANEL, 1, loadIcon(StringTable.get(-1794)), null, null, null, BACKGROUND2);
        this.arrange();

        // Top left micro panel

        beginLayer(MICROPANEL);
        place(MICROPANEL, 0, 23, 16, 255, 1, 0, false);
        addIconSlot(BOOKMARK, 2, loadIcon(StringTable.get(-4473)), null, null, "", MICROPANEL);
        addIconSlot(HELP, 1000, loadIcon(StringTable.get(-4453)), null, null, "", MICROPANEL);
        addIconSlot(CANCEL, 1000, loadIcon(StringTable.get(-4428)), null, null, "", MICROPANEL);

        this.setVisible(true);

        this.setPalette(StringTable.get(-4409), chipColors);
        this.applyLayout();
        this.setCaption(StringTable.get(-1759));

        this.clearFocus();

        // ROWS begins here so that rows added later by addRow have a layer to attach to.
        beginLayer(ROWS);
        this.setLabels(StringTable.get(-1750), StringTable.get(-1730), StringTable.get(-1710), StringTable.get(-1691));
        // addTitleButtons ends with setAuto(false), which runs the first refreshButtons; every
        // button stays at alpha 0 until activate.
        addTitleButtons(1000);

        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.context.addListener(this);
        this.setVisible(true);
    }

    /**
     * A fixed layout table: y1 is the row of preset icons, y2 the row of action buttons and y4 the
     * row of step buttons, and any id not listed gets an empty rectangle at 0,0. Pairs share a
     * spot (FRACTION/MAXBET, SLICE3/ALLIN, HALF_AUTO/DOUBLE_AUTO, FRACTION_AUTO/DOUBLE_1,
     * DEFAULT_AUTO/QUARTER); refreshButtons enables the two in each pair under conditions that
     * exclude each other, so at most one is visible.
     */
    private final Rectangle boundsFor(int id)
    {
        int y2 = 637;
        int y1 = 571;
        int y4 = 593;

        return switch(id)
        {
            case SLICE2 ->  new Rectangle(74, y2, 124, 35);
            case FRACTION,
                    MAXBET ->  new Rectangle(201, y2, 124, 35);
            case SLIDER ->  new Rectangle(252, 593, 210, 30);
            case SLICE3,
                    ALLIN ->  new Rectangle(327, y2, 124, 35);
            case AMOUNT ->  new Rectangle(58, 595, 79, 26);
            case HEADER ->  new Rectangle(57, 592, 79, 26);
            case DECREASE ->    new Rectangle(131, y4, 24, 24);
            case INCREASE -> new Rectangle(371, y4, 24, 24);
            case QUARTER_AUTO ->  new Rectangle(164, y1, 0, 0);
            case HALF_AUTO,
                    DOUBLE_AUTO ->  new Rectangle(207, y1, 0, 0);
            case FRACTION_AUTO,
                    DOUBLE_1 ->  new Rectangle(250, y1, 0, 0);
            case DEFAULT_AUTO,
                    QUARTER ->  new Rectangle(293, y1, 0, 0);
            case DOUBLE ->  new Rectangle(336, y1, 0, 0);
            default -> new Rectangle(0, 0, 0, 0);
        };
    }

    /**
     * Looks up the button's position in boundsFor and attaches the button to BACKGROUND1 through
     * addPlacedButton.
     */
    public Widget addButton(int button, int buttonType, Color[] palette, String label, String icon, boolean isRadio, boolean isSelected, String checkedState, String uncheckedState)
    {
        Rectangle r = this.boundsFor(button);
        return this.addPlacedButton(button, buttonType, palette, r.x, r.y, r.width, r.height, label, icon, isRadio, isSelected, checkedState, uncheckedState);
    }

    /**
     * Places the button at 0,0 with the given size; addRow uses this and then positions each row
     * with place relative to ROWS.
     */
    public Widget addSizedButton(int button, int buttonType, Color[] palette, String label, String icon, Dimension size, boolean isRadio, boolean isSelected, String checkedState, String uncheckedState)
    {
        return this.addPlacedButton(button, buttonType, palette, 0, 0, size.width, size.height, label, icon, isRadio, isSelected, checkedState, uncheckedState);
    }

    public Widget addPlacedButton(int button, int buttonType, Color[] palette, int x, int y, int width, int height, String label, String icon, boolean isRadio, boolean isSelected, String checkedState, String uncheckedState)
    {
        return this.createButton(button, buttonType, palette, x, y, width, height, label, icon, isRadio, isSelected, checkedState, uncheckedState, BACKGROUND1);
    }

    /**
     * The ids that have images, DECREASE and INCREASE, become icon slots with no layer (-32769);
     * every other id becomes a ChipLabel in a ComponentSlot at the given offset. Each button then
     * gets a TextLine caption whose parent is the button's widget, and the button is attached to
     * layerKey unless layerKey is -32769.
     */
    public Widget createButton(int button, int buttonType, Color[] palette, int x, int y, int width, int height, String label, String icon, boolean isRadio, boolean isSelected, String checkedState, String uncheckedState, int layerKey)
    {
        {
            ImageWrapper iconButton = null;
            ImageWrapper iconChecked = null;
            ImageWrapper iconUnchecked = null;

            switch (button)
            {
                case DECREASE:
                    iconButton = loadIcon(StringTable.get(-2008));
                    iconChecked = loadIcon(StringTable.get(-1985));
                    iconUnchecked = loadIcon(StringTable.get(-1960));
                    break;

                case INCREASE:
                    iconButton = loadIcon(StringTable.get(-1935));
                    iconChecked = loadIcon(StringTable.get(-1913));
                    iconUnchecked = loadIcon(StringTable.get(-1889));
                    break;
            }

            // With a null palette the label keeps white text on black; a palette sets normal and
            // pressed colours and derives the third set with ChipLabel.shades.
            if(iconButton == null)
            {
                AppController bc = (AppController) this.getBetContext();
                Color foreground = Color.white;
                Color background = Color.black;
                ChipLabel comp = new ChipLabel(bc, "", foreground, background, background, background);

                if(palette != null)
                {
                    comp.setColors(palette, palette, ChipLabel.shades(palette));
                }

                comp.setText(icon);
                comp.filled = false;

                ComponentSlot slot = new ComponentSlot(buttonType, this.context, this.idFor(button), width, height, comp);
                slot.setOffset(new Offset(x, y));

                // A radio button is locked and wrapped in a ChoiceButton whose item and action
                // events come back to this panel; a plain button sends its actions straight to
                // actionPerformed.
                if(isRadio)
                {
                    comp.lock();
                    ChoiceButton choice = new ChoiceButton(comp, StringTable.get(-4144), StringTable.get(-4123), checkedState, uncheckedState, isSelected);
                    choice.addItemListener(this);
                    choice.setListener(this);
                }
                else
                {
                    comp.setListener(this);
                }

                // Ids SLICE_0 to SLICE_98 are the rows added by addRow.
                if(button >= SLICE_0 && button <= SLICE_98)
                {
                    comp.setCentered(true);
                }

                this.addSlot(slot);
            }
            else
            {
                // -32769 means "no layer", the same value the attach check near the end of this
                // method skips.
                this.addIconSlot(button, buttonType, iconButton, iconChecked, iconUnchecked, "", -32769);
            }
        }

        TextLine text;
        // Rows use size 12 with no background colour, SLICE and SLICE1 use size 12 on black, and
        // every other button uses size 14 on black.
        switch (button)
        {
            case SLICE:
            case SLICE1:
                text = new TextLine(buttonType + 1, label, 12, 1, Color.white, Color.black, width);
                break;

            case SLICE2:
            case FRACTION:
            case MAXBET:
            case SLICE3:
            case ALLIN:
            case DECREASE:
            case INCREASE:
                text = new TextLine(buttonType + 1, label, 14, 1, Color.white, Color.black, width);
                break;

            default:

                if(button >= SLICE_0 && button <= SLICE_98)
                {
                    text = new TextLine(buttonType + 1, label, 12, 0, Color.white, null, width);
                }
                else
                {
                    text = new TextLine(buttonType + 1, label, 14, 1, Color.white, Color.black, width);
                }
                break;
        }

        // Positioning text
        switch(button)
        {
            case SLICE2:
            case FRACTION:
            case DECREASE:
            case INCREASE:
                text.setOffset(new Offset(0, 0));
                break;
            // MAXBET, SLICE3 and ALLIN raise their caption 6 pixels; the others keep it at 0,0.
            case MAXBET:
            case SLICE3:
            case ALLIN:
                text.setOffset(new Offset(0, -6));
                break;
            default:
                text.setOffset(new Offset(0, 0));
                break;
        }

        // Needs the slot added by one of the two branches above to be registered under `button`,
        // because the caption takes its parent id from it.
        text.setParentId(this.widgetAt(button).getId());
        this.context.addComponent(text);

        if(layerKey != -32769)
        {
            this.attach(layerKey, button);
        }

        return this.widgetAt(button);
    }

    /**
     * Only buttons backed by a ChipLabel change colour. A null palette passes null for all three
     * colour sets, while a real palette derives the third set with shades.
     */
    public void setButtonColors(int buttonKey, Color[] palette)
    {
        Widget button = this.widgetAt(buttonKey);

        if(button instanceof ComponentSlot)
        {
            Component c = ((ComponentSlot) button).getComponent();

            if(c instanceof ChipLabel)
            {
                if(palette == null)
                {
                    ((ChipLabel) c).setColors(palette, palette, palette);
                }
                else
                {
                    ((ChipLabel) c).setColors(palette, palette, ChipLabel.shades(palette));
                }
            }
        }
    }

    /**
     * The change test compares against the full long, and the stored value keeps only its low 32
     * bits.
     */
    public void setSelected(long balance) {
        boolean changed = this.selected != balance;
        this.selected = (new Long(balance)).intValue();

        if(changed)
        {
            this.refreshButtons();
            this.updateLabels();
        }
    }

    /**
     * Same pattern as setSelected: refresh only when the value differs.
     */
    public void setBalance(long balance) {

        boolean changed = this.balance != balance;
        this.balance = (new Long(balance)).intValue();

        if(changed)
        {
            this.refreshButtons();
            this.updateLabels();
        }
    }

    /**
     * The only place in this class that sets `active`, so the panel stays invisible until this is
     * called.
     */
    public void activate() {
        this.active = true;
        this.refreshButtons();
        this.updateLabels();
    }

    /**
     * Shows BACKGROUND1 only while active, then gives each listed button an alpha: 0 when it is
     * disabled or the panel is inactive, otherwise 255, or 125 (dimmed) for a preset whose amount
     * is not strictly between minimum and maximum. For example, with targetValue 300, minimum 100
     * and maximum 450, FRACTION_AUTO's (300<<2)/3 = 400 gives 255 and DEFAULT_AUTO's 300*5/3 = 500
     * gives 125.
     */
    public void refreshButtons()
    {
        this.place(BACKGROUND1, 0, 0, 0, this.active? 255 : 0, 1, 0, false);

        int[] buttons =
        {
            SLICE3,
            ALLIN,
            SLIDER,
            FRACTION,
            MAXBET,
            INCREASE,
            DECREASE,
            DOUBLE_AUTO,
            DOUBLE_1,
            QUARTER,
            HALF_AUTO,
            FRACTION_AUTO,
            DEFAULT_AUTO,
            QUARTER_AUTO,
            DOUBLE,
        };

        int i = 0;
        // When minimum equals maximum, the slider and step buttons are hidden because nothing can
        // be adjusted.
        boolean fixedRange = this.maximum == this.minimum;
        boolean selectedAtMax = this.selected == this.maximum;
        // Decides which member of the FRACTION/MAXBET and SLICE3/ALLIN pairs is enabled.
        boolean disableButtons = this.selected == 0 || this.balance == 0;

        for(; i < buttons.length; i++)
        {
            boolean enabled;
            int alpha;

            switch(buttons[i])
            {
                case FRACTION:
                    enabled = disableButtons;
                    break;
                case SLIDER:
                case DECREASE:
                case INCREASE:
                    enabled = !fixedRange;
                    break;
                case MAXBET:
                    enabled = !disableButtons;
                    break;
                case SLICE3:
                    enabled = disableButtons && (!fixedRange || !selectedAtMax);
                    break;
                case ALLIN:
                    enabled = (!fixedRange || !selectedAtMax) && !disableButtons;
                    break;
                case QUARTER_AUTO:
                case DOUBLE:
                    enabled = true;
                    break;

                case HALF_AUTO:
                case FRACTION_AUTO:
                case DEFAULT_AUTO:
                    enabled = !this.autoMode;
                    break;

                case DOUBLE_AUTO:
                case DOUBLE_1:
                case QUARTER:
                    enabled = this.autoMode;
                    break;
                default:
                    enabled = false;
                    break;
            }

            switch (buttons[i])
            {
                case HALF_AUTO:
                    alpha = this.targetValue > this.minimum && this.targetValue < this.maximum ? 255 : 125;
                    break;
                case FRACTION_AUTO:
                    // (targetValue << 2) / 3 is four thirds of the target with integer division;
                    // the same value is used when the button is clicked.
                    alpha = (this.targetValue << 2) / 3 > this.minimum && (this.targetValue << 2) / 3 < this.maximum ? 255 : 125;
                    break;
                case DEFAULT_AUTO:
                    alpha = this.targetValue * 5 / 3 > this.minimum && this.targetValue * 5 / 3 < this.maximum ? 255 : 125;
                    break;

                case DOUBLE_AUTO:
                    alpha = this.targetValue > this.minimum && this.targetValue < this.maximum ? 255 : 125;
                    break;
                case DOUBLE_1:
                    // DOUBLE_1 uses one and a half times the target and QUARTER uses twice it,
                    // matching the amounts applied in actionPerformed.
                    alpha = this.targetValue * 3 / 2 > this.minimum && this.targetValue * 3 / 2 < this.maximum ? 255 : 125;
                    break;
                case QUARTER:
                    alpha = this.targetValue << 1 > this.minimum && this.targetValue << 1 < this.maximum ? 255 : 125;
                    break;
                case DOUBLE:
                    // DOUBLE is dimmed unless the extended flag is on and the range is not fixed.
                    alpha = ((this.extended && (this.maximum != this.minimum)) ? 255 : 125);
                    break;
                default:
                    alpha = 255;
                    break;
            }

            this.setButtonState(buttons[i], enabled && this.active ? alpha : 0);
        }
        // Clamps `value` to the possibly new range and moves the slider; an amount of 0 does not
        // call refreshButtons again.
        this.adjustAmount(0);
    }

    /**
     * The argument after alpha drops to 0 together with it, as in the hidden BACKGROUND1
     * placement.
     */
    private final void setButtonState(int button, int alpha)
    {
        Rectangle r = this.boundsFor(button);
        this.place(button, 0, r.x, r.y, alpha, alpha == 0 ? 0 : 1, 0, false);
    }

    public void setSessionId(long sessionId)
    {
        this.sessionId = sessionId;
    }

    /**
     * The label is a separate TextLine with id button+1, attached to the button and offset 7 down.
     * A null label removes it, a missing one is created, and one whose attach fails is removed
     * again.
     */
    public void setLabel(int button, String label)
    {
        Widget labelComponent = this.widgetAt(button + 1);

        if(label == null)
        {
            this.removeWidget(button + 1);
        }
        else if(labelComponent == null)
        {
            labelComponent = new TextLine(this.idFor(button + 1), 1000, label, 11, 1, Color.white, Color.black, -1);
            this.addSlot(labelComponent);

            if(!this.attach(button, button + 1))
            {
                this.removeWidget(button + 1);
            }
            labelComponent.setOffset(new Offset(0, 7));
        }

        if(labelComponent instanceof TextLine)
        {
            ((TextLine) labelComponent).setText(label);
        }
    }

    /**
     * Changing the range does not clamp targetValue again; only refreshButtons, through
     * adjustAmount(0), clamps `value`.
     */
    public void setMinimum(long minBalance)
    {
        boolean changed = this.minimum != minBalance;
        this.minimum = (new Long(minBalance)).intValue();

        if(changed)
        {
            this.refreshButtons();
            this.updateLabels();
        }
    }

    public void setMaximum(long maxBalance)
    {
        boolean changed = this.maximum != maxBalance;
        this.maximum = (new Long(maxBalance)).intValue();

        if(changed)
        {
            this.refreshButtons();
            this.updateLabels();
        }
    }

    /**
     * The XOR is true only when the flag actually changes.
     */
    public void setExtended(boolean extended) {
        boolean changed = this.extended ^ extended;
        this.extended = extended;

        if(changed)
        {
            this.refreshButtons();
            this.updateLabels();
        }
    }

    /**
     * handleFrameAction gets the event first; only events it did not handle reach this chain.
     * ALLIN and SLICE3 submit the current value, MAXBET and FRACTION submit `selected`, SLICE2
     * submits -1, step buttons add or subtract stepAmount, and presets apply an amount derived
     * from the target. A preset blocked by the current autoMode falls through to forwardAction.
     */
    public void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();

        if(source != null && !this.handleFrameAction(event))
        {
            if(source == this.widgetAt(CLOSE))
            {
                this.dispose();
            }
            else if(!this.isSourceOf(source, this.widgetAt(ALLIN)) && !this.isSourceOf(source, this.widgetAt(SLICE3)))
            {
                if(!this.isSourceOf(source, this.widgetAt(MAXBET)) && !this.isSourceOf(source, this.widgetAt(FRACTION)))
                {
                    if(this.isSourceOf(source, this.widgetAt(SLICE2)))
                    {
                        this.submit(this.sessionId, -1L);
                    }
                    else if(source == this.widgetAt(DECREASE)) {
                        this.adjustAmount(-this.stepAmount);
                    }
                    else if(source == this.widgetAt(INCREASE)) {
                        this.adjustAmount(this.stepAmount);
                    }
                    else if(source == this.widgetAt(QUARTER_AUTO)) {
                        // QUARTER_AUTO jumps to the minimum and DOUBLE, below, jumps to the
                        // maximum, both clamped by adjustAmount.
                        this.applyAmount(this.minimum);
                    }
                    else if(!this.autoMode && source == this.widgetAt(HALF_AUTO)) {
                        // The strict range check is repeated here, so clicking a dimmed preset
                        // does nothing.
                        if(this.maximum > this.targetValue && this.targetValue > this.minimum) {
                            this.applyAmount(this.targetValue);
                        }
                    }
                    else if(!this.autoMode && source == this.widgetAt(FRACTION_AUTO))
                    {
                        if(this.maximum > (this.targetValue << 2) / 3 && (this.targetValue << 2) / 3 > this.minimum)
                        {
                            this.applyAmount((this.targetValue << 2) / 3);
                        }
                    }
                    else if(!this.autoMode && source == this.widgetAt(DEFAULT_AUTO))
                    {
                        if(this.maximum > this.targetValue * 5 / 3 && this.targetValue * 5 / 3 > this.minimum)
                        {
                            this.applyAmount(this.targetValue * 5 / 3);
                        }
                    }
                    else if(this.autoMode && source == this.widgetAt(DOUBLE_AUTO))
                    {
                        if(this.maximum > this.targetValue && this.targetValue > this.minimum)
                        {
                            this.applyAmount(this.targetValue);
                        }
                    }
                    else if(this.autoMode && source == this.widgetAt(DOUBLE_1))
                    {
                        if(this.maximum > this.targetValue * 3 / 2 && this.targetValue * 3 / 2 > this.minimum)
                        {
                            this.applyAmount(this.targetValue * 3 / 2);
                        }
                    }
                    else if(this.autoMode && source == this.widgetAt(QUARTER)) {
                        if(this.maximum > this.targetValue << 1 && this.targetValue << 1 > this.minimum)
                        {
                            this.applyAmount(this.targetValue << 1);
                        }
                    }
                    else if(source == this.widgetAt(DOUBLE))
                    {
                        this.applyAmount(this.maximum);
                    }
                    else {
                        this.forwardAction(event);
                    }
                }
                else
                {
                    this.submit(this.sessionId, this.selected);
                }
            }
            else
            {
                this.submit(this.sessionId, this.value);
            }
        }
    }

    /**
     * ALLIN shows a table prefix plus the value, and SLICE3 shows the value alone; both get an
     * extra suffix when the extended flag is on and the value is at the maximum. MAXBET shows
     * fixed text when the balance is 0, otherwise the balance with one of two suffixes. The amount
     * field is left alone while editing; otherwise it shows the balance for a fixed range and the
     * value for any other range, with '.' replaced by ','.
     */
    public void updateLabels()
    {
        String fmt1 = this.formatAmount((long)(this.value));
        String fmt2 = this.formatAmount((long)(this.balance));

        if(this.extended && this.value == this.maximum)
        {
            this.setLabel(ALLIN, new StringBuilder(StringTable.get(-2037)).append(fmt1).append(StringTable.get(-2033)).toString());
            this.setLabel(SLICE3, new StringBuilder(String.valueOf(fmt1)).append(StringTable.get(-2033)).toString());
        }
        else
        {
            this.setLabel(ALLIN, new StringBuilder(StringTable.get(-2037)).append(fmt1).toString());
            this.setLabel(SLICE3, fmt1);
        }

        if(this.balance == 0)
        {
            this.setLabel(MAXBET, StringTable.get(-2023));
        }
        else
        {
            if(this.selected >= this.maximum && this.extended)
            {
                this.setLabel(MAXBET, new StringBuilder(StringTable.get(2056)).append(fmt2).append(StringTable.get(-2018)).toString());
            }
            else
            {
                this.setLabel(MAXBET, new StringBuilder(StringTable.get(2056)).append(fmt2).append(StringTable.get(2058)).toString());
            }
        }

        if(!editing)
        {
            Widget w = this.widgetAt(AMOUNT);
            if (w instanceof EmbeddedComponent)
            {
                Component c = ((EmbeddedComponent) w).getComponent();
                if (c instanceof FocusTarget)
                {
                    if (this.maximum == this.minimum)
                    {
                        ((FocusTarget) c).setText(this.formatAmount(this.balance).replace('.', ','));
                    }
                    else
                    {
                        ((FocusTarget) c).setText(this.formatAmount(this.value).replace('.', ','));
                    }
                }
            }
        }
    }

    /**
     * Resets the value to 0 before adjusting, so the result is just the amount clamped. With
     * minimum 100 and maximum 500, an amount of 700 gives 500, and an amount of 0 gives 100.
     * Because adjustAmount does not refresh for 0, this method refreshes for that case.
     */
    private final void applyAmount(int amount)
    {
        this.value = 0;
        this.adjustAmount(amount);

        if (amount == 0)
        {
            this.refreshButtons();
            this.updateLabels();
        }
    }

    /**
     * Adds the amount and clamps; maximum is applied last, so it wins if minimum is above maximum.
     * It then moves the slider through RangeMapper. In the second mapping, with minimum 0, maximum
     * 1000 and targetValue 100, the breakpoint passed is 300/1000 = 0.3 at slider position
     * 50000000. Only a non-zero amount triggers refreshButtons and updateLabels.
     */
    private final void adjustAmount(int amount)
    {
        boolean changed = amount != 0;
        this.value += amount;
        this.value = Math.max(this.value, this.minimum);
        this.value = Math.min(this.value, this.maximum);
        JSlider sl = this.getSlider();
        int distance1;
        int sliderResolution, range1, range2, distance2;

        if (sl != null)
        {
            // Small ranges map linearly; larger ones put three times the target at the slider's middle
            if (this.maximum < 6 * this.rangeFactor)
            {
                distance1 = this.value - this.minimum;
                range1 = this.maximum - this.minimum;
                sliderResolution = sl.getMaximum();
                distance2 = RangeMapper.interpolate(distance1/(float)range1, sliderResolution, 1, sliderResolution);
            }
            else
            {
                distance1 = this.value - this.minimum;
                range1 = this.maximum - this.minimum;
                range2 = this.targetValue * 3 - this.minimum;
                sliderResolution = sl.getMaximum();
                distance2 = RangeMapper.interpolate(distance1/(float)range1, sliderResolution, range2/(float)range1, sliderResolution / 2);
            }
            // Setting the slider fires stateChanged, which recomputes `value` from the position
            // when the panel is active and the position differs from lastSliderValue.
            sl.setValue(distance2);
        }

        if(changed)
        {
            this.refreshButtons();
            this.updateLabels();
        }
    }

    /**
     * Maps a slider position back to an amount with the inverse of adjustAmount's mapping; in the
     * second branch, the slider's middle (0.5) corresponds to range2. Events from other sources,
     * repeated positions and an inactive panel are ignored.
     */
    public void stateChanged(ChangeEvent event)
    {
        JSlider sl = this.getSlider();
        if (event.getSource() == sl && sl != null && this.lastSliderValue != sl.getValue() && this.active)
        {
            int distance1 = sl.getValue();
            int sliderResolution, range1, range2, distance2;
            if (this.maximum < 6 * this.rangeFactor)
            {
                range1 = this.maximum - this.minimum;
                sliderResolution = sl.getMaximum();
                distance2 = RangeMapper.interpolate(distance1/(float)sliderResolution, range1, 1, range1);
                this.value = this.minimum + distance2;
            }
            else
            {
                range1 = this.maximum - this.minimum;
                range2 = this.targetValue * 3 - this.minimum;
                sliderResolution = sl.getMaximum();
                distance2 = RangeMapper.interpolate(distance1/(float)sliderResolution, range1, 0.5f, range2);
                this.value = this.minimum + distance2;
            }

            this.lastSliderValue = sl.getValue();

            // Pins the value to the exact maximum at the end of the track, so rounding in the
            // mapping cannot leave it short.
            if (sl.getValue() == sl.getMaximum())
            {
                this.value = this.maximum;
            }
            this.refreshButtons();
            this.updateLabels();
        }
    }

    /**
     * Returns null when the SLIDER slot is missing or holds some other component; callers check
     * for this before using it.
     */
    public JSlider getSlider()
    {
        JSlider slider = null;
        Widget w = this.widgetAt(SLIDER);

        if(w instanceof ComponentSlot)
        {
            Component c = ((ComponentSlot) w).getComponent();

            if(c instanceof JSlider)
            {
                slider = (JSlider)c;
            }
        }

        return slider;
    }

    /**
     * Mode 0 prints whole units, mode 1 appends a table suffix and a currency sign, mode 2
     * prepends two table strings, and any other mode prints the plain amount in hundredths.
     */
    public String formatAmount(long amount)
    {
        switch(this.getDisplayMode())
        {
            case 0:
                return this.formatPercent(amount);
            case 1:
                return this.formatWithCurrency(amount);
            case 2:
                return this.formatWithPrefix(amount);
            default:

                StringBuilder sb = new StringBuilder();
                this.appendAmount(amount, sb);
                return sb.toString();
        }
    }

    private final String formatWithCurrency(long amount)
    {
        StringBuilder sb = new StringBuilder();
        this.appendAmount(amount, sb);
        sb.append(StringTable.get(-20743)).append("\u20ad");
        return sb.toString();
    }

    /**
     * Multiplying by 100 before appendAmount leaves a remainder of 0, so 25 prints as "25" with no
     * fraction.
     */
    private final String formatPercent(long amount)
    {
        StringBuilder sb = new StringBuilder();
        this.appendAmount(amount * 100, sb);
        return sb.toString();
    }

    /**
     * Treats the amount as hundredths: it prints amount/100 and then the remainder after one of
     * two table separators. The first separator is used for remainders of 10 or more and the
     * second for 1 to 9. For example, 1234 prints "12", a separator, then "34"; 1205 prints "12",
     * the other separator, then "5"; 1200 prints only "12".
     */
    private final void appendAmount(long amount, StringBuilder sb)
    {
        long remainder = amount % 100;
        sb.append(amount / 100);

        if(remainder >= 10)
        {
            sb.append(StringTable.get(2510)).append(remainder);
        }
        else if(remainder > 0)
        {
            sb.append(StringTable.get(-17544)).append(remainder);
        }
    }

    public String formatWithPrefix(long amount)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(StringTable.get(-2039)).append(StringTable.get(-20743));
        this.appendAmount(amount, sb);
        return sb.toString();
    }

    /**
     * Stores the threshold that chooses the slider mapping and also applies it as the amount,
     * clamped by the range current at this call.
     */
    public void setAmountValue(long amount)
    {
        this.rangeFactor = (int)amount;
        this.applyAmount(this.rangeFactor);
    }

    /**
     * autoMode becomes true only when the byte equals the value that data holds under the two
     * table keys.
     */
    public void setAuto(byte auto, ChunkNode data) {
        this.setAuto(auto == data.getValue(StringTable.get(-2058), StringTable.get(-2049)).byteValue());
    }

    /**
     * Refreshes button visibility but not the labels.
     */
    public void setAuto(boolean auto) {
        this.autoMode = auto;
        this.refreshButtons();
    }

    /**
     * Eight preset icon slots, each with three images, attached to BACKGROUND1; setAuto(false)
     * then shows the non-auto group.
     */
    private final void addTitleButtons(int buttonType)
    {
        this.addIconSlot(QUARTER_AUTO, buttonType, loadIcon(StringTable.get(-2591)), loadIcon(StringTable.get(-2570)), loadIcon(StringTable.get(-2547)), "", BACKGROUND1);
        this.addIconSlot(DOUBLE_AUTO, buttonType, loadIcon(StringTable.get(-2524)), loadIcon(StringTable.get(-2503)), loadIcon(StringTable.get(-2480)), "", BACKGROUND1);
        this.addIconSlot(DOUBLE_1, buttonType, loadIcon(StringTable.get(-2457)), loadIcon(StringTable.get(-2436)), loadIcon(StringTable.get(-2413)), "", BACKGROUND1);
        this.addIconSlot(QUARTER, buttonType, loadIcon(StringTable.get(-2390)), loadIcon(StringTable.get(-2369)), loadIcon(StringTable.get(-2346)), "", BACKGROUND1);
        this.addIconSlot(HALF_AUTO, buttonType, loadIcon(StringTable.get(-2323)), loadIcon(StringTable.get(-2303)), loadIcon(StringTable.get(-2281)), "", BACKGROUND1);
        this.addIconSlot(FRACTION_AUTO, buttonType, loadIcon(StringTable.get(-2259)), loadIcon(StringTable.get(-2239)), loadIcon(StringTable.get(-2217)), "", BACKGROUND1);
        this.addIconSlot(DEFAULT_AUTO, buttonType, loadIcon(StringTable.get(-2195)), loadIcon(StringTable.get(-2175)), loadIcon(StringTable.get(-2153)), "", BACKGROUND1);
        this.addIconSlot(DOUBLE, buttonType, loadIcon(StringTable.get(-2131)), loadIcon(StringTable.get(-2108)), loadIcon(StringTable.get(-2083)), "", BACKGROUND1);
        this.setAuto(false);
    }

    public void keyPressed(KeyEvent event)
    {
    }

    public void keyTyped(KeyEvent event)
    {
    }

    /**
     * Works on key release so the field's text already includes the key. Only Enter, digits,
     * Backspace and Delete re-parse the field, so a typed comma waits for the next digit. The text
     * is cleaned with a table pattern, commas become dots and empty text becomes a table default;
     * the value is then scaled (mode 1, "12,5" gives 1250, and "12.345" truncates to 1234) and
     * applied. A parse failure leaves `value` unchanged.
     */
    public void keyReleased(KeyEvent event)
    {
        Object source = event.getSource();

        if(this.isSourceOf(source, this.widgetAt(AMOUNT)))
        {
            char key = event.getKeyChar();
            boolean enter = event.getKeyCode() == KeyEvent.VK_ENTER || key == KeyEvent.VK_ENTER;
            boolean updateField = enter || (key >= KeyEvent.VK_0 && key <= KeyEvent.VK_9) || event.getKeyCode() == KeyEvent.VK_BACK_SPACE || event.getKeyCode() == KeyEvent.VK_DELETE;

            if(!updateField)
            {
                return;
            }

            if(source instanceof JTextField)
            {
                try
                {
                    // Cleanup user entry
                    String s = ((JTextField)source).getText().replaceAll(StringTable.get(-2600), "").replace(',', '.').trim();
                    if(s.length() == 0) {
                        s = StringTable.get(7945);
                    }

                    // Update bet size based on user entry
                    int amount = (int)(Double.parseDouble(s) * (this.displayMode == 0 ? 1 : 100));

                    // Apply value
                    this.editing = !enter;
                    this.applyAmount(amount);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    this.editing = false;
                }
            }
        }
    }

    /**
     * Clears the panel's focus state before the default focus handling runs.
     */
    @Override
    protected void processFocusEvent(FocusEvent event)
    {
        this.clearFocus();
        super.processFocusEvent(event);
    }

    public void setStep(long step) {
        this.stepAmount = (new Long(step)).intValue();
    }

    /**
     * Clamps using minimum and maximum as they are at call time, with the minimum winning if they
     * cross; with 100 and 500, a target of 50 becomes 100, so the range setters must run first.
     */
    public void setTargetValue(long target)
    {
        this.targetValue = Math.max(Math.min((new Long(target)).intValue(), this.maximum), this.minimum);
    }

    /**
     * Does not refresh the text; the new format appears at the next updateLabels.
     */
    public void setDisplayMode(byte displayMode) {
        this.displayMode = displayMode;
    }

    public byte getDisplayMode() {
        return this.displayMode;
    }

    /**
     * Row ids are SLICE_0 + row, and each row is a 107x20 radio button placed row*20 down inside
     * ROWS. ROWS itself moves to y = 562 - row*20, so the block grows upward: after row 3 it sits
     * at 502 and the rows cover 502 to 582. The most recently added row sets the ROWS position, so
     * rows should be added in increasing order.
     */
    public void addRow(String label, boolean enabled, String checkedText, String uncheckedText, byte icon, int row)
    {
        this.addSizedButton(SLICE_0 + row, 10, null, label, null, new Dimension(107, 20), true, enabled, checkedText, uncheckedText);

        this.attach(ROWS, SLICE_0 + row);
        this.place(SLICE_0 + row, 0, 0, row * 20, 255, 1f, 0, false);
        this.place(ROWS, 0, 64, 562 - row * 20, 255, 1f, 0, false);

        this.itemCount = Math.max(this.itemCount, row + 1);
    }

    /**
     * Only removes widgets; a count above itemCount just raises itemCount without adding rows.
     */
    public void setRowCount(int rows)
    {
        // Cleanup previous rows, if any
        for (int i = rows; i < this.itemCount; i++)
        {
            this.removeWidget(SLICE_0 + i);
        }

        this.itemCount = rows;
    }

    /**
     * A click on the slider compares the click's x with the thumb's estimated x,
     * width*(value-min)/(max-min), and steps down if it lands to the left, otherwise up. For
     * example, width 210 at 50000000 of 100000000 puts the thumb at 105, so a click at x=40
     * decreases the amount. long arithmetic keeps 210*100000000 from overflowing int. A click on
     * the amount field selects all its text.
     */
    public void mouseClicked(MouseEvent event)
    {
        JSlider sl1 = this.getSlider();
        Widget w = this.widgetAt(AMOUNT);

        if (sl1 != null && event.getSource() == sl1)
        {
            long value2 = sl1.getValue();
            long min = sl1.getMinimum();
            long max = sl1.getMaximum();
            long width = sl1.getWidth();
            Point p = event.getPoint();
            if (p != null)
            {
                if (width * (value2 - min) / (max - min) > p.x)
                {
                    this.adjustAmount(-this.stepAmount);
                }
                else
                {
                    this.adjustAmount(this.stepAmount);
                }
            }
        }
        else if(this.isSourceOf(event.getSource(), w))
        {
            Component c = ((EmbeddedComponent)w).getComponent();

            if(c instanceof JTextField)
            {
                JTextField tf = (JTextField)c;
                int length = tf.getText().length();
                tf.setSelectionStart(0);
                tf.setSelectionEnd(length);
            }
        }
    }

    public void mouseEntered(MouseEvent event)
    {
    }

    public void mouseExited(MouseEvent event)
    {
    }

    public void mousePressed(MouseEvent event)
    {
    }

    public void mouseReleased(MouseEvent event)
    {
    }

    /**
     * Adds a 1x1 light-grey image as REALSHADOW, placed at alpha 120 with a large scale argument,
     * and a help button built with chipColors. Both are created with no layer (-32769) and are
     * positioned directly.
     */
    public void setupIcons()
    {
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY);
        Graphics g = image.getGraphics();
        g.setColor(Color.lightGray);
        g.fillRect(-1, -1, 3, 3);
        this.addIconSlot(REALSHADOW, 48999, ImageWrapper.fromImage(image), null, null, null, -32769);
        this.createButton(HELP_SLOT, 49000, chipColors, 0, 0, 250, 58, ((AppController)this.managed.getGameContext()).getText(119), StringTable.get(11575), false, false, "", "", -32769);
        this.place(REALSHADOW, 0, 0, 0, 120, 1500f, 0f, false);
        this.place(HELP_SLOT, 0, 363, 280, 255, 1f,0f,false);
    }

    /**
     * Clearing `active` makes later refreshes hide every button and makes stateChanged ignore the
     * slider.
     */
    @Override
    public void hidePanel()
    {
        this.active = false;
        super.hidePanel();
    }

    /**
     * Showing any layer other than BACKGROUND1 deactivates the panel; showing BACKGROUND1 leaves
     * `active` as it was.
     */
    @Override
    public void showLayer(int type)
    {
        if(type != BACKGROUND1)
        {
            this.active = false;
        }
        super.showLayer(type);
    }

    public void setFlags(int type) { showLayer(type); }

    public void setFlagFrom(byte auto, ChunkNode data) { setAuto(auto, data); }

    /**
     * Ids SLICE_0 to SLICE_98 reserve 99 row buttons, with the ROWS layer id just below them.
     */
    private static final int SLICE_0 = 33068;
    private static final int SLICE_98 = 33166;
    private static final int ROWS = 33067;

    private static final int CLOSE = 132767;

    private static final int SLIDER = 32871;
    private static final int INCREASE = 32921;
    private static final int DECREASE = 32919;
    private static final int AMOUNT = 32879;
    private static final int HEADER = 32880;

    private static final int BACKGROUND1 = 32772;
    private static final int BACKGROUND2 = 32773;
    private static final int TITLE = 32774;
    private static final int PANEL = 32775;
    private static final int MICROPANEL = 32887;
    private static final int CANCEL = 32888;
    private static final int HELP = 32889;
    private static final int BOOKMARK = 32890;
    private static final int SLICE = 32788;
    private static final int SLICE1 = 32789;

    /**
     * MAXBET, SLICE3 and ALLIN, the ids setLabel is called with, each leave id+1 unused by these
     * constants for their label widget.
     */
    private static final int SLICE2 = 32868;
    private static final int FRACTION = 32870;
    private static final int MAXBET = 32872;
    private static final int SLICE3 = 32874;
    private static final int ALLIN = 32876;

    private static final int QUARTER_AUTO = 32923;
    private static final int HALF_AUTO = 32925;
    private static final int FRACTION_AUTO = 32927;
    private static final int DEFAULT_AUTO = 32929;
    private static final int DOUBLE_AUTO = 32931;
    private static final int DOUBLE_1 = 32933;
    private static final int QUARTER = 32935;
    private static final int DOUBLE = 32937;

    /**
     * Used only by setupIcons.
     */
    private static final int REALSHADOW = 32790;
    private static final int HELP_SLOT = 32791;
}
