/*
 * Declares the server's endpoints for Retrofit, which builds the calls on the client from
 * AppApplication.request; each call returns a ResponseDTO except uploadLog. Callers build the
 * header map with buildSignedParams from exactly the query values they send, keyed by the query
 * names, since a missing or extra value changes the hash. For a @Body call the signed values are
 * the DTO's fields, which ApiUtils.toFieldMap gives in the same shape as the JSON body.
 */
package cn.rentero.quan.retrofit;

import cn.rentero.quan.dto.BalanceDTO;
import cn.rentero.quan.dto.BannerDTO;
import cn.rentero.quan.dto.FollowerDTO;
import cn.rentero.quan.dto.GoodsDTO;
import cn.rentero.quan.dto.InviteDTO;
import cn.rentero.quan.dto.LogDTO;
import cn.rentero.quan.dto.OrderDTO;
import cn.rentero.quan.dto.OrderInfoDTO;
import cn.rentero.quan.dto.PageDTO;
import cn.rentero.quan.dto.PhoneLoginDTO;
import cn.rentero.quan.dto.ResponseDTO;
import cn.rentero.quan.dto.SearchDTO;
import cn.rentero.quan.dto.UserDTO;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app server's endpoints. The first argument of each signed call is the header map made by
 * ApiUtils.buildSignedParams over the same values that the call sends as query or body.
 */
public interface Request {
    @POST("sms/send")
    Call<ResponseDTO<Integer>> sendSms(@HeaderMap Map<String, Object> headers, @Query("phone") String phone, @Query("uuid") String uuid);

    @POST("login/phone")
    Call<ResponseDTO<Integer>> login(@HeaderMap Map<String, Object> headers, @Body PhoneLoginDTO body);

    @POST("login/wechat")
    Call<ResponseDTO<Integer>> wechatLogin(@HeaderMap Map<String, Object> headers, @Query("code") String code, @Query("appId") String appId);

    @POST("user/phone")
    Call<ResponseDTO<String>> phoneLogin(@HeaderMap Map<String, Object> headers, @Body PhoneLoginDTO body);

    @POST("user/wechat")
    Call<ResponseDTO<String>> bindWechat(@HeaderMap Map<String, Object> headers, @Query("userId") int userId, @Query("code") String code);

    /**
     * refreshUserInfo signs {userId} here and stores the fields of the answer.
     */
    @GET("user/info")
    Call<ResponseDTO<UserDTO>> getUserInfo(@HeaderMap Map<String, Object> headers, @Query("userId") int userId);

    @POST("user/name")
    Call<ResponseDTO<Boolean>> updateName(@HeaderMap Map<String, Object> headers, @Query("userId") int userId, @Query("name") String name);

    @POST("user/cancel")
    Call<ResponseDTO<Integer>> cancelAccount(@HeaderMap Map<String, Object> headers, @Query("sid") String sid);

    @POST("invite/bind")
    Call<ResponseDTO<InviteDTO>> bindInviteCode(@HeaderMap Map<String, Object> headers, @Query("userId") int userId, @Query("inviteCode") String inviteCode);

    /**
     * All four query values, userId included, go into the signed map.
     */
    @GET("follower/list")
    Call<ResponseDTO<PageDTO<FollowerDTO>>> getFollowers(@HeaderMap Map<String, Object> headers, @Query("userId") int userId, @Query("page") int page, @Query("pageSize") int pageSize, @Query("type") int type);

    @POST("goods/search")
    Call<ResponseDTO<GoodsDTO>> searchGoods(@HeaderMap Map<String, Object> headers, @Body SearchDTO body);

    /**
     * Takes no query values, so its sign covers only the timestamp, the user id and the key; init
     * stores the answer under "tbLabel".
     */
    @GET("tb/label")
    Call<ResponseDTO<String>> getTbLabel(@HeaderMap Map<String, Object> headers);

    @GET("order/info")
    Call<ResponseDTO<OrderInfoDTO>> getOrderInfo(@HeaderMap Map<String, Object> headers, @Query("userId") int userId);

    @GET("order/list")
    Call<ResponseDTO<PageDTO<OrderDTO>>> getOrderList(@HeaderMap Map<String, Object> headers, @Query("userId") int userId, @Query("page") int page, @Query("pageSize") int pageSize, @Query("source") int source, @Query("type") int type);

    @GET("balance/list")
    Call<ResponseDTO<PageDTO<BalanceDTO>>> getBalanceList(@HeaderMap Map<String, Object> headers, @Query("userId") int userId, @Query("page") int page, @Query("pageSize") int pageSize);

    @POST("cash/out")
    Call<ResponseDTO<Integer>> cashOut(@HeaderMap Map<String, Object> headers, @Query("userId") int userId, @Query("source") String source);

    @GET("banner/list")
    Call<ResponseDTO<List<BannerDTO>>> getBannerList(@HeaderMap Map<String, Object> headers, @Query("position") int position);

    /** The crash log goes unsigned; the server answers "1" once it is stored. */
    @POST("log/upload")
    Call<String> uploadLog(@Body LogDTO body);
}
