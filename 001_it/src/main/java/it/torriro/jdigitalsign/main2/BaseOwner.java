package it.torriro.jdigitalsign.main2;

/**
 * What a child panel may ask of its owner: closing it.
 */
public interface BaseOwner {

	void close();
	
}
