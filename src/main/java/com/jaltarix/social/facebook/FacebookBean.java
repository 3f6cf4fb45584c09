/*
 * Connects a Cocos2d-x Android app to the Facebook SDK for login, invitable-friend lookup, game
 * requests, link sharing, reading and deleting app requests, Messenger links and app-event
 * logging. The host activity forwards its lifecycle calls through IBean, and onCreate builds the
 * SDK objects that the other methods use, so it has to run first. Each public operation stores its
 * callback and inputs in fields, sets requestType, then calls the matching process method. Results
 * come back later through Graph request callbacks, or through dialog callbacks registered on the
 * shared callbackManager, and reach the game as strings: JSON or a token on success, "fail",
 * "failed" or "cancel" otherwise.
 */
package com.jaltarix.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.jaltarix.base.framework.Cocos2dxApp;
import com.jaltarix.base.framework.IBean;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookBean implements IBean
{
    /**
     * Log tag for every message here except the Messenger trace, which uses its own tag.
     */
    public static String SIG = FacebookBean.class.getSimpleName(); 
    
    /**
     * Static and set when the class loads; login reloads it if it is still null, but the invite,
     * share and Messenger dialogs use it as is.
     */
    public static Cocos2dxApp cocos2dxAppContext = (Cocos2dxApp)Cocos2dxApp.getContext();
    /**
     * Shared by the login, game-request and share dialogs, whose results arrive only when
     * onActivityResult forwards them here.
     */
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    /**
     * Stays null until onCreate succeeds; each log method catches the resulting exception and only
     * logs it.
     */
    protected AppEventsLogger logger;
    
    /**
     * Built from the fully qualified class name, which keeps this entry apart from other keys in
     * the same saved-state bundle.
     */
    protected final static String REQUEST_TO_APPLY_KEY = FacebookBean.class.getName() + ".requestType";
    
    /**
     * Names the operation in flight; request compares it with the RequestType constants using ==,
     * not equals.
     */
    protected String requestType = RequestType.NONE;
    protected FacebookInterface.LoginCallback loginCallback;
    /**
     * Each callback field holds the latest caller's callback and is read only when a result
     * arrives, so a newer call of the same kind also receives the result of an older one still
     * running.
     */
    protected FacebookInterface.GetUnauthorizedFriendsCallback getUnauthorizedFriendsCallback;
    protected FacebookInterface.SendInvitesCallback sendInvitesCallback;
    protected FacebookInterface.ShareFeedCallback shareFeedCallback;
    protected FacebookInterface.GetRequestIdCallback getRequestIdCallback;
	
    /**
     * JSON text with the keys name, caption, message, link and picture; of these, only link
     * reaches the shared content.
     */
    protected String feedParams;
    
    /**
     * The invite inputs are kept in fields so that processSendInvite can read them both from
     * sendInvites and from request(true).
     */
    protected String inviteToIds;
    protected String inviteTitle;
    protected String inviteMessage;
    protected String inviteData;

    /********************************** Activity life cycle **********************************/
    @Override
    public void onCreate(final Activity activity, Bundle savedInstanceState)
    {
        // If any step here throws, the steps after it are skipped and their fields stay null.
        try
        {
        	FacebookSdk.sdkInitialize(activity);
            AppEventsLogger.activateApp(activity.getApplication());
            logger = AppEventsLogger.newLogger(activity.getApplication());
            
            callbackManager = CallbackManager.Factory.create();
            loginManager = LoginManager.getInstance();
        }
        catch ( Exception e )
        {
            Log.e(SIG, e.getMessage(), e);
        }
        
        // Restores the operation saved by onSaveInstanceState; when the key is absent, getString
        // gives null, and request then matches no branch.
        if ( savedInstanceState != null )
        {
            try
            {
                requestType = savedInstanceState.getString(REQUEST_TO_APPLY_KEY);
            }
            catch ( Exception e )
            {
                Log.e(SIG, e.getMessage(), e);
            }
        }
    }

    @Override
    public void onStart(Activity activity)
    {

    }

    @Override
    public void onStop(Activity activity)
    {

    }

    @Override
    public void onRestart(Activity activity)
    {

    }

    @Override
    public void onResume(final Activity activity)
    {
        try
        {
        	// Reactivating on every resume lets the event logger count each return to the app as a
        	// session.
        	AppEventsLogger.activateApp(activity.getApplication());
        }
        catch ( Exception e )
        {
            Log.e(SIG, e.getMessage(), e);
        }
    }

    @Override
    public void onPause(final Activity activity)
    {

    }

    @Override
    public void onDestroy(final Activity activity)
    {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        // Only non-canceled results reach callbackManager, so with RESULT_CANCELED the registered
        // login, invite and share callbacks hear nothing through this method.
        if ( resultCode != Activity.RESULT_CANCELED )
        {
            try
            {
            	callbackManager.onActivityResult(requestCode, resultCode, data);
            }
            catch ( Exception e )
            {
                Log.e(SIG, e.getMessage(), e);
            }
        }
    }

    /********************************** state management **********************************/
    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState)
    {
        // requestType can be null after a restore from a bundle that lacked the key, and that
        // value is not written back.
        if ( outState != null && requestType != null )
        {
            try
            {
                outState.putString(REQUEST_TO_APPLY_KEY, requestType);
            }
            catch ( Exception e )
            {
                Log.e(SIG, e.getMessage(), e);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState)
    {

    }

    /********************************** permissions **********************************/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

    }

    /********************************** request **********************************/
    protected void request(boolean success)
	{
        // Takes the pending operation and resets it to NONE before dispatching, so a second call
        // without a new operation matches no branch and does nothing.
        try
        {
    		String lastRequestType = requestType;
    		requestType = RequestType.NONE;
    		if ( success )
    		{
    			if ( lastRequestType == RequestType.LOGIN )
    			{
    				processLogin();
    			}
    			else if ( lastRequestType == RequestType.GET_UNAUTHORIZED_FRIENDS )
    			{
    				// The replayed friends request always uses the default limit of 200, not the
    				// limit the caller first passed.
    				processGetUnauthorizedFriends("200");
    			}
    			else if ( lastRequestType == RequestType.GET_REQUEST_ID )
    			{
    				processGetRequestId();
    			}
    			else if ( lastRequestType == RequestType.SEND_INVITE )
    			{
    				processSendInvite();
    			}
    			else if ( lastRequestType == RequestType.SHARE_FEED )
    			{
    				processShareFeed();
    			}
    		}
    		else
    		{
    			if ( lastRequestType == RequestType.LOGIN )
    			{
    				processLoginFail();
    			}
    			else if ( lastRequestType == RequestType.GET_UNAUTHORIZED_FRIENDS )
    			{
    				processGetUnauthorizedFriendsFail();
    			}
    			else if ( lastRequestType == RequestType.GET_REQUEST_ID )
    			{
    				processGetRequestIdFail();
    			}
    			else if ( lastRequestType == RequestType.SEND_INVITE )
    			{
    				processSendInviteFail();
    			}
    			else if ( lastRequestType == RequestType.SHARE_FEED )
    			{
    				processShareFeedFail();
    			}
    		}
        }
        catch ( Exception e )
        {
            Log.e(SIG, e.getMessage(), e);
        }
	}

    /********************************** GET_UNAUTHORIZED_FRIENDS **********************************/
    protected void processGetUnauthorizedFriends(String limit)
	{
		// A null or empty limit becomes "200", which the Graph call receives as a string
		// parameter.
		if ( limit == null || limit.isEmpty() )
		{
			limit = "200";
		}
		
		Bundle params = new Bundle();
		params.putString("limit", limit);

		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/invitable_friends", params,
			HttpMethod.GET,
			new GraphRequest.Callback()
			{
			    @Override
			    public void onCompleted(GraphResponse response)
			    {
					FacebookRequestError requestError = response.getError();
					if ( requestError != null )
					{
						Log.d(SIG, requestError.toString());
						processGetUnauthorizedFriendsFail();
					}
					else
					{
						String rawResponse = response.getRawResponse();
						try
						{
							// Reshapes each friend, for example
							// {"data":[{"id":"7","name":"Ann","picture":{"data":{"url":"u"}}}]}
							// becomes [{"id":"7","name":"Ann","url":"u"}]. A missing "data" array
							// throws and sends "fail" for the whole list.
							JSONObject responseJson = new JSONObject(rawResponse);
							JSONArray array = responseJson.getJSONArray("data");
							int arrayLength = array.length();
							JSONArray ret = new JSONArray();
							for (int i = 0; i < arrayLength; i++)
							{
								JSONObject obj = array.getJSONObject(i);
								// getJSONObject throws when an entry has no picture, so one such
								// entry turns the whole result into "fail".
								JSONObject picture = obj.getJSONObject("picture");
								JSONObject info = new JSONObject();
								// optString gives an empty string for a missing id or name, so
								// those keys are always present.
								info.put("id", obj.optString("id"));
								info.put("name", obj.optString("name"));
								if ( picture != null )
								{
									JSONObject pictureData = picture.optJSONObject("data");
									if ( pictureData != null )
									{
										info.put("url", pictureData.optString("url"));
									}
								}
								ret.put(info);
							}

							// The field is read when the response arrives, not when the request
							// started.
							if ( getUnauthorizedFriendsCallback != null )
							{
								getUnauthorizedFriendsCallback.call(ret.toString());
							}
						}
						catch ( Exception e )
						{
							Log.e(SIG, e.getMessage(), e);
							processGetUnauthorizedFriendsFail();
						}
					}
			    }
			});
		    
		// Returns at once; the callback above runs when the Graph response comes back.
		request.executeAsync();
	}
    
    protected void processGetUnauthorizedFriendsFail()
    {
        if ( getUnauthorizedFriendsCallback != null )
        {
            // Failure is reported as the literal "fail", whether the cause was a Graph error or a
            // parse exception.
            getUnauthorizedFriendsCallback.call("fail");
        }
    }

    /********************************** LOGIN **********************************/
    protected void processLogin()
	{
        // Success has nothing to report here: login's own FacebookCallback already sent the token,
        // so this only clears the stored callback.
        try
        {
            Log.d(SIG, "processLogin");
        	loginCallback = null;
        }
        catch ( Exception e )
        {
            Log.e(SIG, e.getMessage(), e);
        }
	}
    
    protected void processLoginFail()
    {
        try
        {
        	// The stored callback is cleared after it is called, so one stored value is told of a
        	// failure at most once.
        	if ( loginCallback != null )
        	{
        		loginCallback.call("fail");
            }
        	
        	loginCallback = null;
        }
        catch ( Exception e )
        {
            Log.e(SIG, e.getMessage(), e);
        }
    }

    /********************************** SEND_INVITES **********************************/
    protected void processSendInvite()
	{
		Bundle params = new Bundle();
        params.putString("message", inviteMessage);
        params.putString("title", inviteTitle);
        params.putString("to", inviteToIds);
        params.putString("data", inviteData);
        
        Log.d(SIG, ">>>>>inviteToIds = " + inviteToIds);
         
        // The dialog's result comes back through callbackManager, so onActivityResult must forward
        // it before any of the callbacks below can run.
        GameRequestDialog requestDialog = new GameRequestDialog(cocos2dxAppContext);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>()
        {
            @Override
            public void onCancel()
            {
                Log.d(SIG, ">>>>>>>>>>>>>>>>>>>>>>invite onCancel");
                processSendInviteFail();
            }

            @Override
            public void onError(FacebookException error)
            {
                Log.d(SIG, ">>>>>>>>>>>>>>>>>>>>>>invite onError = " + error.getMessage());
                processSendInviteFail();
            }

            @Override
            public void onSuccess(GameRequestDialog.Result result)
            {
                Log.d(SIG, ">>>>>>>>>>>>>>>>>>>>>>invite Success");
                String id = result.getRequestId();
                // When the result carries no request id, neither success nor failure reaches
                // sendInvitesCallback.
                if ( id != null )
                {
                    // Joins the recipient ids with commas, for example the ids 11 and 22 give
                    // "11,22"; no comma goes before the first id because the builder is still
                    // empty.
                    Iterator<String> recipients = result.getRequestRecipients().iterator();
                    StringBuilder toBuilder = new StringBuilder();
                    while ( recipients.hasNext() )
                    {
                        String str = recipients.next();
                        if ( toBuilder.length() > 0 )
                        {
                            toBuilder.append(",");
                        }
                        toBuilder.append(str);
                    }
                    
                    // Sends, for example, {"requestId":"r1","toIds":"11,22"}; if a put throws, the
                    // partly filled object is still sent.
                    JSONObject ret = new JSONObject();
                    try
                    {
                    	ret.put("requestId", id);
                    	ret.put("toIds", toBuilder.toString());
                    }
                    catch ( Exception e )
                    {
                        Log.e(SIG, e.getMessage(), e);
                    }
                    
                    if ( sendInvitesCallback != null )
                    {
                        Log.d(SIG, "result = " + ret.toString());
                        sendInvitesCallback.call(ret.toString());
                    }
                }
            }
        });
        
		// The dialog content is built from the same fields; inviteToIds goes to setTo as one
		// string, as the caller gave it.
		GameRequestContent requestContent = new GameRequestContent.Builder().setMessage(inviteMessage).setTitle(inviteTitle).setData(inviteData).setTo(inviteToIds).build();
        requestDialog.show(requestContent);
	}
    
    protected void processSendInviteFail()
    {
        if ( sendInvitesCallback != null )
        {
            sendInvitesCallback.call("fail");
        }
    }

    /********************************** SHARE_FEED **********************************/
    protected void processShareFeed()
	{
        try
        {
            // A null or malformed feedParams throws here. It is logged and reported as a failure.
            JSONObject param = new JSONObject(feedParams);
            Bundle params = new Bundle();
            params.putString("name", param.optString("name"));
            params.putString("caption", param.optString("caption"));
            params.putString("message", param.optString("message"));
            params.putString("link", param.optString("link"));
            params.putString("picture", param.optString("picture"));
            
            // Only the link becomes the content URL; when link is missing, optString gives "" and
            // that empty string is parsed instead.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(param.optString("link")))
                    .build();

            // When the share dialog cannot show link content, no callback of any kind is made.
            if ( ShareDialog.canShow(ShareLinkContent.class) )
            {
                ShareDialog shareDialog = new ShareDialog(cocos2dxAppContext);
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() 
				{
    				@Override
    				public void onCancel()
					{
    					processShareFeedFail();
    				}
    				
    				@Override
    				public void onError(FacebookException e)
					{
                        // Errors and cancels both report through processShareFeedFail.
                        processShareFeedFail();
    				}
    				
    				@Override
    				public void onSuccess(Sharer.Result result)
					{
                        if ( shareFeedCallback != null )
						{
                            // Share success is reported as "success", while share failure uses
                            // "failed", not the "fail" used by the other operations.
                            shareFeedCallback.call("success");
						}
                    }
                });
                
                shareDialog.show(linkContent);
            }
        }
        catch ( Exception e )
        {
        	Log.e(SIG, e.getMessage(), e);
        	processShareFeedFail();
        }
	}
    
    protected void processShareFeedFail()
    {
        try
        {
            if ( shareFeedCallback != null )
			{
            	shareFeedCallback.call("failed");
			}
        }
        catch ( Exception e )
        {
        	Log.e(SIG, e.getMessage(), e);
        }
    }

    /********************************** GET_REQUEST_ID **********************************/
    protected void processGetRequestId()
	{
		// Reads the current user's app requests and keeps only the first one.
		GraphRequest request = GraphRequest.newGraphPathRequest(
				AccessToken.getCurrentAccessToken(),
				"me/apprequests",
				new GraphRequest.Callback()
				{
					@Override
					public void onCompleted(GraphResponse response)
					{
						FacebookRequestError requestError = response.getError();
						if ( requestError != null )
						{
							Log.e(SIG, "Get apprequests error:" + requestError.toString());
							processGetRequestIdFail();
						}
						else
						{
							String rawResponse = response.getRawResponse();
							Log.d(SIG, "Get apprequests ret=" + rawResponse);
							
		                    try
		                    {
		                        JSONObject responseJson = new JSONObject(rawResponse);
		                        JSONArray array = responseJson.getJSONArray("data");
		                        JSONObject ret = new JSONObject();
		                        // An empty list sends "{}". A first entry {"id":"r1","data":"x"}
		                        // sends {"requestId":"r1","requestData":"x"}. A response without a
		                        // "data" array throws and sends "fail".
		                        if ( array != null && array.length() > 0 )
		                        {
		                        	JSONObject data = array.getJSONObject(0);
		                            String id = data.optString("id");
		                            String requestData = data.optString("data");
		                            ret.putOpt("requestId", id);
		                            ret.putOpt("requestData", requestData);
		                        }
		                        
		                        if ( getRequestIdCallback != null )
		                        {
		                        	getRequestIdCallback.call(ret.toString());
		                        }
		                    }
		                    catch ( Exception e )
		                    {
		                        Log.e(SIG, e.getMessage(), e);
		                        processGetRequestIdFail();
		                    }
						}
					}
				});
		request.executeAsync();
    }
    
    protected void processGetRequestIdFail()
    {
    	if ( getRequestIdCallback != null )
        {
    		getRequestIdCallback.call("fail");
        }
    }

    /********************************** public APIs **********************************/
    public void deleteRequestId(String requestId)
    {
    	// Deletes the Graph object with this id; the outcome is only logged, and no callback tells
    	// the game.
    	GraphRequest request = GraphRequest.newDeleteObjectRequest(
                AccessToken.getCurrentAccessToken(), requestId, 
                new GraphRequest.Callback() 
				{
                    @Override
                    public void onCompleted(GraphResponse response) 
					{
                        FacebookRequestError requestError = response.getError();
                        if ( requestError != null )
                        {
                            Log.e(SIG, "deleteRequestId error=" + requestError.toString());
                        }
                        else
                        {
                            String result = response.getRawResponse();
                            Log.d(SIG, "deleteRequestId ret=" + result);
                        }
                    }
                });
        request.executeAsync();
    }
    
    public void login(final FacebookInterface.LoginCallback loginCallback)
	{
        try
        {
	        // Initializes the SDK again with the app context before the current token is checked.
	        FacebookSdk.sdkInitialize(Cocos2dxApp.getContext());
	        
	        // requestType is set even on the cached-token path, where no dialog follows to reset
	        // it.
	        requestType = RequestType.LOGIN;
	        // An existing token is returned at once, with no dialog and no permission request.
	        if ( null != AccessToken.getCurrentAccessToken() )
	        {
	            // A null loginCallback makes this call throw; the outer catch only logs it, so the
	            // caller gets no answer.
	            loginCallback.call(AccessToken.getCurrentAccessToken().getToken());
	        }
	        else
	        {
	            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
	            {
	                @Override
	                public void onSuccess(LoginResult loginResult)
					{
	                    // Stores the new token as current before reporting it, so later Graph
	                    // calls here use it.
	                    AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
	                    Log.d(SIG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>login success");
	                    loginCallback.call(AccessToken.getCurrentAccessToken().getToken());
	                }
	
	                @Override
	                public void onCancel()
					{
	                    Log.d(SIG, ">>>>>>>>>>>>>>>>>Facebook Login cancel");
	                    // A canceled login reports "cancel", a value no other operation uses.
	                    loginCallback.call("cancel");
	                }
	
	                @Override
	                public void onError(FacebookException exception)
					{
	                    Log.d(SIG, ">>>>>>>>>>>>>>>>>Facebook Login error");
	                    Log.e(SIG, exception.getMessage(), exception);
	                    loginCallback.call("fail");
	                }
	            });
	
	            try
	            {
	                // Reloads the static context when it was null at class load, since the login
	                // dialog needs an activity.
	                if (cocos2dxAppContext == null)
	                {
	                	cocos2dxAppContext = (Cocos2dxApp)Cocos2dxApp.getContext();
	                }
	
	                // Asks for public_profile and email; the outcome returns through
	                // onActivityResult to callbackManager and then to the callback above.
	                loginManager.logInWithReadPermissions(cocos2dxAppContext, Arrays.asList("public_profile", "email"));
	            }
	            catch (Exception e)
	            {
	                Log.e(SIG, e.getMessage(), e);
	            }
	        }
        }
        catch ( Exception e )
        {
            Log.e(SIG, e.getMessage(), e);
        }
    }
    
    public void logout()
	{
        try
        {
            // With a token, the session is logged out and requestType is left as it is; without
            // one, only the pending operation is cleared.
            if ( null != AccessToken.getCurrentAccessToken() )
            {
                loginManager.logOut();
            }
            else
            {
                requestType = RequestType.NONE;
            }
        }
        catch ( Exception e )
        {
            Log.e(SIG, e.getMessage(), e);
        }
    }
    
    public void getUnauthorizedFriends(String limit, final FacebookInterface.GetUnauthorizedFriendsCallback getUnauthorizedFriendsCallback)
	{
		// The callback is stored before processing starts, so a Graph response always finds the
		// field set.
		requestType = RequestType.GET_UNAUTHORIZED_FRIENDS;
		this.getUnauthorizedFriendsCallback = getUnauthorizedFriendsCallback;
		processGetUnauthorizedFriends(limit);
	}
    
    public void sendInvites(String data, String to, String title, String message, FacebookInterface.SendInvitesCallback sendInvitesCallback)
	{
		this.sendInvitesCallback = sendInvitesCallback;
		requestType = RequestType.SEND_INVITE;
		inviteMessage = message;
		inviteToIds = to;
		inviteTitle = title;
		inviteData = data;
		// The dialog opens at once; request(true) can replay it from the saved fields.
		processSendInvite();
	}
    
    /**
     * processShareFeed catches its own exceptions, so this outer catch only covers the three
     * assignments.
     */
    public void shareFeed(String feedParams, FacebookInterface.ShareFeedCallback shareFeedCallback)
    {
        try
        {
			this.shareFeedCallback = shareFeedCallback;
			requestType = RequestType.SHARE_FEED;
			this.feedParams = feedParams;
			processShareFeed();
        }
        catch ( Exception e )
        {
        	Log.e(SIG, e.getMessage(), e);
        }
	}
    
    public void getRequestId(FacebookInterface.GetRequestIdCallback getRequestIdCallback)
	{
		this.getRequestIdCallback = getRequestIdCallback;
		requestType = RequestType.GET_REQUEST_ID;
		// The callback field is set first because the asynchronous response reads it, not a copy.
		processGetRequestId();
	}

    /**
     * Opens the Messenger share dialog for the URL; its result is not tracked and the game gets no
     * callback.
     */
    public void sendMessengerMsg(String urlStr)
    {
    	try
		{
			Log.d("---- sendMessengerMsg", "urlStr = " + urlStr);
			
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
			.setContentUrl(Uri.parse(urlStr))
			.build();
	
	
			MessageDialog.show(cocos2dxAppContext, linkContent);
		}
		catch ( Exception e )
		{
			Log.e(SIG, e.getMessage(), e);
		}
    }

    public void logPurchasedEventTHB(String contentId, int price){
        try {
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
            
            final Currency currency = Currency.getInstance("THB");
            Log.d(SIG, "logPurchasedEventTHB getCurrencyCode = " + currency.getCurrencyCode());
            // price is in hundredths of a baht: 12345 becomes 12345 / 100.0 = 123.45 THB, logged
            // with the content id.
            logger.logPurchase(BigDecimal.valueOf(price / 100.0), currency, params);
        }
        catch ( Exception e )
        {
            Log.e(SIG, e.getMessage(), e);
        }
    }

    public void logCustomEvent(String eventName, String description){
        try{
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, description);
            // The event name comes from the caller and is passed unchanged; the description rides
            // along as the standard description parameter.
            logger.logEvent(eventName, params);
        }
        catch ( Exception e )
        {
            Log.e(SIG, e.getMessage(), e);
        }
    }
    
    public void logAchievedLevelEvent(String customLevel){
    	try{
    	    Bundle params = new Bundle();
    	    params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, customLevel);
    	    // The level is sent as the standard level parameter of the achieved-level event.
    	    logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
    }
        catch ( Exception e )
        {
            Log.e(SIG, e.getMessage(), e);
        }
    }

    public void logCompletedRegistrationEvent(String registrationMethod)
    {
        try
        {
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
        }
        catch ( Exception e )
        {
            // Only a fixed message is logged; the exception itself is dropped.
            Log.e(SIG, "logCompletedRegistrationEvent exception occurred");
        }
    }

    public void logCompletedTutorialEvent()
    {
        try
        {
            // Sent with no parameters, because the completed-tutorial event takes none here.
            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL);
        }
        catch ( Exception e )
        {
            Log.e(SIG, "logCompletedTutorialEvent exception occurred");
        }
    }

    public void logUnlockedAchievementEvent(String description)
    {
        try
        {
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, description);
            // Uses the standard unlocked-achievement event, with the description as its only
            // parameter.
            logger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, parameters);
        }
        catch ( Exception e )
        {
            Log.e(SIG, e.getMessage(), e);
        }
    }

    public void logSpendCreditsEvent(String description, String itemID, String category,
                                     float credits)
    {
        try
        {
            Log.d(SIG, "logSpendCreditsEvent log success");
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, description);
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, itemID);
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, category);
            // credits is the event's value to sum, and the item id and category are the content id
            // and content type.
            logger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, credits, parameters);
        }
        catch ( Exception e )
        {
            Log.e(SIG, e.getMessage(), e);
        }
    }
}
