/*
 * Loads a JSON customization config named tedcustom.cfg into a lazily created singleton, recording
 * its positive version or -1, and builds a CustomIntentHelper from it when the text is non-empty.
 * Callers ask for intents by type and launch them through doCustomActivity, which reports failure
 * through an optional callback. checkIfValidConfigFile vets a candidate file against the device
 * model and the loaded version, and reloadCustomConfig rebuilds the singleton so a changed file
 * takes effect.
 */
package com.calrorix.sdk.customization;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.calrorix.android.contacts.common.util.NovoFileUtil;
import com.calrorix.CustomIntentHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进行二次开发的自定义需求引擎
 * 执行自定义宿主的activity
 *
 */
public class CustomRequirementsEngine {
    private static final String TAG = CustomRequirementsEngine.class.getSimpleName();

    /**
     * Stays -1 when no config was read or it has no positive version.
     */
    private int version = -1;
    private Context context;
    private static CustomRequirementsEngine instance;
    /**
     * Null when the config text is empty, which makes every intent lookup return null.
     */
    private CustomIntentHelper customConfig;

    public static final String CUSTOM_CONFIG_FILE_NAME = "tedcustom.cfg";

    private CustomRequirementsEngine(Context context) {
        this.context = context;
        String jsonStr = readConfigFile(context, null);
        version = parseVersionCode(jsonStr);
        if(!TextUtils.isEmpty(jsonStr))
        customConfig = new CustomIntentHelper(jsonStr);
    }

    /**
     * A null or empty path opens tedcustom.cfg through NovoFileUtil; otherwise the given file is
     * read. Lines are joined without separators, so the result is a single line. Any failure is
     * logged and yields null, as does a null stream.
     */
    private static String readConfigFile(Context context, String inputFilePath) {
        InputStream configFileStream = null;
        BufferedReader bufferedReader = null;
        String jsonStr = null;
        try{
            if(TextUtils.isEmpty(inputFilePath)) {
                configFileStream = NovoFileUtil.openLatestInputFile(context, CUSTOM_CONFIG_FILE_NAME);
            }else{
                configFileStream = new FileInputStream(new File(inputFilePath));
            }

            if(configFileStream != null){
                bufferedReader = new BufferedReader(
                        new InputStreamReader(configFileStream, "UTF-8"));

                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }

                jsonStr = sb.toString();
            }

        }catch (FileNotFoundException e){
            Log.e(TAG, "config file not found!");
        }catch (IOException e){
            Log.e(TAG, "open config file error!");
        }catch(Exception e){
            Log.e(TAG, "get config error! " + e.getMessage());
        }finally{
            // The stream and its reader are closed here, and a close failure is only logged.
            try {
                if(configFileStream != null){
                    configFileStream.close();
                }
                if(bufferedReader != null){
                    bufferedReader.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close config file error!");
            }
        }

        return jsonStr;
    }

    /**
     * The unsynchronized null check only skips the call; getEngine repeats it under the lock, so
     * concurrent callers still build one instance.
     */
    public static void init(Context context){
        if(instance == null && context != null){
            getEngine(context);
        }
    }

    public static synchronized CustomRequirementsEngine getEngine(Context context){
        if(instance == null) {
            instance = new CustomRequirementsEngine(context);
        }
        return instance;
    }

    public static int getVersionCodeFromPath(Context context, String filePath){
        String jsonStr = readConfigFile(context, filePath);
        return parseVersionCode(jsonStr);
    }

    /**
     * Returns the "version" field only when it is positive; a missing field, zero, a negative
     * value, non-JSON or empty text all give -1.
     */
    private static int parseVersionCode(String jsonStr){
        if(!TextUtils.isEmpty(jsonStr)){
            try {
                JSONObject respJson = new JSONObject(jsonStr);
                if(respJson.has("version")){
                    int code = respJson.getInt("version");
                    if(code > 0){
                        return code;
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "can not get version number!");
            }
        }
        return -1;
    }

    public String getValidMobileVersion(String jsonStr){
        String model = null;
        if(!TextUtils.isEmpty(jsonStr)){
            try{
                JSONObject respJson = new JSONObject(jsonStr);
                if(respJson.has("model")){
                    String modelValue = respJson.getString("model");
                    if(!TextUtils.isEmpty(modelValue)){
                        model = modelValue;
                    }
                }
            }catch (Exception e1){
                Log.i(TAG, "cannot get valid mobile version!");
            }
        }
        return model;
    }

    /**
     * A file is accepted when its model rule matches and its version is higher than the loaded
     * one. The "model" value is matched by substring: "EXCEPT A1 B2" rejects device model B2,
     * while "A1 B2" accepts it; no model rule or no device model accepts all. With nothing loaded
     * (version -1) any positive file version passes, but a file without a version (-1) never does.
     */
    public boolean checkIfValidConfigFile (String filePath, String mobileModel){
        String jsonStr = readConfigFile(context, filePath);
        int fileVersion = parseVersionCode(jsonStr);
        boolean isSupported = true;
        if(!TextUtils.isEmpty(mobileModel)) {
            String validMobileVersion = getValidMobileVersion(jsonStr);
            if(!TextUtils.isEmpty(validMobileVersion)){
                if(validMobileVersion.startsWith("EXCEPT")){
                    isSupported = !validMobileVersion.contains(mobileModel);
                }else{
                    isSupported = validMobileVersion.contains(mobileModel);
                }
            }
        }
        return isSupported && version < fileVersion;
    }

    public int getVersion() {
        return version;
    }

    public Intent getCustomIntent(int type){
        return getCustomIntent(type, null);
    }

    public Intent getCustomIntent(int type, Intent requestIntent){
        // Without a loaded config there is no custom intent for any type.
        if(customConfig == null){
            return null;
        }
        return customConfig.buildIntent(type, requestIntent);
    }

    public boolean doCustomActivity(Context context, int customType,
                                    Intent requestIntent, CustomExceptionCallback callback) {
        Intent intent = getCustomIntent(customType, requestIntent);
        if(intent != null){
            try{
                // Falls back to the context the engine was built with when none is given.
                if(context == null){
                    this.context.startActivity(intent);
                }else{
                    context.startActivity(intent);
                }
                return true;
            }catch (Exception e){
                if(callback != null){
                    callback.doCallback();
                }
                return false;
            }
        }else{
            if(callback != null){
                callback.doCallback();
            }
            return false;
        }
    }

    /**
     * re-read the configuration file and reload the content.
     * <p/>
     * if you change the content of configuration file, you can call this
     * function to make it valid.
     */
    public static synchronized void reloadCustomConfig(Context inputContext) {
        //if there is not configuration file, it will initialize the engine into a clear status.
        try {
            // A null context leaves the current instance untouched; otherwise a new engine
            // replaces it even when the file is now missing, leaving version -1 and no intents.
            if(inputContext != null){
                instance = new CustomRequirementsEngine(inputContext);
            }
        } catch (Exception e) {
            //just return , do not do anything.
        }

    }

    /**
     * Notified by doCustomActivity when no intent is built or launching it throws.
     */
    public interface CustomExceptionCallback{
        void doCallback();
    }
}
