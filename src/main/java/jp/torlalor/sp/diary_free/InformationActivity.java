/*
 * Shows a list of notices fetched from the server. onCreate sets the layout, asks the shared
 * ApiConnection for the notice list, and in the callback stores the "notice" JSON array in
 * mInformationList and attaches a new adapter. The inner adapter reads that field on every call
 * and renders each row's formatted start date and title. Tapping a row opens
 * InformationDetailActivity with that notice's title, message and formatted date.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.ApiConnection;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationActivity extends BaseActivity {
	/**
	 * Starts as an empty array so the adapter reports 0 rows before any response. The callback
	 * replaces the whole array rather than appending to it.
	 */
	private JSONArray mInformationList = new JSONArray();
	
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, InformationActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		return intent;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		inflateLayoutId = R.layout.information;
		super.onCreate(savedInstanceState);
		setActionBarTitle(getString(R.string.information_title), null);
		final ListView informationList = (ListView) findViewById(R.id.list_information);
		getApiConnection().getNoticeList(new ApiConnection.OnConnectionTaskResultListener() {
			@Override
			public void onResult(boolean success, JSONObject response) {
				try {
					// If the response has no "notice" array, the JSONException is caught and
					// logged. No adapter is attached, so the list stays empty.
					mInformationList = response.getJSONArray("notice");
					InformationListAdapter adapter = new InformationListAdapter();
					informationList.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private class InformationListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null array is treated as an empty list rather than throwing.
			if(mInformationList == null) {
				return 0;
			}
			return mInformationList.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for any position while the list is empty. It also returns null when the
			// element at the position is not a JSON object.
			if(getCount() <= 0) return null;
			
			try {
				return mInformationList.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final JSONObject jsonObj = (JSONObject) getItem(position);
			View view = getLayoutInflater().inflate(R.layout.list_row_information, null, false);
			
			try {
				// 日付
				Calendar date = Calendar.getInstance();
				String startDateStr = jsonObj.getString("start_date");
				// The "start_date" value is split on '-'. The day part is cut to its first two
				// characters so that a "YYYY-MM-DD..." string with a time suffix still parses. The
				// month has 1 subtracted because Calendar months are zero-based.
				String[] ymd = startDateStr.split("-");
				ymd[2]= ymd[2].substring(0, 2);
				date.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1])-1, Integer.parseInt(ymd[2]));
				// The display pattern comes from a string resource, so its layout is set per
				// locale.
				final String dateText = DateFormat.format(getString(R.string.com_date_popup_dialog), date).toString();
				final String message = jsonObj.getString("message");
				final String title = jsonObj.getString("title");
				((TextView)view.findViewById(R.id.txt_list_row_information_date)).setText(dateText);
				((TextView)view.findViewById(R.id.txt_list_row_information_title)).setText(title);
				// The click handler captures the final title, message and dateText locals. The
				// detail screen therefore shows exactly the strings this row displays.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = InformationDetailActivity.createIntent(getApplicationContext(), title, message, dateText);
						startActivity(intent);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			return view;
		}
	}
}
