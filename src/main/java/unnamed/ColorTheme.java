/*
 * Holds one colour theme: four-entry palettes, text and panel colours, button states, scroll bar
 * colours and a font name. The constructor fills in fixed defaults, and load then replaces them
 * from a configuration tree. merge and loadScrollColors each replace only their own group. Hover
 * and border variants are derived from the loaded button colours rather than read, and the
 * remaining getters hand out the stored arrays and colours.
 */
package unnamed;

import java.awt.Color;

public class ColorTheme {
   /**
    * Each built-in palette holds four colours, the same count parseColors returns, so index
    * arithmetic on palettes does not depend on where they came from.
    */
   private static final Color[] greenColors = new Color[]{new Color(24, 100, 0), Color.white, new Color(190, 210, 183), new Color(64, 128, 44)};
   private static final Color[] orangeColors = new Color[]{new Color(205, 110, 2), Color.white, new Color(255, 183, 3), new Color(226, 120, 0)};
   private static final Color[] yellowColors = new Color[]{new Color(230, 185, 1), new Color(254, 255, 237), new Color(233, 207, 0), new Color(190, 138, 0)};
   private static final Color[] redColors = new Color[]{new Color(226, 0, 24), Color.white, new Color(246, 183, 191), new Color(230, 44, 65)};
   private static final Color whiteColor = Color.white;
   private static final Color blackColor = Color.black;
   private static final Color darkGrayColor = Color.darkGray;
   private static final Color defaultBackground = Color.white;
   private String name;
   private Color[] primaryColors;
   private Color[] secondaryColors;
   private Color[] tertiaryColors;
   private Color[] baseColors;
   private Color lineColor;
   private Color textColor;
   private Color highlightColor;
   private Color shadowColor;
   private Color focusColor;
   private Color panelColor;
   private Color[] buttonColors;
   private Color[] borderColors;
   private Color[] hoverColors;
   private Color disabledColor;
   private Color[] pressedColors;
   private String fontName;
   private boolean visible;
   private Color captionColor;
   private String imageName = null;
   private Color[] trackColors;
   private Color[] thumbColors;
   private Color[] thumbHoverColors;
   private Color[] thumbPressedColors;
   private Color[] barColors;
   private Color[] barHoverColors;
   private Color[] barPressedColors;

   /**
    * The colour and text sections and the panel and disabled sections are read without a guard, so
    * any failure there propagates to the caller. Only the four optional entries in the try block
    * have fallbacks.
    */
   public void load(ConfigNode node) {
      ConfigNode colorsNode = node.getChild((Object)StringDecoder.decode(2521));
      this.name = colorsNode.getChild((Object)StringDecoder.decode(2539)).getString(StringDecoder.decode(2383));
      this.primaryColors = parseColors(colorsNode.getChild((Object)StringDecoder.decode(2552)));
      this.secondaryColors = parseColors(colorsNode.getChild((Object)StringDecoder.decode(2567)));
      this.tertiaryColors = parseColors(colorsNode.getChild((Object)StringDecoder.decode(2587)));
      this.baseColors = parseColors(colorsNode.getChild((Object)StringDecoder.decode(2600)));
      ConfigNode textNode = node.getChild((Object)StringDecoder.decode(2614));
      this.highlightColor = DocumentPanel.parseColorNode(textNode.getChild((Object)StringDecoder.decode(2634)));
      this.textColor = DocumentPanel.parseColorNode(textNode.getChild((Object)StringDecoder.decode(2645)));
      this.shadowColor = DocumentPanel.parseColorNode(textNode.getChild((Object)StringDecoder.decode(2662)));
      this.lineColor = DocumentPanel.parseColorNode(textNode.getChild((Object)StringDecoder.decode(2687)));

      try {
         this.fontName = textNode.getChild((Object)StringDecoder.decode(2706)).getString(StringDecoder.decode(2383));
         this.visible = textNode.getBoolean(StringDecoder.decode(2734));
         this.imageName = textNode.getString(StringDecoder.decode(2755));
         // The catch replaces all four optional values at once. If the font name was read and a
         // later entry failed, the font name still falls back to the default.
         this.captionColor = DocumentPanel.parseColorNode(node.getChild((Object)StringDecoder.decode(2776)));
      } catch (Exception e) {
         this.fontName = StringDecoder.decode(2789);
         this.visible = true;
         this.imageName = null;
         this.captionColor = Color.white;
      }

      ConfigNode panelNode = node.getChild((Object)StringDecoder.decode(2808));
      this.focusColor = DocumentPanel.parseColorNode(panelNode.getChild((Object)StringDecoder.decode(2634)));
      this.panelColor = DocumentPanel.parseColorNode(panelNode.getChild((Object)StringDecoder.decode(2776)));
      // In load and merge, hover and border colours are always rebuilt from the new button
      // colours, shaded by 20 and by -15, so they cannot be set on their own.
      this.buttonColors = ActionButton.loadColors(panelNode);
      this.hoverColors = ActionButton.shadeColors(this.buttonColors, 20);
      this.borderColors = ActionButton.shadeColors(this.buttonColors, -15);
      ConfigNode disabledNode = node.getChild((Object)StringDecoder.decode(2831));
      this.disabledColor = DocumentPanel.parseColorNode(disabledNode.getChild((Object)StringDecoder.decode(2645)));
      // The pressed colours are taken from a child of the disabled section, not from the panel
      // section.
      this.pressedColors = ActionButton.loadColors(disabledNode.getChild((Object)StringDecoder.decode(2850)));
   }

