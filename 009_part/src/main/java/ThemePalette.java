/*
 * Holds the colors, font settings and gradients a themed interface draws with. The constructor
 * fills the fields from built-in values through applyDefaults. load then overwrites most of them
 * from a DataNode tree, and loadBandColors separately replaces the header, band and tab gradients.
 * In load and loadBandColors, each light and dark variant is shaded from its base gradient by 20
 * and -15, so the variants must be recomputed whenever the base changes. Getters return the stored
 * arrays themselves, so callers share them with the palette.
 */
import java.awt.Color;

public class ThemePalette {
   /**
    * Built-in four-color sets used until load runs; each has four entries, the same length as the
    * arrays loadColorArray returns.
    */
   private static final Color[] GREEN_COLORS = new Color[]{new Color(24, 100, 0), Color.white, new Color(190, 210, 183), new Color(64, 128, 44)};
   private static final Color[] ORANGE_COLORS = new Color[]{new Color(205, 110, 2), Color.white, new Color(255, 183, 3), new Color(226, 120, 0)};
   private static final Color[] YELLOW_COLORS = new Color[]{new Color(230, 185, 1), new Color(254, 255, 237), new Color(233, 207, 0), new Color(190, 138, 0)};
   private static final Color[] RED_COLORS = new Color[]{new Color(226, 0, 24), Color.white, new Color(246, 183, 191), new Color(230, 44, 65)};
   private static final Color DEFAULT_FILL = Color.white;
   private static final Color DEFAULT_TEXT = Color.black;
   private static final Color DEFAULT_SHADOW = Color.darkGray;
   private static final Color DEFAULT_LIST_FRAME = Color.white;
   private String name;
   private Color[] primaryColors;
   private Color[] secondaryColors;
   private Color[] tertiaryColors;
   private Color[] buttonColors;
   private Color backgroundColor;
   private Color textColor;
   private Color borderColor;
   private Color shadowColor;
   private Color listBorderColor;
   private Color listFrameColor;
   private Color[] listColors;
   private Color[] listDarkColors;
   private Color[] listLightColors;
   private Color fallbackColor;
   private Color[] footerColors;
   private String fontName;
   private boolean bold;
   private Color frameBorderColor;
   private String styleName = null;
   /**
    * These seven gradients get their values only here and in loadBandColors; neither applyDefaults
    * nor load touches them.
    */
   private Color[] bandColors = GradientUtil.DEFAULT_BAND;
   private Color[] headerColors = GradientUtil.DEFAULT_BASE;
   private Color[] headerLightColors = GradientUtil.DEFAULT_LIGHT;
   private Color[] headerDarkColors = GradientUtil.DEFAULT_DARK;
   private Color[] tabColors = GradientUtil.DEFAULT_BASE;
   private Color[] tabLightColors = GradientUtil.DEFAULT_LIGHT;
   private Color[] tabDarkColors = GradientUtil.DEFAULT_DARK;

   /**
    * Reads the palette in four groups: the scheme node's name and four color sets, the text node's
    * colors and optional font settings, the list node's colors and gradient, and the footer node's
    * color and gradient. Every field applyDefaults sets is assigned again here.
    */
   public void load(DataNode root) {
      DataNode schemeNode = root.getChild((Object)StringDecoder.decode(5169));
      this.name = schemeNode.getChild((Object)StringDecoder.decode(5187)).getString(StringDecoder.decode(5031));
      this.primaryColors = loadColorArray(schemeNode.getChild((Object)StringDecoder.decode(5200)));
      this.secondaryColors = loadColorArray(schemeNode.getChild((Object)StringDecoder.decode(5215)));
      this.tertiaryColors = loadColorArray(schemeNode.getChild((Object)StringDecoder.decode(5235)));
      this.buttonColors = loadColorArray(schemeNode.getChild((Object)StringDecoder.decode(5248)));
      DataNode textNode = root.getChild((Object)StringDecoder.decode(5262));
      this.borderColor = DocumentPanel.readColor(textNode.getChild((Object)StringDecoder.decode(5282)));
      this.textColor = DocumentPanel.readColor(textNode.getChild((Object)StringDecoder.decode(5293)));
      this.shadowColor = DocumentPanel.readColor(textNode.getChild((Object)StringDecoder.decode(5310)));
      this.backgroundColor = DocumentPanel.readColor(textNode.getChild((Object)StringDecoder.decode(5335)));

      // One exception anywhere in this block resets all four values to the fallbacks below,
      // including values already read; a readable font name followed by a missing bold flag still
      // ends with the fallback font.
      try {
         this.fontName = textNode.getChild((Object)StringDecoder.decode(5354)).getString(StringDecoder.decode(5031));
         this.bold = textNode.getBoolean(StringDecoder.decode(5382));
         this.styleName = textNode.getString(StringDecoder.decode(5403));
         // The frame border is read from the root node, not the text node, but falls back together
         // with the font settings.
         this.frameBorderColor = DocumentPanel.readColor(root.getChild((Object)StringDecoder.decode(5424)));
      } catch (Exception e) {
         // any missing entry falls back to these values
         this.fontName = StringDecoder.decode(5437);
         this.bold = true;
         this.styleName = null;
         this.frameBorderColor = Color.white;
      }

      DataNode listNode = root.getChild((Object)StringDecoder.decode(5456));
      this.listBorderColor = DocumentPanel.readColor(listNode.getChild((Object)StringDecoder.decode(5282)));
      this.listFrameColor = DocumentPanel.readColor(listNode.getChild((Object)StringDecoder.decode(5424)));
      // The light and dark list variants below are shaded from this gradient, so it must be read
      // before them.
      this.listColors = GradientUtil.readGradient(listNode);
      this.listLightColors = GradientUtil.shade(this.listColors, 20);
      this.listDarkColors = GradientUtil.shade(this.listColors, -15);
      DataNode footerNode = root.getChild((Object)StringDecoder.decode(5479));
      this.fallbackColor = DocumentPanel.readColor(footerNode.getChild((Object)StringDecoder.decode(5293)));
      this.footerColors = GradientUtil.readGradient(footerNode.getChild((Object)StringDecoder.decode(5498)));
   }

