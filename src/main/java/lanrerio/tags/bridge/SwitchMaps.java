/*
 * Declares an empty package-private class with no members.
 */
package lanrerio.tags.bridge;

class SwitchMaps {
}
