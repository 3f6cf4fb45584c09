/*
 * Bridges Lua game scripts to a FacebookBean taken from the app context: each static entry point
 * posts its work to the main handler 48 or 50 ms later, and the fire-and-forget methods end there.
 * Lua first registers integer function handles through the setters, which hold one handle per
 * operation in static fields where -1 means none. Results come back through the nested callback
 * interfaces, pass through runOnResume and runOnGLThreadDelay, and are delivered to the stored Lua
 * handle as a single string. When the bean is null, a call does nothing and no Lua callback ever
 * fires.
 */
package com.jaltarix.social.facebook;

import android.text.TextUtils;
import android.util.Log;

import com.jaltarix.base.framework.Cocos2dxApp;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class FacebookInterface {
	
	/**
	 * Tag passed to every Log call in this class.
	 */
	public static String SIG = "FacebookInterface";
	
	/**
	 * Resolved once, when the class is initialised, and shared by every method. Each entry point
	 * dereferences it before any null check.
	 */
	public static Cocos2dxApp cocos2dxAppContext = (Cocos2dxApp)Cocos2dxApp.getContext();
	
	/**
	 * Lua function handle that receives the login result. The value -1 means no handle is held and
	 * nothing is to be released.
	 */
	protected static int loginCallback = -1;
	/**
	 * Releases the previously held Lua handle before storing the new one, so each slot owns at
	 * most one live reference. Passing -1 releases the current handle and leaves the slot empty.
	 * Passing the handle already stored releases it and then stores it again. Exceptions from the
	 * release are logged, and in that case the new handle is not stored.
	 */
	public static void setLoginCallback(int loginCallback){
		try{
			if(FacebookInterface.loginCallback != -1){
				Log.d(SIG, "Release lua function loginCallback :" + FacebookInterface.loginCallback);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(FacebookInterface.loginCallback);
				FacebookInterface.loginCallback = -1;
			}
			FacebookInterface.loginCallback = loginCallback;
		}
		catch(Exception e){
			Log.e(SIG, e.getMessage(), e);
		}
	}
	
	/**
	 * Same release-then-store rule as the login slot, with no try block around the release.
	 */
	protected static int getUnauthorizedFriendsCallback = -1;
	public static void setGetUnauthorizedFriendsCallback(int getUnauthorizedFriendsCallback){
		if(FacebookInterface.getUnauthorizedFriendsCallback != -1){
			Log.d(SIG, "Release lua function getUnauthorizedFriendsCallback :" + FacebookInterface.getUnauthorizedFriendsCallback);
			Cocos2dxLuaJavaBridge.releaseLuaFunction(FacebookInterface.getUnauthorizedFriendsCallback);
			FacebookInterface.getUnauthorizedFriendsCallback = -1;
		}
		FacebookInterface.getUnauthorizedFriendsCallback = getUnauthorizedFriendsCallback;
	}
	
	protected static int shareFeedCallback = -1;
	public static void setShareFeedCallback(int shareFeedCallback){
		try{
			if(FacebookInterface.shareFeedCallback != -1){
				Log.d(SIG, "Release lua function shareFeedCallback :" + FacebookInterface.shareFeedCallback);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(FacebookInterface.shareFeedCallback);
				FacebookInterface.shareFeedCallback = -1;
			}
			FacebookInterface.shareFeedCallback = shareFeedCallback;
		}
		catch(Exception e){
			Log.e(SIG, e.getMessage(), e);
		}
	}
	
	protected static int sendInvitesCallback = -1;
	public static void setSendInvitesCallback(int sendInvitesCallback){
		if(FacebookInterface.sendInvitesCallback != -1){
			Log.d(SIG, "Release lua function sendInvitesCallback :" + FacebookInterface.sendInvitesCallback);
			Cocos2dxLuaJavaBridge.releaseLuaFunction(FacebookInterface.sendInvitesCallback);
			FacebookInterface.sendInvitesCallback = -1;
		}
		FacebookInterface.sendInvitesCallback = sendInvitesCallback;
	}
	
	protected static int getRequestIdCallback = -1;
	public static void setGetRequestIdCallback(int getRequestIdCallback){
		if(FacebookInterface.getRequestIdCallback != -1){
			Log.d(SIG, "Release lua function getRequestIdCallback :" + FacebookInterface.getRequestIdCallback);
			Cocos2dxLuaJavaBridge.releaseLuaFunction(FacebookInterface.getRequestIdCallback);
			FacebookInterface.getRequestIdCallback = -1;
		}
		FacebookInterface.getRequestIdCallback = getRequestIdCallback;
	}
	
	/**
	 * Starts a login with no arguments. The resulting access token goes back to Lua through
	 * loginCallback.
	 */
	public static void login(){
		try{
			final FacebookBean facebookBean = cocos2dxAppContext.getFacebookBean();
			// With no bean, no work is posted and the Lua callback is never invoked.
			if(facebookBean != null){
				cocos2dxAppContext.getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try{
							// The bean invokes this callback with the access token; the logged
							// thread id shows which thread that happens on.
							facebookBean.login(new LoginCallback(){
								@Override
								public void call(final String accessToken){
									try{
										Log.d(SIG, "LoginCallback," + Thread.currentThread().getId());
										// If the context is null at this point, the token is
										// dropped.
										if(cocos2dxAppContext != null){
											cocos2dxAppContext.runOnResume(new Runnable(){
												@Override
												public void run() {
													try{
														// The Lua call is handed to runOnGLThreadDelay
														// because the bridge calls into Lua from the thread
														// that method runs its work on.
														cocos2dxAppContext.runOnGLThreadDelay(new Runnable(){
															@Override
															public void run() {
																try{
																	// The handle is read here at delivery time, not when
																	// login was requested. A handle set between request
																	// and result therefore receives this token.
																	Log.d(SIG, "Call lua function loginCallback " + FacebookInterface.loginCallback);
																	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(FacebookInterface.loginCallback, accessToken);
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
											});
										}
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
				}, 48);
			}
		}
		catch(Exception e){
			Log.e(SIG, e.getMessage(), e);
		}
	}
	
	/**
	 * Posts a bean logout. Nothing is reported back to Lua.
	 */
	public static void logout(){
		try{
			final FacebookBean facebookBean = cocos2dxAppContext.getFacebookBean();
			if(facebookBean != null){
				cocos2dxAppContext.getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try{
							Log.d(SIG, "Facebook logout begin.");
							facebookBean.logout();
							Log.d(SIG, "Facebook logout end.");
						}
						catch(Exception e){
							Log.e(SIG, e.getMessage(), e);
						}
					}
				}, 48);
			}
		}
		catch(Exception e){
			Log.e(SIG, e.getMessage(), e);
		}
	}
	
	/**
	 * The limit is passed to the bean as the unchanged string. The result string goes to
	 * getUnauthorizedFriendsCallback through the same resume-then-GL-thread path as login.
	 */
	public static void getUnauthorizedFriends(final String limit){
		final FacebookBean facebookBean = cocos2dxAppContext.getFacebookBean();
		if(facebookBean != null){
			cocos2dxAppContext.getMainHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					facebookBean.getUnauthorizedFriends(limit, new GetUnauthorizedFriendsCallback(){
						@Override
						public void call(final String result) {
							if(cocos2dxAppContext != null){
								cocos2dxAppContext.runOnResume(new Runnable(){
									@Override
									public void run() {
										cocos2dxAppContext.runOnGLThreadDelay(new Runnable(){
											@Override
											public void run() {
												Log.d(SIG, "Call lua function getUnauthorizedFriendsCallback " + FacebookInterface.getUnauthorizedFriendsCallback + ",result=" + result);
												Cocos2dxLuaJavaBridge.callLuaFunctionWithString(FacebookInterface.getUnauthorizedFriendsCallback, result);
											}
										}, 48);
									}
								});
							}
						}
					});
				}
			}, 48);
		}
	}
	
	/**
	 * All four strings are forwarded unchanged. The bean's result string reaches Lua through
	 * sendInvitesCallback, read when the GL task runs.
	 */
	public static void sendInvites(final String data, final String toIds, final String title, final String message){
		final FacebookBean facebookBean = cocos2dxAppContext.getFacebookBean();
		if(facebookBean != null){
			cocos2dxAppContext.getMainHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					facebookBean.sendInvites(data, toIds, title, message, new SendInvitesCallback(){
						@Override
						public void call(final String result) {
							Log.d(SIG, "SendInvitesCallback " + Thread.currentThread().getId());
							if(cocos2dxAppContext != null){
								cocos2dxAppContext.runOnResume(new Runnable(){
									@Override
									public void run() {
										cocos2dxAppContext.runOnGLThreadDelay(new Runnable(){
											@Override
											public void run() {
												Log.d(SIG, "Call lua function sendInvitesCallback " + FacebookInterface.sendInvitesCallback + ",result=" + result);
												Cocos2dxLuaJavaBridge.callLuaFunctionWithString(FacebookInterface.sendInvitesCallback, result);
											}
										}, 48);
									}
								});
							}
						}
					});
				}
			}, 48);
		}
	}
	
	/**
	 * Forwards the feed parameter string as is. Exceptions are logged at every hop except the
	 * runOnGLThreadDelay call itself, which sits outside a try inside runOnResume.
	 */
	public static void shareFeed(final String feedParams){
		try{
			final FacebookBean facebookBean = cocos2dxAppContext.getFacebookBean();
			if(facebookBean != null){
				cocos2dxAppContext.getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try{
							facebookBean.shareFeed(feedParams, new ShareFeedCallback(){
								@Override
								public void call(final String result) {
									try{
										Log.d(SIG, "ShareFeedCallback " + Thread.currentThread().getId());
										if(cocos2dxAppContext != null){
											cocos2dxAppContext.runOnResume(new Runnable(){
												@Override
												public void run() {
													cocos2dxAppContext.runOnGLThreadDelay(new Runnable(){
														@Override
														public void run() {
															try{
																Log.d(SIG, "Call lua function shareFeedResultCallback " + FacebookInterface.shareFeedCallback + ",result=" + result);
																Cocos2dxLuaJavaBridge.callLuaFunctionWithString(FacebookInterface.shareFeedCallback, result);
															}
															catch(Exception e){
																Log.e(SIG, e.getMessage(), e);
															}
														}
													}, 48);
												}
											});
										}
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
				}, 48);
			}
		}
		catch(Exception e){
			Log.e(SIG, e.getMessage(), e);
		}
	}
	
	/**
	 * Asks the bean for a request id with no input and returns its string to Lua through
	 * getRequestIdCallback.
	 */
	public static void getRequestId(){
		final FacebookBean facebookBean = cocos2dxAppContext.getFacebookBean();
		if(facebookBean != null){
			cocos2dxAppContext.getMainHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					facebookBean.getRequestId(new GetRequestIdCallback(){
						@Override
						public void call(final String result) {
							Log.d(SIG, "GetRequestIdCallback " + Thread.currentThread().getId());
							if(cocos2dxAppContext != null){
								cocos2dxAppContext.runOnResume(new Runnable(){
									@Override
									public void run() {
										// This path uses a 50 ms argument here, where the other
										// result paths pass 48.
										cocos2dxAppContext.runOnGLThreadDelay(new Runnable(){
											@Override
											public void run() {
												Cocos2dxLuaJavaBridge.callLuaFunctionWithString(FacebookInterface.getRequestIdCallback, result);
											}
										}, 50);
									}
								});
							}
						}
					});
				}
			}, 48);
		}
	}
	
	/**
	 * Posts the message string to the bean. No result is returned to Lua.
	 */
	public static void sendMessengerMsg(final String msg){
		try{
			final FacebookBean facebookBean = cocos2dxAppContext.getFacebookBean();
			if(facebookBean != null){
				cocos2dxAppContext.getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try{
							Log.d(SIG, "Facebook sendMessengerMsg begin.");
							facebookBean.sendMessengerMsg(msg);
							Log.d(SIG, "Facebook sendMessengerMsg end.");
						}
						catch(Exception e){
							Log.e(SIG, e.getMessage(), e);
						}
					}
				}, 48);
			}
		}
		catch(Exception e){
			Log.e(SIG, e.getMessage(), e);
		}
	}
	
	/**
	 * Posts the deletion with a 50 ms handler delay and no callback. An exception thrown here is
	 * not caught by this class.
	 */
	public static void deleteRequestId(final String requestId)
	{
		final FacebookBean fbBean = cocos2dxAppContext.getFacebookBean();
		if(fbBean != null)
		{
			cocos2dxAppContext.getMainHandler().postDelayed(new Runnable() {
				
				public void run() {
					Log.d(SIG, "facebookBean deleteRequestId begin");
					fbBean.deleteRequestId(requestId);
				}
			}, 50);
		}
	}
	
	/**
	 * Price arrives from Lua as an int and is forwarded unchanged with the payment id.
	 */
	public static void logPurchasedEventTHB(final String paymentId, final int price){
		try{
			final FacebookBean fbBean = cocos2dxAppContext.getFacebookBean();
			if(fbBean != null){
				cocos2dxAppContext.getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try{
							Log.d(SIG, "Facebook logPurchasedEvent begin.");
							fbBean.logPurchasedEventTHB(paymentId, price);
							Log.d(SIG, "Facebook logPurchasedEvent end.");
						}
						catch(Exception e){
							Log.e(SIG, e.getMessage(), e);
						}
					}
				}, 48);
			}
		}
		catch(Exception e){
			Log.e(SIG, e.getMessage(), e);
		}
	}
	
	/**
	 * Forwards an event name and data string to the bean unchanged.
	 */
	public static void logCustomEvent(final String eventName, final String data)
	{
		try{
			final FacebookBean fbBean = cocos2dxAppContext.getFacebookBean();
			if(fbBean != null){
				cocos2dxAppContext.getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try{
							Log.d(SIG, "Facebook logCustomEvent begin.");
							fbBean.logCustomEvent(eventName, data);
							Log.d(SIG, "Facebook logCustomEvent end.");
						}
						catch(Exception e){
							Log.e(SIG, e.getMessage(), e);
						}
					}
				}, 48);
			}
		}
		catch(Exception e){
			Log.e(SIG, e.getMessage(), e);
		}
	}
	
	/**
	 * Forwards the level string to the bean.
	 */
	public static void logAchievedLevelEvent(final String level){
		try{
			final FacebookBean fbBean = cocos2dxAppContext.getFacebookBean();
			if(fbBean != null){
				cocos2dxAppContext.getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try{
							fbBean.logAchievedLevelEvent(level);
						}
						catch(Exception e){
							Log.e(SIG, e.getMessage(), e);
						}
					}
				}, 48);
			}
		}
		catch(Exception e){
			Log.e(SIG, e.getMessage(), e);
		}
	}
	
	/**
	 * Forwards the registration method string. Inside the posted task there is no try, so a bean
	 * exception is not caught here.
	 */
	public static void logCompletedRegistrationEvent(final String registrationMethod){
		try{
			final FacebookBean fbBean = cocos2dxAppContext.getFacebookBean();
			if(fbBean != null){
				cocos2dxAppContext.getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						fbBean.logCompletedRegistrationEvent(registrationMethod);
					}
				}, 48);
			}
		}
		catch(Exception e){
			Log.e(SIG, e.getMessage(), e);
		}
	}
	
	/**
	 * Takes no arguments and only posts the bean call.
	 */
	public static void logCompletedTutorialEvent(){
		try{
			final FacebookBean fbBean = cocos2dxAppContext.getFacebookBean();
			if(fbBean != null){
				cocos2dxAppContext.getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						fbBean.logCompletedTutorialEvent();
					}
				}, 48);
			}
		}
		catch(Exception e){
			Log.e(SIG, e.getMessage(), e);
		}
	}
	
	/**
	 * Forwards the description string to the bean.
	 */
	public static void logUnlockedAchievementEvent(final String desc){
		try{
			final FacebookBean fbBean = cocos2dxAppContext.getFacebookBean();
			if(fbBean != null){
				cocos2dxAppContext.getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						fbBean.logUnlockedAchievementEvent(desc);
					}
				}, 48);
			}
		}
		catch(Exception e){
			Log.e(SIG, e.getMessage(), e);
		}
	}
	
	/**
	 * Parses a batch of spend records and logs each one with the bean. Records are separated by
	 * ';' and fields by ','.
	 */
	public static void logSpendCreditsEvent(final String buffer){
		try{
			Log.d(SIG, "logSpendCreditsEvent buffer = " + buffer);
			final FacebookBean fbBean = cocos2dxAppContext.getFacebookBean();
			if(fbBean != null){
				cocos2dxAppContext.getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try{
							Log.d(SIG, "logSpendCreditsEvent buffer = " + buffer);
							// For example, "gold,item,42,3.5;;coins,x" splits into three entries:
							// "gold,item,42,3.5", an empty one, and "coins,x". String.split also
							// drops trailing empty entries, so a final ';' adds nothing.
							String spends[] = buffer.split(";");
							Log.d(SIG, "spends length = " + spends.length);
							for(int i=0;i<spends.length;i++)
							{
								// Empty entries, such as the one between ";;", are skipped.
								if(!TextUtils.isEmpty(spends[i]))
								{
									String contents[] = spends[i].split(",");
									Log.d(SIG, "contents length = " + contents.length);
									// Entries with fewer than four fields, like "coins,x", are
									// ignored. Fields beyond the fourth are ignored as well.
									if(contents.length >= 4)
									{
										String creditType = contents[0];
										String contentType = contents[1];
										String contentID = contents[2];
										// A non-numeric fourth field throws NumberFormatException.
										// The catch below logs it, and every later entry in the
										// buffer is left unprocessed.
										float amount = Float.parseFloat(contents[3]);
										// The bean takes contentID before contentType, the reverse
										// of their order in the record. For "gold,item,42,3.5" the
										// call is ("gold", "42", "item", 3.5f).
										fbBean.logSpendCreditsEvent(creditType, contentID, contentType, amount);
									}
								}
								
							}
						}
						catch(Exception e){
							Log.e(SIG, e.getMessage(), e);
						}
					}
				}, 48);
			}
		}
		catch(Exception e){
			Log.e(SIG, e.getMessage(), e);
		}
	}
	
	/**
	 * The bean calls this once with the access token. The anonymous implementation in login
	 * forwards it to Lua.
	 */
	public static interface LoginCallback{
		public void call(String result);
	}
	
	/**
	 * Carries the bean's friend query result string back into getUnauthorizedFriends.
	 */
	public static interface GetUnauthorizedFriendsCallback{
		public void call(String result);
	}
	
	/**
	 * Carries the invite result string that sendInvites forwards to Lua.
	 */
	public static interface SendInvitesCallback{
		public void call(String result);
	}

	/**
	 * Carries the share result string that shareFeed forwards to Lua.
	 */
	public static interface ShareFeedCallback{
		public void call(String result);
	}
	
	/**
	 * Carries the request id string that getRequestId forwards to Lua.
	 */
	public static interface GetRequestIdCallback{
		public void call(String result);
	}
}
