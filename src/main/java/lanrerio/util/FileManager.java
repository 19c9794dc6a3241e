/*
 * The Linux file managers that FileOpener.revealInFolder knows how to launch.
 */
package lanrerio.util;

enum FileManager {
    NAUTILUS,
    DOLPHIN;
}
