/*
 * Lets an applet fetch images through a script running in its browser page and hand them to AWT as
 * images. The constructor runs three timed polling phases. In the first two it waits for a script
 * check to return Boolean false, injecting helper script once per phase. In the third it injects a
 * template script built with a URL taken from the codebase, then polls a script function until it
 * reports state 1. Afterwards, getImage registers each URL once and asks the page to load it. The
 * page answers through updateImageState with a numeric state or encoded bytes for the matching
 * source.
 */
package unnamed;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class JsImageCache {
	/**
	 * Used as the fallback by the two-argument getImage; it is only set after all the polling in
	 * the constructor has succeeded.
	 */
	private Image defaultImage = null;

    private final JSObject window;

    /**
     * Upper limit for each polling phase, 15000 ms, counted from that phase's own start.
     */
    private static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(15);
    /**
     * After 2000 ms in a phase without success, helper script is injected once.
     */
    private static final long RETRY_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(2);

    private static final Boolean TRUE_VALUE = Boolean.TRUE;

    /**
     * Keyed by the URL's string form. The map is raw, so values are cast to ObservedImageSource
     * whenever they are read.
     */
    private final Map imageCache = Collections.synchronizedMap(new HashMap());

    /**
     * Each exception this class throws extends IllegalArgumentException, so one catch of that type
     * covers them all. JSException from eval calls outside the third phase passes through
     * unwrapped.
     */
    public JsImageCache(AppletContext context, Applet applet, URL codeBase, Image defaultImage) throws UnsupportedAppletException, IllegalArgumentException, ScriptTimeoutException, JSException {
        if (context == null || codeBase == null || applet == null) {
            throw new IllegalArgumentException(StringDecoder.decode(25113));
        }

        // The applet only needs to carry the marker interface; it has no methods to check.
        if (!(applet instanceof ScriptableApplet)) {
            throw new UnsupportedAppletException(StringDecoder.decode(25147));
        }
        
        window = AppController.getWindow(applet);

        long startMillis = System.currentTimeMillis();

        Object initState;
        
        boolean initInjectRetry = false;

        // poll until the script check evaluates to Boolean false
        do {
            sleepQuietly(100);
            initState = window.eval(StringDecoder.decode(25191));
            
            // With 100 ms sleeps, this branch first fires on the check after 2000 ms, roughly the
            // twentieth pass. The flag keeps the injection from repeating.
            if (!initInjectRetry && System.currentTimeMillis() > startMillis + RETRY_DELAY_MILLIS) {
            	String externalServiceUrl = codeBase.toString() + StringDecoder.decode(25221);
            	window.eval(StringDecoder.decode(25234)
            			+ 
            			externalServiceUrl
            			+ 
            			StringDecoder.decode(25291) + StringDecoder.decode(22528));
            	initInjectRetry = true;
            }
        } while ((!(initState instanceof Boolean) || ((Boolean) initState).equals(Boolean.TRUE)) && System.currentTimeMillis() < startMillis + TIMEOUT_MILLIS);
        
        // The same test as the loop condition separates timeout from success: null, any
        // non-Boolean result, or TRUE all count as not ready.
        if (!(initState instanceof Boolean) || ((Boolean) initState).equals(Boolean.TRUE)) {
            throw new ScriptTimeoutException(StringDecoder.decode(25294));
        }
        System.out.println(StringDecoder.decode(25322)+(System.currentTimeMillis() - startMillis));

        // Each phase restarts the clock, so construction can block for about 45 seconds in total,
        // plus the time spent in eval calls.
        startMillis = System.currentTimeMillis();
        boolean fallbackInjectRetry = false;

        do {
            sleepQuietly(100);
            initState = window.eval(StringDecoder.decode(25356));

            if (!fallbackInjectRetry && System.currentTimeMillis() > startMillis + RETRY_DELAY_MILLIS) {
            	window.eval(StringDecoder.decode(25404));
            	fallbackInjectRetry = true;
            }
        } while ((!(initState instanceof Boolean) || ((Boolean) initState).equals(Boolean.TRUE)) && System.currentTimeMillis() < startMillis + TIMEOUT_MILLIS);
        
        if (!(initState instanceof Boolean) || ((Boolean) initState).equals(Boolean.TRUE)) {
            throw new ScriptTimeoutException(StringDecoder.decode(25503));
        }
        System.out.println(StringTable.get(25529)+(System.currentTimeMillis() - startMillis));

        String externalServiceUrl = codeBase.toString() + StringDecoder.decode(25565);

        //prepare the javascript injection
        String js = StringDecoder.scriptTemplate("");
        // The first pass fills two placeholders. The second pass also blanks a third placeholder,
        // so the page evaluates two variants of the template in this order.
        js = js.replace(StringDecoder.decode(25584), StringDecoder.decode(25593));
        js = js.replace(StringDecoder.decode(25611), externalServiceUrl);
        
        window.eval(js);
        
        //now inject
        js = StringDecoder.scriptTemplate("");
        js = js.replace(StringDecoder.decode(25584),StringDecoder.decode(25593));
        js = js.replace(StringDecoder.decode(25619),"");
        js = js.replace(StringDecoder.decode(25611), externalServiceUrl);
        
        window.eval(js);
        

        //poll the script state until it reports 1 or the timeout passes
        startMillis = System.currentTimeMillis();
        // -1 marks that no numeric reply has arrived yet. JavaScript numbers may come back as
        // Integer or Double, and both are cut down to int.
        int state=-1;
        boolean resolved = false;

        do {
            sleepQuietly(100);
            try {
                // A script error here ends construction with ScriptLoadException at once, without
                // a retry.
                Object resolveState = window.call(StringDecoder.decode(25631), new Object[] {TRUE_VALUE });

                if (resolveState instanceof Integer) {
            		state = ((Integer) resolveState).intValue();
                } else if (resolveState instanceof Double) {
            		state = ((Double) resolveState).intValue();
                }

        		//state==1 (resolved)
                resolved = (1 == state);
            } catch (JSException ex) {
                throw new ScriptLoadException(StringDecoder.decode(25643));
            }
        } while (!resolved && System.currentTimeMillis() < startMillis + TIMEOUT_MILLIS);

        // Reached only when the timeout passed before any Integer or Double reply arrived.
        if (state == -1) {
            throw new ScriptLoadException(StringTable.get(25690));
        }

        // States 401 and 402 become specific load errors. Any other number left when the timeout
        // passes falls to default, and construction still completes.
        switch (state) {
        	case 1:
                System.out.println(StringDecoder.decode(25831) + (System.currentTimeMillis() - startMillis));
                break;
        	case 401:
                throw new ScriptLoadException(StringDecoder.decode(25730));
        	case 402:
                throw new ScriptLoadException(StringDecoder.decode(25779));
            default:
                break;
        }

        this.defaultImage = defaultImage;
     }

    /**
     * An interrupt only cuts the current sleep short. The caller's polling loop keeps going until
     * its condition or timeout stops it.
     */
    private final void sleepQuietly(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            //ignore
        }
    }

    public Image getImage(URL rsrcUrl, ImageObserver observer) {
        return getImage(rsrcUrl, defaultImage, observer);
    }

    /**
     * The first request for a URL creates the source and asks the page to load it once. Later
     * requests reuse that source, build a fresh Image from it, and setImage replaces the stored
     * image.
     */
    public Image getImage(URL rsrcUrl, Image defaultImage, ImageObserver observer) {
        Image image;
        String imageId = rsrcUrl.toString();

        ObservedImageSource imageSource = (ObservedImageSource) imageCache.get(imageId);

        if (imageSource == null) {
            imageSource = new ObservedImageSource(defaultImage, observer);
            imageCache.put(imageId, imageSource);
            window.call(StringDecoder.decode(25100),
            		new Object[] {imageId, TRUE_VALUE });
        }

        image = Toolkit.getDefaultToolkit().createImage(imageSource);
        imageSource.setImage(image);
        return image;
    }

    public void removeImage(String imageId) {
        imageCache.remove(imageId);
    }

    /**
     * Entry point for data coming back from the page. Ids not in the map, for example after
     * removeImage, are ignored.
     */
    public void updateImageState(String imageId, Object imageData) {
        ObservedImageSource imageSource = (ObservedImageSource) imageCache.get(imageId);

        if (imageSource == null) {
            return;
        }

        int imageDataState = -1;

        if (imageData instanceof Integer) {
            imageDataState = ((Integer) imageData).intValue();
        } else if (imageData instanceof Double) {
            imageDataState = ((Double) imageData).intValue();
        }

    	if (imageDataState != -1){
            // Only states above 128 reach the observer, with zero coordinates. A state of 64, for
            // instance, is just stored.
            if(imageSource.getObserver() != null && imageDataState>128){			
            	imageSource.getObserver().imageUpdate(imageSource.getImage(), imageDataState, 0, 0, 0, 0);
            }
            imageSource.setState(imageDataState);
            System.out.println(StringDecoder.decode(25037) + imageData + StringDecoder.decode(25044)+imageId);
        } else {
        	try {
            	// A value that is neither numeric nor a String fails this cast, and that failure,
            	// like any decoding error, is only printed.
            	imageSource.setImageData(ByteCodec.decodeBytes((String) imageData));
                System.out.println(StringDecoder.decode(25069)+imageId + StringDecoder.decode(25097)+((String) imageData).length()+StringDecoder.decode(535));         		
        	 }catch(Exception ex){
            	ex.printStackTrace();
        	}         
        }
    }
    
    /**
     * These three exception types only carry a message; each marks a different stage at which
     * construction failed.
     */
    public static class ScriptTimeoutException extends IllegalArgumentException {

        private static final long serialVersionUID = -3873370316093590217L;

        public ScriptTimeoutException(String msg) {
            super(msg);
        }
    }
    
    public static class ScriptLoadException extends IllegalArgumentException {

        private static final long serialVersionUID = -3873370316093590217L;

        public ScriptLoadException(String msg) {
            super(msg);
        }
    }

    public static class UnsupportedAppletException extends IllegalArgumentException {

        private static final long serialVersionUID = -3873370316093590217L;

        public UnsupportedAppletException(String msg) {
            super(msg);
        }
    }
    
    /**
     * Checked only by the constructor's instanceof test.
     */
    public interface ScriptableApplet {
        //no code use this interface only as tag
    }
}
