package unnamed;

import java.awt.Component;

/**
 * The lock a {@link RenderCanvas} tells around each paint: setBusy(canvas, false) before the renderer
 * runs, setBusy(canvas, true) after it.
 */
public interface RepaintLock
{
	void setBusy(Component canvas, boolean busy);
}
