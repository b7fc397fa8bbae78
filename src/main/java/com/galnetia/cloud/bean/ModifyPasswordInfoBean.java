/*
 * Adds nothing; it uses the BaseParamBean fields as they stand.
 */
package com.galnetia.cloud.bean;

public class ModifyPasswordInfoBean extends BaseParamBean {

}
