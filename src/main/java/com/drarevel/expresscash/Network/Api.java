/*
 * Declares the Retrofit service contract for the app's backend: each abstract method stands for
 * one HTTP request, and Retrofit builds the implementation at runtime from the annotations. Most
 * methods are form-encoded POSTs whose @Field names and values make up the request body. GET
 * methods and several POSTs put ids, keys and tokens into path segments, and a few add query
 * parameters. Every method returns a lazy Call that sends nothing until execute or enqueue runs,
 * and a Call can run only once unless it is cloned. Response bodies become the declared model
 * types through the converter the Retrofit instance was built with.
 */
package com.drarevel.expresscash.Network;

import com.drarevel.expresscash.Model2.Authorization.ModelConfirmCode;
import com.drarevel.expresscash.Model2.Authorization.ModelLogin;
import com.drarevel.expresscash.Model2.Authorization.ModelResendCode;
import com.drarevel.expresscash.Model2.Authorization.ModelVersion;
import com.drarevel.expresscash.Model2.BillEnquiryWe.ModelEnquiryWe;
import com.drarevel.expresscash.Model2.BillsEnquiry.ModelEnquiry;
import com.drarevel.expresscash.Model2.BuyLines.ModelLines;
import com.drarevel.expresscash.Model2.ChargeCards.CardsList.ChargeCard;
import com.drarevel.expresscash.Model2.CompanyData.ModelCompanyData;
import com.drarevel.expresscash.Model2.GeneralServices.GeneralServicesList;
import com.drarevel.expresscash.Model2.Gigat.GigatList;
import com.drarevel.expresscash.Model2.MardCards.ModelMardCard;
import com.drarevel.expresscash.Model2.Offers.ModelOffers;
import com.drarevel.expresscash.Model2.OnlinePaymentList.OnlinePaymentModel;
import com.drarevel.expresscash.Model2.Performa.ModelPerforma;
import com.drarevel.expresscash.Model2.Products.ModelProducts;
import com.drarevel.expresscash.Model2.ScholarityExpenses.ModelEnquiryExpenses;
import com.drarevel.expresscash.Model2.ScholarityExpenses.ModelPayExpenses;
import com.drarevel.expresscash.Model2.Speed.Speed;
import com.drarevel.expresscash.Model2.Subscription.Subscription;
import com.drarevel.expresscash.Model2.SystemServices.AgentsCredit.ModelAgentsCredit;
import com.drarevel.expresscash.Model2.SystemServices.CreateNewCenter.ModelNewCenter;
import com.drarevel.expresscash.Model2.SystemServices.DailyCredit.ModelDailyCredit;
import com.drarevel.expresscash.Model2.SystemServices.Location.ModelSendLocation;
import com.drarevel.expresscash.Model2.SystemServices.ModelCredit;
import com.drarevel.expresscash.Model2.SystemServices.ModelServiceCost;
import com.drarevel.expresscash.Model2.SystemServices.Privilege.ModelPrivilege;
import com.drarevel.expresscash.Model2.SystemServices.ProcessesReports.ModelReports;
import com.drarevel.expresscash.Model2.SystemServices.ProcessesReports.Reprint.ModelReprint;
import com.drarevel.expresscash.Model2.SystemServices.ReturnedReports.ModelReturnedReports;
import com.drarevel.expresscash.Model2.SystemServices.Search.ModelSearch;
import com.drarevel.expresscash.Model2.SystemServices.Tickets.ModelAddTicket;
import com.drarevel.expresscash.Model2.SystemServices.Tickets.ModelTickets;
import com.drarevel.expresscash.Model2.SystemServices.TransferCredit.AgentName.ModelAgentName;
import com.drarevel.expresscash.Model2.SystemServices.TransferCredit.ModelConvertCredit;
import com.drarevel.expresscash.Model2.SystemServices.UploadReciept.UploadReceipt.ModelBankName;
import com.drarevel.expresscash.Model2.SystemServices.UploadReciept.UploadReceipt.ModelBanks;
import com.drarevel.expresscash.Model2.SystemServices.UploadReciept.UploadReceipt.ModelUploadReciept;
import com.drarevel.expresscash.Model2.SystemServices.UploadReciept.ViewReceipt.ModelObjectReceipt;
import com.drarevel.expresscash.Model2.SystemServices.UploadReciept.ViewReceipt.ModelReceipts;
import com.drarevel.expresscash.Model2.SystemServices.UserData.ModelChangePassword;
import com.drarevel.expresscash.Model2.SystemServices.UserData.ModelUserData;
import com.drarevel.expresscash.Model2.UniversityExpenses.ResponseUniversityList;
import com.drarevel.expresscash.Model2.BillsPayment.PayBill;
import com.drarevel.expresscash.Model2.ChargeCards.PayCards;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Every relative URL here starts with "/", so Retrofit resolves it against the base URL's host and
 * drops any path the base URL carries; a base URL ending in "/x/" still produces requests to
 * "/api/...". The wire names come only from the annotation strings, never from the Java parameter
 * names, so renaming a parameter is harmless, but editing an annotation string changes what the
 * server receives.
 */
public interface Api {