   /**
    * The scroll colours are set from presets here because resetDefaults does not touch them. Only
    * loadScrollColors replaces them later.
    */
   public ColorTheme() {
      this.trackColors = ActionButton.presetA;
      this.thumbColors = ActionButton.presetB;
      this.thumbHoverColors = ActionButton.presetC;
      this.thumbPressedColors = ActionButton.presetD;
      this.barColors = ActionButton.presetB;
      this.barHoverColors = ActionButton.presetC;
      this.barPressedColors = ActionButton.presetD;
      this.resetDefaults();
   }

   private final void resetDefaults() {
      this.primaryColors = redColors;
      this.secondaryColors = orangeColors;
      this.tertiaryColors = yellowColors;
      this.baseColors = greenColors;
      this.lineColor = whiteColor;
      this.highlightColor = whiteColor;
      this.focusColor = whiteColor;
      this.textColor = blackColor;
      this.shadowColor = darkGrayColor;
      this.panelColor = defaultBackground;
      this.name = StringDecoder.decode(2502);
      this.buttonColors = ActionButton.presetB;
      this.hoverColors = ActionButton.presetC;
      this.borderColors = ActionButton.presetD;
      this.pressedColors = ActionButton.presetC;
      this.disabledColor = Color.lightGray;
      this.fontName = null;
      this.visible = false;
      // This must follow the panelColor assignment; the caption starts as the same white panel
      // colour.
      this.captionColor = this.panelColor;
   }

   public static ColorTheme create() {
      return new ColorTheme();
   }

   // the members the channel window's info card and button bar call

   /** Twelve shades from the highlight colour to the darkest base colour, for the button bar. */
   public Color[] getShades() {
      // The highlight colour and the first base colour are the two ends of the blend. baseColors
      // must have at least one entry.
      Color light = this.highlightColor;
      Color dark = this.baseColors[0];
      Color[] shades = new Color[12];
      for (int i = 0; i < shades.length; i++) {
         // Integer division spreads the weight over 0 to 100: i=0 gives 0, i=5 gives 500/11 = 45,
         // and i=11 gives exactly 100.
         shades[i] = ColorUtil.blend(dark, light, i * 100 / (shades.length - 1), 100);
      }
      return shades;
   }

   public Color getFillColor() {
      // The middle entry is picked by halving the length; for a four-entry array this is index 2.
      return this.buttonColors[this.buttonColors.length / 2];
   }

   public Color getEdgeColor() {
      return this.borderColors[this.borderColors.length - 1];
   }

