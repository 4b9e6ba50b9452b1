package it.torriro.jdigitalsign.utils;

/**
 * Reads the .properties of a resource bundle as UTF-8 (the same control as the licence client's).
 */
public class UTF8Control extends it.torriro.webreg3.UTF8Control {
}
