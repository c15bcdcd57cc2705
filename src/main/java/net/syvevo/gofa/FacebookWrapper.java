/*
 * Wraps the Facebook SDK's Session API for native code: Java methods open, close and query the
 * active session, and results return through the native signal methods at the end. Login runs from
 * login to openSessionWithAllowLoginUi to Session.openActiveSession, whose status callback lands
 * in onLoginCallback. All state is static and shared: the activity from onCreate, the read
 * permissions used when a session opens, and isInviteRequestPending. That flag lets
 * sendRequestDialog log in first and show the invite dialog once login succeeds. onCreate must run
 * before login, logout or the dialogs, since they all use the stored activity.
 */
package net.syvevo.gofa;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.List;

import net.syvevo.ae3.AE3Activity;

public class FacebookWrapper {

	private static AE3Activity activity;
	/**
	 * Null until setReadPermissions runs. It is handed unchanged to openActiveSession when a
	 * session opens.
	 */
	private static List<String> permissionList;
	/**
	 * Set when an invite is requested without an open session. It is cleared by onCreate, by a
	 * failed login, or just before the dialog is shown after a successful login.
	 */
	private static boolean isInviteRequestPending = false;

	private static final String PROFILEPIC_URL_FORMAT =
            "https://graph.facebook.com/v2.3/%s/picture?type=square";

