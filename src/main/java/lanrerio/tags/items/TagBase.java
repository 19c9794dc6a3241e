/*
 * Abstract parent giving list-carrying requests a public values field; each subclass supplies
 * getId itself.
 */
package lanrerio.tags.items;

import java.util.List;
import lanrerio.actions.ActionRequest;

abstract public class TagBase implements ActionRequest {
	public List<Integer> values;
}
