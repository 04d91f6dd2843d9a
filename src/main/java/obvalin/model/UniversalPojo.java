/*
 * Gathers many unrelated values in one flat object, among them team and tag lists, languages,
 * fleet info and image, signup items, calendar edit and view statuses, Stripe countries and
 * transfers, and a job id. Only tags and status have setters; the rest are only read here, and any
 * field never filled stays null or 0.
 */
package obvalin.model;

import java.util.ArrayList;

import obvalin.model.kycdetails.StripeCountry;
import obvalin.model.kycdetails.Transfer;
import obvalin.model.multilingual.Language;

/**
 * POJO class for conveniently parsing or immediate parsing subtle structure data
 */
public final class UniversalPojo {
    private ArrayList<String> teams;
    private ArrayList<String> tags;
    private ArrayList<Language> languages;
    private String fleetImage;
    private String ref_image;
    private int fleet_calendar__edit_status;
    private int fleet_calendar__view_status;
    private String insertedID;
    private FleetInfo fleet_info;
    private int registration_status;
    private ArrayList<CustomField> signup_template_items;
    private String ref_doc;
    private String email;
    private String access_token;
    private long job_id;
    private int total_count;
    private ArrayList<Transfer> transfer_history;
    private ArrayList<StripeCountry> countries;
    private int status;
    private int remove_job;

    /**
     * Turns the long into a String by concatenation, so an id of 1042 gives "1042" and an unset id
     * gives "0", never null.
     */
    public String getJob_id() {
        return job_id + "";
    }

    public int getFleet_calendar__edit_status() {
        return fleet_calendar__edit_status;
    }

    public int getFleet_calendar__view_status() {
        return fleet_calendar__view_status;
    }

    public String getInsertedID() {
        return insertedID;
    }

    public String getAccessToken() {
        return access_token;
    }

    public String getFleetImage() {
        return fleetImage;
    }

    /**
     * Returns ref_image, not fleetImage, which has its own getter.
     */
    public String getImageUrl() {
        return ref_image;
    }

    public int getRegistration_status() {
        return registration_status;
    }

    public FleetInfo getFleet_info() {
        return fleet_info;
    }

    public ArrayList<String> getTeams() {
        return teams;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public String getRef_doc() {
        return ref_doc;
    }

    public String getSupportEmail() {
        return email;
    }

    public ArrayList<Language> getLanguages() {
        return languages;
    }

    /**
     * Returns the countries list under a Stripe name; the transfers getter below likewise reads
     * transfer_history.
     */
    public ArrayList<StripeCountry> getStripeCountry() {
        return countries;
    }

    public ArrayList<Transfer> getStripeTransfers() {
        return transfer_history;
    }

    public int getTotalCount() {
        return total_count;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Only the value 1 counts as removed; 0 or any other number returns false.
     */
    public boolean isJobRemoved() {
        return remove_job == 1;
    }
}
