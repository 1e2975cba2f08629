/*
 * Manages a Play Billing subscription and a carrier-billing check, keeping the outcome as boolean
 * flags in the default SharedPreferences: one per subscription id from BillingHelper, plus
 * PREF_PAYED_MONTHLY_BELLING_CARRIER. updateInventory and restore connect the BillingClient once,
 * load SkuDetails for the subscription ids, then query owned purchases, acknowledge unacknowledged
 * ones and rewrite the flags. startPurchase needs those details, and its result arrives later
 * through onPurchasesUpdated. isPaid and the other getters only read stored flags, so they reflect
 * the last completed update. dispose ends the connection, and a later update or restore builds a
 * new client.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 月定課金を行います。Developer Consoleにて、あらかじめ定義済みの月定アイテムを購入する処理です。
 */
public class MonthlyBelling implements PurchasesUpdatedListener {
	// アイテムID：google
	private static final String ITEM_NAME = "monthly_01";
	private static final String ITEM_PRICE_CURRENCY = "JPY";
	public static final String KEY_MONTHLY_BELLING = "monthly_01";
	public static final String KEY_MONTHLY_BELLING_V2 = "monthly_400";
	public static final String KEY_MONTHLY_BELLING_S = "monthly_s";
	public static final String KEY_MONTHLY_BELLING_S_V2 = "monthly_400_bo";
	
	// アイテムID：carrier
	public static final String PREF_PAYED_MONTHLY_BELLING_CARRIER = "monthly_02";

	private BillingClient mBillingClient;					// 課金処理クライアント
    private Context mContext;								// コンテキスト
    private OnPurchaseResultListener mOnPurchaseResultListener;	// リスナー
    /**
     * Product that getPrice and launchBillingFlow look for in mSkuDetailsList.
     */
    private String mSkuId = null;							// SKUアイテムID
    /**
     * Null until a SkuDetails query succeeds; startPurchase uses null to decide whether details
     * must be loaded first.
     */
    private List<SkuDetails> mSkuDetailsList; 		// SKU関連アイテム情報リスト
    /**
     * Set only after onBillingSetupFinished reports OK and cleared by dispose; while true, updates
     * skip startConnection and query directly.
     */
    private boolean	mIsStartConnection = false;		// 通信接続済みフラグ

	private static final String PREF_HASH_CARRIER = "carrier_hash";
	private static final String PREF_PAY_HASH_CARRIER	= "carrier_pay_hash";
	private static final String PREF_PAY_TYPE_CARRIER	= "carrier_pay_type";
	/**
	 * Static; written by the carrier task's background thread, then read in onPostExecute to store
	 * the carrier flag.
	 */
	private static boolean mIsPaidCarrier = false;

	//課金後、処理結果のリスナー

	/**
	 * 月定プランの購入結果（成功/エラー）を受け取るリスナーです。<br>
	 * <ul>
	 * <li>onSuccess	指定したアイテムを購入できた場合にコールされます</li>
	 * <li>onError		購入処理に失敗した場合にコールされます</li>
	 * </ul>
	 *
	 */
	public interface OnPurchaseResultListener {
		
		/**
		 * 購入に成功した場合に処理を委譲します。
		 */
		void onSuccess();

		/**
		 * 購入に失敗した場合に処理を委譲します。
		 */
		void onError();
	}
	
	/**
	 * 購入状態の更新結果を受け取るリスナーです。<br>
	 *
	 */
	public interface OnUpdateInventoryListener {

		/**
		 * 購入状態を取得できた場合の処理
		 */
		void onSuccess();

		/**
		 * 処理に異常が発生した場合の処理
		 */
		void onError();

		/**
		 * 処理開始
		 */
		void onStart();
	}
	
	/**
	 * MonthlyBellingクラスのコンストラクタ
	 * @param context コンテキスト
	 */
	public MonthlyBelling( final Context context ) {
		// The application context is kept, so the client and preference reads do not hold on to
		// the calling Activity.
		mContext = context.getApplicationContext();
		mBillingClient = createBillingClient(mContext);
		// Without an id argument the product to buy is KEY_MONTHLY_BELLING_V2.
		mSkuId = KEY_MONTHLY_BELLING_V2;
	}

