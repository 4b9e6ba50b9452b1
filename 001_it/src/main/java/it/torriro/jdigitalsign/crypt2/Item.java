package it.torriro.jdigitalsign.crypt2;

/**
 * A mutable holder of one value.
 */
public class Item<T> {

	private T value;

	private Item(T value) {
		this.value = value;
	}

	public static <T> Item<T> newItem(T value) {
		return new Item<T>(value);
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

}
