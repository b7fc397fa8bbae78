/*
 * Adds nothing to BaseParamBean; it only gives logout data its own type.
 */
package com.galnetia.cloud.bean;

public class LogOutInfoBean extends BaseParamBean {
}
