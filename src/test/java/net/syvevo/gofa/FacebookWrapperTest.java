/*
 * Drives FacebookWrapper as the engine would and checks the results it reports. Each test starts
 * with no active session and a freshly set-up game screen. The engine's private entry points are
 * called by reflection, and callbacks posted to the main looper are run by idling it. Reports come
 * back as logged "FacebookWrapper.signal..." calls, filtered by the F prefix.
 */
package net.syvevo.gofa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.*;

import java.lang.reflect.*;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class FacebookWrapperTest
{
	/**
	 * Every result the wrapper reports starts with this prefix, followed by the event name and its
	 * arguments.
	 */
	private static final String F = "FacebookWrapper.signal";
	private MainActivity game;

	private static List<String> calls()
	{
		return Engine.calls(F);
	}

	@Before
	public void start() throws Exception
	{
		// Clears any session left by an earlier test, so each test starts logged out.
		Session.setActiveSession(null);
		game = Game.start().get();
	}

	/** The engine calls these private methods through JNI. */
	private static void engineCalls(String method) throws Exception
	{
		Method m = FacebookWrapper.class.getDeclaredMethod(method);
		m.setAccessible(true);
		m.invoke(null);
	}

	private static Object field(Class<?> c, Object o, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Facebook's login activity, once the session's OPENING callback has run. */
	private IntentForResult loginActivity()
	{
		// The login activity is started from a callback posted to the main looper, so the looper
		// must be idled first. Without this, the method would return null.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(game).getNextStartedActivityForResult();
	}

	private void cancel(IntentForResult login)
	{
		// A cancelled result is expected to arrive as LoginFailed with code 0.
		shadowOf(game).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(F + "LoginFailed(0)"), calls());
	}

	@Test
	public void loginAsksFacebookWithThePermissionsAndReportsFailure() throws Exception
	{
		FacebookWrapper.setReadPermissions(new String[] {"public_profile", "user_friends"});
		FacebookWrapper.login();
		IntentForResult login = loginActivity();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		Object request = login.intent.getSerializableExtra("request");
		// The requested permissions are a private field of the serialized request, so they are
		// read by reflection.
		assertEquals(List.of("public_profile", "user_friends"), field(request.getClass(), request, "permissions"));
		cancel(login);
	}

	@Test
	public void inviteWithoutSessionLogsInFirstAndAFailedLoginDropsIt() throws Exception
	{
		// With no session, an invite request opens login first and is marked pending until login
		// succeeds or fails.
		engineCalls("sendRequestDialog");
		IntentForResult login = loginActivity();
		assertNotNull(login);
		assertEquals(true, field(FacebookWrapper.class, null, "isInviteRequestPending"));
		cancel(login);
		assertEquals(false, field(FacebookWrapper.class, null, "isInviteRequestPending"));
	}

	@Test
	public void openSessionLogsInAtOnceRequestsAndLogsOut() throws Exception
	{
		// The session is opened from an existing token, so login has nothing to ask and reports
		// success at once without starting an activity.
		Session.openActiveSessionWithAccessToken(game, AccessToken.createFromExistingAccessToken("token", null, null,
				AccessTokenSource.TEST_USER, List.of("public_profile")), null);
		FacebookWrapper.login();
		assertNull(loginActivity());
		assertEquals(List.of(F + "LoginSuccessful()"), calls());

		Engine.clear();
		engineCalls("fetchUserData");
		engineCalls("requestFriends");
		// without Facebook's service both fail with the SDK's connection error code, -1
		for (int i = 0; i < 1000 && calls().size() < 2; ++i)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(calls().containsAll(List.of(F + "FetchUserdataFailed(-1)",
				F + "FriendListError(-1)")));

		Engine.clear();
		FacebookWrapper.logout();
		assertTrue(Session.getActiveSession().isClosed());
		// A session made afterwards starts in CREATED, which shows that logout left no cached
		// token to reopen with.
		assertEquals(SessionState.CREATED, new Session(game).getState()); // no token is kept
		assertEquals(List.of(F + "LogoutSuccessful()"), calls());
	}

	@Test
	public void withoutSessionNoRequestsAndLogoutClosesANewOne() throws Exception
	{
		var executor = Settings.getExecutor();
		List<Runnable> requests = new ArrayList<>();
		// Requests are captured in a list instead of running. The original executor is put back
		// before asserting, so a failure cannot leave it replaced.
		Settings.setExecutor(requests::add);
		engineCalls("fetchUserData");
		engineCalls("requestFriends");
		Settings.setExecutor(executor);
		// An empty list shows that, without a session, neither call even queued a request.
		assertEquals(0, requests.size());
		// Logout still ends with a closed active session and reports success, even though none was
		// open before.
		FacebookWrapper.logout();
		assertTrue(Session.getActiveSession().isClosed());
		assertEquals(List.of(F + "LogoutSuccessful()"), calls());
	}
}
