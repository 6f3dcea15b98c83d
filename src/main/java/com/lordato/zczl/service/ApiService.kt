/*
 * Declares the HTTP endpoints that a Retrofit instance turns into calls. Each call returns an
 * RxJava Observable that emits the parsed response when the request finishes. Most calls are
 * form-encoded POSTs that carry the session id in the sid field. The captcha, login, SMS,
 * password-reset, state-code, upload and token-login calls do not send it. Responses come wrapped
 * in BaseResponse with a typed payload, except captcha, which returns the raw ResponseBody. Paths
 * under user/jbz form a parallel set of message, menu, statistics, stir-site and pour-task
 * endpoints.
 */
package com.lordato.zczl.service

import com.lordato.zczl.okhttp.MyProjectResponse
import com.lordato.zczl.okhttp.response.AppListResponse
import com.lordato.zczl.okhttp.response.AppTopResponse
import com.lordato.zczl.okhttp.response.BaseResponse
import com.lordato.zczl.okhttp.response.CarListInfoResponse
import com.lordato.zczl.okhttp.response.DictionaryResponse
import com.lordato.zczl.okhttp.response.GetElectricFenceResponse
import com.lordato.zczl.okhttp.response.GetProgressResponse
import com.lordato.zczl.okhttp.response.GetProjectCarResponse
import com.lordato.zczl.okhttp.response.GetProjectUserResponse
import com.lordato.zczl.okhttp.response.HasNewResponse
import com.lordato.zczl.okhttp.response.IDtypeResponse
import com.lordato.zczl.okhttp.response.IndexResponse
import com.lordato.zczl.okhttp.response.InfoResponse
import com.lordato.zczl.okhttp.response.LoginByTokenResponse
import com.lordato.zczl.okhttp.response.LoginResponse
import com.lordato.zczl.okhttp.response.MenuResponse
import com.lordato.zczl.okhttp.response.NewsDetailResponse
import com.lordato.zczl.okhttp.response.NewsListResponse
import com.lordato.zczl.okhttp.response.NoticeResponse
import com.lordato.zczl.okhttp.response.NotreadcountResponse
import com.lordato.zczl.okhttp.response.PourTaskInfo
import com.lordato.zczl.okhttp.response.PourTaskResponse
import com.lordato.zczl.okhttp.response.PourTasksListResponse
import com.lordato.zczl.okhttp.response.SelectCarResponse
import com.lordato.zczl.okhttp.response.StatecodeResponse
import com.lordato.zczl.okhttp.response.StirSiteResponse
import com.lordato.zczl.okhttp.response.ToDoListResponse
import com.lordato.zczl.okhttp.response.UpdateResponse
import com.lordato.zczl.okhttp.response.UploadResponse
import com.lordato.zczl.okhttp.response.UsecarResponse
import com.lordato.zczl.okhttp.response.UserinfoResponse
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import java.util.ArrayList

/**
 * Retrofit generates the implementation. Calling a method only builds the Observable, and the
 * request goes out when something subscribes. Parameters typed String? or Int? may be null, and
 * Retrofit leaves a null field out of the form body. Some paths back two methods with different
 * parameters: message/index serves index and seMsgIndex, statistics/appTop serves seAppTop and
 * appTop, and user/jbz/pourtasks/index serves pourTasksList and the four-argument pourTasksInfo.
 * setJPushId and setJpushId register a push id through different paths.
 */
interface ApiService {
    //滑动验证码
    @GET("common/captcha")
    fun captcha(@Query("username") username: String):  Observable<ResponseBody>

    //密码登录
    @FormUrlEncoded
    @POST("user/login")
    fun login(@Field("username") username: String, @Field("password") password: String):  Observable<BaseResponse<LoginResponse>>

    //获取验证码
    @FormUrlEncoded
    @POST("common/sms")
    fun sms(@Field("type") type: String, @Field("phone") phone: String, @Field("imgcode") imgcode: String):  Observable<BaseResponse<Any>>

    //验证码登录
    @FormUrlEncoded
    @POST("user/smslogin")
    fun smslogin(@Field("phone") phone: String, @Field("statecode") statecode: String, @Field("code") code: String):  Observable<BaseResponse<LoginResponse>>

