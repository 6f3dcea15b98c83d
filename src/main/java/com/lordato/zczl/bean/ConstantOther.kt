/*
 * Holds shared constants: integer codes for event messages, and string keys for stored values and
 * passed parameters.
 */
package com.lordato.zczl.bean

class ConstantOther {

    companion object {
        /**
         * Event codes; the values 1 through 8 are each distinct within this group.
         */
        const val RX_RENEW_PERSONAL_DATA = 1
        const val RX_SWITCH_MAP = 2
        const val RX_SWITCH_WORK = 3
        const val RX_SWITCH_PROJECT = 4
        const val RX_SWITCH_MESSAGE = 5
        const val RX_H5_CAPTURE = 6
        const val RX_CHANGE_MAIN_RED = 7   //主页面显示红点
        const val RX_SCAN_NO_CHECK = 8 //无需验证的二维码

        /**
         * Shares the value 1 with RX_RENEW_PERSONAL_DATA, so the two compare equal wherever both
         * are checked.
         */
        const val SEC_RX_RENEW_PERSONAL_DATA = 1

        const val SEC_HAWK_PERSONAL_DATA = "sec_hawk_personal_data"

        const val HAWK_PERSONAL_DATA = "hawk_personal_data"

        const val LW_KEY_USER_KEY = "lw_key_userkey"
        const val LW_KEY_SID = "lw_key_sid"
        const val LW_SE_KEY_USER_KEY = "lw_se_key_userkey"
        const val LW_SE_KEY_SID = "lw_se_key_sid"

        const val KEY_SP_KEY = "nonono"
        // 账户
        const val KEY_PHONE = "phone"
        // 用户key
        const val KEY_USER_KEY = "key_userkey"
        // sid
        const val KEY_SID = "key_sid"

        // 项目id
        const val KEY_PROJECT_ID = "key_project_id"
        // 项目名称
        const val KEY_PROJECT_NAME = "key_project_name"

        // 用户类型
        const val KEY_USER_TYPE = "key_user_type"

        const val KEY_PRIVATE = "key_private"

        // 管理员信息
        const val KEY_MANAGER = "key_manager"

        const val KEY_MAP = "key_map"

        /**
         * 保持登录状态
         */
        const val KEY_IS_LOGIN = "key_is_login"

        /**
         * Positional parameter keys, one for each of up to four passed values.
         */
        const val FIRST_PARAM = "first_param"
        const val SECOND_PARAM = "second_param"
        const val THIRD_PARAM = "third_param"
        const val FOUR_PARAM = "four_param"

        const val PHONE_SP_NAME = "phone_sp_name"

        const val INNER_LOGIN_TOKEN = "innerlogintoken"

    }
}
