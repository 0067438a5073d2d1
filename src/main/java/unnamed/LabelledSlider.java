/*
 * Draws a horizontal slider: a rounded background box, a text label on each side, evenly spaced
 * tick lines, a track built from a left cap, a stretched fill and a right cap, and a thumb placed
 * by a fraction from 0 to 1. configure reads the slider's settings from a property table, falling
 * back to defaults for missing or blank values. Those settings cover size, fraction as a
 * percentage, track length, colours, label texts, image names and tick count. The constructor
 * calls configure with an empty table, so every field starts from its defaults before paint.
 * Changing the text, the font or the track length marks the layout dirty, so the next paint
 * shrinks the font again until both labels fit.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Set;

public class LabelledSlider implements SetHandler
{
	private int width,height,trackLength,tickCount;
	private final ImageObserver observer;
	private String leftText,rightText;
	private ImageWrapper leftCap,fillImage,rightCap,thumbImage;
	private FontMetrics metrics;
	private final AppController imageLoader;
	private Hashtable properties;
	private Color textColor,fillColor;
	private float fraction;
	private int x,y;
	/**
	 * Set when the label text, font or track length changes; updateFonts clears it after
	 * refitting, so the fitting runs once per change.
	 */
	private boolean dirty;
	/**
	 * Lower bound for the shrinking in updateFonts; a font at or below this size is kept even if
	 * the labels still overflow.
	 */
	private int minFontSize=9;

	public LabelledSlider(AppController imageLoader,ImageObserver observer)
	{
		super();
		this.dirty=true;
		this.imageLoader=imageLoader;
		this.observer=observer;
		this.metrics=DocumentPanel.getMetrics(DocumentPanel.getStyledFont(true,false,12));
		this.configure(new Hashtable());
	}

	public void setFont(Font font)
	{
		this.metrics=DocumentPanel.getMetrics(font);
		this.dirty=true;
	}

	public void setTrackLength(int value)
	{
		this.trackLength=value;
		this.dirty=true;
	}

	public void setFillColor(String s)
	{
		this.fillColor=DocumentPanel.parseColor(s);
	}

	public void setLeftImage(String s)
	{
		// Every image name is built by wrapping the given name in the same fixed prefix and suffix
		// before loading.
		this.leftCap=this.imageLoader.loadImage(new StringBuffer(StringDecoder.decode(341)).append(s).append(StringDecoder.decode(12639)).toString());
	}

	public void setFillImage(String s)
	{
		this.fillImage=this.imageLoader.loadImage(new StringBuffer(StringDecoder.decode(341)).append(s).append(StringDecoder.decode(12639)).toString());
	}

	public void setRightImage(String s)
	{
		this.rightCap=this.imageLoader.loadImage(new StringBuffer(StringDecoder.decode(341)).append(s).append(StringDecoder.decode(12639)).toString());
	}

	public void setFraction(float f)
	{
		// Clamps into [0,1]: 1.5 becomes 1.0 and -0.2 becomes 0.0.
		this.fraction=f>1.0F?1.0F:f<0.0F?0.0F:f;
	}

	public void setTextColorFromName(String s)
	{
		this.textColor=DocumentPanel.parseColor(s);
	}

	public void setTextColor(Color c)
	{
		this.textColor=c;
	}

	public void setThumbImage(String s)
	{
		this.thumbImage=this.imageLoader.loadImage(new StringBuffer(StringDecoder.decode(341)).append(s).append(StringDecoder.decode(12639)).toString());
	}

	public void setLeftText(String s)
	{
		this.leftText=s;
		this.dirty=true;
	}

	public void setRightText(String s)
	{
		this.rightText=s;
		this.dirty=true;
	}

	public void setWidth(int width)
	{
		this.width=width;
		// Changing the width resets the track length to half the width plus 9, so width 500 gives
		// 259 and replaces any track length set before.
		this.setTrackLength(this.getDefaultValue());
	}

	private final int getDefaultValue()
	{
		return this.getWidth()/2+9;
	}

	public void setHeightFromConfig(int height)
	{
		this.setHeight(height);
	}

	public void paint(Graphics g,int x,int y)
	{
		int centerX,leftBound,rightBound;
		Color fill;

		this.x=x;
		this.y=y;
		fill=this.fillColor;
		DocumentPanel.paintRoundBox(g,fill,fill,this.x,this.y,this.getWidth(),this.getHeight());
		// The baseline centres the font size within the box height: height 22 and a 12-point font
		// give y + (22+12)/2 - 2 = y + 15.
		this.drawLabels(g,this.y+(this.getHeight()+this.metrics.getFont().getSize())/2-2);
		centerX=this.x+this.getWidth()/2;
		// The track is centred on the box; both halves use integer division, so an odd length such
		// as 259 spans 258 pixels.
		leftBound=centerX-this.trackLength/2;
		rightBound=centerX+this.trackLength/2;
		this.drawTicks(g,centerX,leftBound,rightBound);
		// The track is centred vertically by the left cap's height, then moved down one pixel.
		this.drawTrack(g,this.y+(this.getHeight()-this.leftCap.getHeight(this.observer))/2+1,leftBound,rightBound);
		this.drawThumb(g,leftBound);
	}

	private final void drawLabels(Graphics g,int y)
	{
		int width;
		String right,left;

		this.updateFonts();
		g.setColor(this.textColor);
		g.setFont(this.metrics.getFont());
		left=this.leftText;
		width=this.x;
		g.drawString(left,width+10,y);
		right=this.rightText;
		// The right label's end sits 10 pixels inside the right edge, mirroring the 10-pixel inset
		// of the left label.
		width=this.x+this.getWidth()-this.metrics.stringWidth(this.rightText);
		g.drawString(right,width-10,y);
	}

	// shrinks the font until both labels fit beside the track
	private final void updateFonts()
	{
		Font font;
		int remaining,rightWidth;

		if (this.dirty) {
			font=this.metrics.getFont();
			if (font.getSize()>this.minFontSize) {
				// Each label gets half of what the track and a 10-pixel margin leave: width 500
				// and track 259 give (500-259-10)/2 = 115 pixels.
				remaining=(this.getWidth()-this.getTrackLength()-10)/2;
				rightWidth=this.metrics.stringWidth(this.rightText);
				if (this.metrics.stringWidth(this.leftText)>remaining||rightWidth>remaining) {
					// Shrinks by one point, keeping bold and italic, and recurses while dirty is
					// still set, so it stops once both labels fit or the size reaches minFontSize.
					this.metrics=DocumentPanel.getMetrics(DocumentPanel.getStyledFont(font.isBold(),font.isItalic(),font.getSize()-1));
					this.updateFonts();
				}
			}
			this.dirty=false;
		}
	}

	private final int drawTicks(Graphics g,int centerX,int left,int right)
	{
		float gap;
		int i;
		int span=right-left;

		if (this.tickCount>0) {
			// tickCount gaps need tickCount+1 lines, so both ends get a tick: 4 ticks over a
			// 258-pixel span land at offsets 0, 64, 129, 193 and 258.
			gap=(float)span/(float)this.tickCount;
			for (i=0;i<this.tickCount+1;i++)
				this.drawTick(g,(int)((float)left+(float)i*gap));
		}
		return left;
	}

	private final void drawTick(Graphics g,int x)
	{
		g.setColor(DocumentPanel.parseColor(StringDecoder.decode(22259)));
		// Each tick is two adjacent one-pixel lines in different colours, spanning the full box
		// height.
		g.drawLine(x,this.y,x,this.y+this.getHeight()-1);
		g.setColor(DocumentPanel.parseColor(StringDecoder.decode(22268)));
		g.drawLine(x+1,this.y,x+1,this.y+this.getHeight()-1);
	}

	private final void drawTrack(Graphics g,int y,int left,int right)
	{
		g.drawImage(this.leftCap.getImage(),left,y,this.observer);
		// The fill starts after the left cap and is stretched to end where the right cap begins
		// whenever the track length is even.
		g.drawImage(this.fillImage.getImage(),left+this.leftCap.getWidth(this.observer),y,this.trackLength-this.leftCap.getWidth(this.observer)-this.rightCap.getWidth(this.observer)+1,this.leftCap.getHeight(this.observer),this.observer);
		g.drawImage(this.rightCap.getImage(),right-this.rightCap.getWidth(this.observer)+1,y,this.observer);
	}

	private final void drawThumb(Graphics g,int left)
	{
		// The thumb is centred on the point at the given fraction of the track and drawn 6 pixels
		// above the box: fraction 0.5, track 259 and a 20-pixel thumb put its left edge at left +
		// 129.5 - 10, truncated to left + 119.
		int thumbX=(int)(left+this.fraction*this.trackLength-this.thumbImage.getWidth(this.observer)/2);

		g.drawImage(this.thumbImage.getImage(),thumbX,this.y-6,this.observer);
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(this.getWidth(),this.getHeight());
	}

	public void configure(Hashtable properties)
	{
		this.properties=properties;
		this.setWidth(this.getIntProperty(StringDecoder.decode(549),500));
		this.setHeightFromConfig(this.getIntProperty(StringDecoder.decode(22068),22));
		// The property is a percentage, so the default 50 becomes 0.5.
		this.setFraction((float)this.getIntProperty(StringDecoder.decode(22075),50)/100.0F);
		// Track length is set after width, so a configured value overrides the width-derived
		// default.
		this.setTrackLength(this.getIntProperty(StringDecoder.decode(22002),this.getDefaultValue()));
		this.setFillColor(this.getStringProperty(StringDecoder.decode(22084),StringDecoder.decode(22092)));
		this.setTextColorFromName(this.getStringProperty(StringDecoder.decode(22104),StringDecoder.decode(22114)));
		this.setLeftText(this.getStringProperty(StringDecoder.decode(22120),StringDecoder.decode(22125)));
		this.setRightText(this.getStringProperty(StringDecoder.decode(22128),StringDecoder.decode(22134)));
		this.setLeftImage(this.getStringProperty(StringDecoder.decode(22139),StringDecoder.decode(22147)));
		this.setRightImage(this.getStringProperty(StringDecoder.decode(22162),StringDecoder.decode(22171)));
		this.setFillImage(this.getStringProperty(StringDecoder.decode(22186),StringDecoder.decode(22196)));
		this.setThumbImage(this.getStringProperty(StringDecoder.decode(22211),StringDecoder.decode(22223)));
		this.setTickCount(this.getIntProperty(StringDecoder.decode(22251),4));
	}

	private final int getIntProperty(String name,int defaultValue)
	{
		// Values are cast directly, so an int property must be stored as an Integer and a string
		// property as a String.
		Integer result=(Integer)this.properties.get(name);

		return result==null?defaultValue:result.intValue();
	}

	private final String getStringProperty(String name,String defaultValue)
	{
		String result=(String)this.properties.get(name);

		// A blank string counts as missing and yields the default.
		return result==null||AppController.isBlank(result)?defaultValue:result;
	}

	public int getWidth()
	{
		return this.width;
	}

	public void setHeight(int height)
	{
		this.height=height;
	}

	public int getHeight()
	{
		return this.height;
	}

	public void setTickCount(int tickCount)
	{
		this.tickCount=tickCount;
	}

	public int getTrackLength()
	{
		return this.trackLength;
	}

	public float getFraction()
	{
		return this.fraction;
	}

	public void accept(Set files)
	{
		// Hands each of the four track and thumb images to BaseComponent.addImage to collect into
		// the given set.
		BaseComponent.addImage(files,this.leftCap);
		BaseComponent.addImage(files,this.fillImage);
		BaseComponent.addImage(files,this.rightCap);
		BaseComponent.addImage(files,this.thumbImage);
	}

	public String getLeftText()
	{
		return this.leftText;
	}

	public String getRightText()
	{
		return this.rightText;
	}
}