   public Color getPressedTextColor() {
      return this.highlightColor;
   }

   public Color getPressedFillColor() {
      return this.pressedColors[this.pressedColors.length / 2];
   }

   public Color getPressedEdgeColor() {
      return this.borderColors[0];
   }

   /** Takes the button colours of a node that carries them, keeping the rest of the theme. */
   public void merge(ConfigNode node) {
      // A node without the panel section leaves all button colours as they were.
      if (node.has(StringDecoder.decode(2808))) {
         ConfigNode panelNode = node.getChild((Object)StringDecoder.decode(2808));
         this.buttonColors = ActionButton.loadColors(panelNode);
         this.hoverColors = ActionButton.shadeColors(this.buttonColors, 20);
         this.borderColors = ActionButton.shadeColors(this.buttonColors, -15);
      }
   }

   public Color[] getSecondaryColors() {
      return this.secondaryColors;
   }

   public Color[] getPrimaryColors() {
      return this.primaryColors;
   }

   public Color[] getBaseColors() {
      return this.baseColors;
   }

   public Color[] getTertiaryColors() {
      return this.tertiaryColors;
   }

   public String getName() {
      return this.name;
   }

   public Color getTextColor() {
      return this.textColor;
   }

   public Color getHighlightColor() {
      return this.highlightColor;
   }

   public Color getShadowColor() {
      return this.shadowColor;
   }

   public Color getDisabledColor() {
      return this.disabledColor;
   }

   public static Color[] parseColors(ConfigNode node) {
      ConfigNode colorNode = node.getChild((Object)StringDecoder.decode(2439));
      // Always returns four colours, read in a fixed order from the children of one sub-node.
      return new Color[]{DocumentPanel.parseColorNode(colorNode.getChild((Object)StringDecoder.decode(2454))), DocumentPanel.parseColorNode(colorNode.getChild((Object)StringDecoder.decode(2468))), DocumentPanel.parseColorNode(colorNode.getChild((Object)StringDecoder.decode(2478))), DocumentPanel.parseColorNode(colorNode.getChild((Object)StringDecoder.decode(2488)))};
   }

   public Color[] getPressedColors() {
      return this.pressedColors;
   }

   public Color[] getButtonColors() {
      return this.buttonColors;
   }

   public Color[] getHoverColors() {
      return this.hoverColors;
   }

   public Color[] getBorderColors() {
      return this.borderColors;
   }

   public Color getCaptionColor() {
      return this.captionColor;
   }

   public String getFontName() {
      return this.fontName;
   }

   public boolean isVisible() {
      return this.visible;
   }

   /**
    * Thumb and bar get derived hover and pressed shades (20 and -15); the track keeps a single
    * array with no variants.
    */
   public void loadScrollColors(ConfigNode node) {
      this.thumbColors = ActionButton.loadColors(node.getChild((Object)StringDecoder.decode(2403)));
      this.thumbHoverColors = ActionButton.shadeColors(this.thumbColors, 20);
      this.thumbPressedColors = ActionButton.shadeColors(this.thumbColors, -15);
      this.trackColors = ActionButton.loadColors(node.getChild((Object)StringDecoder.decode(2416)));
      this.barColors = ActionButton.loadColors(node.getChild((Object)StringDecoder.decode(2426)));
      this.barHoverColors = ActionButton.shadeColors(this.barColors, 20);
      this.barPressedColors = ActionButton.shadeColors(this.barColors, -15);
   }

   public Color[] getBarHoverColors() {
      return this.barHoverColors;
   }

   public Color[] getBarColors() {
      return this.barColors;
   }

   public Color[] getBarPressedColors() {
      return this.barPressedColors;
   }

   public Color[] getTrackColors() {
      return this.trackColors;
   }

   public Color[] getThumbColors() {
      return this.thumbColors;
   }

   public Color[] getThumbHoverColors() {
      return this.thumbHoverColors;
   }

   public Color[] getThumbPressedColors() {
      return this.thumbPressedColors;
   }
}
