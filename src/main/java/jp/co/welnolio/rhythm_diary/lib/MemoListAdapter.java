/*
 * Binds each DataMemo to a memo_list row: getView inflates a row only when no view is offered for
 * reuse, then sets the row's GIF icon and its trimmed message text.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.welnolio.rhythm_diary.viewDeco.GifView;
import jp.torlalor.sp.diary_free.R;

public class MemoListAdapter extends ArrayAdapter<DataMemo> {

    private ArrayList<DataMemo> items;
    private DataMemo item;
    private LayoutInflater inflater;
    private Context context;
    
    public MemoListAdapter(Context context, int textViewResourceId, ArrayList<DataMemo> items){
        super(context, textViewResourceId, items);
        this.items = items;
        this.context = context;
        
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.memo_list, null);
        }
        
        // item is a field but is reassigned for every position, so it only ever holds the last row
        // bound.
        item = (DataMemo) items.get(position);
        
        if (item != null) {
        	
        	GifView iv = (GifView)convertView.findViewById(R.id.img_icon);
        	// With neither an icon path nor a resource id the icon is hidden; both branches set
        	// visibility, so a reused row never keeps the previous memo's icon state.
        	if (item.getIconResId() == null && item.getIconPath() == null) {
        		iv.setVisibility(View.INVISIBLE);
        	}
        	else {
				String iconPath = item.getIconPath();
				// A file path takes priority over the resource id when both are set.
				if (iconPath != null) {
					iv.setGif(iconPath);
				} else {
					iv.setGif(item.getIconResId());
				}
        		iv.setVisibility(View.VISIBLE);
                iv.play();
        	}
        	
            TextView ts = (TextView) convertView.findViewById(R.id.str_message);
            if(ts != null){            	
                ts.setText(item.getMessage().trim());
            }
            
            ts = (TextView) convertView.findViewById(R.id.str_term);
            Log.d("MemoListAdapter", "" + context);

        }
        return convertView;
    }
}