	public MonthlyBelling(final Context context, String skuId ) {
		mContext = context.getApplicationContext();
		mBillingClient = createBillingClient(mContext);
		// Ids that BillingHelper does not accept are rejected with IllegalArgumentException.
		if (!BillingHelper.INSTANCE.isValidSubscriptionId(skuId)) {
			throw new IllegalArgumentException("No skuId");
		}
		mSkuId = skuId;
	}

	/**
	 * Called by the BillingClient after a purchase flow. On OK every subscription flag is
	 * rewritten: true only for ids that are the first product of a PURCHASED purchase. Example: if
	 * monthly_400 and monthly_s are both BillingHelper ids, a purchased monthly_400 and a pending
	 * monthly_s leave only monthly_400 true. Other response codes change no flags and only report
	 * onError.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		if (billingResult.getResponseCode() == BillingResponseCode.OK) {
			List<String> activeSkuList = new ArrayList<>();
			for (Purchase purchase : purchases) {
				if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
					continue;
				}
				activeSkuList.add(purchase.getProducts().get(0));
				// Unacknowledged purchases are acknowledged here; the acknowledgment result is
				// ignored.
				if (mBillingClient != null && purchase.isAcknowledged() == false) {
					AcknowledgePurchaseParams acknowledgePurchaseParams =
							AcknowledgePurchaseParams.newBuilder()
									.setPurchaseToken(purchase.getPurchaseToken())
									.build();
					mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
						@Override
						public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

						}
					});
				}
			}
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			for (String skuId : BillingHelper.INSTANCE.getAllSubscriptionIds()) {
				sharedPreferences.edit().putBoolean(skuId, activeSkuList.contains(skuId)).apply();
			}
			BaseActivity.sendTag(mContext);
			if (mOnPurchaseResultListener != null) {
				// The listener is posted to the main looper, so onSuccess and onError run on the
				// UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						mOnPurchaseResultListener.onSuccess();
					}
				});
			}
		} else if (mOnPurchaseResultListener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mOnPurchaseResultListener.onError();
				}
			});
		}
	}

	/**
	 * Each client reports purchase updates to this instance and accepts pending purchases.
	 */
	private BillingClient createBillingClient(Context context) {
		return BillingClient.newBuilder(context)
				.setListener(this)
				.enablePendingPurchases()
				.build();
	}

	/**
	 * Forwards BillingHelper's list of string pairs for all subscriptions to the caller's
	 * callback, using the current client.
	 */
	public void buildAllSubscriptionsQueryParams(Function1<List<Pair<String, String>>, Unit> callback) {
		BillingHelper.INSTANCE.buildAllSubscriptionsQueryParams(mBillingClient, new Function1<List<Pair<String, String>>, Unit>() {
			@Override
			public Unit invoke(List<Pair<String, String>> pairs) {
				callback.invoke(pairs);
				return null;
			}
		});
	}
	/**
	 * MonthlyBellingの使用を終了します。<br>
	 * インスタンスの破棄と同時に当メソッドをコールしてください。<br>
	 */
	public void dispose() {
		// endConnection is called only when a connection was set up; the client is then dropped
		// and the flag cleared, so the next update or restore builds and connects a fresh client.
		if (mBillingClient != null && mIsStartConnection) {
			mBillingClient.endConnection();
		}
		mIsStartConnection = false;
		mBillingClient = null;
	}

	/**
	 * 当月有料機能が購入見込み or 管理者が有効にしている状態かを判定します。
	 *
	 * @return true:有効 false:(not!)無効
	 */
	public boolean isPaid() {
		// True when a Play flag, the carrier flag or the Config directory service switch is on;
		// isSubscriber below leaves out the Config switch.
		return isPaidGoogle() || isPaidCarrier() || isActiveDirService();
	}

	public boolean isSubscriber() {
		return isPaidGoogle() || isPaidCarrier();
	}
	
	/**
	 * 当月有料機能が購入見込み状態かを判定します。
	 *
	 * @return true:有効 false:(not!)無効
	 */
	public boolean isPaidGoogle() {
		// Stops at the first stored true flag; with no subscription ids, or none stored as true,
		// the result is false.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean isPaid = false;
		for (String skuId : BillingHelper.INSTANCE.getAllSubscriptionIds()) {
			isPaid = sharedPreferences.getBoolean(skuId, false);
			if (isPaid) {
				break;
			}
		}
		return isPaid;
	}

