/*
 * Stand-in for JPen (jpen.Pen): no registry serves JPen. Only the members DigitalSign Lite calls.
 */
package jpen;

import java.util.EnumMap;
import java.util.Map;

/**
 * The pen: the current value of each level, as the last event left it.
 */
public class Pen {

	public final PenManager penManager;
	public final PLevelEmulator levelEmulator = new PLevelEmulator();
	private final Map<PLevel.Type, Float> levels = new EnumMap<>(PLevel.Type.class);
	private volatile int frequency = 60;

	Pen(PenManager penManager) {
		this.penManager = penManager;
	}

	/**
	 * Sets the most events a second the pen delivers.
	 * @param frequency		events a second
	 */
	public void setFrequencyLater(int frequency) {
		this.frequency = frequency;
	}

	public int getFrequency() {
		return frequency;
	}

	public synchronized float getLevelValue(PLevel.Type type) {
		Float value = levels.get(type);
		return value == null ? 0f : value.floatValue();
	}

	synchronized void apply(PLevel[] changed) {
		for (PLevel level : changed)
			levels.put(level.type, Float.valueOf(level.value));
	}
}
