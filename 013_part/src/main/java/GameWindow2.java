/*
 * Implements a game window: a JFrame that holds one GameCanvas inside a content panel and creates,
 * places, links, hides and removes sprites by integer keys, which spriteKey turns into canvas
 * keys. Subclasses build the scene through buildScene; the scene helpers here route new sprites
 * through replaceSprite and position them through updateSprite. Clicks reach onActionEvent and
 * handleCommand, which compare the event source with sprites looked up by key, then toggle flags,
 * swap captions, clear panels or send protocol messages. The two one-element flag arrays are
 * shared by reference with sound gates, so the toggle buttons steer playback without touching the
 * gates. Resizes keep the canvas at the base aspect ratio by adjusting the frame size.
 */
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

 public abstract class GameWindow2 extends JFrame implements ComponentListener, ActionListener, ItemListener, InputTarget {
    protected GameCanvas canvas;
    protected GameModel model;
    /**
     * Held in one-element arrays so that sound gates built from them see every later change made
     * by onActionEvent; the toggle cycle reads and writes index 0 only.
     */
    protected boolean[] primaryFlag={true};
    protected boolean[] secondaryFlag={true};
    /**
     * Only the loop most recently started by playLoopingSound is kept here, so stopLoopingSound
     * can reach only that one.
     */
    private SoundLoop soundLoop;
    /**
     * Canvas size seen by the previous componentResized call, starting at 1x1 so the first resize
     * has a non-zero reference for its deltas.
     */
    private Dimension lastSize=new Dimension(1,1);
    protected Color[] palette=new Color[] { new Color(14661816), new Color(10780029), new Color(7884880) };
    private String captionA=null;
    private String subCaptionA=null;
    private String captionB=null;
    private String subCaptionB=null;
    private JPanel contentPanel=new JPanel();
    private NavigationState navigator;

    public GameWindow2() {
        super();
        // Closing the frame calls dispose, which also tears down the session and canvas.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        addComponentListener(this);
        Game.register(this);
    }

    public void setNavigator(NavigationState navigator) {
        this.navigator=navigator;
    }

    protected abstract void buildScene(Dimension size, GameContext engine, GameSession session, String username, ProtocolTable settings, Connection dispatcher);

    protected void setupScene(Dimension size) {
        // Releases any previous canvas before a new one replaces it, so calling setupScene again
        // does not leave the old canvas alive.
        releaseCanvas();
        contentPanel=new JPanel();
        canvas=new GameCanvas(getEngine(),size.width,size.height);
        setContentPane(contentPanel);
        contentPanel.setLayout(new PanelLayout(64,0,0));
        contentPanel.add(canvas);
        canvas.setPreferredSize(size);
        // Placeholder sprite 32773 starts with alpha 0 and zero scale; resetPanel later makes it
        // visible.
        addEmptySprite(32773);
        updateSprite(32773,0,0,0,0,0.0f,0.0f,false);
        addEmptySprite(32775);
        // 32775 is linked under 32773 before its own state is set, so it follows that parent.
        linkSprites(32773,32775);
        updateSprite(32775,1,0,0,255,1.0f,0.0f,false);
        // Sizes the frame to the canvas preferred size set just above.
        pack();
    }

    protected void addHudControls(int width, int x) {
        // In debug mode the button gets no input target, so its clicks do not reach this window.
        GameButton button=new GameButton(1,getEngine(),canvas,StringTable.get(-14043),width,437,getSession().getAudio());
        button.setState(new SpriteState(x,280));
        if (Game.debugMode) {
            button.setInputTarget(null);
        } else {
            button.setInputTarget(this);
        }
        canvas.addSprite(button);
        LabelSprite label=canvas.addLabel(1,null,"",15,width-4,24,new SpriteState(x,514),true);
        // The session keeps the label, so it can update its text later.
        getSession().register(label);
        if (getEngine().hasFeature(StringTable.get(11973))) {
            ButtonSprite button2=new ButtonSprite(1000,StringTable.get(-15306),loadResource(StringTable.get(-3480)),loadResource(StringTable.get(-3448)),null,StringTable.get(-25491));
            // Centres the extra button on the column: x plus half the width minus 19; for width
            // 200 and x 10 it lands at 91.
            button2.setState(new SpriteState(x+width/2-19,512));
            button2.setCursor(Cursor.getPredefinedCursor(12));
            canvas.addSprite(button2);
        }
    }

    protected void showTitleBanner(int width, int x) {
        SplashScreen splash=getSession().createSplash();
        splash.setCanvas(canvas);
        splash.setSize(new Dimension(width,150));
        splash.view.setSize(new Dimension(width,150));
        if (Game.debugMode) {
            splash.setInputTarget(null);
        } else {
            splash.setInputTarget(this);
        }
        // The frame must be visible before getGraphics returns a usable context for the direct
        // paint of the splash view.
        setVisible(true);
        splash.view.paint(getGraphics());
        ImageSprite imageSprite=new ImageSprite(1,canvas,StringTable.get(-3486),width,150,splash.view);
        imageSprite.setFixed(false);
        imageSprite.setState(new SpriteState(x,603));
        canvas.addSprite(imageSprite);
    }

    protected void showBanner(String res, Color[] colors) {
        // 32776 is a hidden container; the banner image 32787 and the button 32770 hang under it,
        // so hiding 32776 in clearPanels hides the whole banner.
        addEmptySprite(32776);
        updateSprite(32776,0,0,0,0,0.0f,0.0f,false);
        addImageSprite(32787,49999,loadResource(res),null,null,null,32776);
        updateSprite(32787,0,0,0,255,1.0f,0.0f,false);
        addButtonFull(32770,50001,colors,0,0,100,22,StringTable.get(-29557),StringTable.get(-3500),false,false,null,null,-32769);
        linkSprites(32776,32770);
        updateSprite(32770,0,0,60,255,1.0f,0.0f,false);
    }

    protected void showMessage(String msg) {
        // Placed at a fixed position (747, 15) with the window palette and no parent, since -32769
        // is the value addButtonFull treats as no parent.
        addButtonFull(32789,60000,palette,747,15,70,24,((Game)getEngine()).getString(73),msg,false,false,"","",-32769);
    }

    protected void showStartButton() {
        addButtonFull(32788,60000,palette,965,15,70,24,((Game)getEngine()).getString(74),StringTable.get(10375),false,false,"","",-32769);
    }

    protected void setCaptions(String first, String second, String third, String fourth) {
        // All four captions are kept, because swapCaptions later swaps the images of 32881 and
        // 32882 between them.
        this.captionA=first;
        this.subCaptionA=second;
        this.captionB=third;
        this.subCaptionB=fourth;
        if (first != null && second != null) {
            addImageSprite(32881,999,loadResource(first),null,null,StringTable.get(-3519),-32769);
            updateSprite(32881,0,739,42,255,1.0f,0.0f,false);
        }
        if (fourth != null && fourth != null) {
            addImageSprite(32882,999,loadResource(fourth),null,null,StringTable.get(-3509),-32769);
            updateSprite(32882,0,813,42,255,1.0f,0.0f,false);
        }
    }

    /**
     * Looks the sprite up by key and applies the state; with remove set, takeSprite first takes it
     * off the canvas. Returns false when no sprite has that key, otherwise the result of
     * applySpriteState, which is always true.
     */
    public boolean updateSprite(int key, int x, int y, int z, int alpha, float scaleX, float scaleY, boolean remove) {
        Sprite sprite=null;
        if (remove) {
            sprite=takeSprite(key);
        } else {
            sprite=findSprite(key);
        }
        if (sprite == null) {
            return false;
        }
        return applySpriteState(sprite,x,y,z,alpha,scaleX,scaleY,remove);
    }

    public boolean applySpriteState(Sprite sprite, int x, int y, int z, int alpha, float scaleX, float scaleY, boolean remove) {
        // Clamps alpha to 0..255 before the byte cast, so 300 becomes 255 and -5 becomes 0.
        int clampedAlpha=Math.max(Math.min(alpha,255),0);
        sprite.setState(new SpriteState(x,y,z,scaleX,scaleY,(byte)clampedAlpha,remove));
        canvas.repaint();
        return true;
    }

    /**
     * A delay of zero or less acts at once; otherwise a one-shot Swing timer acts after delay
     * milliseconds. The sprite is looked up now, so a sprite added later under the same key is not
     * affected.
     */
    public void hideSprite(int key, int delay, boolean hide) {
        if (delay <= 0) {
            hideOrRemove(canvas,findSprite(key),hide);
        } else {
            Timer timer=new Timer(delay,new WeakSpriteActionListener(canvas,findSprite(key),hide));
            timer.setRepeats(false);
            timer.start();
        }
    }

    public static void hideOrRemove(GameCanvas canvas, Sprite sprite, boolean hide) {
        if (canvas == null || sprite == null) {
            return;
        }
        if (hide) {
            // Hiding keeps the sprite on the canvas but gives it zero scale, alpha 0 and the
            // remove flag; the other branch takes it off the canvas entirely.
            sprite.setState(new SpriteState(0,0,0,0.0f,0.0f,(byte)0,true));
        } else {
            canvas.removeSprite(sprite);
        }
        canvas.repaint();
    }

    public void replaceSprite(Sprite sprite) {
        // Holding the canvas lock makes the lookup, removal and addition one step for other code
        // that also locks on it.
        synchronized(canvas.getLock()) {
            Sprite other=canvas.getSprite(sprite.getKey());
            if (other != null && other != sprite) {
                onMessage(StringTable.get(-3540)+sprite.getKey());
                canvas.removeSprite(other);
                SpriteState old1=other.getState();
                if (old1 != null) {
                    // The old state is carried over with its effect cleared, so a replaced sprite
                    // keeps its place but not an arc mask set by animateArc; a default state is
                    // not copied.
                    SpriteState old=old1.withEffect(0,null);
                    if (!old.isDefault()) {
                        sprite.setState(old);
                    }
                }
            }
            canvas.addSprite(sprite);
        }
    }

    protected Resource loadResource(String file) {
        if (file == null) {
            return null;
        }
        // A null name gives null, so callers can pass optional resources straight through; other
        // names are resolved under a common path prefix.
        return getEngine().getResource(StringTable.get(-6034)+file);
    }

    public TextSprite addTextSprite(int key, int layer, Color color, int alpha, int width, int height, int parentKey, int style, int fontSize, Color textColor, Color outlineColor, boolean anonymous) {
        TextSprite sprite;
        // Anonymous text sprites are built without a key, so findSprite cannot find them later.
        if (!anonymous) {
            sprite=new TextSprite(spriteKey(key),layer,"",fontSize,style,textColor,outlineColor,width);
        } else {
            sprite=new TextSprite(layer,"",fontSize,style,textColor,outlineColor,width);
        }
        Sprite other=findSprite(parentKey);
        if (other != null) {
            // With an existing parent, the text is linked to it and its position reset to (0, 0).
            sprite.linkTo(other.getKey());
            sprite.setState(new SpriteState(0,0));
        }
        replaceSprite(sprite);
        if (color != null) {
            // A background label is added one layer below the text only when a colour is given,
            // keyed by the text key plus a suffix and 10 pixels wider than the text.
            SpriteLabel label=new SpriteLabel(layer-1,sprite.getKey()+StringTable.get(-3546),color,width+10,height,sprite);
            label.setAnchor(3,4,alpha);
            canvas.addSprite(label);
        }
        return sprite;
    }

    public boolean addOptionalText(int key, int layer, Color color, int alpha, int width, int height, int parentKey, int style, boolean anonymous) {
        boolean matched=false;
        // Returns true only for style 3; every call creates a text sprite in 12-point size,
        // whatever the style.
        if (style == 3) {
            addTextSprite(key,layer,color,alpha,width,height,parentKey,1,12,Color.white,Color.black,anonymous);
            matched=true;
        } else if (style == 3) {
            addTextSprite(key,layer,color,alpha,width,height,parentKey,0,12,Color.black,null,anonymous);
            matched=true;
        } else {
            addTextSprite(key,layer,color,alpha,width,height,parentKey,1,12,Color.white,Color.black,anonymous);
            matched=false;
        }
        return matched;
    }

    public void showScorePanel(String name, String score) {
        // Clears the previous score and name first, so repeated calls do not stack text sprites.
        clearPanels();
        // Moves the banner container 32776 to (355, 277) and makes it visible; the score and name
        // sprites are linked to it.
        updateSprite(32776,0,355,277,255,1.0f,0.0f,false);
        addOptionalText(32769,50001,null,180,300,400,32776,3,false);
        setSpriteText(32769,score);
        updateSprite(32769,0,0,-2,255,1.0f,0.0f,false);
        // The name line is optional; with a null name only the score is shown.
        if (name == null) {
            return;
        }
        addOptionalText(32778,50001,null,180,300,400,32776,3,false);
        setSpriteText(32778,name);
        updateSprite(32778,0,-123,-73,255,1.0f,0.0f,false);
    }

    public void clearPanels() {
        // Hides the container rather than removing it, so showScorePanel can show it again; the
        // two text sprites are removed and rebuilt on the next showScorePanel.
        updateSprite(32776,0,0,0,0,0.0f,0.0f,false);
        takeSprite(32769);
        takeSprite(32778);
    }

    protected boolean isSpriteOwnedBy(Object owner, Sprite sprite) {
        // Only an ImageSprite has an owner; a null or other sprite gives false.
        if (sprite instanceof ImageSprite) {
            return ((ImageSprite)sprite).getOwner() == owner;
        }
        return false;
    }

    public void playSound(int key, String name, int volume) {
        AudioClip clip=getEngine().getAudioClip(StringTable.get(-6034)+name);
        if (clip != null) {
            // The gate is built from primaryFlag and this window, so this sound plays only while
            // the flag is set and the window has focus.
            canvas.playSound(clip,volume,spriteKey(key),new WindowFocusGate(primaryFlag,this));
        }
    }

    public void playLoopingSound(int key, String name, int volume) {
        AudioClip clip=getEngine().getAudioClip(StringTable.get(-6034)+name);
        if (clip != null) {
            // Each call creates a new loop gated by secondaryFlag and replaces the field.
            this.soundLoop=new SoundLoop(secondaryFlag);
            canvas.playSound(clip,volume,spriteKey(key),this.soundLoop);
        }
    }

    public void stopLoopingSound() {
        if (this.soundLoop != null) {
            this.soundLoop.setStopped(true);
        }
    }

    /**
     * Angles are fractions of a full turn: startAngle 0.25 and angle 0.75 give an arc starting at
     * 90 degrees with an extent of 180 degrees. Nothing happens if the sprite is missing or has no
     * state.
     */
    public void animateArc(int key, float startAngle, float angle, int z, float radius) {
        Sprite sprite=findSprite(key);
        SpriteState old=sprite == null ? null : sprite.getState();
        if (old == null) {
            return;
        }
        // Bounding square of side 2*radius centred on the origin; arc type 2 is Arc2D.PIE.
        Rectangle2D.Double ellipse=new Rectangle2D.Double(-radius,-radius,2.0f*radius,2.0f*radius);
        sprite.setState(old.withEffect(z,new Arc2D.Double(ellipse,360.0f*startAngle,360.0f*(angle-startAngle),2)));
    }

    public Sprite findSprite(int key) {
        // Every keyed lookup in this class goes through spriteKey, so overriding it changes how
        // all integer keys map to canvas keys.
        return canvas.getSprite(spriteKey(key));
    }

    public Sprite takeSprite(int key) {
        Sprite sprite=findSprite(key);
        if (sprite != null) {
            // The sprite gets the zeroed removal state before it leaves the canvas, so code still
            // holding it sees it hidden.
            applySpriteState(sprite,0,0,0,0,0.0f,0.0f,true);
            this.canvas.removeSprite(sprite);
        }
        return sprite;
    }

    public boolean setSpriteText(int key, String text) {
        Sprite sprite=findSprite(key);
        // Returns false when the key is missing or the sprite is not a TextSprite.
        if (sprite instanceof TextSprite) {
            ((TextSprite)sprite).setText(text);
            return true;
        }
        return false;
    }

    public boolean addButton(int key, int layer, String res, String resFrame, String resAlt, String name, int parentKey) {
        Resource resource=loadResource(res);
        boolean added=addImageSprite(key,layer,resource,loadResource(resFrame),loadResource(resAlt),name,parentKey);
        if (resource != null) {
            // The cast holds because addImageSprite always puts a ButtonSprite under this key.
            ButtonSprite button=(ButtonSprite)findSprite(key);
            String text=resource.getString(StringTable.get(-3612));
            button.setLabel(text);
            // Size values missing from the resource read as -1, and only positive values are
            // applied; width is checked first and height is applied only when the width is not
            // positive.
            int localWidth=resource.getInt(StringTable.get(-3600),-1);
            int localHeight=resource.getInt(StringTable.get(886),-1);
            if (localWidth > 0) {
                button.setWidth(localWidth);
            } else if (localHeight > 0) {
                button.setHeight(localHeight);
            }
        }
        return added;
    }

    public boolean addImageSprite(int key, int layer, Resource image, Resource frame, Resource alt, String name, int parentKey) {
        // Any existing sprite with the same key is replaced; the parent link fails quietly when no
        // sprite has parentKey, and the method returns true either way.
        replaceSprite(new ButtonSprite(layer,spriteKey(key),image,frame,alt,name));
        linkSprites(parentKey,key);
        return true;
    }

    public boolean addEmptySprite(int key) {
        Sprite sprite=findSprite(key);
        // An existing sprite is left alone and false returned, so a placeholder never replaces a
        // real sprite.
        if (sprite != null) {
            return false;
        }
        replaceSprite(new PlaceholderSprite(spriteKey(key)));
        return true;
    }

    public boolean linkSprites(int parentKey, int key) {
        Sprite sprite=findSprite(key);
        Sprite other=findSprite(parentKey);
        // Returns false and links nothing when either key has no sprite.
        if (sprite == null || other == null) {
            return false;
        }
        sprite.linkTo(other.getKey());
        return true;
    }

    public Sprite addColoredButton(int key, int layer, Color[] colors, int x, int y, int width, int height, String caption, String text, int parentKey) {
        return addButtonFull(key,layer,colors,x,y,width,height,caption,text,false,false,null,null,parentKey);
    }

    public Sprite addCheckedButton(int key, int layer, Color[] colors, int x, int y, int width, int height, boolean checked, String caption, String firstOption, String secondOption, int parentKey) {
        return addButtonFull(key,layer,colors,x,y,width,height,caption,null,true,checked,firstOption,secondOption,parentKey);
    }

    public Sprite addButtonFull(int key, int layer, Color[] colors, int x, int y, int width, int height, String caption, String text, boolean doCheckbox, boolean checked, String firstOption, String secondOption, int parentKey) {
        Game game=(Game)getEngine();
        Color white=Color.white;
        Color black=Color.black;
        // White and black are the defaults; a non-null colour array overrides them with one stop
        // per colour counted by countStops.
        StyledText styledText=new StyledText(game,"",white,black,black,black);
        if (colors != null) {
            int stops=StyledText.countStops(colors);
            styledText.setColors(colors,colors,stops);
        }
        styledText.setText(text);
        styledText.autoWrap=false;
        ImageSprite sprite=new ImageSprite(layer,canvas,spriteKey(key),width,height,styledText);
        sprite.setState(new SpriteState(x,y));
        if (doCheckbox) {
            // Lays the text out before the checkbox wraps it; the window listens to the checkbox,
            // or to the text itself when there is no checkbox.
            styledText.layout();
            OptionCheckbox optionCheckbox=new OptionCheckbox(styledText,StringTable.get(-3654),StringTable.get(-3633),firstOption,secondOption,checked);
            optionCheckbox.addItemListener(this);
            optionCheckbox.setListener(this);
        } else {
            styledText.setListener(this);
        }
        replaceSprite(sprite);
        if (caption != null) {
            // The caption is an anonymous text sprite two layers above the button and linked to it
            // through key; its green background label is built with alpha 0.
            TextSprite addTextSprite=addTextSprite(-1,layer+2,Color.green,0,width,height,key,1,12,Color.white,Color.black,true);
            addTextSprite.setText(caption);
        }
        // -32769 means no parent.
        if (parentKey != -32769) {
            linkSprites(parentKey,key);
        }
        return sprite;
    }

    /**
     * True when either dimension is larger than the screen.
     */
    protected boolean exceedsScreen(Dimension size) {
        Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
        if (size.width > screenSize.width || size.height > screenSize.height) {
            return true;
        }
        return false;
    }

    /**
     * With shrink set the smaller ratio is used, otherwise the larger. Example: base 800x600, x
     * 1.25, y 1.0 gives 800x600 when shrinking and 1000x750 when growing; each side is rounded to
     * the nearest pixel.
     */
    protected Dimension scaleDimension(Dimension size, double x, double y, boolean shrink) {
        double z;
        int localWidth;
        if (shrink) {
            if (x < y) {
                z=x;
            } else {
                z=y;
            }
        } else {
            if (x > y) {
                z=x;
            } else {
                z=y;
            }
        }
        Dimension result=new Dimension();
        localWidth=(int)Math.round(z*size.width);
        result.width=localWidth;
        int localHeight=(int)Math.round(z*size.height);
        result.height=localHeight;
        return result;
    }

    public void componentHidden(ComponentEvent event) {
    }

    public void componentMoved(ComponentEvent event) {
    }

    public void componentResized(ComponentEvent event) {
        Dimension size=canvas.getSize();
        Dimension old=this.lastSize;
        // Recorded before the zero-size check, so the next call measures its deltas from this
        // size.
        this.lastSize=new Dimension(size);
        if (size.height <= 0 || size.width <= 0) {
            return;
        }
        Dimension base=canvas.getBaseSize();
        // Ratios of the current canvas size to its base size; scaling the base by one ratio keeps
        // the base aspect.
        double x=(double)size.width/(double)base.width;
        double y=(double)size.height/(double)base.height;
        int widthDelta=size.width-old.width;
        int heightDelta=size.height-old.height;
        // growing along a single axis scales to the larger ratio, anything else to the smaller one
        boolean shrink=(widthDelta != 0 || heightDelta <= 0) && (widthDelta <= 0 || heightDelta != 0);
        Dimension scaled=scaleDimension(base,x,y,shrink);
        // A grown size that no longer fits the screen falls back to the smaller ratio.
        if (!shrink && exceedsScreen(scaled)) {
            scaled=scaleDimension(base,x,y,true);
        }
        int excessWidth=size.width-scaled.width;
        int excessHeight=size.height-scaled.height;
        // A difference of one pixel or less is left alone, so rounding does not start another
        // resize; the setSize below fires this method again, and that call ends here.
        if (excessWidth <= 1 && excessHeight <= 1 && excessWidth >= -1 && excessHeight >= -1) {
            return;
        }
        Dimension frameSize=getSize();
        // The frame is changed by the canvas excess, so window decorations and other panel content
        // keep their size. Example: canvas 1000x600 scaled to 1000x750 gives an excess of -150, so
        // the frame grows by 150 in height.
        frameSize.width-=excessWidth;
        frameSize.height-=excessHeight;
        canvas.setSize(scaled);
        setSize(frameSize);
    }

    public void componentShown(ComponentEvent event) {
    }

    public GameSession getSession() {
        // These getters read the model, which must be set before any of them is called.
        return model.getSession();
    }

    public GameContext getEngine() {
        return model.getContext();
    }

    public ProtocolTable getSettings() {
        return model.getProtocols();
    }

    public Connection getDispatcher() {
        return model.getConnection();
    }

    public String getUserId() {
        return model.getUserId();
    }

    protected String spriteKey(int key) {
        return String.valueOf(key);
    }

    /**
     * Keeps only weak references, so a pending timer does not keep the canvas or sprite alive; if
     * either has been collected, hideOrRemove receives null and does nothing.
     */
    protected static class WeakSpriteActionListener implements ActionListener {
        final WeakReference canvasRef;
        final WeakReference spriteRef;
        final boolean hide;

        public WeakSpriteActionListener(GameCanvas canvas, Sprite sprite, boolean hide) {
            this.canvasRef=new WeakReference(canvas);
            this.spriteRef=new WeakReference(sprite);
            this.hide=hide;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            GameWindow2.hideOrRemove((GameCanvas)this.canvasRef.get(),(Sprite)this.spriteRef.get(),this.hide);
        }
    }

    /**
     * Receives duplicate-key notices from replaceSprite; ignored unless a subclass overrides it.
     */
    protected void onMessage(String message) {
    }

    protected void releaseCanvas() {
        if (this.canvas != null) {
            // The canvas is released and the field cleared, so a second call does nothing.
            this.canvas.release();
            this.canvas=null;
        }
    }

    @Override
    public void dispose() {
        // Components are removed and the session disposed before the frame itself; the canvas is
        // released last, after super.dispose.
        getContentPane().removeAll();
        removeAll();
        if (getSession() != null) {
            getSession().dispose();
        }
        super.dispose();
        this.navigator=null;
        releaseCanvas();
    }

    protected void reportStats(long first, long second) {
        // Send failures are printed, not thrown to the caller.
        try {
            ProtocolTable message=getSettings().create(StringTable.get(-3675));
            message.putLong(StringTable.get(-3736),first);
            message.putLong(StringTable.get(-3659),second);
            getDispatcher().send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateToggles() {
        // Exactly one of the three toggle sprites is shown: 32888 while primaryFlag is set, else
        // 32889 while secondaryFlag is set, else 32890.
        if (this.primaryFlag[0]) {
            updateSprite(32888,0,0,0,255,1.0f,0.0f,false);
            updateSprite(32889,0,0,0,0,0.0f,0.0f,false);
            updateSprite(32890,0,0,0,0,0.0f,0.0f,false);
            return;
        }
        if (this.secondaryFlag[0]) {
            updateSprite(32888,0,0,0,0,0.0f,0.0f,false);
            updateSprite(32889,0,0,0,255,1.0f,0.0f,false);
            updateSprite(32890,0,0,0,0,0.0f,0.0f,false);
            return;
        }
        updateSprite(32888,0,0,0,0,0.0f,0.0f,false);
        updateSprite(32889,0,0,0,0,0.0f,0.0f,false);
        updateSprite(32890,0,0,0,255,1.0f,0.0f,false);
    }

    public void swapCaptions(boolean flag) {
        // The music track follows the flag; sprites 32881 and 32882 must already exist, created by
        // setCaptions, because the casts results are used without a null check.
        getSession().getAudio().music.setTrack(flag ? StringTable.get(-3679) : StringTable.get(26805));
        ButtonSprite buttonSprite=(ButtonSprite)findSprite(32881);
        ButtonSprite buttonSprite2=(ButtonSprite)findSprite(32882);
        if (flag) {
            // With flag set, the first sprite shows the second caption and the second sprite the
            // third; otherwise the first and fourth captions are shown.
            buttonSprite.setImage(loadResource(this.subCaptionA));
            buttonSprite2.setImage(loadResource(this.captionB));
        } else {
            buttonSprite.setImage(loadResource(this.captionA));
            buttonSprite2.setImage(loadResource(this.subCaptionB));
        }
        canvas.repaint();
    }

    public void showNotice(String text) {
        getSession().getAudio().play(StringTable.get(-3722)+text+StringTable.get(-3703),true,false);
    }

    @Override
    public boolean onActionEvent(ActionEvent event) {
        // Checks run in a fixed order and the first match handles the event and returns true; an
        // unmatched source returns false.
        Object source=event.getSource();
        if (source == null) {
            return false;
        }
        // The exit button is matched by owner; the window is disposed before the exit and quit are
        // recorded, which still works because dispose does not clear the model.
        if (isSpriteOwnedBy(source,findSprite(32791))) {
            dispose();
            GameContext engine=this.model.getContext();
            if (engine instanceof Game) {
                ((Game)engine).recordExit(getUserId());
                ((Game)engine).recordQuit(getUserId());
            }
            return true;
        }
        if (source == findSprite(32881)) {
            swapCaptions(false);
            return true;
        }
        if (source == findSprite(32882)) {
            swapCaptions(true);
            return true;
        }
        if (isSpriteOwnedBy(source,findSprite(32770))) {
            clearPanels();
            return true;
        }
        // Clicking the visible toggle steps a three-state cycle: 32888 clears primaryFlag and
        // shows 32889, 32889 clears both and shows 32890, 32890 sets both and shows 32888 again.
        if (source == findSprite(32888)) {
            this.primaryFlag[0]=false;
            updateToggles();
            return true;
        }
        if (source == findSprite(32889)) {
            this.primaryFlag[0]=false;
            this.secondaryFlag[0]=false;
            updateToggles();
            return true;
        }
        if (source == findSprite(32890)) {
            this.primaryFlag[0]=true;
            this.secondaryFlag[0]=true;
            updateToggles();
            return true;
        }
        return false;
    }

    @Override
    public boolean handleCommand(ActionEvent actionevent) {
        // Commands with the session prefix go to the session; other non-empty commands are read as
        // a numeric id and sent in a protocol message.
        if (actionevent.getActionCommand() != null && actionevent.getActionCommand().startsWith(StringTable.get(2416))) {
            getSession().runCommand(actionevent.getActionCommand(),false,true);
            return true;
        }
        if (actionevent.getActionCommand() == null || actionevent.getActionCommand().length() <= 0) {
            return false;
        }
        // A command that is not a number is caught and printed, yet the method still returns true.
        try {
            long userId=Long.parseLong(actionevent.getActionCommand());
            ProtocolTable message=getSettings().create(StringTable.get(-3752));
            message.putLong(StringTable.get(-3736),userId);
            getDispatcher().send(message);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return true;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
    }

    public void buildSplashSprites() {
        // A one-pixel image filled light grey, since the rectangle from -1 to 2 covers the single
        // pixel; it is stretched into a translucent backdrop.
        BufferedImage img=new BufferedImage(1,1,10);
        Graphics g=img.getGraphics();
        g.setColor(Color.lightGray);
        g.fillRect(-1,-1,3,3);
        addImageSprite(32790,48999,Resource.fromImage(img),null,null,null,-32769);
        addButtonFull(32791,49000,palette,0,0,250,58,((Game)this.model.getContext()).getString(119),StringTable.get(11967),false,false,"","",-32769);
        // Backdrop at alpha 120 and x-scale 1500, one layer below the exit button 32791 placed at
        // (353, 310), which onActionEvent matches by owner.
        updateSprite(32790,0,0,0,120,1500.0f,0.0f,false);
        updateSprite(32791,0,353,310,255,1.0f,0.0f,false);
    }

    public void refreshLabel() {
        Sprite sprite=findSprite(32775);
        // Does nothing when 32775 does not exist.
        if (sprite == null) {
            return;
        }
        this.canvas.removeSpriteByKey(sprite.getKey());
        updateSprite(32775,0,200,623,255,1.0f,0.0f,false);
    }

    public void resetPanel() {
        // Hides the other panel keys first, then shows 32773 at full alpha and scale.
        hideOthers(32773);
        updateSprite(32773,0,0,0,255,1.0f,0.0f,false);
    }

    public void hideOthers(int key) {
        // Also stops the current looping sound; every listed key other than the argument gets
        // alpha 0 and zero scale.
        stopLoopingSound();
        int[] keys=new int[] { 32772, 32773 };
        for (int i=0; i < keys.length; i++) {
            if (key != keys[i]) {
                updateSprite(keys[i],0,0,0,0,0.0f,0.0f,false);
            }
        }
    }

    public void hideAll() {
        // -32769 matches none of the listed keys, so every listed panel is hidden.
        hideOthers(-32769);
    }

    public void addComponents(Component[] components) {
        ComponentUtil.add(this.contentPanel,components,0);
    }

    public void removeComponents(Component[] components) {
        ComponentUtil.remove(this.contentPanel,components);
    }

    public Dimension getPanelSize() {
        return this.contentPanel.getSize();
    }

    public Container getContentPanel() {
        return contentPanel;
    }

    public NavigationState getNavigator() {
        return navigator;
    }
}
