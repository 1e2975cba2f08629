/*
 * Wraps the Facebook SDK login and link-sharing flow for one activity. The constructor creates a
 * CallbackManager and registers a login callback on it. The hosting activity must forward its
 * onActivityResult here so that login and share results reach their callbacks. login() asks for
 * the publish permission and reports through OnLoginListener. postWall() opens a share dialog only
 * when an access token already exists, and reports the outcome through OnPostWallListener. Each
 * listener sits in a field, so a later call replaces the earlier listener.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

public class FacebookManager {
    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

    // パーミッション
    private static final List<String> PERMISSIONS_POST_WALL = Arrays.asList("publish_actions");

    private enum PendingAction {
        NONE,
        POST_WALL
    }

    private Activity mActivity;
    private ProgressDialog mProgressDlg = null;
    private CallbackManager mCallbackManager;
    private OnLoginListener mLoginListener;
    private String mPostText = null;
    /**
     * Records the action doAction is carrying out; it is set only after an access token has been
     * found.
     */
    private PendingAction mPendingAction = PendingAction.NONE;
    private OnPostWallListener mPostWallListener = null;

    /**
     * savedInstanceState is accepted but never read. The login callback is registered on the
     * shared LoginManager against this instance's CallbackManager.
     */
    public FacebookManager(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager,new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // instanceof is false for null, so this works as a null check on the listener
                // stored by login().
                if (mLoginListener instanceof OnLoginListener) {
                    mLoginListener.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                if (mLoginListener instanceof OnLoginListener) {
                    mLoginListener.onCancel();
                }
            }
            @Override
            public void onError(FacebookException exception) {
                if (mLoginListener instanceof OnLoginListener) {
                    mLoginListener.onError();
                }
            }
        });
    }

    public void login(OnLoginListener listener) {
        mLoginListener = listener;
        // The result comes back through onActivityResult, so the activity must forward it for the
        // callback registered in the constructor to fire.
        LoginManager.getInstance().logInWithPublishPermissions(
                mActivity,
                PERMISSIONS_POST_WALL);
    }

    /**
     * True only when the SDK holds no current access token; granted permissions are not checked.
     */
    public boolean isNeedAuth() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return (accessToken == null) ? true : false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With no access token nothing happens and the listener is never called, so callers should
     * check isNeedAuth() and log in first.
     */
    public void postWall(String text, OnPostWallListener listener) {
        mPostText = text;
        mPostWallListener = listener;
        doAction(PendingAction.POST_WALL);
    }

    private void postWallPrivate() {
        // onStart fires before the dialog is shown, whatever the share's later outcome.
        if (mPostWallListener != null) {
            mPostWallListener.onStart();
        }

        String url = "https://diary.example/share";
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();

        // The share callback is registered on the same CallbackManager, so it also depends on
        // onActivityResult being forwarded.
        ShareDialog shareDialog = new ShareDialog(mActivity);
        shareDialog.show(content);
        shareDialog.registerCallback(mCallbackManager  ,new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (mPostWallListener != null) {
                    mPostWallListener.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                if (mPostWallListener != null) {
                    mPostWallListener.onError();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (mPostWallListener != null) {
                    mPostWallListener.onError();
                }
            }
        });
    }

    private void doAction(PendingAction pendingAction) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Without a token the action is dropped silently, and mPendingAction keeps its old value.
        if (accessToken == null) {
            return;
        }

        mPendingAction = pendingAction;
        List<String> permissions = null;
        if (mPendingAction == PendingAction.POST_WALL) {
            permissions = PERMISSIONS_POST_WALL;
        }

        if (permissions == null) {
            return;
        }

        // hasPublishPermission returns true for any list, so once a token exists POST_WALL goes
        // straight to postWallPrivate.
        if (hasPublishPermission(permissions)) {
            if (mPendingAction == PendingAction.POST_WALL) {
                postWallPrivate();
            }
        } else {
            LoginManager.getInstance().logInWithReadPermissions(mActivity, permissions);
        }
    }

    private boolean hasPublishPermission(List<String> permissions) {
        return true;
    }

    /**
     * Callbacks for postWall: onStart before the share dialog opens, then onSuccess, or onError
     * for both failure and cancellation.
     */
    public interface OnPostWallListener
    {
        void onStart();
        void onSuccess();
        void onError();
    }

    public interface OnLoginListener
    {
        void onSuccess();
        void onCancel();
        void onError();
    }

    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {

            mPostWallListener.onError();
        }

        @Override
        public void onSuccess(Sharer.Result result) {

            mPostWallListener.onSuccess();
        }

    };
}
