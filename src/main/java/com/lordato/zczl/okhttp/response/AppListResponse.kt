/*
 * Holds a list of vehicle-use applications, where the class is itself an ArrayList of Data
 * records, so a top-level array of application objects can fill it directly. Every Data field is a
 * nullable value that stays null when the key is absent, and both the list and Data implement
 * Serializable, so the list can go through Java serialization as a whole.
 */
package com.lordato.zczl.okhttp.response

import java.io.Serializable
import java.util.ArrayList

/**
 * Extending ArrayList rather than wrapping a field lets callers index, iterate and size the
 * response with no extra unwrapping step.
 */
class AppListResponse:ArrayList<AppListResponse.Data>(),Serializable{
    /**
     * Each field name matches an incoming key as written, underscores included, so renaming a
     * field changes which key fills it.
     */
    class Data:Serializable{
        var apply_company:String?=null          /*单位信息*/
        var apply_delayedtime:String?=null      /*申请延时时间*/
        var apply_no:String?=null              /*申请人工号*/
        var apply_phone:String?=null           /*申请人手机*/
        var apply_truename:String?=null        /*申请人真实姓名*/
        var apply_user_id:String?=null         /*申请人id*/
        var area:String?=null                 /*申请人所在区域*/
        var avatar:String?=null                /*申请人头像*/
        var back_admin_avatar:String?=null     /*还车人头像*/
        var backtime:String?=null              /*还车时间*/
        var carTypeId:String?=null             /*车辆类型id*/
        var car_id:String?=null                /*申请车辆id*/
        var car_load:String?=null              /*载重量*/
        var car_name:String?=null              /*车辆名称*/
        var car_number:String?=null            /*车牌号*/
        var carno:String?=null                 /*车牌号*/
        var carroom_no:String?=null            /*车位号*/
        var delayedtime:String?=null           /*延期时间*/
        var driver:String?=null                /*申请车辆司机信息*/
        var driver_id:String?=null             /*申请车辆司机id*/
        var driver_phone:String?=null          /*申请车辆司机手机*/
        var end_admin_avatar:String?=null      /*确认人头像，与管理员详情相同*/
        var endtime:String?=null               /*用车完成时间*/
        var have_num:String?=null              /*车辆载重*/
        var icon:String?=null
        var id:String?=null                    /*申请单id*/
        var is_against:String?=null            /*是否还车审核被驳回*/
        var is_apply_user:String?=null         /*是否为当前用户所创建的申请*/
        var is_cdz:String?=null                 /*是否可重新申请*/
        var is_comment:String?=null            /*此订单是否已被申请人打分*/
        /**
         * Stored as a String, so the 1 and 2 codes are compared as text, not numbers.
         */
        var is_driver:String?=null             /*1-创建人是自己 2-创建人不是自己*/
        var is_end:String?=null                /*是否完成*/
        var lat:String?=null
        var lng:String?=null
        var management_hours:String?=null      /*挖斗施工用益、大件处理时常*/
        var no:String?=null                     /*单号*/
        var overtime:String?=null              /*超时时间*/
        var plan_endtime:String?=null          /*计划结束时间*/
        var plan_starttime:String?=null        /*计划开始时间*/
        var project_name:String?=null          /*申请项目名称*/
        var reason:String?=null                /*申请原因*/
        /**
         * Typed Any? so it accepts whatever value type arrives, and callers must check its runtime
         * type before use.
         */
        var revoke_reason:Any?=null
        var score_security:String?=null        /*安全评分*/
        var score_service:String?=null         /*服务评分*/
        var score_skill:String?=null           /*业务评分*/
        var start_admin_avatar:String?=null    /*接单人头像*/
        var starttime:String?=null             /*用车开始时间*/
        /**
         * The status codes arrive as text, so a check for the pending state compares against "0",
         * not the integer 0.
         */
        var status:String?=null                /*申请单状态（0-待处理 1-待接单(待调度) 2-待用车(已派单) 3-待还车 4-待评价 5已完成 6-已关闭 7-待清洁）*/
        var status_title:String?=null          /*申请单状态*/
        var subpackage_hours:String?=null      /*分包工时*/
        var time:String?=null                  /*时间*/
        var usecartime:String?=null            /*用车时长*/
    }
}