   /**
    * Only built-in values are set; nothing is read until load is called.
    */
   public ThemePalette() {
      this.applyDefaults();
   }

   /**
    * Unlike load's fallback, this leaves fontName null and bold false, and it does not reset
    * styleName.
    */
   private final void applyDefaults() {
      this.primaryColors = RED_COLORS;
      this.secondaryColors = ORANGE_COLORS;
      this.tertiaryColors = YELLOW_COLORS;
      this.buttonColors = GREEN_COLORS;
      this.backgroundColor = DEFAULT_FILL;
      this.borderColor = DEFAULT_FILL;
      this.listBorderColor = DEFAULT_FILL;
      this.textColor = DEFAULT_TEXT;
      this.shadowColor = DEFAULT_SHADOW;
      this.listFrameColor = DEFAULT_LIST_FRAME;
      this.name = StringDecoder.decode(5150);
      this.listColors = GradientUtil.DEFAULT_BASE;
      this.listLightColors = GradientUtil.DEFAULT_LIGHT;
      this.listDarkColors = GradientUtil.DEFAULT_DARK;
      this.footerColors = GradientUtil.DEFAULT_LIGHT;
      this.fallbackColor = Color.lightGray;
      this.fontName = null;
      this.bold = false;
      // Copies listFrameColor, so it must stay after that field is assigned; placed earlier, it
      // would copy null on first construction.
      this.frameBorderColor = this.listFrameColor;
   }

   public static ThemePalette createDefault() {
      return new ThemePalette();
   }

   public Color[] getSecondaryColors() {
      return this.secondaryColors;
   }

   public Color[] getPrimaryColors() {
      return this.primaryColors;
   }

   public Color[] getButtonColors() {
      return this.buttonColors;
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

   public Color getBorderColor() {
      return this.borderColor;
   }

   public Color getShadowColor() {
      return this.shadowColor;
   }

   public Color getFallbackColor() {
      return this.fallbackColor;
   }

   public Color[] getFooterColors() {
      return this.footerColors;
   }

   public Color[] getListColors() {
      return this.listColors;
   }

   public Color[] getListLightColors() {
      return this.listLightColors;
   }

   public Color[] getListDarkColors() {
      return this.listDarkColors;
   }

   public Color getFrameBorderColor() {
      return this.frameBorderColor;
   }

   public String getFontName() {
      return this.fontName;
   }

   public boolean isBold() {
      return this.bold;
   }

   /**
    * Takes four named children of one fixed child of node, in a fixed order, into slots 0 to 3 of
    * a new array, each parsed by DocumentPanel.readColor. Each call builds a new array, so the
    * four sets load reads never share storage.
    */
   public static Color[] loadColorArray(DataNode node) {
      DataNode colorsNode = node.getChild((Object)StringDecoder.decode(5087));
      return new Color[]{DocumentPanel.readColor(colorsNode.getChild((Object)StringDecoder.decode(5102))), DocumentPanel.readColor(colorsNode.getChild((Object)StringDecoder.decode(5116))), DocumentPanel.readColor(colorsNode.getChild((Object)StringDecoder.decode(5126))), DocumentPanel.readColor(colorsNode.getChild((Object)StringDecoder.decode(5136)))};
   }

   public Color[] getTabLightColors() {
      return this.tabLightColors;
   }

   public Color[] getTabColors() {
      return this.tabColors;
   }

   public Color[] getTabDarkColors() {
      return this.tabDarkColors;
   }

   public Color[] getBandColors() {
      return this.bandColors;
   }

   public Color[] getHeaderColors() {
      return this.headerColors;
   }

   public Color[] getHeaderLightColors() {
      return this.headerLightColors;
   }

   public Color[] getHeaderDarkColors() {
      return this.headerDarkColors;
   }

   /**
    * Works independently of load, so the two may run in either order. Header and tab each get
    * light and dark variants shaded by 20 and -15, as the list gradients do in load; the band
    * gradient has none.
    */
   public void loadBandColors(DataNode node) {
      this.headerColors = GradientUtil.readGradient(node.getChild((Object)StringDecoder.decode(5051)));
      this.headerLightColors = GradientUtil.shade(this.headerColors, 20);
      this.headerDarkColors = GradientUtil.shade(this.headerColors, -15);
      this.bandColors = GradientUtil.readGradient(node.getChild((Object)StringDecoder.decode(5064)));
      this.tabColors = GradientUtil.readGradient(node.getChild((Object)StringDecoder.decode(5074)));
      this.tabLightColors = GradientUtil.shade(this.tabColors, 20);
      this.tabDarkColors = GradientUtil.shade(this.tabColors, -15);
   }
}
