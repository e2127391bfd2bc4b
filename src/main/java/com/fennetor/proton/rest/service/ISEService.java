/*
 * Declares the HTTP endpoints as a Retrofit interface. Each method returns a Call that sends
 * nothing until execute() or enqueue() is invoked, and the model classes are filled from the
 * response body. Every argument travels as a URL query parameter under its @Query name, including
 * the credentials for login, register and the license check. Because every path starts with a
 * slash, Retrofit resolves it from the host root of the base URL and drops any path the base URL
 * carries.
 */
package com.fennetor.proton.rest.service;

import com.fennetor.proton.rest.model.ErrorStatus;
import com.fennetor.proton.rest.model.ForumPosts;
import com.fennetor.proton.rest.model.K2Items;
import com.fennetor.proton.rest.model.LStandards;
import com.fennetor.proton.rest.model.License;
import com.fennetor.proton.rest.model.LoginStatus;
import com.fennetor.proton.rest.model.PVPanels;
import com.fennetor.proton.rest.model.PdfModel;
import com.fennetor.proton.rest.model.ProtectionManufacturers;
import com.fennetor.proton.rest.model.RegisterStatus;
import com.fennetor.proton.rest.model.UserProfile;
import com.fennetor.proton.rest.model.UserStatus;
import com.fennetor.proton.rest.model.WPStatus;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Main pro API Service
 */
public interface ISEService {

    /**
     * Sends username, password and code as u, p and id on a GET. Retrofit omits null query values,
     * so a null argument drops that key from the URL.
     */
    @GET("/wp-json/ise/v2/license/mobile/")
    Call<WPStatus> GetLicense(
            @Query("u") String username,
            @Query("p") String password,
            @Query("id") String code
    );

    /**
     * Looks up a license code for a user id and an app name.
     */
    @GET("/rest/get/license/code")
    Call<License> GetCode(
            @Query("id") String userid,
            @Query("app") String app
    );

    /**
     * The limit is sent as decimal text, so 5 becomes limit=5.
     */
    @GET("/rest/get/protonmobile/forum")
    Call<ForumPosts> getForumLast(@Query("limit") int posts);

    @GET("/rest/get/protonmobile/pvpanels")
    Call<PVPanels> getPVPanels();

    @GET("/rest/get/user/profile")
    Call<UserProfile> getUserProfile();

    @GET("/rest/get/user/status")
    Call<UserStatus> getUserStatus();

    /**
     * cats is sent as one string, so the caller must already have packed any set of categories
     * into that single value.
     */
    @GET("/rest/get/k2/items")
    Call<K2Items> getK2Items(@Query("cats") String cats, @Query("limit") int limit);

    @POST("/rest/post/user/login")
    Call<LoginStatus> Login(@Query("username") String username, @Query("password") String password);

    /**
     * Logout is a plain GET whose reply is parsed as ErrorStatus.
     */
    @GET("/rest/get/user/logout")
    Call<ErrorStatus> Logout();

    /**
     * Each registration field becomes its own query parameter on the POST, and a null one is left
     * out of the URL.
     */
    @POST("/rest/post/user/register")
    Call<RegisterStatus> Register(
            @Query("username") String Username,
            @Query("password") String Password,
            @Query("email") String Email,
            @Query("firstname") String FirstName,
            @Query("lastname") String LastName);

    /**
     * Shares its path with PrintPowerResults, so only the query values differ between the two
     * requests. Each double is sent in its string form, so 2.5 becomes value_misc=2.5. Each
     * annotation string is the exact key sent and must match the server letter for letter.
     */
    @GET("/rest/get/protonmobile/print")
    Call<PdfModel> PrintSolarResults(@Query("task") String task,
                                     @Query("value_mpanels") int value_mpanels,
                                     @Query("value_mrows") int value_mrows,
                                     @Query("value_misc") double value_misc,
                                     @Query("value_muoc") double value_muoc,
                                     @Query("value_mpmax") double value_mpmax,
                                     @Query("value_minb1min") double value_minb1min,
                                     @Query("value_minb1max") double value_minb1max,
                                     @Query("value_munb1") double value_munb1,
                                     @Query("value_minb2") double value_minb2,
                                     @Query("value_munb2") double value_munb2,
                                     @Query("value_mpowerdc") double value_mpowerdc,
                                     @Query("value_mpowerlossdc") double value_mpowerlossdc,
                                     @Query("value_mlengthdc") double value_mlengthdc,
                                     @Query("value_mvoltagedc") double value_mvoltagedc,
                                     @Query("value_mvoltagedropdc") double value_mvoltagedropdc,
                                     @Query("value_mvoltagedropcheckpercdc") double value_mvoltagedropcheckpercdc,
                                     @Query("value_mvoltagedropcheckvoltdc") double value_mvoltagedropcheckvoltdc,
                                     @Query("value_mmaterial") int value_mmaterial,
                                     @Query("value_mdiameter") double value_mdiameter,
                                     @Query("value_mdiameterstadnard") double value_mdiameterstadnard);

    /**
     * value_iddscustomchecked goes out as the text true or false, and the int fields are sent as
     * plain integers.
     */
    @GET("/rest/get/protonmobile/print")
    Call<PdfModel> PrintPowerResults(@Query("task") String task,
                                     @Query("value_ph") double value_ph,
                                     @Query("value_p") double value_p,
                                     @Query("value_u") double value_u,
                                     @Query("value_cosfi") double value_cosfi,
                                     @Query("value_i") double value_i,
                                     @Query("value_idd") double value_idd,
                                     @Query("value_idds") double value_idds,
                                     @Query("value_iddscustomchecked") boolean value_iddscustomchecked,
                                     @Query("value_iddscustom") double value_iddscustom,
                                     @Query("value_iddperc") double value_iddperc,
                                     @Query("value_iddmat") int value_iddmat,
                                     @Query("value_iddisol") int value_iddisol,
                                     @Query("value_iddarr") int value_iddarr,
                                     @Query("value_iddwc") int value_iddwc,
                                     @Query("value_iddt") double value_iddt,
                                     @Query("value_iddw") int value_iddw,
                                     @Query("value_iddwtp") int value_iddwtp,
                                     @Query("value_iddwtk") int value_iddwtk,
                                     @Query("value_l") double value_l,
                                     @Query("value_du") double value_du);

    /**
     * Fetches the manufacturer list wrapped in ProtectionManufacturers, with the status and error
     * fields alongside it.
     */
    @GET("/wp-json/ise/v2/protections/")
    Call<ProtectionManufacturers> getManufacturers();

    @GET("/wp-json/ise/v2/lstandards/")
    Call<LStandards> getLStandards();
}
