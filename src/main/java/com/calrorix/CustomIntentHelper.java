/*
 * Builds Intents from a JSON config that maps an integer type to a URI template. The constructor
 * parses the "customIntent" array into intentUris and clears valid on any JSON error. buildIntent
 * looks up the template for a type and fills it from the extras of a source Intent. Templates
 * starting with "intent" get their ${…} placeholders substituted and are parsed as intent URIs;
 * other templates become ACTION_VIEW intents. appendParams turns a "#params#" suffix into query
 * parameters from the same extras, on plain templates and on parsed intents with an http-like
 * scheme.
 */
package com.calrorix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义Intent解析器
 */
public class CustomIntentHelper {

    /**
     * Matches an intent-URI extra assignment whose value is a placeholder, e.g. "S.q=${S.word};".
     * Group 1 is the whole assignment, group 3 is "${S.word}" and group 4 is "S.word"; the leading
     * letter is one of the extra type prefixes used by Intent.toUri.
     */
    private static final Pattern paramPattern = Pattern.compile("(([SBbcdfils]\\.[a-zA-Z0-9_]+)=(\\$\\{([SBbcdfils]\\.[a-zA-Z0-9_]+)\\});)");

    private boolean valid = false;

    private SparseArray<String> intentUris = new SparseArray<String>();

    public CustomIntentHelper(String config) {
        valid = true;
        try {
            JSONObject jsonObject = new JSONObject(config);
            if (jsonObject.has("customIntent")) {
                JSONArray jsonArray = jsonObject.getJSONArray("customIntent");
                if (jsonArray != null && jsonArray.length() > 0) {
                    int count = jsonArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        int type = jsonObj.getInt("type");
                        String uri = jsonObj.getString("uri");
                        // A repeated type replaces the earlier uri. If a later entry fails to
                        // parse, entries already put stay in the map, but valid turns false, so
                        // buildIntent returns null for every type.
                        intentUris.put(type, uri);
                    }
                }
            }
        }catch(JSONException e) {
            Log.e("CustomIntentHelper", "Parse config file error!");
            valid = false;
        }
    }

    /**
     * 根据类别取得自定义Intent
     *
     * @param type      类别
     * @param fromIntent    源intent,获取参数
     * @return          自定义Intent
     */
    public Intent buildIntent(int type, Intent fromIntent) {

        if (!isValid()) {
            return null;
        }

        Intent intent = null;
        String intentUri = intentUris.get(type);

        Bundle bundle = null;
        if(fromIntent != null) {
            bundle = fromIntent.getExtras();
        }

        if (!TextUtils.isEmpty(intentUri)) {
            try {
                if (intentUri.startsWith("intent")) {

                    // The matcher keeps scanning the original template while intentUri is
                    // rewritten, and String.replace changes every occurrence of the matched text.
                    Matcher matcher = paramPattern.matcher(intentUri);
                    while(matcher.find()) {
                        String paramName = matcher.group(4); //参数字段名称
                        boolean hasParam = false;

                        Object tempObj;
                        if(bundle != null) {
                            // substring(2) drops the type prefix, so "S.word" reads the extra
                            // named "word" whatever its prefix letter.
                            tempObj = bundle.get(paramName.substring(2));
                            if (tempObj != null) {
                                // Example: with extra word = "a b", "S.q=${S.word};" becomes
                                // "S.q=a%20b;".
                                intentUri = intentUri.replace(matcher.group(3), Uri.encode(tempObj.toString()));
                                hasParam = true;
                            }
                        }

                        if(!hasParam) {
                            // With no matching extra the whole assignment is removed, since
                            // Uri.encode("") is empty, so the parsed intent gets no such extra
                            // rather than a literal placeholder.
                            intentUri = intentUri.replace(matcher.group(1), Uri.encode(""));
                        }
                    }

                    // URI_INTENT_SCHEME parses the "intent:" form; a malformed string throws
                    // URISyntaxException, which is caught below while intent is still null.
                    intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);

                    // 如果Uri的scheme为http、https等的情况下，将参数拼接到URI中
                    String scheme = intent.getScheme();
                    // Only schemes starting with "http" get the #params# expansion; other parsed
                    // intents keep the data exactly as parsed.
                    if(scheme != null && scheme.startsWith("http")) {
                        // 将intent参数设置到data中
                        intent.setData(appendParams(intent.getDataString(), bundle));
                    }
                } else {
                    // 将intent参数设置到data中
                    intent = new Intent(Intent.ACTION_VIEW, appendParams(intentUri, bundle));
                    // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-Activity
                    // context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            } catch(Exception e) {
                // Any exception is only logged; the method returns whatever intent had been
                // assigned before it, which is null if parsing failed.
                Log.i("CustomIntentParser", "GET CUSTOM INTENT ERROR!");
            }
        }
        return intent;
    }

    /**
     * Splits at the last "#params#" marker (8 characters). The part before it is the base URI, and
     * the part after lists key=extraName pairs joined by '&'. Without the marker the string is
     * parsed unchanged and no extras are added.
     */
    private Uri appendParams(String uriStr, Bundle bundle) {

        int sIndex = uriStr.lastIndexOf("#params#");

        if (sIndex == -1) {
            return Uri.parse(uriStr);
        }

        Uri uri = Uri.parse(uriStr.substring(0, sIndex));

        Uri.Builder builder = uri.buildUpon();

        String para = uriStr.substring(sIndex + 8);

        // 编码参数
        if (!TextUtils.isEmpty(para)) {
            String[] paramArray = para.split("&");
            if (paramArray != null && paramArray.length > 0) {
                String key;
                Object value;
                for (String params : paramArray) {
                    key = null;
                    value = null;
                    if (params != null) {
                        int index = params.indexOf('=');
                        if (index > 0) {
                            key = params.substring(0, index);
                            value = bundle != null ? bundle.get(params.substring(index + 1)) : null;
                        }
                    }
                    if (value != null) {
                        // appendQueryParameter encodes both key and value.
                        builder.appendQueryParameter(key, value.toString());
                    }
                }
            }
        }

        return builder.build();
    }

    boolean isValid() {
        return valid;
    }
}
