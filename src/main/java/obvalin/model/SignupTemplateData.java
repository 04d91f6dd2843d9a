/*
 * Holds a signup template's name, custom field items and two integer flags; only the editable flag
 * is turned into a boolean.
 */
package obvalin.model;

import java.util.ArrayList;

public final class SignupTemplateData {

    private ArrayList<CustomField> signup_template_items;
    private int is_editable;
    private int is_team_enabled;
    private String signup_template_name;

    public ArrayList<CustomField> getSignup_template_items() {
        return signup_template_items;
    }

    /**
     * Any value other than 1 reads as false.
     */
    public boolean isEditable() {
        return is_editable == 1;
    }

    public int isTeamEnabled() {
        return is_team_enabled;
    }

    public String getSignup_template_name() {
        return signup_template_name;
    }
}