    //重置密码
    @FormUrlEncoded
    @POST("user/resetpwd")
    fun resetpwd(@Field("code") code: String, @Field("statecode") statecode: String, @Field("phone") phone: String, @Field("newpwd") newpwd: String):  Observable<BaseResponse<Any>>

    //退出登录
    @FormUrlEncoded
    @POST("user/loginout")
    fun loginout( @Field("sid") sid: String):  Observable<BaseResponse<Any>>

    //销毁
    @FormUrlEncoded
    @POST("user/destory")
    fun destory( @Field("sid") sid: String):  Observable<BaseResponse<Any>>

    //我的项目
    @FormUrlEncoded
    @POST("project/myproject")
    fun myproject( @Field("sid") sid: String):  Observable<BaseResponse<MyProjectResponse>>

    //保存用户信息
    @FormUrlEncoded
    @POST("user/saveinfo")
    fun saveinfo( @Field("sid") sid: String,@Field("field") field: String,@Field("value") value: String):  Observable<BaseResponse<Any>>

    //切换当前项目
    @FormUrlEncoded
    @POST("project/changecurrent")
    fun changecurrent( @Field("sid") sid: String?,@Field("id") id: String?):  Observable<BaseResponse<Any>>

    //用户信息
    @FormUrlEncoded
    @POST("user/userinfo")
    fun userinfo( @Field("sid") sid: String):  Observable<BaseResponse<UserinfoResponse>>

    //消息首页
    @FormUrlEncoded
    @POST("message/index")
    fun index(  @Field("sid") sid: String? ,@Field("type") type: String?,@Field("page") page: String?,@Field("limit") limit: String?):  Observable<BaseResponse<IndexResponse>>

    //通知 消息详情
    @FormUrlEncoded
    @POST("message/notice")
    fun notice( @Field("sid") sid: String):  Observable<BaseResponse<NoticeResponse>>

    //是否有新消息
    @FormUrlEncoded
    @POST("message/hasNew")
    fun hasNew( @Field("sid") sid: String):  Observable<BaseResponse<HasNewResponse>>

    //我的待办
    @FormUrlEncoded
    @POST("message/toDoList")
    fun toDoList( @Field("sid") sid: String ,@Field("page") page: String,@Field("limit") limit: String):  Observable<BaseResponse<ToDoListResponse>>

    //消息列表
    @FormUrlEncoded
    @POST("message/index")
    fun seMsgIndex( @Field("sid") sid: String,@Field("page") page: String,@Field("limit") limit: String):  Observable<BaseResponse<IndexResponse>>

    //统计
    @FormUrlEncoded
    @POST("statistics/appTop")
    fun seAppTop( @Field("sid") sid: String):  Observable<BaseResponse<AppTopResponse>>

    //门户统计
    @FormUrlEncoded
    @POST("statistics/appTop")
    fun appTop( @Field("sid") sid: String):  Observable<BaseResponse<AppTopResponse>>

    //删除
    @FormUrlEncoded
    @POST("message/del")
    fun del( @Field("sid") sid: String ,@Field("id") id: String):  Observable<BaseResponse<Any>>

    //未读数
    @FormUrlEncoded
    @POST("message/notreadcount")
    fun notreadcount( @Field("sid") sid: String):  Observable<BaseResponse<NotreadcountResponse>>

    //设为已读
    @FormUrlEncoded
    @POST("message/read")
    fun read( @Field("sid") sid: String? ,@Field("id") id: String?):  Observable<BaseResponse<Any>>

    //获取状态码
    @FormUrlEncoded
    @POST("common/statecode")
    fun statecode( @Field("a") a: String):  Observable<BaseResponse<StatecodeResponse>>

    //app列表信息
    @FormUrlEncoded
    @POST("usedetail/appList")
    fun appList( @Field("sid") sid: String):  Observable<BaseResponse<AppListResponse>>

    //增加菜单的使用次数
    @FormUrlEncoded
    @POST("user/addMenuUseTotal")
    fun addMenuUseTotal( @Field("sid") sid: String,@Field("menuid") menuid: String):  Observable<BaseResponse<Any>>

