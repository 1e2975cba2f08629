/*
 * Builds the app's themed colors, images and shape backgrounds from a per-skin folder, falling
 * back to bundled resources whenever the skin lacks an entry. getInstance creates one shared
 * object and calls init, which resolves the skin folder from the saved skin name and parses the
 * "color" object of that folder's data.json into static state that every color lookup reads. The
 * public load methods ask loadColorForName, loadImageForName or loadNoDpiImageForName for named
 * assets. They wrap the results in GradientDrawable, StateListDrawable, LayerDrawable or
 * ColorStateList objects. The order of state entries and the negative layer insets then decide how
 * the pressed, focused and disabled states and the shared borders appear.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import jp.torlalor.sp.diary_free.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ポップアップボタンとデザインパラメータを読み込み、コントロールする
 *
 */
public class DesignParam {

    // 角丸のピクセル
    private static final int RADIUS = 15;

    // テキストの位置
    public static final String TEXT_POSITION_TOP = "top";
    /**
     * loadPenTextPosition compares the skin's penTextPosition string against TOP and BOTTOM only.
     * CENTER is never compared, because every other value, including a missing key or null,
     * already yields the centered position.
     */
    public static final String TEXT_POSITION_CENTER = "center";
    public static final String TEXT_POSITION_BOTTOM = "bottom";

    /**
     * Set in the constructor to the application context, which outlives any single screen. Every
     * resource, package-name and display-metrics lookup in the instance methods goes through it.
     */
    private Context mContext = null;
    /**
     * getInstance sets this on its first call and nothing clears it. Later getInstance calls
     * therefore return that first object whatever context they pass.
     */
    private static DesignParam mThisInstance = null;
    /**
     * Skin folder resolved by init. Both image loaders build their "<name>.png" file paths under
     * it, so init must have run before any skin image can be found.
     */
    private static File mDesignBaseFile = null;
    /**
     * The parsed "color" object of the skin's data.json, or null when the file is missing or could
     * not be read or parsed. A null value sends every color lookup to app resources. The field is
     * static, so all instances share whatever the most recent init loaded.
     */
    private static JSONObject mDesignJson = null;

    // SharedPreferences のスキン設定を保存するテーブルのキー名
    public static final String PREF_KEY_SKIN_NAME = "skin_name";
    /**
     * Used when no skin name has been saved. The skin folder then resolves to skin/default under
     * the app's files directory.
     */
    public static final String DEFAULT_SKIN_NAME = "default";

    /**
     * Loads no skin data itself. An object built directly with this constructor sees whatever
     * folder and JSON the last init left in the static fields, or none at all if init never ran.
     */
    public DesignParam(Context context) {
        mContext = context.getApplicationContext();
    }


    /**
     * Creates the shared object and runs init only on the first call. Later calls skip init, so
     * after the saved skin name changes, a caller must call init explicitly to reload the folder
     * and the colors.
     */
    public static DesignParam getInstance(Context context) {
        if(mThisInstance == null) {
            DesignParam.mThisInstance = new DesignParam(context);
            DesignParam.init(context);
        }
        return mThisInstance;
    }

    /**
     * The order matters: loadDesignJson reads mDesignBaseFile, so the folder must be resolved
     * first. Calling init again switches skins for later lookups, but Drawables and colors already
     * handed out keep their old values.
     */
    public static void init(Context context) {
        mDesignBaseFile = getDesignBaseFile(context);
        mDesignJson = loadDesignJson();
    }

    /**
     * Resolves <filesDir>/skin/<skin name>; with no saved name the path ends in skin/default. The
     * folder need not exist. When it is missing, every file check fails and lookups fall back to
     * resources.
     */
    private static File getDesignBaseFile(Context context) {
        File externalDirRoot = new File(context.getFilesDir(), "skin");
        return new File(externalDirRoot, getSkinName(context));
    }

    /**
     * Reads the whole file line by line into one string, then keeps only the nested "color"
     * object. Any IOException or JSONException is printed and leaves the result null, and so is a
     * missing or non-object "color" entry. The skin then falls back to resource colors without any
     * error reaching the caller.
     */
    private static JSONObject loadDesignJson() {
        File data_json = new File(mDesignBaseFile, "/data.json");

        JSONObject json = null;

        // When the skin has no data.json the method returns null straight away and no stream is
        // opened.
        if(data_json.exists()) {
            InputStream is = null;
            BufferedReader reader = null;
            try {
                is  = new FileInputStream(data_json);
                reader = new BufferedReader(new InputStreamReader(is));
                // Lines are joined without separators. This does not change how JSON parses,
                // because line breaks in JSON can only appear as whitespace between tokens.
                StringBuilder data = new StringBuilder();
                String str;
                while((str = reader.readLine()) != null){
                    if(str != "")
                        data.append(str);
                }

                JSONObject root = null;
                root = new JSONObject(data.toString());
                // getJSONObject throws a JSONException when "color" is absent or is not an object.
                // The catch below prints it and json stays null.
                json = root.getJSONObject("color");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try block, so a failure closing the first one
                // still lets the second be closed.
                try {
                    if(is != null)
                        is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if(reader != null)
                        reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    /**
     * A skin file named <name>.png in the skin folder wins over a bundled drawable of the same
     * name. The file's bitmap is stamped with destinationDensity, so BitmapDrawable scales it
     * against the screen density. For example, a bitmap marked 320 on a 480-dpi screen draws at
     * 1.5 times its pixel size, and on a 160-dpi screen at half. Returns null when neither the
     * file nor the resource exists.
     */
    private Drawable loadImageForName(String drawalbeName, int destinationDensity) {
        Resources resources = mContext.getResources();
        Drawable drawable = null;

        File icon = new File(mDesignBaseFile, "/" + drawalbeName + ".png");
        if(icon.exists()) {
            // The cast assumes the decoded drawable is a BitmapDrawable, which is what
            // createFromPath produces for a bitmap file such as a PNG.
            drawable = Drawable.createFromPath(icon.getAbsolutePath());
            Bitmap im = ((BitmapDrawable)drawable).getBitmap();
            im.setDensity(destinationDensity); // 解像度を合わせないとデカすぎる
            // A new BitmapDrawable created with the app Resources takes the screen density as its
            // target. Together with the bitmap density set just above, that fixes the drawn size.
            drawable = new BitmapDrawable(resources, im);
        } else {
            // Names are lowercased with a fixed English locale, so the case mapping does not vary
            // with the device language (the Turkish dotted and dotless I, for example).
            // getIdentifier returns 0 when no drawable resource has the name, and the result then
            // stays null.
            int id = resources.getIdentifier(drawalbeName.toLowerCase(Locale.ENGLISH), "drawable", mContext.getPackageName());
            if(id != 0) {
                drawable = resources.getDrawable(id);
            }
        }
        return drawable;
    }


    /**
     * Skin PNGs loaded here count as medium-density (160) art, so on a 320-dpi screen each image
     * pixel is drawn as two by two screen pixels.
     */
    private Drawable loadMediumImageForName(String drawalbeName){
        return loadImageForName(drawalbeName, DisplayMetrics.DENSITY_MEDIUM);
    }

    /**
     * Skin PNGs loaded here count as extra-high-density (320) art. They draw at their own pixel
     * size on a 320-dpi screen and at 1.5 times that size on a 480-dpi screen.
     */
    private Drawable loadXHighImageForName(String drawalbeName){
        return loadImageForName(drawalbeName, DisplayMetrics.DENSITY_XHIGH);
    }

    /**
     * Same lookup order as loadImageForName, but the decoded bitmap's density is left as the
     * decoder set it. Its drawn size therefore does not follow a fixed 160 or 320 mark.
     */
    private Drawable loadNoDpiImageForName(String drawalbeName) {
        Resources resources = mContext.getResources();
        Drawable drawable = null;
        Bitmap bm=null;
        File icon = new File(mDesignBaseFile, "/" + drawalbeName + ".png");
        if(icon.exists()) {
            drawable = Drawable.createFromPath(icon.getAbsolutePath());
            bm = ((BitmapDrawable)drawable).getBitmap();
            drawable = new BitmapDrawable(resources, bm);
        } else {
            int id = resources.getIdentifier(drawalbeName.toLowerCase(Locale.ENGLISH), "drawable", mContext.getPackageName());
            if(id != 0) {
                drawable = resources.getDrawable(id);
            }
        }

        return drawable;
    }

    /**
     * The skin JSON takes precedence. If it has the key, the string is parsed with
     * Color.parseColor, so "#FF0000" gives 0xFFFF0000. An unparsable value is printed and leaves
     * 0, and no resource color is tried in that case. A color resource of the same name is read
     * only when the JSON is absent or lacks the key. A result of 0, which is fully transparent,
     * also means neither source had the name.
     */
    private int loadColorForName(String colorName) {
        int color = 0;
        if(mDesignJson != null && mDesignJson.has(colorName)) {
            try {
                // Color.parseColor accepts #RRGGBB, #AARRGGBB and a few color names. Anything else
                // throws IllegalArgumentException, which the general Exception handler below
                // catches.
                color = Color.parseColor(mDesignJson.getString(colorName));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Resources resources = mContext.getResources();
            // getIdentifier returns 0 when no color resource has this name, and the method then
            // returns 0.
            int id = resources.getIdentifier(colorName, "color", mContext.getPackageName());
            if(id != 0) {
                color = resources.getColor(id);
            }
        }
        return color;
    }

    /**
     * Returns "center" when the JSON is absent or lacks the key, the stored string when the key is
     * present, and null if reading it throws. loadPenTextPosition is the only caller, and it maps
     * both "center" and null to the centered position.
     */
    private String loadStringForName(String stringName) {
        String text = "center";
        if(mDesignJson != null && mDesignJson.has(stringName)) {
            try {
                text = mDesignJson.getString(stringName);
            } catch (JSONException e) {
                e.printStackTrace();
                text = null;
            } catch (Exception e) {
                e.printStackTrace();
                text = null;
            }
        }
        return text;
    }

    /**
     * StateListDrawable picks the first entry whose states all match. Pressed, focused and
     * selected must therefore come before the plain enabled entry, or an enabled and pressed view
     * would show the normal image. A null pressed image falls back to the normal one. A null
     * disabled image falls back to the pressedDrawable argument as passed, which may itself be
     * null. For example, loadCaptureButtonImage passes null for disabled, so a disabled capture
     * button shows graph_cap_on.
     */
    private Drawable createPressedStateDrawable(Drawable normalDrawable, Drawable pressedDrawable, Drawable disableDrawable) {
        Drawable pd = pressedDrawable == null ? normalDrawable : pressedDrawable;
        Drawable dd = disableDrawable == null ? pressedDrawable: disableDrawable;

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pd);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pd);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, pd);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        // A disabled view fails the state_enabled test above and reaches this entry, unless it is
        // also pressed, focused or selected, because those earlier entries match first.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, dd);
        return stateListDrawable;
    }

    /**
     * A color of 0 is treated as "not set". A pressedColor of 0 leaves pressed null, so the normal
     * color shows when pressed. A disableColor of 0 leaves disabled null, so the pressed drawable
     * is used, or nothing if that is null too. As a result, fully transparent black cannot be
     * chosen for those two states.
     */
    private Drawable createColorPressedStateDrawable(int normalColor, int pressedColor, int disableColor) {
        Drawable normalDrawable = new ColorDrawable(normalColor);
        Drawable pressedDrawable = pressedColor == 0 ? null : new ColorDrawable(pressedColor);
        Drawable disableDrawable = disableColor != 0 ? new ColorDrawable(disableColor) : null;

        return createPressedStateDrawable(normalDrawable, pressedDrawable, disableDrawable);
    }

    /**
     * Builds a ColorStateList with the same first-match order as createPressedStateDrawable, and
     * pressed, focused and selected all share pressedColor. Every view is either enabled or not,
     * so the last two entries cover anything the first three miss. Unlike the drawable version, a
     * 0 color is used as given here.
     */
    private ColorStateList createPressedStateColor(int normalColor, int pressedColor, int disableColor) {
        // 色を制御する設定
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed}, // pressed
                new int[] {android.R.attr.state_focused},  // focus
                new int[] {android.R.attr.state_selected},  // selected
                new int[] {android.R.attr.state_enabled}, // normal
                new int[] {-android.R.attr.state_enabled} // disable
        };

        // Index-aligned with states: position 0 pairs with state_pressed, and so on. The two
        // arrays must keep the same length and order.
        int[] colors = new int[] {
                pressedColor,
                pressedColor,
                pressedColor,
                normalColor,
                disableColor
        };

        return new android.content.res.ColorStateList(states, colors);
    }

