/*
 * Holds an error message, custom-field strings and an integer item type.
 */
package obvalin.model;

public final class HitError {
    private String message;
    private String[] customFields;
    private int itemType;
}