    @FormUrlEncoded
    @POST("/api/servicesapi/newLogin")
    Call<ModelLogin> login(@Field("Id")String Id,
                           @Field("UserName") String UserName,
                           @Field("UserPassword") String UserPassword,
                           @Field("OldSmsCode") String OldSmsCode,
                           @Field("FireBaseToken") String FireBaseToken,
                           @Field("ID1") String ID1,
                           @Field("AppType") int AppType);

    @POST("/api/servicesapi/ReSendingTheActivationCode/{centerID}")
    Call<ModelResendCode> resendCode(@Path("centerID") String centerId);

    /**
     * The Java parameter centerID is sent under the name "CenterId", and IpRecord goes out exactly
     * as the caller passes it. No value is checked or reshaped at this layer.
     */
    @FormUrlEncoded
    @POST("/api/servicesapi/LoginConfirmation")
    Call<ModelConfirmCode> confirmCode(@Field("Code") String code,
                                       @Field("CenterId") String centerID,
                                       @Field("IpRecord") String IpRecord);

    /**
     * getCredit and getUserData take the same Id and tooken pair in the same order. They differ
     * only in the endpoint and in the model the response is parsed into, so swapping the call site
     * changes the result type, not the request shape.
     */
    @FormUrlEncoded
    @POST("/api/servicesapi/ACCOUNTDATA")
    Call<ModelCredit> getCredit(@Field("Id") String Id,
                                @Field("tooken") String tooken);

    @FormUrlEncoded
    @POST("/api/servicesapi/resladata")
    Call<ModelUserData> getUserData(@Field("Id") String Id,
                                    @Field("tooken") String tooken);

    /**
     * The Java parameters Id and tooken are sent under "CenterId" and "SecretKey", and userid
     * keeps its own name. A caller reading only the parameter names would pass the wrong values
     * here.
     */
    @FormUrlEncoded
    @POST("/api/Agents/Get")
    Call<ModelAgentName> getAgentName(@Field("CenterId") String Id,
                                      @Field("SecretKey") String tooken,
                                      @Field("userid") String userid);

    /**
     * newPassword comes before oldPassword, and both are plain Strings. A call that swaps them
     * still compiles, but it sends each value under the other key.
     */
    @FormUrlEncoded
    @POST("/api/servicesapi/updatepass")
    Call<ModelChangePassword> changePassword(@Field("Id") String Id,
                                             @Field("tooken") String tooken,
                                             @Field("newpassword") String newPassword,
                                             @Field("oldpassword") String oldPassword);

    /**
     * Here there is no form encoding: the whole list is serialized as the request body by the
     * Retrofit converter. The response must convert into a List, so a server reply that is a
     * single object instead of an array fails during conversion.
     */
    @POST("/api/servicesapi/bindddlbanks")
    Call<List<ModelBankName>> getBanks(@Body List<ModelBanks> list);

    /**
     * The parameter named date is sent under "OrderNo". The image is a String field, so any binary
     * content must already be text before this call, and form encoding then percent-escapes
     * characters such as '+' and '/', which makes the body larger than the raw string.
     */
    @FormUrlEncoded
    @POST("/api/servicesapi/SaveDeposite")
    Call<ModelUploadReciept> uploadReceipt(@Field("Id") String Id,
                                           @Field("tooken") String tooken,
                                           @Field("Amount") String amount,
                                           @Field("Name") String name,
                                           @Field("image") String image,
                                           @Field("OrderNo") String date,
                                           @Field("bankid") String bankId);

    /**
     * viewReceipts works like getBanks: the list is the JSON-style body written by the converter,
     * and the reply is declared as an ArrayList of receipt models rather than a form response.
     */
    @POST("/api/servicesapi/benDeposit")
    Call<ArrayList<ModelReceipts>> viewReceipts(@Body ArrayList<ModelObjectReceipt> list);

    /**
     * The user id goes out under the short key "usid", the same key getTickets and getServiceCost
     * use, while Title and Des carry the ticket text unchanged.
     */
    @FormUrlEncoded
    @POST("/api/servicesapi/addTicket")
    Call<ModelAddTicket> addTicket(@Field("usid") String userId,
                                   @Field("tooken") String tooken,
                                   @Field("Title") String title,
                                   @Field("Des") String desc);

    /**
     * The from and to dates travel as raw strings with no parsing here, so their format is
     * whatever the caller builds. Both bounds and the user id must be set; a null one silently
     * drops that field.
     */
    @FormUrlEncoded
    @POST("/api/servicesapi/TicketsbyPerresult")
    Call<ArrayList<ModelTickets>> getTickets(@Field("from") String fromDate,
                                             @Field("to") String toDate,
                                             @Field("usid") String userId,
                                             @Field("tooken") String tooken);

    /**
     * Both values fill path segments, so getSubscription("12", "abc") requests GET
     * /api/GetServicesProvider/12/abc. A "/" inside either value is encoded as %2F and does not
     * split the path.
     */
    @GET("/api/GetServicesProvider/{userID}/{token}")
    Call<Subscription> getSubscription(@Path("userID") String userId,
                                       @Path("token") String token);

    /**
     * Path names, not argument order, decide placement. For example, getSpeed("5", "12", "abc")
     * yields /api/GetServicePackagesInServicProvider/5/12/abc, with speedID first even though the
     * service provider id is the value the caller has just picked.
     */
    @GET("/api/GetServicePackagesInServicProvider/{speedID}/{userID}/{token}")
    Call<Speed> getSpeed(@Path("speedID") String speedID,
                         @Path("userID") String userID,
                         @Path("token") String token);

