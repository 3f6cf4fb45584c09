/*
 * Creates the sign-in, push and analytics beans in onCreate and registers each with the
 * BeanManager given through setBeanManager, so that manager forwards activity callbacks to them.
 * The billing bean is created apart from them, in initIabBean, from a verification key.
 * setBeanManager must run before onCreate or initIabBean, since both call add on the stored
 * manager. The getters return the stored beans and log at debug level when one has not been
 * created yet.
 */
package com.jaltarix;

import android.util.Log;

import com.jaltarix.base.framework.BeanManager;
import com.jaltarix.base.framework.ChannelInterface;
import com.jaltarix.payment.iab.GooglePayBean;
import com.jaltarix.push.fcm.FcmBean;
import com.jaltarix.social.google.GoogleLoginBean;
import com.jaltarix.tongji.firebase.FirebaseBean;

public class ChannelImpl implements ChannelInterface{
	private static final String SIG = ChannelImpl.class.getSimpleName();
	/**
	 * Stays null until setBeanManager runs.
	 */
	protected BeanManager beanManager = null;
	protected GooglePayBean googlePayBean;
	protected FcmBean fcmBean;
	protected GoogleLoginBean googleLoginBean;
	protected FirebaseBean firebaseBean;

	@Override
	public void setBeanManager(BeanManager beanManager) {
		this.beanManager = beanManager;
	}

	@Override
	public void onCreate() {
		// Google sign-in
		googleLoginBean = new GoogleLoginBean();
		// The order of registration is the order in which the manager later dispatches callbacks
		// to these beans.
		beanManager.add(googleLoginBean);

		// Fcm
		fcmBean = new FcmBean();
		beanManager.add(fcmBean);

        // Firebase statistics
        firebaseBean = new FirebaseBean();
        beanManager.add(firebaseBean);
	}

	@Override
	public void initIabBean(String verifyKey) {
		// Each call builds and registers a new bean. If the constructor throws, the field keeps
		// its earlier value; if add throws, the bean is stored here but not registered.
		try {
			// in app billing bean
			googlePayBean = new GooglePayBean(verifyKey, true);
			beanManager.add(googlePayBean);
		} catch (Exception e) {
			Log.e(SIG, e.getMessage(), e);
		}
	}

	/**
	 * Returns null rather than throwing when onCreate has not run.
	 */
	public GoogleLoginBean getGoogleSignInBean() {
		if (googleLoginBean == null) {
			Log.d(SIG, "GoogleSignInBean not initialize.");
		}
		return googleLoginBean;
	}

    public FirebaseBean getFirebaseBean() {
        if (firebaseBean == null) {
            Log.d(SIG, "FirebaseBean not initialize.");
        }
        return firebaseBean;
    }

    public FcmBean getFcmBean() {
        if (fcmBean == null) {
            Log.d(SIG, "FcmBean not initialize.");
        }
        return fcmBean;
    }

	public GooglePayBean getGooglePayBean() {
        if (googlePayBean == null) {
            Log.d(SIG, "IabBean not initialize.");
        }
        return googlePayBean;
    }
}
