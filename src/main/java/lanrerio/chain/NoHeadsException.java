/*
 * Thrown by Blockchain.load when blocks exist but no head does.
 */
package lanrerio.chain;

public class NoHeadsException extends RuntimeException {
}
