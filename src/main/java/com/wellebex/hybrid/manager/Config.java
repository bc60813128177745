/*
 * Holds the app's settings as a Properties map loaded from system.conf in the app's private
 * docRoot directory, copying that file from a raw resource the first time it is missing. One
 * shared instance is built by getIntance, which also swaps in the newest Context on each call;
 * that Context is used for resource lookups and for immediate theme changes. Getters read the map
 * and fill in defaults for document root, animations and web timeout, while setTheme and
 * setConfigByKey change the map and rewrite the whole file.
 */
package com.wellebex.hybrid.manager;

import android.R;
import android.content.Context;
import android.text.TextUtils;

import com.wellebex.hybrid.app.HybridActivity;
import com.wellebex.hybrid.utils.ResUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Config{

    /**
     * Property keys looked up in system.conf.
     */
    public static final String KEY_WWW_ROOT = "docBase";

    public static final String KEY_THEME = "theme";
    public static final String KEY_ANIM_IN = "animIn";
    public static final String KEY_ANIM_OUT = "animOut";
    public static final String KEY_WEB_TIME_OUT = "webTimeOut";
    public static final String KEY_WEB_ERROR_URL = "webErrorUrl";

    private static Config instance;
    private Properties values;
    private File configFile;
    private Context context;

    /**
     * Filled once when the class loads, keyed by the platform animation field's full name, i.e.
     * the R.anim class name, '.', and the field name, e.g. android.R$anim.slide_in_left; getAnim
     * checks configured values here before a resource lookup.
     */
    public static final Map<String, Integer> animates = new HashMap<String, Integer>();
    static {
        Field[] fields = R.anim.class.getDeclaredFields();
        Class<?> clazz = R.anim.class;
        for (Field field : fields) {
            try {
                String key = clazz.getName() + "." + field.getName();
                Object value = field.get(clazz);
                if (value != null && (Integer.class.isInstance(value) || int.class.isInstance(value))) {
                    Integer anim = Integer.getInteger(value.toString());
                    animates.put(key, anim);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first caller's Context builds the instance and loads the file; later calls only replace
     * the stored Context, so getContext, getAnim and setTheme use whichever Context was passed
     * most recently.
     */
    public static Config getIntance(Context context) {
        if (instance == null) {
            synchronized (Config.class) {
                if (instance == null) {
                    instance = new Config(context);
                }
            }
        }

        if(instance.context != context){
            instance.context = context;
        }

        return instance;
    }

    private Config(Context context) {
        this.context = context;
        // 获取安装路径
        File f = context.getDir("docRoot", 0);
        // load runs during construction and always assigns a new Properties, so values is never
        // null once the instance exists.
        configFile = new File(f.getPath(), "system.conf");
        load();
    }

    public String getValue(String key) {
        return values.getProperty(key);
    }

    private String theme;

    public String getTheme() {
        // Cached after the first read; a key absent from the file yields null and is read again on
        // later calls.
        if (theme == null) {
            theme = getValue(KEY_THEME);
        }
        return theme;
    }

    public void setTheme(String theme) {
        // Only a non-null theme that differs from the cached one is applied; when the current
        // Context is a HybridActivity it switches at once, then the value is stored and the whole
        // file rewritten.
        if (theme != null && !theme.equals(this.theme)) {
            if (HybridActivity.class.isInstance(context)) {
                HybridActivity a = HybridActivity.class.cast(context);
                a.changeTheme(theme);
            }
            this.theme = theme;
            this.values.put(KEY_THEME, this.theme);
            save();
        }
    }

    public String getDocBase() {
        String docbase = getValue(KEY_WWW_ROOT);
        if (docbase == null) {
            docbase = "file:///android_asset/";
        }

        if (!docbase.endsWith("/")) {
            docbase = docbase + "/";
        }
        return docbase;
    }

    public int getAnimIn(){
        int animIn = getAnim(KEY_ANIM_IN);
        // 0 means nothing usable was configured, so the platform slide-in-left animation is the
        // default; getAnimOut does the same with slide-out-right.
        if(animIn == 0){
            animIn = android.R.anim.slide_in_left;
        }
        return animIn;
    }

    public int getAnimOut(){
        int animOut = getAnim(KEY_ANIM_OUT);
        if(animOut == 0){
            animOut = android.R.anim.slide_out_right;
        }
        return animOut;
    }

    public int getWebTimeOut(){
        // Defaults to 30000 ms; a value that does not parse as an int is logged and the default
        // kept.
        int timeout = 30 * 1000;
        String timeoutStr = getValue(KEY_WEB_TIME_OUT);
        if(timeoutStr != null){
            try{
                timeout = Integer.parseInt(timeoutStr);
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
        return timeout;
    }

    public String getWebErrorUrl(){
        return getValue(KEY_WEB_ERROR_URL);
    }

    /**
     * Resolves a configured name in two steps, first the static table of platform animation names,
     * then ResUtil.getResourceId with the current Context; a missing key or an unresolved name
     * gives 0, which callers treat as use the default.
     */
    private int getAnim(String key){
        if(key == null){
            return 0;
        }
        String value = getValue(key);
        if (value == null) {
            return 0;
        }
        Integer anim = animates.get(value);
        if (anim != null) {
            return anim;
        }

        int id = ResUtil.getResourceId(context, value);
        if(id == 0){
            return 0;
        }

        return id;

    }

    public Context getContext() {
        return context;
    }

    /**
     * The file is created before copying, so even when the raw resource cannot be found an empty
     * settings file exists and load does not try the copy again. Data goes across in 1024-byte
     * chunks; an IO error is logged and both streams are still closed afterwards.
     */
    private void copyFile(){
        FileOutputStream outputStream = null;
        InputStream fis = null;
        try {
            configFile.createNewFile();
            // 没有找到配置文件则从Raw资源中拷贝系统配置资源
            // 拷贝文件
            int id = ResUtil.getResourceId(context, "R.raw.system");
            if (id > 0) {
                fis = context.getResources().openRawResource(id);
                outputStream = new FileOutputStream(configFile);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fis.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(fis != null){
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void load() {
        // A missing or unreadable file leaves values as an empty Properties, so every getter falls
        // back to its default.
        if (!configFile.exists()) {
            copyFile();
        }

        InputStream inputStream = null;
        values = new Properties();
        try {
            inputStream = new FileInputStream(configFile);
            values.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void save() {
        try {
            // Rewrites the whole map to system.conf with an empty header; failures are logged and
            // not passed to the caller.
            values.save(new FileOutputStream(configFile), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getConfigByKey(String key){
        // Returns null for an empty key or one not present in the file.
        if(!TextUtils.isEmpty(key) && values.containsKey(key)){
            return values.get(key).toString();
        }
        return null;
    }

    public String getConfigByKey(String key,String decode){
        if(!TextUtils.isEmpty(key) && values.containsKey(key)){
            String _value = values.get(key).toString();
            try {
                if(TextUtils.isEmpty(decode)){
                    decode = "UTF-8";
                }
                // Properties.load reads the file as ISO 8859-1, one char per byte; turning the
                // string back into those bytes and decoding them with decode (UTF-8 when empty)
                // recovers multi-byte text, e.g. the two chars from bytes C3 A9 become é.
                _value = new String(_value.getBytes("ISO8859-1"),decode);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return _value;
        }
        return null;
    }

    public void setConfigByKey(String key, String value) {
        if(!TextUtils.isEmpty(key)){
            // Stores the value and rewrites the whole file, so every call costs one full file
            // write.
            this.values.put(key, value);
            save();
        }
    }
}
