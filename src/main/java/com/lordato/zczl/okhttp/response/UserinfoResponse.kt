/*
 * Holds a user's login token, identity, contact, avatar, project, organization, role and driver
 * details. Every field is nullable and starts as null.
 */
package com.lordato.zczl.okhttp.response

import java.io.Serializable

class UserinfoResponse : Serializable{

    var innerlogintoken: String?= null

    var userid: String?= null
    var truename: String?= null

    var usertype: String?= null
    var IDtype: String?= null
    var IDtypetitle: String?= null
    var sex: Int?= null
    var IDNo: String?= null
    var phone: String?= null

    var avatar: String?= null
    var avatar_path: String?= null
    var IDpics: ArrayList<String>?= null
    var IDpicsurl: ArrayList<String>?= null

    /**
     * Typed Any?, like roleid and stateid, so callers must check the runtime type before use.
     */
    var company: Any?= null

    var projectid: String?= null
    var projecttitle: String?= null

    var orgid: String?= null
    var orgtitle: String?= null

    var roleid: Any?= null
    var roletitle: String?= null

    var stateid: Any?= null

    var manage: String?= null
    /**
     * DriverInfo declares no properties, so this object carries no fields of its own.
     */
    var driverinfo: DriverInfo?= null

//    司机实体类
    class DriverInfo() : Serializable {
    }

}
