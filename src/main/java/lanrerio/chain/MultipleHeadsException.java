/*
 * Thrown by Blockchain.load when more than one head file is found.
 */
package lanrerio.chain;

public class MultipleHeadsException extends RuntimeException {
}