    /**
     * The order here is token, userID, gov, phone, which is the reverse of getSubscription's
     * userID then token. Each value lands in the segment whose name it carries.
     */
    @GET("/api/InqueryServices/GetTeDataPackages/{token}/{userID}/{gov}/{phone}")
    Call<GigatList> getGigatList(@Path("token") String token,
                                 @Path("userID") String userID,
                                 @Path("gov") String gov,
                                 @Path("phone") String phone);

    /**
     * Twelve string fields carry the contract; FileUpload1 and FileUpload2 are text values, not
     * multipart parts. The reply is parsed into the same PayBill model that the payment calls use.
     */
    @FormUrlEncoded
    @POST("/api/AddNewContract")
    Call<PayBill> addSubscription(@Field("AgentId") String AgentId,
                                  @Field("SecretKey") String SecretKey,
                                  @Field("CustomerName") String CustomerName,
                                  @Field("ServiecProviderId") String ServiecProviderId,
                                  @Field("ServicePackageId") String ServicePackageId,
                                  @Field("LineOwner") String LineOwner,
                                  @Field("Gov") String Gov,
                                  @Field("CustomerMobile") String CustomerMobile,
                                  @Field("CustomerAddress") String CustomerAddress,
                                  @Field("ServiceMobileNumber") String ServiceMobileNumber,
                                  @Field("FileUpload1") String FileUpload1,
                                  @Field("FileUpload2") String FileUpload2);

    /**
     * The amount is a String and nothing here checks that it is numeric or positive. The target
     * reseller id is sent under "resselerid", while the caller's own id goes under "Id".
     */
    @FormUrlEncoded
    @POST("/api/servicesapi/transformationCredit")
    Call<ModelConvertCredit> convertCredit(@Field("Id") String Id,
                                           @Field("tooken") String tooken,
                                           @Field("amount") String amount,
                                           @Field("notes") String notes,
                                           @Field("resselerid") String resellerId);

    /**
     * getReports, getReturnedReports and getDailyCredit all take AgentId, SecretKey, From and To
     * in that order. They differ only in the endpoint and the result model.
     */
    @FormUrlEncoded
    @POST("/api/Agents/GetAgentNewReports")
    Call<ModelReports> getReports(@Field("AgentId") String agentId,
                                  @Field("SecretKey") String secretKey,
                                  @Field("From") String from,
                                  @Field("To") String to);

    @GET("/api/GetCommunicationData/{userID}/{token}")
    Call<ModelCompanyData> getCompanyData(@Path("userID") String userId,
                                          @Path("token") String token);

    /**
     * This call mixes a path token with form fields. getServiceCost("t1", "7", "3", "100") posts
     * to /api/servicesapi/getserviceCost/t1 with the body usid=7&ServiceID=3&Amount=100.
     */
    @FormUrlEncoded
    @POST("/api/servicesapi/getserviceCost/{token}")
    Call<ModelServiceCost> getServiceCost(@Path("token") String token,
                                          @Field("usid") String userId,
                                          @Field("ServiceID") String serviceId,
                                          @Field("Amount") String amount);

    /**
     * Unlike most methods here, the token comes first in this signature. The coordinate values are
     * sent as already-formatted strings under "lang" and "lut".
     */
    @FormUrlEncoded
    @POST("/api/servicesapi/usermapapi")
    Call<ModelSendLocation> sendMyLocation(@Field("tooken") String token,
                                           @Field("userid") String userid,
                                           @Field("lang") String lang,
                                           @Field("lut") String lut);

    /**
     * Commission and ActualAmount are separate string fields. The client passes both and derives
     * neither one here, so whatever totals the screen computed reach the server unchanged.
     */
    @FormUrlEncoded
    @POST("/api/PaymentMobServices/ExtractMechanicalDeathCertificate")
    Call<PayBill> payMechanicalDeath(@Field("AgentId") String agentId,
                                     @Field("SecretKey") String secretKey,
                                     @Field("CustomerName") String customerName,
                                     @Field("NationalNumber") String nationalNumber,
                                     @Field("Commission") String commission,
                                     @Field("ActualAmount") String actualAmount,
                                     @Field("DateOfDeath") String dateOfDeath,
                                     @Field("MotherName") String motherName,
                                     @Field("Phone") String phone);

    /**
     * Husband and wife each have a name and a national number field. The signature puts Phone
     * before the two amount fields.
     */
    @FormUrlEncoded
    @POST("/api/PaymentMobServices/ExtractFirstBirthCertificate")
    Call<PayBill> payMechanicalMarriage(@Field("AgentId") String agentId,
                                        @Field("SecretKey") String secretKey,
                                        @Field("HusbandisName") String husbandName,
                                        @Field("TheNationalNumberOfTheHusband") String husbandNationalNum,
                                        @Field("WifeisName") String wifeName,
                                        @Field("TheNationalNumberOfTheWife") String wifeNationalNum,
                                        @Field("Phone") String phone,
                                        @Field("Commission") String commission,
                                        @Field("ActualAmount") String actualAmount);

