/*
 * Tests FacebookInterface's login, invites, sharing, graph queries and app-event logging, with the
 * current AccessToken and the GraphRequest answers set by the test. Flows that need the user open
 * a screen, which the test answers with extras, and the result reaches a numbered Lua callback as
 * a string. Graph flows instead use the answer registered for a path and method before the call.
 * Event logging is checked through the messages logged under a tag.
 */
package com.jaltarix.social.facebook;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.jaltarix.LuaTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class FacebookInterfaceTest extends LuaTestBase {
    @Before
    public void noToken() {
        // Each test starts with no token, so login opens a screen.
        AccessToken.setCurrentAccessToken(null);
    }

    private ShadowActivity.IntentForResult screenAfterSettle() {
        // Settles first so the screen the last call started has been recorded.
        settle();
        return nextScreen();
    }

    private List<String> logs(String tag) {
        // Gathers only the message text for a tag, in the order it was logged.
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    @Test
    public void loginHandsTokenToLuaThenReusesIt() {
        FacebookInterface.setLoginCallback(11);
        FacebookInterface.login();
        ShadowActivity.IntentForResult screen = screenAfterSettle();
        assertEquals(asList("public_profile", "email"), screen.intent.getStringArrayListExtra("permissions"));
        answer(screen, Activity.RESULT_OK, new Intent().putExtra("access_token", "tokA"));
        // With tokA now current, the second login opens no screen and hands the token straight to
        // Lua, so the callback gets tokA twice.
        FacebookInterface.login();
        assertNull(screenAfterSettle());
        assertEquals(asList("tokA", "tokA"), luaGot(11));
    }

    @Test
    public void logoutDropsTheToken() {
        AccessToken.setCurrentAccessToken(new AccessToken("tokA"));
        // Logout clears the token, so the next login opens the screen again.
        FacebookInterface.logout();
        FacebookInterface.login();
        assertTrue(screenAfterSettle() != null);
    }

    @Test
    public void friendsComeFromTheGraphAnswer() {
        AccessToken.setCurrentAccessToken(new AccessToken("tokA"));
        GraphRequest.setResponse("me/invitable_friends", HttpMethod.GET,
                "{\"data\":[{\"id\":\"1\",\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"u1\"}}}]}");
        FacebookInterface.setGetUnauthorizedFriendsCallback(12);
        FacebookInterface.getUnauthorizedFriends("50");
        settle();
        // Each friend is flattened: the nested picture.data.url becomes a top-level url field.
        assertEquals(asList("[{\"id\":\"1\",\"name\":\"Ann\",\"url\":\"u1\"}]"), luaGot(12));
    }

    @Test
    public void inviteHandsRequestIdAndRecipientsToLua() {
        FacebookInterface.setSendInvitesCallback(13);
        FacebookInterface.sendInvites("d", "11,22", "T", "M");
        ShadowActivity.IntentForResult screen = screenAfterSettle();
        // The comma-separated recipients pass through unchanged as the "to" extra.
        assertEquals("11,22", screen.intent.getStringExtra("to"));
        answer(screen, Activity.RESULT_OK, new Intent().putExtra("request", "r9")
                .putStringArrayListExtra("to", new ArrayList<>(asList("11", "22"))));
        // The returned recipient list is joined back with commas into toIds.
        assertEquals(asList("{\"requestId\":\"r9\",\"toIds\":\"11,22\"}"), luaGot(13));
    }

    @Test
    public void shareReportsSuccess() {
        FacebookInterface.setShareFeedCallback(14);
        FacebookInterface.shareFeed("{\"link\":\"https://example.com/a\"}");
        ShadowActivity.IntentForResult screen = screenAfterSettle();
        assertEquals("https://example.com/a", screen.intent.getStringExtra("link"));
        answer(screen, Activity.RESULT_OK, new Intent());
        assertEquals(asList("success"), luaGot(14));
    }

    @Test
    public void requestIdIsReadAndDeleted() {
        AccessToken.setCurrentAccessToken(new AccessToken("tokA"));
        FacebookInterface.setGetRequestIdCallback(15);
        GraphRequest.setResponse("me/apprequests", HttpMethod.GET, "{\"data\":[{\"id\":\"5\",\"data\":\"gift\"}]}");
        FacebookInterface.getRequestId();
        settle();
        GraphRequest.setResponse("me/apprequests", HttpMethod.GET, "{\"data\":[]}");
        FacebookInterface.getRequestId();
        settle();
        // A request in the answer gives its id and data, while an empty list gives "{}".
        assertEquals(asList("{\"requestId\":\"5\",\"requestData\":\"gift\"}", "{}"), luaGot(15));
        GraphRequest.setResponse("5", HttpMethod.DELETE, "{\"success\":true}");
        FacebookInterface.deleteRequestId("5");
        settle();
        // The delete's response is logged under FacebookBean.SIG.
        assertTrue(logs(FacebookBean.SIG).contains("deleteRequestId ret={\"success\":true}"));
    }

    @Test
    public void messengerShareShowsTheLink() {
        FacebookInterface.sendMessengerMsg("https://example.com/m");
        assertEquals("https://example.com/m", screenAfterSettle().intent.getStringExtra("link"));
    }

    @Test
    public void appEventsAreLogged() {
        // Activation is logged at startup, before the test body runs, so it is checked before the
        // log is cleared.
        assertTrue(logs("AppEventsLogger").contains("activateApp com.jaltarix.nkgame"));
        ShadowLog.clear();
        // The amount 4999 is logged as 49.99 THB, that is, divided by 100.
        FacebookInterface.logPurchasedEventTHB("p1", 4999);
        FacebookInterface.logCustomEvent("ev", "d");
        FacebookInterface.logAchievedLevelEvent("5");
        FacebookInterface.logCompletedRegistrationEvent("fb");
        FacebookInterface.logCompletedTutorialEvent();
        FacebookInterface.logUnlockedAchievementEvent("a");
        // an empty and a short record are skipped; a bad amount ends the list
        FacebookInterface.logSpendCreditsEvent("coin,item,42,3.5;;gem,boost;gem,b,7,x;late,t,1,2");
        settle();
        // Records are split by ';' and fields by ','. "coin,item,42,3.5" logs value 3.5 with
        // content id 42, type item and description coin, while "gem,b,7,x" stops the list, so
        // "late" is never logged.
        assertEquals(asList("purchase 49.99 THB {fb_content_id=p1}",
                "event ev {fb_description=d}",
                "event fb_mobile_level_achieved {fb_level=5}",
                "event fb_mobile_complete_registration {fb_registration_method=fb}",
                "event fb_mobile_tutorial_completion {}",
                "event fb_mobile_achievement_unlocked {fb_description=a}",
                "event fb_mobile_spent_credits value=3.5 {fb_content_id=42, fb_content_type=item, fb_description=coin}"),
                logs("AppEventsLogger"));
    }

    @Test
    public void failedResultsReachLuaAndCancelledOnesNothing() {
        FacebookInterface.setLoginCallback(11);
        FacebookInterface.login();
        // A result carrying an "error" extra gives "fail", and a cancelled screen gives nothing.
        answer(screenAfterSettle(), Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        FacebookInterface.login();
        answer(screenAfterSettle(), Activity.RESULT_CANCELED, null);
        assertEquals(asList("fail"), luaGot(11));

        FacebookInterface.setSendInvitesCallback(13);
        FacebookInterface.sendInvites("d", "11", "T", "M");
        answer(screenAfterSettle(), Activity.RESULT_OK, new Intent().putExtra("error", "x"));
        assertEquals(asList("fail"), luaGot(13));

        FacebookInterface.setShareFeedCallback(14);
        FacebookInterface.shareFeed("{\"link\":\"https://example.com/a\"}");
        answer(screenAfterSettle(), Activity.RESULT_OK, new Intent().putExtra("error", "x"));
        // A share failure answers "failed", not "fail".
        assertEquals(asList("failed"), luaGot(14));

        AccessToken.setCurrentAccessToken(new AccessToken("tokA"));
        // Null graph answers make both queries report "fail".
        GraphRequest.setResponse("me/invitable_friends", HttpMethod.GET, null);
        GraphRequest.setResponse("me/apprequests", HttpMethod.GET, null);
        FacebookInterface.setGetUnauthorizedFriendsCallback(12);
        FacebookInterface.setGetRequestIdCallback(15);
        FacebookInterface.getUnauthorizedFriends("50");
        FacebookInterface.getRequestId();
        settle();
        assertEquals(asList("fail"), luaGot(12));
        assertEquals(asList("fail"), luaGot(15));
    }
}
