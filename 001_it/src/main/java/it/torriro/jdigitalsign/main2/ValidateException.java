/*
 * A checked exception with no message or state of its own.
 */
package it.torriro.jdigitalsign.main2;

@SuppressWarnings("serial")
public class ValidateException extends Exception {
}
