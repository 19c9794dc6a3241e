/*
 * Sleeps, rethrowing an interruption wrapped in an unchecked RuntimeException.
 */
package lanrerio.util;

public class Threads {

    public static void sleep(long millis){
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