    //根据使用次数获取菜单列表
    @FormUrlEncoded
    @POST("user/getMenuByUseTotal")
    fun getMenuByUseTotal( @Field("sid") sid: String,@Field("limit") limit: String):  Observable<BaseResponse<MenuResponse>>

    //数字字典
    @FormUrlEncoded
    @POST("common/getDictionary")
    fun getDictionary(@Field("sid") sid: String, @Field("d_key") d_key: String):  Observable<BaseResponse<DictionaryResponse>>

    //文件上传
    @POST("common/upload")
    fun upload(@Body file: RequestBody):  Observable<BaseResponse<UploadResponse>>

    //获取菜单
    @FormUrlEncoded
    @POST("user/menu")
    fun menu( @Field("sid") sid: String):  Observable<BaseResponse<MenuResponse> >

    //选择项目
    @FormUrlEncoded
    @POST("project/info")
    fun info( @Field("sid") sid: String ,@Field("id") id: String):  Observable<BaseResponse<InfoResponse> >

    //选择语言
    @FormUrlEncoded
    @POST("lang/change")
    fun change( @Field("sid") sid: String ,@Field("lang") lang: String):  Observable<BaseResponse<Any>>

    //选择被许可人
    @FormUrlEncoded
    @POST("userlist/getProjectUser")
    fun getProjectUser( @Field("sid") sid: String ):  Observable<BaseResponse<GetProjectUserResponse> >

    //获取进度条信息
    @FormUrlEncoded
    @POST("usedetail/getProgress")
    fun getProgress( @Field("sid") sid: String ):  Observable<BaseResponse<GetProgressResponse> >

    //获取用车详情
    @FormUrlEncoded
    @POST("usedetail/appListInfo")
    fun usedetailInfo( @Field("sid") sid: String?, @Field("id") id: String?, ):  Observable<BaseResponse<AppListResponse.Data> >

    //选择车辆
    @FormUrlEncoded
    @POST("usedetail/selectCar")
    fun selectCar( @Field("sid") sid: String, @Field("car_number") car_number: String, ):  Observable<BaseResponse<SelectCarResponse> >

    //用车申请
    @FormUrlEncoded
    @POST("usedetail/usecar")
    fun usecar( @Field("sid") sid: String?, @Field("id") id: String?,@Field("car_id") car_id: String? ):  Observable<BaseResponse<UsecarResponse> >

    //获取项目车辆
    @FormUrlEncoded
    @POST("usedetail/getProjectCar")
    fun getProjectCar( @Field("sid") sid: String?, @Field("projectid") projectid: String?, ):  Observable<BaseResponse<GetProjectCarResponse> >

    //获取电子围栏
    @FormUrlEncoded
    @POST("usedetail/getElectricFence")
    fun getElectricFence( @Field("sid") sid: String?, @Field("projectid") projectid: String?, ):  Observable<BaseResponse<GetElectricFenceResponse> >

    //项目设置围栏
    @FormUrlEncoded
    @POST("project/getElectricFence")
    fun getUserElectricFence( @Field("sid") sid: String):  Observable<BaseResponse<GetElectricFenceResponse> >

    //意见反馈
    @FormUrlEncoded
    @POST("other/feedback")
    fun feedback( @Field("sid") sid: String, @Field("type") type: String?, @Field("title") title: String, @Field("content") content: String, @Field("images") images: String ):  Observable<BaseResponse<Any> >

    //开始用车
    @FormUrlEncoded
    @POST("usedetail/startUseCar")
    fun startUseCar( @Field("sid") sid: String?, @Field("id") id: String?):  Observable<BaseResponse<Any> >

    //结束用车
    @FormUrlEncoded
    @POST("usedetail/endUseCar")
    fun endUseCar( @Field("sid") sid: String?, @Field("id") id: String?):  Observable<BaseResponse<Any> >


    //归还车辆
    @FormUrlEncoded
    @POST("usedetail/returnCar")
    fun returnCar( @Field("sid") sid: String?, @Field("id") id: String?):  Observable<BaseResponse<Any> >

