package unnamed;

import java.awt.Color;

/**
 * A line of text in the number-card window whose text can change: a TextLine, made anew for each text.
 */
public class TextSprite extends BaseComponent implements Sprite {

   private final int fontSize;
   private final int fontStyle;
   private final Color textColor;
   private final Color outlineColor;
   private TextLine line;

   public TextSprite(int layer, String text, int fontSize, int fontStyle) {
      this(layer, text, fontSize, fontStyle, Color.black);
   }

   public TextSprite(int layer, String text, int fontSize, int fontStyle, Color textColor) {
      this(layer, text, fontSize, fontStyle, textColor, null);
   }

   public TextSprite(int layer, String text, int fontSize, int fontStyle, Color textColor,
      Color outlineColor) {
      super(layer, null);
      this.fontSize = fontSize;
      this.fontStyle = fontStyle;
      this.textColor = textColor;
      this.outlineColor = outlineColor;
      a(text);
   }

   /** Shows another text. */
   public void a(String text) {
      line = new TextLine(null, text, fontSize, fontStyle, textColor, outlineColor, -1);
   }

   protected void paint(RenderContext context) {
      line.paint(context);
   }

   public int getWidth() {
      return line.getWidth();
   }

   public int getHeight() {
      return line.getHeight();
   }
}
