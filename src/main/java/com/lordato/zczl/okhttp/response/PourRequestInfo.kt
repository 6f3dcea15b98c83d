package com.lordato.zczl.okhttp.response

/**
 * Volumes, times and scores are kept as String and flags as 0/1 Int. Only isapplicant, status and
 * isevaluate can change after construction. files holds local paths, while filesurl may be null.
 */
data class PourRequestInfo(
    val id: String,//预报ID
    val requestid: String,//报表ID
    val requestno: String,//报表编号
    val level: String,//等级
    val leveltitle: String,//等级名称,
    val pourtime: String, //浇筑时间
    val company: String,//施工单位
    val applicationuser: String,//申请人
    var isapplicant: Int,//是否是申请人发布，0不是，1是
    val parts: String,//浇筑部位
    val workshopno: String,//搅拌站编号
    val workshopname: String,//搅拌站名称
    val plantotal: String,//计划方量
    val alreadyvalue: String,//已卸车方量
    val actualvalue: String,//需卸车方量
    val findtotal: String,//已卸车辆
    val islast: Int,//是否为最后车辆，0不是， 1是
    val slump: String,//坍落度
    val sort: String, //进度状态
    val issample: Int,//是否取样，0不是，1是
    val begintime: String,//开始浇筑时间
    val endtime: String,//结束浇筑时间
    val alerttotal: String,//预警方量
    var status: Int,//当前登录人是否已经提交浇筑结束时间
    var isevaluate: Int,//是否评价 0未评价，1已评价
    val servicerating: String,//服务等级
    val skillscoring: String,//专业技能评分
    val securescore: String,//安全评分
    val violation: String,//违约情况,
    val files: ArrayList<String>,//浇筑前文件,放本地照片或视频
    val filesurl: ArrayList<String>?,//浇筑前文件网络地址
    val degree: String//浇筑中 干稠情况
)
