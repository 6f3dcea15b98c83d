package com.lordato.zczl.bean

/**
 * 网页 projectDetail(s) 传来的项目
 */
class ProjectDetailBean {
    var id: String? = null
}
