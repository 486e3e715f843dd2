/*
 * Builds, fills and tears down the view for the caller-id floating window. Default inflates the
 * window layout, and bindView first shows the number and the block, mute and close actions. It
 * then starts an asynchronous number lookup whose main-thread result sets the title, summary,
 * background color and avatar from the risk level or the blacklist. The single disposable holds
 * the latest lookup: a new bindView cancels the previous one, and destroy cancels any that is
 * still pending. The saved ringer mode is static, so a mute made through any instance is undone by
 * the static restoreRingerMode.
 */
package com.android.dialer.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dialer.R;
import com.android.dialer.callreceive.QueryInfo;
import com.android.dialer.util.NumberInfoQuery;
import com.dalriren.data.DataSource;
import com.dalriren.util.AnalyzeUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.calrorix.yellow.entry.CallerIdItem;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public interface WindowViewAdapter {
    View createView(Context context);

    void bindView(View view, String phoneNumber, boolean incoming);

    void destroy();

    class Default implements WindowViewAdapter {

        /**
         * -1 means no ringer mode is saved; any other value is the mode that was in effect before
         * muting.
         */
        private static int previousMuteMode = -1;

        /**
         * Subscription of the most recent number lookup, or null before the first bindView.
         */
        private Disposable disposable;

        @Override
        public View createView(Context context) {
            // Inflated with no parent, so the layout's root is not attached and its layout params
            // are not resolved against a container.
            return LayoutInflater.from(context).inflate(R.layout.callerid_window, null);
        }

        @SuppressLint("CheckResult")
        @Override
        public void bindView(View view, String phoneNumber, boolean incoming) {
            TextView phoneNumberText = view.findViewById(R.id.phoneNumber);
            phoneNumberText.setText(phoneNumber);

            // Cancels the previous lookup so a late result for an earlier number cannot overwrite
            // this binding.
            if (disposable != null && !disposable.isDisposed()) disposable.dispose();

            // observeOn moves the result to the main thread, so the view updates inside the
            // callback run on the UI thread; errors are only printed.
            disposable = NumberInfoQuery.getInstance().queryNumberInfo(phoneNumber)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(numberInfo -> {
                        if (numberInfo != null) {
                            String username = getTitle(view.getContext(), numberInfo);
                            // A null title leaves whatever text the title view already holds.
                            if (username != null) {
                                ((TextView)view.findViewById(R.id.title)).setText(username);
                            }

                            String info = getSummary(view.getContext(), numberInfo);
                            TextView tvInfo = view.findViewById(R.id.info);
                            // An empty or null summary hides the row and clears its text.
                            if (TextUtils.isEmpty(info)) {
                                tvInfo.setVisibility(View.GONE);
                                tvInfo.setText("");

                            } else {
                                tvInfo.setVisibility(View.VISIBLE);
                                tvInfo.setText(info);
                            }

                            @ColorInt int bgColor = ContextCompat.getColor(view.getContext(), R.color.floating_window_l2);
                            // Level 2 is the default when there is no item, no marker data, or a
                            // risk level other than 0, 1 or 2.
                            int callLevel = 2;
                            if (numberInfo.getNumAllInfoItem() != null) {
                                CallerIdItem.MarkerData markerData = numberInfo.getNumAllInfoItem().getCallerIdItem().getMarkerData();
                                if (markerData != null) {
                                    switch (markerData.getRiskLevel()) {
                                        case 0:
                                            bgColor = ContextCompat.getColor(view.getContext(), R.color.floating_window_l0);
                                            callLevel = 0;
                                            break;
                                        case 1:
                                            bgColor = ContextCompat.getColor(view.getContext(), R.color.floating_window_l1);
                                            callLevel = 1;
                                            break;
                                        case 2:
                                            bgColor = ContextCompat.getColor(view.getContext(), R.color.floating_window_l2);
                                            callLevel = 2;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            // The blacklist overrides any risk level and uses level 3.
                            if (numberInfo.isBlack()) {
                                bgColor = ContextCompat.getColor(view.getContext(), R.color.floating_window_blacklist);
                                callLevel = 3;
                            }
                            view.findViewById(R.id.bg_primary).setBackgroundColor(bgColor);
                            CircleImageView circleImageView = view.findViewById(R.id.icAvatar);
                            int resourceId = R.drawable.ic_contacts_2;
                            // Picks the avatar for the level and records a tracking label: 0 red,
                            // 1 yellow, 2 blue, 3 blacklist.
                            switch (callLevel) {
                                case 2:
                                    resourceId = R.drawable.ic_contacts_2;
                                    AnalyzeUtils.trackUI("floating_window_query_result", incoming ? "incoming" : "calling", "blue");
                                    break;
                                case 1:
                                    resourceId = R.drawable.ic_contacts_1;
                                    AnalyzeUtils.trackUI("floating_window_query_result", incoming ? "incoming" : "calling", "yellow");
                                    break;
                                case 0:
                                    resourceId = R.drawable.ic_contacts_0;
                                    AnalyzeUtils.trackUI("floating_window_query_result", incoming ? "incoming" : "calling", "red");
                                    break;
                                case 3:
                                    resourceId = R.drawable.ic_contacts_3;
                                    AnalyzeUtils.trackUI("floating_window_query_result", incoming ? "incoming" : "calling", "blacklist");
                                    break;
                            }

                            // A contact photo takes precedence over the level icon; it is posted
                            // to the main looper and given a 4 px border.
                            if (numberInfo.getContactInfo() != null) {
                                if (numberInfo.getContactInfo().getHead() != null) {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(() -> {
                                        circleImageView.setBorderWidth(4);
                                        circleImageView.setImageBitmap(numberInfo.getContactInfo().getHead());
                                    });
                                } else {
                                    circleImageView.setImageResource(resourceId);
                                }
                            } else if (numberInfo.getNumAllInfoItem() != null) {
                                CallerIdItem.MarkerData markerData = numberInfo.getNumAllInfoItem().getCallerIdItem().getMarkerData();
                                if (markerData != null) {
                                    if (markerData.getRiskLevel() == 0
                                            || markerData.getRiskLevel() == 1) {
                                        if (numberInfo.isBlack()) {
                                            circleImageView.setImageResource(R.drawable.avatar_evil);
                                        }
                                    }
                                }
                            }
                        }
                    }, ThrowableExtension::printStackTrace);

            // Runs right after subscribing, without waiting for the lookup.
            TextView usernameText = view.findViewById(R.id.title);
            ImageView ivBlock = view.findViewById(R.id.ivBlock);
            ImageView ivMute = view.findViewById(R.id.ivMute);
            String phone = phoneNumber;
            // An empty number is replaced by the placeholder string for both the title and the
            // blacklist lookup.
            if (TextUtils.isEmpty(phoneNumber)) {
                phone = view.getContext().getString(R.string.unknown_number);
            }

            CircleImageView circleImageView = view.findViewById(R.id.icAvatar);
            // Clears any border left from a previous binding with a contact photo.
            circleImageView.setBorderWidth(0);

            usernameText.setText(phone);
            if (incoming) {
                ivBlock.setVisibility(View.VISIBLE);
                ivMute.setVisibility(View.VISIBLE);
            } else {
                ivBlock.setVisibility(View.GONE);
                ivMute.setVisibility(View.GONE);
            }

            // A number already in the blacklist cache has no block button, even on an incoming
            // call.
            if (DataSource.getInstance().blackListRepository().isInBlackListCache(phone)) ivBlock.setVisibility(View.GONE);
            // Only a real number can be blocked, not the "unknown number" placeholder
            ivBlock.setOnClickListener(button -> {
                if (!TextUtils.isEmpty(phoneNumber)) {
                    DataSource.getInstance().blackListRepository().block(phoneNumber);
                    Toast.makeText(view.getContext(), R.string.text_save_block_success, Toast.LENGTH_SHORT).show();
                    AnalyzeUtils.trackUI("floating_window_action", "block");
                }
            });
            // Muting only takes effect on the first tap; see toggleRingerMute.
            ivMute.setOnClickListener(button -> {
                toggleRingerMute(button.getContext());
                AnalyzeUtils.trackUI("floating_window_action", "silence");
            });

            view.findViewById(R.id.ivClose).setOnClickListener(button -> {
                CallerIdWindowManger.getInstance().hide(button.getContext());
                AnalyzeUtils.trackUI("floating_window_action", "close");
            });
        }

        @Override
        public void destroy() {
            // Cancels a pending lookup so its callback no longer touches the view.
            if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        }

        /**
         * A mute lasts for the call, even after the window closes: the ringer comes back when the
         * call ends, so the next call can mute again.
         */
        public static void restoreRingerMode(Context context) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null && previousMuteMode != -1) {
                // Puts back the mode saved by toggleRingerMute; with nothing saved the ringer is
                // left as it is.
                audioManager.setRingerMode(previousMuteMode);
            }
            // Cleared even when no AudioManager is available, so a later mute can save a fresh
            // mode.
            previousMuteMode = -1;
        }

        private static String getTitle(Context context, QueryInfo callerIdInfo) {
            String username = null;
            // A title is produced only when both contact info and the lookup item exist; the
            // contact name wins over the item name, and empty names fall through to null.
            if (callerIdInfo != null && callerIdInfo.getContactInfo() != null && callerIdInfo.getNumAllInfoItem() != null) {
                if (!TextUtils.isEmpty(callerIdInfo.getContactInfo().getName())) {
                    username = callerIdInfo.getContactInfo().getName();
                } else if (!TextUtils.isEmpty(callerIdInfo.getNumAllInfoItem().getName())) {
                    username = callerIdInfo.getNumAllInfoItem().getName();
                }
            }
            return username;
        }

        private static String getSummary(Context context, QueryInfo callerIdInfo) {
            String markerDataStr = null;
            if (callerIdInfo != null && callerIdInfo.getNumAllInfoItem() != null) {
                CallerIdItem.MarkerData markerData = callerIdInfo.getNumAllInfoItem().getCallerIdItem().getMarkerData();
                // Needs a non-empty classification; otherwise the summary is null and bindView
                // hides it.
                if (markerData != null && !TextUtils.isEmpty(markerData.getClassify())) {
                    int counter = markerData.getCounter();
                    String classify = markerData.getClassify();
                    // A counter of 1 gives "1 people have been tagged as " plus the
                    // classification, while 3 gives "3 peoples ...".
                    markerDataStr = counter + (counter > 1 ? " peoples " : " people ") + "have been tagged as " + classify;
                }
            }
            return markerDataStr;
        }

        /**
         * Saves the current ringer mode before silencing; while a mode is saved, further taps do
         * nothing until the call ends.
         */
        private void toggleRingerMute(Context context) {
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Both the save and the switch to silent are skipped when no AudioManager is
            // available.
            if (audioManager != null && previousMuteMode == -1) {
                previousMuteMode = audioManager.getRingerMode();
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        }
    }
}