    /**
     * Read from the default SharedPreferences under PREF_KEY_SKIN_NAME, or DEFAULT_SKIN_NAME when
     * nothing is stored. Whatever string is stored becomes a folder name under skin/.
     */
    public static String getSkinName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_SKIN_NAME, DEFAULT_SKIN_NAME);
    }

    /**
     * テキストボタンの背景をロード
     * @return StateListDrawable
     */
    public Drawable loadButton() {
        // Delegates to loadPopupButton, so text buttons and popup buttons share the buttonColor
        // family of skin colors.
        return loadPopupButton();
    }

    /**
     * ポップアップボタンをロード
     * @return StateListDrawable
     */
    public Drawable loadPopupButton() {
        // Builds three rounded rectangles whose corner radius is RADIUS raw pixels, not scaled by
        // screen density. They are filled from buttonColor, buttonHighLightColor and
        // buttonDiableColor. These key spellings must match the skin JSON and the color resource
        // names exactly.
        GradientDrawable normalDrawable = new GradientDrawable();
        GradientDrawable pressedDrawable = new GradientDrawable();
        GradientDrawable disableDrawable = new GradientDrawable();

        // setCornerRadii takes x and y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, in that order, so eight equal values round every corner.
        normalDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS});
        pressedDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS});
        disableDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS});

        normalDrawable.setColor(loadButtonColor());
        pressedDrawable.setColor(loadButtonPressedColor());
        disableDrawable.setColor(loadButtonDisabledColor());

        // The cast holds because createPressedStateDrawable always builds and returns a
        // StateListDrawable.
        StateListDrawable stateListDrawable = (StateListDrawable)createPressedStateDrawable(normalDrawable, pressedDrawable, disableDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);

        return stateListDrawable;
    }

    public int loadButtonColor() {
        // Reads skin key buttonColor. loadFrameBorderOnePrint also uses this color for its
        // outline.
        return loadColorForName("buttonColor");
    }

    public int loadButtonPressedColor() {
        return loadColorForName("buttonHighLightColor");
    }

    public int loadButtonDisabledColor() {
        return loadColorForName("buttonDiableColor");
    }

    /**
     * ColorStateList checks its entries in order. Any unpressed view, focused or not, takes the
     * base color from the first entry, and a pressed view takes the tap color. The tab and
     * weight-button text colors further down return this same list.
     */
    public ColorStateList loadButtonTextColor() {
        // 色を制御する設定
        int[][] states = new int[][] {
                new int[] {-android.R.attr.state_pressed}, // normal
                new int[] {android.R.attr.state_pressed}, // pressed
                new int[] { android.R.attr.state_focused}  // focus
        };

        int[] colors = new int[] {
                loadButtonTextBaseColor(),
                loadButtonTextTapColor(),
                loadButtonTextTapColor()
        };

        return new ColorStateList(states, colors);
    }

    public int loadButtonTextBaseColor() {
        return loadColorForName("buttonTextColor");
    }

    /**
     * Key buttonTextHighLightGrayColor also serves as the pressed and focused fill of the text,
     * frame, no-frame and border buttons below, not only as a text color.
     */
    public int loadButtonTextTapColor() {
        return loadColorForName("buttonTextHighLightGrayColor");
    }

    public Drawable loadKinouLabelBackGround() {
        // The drawable fetched from resources must be a shape, or the cast to GradientDrawable
        // fails. Its fill is then overridden with funcLabelBackgroundColor, while its other shape
        // settings stay as defined.
        GradientDrawable drawable = (GradientDrawable)mContext.getResources().getDrawable(R.drawable.kinou_label_shape);
        drawable.setColor(loadKinouLabelBackGroundColor());
        return drawable;
    }

    public int loadKinouLabelBaseColor() {
        return loadColorForName("funcLabelBaseColor");
    }

    public int loadKinouLabelBackGroundColor() {
        return loadColorForName("funcLabelBackgroundColor");
    }

    public int loadKinouLabelTextColor() {
        return loadColorForName("funcLabelTextColor");
    }

    public int loadInputTextColor() {
        return loadColorForName("inputTextColor");
    }

    public int loadContentsTextColor() {
        // Reads frameColor, the same key as loadFrameBorderColor, so content text and frame
        // outlines always share one color.
        return loadColorForName("frameColor");
    }

    /**
     * テキストボタンの背景をロード
     * @return StateListDrawable
     */
    public StateListDrawable loadTextButton() {
        // Unlike loadPopupButton, the normal state here is fixed white and is not skinned; only
        // the pressed and focused fill comes from the skin. There is no disabled entry, so a
        // disabled, unpressed view still shows the white shape.
        GradientDrawable normalDrawable = new GradientDrawable();
        GradientDrawable pressedDrawable = new GradientDrawable();

        normalDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS});
        pressedDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS});

        normalDrawable.setColor(Color.WHITE);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // -state_pressed matches any unpressed view, including a focused one, because it is
        // checked before the focused entry.
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);

        pressedDrawable.setColor(loadButtonTextTapColor());
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);

        return stateListDrawable;
    }

    /**
     * 上だけ角丸のフレームをロード
     * @return Drawable
     */
    public Drawable loadFrameBorderTop() {
        // A white box outlined in frameColor at getStrokePixel() width. Only the first four radii
        // are set, so the top-left and top-right corners are rounded and the bottom corners stay
        // square.
        GradientDrawable drawable = new GradientDrawable();

        // 枠線の指定
        drawable.setStroke(getStrokePixel(), loadFrameBorderColor());
        drawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,0,0,0,0});

        // 背景の指定
        drawable.setColor(Color.WHITE);

        return drawable;
    }

    /**
     * 左上だけ角丸のフレームをロード
     * @return Drawable
     */
    public Drawable loadFrameBorderTopLeft() {
        // Starts from the square-cornered loadFrameBorder and rounds only the top-left corner,
        // which is the first x,y pair.
        GradientDrawable drawable = (GradientDrawable)loadFrameBorder();
        drawable.setCornerRadii(new float[] {RADIUS,RADIUS,0,0,0,0,0,0});

        return drawable;
    }

    /**
     * 右上だけ角丸のフレームをロード
     * @return Drawable
     */
    public Drawable loadFrameBorderTopRight() {
        // Rounds only the top-right corner, which is the second x,y pair of the radii.
        GradientDrawable drawable = (GradientDrawable)loadFrameBorder();
        drawable.setCornerRadii(new float[] {0,0,RADIUS,RADIUS,0,0,0,0});

        return drawable;
    }

    /**
     * 角のないフレームをロード
     * @return Drawable
     */
    public Drawable loadFrameBorder() {
        // Base frame reused by many of the variants: white fill, a frameColor outline
        // getStrokePixel() pixels wide, and square corners. Each call returns a new
        // GradientDrawable, so callers can recolor or reshape it without affecting any other
        // result.
        GradientDrawable drawable = new GradientDrawable();

        // 枠線の指定
        drawable.setStroke(getStrokePixel(), loadFrameBorderColor());

        // 背景の指定
        drawable.setColor(Color.WHITE);

        return drawable;
    }

    /**
     * With isBottom true, the top inset is minus one stroke width. The frame then starts that far
     * above the view's top edge, which moves its top outline outside the view. For example, at
     * density 2 the stroke is 2 pixels and the top inset is -2. With isBottom false the inset is 0
     * and all four outlines lie inside the view.
     */
    public Drawable loadFrameBorder(boolean isBottom) {
        Drawable drawable = loadFrameBorder();

        int margin = isBottom ? -getStrokePixel() : 0;
        LayerDrawable layerDrawable = new LayerDrawable((new Drawable[] {drawable}));
        layerDrawable.setLayerInset(0, 0, margin, 0, 0);

        return layerDrawable;
    }

    /**
     * 下だけ角丸のフレームをロード
     * @return Drawable
     */
    public Drawable loadFrameBorderBottom() {
        // Mirror of loadFrameBorderTop: only the last four radii are set, which rounds the
        // bottom-right and bottom-left corners.
        GradientDrawable drawable = new GradientDrawable();

        // 枠線の指定
        drawable.setStroke(getStrokePixel(), loadFrameBorderColor());
        drawable.setCornerRadii(new float[] {0, 0, 0, 0, RADIUS,RADIUS,RADIUS,RADIUS});

        // 背景の指定
        drawable.setColor(Color.WHITE);

        return drawable;
    }

    /**
     * Works like loadFrameBorder(boolean): with isTop true, the frame starts one stroke width
     * above the view, so its top outline falls outside.
     */
    public Drawable loadFrameBorderBottom(boolean isTop) {
        Drawable drawable = loadFrameBorderBottom();

        int margin = isTop ? -getStrokePixel() : 0;
        LayerDrawable layerDrawable = new LayerDrawable((new Drawable[] {drawable}));
        layerDrawable.setLayerInset(0, 0, margin, 0, 0);

        return layerDrawable;
    }

    /**
     * 左下だけ角丸のフレームをロード
     * @return Drawable
     */
    public Drawable loadFrameBorderBottomLeft() {
        // Rounds only the bottom-left corner, which is the fourth x,y pair of the radii.
        GradientDrawable drawable = (GradientDrawable)loadFrameBorder();
        drawable.setCornerRadii(new float[] {0,0,0,0,0,0,RADIUS,RADIUS});

        return drawable;
    }

    /**
     * 右下だけ角丸のフレームをロード
     * @return Drawable
     */
    public Drawable loadFrameBorderBottomRight() {
        // Rounds only the bottom-right corner, which is the third x,y pair of the radii.
        GradientDrawable drawable = (GradientDrawable)loadFrameBorder();
        drawable.setCornerRadii(new float[] {0,0,0,0,RADIUS,RADIUS,0,0});

        return drawable;
    }

    /**
     * 全ての角が角丸のフレームをロード
     */
    public Drawable loadFrameBorderOne() {
        // A standalone white box with a frameColor outline and every corner rounded by RADIUS.
        GradientDrawable drawable = new GradientDrawable();

        // 枠線の指定
        drawable.setStroke(getStrokePixel(), loadFrameBorderColor());

        drawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS});

        // 背景の指定
        drawable.setColor(Color.WHITE);

        return drawable;
    }
    /**
     * Same shape as loadFrameBorderOne, but the outline uses buttonColor instead of frameColor.
     */
    public Drawable loadFrameBorderOnePrint() {
        GradientDrawable drawable = new GradientDrawable();

        // 枠線の指定
        drawable.setStroke(getStrokePixel(), loadButtonColor());

        drawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS});

        // 背景の指定
        drawable.setColor(Color.WHITE);

        return drawable;
    }
    /**
     * 左側の角だけ角丸のフレームをロード
     */
    public Drawable loadFrameBorderLeftOne() {
        // Rounds the top-left and bottom-left corners, the first and fourth pairs; the right-hand
        // corners stay square.
        GradientDrawable drawable = (GradientDrawable)loadFrameBorder();
        drawable.setCornerRadii(new float[] {RADIUS,RADIUS,0,0,0,0,RADIUS,RADIUS});

        return drawable;
    }

    /**
     * 右側の角だけ角丸のフレームをロード
     */
    public Drawable loadFrameBorderRightOne() {
        // Rounds the top-right and bottom-right corners, the second and third pairs; the left-hand
        // corners stay square.
        GradientDrawable drawable = (GradientDrawable)loadFrameBorder();
        drawable.setCornerRadii(new float[] {0,0,RADIUS,RADIUS,RADIUS,RADIUS,0,0});

        return drawable;
    }

    /**
     * Stroke width and both colors come from the caller rather than the skin. The left, top and
     * right insets equal minus the stroke width, so those three outlines sit just outside the view
     * and only the bottom line stays inside. With stroke_width 3, the shape extends 3 pixels past
     * the left, top and right edges.
     */
    public Drawable loadFrameUnderBorder(int stroke_width, int stroke_color, int background_color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(background_color);
        bg.setStroke(stroke_width, stroke_color);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bg});
        layerDrawable.setLayerInset(0, -stroke_width, -stroke_width, -stroke_width, 0);
        return layerDrawable;
    }

    /**
     * Neither shape has a stroke, so the negative left, top and right insets only stretch the fill
     * past those edges. The normal fill is skin key background_color, and the pressed and focused
     * fill is the button tap color. Each state gets its own GradientDrawable and LayerDrawable, so
     * coloring one leaves the other unchanged.
     */
    public Drawable loadNoFrameButton() {
        StateListDrawable stateDrawable = new StateListDrawable();
        GradientDrawable oDrawable = new GradientDrawable();
        GradientDrawable ccDrawable = new GradientDrawable();
        LayerDrawable oLayerDrawable = new LayerDrawable(new Drawable[]{oDrawable});
        LayerDrawable ccLayerDrawable = new LayerDrawable(new Drawable[]{ccDrawable});

        int margin = -getStrokePixel();
        oLayerDrawable.setLayerInset(0,margin,margin,margin,0);
        ccLayerDrawable.setLayerInset(0, margin, margin, margin, 0);

        stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, oLayerDrawable);

        // The fills are set after the first addState. This still takes effect because the state
        // list holds references to these objects, not copies of them.
        oDrawable.setColor(loadColorForName("background_color"));
        ccDrawable.setColor(loadButtonTextTapColor());
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, ccLayerDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_focused}, ccLayerDrawable);

        return stateDrawable;

    }

    /**
     * 全ての角が角丸のフレームをロード
     */
    public StateListDrawable loadFrameBorderOneButton() {
        // Two separate frames are built because the pressed one's fill is changed to the tap
        // color; sharing one object would recolor the unpressed state as well. Both keep the
        // frameColor outline.
        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable oDrawable = (GradientDrawable)loadFrameBorderOne();
        GradientDrawable ccDrawable = (GradientDrawable)loadFrameBorderOne();

        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, oDrawable);

        ccDrawable.setColor(loadButtonTextTapColor());
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, ccDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, ccDrawable);

        return stateListDrawable;
    }

    /**
     * Same as loadFrameBorderOneButton, but built from loadFrameBorderOnePrint, so both states
     * keep the buttonColor outline.
     */
    public StateListDrawable loadFrameBorderOnePrintButton() {
        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable oDrawable = (GradientDrawable)loadFrameBorderOnePrint();
        GradientDrawable ccDrawable = (GradientDrawable)loadFrameBorderOnePrint();

        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, oDrawable);

        ccDrawable.setColor(loadButtonTextTapColor());
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, ccDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, ccDrawable);

        return stateListDrawable;
    }

    /**
     * 左側の角だけ角丸のフレームをロード
     */
    public StateListDrawable loadFrameBorderLeftOneButton() {
        // The right inset is minus half a stroke. Integer division truncates toward zero, so a
        // stroke of 1 gives 0 (no shift) and a stroke of 2 or 3 gives -1. The right outline
        // therefore moves partly outside the view once the stroke is at least 2 pixels.
        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable oDrawable = (GradientDrawable)loadFrameBorderLeftOne();
        GradientDrawable ccDrawable = (GradientDrawable)loadFrameBorderLeftOne();

        LayerDrawable oLayerDrawable = new LayerDrawable(new Drawable[]{oDrawable});
        LayerDrawable ccLayerDrawable = new LayerDrawable(new Drawable[]{ccDrawable});

        int margin = -getStrokePixel()/2;
        oLayerDrawable.setLayerInset(0,0,0,margin,0);
        ccLayerDrawable.setLayerInset(0,0,0,margin,0);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, oLayerDrawable);

        ccDrawable.setColor(loadButtonTextTapColor());
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, ccLayerDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, ccLayerDrawable);

        return stateListDrawable;
    }

    /**
     * 右側の角だけ角丸のフレームをロード
     */
    public StateListDrawable loadFrameBorderRightOneButton() {
        // Mirror of loadFrameBorderLeftOneButton: the left inset is minus half a stroke, so the
        // left outline moves partly outside the view.
        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable oDrawable = (GradientDrawable)loadFrameBorderRightOne();
        GradientDrawable ccDrawable = (GradientDrawable)loadFrameBorderRightOne();

        LayerDrawable oLayerDrawable = new LayerDrawable(new Drawable[]{oDrawable});
        LayerDrawable ccLayerDrawable = new LayerDrawable(new Drawable[]{ccDrawable});

        int margin = -getStrokePixel()/2;
        oLayerDrawable.setLayerInset(0,margin,0,0,0);
        ccLayerDrawable.setLayerInset(0, margin, 0, 0, 0);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, oLayerDrawable);

        ccDrawable.setColor(loadButtonTextTapColor());
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, ccLayerDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, ccLayerDrawable);

        return stateListDrawable;
    }
    /**
     * 上だけ角丸のフレームをロード
     * @return StateListDrawable
     */
    public StateListDrawable loadFrameBorderTopButton() {
        // The LayerDrawable wrappers here use no insets, so all four outlines of the top-rounded
        // frame are drawn inside the view.
        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable oDrawable = (GradientDrawable)loadFrameBorderTop();
        GradientDrawable ccDrawable = (GradientDrawable)loadFrameBorderTop();

        LayerDrawable oLayerDrawable = new LayerDrawable(new Drawable[]{oDrawable});
        LayerDrawable ccLayerDrawable = new LayerDrawable(new Drawable[]{ccDrawable});

        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, oLayerDrawable);

        ccDrawable.setColor(loadButtonTextTapColor());
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, ccLayerDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, ccLayerDrawable);

        return stateListDrawable;
    }

    /**
     * 左上だけ角丸のフレームをロード
     * @return StateListDrawable
     */
    public StateListDrawable loadFrameBorderTopLeftButton() {
        // The right and bottom insets are minus half a stroke, so those two outlines move partly
        // outside the view. For example, a 3-pixel stroke shifts each of them by 1 pixel.
        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable oDrawable = (GradientDrawable)loadFrameBorderTopLeft();
        GradientDrawable ccDrawable = (GradientDrawable)loadFrameBorderTopLeft();

        LayerDrawable oLayerDrawable = new LayerDrawable(new Drawable[]{oDrawable});
        LayerDrawable ccLayerDrawable = new LayerDrawable(new Drawable[]{ccDrawable});

        int margin = -getStrokePixel()/2;
        oLayerDrawable.setLayerInset(0, 0, 0, margin, margin);
        ccLayerDrawable.setLayerInset(0,0,0,margin,margin);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, oLayerDrawable);

        ccDrawable.setColor(loadButtonTextTapColor());
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, ccLayerDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, ccLayerDrawable);

        return stateListDrawable;
    }

    /**
     * 右上だけ角丸のフレームをロード
     * @return StateListDrawable
     */
    public StateListDrawable loadFrameBorderTopRightButton() {
        // The left and bottom insets are minus half a stroke, so those outlines move partly
        // outside the view while the top and right stay inside.
        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable oDrawable = (GradientDrawable)loadFrameBorderTopRight();
        GradientDrawable ccDrawable = (GradientDrawable)loadFrameBorderTopRight();

        LayerDrawable oLayerDrawable = new LayerDrawable(new Drawable[]{oDrawable});
        LayerDrawable ccLayerDrawable = new LayerDrawable(new Drawable[]{ccDrawable});

        int margin = -getStrokePixel()/2;
        oLayerDrawable.setLayerInset(0, margin, 0, 0, margin);
        ccLayerDrawable.setLayerInset(0, margin, 0, 0, margin);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, oLayerDrawable);

        ccDrawable.setColor(loadButtonTextTapColor());
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, ccLayerDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, ccLayerDrawable);

        return stateListDrawable;
    }

    /**
     * 角丸のないフレームをロード
     * @return StateListDrawable
     */
    public StateListDrawable loadFrameBorderButton() {
        // A square frame whose top outline starts a full stroke above the view, with the same
        // inset as loadFrameBorder(true).
        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable oDrawable = (GradientDrawable)loadFrameBorder();
        GradientDrawable ccDrawable = (GradientDrawable)loadFrameBorder();

        LayerDrawable oLayerDrawable = new LayerDrawable(new Drawable[]{oDrawable});
        LayerDrawable ccLayerDrawable = new LayerDrawable(new Drawable[]{ccDrawable});

        int margin = -getStrokePixel();
        oLayerDrawable.setLayerInset(0, 0, margin, 0, 0);
        ccLayerDrawable.setLayerInset(0,0,margin,0,0);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, oLayerDrawable);

        ccDrawable.setColor(loadButtonTextTapColor());
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, ccLayerDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, ccLayerDrawable);

        return stateListDrawable;
    }

    /**
     * 角丸のないフレームをロード
     * @return StateListDrawable
     */
    public StateListDrawable loadFrameBorderLeftButton() {
        // The top, right and bottom insets are minus half a stroke; only the left outline stays
        // fully inside the view.
        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable oDrawable = (GradientDrawable)loadFrameBorder();
        GradientDrawable ccDrawable = (GradientDrawable)loadFrameBorder();

        LayerDrawable oLayerDrawable = new LayerDrawable(new Drawable[]{oDrawable});
        LayerDrawable ccLayerDrawable = new LayerDrawable(new Drawable[]{ccDrawable});

        int margin = -getStrokePixel()/2;
        oLayerDrawable.setLayerInset(0,0,margin,margin,margin);
        ccLayerDrawable.setLayerInset(0,0,margin,margin,margin);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, oLayerDrawable);

        ccDrawable.setColor(loadButtonTextTapColor());
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, ccLayerDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, ccLayerDrawable);

        return stateListDrawable;
    }

    /**
     * 角丸のないフレームをロード
     * @return StateListDrawable
     */
    public StateListDrawable loadFrameBorderRightButton() {
        // The left, top and bottom insets are minus half a stroke; only the right outline stays
        // fully inside the view.
        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable oDrawable = (GradientDrawable)loadFrameBorder();
        GradientDrawable ccDrawable = (GradientDrawable)loadFrameBorder();

        LayerDrawable oLayerDrawable = new LayerDrawable(new Drawable[]{oDrawable});
        LayerDrawable ccLayerDrawable = new LayerDrawable(new Drawable[]{ccDrawable});

        int margin = -getStrokePixel()/2;
        oLayerDrawable.setLayerInset(0,margin,margin,0,margin);
        ccLayerDrawable.setLayerInset(0,margin,margin,0,margin);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, oLayerDrawable);

        ccDrawable.setColor(loadButtonTextTapColor());
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, ccLayerDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, ccLayerDrawable);

        return stateListDrawable;
    }

    /**
     * 下だけ角丸のフレームをロード
     * @return StateListDrawable
     */
    public StateListDrawable loadFrameBorderBottomButton() {
        // A bottom-rounded frame whose top outline is moved a full stroke above the view.
        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable oDrawable = (GradientDrawable)loadFrameBorderBottom();
        GradientDrawable ccDrawable = (GradientDrawable)loadFrameBorderBottom();

        LayerDrawable oLayerDrawable = new LayerDrawable(new Drawable[]{oDrawable});
        LayerDrawable ccLayerDrawable = new LayerDrawable(new Drawable[]{ccDrawable});

        int margin = -getStrokePixel();
        oLayerDrawable.setLayerInset(0, 0, margin, 0, 0);
        ccLayerDrawable.setLayerInset(0,0,margin,0,0);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, oLayerDrawable);

        ccDrawable.setColor(loadButtonTextTapColor());
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, ccLayerDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, ccLayerDrawable);

        return stateListDrawable;
    }

    /**
     * 左下だけ角丸のフレームをロード
     * @return StateListDrawable
     */
    public StateListDrawable loadFrameBorderBottomLeftButton() {
        // The top and right insets are minus half a stroke; the left and bottom outlines stay
        // inside the view.
        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable oDrawable = (GradientDrawable)loadFrameBorderBottomLeft();
        GradientDrawable ccDrawable = (GradientDrawable)loadFrameBorderBottomLeft();

        LayerDrawable oLayerDrawable = new LayerDrawable(new Drawable[]{oDrawable});
        LayerDrawable ccLayerDrawable = new LayerDrawable(new Drawable[]{ccDrawable});

        int margin = -getStrokePixel()/2;
        oLayerDrawable.setLayerInset(0,0,margin,margin,0);
        ccLayerDrawable.setLayerInset(0, 0, margin, margin, 0);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, oLayerDrawable);

        ccDrawable.setColor(loadButtonTextTapColor());
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, ccLayerDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, ccLayerDrawable);

        return stateListDrawable;
    }

    /**
     * 右下だけ角丸のフレームをロード
     * @return StateListDrawable
     */
    public StateListDrawable loadFrameBorderBottomRightButton() {
        // The left and top insets are minus half a stroke; the right and bottom outlines stay
        // inside the view.
        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable oDrawable = (GradientDrawable)loadFrameBorderBottomRight();
        GradientDrawable ccDrawable = (GradientDrawable)loadFrameBorderBottomRight();

        LayerDrawable oLayerDrawable = new LayerDrawable(new Drawable[]{oDrawable});
        LayerDrawable ccLayerDrawable = new LayerDrawable(new Drawable[]{ccDrawable});

        int margin = -getStrokePixel()/2;
        oLayerDrawable.setLayerInset(0,margin,margin,0,0);
        ccLayerDrawable.setLayerInset(0,margin,margin,0,0);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, oLayerDrawable);

        ccDrawable.setColor(loadButtonTextTapColor());
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, ccLayerDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, ccLayerDrawable);

        return stateListDrawable;
    }

    /**
     * The outline color is the fixed text_data_not_set color resource, not a skin color. The left,
     * right and bottom insets are a full negative stroke, so only the top line lies inside the
     * view. The fill is background_color normally and the tap color when pressed or focused.
     */
    public Drawable loadFrameTopBorderButton() {
        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable ccDrawable = new GradientDrawable();
        GradientDrawable pressedDrawable = new GradientDrawable();
        ccDrawable.setColor(loadColorForName("background_color"));
        pressedDrawable.setColor(loadButtonTextTapColor());
        int stroke = getStrokePixel();
        ccDrawable.setStroke(stroke,mContext.getResources().getColor(R.color.text_data_not_set));
        pressedDrawable.setStroke(stroke,mContext.getResources().getColor(R.color.text_data_not_set));
        LayerDrawable oLayerDrawable = new LayerDrawable(new Drawable[]{ccDrawable});
        LayerDrawable ccLayerDrawable = new LayerDrawable(new Drawable[]{pressedDrawable});

        int margin = -getStrokePixel();
        oLayerDrawable.setLayerInset(0,margin,0,margin,margin);
        ccLayerDrawable.setLayerInset(0,margin,0,margin,margin);


        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, oLayerDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, ccLayerDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, ccLayerDrawable);

        return stateListDrawable;
    }
    /**
     * Same as loadFrameTopBorderButton, except that the left, top and right outlines are pushed
     * out, leaving only the bottom line inside the view.
     */
    public Drawable loadFrameUnderBorderButton() {
        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable ccDrawable = new GradientDrawable();
        GradientDrawable pressedDrawable = new GradientDrawable();

        int stroke = getStrokePixel();
        ccDrawable.setColor(loadColorForName("background_color"));
        pressedDrawable.setColor(loadButtonTextTapColor());
        ccDrawable.setStroke(stroke, mContext.getResources().getColor(R.color.text_data_not_set));
        pressedDrawable.setStroke(stroke, mContext.getResources().getColor(R.color.text_data_not_set));
        LayerDrawable oLayerDrawable = new LayerDrawable(new Drawable[]{ccDrawable});
        LayerDrawable ccLayerDrawable = new LayerDrawable(new Drawable[]{pressedDrawable});

        int margin = -getStrokePixel();
        oLayerDrawable.setLayerInset(0,margin,margin,margin,0);
        ccLayerDrawable.setLayerInset(0,margin,margin,margin,0);


        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, oLayerDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, ccLayerDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, ccLayerDrawable);

        return stateListDrawable;
    }
    /**
     * The single reader of the frameColor key for every frame outline, and also for the fills of
     * loadSeiriYosokuAreaTop and loadCycle.
     */
    public int loadFrameBorderColor() {
        return loadColorForName("frameColor");
    }

    /**
     * キャプチャボタンの画像を準備
     */
    public Drawable loadCaptureButtonImage() {
        // Both images use medium-density art. Because no disabled image is passed, a disabled
        // button shows the "on" image.
        Drawable off = loadMediumImageForName("graph_cap_off");
        Drawable on = loadMediumImageForName("graph_cap_on");

        return createPressedStateDrawable(off, on, null);
    }

    public Drawable loadCaptureSendButtonImage() {
        Drawable off = loadMediumImageForName("graph_soushin_off");
        Drawable on = loadMediumImageForName("graph_soushin_on");

        return createPressedStateDrawable(off, on, null);
    }

    /**
     * The main-menu icons from here on follow one pattern: the _off image for normal, and the _on
     * image for pressed, focused or selected. No disabled image is passed, so a disabled icon also
     * shows _on. All are treated as extra-high-density art. If an _off image exists neither in the
     * skin nor in resources, the normal entry is null.
     */
    public Drawable loadMainMenuSeiriImage() {
        Drawable icon = loadXHighImageForName("and_seiri_off");
        Drawable tapIcon = loadXHighImageForName("and_seiri_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuMaternityImage() {
        Drawable icon = loadXHighImageForName("and_mata_off");
        Drawable tapIcon = loadXHighImageForName("and_mata_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuCalendarImage() {
        Drawable icon = loadXHighImageForName("and_cal_off");
        Drawable tapIcon = loadXHighImageForName("and_cal_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuPhysicalConditionImage() {
        Drawable icon = loadXHighImageForName("and_physical_condition_off");
        Drawable tapIcon = loadXHighImageForName("and_physical_condition_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuTaionImage() {
        Drawable icon = loadXHighImageForName("and_kiso_off");
        Drawable tapIcon = loadXHighImageForName("and_kiso_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuTaijuImage() {
        Drawable icon = loadXHighImageForName("and_taiju_off");
        Drawable tapIcon = loadXHighImageForName("and_taiju_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuTaishiboImage() {
        Drawable icon = loadXHighImageForName("and_taishibou_off");
        Drawable tapIcon = loadXHighImageForName("and_taishibou_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuQAConnectImage() {
        Drawable icon = loadXHighImageForName("and_keijiban_off");
        Drawable tapIcon = loadXHighImageForName("and_keijiban_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuCommunityImage() {
        Drawable icon = loadXHighImageForName("and_commu_off");
        Drawable tapIcon = loadXHighImageForName("and_commu_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuNewsImage() {
        Drawable icon = loadXHighImageForName("and_column_off");
        Drawable tapIcon = loadXHighImageForName("and_column_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuSelfCheckImage() {
        Drawable icon = loadXHighImageForName("menu_diagnosis_off");
        Drawable tapIcon = loadXHighImageForName("menu_diagnosis_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuFivatalkImage() {
        Drawable icon = loadXHighImageForName("and_fivetalk_off");
        Drawable tapIcon = loadXHighImageForName("and_fivetalk_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuOnlineMedicalCareImage() {
        Drawable icon = loadXHighImageForName("menu_online_off");
        Drawable tapIcon = loadXHighImageForName("menu_online_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuPremiumImage() {
        Drawable icon = loadXHighImageForName("and_getsu_off");
        Drawable tapIcon = loadXHighImageForName("and_getsu_on");
        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuHearbitImage() {
        Drawable icon = loadXHighImageForName("and_hearbit_off");
        Drawable tapIcon = loadXHighImageForName("and_hearbit_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuPointRewardImage() {
        Drawable icon = loadXHighImageForName("menu_point_off");
        Drawable tapIcon = loadXHighImageForName("menu_point_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuPartnerShareImage() {
        Drawable icon = loadXHighImageForName("menu_partner_off");
        Drawable tapIcon = loadXHighImageForName("menu_partner_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuIconStoreImage() {
        Drawable icon = loadXHighImageForName("and_shop_off");
        Drawable tapIcon = loadXHighImageForName("and_shop_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuSkinStoreImage() {
        Drawable icon = loadXHighImageForName("and_kisekae_off");
        Drawable tapIcon = loadXHighImageForName("and_kisekae_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuDeviceCooperationImage() {
        Drawable icon = loadXHighImageForName("and_device_cooperation_off");
        Drawable tapIcon = loadXHighImageForName("and_device_cooperation_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuSaveRestoreImage() {
        Drawable icon = loadXHighImageForName("and_hozon_off");
        Drawable tapIcon = loadXHighImageForName("and_hozon_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuSettingImage() {
        Drawable icon = loadXHighImageForName("and_menu_off");
        Drawable tapIcon = loadXHighImageForName("and_menu_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuMaternitySettingImage() {
        // Uses the same and_menu_off and and_menu_on names as loadMainMenuSettingImage, so both
        // menu entries always show identical art.
        Drawable icon = loadXHighImageForName("and_menu_off");
        Drawable tapIcon = loadXHighImageForName("and_menu_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuSuperupervisorImage() {
        Drawable icon = loadXHighImageForName("and_superviser_off");
        Drawable tapIcon = loadXHighImageForName("and_superviser_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuFaqImage() {
        Drawable icon = loadXHighImageForName("and_faq_off");
        Drawable tapIcon = loadXHighImageForName("and_faq_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuInquiryImage() {
        Drawable icon = loadXHighImageForName("and_contact_off");
        Drawable tapIcon = loadXHighImageForName("and_contact_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuAppInfoImage() {
        Drawable icon = loadXHighImageForName("and_appinfo_off");
        Drawable tapIcon = loadXHighImageForName("and_appinfo_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuInformationImage() {
        Drawable icon = loadXHighImageForName("and_oshirase_off");
        Drawable tapIcon = loadXHighImageForName("and_oshirase_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuQAImage() {
        Drawable icon = loadXHighImageForName("and_qa_off");
        Drawable tapIcon = loadXHighImageForName("and_qa_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    public Drawable loadMainMenuConsulImage() {
        Drawable icon = loadXHighImageForName("and_onayami_off");
        Drawable tapIcon = loadXHighImageForName("and_onayami_on");

        return createPressedStateDrawable(icon, tapIcon, null);
    }

    /**
     *
     * メニュー背景画像
     *
     */
    public Drawable loadMenuBackgroundDrawable() {
        // The highlight color serves both the pressed and the disabled state. If
        // menuBackgroundHighLightColor resolves to 0, createColorPressedStateDrawable makes the
        // pressed state show the normal color and leaves the disabled entry with no drawable.
        return createColorPressedStateDrawable(loadMenuBackgroundColor(), loadMenuBackgroundHighLightColor(), loadMenuBackgroundHighLightColor());
    }

    public int loadMenuBackgroundColor() {
        return loadColorForName("menuBackgroundColor");
    }

    private int loadMenuBackgroundHighLightColor() {
        return loadColorForName("menuBackgroundHighLightColor");
    }

    public ColorStateList loadMenuTextStateColor() {
        // The highlight color also applies when the view is disabled. Here a 0 color is used as
        // given, which means fully transparent text.
        return createPressedStateColor(loadMenuTextColor(),loadMenuTextHighLightColor(), loadMenuTextHighLightColor());
    }

    /**
     *
     * メニュー文字色
     *
     */
    private int loadMenuTextColor() {
        return loadColorForName("menuTextColor");
    }

    private int loadMenuTextHighLightColor() {
        return loadColorForName("menuTextHighLightColor");
    }

    /**
     *
     * フレーム色
     *
     */
    public int loadMenuFrameColor() {
        return loadColorForName("menuFrameColor");
    }

    /**
     * アクションバーの背景色
     */
    public int loadActionbarColor() {
        return loadColorForName("headerBackgroundColor");
    }

    /**
     * アクションバーの文字色
     */
    public int loadActionbarTextColor() {
        return loadColorForName("headerTextColor");
    }

    /**
     * アクションバーの「次へ」ボタン
     */
    public Drawable loadHeaderNextImage() {
        // Three distinct images: tsugi_mukou fills the disabled state, so a disabled header button
        // shows it instead of falling back to tsugi_on.
        return createPressedStateDrawable(loadXHighImageForName("tsugi_off"), loadXHighImageForName("tsugi_on"), loadXHighImageForName("tsugi_mukou"));
    }

    /**
     * 設定行の矢印
     */
    public Drawable loadArrowImage() {
        // A single image with no state list, loaded at extra-high density.
        return loadXHighImageForName("sankaku");
    }

    /**
     * ペンメニューの文字位置 (TEXT_POSITION_TOP/CENTER/BOTTOM)
     */
    public PenButtonMenu.Position loadPenTextPosition() {
        String position = loadStringForName("penTextPosition");
        // Calling equals on the constant means a null position simply fails the test. Matching is
        // case-sensitive, so "Top" also ends in the centered position.
        if (TEXT_POSITION_TOP.equals(position)) {
            return PenButtonMenu.Position.TOP;
        } else if (TEXT_POSITION_BOTTOM.equals(position)) {
            return PenButtonMenu.Position.BOTTOM;
        }
        return PenButtonMenu.Position.CENTER;
    }

    /**
     * アクションバーの「戻る」ボタン
     */
    public Drawable loadHeaderPrevImage() {
        // The disabled state uses mae_mukou. loadNavigationImageLeft reuses the same name at
        // medium density.
        return createPressedStateDrawable(loadXHighImageForName("mae_off"), loadXHighImageForName("mae_on"), loadXHighImageForName("mae_mukou"));
    }

    /**
     * カレンダー：妊娠マーク
     */
    public Drawable loadCalendarNinshinImage() {
        // Loads the same icon_ninshin image as loadCalendarBodyImage.
        return loadXHighImageForName("icon_ninshin");
    }

    /**
     * カレンダー：体温マーク
     */
    public Drawable loadCalendarTaionImage() {
        return loadXHighImageForName("icon_taion");
    }

    /**
     * カレンダー：体重マーク
     */
    public Drawable loadCalendarTaijyuImage() {
        return loadXHighImageForName("icon_taiju");
    }

    /**
     * カレンダー：体調マーク
     */
    public Drawable loadCalendarPhysicalConditionImage() {
        return loadXHighImageForName("img_feeling");
    }

    /**
     * 妊娠中の体調アイコン
     */
    public Drawable loadBodyConditionImage() {
        return loadXHighImageForName("karadanoyousu");
    }

    /**
     * カレンダー：予定マーク
     */
    public Drawable loadCalendarYoteiImage() {
        return loadXHighImageForName("icon_yotei");
    }

    /**
     * カレンダー：メモマーク
     */
    public Drawable loadCalendarMemoImage() {
        return loadXHighImageForName("icon_memo");
    }

    /**
     * Each calendar color in this group is read independently through loadColorForName, so any one
     * of them can come from the skin while the others come from resources.
     */
    public int loadCalendarSundayBackColor(){ return loadColorForName("calendarSundayBackColor"); }
    public int loadCalendarWeekdayBackColor(){ return loadColorForName("calendarWeekdayBackColor"); }
    public int loadCalendarSaturdayBackColor(){ return loadColorForName("calendarSaturdayBackColor"); }

    public int loadCalendarSundayTextColor(){ return loadColorForName("calendarSundayTextColor"); }
    public int loadCalendarWeekdayTextColor(){  return loadColorForName("calendarWeekdayTextColor"); }
    public int loadCalendarSaturdayTextColor(){ return loadColorForName("calendarSaturdayTextColor"); }

    public int loadCalendarDateSundayTextColor(){  return loadColorForName("calendarDateSundayTextColor"); }
    public int loadCalendarDateWeekdayTextColor(){ return loadColorForName("calendarDateWeekdayTextColor"); }
    public int loadCalendarDateSaturdayTextColor(){ return loadColorForName("calendarDateSaturdayTextColor"); }

    /**
     * カレンダー妊娠リスク判定
     */
    public Drawable loadCalendarNinshinHighestImage() {
        // The risk bars and legend images below use medium-density art (160), so skin versions
        // draw at twice their pixel size on a 320-dpi screen.
        return loadMediumImageForName("bar_mottomotakai");
    }
    public Drawable loadCalendarNinshinHighImage() {
        return loadMediumImageForName("bar_takai");
    }
    public Drawable loadCalendarNinshinLowImage() {
        return loadMediumImageForName("bar_yayahikui");
    }
    public Drawable loadCalendarNinshinLowestImage() {
        return loadMediumImageForName("bar_hikui");
    }

    /**
     * カレンダー温度表
     */
    public Drawable loadCalendarTemperatureLowImage() {
        return loadMediumImageForName("bar_blue01");
    }
    public Drawable loadCalendarTemperatureHighImage() {
        return loadMediumImageForName("bar_blue04");
    }

    /**
     * カレンダーリスク説明表
     */
    public Drawable loadCalendarExNinshinHighestImage() {
        return loadMediumImageForName("hanrei_mottomotakai");
    }
    public Drawable loadCalendarExNinshinHighImage() {
        return loadMediumImageForName("hanrei_takai");
    }
    public Drawable loadCalendarExNinshinLowImage() {
        return loadMediumImageForName("hanrei_yayahikui");
    }
    public Drawable loadCalendarExNinshinLowestImage() {
        return loadMediumImageForName("hanrei_hikui");
    }
    /**
     * カレンダーシンボル：過去の生理
     */
    public Drawable loadCalendarSymbolPastSeiriImage() {
        return loadMediumImageForName("icon_kakonoseiri");
    }

    /**
     * カレンダーシンボル：生理予定
     */
    public Drawable loadCalendarSymbolEstimateSeiriImage() {
        return loadMediumImageForName("icon_seiriyotei");
    }

    /**
     * カレンダーシンボル：排卵予定
     */
    public Drawable loadCalendarSymbolEstimateHairanImage() {
        return loadMediumImageForName("icon_hairan");
    }

    /**
     * カレンダーシンボル：排卵+体温
     */
    public Drawable loadCalendarSymbolEstimateHairanTaionImage() {
        return loadMediumImageForName("icon_hairan_taion");
    }

    /**
     * カレンダーシンボル：排卵+W
     */
    public Drawable loadCalendarSymbolEstimateHairanWImage() {
        return loadMediumImageForName("icon_hairan_w");
    }

    /**
     * カレンダーシンボル：生理終了日
     */
    public Drawable loadCalendarSymbolSeiriEndImage() {
        return loadMediumImageForName("icon_seirisyuuryou");
    }

    /**
     * カレンダー：犬の日
     */
    public Drawable loadCalendarInuImage() {
        // Loaded at extra-high density like the other calendar marks;
        // loadNinshinConditionDateExistIcon loads the same inunohi image.
        return loadXHighImageForName("inunohi");
    }

    /**
     * カレンダー：健診
     */
    public Drawable loadCalendarKenshinImage() {
        return loadXHighImageForName("kenshin");
    }

    /**
     *
     * 生理予測部分：最上部の色指定
     *
     */
    public Drawable loadSeiriYosokuAreaTop() {
        // The outline and the fill both use frameColor, so the rounded box appears as one solid
        // block of that color.
        GradientDrawable drawable = new GradientDrawable();

        // 枠線の指定
        drawable.setStroke(getStrokePixel(), loadFrameBorderColor());
        drawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS});

        // 背景の指定
        drawable.setColor(loadFrameBorderColor());

        return drawable;
    }

    public Drawable loadCycle() {
        // A white outline around a frameColor fill, with all four corners rounded.
        GradientDrawable drawable = new GradientDrawable();

        // 枠線の指定
        drawable.setStroke(getStrokePixel(), Color.WHITE);
        drawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS});

        // 背景の指定
        drawable.setColor(loadFrameBorderColor());

        return drawable;
    }

    /**
     * 生理周期表の枠
     * @return Drawable
     */
    public Drawable loadTableUpperLeft() {
        // One of four table-corner pieces, each a white frame with a single rounded corner:
        // upper-left uses the first radii pair, upper-right the second, lower-left the fourth and
        // lower-right the third. Each is built directly instead of starting from loadFrameBorder,
        // but the result matches the corresponding loadFrameBorder variant.
        GradientDrawable drawable = new GradientDrawable();

        // 枠線の指定
        drawable.setStroke(getStrokePixel(), loadFrameBorderColor());
        drawable.setCornerRadii(new float[] {RADIUS,RADIUS,0,0,0,0,0,0});

        // 背景の指定
        drawable.setColor(Color.WHITE);
        return drawable;
    }
    public Drawable loadTableUpperRight() {
        GradientDrawable drawable = new GradientDrawable();

        // 枠線の指定
        drawable.setStroke(getStrokePixel(), loadFrameBorderColor());
        drawable.setCornerRadii(new float[] {0,0,RADIUS,RADIUS,0,0,0,0});

        // 背景の指定
        drawable.setColor(Color.WHITE);
        return drawable;
    }

    public Drawable loadTableLowerLeft() {
        GradientDrawable drawable = new GradientDrawable();

        // 枠線の指定
        drawable.setStroke(getStrokePixel(), loadFrameBorderColor());
        drawable.setCornerRadii(new float[] {0,0,0,0,0,0,RADIUS,RADIUS});

        // 背景の指定
        drawable.setColor(Color.WHITE);
        return drawable;
    }

    public Drawable loadTableLowerRight() {
        GradientDrawable drawable = new GradientDrawable();

        // 枠線の指定
        drawable.setStroke(getStrokePixel(), loadFrameBorderColor());
        drawable.setCornerRadii(new float[] {0,0,0,0,RADIUS,RADIUS,0,0});

        // 背景の指定
        drawable.setColor(Color.WHITE);
        return drawable;
    }

    /*
        日別データのリスクの色
     */
    public Drawable loadHighest() {
        // A risk cell filled with com_color_ninshin_4, outlined in frameColor, with only the
        // top-left corner rounded. loadHigh and loadLower below use _3 and _2 and keep all corners
        // square.
        GradientDrawable drawable = new GradientDrawable();

        // 枠線の指定
        drawable.setStroke(getStrokePixel(), loadFrameBorderColor());
        drawable.setCornerRadii(new float[] {RADIUS,RADIUS,0,0,0,0,0,0});

        // 背景の指定
        drawable.setColor(loadColorForName("com_color_ninshin_4"));
        return drawable;
    }

    public Drawable loadHigh() {
        GradientDrawable drawable = new GradientDrawable();

        // 枠線の指定
        drawable.setStroke(getStrokePixel(), loadFrameBorderColor());

        // 背景の指定
        drawable.setColor(loadColorForName("com_color_ninshin_3"));
        return drawable;
    }

    public Drawable loadLower() {
        GradientDrawable drawable = new GradientDrawable();

        // 枠線の指定
        drawable.setStroke(getStrokePixel(), loadFrameBorderColor());

        // 背景の指定
        drawable.setColor(loadColorForName("com_color_ninshin_2"));
        return drawable;
    }

    /**
     * 周期文字色
     */
    public int loadCycleColor() {
        // Reads key text_hilite. As with every color, a color resource of that name is used when
        // the skin does not define it.
        return loadColorForName("text_hilite");
    }

   /**
     *
     * 生理予測部分：生理予測のアイコン
     *
     */
    public Drawable loadSeiriYosokuImage() {
        return loadMediumImageForName("seiri_seiriyosoku");
    }

    /**
     * 生理予測部分 : 排卵予測のアイコン
     */
    public Drawable loadHairanYosokuImage() {
        return loadMediumImageForName("seiri_hairanyotei");
    }

    /**
     *
     * 体調部分：生理のアイコン
     *
     */
    public Drawable loadSeiriImage() {
        return loadMediumImageForName("seiri_seiri");
    }

    /**
     *
     * 体調部分：オリモノのアイコン
     *
     */
    public Drawable loadOrimonoImage() {
        return loadMediumImageForName("seiri_orimono");
    }

    /**
     *
     * 体調部分：HADAのアイコン
     *
     */
    public Drawable loadHadaImage() {
        return loadMediumImageForName("seiri_hada");
    }

    /**
     *
     * 体調部分：体のアイコン
     *
     */
    public Drawable loadKaradaImage() {
        return loadMediumImageForName("seiri_karada");
    }

    /**
     *
     * 体調部分：イライラのアイコン
     *
     */
    public Drawable loadIrairaImage() {
        return loadMediumImageForName("seiri_iraira");
    }

    /**
     *
     * 体調部分：ダイエットのアイコン
     *
     */
    public Drawable loadDietImage() {
        return loadMediumImageForName("seiri_diet");
    }

    /**
     *
     * ○マーク
     *
     */
    public Drawable loadSettingCircleImage() {
        return loadMediumImageForName("setteisuru");
    }

    /**
     *
     * ✗マーク
     *
     */
    public Drawable loadSettingCrossImage() {
        return loadMediumImageForName("setteishinai");
    }

    /**
     * The empty state set matches every view, so it must come after the state_checked entry; in
     * the reverse order checkbox_off would always be chosen.
     */
    public Drawable loadCheckboxImage() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, loadMediumImageForName("checkbox_on"));
        drawable.addState(new int[]{}, loadMediumImageForName("checkbox_off"));

        return drawable;
    }

    /**
     *
     * 星マーク：オン
     *
     */
    public Drawable loadStarOnImage() {
        // Uses the loader that sets no density, unlike most other seiri_ images, so its size
        // follows whatever density the decoder gave the bitmap.
        return loadNoDpiImageForName("seiri_hoshi_on");
    }

    /**
     *
     * 星マーク：オフ
     *
     */
    public Drawable loadStarOffImage() {
        return loadNoDpiImageForName("seiri_hoshi_off");
    }

    /**
     * 生理画面のコメント文字色
     */
    public int loadPhysioCommentTextColor() {
        return loadColorForName("physioCommentTextColor");
    }

    /**
     *
     * チェックオン
     *
     */
    public Drawable loadCheckOnImage() {
        // Loads the same checkbox_on name as loadCheckboxImage, but through the loader that sets
        // no density rather than the medium-density one.
        return loadNoDpiImageForName("checkbox_on");
    }

    /**
     *
     * チェックオフ
     *
     */
    public Drawable loadCheckOffImage() {
        return loadNoDpiImageForName("checkbox_off");
    }

    public Drawable loadLoginBackgroundImage(){
        return loadXHighImageForName("login_640x1136");
    }

    public Drawable loadLoginIconImage(){
        return loadXHighImageForName("login_icon");
    }


    /*
        バックアップ関連の画像
     */
    public Drawable loadSaveAutoImage() {
        // The backup and restore images below all load at medium density.
        return loadMediumImageForName("jidou");
    }


    public Drawable loadSaveServerImage() {
        return loadMediumImageForName("hozon_hozon");
    }


    public Drawable loadRestoreServerImage() {
        return loadMediumImageForName("hozon_hukugen");
    }


    public Drawable loadSaveSDImage() {
        return loadMediumImageForName("hozon_hozon_sd");
    }


    public Drawable loadRestoreSDImage() {
        return loadMediumImageForName("hozon_hukugen_sd");
    }

    /**
     *
     * 線の太さをピクセル単位で取得
     *
     */
    private int getStrokePixel() {
        // Converts one density-independent pixel to whole pixels. Adding 0.55 before truncating
        // rounds fractions of .45 and up upward. Density 1.0 gives 1, 1.5 gives 2, 2.0 gives 2,
        // 2.75 gives 3 and 3.0 gives 3. Every frame outline and negative inset in this class
        // scales with this value.
        float density = mContext.getResources().getDisplayMetrics().density;
        return (int)(1*density + 0.55f);
    }
    /**
     * スプラッシュ画像
     */
    public Drawable loadSplashImage() {
        // The splash image is treated as extra-high-density art, like the login images.
        return loadXHighImageForName("splash");
    }
    public Drawable loadMaternitySettingIconImage() {
        Drawable off = loadMediumImageForName("settei_off");
        Drawable on = loadMediumImageForName("settei_on");

        // Medium-density art; with no disabled image, a disabled button shows settei_on.
        return createPressedStateDrawable(off, on, null);
    }


    // 妊娠タブボタン（健診記録）を準備する。
    public Drawable loadTabKenshin() {
        // Tab shapes round only their top two corners. No disabled drawable is passed, so a
        // disabled tab shows the highlight shape. The other tab builders below repeat this pattern
        // with their own color keys.
        GradientDrawable oDrawable = new GradientDrawable();
        GradientDrawable ccDrawable = new GradientDrawable();

        oDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,0,0,0,0});
        ccDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,0,0,0,0});

        oDrawable.setColor(loadTabKenshinColor());
        ccDrawable.setColor(loadTabKenshinHighLightColor());

        return (StateListDrawable)createPressedStateDrawable(oDrawable, ccDrawable, null);
    }

    // アルバムのタブボタンを準備
    public Drawable loadTabAlbum() {
        GradientDrawable oDrawable = new GradientDrawable();
        GradientDrawable ccDrawable = new GradientDrawable();

        oDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,0,0,0,0});
        ccDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,0,0,0,0});

        oDrawable.setColor(loadTabAlbumColor());
        ccDrawable.setColor(loadTabAlbumHighLightColor());

        return (StateListDrawable)createPressedStateDrawable(oDrawable, ccDrawable, null);
    }

    // コンディションのタブボタンを準備
    public Drawable loadTabCondition() {
        GradientDrawable oDrawable = new GradientDrawable();
        GradientDrawable ccDrawable = new GradientDrawable();

        oDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,0,0,0,0});
        ccDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,0,0,0,0});

        oDrawable.setColor(loadTabConditionColor());
        ccDrawable.setColor(loadTabConditionHighLightColor());

        return (StateListDrawable)createPressedStateDrawable(oDrawable, ccDrawable, null);
    }

    //*****************************************************************************
    //
    //  健診記録のタブの色
    //
    //*****************************************************************************
    public int loadTabKenshinColor(){
        return loadColorForName("maternityTabKenshin");
    }

    public int loadTabKenshinHighLightColor(){
        return loadColorForName("maternityTabKenshinHighLight");
    }

    //*****************************************************************************
    //
    //  アルバムのタブの色
    //
    //*****************************************************************************
    public int loadTabAlbumColor(){
        return loadColorForName("maternityTabAlbum");
    }

    public int loadTabAlbumHighLightColor(){ return loadColorForName("maternityTabAlbumHighLight"); }


    //*****************************************************************************
    //
    //  コンディションのタブの色
    //
    //*****************************************************************************
    public int loadTabConditionColor(){
        return loadColorForName("maternityTabCondition");
    }

    public int loadTabConditionHighLightColor(){
        return loadColorForName("maternityTabConditionHighLight");
    }


    //*****************************************************************************
    //
    //  健診記録のタブの文字色
    //
    //*****************************************************************************
    public ColorStateList loadTabKenshinTextColor() {
        // The tab text colors reuse the button text ColorStateList; none of the tab color keys is
        // read for text.
        return loadButtonTextColor();
    }

    //*****************************************************************************
    //
    //  アルバムのタブの文字色
    //
    //*****************************************************************************
    public ColorStateList loadTabAlbumTextColor() {
        return loadButtonTextColor();
    }

    //*****************************************************************************
    //
    //  コンディションのタブの文字色
    //
    //*****************************************************************************
    public ColorStateList loadTabConditionTextColor() {
        return loadButtonTextColor();
    }

    //*****************************************************************************
    //
    //  健康記録ボタンを準備する。
    //
    //*****************************************************************************
    public Drawable loadMenuKenshinBtnImage(){
        // These menu buttons use medium-density art, unlike the extra-high-density main-menu
        // icons. A disabled button shows the _on image.
        Drawable off = loadMediumImageForName("kenkoukiroku_off");
        Drawable on = loadMediumImageForName("kenkoukiroku_on");

        return createPressedStateDrawable(off, on, null);
    }

    //*****************************************************************************
    //
    //  メニュー画面のアルバムボタンを準備する。
    //
    //*****************************************************************************
    public Drawable loadMenuAlbumBtnImage(){
        Drawable off = loadMediumImageForName("album_off");
        Drawable on = loadMediumImageForName("album_on");

        return createPressedStateDrawable(off, on, null);
    }

    //*****************************************************************************
    //
    //  メニュー画面の体調管理ボタンを準備する。
    //
    //*****************************************************************************
    public Drawable loadMenuHealthBtnImage(){
        Drawable off = loadMediumImageForName("taityoukanri_off");
        Drawable on = loadMediumImageForName("taityoukanri_on");

        return createPressedStateDrawable(off, on, null);
    }

    //*****************************************************************************
    //
    //  メニュー画面の体重ボタンを準備する。
    //
    //*****************************************************************************
    public Drawable loadMenuWeightBtnImage(){
        Drawable off = loadMediumImageForName("taiju_off");
        Drawable on = loadMediumImageForName("taiju_on");

        return createPressedStateDrawable(off, on, null);
    }

    //*****************************************************************************
    //
    //  カメラ起動ボタンを準備する。
    //
    //*****************************************************************************
    public Drawable loadCameraButtonImage(){
        Drawable off = loadMediumImageForName("camera2_off");
        Drawable on = loadMediumImageForName("camera2_on");

        return createPressedStateDrawable(off, on, null);
    }

    //*****************************************************************************
    //
    //  フォルダ選択ボタンを準備する。
    //
    //*****************************************************************************
    public Drawable loadFolderButtonImage(){
        Drawable off = loadMediumImageForName("folder2_off");
        Drawable on = loadMediumImageForName("folder2_on");

        return createPressedStateDrawable(off, on, null);
    }

    /**
     * 削除ボタンの生成
     */
    public Drawable loadDeleteButton() {
        // Built the same way as loadPopupButton, but from the buttonDeleteData family of color
        // keys.
        GradientDrawable normalDrawable = new GradientDrawable();
        GradientDrawable pressedDrawable = new GradientDrawable();
        GradientDrawable disableDrawable = new GradientDrawable();

        normalDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS, RADIUS, RADIUS});
        pressedDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS, RADIUS, RADIUS});
        disableDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS, RADIUS, RADIUS});

        normalDrawable.setColor(loadDeleteButtonColor());
        pressedDrawable.setColor(loadDeleteButtonPressedColor());
        disableDrawable.setColor(loadDeleteButtonDisabledColor());

        StateListDrawable stateListDrawable = (StateListDrawable)createPressedStateDrawable(normalDrawable, pressedDrawable, disableDrawable);

        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);

        return stateListDrawable;
    }

    public int loadDeleteButtonColor() {
        return loadColorForName("buttonDeleteData");
    }

    public int loadDeleteButtonPressedColor() {
        return loadColorForName("buttonDeleteDataHightLight");
    }

    public int loadDeleteButtonDisabledColor() {
        return loadColorForName("buttonDeleteDataDisabled");
    }

    /**
     * Same state order as loadButtonTextColor: the base color comes from buttonTextDeleteData and
     * the pressed color from buttonTextDeleteDataHightLight.
     */
    public ColorStateList loadDeleteButtonTextColor() {
        // 色を制御する設定
        int[][] states = new int[][] {
                new int[] {-android.R.attr.state_pressed}, // normal
                new int[] {android.R.attr.state_pressed}, // pressed
                new int[] { android.R.attr.state_focused}  // focus
        };

        int[] colors = new int[] {
                loadDeleteButtonTextBaseColor(),
                loadDeleteButtonTextPressedColor(),
                loadDeleteButtonTextPressedColor()
        };

        return new ColorStateList(states, colors);
    }

    public int loadDeleteButtonTextBaseColor(){
        return loadColorForName("buttonTextDeleteData");
    }

    public int loadDeleteButtonTextPressedColor() {
        return loadColorForName("buttonTextDeleteDataHightLight");
    }

    /**
     * ナビゲーションの左ボタン
     * @return Drawable
     */
    public Drawable loadNavigationImageLeft() {
        // Uses the header's mae_mukou image for the disabled state, but at medium density.
        // loadHeaderPrevImage stamps it at extra-high density, so a skin-folder mae_mukou draws
        // twice as large here.
        Drawable off = loadMediumImageForName("left_off");
        Drawable on = loadMediumImageForName("left_on");
        Drawable disableDrawable = loadMediumImageForName("mae_mukou");

        return createPressedStateDrawable(off, on, disableDrawable);
    }

    /**
     * ナビゲーションの右ボタン
     * @return Drawable
     */
    public Drawable loadNavigationImageRight() {
        // Mirror of loadNavigationImageLeft, with tsugi_mukou as the disabled image at medium
        // density.
        Drawable off = loadMediumImageForName("right_off");
        Drawable on = loadMediumImageForName("right_on");
        Drawable disableDrawable = loadMediumImageForName("tsugi_mukou");

        return createPressedStateDrawable(off, on, disableDrawable);
    }

    /**
     * 【妊娠、子育て】Map
     * タブボタン（パパとママ）を準備する。
     */
    public Drawable loadTabMama() {
        // Top-rounded tab in the maternityTabMama colors; a disabled tab shows the highlight
        // shape.
        GradientDrawable oDrawable = new GradientDrawable();
        GradientDrawable ccDrawable = new GradientDrawable();

        oDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,0,0,0,0});
        ccDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,0,0,0,0});

        oDrawable.setColor(loadTabMamaColor());
        ccDrawable.setColor(loadTabMamaHighLightColor());

        return (StateListDrawable)createPressedStateDrawable(oDrawable, ccDrawable, null);
    }


    /**
     * 【妊娠、子育て】Map
     * タブボタン（赤ちゃん）を準備する。
     */
    public Drawable loadTabBaby() {
        GradientDrawable oDrawable = new GradientDrawable();
        GradientDrawable ccDrawable = new GradientDrawable();

        oDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,0,0,0,0});
        ccDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,0,0,0,0});

        oDrawable.setColor(loadTabBabyColor());
        ccDrawable.setColor(loadTabBabyHighLightColor());

        return (StateListDrawable)createPressedStateDrawable(oDrawable, ccDrawable, null);
    }

    /**
     * 【妊娠、子育て】Map
     * タブボタン（生活）を準備する。
     */
    public Drawable loadTabLife() {
        GradientDrawable oDrawable = new GradientDrawable();
        GradientDrawable ccDrawable = new GradientDrawable();

        oDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,0,0,0,0});
        ccDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,0,0,0,0});

        oDrawable.setColor(loadTabLifeColor());
        ccDrawable.setColor(loadTabLifeHighLightColor());

        return (StateListDrawable)createPressedStateDrawable(oDrawable, ccDrawable, null);
    }

    //*****************************************************************************
    //
    //  妊娠、子育てのタブの色
    //
    //*****************************************************************************
    public int loadTabMamaColor(){
        return loadColorForName("maternityTabMama");
    }

    public int loadTabMamaHighLightColor(){
        return loadColorForName("maternityTabMamaHighLight");
    }


    public int loadTabBabyColor(){
        return loadColorForName("maternityTabBaby");
    }

    public int loadTabBabyHighLightColor(){
        return loadColorForName("maternityTabBabyHighLight");
    }


    public int loadTabLifeColor(){
        return loadColorForName("maternityTabLife");
    }

    public int loadTabLifeHighLightColor(){
        return loadColorForName("maternityTabLifeHighLight");
    }

    //*****************************************************************************
    //
    //  tab文字色
    //*****************************************************************************
    public ColorStateList loadAdviceTabTextColor() {
        // The highlight color applies to pressed, focused, selected and disabled text; only
        // enabled, untouched text uses the normal color.
        return createPressedStateColor(loadAdviceTabTextColorNormal()
                ,loadAdviceTabTextColorHighLight()
                ,loadAdviceTabTextColorHighLight());
    }
    private int loadAdviceTabTextColorNormal(){
        return loadColorForName("maternityAdviceTabText");
    }

    private int loadAdviceTabTextColorHighLight(){
        return loadColorForName("maternityAdviceTabTextHighLight");
    }

    /**
     * 【アコーディオン】
     * タブボタン（妊娠中）のタブを準備する。
     */
    public Drawable loadTabNinshinTaijyu() {
        // Top-rounded tab in the maternityTabNinshin colors; like the other tabs, it shows the
        // highlight shape when disabled.
        GradientDrawable oDrawable = new GradientDrawable();
        GradientDrawable ccDrawable = new GradientDrawable();

        oDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,0,0,0,0});
        ccDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,0,0,0,0});

        oDrawable.setColor(loadTabNinshinTaijyuColor());
        ccDrawable.setColor(loadTabNinshinTaijyuHighLightColor());

        return (StateListDrawable)createPressedStateDrawable(oDrawable, ccDrawable, null);
    }

    /**
     * 【アコーディオン】
     * タブボタン（妊娠中以外）のタブを準備する。
     */
    public Drawable loadTabNormalTaijyu() {
        GradientDrawable oDrawable = new GradientDrawable();
        GradientDrawable ccDrawable = new GradientDrawable();

        oDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,0,0,0,0});
        ccDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,0,0,0,0});

        oDrawable.setColor(loadTabNormalTaijyuColor());
        ccDrawable.setColor(loadTabNormalTaijyuHighLightColor());

        return (StateListDrawable)createPressedStateDrawable(oDrawable, ccDrawable, null);
    }



    public int loadTabNinshinTaijyuColor(){
        return loadColorForName("maternityTabNinshin");
    }

    public int loadTabNinshinTaijyuHighLightColor(){
        return loadColorForName("maternityTabNinshinHighLight");
    }

    public int loadTabNormalTaijyuColor(){
        return loadColorForName("maternityTabNormal");
    }

    public int loadTabNormalTaijyuHighLightColor(){
        return loadColorForName("maternityTabNormalHighLight");
    }


    /**
     * タブボタン（妊娠中）の文字色を準備する
     * @return ColorStateList
     */
    public ColorStateList loadTabNinshinTaijyuTextColor() {
        // The text colors come from the maternityTaijyuTabNormal keys, and the highlight key
        // covers both pressed and disabled text.
        return createPressedStateColor(loadTabNinshinTaijyuTextColorNormal()
                , loadTabNinshinTaijyuColorHighLight(), loadTabNinshinTaijyuColorHighLight());
    }

    private int loadTabNinshinTaijyuTextColorNormal(){
        return loadColorForName("maternityTaijyuTabNormal");
    }

    private int loadTabNinshinTaijyuColorHighLight(){
        return loadColorForName("maternityTaijyuTabNormalHighLight");
    }

    /**
     * 妊娠体重タブの選んだときの色
     */
    public int loadNinshinTaijyuTextColor() {
        // A plain color value, with no state list, read from maternity_graph_tap_Ninshin.
        return loadColorForName("maternity_graph_tap_Ninshin");
    }

    /**
     * 妊娠体重以外のタブの選んだときの色
     */
    public int loadNinshinNormalTextColor() {
        return loadColorForName("maternity_graph_tap_Normal");
    }

    /**
     *　カレンダーの母子手帳　icon
     */
    public Drawable loadCalendarBodyImage() {
        return loadXHighImageForName("icon_ninshin");
    }
    /**
     * 健診記録ボタンの作成
     */
    public Drawable loadKenshinKirokuButton() {
        // An all-corner-rounded button that reuses the maternityTabKenshin colors and their
        // highlight, so the button and the tab change together when the skin changes those keys.
        GradientDrawable normalDrawable = new GradientDrawable();
        GradientDrawable pressedDrawable = new GradientDrawable();

        normalDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS, RADIUS, RADIUS});
        pressedDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS, RADIUS, RADIUS});

        normalDrawable.setColor(loadTabKenshinColor());
        pressedDrawable.setColor(loadTabKenshinHighLightColor());

        StateListDrawable stateListDrawable = (StateListDrawable)createPressedStateDrawable(normalDrawable, pressedDrawable, null);

        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, null);

        return stateListDrawable;
    }

    /**
     * アルバムボタンの作成
     */
    public Drawable loadAlbumKirokuButton() {
        // Same construction as loadKenshinKirokuButton, using the album tab colors.
        GradientDrawable normalDrawable = new GradientDrawable();
        GradientDrawable pressedDrawable = new GradientDrawable();

        normalDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS, RADIUS, RADIUS});
        pressedDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS, RADIUS, RADIUS});

        normalDrawable.setColor(loadTabAlbumColor());
        pressedDrawable.setColor(loadTabAlbumHighLightColor());

        StateListDrawable stateListDrawable = (StateListDrawable)createPressedStateDrawable(normalDrawable, pressedDrawable, null);

        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, null);

        return stateListDrawable;
    }
    /**
     * コンディションボタンの作成
     */
    public Drawable loadConditionKirokuButton() {
        // Same construction as loadKenshinKirokuButton, using the condition tab colors.
        GradientDrawable normalDrawable = new GradientDrawable();
        GradientDrawable pressedDrawable = new GradientDrawable();

        normalDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS, RADIUS, RADIUS});
        pressedDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS, RADIUS, RADIUS});

        normalDrawable.setColor(loadTabConditionColor());
        pressedDrawable.setColor(loadTabConditionHighLightColor());

        StateListDrawable stateListDrawable = (StateListDrawable)createPressedStateDrawable(normalDrawable, pressedDrawable, null);

        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, null);

        return stateListDrawable;
    }

    /**
     * 体重ボタンの作成
     */
    public Drawable loadWeightKirokuButton() {
        // Same construction as loadKenshinKirokuButton, but with its own maternityBtnWeight keys
        // instead of tab colors.
        GradientDrawable normalDrawable = new GradientDrawable();
        GradientDrawable pressedDrawable = new GradientDrawable();

        normalDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS, RADIUS, RADIUS});
        pressedDrawable.setCornerRadii(new float[] {RADIUS,RADIUS,RADIUS,RADIUS,RADIUS,RADIUS, RADIUS, RADIUS});

        normalDrawable.setColor(loadWeightKirokuButtonColor());
        pressedDrawable.setColor(loadWeightKirokuButtonHighLightColor());

        StateListDrawable stateListDrawable = (StateListDrawable)createPressedStateDrawable(normalDrawable, pressedDrawable, null);

        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, null);

        return stateListDrawable;
    }

    public int loadWeightKirokuButtonColor() {
        return loadColorForName("maternityBtnWeight");
    }

    public int loadWeightKirokuButtonHighLightColor() {
        return loadColorForName("maternityBtnWeightHighLight");
    }

    public ColorStateList loadWeightKirokuButtonTextColor() {
        // Returns the shared button text ColorStateList rather than a weight-specific one.
        return loadButtonTextColor();
    }

    /**
     * コンディションの日付リストの犬マーク画像をロード
     * @return Drawable
     */
    public Drawable loadNinshinConditionDateExistIcon(){
        // Loads the same inunohi image as loadCalendarInuImage, at extra-high density.
        return loadXHighImageForName("inunohi");
    }

    /**
     * body 母子手帳の仕切り
     * @return LayerDrawable
     */
    public Drawable loadFrameBorderCellSpace() {
        // A square frame whose top outline starts one stroke above the view, the same result as
        // loadFrameBorder(true).
        LayerDrawable baseDrawable = new LayerDrawable(new Drawable[]{loadFrameBorder()});
        baseDrawable.setLayerInset(0,0,-getStrokePixel(),0,0);

        return baseDrawable;
    }

    /**
     * body 母子手帳の最後の仕切り
     * @return LayerDrawable
     */
    public Drawable loadFrameBottomBorderCellSpace() {
        // A bottom-rounded frame with the same top shift, equivalent to
        // loadFrameBorderBottom(true).
        LayerDrawable baseDrawable = new LayerDrawable(new Drawable[]{loadFrameBorderBottom()});
        baseDrawable.setLayerInset(0,0,-getStrokePixel(),0,0);

        return baseDrawable;
    }
}
