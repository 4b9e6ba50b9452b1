package it.torriro.jdigitalsign.utils.bc;

import it.torriro.jdigitalsign.utils.Hacks;

/**
 * Reflection access to private fields of BouncyCastle classes.
 */
public class BouncyCastleHacks extends Hacks {
}
