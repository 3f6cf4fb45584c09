package com.jaltarix.payment.iab;

import android.util.Log;

import com.jaltarix.base.framework.Cocos2dxApp;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Static bridge called from Lua. Each request is posted to the main handler and run on the
 * GooglePayBean, and results go back to the Lua handle held in the matching static field. Handles
 * are kept after a call, since a purchase update can answer several times.
 */
public class IabInterface {

	public static String SIG = "IabInterface";

	protected static int setupCallback = -1;
	protected static int queryIventoryCallback = -1;
	protected static int purchaseCallback = -1;
	protected static int deliverCallback = -1;

	/**
	 * Each setter follows FacebookInterface's replace-and-release rule: the previous handle, if
	 * any, is released before the new one is stored.
	 */
	public static void setSetupCallback(int callback){
		setupCallback = replace(setupCallback, callback);
	}

	public static void setQueryIventoryCallback(int callback){
		queryIventoryCallback = replace(queryIventoryCallback, callback);
	}

	public static void setPurchaseCallback(int callback){
		purchaseCallback = replace(purchaseCallback, callback);
	}

	public static void setDeliverCallback(int callback){
		deliverCallback = replace(deliverCallback, callback);
	}

	private static int replace(int old, int callback){
		try{
			if(old != -1){
				Log.d(SIG, "Release lua function :" + old);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(old);
			}
		}
		catch(Exception e){
			Log.e(SIG, e.getMessage(), e);
		}
		return callback;
	}

	public static void callLuaSetupCallback(boolean result){
		callLua(setupCallback, String.valueOf(result));
	}

	public static void callLuaQueryIventoryCallback(String result){
		callLua(queryIventoryCallback, result);
	}

	public static void callLuaPurchaseCallback(String result){
		callLua(purchaseCallback, result);
	}

	public static void callLuaDeliverCallback(String result){
		callLua(deliverCallback, result);
	}

	private static void callLua(final int callback, final String result){
		try{
			((Cocos2dxApp)Cocos2dxApp.getContext()).runOnGLThread(new Runnable(){
				@Override
				public void run() {
					try{
						Log.d(SIG, "Call lua function " + callback + ",result=" + result);
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, result);
					}
					catch(Exception e){
						Log.e(SIG, e.getMessage(), e);
					}
				}
			});
		}
		catch(Exception e){
			Log.e(SIG, e.getMessage(), e);
		}
	}

	/**
	 * Creates the bean and connects it. The bean is added after the bean manager's onCreate has
	 * run, so its own onCreate never runs and initialize() starts the connection instead.
	 */
	public static void init(final String verifyKey){
		try{
			final Cocos2dxApp app = (Cocos2dxApp)Cocos2dxApp.getContext();
			app.getMainHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try{
						app.initIabBean(verifyKey);
						GooglePayBean bean = app.getChannelImpl().getGooglePayBean();
						if(bean != null){
							bean.initialize();
						}
					}
					catch(Exception e){
						Log.e(SIG, e.getMessage(), e);
					}
				}
			}, 48);
		}
		catch(Exception e){
			Log.e(SIG, e.getMessage(), e);
		}
	}

	/** skus holds the product ids separated by ','. */
	public static void queryIventory(final String skus){
		onBean(new BeanTask(){
			public void run(GooglePayBean bean){
				bean.queryIventory(skus.split(","));
			}
		});
	}

	public static void purchase(final String activity, final String orderId, final String productId, final String uid, final String username){
		onBean(new BeanTask(){
			public void run(GooglePayBean bean){
				bean.purchase(activity, orderId, productId, uid, username);
			}
		});
	}

	public static void consume(final String purchaseToken){
		onBean(new BeanTask(){
			public void run(GooglePayBean bean){
				bean.consume(purchaseToken);
			}
		});
	}

	/** False until init has connected and the store supports the bean's feature check. */
	public static boolean isSupport(){
		try{
			GooglePayBean bean = ((Cocos2dxApp)Cocos2dxApp.getContext()).getChannelImpl().getGooglePayBean();
			return bean != null && bean.isSupport();
		}
		catch(Exception e){
			Log.e(SIG, e.getMessage(), e);
			return false;
		}
	}

	/**
	 * The bean is looked up when the posted task runs, so a request made right after init finds
	 * the new bean (still connecting). With no bean the request is dropped and Lua gets no answer.
	 */
	private static void onBean(final BeanTask task){
		try{
			final Cocos2dxApp app = (Cocos2dxApp)Cocos2dxApp.getContext();
			app.getMainHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try{
						GooglePayBean bean = app.getChannelImpl().getGooglePayBean();
						if(bean != null){
							task.run(bean);
						}
					}
					catch(Exception e){
						Log.e(SIG, e.getMessage(), e);
					}
				}
			}, 48);
		}
		catch(Exception e){
			Log.e(SIG, e.getMessage(), e);
		}
	}

	private static interface BeanTask{
		public void run(GooglePayBean bean);
	}
}
