/*
 * JSON shape of a drive file, which DriveRegistry reads and writes with Gson.
 */
package lanrerio.tags.sort;

import com.google.gson.annotations.SerializedName;

public class DriveMetadata {

  @SerializedName("version") public final int version;
  /**
   * When reading, Gson also accepts "uid" as the key; when writing it uses "id".
   */
  @SerializedName(value = "id", alternate = "uid") public final int id;

  /**
   * transient keeps this back reference out of Gson's reading and writing.
   */
  transient DriveRegistry owner;

  public DriveMetadata(DriveRegistry owner, int version, int id)
  {
    this.owner = owner;

    this.version = version;
    this.id = id;
  }
}
