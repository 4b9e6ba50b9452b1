/*
 * Stand-in for JPen (jpen.PLevel): no registry serves JPen. Only the members DigitalSign Lite calls.
 */
package jpen;

/**
 * A level of the pen: what it measures and its value.
 */
public class PLevel {

	/**
	 * The kinds of level the stand-in reports: position in component pixels and pressure 0..1.
	 */
	public enum Type {
		X, Y, PRESSURE
	}

	public final Type type;
	public final float value;

	public PLevel(Type type, float value) {
		this.type = type;
		this.value = value;
	}
}
