/*
 * Declares an empty package-private class with no fields or methods.
 */
package lanrerio.chain;

class Marker {
}
