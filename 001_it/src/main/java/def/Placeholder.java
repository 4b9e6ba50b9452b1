/*
 * An empty public class in package def with no members or behaviour.
 */
package def;

public class Placeholder {
}
