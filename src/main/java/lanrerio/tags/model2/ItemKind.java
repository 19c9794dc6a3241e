/*
 * Item kinds, one returned by each model Item subclass's getKind.
 */
package lanrerio.tags.model2;

public enum ItemKind {
    LINK, APP, FILE
}
