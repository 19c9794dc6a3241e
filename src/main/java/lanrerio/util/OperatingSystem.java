/*
 * The three platform families that Platform can detect.
 */
package lanrerio.util;

public enum OperatingSystem{
    WINDOWS,
    MAC,
    LINUX
}
