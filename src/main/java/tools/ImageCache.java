/*
 * Loads images from a zip archive on the classpath under /res/ and caches them in a map keyed by
 * entry name. The constructor decodes every .gif, .png and .jpg entry at once; getImage serves
 * from the map and on a miss rescans the archive for that name, caching what it finds. Loading
 * errors are swallowed, leaving whatever was read before them.
 */
package tools;

import java.awt.Image;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JFrame;

public class ImageCache 
{
    private Map images = new HashMap();
    private String archiveName;
	
	public ImageCache(int max, String archive) 
	{
            archiveName = archive;
	
            loadAllImages("/res/" + archive);
	}
		
	@SuppressWarnings("empty-statement")
    private void loadAllImages(String archiveLocation) 
	{
		ZipInputStream zis;
	
		if(archiveLocation != null) 
		{
			ZipEntry zipEntry = null;
			byte[] buffer;
			Image image;
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			
			try
			{
				// A missing resource yields a null stream, the ZipInputStream constructor throws,
				// and the empty catch leaves the cache empty.
				zis = new ZipInputStream(this.getClass().getResourceAsStream(archiveLocation));
				// the first entry of the archive is skipped
				zis.getNextEntry();
				while((zipEntry = zis.getNextEntry()) != null)
				{
					// Entries of unknown size (-1) are read in one go; otherwise the loop fills
					// the exact-size buffer, since one read may return fewer bytes.
					buffer = zipEntry.getSize() < 0 ? zis.readAllBytes() : new byte[(int) zipEntry.getSize()];
					int offset = 0, bytesRead = 0;
					while((buffer.length - offset) > 0 && (bytesRead = zis.read(buffer, offset, buffer.length-offset)) != -1)
					offset += bytesRead;

					String name = zipEntry.getName();
					// Other entries are read and discarded.
					if(name.endsWith(".gif") | name.endsWith(".png") | name.endsWith(".jpg"))
					{
						image = toolkit.createImage(buffer);
						images.put(zipEntry.getName(), image);
					}
			}               
		}
		catch(Exception e) {}
	}	
}
	
    /**
     * Reads every entry from the start and caches and returns the first whose name matches; null
     * if none matches, archiveName is null or an error occurs.
     */
    private Image loadImageByName(String name)
    {
        ZipInputStream zis;
	
		if(archiveName != null) 
		{
			ZipEntry zipEntry = null;
			byte[] buffer; 
			Image image;
			Toolkit toolkit = Toolkit.getDefaultToolkit();
		
            try
            {
                zis = new ZipInputStream(this.getClass().getResourceAsStream("/res/" + archiveName));
                // the first entry of the archive is skipped
                zis.getNextEntry();
                while((zipEntry = zis.getNextEntry()) != null)
				{
                    buffer = zipEntry.getSize() < 0 ? zis.readAllBytes() : new byte[(int) zipEntry.getSize()];
                    int offset = 0, bytesRead = 0;
                    while((buffer.length - offset) > 0 && (bytesRead = zis.read(buffer, offset, buffer.length-offset)) != -1)
                        offset += bytesRead;

                    if(zipEntry.getName().equals(name)) 
					{
						System.out.println("LOAD IMAGE BY NAME: " + zipEntry.getName());
						image = toolkit.createImage(buffer);
                        images.put(zipEntry.getName(), image);
                        return image;
                    }
				}
				return null;
            }        
            catch(Exception e) 
			{ 
				return null;
			}
           
		}
        return null;
    }    	

    /**
     * A null key throws from isEmpty. Misses are not cached as null, so an absent name triggers a
     * new archive scan on every call.
     */
    public final Image getImage(String key)
    {
        Image image;
        if(key.isEmpty())
        {
            return null;
        }
        
        if((image = (Image) images.get(key)) == null) 
		{
			Image b;
            return (b = loadImageByName(key));
        }
        
        return image;
    }
    
    /**
     * Demo: builds a cache from one archive, fetches one image and shows an empty frame.
     */
    public static void main(String[] args)
    {
        JFrame test = new JFrame("ChatPanel");
        test.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
        ImageCache imageCache = new ImageCache(100, "imgsj10a.zip");
        imageCache.getImage("icon_fullChannel.gif");
                
        test.setSize(200, 200);
        test.setVisible(true);
        
    }
}
