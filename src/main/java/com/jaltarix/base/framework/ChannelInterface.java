/*
 * Contract a channel follows to receive its bean manager, create its beans and create its billing
 * bean.
 */
package com.jaltarix.base.framework;

public interface ChannelInterface {

	void setBeanManager(BeanManager beanManager);

	void initIabBean(String verifyKey);

    void onCreate();
}