    @FormUrlEncoded
    @POST("/api/PaymentMobServices/ExtractMechanicalBirthCertificate")
    Call<PayBill> payMechanicalBirthCertificate(@Field("AgentId") String agentId,
                                                @Field("SecretKey") String secretKey,
                                                @Field("CustomerName") String customerName,
                                                @Field("NationalNumber") String nationalNumber,
                                                @Field("Commission") String commission,
                                                @Field("ActualAmount") String actualAmount,
                                                @Field("DateOfBirth") String dateOfBirth,
                                                @Field("MotherName") String motherName,
                                                @Field("Phone") String phone);

    /**
     * The field order differs from payMechanicalMarriage: the wife's name comes before both
     * national numbers, and the wife's number comes before the husband's. Callers must match this
     * order because every argument is a String.
     */
    @FormUrlEncoded
    @POST("/api/PaymentMobServices/ExtractPossibleDivorce")
    Call<PayBill> payMechanicalDivorce(@Field("AgentId") String agentId,
                                       @Field("SecretKey") String secretKey,
                                       @Field("HusbandisName") String husbandName,
                                       @Field("WifeisName") String wifiName,
                                       @Field("TheNationalNumberOfTheWife") String wifiNationalNum,
                                       @Field("TheNationalNumberOfTheHusband") String husbandNationalNum,
                                       @Field("DateOfDivorce") String dateOfDivorse,
                                       @Field("Gov") String government,
                                       @Field("Commission") String commission,
                                       @Field("ActualAmount") String actualAmount,
                                       @Field("Phone") String phone);

    @FormUrlEncoded
    @POST("/api/{VersionNum}/InqueryMobServices/GetInvoce")
    Call<ModelEnquiry> enquiry(@Path("VersionNum") String VersionNum,
                               @Query("shhipping_val") String shippingVal,
                               @Field("AgentId") String AgentId,
                               @Field("SecretKey") String SecretKey,
                               @Field("ServiceId") String ServiceId,
                               @Field("Phone") String Phone,
                               @Field("CustomerPhone") String customerPhone);

    @GET("/api/InqueryMobServices/GetListOfElectricityBills/{token}/{userID}")
    Call<GeneralServicesList> getElectricityCompanies(@Path("token") String token,
                                                      @Path("userID") String userId);

    /**
     * payBill, payElectricityBill, payCard, payCardCtype and payBillMAsrAlhaya all post to the
     * same PayInvoice path, each with its own field set. cType goes in the URL, not the body, so
     * "x" gives PayInvoice?cType=x, and null omits it.
     */
    @FormUrlEncoded
    @POST("/api/PaymentMobServices/PayInvoice")
    Call<PayBill> payBill(@Field("AgentId") String AgentId,
                          @Field("SecretKey") String SecretKey,
                          @Field("ServiceId") String ServiceId,
                          @Field("Phone") String Phone,
                          @Field("CustomerPhone") String CustomerPhone,
                          @Field("AmountInServiceProvider") String AmountInServiceProvider,
                          @Field("ActualAmount") String ActualAmount,
                          @Field("Commission") String Commission,
                          @Field("CustomerName") String CustomerName,
                          @Field("Date") String Date,
                          @Query("cType") String cType);

    /**
     * This uses the same path pattern as enquiry but sends no shipping query. The reply is parsed
     * into ModelEnquiryWe instead of ModelEnquiry.
     */
    @FormUrlEncoded
    @POST("/api/{VersionNum}/InqueryMobServices/GetInvoce")
    Call<ModelEnquiryWe> enquiryWe(@Path("VersionNum") String VersionNum,
                                   @Field("AgentId") String AgentId,
                                   @Field("SecretKey") String SecretKey,
                                   @Field("ServiceId") String ServiceId,
                                   @Field("Phone") String Phone,
                                   @Field("CustomerPhone") String customerPhone);

    /**
     * This has the same fields as payBill, except that CompanyName replaces Date.
     */
    @FormUrlEncoded
    @POST("/api/PaymentMobServices/PayInvoice")
    Call<PayBill> payElectricityBill(@Field("AgentId") String AgentId,
                                     @Field("SecretKey") String SecretKey,
                                     @Field("ServiceId") String ServiceId,
                                     @Field("Phone") String Phone,
                                     @Field("CustomerPhone") String CustomerPhone,
                                     @Field("AmountInServiceProvider") String AmountInServiceProvider,
                                     @Field("ActualAmount") String ActualAmount,
                                     @Field("Commission") String Commission,
                                     @Field("CustomerName") String CustomerName,
                                     @Field("CompanyName") String companyName,
                                     @Query("cType") String cType);

    /**
     * getOffers, getProducts and getPrivilege each send just SecretKey and AgentId, in that
     * parameter order. That is the reverse of the AgentId-first order most payment calls use.
     */
    @FormUrlEncoded
    @POST("/api/Offers/GetAll")
    Call<ModelOffers> getOffers(@Field("SecretKey") String SecretKey,
                                @Field("AgentId") String AgentId);

    @GET("/api/InqueryMobServices/GetNewLineMobileNumbers/{userID}/{token}/{company}")
    Call<ModelLines> getLines(@Path("userID") String userId,
                              @Path("token") String token,
                              @Path("company") String company);

    /**
     * NumberId comes first; it identifies the number picked from the getLines result, and the
     * customer's identity fields follow.
     */
    @FormUrlEncoded
    @POST("/api/PaymentMobServices/OrderMobileNumber")
    Call<PayBill> buyLines(@Field("NumberId") String numberId,
                           @Field("AgentId") String AgentId,
                           @Field("SecretKey") String SecretKey,
                           @Field("CustomerName") String customerName,
                           @Field("NationalNumber") String nationalNumber,
                           @Field("SerialNumber") String serialNumber);