	/**
	 * True for null, an empty string, or whitespace only. For example, "  " gives true and " a"
	 * gives false at its second character.
	 */
	public static boolean isBlank(String str) {
		int strLen;
		if (str == null || (strLen = str.length()) == 0) {
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

    /**
     * Throwing here blocks instantiation even through reflection, since only the static members
     * are meant to be used.
     */
    private FacebookWrapper(){
        throw new AssertionError();
    }

    /**
     * To be called in the activity's onCreate()
     *
     * @param activity the activity used for sessions and dialogs
     */
    public static void onCreate(AE3Activity activity) {
		MainActivity.Log("FacebookWrapper::onCreate()");

        assert (activity != null);
        // assert is normally disabled on Android, so this check is what actually rejects a null
        // activity.
        if (activity == null) {
            throw new NullPointerException("activity must be set");
        }
        FacebookWrapper.activity = activity;
		// Clears any invite left pending from an earlier activity so a later login does not pop
		// the dialog unasked.
		isInviteRequestPending = false;

    }

    public static void setReadPermissions (String[] readPermissions) {
        // Arrays.asList gives a fixed-size list backed by the caller's array, so later writes to
        // that array show up in the stored permissions.
        setReadPermissions( Arrays.asList(readPermissions) );
    }

    public static void setReadPermissions (List<String> readPermissions) {
        // An already opened session is asked for the new permissions right away
        MainActivity.Log("FacebookWrapper::setReadPermissions() -> ");
        permissionList = readPermissions;

        // With an open session the new permissions are requested at once. Otherwise they are only
        // stored and apply when the next session opens.
        if( Session.getActiveSession() != null
				&& Session.getActiveSession().isOpened() )
        {
            Session.getActiveSession().requestNewReadPermissions(new Session.NewPermissionsRequest(activity, permissionList));
        }
    }

    /**
     * To be called from inside the Activity's onActivityResult function
     */
    public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
    	MainActivity.Log("FacebookWrapper::onActivityResult()");

        // Forwards the result to the active session so a login or permission flow started through
        // it can complete. Without a session the result is ignored.
        if( Session.getActiveSession() != null )
        {
            Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * performs the Facebook login
     */
	public static void login() {
		MainActivity.Log("FacebookWrapper::login()");

		assert (activity != null);
		if (activity == null) {
            throw new NullPointerException("activity must be set");
        }

        // Passing true allows the SDK to show its login UI if no cached token can open the session
        // silently.
        openSessionWithAllowLoginUi(true);
    }

    private static void openSessionWithAllowLoginUi(boolean allowLoginUi) {
        MainActivity.Log("FacebookWrapper::openSessionWithAllowLoginUi()");

        // If already logged in, report success right away
        if( Session.getActiveSession() != null && Session.getActiveSession().isOpened() ) {
            signalLoginSuccessful();
            return;
        }

        // The callback can fire more than once as the session state changes. Each call goes to
        // onLoginCallback.
        Session.openActiveSession(activity, allowLoginUi, permissionList, new Session.StatusCallback() {
            public void call(Session session, SessionState state, Exception exception) {
                onLoginCallback(session, state, exception);
            }
        });

    }

	public static void logout() {
		MainActivity.Log("FacebookWrapper::logout()");

		// close
		Session session = Session.getActiveSession();
		// Either branch closes a session and clears its cached token. The else branch first
		// creates an active session on the activity, so a later getActiveSession is non-null and
		// any stored token is cleared.
		if (session != null) {
			session.closeAndClearTokenInformation();
		} else {
			// Make sure there is an active session
			session = new Session(activity);
			// Native code is told logout succeeded in both branches, with no check of the outcome.
			Session.setActiveSession(session);
			session.closeAndClearTokenInformation();
		}

		// and tell the native environment
		signalLogoutSuccessful();
	}

	/**
	 * callback of the session opened in openSessionWithAllowLoginUi()
	 */
	private static void onLoginCallback(Session session, SessionState state, Exception exception) {
		MainActivity.Log("FacebookWrapper::onLoginCallback() " + state.name());

		// Any exception, a missing session or a closed one counts as failure with code 0 and drops
		// a pending invite. States that are neither closed nor open, with no exception, signal
		// nothing.
		if( exception != null || session == null || session.isClosed() )
		{
			signalLoginFailed(0);
			isInviteRequestPending = false;
			if(exception != null)
				MainActivity.Log(exception.getMessage());
		}
		else if( state.isOpened() )
		{
			signalLoginSuccessful();
			// Completes the invite that sendRequestDialog deferred until login. The flag is
			// cleared first, so the dialog opens once.
			if (isInviteRequestPending) {
				isInviteRequestPending = false;
				sendRequestDialog();
			}
		}
	}

	/**
	 * fetch userdata from Facebook
	 */
	private static void fetchUserData() {
        MainActivity.Log("FacebookWrapper::fetchUserData()");

        // check if a valid session exists
        if( Session.getActiveSession() == null || !Session.getActiveSession().isOpened() )
        {
            // Without an open session the fetch is skipped and no signal is sent, so native code
            // gets neither success nor failure.
            return;
        }

        // The request is built on the UI thread and run with executeAsync, so the callback below
        // fires later.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Request request = Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        // There are three outcomes: success with id, name, picture URL and the
                        // session's access token; a null user, reported as failure 0; or the
                        // response's error code.
                        if( response.getError() == null )
                        {
                            if( user != null ) {
                                signalFetchUserdataSuccessful(
                                        user.getId(),
                                        user.getName(),
                                        getProfilePictureUrl(user.getId()),
                                        response.getRequest().getSession().getAccessToken());
                            }
                            else
                                signalFetchUserdataFailed(0);
                        }
                        else
                            signalFetchUserdataFailed(response.getError().getErrorCode());
                    }
                });
                request.executeAsync();
            }
        });
	}

	/**
	 * request a list of friends from Facebook
	 */
	private static void requestFriends() {
        MainActivity.Log("FacebookWrapper::requestFriends()");

        // check if a valid session exists
        if( Session.getActiveSession() == null || !Session.getActiveSession().isOpened() )
         return;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                Request request = Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {
                    @Override
                    public void onCompleted(List<GraphUser> users, Response response) {

                        if( response.getError() == null )
                        {
                            // The array is sized to the friend list, so an empty list is still
                            // signalled as success with a zero-length array.
                            FacebookUser [] friendArray = new FacebookUser[users.size()];

                            if( users.size() > 0 )
                            {
                                int i=0;
                                for( GraphUser user : users )
                                    friendArray[i++] = new FacebookUser(user.getId(), user.getName(),getProfilePictureUrl(user.getId()));
                            }

                            signalFriendList(friendArray);
                        }
                        else
                            signalFriendListError(response.getError().getErrorCode());
                    }
                });

                request.executeAsync();
            }
        });
	}

	private static String getProfilePictureUrl(final String profileId) {
		// A blank id throws InvalidParameterException instead of building a URL with an empty id
		// slot.
		if(isBlank(profileId)) {
			throw new InvalidParameterException("profileId is not allowed to be blank");
		}
	    // The profile id fills the single %s in the format. For example, id "123" yields the Graph
	    // API square picture URL for user 123.
	    return String.format(PROFILEPIC_URL_FORMAT, profileId);
	}

	/**
	 * Shows the invite dialog, logging in first if needed
	 */
	private static void sendRequestDialog() {
        MainActivity.Log("FacebookWrapper::sendRequestDialog()");

		// check if a valid session exists
        if( Session.getActiveSession() == null || !Session.getActiveSession().isOpened() )
        {
			// Without an open session the invite is deferred. login opens one, and onLoginCallback
			// calls this method again on success.
			isInviteRequestPending = true;
            login();
		}
		else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Bundle params = new Bundle();
                    params.putString("message", "Join me in Galaxy On Fire Alliances!");
                    // app_non_users limits the request picker to friends who do not use the app
                    // yet.
                    params.putString("filters", "app_non_users");

                    WebDialog requestsDialog = (
                            new WebDialog.RequestsDialogBuilder(activity,
                                    Session.getActiveSession(),
                                    params))
                            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                                @Override
                                public void onComplete(Bundle values,
                                                       FacebookException error) {
                                    if (error != null) {
                                        if (error instanceof FacebookOperationCanceledException) {
                                            Toast.makeText(activity.getApplicationContext(),
                                                    "Request cancelled",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(activity.getApplicationContext(),
                                                    "Network Error",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        final String requestId = values
                                                .getString("request");
                                        // A dialog with no error but no request id means the user
                                        // closed it without sending, so it is reported as
                                        // cancelled.
                                        if (requestId != null) {
                                            Toast.makeText(activity.getApplicationContext(),
                                                    "Request sent",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(activity.getApplicationContext(),
                                                    "Request cancelled",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                            }).build();

                    requestsDialog.show();
                }
            });
		}
	}

	/**
	 * These are implemented natively and carry each result back to the native side. The error
	 * codes are the Graph API error codes, or 0 where no response error exists.
	 */
	private native static void signalLoginSuccessful();
	private native static void signalLoginFailed(int errorCode);
	private native static void signalLogoutSuccessful();
	private native static void signalFetchUserdataSuccessful(String id, String name, String pictureUrl, String accessToken);
	private native static void signalFetchUserdataFailed(int errorCode);
	private native static void signalFriendList(FacebookUser[] friends);
	private native static void signalFriendListError(int errorCode);
}
