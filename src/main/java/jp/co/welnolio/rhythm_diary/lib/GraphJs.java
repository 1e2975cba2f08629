/*
 * Builds the data that a WebView line chart reads through its JavaScript-bridge getters: weight or
 * body-temperature readings for the 31 days ending at a reference date, with menstruation-based
 * background fills and marker lines. The constructor fixes the window, builds the x-axis ticks and
 * calls getPlotList. getPlotList reads the readings from tbl_calender, cuts them into colour-coded
 * segments at the menses boundaries, and renders every result into JS array or object literal
 * strings kept in fields. setType must run before any reading is parsed, because it picks the
 * column and the number pattern that every parse and format shares; setYaxis runs last to pad the
 * range the parsing narrowed.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.torlalor.sp.diary_free.R;

/**
 *
 * @file     GraphJs.java
 * @brief    体重体温グラフjsクラス
 * @use 1 体重、体温の折線グラフjsに必要なデータを取得する。
 *      2 体重、体温の折線グラフを描く。
 *      3 グラフには月経期間の表示も重ねる。
 *
 * @details  各関数の詳細は、各関数を参照하시오。
 *
 */
public class GraphJs {
    /**
     *
     * @brief グラフ 種類列挙型：体重、体温
     *
     *
     * @info
     *
     */
    public enum Type{ Weight,Taion }		// graph type
    /** @brief  DB存在しない場合 　最大値 [体重]      */
    private final static float WEIGHT_MIN = 200;
    /** @brief  DB存在しない場合 　最小値 [体重]      */
    private final static float WEIGHT_MAX = 20;
    /** @brief  DB存在しない場合 　最大値 [体温]      */
    private final static float TAION_MIN = 43;
    /** @brief  DB存在しない場合 　最小値 [体温]      */
    private final static float TAION_MAX = 33;
    /** @brief  体重最小間隔      */
    final static float WEIGHT_INTERVAL = 0.1f;
    /** @brief  体温最小間隔      */
    final static float TAION_INTERVAL = 0.01f;
    /** @brief  表示小数点[体重]      */
    final static String WEIGHT_DEPTH = "%.1f";
    /** @brief  表示小数点[体温]      */
    final static String TAION_DEPTH = "%.2f";
    /** @brief  DB値の検索キー      */
    final static String DATE = "date_target";
    /** @brief  データベース日付キーの解析フォーマット      */
    final static String PARSE = "yyyy-MM-dd";
    /** @brief  プロット値の解析フォーマット      */
    final static String FORMAT = "%04d-%02d-%02d";
    /** @brief  体重 数値フォーマットのパターン      */
    final static String WEIGHT_STRING_PATTERN = "##.0";
    /** @brief  体温 数値フォーマットのパターン      */
    final static String TAION_STRING_PATTERN = "##.00";
    /** @brief  グラフ領域サイズを計算オフセット      */
    final static int OFFSET_PIXELS = 20;
    /** @brief  グラフ線 オフ セット 幅      */
    final static float lineWidthOutside = 0.01f;
    /** @brief  グラフ標準 線 幅      */
    final static float lineWidthNomal = 0.5f;
    /** @brief  グラフ 外部枠の透明度      */
    final static float alphaOutside = 0.0f;
    /** @brief  グラフ標準の透明度      */
    final static float alphaNomal = 0.8f;
    /** @brief  一日動作値      */
    final static long ONE_DAY = 24 * 60 * 60 * 1000;
    /** @brief  グラフ時間 動作フォーマット      */
    final static String FORMAT_OVERLAY = "%02d %02d, %04d";
    /** @brief  グラフ表示 水平ライン 動作フォーマット      */
    final static String GRAPH_HORIZONAL_LINE_FORMAT = "{horizontalLine: {y: %s,"
            + "lineWidth: %s,"
            + "color: '%s',"
            + "xOffset: 0,"
            + "shadow: false}},";
    /** @brief  グラフ表示 バーティカル ライン 動作フォーマット      */
    final static String GRAPH_VERTICAL_LINE_FORMAT = "{verticalLine: {x: %s,"
            + "yOffset: 0,"
            + "lineWidth: 0.5,"
            + "color: '%s',"
            + "shadow: false,"
            + "show: true,"
            + "topImage: '%s',}},";
    /** @brief  グラフオブジェクト 塗りつぶしなし マーカ アクティブフォーマット      */
    final static String GRAPH_PLOT_UNFILL_FORMAT = "{fill:false,"
            + "fillAndStroke:false,"
            + "markerOptions: {"
            + "shadow: false,"
            + "style:\"filledCircle\", "
            + "size:6,}},";
    /** @brief  グラフオブジェクト 非表示(invisible)マーカ非アクティブフォーマット      */
    final static String GRAPH_UNPLOT_UNFILL_FORMAT = "{fill:false,"
            + "fillAndStroke:false,"
            + "markerOptions: {"
            + "shadow: false,"
            + "style:\"filledCircle\", "
            + "size:1,}},";
    /** @brief  塗りつぶすプロットのフォーマット      */
    final static String GRAPH_UNPLOT_FILL_FORMAT = "{fillColor:'%s',"
            + "fill:true,"
            + "fillAndStroke:false,"
            + "fillAlpha:'%s',"
            + "markerOptions: {"
            + "show: false}},";
    /** @brief  日付フォーマット      */
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set by getListData when the window holds no readings; it then keeps the average from being
     * computed and gives the last series the tiny marker style.
     */
    private boolean isNoData;
    /**
     * Line colour of the readings series; getListData switches it to grey when only placeholder
     * points exist.
     */
    private String seriesColor = "#660099";
    /**
     * JS array of series built by setJson, each an array of [date, value] pairs: one per coloured
     * segment, then the full readings series.
     */
    private String mPlot;
    /**
     * JS array of per-series option objects built by setJson, meant to pair with the series in
     * mPlot by position.
     */
    private String mColor;
    /**
     * First day of the window, 30 days before the reference date, as yyyy-MM-dd; it and mEnd bound
     * the reading query and the menses scans.
     */
    private String mStart;
    private String mEnd;
    /**
     * X-axis tick list produced by setTicks.
     */
    private String mTick;
    /**
     * JS array of horizontal and vertical line objects produced by setOverlay.
     */
    private String mOverlay;
    /**
     * Database column the readings come from, chosen by setType.
     */
    private String mColumn;
    /** @brief  グラフ表示値の最小値      */
    private float mMin;
    /** @brief  グラフ表示値の最大値      */
    private float mMax;
    /**
     * Smallest y-axis padding for the type, so a flat series still gets a non-zero range.
     */
    private float minInterval;
    /**
     * Padding that setYaxis adds above the maximum and below the minimum; getInterval returns it.
     */
    private float mInterval;
    /**
     * printf pattern for y-axis labels, returned by getFromatY.
     */
    private String mDepth;
    private Context mContext;
    private int mWidth;
    private int mHeight;
    /**
     * Screen density used by getWidth and getHeight to turn the pixel canvas size into
     * density-independent units.
     */
    private float density;
    /**
     * A clone of the caller's reference date, so later changes to the caller's Calendar do not
     * move the window.
     */
    private Calendar mCalendar;
    /** brief  グラフの平均値      */
    float average = 0;
    /** brief  変換フォーマット      */
    private DecimalFormat mNumberFormat = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.JAPAN);

    /**
     * Kept so getPlotList can reapply setType and reset the range before each rebuild.
     */
    private Type mType;

    /**
     *
     * @brief  引数 Calendar型 オブジェクトを 日付文字に変換する。
     * @param  calendar 変換したい時刻情報 
     * @return  変換された日付文字列 
     * @details   サービス概要
     * [文字列の形式]：yyyy-MM-dd
     */
    private String format(Calendar calendar) {
        // Calendar.MONTH is zero-based, hence the +1: a MONTH value of 2 is written as 03.
        return String.format(FORMAT, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE));
    }
    /**
     *
     * @brief  引数 Calendar型 オブジェクトを ミリ秒に変換する。
     * @param[in] calendar 変換したい時刻情報 
     * @return  変換されたミリ秒の文字列 
     * @details   サービス概要
     */
    private String format4Overlay(Calendar calendar) {
       // Vertical overlay lines are placed by this epoch-millisecond string, while series points
       // use the yyyy-MM-dd text.
       return String.valueOf(calendar.getTimeInMillis());
    }

    /**
     *
     * @brief  指定ミリ秒の翌日（暦日）のミリ秒を返す。
     * @param[in] date 基準ミリ秒
     * @return  翌日のミリ秒
     */
    private long nextDay(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        // Adding a calendar day, not a fixed ONE_DAY of milliseconds, keeps the same local time of
        // day across daylight-saving shifts, so setColors' day strings never skip or repeat a
        // date.
        calendar.add(Calendar.DATE, 1);
        return calendar.getTimeInMillis();
    }

   /**
     *
     * @brief  設定グラフ種類によって、データを表設定する変数
     * @param[in] 設定グラフ表示の種類 
     * @return  なし
     * @details   サービス概要
     */
    private void setType(Type type) {
        // mMin starts at the larger constant and mMax at the smaller one (for weight, 200 and 20).
        // The first reading parsed in getPlotList therefore replaces both, and later readings only
        // widen the range. applyPattern changes the shared formatter for every later parse and
        // format call.
        switch(type) {
        case Weight:
            mMin = WEIGHT_MIN;
            mMax = WEIGHT_MAX;
            minInterval = WEIGHT_INTERVAL;
            mDepth = WEIGHT_DEPTH;
            mNumberFormat.applyPattern(WEIGHT_STRING_PATTERN);
            mColumn = "str_taijyu";
            break;
        case Taion:
            mMin = TAION_MIN;
            mMax = TAION_MAX;
            minInterval = TAION_INTERVAL;
            mDepth = TAION_DEPTH;
            mNumberFormat.applyPattern(TAION_STRING_PATTERN);
            mColumn = "str_taion";
            break;
        default:
            Log.e("RhythmDiary", "GraphJs : Type is not found.");
        }
    }
    /**
     *
     * @brief  コンストラクタ
     * @param[in] context Activity context 
     * @param[in] type グラフ表示の種類 
     * @param[in]  calendar 基準時間　
     * @param[in]  width キャンバスの幅 
     * @param[in]  height キャンバスの高さ 
     * @details   initialize　&　databaseからデータを取る 
     */
    public GraphJs(Context context, Type type, Calendar calendar, int width, int height) {
        mWidth = width;
        mHeight = height;
        mContext = context;
        mCalendar = (Calendar)calendar.clone();

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        density  = metrics.density;

        mType = type;
        setType(mType);

        // Cloned because setTicks advances this calendar in place; mStart is formatted from it
        // before that happens.
        final Calendar date = (Calendar)mCalendar.clone();
        // Going back 30 days and including both ends gives a 31-day window.
        date.add(Calendar.DAY_OF_MONTH,-30);
        mStart = format(date);
        mEnd = format(mCalendar);
        setTicks(date,mCalendar);
       getPlotList();
    }
    /**
     *
     * @brief      json文字生成して,値を設定する。
     * @return   なし
     * @details    
     */
    /**
     *@param[in] date 情報領域 
     *@param[in] datePara　基準時間 
     */
    private void setTicks(Calendar date, Calendar datePara){
    	// Steps five days at a time while the date is not past the reference date: a 30-day span
    	// yields ticks at offsets 0, 5, …, 30, seven in all, the last on mEnd. Only the first tick
    	// is a [date, label] pair, with a blank label; the others are bare date strings. The
    	// result keeps trailing commas, e.g. [['…', ' '],'…',].
    	List<String> temp = new ArrayList<String>(0);
    	while(datePara.getTime().getTime() >= date.getTime().getTime()) {
    		if(temp.isEmpty()) {
    			// [['1994-02-01',' ']]...
    			temp.add("['" + format(date) + "', ' ']"); 
    		} else {
    			temp.add("'" + format(date) + "'"); 
    		}
    		date.add(Calendar.DAY_OF_MONTH,5);

    	}
    	StringBuffer buffer = new StringBuffer("[");
    	for (String t : temp) {
    		buffer.append(t + ",");
    	}
    	buffer.append("]");
    	mTick =buffer.toString();

    }
    /**
     *
     * @brief      json文字生成して,値を設定する。
     * @return   なし
     * @details    
     */
    public void getPlotList() {

        // Reapplying the type resets mMin and mMax, so a repeated call does not keep the previous
        // range.
        setType(mType);

        ArrayList<String> colors = new ArrayList<String>();

        List<List<String>> plots = new ArrayList<List<String>>();


        // getListData may add two placeholder points and set isNoData; both must happen before the
        // average check below.
        List<Plot> listData = getListData(); 

        List<String> list = new ArrayList<String>();

        float total = 0;
        for (Plot plot : listData) {
            String label = String.format("'%s', ", plot.x);
            String data = plot.y;

            try {
                // A value the formatter rejects is logged and left out of the series, the total
                // and the range.
                float value = mNumberFormat.parse(data).floatValue();
                total += value;
                mMin = Math.min(mMin, value);
                mMax = Math.max(mMax, value);
                // Each entry is the inner text of a [date, value] pair, such as "'yyyy-MM-dd',
                // 52.3". It keeps the database string, not the parsed float.
                list.add(label + data);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Placeholder points are parsed above only to set the range. The average is not computed
        // from them, so with no readings it stays at its earlier value (0 at first) and no average
        // line is drawn.
        if(list.size() > 0 && !isNoData) {
            // 平均値 を計算
            average = total / list.size();
        }

        // Menses dates bracketing the window, including the nearest one before mStart and the
        // first one after mEnd.
        List<String> meses = getMensesList();


        // setColors fills plotSersTmp with segment boundary dates and colors with one colour per
        // segment. setGraphSet then cuts the readings into one series per segment. A
        // ParseException in either leaves both lists as far as they got.
        try {
            List<String> plotSersTmp = new ArrayList<String>();

            // 背景色を設定
            setColors(listData, meses, plotSersTmp, colors);

            //月経期間のデータを設定
            setGraphSet(listData, plotSersTmp, plots);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // プロットデータを設定
        plots.add(list);

        //グラフ上　月経データのプロット
        List<String> dayMensesStart = new ArrayList<String>();
        List<String> daysMensesNomal = new ArrayList<String>();
        List<String> daysMensesAbNomal = new ArrayList<String>();

        try {
            // These lists collect epoch-millisecond positions for period starts, later period days
            // and predicted ovulation days.
            setMensesData(dayMensesStart,daysMensesNomal,daysMensesAbNomal);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // By now plots holds the segment series followed by the full readings series, matching
        // setJson's fill styles followed by one marker style. setOverlay reads the average
        // computed above, and setYaxis runs last because it pads the final min and max.
        setJson(   colors, plots);
        setOverlay(dayMensesStart,daysMensesNomal,daysMensesAbNomal);
        setYaxis();
    }

    /**
     * 
     * @brief         予測月経のデータを取得する
     * @param[out] daysMensesStart 月経開始の数値配列
     * @param[out] daysMensesAfter 月経以外の数値配列
     * @param[out] daysHairanYosoku 排卵予測の数値配列
     * @return         なし
     */
    private void setMensesData(List<String> daysMensesStart,List<String> daysMensesAfter,List<String> daysHairanYosoku) throws ParseException {
        // Every menses decision below comes from SeiriManager queries on yyyy-MM-dd strings.
        SeiriManager manager = new SeiriManager(mContext);
        
        //終了日時
        Date endDate = sdf.parse(mEnd);
        
        //開始日時
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(sdf.parse(mStart));
        
        //月経日数リスト
        List<String> listData = new ArrayList<String>();
    
        // The window's first day is checked on its own, so a real period date there gets a line
        // even before the loop's list of next dates has any entry.
        if(manager.isRealPhysiologyDate(format(calendar))){
        	daysMensesStart.add(format4Overlay(calendar));
        }
        
        // Strict after means the loop covers mStart up to the day before mEnd; mEnd itself gets
        // only the real-period check after the loop.
        while (endDate.after(calendar.getTime())) {
            String current = format(calendar);
            
                DataCalender data = new DataCalender();
                //データベースの日付キーを設定
                data.date_target = current;

                //月経データを取得
		        int seiri     = manager.getDateOfSeiriData(data);

		        //データで月経期間なら、次の月経開始日を記録
		        String seiriDay = manager.getStrNextSeiriDate(R.string.com_query_string_day); 

		        // When the day's period result is not -1, the manager's reported next period date
		        // is remembered. A later day equal to a remembered date gets a line: green-listed
		        // if the manager calls it a real period date, otherwise red-listed if it falls
		        // after the first data.
		        if(seiri != -1){
		           if(!listData.contains(seiriDay)) {
		        	  listData.add(seiriDay);
		           }
		        }
                if(listData.contains(current)) { //実月経に色付け

                	if(manager.isRealPhysiologyDate(current)   ){
                		daysMensesStart.add(format4Overlay(calendar));
		        	}else{
		        		if(manager.isAfterFirstData(current)){
		        		   daysMensesAfter.add(format4Overlay(calendar));
		        		}
		        	}
		        }
                
                
                //排卵予測に色付け 
                if(seiri >0 ){ //登録されるデータ
                  // An ovulation line is added only on a day with a result above 0 whose date
                  // equals the predicted ovulation date the manager reports and that lies after
                  // the last data.
                  if(current.equals(manager.getStrHairanYosokuDate( R.string.com_query_string_day))){
                	  if(manager.isAfterLastData(current)){//最終データ以後
                	    daysHairanYosoku.add(format4Overlay(calendar));;
                      }
                  }
                }

                calendar.add(Calendar.DATE, 1);

        }
        
        // After the loop, calendar sits on mEnd, so this adds the end day when it is a real period
        // date.
        if(manager.isRealPhysiologyDate(format(calendar))){
        	daysMensesStart.add(format4Overlay(calendar));
        }

    }
    /**
     *
     * @brief      設定ライン json生成
     * @return   なし
     * @details    
     */
    /**
     *@param[in] daysMensesRealStart
     *@param[in] daysMensesAfter
     *@param[in] daysHairanYosoku
     */
    private void setOverlay( List <String>daysMensesRealStart,List <String>daysMensesAfter,List <String>daysHairanYosoku) {

        StringBuffer buffer = new StringBuffer("[");

         //標準ラインを設定
       if (average > 0) {
            // Blue average line, formatted with the type's pattern and the normal line width.
            buffer.append(String.format(GRAPH_HORIZONAL_LINE_FORMAT,
                    mNumberFormat.format(average), 
                    mNumberFormat.format(lineWidthNomal) ,
                    "#0066FF"));
        }

       // For temperature, a pink reference line at 36.7 is always drawn. Its width drops to 0.01
       // when the average formats to 36.70, that is, when the blue line sits at the same height.
       if(mType == Type.Taion){
          float width  =0.5f;
          if(mNumberFormat.format(average).equals("36.70")){
             width  =0.01f;
          }
          // These arguments go through %s, not mNumberFormat, so the y value is written by
          // Float.toString as 36.7.
          buffer.append(String.format(GRAPH_HORIZONAL_LINE_FORMAT,
                   36.7f, 
                   width,
                 "#FF0077"));
       }

       // Real period starts are drawn green with a star, later period days red with a star, and
       // ovulation predictions yellow with a diamond.
       for(String d : daysMensesRealStart ){
    	   buffer.append(String.format(GRAPH_VERTICAL_LINE_FORMAT, 
    			                       d,
                                       "#00CC00",
                                       "★"));
    	}

       for(String d : daysMensesAfter ){
    	   buffer.append(String.format(GRAPH_VERTICAL_LINE_FORMAT, 
    			                       d,
                                       "#FF0000",
                                       "★"));
    	}
       for(String d : daysHairanYosoku ){
    	   buffer.append(String.format(GRAPH_VERTICAL_LINE_FORMAT, 
    			                       d,
                                       "#FFCC00",
                                       "◆"));
    	}
        // Every entry ends with a comma, so the array text keeps a trailing comma before the
        // closing bracket.
        mOverlay = buffer.append("]").toString();
    }  

  
    /**
    *
    * @brief      設定ライン json生成
    * @return   なし
    * @details  開始時刻と、終了時刻は隣接の場合は、各点の線のデータを補足する。 
    */
    /**
    *@param[in] datas
    *@param[in] strings
    *@param[out] plots
    */
   private void setGraphSet(List<Plot> datas, List<String> strings, List<List<String>> plots) throws ParseException {
     List<String> addDatas ;
     addDatas = new ArrayList<String>();

    if(strings.size() > 0 && datas.size() > 0){
     
       //入力されたグラフデータリスト
   	   List<Plot> dList = new ArrayList<Plot>(datas);  
     
       if(datas.size() > 1){
         Plot p1, p2;

         // 区間に補正データを補う
         for (String p : strings) {
        	 // Boundary values are found by linear interpolation. Example: readings 50 on day 0
        	 // and 52 on day 10, boundary on day 5: y = (52−50)/(10 days in ms) × (5 days in ms) +
        	 // 50 = 51. The new point lets the two neighbouring segment series meet at the
        	 // boundary.
        	 Date startTmp = sdf.parse(p);
        	 p1 = datas.get(0);
        	 Date x1 = sdf.parse(p1.x);
        	 // A boundary on or before the first reading needs no point in front of the data.
        	 if(x1.getTime() >= startTmp.getTime()){// 前に補う必要がないなら
        		 continue;
        	 }
             for(int i =1; i < datas.size(); i ++){
                p2 = (datas.get(i));
                Date x2 = sdf.parse(p2.x);
                // A boundary that falls exactly on a reading uses that reading.
                if(startTmp.getTime() == x2.getTime()){
                  break; 
                }
                if(startTmp.getTime() < x2.getTime()){
                	float y1 = Float.parseFloat(p1.y);
                    float y2 = Float.parseFloat(p2.y);
                    float y=(y2 - y1)/(x2.getTime() - x1.getTime()) * (startTmp.getTime() - x1.getTime()) + y1; 
                    
                	Calendar ca = Calendar.getInstance();
                	ca.setTime(startTmp);
                    Plot data = new Plot(format(ca), String.valueOf(y));
                    dList.add(data);
                    break;
                }
                // The pair slides forward one reading; a boundary after the last reading ends the
                // loop with nothing added.
                x1 = x2;
                p1 = p2;
             }

         }
         // Interpolated points were appended at the end, so sorting by date (Plot.compareTo)
         // restores order for the early break below.
         Collections.sort(dList);
    }

    // Each adjacent pair of boundaries becomes one series holding every point dated within both
    // ends, inclusive. A point on a shared boundary therefore appears in both neighbouring series.
    // The scan stops at the first point past the end because dList is in date order.
    for (int i = 0; i < strings.size()-1; i++) {
         Date start = sdf.parse(strings.get(i));
         Date end   = sdf.parse(strings.get(i+1));
         Calendar calStart = Calendar.getInstance();
         Calendar calEnd   = Calendar.getInstance();
         calStart.setTime(start);
         calEnd.setTime(end);
         for (Plot d : dList) {
        	Date da = sdf.parse(d.x);
        	Calendar current = Calendar.getInstance();
        	current.setTime(da);
        	if(!current.before(calStart) && !current.after(calEnd) ){
               addDatas.add(String.format("'%s', ", d.x) + d.y); 
           }else{
              if(current.after(calEnd)){
                    break;
              }
           }
         }
         // A copy is stored because addDatas is cleared and reused for the next segment.
         plots.add(new ArrayList<String>(addDatas));
         addDatas.clear();
     }
  }
}  
    /**
     *
     * @brief      グラフのプロット　json生成
     * @return   なし
     * @details    
     */
    /**
     *@param[in] colors
     *@param[in] plots
     */
    private void setJson( List<String> colors, List<List<String>> plots) {
        //背景色を設定
        StringBuffer buffer = new StringBuffer("[");
        // Segments coloured #ffffff get alpha 0, so only coloured periods show a fill; the others
        // get 0.8.
        for (String c : colors) {
            //背景色を塗りつぶしのプロットに設定
        	  buffer.append(String.format(GRAPH_UNPLOT_FILL_FORMAT, c,c.equals("#ffffff") ? alphaOutside : alphaNomal));
        }
        // One marker style is appended for the readings series: size 1 over placeholder points,
        // size 6 over real data.
        if(isNoData) {
        	buffer.append(GRAPH_UNPLOT_UNFILL_FORMAT) ;//塗りつぶさないマーカを設定
        } else {
            buffer.append(GRAPH_PLOT_UNFILL_FORMAT); //見える
        }
        buffer.append("]");
        mColor = buffer.toString();

        buffer = new StringBuffer("[");
        for (List<String> plot : plots) {
            // Empty series are skipped; each remaining one is written as [[pair],[pair],], with
            // trailing commas.
            if(plot.isEmpty()) continue;
            buffer.append("[");
            for (String p : plot) {
                buffer.append("[" + p + "],");
            }
            buffer.append("],");
        }
        buffer.append("]");
        mPlot = buffer.toString();

    }
    /**
     *
     * @brief     json値 設定データを変換
     * @param[in]    なし
     * @return   なし
     * @details    
     */
    private void setYaxis() {
        try {
            // Padding is half the data range, rounded through the type's pattern. Example for
            // weight: 50.0–54.0 gives 2.0, so the axis runs 48.0–56.0.
            mInterval = mNumberFormat.parse(mNumberFormat.format((mMax - mMin)/2f)).floatValue();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        // A flat series has range 0, so the padding becomes minInterval. Example for temperature:
        // 36.50 only gives an axis of 36.49–36.51.
        mInterval = Math.max(minInterval, mInterval);
        
        mMax += mInterval;
        mMin -= mInterval;
    }

    /**
     *
     * @brief      月経期間のデータを区間開始時刻と終了時刻でリストに設定
     * @param[in]   meses 
     * @param[in]   start
     * @param[in]   end
     * @return     月経日時のリスト（月経データがなければnull）
     * @details    
     */
    private List<Long> getMenses2Long(List<String> meses, long start, long end)
            throws ParseException {
        List<Long> dates = new ArrayList<Long>();
        // With no menses dates at all, this returns null rather than an empty list, and setColors
        // treats both the same.
        if (meses.size() < 1) return null;
        Long prev = null;
        for (String m : meses) {
            long date = sdf.parse(m).getTime();
            // Of the dates before start, only the latest survives; it is prepended after the loop.
            // Dates are added up to end, and the first later one stops the scan, which relies on
            // meses being in date order.
            if(start > date) {
                prev = date;
                continue;
            }
            if (end < date) {
                break;
            }
            dates.add(date);
        }
        if (prev != null) {
            dates.add(0, prev);
        }

        return dates;
    }
    /**
     *
     * @brief      チャートの色を区間毎に設定
     * @param[in]   list
     * @param[in]   meses
     * @param[in]   plot
     * @param[in]   colors
     * @return     なし
     * @details    
     */
    private void setColors(List<Plot> list, List<String> meses, List<String> plot,
                           List<String> colors) throws ParseException {
        // Needs at least one reading; start and end are the first and last reading dates, because
        // getListData returns them in date order.
        if (list.size() < 1) return;
        long start = sdf.parse(list.get(0).x).getTime();
        long end = sdf.parse(list.get(list.size() - 1).x).getTime();

        List<Long> dates = getMenses2Long(meses, start, end);

        // With no menses dates nothing is coloured. Otherwise, if the earliest kept menses date is
        // later than the first reading, colouring starts there instead.
        if (dates == null || dates.isEmpty()) return;
        // 開始時刻が最初の月経より早い場合は開始時刻を最初の月経として
        if (start < dates.get(0)) start = dates.get(0);
         
        SeiriManager manager = new SeiriManager(mContext);

        String prev = "";
        List<Long> days = new ArrayList<Long>();
        // Walks day by day from start up to, but not including, the last reading's date.
        for (long date = start; end > date; date = nextDay(date)) {
             DataCalender data = new DataCalender();
             Date dateobj  = new Date(date);
             // Date's getters return years since 1900 and a zero-based month, hence the
             // adjustments that build the yyyy-MM-dd key.
             int year = dateobj.getYear() + 1900;
             int month = dateobj.getMonth()+1;
             int day = dateobj.getDate();
             data.date_target = String.format(FORMAT,year, month, day);
             int seiri     = manager.getDateOfSeiriData(data); // 月経データ 色設定

             if (dates.size() > 1 && dates.get(1) < date) dates.remove(0);

             String color = manager.getColor(seiri);
             // Only a colour change records a boundary, so a run of same-colour days forms one
             // segment. Example: days 0–4 coloured white, white, red, red, white give colours
             // [white, red, white] and boundaries on days 0, 2 and 4.
             if (!prev.equalsIgnoreCase(color)) {
                 colors.add(color);
                 days.add(date);
                 prev = color;
             }
        }
        // Appending the last reading's date closes the final segment, so there is one more
        // boundary than colours and setGraphSet builds one series per colour.
        if (!days.isEmpty())
            if (days.get(days.size()-1) != end) days.add(end);
        Calendar calendar = Calendar.getInstance();
        Date d = new Date();
        for (long date : days) {
            d.setTime(date);
            calendar.setTime(d);
            String format = format(calendar);
            plot.add(format);
        }
    }

    /**
     *
     * @brief      月経期間リストを取得して返す
     * @return   List<String>
     * @details    
     */
    private List<String> getMensesList() {
        Cursor cursor = null;
        DbHelper helper = null;
        SQLiteDatabase db = null;
        List<String> days = new ArrayList<String>();
        try {
            Date start = sdf.parse(mStart);
            Date end = sdf.parse(mEnd);
            String prevDate = null;
            helper = new DbHelper(mContext);
            db = helper.getReadableDatabase();
            // Rows whose str_seiri_date is not empty, ordered by date.
            cursor = db.query("tbl_calender", new String[] {DATE}, "str_seiri_date<>''", null, null, null, DATE);

            //終了日時以降のデータが得られるまで、日付配列を設定する
            while (cursor.moveToNext()) {
                String today = cursor.getString(0);
                Date dateToday = sdf.parse(today);
                // Rows before the window only update prevDate, so the latest of them is kept.
                if (dateToday.before(start)) {
                    prevDate = today;
                    continue;
                }
                // The nearest date before the window is put first, ahead of the first in-window
                // date.
                if (prevDate != null && days.size() <= 0) {
                    days.add(0, prevDate); // 前の値も一つ取る
                    prevDate = null;
                }

                days.add(today);
                // The first date after mEnd is kept and then ends the scan.
                if (dateToday.after(end)) break;
            }
            // If nothing falls on or after mStart, the list still holds the latest earlier date.
            if (days.isEmpty() && prevDate != null) {
                days.add(prevDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Any exception keeps the dates gathered so far. The cursor is closed only when the
            // database was opened.
            if (db != null) {
                if (cursor != null) cursor.close();
                db.close();
            }
        }
        return days;
    }


    /**
     *
     * @brief      データベースからデータを取得する
     * @return   List<Plot>
     * @details    
     */
    private List<Plot> getListData() {
        List<Plot> list = new ArrayList<Plot>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        DbHelper dbHelper;
        dbHelper = new DbHelper(mContext);
        db = dbHelper.getReadableDatabase();
        // Reads non-empty values of the type's column with dates from mStart to mEnd inclusive, in
        // date order; setColors and setGraphSet depend on that order.
        cursor = db.query("tbl_calender", new String[] {mColumn, DATE}, 
                                                mColumn + "<>'' AND " 
                                                + DATE + ">=date('" + mStart + 
                                                "') AND " + DATE + "<=date('" + mEnd + "')", 
                                                null, null, null, DATE);

        while (cursor.moveToNext()) {
            list.add(new Plot(cursor.getString(1), cursor.getString(0)));
        }
        
        // 区間データがなければダミーデータを追加
        if (cursor.getCount() <= 0) {
        	// With no readings, two placeholder points at the same out-of-window date sit a
        	// quarter and three quarters of the way from mMax to mMin. For temperature: 33 + 10 ×
        	// 0.75 = 40.5 and 33 + 2.5 = 35.5. After setYaxis pads by 2.5, the axis spans 33–43.
        	isNoData = true;
            seriesColor = "#666666";
            list.add(new Plot("1970-01-01", mNumberFormat.format(mMax + (mMin - mMax)/4f*3f)));
            list.add(new Plot("1970-01-01", mNumberFormat.format(mMax + (mMin - mMax)/4f)));
        }
        cursor.close();
        db.close();
        return list;
    }
    
    
    // チャートデータ構造
    class Plot implements Comparable<Plot> {

        /**
         * x is the yyyy-MM-dd date and y the value text as read or interpolated.
         */
        String x;
        String y;

        Plot(String x, String y) {
            this.x = x;
            this.y = y;
        }
        
        // 日付が大きいほう優先度を下げる
        @Override
        public int compareTo(Plot other) {
        	// Orders points by parsed date, earliest first; if either date fails to parse, the two
        	// count as equal.
        	try {
				Date date2 = sdf.parse(other.x);
				Date date1 = sdf.parse(x);
				if(date1.after(date2)) {
					return 1;
				}else if(date1.before(date2)) {
					return -1;
				}
        	} catch (Exception e) {
			}
			return 0;
        }
    }

    // JavaScript側から呼ばれる関数
    @JavascriptInterface public String getMin() { return String.valueOf(mMin); }
    /**
     * The fill baseline is the padded y-axis minimum.
     */
    @JavascriptInterface public String getMinFill() { return getMin(); }
    @JavascriptInterface public String getMax() { return String.valueOf(mMax); }
    @JavascriptInterface public String getInterval() { return String.valueOf(mInterval); }
    @JavascriptInterface public String getFromatY() { return mDepth; }
    @JavascriptInterface public String getColor() { return mColor; }
    @JavascriptInterface public String getPlot() { return mPlot; }
    @JavascriptInterface public String getStart() { return mStart; }
    @JavascriptInterface public String getOverlay() { return mOverlay; }
    @JavascriptInterface public String getEnd() { return mEnd; }
    /**
     * Converts pixels to density-independent units and subtracts the margin: 720 px at density 2
     * gives 360 − 20 = 340.
     */
    @JavascriptInterface public int getWidth() { return (int) (mWidth / density) - OFFSET_PIXELS; }
    @JavascriptInterface public int getHeight() { return (int) (mHeight / density) - OFFSET_PIXELS; }
    @JavascriptInterface public String getSeriesColor() { return seriesColor; }
    @JavascriptInterface public String getXTicks() { return mTick; }
    @JavascriptInterface public String getTickFontSize() { return mContext.getString(R.string.graph_tick_font_size); }
   
}