    /**
     * billsID sits in the middle of the path, before the literal GetListOfBills segment. Its reply
     * uses the same GeneralServicesList model as getElectricityCompanies.
     */
    @GET("/api/InqueryMobServices/service/{billsID}/GetListOfBills/{token}/{userID}")
    Call<GeneralServicesList> getGeneralCompanies(@Path("billsID") String billsID,
                                                  @Path("token") String token,
                                                  @Path("userID") String userID);

    @FormUrlEncoded
    @POST("/api/Products/GetAll")
    Call<ModelProducts> getProducts(@Field("SecretKey") String SecretKey,
                                    @Field("AgentId") String AgentId);

    @FormUrlEncoded
    @POST("/api/ApplicationPrivilages/new")
    Call<ModelPrivilege> getPrivilege(@Field("SecretKey") String SecretKey,
                                      @Field("AgentId") String AgentId);

    /**
     * getInternetCodes takes no arguments, so its URL never changes. Calling it again needs a new
     * Call or clone(), because a Call object that has already run cannot run a second time.
     */
    @GET("/api/InqueryMobServices/InternetCodes/ServiceList")
    Call<OnlinePaymentModel> getInternetCodes();

    @GET("/api/InqueryMobServices/GetOnlinePaymentsServicesList/{ServiceID}")
    Call<OnlinePaymentModel> getOnlinePaymentList(@Path("ServiceID") String serviceID);

    @GET("/api/InqueryMobServices/Mard/Vodafone/CardType/{key}")
    Call<ModelMardCard> getCardsMardVod(@Path("key") String key);

    /**
     * The last path segment is the fixed text "null", which is sent exactly as written. Only
     * token, userID and serviceID are substituted.
     */
    @GET("/api/InqueryMobServices/GetNewCard/{token}/{userID}/{serviceID}/null")
    Call<ChargeCard> getChargeCards(@Path("token") String token,
                                    @Path("userID") String userID,
                                    @Path("serviceID") String serviceID);

    @GET("/api/InqueryMobServices/Mard/{company}/ServiceList")
    Call<ModelMardCard> getServiceListMard(@Path("company") String company);

    /**
     * Count is an int sent as decimal text. Unlike payBill, there is no Phone or CustomerName
     * field and no cType query.
     */
    @FormUrlEncoded
    @POST("/api/PaymentMobServices/PayInvoice")
    Call<PayCards> payCard(@Field("AgentId") String AgentId,
                           @Field("SecretKey") String SecretKey,
                           @Field("ServiceId") String ServiceId,
                           @Field("CustomerPhone") String CustomerPhone,
                           @Field("AmountInServiceProvider") String AmountInServiceProvider,
                           @Field("ActualAmount") String ActualAmount,
                           @Field("Commission") String Commission,
                           @Field("Count") int count);

    /**
     * The two path values fill separate segments, so ("a", "b") requests
     * /api/InqueryMobServices/Mard/a/b/ServiceList. The result uses the same ModelMardCard model
     * as getServiceListMard.
     */
    @GET("/api/InqueryMobServices/Mard/{typeCompany}/{typeService}/ServiceList")
    Call<ModelMardCard> renewFlex(@Path("typeCompany") String typeCompany,
                                  @Path("typeService") String typeService);

    /**
     * This matches payCard plus a cType query. Because cType is the first parameter, positional
     * calls copied from payCard shift every value by one slot unless they are rewritten.
     */
    @FormUrlEncoded
    @POST("/api/PaymentMobServices/PayInvoice")
    Call<PayCards> payCardCtype(@Query("cType") String cType,
                                @Field("AgentId") String AgentId,
                                @Field("SecretKey") String SecretKey,
                                @Field("ServiceId") String ServiceId,
                                @Field("CustomerPhone") String CustomerPhone,
                                @Field("AmountInServiceProvider") String AmountInServiceProvider,
                                @Field("ActualAmount") String ActualAmount,
                                @Field("Commission") String Commission,
                                @Field("Count") int count);

    /**
     * checkVersion has no parameters and no body annotation, so it posts an empty body. The reply
     * is parsed into ModelVersion.
     */
    @POST("/api/AndrowidVersion/Last")
    Call<ModelVersion> checkVersion();

    /**
     * This sends fourteen fields. The boolean keySecureState goes out as "true" or "false". The
     * Java names id and langugage map to "NationalIdNumber" and "Language".
     */
    @FormUrlEncoded
    @POST("/api/Agents/Create")
    Call<ModelNewCenter> createNewCenter(@Field("UserName") String userName,
                                         @Field("Password") String password,
                                         @Field("CeneterName") String centerName,
                                         @Field("FullName") String fullName,
                                         @Field("EmailAddress") String email,
                                         @Field("Mobile") String mobile,
                                         @Field("NationalIdNumber") String id,
                                         @Field("Language") String langugage,
                                         @Field("CenterId") String centerId,
                                         @Field("SecretKey") String secretKey,
                                         @Field("IsUserHaveAscretKey") boolean keySecureState,
                                         @Field("City") String city,
                                         @Field("Governorate") String governurate,
                                         @Field("Village") String village);

