/*
 * Declares one public static integer constant, categoriesId, for callers to reference.
 */
package resource.ids;

public abstract class ArrayIds {

    public static final int categoriesId = 2131099779;

}
