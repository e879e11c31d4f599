/*
 * Declares the POST endpoints the app calls; Retrofit generates the implementation when a Retrofit
 * object creates this interface. The app-API methods all take the same seven headers and a
 * prebuilt RequestBody. Tools fills them with the token, APP_NAME, AccessKeyId, ENV, the version
 * name, a millisecond timestamp and md5(token + timestamp + secretKey), and encrypts the body with
 * a key derived from the token and that same timestamp. The remaining methods take only a body
 * plus, at most, a signature or an Authorization header. No path has a leading slash, so each one
 * resolves under the base URL path of whichever Retrofit instance built the interface.
 */
package com.aldetia.artplatform.ui.utils;

import com.aldetia.artplatform.ui.result.*;
import com.aldetia.artplatform.ui.test.rtc.ObjDetectResult;
import com.aldetia.artplatform.ui.test.rtc.QRDetectResult;
import com.aldetia.artplatform.ui.test.rtc.QuestionResult;
import com.aldetia.artplatform.ui.test.rtc.normalResult;
import com.aldetia.artplatform.ui.test.rtc.updateStatusResult;
import com.aldetia.artplatform.ui.test.rtc.updateStatusResultData;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

// App API (UTIL_BASE_URL, AES body, H8 headers); live (UTIL_LIVE_URL), algo and YouXun servers: plain JSON
public interface PostRequest_Interface {
    /**
     * Header values are passed by position in this fixed order in every app-API method. All of
     * them are plain Strings, so swapping two arguments compiles but sends the wrong headers.
     * Retrofit leaves out a header whose value is null.
     */
    @POST("api/app/account/info")
    Call<AccountInfoResult> accountInfo(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * acgLevelList, brushLevelList and levelList all decode into LevelResult, so code that reads a
     * LevelResult works for any of the three replies.
     */
    @POST("api/app/acgLevelList")
    Call<LevelResult> acgLevelList(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * Shares the OrgListResult reply type with orgList; only the path differs.
     */
    @POST("api/app/acgOrgList")
    Call<OrgListResult> acgOrgList(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * Shares AcgPaperListResult with brushPaperList, so both replies are read with the same model.
     */
    @POST("api/app/acgPaperList")
    Call<AcgPaperListResult> acgPaperList(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * acgSubjectList, brushSubjectList and subjectListv1 decode into SubjectResultV1, while
     * subjectList uses SubjectResult, and the two types are not interchangeable at the call site.
     */
    @POST("api/app/acgSubjectList")
    Call<SubjectResultV1> acgSubjectList(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * Posts to api/app/event/add, but the reply is parsed as CancelOrderResult, the same type
     * cancelOrder uses.
     */
    @POST("api/app/event/add")
    Call<CancelOrderResult> add(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * areaList and areaListV1 differ only in their path; both decode into AreaResult.
     */
    @POST("api/app/areaList")
    Call<AreaResult> areaList(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    @POST("api/app/areaListV1")
    Call<AreaResult> areaListV1(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * Same header and encrypted-body scheme as acgLevelList; only the path differs.
     */
    @POST("api/app/brushLevelList")
    Call<LevelResult> brushLevelList(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * Same scheme and reply type as acgPaperList under a different path.
     */
    @POST("api/app/brushPaperList")
    Call<AcgPaperListResult> brushPaperList(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * Same scheme and reply type as acgSubjectList under a different path.
     */
    @POST("api/app/brushSubjectList")
    Call<SubjectResultV1> brushSubjectList(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    @POST("api/app/cancelOrder")
    Call<CancelOrderResult> cancelOrder(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * card and updatePwdByCard share CardResult as their reply type.
     */
    @POST("api/app/card")
    Call<CardResult> card(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * checkPhone, login, regist and refreshToken all decode into LoginResult. Tools.setLoginUser
     * takes a Response<LoginResult>, so it stores whatever account, id, token and secretKey fields
     * such a reply carries.
     */
    @POST("api/app/checkPhone")
    Call<LoginResult> checkPhone(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * Like every app-API body, this one is the Base64 text of the AES-encrypted JSON parameters,
     * not the JSON itself, even though Tools labels it application/json.
     */
    @POST("api/app/checkSign")
    Call<CheckSignResult> checkSign(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * Reply parsed as EntryFormSignUpResult; the headers and encrypted body follow the common
     * scheme.
     */
    @POST("api/app/entryFormSignUp")
    Call<EntryFormSignUpResult> entryFormSignUp(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * Reply parsed as ErrorCodeListResult through the same decrypting converter as the other
     * app-API calls.
     */
    @POST("api/app/errorCodeList")
    Call<ErrorCodeListResult> errorCodeList(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * Reply parsed as GetCodeResult.
     */
    @POST("api/app/getCode")
    Call<GetCodeResult> getCode(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    @POST("api/app/homePage")
    Call<HomePageResult> homePage(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * api/app/info decodes into InfoResult, while api/app/account/info decodes into
     * AccountInfoResult; the paths are distinct and must not be confused.
     */
    @POST("api/app/info")
    Call<InfoResult> info(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * Reply parsed as jobUserInfoResult; the type name is used exactly as declared.
     */
    @POST("api/app/jobUserInfo")
    Call<jobUserInfoResult> jobUserInfo(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    @POST("api/app/levelList")
    Call<LevelResult> levelList(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    @POST("api/app/login")
    Call<LoginResult> login(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    @POST("api/app/regist")
    Call<LoginResult> regist(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * Reply parsed as MySignUpListResult, the type whose Data.PaperName Tools keeps as the current
     * exam.
     */
    @POST("api/app/mySignUplist")
    Call<MySignUpListResult> mySignUplist(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    @POST("api/app/newsList")
    Call<NewsListResult> newsList(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * Posts to api/app/date/now, and the reply is parsed as NowResult.
     */
    @POST("api/app/date/now")
    Call<NowResult> now(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    @POST("api/app/orgList")
    Call<OrgListResult> orgList(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    @POST("api/app/pay")
    Call<PayResult> pay(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * Called by Tools.getToken with the body {"uid": user id}. There the reply only replaces
     * token, tokenTime and tokenExpiryTime, leaving the stored id and secretKey in place.
     */
    @POST("api/app/token/refresh")
    Call<LoginResult> refreshToken(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * Posts under api/app/paper/, and the reply is parsed as SaveUserPaperResult.
     */
    @POST("api/app/paper/saveUserPaper")
    Call<SaveUserPaperResult> saveUserPaper(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    @POST("api/app/sendPost")
    Call<SendPostResult> sendPost(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    @POST("api/app/signAlipay")
    Call<signAlipayResult> signAlipay(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    @POST("api/app/signInfo")
    Call<SignInfoResult> signInfo(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    @POST("api/app/signPaperInfo")
    Call<SignPaperInfoResult> signPaperInfo(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * The only app-API call decoded into the plain BaseResult.
     */
    @POST("api/app/step/add")
    Call<BaseResult> stepAdd(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * Run synchronously by Tools.getOSS, whose stored endpoint, bucket and STS keys later feed
     * Tools.uploadFile.
     */
    @POST("api/app/oss/stsInfo")
    Call<StsInfoResult> stsInfo(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    @POST("api/app/subjectList")
    Call<SubjectResult> subjectList(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    @POST("api/app/subjectListv1")
    Call<SubjectResultV1> subjectListv1(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    @POST("api/app/updateDeliveryInfo")
    Call<UpdateDeliveryInfoResult> updateDeliveryInfo(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    @POST("api/app/updatePhone")
    Call<UpdatePhoneResult> updatePhone(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    @POST("api/app/updatePwdByCard")
    Call<CardResult> updatePwdByCard(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * userPaperInfo and userPaperList differ in path and reply type: UserPaperInfoResult against
     * UserPaperListResult.
     */
    @POST("api/app/userPaperInfo")
    Call<UserPaperInfoResult> userPaperInfo(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    @POST("api/app/userPaperList")
    Call<UserPaperListResult> userPaperList(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * Decodes into UserSignInfo, from the path api/app/paper/last/userSignInfo.
     */
    @POST("api/app/paper/last/userSignInfo")
    Call<UserSignInfo> userSignInfo(@Header("token") String token, @Header("appName") String appName, @Header("accessKeyId") String accessKeyId, @Header("env") String env, @Header("appVersion") String appVersion, @Header("timestamp") String timestamp, @Header("signature") String signature, @Body RequestBody body);

    /**
     * From here on the methods take no app headers. Tools.api always installs
     * CustomGsonConverterFactory, which decrypts every reply, so these methods need a Retrofit
     * instance with its own base URL and a plain converter.
     */
    @POST("uploadLogFile")
    Call<normalResult> uploadLogFile(@Body RequestBody body);

    /**
     * updateStatus and updateStatusData post to neighbouring paths but decode into different
     * types, updateStatusResult and updateStatusResultData.
     */
    @POST("updateStatus")
    Call<updateStatusResult> updateStatus(@Body RequestBody body);

    @POST("updateStatusData")
    Call<updateStatusResultData> updateStatusData(@Body RequestBody body);

    /**
     * Sends only a body and decodes the reply into QuestionResult.
     */
    @POST("questions")
    Call<QuestionResult> questions(@Body RequestBody body);

    /**
     * menuConfig and broadcastList send only a signature header, and both decode into ResultV2.
     */
    @POST("menuConfig")
    Call<ResultV2> menuConfig(@Header("signature") String signature, @Body RequestBody body);

    @POST("broadcastList")
    Call<ResultV2> broadcastList(@Header("signature") String signature, @Body RequestBody body);

    /**
     * In these calls the body comes first and the Authorization header second. Retrofit places
     * each by its annotation, so the order only affects callers' argument order. match, idCardAuth
     * and faceDetect share FaceDetectResult.
     */
    @POST("match")
    Call<FaceDetectResult> match(@Body RequestBody body, @Header("Authorization") String auth);

    @POST("idCardAuth")
    Call<FaceDetectResult> idCardAuth(@Body RequestBody body, @Header("Authorization") String auth);

    /**
     * The path is sent exactly as written, objcetDetect, and the reply is parsed as
     * ObjDetectResult.
     */
    @POST("objcetDetect")
    Call<ObjDetectResult> objcetDetect(@Body RequestBody body, @Header("Authorization") String auth);

    /**
     * Reply parsed as QRDetectResult and sent with the same Authorization header as the other
     * detection calls.
     */
    @POST("qrDetect")
    Call<QRDetectResult> qrDetect(@Body RequestBody body, @Header("Authorization") String auth);

    @POST("faceDetect")
    Call<FaceDetectResult> faceDetect(@Body RequestBody body, @Header("Authorization") String auth);
}