    /**
     * The token path value is the last argument, yet it still lands in the URL. Call<String> needs
     * the Retrofit instance to have a converter that can produce a String from the response body.
     */
    @FormUrlEncoded
    @POST("/api/servicesapi/getCridet/{token}")
    Call<String> checkCredit(@Field("UserId") String userId,
                             @Field("Amount") String amount,
                             @Path("token") String token);

    @GET("/api/InqueryMobServices/University/GetList")
    Call<ResponseUniversityList> getUniversityList();

    /**
     * This has payBill's first nine fields, then Note and CPRID in place of Date and the cType
     * query.
     */
    @FormUrlEncoded
    @POST("/api/PaymentMobServices/PayInvoice")
    Call<PayBill> payBillMAsrAlhaya(@Field("AgentId") String AgentId,
                                    @Field("SecretKey") String SecretKey,
                                    @Field("ServiceId") String ServiceId,
                                    @Field("Phone") String Phone,
                                    @Field("CustomerPhone") String CustomerPhone,
                                    @Field("AmountInServiceProvider") String AmountInServiceProvider,
                                    @Field("ActualAmount") String ActualAmount,
                                    @Field("Commission") String Commission,
                                    @Field("CustomerName") String CustomerName,
                                    @Field("Note") String Note,
                                    @Field("CPRID") String cprId);

    @FormUrlEncoded
    @POST("/api/DisterMob/GetPendingProforma")
    Call<ModelPerforma> enquiryPerforma(@Field("Phone") String phone,
                                        @Field("Gov") String gov,
                                        @Field("SecretKey") String secretKey,
                                        @Field("AgentId") String agentId);

    /**
     * This sends ten string fields, with the package and proforma details first and SecretKey and
     * AgentId last. Amount and AgentCommetion are passed separately and are not combined here.
     */
    @FormUrlEncoded
    @POST("/api/DisterMob/PayPendingProforma")
    Call<PayBill> payPerforma(@Field("PackageName") String packageName,
                              @Field("PackageNumber") String packageNum,
                              @Field("PerformaDate") String performaData,
                              @Field("PerformaNumber") String performaNum,
                              @Field("Amount") String amount,
                              @Field("Phone") String phone,
                              @Field("Gov") String gov,
                              @Field("AgentCommetion") String agentCommetion,
                              @Field("SecretKey") String secretKey,
                              @Field("AgentId") String agentId);

    /**
     * The enquiry reuses the ModelEnquiry response model, and the matching payCompanyInvoices
     * sends the same three fields. That makes the phone number the only value that ties a payment
     * to its enquiry.
     */
    @FormUrlEncoded
    @POST("/api/CompanyInvoices/get")
    Call<ModelEnquiry> enquiryCompanyInvoices(@Field("AgentId") String AgentId,
                                              @Field("SecretKey") String SecretKey,
                                              @Field("Phone") String Phone);

    @FormUrlEncoded
    @POST("/api/CompanyInvoices/pay")
    Call<PayBill> payCompanyInvoices(@Field("AgentId") String AgentId,
                                     @Field("SecretKey") String SecretKey,
                                     @Field("Phone") String Phone);

    /**
     * This shares the versioned GetInvoce path with enquiry and enquiryWe, but it sends Phone
     * first and parses the reply as ModelEnquiryExpenses.
     */
    @FormUrlEncoded
    @POST("/api/{VersionNum}/InqueryMobServices/GetInvoce")
    Call<ModelEnquiryExpenses> enquiryTuitionExpenses(@Path("VersionNum") String VersionNum,
                                                      @Field("Phone") String phoneNumb,
                                                      @Field("SecretKey") String secretKey,
                                                      @Field("ServiceId") String serviceId,
                                                      @Field("AgentId") String agentId);

    /**
     * activeOrangeMoney and payFees post to the same path. This one sends customer details and two
     * attachment strings and expects PayBill, while payFees sends ServiceId and CenterId and
     * expects ModelPayExpenses.
     */
    @FormUrlEncoded
    @POST("/api/TuitionExpenses/FeesForThePreparatoryAndSecondarySchoolExams")
    Call<PayBill> activeOrangeMoney(@Field("CustomerName") String CustomerName,
                                    @Field("SecretKey") String secretKey,
                                    @Field("AgentId") String agentId,
                                    @Field("Mobile") String mobile,
                                    @Field("NationalNumber") String nationalNumber,
                                    @Field("FirstAttachment") String firstAttachment,
                                    @Field("SecondAttachment") String secondAttachment);

    @FormUrlEncoded
    @POST("/api/TuitionExpenses/PayMinistryofEducation")
    Call<ModelPayExpenses> payExpenses(@Field("NationalNumber") String ID,
                                       @Field("SecretKey") String SecretKey,
                                       @Field("ServiceId") String ServiceId,
                                       @Field("CenterId") String CenterId);

    @FormUrlEncoded
    @POST("/api/TuitionExpenses/FeesForThePreparatoryAndSecondarySchoolExams")
    Call<ModelPayExpenses> payFees(@Field("NationalNumber") String ID,
                                   @Field("SecretKey") String SecretKey,
                                   @Field("ServiceId") String ServiceId,
                                   @Field("CenterId") String CenterId);

