/*
 * Declares an empty public class with no fields or methods.
 */
package apk.lib.utils;

public class ToolBarHelper {
}
