/*
 * Contents of model_data.json: a version and a map from drive id to drive uid.
 */
package lanrerio.tags.model2;

import java.util.Map;

public class ModelData {
    public int version;
    public Map<Integer, Long> drives;
}