    /**
     * Amount, Commission and ActualAmount are all sent as the caller provides them. No relation
     * between the three is enforced or computed at this layer.
     */
    @FormUrlEncoded
    @POST("/api/BankEgypt/Add")
    Call<PayBill> payEgyptBank(@Field("CustomerName") String CustomerName,
                               @Field("SecretKey") String SecretKey,
                               @Field("AgentId") String AgentId,
                               @Field("Phone") String Phone,
                               @Field("Amount") String Amount,
                               @Field("Commission") String Commission,
                               @Field("NationalNumber") String NationalNumber,
                               @Field("ActualAmount") String ActualAmount);

    /**
     * ResellerCreditId picks the earlier operation to print again. It is usually taken from a
     * reports result, and it is sent with the usual AgentId and SecretKey.
     */
    @FormUrlEncoded
    @POST("/api/MobReports/Reprinting")
    Call<ModelReprint> rePrint(@Field("AgentId") String AgentId,
                               @Field("SecretKey") String SecretKey,
                               @Field("ResellerCreditId") String ResellerCreditId);

    @FormUrlEncoded
    @POST("/api/Insurances/PayYanz")
    Call<PayBill> payAllianzInsurance(@Field("DocumentId") String DocumentId,
                                      @Field("SecretKey") String SecretKey,
                                      @Field("ServiceId") String ServiceId,
                                      @Field("CenterId") String CenterId);

    @FormUrlEncoded
    @POST("/api/Agents/ReportAllProcessesRetrieved")
    Call<ModelReturnedReports> getReturnedReports(@Field("AgentId") String agentId,
                                                  @Field("SecretKey") String secretKey,
                                                  @Field("From") String from,
                                                  @Field("To") String to);

    /**
     * ServiceID is the last argument but fills the path segment before "/Pay". The other thirteen
     * values make up the form body.
     */
    @FormUrlEncoded
    @POST("/api/PaymentMobServices/Advertisement/{ServiceID}/Pay")
    Call<PayBill> payAdvertisements(@Field("AgentId") String agentId,
                                    @Field("SecretKey") String secretKey,
                                    @Field("CustomerName") String customerName,
                                    @Field("NationalNumber") String nationalNumber,
                                    @Field("Address") String address,
                                    @Field("LineType") String lineType,
                                    @Field("Number") String number,
                                    @Field("Notes") String notes,
                                    @Field("NameOfDeclaration") String nameOfDeclaration,
                                    @Field("AdText") String adText,
                                    @Field("ServiceAmount") String serviceAmount,
                                    @Field("Commission") String commission,
                                    @Field("ActualAmount") String actualAmount,
                                    @Field("Phone") String phone,
                                    @Path("ServiceID") String serviceID);

    /**
     * The product code is a path segment, so requestProduct("k", "7", "P1") posts to
     * /api/Product/P1/Order with SecretKey and AgentId in the body.
     */
    @FormUrlEncoded
    @POST("/api/Product/{code}/Order")
    Call<PayBill> requestProduct(@Field("SecretKey") String secretKey,
                                 @Field("AgentId") String agentId,
                                 @Path("code") String code);

    /**
     * As with payAdvertisements, ServiceID goes into the path, and all other values, including
     * both ProviderName and Provirder, are form fields.
     */
    @FormUrlEncoded
    @POST("/api/PaymentMobServices/Donations/{ServiceID}/Pay")
    Call<PayBill> payDonations(@Field("AgentId") String agentId,
                               @Field("SecretKey") String secretKey,
                               @Field("CustomerName") String customerName,
                               @Field("Phone") String phone,
                               @Field("ProviderName") String providerName,
                               @Field("Provirder") String Provirder,
                               @Field("ServiceAmount") String serviceAmount,
                               @Field("Commission") String commission,
                               @Field("ActualAmount") String actualAmount,
                               @Path("ServiceID") String serviceID);

    @FormUrlEncoded
    @POST("/api/PaymentMobServices/ExtractNationalNumber")
    Call<PayBill> payNationalIdCard(@Field("AgentId") String agentId,
                                    @Field("SecretKey") String secretKey,
                                    @Field("CustomerName") String customerName,
                                    @Field("NationalNumber") String nationalNumber,
                                    @Field("Commission") String commission,
                                    @Field("ActualAmount") String actualAmount,
                                    @Field("Type") String type);

    /**
     * This has the same endpoint and fields as payNationalIdCard, plus NationalNumberType. Leaving
     * that extra value null makes the body match payNationalIdCard exactly.
     */
    @FormUrlEncoded
    @POST("/api/PaymentMobServices/ExtractNationalNumber")
    Call<PayBill> payNationalIdAlex(@Field("AgentId") String agentId,
                                    @Field("SecretKey") String secretKey,
                                    @Field("CustomerName") String customerName,
                                    @Field("NationalNumber") String nationalNumber,
                                    @Field("Commission") String commission,
                                    @Field("ActualAmount") String actualAmount,
                                    @Field("Type") String type,
                                    @Field("NationalNumberType") String nationalNumberType);

