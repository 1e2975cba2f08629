/*
 * A Button that sets the tab_item drawable as its background when it is built; SelfTabBar tracks
 * these children and switches their selected state.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import jp.torlalor.sp.diary_free.R;

public class SelfTabBarItem extends Button {

    public SelfTabBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setBackgroundResource(R.drawable.tab_item);
    }
    
}
