package com.example.lwyread.Interface;

import com.example.lwyread.bean.Active;
import com.example.lwyread.bean.AddFavorite;
import com.example.lwyread.bean.Catalogue;
import com.example.lwyread.bean.CourseDetail;
import com.example.lwyread.bean.CourseDetailList;
import com.example.lwyread.bean.CourseResult;
import com.example.lwyread.bean.Favorites;
import com.example.lwyread.bean.Login;
import com.example.lwyread.bean.Permission;
import com.example.lwyread.bean.PriceList;
import com.example.lwyread.bean.QuestionCommit;
import com.example.lwyread.bean.Section;
import com.example.lwyread.bean.SimpleResult;
import com.example.lwyread.bean.TransDate;
import com.example.lwyread.bean.Unread;
import com.example.lwyread.bean.UnreadDetail;
import com.example.lwyread.bean.Untranslated;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**网络请求接口*/
public interface IHttpService {

    /**获取课程列表*/
    @GET("course/allCourseList")
    Call<CourseResult> getCourses(@Query("page") int page, @Query("pageSize") int pageSize,@Query("uid") int uid,@Query("token") String token);
    /**获取章节列表*/
    @GET("course/catalogue")
    Call<Catalogue> getCatalogue(@Query("id") int id);

    /**获取指定课程的详情*/
    @GET("course/courseInfByID")
    Call<CourseDetail> getCourseDetail(@Query("id")int id);

    /**获取指定课程的详情列表*/
    @GET("course/courseinfoListByID")
    Call<CourseDetailList> getCourseDetailList(@Query("id")int id);

    /**检查课程开通权限*/
    @GET("course/openCourseCheck")
    Call<Permission> checkPermission(@Query("id") int id, @Query("cid") int cid, @Query("token") String token);

    /**用户登录*/
    @FormUrlEncoded
    @POST("user/login")
    Call<Login> getLoginResult(@FieldMap Map<String, Object> loginForm);

    /**第三方登录*/
    @FormUrlEncoded
    @POST("user/thirdlogin")
    Call<Login> getLoginResultThird(@Field("uid") String uid,@Field("deviceID") String deviceID,@Field("sex") int sex,@Field("nickname") String nickname,@Field("city") String city);

    /**获取指定搜索词语资源*/
    @FormUrlEncoded
    @POST("course/searchWord")
    Call<Section> doOnlineSearch(@Field("cid") int cid, @Field("chinese") String chinese);

    //获取指定课程指定章节指定小节的数据
    //参数
    //行    必须   cid	Int	课程id	chid	Int	章节id	sid	Int	小节id
    @GET("course/sourceSection")
    Call<Section> getSection(@Query("cid") int cid, @Query("chid") int chid, @Query("sid") int sid,
                                 @Query("pageSize") int pageSize, @Query("page") int page);

    /**获取支付Charge数据*/
    @FormUrlEncoded
    @POST("pay/charge")
    Call<String> getPayCharge(@Field("channel") String channel, @Field("pid") int pid, @Field("uid") int uid, @Field("token") String token);

    // 通过Retrofit 和 rx解析价格列表
    @GET("question/pricelist")
    Observable<PriceList> getPriceList();

    /**获取课程支付的charge*/
    @FormUrlEncoded
    @POST("course/payBefore")
    Call<String> getCoursePayCharge(@Field("channel") String channel, @Field("cid") int pid,
                                    @Field("client_ip") String client_ip, @Field("uid") int uid);

    /** 问题提交*/
    @FormUrlEncoded
    @POST("question/commit")
    Call<QuestionCommit> doQuestionCommit(@FieldMap Map<String, Object> queryForm);

    /** 获取个人未读消息列表 */
    @GET("question/unread")
    Call<Unread> getUnread(@Query("id") int uid, @Query("token") String token);
    /** 获取个人未读消息详情 */
    @GET("question/unreaddetail")
    Call<UnreadDetail> getUnreadDetail(@Query("id") int uid, @Query("token") String token, @Query("qid") int qid);

    /** 激活码验证 */
    @GET("purchase/codeActive")
    Call<Active> doActive(@Query("uid") int uid,@Query("cid") int cid,@Query("code") String code);

    /** 添加收藏  待收藏的字词 */
    @GET("favorite/addFavorite")
    Call<AddFavorite> addFavorite(@Query("uid") int uid, @Query("word_id") int word_id);
    /** 移除收藏  待移除的字词 */
    @GET("favorite/cancelFavorite")
    Call<AddFavorite> cancelFavorite(@Query("uid") int uid, @Query("word_id") int word_id);

    /**获取收藏列表*/
    @GET("favorite/favoriteByUid")
    Call<Favorites> getFavorites(@Query("uid") int uid, @Query("page") int page, @Query("pageSize") int pageSize);

    /**  获取最后翻译日期*/
    @GET("user/getLastTransDate")
    Call<TransDate> getLastTransDate(@Query("id") int uid);

    //用户提交翻译
    @FormUrlEncoded
    @POST("cs/answer")
    Call<SimpleResult> transCommit(@FieldMap Map<String, Object> map);

    // 根据用户id  获取未翻译 列表
    /*
        参数，	user_id 用户ID	数字	userId
        当前请求第几页	数字	pageNumber
        请求限制数量	数字	pageSize
    */
    @GET("cs/answerListType0")
    Call<Untranslated> getUntranslated(@Query("userId") int userId, @Query("pageSize") int pageSize, @Query("pageNumber") int pageNumber);


    /**课程下载完成后增加次数 增加下载次数*/
    @FormUrlEncoded
    @POST("course/addDownTimes")
    Call<SimpleResult> doAddDownloadTime(@Field("cid") int cid);

}