    //延时申请
    @FormUrlEncoded
    @POST("usedetail/delayedApply")
    fun delayedApply( @Field("sid") sid: String?, @Field("id") id: String?, @Field("time") time: String?):  Observable<BaseResponse<Any> >

    //车辆列表
    @FormUrlEncoded
    @POST("project/carListInfo")
    fun carListInfo( @Field("sid") sid: String, @Field("id") id: String, @Field("type") type: String, @Field("page") page: String, @Field("limit") limit: String):  Observable<BaseResponse<CarListInfoResponse> >

    //用车评价
    @FormUrlEncoded
    @POST("usedetail/evaluate")
    fun evaluate( @Field("sid") sid: String?, @Field("id") id: String?,
                  @Field("service") service: String?, @Field("skill") skill: String?, @Field("security") security: String?, @Field("is_against") is_against: String?):  Observable<BaseResponse<Any> >

    //证件类型
    @FormUrlEncoded
    @POST("user/IDtype")
    fun iDtype(@Field("sid") sid: String):  Observable<BaseResponse<IDtypeResponse> >

    //投料人获取菜单
    @FormUrlEncoded
    @POST("user/jbz/menu")
    fun StirMenu(@Field("sid") sid: String):  Observable<BaseResponse<MenuResponse> >

    //获取投料人消息
    @FormUrlEncoded
    @POST("user/jbz/message/index")
    fun stirMsgIndex( @Field("sid") sid: String, @Field("page") page: String, @Field("limit") limit: String):  Observable<BaseResponse<IndexResponse>>

    //投料人统计
    @FormUrlEncoded
    @POST("user/jbz/statistics/appTop")
    fun stirAppTop( @Field("sid") sid: String):  Observable<BaseResponse<AppTopResponse>>

    //投料人通知
    @FormUrlEncoded
    @POST("user/jbz/message/notice")
    fun stirNotice( @Field("sid") sid: String):  Observable<BaseResponse<NoticeResponse>>

    //删除投料人消息
    @FormUrlEncoded
    @POST("user/jbz/message/del")
    fun stirDel( @Field("sid") sid: String ,@Field("id") id: String):  Observable<BaseResponse<Any>>

    //投料人消息未读数
    @FormUrlEncoded
    @POST("user/jbz/message/notreadcount")
    fun stirNotReadCount( @Field("sid") sid: String):  Observable<BaseResponse<NotreadcountResponse>>

    //投料人消息设为已读
    @FormUrlEncoded
    @POST("user/jbz/message/read")
    fun stirRead( @Field("sid") sid: String ,@Field("id") id: String):  Observable<BaseResponse<Any>>

    //投料人待办
    @FormUrlEncoded
    @POST("user/jbz/message/toDoList")
    fun stirToDoList( @Field("sid") sid: String ,@Field("page") page: String,@Field("limit") limit: String):  Observable<BaseResponse<ToDoListResponse>>

    //获取消息数量
    @FormUrlEncoded
    @POST("user/jbz/message/hasNew")
    fun stirHasNew(@Field("sid") sid: String):  Observable<BaseResponse<HasNewResponse>>

    //投料人用户信息
    @FormUrlEncoded
    @POST("user/jbz/user/userinfo")
    fun stirUserinfo(@Field("sid") sid: String):  Observable<BaseResponse<UserinfoResponse>>

    //获取投料人的搅拌站
    @FormUrlEncoded
    @POST("user/jbz/stirsite/getmystirsite")
    fun getMyStirSite(@Field("sid") sid: String):  Observable<BaseResponse<ArrayList<StirSiteResponse>>>

    //增加菜单使用次数
    @FormUrlEncoded
    @POST("user/jbz/addMenuUseTotal")
    fun addStirMenuUseTotal( @Field("sid") sid: String,@Field("menuid") menuid: String):  Observable<BaseResponse<Any>>

    //根据使用次数获取投料人菜单
    @FormUrlEncoded
    @POST("user/jbz/getMenuByUseTotal")
    fun getStirMenuByUseTotal( @Field("sid") sid: String,@Field("limit") limit: String):  Observable<BaseResponse<MenuResponse>>

