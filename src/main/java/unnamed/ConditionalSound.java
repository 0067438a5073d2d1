package unnamed;

import java.applet.AudioClip;

/**
 * Can only be played/replayed if a given Interactive is currently in a ready state.
 */
public class ConditionalSound extends Sound {

	private Interactive condition;

	public ConditionalSound(AudioClip clip, long timeNanos, String name, Interactive condition) {
		super(clip, timeNanos, name);
		this.condition = condition;
	}

	public void play() {
		if (condition.isReady()) {
			super.play();
		}
	}

}
