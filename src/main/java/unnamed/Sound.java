/*
 * Plays an AudioClip when it runs as a scheduled task or when play or replay is called.
 */
package unnamed;

import java.applet.AudioClip;

public class Sound extends ScheduledTask {

	private final AudioClip clip;

	public Sound(AudioClip clip, long timeNanos, String name) {
		super(timeNanos, name);
		this.clip = clip;
	}

	public void play() {
		clip.play();
	}

	public void replay() {
		play();
	}

	public void run() {
		play();
	}

}
