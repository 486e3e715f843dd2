/*
 * Blocks unwanted incoming calls by the user's preferences. On each ringing broadcast,
 * onIncomingPhone reads a fresh Config and asks isBannedPhoneNumber whether any enabled rule or
 * the blacklist cache matches. It then either hangs up, records history and optionally notifies
 * and replies by SMS, or only silences the ringer. The ringer mode saved before silencing lives in
 * a static field, and onIncallEnd restores it on the idle state.
 */
package com.android.dialer.callblock.phonecontroller;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.dialer.App;
import com.android.dialer.R;
import com.dalriren.data.DataSource;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * 电话阻止类
 */
public class PhoneBlocker extends IncomingPhoneListener {

    private static int MUTE_FLAG_UNSET = -1;
    /**
     * Static so the saved mode outlives this receiver object and can be read by whichever instance
     * handles the later idle state.
     */
    private static int previousMuteMode = MUTE_FLAG_UNSET;

    //配置文件
    private class Config {
        //阻止方式: 拒绝或设置静音
        int blockMethod = 0;    //R 0, S 1

        //阻止通知
        boolean notificationEnable = true;

        //阻挡回复文字
        boolean replySmsEnable = false;
        String smsContent = "";

        //阻止未知号码
        boolean blockUnknownNumbers = false;

        //阻止未加入联系人列表的电话
        boolean blockNumberNotInContact = false;

        //阻止国际电话
        boolean blockInternational = false;
    }




    /**
     * Saves the ringer mode and silences only when nothing is saved yet, so a second blocked ring
     * before idle does not overwrite the user's real mode with silent.
     */
    private void toggleRingerMute(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null && previousMuteMode == MUTE_FLAG_UNSET) {
            previousMuteMode = am.getRingerMode();
            /**
             * RINGER_MODE_SILENT 在这种模式下，一切声音呼叫，无论是振动或铃声，都会被禁用; 用来做 搞静音呀
             * RINGER_MODE_VIBRATE 铃声模式设置为振动。
             * RINGER_MODE_NORMAL 铃声模式设置为正常。
             *
             * */
            am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    @Override
    public void onIncallEnd(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Restores only if a mode was saved; the reset below runs either way, so the next muted
        // call starts from the unset state.
        if (am != null && previousMuteMode != MUTE_FLAG_UNSET) {
            am.setRingerMode(previousMuteMode);
        }
        previousMuteMode = MUTE_FLAG_UNSET;
    }


    @Override
    public void onIncomingPhone(Context context, String phone) {
        // Preferences are read again on every ringing call, so a change in settings applies to the
        // next call.
        Config setting = loadConfig(context);
        if (isBannedPhoneNumber(setting, phone)) {
            //将需要阻止的电话号码
            switch (setting.blockMethod) {
                // Block method 0 rejects the call; any other value, such as 1, only mutes the
                // ringer and leaves the call unanswered rather than ended.
                case 0: {
                    HangUpTelephonyUtil.endCall(context);
                    // The record is written after the hang-up attempt whether or not it worked,
                    // since endCall reports no result.
                    DataSource.getInstance().blockHistoryRepository().newRecord(phone);
                    if (setting.notificationEnable) {
                        notifyBlocked(context, phone);
                    }

                    // A withheld number has nowhere to send the reply to.
                    if (setting.replySmsEnable && !TextUtils.isEmpty(phone)) {
                        SmsManager smsManager = SmsManager.getDefault();
                        // divideMessage splits text longer than one SMS into parts, each sent
                        // separately to the same number.
                        for (String text : smsManager.divideMessage(setting.smsContent)) {
                            smsManager.sendTextMessage(phone, null, text, null, null);
                        }
                    }
                    break;
                }
                default: {
                    toggleRingerMute(context);
                    break;
                }
            }
        }
    }


    /**
     * The block method and the SMS choice are stored as strings and parsed to integers. The SMS
     * choice is an index into setting_block_sms_texts, so "1" picks the array's second entry, and
     * it is read only when replies are on.
     */
    private Config loadConfig(Context context) {
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        Config setting = new Config();
        setting.blockMethod = Integer.parseInt(sharedPreference.getString(context.getString(R.string.setting_block_methods_key), "0"));
        setting.notificationEnable = sharedPreference.getBoolean(context.getString(R.string.setting_enable_notification_key), true);
        setting.replySmsEnable = sharedPreference.getBoolean(context.getString(R.string.setting_auto_sms_key), false);
        setting.blockUnknownNumbers = sharedPreference.getBoolean(context.getString(R.string.setting_enable_block_unknown_key), false);
        setting.blockNumberNotInContact = sharedPreference.getBoolean(context.getString(R.string.setting_enable_block_not_contacts_key), false);
        setting.blockInternational = sharedPreference.getBoolean(context.getString(R.string.setting_enable_block_international_key), false);

        if (setting.replySmsEnable) {
            int index = Integer.parseInt(sharedPreference.getString(context.getString(R.string.setting_sms_content), "0"));
            setting.smsContent = context.getResources().getStringArray(R.array.setting_block_sms_texts)[index];
        }

        return setting;
    }

    private void notifyBlocked(Context context, String phone) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = "blocked_calls";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channel,
                    context.getString(R.string.notification_blocked_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed id means each new block notification replaces the previous one instead of
        // stacking.
        manager.notify(R.string.notification_blocked_title, new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.ico_block)
                .setContentTitle(context.getString(R.string.notification_blocked_title))
                .setContentText(TextUtils.isEmpty(phone) ? context.getString(R.string.unknown_number) : phone)
                .setAutoCancel(true)
                .build());
    }

    /**
     * Checks run in order: empty number, then international, then not in contacts, then
     * blacklist. The first match blocks the call.
     */
    private boolean isBannedPhoneNumber(Config config, String phone) {
        if (config.blockUnknownNumbers) {
            if (TextUtils.isEmpty(phone)) {
                return true;
            }
        }

        if (config.blockInternational && !TextUtils.isEmpty(phone) && isInternational(phone)) {
            return true;
        }

        if (config.blockNumberNotInContact) {
            // A null cursor counts as not in contacts and blocks at once; a non-null cursor is
            // closed before the blacklist check.
            Cursor contact = App.getContactCursorOfPhone(phone);
            if (contact == null) {
                return true;
            }
            contact.close();
        }

        //黑名单过滤
        return DataSource.getInstance().blackListRepository().isInBlackListCache(phone);
    }

    /**
     * True when the number's country code differs from the phone's own country: the SIM country,
     * else the network country, else the locale's. A number that cannot be parsed is not.
     */
    private boolean isInternational(String phone) {
        TelephonyManager telephony = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getSimCountryIso();
        if (TextUtils.isEmpty(country) && telephony != null) {
            country = telephony.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        // PhoneNumberUtil takes upper-case region codes such as "US", while TelephonyManager's ISO
        // codes come in lower case.
        String region = country.toUpperCase(Locale.ROOT);
        try {
            // For example, with region "US", "+44 20 0000 0000" parses to country code 44, which
            // is not the US code 1, so it counts as international.
            return util.parse(phone, region).getCountryCode() != util.getCountryCodeForRegion(region);
        } catch (NumberParseException e) {
            return false;
        }
    }

}
