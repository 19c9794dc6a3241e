/*
 * Unchecked exception carrying a DriveChangeKind chosen by whoever throws it.
 */
package lanrerio.tags.sort;

public class DriveChangeException
  extends RuntimeException
{
  public final DriveChangeKind kind;

  public DriveChangeException(DriveChangeKind kind)
  {
    this.kind = kind;
  }
}
