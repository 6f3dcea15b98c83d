/*
 * It has no fields, so Gson ignores any data the answer carries.
 */
package com.lordato.zczl.okhttp.response;

import java.io.Serializable;

public class GetElectricFenceResponse implements Serializable {

}
