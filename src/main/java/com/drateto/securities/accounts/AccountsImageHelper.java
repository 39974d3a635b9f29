/*
 * Shows account icons in list rows and image views, using one process-wide LRU bitmap cache shared
 * by every instance. Each request first shows a default bitmap. An AsyncTaskLoadImage then loads
 * the real image in the background, either from the app's private files through BitmapFactory or
 * Glide, or from drawable resources through Glide. It scales the image by screen density, caches
 * it and sets it on the view, skipping list rows whose ViewHolder has moved to another position. A
 * static helper turns action ids into the list of expected icon file names.
 */
package com.drateto.securities.accounts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.LruCache;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class AccountsImageHelper {

    private Activity activity;
    private String defaultImageFileName;
    private Bitmap defaultBitmap;
    private Bitmap fileNotFoundBitmap;

    private OnImageLoadListener onImageLoadListener;

    public AccountsImageHelper(Activity activity) {
        this(activity, "t_default_n.png");
    }

    public AccountsImageHelper(Activity activity, String defaultImageFileName) {
        this(activity, defaultImageFileName, true);
    }

    public AccountsImageHelper(Activity activity, String defaultImageFileName, 
                               boolean isForDrawable) {
        this.activity = activity;
        this.defaultImageFileName = defaultImageFileName;
        // The cache must exist before the two getBitmapFromFile calls below, which read
        // mMemoryCache without a null check.
        createMemoryCache();
        // Both defaults come from the same file, read synchronously without Glide. The first is
        // cached under "mDefault_" plus the name when isForDrawable is true, and the second under
        // the bare name, so they are separate entries. Either is null when the file cannot be
        // read.
        defaultBitmap = getBitmapFromFile(defaultImageFileName, isForDrawable, false);
        fileNotFoundBitmap = getBitmapFromFile(defaultImageFileName, false, false);
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView circle;
        public Button btn;
        public View divider;
        public LinearLayout frame;
        /**
         * This is the row the holder currently shows; the loader compares it with the position it
         * was started for before setting the image.
         */
        public int position;

        /**
         * Keyed by view id, so adding a second view with the same id replaces the first, and views
         * without an id all share View.NO_ID.
         */
        private HashMap<Integer, View> storedViews = new HashMap<Integer, View>();


        public ViewHolder addView(View view) {
            int id = view.getId();
            storedViews.put(id, view);
            return this;
        }

        public View getView(int id) {
            return storedViews.get(id);
        }
    }

    /**
     * Static and created once, so all helpers and activities share one cache for the life of the
     * process.
     */
    public static LruCache<String, Bitmap> mMemoryCache;

    public static LruCache<String, Bitmap> createMemoryCache() {

        if (mMemoryCache == null) {

            // Get max available VM memory, exceeding this amount will throw an
            // OutOfMemory exception. Stored in kilobytes as LruCache takes an
            // int in its constructor.
            final int maxMemory = (int) ( Runtime.getRuntime().maxMemory() / 1024);

            // Use 1/8th of the available memory for this memory cache.
            final int cacheSize = maxMemory / 8;

            // For example, a 256 MB heap gives 262144 KB and a limit of 32768 KB; once cached
            // sizes exceed it, the least recently used entries are evicted.
            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int getSize(Bitmap item) {
                    // Sizes are counted in KB to match the limit, so a 100x100 bitmap at 4 bytes
                    // per pixel is 40000 bytes, counted as 39 KB by integer division.
                    return item.getByteCount() / 1024;
                }
            };
        }

        return mMemoryCache;
    }

    private Bitmap getBitmapFromFile(String path, boolean isForDrawable, boolean useGlide) {

        // The "mDefault_" prefix keeps the isForDrawable variant of a name apart from its plain
        // entry.
        String keyId = isForDrawable ? "mDefault_" + path : path;
        if (mMemoryCache.get(keyId) == null) {
            Bitmap bitmap;
            try {
                if( useGlide ){
                    // Glide's blocking get must not run on the main thread, so useGlide is passed
                    // true only from the background task; the constructor uses BitmapFactory
                    // instead.
                    bitmap = readBitMapWithGlide(activity, path);
                }else{
                    bitmap = readBitMap(activity, path);
                }
            } catch (Exception e) {
                bitmap = null;
            }

            if( bitmap == null){
                // Unreadable or missing files are not cached, so each later call retries the read.
                return null;
            }
            final DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            float con = dm.density;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Both branches scale to size times density: at density 2.0 a 48x48 image becomes
            // 96x96, and at 0.75 it becomes 36x36; the int cast drops any fraction.
            if (con < 1.0) {
                w = (int) (w * con);
                h = (int) (h * con);
            } else {
                w = (int) (w + (w * (con - 1)));
                h = (int) (h + (h * (con - 1)));
            }

            if (isForDrawable) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
            mMemoryCache.put(keyId, bitmap);
            return bitmap;
        } else {
            return mMemoryCache.get(keyId);
        }

    }

    private Bitmap readBitMap(Context context, String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel with no alpha channel, half the memory of ARGB_8888.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        Bitmap bitmap = null;
        // openFileInput reads from the app's private files directory and rejects names containing
        // a path separator; any exception leaves bitmap null.
        try (InputStream is = context.openFileInput(path)) {
            bitmap = BitmapFactory.decodeStream(is, null, opt);
            is.close();
        } catch (Exception e) {
            // 讀取失敗時回傳 null
        }
        return bitmap;
    }

    private Bitmap readBitMapWithGlide(Context context, String path) {
        Bitmap bitmap = null;
        try {

            File file = context.getFileStreamPath(path);
            // getFileStreamPath maps the name into the same private directory, and SIZE_ORIGINAL
            // asks Glide for the image at its own pixel size.
            FutureTarget<Bitmap> futureTarget = Glide.with(context)
                    .asBitmap()
                    .load(file)
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

            bitmap = futureTarget.get();

        } catch ( ExecutionException | InterruptedException e) {
            return null;
        }
        return bitmap;
    }

    public Bitmap getBitmapFromDrawable(String path) {

        if (mMemoryCache.get(path) == null) {
            Bitmap bitmap;
            try{
                Uri uri = Uri.parse("android.resource://" + activity.getApplicationContext().getPackageName() + "/drawable/" + path);

                // Glide loads the resource for a 100x100 target, and the density scaling below is
                // applied on top of that.
                FutureTarget<Bitmap> futureTarget = Glide.with(activity)
                        .asBitmap()
                        .load(uri)
                        .into(100, 100);

                bitmap = futureTarget.get();
            }catch ( Exception e ){
                bitmap = null;
            }

            if( bitmap == null){
                return null;
            }
            final DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            float con = dm.density;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (con < 1.0) {
                w = (int) (w * con);
                h = (int) (h * con);
            } else {
                w = (int) (w + (w * (con - 1)));
                h = (int) (h + (h * (con - 1)));
            }

            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);

            // Cached under the bare name, the same key getBitmapFromFile uses when isForDrawable
            // is false. A file and a drawable with the same name therefore share one entry, and
            // whichever loads first serves both.
            mMemoryCache.put(path, bitmap);
            return bitmap;
        } else {
            return mMemoryCache.get(path);
        }
    }

    public void getBitmapFromDrawableWithGlide(String path, ViewHolder holder, int position) {

        // The default shows at once; the task replaces it only if the holder still shows this
        // position when loading ends.
        holder.icon.setImageBitmap(defaultBitmap);
        new AsyncTaskLoadImage(path, holder).execute(position);
    }

    public void getBitmapFromDrawableWithGlide(String path, ImageView opponent ) {
        opponent.setImageBitmap(defaultBitmap);
        // Plain ImageView targets have no position check, so 0 only fills the parameter.
        new AsyncTaskLoadImage(path, opponent ).execute(0);
    }

    public void getBitmapFromFileWithGlide(String path, ViewHolder holder, int position) {

        File file = activity.getFileStreamPath(path);
        // A missing file shows fileNotFoundBitmap at once and starts no task; the drawable
        // variants above skip this check.
        if (file.exists()) {

            holder.icon.setImageBitmap(defaultBitmap);
            new AsyncTaskLoadImage(path, holder).execute(position);

        } else {

            holder.icon.setImageBitmap(fileNotFoundBitmap);
            holder.icon.invalidate();

        }
    }

    public void getBitmapFromFileWithGlide(String path, ImageView opponent) {
        getBitmapFromFileWithGlide(path, opponent, false);
    }

    public void getBitmapFromFileWithGlide(String path, ImageView opponent, boolean useFileLoader) {
        File file = activity.getFileStreamPath(path);
        if (file.exists()) {
            opponent.setImageBitmap(defaultBitmap);
            new AsyncTaskLoadImage(path, opponent, useFileLoader).execute(0);
        } else {
            opponent.setImageBitmap(fileNotFoundBitmap);
            opponent.invalidate();
        }
    }

    public void setDefaultBitmap(String path) {
        // For example, "icon" becomes "icon.png", while "icon.png" stays as it is.
        if (!path.endsWith(".png")) {
            path = path + ".png";
        }
        // Both defaults now hold the same cached bitmap because both calls use the same key. An
        // unreadable file makes both null, which clears the view when applied.
        defaultBitmap = getBitmapFromFile(path, false, false);
        fileNotFoundBitmap = getBitmapFromFile(path, false, false);
    }

    public void setOnImageLoadListener(OnImageLoadListener onImageLoadListener) {
        this.onImageLoadListener = onImageLoadListener;
    }

    public class AsyncTaskLoadImage extends AsyncTask<Object, Void, Bitmap> {
        ViewHolder holder;
        String fileName;
        ImageView targetView;
        int requestPosition;
        boolean useFileLoader = false;

        Bitmap loadedBitmap;

        public AsyncTaskLoadImage(String fileName, ViewHolder targetHolder) {
            this.fileName = fileName;
            holder = targetHolder;
        }

        public AsyncTaskLoadImage(String fileName, ImageView targetView) {
            this(fileName, targetView, false);
        }

        public AsyncTaskLoadImage(String fileName, ImageView targetView, boolean useFileLoader) {
            this.fileName = fileName;
            this.targetView = targetView;
            this.useFileLoader = useFileLoader;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            // params[0] must be an Integer; a missing argument or one of another type throws
            // before anything loads.
            requestPosition = (Integer) params[0];
            if (useFileLoader) {
                loadedBitmap = getBitmapFromFile(fileName, false, true);
            } else {
                // Without useFileLoader, the ACCInfo flag chooses between drawable resources and
                // private files, the latter loaded through Glide.
                if (ACCInfo.getInstance().accountListUseNewIcon) {
                    loadedBitmap = getBitmapFromDrawable(fileName);
                } else {
                    loadedBitmap = getBitmapFromFile(fileName, false,true);
                }
            }
            return loadedBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // A recycled holder whose position changed gets nothing. Holder tasks have no
            // targetView, so the else branch skips them too. A null bitmap leaves the default in
            // place.
            if (loadedBitmap != null && holder != null && holder.position == requestPosition) {
                holder.icon.setImageBitmap(loadedBitmap);
                holder.icon.invalidate();
                // The listener is read when the task finishes, so the one set most recently
                // receives the call.
                if (onImageLoadListener != null) {
                    onImageLoadListener.onLoadComplete(holder.icon, loadedBitmap);
                }
            } else  if (loadedBitmap != null && targetView != null) {
                targetView.setImageBitmap(loadedBitmap);
                targetView.invalidate();
                if (onImageLoadListener != null) {
                    onImageLoadListener.onLoadComplete(targetView, loadedBitmap);
                }
            }
        }

    }

    public static ArrayList<String> getAccountsMapingFileNameByTabPreference(Activity activity,
                                                                             Properties p,
                                                                             boolean isUseAllAciton) {

        AccountsObject aco = UserGroup.getInstance().getACO();
        ArrayList<String> mappingIconFileNameList = new ArrayList<String>();
        // With no ACO the list is returned empty, without even the default icon name.
        if (aco == null) {
            return mappingIconFileNameList;
        }
        if (!isUseAllAciton) {
            SharePreferenceManager sPrefMgr = new SharePreferenceManager(activity);
            sPrefMgr.loadPreference("thi", 0);
            // The tab name is read from preferences under "thi", defaulting to "證券" when none is
            // stored. A tab that matches no branch leaves action null, so only the default name is
            // added.
            String currentTab = sPrefMgr.getString("thi", "證券");
            String[][] action = null;

            if (currentTab.equals("證券")) {
                action = aco.getLIST();
            } else if (currentTab.equals("期權")) {
                action = aco.getFOLIST();
            } else if (currentTab.equals(AccountHelper.TAB_OSTOCK)) {
                action = aco.getGLIST();
            } else if (currentTab.equals(AccountHelper.TAB_OFUTURES)) {
                action = aco.getELIST();
            } else if (currentTab.equals("基金")) {
                action = aco.getILIST();
            } else if (currentTab.equals("港股")) {
                action = aco.getHKSTK();
            } else if (currentTab.equals("基金")) {
                action = aco.getILIST();
            }

            if (action != null) {
                for (int i = 0; i < action.length; i++) {
                    // Column 1 of each row holds the action id. For example, "@A01" becomes key
                    // "A01", and a property value "icon_a" yields "icon_a.png". A key missing from
                    // p yields "null.png", because the null value is concatenated as text.
                    String actionID = action[i][1].replace("@", "");
                    mappingIconFileNameList.add(p.getProperty(actionID) + ".png");
                }
            }
        } else {
            // The raw Set cast treats the Properties keys as Strings. Each non-empty value other
            // than the literal "null" adds one name, in the key set's iteration order.
            Set<String> keySet = (Set<String>) (Set) p.keySet();
            for (String key : keySet) {
                String value = p.getProperty(key);
                if (!TextUtils.isEmpty(value) && !value.equals("null")) {
                    mappingIconFileNameList
                            .add(p.getProperty(key) + ".png");
                }
            }
        }

        // Whenever ACO exists, the result ends with the same default icon name the one-argument
        // constructor uses.
        mappingIconFileNameList.add("t_default_n.png");
        return mappingIconFileNameList;
    }

    public interface OnImageLoadListener {
        public void onLoadComplete(ImageView imageView, Bitmap loadedBitmap );
    }



}