    @FormUrlEncoded
    @POST("/api/PaymentMobServices/CommercialRegistryExtraction")
    Call<PayBill> payCommercialRegisterExtractor(@Field("AgentId") String agentId,
                                                 @Field("SecretKey") String secretKey,
                                                 @Field("CommercialRegistrationNumber") String commercialRegistrationNumber,
                                                 @Field("TheOffice") String theOffice,
                                                 @Field("CustomerName") String customerName,
                                                 @Field("Address") String address,
                                                 @Field("NationalNumber") String nationalNumber,
                                                 @Field("Activity") String activity,
                                                 @Field("Gov") String gov,
                                                 @Field("Commission") String commission,
                                                 @Field("ActualAmount") String actualAmount);

    @FormUrlEncoded
    @POST("/api/PaymentMobServices/Pay_Passport")
    Call<PayBill> payPassport(@Field("AgentId") String agentId,
                              @Field("SecretKey") String secretKey,
                              @Field("ServiceId") String serviceId,
                              @Field("PassportTybe") String passportTybe,
                              @Field("CustomerName") String customerName,
                              @Field("NationalNumber") String nationalNumber,
                              @Field("JobTitle") String jobTitle,
                              @Field("ActualAmount") String actualAmount,
                              @Field("Commission") String commission);

    /**
     * SecretKey comes before AgentId here and in payFinancialTransaction. MachineTybe and Note are
     * free-text strings.
     */
    @FormUrlEncoded
    @POST("/api/FinancialTransactions/MachineManager")
    Call<PayBill> payMachineCharge(@Field("SecretKey") String secretKey,
                                   @Field("AgentId") String agentId,
                                   @Field("MachineNumber") String machineNumber,
                                   @Field("Amount") String amount,
                                   @Field("Commission") String commission,
                                   @Field("MachineTybe") String machineTybe,
                                   @Field("ActualAmount") String actualAmount,
                                   @Field("Note") String note,
                                   @Field("ServiceId") String serviceId);

    @FormUrlEncoded
    @POST("/api/FinancialTransactions/Add")
    Call<PayBill> payFinancialTransaction(@Field("SecretKey") String secretKey,
                                          @Field("AgentId") String agentId,
                                          @Field("Mobile") String mobile,
                                          @Field("Amount") String amount,
                                          @Field("Commission") String commission,
                                          @Field("ServiceId") String serviceId,
                                          @Field("ActualAmount") String actualAmount);

    /**
     * Key1 to Key3 are sent unchanged as three separate fields. StatementRequiredToBeExtracted
     * carries the caller's statementTypes string.
     */
    @FormUrlEncoded
    @POST("/api/PaymentMobServices/Extractsuccessstatement")
    Call<PayBill> payExtractSuccessReport(@Field("AgentId") String agentId,
                                          @Field("SecretKey") String secretKey,
                                          @Field("ServiceId") String serviceId,
                                          @Field("ActualAmount") String actualAmount,
                                          @Field("Commission") String Commission,
                                          @Field("Name") String name,
                                          @Field("Key1") String key1,
                                          @Field("Key2") String key2,
                                          @Field("Key3") String key3,
                                          @Field("StatementRequiredToBeExtracted") String statementTypes,
                                          @Field("NameOfOrganization") String organizationName,
                                          @Field("Address") String organizationAddress);

    @FormUrlEncoded
    @POST("/api/PaymentMobServices/Extractsuccessstatement")
    Call<PayBill> payExternalDocument(@Field("AgentId") String agentId,
                                      @Field("SecretKey") String secretKey,
                                      @Field("CustomerName") String customerName,
                                      @Field("NationalNumber") String nationalNumber,
                                      @Field("Commission") String commission,
                                      @Field("ActualAmount") String actualAmount,
                                      @Field("DateOfBirth") String dateOfBirth,
                                      @Field("MotherName") String motherName);

    /**
     * This carries the same personal fields as payMechanicalBirthCertificate, plus Gov before
     * Phone.
     */
    @FormUrlEncoded
    @POST("/api/PaymentMobServices/ExtractFirstBirthCertificate")
    Call<PayBill> payFirstBirthCertificate(@Field("AgentId") String agentId,
                                           @Field("SecretKey") String secretKey,
                                           @Field("CustomerName") String customerName,
                                           @Field("NationalNumber") String nationalNumber,
                                           @Field("Commission") String commission,
                                           @Field("ActualAmount") String actualAmount,
                                           @Field("DateOfBirth") String dateOfBirth,
                                           @Field("MotherName") String motherName,
                                           @Field("Gov") String gov,
                                           @Field("Phone") String phone);

    @FormUrlEncoded
    @POST("/api/Agents/GetDailyTransaction")
    Call<ModelDailyCredit> getDailyCredit(@Field("AgentId") String agentId,
                                          @Field("SecretKey") String secretKey,
                                          @Field("From") String from,
                                          @Field("To") String to);

    /**
     * This needs only the agent id and key. It has no date range, unlike the reports and
     * daily-credit calls.
     */
    @FormUrlEncoded
    @POST("/api/Agents/GetMyAgentsCredit")
    Call<ModelAgentsCredit> getAgentCredits(@Field("AgentId") String agentId,
                                            @Field("SecretKey") String secretKey);

    /**
     * All three values are path segments, so search("12", "abc", "555") requests
     * /api/Agents/NumberReports/12/abc/555. A null num throws before sending.
     */
    @GET("/api/Agents/NumberReports/{userID}/{token}/{num}")
    Call<ModelSearch> search(@Path("userID") String userId,
                             @Path("token") String token,
                             @Path("num") String num);

}
