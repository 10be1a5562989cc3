/*
 * Declares the Retrofit HTTP endpoints the app calls, each returning an RxJava Flowable that sends
 * its request only when subscribed, and again on every new subscription. Relative paths resolve
 * against the Retrofit instance's base URL. Most responses come wrapped in ALResult, with the type
 * argument naming what the result field should hold. The two recognition calls instead take an
 * absolute address through @Url, so the base URL is bypassed, and they return Idcard or Passport
 * unwrapped. Form endpoints send @Field or @FieldMap values, uploads send @Multipart parts, and
 * the two synchronize calls pass versionTime as a query so the server can answer relative to it.
 */
package com.tormero.anlvassistant.c;

import com.tormero.anlvassistant.entity.ALResult;
import com.tormero.anlvassistant.entity.Area;
import com.tormero.anlvassistant.entity.Draft;
import com.tormero.anlvassistant.entity.File;
import com.tormero.anlvassistant.entity.Hotel;
import com.tormero.anlvassistant.entity.HotelStatistic;
import com.tormero.anlvassistant.entity.Idcard;
import com.tormero.anlvassistant.entity.Passport;
import com.tormero.anlvassistant.entity.User;
import com.tormero.anlvassistant.entity.Verification;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Api服务接口
 */
public interface AlApi {

    //用户登录
    @FormUrlEncoded
    @POST("user/loginPassword")
    Flowable<ALResult<User>> loginByPassword(@Field("phone") String phone, @Field("password") String password, @Field("clientType") int clientType, @Field("clientVersion") String clientVersion);

    @FormUrlEncoded
    @POST("user/login")
    Flowable<ALResult<User>> loginByCode(@Field("phone") String phone, @Field("code") String code, @Field("clientType") int clientType, @Field("clientVersion") String clientVersion);

    //发送验证码
    @GET("sms/verification")
    Flowable<ALResult<String>> sendVerificationCode(@Query("phone") String phone, @Query("type") int type);

    //获取最新个人信息
    @GET("user/info")
    Flowable<ALResult<User>> getUserInfo();

    //注销
    @GET("user/logout")
    Flowable<ALResult<String>> logout();

    //反馈信息
    @FormUrlEncoded
    @POST("user/feedback")
    Flowable<ALResult<String>> feedback(@Field("suggestion") String suggestion);

    //同步区域信息
    @GET("user/synchronizationArea")
    Flowable<ALResult<List<Area>>> synchronizeAreas(@Query("versionTime") String versionTime);

    //更新位置
    @FormUrlEncoded
    @POST("user/position")
    Flowable<ALResult<String>> updatePosition(@Field("longitude") String longitude, @Field("latitude") String latitude);


    //上传证件内容
    @FormUrlEncoded
    @POST("transferPhoto/addContent")
    Flowable<ALResult<String>> addPhotoContent(@Field("serialNumber") String serialNumber,
                                          @Field("hotelCode") String hotelCode,
                                          @Field("certificateContent") String certificateContent,
                                          @Field("infoSource") int infoSource,
                                          @Field("clientVersion") String clientVersion);

    //上传入住照片
    @Multipart
    @POST("transferPhoto/add_v1")
    Flowable<ALResult<String>> addTransferPhotos(@Part() List<MultipartBody.Part> photos,
                                            @Part("travellerType") RequestBody travellerType,
                                            @Part("certificateCode") RequestBody certificateCode,
                                            @Part("certificateContent") RequestBody certificateContent,
                                            @Part("clientVersion") RequestBody clientVersion,
                                            @Part("infoSource") RequestBody infoSource,
                                            @Part("remakeCount") RequestBody remakeCount);

    //上传草稿照片
    @Multipart
    @POST("transferPhoto/addDraft")
    Flowable<ALResult<Draft>> addDraftWithPhoto(@Part("type") RequestBody type,
                                           @Part MultipartBody.Part photo);

