package obvalin.retrofit2;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

import obvalin.model.CapacityResponse;
import obvalin.model.incentive.IncentiveResponse;
import obvalin.utility.apis.BaseModel;
import obvalin.utility.placeapi.AutoComplete;
import obvalin.utility.placeapi.PlaceDetails;

/**
 * Server endpoints; the path is the method name in snake_case.
 * The jungle-maps calls (@GET) are made through RestClient.getJungleMapsApi().
 */
public interface ApiInterface {

    @FormUrlEncoded
    @POST("acknowledge_signup_verification")
    Call<CommonResponse> acknowledgeSignupVerification(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("add_agent")
    Call<CommonResponse> addAgent(@FieldMap Map<String, String> params);

    @Multipart
    @POST("add_task_details")
    Call<CommonResponse> addTaskDetails(@PartMap Map<String, RequestBody> params);

    @FormUrlEncoded
    @POST("change_fleet_status")
    Call<CommonResponse> changeFleetStatus(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("change_job_status")
    Call<CommonResponse> changeJobStatus(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("check_fleet_details")
    Call<CommonResponse> checkFleetDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("create_task")
    Call<CommonResponse> createTask(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("delete_payout_account")
    Call<CommonResponse> deletePayoutAccount(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("delete_stripe_account")
    Call<CommonResponse> deleteStripeAccount(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("delete_task_detail")
    Call<CommonResponse> deleteTaskDetail(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("edit_profile")
    Call<CommonResponse> editProfile(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetch_job_report")
    Call<CommonResponse> fetchJobReport(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fleet_access_token_login")
    Call<CommonResponse> fleetAccessTokenLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fleet_forgot_password")
    Call<CommonResponse> fleetForgotPassword(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fleet_login_via_sdk")
    Call<CommonResponse> fleetLoginViaSDK(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fleet_logout")
    Call<CommonResponse> fleetLogout(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fleet_sign_up")
    Call<CommonResponse> fleetSignUp(@FieldMap Map<String, String> params);

    @GET("get_address_from_jungle_place_api")
    Call<AutoComplete> getAddressFromJunglePlaceApi(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_agent_wallet_data")
    Call<CommonResponse> getAgentWalletData(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_all_languages")
    Call<CommonResponse> getAllLanguages(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_fleet_capacity")
    Call<CapacityResponse> getFleetCapacity(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_incentive_fleet_report")
    Call<IncentiveResponse> getIncentiveFleetReport(@FieldMap Map<String, String> params);

    @GET("get_jungle_maps_direction_api")
    Call<BaseModel> getJungleMapsDirectionApi(@QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("get_new_tasks")
    Call<CommonResponse> getNewTasks(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_paytm_details")
    Call<CommonResponse> getPaytmDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_paytm_transactions")
    Call<CommonResponse> getPaytmTransactions(@FieldMap Map<String, String> params);

    @GET("get_place_details_from_place_id")
    Call<PlaceDetails> getPlaceDetailsFromPlaceID(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_stripe_details_fleet")
    Call<CommonResponse> getStripeDetailsFleet(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_stripe_transfer_history")
    Call<CommonResponse> getStripeTransferHistory(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_team_tags_on_signup")
    Call<CommonResponse> getTeamTagsOnSignup(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_templates")
    Call<CommonResponse> getTemplates(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_translations")
    Call<CommonResponse> getTranslations(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_week_availability")
    Call<CommonResponse> getWeekAvailability(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_weekly_job_report")
    Call<CommonResponse> getWeeklyJobReport(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("register_paytm_account")
    Call<CommonResponse> registerPaytmAccount(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("register_stripe_account")
    Call<CommonResponse> registerStripeAccount(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("resend_otp")
    Call<CommonResponse> resendOTP(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("set_day_availability")
    Call<CommonResponse> setDayAvailability(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("submit_fleet_right")
    Call<CommonResponse> submitFleetRight(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("submit_sign_up_template")
    Call<CommonResponse> submitSignUpTemplate(@FieldMap Map<String, String> params);

    @Multipart
    @POST("update_custom_field_for_file")
    Call<CommonResponse> updateCustomFieldForFile(@PartMap Map<String, RequestBody> params);

    @POST("update_custom_fields")
    Call<CommonResponse> updateCustomFields(@Body Map<String, Object> params);

    @FormUrlEncoded
    @POST("update_fleet_consent")
    Call<CommonResponse> updateFleetConsent(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("update_fleet_location")
    Call<CommonResponse> updateFleetLocation(@FieldMap Map<String, String> params);

    @POST("update_offline_data")
    Call<CommonResponse> updateOfflineData(@Body JsonObject params);

    @FormUrlEncoded
    @POST("update_on_duty_location")
    Call<CommonResponse> updateOnDutyLocation(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("update_stripe_details_fleet")
    Call<CommonResponse> updateStripeDetailsFleet(@FieldMap Map<String, String> params);

    @Multipart
    @POST("update_stripe_docs_fleet")
    Call<CommonResponse> updateStripeDocsFleet(@PartMap Map<String, RequestBody> params);

    @FormUrlEncoded
    @POST("update_table_fields")
    Call<CommonResponse> updateTableFields(@FieldMap Map<String, String> params);

    @Multipart
    @POST("update_task_detail")
    Call<CommonResponse> updateTaskDetail(@PartMap Map<String, RequestBody> params);

    @Multipart
    @POST("upload_profile_pic")
    Call<CommonResponse> uploadProfilePic(@PartMap Map<String, RequestBody> params);

    @FormUrlEncoded
    @POST("upload_user_rating")
    Call<CommonResponse> uploadUserRating(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("verify_otp")
    Call<CommonResponse> verifyOTP(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("view_signup_fleet")
    Call<CommonResponse> viewSignupFleet(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("view_task_for_date")
    Call<CommonResponse> viewTaskForDate(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("view_task_via_id")
    Call<CommonResponse> viewTaskViaId(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("view_tasks_for_month")
    Call<CommonResponse> viewTasksForMonth(@FieldMap Map<String, String> params);
}