	public boolean isActiveDirService() {
		return Config.getInstance().isDirServiceEnabled();
	}

	/**
	 * Returns the first id, in BillingHelper's order, whose flag is true, or null when none is.
	 */
	public String getActiveSubscriptionId() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		String checkId = null;
		for (String skuId : BillingHelper.INSTANCE.getAllSubscriptionIds()) {
			boolean isPaid = sharedPreferences.getBoolean(skuId, false);
			if (isPaid) {
				checkId = skuId;
				break;
			}
		}
		return checkId;
	}
	
	/**
	 * 月定アイテムの価格を取得します。
	 * @return String 価格情報（未取得の場合はnull）
	 */
	public String getPrice( ) {
		// Null before details are loaded, and also when mSkuId is not among the returned details.
		if (mSkuDetailsList == null) {
			return null;
		}
		for (SkuDetails skuDetails : mSkuDetailsList) {
			if (mSkuId.equals(skuDetails.getSku())) {
				return skuDetails.getPrice();
			}
		}

		return null;
	} 

	/**
	 * Activityから呼ばれます<br>
	 * ユーザーが月定プランの購入ボタンを押下した際に、Googleの支払い画面を表示します。
	 *
	 * @param activity コンテキストとして利用されます
	 * @param listener 購入結果を受け取るリスナー
	 */
	public void startPurchase(final Activity activity, final OnPurchaseResultListener listener) {
		// The listener is kept so onPurchasesUpdated can report the final outcome; failures before
		// the billing screen opens call it directly, without the main-looper post.
		mOnPurchaseResultListener = listener;
		// Without cached details updateInventory runs first, and the flow launches only after it
		// succeeds.
		if (mSkuDetailsList == null) {
			updateInventory(new OnUpdateInventoryListener() {
				@Override
				public void onSuccess() {
					launchBillingFlow(activity, listener);
				}

				@Override
				public void onError() {
					if (listener != null) {
						listener.onError();
					}
				}

				@Override
				public void onStart() {

				}
			});
		} else {
			launchBillingFlow(activity, listener);
		}
	}

	private void launchBillingFlow(final Activity activity, final OnPurchaseResultListener listener) {
		SkuDetails itemInfo = null;
		// If several details share mSkuId the last one is used; with no match the listener gets
		// onError.
		for (SkuDetails skuDetails : mSkuDetailsList) {
			if (mSkuId.equals(skuDetails.getSku())) {
				itemInfo = skuDetails;
			}
		}
		if (itemInfo != null) {
			BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(itemInfo).build();
			BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
			// An OK launch only means the billing screen opened; the purchase result comes later
			// through onPurchasesUpdated.
			if (billingResult.getResponseCode() != BillingResponseCode.OK) {
				if (listener != null) {
					listener.onError();
				}
			}
		} else {
			if (listener != null) {
				listener.onError();
			}
		}
	}

	/**
	 * 月定プランの購入状態を取得します <br>
	 * google
	 */
	public void updateInventory(final OnUpdateInventoryListener listener) {
		// onStart is called synchronously, before any connection work.
		if (listener != null) {
			listener.onStart();
		}
		if (mBillingClient == null) {
			mBillingClient = createBillingClient(mContext);
		}
		// An established connection is reused; otherwise querying starts only after setup reports
		// OK.
		if (mIsStartConnection) {
			querySkuDetailsAsync(listener);
		} else {
			mBillingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
						mIsStartConnection = true;
						querySkuDetailsAsync(listener);
					} else {
						if (listener != null) {
							listener.onError();
						}
					}
				}

				@Override
				public void onBillingServiceDisconnected() {
					// A disconnect reports onError to this listener.
					if (listener != null) {
						listener.onError();
					}
				}
			});
		}
	}

	/**
	 * Loads details for all subscription ids, then owned subscriptions, and rewrites the flags as
	 * onPurchasesUpdated does before calling onSuccess.
	 */
	private void querySkuDetailsAsync(final OnUpdateInventoryListener listener) {
		List<String> skuList = BillingHelper.INSTANCE.getAllSubscriptionIds();
		SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
		skuDetailsParams.setSkusList(skuList).setType(SkuType.SUBS);
		// The client may have been cleared by dispose, so it is checked both before querying and
		// again inside the callback.
		if (mBillingClient == null) {
			if (listener != null) {
				listener.onError();
			}
			return;
		}
		mBillingClient.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
				if (mBillingClient == null) {
					if (listener != null) {
						listener.onError();
					}
				} else if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
					// Details are cached for getPrice and startPurchase before the purchase query
					// starts.
					mSkuDetailsList = list;
					mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(), new PurchasesResponseListener() {
						@Override
						public void onQueryPurchasesResponse( BillingResult billingResult, List<Purchase> purchases) {
							// Only PURCHASED entries count, and only the first product of each
							// purchase is matched against the subscription ids.
							List<String> activeSkuList = new ArrayList<>();
							for (Purchase purchase : purchases) {
								if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
									continue;
								}
								activeSkuList.add(purchase.getProducts().get(0));
								if (mBillingClient != null && purchase.isAcknowledged() == false) {
									AcknowledgePurchaseParams acknowledgePurchaseParams =
											AcknowledgePurchaseParams.newBuilder()
													.setPurchaseToken(purchase.getPurchaseToken())
													.build();
									mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
										@Override
										public void onAcknowledgePurchaseResponse( BillingResult billingResult) {

										}
									});
								}
							}
							// Every id is written, so ids absent from the active list are reset to
							// false.
							SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
							for (String skuId : BillingHelper.INSTANCE.getAllSubscriptionIds()) {
								sharedPreferences.edit().putBoolean(skuId, activeSkuList.contains(skuId)).apply();
							}
							BaseActivity.sendTag(mContext);
							if (listener != null) {
								listener.onSuccess();
							}
						}
					});
				} else if (listener != null) {
					listener.onError();
				}
			}
		});
	}

	///////////////
	//　キャリア課金
	///////////////

	/**
	 * 当月キャリア課金が入っているかの状態を返します
	 * @return true:課金済み false:未課金
	 */
	public boolean isPaidCarrier() {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(PREF_PAYED_MONTHLY_BELLING_CARRIER, false);
	}
	
	
	/**
	 * 月定プランの課金状態を取得します <br>
	 * キャリア課金用
	 */
	public void updateInventoryCarrier(final OnUpdateInventoryListener listener) {

		// Runs the carrier check off the main thread; doInBackground returns whether a result was
		// obtained and sets mIsPaidCarrier.
		class Download extends AsyncTask<Object, Integer, Boolean> {
			BufferedReader br = null;
			String result = null;

			@Override
			protected Boolean doInBackground(Object... params) {
				SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences( mContext );
				HttpURLConnection con = null;

				try {
					// The request sends the device model and three stored carrier values; a value
					// never stored is sent as an empty string.
					String url = "https://billing-auth.example/api/open/auth_hash.php?" +
							"srv_code=rhythm" +
							"&device=" + android.os.Build.MODEL +
							"&hash=" + shared.getString( PREF_HASH_CARRIER, "" ) +
							"&pay_hash=" + shared.getString( PREF_PAY_HASH_CARRIER, "" ) +
							"&pay_type=" + shared.getString( PREF_PAY_TYPE_CARRIER, "" );

					con = (HttpURLConnection) new URL( url ).openConnection();
					con.setUseCaches( false );
					con.setRequestProperty( "Content-type", "text/plain" );
					con.setDoInput( true );

					// レスポンス読み込み
					InputStream is = con.getInputStream();
					br = new BufferedReader( new InputStreamReader( is ) );
					StringBuilder builder = new StringBuilder();
					String line = null;
					// Lines are joined without separators, so a body of OK followed by a newline
					// still compares equal to OK.
					while( ( line = br.readLine() ) != null ) {
						builder.append( line );
					}
					result = builder.toString();
				}catch( MalformedURLException e ){
					e.printStackTrace();
					return false;
				}catch( IOException e ){
					// ネットワークエラー
					InputStream is = con.getErrorStream();
					// On an HTTP error the error body is still read into result, so it also goes
					// through the OK check in finally.
					if( is != null ) {
						br = new BufferedReader( new InputStreamReader( is ) );
						StringBuilder builder = new StringBuilder();
						String line = null;
						try {
							while( ( line = br.readLine() ) != null ) {
								builder.append( line );
							}
						} catch( IOException e2 ) {
							e2.printStackTrace();
						}
						result = builder.toString();
					}

					e.printStackTrace();
					return false;
				} catch( Exception e ) {
					e.printStackTrace();
					return false;
				} finally{
					try {
						if (br != null) {
							br.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					// A return in finally replaces any return from try or catch: any result other
					// than exactly OK, including null after a failed request, sets the user unpaid
					// and returns true.
					if (!"OK".equals(result)) {
						// 無料ユーザー
						mIsPaidCarrier = false;
						return true;
					}
				}

				// 有料ユーザー
				mIsPaidCarrier = true;
				// Reached only when the body was exactly OK.
				return true;
			}

			@Override
			protected void onPostExecute( Boolean result ){
				// The flag is stored and sendTag called only when a listener is given; commit
				// writes synchronously before the listener runs.
				if (listener != null) {
					if (result) {
						Log.d("debug", "onSuccess");
						PreferenceManager.getDefaultSharedPreferences(mContext).edit()
								.putBoolean(PREF_PAYED_MONTHLY_BELLING_CARRIER, mIsPaidCarrier)
								.commit();
						BaseActivity.sendTag(mContext);
				    	listener.onSuccess();
					} else {
						Log.d("debug", "onError");
						listener.onError();
					}
				}
			}
		}

		new Download().execute();
	}
	
	/**
	 * リストア処理です<br>
	 * 購入済みの商品を取得します。<br>
	 * @param activity 呼び出し元のActivity
	 * @param listener 処理結果を受け取るリスナー
	 */
	public void restore(final Activity activity, final OnUpdateInventoryListener listener) {
		// Follows the same connection steps as updateInventory but ends in the restore query,
		// which needs the Activity.
		if (listener != null) {
			listener.onStart();
		}
		if (mBillingClient == null) {
			mBillingClient = createBillingClient(mContext);
		}
		if (mIsStartConnection) {
			querySkuDetailsAsyncForRestore(activity, listener);
		} else {
			mBillingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
						mIsStartConnection = true;
						querySkuDetailsAsyncForRestore(activity, listener);
					} else {
						if (listener != null) {
							listener.onError();
						}
					}
				}

				@Override
				public void onBillingServiceDisconnected() {
					if (listener != null) {
						listener.onError();
					}
				}
			});
		}
	}

	/**
	 * Unlike querySkuDetailsAsync, flags are built per id: an id becomes true when any PURCHASED
	 * purchase has it as first product. activity must be a BaseActivity, whose API connection
	 * registers partner share data after all flags are written.
	 */
	protected void querySkuDetailsAsyncForRestore(final Activity activity, final OnUpdateInventoryListener listener) {
		final List<String> skuList = BillingHelper.INSTANCE.getAllSubscriptionIds();
		SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
		skuDetailsParams.setSkusList(skuList).setType(SkuType.SUBS);
		if (mBillingClient == null) {
			if (listener != null) {
				listener.onError();
			}
			return;
		}
		mBillingClient.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
				if (mBillingClient == null) {
					if (listener != null) {
						listener.onError();
					}
				} else if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
						mSkuDetailsList = list;
						mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(), new PurchasesResponseListener() {
							@Override
							public void onQueryPurchasesResponse( BillingResult billingResult, List<Purchase> purchases) {
								for (String skuId : skuList) {
									boolean status = false;
									for (Purchase purchase : purchases) {
										if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
											continue;
										}
										if (skuId.equals(purchase.getProducts().get(0))) {
											status = true;
										}
										if (mBillingClient != null && purchase.isAcknowledged() == false) {
											AcknowledgePurchaseParams acknowledgePurchaseParams =
													AcknowledgePurchaseParams.newBuilder()
															.setPurchaseToken(purchase.getPurchaseToken())
															.build();
											mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
												@Override
												public void onAcknowledgePurchaseResponse( BillingResult billingResult) {

												}
											});
										}
									}
									// Each flag is applied and sendTag called once per id, inside
									// the loop.
									PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(skuId, status).apply();
									BaseActivity.sendTag(mContext);
								}
								((BaseActivity)activity).getApiConnection().registPartnerShareTempData();
								// onSuccess is called directly from the billing callback, not
								// posted through a Handler.
								if (listener != null) {
									listener.onSuccess();
								}
							}
						});
				} else if (listener != null) {
					listener.onError();
				}
			}
		});
	}
}
