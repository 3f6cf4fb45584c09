/*
 * Holds a list of beans and passes each activity lifecycle callback, activity result and
 * permission result to the beans in the order they were added. BeanManager is itself an IBean, so
 * one manager can be registered in another. getInstance lazily builds one shared instance, but the
 * public constructor also allows separate managers, each with its own list. The list allows
 * duplicates, so a bean added twice receives every callback twice.
 */
package com.jaltarix.base.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class BeanManager implements IBean {
	private static final String TAG = BeanManager.class.getSimpleName();

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static BeanManager _instance;
	protected ArrayList<IBean> beanList;

	public BeanManager() {
		beanList = new ArrayList<IBean>();
	}

	public static BeanManager getInstance() {
		if (null == _instance) {
			_instance = new BeanManager();
		}

		return _instance;
	}

	/**
	 * There is no null or duplicate check. A null entry throws inside the per-bean try on every
	 * dispatch.
	 */
	public void add(IBean bean) {
		beanList.add(bean);
	}

	/**
	 * Removes only the first entry that equals the argument.
	 */
	public void remove(IBean bean) {
		beanList.remove(bean);
	}

	public boolean containsBean(IBean bean) {
		return beanList.contains(bean);
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// Each bean has its own try, so a bean that throws is logged and the later beans still get
		// this callback. The same holds for every dispatch method below.
		// size() is read on each pass, so a bean added during dispatch also gets this call.
		for (int i = 0; i < beanList.size(); i++) {
			try {
				beanList.get(i).onCreate(activity, savedInstanceState);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Beans restore in the same order in which they were added.
	 */
	@Override
	public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
		for (int i = 0; i < beanList.size(); i++) {
			try {
				beanList.get(i).onRestoreInstanceState(activity, savedInstanceState);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	@Override
	public void onStart(Activity activity) {
		for (int i = 0; i < beanList.size(); i++) {
			try {
				beanList.get(i).onStart(activity);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Every bean writes into the same outState Bundle, so a key written by one bean is visible to
	 * later beans and can be overwritten by them.
	 */
	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) {
		for (int i = 0; i < beanList.size(); i++) {
			try {
				beanList.get(i).onSaveInstanceState(activity, outState);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	@Override
	public void onRestart(Activity activity) {
		for (int i = 0; i < beanList.size(); i++) {
			try {
				beanList.get(i).onRestart(activity);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	@Override
	public void onPause(Activity activity) {
		for (int i = 0; i < beanList.size(); i++) {
			try {
				beanList.get(i).onPause(activity);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	@Override
	public void onResume(Activity activity) {
		for (int i = 0; i < beanList.size(); i++) {
			try {
				beanList.get(i).onResume(activity);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * The list is not cleared here, so beans stay registered after destroy.
	 */
	@Override
	public void onDestroy(Activity activity) {
		for (int i = 0; i < beanList.size(); i++) {
			try {
				beanList.get(i).onDestroy(activity);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Every bean receives every result and must check requestCode itself to pick out its own
	 * requests.
	 */
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		for (int i = 0; i < beanList.size(); i++) {
			try {
				beanList.get(i).onActivityResult(activity, requestCode, resultCode, data);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	@Override
	public void onStop(Activity activity) {
		for (int i = 0; i < beanList.size(); i++) {
			try {
				beanList.get(i).onStop(activity);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * All beans share the same permissions and grantResults arrays.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (int i = 0; i < beanList.size(); i++) {
			try {
				beanList.get(i).onRequestPermissionsResult(requestCode, permissions, grantResults);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}
}
