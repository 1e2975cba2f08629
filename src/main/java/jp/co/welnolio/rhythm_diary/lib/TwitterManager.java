/*
 * Wraps twitter4j for a two-step OAuth sign-in, for keeping the resulting access token and secret
 * in default shared preferences, and for posting a status with them. startOAuth must run before
 * setOAuthCallbackIntent on the same instance, because the OAuthAuthorization and request token it
 * stores in fields are reused for the access-token exchange. Each network step runs in an
 * AsyncTask and reports through OnResultListener. onStart comes from onPreExecute; onSuccess or
 * onError with an ERROR_TYPE code comes from onPostExecute on the UI thread. isNeedAuth and
 * removeAuth work on the stored token pair without an instance.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterManager {

    /**
     * Result codes passed to onError; NONE is used only inside postTweet to mean the post went
     * through.
     */
    public static final int ERROR_TYPE_NONE = -1;
    public static final int ERROR_TYPE_NEED_AUTH = 0;
    public static final int ERROR_TYPE_TWEET_DUPLICATE = 1;
    public static final int ERROR_TYPE_CANCEL = 2;
    public static final int ERROR_TYPE_OTHER = 3;
    
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY"; 
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    /**
     * Preference keys for the access token pair; the pair counts as stored only when both are
     * present.
     */
    private static final String PREF_TOKEN = "twitter_token";
    private static final String PREF_TOKEN_SECRET = "twitter_token_secret";
    /**
     * Scheme of the callback URL; incoming intents are accepted only if their URI starts with it.
     */
    private static final String CALLBACK_SCHEME = "rhythmnote";

    private Activity mTargetActivity;
	private OAuthAuthorization mOAuth = null;
	private RequestToken mReqToken = null;
    /**
     * Set by startOAuth from the browsers that can open the authorization URL; TwitterAuthActivity
     * reads it through getLaunchBrowserCount.
     */
    private int mLaunchBrowserCount = 0;
	
    public static boolean isNeedAuth(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String token = pref.getString(PREF_TOKEN, null);
		String tokenSecret = pref.getString(PREF_TOKEN_SECRET, null);
		
		// A missing token or a missing secret alone is enough to need sign-in again.
		return (token == null || tokenSecret == null);
	}
	
    /**
     * commit writes synchronously, so isNeedAuth returns true as soon as this returns.
     */
    public static void removeAuth(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context)
		.edit()
		.remove(PREF_TOKEN)
		.remove(PREF_TOKEN_SECRET)
		.commit();
	}
    
    public interface OnResultListener {
        void onStart();
        void onSuccess();
        void onError(int errorType);
    };

    public TwitterManager(Activity activity) {
    	mTargetActivity = activity;
    }


    /**
     * [OAuth認証]
     * 認証情報を取得する
     *
     * @access public
     * @return void
     */
    public void startOAuth(final OnResultListener listener) {

		ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(CONSUMER_KEY)
        .setOAuthConsumerSecret(CONSUMER_SECRET)
        .setUseSSL(true);

        mOAuth = new OAuthAuthorization(builder.build());

        new AsyncTask<Object, Integer, String>(){
        	@Override
        	protected void onPreExecute() {
        		if(listener != null) {
        			listener.onStart();
        		}
        	}
    		@Override
    		protected String doInBackground(Object... args) {
    			try{
                    String callbackUrl = String.format("%s://%s.%s", CALLBACK_SCHEME, mTargetActivity.getPackageName(), mTargetActivity.getClass().getSimpleName());
    				mReqToken = mOAuth.getOAuthRequestToken(callbackUrl);
    			}
    			catch (TwitterException e) {
    				e.printStackTrace();
                    return null;
    			}
                
                // mReqToken stays in the field because setOAuthCallbackIntent needs it for the
                // access-token exchange.
                return mReqToken.getAuthorizationURL();
    		}
    		
    		@Override
    		protected void onPostExecute(String authUrl) {
    			
                // A null URL means the request-token call threw; the browser is not opened.
                if(authUrl == null){
        			if(listener != null) {
        				listener.onError(ERROR_TYPE_OTHER);
        			}
        			return;
                }
                /* セキュアな認証ページを開くためにURLを http -> https に変更 */
                authUrl = authUrl.replace("http://", "https://");
        		
                // onSuccess here only means the authorization URL is ready; the user has not
                // signed in yet.
                if(listener != null) {
                	listener.onSuccess();
                }
                
                PackageManager pm = mTargetActivity.getPackageManager();
                Intent i = new Intent("android.intent.action.VIEW", Uri.parse(authUrl));
                List<ResolveInfo> resolveInfo = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
                // For each activity that can view the URL, a package with preferred activities
                // sets the count to 1 and ends the loop; otherwise the count goes up by one. With
                // two matching browsers and no preferences the count is 2; if the first one has a
                // preference it is 1.
                for (int cnt = 0; cnt < resolveInfo.size(); cnt++) {
                    ActivityInfo info = resolveInfo.get(cnt).activityInfo;
                    ArrayList<IntentFilter> filters = new ArrayList<IntentFilter>();
                    List<ComponentName> prefActivities = new ArrayList<ComponentName>();
                    pm.getPreferredActivities(filters, prefActivities, info.packageName);
                    if(prefActivities.size() > 0) {
                    	mLaunchBrowserCount = 1;
                    	break;
                    }
                    mLaunchBrowserCount++;
                }

                /* ブラウザでOAuth認証ページを開く */
                mTargetActivity.startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse(authUrl)), 0);
            }
    	}.execute();
    }
    
    public int getLaunchBrowserCount() {
    	return mLaunchBrowserCount;
    }
    
    
    /**
     * OAuth認証のコールバックURLからintent受け取る時のコールバック
     *
     * @access public
     * @param Intent intent 
     * @return void
     */
    public void setOAuthCallbackIntent(Intent intent, final OnResultListener listener) {
 		Uri intentUri = intent.getData();
 		// Intents with no data or another scheme are dropped without calling the listener.
 		if(intentUri == null || intentUri.toString().startsWith(CALLBACK_SCHEME) == false) {
 			return;
 		}

 		final String strOAuthVerifier = intentUri.getQueryParameter("oauth_verifier");
         // A callback without oauth_verifier is reported as ERROR_TYPE_CANCEL and no exchange is
         // attempted.
         if(strOAuthVerifier == null) {
 			listener.onError(ERROR_TYPE_CANCEL);
 		}else{
 	        new AsyncTask<Object, Integer, AccessToken>(){
 	        	@Override
 	        	protected void onPreExecute() {
 	        		if(listener != null) {
 	        			listener.onStart();
 	        		}
 	        	}
 	    		@Override
 	    		protected AccessToken doInBackground(Object... args) {
 	    			try{
 	    				// Reuses mOAuth and mReqToken from startOAuth together with the verifier
 	    				// from the callback URL.
 	    				return mOAuth.getOAuthAccessToken(mReqToken, strOAuthVerifier);
 	    			}
 	    			catch (TwitterException e){
 	    				e.printStackTrace();
                         return null;
 	    			}
 	    		}

 	    		@Override
 	    		protected void onPostExecute(AccessToken accessToken) {
 	    			if(accessToken == null) {
 	        			if(listener != null) {
 	        				listener.onError(ERROR_TYPE_OTHER);
 	        			}
 	    			}else{
 	    		        // Saved before onSuccess, so postTweet and isNeedAuth already see the new
 	    		        // pair when the listener runs.
 	    		        PreferenceManager.getDefaultSharedPreferences(mTargetActivity)
 	    		        .edit()
 	    		        .putString(PREF_TOKEN, accessToken.getToken())
 	    		        .putString(PREF_TOKEN_SECRET, accessToken.getTokenSecret())
 	    		        .commit();

 	    		        if(listener != null) {
 	    					listener.onSuccess();
 	    				}
 	    			}
 	    		}
 	    	}.execute();
 		}
     }

    
    /**
     * Tweet投稿
     *
     * @access public
     * @param strTweet ツイート内容
     * @param listener リスナー
     * @return void
     */
    public void postTweet(final String strTweet, final OnResultListener listener) {
        // Without a stored pair, postTweet reports ERROR_TYPE_NEED_AUTH at once and does no
        // network work.
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mTargetActivity);
        final String token = pref.getString(PREF_TOKEN, null);
        final String tokenSecret = pref.getString(PREF_TOKEN_SECRET, null);
        if(token == null || tokenSecret == null) {
        	if(listener != null) {
                listener.onError(ERROR_TYPE_NEED_AUTH);
            }
            return;
        }
        
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(CONSUMER_KEY)
        .setOAuthConsumerSecret(CONSUMER_SECRET)
        .setOAuthAccessToken(token)
        .setOAuthAccessTokenSecret(tokenSecret)
        .setUseSSL(true);
        
        final Twitter twitter = new TwitterFactory(builder.build()).getInstance();
        new AsyncTask<Object, Object, Integer>() {
        	
        	@Override
        	protected void onPreExecute() {
        		if(listener != null) {
                    listener.onStart();
                }
        	}
        	
            @Override
            protected Integer doInBackground(Object... arg0) {
            	
            	try {
                    // Any failure to verify the stored credentials is reported as
                    // ERROR_TYPE_NEED_AUTH, and no post is tried.
                    twitter.verifyCredentials();
                } catch (TwitterException te) {
                    return ERROR_TYPE_NEED_AUTH;
                }
                
                try {
                    twitter.updateStatus(strTweet);
                } catch (TwitterException te) {
                    // A 403 from the post is reported as a duplicate tweet; every other failure
                    // becomes ERROR_TYPE_OTHER.
                    if(te.getStatusCode() == 403){
                        return ERROR_TYPE_TWEET_DUPLICATE;
                    }
                    return ERROR_TYPE_OTHER;
                }
                
                return ERROR_TYPE_NONE;
            }
            
            @Override
            protected void onPostExecute(Integer result) {
            	// The boxed result is unboxed for this comparison; any code other than NONE goes
            	// to onError unchanged.
            	if(result != ERROR_TYPE_NONE) {
            		if(listener != null) {
                        listener.onError(result);
                    }
                }else{
                	if(listener != null) {
                        listener.onSuccess();
                    }
                }
            }
            
        }.execute();
   }
}
