package unnamed;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * The producer of an image whose data arrives later from the page's JavaScript: it produces the
 * default image until the data is set, then the decoded data, and tells the observer.
 */
public class ObservedImageSource implements ImageProducer
{
	private final ImageObserver observer;
	private final Vector consumers = new Vector();
	private ImageProducer source;
	private Image image;
	private boolean failed;

	public ObservedImageSource(Image defaultImage, ImageObserver observer)
	{
		this.observer = observer;
		source = defaultImage == null ? null : defaultImage.getSource();
	}

	/** The image made from this producer. */
	public void setImage(Image image)
	{
		this.image = image;
	}

	public Image getImage()
	{
		return image;
	}

	public ImageObserver getObserver()
	{
		return observer;
	}

	/**
	 * Takes the bytes of an image file: the consumers waiting for the image get its pixels (a
	 * toolkit image's own source takes no consumers of other images).
	 */
	public void setImageData(byte[] data) throws IOException
	{
		BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(data));
		if (decoded == null)
			throw new IOException(StringDecoder.decode(33540));
		int width = decoded.getWidth(), height = decoded.getHeight();
		ImageProducer current = new MemoryImageSource(width, height, decoded.getRGB(0, 0, width, height, null, 0, width), 0, width);
		Vector waiting;
		synchronized (this)
		{
			source = current;
			waiting = (Vector) consumers.clone();
		}
		for (int i = 0; i < waiting.size(); i++)
			current.startProduction((ImageConsumer) waiting.elementAt(i));
	}

	/**
	 * Takes a state the page reports instead of the data: past ABORT (a missing file, 404) the image
	 * ends, as an error, for the consumers that wait for it, and for those that come later.
	 */
	public void setState(int state)
	{
		Vector waiting;
		synchronized (this)
		{
			if (state <= ImageObserver.ABORT || source != null)
				return;
			failed = true;
			waiting = (Vector) consumers.clone();
		}
		for (int i = 0; i < waiting.size(); i++)
			((ImageConsumer) waiting.elementAt(i)).imageComplete(ImageConsumer.IMAGEERROR);
	}

	public synchronized void addConsumer(ImageConsumer consumer)
	{
		if (!consumers.contains(consumer))
			consumers.addElement(consumer);
	}

	public synchronized boolean isConsumer(ImageConsumer consumer)
	{
		return consumers.contains(consumer);
	}

	public synchronized void removeConsumer(ImageConsumer consumer)
	{
		consumers.removeElement(consumer);
		if (source != null)
			source.removeConsumer(consumer);
	}

	/** Hands the consumer on to the current source; without one (no default, no data yet) it waits, or ends when the image failed. */
	public void startProduction(ImageConsumer consumer)
	{
		ImageProducer current;
		boolean ended;
		synchronized (this)
		{
			addConsumer(consumer);
			current = source;
			ended = failed;
		}
		if (current != null)
			current.startProduction(consumer);
		else if (ended)
			consumer.imageComplete(ImageConsumer.IMAGEERROR);
	}

	public void requestTopDownLeftRightResend(ImageConsumer consumer)
	{
		ImageProducer current = source;
		if (current != null)
			current.requestTopDownLeftRightResend(consumer);
	}
}