    //切换投料人当前搅拌站点
    @FormUrlEncoded
    @POST("user/jbz/stirsite/switch")
    fun switchStirSite( @Field("sid") sid: String,@Field("id") id: String):  Observable<BaseResponse<Any>>

    //投料人获取任务列表
    @FormUrlEncoded
    @POST("user/jbz/pourtasks/index")
    fun pourTasksList( @Field("sid") sid: String, @Field("istoday") istoday: Int?, @Field("page") page: Int?, @Field("limit") limit: Int?):  Observable<BaseResponse<PourTasksListResponse>>

    //块体复核
    @FormUrlEncoded
    @POST("user/jbz/pourtasks/scanverify")
    fun scanverify( @Field("sid") sid: String?, @Field("id") id: String?,
                    @Field("slump") slump: String?, @Field("issample") issample: Int?, @Field("status") status: Int?, @Field("reason") reason: String?):  Observable<BaseResponse<Any>>

    //块体复核 车号
    @FormUrlEncoded
    @POST("user/jbz/pourtasks/scancarno")
    fun scanCarNo( @Field("sid") sid: String?, @Field("id") id: String?,
                    @Field("carno") carno: String?):  Observable<BaseResponse<Any>>


    //投料人结束任务
    @FormUrlEncoded
    @POST("user/jbz/pourtasks/end")
    fun pourTasksEnd( @Field("sid") sid: String?, @Field("id") id: String?):  Observable<BaseResponse<Any>>

    //投料人结束任务评分
    @FormUrlEncoded
    @POST("user/jbz/pourtasks/evaluate")
    fun pourTasksEvaluate( @Field("sid") sid: String?, @Field("id") id: String?, @Field("servicerating") servicerating: Int?,
                    @Field("skillscoring") skillscoring: Int?, @Field("securescore") securescore: Int?, @Field("violation") violation: Int?):  Observable<BaseResponse<Any>>

    //投料人结束任务汇报车次
    @FormUrlEncoded
    @POST("user/jbz/pourtasks/finish")
    fun pourTasksFinish( @Field("sid") sid: String?, @Field("id") id: String?  , @Field("findtotal") findtotal: String?):  Observable<BaseResponse<Any>>

    //投料人任务
    @FormUrlEncoded
    @POST("user/jbz/pourtasks/index")
    fun pourTasksInfo( @Field("status") status: String?,@Field("sid") sid: String?,@Field("page") page: String?,@Field("limit") limit: String?):  Observable<BaseResponse<PourTaskResponse>>

    //投料人任务
    @FormUrlEncoded
    @POST("user/jbz/pourtasks/appinfo")
    fun pourTasksInfo( @Field("sid") sid: String?, @Field("id") id: String? ):  Observable<BaseResponse<PourTaskInfo>>

    //设置极光ID
    @FormUrlEncoded
    @POST("user/v1.0/common/setJpushId ")
    fun setJPushId(@Field("jpush_id") jPushId: String, @Field("sid") sid: String ): Observable<BaseResponse<Any>>

    //设置极光ID
    @FormUrlEncoded
    @POST("common/setJpushId")
    fun setJpushId(@Field("sid") sid: String?, @Field("jpush_id") jpush_id: String? ): Observable<BaseResponse<Any>>

    //token登录
    @FormUrlEncoded
    @POST("user/loginBytoken")
    fun loginByToken(@Field("innerlogintoken") innerlogintoken: String?): Observable<BaseResponse<LoginByTokenResponse>>

    //新闻
    @FormUrlEncoded
    @POST("news/index")
    fun newsIndex(@Field("sid") sid: String?, @Field("news_type") news_type: String?, @Field("page") page: Int?, @Field("limit") limit: Int?): Observable<BaseResponse<NewsListResponse>>

    //新闻详情
    @FormUrlEncoded
    @POST("news/detail")
    fun newsDetail(@Field("sid") sid: String?, @Field("id") id: String?): Observable<BaseResponse<NewsDetailResponse>>

    //检查更新
    @FormUrlEncoded
    @POST("other/update")
    fun update(@Field("sid") sid: String, @Field("type") type: String): Observable<BaseResponse<UpdateResponse>>
}