    //同步草稿信息
    @GET("transferPhoto/synchronizationDraft")
    Flowable<ALResult<List<Draft>>> synchronizeDrafts(@Query("versionTime") String versionTime,
                                                 @Query("finishTime") String finishTime);

    //更新草稿信息
    @FormUrlEncoded
    @POST("transferPhoto/updateDraftNoPhoto")
    Flowable<ALResult<Draft>> updateDraftNoPhoto(@FieldMap Map<String, String> params);

    //上传草稿信息
    @FormUrlEncoded
    @POST("transferPhoto/addDraft")
    Flowable<ALResult<Draft>> addDraft(@FieldMap Map<String, String> params);

    //删除草稿信息
    @FormUrlEncoded
    @POST("transferPhoto/deleteDraft")
    Flowable<ALResult<String>> deleteDraft(@Field("id") String id);


    //上传文件信息
    @Multipart
    @POST("file/add")
    Flowable<ALResult<File>> addFile(@Part MultipartBody.Part file, @Part("fileType") RequestBody fileType,
                                @Part("infoSource") RequestBody infoSource);

    //更新入住状态
    @FormUrlEncoded
    @POST("verification/checkin")
    Flowable<ALResult<String>> updateCheckinStatus(@Field("verificationId") String verificationId, @Field("checkinStatus") int checkinStatus);

    //提交身份认证
    @Multipart
    @POST("verification/add")
    Flowable<ALResult<Verification>> addVerification(@Part MultipartBody.Part photo,
                                                @Part("name") RequestBody name,
                                                @Part("certificateNumber") RequestBody certificateNumber,
                                                @Part("phoneNumber") RequestBody phoneNumber,
                                                @Part("area") RequestBody area,
                                                @Part("address") RequestBody address);

    //获取认证结果
    @GET("verification/result")
    Flowable<ALResult<Verification>> getVerificationResult(@Query("verificationId") String verificationId);

    //上传核对照片
    @Multipart
    @POST("checkPhoto/add")
    Flowable<ALResult<String>> addCheckPhoto(@Part MultipartBody.Part photo,
                                        @Part("serialNumber") RequestBody serialNumber,
                                        @Part("infoSource") RequestBody infoSource,
                                        @Part("clientVersion") RequestBody clientVersion,
                                        @Part("hotelCode") RequestBody hotelCode);

    //识别身份证
    @Headers({"Domain-Name: http://imgs-sandbox.intsig.net/icr/recognize_id_card?user=YOUR_USER&password=YOUR_PASSWORD&head_portrait=1&crop_image=1&id_number_image=1&recognize_mode=1", "Accept: application/json"})
    @POST
    @Multipart Flowable<Idcard> recognizeIdCard(@Url String fullUrl, @Part("file") RequestBody id_card_image);

    //识别护照
    @Headers({"Domain-Name: http://imgs-sandbox.intsig.net/icr/recognize_passport?user=YOUR_USER&password=YOUR_PASSWORD&head_portrait=1&crop_image=1&id_number_image=1&recognize_mode=1", "Accept: application/json"})
    @POST
    @Multipart Flowable<Passport> recognizePassport(@Url String fullUrl, @Part("file") RequestBody passport_image);


    //绑定酒店
    @FormUrlEncoded
    @POST("hotel/add")
    Flowable<ALResult<Hotel>> addHotel(@Field("hotelCode") String hotelCode,
                                  @Field("managerName") String managerName,
                                  @Field("managerPassword") String managerPassword);

    //获取酒店
    @GET("hotel/query")
    Flowable<ALResult<List<Hotel>>> getHotels();

    //获取酒店统计
    @GET("hotel/statistic")
    Flowable<ALResult<List<HotelStatistic>>> getHotelStatistics();

    //删除酒店
    @FormUrlEncoded
    @POST("hotel/delete")
    Flowable<ALResult<String>> deleteHotel(@Field("hotelCode") String hotelCode);
}
