/*
 * An ActionDispatcher under the tags listener name; it adds no members.
 */
package lanrerio.tags.bridge;

import lanrerio.actions.ActionDispatcher;

public interface TagsListener extends ActionDispatcher {}
