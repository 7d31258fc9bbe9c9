/*
 * Declares an empty public class with no fields or methods.
 */
package braretia;

public class EmptyScreen {
}
